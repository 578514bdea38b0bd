/*
 * Handles drops onto the workspace but never starts a drag from it. canImport accepts only a
 * transfer carrying exactly one project tree item that is not a folder. importData runs the same
 * checks again, requires a COPY or MOVE drop, and then either imports the item into the project or
 * opens its file. The choice depends on whether the writable library's tree holds a node for that
 * file. Failures during that step are logged and reported as false.
 */
package com.welvitix.workspace;

import com.welvitix.Explorers.ui.ProjectTreeTransferable;
import com.welvitix.Explorers.ui.WritableLibraryExplorer;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectFolderItemNode;
import com.welvitix.treemodel.ProjectItemNode;
import com.welvitix.treemodel.ProjectTreeModel;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WorkspaceTransferHandler extends TransferHandler
{

	private static final long serialVersionUID = 1L;

	private static final Logger m_log = LogManager.getLogger(WorkspaceTransferHandler.class);

	@Override
	protected Transferable createTransferable(JComponent c)
	{
		// Together with getSourceActions returning NONE, this means the workspace offers nothing
		// to drag.
		return null;
	}


	@Override
	public int getSourceActions(JComponent c)
	{
		return TransferHandler.NONE;

	}

	/**
	 * Accepts only a single project tree item that is not a folder.
	 */
	@Override
	public boolean canImport(TransferSupport support)
	{

		TreePath[] importedPaths = null;
		try
		{
			// If the flavor is not offered, importedPaths stays null and the check below rejects
			// the transfer.
			if (support.getTransferable().isDataFlavorSupported(ProjectTreeTransferable.INFO_FLAVOR))
			{
				importedPaths = (TreePath[]) support.getTransferable().getTransferData(
						ProjectTreeTransferable.INFO_FLAVOR);
			}
		}
		catch (IOException ioe)
		{
			m_log.error("Cannot obtain transferrable paths",ioe);
			return false;
		}
		catch (UnsupportedFlavorException ufe)
		{
			m_log.error("Cannot obtain transferrable paths",ufe);
			return false;
		}
		
		// For example, a drag of two selected items gives length 2 and is refused.
		if ( importedPaths == null || importedPaths.length != 1 )
			return false;
		
		DefaultProjectTreeNode sourceNode = (DefaultProjectTreeNode)importedPaths[0].getLastPathComponent();
		
		
		// Only ProjectItemNode instances pass, and ProjectFolderItemNode ones are excluded.
		if ( ! ( sourceNode instanceof ProjectItemNode ) || ((sourceNode instanceof ProjectFolderItemNode)) )
		{
			return false;
		}

		return true;
	}

	@Override
	public boolean importData(TransferSupport support)
	{


		// The checks run again here so that the single-path read and the ProjectItemNode cast
		// below hold.
		if ( ! canImport(support)  )
			return false;
		

		// abort if not either drop mode:
		if ((support.getDropAction() != TransferHandler.COPY) && (support.getDropAction() != TransferHandler.MOVE))
		{
			return false;
		}

		TreePath[] importedPaths = null;
		try
		{
			importedPaths = (TreePath[]) support.getTransferable().getTransferData(
					ProjectTreeTransferable.INFO_FLAVOR);
		}
		catch (IOException ioe)
		{
			m_log.error("Cannot obtain transferrable paths",ioe);
			return false;
		}
		catch (UnsupportedFlavorException ufe)
		{
			m_log.error("Cannot obtain transferrable paths",ufe);
			return false;
		}

		// Becomes false when the import or open below throws. Those exceptions are logged.
		boolean imported = true;

		// This library tree decides below whether the dragged file is a library item or a file to
		// open.
		ProjectTreeModel libraryTreeModel = WritableLibraryExplorer.getInstance().getProjectPaths();


		try
		{

			ProjectItemNode sourceNode = (ProjectItemNode)importedPaths[0].getLastPathComponent();
			File sourceFile = sourceNode.getFilePath();

			// library items are imported into the project, anything else is opened
			if ( libraryTreeModel.getNode(sourceFile) != null )
			{	
				WritableLibraryExplorer.getInstance().importIntoProject(importedPaths[0]);
			}
			else
			{
				Workspace.getInstance().openFile(sourceFile.getPath());
			}
		}
		catch ( IOException e )
		{
			// Both catch blocks log the exception and report the import as failed.
			m_log.error(e);
			imported = false;
		}
		catch ( Exception e )
		{
			m_log.error(e);
			imported = false;
		}

		return imported;

	}


}
