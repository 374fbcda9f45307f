package com.cyvevex.digipass.sdk.utils.geolocation;

import strings.StringTable;

/**
 * base exception for all geolocation-exceptions thrown by the sdk
 * 
 * 
 */
public class GeolocationSDKException extends Exception {

	private int errorCode;

	/**
	 * instantiates a new geolocation sdk exception object
	 * 
	 * @param errorCode
	 *            a negative int, typically starting with a -47--prefix for
	 *            geolocation related exceptions
	 */
	protected GeolocationSDKException(int errorCode) {
		// No cause: getCause returns null for exceptions made with this constructor.
		this(errorCode, null);
	}

	/**
	 * instantiates a new geolocation sdk exception with a throwable cause
	 * 
	 * @param errorCode
	 *            a negative int, typically starting with a -47--prefix for
	 *            geolocation related exceptions
	 * @param cause
	 *            the throwable that caused this exception
	 */
	protected GeolocationSDKException(int errorCode, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}

	/**
	 * retrieves any throwable that caused this exception
	 * 
	 * @return the throwable that caused this exception (may be null))
	 */
	@Override
	public Throwable getCause() {
		return super.getCause();
	}

	/**
	 * retrieves the detail message for this exception
	 * 
	 * @return the detail message followed by the negative error code of this
	 *         exception
	 */
	@Override
	public String getMessage() {
		// The text is a fixed table entry with the error code appended, so callers can read the
		// code from the end of the message.
		return StringTable.get(1893) + errorCode;
	}

}
