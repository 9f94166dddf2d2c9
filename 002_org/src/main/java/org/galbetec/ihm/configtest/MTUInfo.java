/*
 * Reads and sets the MTU of the network interface whose registry address matches the local host
 * address, using the Windows TCP/IP interfaces registry key. getLocalInterface lists the interface
 * subkeys, compares each one's DHCP or static address with InetAddress.getLocalHost, and returns
 * the first match. getMTU and setMTU then read or write the MTU value under that subkey.
 */
package org.galbetec.ihm.configtest;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.galbetec.util.system.Registry;

public class MTUInfo {
	private static final String KEY_INTERFACE = "SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters\\Interfaces\\";
	
	public static int FREEBOX_PREF_MTU = 1500;
	
	public static void main(String[] args) {
		
		setMTU();
		
	}
	
	/**
	 * Returns true when the MTU already equals the target or was written. Returns false when no
	 * interface matches or the registry write throws.
	 */
	public static boolean setMTU() {
		String localInterface  = getLocalInterface();
		if(localInterface!=null){
						
			int mtu = getMTU(localInterface);
			// A missing value reads as 0, so it always differs from 1500 and gets written.
			if (mtu != FREEBOX_PREF_MTU) {
				try {
					//Tcpip\\Parameters\\Interfaces\\interface\\MTU
					if(!Registry.valueExists(Registry.REGISTRY_ROOT_KEY.LOCAL_MACHINE, KEY_INTERFACE
							+ localInterface + "\\", "MTU")){
						Registry.createKey(Registry.REGISTRY_ROOT_KEY.LOCAL_MACHINE, KEY_INTERFACE
								+ localInterface + "\\", "MTU");
					}
					Registry.setIntValue(Registry.REGISTRY_ROOT_KEY.LOCAL_MACHINE, KEY_INTERFACE
						+ localInterface + "\\", "MTU", 1500);
					return true;
				} catch (Exception e) {			
					e.printStackTrace();
					return false;
				}
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Returns -1 when no interface matches, which is distinct from the 0 returned for a missing
	 * value.
	 */
	public static int getMTU() {
		String localInterface  = getLocalInterface();

		if(localInterface!=null){
			int mtu = getMTU(localInterface);
			return mtu;
		}
		return -1;
	}
	
	public static int getMTU(String localInterface){
		if(localInterface!=null && Registry.valueExists(Registry.REGISTRY_ROOT_KEY.LOCAL_MACHINE, KEY_INTERFACE
				+ localInterface + "\\","MTU")){
			return Registry
					.getIntValue(Registry.REGISTRY_ROOT_KEY.LOCAL_MACHINE, KEY_INTERFACE
							+ localInterface + "\\", "MTU");
		} else {
			return 0; //default MTU 
		}
	}
	
	

	private static String getLocalInterface() {
		String localHostAddress = "";
		try {
			localHostAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		}

		ArrayList<String> interfaces = getInterfaces();
		Iterator<String> it = interfaces.iterator();
		while (it.hasNext()) {

			String inter = it.next();
			String keyName = KEY_INTERFACE + inter + "\\";
			try {
				TreeMap<String, Object> values = Registry.getValues(
						Registry.REGISTRY_ROOT_KEY.LOCAL_MACHINE, keyName);
				// The DHCP address is preferred, with the static IPAddress as the fallback, and it
				// is trimmed before comparing.
				String value = (String) values.get("DhcpIPAddress");
				if (value == null) {
					value = (String) values.get("IPAddress");
				}
				if (value == null) {
					continue;
				}
				value = value.trim();
				if (!value.equals(localHostAddress)) {
					continue;

				}
				return inter;

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			}
		}

		return null;

	}

	private static ArrayList<String> getInterfaces() {
		String subkeyName = KEY_INTERFACE;
		ArrayList<String> interfaces = new ArrayList<String>();
		String[] keyintefaces = Registry
				.getSubKeys(Registry.REGISTRY_ROOT_KEY.LOCAL_MACHINE,
						subkeyName);

		// If there are no subkeys, the array is null and the list comes back empty, so
		// getLocalInterface returns null.
		for (int i = 0; keyintefaces != null && i < keyintefaces.length; i++) {

			interfaces.add(keyintefaces[i]);
		}
		return interfaces;
	}

}
