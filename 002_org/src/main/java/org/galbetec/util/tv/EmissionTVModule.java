/*
 * Registers a fixed set of TV playlists, the seven Canal+ shows plus the news and weather lists,
 * on one shared module instance. initCache walks the registered playlists and calls
 * getFullMediaItems(null) on each to fill them ahead of use.
 */
package org.galbetec.util.tv;

import java.util.Vector;

import org.galbetec.data.MediaPlayList;
import org.galbetec.util.VideoWebModule;

public class EmissionTVModule extends VideoWebModule {

    /**
     * Created when the class loads; shareInstance always returns this same object.
     */
    static EmissionTVModule instance = new EmissionTVModule();

    public static EmissionTVModule shareInstance() {
        return instance;
    }

    protected void initPlaylists() {

        addPlaylist(new CanalPlusPlaylist.Guignol());
        addPlaylist(new CanalPlusPlaylist.Zapping());
        addPlaylist(new CanalPlusPlaylist.SAV());
        addPlaylist(new CanalPlusPlaylist.Groland());
        addPlaylist(new CanalPlusPlaylist.BoiteAQuestion());
        addPlaylist(new CanalPlusPlaylist.LeMeilleur());
        addPlaylist(new CanalPlusPlaylist.Pepites());
        addPlaylist(new JTPlaylist());
        addPlaylist(new MeteoPlaylist());
    }

    public void initCache() {
        // Reads the playlists of the shared instance, not of this, so calling it on any other
        // instance still fills the shared one.
        Vector playlisttv = shareInstance().getPlaylists();
        for (int i = 0; i < playlisttv.size(); i++) {
            MediaPlayList playlist = (MediaPlayList) playlisttv.get(i);
            playlist.getFullMediaItems(null);
        }
    }
}
