package org.galbetec.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.core.util.Base64Encoder;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.swing.Timer;

import org.galbetec.ihm.HPSkinTheme;
import org.galbetec.ihm.ModalDialog;

public class IOUtil 
{	
	
	// Util functions ------------------------------------------------------
	
	public static String getUserHome()
	{
		try
		{
			// Falls back to the current directory if the property cannot be read.
			return System.getProperty("user.home");	
		}
		catch(Exception e)
		{
			return ".";
		}
	}
	
	public static File getTempDir()
	{
        try
        {
	        // Creating and deleting a probe temp file reveals the system temp directory. If that
	        // fails, a "tmp" directory under the HomePlayer home is used instead.
	        File tmpFile = File.createTempFile("foo", "");
	        tmpFile.delete();
	        return tmpFile.getParentFile();
        }
        catch(IOException e)
        {
        	File dir = new File(getHPUserHome() , "tmp");
        	dir.mkdir();
        	return dir;
        }
	}
	
	private static File HPWEBRoot = null;
	public static void setHPWEBRoot(String path)
	{
		HPWEBRoot = new File(path);
	}
	public static File getHPWEBRoot()
	{		
		return HPWEBRoot;
	}
	
	private static String homeDir = "";
	public static void setHPUserHome(String path)
	{
		homeDir = path;
	}
	public static File getHPUserHome()
	{		
		// The default is ".homeplayer" under the user home. A non-empty value set through
		// setHPUserHome replaces it. The directory is created on every call if it is missing, and
		// only a message is printed on failure.
		File directory = new File(IOUtil.getUserHome(), ".homeplayer");
    	String defaultpath = directory.getAbsolutePath();
    	directory = new File(homeDir.equals("")?defaultpath:homeDir);
    	if(!directory.exists())
    	{
    		boolean dirCreate = directory.mkdirs(); 
    		if (dirCreate == false)
    			System.out.println(
    					"Impossible to create the .homeplayer directory in" +
    					 IOUtil.getUserHome());
    	}
    	return directory;
	}
		
	public static File getSkinDirectory(int type)
	{
		File retour = null;
		switch(type)
		{
		case 1 :
			// Type 1 resolves the themes folder from the classpath and type 2 the web root "skins"
			// folder. Any other type returns null, and type 2 needs setHPWEBRoot to have been
			// called first.
			URL installPCThemesDir = HPSkinTheme.class.getResource(
				"/themes/");	
			retour = new File(IOUtil.filePath(installPCThemesDir.getPath()));
			break;
		
		case 2 :
			retour = new File(IOUtil.getHPWEBRoot(), "skins");
			break;
		}
		return retour;
	}
	
	public static File verboseDownloadFileIn(String url , 
			File directory , boolean blocking)
	{
		File retour = null;
		try
		{
			System.out.println(url);
			// The URL must also be a valid URI, or URISyntaxException is caught and null is
			// returned. Only the path part of the URI is used, so the local name is taken from
			// it for any scheme, such as http.
			File f = new File(new URI(url).getPath());
			if(f != null)
			{
				retour = new File(directory, f.getName());
				final Downloader downloader = new Downloader(
						new URL(url), retour.getAbsolutePath());
				final ModalDialog dialog = new ModalDialog((Frame)null);
	        	dialog.setSize(300, 70);	        	
	        	final JLabel texte = new JLabel("Téléchargement en cours");
	        	dialog.add(texte);
	        	dialog.setVisible(true);	        	
	        	// Polls the downloader every 100 ms on the Swing thread. State 2 shows progress,
	        	// while 4 and 1 hide the dialog and stop this timer.
	        	Timer updateTimer = new Timer(100, new ActionListener()
	        		{
						@Override
						public void actionPerformed(ActionEvent ae)
						{
							int status = downloader.getState();							
							switch(status) {
		                    case 2:
		                    	long rtime = downloader.getRemindingTime();
		                    	// rtime is in milliseconds. For example, 125000 ms gives min 2 and
		                    	// sec 5.
		                    	long min = rtime / 60000;
		                    	long sec = rtime / 1000 - min * 60;
		                    	long countK = downloader.getCurrentSize() / 1024;
		                    	long totalK = downloader.getTotalSize() / 1024;
		                    	String txt = "Temps restant : \n" + min + " min "
		                    	+ sec + " sec ( " + countK + "K / " + totalK
		                    	+ "K )          ";
		                    	System.out.println(txt);
		                    	texte.setText(txt);
		                    	break;
		                    case 4:
		                    	texte.setText("Téléchargement fini. Installation en cours");
		                    	dialog.repaint(); // Make sure the label is redraw
		                    	dialog.hide();
		                        ((javax.swing.Timer)ae.getSource()).stop();
		                        break;
		                    case 1:
		                    	 dialog.hide();
		                    	 ((javax.swing.Timer)ae.getSource()).stop();
		                    	 break;
		                	}
						}
	        		}
	        	);	        	
	        	updateTimer.setRepeats(true);
	        	updateTimer.start();
				downloader.start();
				// When blocking, the caller waits for the download thread to end, but the timer
				// still updates the dialog independently.
				if(blocking) downloader.join();
			}
		}
		catch (MalformedURLException exc)
		{
			System.out.println(exc);
		}
    	catch (URISyntaxException exc)
    	{
    		System.out.println(exc);
    	} 
		return retour;
	}
	
