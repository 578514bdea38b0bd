/*
 * Wizard page where the user picks one .csf sample from the project as the main molecule. Choosing
 * a tree node loads the sample, previews it in an OpenGL display and lists its user-defined atoms.
 * Clicking a listed atom limits the USELECT highlight to that atom. Every change goes through
 * display(), which stores the sample in the wizard data under MAIN_SAMPLE_KEY, and then through
 * validateUserInput(), which sets the page problem text. allowNext() runs the same check, so the
 * wizard moves on only when the chosen sample has at least one user-defined atom. emptySample
 * fills the preview whenever no real sample is selected.
 */
package com.welvitix.workspace.vlg;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectObject;
import com.commonplatform.visualization.ChemicalSamplePreviewDisplay;
import com.commonplatform.visualization.GLDisplay;
import com.jogamp.opengl.GLCapabilities;
import com.welvitix.CACheFileType;
import com.welvitix.Explorers.ui.ProjectTree;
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
import java.io.File;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class MainSamplePage extends WizardPage
{	
	private static final long serialVersionUID = 693807025671108254L;
	public static final String MAIN_SAMPLE_KEY = "Main sample";

	// Owner project
	private Project project;	
	private ProjectTree projectTree;
	
	// Visual display of the selected (main) sample
	private ChemicalSamplePreviewDisplay display;
	
	// Currently selected sample
	private ChemicalSample selectedSample;
	
	// Placeholder sample shown when no real sample is selected
	private ChemicalSample emptySample;
	
	private JLabel userAtomsLabel;
	private JList userAtomsList;
	private DefaultComboBoxModel userAtomsModel;
	private JLabel previewLabel;
	private JPanel previewHostPanel;
	private JLabel samplesLabel;	
	private JScrollPane userAtomsScrollPane;
	private JScrollPane projectTreeScrollPane;
	
	/**
	 * Shows the page alone in a frame. The no-argument constructor only builds the components, so
	 * no project tree or preview is attached.
	 */
	public static void main(String[] args) 
	{
		JFrame frame = new JFrame();
		frame.getContentPane().add(new MainSamplePage());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);		
	}
	
	public MainSamplePage()
	{
		initGUI();	
	}
	
	public MainSamplePage(JFrame owner, Project project) 
	{
		// getDescription() is static, so it can supply the title before this instance exists.
		super(getDescription());

		setLongDescription("Select sample to be used as a main molecule");
		this.project = project;
		
		emptySample = new ChemicalSample("empty", CACheFileType.CSF);
				
		initGUI();	
		
		// The tree is built after initGUI() because projectTreeScrollPane must already exist to
		// host it.
		projectTree = getProjectTree();
		projectTreeScrollPane.setViewportView(projectTree);
		
		// Showing the placeholder creates the GL display and puts a value under MAIN_SAMPLE_KEY
		// before the user chooses anything.
		display(emptySample);
		// selectedSample is now emptySample, so the page opens with the "Select suitable sample"
		// problem and Next is blocked.
		validateUserInput();
	}
	
	public static String getDescription()
	{
		return "Main molecule";
	}
	
	/**
	 * The GL display is created lazily, only for the first non-null sample. Later calls swap the
	 * sample into the existing display. A null sample with no display creates nothing but is still
	 * recorded and published as the selection.
	 */
	public void display(ChemicalSample sample)
	{
		if(display == null)
		{
			if(sample != null)
			{
				createDisplay(sample); 
			}
		}
		else
		{
			display.setChemicalSample(sample, true);
		}
		
		selectedSample = sample;
		putWizardData(MAIN_SAMPLE_KEY, selectedSample);
	}
	
	public ChemicalSample getSelectedSample()
	{
		return selectedSample;
	}
		
	/**
	 * Lays out three columns, each under its own label on one shared baseline row: project tree,
	 * user-atom list, then preview. Any exception is printed and swallowed, so a layout failure
	 * leaves a partly built page instead of failing construction.
	 */
	private void initGUI()
	{
		try {
			GroupLayout thisLayout = new GroupLayout(this);
			this.setLayout(thisLayout);
			this.setPreferredSize(new java.awt.Dimension(704, 300));
			{
				projectTreeScrollPane = new JScrollPane();
			}
			{
				userAtomsLabel = new JLabel();
				userAtomsLabel.setText("User-defined atoms:");
			}
			{
				userAtomsScrollPane = new JScrollPane();
				{
					// A DefaultComboBoxModel is used because it is a mutable list model, and
					// selectSampleAction() refills it with removeAllElements/addElement.
					userAtomsModel = new DefaultComboBoxModel(new UserAtom[] {  });
					userAtomsList = new JList();
					userAtomsScrollPane.setViewportView(userAtomsList);
					userAtomsList.setModel(userAtomsModel);
					userAtomsScrollPane.setPreferredSize(new java.awt.Dimension(102, 229));
					userAtomsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					userAtomsList.getSelectionModel().addListSelectionListener(
							new ListSelectionListener()
							{
								public void valueChanged(ListSelectionEvent e)
								{
									userAtomSelected(e);
								}
							});
				}
			}
			{
				samplesLabel = new JLabel();
				samplesLabel.setText("Available samples:");
			}
			{
				previewHostPanel = new JPanel();
				BorderLayout displayHostPanelLayout = new BorderLayout();
				previewHostPanel.setLayout(displayHostPanelLayout);
				previewHostPanel.setBorder(new LineBorder(new java.awt.Color(0,0,0), 1, false));
			}
			{
				previewLabel = new JLabel();
				previewLabel.setText("Preview:");
			}
			
			// Vertically, the three panes start at 248 pixels and can grow without limit, while
			// the labels keep their preferred height.
			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup()
					.addContainerGap()
					.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
							.add(GroupLayout.BASELINE, previewLabel, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
							.add(GroupLayout.BASELINE, userAtomsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(GroupLayout.BASELINE, samplesLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.RELATED)
					.add(thisLayout.createParallelGroup()
							.add(GroupLayout.LEADING, previewHostPanel, 0, 248, Short.MAX_VALUE)
							.add(GroupLayout.LEADING, userAtomsScrollPane, 0, 248, Short.MAX_VALUE)
							.add(GroupLayout.LEADING, projectTreeScrollPane, 0, 248, Short.MAX_VALUE))
					.addContainerGap());			
			
			// Horizontally, the tree (187) and the atom list (110) keep fixed widths. Only the
			// preview column (357 preferred) grows with the page.
			thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup()			
					.addContainerGap()
					.add(thisLayout.createParallelGroup()
											.add(GroupLayout.LEADING, projectTreeScrollPane, GroupLayout.PREFERRED_SIZE, 187, GroupLayout.PREFERRED_SIZE)
											.add(GroupLayout.LEADING, samplesLabel, GroupLayout.PREFERRED_SIZE, 187, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.UNRELATED)
					.add(thisLayout.createParallelGroup()
							.add(GroupLayout.LEADING, userAtomsScrollPane, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.add(GroupLayout.LEADING, userAtomsLabel, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.UNRELATED)
					.add(thisLayout.createParallelGroup()
							.add(GroupLayout.LEADING, previewHostPanel, 0, 357, Short.MAX_VALUE)
							.add(GroupLayout.LEADING, previewLabel, 0, 357, Short.MAX_VALUE))
					.addContainerGap());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}		
	
	private ProjectTree getProjectTree()
	{			
		// filter to only show folders and .csf files
		IProjectObjectFilter csfFilter = new IProjectObjectFilter()
			{

				public boolean accept(ProjectObject candidate) 
				{
					// The match is case-sensitive, so a file named "A.CSF" is hidden. Folders stay
					// visible so nested samples can be reached.
					return candidate.isFolder() || candidate.getName().endsWith(".csf");
				}
				
			};
		

		// root node of the filtered project
		ProjectNode localProjectNode = new ProjectNode(project, csfFilter);

		//create the tree by passing in the ProjectNode instance as the root node
		ProjectTreeModel projectPaths = new ProjectTreeModel(localProjectNode);
		
		//create a JTree			
		ProjectTree treeControl = new ProjectTree();
		
		treeControl.setDragEnabled(false);
		
		//set the model to the tree
		treeControl.setModel(projectPaths);
		
		//setting true to Tree's editable property
		treeControl.setEditable(true);

		DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
		// With single selection, getSelectionPath() in selectSampleAction() returns the one chosen
		// node, or null when nothing is selected.
		selectionModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		treeControl.setSelectionModel(selectionModel);

		treeControl.addTreeSelectionListener(new TreeSelectionListener() 
			{
				public void valueChanged(TreeSelectionEvent e) 
				{
					selectSampleAction();
				}
			}); 
				
		return treeControl;
	}
	
	/**
	 * Runs on every tree selection change. A missing selection or a folder node resets the page.
	 * Otherwise the file is loaded, previewed and its user-defined atoms are listed.
	 */
	private void selectSampleAction()
	{		
		TreePath sampleTreePath = projectTree.getSelectionPath();
		if (sampleTreePath == null) 
		{
			// we need user to select specific sample
			clearAll();
			return;
		}
		
		DefaultProjectTreeNode selectedNode = (DefaultProjectTreeNode) sampleTreePath.getLastPathComponent();
		
		// filter folders
		if (selectedNode instanceof ProjectFolderItemNode) 
		{
			clearAll();
			return;
		}

		// open file
		Util.setWaitCursor(this, true);
		
		// The node's project item supplies the file, and the sample is read from its absolute
		// path.
		File selectedFile = selectedNode.getProjectItem().getFile();		
		selectedSample= MoleculeIO.createChemicalSample(selectedFile.getAbsolutePath());
		
		// select all atoms
		selectedSample.setAllSelectionFlag(SelFlag.USELECT);
		
		// display the sample
		display(selectedSample);
							
		// Initialize list of user-defined atoms		
		PartRef [] userAtomRefs = selectedSample.getAtomsTable().getUserDefinedAtoms();		
		// The list is emptied before refilling so atoms from the previous sample never remain. For
		// example, a sample with two user-defined atoms ends with exactly two rows, each showing
		// its atom symbol.
		userAtomsModel.removeAllElements();
		for(PartRef userAtomRef : userAtomRefs)
		{
			String symbol = selectedSample.getAtomsTable().getAtomSymbol(userAtomRef);
			userAtomsModel.addElement(new UserAtom(userAtomRef, symbol));
		}
		
		// Set error message if sample does not contain any user-defined atom
		validateUserInput();
		
		// Restores the normal cursor set before loading started.
		Util.setWaitCursor(this, false);
	}
	
	/**
	 * Because display(emptySample) makes selectedSample the placeholder, the validation that
	 * follows reports "Select suitable sample".
	 */
	private void clearAll()
	{
		// clear user-defined atom list
		userAtomsModel.removeAllElements();
	
		// clear display 
		display(emptySample);
		
		// set wizard page error message
		validateUserInput();
	}
	
	/**
	 * Called at most once, since display is non-null afterwards. The canvas goes in the centre of
	 * the BorderLayout host so it fills the bordered preview panel.
	 */
	private void createDisplay(ChemicalSample chemicalSample)
	{
		GLCapabilities glCapabilities = GLDisplay.getGLCapabilities();
		
		display = new ChemicalSamplePreviewDisplay(null, chemicalSample, glCapabilities);

		previewHostPanel.add(display.getGLCanvas(), BorderLayout.CENTER);	
	}
	
	/**
	 * Has three outcomes: no sample, or the placeholder (checked by identity), gives "Select
	 * suitable sample"; a sample with zero user-defined atoms gives its own message; otherwise the
	 * problem is cleared and true is returned. The result drives both the page's problem text and
	 * allowNext().
	 */
	private boolean validateUserInput()
	{
		boolean valid = false;
		if(selectedSample != null && selectedSample != emptySample)
		{
			if(selectedSample.getAtomsTable().getUserDefinedAtoms().length == 0)
			{
				setProblem("Selected sample does not contain user-defined atoms");
			}
			else
			{
				setProblem(null);
				valid = true;
			}
		}
		else
		{
			setProblem("Select suitable sample");
		}

		return valid;
	}
	
	/**
	 * Selecting a list entry clears USELECT on every atom, then sets it only on that atom's
	 * PartRef. No selected entry returns to selecting all atoms, matching the state right after a
	 * sample is loaded.
	 */
	private void userAtomSelected(ListSelectionEvent e)
	{
		UserAtom selectedAtom = (UserAtom) userAtomsList.getSelectedValue();
		if(selectedAtom != null)
		{
			// clear everything, then select the atom
			selectedSample.clearAllSelectionFlag(SelFlag.USELECT);
			selectedSample.getAtomsTable().getDFlagProperty().setSelectionFlag(selectedAtom.partRef, SelFlag.USELECT);
		}
		else
		{
			// clear nothing, select everything
			selectedSample.setAllSelectionFlag(SelFlag.USELECT);
		}
		
		// The sample is flagged for vertex regeneration before the canvas redraw, so the new
		// selection flags appear in the rendered preview.
		selectedSample.setVertexRegenerationNeeded();
		
		// Display the updated selection scheme
		display.getGLCanvas().display();
	}
	
	/**
	 * The step name, settings and wizard arguments are ignored. Navigation depends only on the
	 * current selection passing validation.
	 */
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) 
	{
       return validateUserInput() ? WizardPanelNavResult.PROCEED : WizardPanelNavResult.REMAIN_ON_PAGE;
	}
	
	/**
	 * Pairs an atom's PartRef, which userAtomSelected() uses to set the flag, with its symbol.
	 * toString() returns the symbol, so the JList shows that symbol as the row text.
	 */
	private class UserAtom
	{
		private PartRef partRef;
		private String symbol;
		
		private UserAtom(PartRef partRef, String symbol)
		{
			this.partRef = partRef;
			this.symbol = symbol;
		}
		
		@Override
		public String toString()
		{
			return symbol;
		}
		
	}

}
