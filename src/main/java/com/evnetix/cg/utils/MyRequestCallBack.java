/*
 * Request callback: subclasses must handle success; errors are only logged unless overridden.
 */
package com.evnetix.cg.utils;

public abstract class MyRequestCallBack {
    public abstract void succeed(String result);

    public void error(String error) {
        MLog.e(error);
    }
}
