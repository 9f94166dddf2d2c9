/*
 * Turns raw mouse events on registered components into start, drag and stop callbacks on a
 * DragDropListener. A left press records the press point. A drag that leaves a one-pixel margin
 * around that point asks the listener to start, using an event placed at the press point. An
 * accepted start forwards later drags, and the release ends the drag. A static flag, guarded by a
 * shared lock, reports whether any instance is dragging.
 */
package org.galbetec.ihm;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

public class DragDrop implements MouseListener, MouseMotionListener {

	DragDropListener listener_=null;
	
	public DragDrop(DragDropListener listener) {
		listener_=listener;
	}
	
	/**
	 * One instance can serve several components; each registered component feeds the same press
	 * point and drag state.
	 */
	public void startDragDrop(Component c) {
		c.addMouseListener(this);
		c.addMouseMotionListener(this);
	}
	
	public void stopDragDrop(Component c) {
		c.removeMouseListener(this);
		c.removeMouseMotionListener(this);
	}
	
	boolean startdrag_=false;
	/**
	 * Static, so it is shared by every DragDrop; isProcess reads it under the same lock used to
	 * write it.
	 */
	static boolean dragprocess_=false;
	static Object dummy=new Object();
	public static boolean isProcess() {
		boolean status=false;
		synchronized(dummy) {
			status=dragprocess_;
		}
		return status;
	}
	
	public void mouseReleased(MouseEvent e) {
		if (startdrag_) {
		    try {
		    	// stopDrag failures are ignored, so the state below is always reset on release.
		    	listener_.stopDrag(e);
			}
			catch(Exception ex) {
				
			}
			startdrag_=false;
			dragpt_=null;
			synchronized(dummy) {
				dragprocess_=false;
			}
		}
	}

	Point dragpt_=null;
	public void mousePressed(MouseEvent e) {
		if (e.isConsumed())
			return;
		// Cleared first so that a non-left press, or an earlier press whose drag was refused,
		// cannot start a drag.
		dragpt_=null;
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		dragpt_=new Point(e.getX(),e.getY());
	}

	public void mouseDragged(MouseEvent e) {
		if (e.isConsumed())
			return;
		if (!startdrag_ && dragpt_!=null) {
			Rectangle bounds = new Rectangle(dragpt_.x,dragpt_.y,0,0);
			// Grown rectangle (x-1, y-1, 2, 2). For a press at (10,10), a drag to (11,10) falls
			// outside it and starts the drag.
			bounds.grow(1,1);
			if (!bounds.contains(e.getX(), e.getY())) {
			   // The listener gets the press position rather than the current one, so movement is
			   // measured from where the button went down.
			   MouseEvent newe = new MouseEvent((Component)e.getComponent(),e.getID(),e.getWhen(),e.getModifiers(),dragpt_.x,dragpt_.y,e.getClickCount(),e.isPopupTrigger());
			   try {
			      startdrag_=listener_.startDrag(newe);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			   if (startdrag_) {
					synchronized(dummy) {
					  dragprocess_=true;
					  e.consume();
				   }
			   }
			   else
				   dragpt_=null;
			}
		}
		else if (startdrag_) {
			
			try {
		       listener_.drag(e);
			}
			catch (Exception ex) {
				
			}
		}
	}

	public void mouseMoved(MouseEvent e) {
	}

	
	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

}
