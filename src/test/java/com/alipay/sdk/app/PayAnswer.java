package com.alipay.sdk.app;

/** Lets a test make the Alipay stand-in answer paid; returns the previous answer to restore. */
public final class PayAnswer {
    public static final String PAID = "resultStatus={9000};memo={};result={}";

    private PayAnswer() {
    }

    public static String set(String answer) {
        String old = PayTask.answer;
        PayTask.answer = answer;
        return old;
    }
}
