/*
 * Static text helpers: joining and splitting, literal and regex replacement, HTML escaping and tag
 * stripping, a 32-character key derived from a string, pixel-based truncation and line wrapping,
 * and ${name} expansion from an override map or HPConf. Every pixel method goes through
 * pxWidth(char), which reads CHAR_WIDTH as filled by the static initializer. split is reused by
 * convertFilterStringToPatternString, and gsub by removeHTMLCode. The static fields are written
 * only during class initialization.
 */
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

public class StringUtil
{
	/**
	 * Joins each element's toString() with commas and no spaces; a comma is added only when
	 * another element follows, so [a, b] gives "a,b" and an empty collection gives "". A null
	 * element throws on toString().
	 */
	public static String toStringList(Collection col)
	{
		StringBuffer buf = new StringBuffer();
		Iterator iter = col.iterator();
		while (iter.hasNext())
		{
			Object obj = iter.next();
			buf.append(obj.toString());
			if (iter.hasNext()) buf.append(",");
		}
		return buf.toString();
	}
	
	/**
	 * "hELLO" becomes "Hello"; the empty check is needed because substring(0, 1) on "" would
	 * throw.
	 */
	public static String toNiceCase(String s)
	{
		if (s.equals("")) return s;
		return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
	}
	
	/**
	 * Tests sep at every index, so overlapping matches all count: freq("aaa", "aa") is 2, and an
	 * empty sep gives line.length().
	 */
	public static int freq(String line,String sep)
	{
		int len=line.length();
		int count=0;
		for (int i=0; i<len;i++)
		{
			if (line.startsWith(sep,i)) count++;
		}
		return count;
	}
	
	/**
	 * Null or empty input gives null, not an empty array. Slots are sized from freq + 1, and each
	 * slot takes the text up to the next sep found from index, or up to the end when none is left:
	 * split("a,b,", ",") gives "a", "b", "".
	 */
	public static String[] split(String line,String sep)
	{
		if (line==null || line.equals("")) return null;
		int len=line.length();
		int count=freq(line,sep)+1;
		String tab[]=new String[count];
		int index=0;
		int endindex;
		for (int i=0; i<count;i++)
		{
			endindex=line.indexOf(sep,index);
			endindex=(endindex<0)?len:endindex;
			tab[i]=line.substring(index,endindex);
			// Clamping to len keeps later substring calls in range once the input is used up, so
			// any remaining slots become "".
			index=Math.min(endindex+sep.length(),len);
		}
		return tab;
	}
	
	/**
	 * Replaces non-overlapping literal matches from left to right with no regex meaning, so
	 * gsub("aaa", "aa", "b") gives "ba". An empty old pattern would match at the same index
	 * forever, which is why it is rejected.
	 */
	public static String gsub(
			String aInput,
			String aOldPattern,
			String aNewPattern) {
					if( aOldPattern.equals("") ) {
						throw new IllegalArgumentException("Old pattern must have content.");
					}
				    final StringBuffer result = new StringBuffer();
					// startIdx and idxOld delimit various chunks of aInput; these // chunks always end where aOldPattern begins
					    int startIdx = 0;
							    int idxOld = 0;
							    while ((idxOld = aInput.indexOf(aOldPattern, startIdx)) >= 0) {
										      // grab a part of aInput that does not include aOldPattern
												result.append(aInput.substring(startIdx, idxOld));
										      // add aNewPattern to take place of aOldPattern
												result.append(aNewPattern);
										      // reset the startIdx to just after the current match, to see // if there are any further matches
												startIdx = idxOld + aOldPattern.length();
										    }
							    // the final chunk will go to the end of aInput
								    result.append(aInput.substring(startIdx));
							    return result.toString();
				  }

	/**
	 * Copies the keys in the order Hashtable.keys() enumerates them, which is not insertion order.
	 */
	public static Vector<String> toVectorKeys(Hashtable<String,String> lref)
	{
		Vector<String> list=new Vector<String>();
		Enumeration<String> e=lref.keys();
        while (e.hasMoreElements())
        {
        	list.addElement(e.nextElement());
        }
        return list;
	}

