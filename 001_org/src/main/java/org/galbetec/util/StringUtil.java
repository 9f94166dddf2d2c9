package org.galbetec.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * A class to help on some string operations 
 */
public class StringUtil {

	/*
	 * return a string which is the concatenation 
	 * of the string references in collection,
	 * separated by "," .
	 */
	public static String toStringList(Collection col) {

		Object obj;
		Iterator iter;
		StringBuffer buf = new StringBuffer();

		for (iter = col.iterator(); iter.hasNext();) {
			obj = iter.next();
			buf.append(obj.toString());
			if (iter.hasNext()) {
				buf.append(",");
			}
		}

		return buf.toString();
	}

	/*
	 * Convert the first letter of the string to upper case
	 * and all other letter to lower case
	 */
	public static String toNiceCase(String s) {
		if (s.equals("")) {
			return s;
		}
		return s.substring(0, 1).toUpperCase()
				+ s.substring(1).toLowerCase();
	}

	/*
	 * Give the number of substring in line
	 */
	public static int freq(String line, String sep) {
		int len = line.length();
		int count = 0;
		for (int i = 0; i < len; i++) {
			if (line.startsWith(sep, i)) {
				count++;
			}
		}
		return count;
	}

	/*
	 * Split line into the substring
	 */
	public static String[] split(String line, String sep) {
		if (line == null || line.equals("")) return null;
		int len = line.length();
		int count = freq(line, sep) + 1;
		String[] tab = new String[count];
		int index = 0;
		int endindex;
		for (int i = 0; i < count; i++) {
			endindex = line.indexOf(sep, index);
			endindex = (endindex < 0) ? len : endindex;
			tab[i] = line.substring(index, endindex);
			index = Math.min(endindex + sep.length(), len);
		}
		return tab;
	}

	/*
	 * Replace old by the new in input
	 */
	public static String gsub(String aInput, String aOldPattern,
			String aNewPattern) {
		if (aOldPattern.equals("")) {
			throw new IllegalArgumentException("Old pattern must have content.");
		}

		StringBuffer result = new StringBuffer();
		// startIdx and idxOld delimit various chunks of aInput; these
		// chunks always end where aOldPattern begins
		int startIdx = 0;
		int idxOld = 0;
		// Each search resumes just past the previous match, so gsub("aaa", "aa", "b") gives "ba".
		while ((idxOld = aInput.indexOf(aOldPattern, startIdx)) >= 0) {
			// grab a part of aInput which does not include aOldPattern
			result.append(aInput.substring(startIdx, idxOld));
			// add aNewPattern to take place of aOldPattern
			result.append(aNewPattern);

			// reset the startIdx to just after the current match, to see
			// if there are any further matches
			startIdx = idxOld + aOldPattern.length();
		}
		// the final chunk will go to the end of aInput
		result.append(aInput.substring(startIdx));
		return result.toString();
	}

	/*
	 * return all the keys in lref
	 */
	public static Vector<String> toVectorKeys(Hashtable<String, String> lref) {
		Vector<String> list = new Vector<String>();
		Enumeration<String> e = lref.keys();
		while (e.hasMoreElements()) {
			list.addElement(e.nextElement());
		}
		return list;
	}

	/*
	 * return a replacement of patterns by the newst in str
	 */
	public static String regexReplace(String str, String pattern, String newstr) {
		Pattern regpat = Pattern.compile(pattern);
		Matcher m = regpat.matcher(str);
		if (m.find()) {
			return m.replaceAll(newstr);
		}
		return str;
	}

	static class KeyEncoderImpl {

		private String printable2 = "X1R0I8J3DZA2PULB7Y9HC4WVK5ETNS6FMGQ";
		
