package org.galbetec.recorder;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.galbetec.data.Film;
import org.galbetec.data.FreeBoxTV;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.database.HPDB;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.XstreamFixedDomDriver;

/**
 * Singleton holding the scheduled records. Observers are notified after every add, remove, start
 * and stop. The list is persisted to records.xml in the user home.
 */
public class RecorderManager extends Observable {

	private static RecorderManager INSTANCE=null;

	/**
	 * Fournit l'unique instance autorisée de RecorderManager (Singleton).
	 */
	public static synchronized RecorderManager shareInstance(){
		// The constructor loads records and may schedule timer tasks. A task that fires early
		// calls shareInstance() and blocks on this lock until INSTANCE is assigned.
		if(INSTANCE==null){
			File directory=IOUtil.getHPUserHome();
			INSTANCE = new RecorderManager(new File(directory,"records.xml"));

		}
		return INSTANCE;
	}

	// list of scheduled records
	private Vector<TVRecord> records;

	private transient File saveFile;
	
	private transient Timer timer;
	private transient Hashtable<TVRecord,TimerTask> tasks;

	// constructeur privé
	private RecorderManager(File saveFile){
		records = new Vector<TVRecord>();
		this.saveFile = saveFile;

		// Daemon timer, so pending recordings never keep the JVM alive on their own.
		timer = new Timer(true);
		tasks = new Hashtable<TVRecord,TimerTask>();

		// A failed load is only logged, and the manager starts with an empty list.
		try {
			load();
		} catch (Exception e) {
			System.out.println("Erreur lors du chargement des enregistrements depuis "+this.saveFile.getAbsolutePath()+": "+e.getMessage());
		}
	}
	
	  // chargement depuis un fichier au format XML
    @SuppressWarnings("unchecked")
	private void load() throws Exception{
        if(saveFile!=null && saveFile.exists()){
            XStream xstream = getXstream();
            InputStream stream = new FileInputStream(saveFile);
            // This local list shadows the field. Each entry goes through addRecord, so it is moved
            // to its next occurrence, re-titled and rescheduled. Entries whose start has passed
            // are dropped and vanish from the file at the next save().
            Vector<TVRecord> records =  (Vector<TVRecord>) xstream.fromXML(stream);
            stream.close();
            
            
            for(int i=0;i<records.size();i++){
                TVRecord record  = records.get(i);
                
                addRecord(record);
            }
        }
    }

    // sauvegarde dans un fichier au format XML
    public void save() throws IOException{
    	if(saveFile!=null){
        	IOUtil.saveXML(getXstream(), saveFile, records); 
    	}    	
    }
    
    private static XStream getXstream(){
        XStream xstream = new XStream(new XstreamFixedDomDriver());
        xstream.allowTypesByWildcard(new String[] { "org.galbetec.**" });
        
        // alias XML des classes enregistrées
        xstream.alias("records-database", Vector.class);
        xstream.alias("TVRecords", TVRecord.class);
        
        return xstream;
    }

	// vérifie qu'un enregistrement peut être planifié
	// l'enregistrement ne doit pas en chevaucher un autre
	public boolean canAddRecord(TVRecord record){
		return canAddRecord(record, null);
	}

	// replaced: the record that an edit replaces, left out of the overlap check
	public boolean canAddRecord(TVRecord record, TVRecord replaced){
		
		// A record may start and stop at the same minute. Only a start after the stop is rejected.
		if(record.getStartDate().after(record.getStopDate())) return false;
		if(record.getStartDate().before(new Date()) && VLCRecorder.shareInstance().isRecording()) return false;
		if(getFreeBoxTV(record)==null) return false;
		
		for(int i=0;i<records.size();i++){
			TVRecord lrecord = (TVRecord)records.get(i);
			if(lrecord == replaced) continue;
			if(record.getStartDate().equals(lrecord.getStartDate())) return false;
			if(record.getStartDate().before(lrecord.getStopDate()) && record.getStopDate().after(lrecord.getStartDate())) return false;
		}

		return true;
	}
	
