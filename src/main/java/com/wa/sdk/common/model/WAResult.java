package com.wa.sdk.common.model;

/**
 * The result that callbacks carry: a code (see WACallback), a message and the data, if any. The
 * code stays -1, as in WACallback.CODE_UNKNOWN_ERROR, until it is set.
 */
public class WAResult<T> {

    private int code = -1;
    private String message;
    protected T data;

    public WAResult() {
    }

    public WAResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "WAResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
