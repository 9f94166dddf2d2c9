/*
 * Keeps the user's streamed-music playlists. Every .xml file in a musicstream_db folder in the
 * application's user home is loaded when the single shared instance is created, and each playlist
 * is written back to a file named by its key. Playlists are stored with XStream, and removing one
 * also deletes its file. Searching delegates to VattozProvider. The nested playlist type keeps a
 * Vector of Music entries, and its add methods skip any Music whose GUID is already present.
 */
package org.galbetec.util.mod;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.Iterator;
import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.Music;
import org.galbetec.data.PlayListManager;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.IOUtil;
import org.galbetec.util.XstreamFixedDomDriver;

public class MusicStreamModule extends PlayListManager {

	/**
	 * The instance is created eagerly at class load, so the playlist files are read once, on first
	 * use of the class.
	 */
	static MusicStreamModule instance = new MusicStreamModule();
	
	public static MusicStreamModule shareInstance() {
		return instance;
	}

	protected MusicStreamModule() {
		initPlaylists();
	}

	private File getSeekpodDB() {
		File dir = new File(IOUtil.getHPUserHome(), "musicstream_db");

		// The folder is created on demand so that reads and saves find it.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	protected void initPlaylists() {
		try {
			File dir = getSeekpodDB();

			File[] files = dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".xml");
				}
			});

			// listFiles returns null if the folder cannot be listed, which the loop guard handles;
			// files that fail to parse are skipped.
			for (int f = 0; files != null && f < files.length; f++) {
				MusicStreamPlaylist playlist = readPlaylist(files[f]);
				if (playlist != null) {
					addPlaylist(playlist);
				}
			}
		} catch (Exception e) {
			System.out.println("MusicStreamModule initPlaylists error:" + e.getMessage());
		}
	}

	public Vector<MediaItem> search(String pattern){
		VattozProvider provider = new VattozProvider();
		Vector<MediaItem> musics = new Vector<MediaItem>();
		// A max of -1 is passed, and the result is whatever the provider appended before
		// returning.
		provider.getPlaylist(musics,pattern,-1);
		return musics;
	}

	@Override
	public MediaPlayList createPlayList() {
		return new MusicStreamPlaylist();
	}

	public Vector<MediaItem> getAllMedias() {
		Vector<MediaItem> allmedias = new Vector<MediaItem>();
		for (int i = 0; i < getPlaylists().size(); i++) {
			MusicStreamPlaylist playlist = (MusicStreamPlaylist) getPlaylists().get(i);
			Vector<Music> medias = playlist.getMedias();
			Iterator<Music> iterator = medias.iterator();
			while (iterator.hasNext()) {
				Music music = (Music) iterator.next();
				allmedias.add(music);
			}
		}
		return allmedias;
	}

	@Override
	public void removePlaylist(MediaPlayList playlist) {
		super.removePlaylist(playlist);
		// The file name is rebuilt from the playlist's key, so the key must not change between
		// saving and removing.
		File file = new File(getSeekpodDB(), ((MusicStreamPlaylist) playlist).getFileKey() + ".xml");
		file.delete();
	}

	private MusicStreamPlaylist readPlaylist(File file) {
		try {
			XStream xstream = new XStream(new XstreamFixedDomDriver());
			// Deserialization is limited to types under org.galbetec, and the same aliases as in
			// savePlaylist let the saved files be read back.
			xstream.allowTypesByWildcard(new String[] { "org.galbetec.**" });
			xstream.alias("PlayList", MusicStreamPlaylist.class);
			xstream.alias("Music", Music.class);

			FileInputStream stream = new FileInputStream(file);
			MusicStreamPlaylist playlist = (MusicStreamPlaylist) xstream.fromXML(stream);
			stream.close();
			return playlist;
		} catch (Exception e) {
			System.out.println("MusicStreamModule readPlaylist error:" + e.getMessage());
			return null;
		}
	}

	public boolean savePlaylist(MusicStreamPlaylist playlist) {
		try {
			XStream xstream = new XStream(new XstreamFixedDomDriver());
			xstream.allowTypesByWildcard(new String[] { "org.galbetec.**" });
			xstream.alias("PlayList", MusicStreamPlaylist.class);
			xstream.alias("Music", Music.class);

			File file = new File(getSeekpodDB(), playlist.getFileKey() + ".xml");
			IOUtil.saveXML(xstream, file, playlist);
			return true;
		} catch (Exception e) {
			System.out.println("MusicStreamModule savePlaylist error:" + e.getMessage());
			return false;
		}
	}

	public boolean saveAllPlaylist() {
		// Each save is attempted even if an earlier one fails; errors are only printed, and the
		// method returns true either way.
		for (int i = 0; i < getPlaylists().size(); i++) {
			MusicStreamPlaylist playlist = (MusicStreamPlaylist) getPlaylists().get(i);
			savePlaylist(playlist);
		}
		return true;
	}

	public static class MusicStreamPlaylist extends MediaPlayList {
		private Vector<Music> medias = new Vector<Music>();

		/**
		 * Key naming this playlist's XML file, generated from the current time in milliseconds
		 * when a new playlist is made.
		 */
		private String filekey = GUIDGenerator.makeGUID(Long.toString(System.currentTimeMillis()));

		public MusicStreamPlaylist() {
			setAutomatic(false);
		}

		@Override
		public Vector<MediaItem> getFullMediaItems(MediaManager mm) {
			Vector<MediaItem> items = new Vector<MediaItem>();
			Iterator<Music> iterator = medias.iterator();
			while (iterator.hasNext()) {
				Music music = (Music) iterator.next();
				items.add(music);
			}

			return items;
		}

		@Override
		public void addMediaItem(MediaItem item) {
			// Duplicates are detected by GUID, so adding a track that is already present leaves
			// the list unchanged.
			Iterator<Music> iterator = medias.iterator();
			while (iterator.hasNext()) {
				Music media = (Music) iterator.next();
				if (media.getGUID().equals(item.getGUID())) {
					return;
				}
			}

			medias.add((Music) item);
		}

		@Override
		public void insertMediaItem(MediaItem item) {
			Iterator<Music> iterator = medias.iterator();
			while (iterator.hasNext()) {
				Music media = (Music) iterator.next();
				if (media.getGUID().equals(item.getGUID())) {
					return;
				}
			}

			// Unlike addMediaItem, this places a new track at the front.
			medias.insertElementAt((Music) item, 0);
		}


		public void addMusic(Music music) {
			Iterator iterator = medias.iterator();
			while (iterator.hasNext()) {
				MediaItem item = (MediaItem) iterator.next();
				if (item.getGUID().equals(music.getGUID())) {
					return;
				}
			}

			medias.add(music);
		}

		@Override
		public void removeMediaItem(String refs) {
			Iterator iterator = medias.iterator();
			while (iterator.hasNext()) {
				MediaItem item = (MediaItem) iterator.next();
				// Returning right after the removal keeps the iterator from being used on the
				// changed Vector, which would throw a ConcurrentModificationException. Only the
				// first match is removed.
				if (item.getGUID().equals(refs)) {
					medias.remove(item);
					return;
				}
			}
		}

		public Vector<Music> getMedias() {
			// The live Vector is returned, so changes made by callers alter the playlist itself.
			return medias;
		}

		public void setMedias(Vector<Music> medias) {
			this.medias = medias;
		}

		public String getFileKey() {
			return filekey;
		}
	}
}
