package org.galbetec.util.java;

/**
 * JavaUtils.java
 * 
 * Checks the version of Java used by the JVM
 * 
 * 
 */
public class JavaUtils {
	public static boolean isJavaVersionOK() {
		System.out.println("Use java version: "
				+ System.getProperty("java.version"));

		// homeplayer doesn't work with java version < 5
		if (getJavaVersion() < 5)
			return false;

		// java seems to be the right version
		return true;
	}

	/**
	 * Return the major version of Java
	 */
	public static int getJavaVersion() {
		// Reads the single character at index 2 of "java.version", so "1.6.0_20" gives 6. A
		// version string shorter than 3 characters throws, and a non-digit at index 2 makes
		// parseInt throw.
		int version = Integer.parseInt(System.getProperty("java.version")
				.substring(2, 3));

		return version;
	}
}
