/*
 * Provides a single, lazily created configuration whose entries come from a bundled config.ini,
 * read either from the classpath or from a file under the web root, with platform-specific player
 * defaults layered on top. shareInstance builds the object in a fixed order: it turns case
 * sensitivity off, loads the file, then writes the VLC executable, library, web-interface folder,
 * font and music-folder settings. Both loading and defaulting run only on the first call, and
 * every later call gets the same object. dump always refuses to write, so the bundled file is
 * never overwritten.
 */
package org.galbetec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MMPConfig extends Config
{
    private static MMPConfig instance = null;

    /**
     * Constructeur interdit
     */
    private MMPConfig()
    {
    }

    public static MMPConfig shareInstance()
    {
        // The first call creates and fills the instance; later calls skip this block and return
        // the stored object.
        if (instance == null)
        {
            instance = new MMPConfig();
            // Set before load, so the setting is already in place when the file's entries are
            // read.
            instance.setCaseSensitive(false);
            try
            {
                instance.load();
            }
            catch (IOException e)
            {
                // Wrapping the read failure in an unchecked exception means callers of
                // shareInstance need no throws clause.
                throw new RuntimeException("Impossible to load HomePlayer general config file", e);
            }
            // Runs after load, so these values are written over what the file has already put in
            // place.
            loadDefaultDynConfig(instance);
        }

        return instance;
    }

    @Override
    public void dump() throws IllegalAccessException
    {
        // Always throws, so callers cannot persist changes through this class.
        throw new IllegalAccessException("The default configuration file should not be modified");
    }

    @Override
    public void load() throws IOException
    {
        InputStream in = null;

        // A null web root means the program runs from a jar, so the file is read from the
        // classpath instead of the disk.
        if (IOUtil.getHPWEBRoot() == null) //jar execution
        {
            in = this.getClass().getResource("/bases/config.ini").openStream();
        }
        else //webstart execution 
        {
            File config = new File(IOUtil.getHPWEBRoot(),"/bases/config.ini");
            in = new FileInputStream(config);
        }

        load(in);
        in.close();

    }

    private static void loadDefaultDynConfig(MMPConfig config)
    {
        // Settings a platform branch does not assign keep these empty or false values and are
        // still written below.
        String vlcExePath = "";
        String libVLCName = "";
        String libVLCPath= "";
        String libVLCPluginPath= "";
        String libVLCVout= "";
        String libVLCExpertOptions = "";
        boolean autorestart = false;

        // On Windows only bare file names are given, with no directory.
        if (IOUtil.isWin())
        {
            vlcExePath = "vlc.exe";
            libVLCName = "libvlc.dll";

        }
        else if (IOUtil.isLinux())
        {
            vlcExePath = "/usr/bin/vlc";
            libVLCName = "libvlc.so";
            libVLCPath = "/usr/lib";
            libVLCPluginPath = "/usr/lib/vlc";
            libVLCVout = "xvideo";
            libVLCExpertOptions = "--plugin-path=${LibPluginPath} --vout=${LibVout}";
            autorestart = false;
        }
        else //MacOS
        {
            // Any system that is neither Windows nor Linux takes this branch.
            vlcExePath = "/Applications/HomePlayer.app/VLC.app/Contents/MacOS/VLC";
            libVLCName = "libvlc.0.dylib";
            libVLCPluginPath = "/Applications/VLC.app/Contents/MacOS/modules";
            libVLCVout = "macosx";
            libVLCExpertOptions = "--plugin-path=${LibPluginPath} --vout=${LibVout}";
            autorestart = false;
        }        

        //VLC Config 
        config.set(HPConf.VLC_EXE.getSection(),HPConf.VLC_EXE.getName(),vlcExePath);

        String httpVLCSrcPath = IOUtil.getRessourceFilePath("/http-vlc");
        String httpVLCDestPath = new File(IOUtil.getHPUserHome(),"http-vlc").getAbsolutePath();
        
        // Copied only when the target is missing, so an existing user copy is kept. A failed copy
        // is only printed, and the setting below still points at the target folder.
        if (!new File(httpVLCDestPath).exists()) 
        {
        try
        {
            IOUtil.copyDir(httpVLCSrcPath,httpVLCDestPath);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        }

        //Autres 
        config.set(HPConf.VLC_HTTP_SRC_DIR.getSection(),HPConf.VLC_HTTP_SRC_DIR.getName(),httpVLCDestPath);
        config.set(HPConf.VLC_FONT.getSection(),HPConf.VLC_FONT.getName(),IOUtil.getRessourceFilePath("/bases/arial.ttf"));    

        //LibVLC Config
        config.set(HPConf.LIBVLC_NAME.getSection(),HPConf.LIBVLC_NAME.getName(),libVLCName);
        // Autorestart, library path, plugin path, video output, extra options and the player
        // option are written only off Windows.
        if (!IOUtil.isWin())
        {
        config.set(HPConf.VLC_AUTORESTART.getSection(),HPConf.VLC_AUTORESTART.getName(),autorestart);
        config.set(HPConf.LIBVLC_PATH.getSection(),HPConf.LIBVLC_PATH.getName(),libVLCPath);
        config.set(HPConf.LIBVLC_PLUGIN_PATH.getSection(),HPConf.LIBVLC_PLUGIN_PATH.getName(),libVLCPluginPath);
        config.set(HPConf.LIBVLC_VOUT.getSection(),HPConf.LIBVLC_VOUT.getName(),libVLCVout);
        config.set(HPConf.LIBVLC_EXTRA_OPTIONS.getSection(),HPConf.LIBVLC_EXTRA_OPTIONS.getName(),libVLCExpertOptions);
        config.set("Options",HPConf.OPTIONS_USEPIFREEPLAYER.getName(),"NONE");
        }

        //iTunes folder 
        if (!IOUtil.isLinux())
        {
            // Only filled when empty, so a path given in the file wins; the separator follows the
            // platform.
            if (config.get(HPConf.SERVICES_ITUNES_PATH.getSection(),HPConf.SERVICES_ITUNES_PATH.getName(),"").equals(""))
            {
                // The default is the iTunes folder under Music in the user's home, built with File
                // so the separator matches the platform.
                config.set(HPConf.SERVICES_ITUNES_PATH.getSection(),
                        HPConf.SERVICES_ITUNES_PATH.getName(),
                        new File(new File(IOUtil.getUserHome(),"Music"),"iTunes").getAbsolutePath());
            }
        }
    }
}
