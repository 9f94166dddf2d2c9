package org.galbetec.undistributed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.galbetec.util.StreamUtils;

/**
 * Static helpers that encrypt and decrypt streams, files and property files with one DES key read
 * from the classpath resource /data/key.dat.
 */
public class CryptoUtil {

	/**
     * Get the URL for the key dat file.
     * @return the key URL
	 * @throws IllegalStateException throws if the key could not be found. */
	public static URL getKeyUrl() throws IllegalStateException {
    	// The leading slash resolves from the classpath root. A null URL means the resource is not
    	// on the class path.
    	URL keyUrl=CryptoUtil.class.getResource("/data/key.dat");
    	if (keyUrl==null) {
    		throw new IllegalStateException("The key could not be find");
    	}
    	return keyUrl;
    }

	/**
     * Wrap the passed inputStream into a decrypting input stream
     * @param inputStream a crypted inputStream
     * @return an uncrypted InputStream
	 * @throws CryptoException */
	public static InputStream getUncryptedInputStream(final InputStream inputStream) throws CryptoException {
		try {
			// This must match the transformation used for writing. Data from
			// getCryptedOutputStream can only be read back with the same key and padding.
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, getKey());
			// Closing the returned stream also closes the passed stream. Decryption happens while
			// reading, so errors in the data show up during reads rather than here.
			CipherInputStream cryptedZipStream = new CipherInputStream(inputStream, cipher);
			return cryptedZipStream;
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(e);
		} catch (IOException e) {
			throw new CryptoException(e);
		} catch (NoSuchPaddingException e) {
			throw new CryptoException(e);
		} catch (InvalidKeyException e) {
			throw new CryptoException(e);
		} catch (InvalidKeySpecException e) {
			throw new CryptoException(e);
		}
	}

	/**
     * Wrap the passed outputStream into a cryptedOutput stream (Could be use to write in a file)
     * @param out an uncrypted outputStream
     * @return a crypted outputStream
	 * @throws CryptoException */
	public static OutputStream getCryptedOutputStream(final OutputStream out) throws CryptoException {
		try {
			Cipher cipher=Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, getKey());
			// The final padded block is only written when the returned stream is closed. Output
			// that is never closed lacks its last block.
			CipherOutputStream cryptedStream = new CipherOutputStream(out, cipher);
			return cryptedStream;
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(e);
		} catch (IOException e) {
			throw new CryptoException(e);
		} catch (NoSuchPaddingException e) {
			throw new CryptoException(e);
		} catch (InvalidKeyException e) {
			throw new CryptoException(e);
		} catch (InvalidKeySpecException e) {
			throw new CryptoException(e);
		}
	}

	/**
     * Get the crypted/uncrypted secret-key for DES algorithm
     * @return the crypted/uncrypted secret-key
	 * @throws IOException throws if the key could not be read.
	 * @throws InvalidKeySpecException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 * @throws IllegalStateException throws if the key could not be found.*/
	public static SecretKey getKey() throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		// The key resource is read again on every call, once per stream opened.
		InputStream in=getKeyUrl().openStream();
		try {
			byte[] keyBytes=StreamUtils.getBytes(in);
			in.close();
			// DESKeySpec takes the first 8 bytes of the resource. Fewer than 8 bytes throws
			// InvalidKeyException.
			DESKeySpec desKeySpec=new DESKeySpec(keyBytes);
			SecretKeyFactory keyFactory=SecretKeyFactory.getInstance("DES");
			return keyFactory.generateSecret(desKeySpec);
		} finally {
			in.close();
		}
	}

	/**
     * Crypt a file. Read the 'from' file, code it and copy it to the 'to' file.
     * @param from the uncrypted file
     * @param to a crypted file
	 * @throws CryptoException */
	public static void cryptFile(final File from, final File to) throws IOException, CryptoException {
		InputStream toCrypt=new FileInputStream(from);
		try {
			OutputStream out=getCryptedOutputStream(new FileOutputStream(to));
			try {
				StreamUtils.copy(toCrypt, out);
			} finally {
				// Closing flushes the final padded block before the target file is closed.
				out.close();
			}
		} finally {
			toCrypt.close();
		}
	}

	/**
     * Decrypt a file. Read the 'from' file, decypher it and copy it to the 'to' file.
     * @param from the crypted file
     * @param to an uncrypted file
	 * @throws CryptoException */
	public static void uncryptFile(final File from, final File to) throws IOException, CryptoException {
		InputStream toCrypt=new FileInputStream(from);
		try {
			// Reassigning lets the outer finally close the decrypting wrapper, which also closes
			// the file stream. If wrapping fails, the plain file stream is still closed.
			toCrypt=getUncryptedInputStream(toCrypt);
			OutputStream out=new FileOutputStream(to);
			try {
				StreamUtils.copy(toCrypt, out);
			} finally {
				out.close();
			}
		} finally {
			toCrypt.close();
		}
	}

	/***
	 * Load a property file encoded
	 * @param file a property encoded file
	 * @return the uncoded property file
	 * @throws CryptoException 
	 */
	public static Properties getUncryptedProperties(final File file) throws IOException, CryptoException {
		InputStream input=new FileInputStream(file);
		try {
			return getUncryptedProperties(input);
		} finally {
			input.close();
		}
	}

	/***
	 * Load a property file encoded
	 * @param inputStream the encoded inputStream
	 * @return the uncoded property file
	 * @throws CryptoException 
	 */
	public static Properties getUncryptedProperties(final InputStream inputStream) throws IOException, CryptoException {
		// The caller keeps ownership of inputStream. Neither it nor the decrypting wrapper is
		// closed here.
		final InputStream in=CryptoUtil.getUncryptedInputStream(inputStream);
		final Properties props=new Properties();
		// Properties.load reads the decrypted bytes as ISO 8859-1 text.
		props.load(in);
		return props;
	}

}