		/**
		 * Builds size rows from info for smilecode2. info is repeated until it holds at least
		 * size*size characters, then cut into rows of size characters, and row i gets its own
		 * first i characters appended. With info of 10 characters and size 4: count is 1, ref is
		 * info plus its first 7 characters (17 characters), and row 2 is 4 characters plus 2 more,
		 * so 6 in all. An empty info would divide by zero, which is why smilecode2 returns early.
		 */
		String[] makerefstr2(String info, int size) {
			int len = info.length();
			String ref = new String();
			if (len < size * size) {
				int count = (size * size) / len;
				for (int i = 0; i < count; i++) {
					ref += info;
				}
				ref += info.substring(0, (size * size) - (count * len) + 1);
			} else {
				ref = info.substring(0, size * size);
			}

			String[] reftab = new String[size];
			for (int i = 0; i < size; i++) {
				reftab[i] = ref.substring(i * size, (i + 1) * size);
				for (int j = 0; j < i; j++) {
					reftab[i] += reftab[i].substring(j, j + 1);
				}
			}
			return reftab;
		}

		/**
		 * Same 31-based polynomial as String.hashCode, with int overflow wrapping, and a negative
		 * result is negated so it can be scaled into the printable2 range.
		 */
		private static int hash(String str) {
			int h = 0;
			int off = 0;
			int len = str.length();
			char val[] = str.toCharArray();
			for (int i = 0; i < len; i++) {
				h = 31 * h + val[off++];
			}
			return (h < 0) ? -1 * h : h;
		}

		/**
		 * Gives one character of printable2 per row of makerefstr2, so the key is size characters
		 * long. Returns "" for null or empty info.
		 */
		String smilecode2(String info, int size) {
			if (info == null || info.equals("")) return "";
			String[] str = makerefstr2(info, size);
			int maxprintable = printable2.length();
			String key = new String();
			for (int i = 0; i < size; i++) {
				int hash = hash(str[i]);
				// The ratio scales the row hash into 0..1, so pivot picks a position in printable2
				// in proportion to the hash.
				double ratio = hash / (double) Integer.MAX_VALUE;
				int pivot = (int) (ratio * maxprintable);
				key += printable2.substring(pivot, pivot + 1);
			}
			return key;
		}
	}

	/**
	 * Produces a 32-character key for non-empty input and "" for null or empty input.
	 */
	public static String hashString(String info) {
		KeyEncoderImpl impl = new KeyEncoderImpl();
		return impl.smilecode2(info, 32);
	}