	public static File getRecordPath()
	{		
		File directory = new File(IOUtil.getHPUserHome(), "records");
    	String defaultpath = directory.getAbsolutePath();
    	// The configured "Recorder/PathDir" overrides the default "records" directory, which is
    	// created if missing.
    	directory = new File(UserConfig.shareInstance().get(
    			"Recorder", "PathDir", defaultpath));
    	if(!directory.exists())
    	{
    		boolean dirCreate = directory.mkdirs(); 
    		if (dirCreate == false)
    			System.out.println(
    					"Impossible to create the recorder directory " 
    					+ directory.getAbsolutePath());
    	}
    	return directory;
	}
	
	public static File getDynamicPlaylistsDirectory()
	{		
		// Get the dynamics playlists directory
        File userHome = getHPUserHome();
        File directory = new File(userHome.getAbsolutePath() + File.separator + 
        		"DynamicPlaylists");
        if(!directory.exists() && !directory.mkdirs())
    	{
    		System.out.println(
    				"Impossible to create the dynamics playlists directory " 
    				+ directory.getAbsolutePath());
    	}
        return directory;
	}
	
	// Get the lyrics default directory
	public static String getDefaultLyricsDirectoryPath()
	{
		String retour = getHPUserHome().getAbsolutePath();
		retour += File.separator + "lyrics";
		return retour;
	}
	
	public static File getDowloadPath()
	{		
		File directory = new File(IOUtil.getHPUserHome(), "download");
    	String defaultpath = directory.getAbsolutePath();
    	directory = new File(UserConfig.shareInstance().get(
    			"Services", "DownloadDir", defaultpath));
    	if(!directory.exists())
    	{
    		boolean dirCreate = directory.mkdirs(); 
    		if (dirCreate == false)
    			System.out.println(
    					"Impossible to create the download directory "
    					+ directory.getAbsolutePath());
    	}
    	return directory;
	}
		
	public static String cleanUpFilename(String fn)
	{	
		String retour = fn;
        retour = retour.replace(':', ' ');
        retour = retour.replace('*', ' ');
        retour = retour.replace('/', ' ');
        retour = retour.replace('\\', ' ');
        retour = retour.replace('?', ' ');
        retour = retour.replace('|', ' ');
        retour = retour.replace('"', ' ');
        retour = retour.replace('<', ' ');
        retour = retour.replace('>', ' ');
	    return retour;
	}
	
	public static File getImageCachePath()
	{		
		File directory = new File(IOUtil.getHPUserHome(), "imagecache");
    	String defaultpath = directory.getAbsolutePath();
    	directory = new File(UserConfig.shareInstance().get(
    			"Services", "ImageCacheDir", defaultpath));
    	if(!directory.exists())
    	{
    		boolean dirCreate = directory.mkdirs(); 
    		if (dirCreate == false)
    			System.out.println(
    					"Impossible to create the imagecache directory "
    					+ directory.getAbsolutePath());
    	}
    	return directory;
	}
	
	
	public static synchronized File getCachePath()
	{
		// cacheDir is a local that is always null here, so the directory is rebuilt and checked on
		// every call.
		File cacheDir = null;
		if(cacheDir == null)
		{
			cacheDir = IOUtil.getHPUserHome();
		    cacheDir = new File(cacheDir, "cache");
		    if(!cacheDir.exists())
		    {
		    	boolean dirCreate = cacheDir.mkdirs(); 
	    		if (dirCreate == false)
	    			System.out.println("Impossible to create the cache to save the bacine info");	    		
		    }
		}
		return cacheDir;
	}
	
	/**
	* Write the XML data in the given file.
	* The encoding attribute is set to the system encoding.
	*
	* @param file Target file to create/overwrite.
	* @exception FileNotFoundException if there is a problem to write the file.
	* @exception IOException if there is a problem to write the file.
	*/
	public static void saveXML(XStream xstream, File file, Object obj)
		throws FileNotFoundException, IOException
	{	
		// get the system encoding
		String sysenc = System.getProperty("file.encoding");
	
		// java use "Cp1252" but standard name is ISO-8859-1
		if (sysenc.equals("Cp1252"))
			sysenc = "ISO-8859-1";
	
		saveXML(xstream, file, obj, sysenc);
	}
	
