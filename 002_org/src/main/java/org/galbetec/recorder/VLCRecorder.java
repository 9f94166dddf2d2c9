/*
 * Records a media item to a file with VLC, either by launching a separate VLC process (when
 * IOUtil.isMac() is true) or by driving an in-process VLCWrapper otherwise. The single shared
 * instance keeps the running process or wrapper together with the item and file being recorded.
 * startRecord picks the mode, and every start first calls stopRecord, so only one recording runs
 * at a time. In time-shift mode, stopping also deletes the buffer file on a background thread.
 * verifyTimeShift ends such a buffer when playback moves to a different media path.
 */
package org.galbetec.recorder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.galbetec.data.FreeBoxTV;
import org.galbetec.data.MediaItem;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBTV;
import org.galbetec.ihm.mediaplayer.WVLC.VLCWrapper;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamCopier;
import org.galbetec.util.StringUtil;
import org.galbetec.util.VLCControl;
import org.galbetec.util.VLCControl.VLCConfigException;
import org.galbetec.util.VLCControl.VLCStartException;

public class VLCRecorder {

	/**
	 * Created on the first shareInstance call and reused afterwards.
	 */
	static VLCRecorder instance = null;
	/**
	 * Set only in external mode; null means no external recording was started or it has been
	 * stopped.
	 */
	private Process vlcprocess = null;
	private MediaItem media = null;
	private boolean timeShiftMode = false;

	private String recordFile = null;

	/**
	 * Used only in internal mode; stopRecord drops it, so the next start builds a fresh wrapper.
	 */
	private VLCWrapper wvlcRecorder = null;

	private VLCRecorder() {
	}

	public static VLCRecorder shareInstance() {
		if (instance == null) {
			instance = new VLCRecorder();
		}
		return instance;
	}

	/**
	 * Decides the mode for startRecord, isRecording and stopRecord alike, so all three always
	 * agree.
	 */
	private boolean isExternalRecorder() {
		return IOUtil.isMac();
	}

	public void startExternalRecord(MediaItem item, String destfile)
			throws VLCStartException, VLCConfigException {
		stopRecord();
		VLCControl vlcControl = VLCControl.shareInstance();

		// The command line starts from the directory derived from the configured VLC executable,
		// and options are appended to it below.
		File vlcExeFile = vlcControl.getVLCExeFile();
		String vlcpath = IOUtil.filePath(vlcExeFile.getAbsolutePath());
		
		String optionsPattern = HPConf
				.getString(IOUtil.isWin() ? HPConf.VLC_REC_CMD_OPTION_WIN
						: HPConf.VLC_REC_CMD_OPTION_MAC_NUX);
		Map<String, String> suppParams = new HashMap<String, String>();
		String soutOptions = null;
		if (item instanceof WEBRadio){
			// If the path has no '&', index is -1 and the whole path is appended as the option.
			int index = item.getPath().indexOf("&");
			vlcpath +=" --no-video  --" + item.getPath().substring(index+1, item.getPath().length());
			
			// Maps VLC_REC_AMUX to a codec and mux pair: mp3 gives mp3/raw, ogg gives vorb/ogg,
			// mp4 gives mp4a/mp4, mpeg gives mpga/mpeg1, and any other value falls back to
			// mp3/raw. With ogg and a rate of 128, the result is
			// #transcode{acodec=vorb,ab=128,channels=2}:duplicate{dst=std{access=file,mux=ogg,dst="f"}}.
			soutOptions = "#transcode{acodec="
				+ (HPConf.getString(HPConf.VLC_REC_AMUX).equals("mp3")?"mp3":
					(HPConf.getString(HPConf.VLC_REC_AMUX).equals("ogg")?"vorb":(
							HPConf.getString(HPConf.VLC_REC_AMUX).equals("mp4")?"mp4a":(
									HPConf.getString(HPConf.VLC_REC_AMUX).equals("mpeg")?"mpga":"mp3")) ))
									+ ",ab="+HPConf.getInt(HPConf.VLC_REC_ARATE)+",channels=2}:duplicate{dst=std{access=file,mux="
									+ (HPConf.getString(HPConf.VLC_REC_AMUX).equals("mp3")?"raw":
										(HPConf.getString(HPConf.VLC_REC_AMUX).equals("ogg")?"ogg":(
												HPConf.getString(HPConf.VLC_REC_AMUX).equals("mp4")?"mp4":(
														HPConf.getString(HPConf.VLC_REC_AMUX).equals("mpeg")?"mpeg1":"raw")) ))
									+ ",dst=\"" + destfile + "\"}}";
			
		} else if ((item instanceof FreeBoxTV) && item.getTitle().endsWith("(bas debit)")) {
			// Items with these title suffixes get no sout chain from this code.
			soutOptions = "";
		} else if (item instanceof WEBTV && item.getTitle().endsWith("(FreeWebTV)")){
			soutOptions = "";
		} else {
			soutOptions = "#duplicate{dst=std{access=file,mux=raw,dst=\""+ destfile + "\"}}";
			 
		}
		// These three keys are the values StringUtil.applyConfig substitutes into the OS-specific
		// option pattern.
		suppParams.put("destFile", destfile);
		suppParams.put("itemPath", item.getPlayPath());
		suppParams.put("soutOptions", soutOptions);
		
		vlcpath += " "
				+ StringUtil.applyConfig(optionsPattern, "VLC3", suppParams);

		System.out.println("VLC command line : ");
		System.out.println(vlcpath);
		
		try {
			vlcprocess = IOUtil.exec(vlcpath);
			
			// VLC reads nothing from stdin, so its input pipe is closed at once.
			vlcprocess.getOutputStream().close(); 
			
			
			// Both output pipes are drained on their own threads, because a child process can
			// block once an undrained pipe buffer fills.
			new Thread(new StreamCopier(
					new BufferedInputStream(vlcprocess.getInputStream()),
					System.out), "VLCRecorder stdout dumper").start();
			new Thread(new StreamCopier(
					new BufferedInputStream(vlcprocess.getErrorStream()),
					System.out), "VLCRecorder stderr dumper").start();
			
			
			
		} catch (IOException e) {
			System.out.println("Erreur lors du d" + "\u00ef\u00bf\u00bd"
					+ "marrage de VLC pour l'enregistrement: "
					+ e.getMessage());
			throw new VLCStartException("Error starting VLC for recorder", e);
		}
		// Media and file are recorded only after the process started; a failed exec leaves them at
		// their previous values.
		setMedia(item);
		setRecordFile(destfile);
	}