	public static String encodeHTML(String s)
	{
		StringBuffer buf = new StringBuffer();
		char c;
		for(int i=0;i<s.length();i++)
		{
			c = s.charAt(i);
			if(c == '>')
			{
				buf.append("&gt;");
			}
			else if (c == '<')
			{
				buf.append("&lt;");
			}
			else if (c == '&')
			{
				buf.append("&amp;");
			}
			else
			{
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/*
	 * Delete all the special HTML code like <br>, <b>...
	 */
	public static String removeHTMLCode(String s)
	{
		if (s == null) return null;
		StringBuffer buf = new StringBuffer();
		boolean inTag = false;
		char c;
		for (int i=0; i<s.length(); i++)
		{
			c = s.charAt(i);
			if (c == '<')
			{
				inTag = true;
			}
			else if (c == '>')
			{
				inTag = false;
			}
			else if (!inTag)
			{
				buf.append(c);
			}
		}
		return gsub(buf.toString(), "&nbsp;", " ");	
	}


	/**
	 * Table of pixel widths for printable ASCII from ' ' to '~', indexed by char minus
	 * FIRST_CHAR_WIDTH.
	 */
	private static int FIRST_CHAR_WIDTH = (int)' ';						// space
	private static int LAST_CHAR_WIDTH  = (int)'~';						// ~
	private static int[] CHAR_WIDTH	    = new int[LAST_CHAR_WIDTH - FIRST_CHAR_WIDTH + 1];
	static {
		CHAR_WIDTH[' ' -FIRST_CHAR_WIDTH] = 5;	// space ' '
		CHAR_WIDTH['!' -FIRST_CHAR_WIDTH] = 6;	// exclamation mark !
		CHAR_WIDTH['"' -FIRST_CHAR_WIDTH] = 8;	// quotation mark "
		CHAR_WIDTH['#' -FIRST_CHAR_WIDTH] = 9;	// number sign / pound sign #
		CHAR_WIDTH['$' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['%' -FIRST_CHAR_WIDTH] = 14;
		CHAR_WIDTH['&' -FIRST_CHAR_WIDTH] = 12;
		CHAR_WIDTH['\''-FIRST_CHAR_WIDTH] = 4;	// apostrophe '
		CHAR_WIDTH['(' -FIRST_CHAR_WIDTH] = 6;
		CHAR_WIDTH[')' -FIRST_CHAR_WIDTH] = 6;
		CHAR_WIDTH['*' -FIRST_CHAR_WIDTH] = 6;
		CHAR_WIDTH['+' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH[',' -FIRST_CHAR_WIDTH] = 4;	// comma ,
		CHAR_WIDTH['-' -FIRST_CHAR_WIDTH] = 5;	// hyphen/minus -
		CHAR_WIDTH['.' -FIRST_CHAR_WIDTH] = 4;
		CHAR_WIDTH['/' -FIRST_CHAR_WIDTH] = 5;
		CHAR_WIDTH['0' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['1' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['2' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['3' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['4' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['5' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['6' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['7' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['8' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['9' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH[':' -FIRST_CHAR_WIDTH] = 5;	// colon :
		CHAR_WIDTH[';' -FIRST_CHAR_WIDTH] = 5;	// semicolon ;
		CHAR_WIDTH['<' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['=' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['>' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['?' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['@' -FIRST_CHAR_WIDTH] = 16;	// at sign @
		CHAR_WIDTH['A' -FIRST_CHAR_WIDTH] = 12;
		CHAR_WIDTH['B' -FIRST_CHAR_WIDTH] = 11;
		CHAR_WIDTH['C' -FIRST_CHAR_WIDTH] = 12;
		CHAR_WIDTH['D' -FIRST_CHAR_WIDTH] = 12;
		CHAR_WIDTH['E' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['F' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['G' -FIRST_CHAR_WIDTH] = 12;
		CHAR_WIDTH['H' -FIRST_CHAR_WIDTH] = 12;
		CHAR_WIDTH['I' -FIRST_CHAR_WIDTH] = 4;
		CHAR_WIDTH['J' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['K' -FIRST_CHAR_WIDTH] = 12;
		CHAR_WIDTH['L' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['M' -FIRST_CHAR_WIDTH] = 13;
		CHAR_WIDTH['N' -FIRST_CHAR_WIDTH] = 12;
		CHAR_WIDTH['O' -FIRST_CHAR_WIDTH] = 13;
		CHAR_WIDTH['P' -FIRST_CHAR_WIDTH] = 11;
		CHAR_WIDTH['Q' -FIRST_CHAR_WIDTH] = 13;
		CHAR_WIDTH['R' -FIRST_CHAR_WIDTH] = 12;
		CHAR_WIDTH['S' -FIRST_CHAR_WIDTH] = 11;
		CHAR_WIDTH['T' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['U' -FIRST_CHAR_WIDTH] = 12;
		CHAR_WIDTH['V' -FIRST_CHAR_WIDTH] = 11;
		CHAR_WIDTH['W' -FIRST_CHAR_WIDTH] = 15;
		CHAR_WIDTH['X' -FIRST_CHAR_WIDTH] = 11;
		CHAR_WIDTH['Y' -FIRST_CHAR_WIDTH] = 11;
		CHAR_WIDTH['Z' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['[' -FIRST_CHAR_WIDTH] = 6;
		CHAR_WIDTH['\\'-FIRST_CHAR_WIDTH] = 5;	// backslash \
		CHAR_WIDTH[']' -FIRST_CHAR_WIDTH] = 6;
		CHAR_WIDTH['^' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['_' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['`' -FIRST_CHAR_WIDTH] = 6;
		CHAR_WIDTH['a' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['b' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['c' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['d' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['e' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['f' -FIRST_CHAR_WIDTH] = 6;
		CHAR_WIDTH['g' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['h' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['i' -FIRST_CHAR_WIDTH] = 4;
		CHAR_WIDTH['j' -FIRST_CHAR_WIDTH] = 5;
		CHAR_WIDTH['k' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['l' -FIRST_CHAR_WIDTH] = 4;
		CHAR_WIDTH['m' -FIRST_CHAR_WIDTH] = 14;
		CHAR_WIDTH['n' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['o' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['p' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['q' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['r' -FIRST_CHAR_WIDTH] = 6;
		CHAR_WIDTH['s' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['t' -FIRST_CHAR_WIDTH] = 6;
		CHAR_WIDTH['u' -FIRST_CHAR_WIDTH] = 10;
		CHAR_WIDTH['v' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['w' -FIRST_CHAR_WIDTH] = 13;
		CHAR_WIDTH['x' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['y' -FIRST_CHAR_WIDTH] = 9;
		CHAR_WIDTH['z' -FIRST_CHAR_WIDTH] = 8;
		CHAR_WIDTH['{' -FIRST_CHAR_WIDTH] = 6;
		CHAR_WIDTH['|' -FIRST_CHAR_WIDTH] = 4;
		CHAR_WIDTH['}' -FIRST_CHAR_WIDTH] = 6;
		CHAR_WIDTH['~' -FIRST_CHAR_WIDTH] = 10;
	}

	/**
	 * Characters outside ' '..'~' count as 'm', which is 14 pixels.
	 */
	private static int pxWidth(char c) {
		if (c >= FIRST_CHAR_WIDTH && c <= LAST_CHAR_WIDTH)
			return CHAR_WIDTH[c -FIRST_CHAR_WIDTH];
		else
			return CHAR_WIDTH['m' -FIRST_CHAR_WIDTH]; // Char out of the table: use the width of 'm'
	}

	private static int pxWidth(String s) {
		int cpt = 0;
		for (int i = 0; i < s.length(); i++) {
			cpt += pxWidth(s.charAt(i));
		}
		return cpt;
	}

	public static String cutpx(String s, int pixelLength) {
		return cutpx(s, pixelLength, "...");
	}

	/**
	 * Cuts s so that the kept part plus atTheEnd fits in pixelLength. With "..." at 12 pixels and
	 * pixelLength 50, characters are added up until they reach 38 pixels.
	 */
	public static String cutpx(String s, int pixelLength, String atTheEnd) {
		int cuttedLength = pixelLength - pxWidth(atTheEnd);
		int cpt = 0;
		for (int i = 0; i < s.length(); i++) {
			cpt += pxWidth(s.charAt(i));
			if (cpt >= cuttedLength) {
				// If the whole remaining tail fits in the space reserved for atTheEnd, s is
				// returned uncut instead of swapping the tail for atTheEnd.
				if (pxWidth(s.substring(i)) <= pixelLength - cuttedLength) {
					// If the remaining part cannot fill all the space 
					// Do not add '...'
					return s;
				} else {
					return s.substring(0, i) + atTheEnd;
				}
			}
		}
		return s;
	}

	/**
	 * Keeps characters from both ends in turn, beginning with the first, and puts atTheEnd in the
	 * middle.
	 */
	public static String cutpxCentered(String s, int pixelLength,
			String atTheEnd) {
		// WARN: Not the same pedagogy than cutpx.
		// Calculate from the end and the beginning

		int cuttedLength = pixelLength - pxWidth(atTheEnd);
		int cpt = 0;
		int begin = -1;
		int end = s.length();

		char c;
		boolean fromBegin = true;
		for (int i = 0; i < s.length(); i++) {
			if (fromBegin) {
				c = s.charAt(begin + 1);
			} else {
				c = s.charAt(end - 1);
			}

			cpt += pxWidth(c);
			if (cpt >= cuttedLength) {
				cpt -= pxWidth(c);
				if (pxWidth(s.substring(begin + 1,end)) <= pixelLength - cuttedLength) {
					// If the remaining part cannot fill all the space
					// Do not add '...'
					return s;
				} else {
					return s.substring(0, begin + 1) + atTheEnd + s.substring(end);
				}

			}
			if (fromBegin) {
				begin++;
			} else {
				end--;
			}
			fromBegin = !fromBegin;

		}
		return s;
	}

	/**
	 * Rounds up: a 25-pixel string at 10 pixels per line gives 3 lines. pixelLength must not be
	 * zero.
	 */
	public static int nbLines(String s, int pixelLength) {
		return (int) Math.ceil((double) pxWidth(s) / pixelLength);
	}

	public static String cut(String s, int length) {
		return cut(s, length, "...");
	}

	/**
	 * Counts characters, not pixels. The result is exactly length characters long when s is cut.
	 */
	public static String cut(String s, int length, String atTheEnd) {
		return (s.length() <= length) ? s : s.substring(0, length
				- atTheEnd.length())
				+ atTheEnd;
	}

	/**
	 * The first line has firstLineTab fewer pixels than the lines after it. The list always holds
	 * at least one entry, even for an empty s.
	 */
	public static List<String> splitInMultipleLines(String s,
			int availableWidth, int firstLineTab) {
		List<String> multiLines = new ArrayList<String>(3);

		int i = getNextLineEnd(s, 0, availableWidth - firstLineTab);
		if (i == -1) {
			multiLines.add(s);
			return multiLines;
		} else {
			multiLines.add(s.substring(0, i));
		}

		int end;
		while (true) {
			end = getNextLineEnd(s, i, availableWidth);
			if (end == i) {
				end = i + 1;
			}
			if (end == -1) {
				multiLines.add(s.substring(i, s.length()));
				return multiLines;
			} else {
				multiLines.add(s.substring(i, end));
			}
			i = end;
		}
	}

	/**
	 * Returns the index of the first character that would make the line reach or pass
	 * availableWidth, so a line never fills the width exactly. Returns -1 when the rest of s fits.
	 */
	public static int getNextLineEnd(String s, int fromIndex, int availableWidth) {
		int cptWidth = 0;
		char c;
		int cWidth;
		for (int i = fromIndex; i < s.length(); i++) {
			c = s.charAt(i);
			cWidth = pxWidth(c);

			if (cptWidth + cWidth >= availableWidth) {
				return i;
			} else {
				cptWidth += cWidth;
			}
		}
		return -1;
	}

	public static boolean containsSpecialChars(String s) {
		char c;
		for (int i = 0; i < s.length(); i++) {
			c = s.charAt(i);
			// Only characters above 128 count, so char 128 itself does not.
			if (c > 128 || c == '&') { // '&' needs conversion to "&amp;" in XML
				return true;
			}
		}
		return false;
	}

	/**
	 * Despite the name, this only checks for control characters below 32. A null string counts as
	 * true.
	 */
	public static boolean containsNonASCIIChars(String s) {
		if (s == null) { return true; }
		char c;
		for (int i = 0; i < s.length(); i++) {
			c = s.charAt(i);
			if (c < 32) {
				return true;
			}
		}
		return false;
	}

	private final static Pattern PATTERN = Pattern.compile("\\$\\{[^\\}]*\\}");

	/**
	 * Replace all occurances of ${key} in 'pattern' by the value from the HP configuration <section>.
	 * Unknown keys are reported on the error output and left as they are.
	 */
	public static String applyConfig(String pattern, String section) {
		return applyConfig(pattern, section, Collections.<String, String>emptyMap());
	}

	/**
	 * Replace all occurances of ${key} in 'pattern' by the value from 'overrideParams' or from the HP configuration <section>.
	 * Unknown keys are reported on the error output and left as they are.
	 */
	public static String applyConfig(String pattern, String section,
			Map<String, String> overrideParams) {
		StringBuffer sb = new StringBuffer(pattern.length() * 2);
		Matcher m = PATTERN.matcher(pattern);
		while (m.find()) {
			String param = m.group();
			// Strips the leading "${" and the trailing "}", so "${dir}" gives the key "dir".
			param = param.substring(2, param.length() - 1);
			// Values in overrideParams win over the configuration section.
			String val = overrideParams.get(param);// may be null
			if (val == null) {
				try {
					val = HPConf.getString(section, param);
				} catch (IllegalArgumentException e) {
					// Don't make bomb but don't interpret. 
					System.err.println("HP conf parameter '" + param + "' is unknown : " + e);
					// The placeholder is put back unchanged, so an unknown key survives into the
					// result.
					val = "${" + param + "}";
				}							
			}
			// Escape '$' and '\' which have special meaning and may be
			// present in the replacement variable. See JavaDoc of
			// Matcher.appendReplacement :
			val = val.replaceAll("(\\$|\\\\)", "\\\\$1");
			m.appendReplacement(sb, val);
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * This is a nice 'filter' language to String pattern. The match is done
	 * thanks the "String.matches(String)" method (not contains, so all the pattern should be
	 * filled). <br>
	 * If no delimiter for the filter (could have a '*.gif,*.jpg' filter for
	 * example) is needed, just specify 'null'. xxx == '.' => [.] <br>
	 * xxx == '*' => [.*] <br>
	 * xxx == '+' => [\+] <br>
	 * xxx == 'ANYTHING' IN BETWEEN, convert the 'ANYTHING' char as it has been see above.
	 */
	public static String[] convertFilterStringToPatternString(String filter,
			String delimiter) {
		String[] retour = null ;
		if (delimiter == null) {
			retour = new String[] {filter};
		} else {
			// split returns null for an empty filter, and the null is passed back to the caller.
			retour = StringUtil.split(filter, delimiter);
		}
		if (retour != null) {
			for (int i = 0; i < retour.length; i++) {
				// Case the '+' character
				retour[i] = retour[i].replaceAll("\\+", "\\\\+");
				// Case the '.' character 
				retour[i] = retour[i].replaceAll("\\.", "\\\\.");
				// Case the '*' character
				retour[i] = retour[i].replaceAll("\\*", ".*");
			}
			return retour ;	
		} else {
			return retour;
		}
	}

	/*
	 * This is a method to re-encode the string in UTF-8 format.
	 */
	public static String getUTFString(String str) {
		try {
			if (str == null)
				return null;			
			byte[] tab = str.getBytes("UTF-8");
			// new String(byte[]) decodes with the platform default charset, so the result equals
			// str only when that default is UTF-8.
			return new String(tab);
		} catch (UnsupportedEncodingException e) {
			System.out.println("Unsupported Encoding : Unable to convert '"+str+"'");
		}
		return str;
	}

	/*
	 * This is a method to re-encode all the strings' String in UTF-8 format.
	 */
	public static String[] getUTFStrings(String[] strs) {
		// Null in gives null out, and null elements stay null.
		if (strs == null)
			return null;
		String[] uftstrs = new String[strs.length];
		for (int i = 0; i < strs.length; i++) {
			uftstrs[i] = StringUtil.getUTFString(strs[i]);
		}
		return uftstrs;
	}
	/*
	 * This is a method to convert a String in a XML String
	 */
	public static String toXML(String xmlStr) {
		// '&' first, so the entities added below are not escaped again
		xmlStr = xmlStr.replaceAll("&","&amp;");
		xmlStr = xmlStr.replaceAll("<","&lt;");
		xmlStr = xmlStr.replaceAll(">","&gt;");
		xmlStr = xmlStr.replaceAll("\"","&quot;");
		xmlStr = xmlStr.replaceAll("'","&apos;");
		return xmlStr;
	}
}
