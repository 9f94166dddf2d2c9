/*
 * Monthly calendar panel shown either in a popup under a DateField or inside a menu item of a
 * JMenu. paintComponent draws a year row, a month row, day initials, the date grid, week numbers
 * and a today strip, and while drawing it fills days_ with the day number of each grid cell.
 * processMouseEvent reads days_ and the same layout fields to turn a press into a year or month
 * step, a day choice or today, then closes its container and notifies action listeners. The
 * process flag keeps the container's close listeners from notifying a second time.
 */
package org.galbetec.ihm.calendar;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.galbetec.util.StringUtil;

public class PDateSelector extends JPanel {
    
    public static final long serialVersionUID = 1;
    
    public PDateSelector() {this((DateField)null);}
    
    public PDateSelector(DateField datefield) {
        
        // The popup is sized from getPreferredSize, which depends only on the layout fields, so it
        // has its full size before any date is shown.
        window_ = new JPopupMenu();
        window_.setLayout(new BorderLayout());
        Dimension psize = getPreferredSize();
        window_.add(this, BorderLayout.CENTER);
        window_.setBounds(0, 0, psize.width, psize.height);
        
        datefield_ = datefield;
        
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        
        ((JPopupMenu)window_).addPopupMenuListener(new PopupMenuListener(){
            public void popupMenuCanceled(PopupMenuEvent pme) {}
            
            // Closing the popup writes date_ back to the field, calls setAllow(true) and clears
            // its selector_ so the next arrow press opens a fresh popup. Without a field,
            // listeners are notified unless processMouseEvent has set process and is notifying
            // them itself.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent pme) {
                if (datefield_ != null) {
                    datefield_.setDate(date_);
                    datefield_.setAllow(true);
                    datefield_.selector_ = null;
                } else if (!process) {
                    process = true;
                    if (actionListener_ != null) {
                        actionListener_.actionPerformed(new ActionEvent(PDateSelector.this, 0, getActionCommand()));
                    }
                    process = false;
                }
            }
            
            public void popupMenuWillBecomeVisible(PopupMenuEvent pme) {
                if (datefield_ != null) datefield_.setAllow(false);
            }
        });
    }
    
    public PDateSelector(JMenu menu) {
        window_ = null;
        
        JMenuItem menuitem = new JMenuItem();
        menuitem.setLayout(new BorderLayout());
        menuitem.add(this, BorderLayout.CENTER);
        menuitem.setUI(null);
        menu.add(menuitem);

        datefield_ = null;
        
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        
        // Leaving the menu by cancel or deselect notifies listeners, so closing without a choice
        // still produces an action; process suppresses this while processMouseEvent closes the
        // menu after a choice.
        menu.addMenuListener(new MenuListener(){
            public void menuCanceled(MenuEvent e) {
                if (!process) {
                    process = true;
                    if (actionListener_ != null) {
                        actionListener_.actionPerformed(new ActionEvent(PDateSelector.this, 0, getActionCommand()));
                    }
                    process = false;
                }
            }
            
            public void menuDeselected(MenuEvent e) {
                if (!process) {
                    process = true;
                    if (actionListener_ != null) {
                        actionListener_.actionPerformed(new ActionEvent(PDateSelector.this, 0, getActionCommand()));
                    }
                    process = false;
                }
            }
            
            public void menuSelected(MenuEvent e) {
            }
        });
    }
    
    public void selectDate(Calendar date) {
        // Only a popup tied to a date field is shown here; for other selectors this method does
        // nothing.
        if (datefield_ != null) {
                Point p = new Point (datefield_.getBounds().x, datefield_.getBounds().y+datefield_.getBounds().height);
            SwingUtilities.convertPointToScreen(p, datefield_);
            getPreferredSize();
            
            // A copy is kept because month and year steps change date_ in place, and the passed
            // calendar must stay untouched.
            date_ = (Calendar)date.clone();
            
            if (window_ instanceof JPopupMenu) {
                // Field bounds are in its parent's coordinates, so the popup is shown on the
                // parent just below the field's bottom-left corner.
                Point pt = new Point (datefield_.getBounds().x, datefield_.getBounds().y+datefield_.getBounds().height);
                ((JPopupMenu)window_).show(datefield_.getParent(), pt.x, pt.y);
            }
        }
    }
    
    public void selectDate(Calendar date, MouseEvent e) {
        date_ = (Calendar)date.clone();
        
        
        if (window_ instanceof JPopupMenu) {
            ((JPopupMenu)window_).show(e.getComponent(), e.getX(), e.getY());
        }
    }
    
    /**
     * Compute the preferred size for the date selector.
     *
     * @return The preferred size of a date selector.
     */
    public Dimension getPreferredSize() {
        // Seven day columns, the week column (shiftWeek) and two side margins wide; ten label rows
        // plus the shadow tall. With the defaults this is 7*25 + 2*1 + 25 = 202 by 10*17 + 2 = 172
        // pixels.
        return new Dimension(7*labelsize.width + 2*shiftx + shiftWeek, 10*labelsize.height + 2*shadow_);
    }
    
    /**
     * Beginning of the date range.
     *
     * @see java.util.Calendar
     */
    Calendar bdate_ = null;
    
    /**
     * End of the date range.
     *
     * @see java.util.Calendar
     */
    Calendar edate_ = null;
    
    transient ActionListener actionListener_;
    
    /**
     * Set the date range. A date range is represented
     * by two Calendar (GregorianCalendar) instances.
     *
     * @param bdate begin date.
     * @param edate end date.
     * @see java.util.Calendar
     */
    public void setRange(Calendar bdate, Calendar edate) {
        bdate_ = bdate;
        edate_ = edate;
    }
    
    /**
     * Select a date. The date is clamped to the
     * current range, a copy is saved as the selected
     * date and passed on to the date field, if any.
     *
     * @param date Date to select.
     */
    public void setDate(Calendar date) {
        if (bdate_ != null && date.before(bdate_)) date = bdate_;
        if (edate_ != null && date.after(edate_)) date = edate_;
        date_ = (Calendar)date.clone();
        if (datefield_ != null) datefield_.setDate(date_);
    }
    
    /**
     * Return the current date.
     *
     * @return current date.
     * @see java.util.Calendar
     */
    public Calendar getDate() { return date_;}
    
    //action command
    String actionCommand_ = "";
    
    /**
     * Set the action command associated to
     * this date selector.
     *
     * @param command the action command
     */
    public void setActionCommand(String command) {
        actionCommand_ = command;
    }
    
    /**
     * Return the action command
     * associated to this date selector.
     *
     * @return the date selector action command.
     */
    public String getActionCommand() { return actionCommand_;}
    
    /**
     * Add an ActionListener to the date selector.
     * When a date is selected or cancel choice
     * was done, listener is warned.
     */
    synchronized public void addActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        actionListener_ = AWTEventMulticaster.add(actionListener_,l);
    }
    
    /**
     * Remove an ActionListener to the date selector.
     */
    synchronized public void removeActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        actionListener_ = AWTEventMulticaster.remove(actionListener_,l);
    }
    
    
    //Gestion des clics : annee, mois, jour ou aujourd'hui
    protected void processMouseEvent(MouseEvent e) {
        // Only presses are handled; every event, handled or not, still reaches the superclass at
        // the end.
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            requestFocus();
            // Top row steps the year: a press left of shiftx + labelsize.width goes back via
            // changeUp, one right of shiftx + 6 columns goes forward via changeDown, and presses
            // between them do nothing.
            if (e.getY() < labelsize.height) {
                if (e.getX() < shiftx + labelsize.width) { //retour arriere annee
                    changeUp(date_, Calendar.YEAR);
                    forceRedraw();
                } else if (e.getX() > shiftx + 6*labelsize.width) {  //avance annee
                    changeDown(date_, Calendar.YEAR);
                    forceRedraw();
                }
            } else if (e.getY() < 2*labelsize.height) {
                // Second row steps the month the same way.
                if (e.getX() < shiftx + labelsize.width) { //retour arriere mois
                    changeUp(date_, Calendar.MONTH);
                    forceRedraw();
                } else if (e.getX() > shiftx + 6*labelsize.width) { //avance mois
                    changeDown(date_, Calendar.MONTH);
                    forceRedraw();
                }
            } else {
                // The bottom 20 pixels are the today strip that drawPCalendar paints.
                if (e.getY() > getHeight() - 20) { //aujourd'hui
                    setDate(Calendar.getInstance());
                } else {
                    // Grid lookup mirrors drawLabel: date row 0 starts at labelsize.height +
                    // shifty, and column 0 is the week-number column. Example: a press at (80, 60)
                    // gives row (60 - 17 - 35) / 17 = 0 and col (80 - 1) / 25 = 3, so index 2, the
                    // Wednesday cell of the first date row.
                    int row = (e.getY() - labelsize.height - shifty)/labelsize.height;
                    int col = (e.getX() - shiftx)/labelsize.width;
                    // Integer division rounds toward zero, so presses on the day-initial row also
                    // give row 0; the y test rejects them.
                    if (col > 7 || row < 0 || e.getY() < labelsize.height + shifty) return;
                    if (col == 0) return;
                    int index = row*7 + col - 1;
                    // Blank cells hold 0 in days_, so presses on them are ignored.
                    if (index < 0 || index > 42 || days_[index] == 0) return;
                    // Only the day changes; month and year stay as last navigated, and setDate
                    // then clamps and forwards the result.
                    date_.set(Calendar.DAY_OF_MONTH, days_[index]);
                    setDate(date_);
                }
                //une date a ete selectionnee, il faut fermer la fenetre popup
                if (datefield_ != null) {
                    // Hiding the popup runs its listener, which writes the date to the field.
                    window_.setVisible(false);
                } else {
                    // process is raised while the menu is closed and its item clicked, so the menu
                    // listeners stay silent and the listeners below are notified once.
                    process = true;
                    MenuSelectionManager.defaultManager().clearSelectedPath();	
                    if (getParent() instanceof JMenuItem) {
                        JMenuItem menuitem = (JMenuItem)getParent();
                        menuitem.doClick();
                    }
                    process = false;
                }
                if (actionListener_ != null)  {
                    actionListener_.actionPerformed(new ActionEvent(this, 0, getActionCommand()));
                }
                
            }
        }
        
        super.processMouseEvent(e);
    }
    
    void forceRedraw() {
        repaint();
    }
    
    //Modification de date
    void changeUp(Calendar date, int field) {
        // changeUp moves one step back in time. For MONTH from January it first takes a year back
        // and then rolls the month, so January of year Y becomes December of Y - 1, where roll
        // alone would stay in Y. roll also brings the day into the new month, e.g. March 31
        // becomes February 28 or 29.
        if (field == Calendar.MONTH) {
            if (date.get(Calendar.MONTH) == Calendar.JANUARY) changeUp(date, Calendar.YEAR);
            date.roll(field, false);
        } else if (field == Calendar.YEAR) {
            int year = date.get(Calendar.YEAR);
            year--;
            // The year never goes below the begin bound's year; setDate then clamps the full date.
            if (bdate_ != null) year = Math.max(year, bdate_.get(Calendar.YEAR));
            date.set(Calendar.YEAR, year);
        } else {
            date.roll(field, false);
        }
        setDate(date);
    }
    
    void changeDown(Calendar date, int field) {
        // Mirror of changeUp: December of year Y becomes January of Y + 1, and the year is capped
        // at the end bound's year.
        if (field == Calendar.MONTH) {
            if (date.get(Calendar.MONTH) == Calendar.DECEMBER) changeDown(date, Calendar.YEAR);
            date.roll(field, true);
        } else if (field == Calendar.YEAR) {
            int year = date.get(Calendar.YEAR);
            year++;
            if (edate_ != null) year = Math.min(year, edate_.get(Calendar.YEAR));
            date.set(Calendar.YEAR, year);
        } else {
            date.roll(field, true);
        }
        setDate(date);
    }
    
    //Fonts
    Font font = new Font("Arial", Font.PLAIN, 11);
    Font bfont = new Font("Arial", Font.BOLD, 11);
    Font ifont = new Font("Arial", Font.ITALIC, 11);
    
    public void paintComponent(Graphics g) {
        Dimension size  = getSize();

        if (g == null || size.width <= 0 || size.height <= 0) {
            return;
        }
        
        g.setColor(getBackground());
        g.fillRect(0, 0, size.width, size.height);

        
        // Order matters: drawPCalendar fills days_ and maxrow_, which drawWeek and
        // processMouseEvent read afterwards.
        drawBorder(g);
        drawYear(g);
        drawMonth(g);
        drawDays(g);
        drawPCalendar(g);
        drawWeek(g);
    }
    
    int shadow_ = 1;
    int maxrow_ = 4;
    
    /**
     * Raised while processMouseEvent closes the container itself, so the close listeners do not
     * notify a second time.
     */
    boolean process = false;
    
    /**
     * date_ is the shown and selected date; initdate_ is the instant this selector was created,
     * and the grid day matching it gets the today image.
     */
    Calendar date_ = Calendar.getInstance();
    Calendar initdate_ = Calendar.getInstance();
    
    /**
     * Day initials start on Monday to match the column order of drawPCalendar; month names are
     * indexed by Calendar.MONTH, January being 0.
     */
    static String[] labelj = StringUtil.split("L,M,M,J,V,S,D", ",");
    static String[] labelm = StringUtil.split("Janvier,Février,Mars,Avril,Mai,Juin,Juillet,Aoû"+
                                "t,Septembre,Octobre,Novembre,Décembre", "," );
    
    /**
     * Shared drawing state read by drawLabel, set by each draw method before it draws; textcolor
     * red and rectcolor white act as markers for the selected day and the creation day.
     */
    Color fillcolor = null;
    Color rectcolor = Color.black;
    Color textcolor = Color.black;
    
    Image leftA =  new ImageIcon(getClass().getResource("/org/galbetec/ihm/calendar/images/LArrow.gif")).getImage();
    Image rightA = new ImageIcon(getClass().getResource("/org/galbetec/ihm/calendar/images/RArrow.gif")).getImage();
    Image today =  new ImageIcon(getClass().getResource("/org/galbetec/ihm/calendar/images/today.gif")).getImage();
    
    void drawYear(Graphics g) {
        fillcolor = Color.blue;
        rectcolor = Color.black;
        textcolor = Color.black;
        
        g.setFont(bfont);
        // The year label spans the six column widths between the two arrows, which sit in the
        // first and last columns.
        g.drawImage(leftA, shiftx + (labelsize.width-15)/2, shadow_ + 1, this);
        
        drawLabel(g, Integer.toString(date_.get(Calendar.YEAR)), new Rectangle(shiftx + labelsize.width, shadow_, 6*labelsize.width, labelsize.height));
        
        g.drawImage(rightA, shiftx + 7*labelsize.width + (labelsize.width-15)/2, shadow_ + 1, this);
    }
    
    void drawMonth(Graphics g) {
        fillcolor = Color.blue;
        rectcolor = Color.black;
        textcolor = Color.black;
        
        String label = labelm[date_.get(Calendar.MONTH)];
        g.drawImage(leftA, shiftx + (labelsize.width-15)/2, shadow_ + labelsize.height + 1, this);
        g.setFont(bfont);
        drawLabel(g, label, new Rectangle(shiftx + labelsize.width, shadow_ + labelsize.height, 6*labelsize.width, labelsize.height));
        g.drawImage(rightA, shiftx + 7*labelsize.width + (labelsize.width-15)/2, shadow_ + labelsize.height + 1, this);
        
    }
    
    void drawDays(Graphics g) {
        fillcolor = Color.blue;
        rectcolor = Color.black;
        textcolor = Color.black;
        
        g.setFont(bfont);
        for (int i = 0;i < 7;i++) {
            String label = labelj[i];
            drawLabel(g, label, i, 0);
        }
    }
    
    /**
     * Day number per grid cell, 6 rows of 7, at index 7*row + column; 0 marks a blank cell.
     * Written by drawPCalendar and read by processMouseEvent.
     */
    int[] days_ = new int[42];
    
    void drawPCalendar(Graphics g) {
        fillcolor = null;
        rectcolor = Color.black;
        textcolor = Color.black;
        
        int numday = date_.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar date = (Calendar)date_.clone();
        date.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so minus 2 gives Monday = 0 to
        // Saturday = 5, and Sunday's -1 becomes column 6.
        int firstday = date.get(Calendar.DAY_OF_WEEK) - 2;
        firstday = firstday == -1?6:firstday;
        int row = 0;
        for (int i = 0;i < firstday;i++) {
            drawLabel(g, "", i, row + 1);
            days_[i] = 0;
        }
        
        int lastcol = firstday;
        for (int i = 0;i < numday;i++) {
            date.set(Calendar.DAY_OF_MONTH, 1 + i);
            int col = date.get(Calendar.DAY_OF_WEEK) - 2;
            col = col == -1?6:col;
            // A column lower than the previous one means the week wrapped, so the day starts a new
            // row. Example: a 31-day month starting on Sunday puts day 1 alone in row 0 and days
            // 30 and 31 in row 5, the last index being 7*5 + 1 = 36.
            if (col < lastcol) row++;
            
            rectcolor = Color.black;
            // The day of initdate_ gets rectcolor white, which makes drawLabel add the today
            // image.
            if (date.get(Calendar.DAY_OF_MONTH) == initdate_.get(Calendar.DAY_OF_MONTH) &&
                    date.get(Calendar.MONTH) == initdate_.get(Calendar.MONTH) &&
                    date.get(Calendar.YEAR) == initdate_.get(Calendar.YEAR)) {
                rectcolor = Color.white;
            }
            // The selected day gets textcolor red, which drawLabel renders as white text on a blue
            // ellipse.
            if (date.get(Calendar.DAY_OF_MONTH) == date_.get(Calendar.DAY_OF_MONTH) &&
                    date.get(Calendar.MONTH) == date_.get(Calendar.MONTH) &&
                    date.get(Calendar.YEAR) == date_.get(Calendar.YEAR)) {
                fillcolor = Color.blue;
                textcolor = Color.red;
                g.setFont(ifont);
            } else {
                fillcolor = null;
                textcolor = Color.black;
                g.setFont(font);
            }
            days_[7*row + col] = i + 1;
            drawLabel(g, Integer.toString(i + 1), col, row + 1);
            
            lastcol = col;
        }
        // After the loop date holds the last day, so cells after its column are blanked, and the
        // rest of days_ is cleared so no day numbers remain from a longer month.
        firstday = date.get(Calendar.DAY_OF_WEEK) - 2;
        firstday = firstday == -1?6:firstday;
        fillcolor = null;
        rectcolor = Color.black;
        textcolor = Color.black;
        for (int i = firstday + 1;i < 7;i++) {
            drawLabel(g, "", i, row + 1);
            days_[7*row + i] = 0;
        }
        for (int i = 7*(row + 1);i < days_.length;i++) {
            days_[i] = 0;
        }
        maxrow_ = row;
        g.setFont(bfont);
        
        drawLabel(g, "Aujourd'hui : " +  (new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime())),
                new Rectangle(20, getHeight()-20, getWidth()-20, 20));
        g.drawImage(today, 2, getHeight()-16, this);
    }
    
    void drawWeek(Graphics g) {
        fillcolor = null;
        rectcolor = Color.black;
        textcolor = Color.black;
        
        Calendar date = (Calendar)date_.clone();
        date.set(Calendar.DAY_OF_MONTH, 1);
        // A first week of the year must contain at least four days.
        date.setMinimalDaysInFirstWeek(4);
        // One week number per date row, taken from the first day of the month and then from every
        // seventh day after it.
        for (int j = 0;j <= maxrow_;j++) {
            String label = Integer.toString(date.get(Calendar.WEEK_OF_YEAR));
            Rectangle bounds = new Rectangle(shiftx, shifty + (j+1)*labelsize.height, labelsize.height + 2, labelsize.height);
            
            Composite oldcomposite = ((Graphics2D)g).getComposite();
            Composite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);            
            ((Graphics2D)g).setComposite(composite);
            
            g.setColor(Color.red);
            g.fillOval(bounds.x, bounds.y, bounds.width, bounds.height);
            g.setColor(Color.black);
            g.drawOval(bounds.x, bounds.y, bounds.width, bounds.height);
            
            ((Graphics2D)g).setComposite(oldcomposite);
            
            textcolor = Color.white;
            g.setFont(font);        
            drawLabel(g, label, bounds);
            
            date.add(Calendar.DAY_OF_MONTH, 7);
        }
    }
    
    /**
     * shiftx, shiftWeek and shifty are computed from shadow_ and labelsize during initialization,
     * which runs in declaration order, so they must stay below those fields.
     */
    Dimension labelsize = new Dimension(25, 17);
    int shiftx = shadow_;
    int shiftWeek = labelsize.width;
    int shifty =  shadow_ + 2*labelsize.height;
    /* Calcul des differents affichage */
    //Libelle dans une case de la grille (colonne i, ligne j)
    void drawLabel(Graphics g, String label, int i, int j) {
        // Column i is offset past the week column and row j past the two header rows; j = 0 is the
        // day-initial row and dates start at j = 1.
        int x = shiftx + (i)*labelsize.width + shiftWeek;
        int y = shifty + (j)*labelsize.height;

        drawLabel(g, label, new Rectangle(x, y, labelsize.width, labelsize.height));
    }
    
    //Libelle centre dans un rectangle
    void drawLabel(Graphics g, String label, Rectangle bounds) {
        int x = bounds.x;
        int y = bounds.y;
        if (label == null || textcolor == null) return;
        String valeur = label;
        FontMetrics fm = getFontMetrics(getFont());
        x += (bounds.width - fm.stringWidth(valeur))/2;
        y += (bounds.height - fm.getHeight())/2 + fm.getAscent();
        
        if (textcolor == Color.red) {
            g.setColor(Color.blue);
            g.fillArc(x-6, y-10, 25, 12,0,360);
            g.setColor(Color.white);
            g.drawString(valeur, x, y);
        } else {
            g.setColor(textcolor);
            g.drawString(valeur, x, y);
        }

        if (rectcolor == Color.white) g.drawImage(today, x-8, y-10, this); 
    }
    
    void drawBorder(Graphics g) {
        Dimension size  = getSize();
        g.setColor(getBackground());
        CalendarField.drawBorder(g, getBackground(), new Rectangle(shadow_, shadow_, size.width, 2*labelsize.height + shadow_), 1, false);
    }
    
    /**
     * Popup holding the panel, or null when the panel lives in a menu item.
     */
    JComponent window_;
    DateField datefield_;
}
