/*
 * Action that switches the bound Spectra view to its molecule-selection tool when fired, and
 * offers a pressed icon loaded from the same image as its normal icons; destroy clears both
 * references.
 */
package com.welvitix.workspace.spectra.toolactions;

import com.welvitix.actions.CACheAction;
import com.welvitix.images.IconUtil;
import com.welvitix.workspace.spectra.Spectra;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Action used to set Spectra's select molecule tool
 * 
 *
 */
public class SpectraSelectMoleculeAction extends CACheAction {

	private Spectra m_spectra;
	private ImageIcon m_pressedIcon;

	public SpectraSelectMoleculeAction(Spectra spectra) {
		super("ACTION_SELECT", "SelectMolecule.png",
				"SelectMolecule.png", "ACTION_SELECT_MOLECULE_TOOLTIP");
		// Loaded once here and returned by getPressedIcon until destroy clears it.
		m_pressedIcon = IconUtil.loadImage("SelectMolecule.png");
		m_spectra = spectra;
	}

	public void destroy() {
		m_pressedIcon = null;
		m_spectra = null;
	}

	/**
	 * Must not be invoked after destroy, which nulls m_spectra.
	 */
	public void actionPerformed(ActionEvent e) {
		m_spectra.setSelectMoleculeTool();
	}

	public Icon getPressedIcon() {
		return m_pressedIcon;
	}

}
