/*
 * Drives one VLC player per object through the id-based native API. The first object constructed
 * loads the library into the static SYNC_INSTANCE, which all objects share, and registers itself
 * in wvlcs so that die() can destroy every player. The native player is created lazily: id stays
 * -1 until creatInstance runs, and most commands trigger that through ensureCreateInstance.
 * Queries and stop-style calls instead return a default while id is -1. cleanUpVLC and destroyVLC
 * reset id to -1, so the next command creates a fresh player.
 */
package org.galbetec.ihm.mediaplayer.WVLC;

import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.ptr.IntByReference;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.galbetec.ihm.mediaplayer.PlayerInterface;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.VLCControl;

public class VLCWrapper
{
	/**
	 * Read from configuration when the class initializes; only getLibPath uses it.
	 */
	public final static String LIBNAME = HPConf.getString(HPConf.LIBVLC_NAME);

	/**
	 * Each flag is a distinct bit, so modes combine with OR: PLAYLIST_APPEND | PLAYLIST_GO is
	 * 0x0C, passed as the mode of addTarget.
	 */
	public final static int PLAYLIST_INSERT = 0x01;
	public final static int PLAYLIST_REPLACE = 0x02;
	public final static int PLAYLIST_APPEND = 0x04;
	public final static int PLAYLIST_GO = 0x08;
	public final static int PLAYLIST_CHECK_INSERT = 0x10;
	public final static int PLAYLIST_PREPARSE = 0x20;

	/**
	 * -1 means no native player. creatInstance sets it, and cleanUpVLC and destroyVLC put it back
	 * to -1.
	 */
	int id = -1;

	String vlcPath;

	/**
	 * A synchronized Vector; the constructor adds to it and die() walks it.
	 */
	static Vector<VLCWrapper> wvlcs = new Vector<VLCWrapper>();

	String[] options = null;

	/**
	 * One-shot arguments: the next creatInstance on any wrapper appends them and then sets this
	 * back to null.
	 */
	static String[] volatilleInitOptions = null;

	/**
	 * Shared by every wrapper and null until the first constructor loads the library.
	 */
	static LibVLC SYNC_INSTANCE = null;

    /**
      * Stop all player.
      */
    public static void die()
    {
             // Each wrapper is destroyed in its own try, so one failure does not stop the rest.
             // Wrappers already destroyed return early because their id is -1.
             for(int i=0;i<wvlcs.size();i++)
             {
                      VLCWrapper w=wvlcs.get(i);
                      try
                      {
                               w.destroyVLC();
                      }
                      catch(Exception e)
                      {
                               e.printStackTrace();
                      }
             }

    }
	/**
	 * Use user.dir of jvm
	 */
	public VLCWrapper()
	{
		// Falls back to the JVM working directory as the VLC path.
		this(System.getProperty("user.dir"), null);

	}

	/**
	 * Constructor of VLC wrapper
	 * 
	 * @param vlcPath
	 */
	public VLCWrapper(String vlcPath)
	{
		this(vlcPath, null);
	}

	/**
	 * Creating Instance of VLC + Options
	 * 
	 * @param vlcPath
	 * @param options
	 */
	public VLCWrapper(String vlcPath, String[] options)
	{

		try
		{
			this.setVlcPath(vlcPath);
			this.setOptions(options);

			// Instance libvlc using jna once per app
			if (SYNC_INSTANCE == null)
			{
				// Synchronization of native methodes
				// Java method wrapping understand in synchronize mode
				LibVLC INSTANCE = (LibVLC) Native.loadLibrary((Platform
						.isWindows() ? "libvlc" : "vlc"), LibVLC.class);
				// The library wrapped so every native call through it takes one shared lock.
				SYNC_INSTANCE = (LibVLC) Native.synchronizedLibrary(INSTANCE);
				// Native.setProtected prevents the VM from crashing
				// iff the lib writes to a bad memory location,
				// but only on certain systems.
				Native.setProtected(true);
			}
			// Reached only when nothing above threw an Exception, so a wrapper that failed to set
			// up is not passed to die().
			wvlcs.add(this);
		}
		catch (Exception e)
		{
			System.err.println("VLCWrapper error: Unable to creatInstance");
			e.printStackTrace();
		}

	}

	/**
	 * On Windows the library sits under the VLC path; elsewhere it sits under a configured
	 * directory. For example, with vlcPath "C:\vlc" the result is the absolute form of "C:\vlc"
	 * joined with LIBNAME.
	 */
	protected String getLibPath()
	{
		return new File(IOUtil.isWin() ? getVlcPath()
				: HPConf.getString(HPConf.LIBVLC_PATH), LIBNAME)
				.getAbsolutePath();

	}

