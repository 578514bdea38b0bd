/*
 * Opens the OpenGL preferences dialog and, once the user confirms, makes every open chemical
 * sample document rebuild its rendering. The dialog receives the active child window only when it
 * is a ChemicalSampleChildWindow, otherwise null. After a confirmed close, each
 * ChemicalSampleDocument's sample has its vertex and visibility caches marked stale and all its
 * table listeners notified. This way the new settings reach every sample window, not only the
 * active one.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CPApplication;
import com.welvitix.chemicalsample.DeadViewOption;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;
import com.welvitix.workspace.dialog.OpenGLPreferencesDialog;

import java.awt.event.ActionEvent;

/**
 * <p>
 * Opens a dialog for setting OpenGL preferences.
 * </p>
 */
@DeadViewOption(tableName = "3DDLPView", propertyName = "Projection")
public class W3DEditPreferencesOpenGLAction extends WorkspaceAction
{
    private static final long serialVersionUID = 1L;

    public W3DEditPreferencesOpenGLAction(WorkspaceMainFrame parentWindow,
            String labelKey, String tooltipKey)
    {
        super(parentWindow, labelKey, tooltipKey);
    }
	
    protected void performAction(ActionEvent e) throws Exception
    {
        MDIChildWindow childWindow = m_parentWindow.getActiveChildWindow();
        ChemicalSampleChildWindow csWindow = null;
        // csWindow stays null when no child window is active or the active one is not a sample
        // window; the dialog opens either way.
        if (childWindow != null && childWindow instanceof ChemicalSampleChildWindow)
        {
            csWindow = (ChemicalSampleChildWindow) childWindow;
        }
        OpenGLPreferencesDialog dialog = new OpenGLPreferencesDialog(
                m_parentWindow, csWindow);
        dialog.setLocationRelativeTo(m_parentWindow);
        dialog.setVisible(true);
        // A cancelled dialog leaves every document untouched.
        if (!dialog.cancelled())
        {
        	// Refresh every open chemical sample document
        	for (Document doc : CPApplication.getInstance().getDocuments())
        	{
        		// Documents of other types are skipped; only chemical sample documents hold render
        		// caches to invalidate.
        		if (doc instanceof ChemicalSampleDocument)
        		{
        			((ChemicalSampleDocument)doc).getChemicalSample().setNeedsNewVerticesAndVisibleCaches(true);
        			((ChemicalSampleDocument)doc).getChemicalSample().fireAllTablesDataChanged();
        		}
        	}
        }
    }
}
