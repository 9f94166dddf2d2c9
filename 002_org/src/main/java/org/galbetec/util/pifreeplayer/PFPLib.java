package org.galbetec.util.pifreeplayer;

import com.sun.jna.FromNativeContext;
import com.sun.jna.IntegerType;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;
import com.sun.jna.Structure;

public interface PFPLib extends Library {
	
	/**
	 * The native library loads when this interface is initialised. If it cannot be found, the
	 * first use of PFPLib fails.
	 */
	public static PFPLib INSTANCE = (PFPLib) Native.loadLibrary("PIFreePlayerLib", PFPLib.class);
	/**
	 * Calls through this wrapper are serialised on one lock, so PFPControl's native calls from
	 * different threads do not overlap.
	 */
	public static PFPLib SYNC_INSTANCE = (PFPLib) Native.synchronizedLibrary(INSTANCE);

	
	public void PFP_SetLog(String logFileName);
	
	/***
	 * Initialisation du lecteur
	 * @param ctrl : propre à la compatibilité VLC.(fournir null ici)
	 * @param open_par : parametres d'ouverture, de configuration de flux
	 * @return inited
	 */
	public boolean PFP_InitPlayer(HWND ctrl,PFP_OPEN_PARAM open_par);
	
	/**
	 * Libération du lecteur
	 */
	public void PFP_TerminatePlayer();
	
	/**
	 * Lecture de la config vidéo
	 * @param open_par : parametres d'ouverture, de configuration de flux
	 */
	public HANDLE PFP_ReadConfig(PFP_OPEN_PARAM open_par);
	
	/**
	 * Repaint canal video
	 */
	public void PFP_PresentImage();
	
	
	public double PFP_GetCurrentPosition();
	public double PFP_GetDuration();
		
	public DWORD PFP_GetAudioEnc();
	public DWORD PFP_State();
	
	
	/**
	 * Charge l'url et prépare la lecture.
	 * @param strUrl : url du stream 
	 * @param blnLocalStream : stream local ou distant
	 * @param dwdAudioEnc : Encodage audio 0=MP2 / 1=AC3
	 */
	public HANDLE PFP_OpenCmd(String strUrl,boolean blnLocalStream,DWORD dwdAudioEnc,DWORD dwdAtt1,DWORD dwdAtt2);

	/**
	 * Valide le stop
	 * @return ret
	 */
	public boolean PFP_CloseCmd();
	
	/**
	 * Valide le pause
	 * @return ret
	 */
	public boolean PFP_PlayCmd();
	/**
	 * Remet le flux au début après un stop
	 * @return ret
	 */
	public boolean PFP_RewindCmd();
	/**
	 * Stope le flux
	 */
	public boolean PFP_StopCmd();
	/**
	 * Pause du flux
	 * @return ret
	 */
	public boolean PFP_PauseCmd();
	
	/**
	 * Déplacement  dans le flux
	 * @param dblSeconde : valeur du déplacement en seconde (+/-)
	 */
	public void PFP_SeekCmd(double dblSeconde);
	
	
	/**
	 * fromNative maps a native -1 handle to the shared INVALID_HANDLE_VALUE object. Callers can
	 * then compare against that constant by identity.
	 */
	public class HANDLE extends PointerType  {
	    public Object fromNative(Object nativeValue, FromNativeContext context) {
            Object o = super.fromNative(nativeValue, context);
            if (INVALID_HANDLE_VALUE.equals(o)) return INVALID_HANDLE_VALUE;
            return o;
          }

	}
	public class BSTR extends PointerType {
		public BSTR(){
			super();
		}
		public BSTR(String value){
			// Layout is a 4-byte length prefix, then UTF-16 characters, then a 2-byte terminator.
			// share(4) makes the pointer start after the prefix. For example, "abc" allocates
			// 3*2+6 = 12 bytes and stores 6 in the prefix.
			super(new Memory(value.length()*2+6).share(4));
			// The prefix holds the length in bytes, not characters, and is written just before the
			// pointer.
			getPointer().setInt(-4, value.length()*2);
			getPointer().setWideString(0, value);
		}
		
		public String toString(){
			// Reads the byte length from the prefix and halves it to get the character count. It
			// only works on memory laid out like the constructor's.
			int length = getPointer().getInt(-4);
			char[] data = getPointer().getCharArray(0, length/2);
			return new String(data);
		}

	}
	public class HWND extends HANDLE {
	}
	
