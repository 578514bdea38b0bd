/*
 * Lets the user drag an MDI child window's document out by the window's title bar, using AWT drag
 * and drop. The constructor registers this object on the title bar of a BasicInternalFrameUI frame
 * as mouse listener, motion listener and drag-gesture listener. Each press records the time and
 * clears the drag flag. A drag held past 500 ms sets the flag, and only then does a recognized
 * gesture start a move drag carrying the window's document.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.MDIChildWindow;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MDIChildWindowDragGestureRecognizer extends DragSourceAdapter implements DragGestureListener,
		MouseMotionListener, MouseListener
{
	private static Logger m_log = LogManager.getLogger(MDIChildWindowDragGestureRecognizer.class);
	
	protected DragSource m_DragSource = null;

	protected MDIChildWindow m_Window = null;

	protected long m_mousePressed = 0;

	/**
	 * Set by mouseDragged after the hold time and cleared by each press; dragGestureRecognized
	 * starts a drag only while it is true.
	 */
	protected boolean m_inDragDrop = false;

	public static MDIChildWindowDragGestureRecognizer createDragGestureRecognizer(MDIChildWindow window)
	{
		return new MDIChildWindowDragGestureRecognizer(window);
	}

	protected MDIChildWindowDragGestureRecognizer(MDIChildWindow window)
	{
		m_Window = window;
		InternalFrameUI frameUI = m_Window.getUI();
		// With any other UI, or with no north pane, nothing is registered and m_DragSource stays
		// null.
		if (frameUI instanceof BasicInternalFrameUI)
		{
			 JComponent titleBar = ((BasicInternalFrameUI) frameUI).getNorthPane();
			 if (titleBar != null)
			 {
				m_DragSource = DragSource.getDefaultDragSource();
				titleBar.addMouseMotionListener(this);
				titleBar.addMouseListener(this);
				m_DragSource.createDefaultDragGestureRecognizer(titleBar, DnDConstants.ACTION_MOVE, this);
			 }
		}
	}

	public void dragGestureRecognized(DragGestureEvent dge)
	{
		if (m_inDragDrop)
		{
			new File(m_Window.getDocument().getName());
			Cursor cursor = DragSource.DefaultMoveDrop; 
			// The window's document goes in as the Transferable, with no drag image and a zero
			// offset; this object receives the drag-source events.
			m_DragSource.startDrag(dge, cursor, null, new Point(0,0), m_Window.getDocument(), this);
		}
	}

	public void dragEnter( DragSourceDragEvent dsde)
	{
		m_log.debug("dragEnter " + dsde.getSource().toString());
	}

	public void dragDropEnd(DragSourceDropEvent dsde)
	{
		m_log.debug("dragDropEnd " + dsde.getDropSuccess());
		if (dsde.getDropSuccess())
		{
		}
	}

	public void mouseDragged(MouseEvent e)
	{
		// a drag only starts once the title bar has been held for more than half a second
		if (System.currentTimeMillis() - m_mousePressed > 500L)
		{
			if (!m_inDragDrop)
			{
				m_inDragDrop = true;
			}
		}
	}

	public void mousePressed(MouseEvent e)
	{
		// Each press restarts the hold interval.
		m_mousePressed = System.currentTimeMillis();
		m_inDragDrop = false;
	}

	public void mouseMoved(MouseEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

}
