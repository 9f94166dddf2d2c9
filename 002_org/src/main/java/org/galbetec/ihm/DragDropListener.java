/*
 * Callbacks that DragDrop sends for one drag gesture: start, then each movement, then release.
 */
package org.galbetec.ihm;

import java.awt.event.MouseEvent;

public interface DragDropListener {

	/**
	 * Returning false refuses the drag; the gesture is then ignored.
	 */
	public boolean startDrag(MouseEvent e);
	public void drag(MouseEvent e);
	public void stopDrag(MouseEvent e);
}
