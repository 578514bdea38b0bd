/*
 * Keeps a reference to its parent sequence window, and when triggered only writes start and end
 * trace messages; it calls nothing on the window or the workspace. destroy drops the window
 * reference.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SEQFileExitAction extends
		CACheAction {

	private static Logger m_log =
	           LogManager.getLogger(SEQFileExitAction.class);

	private SequenceWindow m_parentWindow;

	/**
	 * @param parentWindow
	 * @param labelKey
	 * @param tooltipKey
	 * @param accelerator
	 */
	public SEQFileExitAction(
			SequenceWindow parentWindow,
			String labelKey,
			String tooltipKey,
			char accelerator) {
		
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
