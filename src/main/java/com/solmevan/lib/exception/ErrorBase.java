package com.solmevan.lib.exception;

import org.springframework.http.HttpStatus;

/**
 * Lets BusinessException take an error code and its HTTP status together.
 */
public interface ErrorBase {

    /**
     * The code identifying this error.
     */
    public String getCode();

    /**
     * The corresponding HTTP status for this error.
     */
    public HttpStatus getStatus();
}