	/**
	 * The pattern is compiled on every call, and newstr uses Matcher replacement syntax, so $n
	 * names a group and a literal $ or \ must be escaped. When find() fails, str is returned as
	 * is.
	 */
	public static String regexReplace(String str,String pattern,String newstr)
	{
		Pattern regpat=Pattern.compile(pattern);
		Matcher m=regpat.matcher(str);
		if (m.find())
			return m.replaceAll(newstr);
		else
			return str;
	}

	/**
	 * Turns a string into a size-character key: the input is tiled into size rows, each row is
	 * hashed, and each hash is scaled to an index into printable2.
	 */
	static class KeyEncoderImpl
	{
		/**
		 * Alphabet of key characters; its length (35) bounds the index that pivot can take.
		 */
		private String printable2="X1R0I8J3DZA2PULB7Y9HC4WVK5ETNS6FMGQ";
		
		/**
		 * Repeats info until it covers size*size characters. With info "abc" and size 2, count is
		 * 4/3 = 1, so ref is "abc" + "ab". Row i then has its own first i characters appended, so
		 * row 0 is "ab" and row 1 is "cac".
		 */
		String[] makerefstr2(String info,int size)
		{
			int len=info.length();
			String ref=new String();
			if (len<(size*size)) 
			{
				int count=(size*size)/len;
				for (int i=0;i<count;i++) ref=ref+info;
				ref=ref+info.substring(0,(size*size)-count*len+1);
			}
			else
				ref=info.substring(0,size*size);
			String reftab[]=new String[size];		
			for (int i=0;i<size;i++)
			{
				reftab[i]=ref.substring(i*size,(i+1)*size);
				for (int j=0;j<i;j++)
					reftab[i]=reftab[i]+reftab[i].substring(j,j+1);
			}
			return reftab;
		}
		
		/**
		 * Polynomial hash with multiplier 31, in the same form as String.hashCode; it wraps on int
		 * overflow, and a negative result is negated.
		 */
		private static int hash(String str)
		{
	        int h = 0;
	        int off = 0;
	        int len = str.length();
        
	        char val[] = str.toCharArray();
	       
            for (int i = 0; i < len; i++) {
                h = 31*h + val[off++];
            }
            return(h<0)?-1*h:h;
		}		
	
		/**
		 * Null or empty info gives "". For each row, ratio = hash / Integer.MAX_VALUE and pivot is
		 * ratio * 35 truncated, so a hash of half MAX_VALUE picks index 17.
		 */
		String smilecode2(String info,int size)
		{
			if (info == null || info.equals("")) return "";
			
			String str[]=makerefstr2(info,size);
			
			int maxprintable=printable2.length();
			
			String key=new String();
			int hash;
			double ratio;
			int pivot;
			
			for (int i=0;i<size;i++)
			{
				hash=hash(str[i]);					
				ratio=hash/(double)Integer.MAX_VALUE;
				pivot=(int)(ratio*maxprintable);				
				key=key+printable2.substring(pivot,pivot+1);				
			}
			return key;
		}
	}
	
	/**
	 * A new encoder is made per call; its only field is the fixed alphabet, so equal inputs always
	 * give equal 32-character keys.
	 */
	public static String hashString(String info)
	{
		KeyEncoderImpl impl=new KeyEncoderImpl();	
		return impl.smilecode2(info,32);
	}



      /**
       * Only >, < and & are escaped; quotes pass through unchanged, and a null s throws.
       */
      public static String encodeHTML ( String s ){
           StringBuffer buf = new StringBuffer ();
           for (int i = 0; i < s.length (); i++) {
                 char c = s.charAt (i);
                 if (c == '>')
                       buf.append ("&gt;");
                 else if (c == '<')
                       buf.append ("&lt;");
                 else if (c == '&')
                       buf.append ("&amp;");
                 else
                       buf.append (c);
          }
           return buf.toString ();
     }
 
