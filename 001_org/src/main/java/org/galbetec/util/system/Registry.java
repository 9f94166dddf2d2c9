package org.galbetec.util.system;

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

/**
 * The Windows registry, through JNA. On other systems there is no registry: no value exists, a
 * key has no sub-keys or values, and writing throws.
 */
public class Registry {

	public enum REGISTRY_ROOT_KEY {
		CLASSES_ROOT(WinReg.HKEY_CLASSES_ROOT), CURRENT_USER(WinReg.HKEY_CURRENT_USER), LOCAL_MACHINE(WinReg.HKEY_LOCAL_MACHINE), USERS(WinReg.HKEY_USERS);

		private final WinReg.HKEY hkey;

		REGISTRY_ROOT_KEY(WinReg.HKEY hkey) {
			this.hkey = hkey;
		}
	}

	/** The callers end key paths with a backslash, which the registry API does not take. */
	private static String path(String key) {
		// Only one trailing backslash is removed: "Software\\App\\" becomes "Software\\App".
		return key.endsWith("\\") ? key.substring(0, key.length() - 1) : key;
	}

	public static boolean valueExists(REGISTRY_ROOT_KEY root, String key, String name) {
		// Off Windows this answers false without calling JNA, because the && stops there.
		return Platform.isWindows() && Advapi32Util.registryValueExists(root.hkey, path(key), name);
	}

	public static void createKey(REGISTRY_ROOT_KEY root, String parent, String name) {
		checkWindows();
		Advapi32Util.registryCreateKey(root.hkey, path(parent), name);
	}

	public static void setIntValue(REGISTRY_ROOT_KEY root, String key, String name, int value) {
		checkWindows();
		Advapi32Util.registrySetIntValue(root.hkey, path(key), name, value);
	}

	public static int getIntValue(REGISTRY_ROOT_KEY root, String key, String name) {
		// Off Windows the answer is 0, so it cannot be told from a stored 0.
		return Platform.isWindows() ? Advapi32Util.registryGetIntValue(root.hkey, path(key), name) : 0;
	}

	public static TreeMap<String, Object> getValues(REGISTRY_ROOT_KEY root, String key) throws UnsupportedEncodingException {
		// A missing key gives an empty map, the same as off Windows.
		if (!Platform.isWindows() || !Advapi32Util.registryKeyExists(root.hkey, path(key))) {
			return new TreeMap<String, Object>();
		}
		return Advapi32Util.registryGetValues(root.hkey, path(key));
	}

	/** null when the key does not exist. */
	public static String[] getSubKeys(REGISTRY_ROOT_KEY root, String key) {
		if (!Platform.isWindows() || !Advapi32Util.registryKeyExists(root.hkey, path(key))) {
			return null;
		}
		return Advapi32Util.registryGetKeys(root.hkey, path(key));
	}

	/**
	 * Writes throw off Windows, where reads only answer "nothing".
	 */
	private static void checkWindows() {
		if (!Platform.isWindows()) {
			throw new UnsupportedOperationException("No Windows registry on " + System.getProperty("os.name"));
		}
	}
}
