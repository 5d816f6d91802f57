/*
 * Stand-in for the Tencent MBox sign-in and payment service (not rebuilt): the answer to a
 * request. Code 0 is success, any other code an error.
 */
package com.tencent.mbox.cp;

public class ResponseInfo {
    private final int code;
    private final String message;

    public ResponseInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
