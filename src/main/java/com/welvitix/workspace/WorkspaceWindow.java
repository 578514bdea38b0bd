/*
 * Internal frame window that shows a chemical sample. On top of ChemicalSampleWindow it adds a
 * lock flag set through lock and unLock. It fixes selection-only display to off, because the
 * getter returns false and the setter ignores its argument. The drag-and-drop callbacks have empty
 * bodies, so drags over this window cause no action from this class.
 */
package com.welvitix.workspace;

import com.welvitix.window.ChemSampSharedContainer;

import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * This class supports creating a resizable internal frame window in which
 * the chemical sample to be displayed will appear.
 *
 */
public class WorkspaceWindow extends ChemicalSampleWindow 
{
	
	/**
	 * Changed only by lock and unLock and read by isLocked. Nothing else in this class checks it.
	 */
	private boolean m_locked = false;
	
	private static  Logger m_log = LogManager.getLogger(WorkspaceWindow.class);
	
	public DropTarget dt;
	

	
	/**
	 * Create a new window with the given resizable, closable, maximizable
	 * and iconifiable settings.
	 *
     */
    public WorkspaceWindow(Workspace3DChildWindow parent, ChemSampSharedContainer aChemSamp, boolean resizeable, boolean closeable, boolean maximizable, boolean iconifiable) 
    {
        
    	// All window setup is done by the parent constructor. The two debug lines only mark its
    	// start and end.
    	super(parent, aChemSamp, resizeable, closeable, maximizable, iconifiable);
        
    	m_log.debug("WorkspaceWindow called");
    
    	m_log.debug("WorkspaceWindow end");
    	
    	
    }
    
    
    public void lock()
    {
    	m_locked=true;
    }
    
    public void unLock()
    {
    	m_locked=false;
    }
    
    public boolean isLocked()
    {
    	return m_locked;
    }
    
    /**
     * Always false, whatever was passed to setShowSelectionOnly.
     */
    @Override
	public boolean getShowSelectionOnly()
	{
		return false;
	}
	
    @Override
	public void setShowSelectionOnly(boolean showSelectionOnly)
	{
	}

    /**
     * Drag events over this window are accepted by the listener methods but trigger nothing.
     */
    @Override
	public void dragEnter(DropTargetDragEvent dtde) {
		
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
		
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		
	}

	/**
	 * A drop here performs no action in this class.
	 */
	@Override
	public void drop(DropTargetDropEvent dtde) {
		
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		
	}

    
}
