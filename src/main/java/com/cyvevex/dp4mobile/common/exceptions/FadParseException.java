package com.cyvevex.dp4mobile.common.exceptions;

/**
 * Thrown when a stored profile blob can't be parsed; errorCode is the return code that tells
 * why, as a token operation's result would.
 */
public class FadParseException extends Exception
{
    private static final long serialVersionUID = 1L;

    public final int errorCode;

    public FadParseException(final int errorCode) {
        super(Integer.toString(errorCode));
        this.errorCode = errorCode;
    }
}
