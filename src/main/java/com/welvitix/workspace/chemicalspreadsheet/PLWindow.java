package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.framework.ui.IconFactory;
import com.welvitix.Util;
import com.welvitix.workspace.Workspace;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the chemical spreadsheet's child windows (the project window with its tabs): an MDI
 * child window with the workspace frame icon that resets the status bar when it is activated
 * or deactivated. It is the drop target listener of its tabs (files dropped on a sheet or
 * note); this base accepts nothing, subclasses hand drops to the tab under the cursor.
 */
public class PLWindow extends MDIChildWindow implements DropTargetListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(PLWindow.class);

	/**
	 * @param view the view shown
	 * @param parent the main frame
	 */
	public PLWindow(View view, MDIMainFrame parent) {
		super(view, parent);
		setFrameIcon(IconFactory.getImageIcon(IconFactory.FRAME_ICON));
		// as for the other workspace windows, no minimizing on macOS
		if (Util.isMacOSXPlatform()) {
			setIconifiable(false);
		}
	}

	@Override
	public void onActivated(boolean activated) {
		super.onActivated(activated);
		Workspace workspace = Workspace.getInstance();
		if (workspace != null && workspace.getMainFrame() != null && workspace.getMainFrame().getStatusBar() != null) {
			workspace.getMainFrame().getStatusBar().reset();
		}
		logger.trace("{} activated: {}", getTitle(), activated);
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		dtde.acceptDrag(DnDConstants.ACTION_COPY);
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		dtde.acceptDrag(DnDConstants.ACTION_COPY);
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		dtde.acceptDrag(DnDConstants.ACTION_COPY);
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		dtde.rejectDrop();
	}
}
