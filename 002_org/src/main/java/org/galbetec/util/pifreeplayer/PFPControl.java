/*
 * Drives a native media player loaded through JNA and reports its status in the shared VLCInfo
 * form. The first call that needs the player runs initPlayer, which hands the library the stream
 * and encoder settings built by getOpenParam. playMedia opens a media path and records it in
 * HPSession. Pause, seek and the time getters all read getState first, and act only in the
 * matching player state. seek turns an absolute target into the relative offset that the native
 * call expects. acceptMedia decides by OS, media type and a config option whether a film goes to
 * this player.
 */
package org.galbetec.util.pifreeplayer;

import com.sun.jna.Native;

import java.text.DecimalFormat;
import java.text.ParseException;

import org.galbetec.data.Film;
import org.galbetec.data.MediaItem;
import org.galbetec.util.HPConf;
import org.galbetec.util.HPSession;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.VLCInfo;
import org.galbetec.util.WebUtil;

public class PFPControl {

	/**
	 * Native state codes, compared against PFP_State().shortValue(). PFPInfo reports any other
	 * value as loading.
	 */
	public static final short PFP_PLAYING=11;
	public static final short PFP_STOPPED=10;
	public static final short PFP_PAUSED=14;
	
	public static final short PFP_NO_MEDIA=16;
	


	/**
	 * Audio encoding codes, passed to the library as a DWORD (0 selects MP2, 1 selects AC3).
	 */
	public static final int PFP_AUDIO_ENC_MP2=0;
	public static final int PFP_AUDIO_ENC_AC3=1;

	//CONFIG
	int AUDIO_ENC=PFP_AUDIO_ENC_MP2;

	String FB_ADDRESS="212.27.38.253";
	 int FB_PORT=1234;
	 int VIDEO_WIDTH=720;
	 int VIDEO_HEIGHT=576;
	 int VIDEO_RATE=3600;
	 int VIDEO_FPS=25;
	 int VIDEO_DEC_PTS=200;    //Taille du buffer 200 packets
	
	 int VIDEO_GOP=24;

	 int AUDIO_FRQ=44100;
	 int AUDIO_RATE=384;
	 int AUDIO_CHANNEL=2;
	
	 /**
	  * In playMedia, "v4" selects MP2 audio and any other value selects AC3.
	  */
	 private String vlcProfil="v4";
	
	 public String getVlcProfil() {
		return vlcProfil;
	}

	public void setVlcProfil(String vlcProfil) {
		this.vlcProfil = vlcProfil;
	}

	private PFPLib pfpLib=null;
	
	static PFPControl instance=null;
		
	/**
	 * Lazily created shared instance. pfpLib is an instance field, so each PFPControl built
	 * directly, as in PIFPtest, initializes and holds its own player.
	 */
	public static PFPControl shareInstance(){
		if (instance==null){
			instance=new PFPControl();
		}
		return instance;
	}

	

