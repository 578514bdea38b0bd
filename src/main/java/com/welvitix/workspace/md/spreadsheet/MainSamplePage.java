/*
 * A wizard page where the user picks one or more .csf samples from the project tree. Each picked
 * file is loaded into a ChemicalSample, shown in a preview when exactly one is picked, and stored
 * as wizard data under MAIN_SAMPLE_KEY. The two-argument constructor first builds the layout, then
 * the tree, which needs the project, and then shows a placeholder sample, which creates the
 * preview display. Each selection change rebuilds selectedSamples from scratch. validateContents
 * then requires that list to be non-empty, each sample to have an MD box and valid MD input, and
 * all samples to be compatible with the first.
 */
package com.welvitix.workspace.md.spreadsheet;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectObject;
import com.commonplatform.visualization.ChemicalSamplePreviewDisplay;
import com.commonplatform.visualization.GLDisplay;
import com.jogamp.opengl.GLCapabilities;
import com.welvitix.CACheFileType;
import com.welvitix.Explorers.ui.ProjectTree;
import com.welvitix.KnownProcedures;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.IProjectObjectFilter;
import com.welvitix.treemodel.ProjectFolderItemNode;
import com.welvitix.treemodel.ProjectItemNode;
import com.welvitix.treemodel.ProjectNode;
import com.welvitix.treemodel.ProjectTreeModel;
import com.welvitix.workspace.calculation.InputValidator;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import org.netbeans.spi.wizard.WizardPage;

public class MainSamplePage extends WizardPage {

	private static final long serialVersionUID = 693807025671108254L;

	/**
	 * The localized title is both the page description and the wizard data key under which
	 * selectedSamples is stored.
	 */
	public static final String	MAIN_SAMPLE_KEY		= ResourceManager.getString("SS_MD_SAMPLE_TITLE"); //$NON-NLS-1$

	private Project project;
	private ProjectTree projectTree;
	private ChemicalSamplePreviewDisplay display;
	/**
	 * Placeholder shown in the preview when zero or several samples are selected; the constructor
	 * also uses it to create the display.
	 */
	private ChemicalSample emptySample;
	/**
	 * One list instance for the page's lifetime: selectSampleAction clears and refills it in
	 * place, and getSelectedSamples and the wizard data return this same instance.
	 */
	private ArrayList<ChemicalSample> selectedSamples;
	private JPanel previewHostPanel;
	private JScrollPane projectTreeScrollPane;
	private JCheckBox relaxationCheckBox;

