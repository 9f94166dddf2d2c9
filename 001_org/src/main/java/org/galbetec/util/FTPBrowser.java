/*
 * Wraps an Apache Commons Net FTPClient session with helpers to list, size, stream, rename, create
 * and delete remote files and directories. login must come first, since it opens the connection
 * that every other instance method uses, and close ends it. The listing helpers all go through
 * list, which returns the server's raw entries, and then filter or sort those entries. A static
 * shared browser, created by getFBFTPBrowser from HPConf settings and dropped by
 * clearFBFTPBrowser, lets callers reuse one logged-in session; updateFbhdSize caches in fbhdSize
 * the recursive size of one root directory.
 */
package org.galbetec.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * FTP browser
 * <p>
 * This object provide simple utility to purse an ftp library
 * </p>
 */
public class FTPBrowser {

    /**
     * Null until login; every instance method other than close relies on it.
     */
    FTPClient connection;
    /**
     * Kept only for getServerPath, and set only after a successful login.
     */
    private String host, login, pwd;

    public void login(String host, String login, String pwd) throws IOException,
            SocketException {
        // Uses 21, the standard FTP control port.
        login(host, 21, login, pwd);
    }
    /**
     * Stays -1 until updateFbhdSize finds the directory, and is never recomputed on its own.
     */
    private long fbhdSize = -1;

    public void login(String host, int port, String login, String pwd)
            throws IOException, SocketException, LoginException {
        // Each call creates a fresh client, so a browser can log in again after close.
        connection = new FTPClient();
        connection.connect(host, port);
        boolean logged = connection.login(login, pwd);
        // A rejected login throws LoginException carrying the server's reply, and the fields below
        // keep their old values.
        if (!logged) {
            throw new LoginException("Erreur de login (mauvais password ?)\n"
                    + connection.getReplyString());
        }
        // Passive mode is set after login and applies to later transfers, so the client opens the
        // data connections itself.
        connection.enterLocalPassiveMode();

        this.host = host;
        this.login = login;
        this.pwd = pwd;
    }

    public void close() throws IOException {
        if (connection != null) {
            connection.disconnect();
        }
    }

    public long getFbhdSize() {
        return fbhdSize;
    }

    public void setFbhdSize(long fbhdSize) {
        this.fbhdSize = fbhdSize;
    }

    public void updateFbhdSize() throws IOException {
        // The empty path lists the login directory.
        FTPFile[] roots = list("");
        FTPFile fbhd = null;
        // Search the "Disque dur" root directory
        for (int i = 0; roots != null && i < roots.length; i++) {
            // The name is lowercased before comparing, so "Disque Dur" also matches.
            if (roots[i].getName().toLowerCase().equals("disque dur")) {
                fbhd = roots[i];
                break;
            }
        }
        if (fbhd != null) {
            // Slow recursive scan, so the result is kept in memory
            long size = getDirSize(fbhd.getName());
            setFbhdSize(size);
        }
    }

    /**
     * Puts the login and password into the URL; before any login, all three parts are "null".
     */
    public String getServerPath() {
        return "ftp://" + login + ":" + pwd + "@" + host;
    }

    public synchronized FTPFile[] list(String dir) throws IOException {
        FTPFile[] files = connection.listFiles(dir);
        return files;
    }