	/**
	 * A 4-byte integer. Values that do not fit in 4 bytes are rejected by IntegerType.
	 */
	public class DWORD extends IntegerType {
	    public DWORD() { this(0); }
	    public DWORD(long value) {
	        super(4, value);
	    }
	}


	public static final HANDLE INVALID_HANDLE_VALUE = new HANDLE() {
      { super.setPointer(Pointer.createConstant(-1L)); }

      public void setPointer(Pointer p) {
          throw new UnsupportedOperationException("Immutable reference");
      }
  };
	
  /**
   * JNA lays fields out in declaration order, so the order and types here must match the native
   * structure exactly. Inserting, removing or reordering a field shifts every field after it.
   */
  @Structure.FieldOrder({"dwdSize", "typRes", "strFB_Address", "dwdFB_Port", "dwdDecPts", "dwdPcr", "dwdVideoBitRate", "dwdWidth", "dwdHeight", "dwdFPS", "dwdGopSize", "blnMP4", "typFfmpegCfg", "dwdAudioBitRate", "dwdAudioSampleRate", "blnAudioPts", "dwdAudioEnc"})
  public static class PFP_OPEN_PARAM extends Structure {
      public DWORD dwdSize;

      public int typRes;

  		public Pointer strFB_Address; //Adresse du Freebox
  		public DWORD dwdFB_Port;  //Port Freebox
  		public DWORD dwdDecPts;		  //Taille du bufer Video

  	   public DWORD dwdPcr;

  	   public DWORD dwdVideoBitRate;  //Video bit rate en bits/sec failbe = sd 3600 hd 7200
  	   public DWORD dwdWidth;         // Video Width : sd 720 hd 1280
  	   public DWORD dwdHeight;        // Video Height : sd 576 hd 720
  	   public DWORD dwdFPS;           // Video Fps : Fps 25
  	   public DWORD dwdGopSize;       // 24

  	   public boolean blnMP4;
  	   /**
  	    * Embedded by value, not as a pointer, so its whole size is part of PFP_OPEN_PARAM's size.
  	    */
  	   public FPP_FFMPEG_CONFIG typFfmpegCfg;

  	   public DWORD dwdAudioBitRate; // 384
  	   public DWORD dwdAudioSampleRate;  //44100
  	   public boolean blnAudioPts;
  	   public DWORD dwdAudioEnc;      //encodage Audio 0=MP2 1=AC3

  	}
  	
    /**
     * Field order and the int/float types define the native layout. A field declared float but
     * assigned an integer literal is still sent as a float.
     */
    @Structure.FieldOrder({"bit_rate_tolerance", "rc_max_rate", "rc_min_rate", "flags", "me_method", "qcompress", "qblur", "qmin", "qmax", "max_qdiff", "max_b_frames", "b_quant_factor", "workaround_bugs", "luma_elim_threshold", "chroma_elim_threshold", "strict_std_compliance", "b_quant_offset", "mpeg_quant", "rc_qsquish", "rc_qmod_amp", "rc_qmod_freq", "rc_buffer_size", "rc_buffer_aggressivity", "i_quant_factor", "i_quant_offset", "rc_initial_cplx", "dct_algo", "lumi_masking", "temporal_cplx_masking", "spatial_cplx_masking", "p_masking", "dark_masking", "prediction_method", "debug", "mb_qmin", "mb_qmax", "me_cmp", "me_sub_cmp", "ildct_cmp", "dia_size", "last_predictor_count", "pre_me", "me_pre_cmp", "pre_dia_size", "me_subpel_quality", "me_range", "intra_quant_bias", "inter_quant_bias", "global_quality", "coder_type", "context_model", "mb_decision", "scenechange_threshold", "lmin", "lmax", "noise_reduction", "rc_initial_buffer_occupancy", "inter_threshold", "flags2", "error_rate", "quantizer_noise_shaping", "me_threshold", "mb_threshold", "intra_dc_precision", "nsse_weight", "profile", "level", "frame_skip_threshold", "frame_skip_factor", "frame_skip_exp", "frame_skip_cmp", "border_masking", "mb_lmin", "mb_lmax", "me_penalty_compensation"})
    public static class FPP_FFMPEG_CONFIG extends Structure{
    	
