/*
 * Looks for cover art embedded in the tag of one Music item's audio file. getEmbeddedImage picks a
 * file path and reads the tag with the entagged library. It takes the first APIC frame and decodes
 * its bytes with the JPEG codec. getImages returns null, so this source supplies no URLs to
 * callers that use the ImageSource interface.
 */
package org.galbetec.util;

import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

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

import org.galbetec.data.Music;

public class ImageSourceFromTag implements ImageSource {
	Music musicItem;

	public ImageSourceFromTag(Music m) {
		this.musicItem = m;
	}

	public URL[] getImages() {
		return null;
	}

	/**
	 * Returns null when there is no item, no usable path, no APIC frame, or a non-ApicId3Frame
	 * entry. Failures while reading or decoding also print a message and return null instead of
	 * throwing.
	 */
	public BufferedImage getEmbeddedImage() {
		BufferedImage retour = null;
		// The play path is preferred; getPath is used when the play path is null or empty.
		if (this.musicItem != null) {
			String path = this.musicItem.getPlayPath();
			if (path != null) {
				if (path.equals("")) {
					path = this.musicItem.getPath();
				}
			} else {
				path = this.musicItem.getPath();
			}
			if ((path != null) && (!path.equals(""))) {
				try {
					File oSourceFile = new File(path);
					AudioFile afile = AudioFileIO.read(oSourceFile);
					Tag tag = afile.getTag();
					// Only the first APIC entry is used, and its data goes through the JPEG
					// decoder alone.
					if (tag.hasField("APIC")) {
						List<?> liste = tag.get("APIC");
						if (liste != null) {
							if (liste.size()>0) {
								Object obj = liste.get(0);
								if (obj instanceof ApicId3Frame) {
									ApicId3Frame coverId3 = (ApicId3Frame) obj;
									if (coverId3 != null) {
										ByteArrayInputStream bis = new ByteArrayInputStream(coverId3.getData());
										JPEGImageDecoder dec = JPEGCodec.createJPEGDecoder(bis);
										retour = dec.decodeAsBufferedImage();
									}
								}
							}
						}
					}
				} catch (IOException exc) {
					System.out.println("Erreur lors du décodage de la pochette pour "
							+ path + " : " + exc.getMessage());
				} catch (CannotReadException exc) {
					System.out.println("ID3TagAccessor.init : Impossible de lire le fichier "
									+ path
									+ ".\nIl est certainement corrompu: "
									+ exc.getMessage());
				} catch (ImageFormatException exc) {
					System.out.println("ID3TagAccessor.init : Impossible de lire le fichier "
									+ path
									+ ".\nIl est certainement corrompu: "
									+ exc.getMessage());
				}
			}
		}
		return retour;
	}
}
