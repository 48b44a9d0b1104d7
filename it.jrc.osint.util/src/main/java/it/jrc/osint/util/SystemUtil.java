/*
 * Answers platform questions by lower-casing the os.name and os.arch system properties and testing
 * name prefixes or exact architecture names; a missing property reads as an empty string, so every
 * check then returns false.
 */
package it.jrc.osint.util;

import java.util.Locale;

/**
 * Platform checks from the os.name and os.arch system properties.
 */
public class SystemUtil {

	private SystemUtil() {
	}

	public static boolean isWin() {
		return osName().startsWith("windows");
	}

	public static boolean isLinux() {
		return osName().startsWith("linux");
	}

	public static boolean isMac() {
		String osName = osName();
		return osName.startsWith("mac") || osName.startsWith("darwin");
	}

	/**
	 * True for 32-bit x86 only; see {@link #isX86_64()} for 64-bit.
	 */
	public static boolean isX86() {
		String osArch = osArch();
		return osArch.equals("x86") || osArch.equals("i386") || osArch.equals("i486")
				|| osArch.equals("i586") || osArch.equals("i686");
	}

	public static boolean isX86_64() {
		String osArch = osArch();
		return osArch.equals("amd64") || osArch.equals("x86_64");
	}

	private static String osName() {
		// Locale.ROOT keeps the lower-casing independent of the default locale; under a Turkish
		// default locale, "WINDOWS" would not lower-case to "windows".
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
	}

	private static String osArch() {
		return System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
	}
}
