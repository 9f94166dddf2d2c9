/*
 * TVRecord holds one scheduled recording: a channel, start and stop kept as yyyyMMddHHmm strings,
 * a weekday bitmask for repetition, a title and a recording type. The Date, Calendar and hour
 * getters parse those strings on every call and return null or "" when parsing fails; the Date
 * setters format back into the same strings. computeNextDate moves a periodic record to its next
 * active weekday while keeping its start and stop hour and minute. guessTitle builds the title
 * from the XMLTV guide for the channel, or from the record's own dates and length when the guide
 * has no match.
 */
package org.galbetec.recorder;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.galbetec.data.FreeBoxTV;
import org.galbetec.util.IOUtil;
import org.galbetec.util.XMLTV;
import org.galbetec.util.XMLTVChannel;
import org.galbetec.util.XMLTVProgram;

public class TVRecord {

	/**
	 * Day flags take one bit each, Monday in bit 0 up to Sunday in bit 6, and are combined with
	 * OR; for example MONDAY|FRIDAY is 0x11, which is 17. ONETIME, 0, means no repetition.
	 */
	public static final int ONETIME = 0x00;
	public static final int MONDAY = 0x01;
	public static final int TUESDAY = 0x02;
	public static final int WEDNESDAY = 0x04;
	public static final int THURSDAY = 0x08;
	public static final int FRIDAY = 0x10;
	public static final int SATURDAY = 0x20;
	public static final int SUNDAY = 0x40;
	
	public static final int PROGRAMMATION_MANUELLE=0;
	public static final int PROGRAMMATION_GUIDE=1;
	public static final int ENREGISTREMENT_IMMEDIAT=2;
	
	
	/**
	 * Pads to at least two digits, so 5 gives "05" and 45 gives "45"; getFormattedLength uses it
	 * for minutes and seconds.
	 */
	public static String format(int number) {  
	    DecimalFormat df = null;  
	        df = new DecimalFormat("00");  
	    return df.format(number);  
	}
	
	/**
	 * Both date strings must be in yyyyMMddHHmm form. If the start falls after the stop, the stop
	 * moves one day later; a start at 23h30 with a stop at 00h45 on the same day becomes a stop at
	 * 00h45 on the next day.
	 */
	public static TVRecord makeRecord(String channel, String startDate, String stopdate, int te){
		TVRecord record = new TVRecord();
		record.setChannel(channel);
		record.setStart(startDate);
		record.setStop(stopdate);
		record.setTypeEnregistrement(te);
		// si le début est après la fin, la fin est le lendemain
		if(record.getStartDate().after(record.getStopDate())){
			Calendar cal = Calendar.getInstance();
			cal.setTime(record.getStopDate());
			cal.add(Calendar.DAY_OF_MONTH, 1);
			record.setStop(datef.format(cal.getTime()));
			
		}
		return record;
	}
	
	private String channel;
	// start date in format yyyyMMddHHmm
	private String startDate;
	// stop date in format yyyyMMddHHmm
	private String stopDate;
	
	/**
	 * 0 makes the record one-time; otherwise the value is an OR of the day flags, read by
	 * isActiveOnDay.
	 */
	private int periodicity  = 0;
	
	// nom de l'enregistrement
	private String title;
	
	private int typeEnregistrement;
	
	/**
	 * Set only by guessTitle, so it stays null until guessTitle has run with a non-null channel.
	 */
	private FreeBoxTV freeboxTV= null;
	public FreeBoxTV getFreeboxTV() {
		return freeboxTV;
	}

