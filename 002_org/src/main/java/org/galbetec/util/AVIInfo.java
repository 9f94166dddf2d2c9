/*
 * Reads basic video and audio properties from the start of an AVI file. initAVIInfo loads the
 * first bytes into a buffer, reads frame size, frame rates, frame count and stream count as
 * little-endian integers at fixed offsets, and maps codec codes to names through the
 * /bases/codec.txt resource. Audio fields come from the bytes after a located strf tag. Until
 * initAVIInfo runs, the getters return the defaults below.
 */
package org.galbetec.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class AVIInfo {

	double bitrateAudio=0;

	String codecAudio="";
	String codecVideo="";

	double duration=0;

	int nbFrames=0;

	double framerate=0;

	String frequence="";

	String mode="";

	int nbPistes=-1;

	int width=-1,height=-1;

	public void initAVIInfo(String file) throws IOException {

		FileInputStream fb=new FileInputStream(file);
		// One read call fills at most 32600 bytes; unfilled bytes stay zero, and every offset used
		// later must lie inside this buffer.
		byte[] values=new byte[32600];
		fb.read(values);
		fb.close();

		width=toInt(values,176);
		height=toInt(values,180);
		// Value at 132 divided by value at 128 in double arithmetic, e.g. 25000/1000 gives 25.0; a
		// zero divisor yields Infinity or NaN, not an exception.
		framerate=(double)toInt(values,132)/toInt(values,128);
		nbFrames=toInt(values,48);
		// e.g. 1500 frames at 25.0 fps gives 60.0 seconds.
		duration=toInt(values,48)/framerate;
		nbPistes=toInt(values,56);

		String codecInfo=new String(values,188,4);
		codecVideo=getCodec(codecInfo);

		readAudioInfo(values);
	}

	/**
	 * Recherche le nom du codec dans la base /bases/codec.txt.
	 * @param codecInfo le code du codec
	 * @return le nom du codec, ou null s'il est inconnu
	 * @throws IOException
	 */
	private String getCodec(String codecInfo) throws IOException {
		// Returns the second tab-separated field of the first resource line that starts with the
		// code; a matching line with no tab throws ArrayIndexOutOfBoundsException.
		BufferedReader is=new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream("/bases/codec.txt")));
		String line;
		while((line=is.readLine())!=null)
		{
			if(line.startsWith(codecInfo))
			{
				String[] tab=line.split("\t");
				return tab[1];
			}
		}

		return null;
	}

	private void readAudioInfo(byte[] values) throws IOException {

		String temp="    ";
		int start=55;
		while(!("strf").equals(temp)||start>4500)
		{
			temp=new String(values,start,4);
			start++;
		}
		temp="    ";
		// The second scan resumes one byte past the first strf and stops 20 bytes before the
		// buffer end; afterwards start is one byte past the tag found, which the offsets below
		// rely on.
		while(!("strf").equals(temp)&&start<=values.length-20)
		{
			temp=new String(values,start,4);
			start++;
		}
		// Without a second strf, the audio fields keep their defaults.
		if(!("strf").equals(temp))
			return;
		int bit4=toInt(values[start+7]);
		int bit5=toInt(values[start+8]);
		int bit1=toInt(values,start+15);
		int bit3=toInt(values[start+9]);
		int bit2=toInt(values,start+11);

		// A value of 0 or 3 leaves mode as it was.
		if(bit3==1)
			mode="Mono";
		if(bit3==2)
			mode="Stereo";
		if(bit3>3)
			mode="Dolby Surround "+bit3+" ch";

		frequence=bit2+" Hz";

		// e.g. 16000 gives 128.0.
		bitrateAudio=(bit1*8d)/1000d;

		// Two hex digits of bit5 and then two of bit4, each zero-padded, e.g. bit5 0x1 and bit4
		// 0x61 give 0x0161.
		String codecInfo="0x";
		if(Integer.toHexString(bit5).length()==1)
			codecInfo+="0"+Integer.toHexString(bit5);
		else
			codecInfo+=Integer.toHexString(bit5);

		if(Integer.toHexString(bit4).length()==1)
			codecInfo+="0"+Integer.toHexString(bit4);
		else
			codecInfo+=Integer.toHexString(bit4);

		codecAudio=getCodec(codecInfo);
		if(codecAudio!=null)
		{
			codecAudio=codecAudio.replaceAll("WAVE_FORMAT_","");
			if(codecAudio.equals("MPEGLAYER3 (MP3)"))
				codecAudio="MPEG Layer III";
		}
	}

	static int toInt(byte bvalue) {
		// Maps a signed byte to 0..255, e.g. -1 becomes 255.
		int value = (int) bvalue;
		if (bvalue < 0)
			value = 256 + value;
		return value;
	}

	static int toInt(byte[] values, int start) {
		// Little-endian: bytes 0x40 0x01 0x00 0x00 give 320; a last byte of 0x80 or more gives a
		// negative int.
		int val = toInt(values[start + 3]) << 24 | toInt(values[start + 2])
		<< 16 | toInt(values[start + 1]) << 8 | toInt(values[start]);
		return val;
	}

	public static void main(String[] argv) throws Exception {
		AVIInfo info=new AVIInfo();
		info.initAVIInfo("d:\\High.School.Musical.avi");
		System.out.println(" Codec Vidéo : "+info.codecVideo);		
		System.out.println(" Size : "+info.width+"x"+info.height);
		System.out.println(" framerate : "+info.framerate+" fps");

		System.out.println(" durée : "+info.duration+" sec");

		System.out.println(" Codec Audio : "+info.codecAudio);
		System.out.println(" Fréquence : "+info.frequence);
		System.out.println(" Biterate : "+info.bitrateAudio);
		System.out.println(" Mode : "+info.mode);

	}

	/**
	 * @return bitrateAudio
	 */
	public double getBitrateAudio() {
		return bitrateAudio;
	}

	/**
	 * @return codecAudio
	 */
	public String getCodecAudio() {
		return codecAudio;
	}

	/**
	 * @return codecVideo
	 */
	public String getCodecVideo() {
		return codecVideo;
	}

	/**
	 * @return duration
	 */
	public double getDuration() {
		return duration;
	}

	/**
	 * @return framerate
	 */
	public double getFramerate() {
		return framerate;
	}

	/**
	 * @return frequence
	 */
	public String getFrequence() {
		return frequence;
	}

	/**
	 * @return height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @return mode
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * @return nbFrames
	 */
	public int getNbFrames() {
		return nbFrames;
	}

	/**
	 * @return nbPistes
	 */
	public int getNbPistes() {
		return nbPistes;
	}

	/**
	 * @return width
	 */
	public int getWidth() {
		return width;
	}

}
