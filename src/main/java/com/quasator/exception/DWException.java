/*
 * Checked upload exception that always stores a DWErrorCode next to its message.
 */
package com.quasator.exception;

/**
 * 上传异常
 */
public class DWException extends Exception {

    private DWErrorCode errorCode;

    public DWException(DWErrorCode errorCode) {
        // With no message given, the code's name becomes the message; a null code throws here.
        super(errorCode.name());
        this.errorCode = errorCode;
    }

    public DWException(DWErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public DWErrorCode getErrorCode() {
        return errorCode;
    }
}
