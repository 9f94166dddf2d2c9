package org.galbetec.util;

/** An update of cached data that could not be made. */
public class UpdateException extends Exception {

	private static final long serialVersionUID = 1L;

	public UpdateException(String message) {
		super(message);
	}
}
