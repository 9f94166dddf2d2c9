/*
 * Base for programme sources. A subclass hands a MessageFormat url template to the constructor,
 * then sets title, icon, days available, stream count and broadcast type; its link methods fill
 * the placeholders with yyMMdd dates and wrap each result in an EmissionLink. Link arrays are
 * sized nbDaysAvailable * nbFlux, each broadcast day taking nbFlux consecutive slots.
 */
package org.galbetec.util.tv.emission;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class Emission {

	/**
	 * from is a starting day offset for the daily subclasses.
	 */
	public abstract EmissionLink[] getProgramsLinks(int from);

	/**
	 * In the subclasses, i is a day offset of 0 or below, and the result is nbFlux links or null
	 * when that day has none.
	 */
	public abstract EmissionLink[] getProgramLinkForDayMinus(int i);

	public abstract EmissionLink getProgramLinkForLastWeek();

	public abstract boolean displayTodayEmission();

	/**
	 * Static, so one formatter is shared by every Emission.
	 */
	protected static final SimpleDateFormat df = new SimpleDateFormat("yyMMdd");

	protected static final SimpleDateFormat dayFormat = new SimpleDateFormat("Edd");

	protected static final SimpleDateFormat dayFormatLong = new SimpleDateFormat("EE dd");

	public static final int EMISSION_HEBDOMADAIRE = 1;

	public static final int EMISSION_QUOTIDIENNE = 2;

	public static final int DIFFUSION_NON_DEFINIE = -1;

	public static final String EMISSION_IN_SESSION = "emissionInSession";

	/**
	 * Streams per broadcast day.
	 */
	private int nbFlux = 1;

	/**
	 * Stays DIFFUSION_NON_DEFINIE until a subclass calls setTypeEmission.
	 */
	private int typeEmission = DIFFUSION_NON_DEFINIE;

	protected MessageFormat urlMF = null;

	public String title = null;

	/**
	 * now and yesterday are taken once in the url constructor and are not updated here.
	 */
	protected Calendar now = null;

	protected Calendar yesterday = null;

	public String iconeURL = null;

	public int nbDaysAvailable = -1;

	/**
	 * Leaves urlMF null, so link methods that format it cannot run after this constructor.
	 */
	protected Emission() {
	}

	protected Emission(String url) {
		this.urlMF = new MessageFormat(url);
		now = Calendar.getInstance();
		yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getNbDaysAvailable() {
		return nbDaysAvailable;
	}

	public void setNbDaysAvailable(int nbDaysAvailable) {
		this.nbDaysAvailable = nbDaysAvailable;
	}

	public int getNbFlux() {
		return nbFlux;
	}

	public void setNbFlux(int nbFlux) {
		this.nbFlux = nbFlux;
	}

	public int getTypeEmission() {
		return typeEmission;
	}

	public void setTypeEmission(int typeEmission) {
		this.typeEmission = typeEmission;
	}

	public String getIconeURL() {
		return iconeURL;
	}
	
	public void setIconeURL(String iconeURL) {
		this.iconeURL = iconeURL;
	}
}
