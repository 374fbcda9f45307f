package com.cyvevex.dp4mobile.common.exceptions;

/**
 * Thrown when the user aborts a prompt: the flow stops without an error message.
 */
public class FakeException extends Exception
{
    private static final long serialVersionUID = 1L;

    public FakeException() {
        super();
    }
}
