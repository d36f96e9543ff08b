/*
 * Parses a raw payment result string of semicolon-separated key={value} parts into three fields
 * that are read through getters. A null input leaves all three null, and so does any key that is
 * absent.
 */
package com.allerel.buyer.bean;

/**
 * 支付宝支付结果：resultStatus={..};memo={..};result={..}
 */
public class PayAliResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayAliResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        return part.substring(part.indexOf(prefix) + prefix.length(), part.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
