/*
 * Replacement, written for this project, of the exception of the JPEG codec the JDK no longer has
 * (an image that is not a JPEG it can read); the program catches it when it reads a cover.
 */
package com.sun.image.codec.jpeg;

public class ImageFormatException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
