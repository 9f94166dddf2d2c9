/*
 * Reads a list of files back to back as one byte stream, opening the next file when the current
 * one reaches its end. The first file is opened in the constructor, so the list must not be empty.
 */
package org.galbetec.upnpserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MultiFileInputStream extends InputStream 
{
	ArrayList<File> files = null;
	
	FileInputStream currentFileIn = null;
	int	currentIndex = 0;
	
	public MultiFileInputStream(ArrayList<File> files) throws FileNotFoundException
	{
		this.files = files;
		
		currentFileIn = new FileInputStream(this.files.get(0));
	}
	
	public int read() throws IOException 
	{
		int c = currentFileIn.read();
		if (c == -1)
		{
			currentFileIn.close();
			
			currentIndex++;
			
			if (currentIndex < files.size() )
			{
		 		currentFileIn = new FileInputStream(files.get(currentIndex));
		 		// The recursive call passes over empty files: an empty next file returns -1 at
		 		// once and moves on to the following one.
		 		return read();
			}
		}
		
		return c;
	}
	
	public int available() throws IOException 
	{
		return 0;
	}
	
	public void close() throws IOException 
	{
	
		// Closes only the file currently open.
		currentFileIn.close();
	}
}