	// planifie un enregistrement
	public void addRecord(TVRecord record){
		if(record==null) return;
		// make sure the date is valid
		record.computeNextDate(false);

		// Past starts are dropped silently, with no notification.
		if(record.getStartDate().before(new Date())) return;
		
		// mettre à jour le titre de l'enregistrement
		record.guessTitle(getFreeBoxTV(record));
		try{
			TimerTask task = new StartRecordTask(record);
			
			tasks.put(record, task);
	
			Calendar date = Calendar.getInstance();
	        date.setTime(record.getStartDate());
	        // The start task fires VLC_REC_PRETIME minutes early. For example, a 20:00 start with
	        // a pretime of 5 fires at 19:55.
	        date.add(Calendar.MINUTE, -HPConf.getInt(HPConf.VLC_REC_PRETIME));
	    
	        timer.schedule(task, date.getTime());
	        // Appended only after schedule() succeeded. On failure the exception is rethrown to
	        // the caller.
	        records.addElement(record);
	        
	        setChanged();
	        notifyObservers();
		} catch (RuntimeException e) {
			System.out.println("addRecord Error:"+e.getMessage());
			System.out.println(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date())+" Unable to shedule Record "+record);
			throw e;
		}
	}
	
	// annule un enregistrement
	public void removeRecord(TVRecord record){
		if(record==null) return;
		// vérifier que l'on a cet enregistrement
		int index = records.indexOf(record);
		if(index==-1) return;
		
		// annuler le timmer
		TimerTask task = tasks.get(record);
		tasks.remove(record);
		// The map holds the pending start task, or the stop task once recording began, so this
		// cancels whichever is pending.
		if(task != null) task.cancel();
		
		// arreter l'enregistrement courant si c'est le cas
		if(record==getCurrent()){
			stopRecord();
			// a periodic record may have been rescheduled by stopRecord
			task = tasks.remove(record);
			if(task != null) task.cancel();
		}
		
		// supprimer l'enregistrement
		records.removeElement(record);

		setChanged();
		notifyObservers();
	}
	
	public Vector<TVRecord> getRecords(){
		return records;
	}
	
	// enregistrement courant (il doit  y en avoir un seul qui soit actif)
	
	// lancer un enregistrement
	TVRecord current = null;
	public void startRecord(TVRecord record){
		// When VLC is busy the start is skipped, but the record stays in the list.
		if(VLCRecorder.shareInstance().isRecording()){
			System.out.println(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date())+" - VLCRecorder is already recording ... can not start record "+record);
			return;
		}else {
			System.out.println(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date())+" - VLCRecorder is starting "+record);
		}
		
		// faire l'enregistrement avec VLC
		FreeBoxTV fv = getFreeBoxTV(record);
		// The file name is the title with spaces replaced by underscores, so guessTitle must have
		// set a title.
		String filename = record.getTitle().replaceAll(" ", "_")+VLCRecorder.getFileExtension();
		String recpath = new File(IOUtil.getRecordPath(),filename).getAbsolutePath();
		
		try {
			VLCRecorder.shareInstance().startRecord(fv, recpath);
			this.setCurrent(record);
		} catch (Exception e) {
			System.out.println("Impossible to start record");
			System.out.println(e);
			this.removeRecord(record);
			return;
		}
		
		
		// planifier l'arrêt à la fin
		TimerTask task = new StopRecordTask();
		// Replaces the start task with the stop task, so removeRecord cancels the stop.
		tasks.put(record, task);
		Calendar date = Calendar.getInstance();
        date.setTime(record.getStopDate());
        // The stop is delayed by VLC_REC_POSTTIME minutes. For example, a 21:00 stop with a
        // posttime of 10 fires at 21:10.
        date.add(Calendar.MINUTE, HPConf.getInt(HPConf.VLC_REC_POSTTIME));
        timer.schedule(task, date.getTime());
	
        this.current = record;
        
        setChanged();
        notifyObservers();
	}
	
	/**
	 * Requires a current record. New times in the past are ignored. The new stop fires at exactly
	 * the given time, without the posttime margin.
	 */
	public void changeCurrentEnd(Date time){
		if(time.before(new Date())) return;
		TimerTask task = tasks.get(getCurrent());
		if(task!=null) task.cancel();
		getCurrent().setStopDate(time);
		
		task = new StopRecordTask();
		tasks.put(getCurrent(), task);
		timer.schedule(task, getCurrent().getStopDate());
		
	}
	
	
	public FreeBoxTV getFreeBoxTV(TVRecord record) {
		
		// la liste des chaînes n'est pas encore initialisée
		if (MultiMediaManager.shareInstance().getFBTVManager().getMediaItems().size()==0){
			MediaManager.setCurrentMediaManager(MultiMediaManager.shareInstance().getFBTVManager());
		}	
		
		for (int i = 0; i < MultiMediaManager.shareInstance().getFBTVManager().getMediaItems().size(); i++) {
			
			FreeBoxTV tv = (FreeBoxTV) MultiMediaManager.shareInstance().getFBTVManager().getMediaItems().get(i);
			String channel = tv.getChannel();
			
			// compléter le numéro de chaîne par des zéros
			// jusqu'à la longueur du numéro de la chaîne comparée
			String rchannel = record.getChannel();
			// Zero-pads the record's channel to the list entry's length. Record "2" matches "002".
			// A longer record number is never shortened, so "0002" does not match "02". The first
			// match wins, and null means no channel matches.
			while (rchannel.length() < channel.length()) {
				rchannel = "0" + rchannel;
			}
			
			if (rchannel.equals(channel) ) {
				return tv;
			}

		}
		
		return null;
	}
	
	// arrêter un enregistrement
	public void stopRecord(){
		// Nothing is cleared when VLC is idle, so the current record stays set.
		if(!VLCRecorder.shareInstance().isRecording()){
			System.out.println(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date())+" - VLCRecorder is not recording ... can not stop");
			return;
		}else {
			System.out.println(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date())+" - VLCRecorder is stoping");
		}
		// utiliser VLC pour arrêter l'enregistrement
		
		String path = VLCRecorder.shareInstance().getRecordFile();
		VLCRecorder.shareInstance().stopRecord();

		TVRecord current = this.getCurrent();
		
		if(current!=null){
			// Immediate records get their real end time and a rebuilt title before the file is
			// renamed.
			if(current.getTypeEnregistrement()==TVRecord.ENREGISTREMENT_IMMEDIAT){
				Calendar date = Calendar.getInstance();		
				//Changer la stopdate, afin de placer le bon temps du pogramme		
				
				current.setStopDate(date.getTime());
				current.guessTitle(current.getFreeboxTV());
				
				//Renomer le fichier en .mpeg
				File tempfile = new File(path);				
				
				if (tempfile.exists()){
					File directory =tempfile.getParentFile();
					File renamed = new File(directory, current.getTitle()+".mpeg");
					if (tempfile.renameTo(renamed)) path = renamed.getAbsolutePath();
					
				}				
			} 
		}
		// Création d'un objet Film dans la base
		Film film  = new Film();
		
		film.setPath(path);
		film.setTitle(this.getCurrent().getTitle());
		
		try {
			HPDB.insertMedia(film);
			
			//insertion dans les films de l'enregistrement
			MediaPlayList playlist = HPDB.readPlaylist(Film.class,"Mes Enregistrements");
			if (playlist == null) {
				// créer la playlist si elle n'existe pas
				playlist = new MediaPlayList();
				playlist.setName("Mes Enregistrements");
				playlist.setAutomatic(true);
			}
			playlist.addMediaItem(film);
			HPDB.updatePlaylist(playlist, Film.class);
		} catch (Exception e) {
			// A database failure is only logged, and cleanup of the current record still runs.
			System.out.println("Error in insert Record in Database.");
		}
		
		
		// supprimer l'enregistrement courant
		setCurrent(null);
		removeRecord(current);
		// le replannifier si c'est périodique
		if(current.getPeriodicity()>0 && current.computeNextDate(true)){
			addRecord(current);
		}
		
		setChanged();
		notifyObservers();
	}

	public TVRecord getCurrent() {
		return current;
	}

	public void setCurrent(TVRecord current) {
		this.current = current;
	}
	
	
	/**
	 * Runs on the timer thread and goes through the singleton.
	 */
	private static class StartRecordTask extends TimerTask{
		private TVRecord record;
		public StartRecordTask(TVRecord record){
			this.record = record;
		}
		public void run(){
			RecorderManager.shareInstance().startRecord(record);
		}
	}

	private static class StopRecordTask extends TimerTask{
		public StopRecordTask(){
		}
		public void run(){
			RecorderManager.shareInstance().stopRecord();
			
			// The shutdown option is one-shot. It is reset and saved before shutting down, so the
			// next session does not power off again.
			if (HPConf.getBool(HPConf.OPTIONS_RECAUTOSTOPCOMPUTER)) {
				HPConf.set(HPConf.OPTIONS_RECAUTOSTOPCOMPUTER, false);
				HPConf.saveSilently();
				
				try {
					IOUtil.shutdownComputer();
				} catch (Exception e) {
					System.out.println("Error to shutdownComputer");
					e.printStackTrace();
				}
			}			
		}
	}
	
}
