/*
 * Menu action for a sequence window whose label key, tooltip key and accelerator character go to
 * the CACheAction base; it holds the window reference until destroy() clears it, and its handler
 * writes start and end trace entries.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SEQFileSaveAction extends CACheAction {

	private static Logger m_log = LogManager.getLogger(SEQFileSaveAction.class);

	private SequenceWindow m_parentWindow;

	public SEQFileSaveAction(SequenceWindow parentWindow, String labelKey, String tooltipKey, char accelerator) {
		super(labelKey, tooltipKey, accelerator);
		m_parentWindow = parentWindow;
	}

	@Override
	public void destroy() {
		m_parentWindow = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");

		m_log.trace("actionPerformed() --> End");
	}

}