     /**
      * Drops each character from a '<' up to the next '>', together with both brackets. A stray
      * '>' is dropped too, and an unclosed '<' hides the rest of the text. Afterwards &nbsp;
      * becomes a space, and other entities stay as they are.
      */
     public static String removeHTMLCode(String s)
     {
    	 if (s == null) return null;
    	 
    	 StringBuffer buf = new StringBuffer();
    	 boolean inTag = false;
    	 for (int i = 0; i < s.length(); i++)
    	 {
    		 
    		 char c = s.charAt(i);
    		 if (c == '<') inTag=true;
    		 else if (c == '>') inTag=false;
    		 else 
    		 {   			 
    			 if (!inTag)
    			 {
					buf.append(c);
    			 }
    		 }
    	 }
    	 
    	 return gsub(buf.toString(),"&nbsp;"," ");
     }
 
 /* PIXEL WIDTH EVALUATION */
 
 private static int FIRST_CHAR_WIDTH = 32; // SP
 
 private static int LAST_CHAR_WIDTH = 126; // ~ 
 
 /**
  * Width table for printable ASCII 32 to 126, indexed by code minus FIRST_CHAR_WIDTH, which gives
  * 95 slots.
  */
 private static int[] CHAR_WIDTH = new int[LAST_CHAR_WIDTH - FIRST_CHAR_WIDTH + 1];
 
