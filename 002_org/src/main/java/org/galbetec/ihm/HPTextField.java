/*
 * A Swing text field that adds a right-click menu (Annuler, Couper, Copier, Coller, Supprimer,
 * Tout selectionner) and Ctrl+C/V/X/Z key bindings, with undo backed by an UndoManager limited to
 * 50 edits. The constructor calls installPopup, which builds the TextFieldPopup, gives it a
 * manager and binds keys against getActions, which appends an UndoAction to the inherited actions.
 * The popup listens for undoable edits on the document and records each one in that manager, which
 * both Ctrl+Z and the menu item undo from. setText detaches the listener while it replaces the
 * text and then starts a fresh manager, so text set from code cannot be undone.
 */
package org.galbetec.ihm;

import java.awt.Dimension;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;
import javax.swing.undo.UndoManager;

/**
 * Gestionnaire d'edition pour un composant de saisie.
 */
public class HPTextField extends JTextField {
	
	public HPTextField() {
		super();
		installPopup();
	}
	
	/**
	 * With a column count set, the width is columns times column width plus one pixel per column
	 * plus 4, replacing the superclass width; for example 10 columns of width 7 give 70 + 10 + 4 =
	 * 84. With 0 columns the superclass size is kept.
	 */
	public Dimension getPreferredSize() {
		synchronized (getTreeLock()) {
			Dimension dim = super.getPreferredSize();
			if (getColumns() != 0) {
				dim.width = getColumns() * getColumnWidth() + getColumns() + 4;
			}
			return dim;
		}
	}

	public void setText(String text) {
		// The listener is detached so the remove and insert edits made by super.setText are not
		// recorded, and the new manager then drops the earlier history; popup_ is null until
		// installPopup has run, hence the check.
		getDocument().removeUndoableEditListener(popup_);
		super.setText(text);
		if (popup_ != null) {
			popup_.undomanager_ = new UndoManager();
			popup_.undomanager_.setLimit(50);
		}
		getDocument().addUndoableEditListener(popup_);
	}

	/**
	 * loadKeymap looks actions up by name, so the UndoAction must be in this array for the Ctrl+Z
	 * binding to undoAction to resolve.
	 */
	public Action[] getActions() {
		Action[] actions = super.getActions();
		Action[] nactions = new Action[actions.length + 1];
		System.arraycopy(actions, 0, nactions, 0, actions.length);
		nactions[actions.length] = new UndoAction();
		return nactions;
	}

	private static final long serialVersionUID = 1L;
	/**
	 * Shared name of UndoAction and of the Ctrl+Z binding; both must stay equal for the key to
	 * reach the action.
	 */
	static final String undoAction = "Undo text modify";

