package org.galbetec.data;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamUtils;

/**
 * Permet de définir une Playlist.
 * Un playliste est un média se résumant à un ensemble de sous média constitué chacun d'un média et d'une durée
 * 
 */
@SuppressWarnings("unchecked")
public class Playlist extends MediaItem {
    
    /** containsVLCOptions 
     * indique si la playlist contient des options VLC
     * comme par exemple repeat */
    private boolean containsVLCOptions = false;
    
    /** items 
     * liste des items de la playliste */
    private List items = null;
     
    
    /**
     * Récupère un Buffered Reader sur la playliste
     * @return un buffered readeur sur la playliste
     */
    public BufferedReader getBufferReader() throws IOException
    {
        BufferedReader reader;
        if (getPath().toLowerCase().startsWith("http:"))
        {
            ByteArrayOutputStream buff = new ByteArrayOutputStream();
            StreamUtils.copy(new URL(getPath()).openStream(), buff);
            reader = new BufferedReader(
                new InputStreamReader(
                    new ByteArrayInputStream(buff.toByteArray())));
        }
        else
        {
            reader = new BufferedReader(new FileReader(getPath()));
        }
        return reader;    
    }
    
    /**
     * Parse la liste des éléments d'un fichier .m3u
     *
     */
    private void parseM3u()
    {
        try
        {
            BufferedReader reader = getBufferReader();
            try
            {
                String line;
                items = new ArrayList();
                Item item = null;
                while ((line = reader.readLine()) != null)
                {
                    if (line.equals("#EXTM3U"))
                        continue;
                    else if (line.startsWith("#EXTINF:"))
                    {
                        line = line.substring("#EXTINF:".length());
                        int idx = line.indexOf(",");
                        // An EXTINF line with no comma keeps its whole text as the title with a
                        // duration of 0.
                        if (idx < 0)
                        {
                            System.out.println("WARNING : Playlist " + getPath() + " EXTINF line without duration : #EXTINF:" + line);
                            item = new Item(0, line);        
                        }
                        else
                        {
                            try
                            {
                                item = new Item(Integer.parseInt(line.substring(0, idx)), line.substring(idx + 1));
                            }
                            catch (NumberFormatException e)
                            {
                                System.out.println("WARNING : Playlist " + getPath() + " invalide duration : #EXTINF:" + line);
                                item = new Item(0, line);        
                            }
                        }
                    }
                    else if (line.startsWith("#EXTVLCOPT:"))
                        containsVLCOptions = true;
                    else if (!line.startsWith("#") && !line.equals(""))
                    {
                        // A path without a preceding EXTINF line gets a numbered title, e.g.
                        // "Party - 3" for the third entry.
                        if (item == null)
                            item = new Item(0, getTitle() + " - " + (items.size() + 1));
                        
                        boolean absolute = false;
                        
                        // A path is absolute when it has a drive prefix such as "C:\" on Windows,
                        // a leading "/" elsewhere, or contains "://" like a URL.
                        if (IOUtil.isWin())
                        {
                            if (line.indexOf(":\\") == 1)
                                absolute = true;
                        }
                        else
                        {
                            if (line.startsWith("/"))
                                absolute = true; 
                            
                        }
                        if (line.indexOf("://") != -1)
                        	absolute = true;
                        String path = "";
                        File playlistFile = new File(getPath());
                        if (!absolute)
                        {                        
                            // A path beginning with a backslash is relative to the drive of the
                            // playlist's folder, so only the text before the first backslash (e.g.
                            // "C:") is prefixed.
                            if (getPath().toLowerCase().startsWith("http:"))
                                line = new URL(new URL(getPath()), line).toString();
                            else if (line.startsWith("\\"))
                            {
                                String playlistFilePath = playlistFile.getParentFile().getAbsolutePath();
                                int idx = playlistFilePath.indexOf('\\');
                                if (idx > 0)
                                    path = playlistFilePath.substring(0, idx);
                            }
                            else
                                path = playlistFile.getParentFile().getAbsolutePath() + File.separator;
                        }
                        path += line;
                        item.setPath(path);
                        items.add(item);
                        // Reset so that the next EXTINF line starts a new item.
                        item = null;
                    }
                }
            }
            catch(IOException e)
            {
                System.out.println("Erreur lors de la lecture de la playlist " + getPath() + ": "+ e.getMessage());
                items = new ArrayList();
            }
            finally
            {
                reader.close();
            }
        }
        catch (FileNotFoundException e)
        {
            System.out.println("Erreur lors de la lecture de la playlist " + getPath());
            items = new ArrayList();
        }
        catch (IOException ioe)
        {
            System.out.println("Erreur lors de la lecture de la playlist " + getPath() + ": "+ ioe.getMessage());
            ioe.printStackTrace();
            items = new ArrayList();
        }
    }
    
    
    @Override
    public void setPath(String path)
    {
        super.setPath(path);
    }
    
    /**
     * Indique si la liste contient des options VLC
     * @return vrai si la liste contient des options VLC, faux si non
     */
    public boolean containsVLCOptions()
    {
        // Options are known only after parsing, so the file is parsed first when needed.
        if (items == null)
            parseM3u();
        
        return containsVLCOptions;
    }
    
    /**
     * récupère la liste des items de la playliste
     * @return la liste des items de la playliste
     */
    public List getItems()
    {
        if (items == null)
            parseM3u();
        
        return items;
    }
    
    /**
     * Description par défaut de la playliste
     * @return le titre de la playliste
     */
    public String getDefaultDesc(){
    	return this.getTitle();
    }
    
    public boolean exists(){
    	return new File(getPath()).exists();
    }
    
    /**
     * Classe Item représentant un item de la playliste. 
     */
    public static class Item extends MediaItem
    {
        /** durée de l'item */
        private int length;
        
        /**
         * Constructeur
         * @param length durée
         * @param title nom de l'item
         */
        public Item(int length, String title)
        {
            super();
            this.length = length;
            setTitle(title);
        }
        
        /**
         * Constructeur
         * @param length durée
         * @param title nom de l'item
         * @param path chemin de l'item
         */
        public Item(int length, String title, String path)
        {
            super();
            this.length = length;
            setTitle(title);
            setPath(path);
        }
        
        public int getLength()
        {
            return length;
        }
        
        public void setLength(int length)
        {
            this.length = length;
        }
        
    }
}
