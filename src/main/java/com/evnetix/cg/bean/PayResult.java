/*
 * Pulls the status and result values out of a payment result string by regex; a memo part is
 * matched but not kept.
 */
package com.evnetix.cg.bean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The payment SDK's answer, "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {
    /**
     * Each value runs lazily to the first closing brace followed by a semicolon or the end, so
     * "result={a}b}" yields a}b.
     */
    private static final Pattern PART = Pattern.compile("(resultStatus|memo|result)=\\{(.*?)\\}(?=;|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher m = PART.matcher(rawResult);
        while (m.find()) {
            if ("resultStatus".equals(m.group(1))) {
                resultStatus = m.group(2);
            } else if ("result".equals(m.group(1))) {
                result = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
