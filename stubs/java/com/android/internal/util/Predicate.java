/* Shim for Fresco 0.12.0: Fresco refers to the hidden Android interface com.android.internal.util.Predicate,
 * which android-all 35 no longer contains. This restores that single interface so Fresco's classes link. */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
