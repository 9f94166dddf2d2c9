/*
 * Reads cover art embedded in a music file's tags. getImages returns no URLs. getEmbeddedImage
 * resolves the file from the music item, preferring its play path over its path. It reads the file
 * with the entagged library, takes the first APIC frame and decodes that frame's bytes with
 * ImageIO into a BufferedImage. Read and decode failures are printed to standard output and leave
 * the result null.
 */
package org.galbetec.util;

import com.sun.image.codec.jpeg.ImageFormatException;

import entagged.audioformats.AudioFile;
import entagged.audioformats.AudioFileIO;
import entagged.audioformats.Tag;
import entagged.audioformats.exceptions.CannotReadException;
import entagged.audioformats.mp3.util.id3frames.ApicId3Frame;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import org.galbetec.data.Music;

/**
 * <p>
 * Stratégie d'obtention d'une pochette via les tags ID3 du fichier musique.
 * </p>
 * 
 * 
 */
public class ImageSourceFromTag implements ImageSource {

    /**
     * Set by the constructor; a null item makes getEmbeddedImage return null.
     */
    Music musicItem;

    /**
     * 
     * @param m the music in which we will search the image
     */
    public ImageSourceFromTag(Music m) {
        musicItem = m;
    }

    public URL[] getImages() {
        // Returns null rather than an empty array, so callers must check before iterating.
        return null;
    }

    /**
     * Load the embeded image using the ID3
     * @return BufferedImage
     */
    public BufferedImage getEmbeddedImage() {
        BufferedImage retour = null;
        if (musicItem != null) {
            // Recherche de la source de la musique
            String path = musicItem.getPlayPath();
            // A null or empty play path falls back to the plain path; if both are empty nothing is
            // read.
            if (path == null || path.equals("")) {
                // si PlayPath est vide on prend la donnée Path
                path = musicItem.getPath();
            }
            if (path != null && !path.equals("")) {
                try {
                    File oSourceFile = new File(path);
                    AudioFile afile = AudioFileIO.read(oSourceFile);
                    Tag tag =  afile.getTag();
                    // Only the first APIC frame is used, and it must be an ApicId3Frame; any other
                    // frame type leaves the result null.
                    if (tag.hasField("APIC")) {
                        List<?> liste = tag.get("APIC");
                        if (liste != null && liste.size() > 0) {
                            Object obj = liste.get(0);
                            if (obj instanceof ApicId3Frame) {
                                ApicId3Frame coverId3 = (ApicId3Frame)obj;
                                if (coverId3 != null) {
                                    ByteArrayInputStream bis = new ByteArrayInputStream(coverId3.getData());
                                    // ImageIO.read returns null when no registered reader
                                    // recognizes the bytes, so the result can still be null here.
                                    retour = ImageIO.read(bis);
                                }
                            }
                        }
                    }
                } catch(IOException exc) {
                    // IOException from reading the file or decoding the picture is only logged,
                    // and null is returned.
                    System.out.println("Erreur lors du décodage de la pochette pour "+path+" : "+exc.getMessage());
                } catch (CannotReadException exc)
                {
                    // CannotReadException means entagged could not read the audio file; it is
                    // logged and null is returned.
                    System.out.println("ID3TagAccessor.init : Impossible de lire le fichier "
                                        + path + ".\nIl est certainement corrompu: "+exc.getMessage());
                } catch (ImageFormatException exc)
                {
                    // ImageFormatException is handled the same way, with the same message as a
                    // read failure.
                    System.out.println("ID3TagAccessor.init : Impossible de lire le fichier "
                                        + path + ".\nIl est certainement corrompu: "+exc.getMessage());
                }
            }
        }
        // Null when there is no music item, no usable path, no suitable APIC frame, or a caught
        // failure.
        return retour;
    }
}