	/**
	* Write the XML data in the given file.
	*
	* @param file Target file to create/overwrite.
	* @param sysenc Encoding (UTF-8, ISO-8859-1, etc...).
	* @exception FileNotFoundException if there is a problem to write the file.
	* @exception IOException if there is a problem to write the file.
	*/
	public static void saveXML(XStream xstream, File file, Object obj, 
			String sysenc) 
		throws FileNotFoundException, IOException 
	{			
	
		Writer writer = new OutputStreamWriter(
				new FileOutputStream(file), sysenc);
		
		try 
		{
			// add the xml header
			writer.write("<?xml version=\"1.0\" encoding=\"" + 
					sysenc + "\"?>\n");
			
			// write the xml data into the file
			xstream.toXML(obj, writer);
		}
		finally 
		{
			writer.close();
		}
	}
	
	/*
	 * Write the HomePlayer object in the given writer, using the system 
	 * encoding.
	 */
	public static void saveXML(XStream xstream, 
			Writer writer, Object obj) 
		throws IOException {
		
		// get the system encoding
		String sysenc = System.getProperty("file.encoding");
	
		// java use "Cp1252" but standard name is ISO-8859-1
		if (sysenc.equals("Cp1252"))
			sysenc = "ISO-8859-1";
	
		saveXML(xstream, writer, obj, sysenc);
	}
	
	public static void saveXML(XStream xstream, Writer writer, Object obj, 
			String sysenc) 
		throws IOException {
			
		// string writing of the encoding attribute in the header
		writer.write("<?xml version=\"1.0\" encoding=\"" + sysenc + "\"?>\n");
		
		// write the XML data
		xstream.toXML(obj, writer);
	}

	
	
	/**
	 * Is the user environment is windows 
	 * @return true is the operating system is windows 
	 */
	public static boolean isWin()
	{
		try
		{
			if (System.getProperty("os.name").indexOf("Windows") >= 0)
	        {
	            return true;
	        }
			return false;
		}
		catch(Exception e)
		{
			return false;	
		}
	}
	
	/**
	 * Is the user environment is Mac OS X 
	 * @return true is the operating system is Mac OS X 
	 */
	public static boolean isMac()
	{
		try
		{
			if (System.getProperty("os.name").toLowerCase().indexOf(
					"mac os x") >= 0)
	        {
	            return true;
	        }
			return false;
		}
		catch(Exception e)
		{
			return false;	
		}
	}
	
	/**
	 * Is the user environment is Mac OS X on x86_64 
	 * @return true is the operating system is a 64 bits Mac OS X 
	 */
	public static boolean isMac64()
	{
		try
		{
			if (System.getProperty("os.name").toLowerCase().indexOf(
					"mac os x") >= 0 && 
					System.getProperty("os.arch").indexOf("x86_64") >= 0)
	        {
	            return true;
	        }
			return false;
		}
		catch(Exception e)
		{
			return false;	
		}
	}

	/**
	 * Is the user environment is Linux or FreeBSD 
	 * @return true is the operating system is Linux or FreeBSD 
	 */
	public static boolean isLinux()
	{
		try
		{
			if (System.getProperty("os.name").indexOf("Linux") < 0
					&& System.getProperty("os.name").indexOf("FreeBSD") < 0)
	        {
	            return false;
	        }
			return true;
		}
		catch(Exception e)
		{
			return false;	
		}
	}
	
	/**
	 * Is the user environment is Linux or FreeBSD on amd64 
	 * @return true is the operating system is a 64 bits Linux or FreeBSD 
	 */
	public static boolean isLinux64()
	{
		try
		{
			if ((System.getProperty("os.name").indexOf("Linux") >= 0 ||
				  System.getProperty("os.name").indexOf("FreeBSD") >= 0) && 
				  System.getProperty("os.arch").indexOf("amd64") >= 0)
	        {
	            return true;
	        }
			return false;
		}
		catch(Exception e)
		{
			return false;	
		}
	}
	
	static public IOException silentlyClose(InputStream stream)
	{
		try
		{
			stream.close();
			return null;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// The exception is printed and returned instead of thrown; null means the close
			// worked.
			return e;
		}
	}

	static public IOException silentlyClose(OutputStream stream)
	{
		try
		{
			stream.close();
			return null;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return e;
		}
	}
	
	/**
	 * Returns the Windows drive name of the given file.
	 * @param f Source file.
	 */
	static public String getWindowsDrive(File f) 
	{
		File parent;
		// Walks up to the root of the path, such as "C:\", and removes the trailing separator to
		// give "C:". A relative path yields its first element with its last characters cut off.
		while ((parent = f.getParentFile()) != null)
			f = parent;
		String path = f.getPath();
		return path.substring(
				0, path.length() - File.separator.length());
	}

	/**
	 * Returns the filesystem path for a resource.
	 * @return "." followed by the resource path if the resource was not found
	 */
	public static String getRessourceFilePath(String ressourePath) 
	{
		URL url = IOUtil.class.getResource(ressourePath);
		if(url == null)
		{
			System.out.println("The ressource '" + ressourePath + 
					"' is not accessible from the classpath : " + 
					System.getProperty("java.class.path"));
			// When the resource is missing, a relative path such as "./themes/" is returned
			// instead of throwing.
			return '.' + ressourePath;
		}
		return filePath(new File(url.getPath()).getAbsolutePath());			
	}
	
