/*
 * Records one error. creationErreur checks the arguments, and the private constructor fills the
 * fields, takes the caller's class, method and line from a fresh stack trace, and registers itself
 * with ErreursManager. The id, built from caller class, method and exception class, drives equals,
 * which the manager uses to count repeats instead of storing duplicates. toDebugString formats all
 * fields plus the exception's stack trace.
 */
package org.galbetec.errors;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class Erreur {

	/**
	 * ErreursManager raises its tray alert only for a gravite of at least ERROR (4).
	 */
	public static final int UNDEFINED = 0;
	public static final int INFO = 1 ;
	public static final int WARNING = 2 ;
	public static final int ERROR = 4 ;
	
	/**
	 * La description de l'erreur pour l'utilisateur
	 */
	private String errorLabel ;
	
	/**
	 * la classe d'ou est parti l'erreur (ou la ligne si possible)
	 */
	private String className ;
	private String methodName;
	
	private int lineNumber ;
		
	/**
	 * l'exception génératrice
	 */
	private Exception exceptionOccured ;
	
	/**
	 * La cause de l'erreur
	 */
	private Cause cause;

	private int gravite ;
	
	private String id ;
	
	private int numberOfTime ;
	private boolean bShowError ;
	
	private Erreur (){
		
	}
	
	/**
	 * Returns without recording anything when the label is null or empty, the cause is null or the
	 * severity is UNDEFINED. A null exception is accepted.
	 */
	public static void creationErreur(String el,Exception e,Cause c,int g,boolean l){
		if ((el == null)||el.equals(""))
			return;
		if ( c == null)
			return ;
		if ( g == UNDEFINED)
			return ;
		new Erreur(el,e,c,g,l);
	}
	
	private Erreur(String el,Exception e,Cause c,int g,boolean l){
		this.setErrorLabel(el);
		// This must run before extractStack, because the id reads the exception's class and a null
		// exception has just been replaced.
		this.setExceptionOccured(e);
		this.cause = c ;
		extractStack(new Throwable());
		this.gravite = g ;
		// The count starts at 1 and grows only when the manager finds an Erreur with the same id.
		this.numberOfTime = 1 ;
		this.bShowError = l;
		// tenir informé le gestionnaire d'erreurs 
		ErreursManager.shareInstance().addError(this);
	}
	
	private void extractStack(Throwable t){
        StackTraceElement[] st = t.getStackTrace();
        // Frame 0 is the constructor and frame 1 is creationErreur, so frame 2 is the code that
        // called creationErreur.
        this.lineNumber = st[2].getLineNumber();
        this.className = st[2].getClassName();
        this.methodName = st[2].getMethodName();
        // For example, "a.Foo:load:java.io.IOException". Two errors from the same method with the
        // same exception class share an id, whatever their label or line.
        this.id = this.className+":"+this.methodName+":"+this.exceptionOccured.getClass().getName();
        
	}
	
	/**
	 * @return the errorLabel
	 */
	public String getErrorLabel() {
		return errorLabel;
	}

	/**
	 * @param errorLabel the errorLabel to set
	 */
	public void setErrorLabel(String errorLabel) {
		this.errorLabel = errorLabel;
	}
	
	public String toDebugString(){
		String retour = "Erreur "+this.id+" ("+this.numberOfTime+" fois)\n" ;
		retour+= "Classe : "+this.className+"\n" ;
		retour+= "   méthode : "+this.methodName+" (ligne "+this.lineNumber+")\n" ;
		retour+= "   erreur : "+this.errorLabel+"\n" ;
		String messageExc = this.exceptionOccured.getMessage();
		if ( messageExc == null )
			messageExc = "non définie";
		retour+= "   exception "+messageExc+"\n" ;
		
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter( result );
		this.exceptionOccured.printStackTrace( printWriter );
		retour+= "       "+result.toString();
		return retour;
	}

	/**
	 * @param exceptionOccured the exceptionOccured to set
	 */
	private void setExceptionOccured(Exception exceptionOccured) {
		this.exceptionOccured = exceptionOccured;
		if (this.exceptionOccured == null)
			this.exceptionOccured = new Exception("Aucun message d'exception relevé");
	}


	
	public void incrementNumberOfTime(){
		this.numberOfTime++;
	}
	
	/**
	 * @return the cause
	 */
	public Cause getCause() {
		return cause;
	}

	/**
	 * @return the gravite
	 */
	public int getGravite() {
		return gravite;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the numberOfTime
	 */
	public int getNumberOfTime() {
		return numberOfTime;
	}

	/**
	 * The Erreur parameter makes this an overload of Object.equals; it matches where callers pass
	 * an Erreur, as the manager's loops do.
	 */
	public boolean equals( Erreur e){
		return this.id.equals(e.getId()); 
	}
	
	public boolean messageCanBeShown(){
		return this.bShowError;
	}
}