	private static final transient SimpleDateFormat datef = new SimpleDateFormat("yyyyMMddHHmm");
	private static final transient SimpleDateFormat ddatef = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Produces strings such as "21h05". These are zero-padded 24-hour values, so comparing them as
	 * strings in computeNextDate orders them by time of day.
	 */
	private static final transient SimpleDateFormat hdatef = new SimpleDateFormat("HH'h'mm");
	/**
	 * Does nothing when the start, stop or channel is null. For the immediate type, a title other
	 * than "temp" is replaced by "temp". A later call, once the title is "temp", builds the dated
	 * title.
	 */
	public void guessTitle(FreeBoxTV fbTV){
		if(startDate == null || stopDate == null || fbTV ==null){
			
			System.out.println("Un des parametres n'est pas renseigne");
			return;
		}
		freeboxTV=fbTV;
		XMLTVChannel xmltvChannel = XMLTV.loadChannel(XMLTV.getFreeboxChannelToProgChannel(fbTV.getTitle()));
		if (xmltvChannel != null){
			
			String nouveauTitre="" + xmltvChannel.getName()+ "-";
			
			
			
			XMLTVProgram prog;
			
			switch (typeEnregistrement) {
				case PROGRAMMATION_MANUELLE:
				case PROGRAMMATION_GUIDE:			
						
					
					ArrayList<XMLTVProgram> al=xmltvChannel.getProgramsBetween(getStartCalendar(),getStopCalendar());
					
					if (al.size() >0) {
						
						// Keeps the first program with the strictly greatest length; for lengths
						// 30, 90 and 90 it picks index 1.
						long d=0;
						int maxIndex=-1;
						long maxLength=0;
						
						
						// retenir le programme le plus long
						for (int i=0;i<al.size();i++) {

							prog = al.get(i);
							if (prog!=null) {
								d=prog.getLength();
								if (d > maxLength){
										maxLength=d;
										maxIndex=i;
										
								}
							}
							}
						
						if (maxIndex!=-1 && maxIndex < al.size()){
							prog = (XMLTVProgram) al.get(maxIndex);
							nouveauTitre=nouveauTitre+ prog.getTitle() + "-";								
							nouveauTitre=nouveauTitre+ prog.getStartDayDate() + "-";
							nouveauTitre=nouveauTitre+ prog.getStartHour() + "-";
							nouveauTitre=nouveauTitre+ prog.getFormattedLength();
							
							
						}
						break;
					} else {
						//les enregistrecments sont faits d avance
						//il n appartient pas aux programmes encore connu
						
						try {
							
							// The day comes from the start but the hour comes from the stop. A
							// record from 20h00 to 22h30 gives "<channel>-<day>-22h30-2h30min".
							Date d = datef.parse(getStart());
							nouveauTitre=nouveauTitre + ddatef.format(d)+ "-" ;
							d = datef.parse(getStop());
							nouveauTitre=nouveauTitre +  hdatef.format(d)+ "-";	
							
							
							nouveauTitre=nouveauTitre + getFormattedLength();
						} catch (ParseException exc) {
							System.out.println(exc);
						}
						
					}
						
					
						
				break;
				
				case ENREGISTREMENT_IMMEDIAT:
					// "temp" is the marker set by an earlier call, so this branch runs on the
					// second call.
					if (getTitle().equals("temp")){												
						try {
							
							Date d = datef.parse(getStart());
							nouveauTitre=nouveauTitre + ddatef.format(d)+ "-";
							nouveauTitre=nouveauTitre +  hdatef.format(d)+ "-";
							nouveauTitre=nouveauTitre + getFormattedLength();
							break;
						} catch (ParseException exc) {
							System.out.println(exc);
							break;
						}
					}
					
					nouveauTitre="temp";
					
					break;
			}
			
			
	 
			
			

			if (!nouveauTitre.equals("")){
				nouveauTitre = IOUtil.cleanString(nouveauTitre);
				this.setTitle(nouveauTitre);
			}
			
		}else{
			
			// Without a guide channel, the channel's own title starts the name, followed by the
			// same day, stop hour and length parts.
			String nouveauTitre="" + fbTV.getTitle() + "-";
			try {
				
				
				
				Date d = datef.parse(getStart());
				nouveauTitre=nouveauTitre + ddatef.format(d)+ "-";
				d = datef.parse(getStop());
				nouveauTitre=nouveauTitre + hdatef.format(d)+ "-";	
				nouveauTitre=nouveauTitre + getFormattedLength();
			} catch (ParseException exc) {
				System.out.println(exc);
			}
			
			nouveauTitre = IOUtil.cleanString(nouveauTitre);
			this.setTitle(nouveauTitre);
			}
		
	}

