/*
 * Reads a Windows .lnk shortcut file and resolves the local target path stored in it.
 * getShortcutFromLnkFile checks the fixed leading bytes, skips the fixed-size header fields and
 * the optional item ID list, and reads the link-info offsets. It then collects the base path and
 * the remaining path as zero-terminated byte strings. It throws IOException for a file that is not
 * a shortcut, a network shortcut, a path over 2048 characters, a path whose last byte is 128, or a
 * missing target.
 */
package org.galbetec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * 
 * Helper to parse and get LNK files parameters.
 *
 */
public class Shortcut {
	private String name;
	private File file;
	private File shortcutFile;
	
	private static byte[] SC_MAGIC_NUMBER = new byte[]{(byte)0x4c,0x0,0x0,0x0};
	private static byte[] SC_GUI = new byte[]{(byte)0x01,(byte)0x14,(byte)0x02,0,(byte)0,(byte)0,(byte)0x0,(byte)0,(byte)0xc0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0x46};
	private Shortcut(String name,File f,File shortcutFile) {
		super();
		this.name = name;
		this.file = f;
		this.shortcutFile = shortcutFile;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}


	/**
	 * The stream is closed in the finally block on every path, including the error ones.
	 */
	public static Shortcut getShortcutFromLnkFile(File shotcutFile) throws IOException{
		String shortcutName = shotcutFile.getName();
		if (shortcutName.toLowerCase().endsWith(".lnk")){
			// Matching is case-insensitive: "Music.LNK" becomes "Music".
			shortcutName = shortcutName.substring(0, shortcutName.length()-".lnk".length());
		}
		InputStream stream = new FileInputStream(shotcutFile);
		try{
			

			byte[] dword = new byte[4];

			byte[] guid = new byte[16];

			// check first dword
			stream.read(dword);

			if (!Arrays.equals(dword, SC_MAGIC_NUMBER)){
				throw new IOException(shotcutFile+" is not a shortcut file : bad magic number.");
			}

			// check guid
			stream.read(guid);
			if (!Arrays.equals(guid, SC_GUI)){
				throw new IOException(shotcutFile+" is not a known shortcut format");
			}

			// read flag
			stream.read(dword);

			// Bit 0 of the flags says whether an item ID list follows the header.
			boolean shellItemIdListPresent = (dword[0] & 1) == 1; 

			// read fileattribute (ignored)
			stream.read(dword);

			// creation time (ignored)
			stream.read(dword);
			stream.read(dword);

			// last-access time (ignored)
			stream.read(dword);
			stream.read(dword);

			// modification time (ignored)
			stream.read(dword);
			stream.read(dword);

			// file length (ignored)
			stream.read(dword);

			// icon (ignored)
			stream.read(dword);

			// windows message (ignored)
			stream.read(dword);

			// hotkey
			stream.read(dword);

			// reserved
			stream.read(dword);
			stream.read(dword);
			if (shellItemIdListPresent){
				// The list length is two bytes, low byte first. Example: 0x20 then 0x01 gives
				// 32+256 = 288 bytes to skip.
				int listLength = stream.read();
				listLength = listLength + (stream.read()<<8);
				while(listLength-->0){
					stream.read();					
				}
			}
			// link info size, header size and flags
			stream.read(dword);
			stream.read(dword);
			stream.read(dword);

			// The third dword read here is the link-info flags, and bit 0 marks a target on a
			// local volume.
			boolean onLocalVolume = (dword[0] & 1) == 1; 

			if (!onLocalVolume){
				throw new IOException(shotcutFile+" is a network shortcut. Only local shortcut are supported");
			}

			// offset of volume path (ignored)
			stream.read(dword);

			// offset of pathname
			stream.read(dword);
			int pathNameOffset = getDwordValue(dword);

			// offset of network volume (ignored)
			stream.read(dword);

			// offset of reminder pathname 
			stream.read(dword);
			int pathNameRestOffset = getDwordValue(dword);

			// The offsets count from the start of the link-info block, and seven dwords (28 bytes)
			// of it have already been read. Example: a path offset of 44 leaves 16 bytes to skip.
			int toReadBeforePathName = pathNameOffset - 28 ;

			int toReadBeforePathNameRest = pathNameRestOffset - 28 ;

			while(toReadBeforePathName-- >0){
				stream.read();
				// Counted down for every byte consumed, so that it ends as the distance still left
				// to the remaining path.
				toReadBeforePathNameRest--;
			}

			boolean endedByte128 = false;

			StringBuffer pathName = new StringBuffer();
			int b;
			while((b = stream.read())!=0 ){
				pathName.append((char)b);
				if (pathName.length()>2048){
					throw new IOException(shotcutFile+" is a bad shortcut file (too long)");
				}
				// Tracks only whether the most recent byte read was 128.
				endedByte128 = b == 128; 
				toReadBeforePathNameRest--;
			}

			// Accounts for the zero byte that ended the base path.
			toReadBeforePathNameRest--;
			while(toReadBeforePathNameRest-- >0){					
				stream.read();
			}

			// The remaining path is appended directly to the base path, with no separator added.
			while(((b=stream.read())!=0) ){

				if (pathName.length()>2048){
					throw new IOException(shotcutFile+" is a bad shortcut file (too long)");
				}
				pathName.append((char)b);
				endedByte128 = b == 128; 
			}

			if (endedByte128){
				throw new IOException(shotcutFile + " is a shortcut that point to a file whose file path contains special caracters. This is not supported yet : "+pathName);
			}

			File file = new File(pathName.toString());

			if (!file.exists()){
				throw new IOException(shotcutFile+" is a shortcut file that point to a file that does not exist : "+file);
			}

			return new Shortcut(shortcutName, file,shotcutFile);
		}finally{
			stream.close();
		}

	}

	/**
	 * Combines the four bytes with the low byte first. Example: {44,0,0,0} gives 44.
	 */
	private static int getDwordValue(byte[] dword) {
		if (dword.length != 4) throw new IllegalArgumentException("dword length should be 4 ("+dword.length+")");
		int value = dword[0];
		value = value + (dword[1] << 8 );
		value = value + (dword[2] << 16);
		value = value + (dword[3] << 32);
		return value;
	}

	public File getShortcutFile() {
		return shortcutFile;
	}

	


}
