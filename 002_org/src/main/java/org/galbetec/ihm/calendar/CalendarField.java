/*
 * Draws a date in a sunken panel and lets the user edit it one separator-delimited segment at a
 * time. The key, focus and mouse handlers move a highlighted segment index, and the arrow keys or
 * typed digits build a new date that is applied through setDate. Every change goes through
 * setDate, which keeps the value returned by the subclass's clone, repaints, and notifies text
 * listeners when dispatch_ allows it. Subclasses supply clone and getCursorField, which maps the
 * current segment to a Calendar field. The shared state is date_, cursor_ and typed_.
 */
package org.galbetec.ihm.calendar;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public abstract class CalendarField extends JPanel
{
	/**
	 * When true, Delete or Backspace clears the date; when false those keys fall through to the
	 * default key handling.
	 */
	private boolean activedel_ = false;

	public CalendarField(SimpleDateFormat df, String sep, int maxpos)
	{
		df_ = df;
		sep_ = sep;
		maxpos_ = maxpos;
		// These masks make processKeyEvent, processFocusEvent and processMouseEvent receive events
		// even though no listeners are registered.
		enableEvents(AWTEvent.KEY_EVENT_MASK);
		enableEvents(AWTEvent.FOCUS_EVENT_MASK);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		setBackground(Color.white);
		// F5 resets the field to the current time while it has focus; going through setDate also
		// notifies listeners.
		registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				setDate(Calendar.getInstance());
			}
		}, KeyStroke.getKeyStroke("F5"), JComponent.WHEN_FOCUSED);
	}

	public void setActiveDelete(boolean activedel)
	{
		activedel_ = activedel;
	}

	public void setFont(Font font)
	{
		super.setFont(font);
		computeSize();
	}

	public void setMargin(int vmargin, int hmargin)
	{
		// The shadow width is added so text and highlight stay clear of the border, e.g. shadow_ 2
		// and vmargin 3 give vmargin_ 5.
		vmargin_ = shadow_ + vmargin;
		hmargin_ = shadow_ + hmargin;
		computeSize();
	}

	public void setDate(Calendar date)
	{
		// Null clears the field; otherwise the value returned by the subclass clone is stored, and
		// listeners are notified only while dispatch_ is true.
		date_ = date == null ? null : clone(date);
		repaint();
		if (dispatch_)
			this.processTextEvent();
	}

	public void setDate(String date)
	{
		// Null or empty text clears the date, while text the format cannot parse leaves the date
		// as it is and fires no event.
		if (date == null || date.equals(""))
			setDate((Calendar) null);
		else
		{
			try
			{
				Date tdate = df_.parse(date);
				Calendar ddate = Calendar.getInstance();
				ddate.setTime(tdate);
				setDate(ddate);
			}
			catch (ParseException pe)
			{
				// date invalide : la date courante est conservee
			}
		}
	}

	abstract Calendar clone(Calendar date);

	public Calendar getDate()
	{
		// The caller gets a Calendar.clone copy, so the stored date changes only through setDate.
		return date_ == null ? null : (Calendar) date_.clone();
	}

	public String getText()
	{
		String text = (date_ == null ? "" : df_.format(date_.getTime()));
		return text;
	}

	/**
	 * Unlike setDate(String), any exception while parsing, including on null, clears the date
	 * instead of keeping it.
	 */
	public void setText(String value)
	{
		try
		{
			Date time = df_.parse(value);
			Calendar date = Calendar.getInstance();
			date.setTime(time);
			setDate(date);
		}
		catch (Exception exc)
		{
			setDate((Calendar) null);
		}
	}

	/**
	 * The preferred width is the formatted text width plus both horizontal margins, e.g. text 80
	 * px and hmargin_ 4 give 88. With no date the current time is measured, so an empty field gets
	 * the same size. The early return covers setFont being called before the constructor assigns
	 * df_.
	 */
	void computeSize()
	{
		if (getFont() == null || df_ == null)
			return;
		Calendar cdate = (date_ != null ? date_ : Calendar.getInstance());
		String text = df_.format(cdate.getTime());
		FontMetrics fm = getFontMetrics(getFont());
		int width = fm.stringWidth(text);
		width += 2 * hmargin_;
		int height = fm.getHeight();
		height += 2 * vmargin_;
		Dimension size = new Dimension(width, height);
		this.setPreferredSize(size);
	}

	/**
	 * Null date_ means an empty field; cursor_ is the highlighted segment index (-1 for none), and
	 * typed_ holds digits typed so far in that segment.
	 */
	Calendar date_ = null;
	SimpleDateFormat df_ = null;
	int shadow_ = 2;
	int vmargin_ = shadow_ + 2;
	int hmargin_ = shadow_ + 2;
	int cursor_ = -1;
	String typed_ = "";
	String sep_ = null;
	int maxpos_ = 0;

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Disabling the field also silences text events.
		dispatch_ = enabled;
	}

	boolean dispatch_ = true;

	/**
	 * Turning dispatch back on fires one event at once, so listeners see changes made while it was
	 * off.
	 */
	public void setAllow(boolean allow)
	{
		dispatch_ = allow;
		if (dispatch_)
			this.processTextEvent();
	}

	public void paintComponent(Graphics g)
	{
		if (g == null)
			return;
		draw(g);
	}

	/**
	 * Fills the background, draws a sunken border of shadow_ pixels, then draws the text or an
	 * empty-state block, using the look-and-feel disabled colours when the field is disabled.
	 */
	void draw(Graphics g)
	{
		Dimension size = this.getSize();
		g.setColor(getBackground());
		g.fillRect(0, 0, size.width, size.height);
		drawBorder(g, getBackground(), new Rectangle(size), shadow_, false);
		Color textColor = (this.isEnabled() ? getForeground() : UIManager.getColor("ComboBox.disabledForeground"));
		Color rectColor = (this.isEnabled() ? getBackground() : UIManager.getColor("ComboBox.disabledBackground"));
		if (date_ != null)
		{
			String text = this.getText();
			FontMetrics fm = getFontMetrics(getFont());
			int x = hmargin_;
			// Baseline that centres the font vertically: half the spare height plus the ascent.
			int y = (size.height - fm.getHeight()) / 2 + fm.getAscent();
			g.setColor(rectColor);
			g.fillRect(shadow_, shadow_, size.width - 2 * shadow_, size.height - 2 * shadow_);
			g.setColor(textColor);
			g.setFont(getFont());
			g.drawString(text, x, y);
			if (cursor_ != -1)
			{
				// The highlight starts after the preceding segments and separators; for
				// "12/05/2024" with cursor 1 the prefix is "12/" and "05" is drawn inverted.
				String[] tab = org.galbetec.util.StringUtil.split(text, sep_);
				String subtext = "";
				for (int i = 0; i < cursor_; i++)
				{
					subtext += tab[i] + sep_;
				}
				int xr = hmargin_ + fm.stringWidth(subtext);
				int w = fm.stringWidth(tab[cursor_]);
				g.setColor(textColor);
				g.fillRect(xr, vmargin_, w, size.height - 2 * vmargin_);
				g.setColor(getBackground());
				g.drawString(tab[cursor_], xr, y);
			}
		}
		else
		{
			// An empty focused field shows a solid block in the text colour inside the margins, so
			// focus stays visible without text.
			if (this.hasFocus())
			{
				g.setColor(textColor);
				g.fillRect(hmargin_, vmargin_, size.width - 2 * hmargin_, size.height - 2 * vmargin_);
			}
			else
			{
				g.setColor(rectColor);
				g.fillRect(shadow_, shadow_, size.width - 2 * shadow_, size.height - 2 * shadow_);
			}
		}
	}

	/**
	 * Dropping the partial digits makes the next digit start a fresh value for the segment.
	 */
	void resetCursor()
	{
		typed_ = "";
		repaint();
	}

	abstract int getCursorField();

	void changeUp(Calendar date)
	{
		// roll changes only the segment's field and does not carry into larger fields, so day 31
		// going up becomes 1 without changing the month.
		date.roll(this.getCursorField(), true);
	}

	void changeDown(Calendar date)
	{
		date.roll(this.getCursorField(), false);
	}

	public boolean isFocusTraversable()
	{
		return true;
	}

	/**
	 * Gaining focus highlights the first segment and losing it removes the highlight; focus events
	 * are ignored entirely while disabled.
	 */
	protected void processFocusEvent(FocusEvent e)
	{
		if (this.isEnabled())
		{
			super.processFocusEvent(e);
			if (e.getID() == FocusEvent.FOCUS_GAINED)
			{
				setCursorPos(0);
				resetCursor();
			}
			else if (e.getID() == FocusEvent.FOCUS_LOST)
			{
				setCursorPos(-1);
				resetCursor();
			}
		}
	}

	/**
	 * Only KEY_PRESSED is handled; each handled key is consumed, and the event is then passed on
	 * to the default processing.
	 */
	protected void processKeyEvent(KeyEvent e)
	{
		if (this.isEnabled())
		{
			if (e.getID() == KeyEvent.KEY_PRESSED)
			{
				String keypress = "";
				keypress += e.getKeyChar();
				if (e.getKeyCode() == KeyEvent.VK_LEFT && cursor_ > 0)
				{
					setCursorPos(cursor_ - 1);
					this.resetCursor();
					e.consume();
				}
				else if ((e.getKeyCode() == KeyEvent.VK_RIGHT || sep_.equals(keypress)) && cursor_ != maxpos_)
				{
					setCursorPos(cursor_ + 1);
					this.resetCursor();
					e.consume();
				}
				else if (e.getKeyCode() == KeyEvent.VK_UP && cursor_ != -1)
				{
					// The copy is rolled and applied through setDate so listeners fire. The cursor
					// is saved and restored so the same segment stays highlighted.
					if (date_ != null)
					{
						Calendar date = clone(date_);
						changeUp(date);
						int oldcursor = cursor_;
						setDate(date);
						this.requestFocus();
						setCursorPos(oldcursor);
						this.resetCursor();
					}
					e.consume();
				}
				else if (e.getKeyCode() == KeyEvent.VK_DOWN && cursor_ != -1)
				{
					if (date_ != null)
					{
						Calendar date = clone(date_);
						changeDown(date);
						int oldcursor = cursor_;
						setDate(date);
						this.requestFocus();
						setCursorPos(oldcursor);
						this.resetCursor();
					}
					e.consume();
				}
				else if ((e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
						&& activedel_)
				{
					setDate((Calendar) null);
					this.setCursorPos(0);
					this.resetCursor();
					e.consume();

				}
				else if (Character.isDigit(e.getKeyChar()) && cursor_ >= 0)
				{
					// Segment index 2 accepts four digits and the others accept two before the
					// cursor moves on.
					int maxlen = (cursor_ == 2 ? 4 : 2);
					typed_ += e.getKeyChar();
					if (date_ != null)
					{
						try
						{
							// The value is checked against the field's actual maximum, with MONTH
							// shifted down because Calendar months start at 0. For example, typing
							// 1 then 3 on a month gives 12 > 11, so the digits are discarded and
							// the key is not passed on.
							int num = Integer.parseInt(typed_);
							if (getCursorField() == Calendar.MONTH)
								num--;
							if (num > date_.getActualMaximum(getCursorField()))
							{
								typed_ = "";
								return;
							}
						}
						catch (NumberFormatException nfe)
						{
						}
						String text = df_.format(date_.getTime());
						String[] tab = org.galbetec.util.StringUtil.split(text, sep_);
						String typedText = "";
						typedText = typed_;
						try
						{
							int num = Integer.parseInt(typedText);
							if (getCursorField() == Calendar.MONTH)
								num--;
							if (num > date_.getActualMaximum(getCursorField()))
							{
								typed_ = "";
								return;
							}
						}
						catch (NumberFormatException nfe)
						{
						}
						// The typed digits replace the current segment, and the rebuilt string is
						// parsed by setDate(String), so text that fails to parse keeps the old
						// date. For example, "12/05/2024" at cursor 0 with "3" typed becomes
						// "3/05/2024".
						tab[cursor_] = typedText;
						// Once the segment is full, the digits are cleared and the cursor moves
						// right, but no further than index 2.
						if (typed_.length() == maxlen)
						{
							typed_ = "";
							if (cursor_ < 2)
								setCursorPos(cursor_ + 1);
						}
						// Digits that are all zeros, like "0" or "00", are not applied until a
						// non-zero digit follows.
						if (!typedText.matches("0+"))
							this.setDate(tab[0] + sep_ + tab[1] + (tab.length == 3 ? sep_ + tab[2] : ""));
						repaint();
					}
					else
					{
						// With no date yet, today's formatted text supplies the other segments.
						Calendar ncalendar = Calendar.getInstance();
						String text = df_.format(ncalendar.getTime());
						String[] tab = org.galbetec.util.StringUtil.split(text, sep_);
						tab[cursor_] = typed_;
						if (!typed_.matches("0+"))
							this.setDate(tab[0] + sep_ + tab[1] + (tab.length == 3 ? sep_ + tab[2] : ""));
						repaint();
					}
					e.consume();
				}
			}
			super.processKeyEvent(e);
		}
	}

	public void setCursorPos(int cursor)
	{
		cursor_ = cursor;
		// Only the upper bound is clamped, so -1 (no highlight) stays valid.
		cursor_ = Math.min(cursor_, maxpos_);
	}

	public int getCursorPos()
	{
		return cursor_;
	}

	public boolean hasFocus()
	{
		// Focus is read from the nearest enclosing Window's focus owner; a field not inside a
		// Window never reports focus.
		for (Container p = getParent(); p != null; p = p.getParent())
		{
			if (p instanceof Window)
			{
				Window w = (Window) p;
				if (w.getFocusOwner() == this)
					return true;
				else
					return false;
			}
		}
		return false;
	}

	protected void processMouseEvent(MouseEvent e)
	{
		if (this.isEnabled())
		{
			super.processMouseEvent(e);
			if (!SwingUtilities.isLeftMouseButton(e))
				return;
			// The first left press on an unfocused field only takes focus. Later presses and
			// releases pick the segment under the pointer.
			if (!this.hasFocus() && e.getID() == MouseEvent.MOUSE_PRESSED)
				this.requestFocus();
			else if (date_ != null && (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED))
			{
				String text = df_.format(date_.getTime());
				FontMetrics fm = this.getFontMetrics(this.getFont());
				setCursorPos(-1);
				String[] tab = org.galbetec.util.StringUtil.split(text, sep_);
				String subtext = "";
				// Segment widths plus separators are accumulated until they pass the click, e.g.
				// "12/" at 20 px plus hmargin_ 4 gives 24 > x 10, so cursor 0. A click past the
				// last segment leaves the cursor at -1.
				for (int i = 0; i < tab.length; i++)
				{
					subtext += tab[i] + sep_;
					int x = hmargin_ + fm.stringWidth(subtext);
					if (x > e.getX())
					{
						setCursorPos(i);
						break;
					}
				}
				this.resetCursor();
			}
		}
	}

	TextListener textListener = null;

	public synchronized void addTextListener(TextListener l)
	{
		// AWTEventMulticaster chains listeners into one object, so a single textValueChanged call
		// reaches all of them.
		textListener = AWTEventMulticaster.add(textListener, l);
	}

	public synchronized void removeTextListener(TextListener l)
	{
		textListener = AWTEventMulticaster.remove(textListener, l);
	}

	protected void processTextEvent()
	{
		if (textListener != null && dispatch_)
		{
			TextEvent e = new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED);
			textListener.textValueChanged(e);
		}
	}

	/**
	 * With raised false, the top and left lines use the bottom shadow colour and the others use
	 * the top colour, so the area looks inset. Each of the shadow passes draws one pixel further
	 * in, and the caller's colour is restored at the end.
	 */
	public static void drawBorder(Graphics g, Color bgcolor, Rectangle bounds, int shadow, boolean raised)
	{
		Color oldcolor = g.getColor();
		Color top = (!raised ? getTopShadowColor(bgcolor) : getBottomShadowColor(bgcolor));
		Color bottom = (!raised ? getBottomShadowColor(bgcolor) : getTopShadowColor(bgcolor));
		g.setColor(bottom);
		for (int i = 0; i < shadow; i++)
		{
			g.drawLine(bounds.x + i, bounds.y + i, bounds.x + bounds.width - 1 - i, bounds.y + i);
			g.drawLine(bounds.x + i, bounds.y + i, bounds.x + i, bounds.y + bounds.height - 1 - i);
		}
		g.setColor(top);
		for (int i = 0; i < shadow; i++)
		{
			g.drawLine(bounds.x + i, bounds.y + bounds.height - 1 - i, bounds.x + bounds.width - 1 - i, bounds.y
					+ bounds.height - 1 - i);
			g.drawLine(bounds.x + bounds.width - 1 - i, bounds.y + i, bounds.x + bounds.width - 1 - i, bounds.y
					+ bounds.height - 1 - i);
		}
		g.setColor(oldcolor);
	}

	/**
	 * Luminosity weights for red, green and blue, and thresholds expressed as fractions of 255
	 * (dark below 38.25, light above 196.35).
	 */
	static int IST_MAX_SHORT = 255;
	static double IST_RED_LUMINOSITY = 0.30;
	static double IST_GREEN_LUMINOSITY = 0.59;
	static double IST_BLUE_LUMINOSITY = 0.11;
	static int IST_INTENSITY_FACTOR = 25;
	static int IST_LIGHT_FACTOR = 0;
	static int IST_LUMINOSITY_FACTOR = 75;
	static double IST_COLOR_LITE_THRESHOLD = 0.77 * IST_MAX_SHORT;
	static double IST_FOREGROUND_THRESHOLD = 0.35 * IST_MAX_SHORT;
	static double IST_COLOR_DARK_THRESHOLD = 0.15 * IST_MAX_SHORT;
	static int IST_COLOR_LITE_BS_FACTOR = 45;
	static int IST_COLOR_LITE_TS_FACTOR = 20;
	static int IST_COLOR_DARK_BS_FACTOR = 30;
	static int IST_COLOR_DARK_TS_FACTOR = 50;
	static int IST_COLOR_HI_BS_FACTOR = 35;
	static int IST_COLOR_HI_TS_FACTOR = 70;
	static int IST_COLOR_LO_BS_FACTOR = 60;
	static int IST_COLOR_LO_TS_FACTOR = 40;

	/**
	 * Brightness is 25% intensity plus 75% luminosity. Dark colours are lightened 50% toward 255
	 * and light ones are darkened 20%; the rest are lightened by a factor rising from 40 to 70
	 * with brightness. Black gives (127,127,127) and white gives (204,204,204).
	 */
	public static Color getTopShadowColor(Color color)
	{
		int red = color.getRed();
		int green = color.getGreen();
		int blue = color.getBlue();
		int intensity = (int) ((red + green + blue) / 3);
		int luminosity = (int) (IST_RED_LUMINOSITY * (float) red + IST_GREEN_LUMINOSITY * (float) green + IST_BLUE_LUMINOSITY
				* (float) blue);
		int maxprimary = (red > green ? (red > blue ? red : blue) : (green > blue ? green : blue));
		int minprimary = (red < green ? (red < blue ? red : blue) : (green < blue ? green : blue));
		int light = (maxprimary + minprimary) / 2;
		int brightness = (intensity * IST_INTENSITY_FACTOR + light * IST_LIGHT_FACTOR + luminosity
				* IST_LUMINOSITY_FACTOR)
				/ 100;
		int tsRed, tsGreen, tsBlue;
		if (brightness < IST_COLOR_DARK_THRESHOLD)
		{
			tsRed = red + (IST_COLOR_DARK_TS_FACTOR * (IST_MAX_SHORT - red)) / 100;
			tsGreen = green + (IST_COLOR_DARK_TS_FACTOR * (IST_MAX_SHORT - green)) / 100;
			tsBlue = blue + (IST_COLOR_DARK_TS_FACTOR * (IST_MAX_SHORT - blue)) / 100;
		}
		else if (brightness > IST_COLOR_LITE_THRESHOLD)
		{
			tsRed = red - (red * IST_COLOR_LITE_TS_FACTOR) / 100;
			tsGreen = green - (green * IST_COLOR_LITE_TS_FACTOR) / 100;
			tsBlue = blue - (blue * IST_COLOR_LITE_TS_FACTOR) / 100;
		}
		else
		{
			int f = IST_COLOR_LO_TS_FACTOR + (int) (brightness * (IST_COLOR_HI_TS_FACTOR - IST_COLOR_LO_TS_FACTOR))
					/ IST_MAX_SHORT;
			tsRed = red + (int) (f * (IST_MAX_SHORT - red)) / 100;
			tsGreen = green + (int) (f * (IST_MAX_SHORT - green)) / 100;
			tsBlue = blue + (int) (f * (IST_MAX_SHORT - blue)) / 100;
		}
		return new Color(tsRed, tsGreen, tsBlue);
	}

	/**
	 * Dark colours are lightened 30% toward 255 and light ones are darkened 45%; the rest are
	 * darkened by a factor falling from 60 to 35 as brightness rises. Black gives (76,76,76) and
	 * white gives (141,141,141).
	 */
	public static Color getBottomShadowColor(Color color)
	{
		int red = color.getRed();
		int green = color.getGreen();
		int blue = color.getBlue();
		int intensity = (int) ((red + green + blue) / 3);
		int luminosity = (int) (IST_RED_LUMINOSITY * (float) red + IST_GREEN_LUMINOSITY * (float) green + IST_BLUE_LUMINOSITY
				* (float) blue);
		int maxprimary = (red > green ? (red > blue ? red : blue) : (green > blue ? green : blue));
		int minprimary = (red < green ? (red < blue ? red : blue) : (green < blue ? green : blue));
		int light = (maxprimary + minprimary) / 2;
		int brightness = (intensity * IST_INTENSITY_FACTOR + light * IST_LIGHT_FACTOR + luminosity
				* IST_LUMINOSITY_FACTOR)
				/ 100;
		int bsRed, bsGreen, bsBlue;
		if (brightness < IST_COLOR_DARK_THRESHOLD)
		{
			bsRed = red + (IST_COLOR_DARK_BS_FACTOR * (IST_MAX_SHORT - red)) / 100;
			bsGreen = green + (IST_COLOR_DARK_BS_FACTOR * (IST_MAX_SHORT - green)) / 100;
			bsBlue = blue + (IST_COLOR_DARK_BS_FACTOR * (IST_MAX_SHORT - blue)) / 100;
		}
		else if (brightness > IST_COLOR_LITE_THRESHOLD)
		{
			bsRed = red - (red * IST_COLOR_LITE_BS_FACTOR) / 100;
			bsGreen = green - (green * IST_COLOR_LITE_BS_FACTOR) / 100;
			bsBlue = blue - (blue * IST_COLOR_LITE_BS_FACTOR) / 100;
		}
		else
		{
			int f = IST_COLOR_LO_BS_FACTOR - (int) (brightness * (IST_COLOR_LO_BS_FACTOR - IST_COLOR_HI_BS_FACTOR))
					/ IST_MAX_SHORT;
			bsRed = red - (red * f) / 100;
			bsGreen = green - (green * f) / 100;
			bsBlue = blue - (blue * f) / 100;
		}
		return new Color(bsRed, bsGreen, bsBlue);
	}
}
