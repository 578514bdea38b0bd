package com.welvitix.window;

import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.awt.dnd.DropTargetListener;

import javax.swing.JInternalFrame;

/**
 * Base of the internal frames that show one view of a chemical sample. It keeps the reference
 * of the window part (the sample's view record that this window draws) and accepts drops.
 */
public abstract class CACheWindow extends JInternalFrame implements DropTargetListener {

	private static final long serialVersionUID = 1L;

	/** The window part of the sample that this window shows. */
	private PartRef m_windowPartRef;

	/**
	 * @param title the frame title
	 * @param resizable whether the frame can be resized
	 * @param closable whether the frame can be closed
	 * @param maximizable whether the frame can be maximized
	 * @param iconifiable whether the frame can be iconified
	 */
	public CACheWindow(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
		super(title, resizable, closable, maximizable, iconifiable);
	}

	/**
	 * @return the window part this window shows, or null before it is set
	 */
	public PartRef getWindowPartRef() {
		return m_windowPartRef;
	}

	/**
	 * @param windowPartRef the window part this window shows
	 */
	public void setWindowPartRef(PartRef windowPartRef) {
		m_windowPartRef = windowPartRef;
	}

	/**
	 * @return true when only the selected parts are drawn
	 */
	public abstract boolean getShowSelectionOnly();

	/**
	 * @param showSelectionOnly true to draw only the selected parts
	 */
	public abstract void setShowSelectionOnly(boolean showSelectionOnly);
}
