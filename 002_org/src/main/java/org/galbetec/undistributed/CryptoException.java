package org.galbetec.undistributed;

/** A resource that could not be decrypted (absent, or not of the expected form). */
public class CryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CryptoException(Throwable cause) {
		// The message becomes the cause's toString(), or null if there is no cause.
		super(cause);
	}
}