	/**
	 * Builds a new structure on every call from the config fields above.
	 */
	public PFPLib.PFP_OPEN_PARAM getOpenParam(){
		
		PFPLib.PFP_OPEN_PARAM l_typOpen = new PFPLib.PFP_OPEN_PARAM();
		
		// Stores the structure's own native byte size, which JNA computes from the declared field
		// order.
		l_typOpen.dwdSize=new PFPLib.DWORD(l_typOpen.size());

		// BSTR writes the byte length in the four bytes before the pointer, followed by UTF-16
		// characters. A 13-character string stores 26 and allocates 32 bytes.
		l_typOpen.strFB_Address=new PFPLib.BSTR(FB_ADDRESS).getPointer();
		l_typOpen.dwdFB_Port=new PFPLib.DWORD(FB_PORT);
		l_typOpen.dwdDecPts=new PFPLib.DWORD(VIDEO_DEC_PTS);
		
		l_typOpen.dwdPcr=new PFPLib.DWORD(80);

		l_typOpen.dwdVideoBitRate=new PFPLib.DWORD(VIDEO_RATE);
		l_typOpen.dwdWidth=new PFPLib.DWORD(VIDEO_WIDTH);
		l_typOpen.dwdHeight=new PFPLib.DWORD(VIDEO_HEIGHT);
		l_typOpen.dwdFPS=new PFPLib.DWORD(VIDEO_FPS);

		l_typOpen.dwdGopSize=new PFPLib.DWORD(VIDEO_GOP);

		l_typOpen.blnMP4=false;

		l_typOpen.dwdAudioBitRate=new PFPLib.DWORD(AUDIO_RATE);
		l_typOpen.dwdAudioSampleRate=new PFPLib.DWORD(AUDIO_FRQ);
		l_typOpen.blnAudioPts=true;
		l_typOpen.dwdAudioEnc=new PFPLib.DWORD(AUDIO_ENC);

		// Fills the nested encoder settings field by field, and every field of the structure is
		// assigned.
		l_typOpen.typFfmpegCfg=new PFPLib.FPP_FFMPEG_CONFIG();
		
		l_typOpen.typFfmpegCfg.bit_rate_tolerance=0;
		l_typOpen.typFfmpegCfg.rc_max_rate=0;
		l_typOpen.typFfmpegCfg.rc_min_rate=0;
		l_typOpen.typFfmpegCfg.flags=0;
		l_typOpen.typFfmpegCfg.me_method=5;
		l_typOpen.typFfmpegCfg.qcompress=0.5F;
		l_typOpen.typFfmpegCfg.qblur=0;
		l_typOpen.typFfmpegCfg.qmin=1;
		l_typOpen.typFfmpegCfg.qmax=31;
		l_typOpen.typFfmpegCfg.max_qdiff=0;
		l_typOpen.typFfmpegCfg.max_b_frames=0;
		l_typOpen.typFfmpegCfg.b_quant_factor=1.25F;
		l_typOpen.typFfmpegCfg.workaround_bugs=1;
		l_typOpen.typFfmpegCfg.luma_elim_threshold=0;
		l_typOpen.typFfmpegCfg.chroma_elim_threshold=0;
		l_typOpen.typFfmpegCfg.strict_std_compliance=0;
		l_typOpen.typFfmpegCfg.b_quant_offset=1.25F;
		l_typOpen.typFfmpegCfg.mpeg_quant=0;
		l_typOpen.typFfmpegCfg.rc_qsquish=1.0F;
		l_typOpen.typFfmpegCfg.rc_qmod_amp=0;
		l_typOpen.typFfmpegCfg.rc_qmod_freq=0;
		l_typOpen.typFfmpegCfg.rc_buffer_size=1835008;
		l_typOpen.typFfmpegCfg.rc_buffer_aggressivity=0.3F;
		l_typOpen.typFfmpegCfg.i_quant_factor=0.6F;
		l_typOpen.typFfmpegCfg.i_quant_offset=0;
		l_typOpen.typFfmpegCfg.rc_initial_cplx=500;
		l_typOpen.typFfmpegCfg.dct_algo=0;
		l_typOpen.typFfmpegCfg.lumi_masking=0;
		l_typOpen.typFfmpegCfg.temporal_cplx_masking=0;
		l_typOpen.typFfmpegCfg.spatial_cplx_masking=0;
		l_typOpen.typFfmpegCfg.p_masking=0;
		l_typOpen.typFfmpegCfg.dark_masking=0;
		l_typOpen.typFfmpegCfg.prediction_method=0;
		l_typOpen.typFfmpegCfg.debug=0;
		l_typOpen.typFfmpegCfg.mb_qmin=1;
		l_typOpen.typFfmpegCfg.mb_qmax=0;
		l_typOpen.typFfmpegCfg.me_cmp=0;
		l_typOpen.typFfmpegCfg.me_sub_cmp=0;
		l_typOpen.typFfmpegCfg.ildct_cmp=8;
		l_typOpen.typFfmpegCfg.dia_size=0;
		l_typOpen.typFfmpegCfg.last_predictor_count=0;
		l_typOpen.typFfmpegCfg.pre_me=0;
		l_typOpen.typFfmpegCfg.me_pre_cmp=0;
		l_typOpen.typFfmpegCfg.pre_dia_size=0;
		l_typOpen.typFfmpegCfg.me_subpel_quality=8;
		l_typOpen.typFfmpegCfg.me_range=255;
		l_typOpen.typFfmpegCfg.intra_quant_bias=999999;
		l_typOpen.typFfmpegCfg.inter_quant_bias=999999;
		l_typOpen.typFfmpegCfg.global_quality=0;
		l_typOpen.typFfmpegCfg.coder_type=0;
		l_typOpen.typFfmpegCfg.context_model=0;
		l_typOpen.typFfmpegCfg.mb_decision=2;
		l_typOpen.typFfmpegCfg.scenechange_threshold=0;
		l_typOpen.typFfmpegCfg.lmin=118;
		l_typOpen.typFfmpegCfg.lmax=3658;
		l_typOpen.typFfmpegCfg.noise_reduction=0;
		l_typOpen.typFfmpegCfg.rc_initial_buffer_occupancy=1376256;
		l_typOpen.typFfmpegCfg.inter_threshold=0;
		l_typOpen.typFfmpegCfg.flags2=0;
		l_typOpen.typFfmpegCfg.error_rate=0;
		l_typOpen.typFfmpegCfg.quantizer_noise_shaping=0;
		l_typOpen.typFfmpegCfg.me_threshold=0;
		l_typOpen.typFfmpegCfg.mb_threshold=0;
		l_typOpen.typFfmpegCfg.intra_dc_precision=0;
		l_typOpen.typFfmpegCfg.nsse_weight=8;
		l_typOpen.typFfmpegCfg.profile=-99;
		l_typOpen.typFfmpegCfg.level=-99;
		l_typOpen.typFfmpegCfg.frame_skip_threshold=0;
		l_typOpen.typFfmpegCfg.frame_skip_factor=0;
		l_typOpen.typFfmpegCfg.frame_skip_exp=0;
		l_typOpen.typFfmpegCfg.frame_skip_cmp=13;
		l_typOpen.typFfmpegCfg.border_masking=0;
		l_typOpen.typFfmpegCfg.mb_lmin=236;
		l_typOpen.typFfmpegCfg.mb_lmax=3658;
		l_typOpen.typFfmpegCfg.me_penalty_compensation=256;

		return l_typOpen;
	}


	
	/**
	 * A non-null pfpLib marks the player as initialized, so the native init runs once until
	 * release clears it. Setting JNA protected mode asks it to turn native memory faults into Java
	 * errors where the platform supports it.
	 */
	private void initPlayer(){
		if (pfpLib==null){
			pfpLib=PFPLib.SYNC_INSTANCE;
			Native.setProtected(true);
			pfpLib.PFP_InitPlayer(null, getOpenParam());
		}
	}
	
