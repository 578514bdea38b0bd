/*
 * Hosts a ConformationAnalysisView in a child window of the main frame and adds this window's
 * menus when it is activated. onCreate asks the base class to build the view from a name, and
 * getView returns that view cast to ConformationAnalysisView. The File and Edit menus share one
 * action map held by the window.
 */
package com.welvitix.workspace.conformationanalysis;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.jidesoft.swing.JideMenu;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformationanalysis.menus.CAEditMenu;
import com.welvitix.workspace.conformationanalysis.menus.CAFileMenu;
import com.welvitix.workspace.menus.CACheHelpMenu;

import java.util.HashMap;

import javax.swing.JMenuBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConformationAnalysisWindow extends ChemicalSampleChildWindow {

    private static final long serialVersionUID = 1L;

    private static Logger m_log = LogManager.getLogger(ConformationAnalysisWindow.class);

    /**
     * One map is kept per window and handed to both the File and Edit menus, so they share it.
     */
    private HashMap<String, CACheAction> m_toolMap = new HashMap<String, CACheAction>();

    public ConformationAnalysisWindow(View view, MDIMainFrame parent) {
	super(view, parent);
    }

    public void updateMainFrame(MDIMainFrame parentFrame, boolean activated) {
    	JMenuBar menuBar = parentFrame.getMainMenuBar();
		m_log.trace("loadMenuItems() --> Start");
		// When not activated, only the two trace messages are written.
		if(activated) {
			// File
			menuBar.add(new CAFileMenu((WorkspaceMainFrame) parentFrame, "MENU_FILE", m_toolMap));
			// Edit menu
			menuBar.add(new CAEditMenu((WorkspaceMainFrame) parentFrame,"MENU_EDIT", m_toolMap));
			// Window menu
			JideMenu windowMenu = new JideMenu(ResourceManager
					.getResource("MENU_WINDOW"));
			windowMenu.setMnemonic('W');
			menuBar.add(windowMenu);
			// Get Help menu
			menuBar.add(new CACheHelpMenu());
		}
		m_log.trace("loadMenuItems() --> End");
    }

	public void onCreate (){
		createWindowView("CViewMapAnalysis");
	}

	
    public ConformationAnalysisView getView() {
		// Throws ClassCastException if the base class holds a view of another type.
		return (ConformationAnalysisView) super.getView();
	}

}