 static {
      // Pixel widths set at class load; every slot from 32 to 126 is assigned, so no lookup inside
      // that range returns 0.
      CHAR_WIDTH[32 - FIRST_CHAR_WIDTH] = 5; // ' '
      CHAR_WIDTH[33 - FIRST_CHAR_WIDTH] = 6; // "!"
      CHAR_WIDTH[34 - FIRST_CHAR_WIDTH] = 8; // "\""
      CHAR_WIDTH[35 - FIRST_CHAR_WIDTH] = 9; // "#"
      CHAR_WIDTH[36 - FIRST_CHAR_WIDTH] = 9; // '$'
      CHAR_WIDTH[37 - FIRST_CHAR_WIDTH] = 14; // '%'
      CHAR_WIDTH[38 - FIRST_CHAR_WIDTH] = 12; // '&'
      CHAR_WIDTH[39 - FIRST_CHAR_WIDTH] = 4; // '''
      CHAR_WIDTH[40 - FIRST_CHAR_WIDTH] = 6; // '('
      CHAR_WIDTH[41 - FIRST_CHAR_WIDTH] = 6; // ')'
      CHAR_WIDTH[42 - FIRST_CHAR_WIDTH] = 6; // '*'
      CHAR_WIDTH[43 - FIRST_CHAR_WIDTH] = 10; // '+'
      CHAR_WIDTH[44 - FIRST_CHAR_WIDTH] = 4; // ','
      CHAR_WIDTH[45 - FIRST_CHAR_WIDTH] = 5; // '-'
      CHAR_WIDTH[46 - FIRST_CHAR_WIDTH] = 4; // '.'
      CHAR_WIDTH[47 - FIRST_CHAR_WIDTH] = 5; // '/'
      CHAR_WIDTH[48 - FIRST_CHAR_WIDTH] = 9; // '0'
      CHAR_WIDTH[49 - FIRST_CHAR_WIDTH] = 9; // '1'
      CHAR_WIDTH[50 - FIRST_CHAR_WIDTH] = 9; // '2'
      CHAR_WIDTH[51 - FIRST_CHAR_WIDTH] = 9; // '3'
      CHAR_WIDTH[52 - FIRST_CHAR_WIDTH] = 9; // '4'
      CHAR_WIDTH[53 - FIRST_CHAR_WIDTH] = 9; // '5'
      CHAR_WIDTH[54 - FIRST_CHAR_WIDTH] = 9; // '6'
      CHAR_WIDTH[55 - FIRST_CHAR_WIDTH] = 9; // '7'
      CHAR_WIDTH[56 - FIRST_CHAR_WIDTH] = 9; // '8'
      CHAR_WIDTH[57 - FIRST_CHAR_WIDTH] = 9; // '9'
      CHAR_WIDTH[58 - FIRST_CHAR_WIDTH] = 5; // ':'
      CHAR_WIDTH[59 - FIRST_CHAR_WIDTH] = 5; // ';'
      CHAR_WIDTH[60 - FIRST_CHAR_WIDTH] = 10; // '<'
      CHAR_WIDTH[61 - FIRST_CHAR_WIDTH] = 10; // '='
      CHAR_WIDTH[62 - FIRST_CHAR_WIDTH] = 10; // '>'
      CHAR_WIDTH[63 - FIRST_CHAR_WIDTH] = 10; // '?'
      CHAR_WIDTH[64 - FIRST_CHAR_WIDTH] = 16; // '@'
      CHAR_WIDTH[65 - FIRST_CHAR_WIDTH] = 12; // 'A'
      CHAR_WIDTH[66 - FIRST_CHAR_WIDTH] = 11; // 'B'
      CHAR_WIDTH[67 - FIRST_CHAR_WIDTH] = 12; // 'C'
      CHAR_WIDTH[68 - FIRST_CHAR_WIDTH] = 12; // 'D'
      CHAR_WIDTH[69 - FIRST_CHAR_WIDTH] = 10; // 'E'
      CHAR_WIDTH[70 - FIRST_CHAR_WIDTH] = 10; // 'F'
      CHAR_WIDTH[71 - FIRST_CHAR_WIDTH] = 12; // 'G'
      CHAR_WIDTH[72 - FIRST_CHAR_WIDTH] = 12; // 'H'
      CHAR_WIDTH[73 - FIRST_CHAR_WIDTH] = 4; // 'I'
      CHAR_WIDTH[74 - FIRST_CHAR_WIDTH] = 9; // 'J'
      CHAR_WIDTH[75 - FIRST_CHAR_WIDTH] = 12; // 'K'
      CHAR_WIDTH[76 - FIRST_CHAR_WIDTH] = 10; // 'L'
      CHAR_WIDTH[77 - FIRST_CHAR_WIDTH] = 13; // 'M'
      CHAR_WIDTH[78 - FIRST_CHAR_WIDTH] = 12; // 'N'
      CHAR_WIDTH[79 - FIRST_CHAR_WIDTH] = 13; // 'O'
      CHAR_WIDTH[80 - FIRST_CHAR_WIDTH] = 11; // 'P'
      CHAR_WIDTH[81 - FIRST_CHAR_WIDTH] = 13; // 'Q'
      CHAR_WIDTH[82 - FIRST_CHAR_WIDTH] = 12; // 'R'
      CHAR_WIDTH[83 - FIRST_CHAR_WIDTH] = 11; // 'S'
      CHAR_WIDTH[84 - FIRST_CHAR_WIDTH] = 10; // 'T'
      CHAR_WIDTH[85 - FIRST_CHAR_WIDTH] = 12; // 'U'
      CHAR_WIDTH[86 - FIRST_CHAR_WIDTH] = 11; // 'V'
      CHAR_WIDTH[87 - FIRST_CHAR_WIDTH] = 15; // 'W'
      CHAR_WIDTH[88 - FIRST_CHAR_WIDTH] = 11; // 'X'
      CHAR_WIDTH[89 - FIRST_CHAR_WIDTH] = 11; // 'Y'
      CHAR_WIDTH[90 - FIRST_CHAR_WIDTH] = 10; // 'Z'
      CHAR_WIDTH[91 - FIRST_CHAR_WIDTH] = 6; // '['
      CHAR_WIDTH[92 - FIRST_CHAR_WIDTH] = 5; // '\'
      CHAR_WIDTH[93 - FIRST_CHAR_WIDTH] = 6; // ']'
      CHAR_WIDTH[94 - FIRST_CHAR_WIDTH] = 10; // '^'
      CHAR_WIDTH[95 - FIRST_CHAR_WIDTH] = 9; // '_'
      CHAR_WIDTH[96 - FIRST_CHAR_WIDTH] = 6; // '`'
      CHAR_WIDTH[97 - FIRST_CHAR_WIDTH] = 9; // 'a'
      CHAR_WIDTH[98 - FIRST_CHAR_WIDTH] = 10; // 'b'
      CHAR_WIDTH[99 - FIRST_CHAR_WIDTH] = 9; // 'c'
      CHAR_WIDTH[100 - FIRST_CHAR_WIDTH] = 10; // 'd'
      CHAR_WIDTH[101 - FIRST_CHAR_WIDTH] = 10; // 'e'
      CHAR_WIDTH[102 - FIRST_CHAR_WIDTH] = 6; // 'f'
      CHAR_WIDTH[103 - FIRST_CHAR_WIDTH] = 10; // 'g'
      CHAR_WIDTH[104 - FIRST_CHAR_WIDTH] = 10; // 'h'
      CHAR_WIDTH[105 - FIRST_CHAR_WIDTH] = 4; // 'i'
      CHAR_WIDTH[106 - FIRST_CHAR_WIDTH] = 5; // 'j'
      CHAR_WIDTH[107 - FIRST_CHAR_WIDTH] = 9; // 'k'
      CHAR_WIDTH[108 - FIRST_CHAR_WIDTH] = 4; // 'l'
      CHAR_WIDTH[109 - FIRST_CHAR_WIDTH] = 14; // 'm'
      CHAR_WIDTH[110 - FIRST_CHAR_WIDTH] = 10; // 'n'
      CHAR_WIDTH[111 - FIRST_CHAR_WIDTH] = 10; // 'o'
      CHAR_WIDTH[112 - FIRST_CHAR_WIDTH] = 10; // 'p'
      CHAR_WIDTH[113 - FIRST_CHAR_WIDTH] = 10; // 'q'
      CHAR_WIDTH[114 - FIRST_CHAR_WIDTH] = 6; // 'r'
      CHAR_WIDTH[115 - FIRST_CHAR_WIDTH] = 9; // 's'
      CHAR_WIDTH[116 - FIRST_CHAR_WIDTH] = 6; // 't'
      CHAR_WIDTH[117 - FIRST_CHAR_WIDTH] = 10; // 'u'
      CHAR_WIDTH[118 - FIRST_CHAR_WIDTH] = 9; // 'v'
      CHAR_WIDTH[119 - FIRST_CHAR_WIDTH] = 13; // 'w'
      CHAR_WIDTH[120 - FIRST_CHAR_WIDTH] = 9; // 'x'
      CHAR_WIDTH[121 - FIRST_CHAR_WIDTH] = 9; // 'y'
      CHAR_WIDTH[122 - FIRST_CHAR_WIDTH] = 8; // 'z'
      CHAR_WIDTH[123 - FIRST_CHAR_WIDTH] = 6; // '{'
      CHAR_WIDTH[124 - FIRST_CHAR_WIDTH] = 4; // '|'
      CHAR_WIDTH[125 - FIRST_CHAR_WIDTH] = 6; // '}'
      CHAR_WIDTH[126 - FIRST_CHAR_WIDTH] = 10; // '~'
 
 }
 