    public Vector<FTPFile> listFTPDirectories(String dir) throws IOException {
        FTPFile[] files = list(dir);
        Vector<FTPFile> dirs = new Vector<FTPFile>();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i] != null && files[i].isDirectory() && !files[i].getName().equals(".")
                    && !files[i].getName().equals("..")) {
                dirs.add(files[i]);
            }
        }
        // Sorts by name ignoring case, so "b", "A", "c" become "A", "b", "c".
        Collections.sort(dirs, new Comparator() {

            public int compare(Object o1, Object o2) {
                return ((FTPFile) o1).getName().compareToIgnoreCase(
                        ((FTPFile) o2).getName());
            }
        } );
        return dirs;
    }

    public Vector<FTPFile> listFTPFiles(String dir) throws IOException {
        FTPFile[] files = list(dir);
        Vector<FTPFile> dirs = new Vector<FTPFile>();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i] != null && files[i].isFile()) {
                dirs.add(files[i]);
            }
        }
        Collections.sort(dirs, new Comparator() {

            public int compare(Object o1, Object o2) {
                return ((FTPFile) o1).getName().compareToIgnoreCase(
                        ((FTPFile) o2).getName());
            }
        } );
        return dirs;
    }

    /**
     * Returns names only, in the order the server lists them, with no sorting.
     */
    public Vector<String> listFiles(String dir) throws IOException {
        Vector<String> rtrnfiles = new Vector<String>();
        FTPFile[] files = list(dir);
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                rtrnfiles.add(files[i].getName());
            }
        }
        return rtrnfiles;
    }

    public Vector<String> listDirectories(String dir) throws IOException {
        Vector<String> rtrnfiles = new Vector<String>();
        FTPFile[] files = list(dir);
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory() && !files[i].getName().equals(".") && !files[i].getName().equals("..")) {
                rtrnfiles.add(files[i].getName());
            }
        }
        return rtrnfiles;
    }

    /**
     * Sums file sizes recursively, treating every entry that is neither a file nor . or .. as a
     * subdirectory at dir + "/" + name. A directory holding a 10-byte file and a subdirectory with
     * one 5-byte file gives 15, and each subdirectory costs one more listing round trip.
     */
    public long getDirSize(String dir) throws IOException {
        long size = 0;
        FTPFile[] files = list(dir);
        for (int i = 0; i < files.length; i++) {
            if (files[i] != null) {
                if (files[i].isFile()) {
                    size += files[i].getSize();
                } else if (!files[i].getName().equals("..")
                        && !files[i].getName().equals(".")) {
                    size += getDirSize(dir + "/" + files[i].getName());
                }
            }
        }
        return size;
    }

    public long getFileSize(String file) throws IOException {
        // Splits at the last slash, so "a/b/c.avi" gives directory "a/b" and name "c.avi"; without
        // a slash the directory is "".
        int idx = file.lastIndexOf("/");
        String fileName = idx != -1 ? file.substring(idx + 1, file.length())
                : file;
        String dir = idx != -1 ? file.substring(0, idx) : "";
        return getFileSize(dir, fileName);
    }

    public long getFileSize(String dir, String file) throws IOException {
        FTPFile[] files = list(dir);
        for (int i = 0; i < files.length; i++) {
            if (files[i] != null && files[i].isFile()
                    && files[i].getName().equals(file)) {
                return files[i].getSize();
            }
        }
        // -1 means no plain file with exactly that name was listed.
        return -1;
    }

    public InputStream getInputStream(String file) throws IOException {
        // Binary type prevents line-ending conversion of the data. The returned stream must be
        // closed and completePendingCommand called before the client sends another command.
        connection.setFileType(FTP.BINARY_FILE_TYPE);
        return connection.retrieveFileStream(file);
    }

    public OutputStream getOutputStream(String file) throws IOException {
        connection.setFileType(FTP.BINARY_FILE_TYPE);
        return connection.storeFileStream(file);
    }

    public boolean completePendingCommand() throws IOException {
        return connection.completePendingCommand();
    }

    public void rename(String src, String target) throws IOException {
        connection.rename(src, target);
    }

    public void makeDirectory(String parent, String newDir) throws IOException {
        // Joins the two parts with "/", so parent "a" and newDir "b" create "a/b".
        connection.makeDirectory(parent + "/" + newDir);
    }

    public void deleteFile(String file) throws IOException {
        connection.deleteFile(file);
    }

    public void deleteDir(String file) throws IOException {
        connection.removeDirectory(file);
    }

    /**
     * Extends IOException so that login failures reach callers that catch IOException.
     */
    public static class LoginException extends IOException {

        public static final long serialVersionUID = 1L;

        public LoginException() {
            super();
        }

        public LoginException(String s) {
            super(s);
        }
    }

    public static void main(String[] args) throws Exception {
        // Prints every JVM system property to standard output.
        System.getProperties().list(System.out);
    }

    /**
     * Shared browser, reused by every getFBFTPBrowser caller until clearFBFTPBrowser runs.
     */
    static FTPBrowser fbftp = null;

    public static FTPBrowser getFBFTPBrowser() throws LoginException, IOException, SocketException {
        // fbftp is set only after login succeeds, so a failed login leaves it null and the next
        // call tries again.
        if (fbftp == null) {
            FTPBrowser browser = new FTPBrowser();
            // Uses the host and password from HPConf with a fixed user name.
            browser.login(HPConf.getString(HPConf.FTP_HOST), "freebox", HPConf.getString(HPConf.FTP_PASSWD));
            fbftp = browser;
        }
        return fbftp;
    }

    public static void clearFBFTPBrowser() {
        if (fbftp != null) {
            try {
                fbftp.close();
            } catch (Exception e) {
                System.out.println("Error clos FTP connection.");
            }
            // Cleared even when close failed, so the next getFBFTPBrowser call opens a fresh
            // session.
            fbftp = null;
        }
    }
}
