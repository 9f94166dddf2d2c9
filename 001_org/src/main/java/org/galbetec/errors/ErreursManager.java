package org.galbetec.errors;

import java.util.ArrayList;

import org.galbetec.ihm.SystrayMenu;
import org.galbetec.ihm.error.RapportDialogue;
import org.galbetec.util.HPConf;

/**
 * Collects errors twice: the current list shown to the user and a cumulative one since startup.
 */
public class ErreursManager {
	
	/**
	 * Lazy singleton with no synchronization.
	 */
	private static transient ErreursManager instance = null ;
	
	private static transient ArrayList<Erreur> messages = null;
	private static transient ArrayList<Erreur> messagesFromBeginning = null;
	
	public static ErreursManager shareInstance(){
		if ( instance == null )
			instance = new ErreursManager(); 
		return instance ;
	}
	
	public boolean hasMessages(){
		if ( ErreursManager.messages.size()>0)
			return true;
		return false;
	}
	
	private ErreursManager(){
		ErreursManager.messages = new ArrayList<Erreur>();
		ErreursManager.messagesFromBeginning = new ArrayList<Erreur>();
	}

	public void addError(Erreur e){
		// When error handling is disabled in configuration, errors are neither counted nor shown.
		if(HPConf.getBool(HPConf.SERVICES_GESTION_ERREURS)== false)
			return ;
		if ((e==null)||(ErreursManager.messages==null))
			return ;
		// regarder si on toruve pas déjà cette erreur, dans ce cas on incrémente juste le nombre
		// de fois ou elle s'est produite
		boolean add = true ;
		Erreur dejaIncrementee = null ;
		for(int i=0;i < ErreursManager.messages.size() ;i++){
			Erreur err = messages.get(i);
			// Duplicates by id only increment the existing entry's count; the new Erreur is
			// discarded.
			if (err.equals(e)){
				err.incrementNumberOfTime();
				dejaIncrementee = err;
				add = false;
			}
		}
		if ( add )
			ErreursManager.messages.add(e);
		
		
		// même chose pour les messages depuis le début
		add = true ;
		for(int i=0;i < ErreursManager.messagesFromBeginning.size() ;i++){
			Erreur err = messagesFromBeginning.get(i);
			if (err.equals(e)){
				// When the same object sits in both lists, its count is incremented only once per
				// repeat.
				if (err != dejaIncrementee)
					err.incrementNumberOfTime();
				add = false;
			}
		}
		if ( add )
			ErreursManager.messagesFromBeginning.add(e);
		
		
		// Compares against 4, so only ERROR-level entries light the systray indicator.
		if (e.getGravite() >= Erreur.ERROR){
			SystrayMenu.showHasErrors();
		}
	}
	
	
	public void showErrorsForUser(){
		
		new RapportDialogue();
	}



	/**
	 * @return the messagesFromBeginning
	 */
	public static ArrayList<Erreur> getErrorsFromBeginning() {
		return messagesFromBeginning;
	}
}
