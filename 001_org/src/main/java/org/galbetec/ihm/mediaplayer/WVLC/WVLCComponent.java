/*
 * Canvas that VLC renders into through one VLCWrapper. init() builds the wrapper with per-platform
 * options. The window handle and size are pushed to the wrapper on resize, in paint and in
 * getComponent. Whenever no player is running, paint fills the area with a near-black blue.
 */
package org.galbetec.ihm.mediaplayer.WVLC;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import com.sun.jna.Native;

import org.galbetec.ihm.mediaplayer.IVLCComponent;
import org.galbetec.ihm.mediaplayer.PlayerInterface;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.VLCControl;

public class WVLCComponent extends Canvas implements IVLCComponent
{
	public static final long serialVersionUID = 1L;

	/**
	 * Stays null if init fails, and every use checks for that.
	 */
	VLCWrapper wvlc;

	public WVLCComponent()
	{

		init();
		addComponentListener(new ComponentAdapter()
		{

			@Override
			public void componentResized(ComponentEvent arg0)
			{
				// Only pushes the size once a native player exists, since setDrawable would
				// otherwise create one.
				if (wvlc != null && wvlc.getId() != -1)
				{
					/*
					 * On resize, we need to redefine the new size if not when
					 * vlc will re-draw itself on the new window, it will not
					 * correctly update his rendering
					 */
					wvlc.setDrawable((int) getHandle(), getWidth(), getHeight());
				}
			}
		});

	}

	public void init()
	{
		if (wvlc == null)
		{
			try
			{

				// Uses the directory holding the VLC executable as the wrapper's VLC path.
				String libVLCExePath = VLCControl.shareInstance().getVLCExeFile()
						.getParent();
				if (IOUtil.isWin())
				{
					/*
					 * WIN32 use profile relative to path need to get current
					 * absolute path
					 */
					String vlcrcfile = new File(
							IOUtil
									.getRessourceFilePath("/vlc-profil/vlcrc"))
							.getAbsolutePath();
					// Passes --config with an absolute profile path.
					String[] listOptions =
					{ "--config", vlcrcfile };
					/* load config/profile for VLC */
					wvlc = new VLCWrapper(libVLCExePath, listOptions);
				}
				else
				{
					/* usage of extras vlc option */
					String extraExpertOptions = StringUtil
							.applyConfig(
									HPConf
											.getString(HPConf.LIBVLC_EXTRA_OPTIONS),
									"VLC3");
					System.out.println("liblvc command line : ");
					System.out.println("libvlc "
							+ ((extraExpertOptions.equals("") || (extraExpertOptions == null) ? 
									StringUtil.applyConfig(HPConf.getString(HPConf.LIBVLC_EXTRA_OPTIONS), "VLC3") : extraExpertOptions)));

					// Splits on single spaces, so "--a --b" gives two arguments, while two spaces
					// in a row produce an empty argument between them.
					String[] listOptions = extraExpertOptions.split(" ");
					wvlc = new VLCWrapper(libVLCExePath, listOptions);
				}
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());

			}
			catch (Error e)
			{
				// Catching Error also covers native library load failures, which leave wvlc null
				// instead of ending construction.
				System.out.println(e.getMessage());
			}

		}
	}

	/**
	 * Overrides Component.isValid to report whether a native player exists.
	 */
	@Override
	public boolean isValid()
	{
		if (wvlc != null && wvlc.isValid())
		{
			return true;
		}
		return false;
	}

	public Component getComponent()
	{
		// getHandle's -1 becomes int -1, which setDrawable then ignores.
		if (isValid())
			wvlc.setDrawable((int) getHandle(), getWidth(), getHeight());
		return this;
	}

	/**
	 * Each call builds a new WVLCPlayer around the same wrapper.
	 */
	public PlayerInterface getPlayer()
	{
		return new WVLCPlayer(this.wvlc);
	}

	/**
	 * Returns the native window id through JNA; -1 when the platform is unknown or it fails.
	 */
	private long getHandle()
	{
		// All three platforms ask JNA for the component's native id. They differ only in how a
		// failure is reported, and each falls back to -1.
		if (IOUtil.isWin())
		{
			try
			{
				return Native.getComponentID(this);
			}
			catch (Exception e)
			{
				return -1;
			}
		}
		else if (IOUtil.isLinux())
		{
			try
			{
				return Native.getComponentID(this);
			}
			catch (Exception ex)
			{

				System.err.println("Fatal Error:" + ex.getMessage());
				return -1;
			}
		}
		else if (IOUtil.isMac())
		{

			try
			{
				return Native.getComponentID(this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		return -1;
	}

	@Override
	public void paint(Graphics g)
	{
		try
		{
			// Refreshes the drawable on every repaint, whether or not anything is playing.
			if (wvlc != null)
				wvlc.setDrawable((int) getHandle(), getWidth(), getHeight());
			// Paints the background when there is no wrapper, nothing is playing, or no native
			// player exists.
			if (wvlc == null || !wvlc.isPlaying() || wvlc.getId() == -1)
			{
				g.setColor(new Color(0, 0, 1)); // very dark blue
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

}
