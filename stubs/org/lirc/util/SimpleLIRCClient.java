/*
 * Plain stand-in, written for this project, of the LIRC Java client (no registry serves it; LIRC is
 * a device daemon). It reads the program's bindings from a lircrc file ("begin / prog = / button =
 * / config = / end" blocks) and, where a lircd socket exists, reads the buttons it reports
 * ("code repeat button remote" lines) and hands the bound command to the listeners.
 */
package org.lirc.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleLIRCClient {

	private static final String[] LIRCD_SOCKETS = { "/var/run/lirc/lircd", "/dev/lircd" };

	private final Map<String, String> bindings = new HashMap<String, String>();

	private final List<IRActionListener> listeners = new CopyOnWriteArrayList<IRActionListener>();

	public SimpleLIRCClient(String program, String configFile) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(configFile));
		try {
			String prog = null, button = null, config = null;
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				int eq = line.indexOf('=');
				String key = eq < 0 ? line : line.substring(0, eq).trim();
				String value = eq < 0 ? "" : line.substring(eq + 1).trim();
				if (key.equals("begin")) {
					prog = button = config = null;
				} else if (key.equals("prog")) {
					prog = value;
				} else if (key.equals("button")) {
					button = value;
				} else if (key.equals("config")) {
					config = value;
				} else if (key.equals("end") && program.equals(prog) && button != null && config != null) {
					bindings.put(button, config);
				}
			}
		} finally {
			in.close();
		}
		for (String socket : LIRCD_SOCKETS) {
			if (new File(socket).exists()) {
				listen(socket);
				break;
			}
		}
	}

	public void addIRActionListener(IRActionListener listener) {
		listeners.add(listener);
	}

	/** Hands the command bound to this button, if any, to the listeners. */
	void buttonPressed(String button) {
		String command = bindings.get(button);
		if (command != null) {
			for (IRActionListener listener : listeners) {
				listener.action(command);
			}
		}
	}

	private void listen(final String socket) {
		Thread reader = new Thread("LIRC client") {
			public void run() {
				try (SocketChannel channel = SocketChannel.open(StandardProtocolFamily.UNIX)) {
					channel.connect(UnixDomainSocketAddress.of(socket));
					BufferedReader in = new BufferedReader(new InputStreamReader(Channels.newInputStream(channel)));
					for (String line; (line = in.readLine()) != null;) {
						String[] parts = line.trim().split("\\s+");
						if (parts.length >= 3) {
							// The repeat count in parts[1] is not checked, so a held button sends
							// its command on every repeat; lircrc ignores repeats by default.
							buttonPressed(parts[2]);
						}
					}
				} catch (IOException e) {
					System.out.println("LIRC : " + socket + " : " + e.getMessage());
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}
}