	/**
	 * Every Throwable, native errors included, is caught and printed. The session keys are set
	 * only when the open call returns, and any current playlist is cleared.
	 */
	public void playMedia(MediaItem medi){
		
		try {
			initPlayer();

			// The audio encoding comes from vlcProfil, not from the AUDIO_ENC field.
			pfpLib.PFP_OpenCmd(medi.getPlayPath(), true, new PFPLib.DWORD(getVlcProfil().equals("v4")?PFP_AUDIO_ENC_MP2:PFP_AUDIO_ENC_AC3),new PFPLib.DWORD(16), new PFPLib.DWORD(9));
			HPSession.set("CURRENT_MEDIA", medi);
			HPSession.set("CURRENT_PLAYLIST", null);
			HPSession.set("PFPPLAYER",true);
		} catch (Throwable t){
			System.out.println("PFPControl.playMedia error: "+t.getMessage());
		}

	}

	/**
	 * Does nothing if the player was never initialized, and sends stop before close.
	 */
	public void stop(){
		if (pfpLib!=null){
			pfpLib.PFP_StopCmd();
			pfpLib.PFP_CloseCmd();
		}
	}

	/**
	 * Toggles the player: a playing player is paused, a paused one resumes, and in any other state
	 * nothing happens.
	 */
	public void pause(){
		if (getState()==PFP_PLAYING) {
			pfpLib.PFP_PauseCmd();
		} else if (getState()==PFP_PAUSED) {
			pfpLib.PFP_PlayCmd();
		}
	}

	/**
	 * Initializes the player as a side effect, so every status query can trigger the native init.
	 */
	public short getState(){
		initPlayer();
		return pfpLib.PFP_State().shortValue();
	}

