package com.welvitix.workspace.map3d.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.dialog.SaveMovieDialog;

import java.awt.event.ActionEvent;

/**
 * This class provides an Action for File > Export Movie
 */
@SuppressWarnings("serial")
public class M3DFileExportMovieAction extends CACheAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an M3DFileExportMovieAction object, using a label.
	 * 
	 * @param parentWindow The parent main frame (not stored)
	 * @param labelKey     Resource file key for the action title
	 * @param tooltipKey   Resource file key for the tooltip text
	 */
	public M3DFileExportMovieAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
	{
		super(labelKey, tooltipKey);
		// Don't save parentWindow as object. Get from Workspace.
	}

	/** Opens the save movie dialog for the active 3D window. */
	@Override
	public void actionPerformed(ActionEvent e)
	{
        // Uses the child window that is active at the time of the click, not one captured when the
        // action was built.
        MDIChildWindow activeWindow =
        Workspace.getInstance().getMainFrame().getActiveChildWindow();
        // If the active window is not a 3D conformation window, the action quietly does nothing
        // and shows no error.
        if (!(activeWindow instanceof Conformation3DChildWindow))
        {
            return;
        }
        Conformation3DChildWindow mapWindow =
        (Conformation3DChildWindow) activeWindow;

        // The main frame owns the dialog, and the chosen 3D window is the source of the movie.
        SaveMovieDialog dialog = new SaveMovieDialog(
        Workspace.getInstance().getMainFrame(), mapWindow);

		dialog.setVisible(true);
	}
}
