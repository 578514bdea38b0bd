/*
 * Opens a procedure status window for a chemical sample document through the workspace's template.
 * It titles the window, adds it to the main frame and wires its view to the given procedure.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.welvitix.ResourceManager;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.IndexElement;

public class ProcedureStatusWindow extends WorkspaceChildWindow
{
	private static final long serialVersionUID = 1L;

	public ProcedureStatusWindow(View view, MDIMainFrame parent)
	{
		super(view, parent);
	}

	public static ProcedureStatusWindow newProcedureStatusWindow(Document document, CACheProcedure proc, IndexElement selectedProc)
	{
		MDIChildWindow window = Workspace.getProcedureStatusWindowTemplate().createWindow(document,
				Workspace.getInstance().getMainFrame());
		// If the template yields no window, nothing is set up and the cast below returns null.
		if (window != null)
		{
			// The title is the resource text followed by the sample name and, when the selected
			// entry has a property name, that name in brackets.
			String title = ResourceManager.getResource("PROCEDURE_STATUS") + " " + proc.getChemicalSampleName();
			if (selectedProc.getPropertyName() != null)		
				title += " (" + selectedProc.getPropertyName() + ")";
			window.setTitle(title);
			Workspace.getInstance().getMainFrame().addChildWindow(window, true);
			ProcedureStatusView view = ((ProcedureStatusView) window.getView());
			// The view receives both the selected entry and the procedure before initialize runs,
			// and it is registered as a procedure listener only after initializing.
			view.setSelectedProcedure(selectedProc);
			view.setProcedure(proc);
			view.initialize();
			proc.addProcedureListener(view);
		}
		return (ProcedureStatusWindow) window;
	}

	/**
	 * Returns the view owned by this window.
	 * 
	 */
	public ProcedureStatusView getView()
	{
		return (ProcedureStatusView) super.getView();
	}

	public void updateMainFrame(MDIMainFrame parentFrame, boolean activated)
	{
		super.updateMainFrame(parentFrame, activated);
	}

}
