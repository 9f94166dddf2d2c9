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
		// "1.6.0_20" gives 6; from Java 9 on the major version comes first, so "17.0.2" gives 17.
		String javaVersion = System.getProperty("java.version");
		int version = Integer.parseInt(javaVersion.startsWith("1.") ? javaVersion.substring(2, 3)
				: javaVersion.split("[.\\-+]")[0]);

		return version;
	}
}
