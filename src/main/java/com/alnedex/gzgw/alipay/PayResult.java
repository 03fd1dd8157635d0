package com.alnedex.gzgw.alipay;

/**
 * Reads the pay SDK's result text, "resultStatus={9000};result={...};memo={...}".
 * resultStatus 9000 means paid, 8000 still being confirmed, anything else not paid.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // A null raw result leaves both fields null, so callers must handle a null status.
        if (rawResult == null) {
            return;
        }
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
    }

    // The value of key={value}; it ends at the "};" that starts the next field, or at the last "}".
    private static String valueOf(String raw, String key) {
        String prefix = key + "={";
        int start = raw.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf("}");
        }
        // No closing brace after the key gives end < start, so the field reads as null. Example:
        // "resultStatus={9000};result={ok}" yields "9000" and "ok".
        if (end < start) {
            return null;
        }
        return raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
