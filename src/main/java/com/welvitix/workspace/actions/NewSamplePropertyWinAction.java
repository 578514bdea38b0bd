/*
 * A named, iconed action whose activation only writes trace entries at start and end. destroy()
 * releases nothing because the action holds no state apart from its logger.
 */
package com.welvitix.workspace.actions;

import com.welvitix.actions.CACheAction;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public class NewSamplePropertyWinAction extends CACheAction {
	Logger m_log = LogManager.getLogger( NewSamplePropertyWinAction.class );

	/**
	 * constructor
	 * @param name
	 * @param unSelectedIconName
	 * @param selectedIconName
	 * @param toolTip
	 */
	public NewSamplePropertyWinAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip) {
		// All four arguments go unchanged to CACheAction, which owns the label, both icons and the
		// tooltip.
		super(name, unSelectedIconName, selectedIconName, toolTip );
		

	}

	@Override
	public void destroy() {
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace( "actionPerformed() --> Start" );
		
		
			m_log.trace( "actionPerformed() --> End" );
	}

}