	/**
	 * reformat the file path in order to work in both windows and linux
	 * @param path
	 * @return path liked to file system windows and linux 
	 */
	public static String filePath(String path)
	{
		// decode the path file
		return WebUtil.urlDecodeSys(path);
	}
	
	/**
	 * Deletes all files and subdirectories under dir.
	 * Returns true if all deletions were successful.
	 * If a deletion fails, the method stops attempting to delete and returns false.
	 */
	public static boolean deleteDir(File dir) 
	{
	    if (dir.isDirectory())
	    {
	        String[] children = dir.list();
	        // list() returns null when the directory cannot be read, and this loop then throws
	        // NullPointerException.
	        for (int i=0; i<children.length; i++) 
	        {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) 
	            {
	                return false;
	            }
	        }
	    }

	    // The directory is now empty so delete it
	    return dir.delete();
	}
	
	/**
	 * Download a file and set the deleteOnExit property.
	 * @param url
	 * @param ext
	 * @return the file created. could be null if the file was
	 * not downloaded.
	 */
	public static File downloadTemporaryFile(String url, String ext)
	{
		File imgFile = null;
		try
		{
			// The temporary file is created before the download so the data has a unique target
			// name. It is deleted again when the download fails, so null means no file is left
			// behind.
			imgFile = File.createTempFile("hptempfile", ext);
			if(download(url, imgFile.getAbsolutePath()))
			{
				imgFile.deleteOnExit();	
			}
			else
			{
				imgFile.delete();
				imgFile = null;
			}
			
		}
		catch(IOException exc)
		{
			System.out.println("Erreur lors du téléchargement du " +
					"fichier temporaire " + url + ": " + 
					exc.getMessage());
		}
		return imgFile;
	}
	
	public static void copyFile(File from, File to) 
	throws FileNotFoundException, IOException
	{
		FileInputStream fromStream = new FileInputStream(from);
		try
		{
			FileOutputStream toStream = new FileOutputStream(to);
			try
			{
				StreamUtils.copy(fromStream, toStream);
			}
			finally
			{
				toStream.close();
			}
		}
		finally
		{
			fromStream.close();
		}
		
	}
	
	public static void copyDir(String strPath, String dstPath) throws IOException
	{
		File src = new File(strPath);
		File dest= new File(dstPath);
		// Recursion copies every regular file, and mkdirs recreates the directory tree. An empty
		// source directory still produces an empty target directory.
		if(src.isDirectory())
		{
			dest.mkdirs();
			String[] list = src.list();
			for(int i = 0; i < list.length; i++)
			{
				// find the directories
				String dest1 = dest.getAbsolutePath() + "/"  + list[i];
	            String src1 = src.getAbsolutePath() + "/" + list[i];
	            copyDir(src1 , dest1);
			}
			return;
		}
		copyFile(src, dest);
	}
	
	/**
	 * @param src the file to load as a string
	 * @param encod encoding to use or null to use the default encoding
	 */
	public static String loadAsciiFile(File src, String encod)
	throws IOException
	{
		FileInputStream fSrc = new FileInputStream(src);
		// available() gives the size on the first read of a local file, and a single read() fills
		// the buffer. This assumes the whole file is returned in one call.
		byte buffer[] = new byte[fSrc.available()];
		fSrc.read(buffer);
		fSrc.close();
		return encod == null? 
				new String(buffer): new String(buffer, encod);
	}

	public static byte[] readURLBytes(String url)
	{
		return readURLBytes(url, null);
	}
	
	private static byte[] readURLBytes(String url, String cookie)
	{
		try
		{
			URL http = new URL(url);
			return readURLBytes(http, cookie);
		}
		catch (MalformedURLException e)
		{
			System.out.println("Impossible to read a bad url : " + url);
			return null;
		}
	}
	
	private static byte[] readURLBytes(URL url, String cookie)
	{
		byte[] retour = (byte[]) null;
		try
		{			 
			InputStream in = readURL(url, cookie, null, null);			
		    ByteArrayOutputStream bout = new ByteArrayOutputStream();
		    // A null stream from readURL leaves the result null, and callers treat that as not
		    // found.
		    if(in != null)
			{
			    StreamUtils.copy(in, bout);
			    in.close();
			    bout.close();
			    retour = bout.toByteArray();
			}
		}
		catch (IOException e)
		{
			System.out.println("error reading " + url + " : " + e);
		}
		return retour;
	}
	
	public static InputStream readURL(URL url, String cookie, 
			String login, String pass)
	throws IOException
	{
		InputStream retour = null;
		URLConnection http = url.openConnection();
		http.addRequestProperty("User-Agent", "Internet Explorer/6.0 (windows; U; NT 4.0)");
		if(cookie != null)
			http.setRequestProperty("Cookie", cookie);
		if(login != null && pass != null)
		{
			String userPassword = login + ":" + pass;
			// Basic authentication sends "login:pass" in Base64, encoded with the platform default
			// charset.
			String encoding = new Base64Encoder(). 
				encode(userPassword.getBytes());  
			
			http.setRequestProperty("Authorization", "Basic " + encoding);
		}
		try
		{
			retour = http.getInputStream();
		}
		catch(UnknownHostException exc)
		{
			System.out.println("Le flux " + url.toExternalForm() + 
					" est introuvable : " + exc.getMessage());
		}
		catch(FileNotFoundException exc)
		{
			System.out.println("Le flux " + url.toExternalForm() + 
					" est introuvable : " + exc.getMessage());
		}
		return retour;
	}
	
	public static String loadURLPage(String url)
	{
		return loadURLPage(url, (String)null);
	}
	
	public static String loadURLPage(String url, String cookie)
	{
		Hashtable<String,String> reqprop = new Hashtable<String,String>();
		if(cookie != null)
			reqprop.put("Cookie", cookie);
		return loadURLPage(url, reqprop);
	}
	
	public static String loadURLPage(String url, 
			Hashtable<String, String> requestproperties)
	{
		try
		{
			return loadURLPage(new URL(url), requestproperties, null);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public static String loadURLPage(String url, 
			Hashtable<String, String> requestproperties, String defaultencoding)
	{
		try
		{
			return loadURLPage(new URL(url), requestproperties, 
					defaultencoding);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			return "";
		}
	}	
	
	public static String loadURLPage(URL url, 
			Hashtable<String,String> requestproperties, String defaultencoding)
	{
		try
		{
			HttpURLConnection http = (HttpURLConnection)url.openConnection();
			boolean setuseragent = false;
			if(requestproperties != null)
			{
				Enumeration<String> e = requestproperties.keys();
				while(e.hasMoreElements())
				{
					String name = e.nextElement();
					String value = requestproperties.get(name);
					// A caller-supplied User-Agent is kept; the default below is added only when
					// none was given.
					if(name.equals("User-Agent")) setuseragent = true;
					http.addRequestProperty(name, value);						
				}
			}
			if(!setuseragent)
				http.addRequestProperty("User-Agent", 
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; " +
					".NET CLR 1.1.4322");
			http.connect();					
			String enc = http.getContentEncoding();
			String type = http.getContentType();
			// The Content-Encoding header or the default is used as the charset name. The charset
			// from the Content-Type is read only when both are absent.
			if(enc == null) enc = defaultencoding;  // maybe a wrong charset
			if(enc == null && type != null)
			{
				// Could take the charset from the content type.
				Pattern p = Pattern.compile(".*[cC]harset=([^;]*).*");
				Matcher m = p.matcher(type);					
				if(m.find())
				{
					enc = m.group(1).toUpperCase();
				}
			}
			InputStream in = http.getInputStream(); 
			// When the content encoding is gzip, the body is decompressed and then decoded with
			// the default charset, because enc holds "gzip" and not a charset.
			if(enc != null && enc.equalsIgnoreCase("gzip"))
				in = new GZIPInputStream(in); // ungzip it !
			String page;
			if(enc != null && !enc.equalsIgnoreCase("gzip"))
			{
				try
				{
					page = StreamUtils.toString(in, enc);
				}
				catch(UnsupportedEncodingException e)
				{
					page = StreamUtils.toString(in);
				}
			}
			else
				page = StreamUtils.toString(in);
			in.close();
			http.disconnect();
			return page;
		}
		catch (Exception e)
		{
			System.out.println("Error loading " + url + " : " + e);
			return null;
		}
	}
	
	public static String getSmartPath(String path)
	{
		// Paths of 38 characters or fewer are returned unchanged.
		if(path.length() > 38)
		{
			String filename = new File(path).getName();
			if(filename.length() > 30)
				filename = filename.substring(0, 30) + "...";
			// The name is first limited to 33 characters (30 plus "..."), so 35 -
			// filename.length() is at least 2, and the path is longer than 38, so the cut stays in
			// range.
			path = path.substring(0, 35 - filename.length()) + "..."
				+ File.separator + filename;
		}
		return path;
	}
	
	public static String getFileName(String name)
	{
		int index = name.lastIndexOf(".");
		if(index < 0)
			return name;
		else
			return name.substring(0, index);
	}
	
	public static String getSmartMp3FileName(String name)
	{
		StringBuffer buf = new StringBuffer();
		StringBuffer number = new StringBuffer();
		name = getFileName(name);
		boolean spaceAdded = false;
		for(int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if(Character.isDigit(c))
			{
				number.append(c);
			}
			else
			{
				// we have a number
				// only a number greater than 30
				// is kept in the name
				if(number.length() > 0)
				{					
					// A run of digits is only flushed when a non-digit follows it, so digits at
					// the very end of the name are dropped. A numeric run too long for an int
					// makes parseInt throw NumberFormatException.
					int n = Integer.parseInt(number.toString());
					// Runs of 30 or less, such as track numbers, become a single space. Larger
					// ones are kept. For example "01 - Song.mp3" gives " Song".
					if(n > 30)
					{
						buf.append(number); 
						spaceAdded = false;
					}
					else if(!spaceAdded)
					{
						buf.append(' ');
						spaceAdded = true;
					}
					number.setLength(0);
				}
				if(Character.isLetterOrDigit(c))
				{
					buf.append(c); 
					spaceAdded = false;
				}
				else if(Character.isWhitespace(c))
				{
					if(!spaceAdded)
					{						
						buf.append(c); 
						spaceAdded = true;
					}
				}
				else
				{
					if(!spaceAdded)
					{
						buf.append(' ');
						spaceAdded = true;
					}
				}
			}
		}
		return buf.toString();
	}

	/**
	 * Nettoie un file name, permettant de l'afficher
	 * 
	 * @param file
	 *            file concerné.
	 * @param maxLength
	 *            taille maximale.
	 * @return file name.
	 */
	public static String getSmartFileName(File file, int maxLength) 
	{
		return getSmartFileName(file.getName(), maxLength);
	}

	
	/**
	 * Nettoie un file name, permettant de l'afficher
	 * 
	 * @param fileName
	 *            file concerne
	 * @param maxLength
	 *            taille maximale.
	 * @return file name.
	 */
	public static String getSmartFileName(String fileName, int maxLength) 
	{
		String retour = "";
		int idx = fileName.lastIndexOf('.');
		if (idx >= 0) {
			fileName = fileName.substring(0, idx);
		}
		retour = fileName;
		// maxLength must be above 3 to leave room for "..."; otherwise the name is returned
		// without its extension but not shortened.
		if (fileName.length() > maxLength && maxLength > 3) 
		{
			int nbCharToDisplay = maxLength - 3;
			// The kept characters are split between the head and the tail, with the tail taking
			// the odd one. For example, with maxLength 10, 7 characters are kept: 3 before "..."
			// and 4 after.
			retour = fileName.substring(0, nbCharToDisplay / 2) + "..."
					+ fileName.substring(fileName.length()
							- (nbCharToDisplay - (nbCharToDisplay / 2)));
		}
		return retour;
	}
	
	
	/**
	 * Nettoie un file name, permettant de l'afficher
	 * 
	 * @param file
	 *            file concerné.
	 * @param pixelLength
	 *            taille maximale en pixels.
	 * @return file name.
	 */
	public static String getSmartFileNamePx(File file, int pixelLength) 
	{
		return getSmartFileNamePx(file.getName(), pixelLength);
	}

	
	/**
	 * Nettoie un file name, permettant de l'afficher
	 * 
	 * @param fileName
	 *            file concerne
	 * @param pixelLength
	 *            taille maximale en pixels.
	 * @return file name.
	 */
	public static String getSmartFileNamePx(String fileName, int pixelLength) 
	{
		int idx = fileName.lastIndexOf('.');
		if (idx >= 0) 
		{
			fileName = fileName.substring(0, idx);
		}
		return StringUtil.cutpxCentered(fileName, pixelLength, "...");
	}
	
	
	public static Process exec(String cmd)
	throws IOException
	{
		if(IOUtil.isWin())
		{
			return Runtime.getRuntime().exec(cmd);
		}
		else if(IOUtil.isLinux())
		{
			// On Linux and Mac the command runs through "sh -c", so shell syntax such as pipes and
			// quotes works; "exec" puts the command in the shell's place, so destroying the process
			// stops the command itself. Elsewhere Runtime.exec splits it on whitespace.
			return Runtime.getRuntime().exec(new String[] {"sh", "-c", "exec " + cmd});
		}
		else if(IOUtil.isMac())
		{
			return Runtime.getRuntime().exec(new String[] {"sh", "-c", "exec " + cmd});
		}
		else
		{
			return Runtime.getRuntime().exec(cmd);	
		}
	}
	
	public static void shutdownComputer() throws IOException
	{
		String osname = System.getProperty("os.name");
		Process shutdownProcess = null;
		if(osname.indexOf("Windows") >= 0)
		{
			// The Windows shutdown is delayed by 5 seconds. On other systems it needs sudo to work
			// without a password prompt.
			shutdownProcess = exec("shutdown -s -t 5");
		}
		else
		{
			shutdownProcess = exec("sudo shutdown -h now");
		}
		// The process stdin is closed at once, and its stdout and stderr are drained by separate
		// threads so it cannot block on full output buffers.
		shutdownProcess.getOutputStream().close();

		// Threads that copy the stdout and the stderr of the shutdown
		// process to the console
		Thread stdoutReader = new Thread(
				new StreamCopier(
						new BufferedInputStream(
								shutdownProcess.getInputStream()),
						System.out),
				"VLC stdout dumper");
		stdoutReader.start();

		Thread stderrReader = new Thread(
				new StreamCopier(
						new BufferedInputStream(
								shutdownProcess.getErrorStream()),
						System.out),
				"VLC stderr dumper");
		stderrReader.start();
	}
	
	
	public static InputStream getInputStream(String tarFileName) throws Exception 
	{
		// This checks the two characters after the last dot, so ".gz" and ".gzip" both match. A
		// name with no dot, or fewer than two characters after it, makes substring throw.
		if (tarFileName.substring(
				tarFileName.lastIndexOf(".")+1, 
				tarFileName.lastIndexOf(".")+3).
				equalsIgnoreCase("gz"))
			return new GZIPInputStream(
					new FileInputStream(new File(tarFileName)));
		
		return new FileInputStream(new File(tarFileName));
	}
	
	
	/**
	 * 
	 * @param url
	 *            to download
	 * @param target
	 *            target file
	 * @return true si le téléchargement s'est bien passé.
	 */
	public static boolean download(String url, String target) 
	{
		try
		{
			byte[] bytes = readURLBytes(url);
			if(bytes == null)
			{
				// File was not found.
				return false;
			}
			// The whole body is held in memory and written only after the download finished, so a
			// failed read leaves no partial file. The stream is not closed if write throws.
			FileOutputStream fDst = new FileOutputStream(new File(target));	    
			fDst.write(bytes);
			fDst.close();
		}
		catch(Exception e3)
		{
			System.out.println("download error: " + e3.getMessage());
	    	e3.printStackTrace();
			return false;
		}
		return true;
    }
	
	public static long getChecksum(File file) throws IOException 
	{
		try 
		{
			CheckedInputStream cis = new CheckedInputStream(
					new FileInputStream(file), new CRC32());
			try
			{
				byte[] buf = new byte[128];
				// The whole file must be read through the CheckedInputStream before the CRC32
				// value covers all of it.
				while(cis.read(buf) >= 0) {}
				long checksum = cis.getChecksum().getValue();
				return checksum;
			}
			finally
			{
				cis.close();
			}
		} 
		catch (IOException e) 
		{
			throw e;
		}
	}
	
	/**
	 * @param url to download
	 * @param target file
	 * @return true si le téléchargement s'est bien passé.
	 */
	public static boolean download(URL url, String target)
	{
		try
		{
			byte[] bytes = readURLBytes(url, null);
			if(bytes == null)
			{
				// File was not found.
				return false;
			}
			FileOutputStream fDst = new FileOutputStream(new File(target));	    
			fDst.write(bytes);
			fDst.close();		    
		}
		catch(Exception e3)
		{
			System.out.println("download error: " + e3.getMessage());
			return false;
		}
		return true;
	}

	
	/**
	 * un-zip a file
	 * 
	 * @param zipFile
	 *            file à décompresser.
	 * @param dir
	 *            où doivent être stockées les données décompressées.
	 * @throws IOException
	 */
	public static boolean unzip(File zipFile, File dir) throws IOException 
	{		
		FileInputStream fSrc = new FileInputStream(zipFile);
		// The whole zip file is loaded into memory before extraction, with the same one-read
		// assumption as loadAsciiFile.
		byte[] buffer = new byte[fSrc.available()];
		fSrc.read(buffer);
		fSrc.close();
		unzip(buffer, dir);
		return true;
	}
	
	/**
	 * Decompress the zip buffer in the destination directory
	 * all subdirectories are also createds
	 * @param zipbuff
	 * @param targetpath
	 * @throws IOException
	 */
	public static void unzip(byte[] zipbuff, File targetpath)
	throws IOException
	{
		ByteArrayInputStream bin = new ByteArrayInputStream(zipbuff);
		ZipInputStream zin = new ZipInputStream(bin);
		ZipEntry entry = null;
		// Computed once, before any entry is read, so each entry is checked against the same
		// resolved root.
		String basePath = targetpath.getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? 
				basePath : basePath + File.separator;
		while ((entry = zin.getNextEntry()) != null) 
		{
			File destFile = new File(targetpath, entry.getName());
			String destPath = destFile.getCanonicalPath();
			// Canonical paths resolve ".." and symbolic links, so an entry such as "../x" lands
			// outside the target and is refused here. basePrefix carries a trailing separator so
			// that a sibling directory like "out2" does not pass as inside "out".
			if(!destPath.equals(basePath) && !destPath.startsWith(basePrefix))
			{
				zin.close();
				throw new IOException("Zip entry outside of " + 
						targetpath.getAbsolutePath() + ": " + entry.getName());
			}
			// Create directory.
			if(!destFile.getParentFile().exists())
			{
				destFile.getParentFile().mkdirs();
			}
			// Entries whose size is 0, and directory entries, are skipped after their parent
			// directory exists, so empty files and directory entries create no file. Any other
			// entry whose size is unknown (-1) is still copied.
			if (entry.getSize() == 0 || entry.isDirectory()) continue;
			// Library files are written under a ".2" suffix, so "a.dll" is stored as "a.dll.2" and
			// never overwrites the same name in place.
			if(destFile.getAbsolutePath().toLowerCase().endsWith(".dll"))
			{
				destFile = new File(destFile.getAbsolutePath()+".2");
			}
			// A failed write is only logged, and extraction goes on with the next entry, so the
			// caller gets no exception for one bad file.
			try
			{
				FileOutputStream fDst = new FileOutputStream(destFile);
				StreamUtils.copy(zin, fDst);
				fDst.close();
			}
			catch(IOException e)
			{
				System.out.println("Erreur lors de la d\u00e9compression dans " +
						targetpath.getAbsolutePath() + ": " + 
						e.getMessage());
			}
        }
		zin.close();
	}	
	
	/**
	 * Compress a file, only compress one file
	 * 
	 * @param file
	 *            à compresser
	 * @param zipFile
	 *            où doivent être stockées les données compressées.
	 * @throws IOException
	 */
	public static void zipFile(File file, File zipFile) throws IOException 
	{
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		FileInputStream in = new FileInputStream(file);
		out.putNextEntry(new ZipEntry(file.getName()));
		
		// Exactly one entry, named after the source file without its directories, is written.
		StreamUtils.copy(in, out);
		out.closeEntry();
		
		in.close();
		out.close();
	}
	
	
	/**
	 * Filtre les caractères interdits du string.
	 * 
	 * @param sStr
	 *            string à nettoyer.
	 * @return string nettoyé.
	 */
	public static String cleanString(String sStr) 
	{
		// Lowercasing happens first, so only the listed lowercase accented letters are mapped. Any
		// other character not in alphaStr is dropped.
		sStr = sStr.toLowerCase();
		String alphaStr = " _abcdefghijklmnopqrstuvwxyz0123456789-"; 
		String eaccentStr = "\u00e8\u00e9\u00ea\u00eb";
		String aaccentStr = "\u00e0\u00e2\u00e4";
		String iaccent = "\u00ee\u00ef";
		String out = "";
		for (int i = 0; i < sStr.length(); i++) 
		{
			if (eaccentStr.indexOf(sStr.charAt(i)) != -1) 
			{
				out = out + "e";
			}
			else if (aaccentStr.indexOf(sStr.charAt(i)) != -1) 
			{
				out = out + "a";
			}
			else if (iaccent.indexOf(sStr.charAt(i)) != -1) 
			{
				out = out + "i";
			}
			else if (alphaStr.indexOf(sStr.charAt(i)) != -1) 
			{
				out = out + sStr.charAt(i);
			}
		}
		return out;
	}	
	
	
	private final static String DISK_DPACE_UNIT[] = {"octet(s)", "Ko", "Mo", "Go", "To"};
	
	/**
	 * convert the weight in bytes to the correct unit (ko, mo, go, to)
	 * 
	 * @param weight in octet
	 * @return a strings, the value rounding to 2 digits plus a unit
	 */
	public static String getDiskSpaceValue(long weight)
	{
		// The pattern "0.##" keeps at most two decimals and drops trailing zeros, so 1.50 prints
		// as "1.5".
		NumberFormat nf = new DecimalFormat("0.##");
	
		for(int i = 0; i < DISK_DPACE_UNIT.length; i++)
		{
			// For unit index i the divisor is 1024^i, but the switch to the next unit happens at
			// 1000 of the current one. For example 1001 bytes gives "0.98 Ko", while 999 gives
			// "999 octet(s)".
			double unitValue = Math.pow(1024, i);
			if(weight < unitValue * 1000)
			{
				return nf.format((double)weight / unitValue) + " " + 
					DISK_DPACE_UNIT[i];
			}
		}		
		// Reached only for values of 1000 "To" or more. They stay in the largest unit, so
		// 12345678901234567 bytes prints as about "11228.27 To".
		int i = DISK_DPACE_UNIT.length-1;
		return nf.format((double)weight / Math.pow(1024, i)) + " " + 
			DISK_DPACE_UNIT[i];
	}
		
	/**
	 * main to test some function
	 * 
	 */
	public static void main(String args[]) throws Exception
	{
		System.out.println(IOUtil.getDiskSpaceValue(1l));
		System.out.println(IOUtil.getDiskSpaceValue(12l));
		System.out.println(IOUtil.getDiskSpaceValue(123l));
		System.out.println(IOUtil.getDiskSpaceValue(1001l));
		System.out.println(IOUtil.getDiskSpaceValue(1234l));
		System.out.println(IOUtil.getDiskSpaceValue(12345l));
		System.out.println(IOUtil.getDiskSpaceValue(123456l));
		System.out.println(IOUtil.getDiskSpaceValue(1234567l));
		System.out.println(IOUtil.getDiskSpaceValue(12345678l));
		System.out.println(IOUtil.getDiskSpaceValue(123456789l));
		System.out.println(IOUtil.getDiskSpaceValue(1234567890l));
		System.out.println(IOUtil.getDiskSpaceValue(123456789012l));
		System.out.println(IOUtil.getDiskSpaceValue(1234567890123l));
		System.out.println(IOUtil.getDiskSpaceValue(12345678901234l));
		System.out.println(IOUtil.getDiskSpaceValue(123456789012345l));
		System.out.println(IOUtil.getDiskSpaceValue(1234567890123456l));
		System.out.println(IOUtil.getDiskSpaceValue(12345678901234567l));
	}
}