    	//Rate control option
    	public int bit_rate_tolerance;
    	public int rc_max_rate;
    	public int rc_min_rate;
    	//Encoding option
    	public int flags;
    	public int me_method; // Motion estimation algorithm
    	//Rate control option
    	public  float qcompress; // amount of qscale change between easy & hard scenes (0.0-1.0)
    	public float qblur; // amount of qscale smoothing over time (0.0-1.0)
    	public int qmin; // minimum quantizer
    	public int qmax; // maximum quantizer
    	public int max_qdiff; // maximum quantizer difference between frames
    	//Encoding option1
    	public int max_b_frames; // maximum number of B-frames between non-B-frames
    	public  float b_quant_factor; // qscale factor between IP and B-frames
    	//Decoding option
    	public int workaround_bugs; // workaround bugs in encoders
    	public int luma_elim_threshold;
    	public int chroma_elim_threshold;
    	public int strict_std_compliance; //strictly follow the standard
    	//Encoding option2
    	public  float b_quant_offset; // qscale offset between IP and B-frames
    	public int mpeg_quant; //use MPEG quantizers instead of H.263
    	//Rate control option2
       public  float rc_qsquish; // limit q by clipping it
       public  float rc_qmod_amp; // experimental quantizer modulation
    	public int rc_qmod_freq; // experimental quantizer modulation
    	public int rc_buffer_size; // Video bit rate failbe : sd 1835008 hd 3670016
       public  float rc_buffer_aggressivity; // video bitrate failbe : 0.3
    	//Encoding option3
       public  float i_quant_factor; // qscale factor between P and I-frames
       public  float i_quant_offset; // qscale offset between P and I-frames
       public  float rc_initial_cplx; // dynamic rate control parameter
    	//Encoding option4
    	public int dct_algo; // Dct algorithm
    	//Encoding option5
    	public  float lumi_masking; // luminance masking (0-~1.0)
    	//Encoding option6
       public  float temporal_cplx_masking; // temporary complexity masking (0-~1.0)
       public  float spatial_cplx_masking; // spatial complexity masking (0-~0.5)
       public  float p_masking; // p block masking (0-~1.0)
       public  float dark_masking; // darkness masking (0-~1.0)
    	//Dec option
    	public int prediction_method;
    	//Debug option
    	public  int debug;
    	//Encoding option7
    	public int mb_qmin;
    	public int mb_qmax;
    	//Encoding option8
    	public int me_cmp; // motion estimation comparison function
    	public int me_sub_cmp; // subpixel motion estimation comparison function
    	public int ildct_cmp; // Interlaced dct comparison function
    	public int dia_size; // diamond type & size for motion estimation
    	public int last_predictor_count; // amount of previous MV predictors
    	public int pre_me; // pre pass for motion estimation
    	public int me_pre_cmp;
    	public int pre_dia_size;
    	public int me_subpel_quality;
    	public int me_range;
    	public int intra_quant_bias;
    	public int inter_quant_bias;
    	//Encoding option9
    	public int global_quality;
    	//Encoding option10
    	public int coder_type;
    	//Encoding option11
    	public int context_model;
    	//Decoding option2
    	public int mb_decision; //select from MB Type
    	public int scenechange_threshold; //scene change detection threshold

    	public int lmin;
    	public int lmax;
    	//Encoding option12
    	public int noise_reduction;
    	//Rate control option
    	public int rc_initial_buffer_occupancy;
    	//Encoding option13
    	public int inter_threshold;
    	//Decoding option3
    	public int flags2; // MB Type
    	// error resilience/concealment
    	public int error_rate;
    	//Encoding option14
    	public int quantizer_noise_shaping;
    	public int me_threshold; // motion estimation threshold
    	public int mb_threshold; // macroblock threshold
    	//Debug option2
    	public int intra_dc_precision;
    	public int nsse_weight; // noise vs. sse weight for the nsse comparison fucntion
    	public int profile; //profile:param profile (amp se simple +)
    	public int level; //level:param level (amp se simple +)
    	public int frame_skip_threshold; // frame skip parameter threshold
    	public int frame_skip_factor; // frame skip parameter factor
    	public int frame_skip_exp;
    	public int frame_skip_cmp; // frame skip comparison function
    	public  float border_masking;
    	public int mb_lmin;
    	public int mb_lmax;
    	//Encoding option15
    	public int me_penalty_compensation;
    }

}