	public void startRecord(MediaItem item, String destfile)
			throws VLCStartException, VLCConfigException {
		if (isExternalRecorder()) {
			startExternalRecord(item, destfile);
		} else {
			startInternalRecord(item, destfile);
		}
	}

	/**
	 * Builds the wrapper only if none exists. On non-Windows systems it also passes the configured
	 * plugin path. On a configuration error it only prints, wvlcRecorder stays null, and the
	 * addTarget call in startInternalRecord then fails inside its try block and surfaces as
	 * VLCStartException.
	 */
	private void createRecorder() {
		try {
			if (wvlcRecorder == null) {
				if (IOUtil.isWin()) {
					wvlcRecorder = new VLCWrapper(VLCControl.shareInstance()
							.getVLCExeFile().getParent());

				} else {
					wvlcRecorder = new VLCWrapper(VLCControl.shareInstance()
							.getVLCExeFile().getParent(), new String[] {
							"--plugin-path",
							HPConf.getString(HPConf.LIBVLC_PLUGIN_PATH) });
				}
			}
		} catch (VLCConfigException e) {
			System.out.println("VLC path not configurated.");
			System.out.println("Can't start recoder.");
		}
	}

	public void startInternalRecord(MediaItem item, String destfile)
			throws VLCStartException, VLCConfigException {
		stopRecord();
		createRecorder();
		
		// The options mirror the external command line, but as ':'-prefixed per-item options, and
		// the fallback case takes its mux from VLC_REC_MUX instead of using raw.
		String[] recOptions = (String[])null;
		if (item instanceof WEBRadio) {
			int index = item.getPath().indexOf("&");

			recOptions = new String[] {
					":rtp-client-port="
							+ HPConf.getString(HPConf.VLC_REC_RTP_CLIENT_PORT),
					":no-video",
					":sout="
							+ "#transcode{acodec="
							+ (HPConf.getString(HPConf.VLC_REC_AMUX).equals(
									"mp3") ? "mp3" : (HPConf.getString(
									HPConf.VLC_REC_AMUX).equals("ogg") ? "vorb"
									: (HPConf.getString(HPConf.VLC_REC_AMUX)
											.equals("mp4") ? "mp4a" : (HPConf
											.getString(HPConf.VLC_REC_AMUX)
											.equals("mpeg") ? "mpga" : "mp3"))))
							+ ",ab="
							+ HPConf.getInt(HPConf.VLC_REC_ARATE)
							+ ",channels=2}:duplicate{dst=std{access=file,mux="
							+ (HPConf.getString(HPConf.VLC_REC_AMUX).equals(
									"mp3") ? "raw" : (HPConf.getString(
									HPConf.VLC_REC_AMUX).equals("ogg") ? "ogg"
									: (HPConf.getString(HPConf.VLC_REC_AMUX)
											.equals("mp4") ? "mp4" : (HPConf
											.getString(HPConf.VLC_REC_AMUX)
											.equals("mpeg") ? "mpeg1" : "raw"))))
							+ ",dst=\"" + destfile + "\"}}",
					":"
							+ item.getPath().substring(index + 1,
									item.getPath().length()),

			};

		} else if ((item instanceof FreeBoxTV)
				&& item.getTitle().endsWith("(bas debit)")) {
			recOptions = new String[] {
					":rtp-client-port="
							+ HPConf.getString(HPConf.VLC_REC_RTP_CLIENT_PORT),
					":sout="
							+ "#duplicate{dst=std{access=file,mux="
							+ "ts"
							+ ",dst=\"" + destfile + "\"}}" };

		} else if (item instanceof WEBTV
				&& item.getTitle().endsWith("(FreeWebTV)")) {
			recOptions = new String[] { ":sout="
					+ "#duplicate{dst=std{access=file,mux="
					+ "ts"
					+ ",dst=\"" + destfile + "\"}}" };
		} else {
			recOptions = new String[] {
					":rtp-client-port="
							+ HPConf.getString(HPConf.VLC_REC_RTP_CLIENT_PORT),
					":sout="
							+ "#duplicate{dst=std{access=file,mux="
							+ HPConf.getString(HPConf.VLC_REC_MUX) + ",dst=\""
							+ destfile + "\"}}" };
		}

		try {
			wvlcRecorder.addTarget(item.getPlayPath(), recOptions, 1, 0);
			wvlcRecorder.play();

		} catch (Exception e) {
			throw new VLCStartException("Error starting recorder", e);
		}
		setMedia(item);
		setRecordFile(destfile);
	}

