package org.galbetec.util.java;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.galbetec.util.StreamUtils;

/**
 * Cette classe est destinée à fournir un ensemble de services ayant trait aux archives ZIP.
 * 
 */
public class ZipUtil {

    /**
     * Décompresse une archive ZIP donnée dans un répertoire cible donné.
     * 
     * @param zipFile L'archive ZIP à décompresser.
     * @param dir Le répertoire cible.
     * @throws IOException
     */
    public static void unzip(File zipFile, File dir) throws IOException {
        // On ouvre le fichier donné en entrée
        FileInputStream fSrc = new FileInputStream(zipFile);

        // On récupère son contenu dans un buffer de la taille du fichier
        byte[] buffer = new byte[fSrc.available()];
        // available() may be less than the whole file for some streams and read may fill only part
        // of the buffer; the buffer size and the reading both rest on that.
        fSrc.read(buffer);
        // On ferme le InputStream...
        fSrc.close();

        // On appelle la fonction de désarchivage elle-même
        unzip(buffer, dir);
    }

    private static void unzip(byte[] zipbuff, File targetpath) throws IOException {
        // A partir du buffer contenant l'archive, on crée un InputStream
        ByteArrayInputStream bin = new ByteArrayInputStream(zipbuff);

        // Puis un ZipInputStream
        ZipInputStream zin = new ZipInputStream(bin);

        // On crée une entrée
        ZipEntry entry = null;

        // On parcours les entrées successives (dossiers/fichiers) contenues
        // dans l'archive
        while( (entry = zin.getNextEntry()) != null) {

            // On instancie un descripteur de fichier en utilisant le chemin
            // contenu dans l'entrée
            File destFile = new File(targetpath, entry.getName());

            // On ignore les entrées dont le chemin sort du répertoire cible
            if(!destFile.getCanonicalPath().startsWith(targetpath.getCanonicalPath() + File.separator)) {
                continue;
            }

            // On crée les dossier nécéssaire à la décompression du fichier
            if(!destFile.getParentFile().exists()) {
                // Parents are created before the size test so that directory entries still produce
                // their folders.
                destFile.getParentFile().mkdirs();
            }

            // Si la taille du fichier est non nulle (donc le fichier n'est pas
            // un dossier)
            if(entry.getSize() != 0L) {
                try {
                    // On crée un outputStream pour le nouveau fichier
                    FileOutputStream fDst = new FileOutputStream(destFile);

                    // On fait la décompression en recopiant du zin vers le
                    // fDst
                    StreamUtils.copy(zin, fDst);

                    // On ferme le flux de sortie...
                    fDst.close();
                } catch(IOException e) {
                    // A failing file is reported and the error is passed on to the caller.
                    System.out.println("file error: " + e.getMessage());
                    e.printStackTrace();
                    throw e;
                }
            }

        }

        // On ferme le zin...
        zin.close();
    }

    /**
     * Crée une archive Zip à partir d'un fichier donné.
     * 
     * @param file Le fichier qui compose l'archive
     * @param zipFile L'archive à générer.
     * @throws IOException
     */
    @SuppressWarnings("resource")
    public static void zipFile(File file, File zipFile) throws IOException {
        // Only one entry, named after the file without its path.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        FileInputStream in = new FileInputStream(file);

        // Add ZIP entry to output stream.
        out.putNextEntry(new ZipEntry(file.getName()));

        // Transfer bytes from the file to the ZIP file
        StreamUtils.copy(in, out);

        // Complete the entry
        out.closeEntry();

        in.close();
        out.close();
    }

    /**
     * Crée une archive Zip à partir d'un répertoire donné.
     * 
     * @param dir2zip Le répertoire compressé
     * @param zipFile L'archive cible
     * @throws IOException
     */
    @SuppressWarnings("resource")
    public static void zipDir(File dir2zip, File zipFile) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        // Entries are prefixed with the directory's own name, so unzipping recreates that top
        // folder.
        zipDir(dir2zip, zos, dir2zip.getName());

        zos.close();

    }

    private static void zipDir(File dir2zip, ZipOutputStream zos, String path) throws IOException {
        try {
            // get a listing of the directory content
            String[] dirList = dir2zip.list();
            // Any buffer size works; it only sets the chunk size of each write.
            byte[] readBuffer = new byte[2156];
            int bytesIn = 0;
            // loop through dirList, and zip the files
            for(int i = 0; i < dirList.length; i++) {
                File f = new File(dir2zip, dirList[i]);
                if(f.isDirectory()) {
                    // if the File object is a directory, call this
                    // function again to add its content recursively
                    zipDir(new File(f.getPath()), zos, path + File.separator + f.getName());
                    continue;
                }
                // if we reached here, the File object f was not a directory
                // create a FileInputStream on top of f
                FileInputStream fis = new FileInputStream(f);
                // create a new zip entry
                ZipEntry anEntry = new ZipEntry(path + File.separator + f.getName());
                // place the zip entry in the ZipOutputStream object
                zos.putNextEntry(anEntry);
                // now write the content of the file to the ZipOutputStream
                while((bytesIn = fis.read(readBuffer)) != -1) {
                    zos.write(readBuffer, 0, bytesIn);
                }
                fis.close();
            }
        } catch(Exception e) {
            // Les erreurs sont remontées à l'appelant
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }
}
