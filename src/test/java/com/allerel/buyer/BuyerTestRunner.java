package com.allerel.buyer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Loads Apache HttpClient from its own jar instead of android-all's legacy copy, and keeps the
 * stand-in API server outside the sandboxes so that one server serves the whole run.
 */
public class BuyerTestRunner extends RobolectricTestRunner {
    public BuyerTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Packages not acquired are loaded outside the sandbox loaders, so every sandbox shares
        // one copy of these classes instead of loading its own.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .doNotAcquirePackage("apiserver")
                .build();
    }
}