	/**
	 * External mode: exitValue throws while the process is still running, so reaching the return
	 * inside the try means VLC has already exited. Internal mode asks the wrapper whether it is
	 * playing.
	 */
	public boolean isRecording() {
		if (isExternalRecorder()) {
			if (vlcprocess != null) {
				try {
					vlcprocess.exitValue();
					return false;
				} catch (Exception e) {
					// not yet completed
				}
			}
			return vlcprocess != null;
		} else {
			return wvlcRecorder == null ? false : wvlcRecorder.isPlaying();
		}
	}

	public void stopRecord() {
		if (isExternalRecorder()) {
			if (vlcprocess == null) {
				return;
			}
			vlcprocess.destroy();
			vlcprocess = null;
		} else {
			if (wvlcRecorder == null) {
				return;
			}
			wvlcRecorder.stop();
			wvlcRecorder.playlistClear();
			wvlcRecorder = null;
		}
		// Copies are taken before the thread starts, because the deleter runs after this method
		// has returned.
		if (isTimeShiftMode()) {
			final String oldRecordFile = getRecordFile();
			final MediaItem oldMedia = getMedia();
			try {
				new Thread(new Runnable() {

					public void run() {
						try {
							File recFile = new File(oldRecordFile);
							if (oldMedia instanceof FreeBoxTV) {
								((FreeBoxTV) oldMedia).setTempoFile(null);
							}
							// Deletion is retried every 300 ms until the file no longer exists.
							while (recFile.exists()) {
								recFile.delete();
								Thread.sleep(300);
							}
						} catch (Exception e) {
						}

					}
				}, "Timshift Buffer File Deleter").start();
			} catch (Exception e) {
				System.out.println("Impossible to delete file: "
						+ getRecordFile());
			}
			// Media and record file are kept; only the time-shift flag is reset.
			setTimeShiftMode(false);
		}
	}

	public MediaItem getMedia() {
		return media;
	}

	public void setMedia(MediaItem media) {
		this.media = media;
	}

	public String getRecordFile() {
		return recordFile;
	}

	public void setRecordFile(String recordFile) {
		this.recordFile = recordFile;
	}

	public boolean isTimeShiftMode() {
		return timeShiftMode;
	}

	public void setTimeShiftMode(boolean timeShitMode) {
		this.timeShiftMode = timeShitMode;
	}

	/**
	 * Stops a time-shift recording only when the newly chosen media's path differs from the
	 * recorded one. For example, switching from path A to path B stops the buffer for A, while
	 * reselecting A leaves it running.
	 */
	public static void verifyTimeShift(MediaItem media) {

		if (media != null) {
			if ((shareInstance()).isRecording() && shareInstance().isTimeShiftMode()
					&& !media.getPath().equals(shareInstance().getMedia().getPath())) {
				shareInstance().stopRecord();
				if (media instanceof FreeBoxTV) {
					((FreeBoxTV) media).setTempoFile(null);
				}
			}
		}
	}

	/**
	 * A VLC_REC_MUX of "ps" gives ".mpeg"; every other value gives ".ts".
	 */
	public static String getFileExtension() {
		return (HPConf.getString(HPConf.VLC_REC_MUX).equals("ps") ? ".mpeg"
				: ".ts");
	}

	/**
	 * Manual check that records a fixed stream into a fixed file and then sleeps forever, which
	 * keeps the JVM alive while the recording runs.
	 */
	public static void main(String[] args) throws Exception {
		VLCWrapper wvlc = new VLCWrapper(VLCControl.shareInstance()
				.getVLCExeFile().getParent());
		wvlc.addTarget(
				"rtsp://mafreebox.freebox.fr/freeboxtv/stream?id=201",
				new String[] { ":sout="
						+ "#duplicate{dst=std{access=file,mux=ps,dst=\"d:\\titi.mpg\"}}"

				}, 1, 0);
		wvlc.play();
		while (true) {
			Thread.sleep(100000);
		}
	}

}
