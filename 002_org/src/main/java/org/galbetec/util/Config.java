package org.galbetec.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * Simple class to read/write a config file.
 * </p>
 * <p>
 * ex:
 * </p>
 * 
 * <pre>
 * Config cfg = new Config();
 * cfg.set(&quot;sect1&quot;, &quot;name1&quot;, &quot;aa&quot;);
 * cfg.set(&quot;sect1&quot;, &quot;name2&quot;, &quot;bb&quot;);
 * cfg.set(&quot;sect1&quot;, &quot;name3&quot;, &quot;cc&quot;);
 * cfg.set(&quot;sect2&quot;, &quot;name4&quot;, &quot;dd&quot;);
 * cfg.set(&quot;sect2&quot;, &quot;name5&quot;, &quot;ee&quot;);
 * cfg.set(&quot;sect2&quot;, &quot;name6&quot;, &quot;ff&quot;);
 * cfg.println();
 * ByteArrayOutputStream os = new ByteArrayOutputStream();
 * cfg.dump(os);
 * System.out.println(os.toString());
 * </pre>
 * 
 * 
 */
public class Config {

	/**
	 * When false, section and value names are stored and looked up in upper case.
	 */
	protected boolean caseSensitive = true;

	public Config() {
	}

	/**
	 * add the confs from a new config
	 * 
	 * @param config
	 */
	public void append(Config config) {
		Enumeration<String> sections = config.sections();
		while (sections.hasMoreElements()) {
			String section = (String) sections.nextElement();
			Enumeration<String> names = config.names(section);
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				// Values are copied as strings, overwriting existing entries with the same section
				// and name.
				String value = config.get(section, name, "");
				set(section, name, value);
			}
		}
	}

	/**
	 * Save an integer.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param value
	 *            Integer value.
	 */
	public void set(String sect_n, String name, int value) {
		set(sect_n, name, Integer.toString(value));
	}

	/**
	 * Save a rectangle.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param value
	 *            Rectangle value.
	 */
	public void set(String sect_n, String name, Rectangle value) {
		String str = Integer.toString(value.x) + "," + value.y + ","
				+ value.width + "," + value.height;
		set(sect_n, name, str);
	}

	/**
	 * Save a point.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param value
	 *            point value.
	 */
	public void set(String sect_n, String name, Point value) {
		String str = Integer.toString(value.x) + "," + value.y;
		set(sect_n, name, str);
	}

	/**
	 * Save a color.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param value
	 *            Color value.
	 */
	public void set(String sect_n, String name, Color value) {
		// A null colour is stored as an empty string, which get(Color) turns back into null.
		String str = value == null ? "" : Integer.toString(value.getRed())
				+ "," + value.getGreen() + "," + value.getBlue();
		set(sect_n, name, str);
	}

	/**
	 * Save a Date.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param value
	 *            Date value.
	 */
	public void set(String sect_n, String name, Calendar value) {
		String str = Long.toString(value.getTimeInMillis());
		set(sect_n, name, str);
	}

	/**
	 * Save a font.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param value
	 *            Font value.
	 */
	public void set(String sect_n, String name, Font value) {
		// Stored as family,size,style, while the Font constructor takes style before size, hence
		// the swapped indexes when reading.
		String str = value.getFamily() + "," + value.getSize() + ","
				+ value.getStyle();
		set(sect_n, name, str);
	}

	/**
	 * Save a float.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param value
	 *            Float value.
	 */
	public void set(String sect_n, String name, float value) {
		set(sect_n, name, Float.toString(value));
	}

	/**
	 * Save a double.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param value
	 *            Double value.
	 */
	public void set(String sect_n, String name, double value) {
		set(sect_n, name, Double.toString(value));
	}

	/**
	 * Save a Boolean.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param value
	 *            Boolean value.
	 */
	public void set(String sect_n, String name, boolean value) {
		set(sect_n, name, new Boolean(value).toString());
	}

	/**
	 * Save a String.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param value
	 *            String value.
	 */
	public void set(String sect_n, String name, String value) {
		addProperty(sect_n, name, value);
	}

	/**
	 * Remove a value.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 */
	public void remove(String sect_n, String name) {
		removeProperty(sect_n, name);
	}

	/**
	 * Retreive an integer.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param def_v
	 *            Default value if the specified one is not found.
	 * @return The value.
	 */
	public int get(String sect_n, String name, int def_v) {
		// The (String) cast picks the string overload; without it the call is ambiguous with a
		// null argument.
		String buffer = get(sect_n, name, (String) null);
		if (buffer == null)
			return def_v;
		try {
			int value = Integer.parseInt(buffer);
			return value;
		} catch (NumberFormatException e) {
			return def_v;
		}
	}

	/**
	 * Retreive a rectangle.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param def_v
	 *            Default value if the specified one is not found.
	 * @return The value.
	 */
	public Rectangle get(String sect_n, String name, Rectangle def_v) {
		String buffer = get(sect_n, name, (String) null);
		if (buffer == null)
			return def_v;
		// split returns null for an empty value, which falls back to the default.
		String[] value = split(buffer, ",");
		if (value == null || value.length != 4)
			return def_v;
		try {
			return new Rectangle(Integer.parseInt(value[0]), Integer
					.parseInt(value[1]), Integer.parseInt(value[2]), Integer
					.parseInt(value[3]));
		} catch (NumberFormatException e) {
			return def_v;
		}
	}

	/**
	 * Retreive a point.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param def_v
	 *            Default value if the specified one is not found.
	 * @return The value.
	 */
	public Point get(String sect_n, String name, Point def_v) {
		String buffer = get(sect_n, name, (String) null);
		if (buffer == null)
			return def_v;
		String[] value = split(buffer, ",");
		if (value == null || value.length != 2)
			return def_v;
		try {
			return new Point(Integer.parseInt(value[0]), Integer
					.parseInt(value[1]));
		} catch (NumberFormatException e) {
			return def_v;
		}
	}

	/**
	 * Retreive a color.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param def_v
	 *            Default value if the specified one is not found.
	 * @return The value.
	 */
	public Color get(String sect_n, String name, Color def_v) {
		String buffer = get(sect_n, name, (String) null);
		if (buffer == null)
			return def_v;
		// An empty value means an explicit null colour, different from a missing key, which
		// returns def_v.
		if (buffer.equals(""))
			return null;
		String[] value = split(buffer, ",");
		if (value == null || value.length != 3)
			return def_v;
		try {
			return new Color(Integer.parseInt(value[0]), Integer
					.parseInt(value[1]), Integer.parseInt(value[2]));
		} catch (NumberFormatException e) {
			return def_v;
		}
	}

	/**
	 * Retreive a font.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param def_v
	 *            Default value if the specified one is not found.
	 * @return The value.
	 */
	public Font get(String sect_n, String name, Font def_v) {
		String buffer = get(sect_n, name, (String) null);
		if (buffer == null)
			return def_v;
		String[] value = split(buffer, ",");
		if (value == null || value.length != 3)
			return def_v;
		try {
			// Index 2 is the style and index 1 the size, matching the order set(Font) writes.
			return new Font(value[0], Integer.parseInt(value[2]), Integer
					.parseInt(value[1]));
		} catch (NumberFormatException e) {
			return def_v;
		}
	}

	/**
	 * Retreive a date.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param def_v
	 *            Default value if the specified one is not found.
	 * @return The value.
	 */
	public Calendar get(String sect_n, String name, Calendar def_v) {
		String buffer = get(sect_n, name, (String) null);
		if (buffer == null)
			return def_v;
		try {
			Calendar date = Calendar.getInstance();
			// The stored value is epoch milliseconds, interpreted in the default time zone.
			date.setTime(new Date(Long.parseLong(buffer)));
			return date;
		} catch (NumberFormatException e) {
			return def_v;
		}
	}

	/**
	 * Retreive a float.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param def_v
	 *            Default value if the specified one is not found.
	 * @return The value.
	 */
	public float get(String sect_n, String name, float def_v) {
		String buffer = get(sect_n, name, (String) null);
		if (buffer == null)
			return def_v;
		try {
			float value = Float.valueOf(buffer).floatValue();
			return value;
		} catch (NumberFormatException e) {
			return def_v;
		}
	}

	/**
	 * Retreive a double.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param def_v
	 *            Default value if the specified one is not found.
	 * @return The value.
	 */
	public double get(String sect_n, String name, double def_v) {
		String buffer = get(sect_n, name, (String) null);
		if (buffer == null)
			return def_v;
		try {
			double value = Double.valueOf(buffer).doubleValue();
			return value;
		} catch (NumberFormatException e) {
			return def_v;
		}
	}

	/**
	 * Retreive a boolean.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param def_v
	 *            Default value if the specified one is not found.
	 * @return The value.
	 */
	public boolean get(String sect_n, String name, boolean def_v) {
		String buffer = get(sect_n, name, (String) null);
		if (buffer == null)
			return def_v;
		// Anything other than "true", ignoring case, gives false rather than def_v.
		boolean value = new Boolean(buffer).booleanValue();
		return value;
	}

	/**
	 * Retreive a string.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @param name
	 *            Value name.
	 * @param def_v
	 *            Default value if the specified one is not found.
	 * @return The value.
	 */
	public String get(String sect_n, String name, String def_v) {
		String value = getProperty(sect_n, name);
		if (value == null)
			return def_v;
		return value;
	}

	/**
	 * Retreive the sections.
	 * 
	 * @return The name of all sections of this config.
	 */
	public Vector<String> getSectionNames() {
		Enumeration<String> e = sections_.keys();
		Vector<String> rtrn = new Vector<String>();
		while (e.hasMoreElements())
			rtrn.addElement(e.nextElement());
		return rtrn;
	}

	/**
	 * Retreive the sections.
	 * 
	 * @return The enumeration of all sections of this config.
	 */
	public Enumeration<String> sections() {
		return sections_.keys();
	}

	/**
	 * Retreive the names.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @return The enumeration of all names of this section.
	 */
	public Enumeration<String> names(String sect_n) {
		Hashtable<String, String> sections = getSection(sect_n);
		// Returns null for an unknown section; append and dump assume every enumerated section
		// exists.
		return (sections == null) ? null : sections.keys();
	}

	/**
	 * Retreive the names.
	 * 
	 * @param sect_n
	 *            Section name.
	 * @return The names of a specified section.
	 */
	public Vector<String> getValueNames(String sect_n) {
		Hashtable<String, String> sections = getSection(sect_n);
		Vector<String> rtrn = new Vector<String>();
		if (sections != null) {
			Enumeration<String> e = sections.keys();
			while (e.hasMoreElements())
				rtrn.addElement(e.nextElement());
			return rtrn;
		}
		return rtrn;
	}

	Hashtable<String, String> addSection(String sect_n) {
		Hashtable<String, String> section = getSection(sect_n);
		if (section == null) {
			section = new Hashtable<String, String>();
			sections_.put(getTag(sect_n), section);
		}
		return section;
	}

	private String getTag(String name) {
		return isCaseSensitive() ? name : name.toUpperCase();
	}

	public void removeSection(String sect_n) {
		Hashtable<String, String> section = getSection(sect_n);
		if (section != null)
			sections_.remove(getTag(sect_n));
	}

	void addProperty(String sect_n, String name, String value) {
		Hashtable<String, String> section = addSection(sect_n);
		// The lookup result is unused; the put below overwrites any existing value.
		getProperty(sect_n, name);
		section.put(getTag(name), value);
	}

	void removeProperty(String sect_n, String name) {
		Hashtable<String, String> section = getSection(sect_n);
		if (section != null) {
			section.remove(getTag(name));
			// An emptied section is dropped so it no longer appears in sections().
			if (section.size() == 0)
				removeSection(sect_n);
		}
	}

	String getProperty(String sect_n, String name) {
		Hashtable<String, String> section = getSection(sect_n);
		if (section != null) {
			String buffer = section.get(getTag(name));
			return buffer;
		}
		return null;
	}

	Hashtable<String, String> getSection(String sect_n) {
		Hashtable<String, String> section = sections_.get(getTag(sect_n));
		return section;
	}

	/**
	 * Section tag to its name/value table; both levels are Hashtable, so iteration order is
	 * unspecified and dump output order can vary.
	 */
	Hashtable<String, Hashtable<String, String>> sections_ = new Hashtable<String, Hashtable<String, String>>();

	/**
	 * Shared registry of named configs, visible to the whole process.
	 */
	static Hashtable<String, Config> configs_ = new Hashtable<String, Config>();

	public static void setConfig(String configname, Config config) {
		configs_.put(configname, config);
	}

	public static Config getConfig(String configname) {
		return configs_.get(configname);
	}

	int freq(String line, String sep) {
		int len = line.length();
		int count = 0;
		for (int i = 0; i < len; i++) {
			// Overlapping matches count, so a multi-character separator like "aa" in "aaa" counts
			// twice and leaves an extra empty element.
			if (line.startsWith(sep, i))
				count++;
		}
		return count;
	}

	String[] split(String line, String sep) {
		// Empty input gives null rather than a one-element array; callers treat it as invalid.
		if (line.equals(""))
			return null;
		int len = line.length();
		int count = freq(line, sep) + 1;
		String[] tab = new String[count];
		int index = 0;
		for (int i = 0; i < count; i++) {
			int endindex = line.indexOf(sep, index);
			endindex = (endindex < 0) ? len : endindex;
			// Consecutive separators give empty elements, e.g. "1,,2" splits into "1", "", "2".
			tab[i] = line.substring(index, endindex);
			// Advances by one character, so only single-character separators split correctly.
			index = endindex + 1;
		}
		return tab;
	}

	public void load(InputStream stream) throws IOException {
		// Reads with the platform default charset, the same dump writes with.
		BufferedReader is = new BufferedReader(new InputStreamReader(stream));
		String line;
		String sect_n = null;
		while (true) {
			line = is.readLine();
			if (line == null)
				break;
			line = line.trim();
			if (line.equals(""))
				continue;
			// Lines starting with ', ; or ! are comments.
			if (line.startsWith("'"))
				continue;
			if (line.startsWith(";"))
				continue;
			if (line.startsWith("!"))
				continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				sect_n = line.substring(1, line.length() - 1);
				continue;
			}
			// Only the first '=' separates, so a value may contain further '=' characters.
			int index = line.indexOf('=');
			String name = null, value = null;
			if (index != -1) {
				name = line.substring(0, index);
				value = line.substring(index + 1, line.length());
				name = name.trim();
				value = value.trim();
			}
			// A key before any section header or a line without '=' aborts the load; entries read
			// so far stay set.
			if (sect_n == null || name == null || value == null)
				throw new IOException("bad file format : sect_n=" + sect_n
						+ ", name=" + name + ", value=" + value);
			set(sect_n, name, value);
		}
	}

	public void dump(OutputStream stream) throws IOException {
		BufferedWriter os = new BufferedWriter(new OutputStreamWriter(stream));
		// Names are written as stored, upper-cased when case-insensitive.
		Enumeration<String> sections = sections();
		while (sections.hasMoreElements()) {
			String section = (String) sections.nextElement();
			os.write("[" + section + "]");
			os.newLine();
			Enumeration<String> names = names(section);
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				String value = get(section, name, "");
				os.write(name + "=" + value);
				os.newLine();
			}
		}
		// Flushes but does not close, so the caller still owns the stream.
		os.flush();
	}

	public void println() {
		try {
			Enumeration<String> sections = sections();
			while (sections.hasMoreElements()) {
				String section = (String) sections.nextElement();
				System.out.println("[" + section + "]");
				Enumeration<String> names = names(section);
				while (names.hasMoreElements()) {
					String name = (String) names.nextElement();
					String value = get(section, name, "");
					System.out.println(name + "=" + value);
				}
			}
		} catch (Exception e) {
		}
	}

	public void clear() {
		try {
			Enumeration<String> sections = sections();
			while (sections.hasMoreElements()) {
				String section = (String) sections.nextElement();
				Enumeration<String> names = names(section);
				// Removing entries while enumerating relies on Hashtable enumerations not being
				// fail-fast; exceptions are swallowed, so clear may stop partway.
				while (names.hasMoreElements()) {
					String name = (String) names.nextElement();
					remove(section, name);
				}
			}
		} catch (Exception e) {
		}
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * Changing this after values are stored does not re-key them, so earlier entries may no longer
	 * be found.
	 */
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

}
