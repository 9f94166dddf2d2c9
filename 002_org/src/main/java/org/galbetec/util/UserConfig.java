/*
 * Single lazily created Config backed by hpuser1_3.ini in IOUtil.getHPUserHome(). shareInstance
 * creates it and loads the file on the first call, and dump writes the current values back to the
 * same file.
 */
package org.galbetec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UserConfig extends Config
{
	static private UserConfig instance = null;
	
	private UserConfig()
	{		
	}
	
	public static UserConfig shareInstance()
	{
		if (instance == null)
		{
			instance = new UserConfig();
			try
			{
				instance.load();
			}
			catch (IOException e)
			{
				// An IOException from load is rethrown unchecked, so callers of shareInstance need
				// no throws clause.
				throw new RuntimeException("Loading of user config failed", e);
			}
		}
		return instance;
	}
	
	public void load() throws IOException
	{
		File file = IOUtil.getHPUserHome();
		file = new File(file, "hpuser1_3.ini");
		
		try
		{
			InputStream input = new FileInputStream(file);
			super.load(input);
			input.close();
		}
		catch (FileNotFoundException e)
		{
			// No user configuration file found : keep default value
		}
	}
	
	public void dump() throws IOException
	{
		File file = IOUtil.getHPUserHome();
		file = new File(file, "hpuser1_3.ini");

		// FileOutputStream creates or truncates hpuser1_3.ini; the user home directory must
		// already exist.
		OutputStream out = new FileOutputStream(file);
		super.dump(out);
		out.close();
	}
}
