package org.galbetec.util.system;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** The MAC address of this machine's network card. */
public class AddressMACInfo {

	/**
	 * The address of the interface that holds the local host's address, else of the first
	 * interface that has one, as "00-1A-2B-3C-4D-5E"; "" when none is found.
	 */
	public static String getMacAddress() {
		try {
			NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
			// The local host's address may sit on no interface or on one with no hardware address,
			// such as loopback; the search then takes the first non-loopback interface that has
			// one.
			if (ni == null || ni.getHardwareAddress() == null) {
				ni = null;
				for (NetworkInterface candidate : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					if (!candidate.isLoopback() && candidate.getHardwareAddress() != null) {
						ni = candidate;
						break;
					}
				}
			}
			if (ni == null) {
				return "";
			}
			StringBuilder mac = new StringBuilder();
			for (byte b : ni.getHardwareAddress()) {
				if (mac.length() > 0) {
					mac.append('-');
				}
				// The mask reads the signed byte as 0 to 255, so the byte -1 prints as "FF" and
				// not as a negative number.
				mac.append(String.format("%02X", b & 0xff));
			}
			return mac.toString();
		} catch (Exception e) {
			System.out.println("AddressMACInfo : " + e.getMessage());
			return "";
		}
	}
}
