package com.welvitix.ui;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Drag and drop of nodes inside a {@link DNDTree}. It starts a drag on the selected node, asks
 * {@link #canPerformAction} while the pointer moves over the tree, and calls {@link #executeDrop}
 * on the drop; the tree model is told of the change afterwards.
 */
public abstract class AbstractTreeTransferHandler implements DragGestureListener, DragSourceListener, DropTargetListener {

	private static final Logger logger = LogManager.getLogger(AbstractTreeTransferHandler.class);

	/** Flavor of a dragged node, within this program. */
	public static final DataFlavor NODE_FLAVOR = new DataFlavor(DefaultMutableTreeNode.class,
			DataFlavor.javaJVMLocalObjectMimeType + ";class=javax.swing.tree.DefaultMutableTreeNode");

	private final DNDTree m_tree;

	private final DragSource m_dragSource;

	/** The node being dragged, or null. */
	private DefaultMutableTreeNode m_draggedNode;

	/** Whether the drag shows a drag image. */
	private final boolean m_drawImage;

	/**
	 * @param tree the tree to serve
	 * @param action the allowed DnDConstants actions
	 * @param drawImage true to show a drag image where the platform allows it
	 */
	protected AbstractTreeTransferHandler(DNDTree tree, int action, boolean drawImage) {
		m_tree = tree;
		m_drawImage = drawImage;
		m_dragSource = new DragSource();
		m_dragSource.createDefaultDragGestureRecognizer(tree, action, this);
		tree.setDropTarget(new DropTarget(tree, action, this));
	}

	/**
	 * @param target the tree
	 * @param draggedNode the node dragged
	 * @param action the DnDConstants action asked
	 * @param location the pointer in tree coordinates
	 * @return true when the node may be dropped there
	 */
	public abstract boolean canPerformAction(DNDTree target, DefaultMutableTreeNode draggedNode, int action, Point location);

	/**
	 * @param target the tree
	 * @param draggedNode the node dropped
	 * @param newParentNode the node it was dropped on
	 * @param action the DnDConstants action
	 * @return true when the drop was done
	 */
	public abstract boolean executeDrop(DNDTree target, DefaultMutableTreeNode draggedNode, DefaultMutableTreeNode newParentNode,
			int action);

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		TreePath path = m_tree.getSelectionPath();
		if (path == null || !(path.getLastPathComponent() instanceof DefaultMutableTreeNode)) {
			return;
		}
		m_draggedNode = (DefaultMutableTreeNode) path.getLastPathComponent();
		final DefaultMutableTreeNode node = m_draggedNode;
		Transferable transferable = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { NODE_FLAVOR };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return NODE_FLAVOR.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor)) {
					throw new UnsupportedFlavorException(flavor);
				}
				return node;
			}
		};
		try {
			if (m_drawImage && DragSource.isDragImageSupported()) {
				dge.startDrag(DragSource.DefaultMoveDrop, transferable, this);
			} else {
				m_dragSource.startDrag(dge, DragSource.DefaultMoveDrop, transferable, this);
			}
		} catch (InvalidDnDOperationException e) {
			logger.warn("dragGestureRecognized() --> drag refused: " + e.getMessage());
			m_draggedNode = null;
		}
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
		m_draggedNode = null;
	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
		setCursor(dsde);
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
		setCursor(dsde);
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
		setCursor(dsde);
	}

	@Override
	public void dragExit(DragSourceEvent dse) {
		dse.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
	}

	private void setCursor(DragSourceDragEvent dsde) {
		int action = dsde.getDropAction();
		dsde.getDragSourceContext().setCursor(
				action == DnDConstants.ACTION_COPY ? DragSource.DefaultCopyDrop : DragSource.DefaultMoveDrop);
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		checkDrag(dtde);
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		checkDrag(dtde);
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		checkDrag(dtde);
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	private void checkDrag(DropTargetDragEvent dtde) {
		if (m_draggedNode != null && canPerformAction(m_tree, m_draggedNode, dtde.getDropAction(), dtde.getLocation())) {
			dtde.acceptDrag(dtde.getDropAction());
		} else {
			dtde.rejectDrag();
		}
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		try {
			int action = dtde.getDropAction();
			Point location = dtde.getLocation();
			TreePath targetPath = m_tree.getPathForLocation(location.x, location.y);
			if (m_draggedNode == null || targetPath == null
					|| !canPerformAction(m_tree, m_draggedNode, action, location)) {
				dtde.rejectDrop();
				return;
			}
			dtde.acceptDrop(action);
			DefaultMutableTreeNode target = (DefaultMutableTreeNode) targetPath.getLastPathComponent();
			boolean done = executeDrop(m_tree, m_draggedNode, target, action);
			if (done && m_tree.getModel() instanceof DefaultTreeModel) {
				((DefaultTreeModel) m_tree.getModel()).nodeStructureChanged((DefaultMutableTreeNode) m_draggedNode.getParent());
				m_tree.expandPath(targetPath);
			}
			dtde.dropComplete(done);
		} catch (RuntimeException e) {
			logger.error("drop() --> failed", e);
			dtde.dropComplete(false);
		}
	}
}
