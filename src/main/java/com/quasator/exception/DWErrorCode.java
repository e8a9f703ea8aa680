/*
 * Names the two kinds of upload failure a DWException carries.
 */
package com.quasator.exception;

/**
 * 上传错误码
 */
public enum DWErrorCode {
    NETWORK_ERROR,
    PROCESS_FAIL
}
