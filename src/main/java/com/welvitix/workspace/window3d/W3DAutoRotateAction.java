/*
 * Toolbar action that toggles animation of its sample view each time it fires, and can stop the
 * animation directly; destroy clears the view reference, so both calls must come before it.
 */
package com.welvitix.workspace.window3d;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.ChemicalSampleView;

import java.awt.event.ActionEvent;

public class W3DAutoRotateAction extends CACheAction{

	private ChemicalSampleView m_csv;


	public W3DAutoRotateAction(ChemicalSampleView csv) {
		super("ACTION_AUTOROTATE", "AutoRotate.png", "AutoRotate.png", "ACTION_AUTOROTATE_TOOLTIP");
		this.m_csv=csv;
	}

	@Override
	public void destroy() {
		m_csv=null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_csv.toggleAnimate();
	}

	public void stopAnimation() {
		m_csv.stopAnimation();
	}

}
