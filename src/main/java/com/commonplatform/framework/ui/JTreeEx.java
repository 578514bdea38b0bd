package com.commonplatform.framework.ui;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree that starts empty, shows the tooltips of its cell renderer, selects the node under the
 * mouse before a popup menu opens (a right click on an unselected node selects it), and drags
 * its selected paths: the data dragged is made by {@link #getTransferable(TreePath[])}, which
 * subclasses override to carry their own node data (drag must be enabled with setDragEnabled).
 */
public class JTreeEx extends JTree
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates an empty tree.
   */
  public JTreeEx()
  {
    super(new DefaultTreeModel(new DefaultMutableTreeNode()));
    ToolTipManager.sharedInstance().registerComponent(this);
    setTransferHandler(new TreeTransferHandler());
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        selectForPopup(e);
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
        selectForPopup(e);
      }
    });
  }

  /**
   * Selects the node under the mouse on a popup trigger, unless it is already selected (so a
   * multiple selection is kept).
   */
  private void selectForPopup(MouseEvent e)
  {
    if (!e.isPopupTrigger()) return;
    TreePath path = getPathForLocation(e.getX(), e.getY());
    if (path != null && !isPathSelected(path)) setSelectionPath(path);
  }

  /**
   * Makes the data dragged from the tree.
   * 
   * @param paths the selected paths
   * @return the data: by default the text of the selected nodes, one per line
   */
  protected Transferable getTransferable(TreePath[] paths)
  {
    StringBuilder text = new StringBuilder();
    for (TreePath path : paths)
    {
      if (text.length() > 0) text.append('\n');
      text.append(path.getLastPathComponent());
    }
    return new StringSelection(text.toString());
  }

  /**
   * Copies the selected paths through {@link JTreeEx#getTransferable(TreePath[])}.
   */
  private class TreeTransferHandler extends TransferHandler
  {
    private static final long serialVersionUID = 1L;

    @Override
    public int getSourceActions(JComponent c)
    {
      return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c)
    {
      TreePath[] paths = getSelectionPaths();
      return paths == null || paths.length == 0 ? null : getTransferable(paths);
    }
  }
}
