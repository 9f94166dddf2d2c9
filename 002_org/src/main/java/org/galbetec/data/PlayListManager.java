/*
 * Keeps named playlists in memory, giving each a numeric id and keeping names unique on add.
 * Lookups, merges and item removal all walk the same Vector. getPlaylists sorts that Vector in
 * place before handing it out, so callers share the manager's own list and can change it.
 */
package org.galbetec.data;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class PlayListManager {

    private Vector<MediaPlayList> playlists = new Vector<MediaPlayList>();

    public void release() {
        this.playlists.clear();
    }

    /**
     * Returns one more than the highest id held, so an empty list gives 1, and ids 3 and 7 give 8.
     */
    private int getNewID() {
        int id = 0;
        for (int i = 0; i < playlists.size(); i++) {
            MediaPlayList playList = (MediaPlayList) playlists.elementAt(i);
            id = Math.max(id, playList.getId());
        }
        return id + 1;
    }


    public void addPlaylist(MediaPlayList playlist) {
        // Id 0 means unassigned. The id is set even when a playlist of the same name blocks the
        // add below.
        if (playlist.getId() == 0) {
            playlist.setId(getNewID());
        }
        if (this.getMediaPlayList(playlist.getName()) == null) {
            playlists.addElement(playlist);
        }

    }

    public void removePlaylist(MediaPlayList playlist) {
        playlists.removeElement(playlist);
    }

    public Vector<MediaPlayList> getPlaylists() {
        // Sorting is case-insensitive by name and changes the stored order itself.
        Collections.sort(this.playlists, new Comparator<MediaPlayList>() {
            public int compare(MediaPlayList o1, MediaPlayList o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }

        });

        return playlists;
    }

    public void setPlaylists(Vector<MediaPlayList> playlists) {
        this.playlists = playlists;
    }

    public void addPlaylists(Vector<MediaPlayList> playlists) {
        for (int i = 0; i < playlists.size(); i++) {
            MediaPlayList playList = (MediaPlayList) playlists.elementAt(i);
            boolean found = false;
            for (int p = 0; p < this.playlists.size(); p++) {
                MediaPlayList lplayList = (MediaPlayList) this.playlists.elementAt(p);
                // Names are compared case-sensitively, and each existing playlist of that name
                // receives the incoming items.
                if (playList.getName().equals(lplayList.getName())) {
                    found = true;
                    lplayList.setMediaItems(playList.getMediaItems());
                }
            }
            if (!found) {
                // Unmatched playlists are appended as they are, without any id assignment.
                this.playlists.add(playList);
            }
        }
    }


    public MediaPlayList getMediaPlayList(String playlistname) {
        for (int i = 0; i < playlists.size(); i++) {
            MediaPlayList playList = (MediaPlayList) playlists.elementAt(i);
            if (playList.getName().equals(playlistname)) {

                return playList;
            }
        }
        return null;
    }


    public void removeMediaItem(MediaItem mediaItem) {
        if (mediaItem != null) {
            for (int i = 0; i < playlists.size(); i++) {
                MediaPlayList playList = (MediaPlayList) playlists.elementAt(i);
                // Items are removed by GUID from every playlist; a null item does nothing.
                playList.removeMediaItem(mediaItem.getGUID());
            }
        } else {
            return;
        }
    }

    public MediaPlayList getDefaultPlayList() {
        // The default playlist is created and registered on first request, so later calls return
        // the same object.
        MediaPlayList playList = getMediaPlayList("Ma sélection");

        if (playList == null) {
            playList = new MediaPlayList();
            playList.setName("Ma sélection");
            this.addPlaylist(playList);
        }
        return playList;
    }

    public MediaPlayList createPlayList() {
        return new MediaPlayList();
    }

}