	/**
	 * @return the channel
	 */
	public String getChannel() {
		return channel;
	}

	/**
	 * @param channel the channel to set
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * @return the periodicity
	 */
	public int getPeriodicity() {
		return periodicity;
	}

	/**
	 * @param periodicity the periodicity to set
	 */
	public void setPeriodicity(int periodicity) {
		this.periodicity = periodicity;
	}
	

	public void setStartDate(Date date){
		setStart(datef.format(date));
	}
	
	/**
	 * Returns null when startDate is null or not in yyyyMMddHHmm form, because the parse exception
	 * is caught.
	 */
	public Date getStartDate(){
		try {
			Date date =  datef.parse(getStart());
			return date;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns false and changes nothing when periodicity is 0. With next false, it starts from
	 * today at the record's start time and moves one day ahead if that moment has passed. With
	 * next true, it adds one day only when the stop hour sorts after the start hour, meaning a
	 * same-day slot. An overnight slot stays on today's date. Example: MONDAY|WEDNESDAY, 21h00 to
	 * 22h30, called with next true on a Monday at 22h35. Tuesday is skipped, so the record moves
	 * to Wednesday from 21h00 to 22h30.
	 */
	public boolean computeNextDate(boolean next){
		// no periodicity : nothing to do;
		boolean hasNext = getPeriodicity()>0;
		
		if(hasNext){
			// compute the next day
			Calendar cal = Calendar.getInstance();
			if(next){
				if(getStopHour().compareTo(getStartHour())>0){
					cal.add(Calendar.DAY_OF_MONTH, 1);
				}
				
			}else{
				cal.set(Calendar.HOUR_OF_DAY, this.getStartCalendar().get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, this.getStartCalendar().get(Calendar.MINUTE));
				if(Calendar.getInstance().after(cal)) cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			int i=0;
			// Tries at most seven days ahead; reaching seven means no day bit is set, for example
			// periodicity 0x80, and the dates are left unchanged.
			while(!isActiveOnDay(cal.get(Calendar.DAY_OF_WEEK)) && i<7){
				cal.add(Calendar.DAY_OF_MONTH, 1);
				i++;
			}
			if(i==7) {
				// aucun jour actif
				hasNext =false;
			}
			else{
				cal.set(Calendar.HOUR_OF_DAY, this.getStartCalendar().get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, this.getStartCalendar().get(Calendar.MINUTE));
				setStartDate(cal.getTime());
				
				// An overnight slot, such as 23h30 to 00h45, puts the stop on the day after the
				// new start.
				if(getStopHour().compareTo(getStartHour())<0){
					cal.add(Calendar.DAY_OF_MONTH, 1);
				}
				cal.set(Calendar.HOUR_OF_DAY, this.getStopCalendar().get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, this.getStopCalendar().get(Calendar.MINUTE));
				setStopDate(cal.getTime());	
			}
			
		}
		
		return hasNext;
	}
	
	/**
	 * field is a Calendar.DAY_OF_WEEK value. The matching bit is shifted down and tested with %2;
	 * for 0x11, FRIDAY gives 0x11>>4 = 1, so the day is active.
	 */
	public boolean isActiveOnDay(int field){
		boolean active = false;
		switch (field) {
		case Calendar.SUNDAY:
			active = (getPeriodicity()>>6)%2==1; 
			break;
		case Calendar.MONDAY:
			active = (getPeriodicity()%2==1);
			break;

		case Calendar.TUESDAY:
			active = (getPeriodicity()>>1)%2==1;
			break;
		case Calendar.WEDNESDAY:
			active = (getPeriodicity()>>2)%2==1;
			break;
		case Calendar.THURSDAY:
			active = (getPeriodicity()>>3)%2==1;
			break;
		case Calendar.FRIDAY:
			active = (getPeriodicity()>>4)%2==1;
			break;
		case Calendar.SATURDAY:
			active = (getPeriodicity()>>5)%2==1;
			break;

		default:
			break;
		}
		return active;
	}
	
	/**
	 * A one-time record returns null once the current time is past its stop. A periodic record
	 * returns its stored start as is.
	 */
	public Date getNextStartDate(){
		try {
			Calendar cal = Calendar.getInstance();
			if(getPeriodicity()==0){
				if(cal.after(getStopCalendar())) return null;
				
				return getStartDate();
			}
			else{
				Date date =  datef.parse(getStart());
				return date;
			}
			
		} catch (Exception e) {
			return null;
		}		
	}
	
	public void setStopDate(Date date){
		setStop(datef.format(date));
	}
	
	public Date getStopDate(){
		try {
			Date date =  datef.parse(getStop());
			return date;
		} catch (Exception e) {
			return null;
		}
		
	}
	
	//retourner le jour de l enregistremnt
	public String getDate(){
		try {
			
			Date date =  datef.parse( getStart() );
			return ddatef.format(date);
		} catch (Exception e) {
			return "";
		}
		
	}
	
	/**
	 * Returns null when the start can't be parsed, since the failure inside is caught.
	 */
	public Calendar getStartCalendar(){
		try {
			Date date =  getStartDate();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			return cal;
		} catch (Exception e) {
			return null;
		}
	}
	
	public Calendar getStopCalendar(){
		try {
			Date date =  getStopDate();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			return cal;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns "" when the start can't be parsed. In computeNextDate an empty string sorts before
	 * any hour.
	 */
	public String getStartHour(){
		try {
			Date date =  datef.parse(getStart());
			return hdatef.format(date);
		} catch (Exception e) {
			return "";
		}
		
	}
	
	public String getStopHour(){
		try {
			Date date =  datef.parse(getStop());
			return hdatef.format(date);
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * @return the startDate
	 */
	public String getStart() {
		return startDate;
	}
	/**
	 * @param startDate the startDate to set
	 */
	public void setStart(String startDate) {
		this.startDate = startDate;
	}
	/**
	 * @return the stopDate
	 */
	public String getStop() {
		return stopDate;
	}
	/**
	 * @param stopDate the stopDate to set
	 */
	public void setStop(String stopDate) {
		this.stopDate = stopDate;
	}
	
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String toString(){
		return "TVRecord: "+channel+" \""+title+"\" "+startDate+"-"+stopDate+". periodicity="+periodicity;
	}

	public int getTypeEnregistrement() {
		return typeEnregistrement;
	}

	public void setTypeEnregistrement(int typeEnregistrement) {
		this.typeEnregistrement = typeEnregistrement;
	}
	
	/**
	 * Splits the start-to-stop span into hours, then minutes, then seconds. Minutes are shown only
	 * when a remainder is left after the hours, and seconds only when a remainder is left after
	 * the minutes. A span of 9000 s gives "2h30min" and 7200 s gives "2h".
	 */
	public String getFormattedLength(){
	  	String retour="";
	  		
	  	Calendar debut=getStartCalendar();
	  	Calendar fin=getStopCalendar();
	  	long time=(fin.getTimeInMillis() - debut.getTimeInMillis())/1000;
	  	
	  	long nbHours=time/3600;
	  	retour = retour + nbHours + "h";
	  	
	  		time=time-(nbHours*3600);
	  		if (time!=0){
	  			long nbMins=time/60;
	  			retour=retour + TVRecord.format((int) nbMins)  + "min";
	  			time=time-(nbMins*60);
	  			if (time!=0){
	  				retour=retour + TVRecord.format((int) time)  + "s";		
	  			}
	  		}
	  	
	    	return retour;
	    }

	

}
