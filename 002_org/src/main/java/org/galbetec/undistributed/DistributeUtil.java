package org.galbetec.undistributed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.net.ftp.FTPClient;
import org.galbetec.undistributed.batch.XMLTVUpdater;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.XMLTV;

/**
 * Publishes a file to an FTP server, and fetches and unpacks a published update over HTTP. Both
 * use the CryptoUtil encrypted format.
 */
public class DistributeUtil {

	/**
	 * Pack the file, crypt and upload it to a remote server
	 * @param file the file to pack, crypt and upload
	 * @throws IOException if the file could not be read
	 * @throws CryptoException if the file could not be crypt
	 */
	public static void zipCryptAndUpload(final File file) throws IOException, CryptoException {
		// Compute the root name of the file to publish
		final int index=file.getAbsolutePath().lastIndexOf(".");
		// For example, /tmp/guide.xml gives /tmp/guide, so /tmp/guide.zip and /tmp/guide.dat are
		// written next to the source.
		final String rootName=index==-1?file.getAbsolutePath():file.getAbsolutePath().substring(0, index);
		System.out.println("Zip the file ...");
		final File zipFile=new File(rootName+".zip");
		IOUtil.zipFile(file, zipFile);
		System.out.println("Crypt the file ...");
		final File cryptedFile=new File(rootName+".dat");
		// The file is zipped first and then crypted, because httpGet decrypts first and then
		// unzips.
		CryptoUtil.cryptFile(zipFile, cryptedFile);

		System.out.println("Upload the file ...");
		// The encrypted resource must hold ip, port, login, password and location. A missing port
		// makes parseInt throw.
		final Properties props=CryptoUtil.getUncryptedProperties(XMLTVUpdater.class.getResourceAsStream("/data/ftp.dat"));
		final FTPClient ftpClient=new FTPClient();
		ftpClient.connect(props.getProperty("ip"),Integer.parseInt(props.getProperty("port")));
		ftpClient.login(props.getProperty("login"),props.getProperty("password"));
		// Binary mode keeps the encrypted bytes unchanged during the transfer.
		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		final FileInputStream inStream=new FileInputStream(cryptedFile);
		final boolean uploadOk;
		try {
			// location is joined directly to the file name, so it needs a trailing separator, e.g.
			// pub/ plus guide.dat.
			uploadOk=ftpClient.storeFile(props.getProperty("location")+cryptedFile.getName(),inStream);
		} finally {
			inStream.close();
		}
		// A failed upload is only reported; no exception is thrown.
		if (uploadOk) {
			System.out.println("Upload done.");
		} else  {
			System.err.println("An unknown error occured during the file upload");
		}
		ftpClient.disconnect();
	}

	/**
	 * Get the remote deployement file and unzip it.
	 * @param httpRessourceName the remote ressource name
	 * @param outDir the directory to unzip the file into
	 * @throws CryptoException if the file could not be decrypted
	 * @throws IOException throws If the file could not be downloaded
	 */
	public static void httpGet(final String httpRessourceName, final File outDir) throws IOException, CryptoException {
		// createTempFile requires a prefix of at least three characters, so shorter resource names
		// throw IllegalArgumentException.
		final File cryptedFile=File.createTempFile(httpRessourceName, ".cry");
		System.out.println("Get the remote "+httpRessourceName+" update file ...");
		final Properties props=CryptoUtil.getUncryptedProperties(XMLTV.class.getResourceAsStream("/data/net.dat"));
		// The resource name is the key in net.dat that gives the download URL.
		InputStream cryptedStream=IOUtil.readURL(new URL(props.getProperty(httpRessourceName)), null, props.getProperty("login"), props.getProperty("password"));
		InputStream uncryptedStream=CryptoUtil.getUncryptedInputStream(cryptedStream);
		File zipfile=File.createTempFile(httpRessourceName, ".zip");
		final FileOutputStream zipFileOutStream=new FileOutputStream(zipfile);
		StreamUtils.copy(uncryptedStream, zipFileOutStream);
		zipFileOutStream.close();
		uncryptedStream.close();
		
		cryptedFile.delete();
		IOUtil.unzip(zipfile, outDir);
		zipfile.delete();
	}

}
