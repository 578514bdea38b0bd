/*
 * Lets a wizard user pick, for each user-defined atom (connection point) of the wizard's "Main
 * sample", a set of molecule files to attach there. When renderingPage sees a new main sample, it
 * deletes old "Selected groups" folders under the user path. It then builds one radio button and
 * one on-disk target project with its tree per connection point. The Select button copies nodes
 * from a filtered source tree (the functional-group library or the current project) into the
 * chosen point's project, and Remove deletes them. Each copy or delete is saved. Both trees
 * preview a single selected molecule in a shared GL display, and allowFinish blocks until every
 * point has at least one entry.
 */
package com.welvitix.workspace.vlg;

import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.FragmentLibrary;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectObject;
import com.commonplatform.visualization.ChemicalSamplePreviewDisplay;
import com.commonplatform.visualization.GLDisplay;
import com.jogamp.opengl.GLCapabilities;
import com.welvitix.CACheFileType;
import com.welvitix.Explorers.ui.ProjectTree;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.IProjectObjectFilter;
import com.welvitix.treemodel.ProjectFolderItemNode;
import com.welvitix.treemodel.ProjectNode;
import com.welvitix.treemodel.ProjectTreeModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class FunctionalGroupsPage extends WizardPage {
	private static final long serialVersionUID = 693807025671108254L;
	private static final Logger logger = LogManager
			.getLogger(FunctionalGroupsPage.class);

	/**
	 * The wizard's current project, used as the source when "Take from project" is checked.
	 */
	private Project project;
	/**
	 * Loaded from the library's Functional_group folder; stays null when that folder is absent or
	 * loading fails, which forces the project as source.
	 */
	private Project libraryProject;
	/**
	 * One target tree per connection point, keyed by its PartRef; created empty in
	 * mainSampleChanged and filled in createSelectedSamplesProjects.
	 */
	private Map<PartRef, ProjectTree> selectedGroupsTrees;
	/**
	 * The tree shown under "Available samples"; it is replaced on each checkbox toggle, and
	 * selectSamplesAction reads its selection.
	 */
	private ProjectTree sourceTree;

	/**
	 * Created lazily by the first display call with a non-null sample; both tree kinds and the
	 * connection point radios share this one preview.
	 */
	private ChemicalSamplePreviewDisplay display;
	/**
	 * Shown whenever the selection is not exactly one readable molecule file.
	 */
	private ChemicalSample emptySample;
	/**
	 * The main sample last handled by renderingPage; compared by identity to detect a change.
	 */
	private ChemicalSample mainSample;
	/**
	 * Rebuilt for each new main sample; getSelectedConnectionPoint scans it to find the current
	 * point.
	 */
	private ButtonGroup connPointButtons;

	private JCheckBox useProjectCheckBox;
	private JLabel connPointsLabel;
	private JPanel connPointsPanel;
	private JScrollPane selectedSamplesScrollPane;
	private JLabel previewLabel;
	private JPanel displayHostPanel;
	private JButton removeButton;
	private JLabel selectedSamplesLabel;
	private JLabel samplesLabel;
	private JButton selectSampleButton;
	private JScrollPane availSamplesScrollPane;

	/**
	 * Shows the page alone in a frame, built with the no-argument constructor, so no project or
	 * library is loaded.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new FunctionalGroupsPage());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Builds only the widgets; project, libraryProject and emptySample stay null.
	 */
	public FunctionalGroupsPage() {
		initGUI();
	}

	/**
	 * The library must be loaded before initGUI, because initGUI reads libraryProject to set the
	 * checkbox state and pick the first source tree.
	 */
	public FunctionalGroupsPage(JFrame owner, Project project) {
		// The description comes from a static method because an argument to super() cannot call
		// instance methods.
		super(getDescription());
		setLongDescription("Select functional groups for each connection point");
		File functionalGroups = new File(FragmentLibrary.LIBRARY_PROJECT, "Functional_group");
		if (functionalGroups.exists()){
			try {
				libraryProject = Project.createFromPath(functionalGroups.getAbsolutePath(), true);
				libraryProject.setModified(false);
			} catch (IOException ioe) {
				logger.error("Failed to load functional groups", ioe);
			}
		}

		this.project = project;

		emptySample = new ChemicalSample("empty", CACheFileType.CSF);

		initGUI();
		// The first display call with a non-null sample creates the GL display, so the preview
		// panel holds a canvas from the start.
		display(emptySample);
	}

	public static String getDescription() {
		return "Functional groups";
	}
	
	/**
	 * Returns the live map, not a copy; it is null until renderingPage first handles a main
	 * sample.
	 */
	public Map<PartRef, ProjectTree> getSelectedSamples(){
		return selectedGroupsTrees;
	}

	/**
	 * Creates each widget in its own block, then lays them out with GroupLayout; any exception is
	 * printed and the page keeps whatever was built before it.
	 */
	private void initGUI() {
		try {
			GroupLayout thisLayout = new GroupLayout(this);
			this.setLayout(thisLayout);
			this.setPreferredSize(new Dimension(704, 300)); {
				connPointsPanel = new JPanel();
				BoxLayout connPointsPanelLayout = new BoxLayout(connPointsPanel, BoxLayout.Y_AXIS);
				connPointsPanel.setLayout(connPointsPanelLayout);
				connPointsPanel.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
						BorderFactory.createEmptyBorder(10, 5, 10, 5)));
			} {
				connPointsLabel = new JLabel();
				connPointsLabel.setText("Connection Points:");
			} {
				selectSampleButton = new JButton();
				selectSampleButton.setText("Select");
				selectSampleButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						selectSamplesAction();
					}
				});
			} {
				removeButton = new JButton();
				removeButton.setText("Remove");
				removeButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						removeSamplesAction();
					}
				});
			} {
				useProjectCheckBox = new JCheckBox();
				useProjectCheckBox.setText("Take from project");
				// Without a library, the box is forced on and disabled, so the project is the only
				// possible source.
				if(libraryProject == null){
					useProjectCheckBox.setSelected(true);
					useProjectCheckBox.setEnabled(false);
				}
				useProjectCheckBox.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// A checked box means project, and getSourceTree(true) means library,
						// hence the negation: checking the box gives getSourceTree(false), the
						// project tree. Each toggle builds a fresh tree, so the previous source
						// selection is lost.
						sourceTree = getSourceTree(!useProjectCheckBox.isSelected());
						availSamplesScrollPane.setViewportView(sourceTree);
					}
				});
			} {
				selectedSamplesLabel = new JLabel();
				selectedSamplesLabel.setText("Selected samples:");
			} {
				displayHostPanel = new JPanel();
				BorderLayout displayHostPanelLayout = new BorderLayout();
				displayHostPanel.setLayout(displayHostPanelLayout);
				displayHostPanel.setBorder(new LineBorder(new Color(0,0,0), 1, false));
			} {
				previewLabel = new JLabel();
				previewLabel.setText("Preview:");
			} {
				samplesLabel = new JLabel();
				samplesLabel.setText("Available samples:");
			} {
				selectedSamplesScrollPane = new JScrollPane();
			} {
				availSamplesScrollPane = new JScrollPane();
				availSamplesScrollPane.setBounds(30, 0, 157, 214);

				// Starts with the library when it loaded, matching the checkbox state set above.
				sourceTree = getSourceTree(libraryProject != null);
				availSamplesScrollPane.setViewportView(sourceTree);
			}
			// Vertical: a row of labels on a shared baseline, then three 220-high panes side by
			// side with the checkbox under them and the 245-high connection point panel beside
			// them, then the Select/Remove row.
			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup()
				.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
				    .add(GroupLayout.BASELINE, connPointsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.BASELINE, samplesLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.BASELINE, selectedSamplesLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.BASELINE, previewLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(thisLayout.createParallelGroup()
				    .add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
				        .add(thisLayout.createParallelGroup()
				            .add(GroupLayout.LEADING, availSamplesScrollPane, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
				            .add(GroupLayout.LEADING, selectedSamplesScrollPane, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
				            .add(GroupLayout.LEADING, displayHostPanel, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE))
				        .addPreferredGap(LayoutStyle.RELATED)
				        .add(useProjectCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				    .add(GroupLayout.LEADING, connPointsPanel, GroupLayout.PREFERRED_SIZE, 245, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
				    .add(GroupLayout.BASELINE, selectSampleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.BASELINE, removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED));
			// Horizontal: four columns, namely connection points at 105, available samples at 157,
			// selected samples at 157 and preview. Each button is indented 84 under its pane, and
			// only the preview column can grow (max Short.MAX_VALUE), so it takes any extra width.
			thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup()
				.addContainerGap()
				.add(thisLayout.createParallelGroup()
				    .add(GroupLayout.LEADING, connPointsPanel, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.LEADING, connPointsLabel, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(thisLayout.createParallelGroup()
				    .add(GroupLayout.LEADING, availSamplesScrollPane, GroupLayout.PREFERRED_SIZE, 157, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.LEADING, useProjectCheckBox, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.LEADING, samplesLabel, GroupLayout.PREFERRED_SIZE, 157, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
				        .add(84)
				        .add(selectSampleButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)))
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(thisLayout.createParallelGroup()
				    .add(GroupLayout.LEADING, selectedSamplesScrollPane, GroupLayout.PREFERRED_SIZE, 157, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.LEADING, selectedSamplesLabel, GroupLayout.PREFERRED_SIZE, 157, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
				        .add(84)
				        .add(removeButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)))
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(thisLayout.createParallelGroup()
				    .add(GroupLayout.LEADING, displayHostPanel, 0, 230, Short.MAX_VALUE)
				    .add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
				        .add(previewLabel, GroupLayout.PREFERRED_SIZE, 223, GroupLayout.PREFERRED_SIZE)
				        .add(0, 7, Short.MAX_VALUE)))
				.addContainerGap(31, 31));
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * Builds a read-only tree over the library (true) or the project (false). The filter keeps
	 * only folders and names ending in ".csf", so other files never appear as candidates.
	 */
	private ProjectTree getSourceTree(boolean library){
		IProjectObjectFilter csfFilter = new IProjectObjectFilter () {
			@Override
			public boolean accept(ProjectObject candidate) {
				return (candidate.isFolder()
						||
						candidate.getName().endsWith(".csf"));
			}
		};

		Project sourceProject = library ? libraryProject : project;

		ProjectNode localProjectNode = new ProjectNode(sourceProject, csfFilter);
		ProjectTreeModel projectPaths = new ProjectTreeModel(localProjectNode);
		final ProjectTree treeControl = new ProjectTree();
		treeControl.setModel(projectPaths);
		treeControl.setEditable(false);

		DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
		// Discontiguous selection lets the user copy several items with one press of Select.
		selectionModel.setSelectionMode(DefaultTreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		treeControl.setSelectionModel(selectionModel);

		// Previews only when exactly one path is selected; with zero or two paths, a folder, or a
		// file no installed format can read, the empty sample is shown.
		treeControl.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				TreePath[] sampleTreePaths = treeControl.getSelectionPaths();
				if (sampleTreePaths == null || sampleTreePaths.length != 1) {
					display(emptySample);
					return;
				}
				DefaultProjectTreeNode selectedNode = (DefaultProjectTreeNode)sampleTreePaths[0].getLastPathComponent();
				if (selectedNode instanceof ProjectFolderItemNode) {
					display(emptySample);
					return;
				}
				File selectedFile = selectedNode.getProjectItem().getFile();
				if (InstalledFormats.canReadMolecule(selectedFile.getAbsolutePath())) {
					// Each qualifying selection loads a new sample from disk by its absolute path.
					ChemicalSample selectedSample = MoleculeIO.createChemicalSample(
							selectedFile.getAbsolutePath());
					display(selectedSample);
				} else {
					display(emptySample);
				}
			}
		});
		
		return treeControl;
	}
	
	/**
	 * Builds the tree for one point's target project: unfiltered, editable and drag-enabled,
	 * unlike the source tree, with the same single-item preview listener.
	 */
	private ProjectTree buildTargetTree(Project targetProject){
		ProjectNode targetProjectNode = new ProjectNode(targetProject);
		ProjectTreeModel projectPaths = new ProjectTreeModel(targetProjectNode);
		final ProjectTree treeControl = new ProjectTree();
		treeControl.setModel(projectPaths);
		treeControl.setEditable(true);
		treeControl.setDragEnabled(true);

		DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
		selectionModel.setSelectionMode(DefaultTreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		treeControl.setSelectionModel(selectionModel);

		treeControl.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				TreePath[] sampleTreePaths = treeControl.getSelectionPaths();
				if (sampleTreePaths == null || sampleTreePaths.length != 1) {
					display(emptySample);
					return;
				}
				DefaultProjectTreeNode selectedNode = (DefaultProjectTreeNode)sampleTreePaths[0].getLastPathComponent();
				if (selectedNode instanceof ProjectFolderItemNode) {
					display(emptySample);
					return;
				}
				File selectedFile = selectedNode.getProjectItem().getFile();
				if (InstalledFormats.canReadMolecule(selectedFile.getAbsolutePath())) {
					ChemicalSample selectedSample = MoleculeIO.createChemicalSample(
							selectedFile.getAbsolutePath());
					display(selectedSample);
				} else {
					display(emptySample);
				}
			}
		});
		
		return treeControl;		
	}

	/**
	 * Does nothing when no source item is selected; otherwise copies the selection into the
	 * current point's target project and saves it, so the copies land in that point's folder.
	 */
	private void selectSamplesAction(){
		TreePath[] selectedTreePaths = sourceTree.getSelectionPaths();
		if(selectedTreePaths == null){
			return;
		}

		PartRef selectedConnPoint = getSelectedConnectionPoint();
		ProjectTree targetTree = selectedGroupsTrees.get(selectedConnPoint);
		ProjectTreeModel targetTreeModel = (ProjectTreeModel)targetTree.getModel();
		// Copies go under the root, so they become root children, which is what validateUserInput
		// counts.
		TreePath targetPath = new TreePath(targetTreeModel.getRoot());

		try {
			targetTreeModel.copyNodes(selectedTreePaths, targetPath, false, true, true);
			targetTreeModel.getProject().save();
			TreePath rootPath = new TreePath(targetTreeModel.getRoot());
			// Expanding the root makes the copied items visible.
			if(!targetTree.isExpanded(rootPath)){
				targetTree.expandPath(rootPath);
			}
		} catch (IOException ioe) {
			logger.error("Failed to copy nodes", ioe);
		}
	}
	
	/**
	 * Deletes every selected node of the current point's tree, then saves once; an IOException
	 * from any delete skips the remaining deletes and the save.
	 */
	private void removeSamplesAction(){
		PartRef selectedConnPoint = getSelectedConnectionPoint();
		ProjectTree targetTree = selectedGroupsTrees.get(selectedConnPoint);
		TreePath[] selectedTreePaths = targetTree.getSelectionPaths();
		if(selectedTreePaths == null){
			return;
		}
		ProjectTreeModel targetTreeModel = (ProjectTreeModel)targetTree.getModel();
		try {
			for(TreePath selectedTreePath : selectedTreePaths){
				targetTreeModel.delete((DefaultProjectTreeNode)selectedTreePath.getLastPathComponent());
			}
			targetTreeModel.getProject().save();
		} catch (IOException ioe) {
			logger.error("Failed to delete nodes", ioe);
		}
	}
	
	/**
	 * A connection point counts as filled when its tree root has at least one child. The message
	 * tells "nothing at all" apart from "some points missing", but only the per-point flag is
	 * returned. With three points and two filled, the message is the per-point one and the result
	 * is false.
	 */
	private boolean validateUserInput(){
		boolean anySampleSelected = false;
		boolean anySampleForEachGroupSelected = true;
		// Checks every connection point's tree; one empty tree clears the per-point flag, and one
		// filled tree sets the any-sample flag.
		for(ProjectTree tree : selectedGroupsTrees.values()){
			if(tree.getModel().getChildCount(tree.getModel().getRoot()) < 1){//Count the root's children, whether or not the root is expanded
				anySampleForEachGroupSelected = false;
			} else {
				anySampleSelected = true;
			}
		}
		if(!anySampleSelected){
			setProblem("Select suitable samples");
		} else if(!anySampleForEachGroupSelected){
			setProblem("Select suitable samples for each connection point");
		} else {
			setProblem(null);
		}
		return anySampleForEachGroupSelected;
	}

	/**
	 * Finish proceeds only when validateUserInput returns true; otherwise the page stays and shows
	 * the message set by setProblem.
	 */
	public WizardPanelNavResult allowFinish(String stepName,
			@SuppressWarnings("rawtypes") Map settings, Wizard wizard) {
		
		return validateUserInput() ? 
				WizardPanelNavResult.PROCEED : WizardPanelNavResult.REMAIN_ON_PAGE;
	}
	
	/**
	 * While no display exists, a null sample is ignored and a non-null one creates the display;
	 * afterwards every call, null included, is passed to setChemicalSample.
	 */
	public void display(ChemicalSample sample) {
		if (display == null) {
			if (sample != null) {
				createDisplay(sample);
			}
		} else {
			display.setChemicalSample(sample, true);
		}
	}

	/**
	 * The canvas fills the centre of the bordered host panel; the display is created with a null
	 * first argument and the platform's GL capabilities.
	 */
	private void createDisplay(ChemicalSample chemicalSample) {
		GLCapabilities glCapabilities = GLDisplay.getGLCapabilities();
		display = new ChemicalSamplePreviewDisplay(null, chemicalSample, glCapabilities);
		displayHostPanel.add(display.getGLCanvas(), BorderLayout.CENTER);
	}
	
	/**
	 * Clears per-point state for a new main sample. The prefix match covers both the plain
	 * "Selected groups" folder and the "Selected groups (symbol)" ones from
	 * createSelectedSamplesProjects.
	 */
	private void mainSampleChanged(){
		File[] oldFolders = new File(WELVITIXPreferences.getCACheUserPath()).listFiles(new FileFilter(){
			public boolean accept(File pathname) {
				return pathname.getName().startsWith("Selected groups");
			}
		});
		// listFiles yields null when the user path is not a readable directory, so deletion is
		// skipped then.
		if(oldFolders != null){
			for(File oldFolder : oldFolders){
				Util.deleteDirectory(oldFolder);
			}
		}
		// The map is created on first use and cleared on later main sample changes, dropping the
		// old trees.
		if(selectedGroupsTrees == null){
			selectedGroupsTrees = new HashMap<PartRef, ProjectTree>();
		}
		selectedGroupsTrees.clear();
	}

	/**
	 * Runs when the page is shown. It rebuilds only when the "Main sample" object differs by
	 * identity from the last one, so returning with the same sample keeps the current selections.
	 */
	protected void renderingPage() {
		ChemicalSample currentMainSample = (ChemicalSample)getWizardData("Main sample");
		if(currentMainSample == null || currentMainSample == mainSample){
			return;
		}
		if(currentMainSample != mainSample){
			mainSample = currentMainSample;
			// Old radios are removed before new ones are added for the new sample.
			connPointsPanel.removeAll();
			mainSampleChanged();
		}
		
		// The group makes the radios exclusive; count++ == 0 selects only the first, so with three
		// user atoms the first is on and two are off.
		connPointButtons = new ButtonGroup();
		PartRef[] userAtomRefs = mainSample.getAtomsTable().getUserDefinedAtoms();
		int count = 0;
		for(PartRef userAtomRef : userAtomRefs){
			String symbol = mainSample.getAtomsTable().getAtomSymbol(userAtomRef);
			JRadioPartRef connPointButton = new JRadioPartRef(symbol, userAtomRef);
			connPointButton.setSelected(count++ == 0);
			connPointButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					connectionPointSelected();
				}
			});
			connPointsPanel.add(connPointButton);
			// A 10-pixel gap separates consecutive radios.
			connPointsPanel.add(Box.createVerticalStrut(10));

			connPointButtons.add(connPointButton);
		}
		// The first point's tree is shown to match the radio that starts selected.
		createSelectedSamplesProjects(userAtomRefs);
		selectedSamplesScrollPane.setViewportView(selectedGroupsTrees.get(userAtomRefs[0]));
	}
	
	/**
	 * Makes one folder and project per point under the user path. A single point uses "Selected
	 * groups"; several use "Selected groups (C)" style names built from each atom symbol, so
	 * points sharing a symbol map to the same folder name.
	 */
	private void createSelectedSamplesProjects(PartRef[] userAtomRefs){
		for(PartRef userAtomRef : userAtomRefs){
			String symbol = mainSample.getAtomsTable().getAtomSymbol(userAtomRef);
			String projectName = userAtomRefs.length == 1 ? "Selected groups" : "Selected groups (" + symbol + ")";
			File selectedGroupsFolder = 
				new File(WELVITIXPreferences.getCACheUserPath(), projectName);
			// mkdirs also creates missing parents of the user path.
			selectedGroupsFolder.mkdirs();
			
			try {
				Project selectedGroupsProject = Project.createFromPath(
						selectedGroupsFolder.getAbsolutePath(), false);
				ProjectTree selectedGroupsTree = buildTargetTree(selectedGroupsProject);
				selectedGroupsTrees.put(userAtomRef, selectedGroupsTree);
			} catch (IOException ioe) {
				logger.error("Failed to save selected groups", ioe);
			}
		}
	}
	
	/**
	 * Clears USELECT on the whole main sample, then sets it on the chosen atom only, so the
	 * preview highlights just that connection point; the selected-samples pane switches to that
	 * point's tree.
	 */
	private void connectionPointSelected(){
		PartRef connPointRef = getSelectedConnectionPoint();
		mainSample.clearAllSelectionFlag(SelFlag.USELECT);
		mainSample.getAtomsTable().getDFlagProperty()
			.setSelectionFlag(connPointRef, SelFlag.USELECT);
		display(mainSample);
		selectedSamplesScrollPane.setViewportView(selectedGroupsTrees.get(connPointRef));
	}
	
	@SuppressWarnings("unchecked")
	private PartRef getSelectedConnectionPoint(){
		Enumeration<AbstractButton> radioEnum = connPointButtons.getElements();
		while(radioEnum.hasMoreElements()){
			JRadioPartRef button = (JRadioPartRef)radioEnum.nextElement();
			if(button.isSelected()){
				return button.getPartRef();
			}
		}
		return null;
	}
	
	/**
	 * A radio labelled with an atom symbol that carries the PartRef of its connection point, so
	 * selection maps straight back to the atom.
	 */
	private class JRadioPartRef extends JRadioButton {
		private static final long serialVersionUID = 1L;

		private PartRef ref;
		public JRadioPartRef(String text, PartRef ref){
			super(text);
			this.ref = ref;
		}
		
		public PartRef getPartRef(){
			return ref;
		}
	}
}
