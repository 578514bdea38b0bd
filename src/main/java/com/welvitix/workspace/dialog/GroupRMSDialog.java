/*
 * Lets the user pick a probe group and a target group from two trees, each built from all chemical
 * samples open in the workspace, in a modal dialog. Changing the selection in either tree runs
 * checkSelection, which enables OK only for a usable pair. The residue checkbox rebuilds both tree
 * models. OK clears the cancelled flag before disposing. Afterwards callers read wasCancelled(),
 * then getProbeGroup(), getTargetGroup() and excludeHydrogens(), which use the selections and
 * checkbox states left in the disposed dialog.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.images.IconUtil;
import com.welvitix.ui.DNDTree;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.group.GroupForTreeModel;
import com.welvitix.workspace.group.GroupTreeModel;
import com.welvitix.workspace.group.GroupTreeTransferHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

public class GroupRMSDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Starts true and only the OK handler clears it, so Cancel and closing the window from its
	 * frame both leave wasCancelled() returning true.
	 */
	private boolean m_cancelled = true;
	/**
	 * Shared preferred size for both scroll panes, so the two trees start at the same 200x300
	 * size.
	 */
	private static final Dimension listDimension = new Dimension(200, 300);
	private GroupTreeModel m_probeGroup;
	private GroupTreeModel m_targetGroup;
	private JButton m_okButton;
	private DNDTree m_probeTree;
	private DNDTree m_targetTree;
	private JCheckBox m_showRes;
	private JCheckBox m_excludeH;
	
	public GroupRMSDialog(JFrame parent) {
		super(parent, ResourceManager.getResource("GROUP_RMS"), true);
		setSize(480, 450);
		init();
	}

	private void init() {
		Box p = Box.createVerticalBox();
		p.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		GriddedPanel sequenceLists = new GriddedPanel();
		TitledBorder border = new TitledBorder(ResourceManager.getResource("SELECT_PROBE_TARGET"));
		sequenceLists.setBorder(border);
		sequenceLists.addComponent(new JLabel(ResourceManager.getResource("PROBE_GROUP")), 1, 1, 1, 1);
		sequenceLists.addComponent(new JLabel(ResourceManager.getResource("TARGET_GROUP")), 1, 4, 1, 1);
		
		// Each tree gets its own GroupTreeModel instance built from the same open samples. The
		// first refresh argument is the residue flag the checkbox handler later passes, and false
		// here matches the box starting unticked.
		m_probeGroup = new GroupTreeModel(Workspace.getInstance().getAllOpenChemicalSamples().toArray(new ChemicalSampleDocument[0]), true);
		m_probeGroup.refresh(false, false, null);
		
		m_probeTree = new DNDTree((DefaultMutableTreeNode)m_probeGroup.getModel().getRoot());
		// The handler is not stored; it is built for the tree it is given, allowing copy or move
		// drops.
		new GroupTreeTransferHandler(m_probeTree, DnDConstants.ACTION_COPY_OR_MOVE);
		// Single selection means checkSelection and getProbeGroup look at one path per tree.
		m_probeTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Any selection change in either tree re-runs checkSelection, which is what turns OK on or
		// off.
		m_probeTree.addTreeSelectionListener(new TreeSelectionListener(){

			public void valueChanged(TreeSelectionEvent e) {
				checkSelection();
			}
			
		});
		// One renderer instance draws the cells of both trees.
		TreeCellRenderer renderer = new ImageRenderer();
		m_probeTree.setCellRenderer(renderer);
		m_probeTree.setRootVisible(false);
		m_probeTree.setShowsRootHandles(true);
		JScrollPane paneOne = new JScrollPane(m_probeTree);
		paneOne.setPreferredSize(listDimension);
		
		m_targetGroup = new GroupTreeModel(Workspace.getInstance().getAllOpenChemicalSamples().toArray(new ChemicalSampleDocument[0]), true);
		m_targetGroup.refresh(false, false, null);
		
		
		m_targetTree = new DNDTree((DefaultMutableTreeNode)m_targetGroup.getModel().getRoot());
		new GroupTreeTransferHandler(m_targetTree, DnDConstants.ACTION_COPY_OR_MOVE);
		m_targetTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		m_targetTree.addTreeSelectionListener(new TreeSelectionListener(){

			public void valueChanged(TreeSelectionEvent e) {
				checkSelection();
			}
			
		});
		m_targetTree.setCellRenderer(renderer);
		m_targetTree.setRootVisible(false);
		m_targetTree.setShowsRootHandles(true);
		JScrollPane paneTwo = new JScrollPane(m_targetTree);
		paneTwo.setPreferredSize(listDimension);
	
		JPanel spacer = new JPanel();
		spacer.setPreferredSize(new Dimension(20,20));
		sequenceLists.addFilledComponent(paneOne, 2, 1, 2, 3, GridBagConstraints.BOTH);
		sequenceLists.addComponent(spacer, 1, 3, 1, 4);
		sequenceLists.addFilledComponent(paneTwo, 2, 4, 2, 3, GridBagConstraints.BOTH);	
		JPanel vbp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));
		m_okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
		
		m_okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	m_cancelled = false;
            	dispose();
            }
        });
		// OK starts disabled until checkSelection finds two usable groups, and as the default
		// button Enter only triggers it while it is enabled.
		m_okButton.setEnabled(false);
		getRootPane().setDefaultButton(m_okButton);
		
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		
		cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	m_cancelled = true;
            	dispose();
            }
        });
		buttonPanel.add(cancel);
		buttonPanel.add(m_okButton);
		vbp.add(buttonPanel);
		m_showRes = new JCheckBox(ResourceManager.getResource("SHOW_RESIDUES"));
		// Rebuilds both models with the new residue flag and reinstalls them in the trees, so each
		// tree is redrawn from its refreshed model.
		m_showRes.addActionListener(new java.awt.event.ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				m_probeGroup.refresh(m_showRes.isSelected(), false, null);
				m_probeTree.setModel(m_probeGroup.getModel());
				m_probeTree.validate();
				m_targetGroup.refresh(m_showRes.isSelected(), false, null);
				m_targetTree.setModel(m_targetGroup.getModel());
				m_targetTree.validate();
			}
		});
		m_excludeH = new JCheckBox(ResourceManager.getResource("EXCLUDE_H"));
		p.add(sequenceLists);
		
		Box bottom = Box.createHorizontalBox();
		bottom.add(m_showRes);
		bottom.add(Box.createHorizontalStrut(5));
		bottom.add(m_excludeH);
		bottom.add(Box.createHorizontalStrut(5));
		bottom.add(vbp);
		bottom.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		p.add(bottom);
		getContentPane().add(p, BorderLayout.CENTER);
	
	}
	
	/**
	 * Disables OK first so that every early return leaves it off. It is re-enabled only when both
	 * trees select a GroupForTreeModel node and the two do not share both the same chemical sample
	 * and an equal getPartRef(). For example, probe and target both on part A of one sample keeps
	 * OK off, while part A and part B of that sample, or parts of two different samples, turn it
	 * on.
	 */
	private void checkSelection(){
		m_okButton.setEnabled(false);
		if(m_probeTree.getSelectionPath() == null){
			return;
		}
		if(m_targetTree.getSelectionPath() == null){
			return;
		}

		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)m_probeTree.getSelectionPath().getLastPathComponent();
		if(selectedNode == null){
			return;
		}	
		Object probeObj = selectedNode.getUserObject();
	
		selectedNode = (DefaultMutableTreeNode)m_targetTree.getSelectionPath().getLastPathComponent();
		if(selectedNode == null){
			return;
		}	
		Object targetObj = selectedNode.getUserObject();
		if(probeObj == null || targetObj == null)
			
			return;
		
		// Any other user object type, such as a String node, leaves OK disabled.
		if(targetObj instanceof GroupForTreeModel && probeObj instanceof GroupForTreeModel){
			GroupForTreeModel targetGroup = (GroupForTreeModel)targetObj;
			GroupForTreeModel probeGroup = (GroupForTreeModel)probeObj;
			if(targetGroup.getChemicalSample().equals(probeGroup.getChemicalSample())){
				if(targetGroup.getPartRef().equals(probeGroup.getPartRef())){
					return;
				}
			}
			m_okButton.setEnabled(true);
		}
		
	}

	/**
	 * Opens the dialog with no parent frame to view it on its own; it still reads the workspace's
	 * open samples.
	 */
	public static void main(String[] args) {
		JDialog dialog = new GroupRMSDialog(null);
		dialog.setVisible(true);
	}
	
	/**
	 * 
	 * @return boolean - true if cancel pressed, else false.
	 */
	public boolean wasCancelled(){
		return m_cancelled;
	}
	
	/**
	 * Chooses the icon for each tree cell from the node's user object and leaf state, after the
	 * superclass has set up text and colours.
	 */
	class ImageRenderer extends DefaultTreeCellRenderer {
		
		private static final long serialVersionUID = 1L;

		public ImageRenderer() {
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, 
				boolean sel, boolean expanded, boolean leaf, int row, 
				boolean hasFocus) {

			Component c = super.getTreeCellRendererComponent(tree, value, 
					sel, expanded, leaf, row, hasFocus);

			DefaultMutableTreeNode node = null;
			if (value instanceof DefaultMutableTreeNode) {
				node = (DefaultMutableTreeNode) value;
			}

			Object obj = node.getUserObject();

			// Tests run in order: a String gets the frame icon, then any leaf gets the atom icon,
			// then a GroupForTreeModel gets the group icon, and anything else keeps the superclass
			// icon. Because the leaf test comes first, a group node with no children shows the
			// atom icon.
			if (obj instanceof String) {
				setIcon(IconUtil.loadImage("frameIcon.jpg"));
			} else if (leaf) {
				setIcon(IconUtil.loadImage("atom.gif"));
			} else if (obj instanceof GroupForTreeModel){
				setIcon(IconUtil.loadImage("group.gif"));
			}

			return c;
		}

	}

	/**
	 * Reads the target tree's current selection, which remains after the dialog is disposed, so
	 * callers can ask once wasCancelled() is false. Returns null when nothing is selected or the
	 * selected node is not a group.
	 */
	public GroupForTreeModel getTargetGroup() {
		if(m_targetTree.getSelectionPath() == null){
			return null;
		}
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)m_targetTree.getSelectionPath().getLastPathComponent();
		if(selectedNode == null){
			return null;
		}	
		Object targetObj = selectedNode.getUserObject();
		if(targetObj == null){
			return null;
		}
		if(targetObj instanceof GroupForTreeModel){
			return (GroupForTreeModel)targetObj;
		} else {
			return null;
		}		
	}
	
	/**
	 * Same lookup as getTargetGroup, on the probe tree.
	 */
	public GroupForTreeModel getProbeGroup() {
		if(m_probeTree.getSelectionPath() == null){
			return null;
		}
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)m_probeTree.getSelectionPath().getLastPathComponent();
		if(selectedNode == null){
			return null;
		}	
		Object probeObj = selectedNode.getUserObject();
		if(probeObj == null){
			return null;
		}
		if(probeObj instanceof GroupForTreeModel){
			return (GroupForTreeModel)probeObj;
		} else {
			return null;
		}		
	}

	/**
	 * Returns the state of the second checkbox when called; nothing else in this dialog reads it.
	 */
	public boolean excludeHydrogens() {
		return m_excludeH.isSelected();
	}

}