	/**
	 * The native seek takes a relative offset in seconds. For a target of 600 with the position at
	 * 450, the call is PFP_SeekCmd(150). Nothing happens unless the player is playing.
	 */
	public void seek(int positionSec){
		if (getState()==PFP_PLAYING) {
			pfpLib.PFP_SeekCmd(positionSec-getCurrentTime());
		}
	}
	/**
	 * Without "min", the colon-separated parts are weighted from the right by 1, 60 and 3600, so
	 * "1:02:03" gives 3 + 2*60 + 1*3600 = 3723. With "min", the string is URL-decoded, stripped of
	 * "min" and "+", and read as minutes from the current position, so "10min" at 450 seconds
	 * gives 600 + 450 = 1050.
	 */
	public void seek(String positionHMS){
		int positionSec = 0;

		try {
			if(positionHMS.indexOf("min") == -1) {
			DecimalFormat dformat = new DecimalFormat("00");
			String[] tab=StringUtil.split(positionHMS, ":");
			int coef=1;
			for (int i=tab.length-1;i>=0;i--){
				try {
					// A part that fails to parse adds nothing, but coef still grows for the parts
					// to its left.
					positionSec+=dformat.parse(tab[i]).intValue()*coef;
				} catch (ParseException e) {
					e.printStackTrace();
				}
				coef*=60;
			}
			} else {
				positionHMS = WebUtil.urlDecode(positionHMS);
				positionHMS = StringUtil.gsub(positionHMS, "min", "");
				positionHMS = StringUtil.gsub(positionHMS, "+", "");
				positionSec = Integer.parseInt(positionHMS)*60;
				positionSec+=getCurrentTime();
			}

			
		} catch (Exception e) {
			// After an error, positionSec keeps what was added so far, and seek still runs below.
			System.out.println("PFPControl.seek error: "+positionHMS);
		}
		seek(positionSec);

	}
	
	
	/**
	 * Returns 0 in any state except playing, including paused.
	 */
	public int getCurrentTime(){
		return (getState()==PFP_PLAYING)?((int)pfpLib.PFP_GetCurrentPosition()):0;
	}
	
	public int getTotalTime(){
		return (getState()==PFP_PLAYING)?((int)pfpLib.PFP_GetDuration()):0;
	}
	
	/**
	 * Terminates the native player and clears pfpLib, so the next call that needs the player
	 * initializes it again.
	 */
	public void release(){
		if (pfpLib!=null){
			pfpLib.PFP_TerminatePlayer();
			pfpLib=null;
		}
	}

	public PFPInfo getInfo(){
		return PFPInfo.load(this);
	}
	
	/**
	 * Snapshot of the player's state and times in VLCInfo form, with an empty node name.
	 */
	public static class PFPInfo extends VLCInfo{
		
		static PFPInfo load(PFPControl pfp){
			try {
				PFPInfo info = new PFPInfo();
				info.currentNodeName="";

				// Each branch calls getState again, so the native state can be read up to four
				// times and can change between reads.
				if (pfp.getState()==PFP_NO_MEDIA) {
					info.state=STATE_UNKNOWN;
				} else if (pfp.getState()==PFP_PLAYING){
					info.state = STATE_PLAYING;
				} else if (pfp.getState()==PFP_PAUSED){
					info.state = STATE_PAUSED;
				} else if (pfp.getState()==PFP_STOPPED){
					info.state = STATE_STOP;
				} else 
					info.state=STATE_LOADING;

				info.currentPlayTime=pfp.getCurrentTime();
				info.currentPlayLength=pfp.getTotalTime();
				
				return info;
			} catch (Exception e){
				// On an exception the caller gets a PFPInfo with default values instead of an
				// error.
				return new PFPInfo();
			}

		}
		
	}
	
	/**
	 * Accepts only Film items and only on Windows. Option "MKV" accepts paths ending in .mkv in
	 * any case, "ALL" accepts every film, and any other value rejects.
	 */
	public static boolean acceptMedia(MediaItem media) {
		if (IOUtil.isWin() && media instanceof Film){
			if (HPConf.getString(HPConf.OPTIONS_USEPIFREEPLAYER).equals("MKV"))
				return media.getPath().toLowerCase().endsWith(".mkv");
			else if (HPConf.getString(HPConf.OPTIONS_USEPIFREEPLAYER).equals("ALL"))
				return true;
		}
		return false;
	}
	
}
