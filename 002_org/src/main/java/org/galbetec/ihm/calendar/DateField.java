/*
 * Date entry field in dd/MM/yyyy form that keeps its value inside an optional begin/end range and
 * draws a clickable arrow image at its right edge. Every incoming date passes through setDate,
 * which clamps it to bdate_ and edate_ and drops it when it falls on the current day. A left press
 * on the arrow opens a PDateSelector popup seeded with the range and the current date, and
 * selector_ holds that popup so a second press hides it.
 */
package org.galbetec.ihm.calendar;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.SwingUtilities;

import org.galbetec.util.ImageUtil;

public class DateField extends CalendarField {
    
    public static final long serialVersionUID = 1;
    
    public DateField() {
        super(new SimpleDateFormat("dd/MM/yyyy"), "/", 2);
        
        // The range is set before the first setDate so the initial date is already clamped.
        initRange();
        enableEvents(java.awt.AWTEvent.FOCUS_EVENT_MASK);
        
        setDate(Calendar.getInstance());

    }
    
    //Initialisation des plages de dates autorisees
    void initRange() {
        // With a current date the range becomes that whole calendar year; without one it runs from
        // January 1 of year 1000 to December 31 of 2099.
        if (date_ != null) {
            bdate_ = new GregorianCalendar(date_.get(Calendar.YEAR), Calendar.JANUARY, 1);
            edate_ = new GregorianCalendar(date_.get(Calendar.YEAR), Calendar.DECEMBER, 31);
        } else {
            bdate_ = new GregorianCalendar(1000, Calendar.JANUARY, 1);
            edate_ = new GregorianCalendar(2099, Calendar.DECEMBER, 31);
        }
    }
    
    /**
     * Null is passed on unchanged. A date is clamped to the range, then dropped when its year,
     * month and day equal the current date, so a time-only change does nothing. Example: with an
     * end bound on December 31 of 2099, a date in 2150 is replaced by that bound.
     */
    public void setDate(Calendar date) {
        if (date == null) {
            super.setDate(date);
            return;
        }
        if (bdate_ != null && date.before(bdate_)) date = bdate_;
        if (edate_ != null && date.after(edate_)) date = edate_;
        if (date_ != null &&
                date.get(Calendar.YEAR) == date_.get(Calendar.YEAR) &&
                date.get(Calendar.MONTH) == date_.get(Calendar.MONTH) &&
                date.get(Calendar.DAY_OF_MONTH) == date_.get(Calendar.DAY_OF_MONTH)
                ) return;
        
        super.setDate(date);
    }
    
    //mise a jour de la date
    public void setDate(long value) {
        Date date = new Date();
        date.setTime(value);
        Calendar ldate = Calendar.getInstance();
        ldate.setTime(date);
        setDate(ldate);
    }
    
    //mise a jour de la plage de dates autorisees
    public void setRange(Calendar bdate, Calendar edate) {
        // Bounds go through clone, so only their date counts, at midnight, and null leaves that
        // side open. A current date outside the new range is then moved onto the bound it crosses.
        bdate_ = bdate == null?null:clone(bdate);
        edate_ = edate == null?null:clone(edate);
        if (bdate_ != null && date_ != null && date_.before(bdate_)) {
            setDate(bdate_);
        } else if (edate_ != null && date_ != null && date_.after(edate_)) {
            setDate(edate_);
        }
    }
    
    //renvoie la date debut autorisee
    public Calendar getBeginRange() {
        return bdate_;
    }
    
    //renvoie la date de fin autorisee
    public Calendar getEndRange() {
        return edate_;
    }
    
    //clonage
    Calendar clone(Calendar date) {
        return new GregorianCalendar(date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
    }
    
    //Dates de debut et de fin
    Calendar bdate_ = null;
    Calendar edate_ = null;
    
    Image barrow_ = ImageUtil.loadImage(getClass().getResource("/org/galbetec/ihm/calendar/images/dateselect.gif"));
    
    //Definition du champ concerne
    int getCursorField() {
        // Cursor positions follow the dd/MM/yyyy order: 0 is day, 1 is month, 2 is year.
        return cursor_ == 2 ? Calendar.YEAR:
            (cursor_ == 1 ? Calendar.MONTH:Calendar.DAY_OF_MONTH);
    }
    
    //calcul de la taille
    void computeSize() {
        super.computeSize();
        
        Dimension size = getPreferredSize();
        if (size != null && barrow_ != null) {
            size.width += barrow_.getWidth(null) + 2;
            setPreferredSize(size);
        }
    }
    
    //incrementation d'un champ
    void changeUp(Calendar date) {
        if (cursor_ == 0 ||
                cursor_ == 1) {
            super.changeUp(date);
        } else {
            // Year step: one year forward, raised to at least the begin bound's year, so 1998
            // becomes 1999, or 2005 if the range begins in 2005.
            int year = date.get(Calendar.YEAR);
            year++;
            if (bdate_ != null) year = Math.max(year, bdate_.get(Calendar.YEAR));
            date.set(Calendar.YEAR, year);
        }
    }
    
    //decrementation d'un champ
    void changeDown(Calendar date) {
        if (cursor_ == 0 ||
                cursor_ == 1) {
            super.changeDown(date);
        } else {
            // One year back, capped at the end bound's year.
            int year = date.get(Calendar.YEAR);
            year--;
            if (edate_ != null) year = Math.min(year, edate_.get(Calendar.YEAR));
            date.set(Calendar.YEAR, year);
        }
    }
    
    //affichage
    void draw(Graphics g) {
        Dimension size = getSize();
        super.draw(g);
        // Painted after the superclass content, hmargin_ + 1 pixels from the right edge and
        // centred vertically; processMouseEvent hit-tests this same rectangle.
        g.drawImage(barrow_, size.width - barrow_.getWidth(null) - hmargin_ - 1, (size.height - barrow_.getHeight(null)) / 2, this);
    }
    
    protected void processMouseEvent(MouseEvent e) {
        // A disabled field ignores all mouse events, even those the superclass would handle.
        if (isEnabled()) {
            if (e.getID() == MouseEvent.MOUSE_PRESSED && SwingUtilities.isLeftMouseButton(e)) {
                Dimension size = getSize();
                Rectangle bounds = new Rectangle(size.width - barrow_.getWidth(null) - hmargin_ - 1, (size.height - barrow_.getHeight(null)) / 2, barrow_.getWidth(null), barrow_.getHeight(null));
                if (bounds.contains(e.getX(), e.getY())) {
                    // An open popup is hidden and forgotten; otherwise a new one gets the range
                    // and the current date, or now when the field is empty.
                    if (selector_ != null) {
                        selector_.window_.setVisible(false);
                        selector_ = null;
                    } else {
                        selector_ = new PDateSelector(this);
                        selector_.setRange(getBeginRange(), getEndRange());
                        selector_.selectDate(getDate() == null ? Calendar.getInstance():getDate());
                    }
                } else {
                    super.processMouseEvent(e);
                }
            } else {
                super.processMouseEvent(e);
            }
        }
    }
    
    /**
     * Open popup for this field, or null; PDateSelector sets it back to null when its popup
     * becomes invisible.
     */
    PDateSelector selector_ = null;

    
}