	static final KeyBinding[] defaultBindings = {
			new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_C,
					ActionEvent.CTRL_MASK), DefaultEditorKit.copyAction),

			new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_V,
					ActionEvent.CTRL_MASK), DefaultEditorKit.pasteAction),

			new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_X,
					ActionEvent.CTRL_MASK), DefaultEditorKit.cutAction),

			new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
					ActionEvent.CTRL_MASK), undoAction) };

	void installPopup() {
		popup_ = new TextFieldPopup(this);
		popup_.undomanager_ = new UndoManager();
		popup_.undomanager_.setLimit(50);
		Keymap k = getKeymap();
		loadKeymap(k, defaultBindings, getActions());
	}

	TextFieldPopup popup_ = null;

	/**
	 * Resolves its target through getTextComponent and only acts on an HPTextField, undoing from
	 * that field's popup manager when it has something to undo.
	 */
	static class UndoAction extends TextAction {
		public UndoAction() {
			super(undoAction);
		}

		public void actionPerformed(ActionEvent e) {
			if (getTextComponent(e) instanceof HPTextField) {
				HPTextField target = (HPTextField) getTextComponent(e);

				if (target.popup_.undomanager_.canUndo()) {
					target.popup_.undomanager_.undo();
				}
			}
		}
		private static final long serialVersionUID = 1L;
	}

	public class TextFieldPopup extends JPopupMenu implements ActionListener,
			UndoableEditListener {
		private static final long serialVersionUID = 1L;
		JTextField textarea_ = null;

		UndoManager undomanager_;

		public TextFieldPopup(JTextField textarea) {
			super();

			install(textarea);
			textarea_ = textarea;

			textarea.getDocument().addUndoableEditListener(this);
		}

		boolean _lock = false;

		/**
		 * Both press and release are checked because platforms differ in which of the two reports
		 * the popup trigger; the menu is rebuilt before each show.
		 */
		private void install(final JComponent support) {
			support.addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent evt) {
					if (evt.isPopupTrigger()) {
						_lock = true;
						updateContext(evt);
						_lock = false;

						show(evt.getComponent(), evt.getX(), evt.getY());
					}
				}

				public void mousePressed(MouseEvent evt) {
					if (evt.isPopupTrigger()) {
						_lock = true;
						updateContext(evt);
						_lock = false;

						show(evt.getComponent(), evt.getX(), evt.getY());
					}
				}
			});
		}

		/**
		 * Dispatches on the command strings given by makeItem in updateContext, then returns focus
		 * to the field.
		 */
		public void actionPerformed(ActionEvent actionEvent) {
			if (actionEvent.getActionCommand().equals("UNDO")) {
				if (undomanager_.canUndo())
					undomanager_.undo();
			} else if (actionEvent.getActionCommand().equals("CUT")) {
				textarea_.cut();
			} else if (actionEvent.getActionCommand().equals("COPY")) {
				textarea_.copy();
			} else if (actionEvent.getActionCommand().equals("PASTE")) {
				textarea_.paste();
			} else if (actionEvent.getActionCommand().equals("DELETE")) {
				textarea_.replaceSelection(""); // delete
			} else if (actionEvent.getActionCommand().equals("SELECTALL")) {
				textarea_.select(0, textarea_.getText().length()); // select all
			}
			textarea_.requestFocus();
		}

		JMenuItem makeItem(String text, String actionCommand, boolean enabled) {
			JMenuItem item = new JMenuItem(text);
			item.addActionListener(this);
			item.setActionCommand(actionCommand);
			item.setEnabled(enabled);
			return item;
		}

		/**
		 * Rebuilds all items on each display so enabled states reflect the moment: Undo needs an
		 * undoable edit, Copy a non-empty selection, Cut and Delete also need the field editable,
		 * and Select All is always enabled.
		 */
		public void updateContext(MouseEvent e) {
			textarea_.requestFocus();
			removeAll();

			boolean isundo = undomanager_.canUndo();
			boolean iscopy = textarea_.getSelectedText() != null
					&& !textarea_.getSelectedText().equals("");
			boolean iscut = iscopy && textarea_.isEditable();
			boolean ispaste = false;

			Clipboard clipboard = textarea_.getToolkit().getSystemClipboard();
			Transferable content = clipboard.getContents(textarea_);

			// Paste is only offered when the clipboard holds text
			if ((content != null) && textarea_.isEditable()) {
				try {
					// The returned data is discarded; only whether the call throws decides
					// ispaste, and any exception leaves it false.
					content.getTransferData(DataFlavor.stringFlavor);
					ispaste = true;
				} catch (Exception ex) {
				}
			}

			add(makeItem("Annuler", "UNDO", isundo));
			addSeparator();
			add(makeItem("Couper", "CUT", iscut));
			add(makeItem("Copier", "COPY", iscopy));
			add(makeItem("Coller", "PASTE", ispaste));
			add(makeItem("Supprimer", "DELETE", iscut));
			addSeparator();
			add(makeItem("Tout selectionner", "SELECTALL", true));
		}

		/**
		 * The constructor registers this listener before installPopup assigns undomanager_, so
		 * edits arriving in between are dropped by this check.
		 */
		public void undoableEditHappened(UndoableEditEvent e) {
			if (undomanager_ != null) {
				undomanager_.addEdit(e.getEdit());
			}
		}

	}
}
