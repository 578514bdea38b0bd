/*
 * Action that switches the given Spectra view to its select tool when fired; the constructor
 * stores the view, actionPerformed delegates each event to it, and destroy releases the held
 * references.
 */
package com.welvitix.workspace.spectra.toolactions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.spectra.Spectra;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Action used to set Spectra's select tool
 * 
 *
 */
public class SpectraSelectAction extends CACheAction{
	
	private Spectra m_spectra;
	private Icon m_pressedIcon;
	
	public  SpectraSelectAction(Spectra spectra) {
	        super("ACTION_SELECT", "Select.png", "Select.png", "ACTION_SELECT_TOOLTIP");
	        m_spectra=spectra;
	    }
	    		
	public void destroy() {
		m_pressedIcon=null;
	 	m_spectra=null;
	}

	/**
	 * Relies on destroy not having run yet, since destroy sets m_spectra to null.
	 */
	public void actionPerformed(ActionEvent e) {
		m_spectra.setSelectTool();
	}
	
	public Icon getPressedIcon() {
		return m_pressedIcon;
    }

}
