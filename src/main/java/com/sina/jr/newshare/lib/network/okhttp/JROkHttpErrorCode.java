/*
 * Pairs each transport failure with a fixed negative code and a message text. Callers read both
 * values through getCode and getDescription, and the enum constant names the failure.
 */
package com.sina.jr.newshare.lib.network.okhttp;

/**
 * Error codes of the transport itself. They are negative, so they never meet an HTTP status or a
 * server code.
 */
public enum JROkHttpErrorCode {

    NET_CONNECTION_ERROR(-1, "网络连接错误"),

    NET_CONNECTION_EMPTY(-2, "返回数据为空");

    private final int code;

    private final String description;

    JROkHttpErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