	/**
	 * Use Wrapped Lib Instanciation via VLC
	 */
	public void creatInstance()
	{
		// Returns early so a second call cannot create a second native player for this wrapper.
		if (id != -1)
			return;
		id = SYNC_INSTANCE.VLC_Create();
		// One slot for the executable path, plus instance options, plus one-shot options. For
		// example, two options and one one-shot option give four slots: [exe, opt1, opt2, once1].
		String[] nargs = new String[1
				+ (getOptions() == null ? 0 : getOptions().length)
				+ (volatilleInitOptions == null ? 0
						: volatilleInitOptions.length)];
		try
		{
			/*
			 * VLC gets the executable path as argument #0
			 */
			nargs[0] = VLCControl.shareInstance().getVLCExeFile()
					.getAbsolutePath();
		}
		catch (Exception e)
		{

		}
		// Starts at 1 because slot 0 is reserved for the executable path.
		int nargc = 1;
		if (getOptions() != null)
		{
			for (int i = 0; i < getOptions().length; i++)
			{
				nargs[nargc++] = getOptions()[i];
			}
		}
		if (volatilleInitOptions != null)
		{
			for (int i = 0; i < volatilleInitOptions.length; i++)
			{
				nargs[nargc++] = volatilleInitOptions[i];
			}
			// Cleared right after use, so only the first player created after
			// setVolatilleInitOptions receives these arguments.
			volatilleInitOptions = null;
		}
		// argc is the full array length, counting slot 0.
		SYNC_INSTANCE.VLC_Init(id, nargs.length, nargs);
	}

	/**
	 * Check if player is active
	 * 
	 * @return true if it is active
	 */
	public boolean isValid()
	{
		if (id != -1)
			return true;
		return false;
	}

	/**
	 * Get Id
	 * 
	 * @return id of player in vlc
	 */
	public int getId()
	{
		return id;
	}

	/**
	 * Get Vlc Path
	 * 
	 * @return path
	 */
	public String getVlcPath()
	{
		return vlcPath;
	}

	private void setVlcPath(String vlcPath)
	{
		this.vlcPath = vlcPath;
	}

	private void ensureCreateInstance()
	{
		if (id == -1)
		{
			creatInstance();
		}
	}

	/**
	 * The mode takes the PLAYLIST_* flags. The option count comes from the caller's array, or 0
	 * when it is null.
	 */
	public int addTarget(String path, String[] options, int mode, int pos)
	{
		ensureCreateInstance();
		return SYNC_INSTANCE.VLC_AddTarget(id, StringUtil.getUTFString(path),
				StringUtil.getUTFStrings(options),
				(options == null ? 0 : options.length), mode, pos);

	}

	public boolean isPlaying()
	{
		if (id == -1)
			return false;

		// Any non-zero native result counts as playing.
		if (SYNC_INSTANCE.VLC_IsPlaying(id) != 0)
		{
			return true;
		}
		return false;
	}

	public void play()
	{
		ensureCreateInstance();
		SYNC_INSTANCE.VLC_Play(id);
	}

	public void stop()
	{
		if (id == -1)
			return;
		SYNC_INSTANCE.VLC_Stop(id);

	}

	public void pause()
	{
		ensureCreateInstance();
		SYNC_INSTANCE.VLC_Pause(id);
	}

	/**
	 * Stops playback before the playlist is emptied.
	 */
	public void playlistClear()
	{
		if (id == -1)
			return;
		// First Stop
		stop();
		SYNC_INSTANCE.VLC_PlaylistClear(id);
	}

	public void playlistNext()
	{
		if (id == -1)
			return;
		SYNC_INSTANCE.VLC_PlaylistNext(id);
	}

	public void playlistPrev()
	{
		if (id == -1)
			return;
		SYNC_INSTANCE.VLC_PlaylistPrev(id);
	}

	public int getPlaylistCount()
	{
		if (id == -1)
			return 0;
		return SYNC_INSTANCE.VLC_PlaylistNumberOfItems(id);
	}

	public int getVolume()
	{
		return SYNC_INSTANCE.VLC_VolumeGet(id);
	}

	public void setVolume(int volume)
	{
		if (id != -1)
		{
			SYNC_INSTANCE.VLC_VolumeSet(id, volume);
		}
	}

	public void toggleMute()
	{
		if (id != -1)
		{
			SYNC_INSTANCE.VLC_VolumeMute(id);
		}
	}

	public void setPosition(float newPos)
	{
		if (id != -1)
		{
			SYNC_INSTANCE.VLC_PositionSet(id, newPos);
		}
	}

