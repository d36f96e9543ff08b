/* Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry serves: written from the app's callers. */
package com.lidroid.xutils.http.client.util;

import org.apache.http.NameValuePair;

import java.util.List;

/** Form-style (application/x-www-form-urlencoded) encoding of name/value pairs. */
public class URLEncodedUtils {
    public static String format(List<? extends NameValuePair> parameters, String charset) {
        return org.apache.http.client.utils.URLEncodedUtils.format(parameters, charset);
    }
}