 /**
  * Any character outside 32 to 126, such as a tab or an accented letter, is measured like 'm' (14
  * px), the widest lowercase entry.
  */
 private static int pxWidth(char c) {
      if (c >= FIRST_CHAR_WIDTH && c <= LAST_CHAR_WIDTH) {
            return CHAR_WIDTH[c - FIRST_CHAR_WIDTH];
     }
 
      return CHAR_WIDTH[109 /* m */- FIRST_CHAR_WIDTH];
 }
 
 /**
  * Sums the per-character widths: "ab" is 9 + 10 = 19.
  */
 private static int pxWidth(String s) {
      int cpt = 0;
 
       for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            cpt += pxWidth(c);
       }
 
       return cpt;
 }
 
 public static String cutpx(String s, int pixelLength) {
      return cutpx(s, pixelLength, "...");
 }
 
 /**
  * Reserves room for atTheEnd first: with 30 px and "..." (12 px), cuttedLength is 18. Widths add
  * up until they reach 18. If the text from that character onward fits in the reserved 12 px, s is
  * returned whole; otherwise s is cut before that character and atTheEnd is appended. "abcdef"
  * reaches 19 at 'b', and "bcdef" exceeds 12, so the result is "a...". Text that never reaches the
  * limit is returned unchanged.
  */
 public static String cutpx(String s, int pixelLength, String atTheEnd) {
      int cuttedLength = pixelLength - pxWidth(atTheEnd);

      int cpt = 0;
       for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            cpt += pxWidth(c);
 
           if (cpt >= cuttedLength) {
 
                 if (pxWidth(s.substring(i)) <= pixelLength - cuttedLength)
                       return s;
                 else
                       return s.substring(0, i) + atTheEnd;
           }
      }
 
       return s;
 }
 
 /**
  * Alterne la coupure au début et à la fin
  */
 public static String cutpxCentered(String s, int pixelLength, String atTheEnd) {
 
       // Takes characters alternately from the front and the back, so atTheEnd lands in the
       // middle. begin is the last index kept from the front, starting at -1, and end is the first
       // index kept from the back. For "abcdef" at 30 px: 'a' gives 9, 'f' gives 15, and 'b'
       // reaches 25 ≥ 18, so the result is "a...f".
       int cuttedLength = pixelLength - pxWidth(atTheEnd);
 
       int begin = -1;
       int end = s.length();
 
      int cpt = 0;
      boolean fromBegin = true;
      for (int i = 0; i < s.length(); i++) {
            char c;
           if (fromBegin) {
                 c = s.charAt(begin + 1);
            } else {
                 c = s.charAt(end - 1);
            }
 
           cpt += pxWidth(c);
 
           if (cpt >= cuttedLength) {
                 cpt -= pxWidth(c);
                 // cuttedLength = atteint au moment où la nouvelle lettre
                   // pousse au delà
 
                   if (pxWidth(s.substring(begin, end)) <= pixelLength
                             - cuttedLength)
                       return s;
                 else
                       return s.substring(0, begin + 1) + atTheEnd
                             + s.substring(end);
           }
 
           if (fromBegin)
                   begin++;
           else
                   end--;
             // Alternating front, back, front means the head gets the extra character when the
             // count is odd.
             fromBegin = !fromBegin;
       }
       return s;
 }
 
 /**
  * Total width divided by the line width, rounded up: 28 px over 20 px gives 2 lines, and "" gives
  * 0.
  */
 public static int nbLines(String s, int pixelLength) {
       return (int) Math.ceil((double) pxWidth(s) / (double) pixelLength);
 }
 
 public static String cut(String s, int length) {
       return cut(s, length, "...");
 }
 
 /**
  * Counts characters, not pixels: "abcdef" with length 5 gives "ab...", five characters in total.
  */
 public static String cut(String s, int length, String atTheEnd) {
       return s.length() <= length
                   ? s
                   : s.substring(0, length - atTheEnd.length()) + atTheEnd;
 }

 /**
  * Breaks s into pieces each narrower than the width, except a single char that is too wide on
  * its own; the first line has firstLineTab fewer
  * pixels.
  */
 public static List<String> splitInMultipleLines(String s,
             int availableWidth,
             int firstLineTab)
 
