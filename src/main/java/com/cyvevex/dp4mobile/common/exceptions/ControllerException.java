package com.cyvevex.dp4mobile.common.exceptions;

import app.errors.ReturnError;

/**
 * The app's checked error: a message key (the code a dialog or a flow looks up) with its
 * displayable message, and the cause where there is one.
 */
public class ControllerException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String code;

    public ControllerException(final String message) {
        this(null, message, null);
    }

    public ControllerException(final String message, final Throwable cause) {
        this(null, message, cause);
    }

    public ControllerException(final String code, final String message) {
        this(code, message, null);
    }

    public ControllerException(final String code, final String message, final Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public ControllerException(final ReturnError error) {
        this(error.getTitle(), error.getMessage(), null);
    }

    public ControllerException(final ReturnError error, final Throwable cause) {
        this(error.getTitle(), error.getMessage(), cause);
    }

    public String getCode() {
        return code;
    }
}
