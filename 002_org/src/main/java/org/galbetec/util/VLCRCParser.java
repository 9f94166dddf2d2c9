/*
 * Command-line tool that prints a condensed view of INI-style config files, each argument read as
 * UTF-8. A section header appears once, just before its first setting, and each setting line is
 * printed after the latest '#' line.
 */
package org.galbetec.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class VLCRCParser {

	public static void main(String[] args) throws Exception {

		for (int i = 0; i < args.length; i++) {
			String file = args[i];
			System.out.println("=======================================================");
			System.out.println(file);
			System.out.println("=======================================================");
			BufferedReader reader =new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			
			String line;
			String menu = null;
			boolean menuWritten = false;
			String comment = null;
			
			while((line = reader.readLine())!= null) {
				
				if (line.startsWith("[")) {
					menu = line;
					menuWritten = false;
					// A new section resets the comment to empty, so an uncommented setting gets a
					// blank line. Otherwise the last comment is reprinted for each following
					// setting.
					comment = "";
				}
				else if (line.startsWith("#")) {
					comment = line;
				}
				else if(!line.trim().equals("")) {
					
					if (!menuWritten) {
						System.out.println();
						System.out.println(menu);
						System.out.println();
						menuWritten = true;
					}
					System.out.println(comment);
					System.out.println(line);
					System.out.println();
					
					
				}
			}
		}
	}

}
