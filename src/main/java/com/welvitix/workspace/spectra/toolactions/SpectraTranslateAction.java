/*
 * Action that switches the bound Spectra view to its translate tool when fired; destroy clears the
 * view reference.
 */
package com.welvitix.workspace.spectra.toolactions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.spectra.Spectra;

import java.awt.event.ActionEvent;

/**
 * Translate action for Spectra; sets Spectra's translate tool
 * 
 *
 */
public class SpectraTranslateAction extends CACheAction {

	private Spectra m_spectra;

	public SpectraTranslateAction(Spectra spectra) {
		super("ACTION_TRANSLATE", "Move.png", "Move.png",
				"ACTION_TRANSLATE_TOOLTIP");
		m_spectra = spectra;
	}

	public void destroy() {
		m_spectra = null;
	}

	/**
	 * Dereferences m_spectra, so it must not be invoked after destroy.
	 */
	public void actionPerformed(ActionEvent e) {
		m_spectra.setTranslateTool();
	}

}