{
       final List<String> multiLines = new ArrayList<String>(3);
       // The first line is measured against the width minus firstLineTab; -1 means all of s fits,
       // so s becomes the only line.
       int i = getNextLineEnd(s, 0, availableWidth - firstLineTab);       
       if (i == -1) {
             multiLines.add(s);
             return multiLines;
       }
 
       multiLines.add(s.substring(0, i));
       
       while (true) {
             int end = getNextLineEnd(s, i, availableWidth);

             if (end == -1) {
                    multiLines.add(s.substring(i, s.length()));
                   return multiLines;
             }
             // A character that alone reaches the width makes getNextLineEnd return its own index;
             // stepping end forward puts it on a line by itself and keeps the loop moving.
             if (end == i) end++;
             multiLines.add(s.substring(i, end));
             i = end;
       }

 }
 
 /**
  * Returns the index of the first character that would bring the running width from fromIndex to
  * availableWidth or more, or -1 if the rest fits. Because the test is >=, a line stays strictly
  * under the width: at 19 px, "ab" (9 + 10) breaks at index 1.
  */
 public static int getNextLineEnd(String s, int fromIndex, int availableWidth) {
 
       int cptWidth = 0;
 
        for (int i = fromIndex; i < s.length(); i++) {
              final char c = s.charAt(i);
              final int cWidth = pxWidth(c);
              if (cptWidth + cWidth >= availableWidth) {
                   return i;
              } else {
                   cptWidth += cWidth;
              }
        }
        return -1;
       }

   /**
    * True for '&' or for any char above 128; char 128 itself is not flagged.
    */
   public static boolean containsSpecialChars(String s) {

        for (int i = 0; i < s.length(); i++) {
               final char c = s.charAt(i);
               if (c > 128 || c == '&') {
                     return true;
               }
          }
 
           return false;
  }
 
  /**
   * True for null or for any char below 32, which includes tab, CR and LF; characters above 127
   * are not checked.
   */
  public static boolean containsNonASCIIChars(String s)
  {
       if (s == null) return true;
       
      for (int i = 0; i < s.length(); i++)
      {
               final char c = s.charAt(i);             
               if (c < 32) //control character
               {
            	   return true;
               }               
         }
 
          return false;
  }
 
 
 /***********************************************************************************/
 
 // server.xxx.yyy
  private static final Pattern PATTERN = Pattern.compile("\\$\\{[^\\}]*\\}");
 
 public static String applyConfig(String pattern, String section)
 {
      // With an empty override map, every name is looked up in HPConf under section.
      return applyConfig(pattern, section, Collections.emptyMap());
 }
 
 /**
  * s/\$\{([^\}]*)\}/overrideMap.get($1)||conf.getString($1)//g
  */
 public static String applyConfig(String pattern, String section, Map<String, String> overrideParams)
 {
       StringBuffer sb = new StringBuffer(pattern.length() * 2);
       Matcher m = PATTERN.matcher(pattern);
       
      while (m.find()) {
             String param = m.group();
             // Strips the leading "${" and the trailing "}" to get the bare name.
             param = param.substring(2, param.length() - 1);
             String val = overrideParams.get(param);
             if (val == null) {
                    try {
                         val = HPConf.getString(section, param);
                   } catch (IllegalArgumentException e) {
                          System.err.println("HP conf parameter '" + param + "' is unknown : " + e);
                         // An unknown name is logged and its placeholder is put back as written,
                         // so the output keeps "${name}".
                         val = "${" + param + "}";
                   }
             }
             // appendReplacement treats $ and \ specially, so each one gets a backslash and the
             // value is inserted literally; a value such as "a$1" stays "a$1".
             val = val.replaceAll("(\\$|\\\\)", "\\\\$1");
             m.appendReplacement(sb, val);
       }
        m.appendTail(sb);
        return sb.toString();
 }
  
  /**
   * Turns wildcard filters into regexes. With a delimiter the filter is first cut by split, so a
   * null or empty filter gives null; with no delimiter the whole filter is one entry. "*.mp3"
   * becomes ".*\.mp3". Dots are escaped before * becomes .*, so the inserted dot stays a wildcard;
   * other regex characters such as ? or ( are left as they are.
   */
  public static String[] convertFilterStringToPatternString(String filter,String delimiter)
  {
	  String[] retour = null;
	  
	  if (delimiter == null)
	  {
		  retour = new String[1];
		  retour[0] = filter;
	  }
	  else
	  { 
		  retour = split(filter,delimiter);
	  }
	  if (retour != null)
	  {
		  for (int i=0;i<retour.length;i++)
		  {
			  retour[i] = retour[i].replaceAll("\\+", "\\\\+");
			  retour[i] = retour[i].replaceAll("\\.", "\\\\.");
			  retour[i] = retour[i].replaceAll("\\*", ".*");
		  }		  
		  return retour;
	  }
	  return retour; 
	  
  }
  
  /**
   * Encodes to UTF-8 and decodes again, which gives an equal string for well-formed text, while
   * String.getBytes replaces an unpaired surrogate with '?'. Every Java platform supports UTF-8,
   * and on the exception branch str is returned as is.
   */
  public static String getUTFString(String str)
  {
	  try
	  {
		  if (str == null) 
		  {
			  return null;
		  }
		  byte[] tab = str.getBytes("UTF-8");
		  return new String(tab,"UTF-8");
	  }
	  catch (UnsupportedEncodingException e) {
		  System.out.println("Unsupported Encoding : Unable to convert '" + str + "'");
	  }
	  return str;
  }
  /**
   * Applies getUTFString to each element in a new array of the same length; null elements stay
   * null.
   */
  public static String[] getUTFStrings(String[] strs)
  {
	  if (strs==null) return null;
	  String[] uftstrs = new String[strs.length];
	  for (int i=0;i<strs.length;i++)
	  {
		  uftstrs[i]=getUTFString(strs[i]);
	  }
	  return uftstrs;
  }
  
}
