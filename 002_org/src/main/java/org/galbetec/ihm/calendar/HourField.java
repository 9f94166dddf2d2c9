/*
 * Time-of-day field in HH:mm form whose values are all moved onto January 1 of 2000 by clone, so
 * comparisons and range checks depend only on hour, minute and second. setDate clamps to a range
 * that defaults to the whole day, and changeUp and changeDown roll one field without carrying into
 * the next.
 */
package org.galbetec.ihm.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HourField extends CalendarField {
    
    public static final long serialVersionUID = 1;

    public HourField() {
        super(new SimpleDateFormat("HH:mm"), ":", 1);
        initRange();
        
        setDate(Calendar.getInstance());
    }
    
    void initRange() {
        bdate_ = new GregorianCalendar(2000, Calendar.JANUARY, 1, 0, 0, 0);
        edate_ = new GregorianCalendar(2000, Calendar.JANUARY, 1, 23, 59, 59);
    }
    
    
    public void setRange(Calendar bdate, Calendar edate) {
        bdate_ = bdate == null?null:clone(bdate);
        edate_ = edate == null?null:clone(edate);
        if (bdate_ != null && date_ != null && date_.before(bdate_)) {
            setDate(bdate_);
        } else if (edate_ != null && date_ != null && date_.after(edate_)) {
            setDate(edate_);
        }
    }
    
    public Calendar getBeginRange() {
        return bdate_;
    }
    
    public Calendar getEndRange() {
        return edate_;
    }
    
    /**
     * Null goes straight to the superclass. Otherwise the date is normalized, clamped, and dropped
     * when hour and minute match the current value, so with 14:30:00 shown, 14:30:45 is ignored.
     */
    public void setDate(Calendar date) {
        if (date != null) {
            date = clone(date);
            if (bdate_ != null && date.before(bdate_)) date = bdate_;
            if (edate_ != null && date.after(edate_)) date = edate_;
            if (date_ != null &&
                    date.get(Calendar.HOUR_OF_DAY) == date_.get(Calendar.HOUR_OF_DAY) &&
                    date.get(Calendar.MINUTE) == date_.get(Calendar.MINUTE)
                    ) return;
        }
        super.setDate(date);
    }
    
    public void setDate(long value) {
        Date date = new Date();
        date.setTime(value);
        Calendar ldate = Calendar.getInstance();
        ldate.setTime(date);
        setDate(ldate);
    }
    
    public void setHour(Calendar date) {setDate(date);}
    public Calendar getHour() {return super.getDate();}
    public void setHour(String hour) {setDate(hour);}
    
    /**
     * roll wraps inside the field: minute 59 goes to 0 while the hour stays, and hour 23 goes to
     * 0.
     */
    void changeUp(Calendar date) {
        date.roll(getCursorField(), true);
    }
    
    void changeDown(Calendar date) {
        date.roll(getCursorField(), false);
    }
    
    /**
     * Keeps hour, minute and second from the argument and fixes the date, so times taken from
     * different days compare equal.
     */
    Calendar clone(Calendar date) {
        return new GregorianCalendar(2000,
                Calendar.JANUARY,
                1,
                date.get(Calendar.HOUR_OF_DAY),
                date.get(Calendar.MINUTE),
                date.get(Calendar.SECOND));
    }
    
    int getCursorField() {
        // Cursor 1 is the minute; any other position is the hour.
        return cursor_ == 1 ? Calendar.MINUTE:Calendar.HOUR_OF_DAY;
    }
    
    //Dates de debut et de fin
    Calendar bdate_ = null;
    Calendar edate_ = null;
    

}
