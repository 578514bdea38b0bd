/*
 * Shows a modal dialog where the user picks one or more probe groups, drawn from the groups of
 * every chemical sample window, and one target group from the parent window alone, plus a
 * superimpose mode. Each side is a GroupTreeModel that is refreshed and whose root is wrapped in a
 * DNDTree. A selection change in either tree runs checkSelection, which turns the OK button on or
 * off. OK and Cancel set the cancelled flag and dispose the dialog. The caller then reads
 * wasCancelled, getTargetGroup, getAllProbeGroups and the two mode accessors. The residue checkbox
 * rebuilds both models and installs them on their trees again.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.images.IconUtil;
import com.welvitix.ui.DNDTree;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.group.GroupForTreeModel;
import com.welvitix.workspace.group.GroupTreeModel;
import com.welvitix.workspace.group.GroupTreeTransferHandler;
import com.welvitix.workspace.window3d.Window3D;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Dialog for selecting probe groups and a target group to superimpose.
 *
 */
public class SuperimposeGroupsDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	/**
	 * Starts true so closing the dialog through the window frame, rather than with either button,
	 * still reads as cancelled in wasCancelled.
	 */
	private boolean m_cancelled=true;
	/**
	 * Preferred size shared by both tree scroll panes.
	 */
	private static final Dimension listDimension = new Dimension(200, 300);

	private ChemicalSampleChildWindow m_parentWindow; 
	/**
	 * Holds the models for both sides; each is refreshed with the residue checkbox state and its
	 * root is handed to the matching DNDTree.
	 */
	private GroupTreeModel m_probeGroup;
	private GroupTreeModel m_targetGroup;
	private JButton m_okButton;
	private DNDTree m_probeTree;
	private DNDTree m_targetTree; 
	private JCheckBox m_showRes;
	private JRadioButton superimpose;
	private JRadioButton replace;
	private JRadioButton newWin;

	public SuperimposeGroupsDialog(ChemicalSampleChildWindow parent)
	{
		// Passes true as the modal flag, so setVisible blocks until OK or Cancel disposes the
		// dialog, and the getters are read after that.
		super(
				parent.getParentWindow(), ResourceManager
						.getResource("SUPERIMPOSE"), true);
		this.setSize(480, 550);
		this.m_parentWindow = parent;
		this.init();
	}

	private void init()
	{
		Box p = Box.createVerticalBox();
		p
				.setBorder(BorderFactory
						.createEmptyBorder(10, 10, 10, 10));

		GriddedPanel sequenceLists = new GriddedPanel();
		TitledBorder border = new TitledBorder(
				ResourceManager.getResource("SELECT_PROBE_TARGET"));
		sequenceLists.setBorder(border);

		// Add a label for first list.
		sequenceLists.addComponent(new JLabel(ResourceManager
						.getResource("PROBE_GROUP")), 1, 1, 1, 1);

		// Add a label for second list.
		sequenceLists.addComponent(new JLabel(ResourceManager
						.getResource("TARGET_GROUP")), 1,4, 1, 1);

		// Probe tree holds the groups of all chemical sample windows.
		this.m_probeGroup = new GroupTreeModel( Workspace.getInstance()
				.getMainFrame().getAllChemicalSampleWindows(), true);
		// The first refresh argument follows the residue checkbox, which starts unchecked, so the
		// tree opens without residues.
		this.m_probeGroup.refresh(false,false,null);
		this.m_probeTree = new DNDTree(
				(DefaultMutableTreeNode) this.m_probeGroup.getModel()
						.getRoot());
		new GroupTreeTransferHandler(this.m_probeTree, 3);
		// Discontiguous selection lets several probe groups be chosen at once; checkSelection and
		// getAllProbeGroups walk every selected path.
		this.m_probeTree
				.getSelectionModel()
				.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

		// Any change in probe selection runs checkSelection again, so the OK button follows the
		// current choice.
		this.m_probeTree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				checkSelection();
			}
		});
		// One renderer instance serves both trees; DefaultTreeCellRenderer reconfigures itself on
		// every call, so each cell still gets its own text and icon.
		TreeCellRenderer renderer = new ImageRenderer();
		this.m_probeTree.setCellRenderer(renderer);
		// Hiding the root and showing handles makes the root's children appear as the top-level
		// entries.
		this.m_probeTree.setRootVisible(false);
		this.m_probeTree.setShowsRootHandles(true);

		JScrollPane paneOne = new JScrollPane(this.m_probeTree);
		paneOne.setPreferredSize(listDimension);

		// Target tree holds only the groups of the parent window.
		this.m_targetGroup = new GroupTreeModel(new ChemicalSampleChildWindow[]{this.m_parentWindow}, true);
		this.m_targetGroup.refresh(false,false,null);
		this.m_targetTree = new DNDTree(
				(DefaultMutableTreeNode) this.m_targetGroup.getModel().getRoot());
		new GroupTreeTransferHandler(this.m_targetTree, 3);
		// Single selection means getSelectionPath holds the one target; checkSelection and
		// getTargetGroup rely on that.
		this.m_targetTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		this.m_targetTree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				checkSelection();
			}
		});
		this.m_targetTree.setCellRenderer(renderer);
		this.m_targetTree.setRootVisible(false);
		this.m_targetTree.setShowsRootHandles(true);

		JScrollPane paneTwo = new JScrollPane(this.m_targetTree);
		paneTwo.setPreferredSize(listDimension);

		// Put into middle column
		JPanel spacer = new JPanel();
		spacer.setPreferredSize(new Dimension(20, 20));

		// First list goes in left column--second goes in right column.
		sequenceLists.addFilledComponent(paneOne, 2, 1, 2, 3, 1);
		sequenceLists.addComponent(spacer, 1, 3, 1, 4);
		sequenceLists.addFilledComponent(paneTwo, 2, 4, 2, 3, 1);

		// Build a JPanel for OK/Cancel buttons.
		JPanel vbp = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));

		this.m_okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
		this.m_okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Cleared only here, so wasCancelled reports false only after OK.
				m_cancelled = false;
				dispose();
			}
		});

		// Stays disabled until checkSelection finds a usable probe and target pair; as the default
		// button, Enter fires it only once it is enabled.
		this.m_okButton.setEnabled(false);
		getRootPane().setDefaultButton(m_okButton);

		JButton cancelButton = new JButton(ResourceManager
				.getResource("BUTTON_CANCEL"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				m_cancelled = true;
				dispose();
			}
		});

		buttonPanel.add(cancelButton);
		buttonPanel.add(this.m_okButton);

		vbp.add(buttonPanel);

		p.add(sequenceLists);
		
		// Add show residues checkbox.
		this.m_showRes = new JCheckBox(ResourceManager.getResource("SHOW_RESIDUES"));
		// Toggling residues refreshes both models with the new state and installs each model on
		// its tree again, so both trees redraw with or without residue nodes.
		this.m_showRes.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				SuperimposeGroupsDialog.this.m_probeGroup.refresh(SuperimposeGroupsDialog.this.m_showRes.isSelected(), false, null);

				SuperimposeGroupsDialog.this.m_probeTree.setModel(SuperimposeGroupsDialog.this.m_probeGroup.getModel());
				SuperimposeGroupsDialog.this.m_probeTree.validate();
				
				SuperimposeGroupsDialog.this.m_targetGroup.refresh(SuperimposeGroupsDialog.this.m_showRes.isSelected(), false, null);
				SuperimposeGroupsDialog.this.m_targetTree.setModel(SuperimposeGroupsDialog.this.m_targetGroup.getModel());
				SuperimposeGroupsDialog.this.m_targetTree.validate();
			} 
		});
		
		JPanel showResidueAndWater = new JPanel();
		this.m_showRes.setAlignmentX(Component.LEFT_ALIGNMENT);
		showResidueAndWater.add(this.m_showRes);

 		p.add(showResidueAndWater);

		
		JPanel options = new JPanel();
		options.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("SUPERIMPOSE_OPTIONS")));
		Box optionsBox = Box.createVerticalBox();
		this.superimpose = new JRadioButton(ResourceManager.getResource("PROBE_ON_TARGET"));
		this.replace = new JRadioButton(ResourceManager.getResource("REPLACE_PROBE"));
		this.newWin = new JRadioButton(ResourceManager.getResource("SUPERIMPOSE_NEW_WINDOW"));
		ButtonGroup bg = new ButtonGroup();
		bg.add(this.superimpose);
		bg.add(this.replace);
		bg.add(this.newWin);
		optionsBox.add(this.superimpose);
		optionsBox.add(this.replace);
		optionsBox.add(this.newWin);
		// Probe-on-target is the default mode; the ButtonGroup keeps one of the three options
		// selected, and probeDeletesTarget and superimposeInNewWindow read it.
		this.superimpose.setSelected(true);
		options.add(optionsBox);

		p.add(options);
		p.add(vbp);
		this.getContentPane().add(p, BorderLayout.CENTER);
	}

	/**
	 * Disables OK first, so every early return leaves it disabled; it is enabled again only when
	 * the target node holds a GroupForTreeModel and at least one selected probe group differs from
	 * it.
	 */
	private void checkSelection()
	{
		this.m_okButton.setEnabled(false);

		if ((this.m_probeTree.getSelectionPath() == null)
				|| (this.m_targetTree.getSelectionPath() == null))
		{
			return;
		}

		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) this.m_targetTree
				.getSelectionPath().getLastPathComponent();
		if (selectedNode == null)
		{
			return;
		}
		Object targetObj = selectedNode.getUserObject();

		if (targetObj == null)
		{
			return;
		}
		GroupForTreeModel targetGroup = null;
		if (targetObj instanceof GroupForTreeModel)
		{
			targetGroup = (GroupForTreeModel) targetObj;
		} else
		{
			return;
		}

		boolean rightProbes = false;
		// The earlier null check on getSelectionPath means at least one probe path is selected
		// here, so this array is not null.
		TreePath allPaths[] = this.m_probeTree.getSelectionPaths();
		for (TreePath path : allPaths)
		{
			selectedNode = (DefaultMutableTreeNode) path
					.getLastPathComponent();
			if(selectedNode!=null)
			{
				Object probeObj = selectedNode.getUserObject();
				if (probeObj != null && probeObj instanceof GroupForTreeModel)
				{
					GroupForTreeModel probeGroup = (GroupForTreeModel) probeObj;
					// True when either the chemical sample or the part reference differs, and one
					// such probe is enough. Example: target (sample S, part P) with probes (S, P)
					// and (S, Q) enables OK through the second probe.
					if (!!!targetGroup.getChemicalSample().equals(
							probeGroup.getChemicalSample())
							|| !targetGroup.getPartRef().equals(
									probeGroup.getPartRef()))
					{
						// target and probe are different, this works
						rightProbes = true;
					}
				}			
			}
	}

		if (rightProbes)
			this.m_okButton.setEnabled(true);
	}

	public static void main(String[] args)
	{

	}

	/**
	 * Has no effect.
	 *
	 * @param parentWindow ignored
	 */
	public void setParentWindow(Window3D parentWindow)
	{
	}

	/**
	 * @return the cancelled
	 */
	public boolean wasCancelled()
	{
		return this.m_cancelled;
	}

	/**
	 * It's just an image renderer--nothing fancy.
	 */
	class ImageRenderer extends DefaultTreeCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public ImageRenderer()
		{
			
		}
		/**
		 * Lets the default renderer set text and selection colours, then changes only the icon by
		 * user object: a String gets the frame icon, any other leaf the atom icon, and a non-leaf
		 * GroupForTreeModel the group icon. Other nodes keep the default icon. Because the leaf
		 * test comes first, a leaf group shows the atom icon.
		 */
		public Component getTreeCellRendererComponent(
				JTree tree, 
				Object value, boolean sel, 
				boolean expanded, 
				boolean leaf,
				int row, 
				boolean hasFocus) {
			
			Component c= super.getTreeCellRendererComponent(tree, value, sel,
					expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node=null;
			if(value instanceof DefaultMutableTreeNode)
			{
				node=(DefaultMutableTreeNode)value;
			}
			Object obj=node.getUserObject();
			if(obj instanceof String)
			{
				this.setIcon(IconUtil.loadImage("frameIcon.jpg"));
			}
			else if(leaf)
			{
				this.setIcon(IconUtil.loadImage("atom.gif"));				
			}
			else if(obj instanceof GroupForTreeModel)
			{
				this.setIcon(IconUtil.loadImage("group.gif"));
			}

			return(c);
		}		
	}
	
	


	/**
	 *  
	 * @return the selected chemical sample group to be the target chemical sample--only one can be selected
	 */
	public GroupForTreeModel getTargetGroup() {
		
		// Repeats the target lookup from checkSelection: null when nothing is selected or the node
		// is not a group, otherwise the selected group.
		if ((this.m_targetTree.getSelectionPath() == null))
		{
			return null;
		}

		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) this.m_targetTree
				.getSelectionPath().getLastPathComponent();
		if (selectedNode == null)
		{
			return null;
		}
		Object targetObj = selectedNode.getUserObject();

		if (targetObj == null)
		{
			return null;
		}
		if (targetObj instanceof GroupForTreeModel)
		{
			return (GroupForTreeModel) targetObj;
		}
		return null;
	}

 

	/**
	 *  
	 * @return the groups selected in the probe tree (entries for non-group nodes are null),
	 *         or null if nothing is selected
	 */
	public GroupForTreeModel[] getAllProbeGroups() {
		
		if ((this.m_probeTree.getSelectionPath() == null))
		{
			return null;
		}

		// The array is sized by the selection count and indexed in step with getSelectionPaths, so
		// a selected node that is not a group leaves a null at its index. For example, selecting a
		// String node and one group gives a length-two array with one null.
		int k=this.m_probeTree.getSelectionCount(); 
		GroupForTreeModel []all=new GroupForTreeModel[k];
		TreePath copy[]=this.m_probeTree.getSelectionPaths();
		for(int i=0;i<k;i++)
		{
			TreePath path=copy[i];

			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) path
					.getLastPathComponent();
			if (selectedNode != null)
			{
				Object probeObj = selectedNode.getUserObject();
				if ((probeObj != null)
						&& (probeObj instanceof GroupForTreeModel))
				{
					GroupForTreeModel probeGroup = (GroupForTreeModel) probeObj;
					all[i]=probeGroup;
				}
			}
		}
		if(all.length>0)
			return all;
		else return null;
	}
	
	/**
	 * Both accessors return false while the default probe-on-target option is chosen.
	 */
	public boolean probeDeletesTarget() { 
		return replace.isSelected();
	}
	public boolean superimposeInNewWindow() { 
		return newWin.isSelected();
	}
}
