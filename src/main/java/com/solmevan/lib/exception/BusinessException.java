/*
 * Carries an error code, an HTTP status and message arguments as an unchecked exception, taking
 * the code and status either directly or from an ErrorBase value. Calling super() with no message
 * means getMessage() returns null.
 */
package com.solmevan.lib.exception;

import lombok.Getter;

import org.springframework.http.HttpStatus;

/**
 * A business-level exception carrying an error code, an HTTP status and message arguments.
 */
@Getter
public class BusinessException extends RuntimeException {

    private final String errorCode;
    private final HttpStatus status;
    private final Object[] args;

    public BusinessException(String errorCode, HttpStatus status, Object... args) {
        super();
        this.errorCode = errorCode;
        this.status = status;
        this.args = args;
    }

    public BusinessException(ErrorBase errorCode, Object... args) {
        super();
        this.errorCode = errorCode.getCode();
        this.status = errorCode.getStatus();
        this.args = args;
    }
}