	/**
	 * Returns 0 while no native player exists, as getTotalTime and getPlaylistIndex also do.
	 */
	public int getTime()
	{
		if (id != -1)
			return SYNC_INSTANCE.VLC_TimeGet(id);
		return 0;
	}

	public int getTotalTime()
	{
		if (id != -1)
			return SYNC_INSTANCE.VLC_LengthGet(id);
		return 0;
	}

	public int getPlaylistIndex()
	{
		if (id != -1)
			return SYNC_INSTANCE.VLC_PlaylistIndex(id);
		return 0;
	}

	/**
	 * Cleans up without calling VLC_Destroy. Resetting id means the next command goes through
	 * creatInstance again.
	 */
	public void cleanUpVLC()
	{
		if (id == -1)
			return;
		SYNC_INSTANCE.VLC_CleanUp(id);
		id = -1;
	}

	/**
	 * Calls VLC_CleanUp before VLC_Destroy, then marks the wrapper as having no player.
	 */
	public void destroyVLC()
	{
		if (id == -1)
			return;
		SYNC_INSTANCE.VLC_CleanUp(id);
		SYNC_INSTANCE.VLC_Destroy(id);
		id = -1;
	}

	/**
	 * Any negative argument makes this a no-op; a window handle of -1 from a failed lookup is
	 * dropped here. The size variables are set before the drawable.
	 */
	public void setDrawable(int hwnd, int width, int height)
	{
		if (hwnd < 0 || width < 0 || height < 0)
			return;
		ensureCreateInstance();
		setVariable("conf::width", width);
		setVariable("conf::height", height);
		setVariable("drawable", hwnd);
		
	}

	public void setVariable(String name, int value)
	{
		ensureCreateInstance();
		SYNC_INSTANCE.VLC_VariableSet(id, name, value);
	}

	public int getVariable(String name)
	{
		ensureCreateInstance();
		IntByReference iref = new IntByReference();
		// Preset to 0, so 0 is returned if the native call leaves the value untouched.
		iref.setValue(0);

		SYNC_INSTANCE.VLC_VariableGet(id, name, iref);
		return iref.getValue();
	}

	public void setVariable(String name, String value)
	{
		ensureCreateInstance();
		SYNC_INSTANCE.VLC_VariableSet(id, name, value);
	}

	/**
	 * Forces a native player into existence before reading the version.
	 */
	public String getVersion()
	{
		ensureCreateInstance();
		return SYNC_INSTANCE.VLC_Version();
	}

	/**
	 * Demo window: a WVLCComponent with a button that toggles between stopped and playing one
	 * stream.
	 */
	public static void main(String[] args) throws Exception
	{

		final JFrame frame = new JFrame();
		frame.setLayout(new BorderLayout());

		final WVLCComponent draw = new WVLCComponent();
		draw.setPreferredSize(new Dimension(400, 400));

		frame.getContentPane().add(draw, BorderLayout.CENTER);
		JButton play = new JButton("Play/Stop");
		play.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent arg0)
			{
				// getPlayer returns a new WVLCPlayer on each click, wrapping the component's
				// single VLCWrapper.
				WVLCPlayer vlc = (WVLCPlayer) draw.getPlayer();
				if (vlc.isPlaying() == false)
				{
					vlc.stop();
					vlc.clearPlaylist();
					vlc.add(
							"http://videos.example/medias/HD/C/Cars.wmv",
							new String[]
							{ ":vout-filter=deinterlace",
									":deinterlace-mode=blend" });

					vlc.play();
					// Pushes the current window handle and size to VLC now that a player exists.
					draw.getComponent();

				}
				else
				{
					vlc.stop();
					vlc.clearPlaylist();
				}
			}
		});
		frame.getContentPane().add(play, BorderLayout.SOUTH);
		frame.pack();
		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent arg0)
			{
				try
				{
					PlayerInterface vlc = draw.getPlayer();
					vlc.stop();
					// Destroys every registered player before the JVM exits.
					VLCWrapper.die();
					System.exit(0);
				}
				catch (Exception e)
				{}

			}
		});

		frame.setVisible(true);

	}

	public String[] getOptions()
	{
		return options;
	}

	public void setOptions(String[] options)
	{
		this.options = options;
	}

	/**
	 * Static, so it affects whichever wrapper creates its native player next, not a particular
	 * object.
	 */
	public static void setVolatilleInitOptions(String[] volatilleInitOptions)
	{
		VLCWrapper.volatilleInitOptions = volatilleInitOptions;
	}

}