	/**
	 * Displays this JPanel inside a new JFrame.
	 */
	public static void main(String[] args) {
		// The no-argument constructor only lays out the components; project, tree and sample
		// fields stay unset.
		JFrame frame = new JFrame();
		frame.getContentPane().add(new MainSamplePage());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);

	}

	public MainSamplePage() {
		this.initGUI();
	}

	public MainSamplePage(JFrame owner, Project project) {
		super(getDescription());
		setLongDescription(ResourceManager.getString("SS_MD_SAMPLE_DESC")); //$NON-NLS-1$
		this.project = project;
		emptySample = new ChemicalSample("empty", CACheFileType.CSF);
		selectedSamples = new ArrayList<ChemicalSample>();
		// initGUI must run first because it creates projectTreeScrollPane and previewHostPanel,
		// which the next lines and the display use.
		this.initGUI();
		projectTree = getProjectTree();
		projectTreeScrollPane.setViewportView(projectTree);
		// The display is still null here, so this call creates the GL preview around the empty
		// sample.
		display(emptySample);
	}

	public static String getDescription() {
		return MAIN_SAMPLE_KEY;
	}

	/**
	 * The first non-null sample creates the display; later calls only swap the shown sample. A
	 * null sample before the display exists does nothing.
	 */
	private void display(ChemicalSample sample) {
		if (display == null) {
			if (sample != null) {
				createDisplay(sample);
			}
		} else {
			display.setChemicalSample(sample, true);
		}
	}

	public ArrayList<ChemicalSample> getSelectedSamples() {
		return selectedSamples;
	}

	public boolean isRelaxationRequested() {
		return relaxationCheckBox.isSelected();
	}

	/**
	 * Column 0 (weight 0.2) holds the tree label, the tree and the checkbox; column 1 (weight 0.8)
	 * holds the preview label and the preview panel, which spans rows 1 and 2.
	 */
	private void initGUI() {
		GridBagLayout thisLayout = new GridBagLayout();
		this.setLayout(thisLayout);
		this.setPreferredSize(MDSpreadsheetWizard.getPageDimension());
		{
			JLabel label = new JLabel();
			label.setText(ResourceManager.getString("SS_MD_SAMPLE_AVAIL")); //$NON-NLS-1$
			this.add(label, new GridBagConstraints(0, 0, 1, 1, 0.2, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		}
		{
			JLabel label = new JLabel();
			label.setText(ResourceManager.getString("SS_MD_SAMPLE_PREVIEW")); //$NON-NLS-1$
			this.add(
					label,
					new GridBagConstraints(1, 0, 1, 1, 0.8, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(0, 10, 0, 5), 0, 0));
		}
		{
			projectTreeScrollPane = new JScrollPane();
			this.add(projectTreeScrollPane,
					new GridBagConstraints(0, 1, 1, 1, 0.2, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 5, 0, 0), 0, 0));
		}
		{
			relaxationCheckBox = new JCheckBox(ResourceManager.getString("SS_MD_SAMPLE_RELAX"), true);
			relaxationCheckBox.setToolTipText(ResourceManager.getString("SS_MD_SAMPLE_RELAX_TT"));
			this.add(
					relaxationCheckBox,
					new GridBagConstraints(0, 2, 1, 1, 0.2, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(0, 5, 0, 0), 0, 0));
		}
		{
			previewHostPanel = new JPanel();
			BorderLayout displayHostPanelLayout = new BorderLayout();
			previewHostPanel.setLayout(displayHostPanelLayout);
			previewHostPanel.setBorder(new LineBorder(Color.BLACK, 1, false));
			this.add(previewHostPanel, new GridBagConstraints(1, 1, 1, 2, 0.8, 1.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 10, 0, 5), 0, 0));
		}
	}

	private ProjectTree getProjectTree() {
		IProjectObjectFilter csfFilter = new IProjectObjectFilter() {
			@Override
			public boolean accept(ProjectObject obj) {
				// Folders are kept so that .csf files nested inside them stay reachable.
				return (obj.isFolder() || obj.getName().endsWith(".csf"));
			}
		};

		ProjectNode localProjectNode = new ProjectNode(project, csfFilter);
		ProjectTreeModel projectPaths = new ProjectTreeModel(localProjectNode);

		ProjectTree treeControl = new ProjectTree();
		treeControl.setDragEnabled(false);
		treeControl.setModel(projectPaths);
		treeControl.setEditable(true);

		// allow selecting multiple samples
		DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
		// Discontiguous mode lets the user pick several separate samples at once.
		selectionModel.setSelectionMode(DefaultTreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		treeControl.setSelectionModel(selectionModel);

		treeControl.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				selectSampleAction();
			}
		});

		return treeControl;
	}

	private void selectSampleAction() {
		// Rebuilt from the full current selection on every change rather than updated
		// incrementally.
		selectedSamples.clear();
		TreePath[] sampleTreePaths = projectTree.getSelectionPaths();
		if (sampleTreePaths != null) {
			for (TreePath sampleTreePath : sampleTreePaths) {
				DefaultProjectTreeNode selectedNode = (DefaultProjectTreeNode) sampleTreePath.getLastPathComponent();
				// Folder items and non-item nodes, such as the project root, are skipped.
				if (selectedNode instanceof ProjectItemNode && !(selectedNode instanceof ProjectFolderItemNode)) {
					Util.setWaitCursor(this, true);
					File selectedFile = selectedNode.getProjectItem().getFile();
					try {
						ChemicalSample selectedSample = MoleculeIO.createChemicalSample(selectedFile.getAbsolutePath());
						selectedSample.setAllSelectionFlag(SelFlag.USELECT);
						selectedSamples.add(selectedSample);
					} finally {
						Util.setWaitCursor(this, false);
					}
				}
			}
		}
		// For example, selecting two .csf files and one folder loads two samples, so the preview
		// falls back to the empty sample.
		if (selectedSamples.size() == 1) {
			display(selectedSamples.get(0));
		} else {
			display(emptySample);
		}
		// Stored after every change, including when the list is empty.
		putWizardData(MAIN_SAMPLE_KEY, selectedSamples);
	}

	private void createDisplay(ChemicalSample chemicalSample) {
		GLCapabilities glCapabilities = GLDisplay.getGLCapabilities();
		display = new ChemicalSamplePreviewDisplay(null, chemicalSample, glCapabilities);
		previewHostPanel.add(display.getGLCanvas(), BorderLayout.CENTER);
	}

	@Override
	protected String validateContents(Component component, Object event) {
		String problem = null;
		if (selectedSamples.size() == 0) {
			problem = ResourceManager.getString("SS_MD_SAMPLE_SELECT"); //$NON-NLS-1$
		} else {
			ChemicalSample referenceSample = null;
			boolean mismatchingSamples = false;
			for (ChemicalSample selectedSample : selectedSamples) {
				if (selectedSample.getMDBox() == null) {
					problem = ResourceManager.getString("SS_MD_SAMPLE_BOX"); //$NON-NLS-1$
				} else {
					InputValidator validator = new InputValidator(selectedSample);
					List<String> log = new ArrayList<String>();
					boolean valid = validator.isMDMEInputValid(KnownProcedures.MDME.GENERAL_MD.getProcedureID(), log);
					// An invalid result with an empty log leaves problem unchanged.
					if (!valid && log.size() > 0) {
						problem = log.get(0);
					}
				}
				if (referenceSample == null) {
					referenceSample = selectedSample;
				} else {
					// Every sample is compared with the first one only. This also runs for samples
					// without an MD box.
					mismatchingSamples |= !MDSpreadsheetUtil.isCompatible(referenceSample, selectedSample);
				}
			}
			if (mismatchingSamples) {
				problem = ResourceManager.getString("SS_MD_SAMPLE_MISMATCH");
			}
		}
		return problem;
	}

}
