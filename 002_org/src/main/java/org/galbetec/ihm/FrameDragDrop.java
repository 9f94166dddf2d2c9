/*
 * Moves or resizes a window when the user drags any component registered with addSite, acting as
 * the listener for a DragDrop. A drag that starts in the bottom-right 35-pixel square resizes the
 * window, unless it is a JDialog. Any other drag moves it. Both work from the screen position of
 * the press, plus the window location or size saved when the drag starts. Mouse moves over the
 * window switch the cursor to show which mode a drag would take.
 */
package org.galbetec.ihm;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class FrameDragDrop implements DragDropListener {

		DragDrop dragdrop;
		Window window;
		
		boolean startMove=false;
		boolean startResize=false;
		Point origin;
		Dimension size;
		Point dragorigin;
		
		public  FrameDragDrop(Window window) {
			this.window = window;
			dragdrop = new DragDrop(this);
			window.addMouseMotionListener(new MouseMotionAdapter() {
				
				@Override
				public void mouseMoved(MouseEvent e) {
					if (isStartResize(e)) {
						window.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
					}
					else
						window.setCursor(Cursor.getDefaultCursor());
				}
			});
		}
		
		public void addSite(Component c) {
			dragdrop.startDragDrop(c);
		}
		
		
		
		@Override
		public void drag(MouseEvent e) {
	
			Point point = e.getPoint();
			
			SwingUtilities.convertPointToScreen(point,e.getComponent());
			// Offsets are in screen coordinates, so they stay right even as the window moves under
			// the pointer.
			int dx=point.x-dragorigin.x,dy=point.y-dragorigin.y;
			if (startMove) {
				window.setBounds(origin.x+dx, origin.y+dy,window.getBounds().width,window.getBounds().height);
				
			}
			else if (startResize) {
			  Dimension minSize = window.getMinimumSize(),maxSize=window.getMaximumSize();
			  // New size is the start size plus the offset, clamped between the minimum and
			  // maximum sizes: from 800 by 600 with an offset of (50, -700) and a minimum of 200
			  // by 150, the result is 850 by 150 if the maximum allows it.
			  Dimension newSize = new Dimension(Math.min(Math.max(size.width+dx, minSize.width),maxSize.width),Math.min(Math.max(size.height+dy, minSize.height),maxSize.height));
			  
		      window.setSize(newSize);
	
		      // Validating lays out the children again at the new size.
		      window.validate();
			  
			  
			}
		}
		
		
		boolean isStartResize(MouseEvent e) {
			final int bsize=35;
			Rectangle bounds = new Rectangle(window.getBounds().width-bsize, window.getBounds().height-bsize, bsize, bsize);
			// JDialog windows are never resized this way; a press in the corner of a dialog moves
			// it instead.
			boolean startResize = !(window instanceof JDialog) && bounds.contains(SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), window));
			return startResize;
		}
		
		@Override
		public boolean startDrag(MouseEvent e) {
			
			if (window instanceof JFrame) {
				JFrame frame = (JFrame) window;
				// A maximized or iconified frame can neither be moved nor resized by dragging.
				if (frame.getExtendedState()!=Frame.NORMAL)
					return false;
			}
			
			startResize=isStartResize(e);
			// Exactly one mode is chosen on each start, so flags left from the previous drag are
			// overwritten here.
			startMove=!startResize; 
			
			if (startMove) {
				window.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				// The window's screen location and the screen point of the press are the baseline
				// that drag adds its offsets to.
				origin = window.getLocationOnScreen();
				dragorigin=e.getPoint();
				SwingUtilities.convertPointToScreen(dragorigin,e.getComponent());
			}
			else if (startResize) {
				
				window.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				// Only the start size is saved for a resize; the location stays fixed, so the
				// window grows from its top-left corner.
				size = window.getSize();
				dragorigin=e.getPoint();
				SwingUtilities.convertPointToScreen(dragorigin,e.getComponent());
			}
				
			
			if (!startMove && !startResize)
			   return false;
			return true;
		}
		
		@Override
		public void stopDrag(MouseEvent e) {
			window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			startMove=false;
			origin=null;
		}
	

}
