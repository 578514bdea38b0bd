/*
 * Builds a Swing panel where the user picks either an element symbol or a .csf item from the
 * project, previews the pick in a GL canvas, and then either replaces the molecules holding the
 * user-selected atoms of a chemical sample or inserts the pick at a point given by a, b, c. Two
 * radio buttons decide which entries fill the one shared list model, and a list selection loads
 * the pick and hands it to the preview display. replaceWith and insertAtomMolecule parse the text
 * fields into the phi, theta, psi, radius and a, b, c fields and place new atoms tagged with
 * TSELECT2. They then select everything within the probe radius of those atoms, widen that
 * selection to whole molecules and delete it while sparing the new atoms, before regrouping,
 * marking the sample modified and repainting the owner's view. Both edit methods dereference cs
 * and ownerWindow, so they need the three-argument constructor.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectItem;
import com.commonplatform.dataio.Project.ProjectObject;
import com.commonplatform.visualization.ChemicalSamplePreviewDisplay;
import com.commonplatform.visualization.GLDisplay;
import com.jogamp.opengl.GLCapabilities;
import com.welvitix.CACheFileType;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.EulerAngles;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.math.Matrix3D;
import com.welvitix.workspace.Workspace3DChildWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ReplaceInsertPanel  extends JPanel  {

	private static final long serialVersionUID = 1L;
	/**
	 * Owner whose view is repainted at the end of each edit; it stays null under the no-argument
	 * constructor.
	 */
	private Workspace3DChildWindow ownerWindow;
	/**
	 * Hosts the preview canvas, which is added to its centre the first time display receives a
	 * non-null sample.
	 */
	private JPanel replaceDisplayHostPanel;
	/**
	 * Radio buttons for replace
	 */
	private JRadioButton atomsRadioButton;
	/**
	 * Shares one ButtonGroup with atomsRadioButton, and this button starts selected, so exactly
	 * one mode is on; every mode check in this class tests these two buttons.
	 */
	private JRadioButton moleculesRadioButton;
	/**
	 * Replace with list
	 */
	private JList replaceWithList;
	private JScrollPane replaceWithScrollPane;
	/**
	 * One model serves both modes: it holds ProjectItem objects in molecules mode and String
	 * symbols in atoms mode, and the selection code casts its entries according to which radio
	 * button is on.
	 */
	private DefaultComboBoxModel replaceWithListModel;
	/**
	 * Molecular orientation panel
	 */
	private JPanel molecularOrientationPanel;
	private JRadioButton molecularOrientationRandomRadioButton;
	/**
	 * Selected by default; when Random is chosen instead, the phi, theta and psi fields are
	 * disabled and a new random rotation is drawn for each placement.
	 */
	private JRadioButton molecularOrientationConstantRadioButton;
	private JLabel phiLabel;
	/**
	 * The three angle fields default to 0, are labelled in degrees and are parsed only when
	 * Constant orientation is used.
	 */
	private JTextField phiTextField;
	private JLabel degLabelPhi;
	private JLabel thetaLabel;
	private JTextField thetaTextField;
	private JLabel degLabelTheta;
	private JLabel psiLabel;
	private JTextField psiTextField;
	private JLabel degLabelPsi;
	/**
	 * Accessible Surface panel
	 */
	private JPanel accesibleSurfacePanel;
	private JLabel probeRadiusLabel;
	/**
	 * Probe radius, labelled in ångström; negative values are rejected by both edit methods, while
	 * zero passes.
	 */
	private JTextField probeRadiusTextField;
	private JLabel angstrLabel;
	/**
	 * Coordinate panel
	 */
	private JPanel coordinatePanel;
	private JLabel aLabel;
	private JLabel bLabel;
	private JLabel cLabel;
	/**
	 * The coordinate fields are read only by insertAtomMolecule; the public enable and disable
	 * methods change their state without affecting that read.
	 */
	private JTextField aTextField;
	private JTextField bTextField;
	private JTextField cTextField;
	/**
	 * Project from Main Window
	 */
	private Project project;
	/**
	 * Empty Chemical Sample
	 */
	private ChemicalSample emptyChemSamp;
	/**
	 * Replace insert preview displays
	 */
	private ChemicalSamplePreviewDisplay insertDisplay;
	/**
	 * Created on the first non-null preview and then reused, with each later sample passed to
	 * setChemicalSample.
	 */
	private ChemicalSamplePreviewDisplay replaceDisplay;
	/**
	 * Chemical sample
	 */
	private ChemicalSample cs;
	/**
	 * Creating button groups
	 */
	private ButtonGroup replaceWithGroup;
	/**
	 * Created lazily by its getter so that both orientation buttons join the same group.
	 */
	private ButtonGroup molecularOrientationGroup;
	/**
	 * Values from form
	 */
	private double phi;
	/**
	 * phi, theta, psi, radius and a, b, c hold the last values parsed from the form; a failed
	 * parse leaves the previous value in place, because the assignment never runs.
	 */
	private double theta;
	private double psi;
	private double radius;
	private double a;
	private double b;
	private double c;
	/**
	 * Variables to control CSF modification
	 */
	private boolean areAllAnglesAcceptable;
	/**
	 * Set only by replaceWith: true once a list entry was found selected, false when none was.
	 * Read through isItemSelected, and insertAtomMolecule leaves it unchanged.
	 */
	private boolean isItemSelected;

	/**
	 * Test code, run this class separately
	 * @param args
	 */
	public static void main(String[] args) {
		// Standalone harness: it uses the no-argument constructor, so the list keeps its
		// placeholder strings and no sample is attached.
		JFrame frame = new JFrame();
		frame.getContentPane().add(new ReplaceInsertPanel());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Constructor used by application
	 * @param cs
	 * @param project
	 * @param ownerWindow
	 */
	public ReplaceInsertPanel(ChemicalSample cs, Project project, Workspace3DChildWindow ownerWindow) {
		// Fields are stored before initGUI runs, and the list is filled afterwards in molecules
		// mode to match the default button; refreshReplaceWithList needs the model that initGUI
		// creates, so this order must stay.
		this.project = project;
		this.cs = cs;
		this.ownerWindow = ownerWindow;
		initGUI();
		refreshReplaceWithList(true);
	}

	/**
	 * Constructor for testing purposes
	 */
	public ReplaceInsertPanel() {
		// Only builds the widgets: the list keeps the two placeholder strings set in initGUI, and
		// cs, project and ownerWindow stay null.
		initGUI();
	}

	/**
	 * Adding visual components
	 */
	private void initGUI() {
		// Any exception while building is printed and swallowed, which leaves whatever components
		// had been added up to that point.
		try {
			/**
			 *  General panel properties. 
			 */
			setMinimumSize(new java.awt.Dimension(520, 420));
			// The main grid holds the mode buttons at row 0 column 0 and the list at row 1 column
			// 0. The preview covers columns 1 and 2 of rows 0 and 1, and row 2 holds the
			// orientation, probe-radius and coordinate panels side by side.
			this.setLayout(new GridBagLayout());
			/**
			 *  Radio buttons
			 */
			atomsRadioButton = new JRadioButton();
			atomsRadioButton.setText(ResourceManager.getResource("REPLACE_INSERT_ATOMS"));
			atomsRadioButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					// The button is already selected when this runs, so the argument is false and
					// the list switches to element symbols. The next two calls then disable the
					// orientation controls, and the angle fields stay off because atoms mode is
					// on.
					refreshReplaceWithList(!atomsRadioButton.isSelected());
					refreshMolecularOrientationPanel();
					coordinateRadioButtonsActionPerformed(evt);
				}
			});
			this.getReplaceWithGroup().add(atomsRadioButton);

			moleculesRadioButton = new JRadioButton();
			moleculesRadioButton.setText(ResourceManager.getResource("REPLACE_INSERT_MOLECULES"));
			moleculesRadioButton.setSelected(true);
			moleculesRadioButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					// Passing true refills the list from the project.
					// refreshMolecularOrientationPanel re-enables the angle fields, and
					// coordinateRadioButtonsActionPerformed then turns them off again if Random is
					// chosen, so this call order decides their final state.
					refreshReplaceWithList(moleculesRadioButton.isSelected());
					refreshMolecularOrientationPanel();
					coordinateRadioButtonsActionPerformed(evt);
				}
			});
			this.getReplaceWithGroup().add(moleculesRadioButton);
			JPanel typesPanel = new JPanel(new GridLayout(2,1,10,10));
			typesPanel.add(atomsRadioButton);
			typesPanel.add(moleculesRadioButton);
			/**
			 * Replace with list
			 */
			replaceWithScrollPane = new JScrollPane();
			// Placeholder entries, which refreshReplaceWithList replaces under the application
			// constructor but which remain under the test constructor.
			replaceWithListModel = 
				new DefaultComboBoxModel(
						new String[] { "Item One", "Item Two" });
			replaceWithList = new JList();
			replaceWithScrollPane.setViewportView(replaceWithList);
			replaceWithList.setModel(replaceWithListModel);
			/**
			 * Add list selection listener
			 */
			replaceWithList.addListSelectionListener(new ListSelectionListener(){

				public void valueChanged(ListSelectionEvent evt) {
					// Skips the intermediate events of a drag, so the sample file is loaded once
					// per final selection; the listener always asks for the replace-mode preview.
					if(!evt.getValueIsAdjusting()) replaceWithListValueChanged(evt, true);
				}
			});
			replaceWithScrollPane.setWheelScrollingEnabled(true);
			replaceWithScrollPane.setPreferredSize(new Dimension(160, 200));
			/**
			 * Display panel setup
			 */
			replaceDisplayHostPanel = new JPanel(new BorderLayout());
			replaceDisplayHostPanel.setBorder(new LineBorder(Color.BLACK, 1, false));
			// Preferred size is 300 by 300 pixels; the canvas itself is added later by
			// createDisplay.
			replaceDisplayHostPanel.setPreferredSize(new Dimension(300, 300));
			/**
			 * Setup molecular orientation panel
			 */
			molecularOrientationPanel = new JPanel(new BorderLayout());
			molecularOrientationPanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getResource("REPLACE_INSERT_MOL_ORIENT")));
			molecularOrientationPanel.setName("molecularOrientationPanel");
			molecularOrientationRandomRadioButton = new JRadioButton();
			molecularOrientationRandomRadioButton.setText(ResourceManager.getResource("REPLACE_INSERT_RANDOM"));
			molecularOrientationRandomRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					coordinateRadioButtonsActionPerformed(evt);
				}
			});
			this.getMolecularOrientationGroup().add(molecularOrientationRandomRadioButton);

			molecularOrientationConstantRadioButton = new JRadioButton();
			molecularOrientationConstantRadioButton.setText(ResourceManager.getResource("REPLACE_INSERT_CONSTANT"));
			molecularOrientationConstantRadioButton.setSelected(true);
			molecularOrientationConstantRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					coordinateRadioButtonsActionPerformed(evt);
				}
			});
			this.getMolecularOrientationGroup().add(molecularOrientationConstantRadioButton);			

			JPanel radioButtonsPanel = new JPanel();
			JPanel radioButtons = new JPanel(new GridLayout(1,2,10,10));
			radioButtons.add(molecularOrientationRandomRadioButton);
			radioButtons.add(molecularOrientationConstantRadioButton);
			radioButtonsPanel.add(radioButtons);


			psiLabel = new JLabel(ResourceManager.getResource("REPLACE_INSERT_PSI1"));
			thetaLabel = new JLabel(ResourceManager.getResource("REPLACE_INSERT_THETA1"));
			phiLabel = new JLabel(ResourceManager.getResource("REPLACE_INSERT_PHI1"));
			phiTextField = new JTextField("0", 6);
			thetaTextField = new JTextField("0", 6);
			psiTextField = new JTextField("0", 6);
			degLabelPhi = new JLabel("[\u00B0]");
			degLabelTheta = new JLabel("[\u00B0]");
			degLabelPsi = new JLabel("[\u00B0]");
			/**
			 * Arrange text
			 */
			JPanel anglesPanel = new JPanel(new GridBagLayout());
			GridBagConstraints anglesConstraints  = new GridBagConstraints();
			anglesConstraints.anchor = GridBagConstraints.WEST;
			anglesConstraints.insets = new Insets(5,5,5,5);	        
			anglesConstraints.gridx = 0;
			anglesConstraints.gridy = 0;
			anglesPanel.add(phiLabel, anglesConstraints);
			anglesConstraints.gridy = 1;
			anglesPanel.add(thetaLabel, anglesConstraints);
			anglesConstraints.gridy = 2;
			anglesPanel.add(psiLabel, anglesConstraints);
			anglesConstraints.gridx = 1;
			anglesConstraints.gridy = 0;
			anglesPanel.add(phiTextField, anglesConstraints);
			anglesConstraints.gridy = 1;
			anglesPanel.add(thetaTextField, anglesConstraints);
			anglesConstraints.gridy = 2;
			anglesPanel.add(psiTextField, anglesConstraints);
			anglesConstraints.gridx = 2;
			anglesConstraints.gridy = 0;
			anglesPanel.add(degLabelPhi, anglesConstraints);
			anglesConstraints.gridy = 1;
			anglesPanel.add(degLabelTheta, anglesConstraints);
			anglesConstraints.gridy = 2;
			anglesPanel.add(degLabelPsi, anglesConstraints);
			molecularOrientationPanel.add(radioButtonsPanel, BorderLayout.NORTH);
			molecularOrientationPanel.add(anglesPanel, BorderLayout.CENTER);
			/**
			 * Setup Accessible Surface Panel 
			 */
			accesibleSurfacePanel = new JPanel(new GridBagLayout());
			accesibleSurfacePanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getResource("REPLACE_INSERT_DEL_SURR")));
			accesibleSurfacePanel.setName("accesibleSurfacePanel");
			probeRadiusLabel = new JLabel(ResourceManager.getResource("REPLACE_INSERT_RADIUS"));
			// Default probe radius is 1.
			probeRadiusTextField = new JTextField("1", 6);
			angstrLabel = new JLabel("[\u00C5]");
			GridBagConstraints radiusConstraints = new GridBagConstraints();
			radiusConstraints.insets = new Insets(5,5,5,5);	
			radiusConstraints.anchor = GridBagConstraints.WEST;
			radiusConstraints.gridx = 0;
			radiusConstraints.gridy = 0;
			accesibleSurfacePanel.add(probeRadiusLabel, radiusConstraints);
			radiusConstraints.gridx = 0;
			radiusConstraints.gridy = 1;
			accesibleSurfacePanel.add(probeRadiusTextField, radiusConstraints);
			radiusConstraints.gridx = 1;
			radiusConstraints.gridy = 1;
			accesibleSurfacePanel.add(angstrLabel, radiusConstraints);

			/**
			 * Adding all components to general panel
			 */
			GridBagConstraints mainConstraints = new GridBagConstraints();
			/**
			 * Add button panel
			 */
			mainConstraints.insets = new Insets(5,5,5,5);	        
			mainConstraints.gridx = 0;
			mainConstraints.gridy = 0;
			this.add(typesPanel, mainConstraints);
			// From here on every component fills its cell in both directions, since fill is never
			// reset.
			mainConstraints.insets = new Insets(10,10,10,10);
			mainConstraints.gridx = 0;
			mainConstraints.gridy = 1;
			mainConstraints.fill = GridBagConstraints.BOTH;
			this.add(replaceWithScrollPane, mainConstraints);
			mainConstraints.gridx = 1;
			mainConstraints.gridy = 0;
			// The preview spans two columns and both upper rows, so it sits beside both the mode
			// buttons and the list.
			mainConstraints.gridheight = 2;
			mainConstraints.gridwidth = 2;
			this.add(replaceDisplayHostPanel, mainConstraints);
			mainConstraints.insets = new Insets(5,5,5,5);
			// The span is reset to one cell for the bottom row, and weighty 0 sends extra height
			// elsewhere. The coordinate panel added below reuses the 0.35 horizontal weight set
			// for the probe panel.
			mainConstraints.gridheight = 1;
			mainConstraints.gridwidth = 1;
			mainConstraints.weightx = 0.25d;
			mainConstraints.weighty = 0d;
			mainConstraints.gridx = 0;
			mainConstraints.gridy = 2;
			this.add(molecularOrientationPanel, mainConstraints);
			mainConstraints.weightx = 0.35d;
			mainConstraints.gridx = 1;
			mainConstraints.gridy = 2;
			this.add(accesibleSurfacePanel, mainConstraints);
			mainConstraints.gridx = 2;
			mainConstraints.gridy = 2;
			// getCoordinatePanel builds that panel on its first call, so the a, b and c fields
			// exist only after this line has run.
			this.add(getCoordinatePanel(), mainConstraints);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Populate items
	 * @param item
	 * @param items
	 */
	private void getItems (ProjectObject item, ArrayList<ProjectItem> items) {
		// Depth-first walk of the project tree that collects ProjectItem nodes whose path ends in
		// .csf, matched case-sensitively; a node with no children ends the walk at once.
		if (item.getItems() == null) return;
		for (ProjectObject subItem : item.getItems()) {
			// Only ProjectItem children are descended into, so other ProjectObject children and
			// their subtrees are skipped. A ProjectItem that is not a .csf file is still searched,
			// so files nested below it are found.
			if (subItem instanceof ProjectItem) {
				if(((ProjectItem)subItem).getPath().endsWith(".csf")) items.add((ProjectItem)subItem);
				// Recursion follows the add, so a parent precedes its descendants: for a.csf
				// holding b.csf, the list order is a.csf, then b.csf.
				getItems(subItem, items);
			}
		}
	}

	/**
	 * Refresh replace with list
	 */
	private void refreshReplaceWithList(boolean isMolecules) {
		/**
		 * Clear model
		 */
		replaceWithListModel.removeAllElements();
		// The model was just emptied, so each call fully replaces the entries and switching modes
		// never mixes ProjectItems with symbols.
		if(isMolecules) {
			// Without a project, as under the test constructor, two plain strings are listed
			// instead.
			if (project != null) {
				/**
				 * Add items
				 */
				ArrayList<ProjectItem> items = new ArrayList<ProjectItem>();
				getItems(project, items);
				for(ProjectItem item : items) replaceWithListModel.addElement(item);
			} else { // testing purposes
				replaceWithListModel.addElement("Item 1");
				replaceWithListModel.addElement("Item 2");
			}
		} else { // atoms are chosen
			/**
			 * Populate with all supported atoms
			 */
			for(int i=1;i<101;i++) {
				// The loop covers atomic numbers 1 through 100, so the list shows 100 symbols in
				// atomic-number order.
				String atom = PeriodicTable.getElementSymbol(i);
				replaceWithListModel.addElement(atom);
			}
		}
	}

	/**
	 * Molecules mode molecular orientation panel is by default on
	 * and Atoms is off
	 */
	private void refreshMolecularOrientationPanel() {
		// Orientation controls are live only in molecules mode; in atoms mode both the angle
		// fields and the Random and Constant buttons are disabled.
		boolean active = moleculesRadioButton.isSelected();
		phiTextField.setEnabled(active);
		thetaTextField.setEnabled(active);
		psiTextField.setEnabled(active);
		molecularOrientationConstantRadioButton.setEnabled(active);
		molecularOrientationRandomRadioButton.setEnabled(active);
	}

	/**
	 * Handles radio button changes
	 * @param evt
	 */
	private void coordinateRadioButtonsActionPerformed(ActionEvent evt) {
		/**
		 * Disable angle text boxes if Random is chosen
		 */
		phiTextField.setEnabled(!molecularOrientationRandomRadioButton.isSelected()
				&& !atomsRadioButton.isSelected()
		);
		// Each angle field is enabled only when Constant is chosen and atoms mode is off;
		// molecules mode with Random, for example, gives false. The radio buttons themselves are
		// left to refreshMolecularOrientationPanel.
		thetaTextField.setEnabled(!molecularOrientationRandomRadioButton.isSelected()
				&& !atomsRadioButton.isSelected()
		);
		psiTextField.setEnabled(!molecularOrientationRandomRadioButton.isSelected()
				&& !atomsRadioButton.isSelected()
		);
	}

	/**
	 * Handles selection changes in the replace with list
	 * @param evt
	 */
	private void replaceWithListValueChanged(ListSelectionEvent evt, boolean isReplaceMode) {
		// The flag is always true from the list listener, so only the replace preview path runs.
		getSelectedSampleOrAtomAndDisplay(isReplaceMode);
	}

	/**
	 * Get selected item then get chemical sample out of project item
	 * if molecules is selected or symbol is displayed if atoms is selected
	 * and display it
	 * @param isReplaceMode
	 */
	private void getSelectedSampleOrAtomAndDisplay(boolean isReplaceMode) {
		if(isReplaceMode) {
			// An emptied list reports -1, for example right after refreshReplaceWithList clears
			// the model, and then nothing is redrawn.
			if (replaceWithList.getSelectedIndex()<0) return; // nothing selected
			if(moleculesRadioButton.isSelected()) {
				// The cast matches what molecules mode puts in the model through getItems; the
				// file is read again on every selection change.
				ProjectItem item = (ProjectItem) replaceWithList.getSelectedValue();
				/**
				 * Verify if item is valid
				 * otherwise use empty chemical sample
				 */
				ChemicalSample replaceWithSample = MoleculeIO.createChemicalSample(item.getPath());
				if(replaceWithSample == null) {
					display(emptyChemSamp,isReplaceMode);
				} else {
					display(replaceWithSample,isReplaceMode);
				}
			}
			if(atomsRadioButton.isSelected()) {
				/**
				 * Get atomic number
				 */
				String selectedAtom = replaceWithList.getSelectedValue().toString();
				// A negative atomic number sends the empty fallback sample to the preview instead
				// of building an atom.
				int atomicNumber = PeriodicTable.getAtomicNumber(selectedAtom);
				/**
				 * Unknown Hybridization
				 */
				NameID hybridization = AtomHybrid.Unknown_Hybrid;
				/**
				 * Check if input is valid
				 */
				if(atomicNumber < 0 || hybridization == null){
					display(emptyChemSamp,isReplaceMode);
				} else {
					/**
					 * Create empty chemical sample
					 */
					ChemicalSample previewSampleWithSelectedAtom = new ChemicalSample("preview", CACheFileType.CSF);
					/**
					 * Lower left front vertex
					 */
					double[] minCoords = {0.0,0.0,0.0};
					// Builds a one-atom sample just for the preview: the atom sits at the origin
					// with a null third argument, charge 0 and unknown hybridization.
					previewSampleWithSelectedAtom.getAtomsTable().addAtom(atomicNumber,minCoords,null,0,hybridization);
					// Marks the lone atom selected before the sample is handed to the preview.
					previewSampleWithSelectedAtom.selectAll();
					display(previewSampleWithSelectedAtom,isReplaceMode);
				}
			}
		}
	}

	/**
	 * Displays sample on display pane
	 * @param sample
	 * @param isReplaceMode
	 */
	private void display(ChemicalSample sample, boolean isReplaceMode) {
		if(isReplaceMode) {
			// The first non-null sample creates the canvas, and a null sample before that is
			// ignored; after that, every sample, null included, goes to setChemicalSample.
			if (replaceDisplay == null)
			{
				// should only happen the very first time this method is called
				if (sample != null) createDisplay(sample,isReplaceMode);
			}
			else replaceDisplay.setChemicalSample(sample, true);
		} else {
			if (insertDisplay == null)
			{
				// should only happen the very first time this method is called
				if (sample != null) createDisplay(sample,isReplaceMode);
			}
			else insertDisplay.setChemicalSample(sample, true);
		}
	}

	/**
	 * Creates a new preview display.
	 *
	 * @param chemicalSample
	 * @param isReplaceMode
	 */
	private void createDisplay(ChemicalSample chemicalSample, boolean isReplaceMode) 
	{
		GLCapabilities glCapabilities = GLDisplay.getGLCapabilities();
		if(isReplaceMode) {
			// The display receives a null first argument and starts with the given sample; later
			// samples reach it through setChemicalSample in display.
			replaceDisplay = new ChemicalSamplePreviewDisplay(null, chemicalSample, glCapabilities);
			getReplaceDisplayHostPanel().add(replaceDisplay.getGLCanvas(), BorderLayout.CENTER);
			// validate makes an already showing panel lay out the newly added canvas.
			getReplaceDisplayHostPanel().validate();
		} 
	}

	/**
	 * This method initializes replaceDisplayHostPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getReplaceDisplayHostPanel()
	{
		// initGUI already creates this panel, so the null branch only runs if the getter is called
		// before that.
		if (replaceDisplayHostPanel == null)
		{
			replaceDisplayHostPanel = new JPanel(new BorderLayout());
			replaceDisplayHostPanel.setBorder(new LineBorder(new Color(0, 0, 0), 1, false));
		}

		return replaceDisplayHostPanel;
	}

	private ButtonGroup getReplaceWithGroup() {
		// Lazy creation, so both mode buttons, which initGUI adds through this getter, land in the
		// same group.
		if (replaceWithGroup == null) {
			replaceWithGroup = new ButtonGroup();
		}
		return replaceWithGroup;
	}



	private ButtonGroup getMolecularOrientationGroup() {
		if (molecularOrientationGroup == null) {
			molecularOrientationGroup = new ButtonGroup();
		}
		return molecularOrientationGroup;
	}
	
	/**
	 * Coordinate panel
	 * @return
	 */
	private JPanel getCoordinatePanel () {
		// Built once, on the first call from initGUI; later calls return the same panel without
		// resetting the field texts.
		if (coordinatePanel == null) {
			coordinatePanel = new JPanel(new GridBagLayout());
			coordinatePanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getResource("REPLACE_INSERT_COORDINATE")));
			coordinatePanel.setName("coordinatePanel");
			aLabel = new JLabel("a:");
			bLabel = new JLabel("b:");
			cLabel = new JLabel("c:");
			// All three coordinates default to 0.5 and start enabled.
			aTextField = new JTextField("0.5", 6);
			aTextField.setEnabled(true);
			bTextField = new JTextField("0.5", 6);
			bTextField.setEnabled(true);
			cTextField = new JTextField("0.5", 6);
			cTextField.setEnabled(true);
			/**
			 * Arrange text
			 */
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(5,5,5,5);	        
			constraints.gridx = 0;
			constraints.gridy =  0;
			coordinatePanel.add(aLabel, constraints);
			constraints.gridy = 1;
			coordinatePanel.add(bLabel, constraints);
			constraints.gridy = 2;
			coordinatePanel.add(cLabel, constraints);
			constraints.gridx = 1;
			constraints.gridy = 0;
			coordinatePanel.add(aTextField, constraints);
			constraints.gridy = 1;
			coordinatePanel.add(bTextField, constraints);
			constraints.gridy = 2;
			coordinatePanel.add(cTextField, constraints);
		}
		return coordinatePanel;
	}

	/**
	 * Replace with functionality
	 */
	public void replaceWith() {
		// Replacement works through two selection flags: USELECT first marks the atoms to replace
		// and later the atoms to delete, while TSELECT2 tags every newly placed atom so it can be
		// reselected and spared. One copy is placed per unique molecule of the selected atoms, and
		// the originals are deleted. The new atoms are then selected, that selection grows by the
		// probe radius and to whole molecules, and the new atoms and bonds are unselected. Finally
		// the rest is deleted, everything is selected, the MD box is deselected, and the sample is
		// regrouped and repainted.
		int atomicNumber = 0;
		// Every new atom gets charge 0 and, in atoms mode, unknown hybridization.
		int charge = 0;
		ProjectItem selectedItem = null;
		String selectedAtom = null;
		NameID hybridization = null;
		ChemicalSample replaceWithSample = null;
		/**
		 * Cache selected MD box parts
		 */
		PartRef[] mdBoxRefs = cs.getMDBoxPart().getDFlagProperty().getSelectedPartRefs();
		/**
		 * Get input from replace panel GUI
		 * probe radius
		 */
		boolean isRadiusValid = readReplaceRadiusValue();
		// The MD box refs were read before any change, so the box can be unselected both before
		// the deletions and again after the final selectAll. A parse failure has already shown its
		// own message, so this simply returns.
		if (!isRadiusValid) return;
		// Zero passes this check, while a value such as -0.5 shows the probe validation dialog and
		// leaves cs untouched.
		if (radius < 0.0) {
			JOptionPane.showMessageDialog(
					this,
					ResourceManager.getResource("REPLACE_INSERT_PROBE_VALIDATION"),
					ResourceManager.getResource("REPLACE_INSERT_INPUT_VALIDATION"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(moleculesRadioButton.isSelected()) {
			if (replaceWithList.getSelectedIndex()<0) {
				JOptionPane.showMessageDialog(
						this,
						ResourceManager.getResource("REPLACE_INSERT_ITEM_NOT_SELECTED"),
						ResourceManager.getResource("REPLACE_INSERT_INPUT_VALIDATION"),
						JOptionPane.ERROR_MESSAGE);
				// Lets the caller detect a missing selection; the flag becomes true below even if
				// the file then fails to load.
				isItemSelected = false;
				return;
			}
			selectedItem = (ProjectItem) replaceWithList.getSelectedValue();
			isItemSelected = true;
			replaceWithSample = MoleculeIO.createChemicalSample(selectedItem.getPath());
			// An unreadable file makes this return silently, before any flag or atom has changed.
			if (replaceWithSample == null) return;
		}
		if(atomsRadioButton.isSelected()) {
			if (replaceWithList.getSelectedIndex()<0) {
				JOptionPane.showMessageDialog(
						this,
						ResourceManager.getResource("REPLACE_INSERT_ITEM_NOT_SELECTED"),
						ResourceManager.getResource("REPLACE_INSERT_INPUT_VALIDATION"),
						JOptionPane.ERROR_MESSAGE);
				isItemSelected = false;
				return;
			}
			/**
			 * Get atomic number
			 */
			selectedAtom = replaceWithList.getSelectedValue().toString();
			isItemSelected = true;
			atomicNumber = PeriodicTable.getAtomicNumber(selectedAtom);
			/**
			 * Unknown Hybridization
			 */
			hybridization = AtomHybrid.Unknown_Hybrid;
		}

		/**
		 * Deselect MD BOX
		 */
		for (PartRef mdBoxRef : mdBoxRefs) cs.getMDBoxPart().getDFlagProperty().clearSelectionFlag(mdBoxRef, SelFlag.USELECT);
		/**
		 * Clear all temporary selections
		 */
		cs.clearAllSelectionFlag(SelFlag.TSELECT2);
		Atoms atomTable = cs.getAtomsTable();
		Connectors conTable = cs.getConnectorsTable();	
		/**
		 * Cycle through selected atoms and get all unique groups
		 */
		Set<PartRef> groupRefs = new HashSet<PartRef>();
		// Each user-selected atom contributes its molecule only when getConnectedMolecules returns
		// exactly one, and the HashSet collapses duplicates. For example, three selected atoms in
		// one molecule plus one atom in another give two replacements.
		for(PartRef atomRef : atomTable.getDFlagProperty().getSelectedPartRefs(SelFlag.USELECT)) {
			PartRef[] groupRef =  conTable.getConnectedMolecules(atomRef);
			if (groupRef.length == 1) groupRefs.add(groupRef[0]);
		}


		/**
		 * Cycle through all unique groups and 
		 * replace them
		 */
		for(PartRef groupRef : groupRefs) {
			// Each copy is placed at the centre of mass of the molecule it replaces, taken before
			// any deletion.
			double[] xyz = cs.getGroups().getCenterOfMass(groupRef);
			// In atoms mode, a single new atom of the chosen element is placed at this point
			// instead and tagged with TSELECT2 directly.
			if(moleculesRadioButton.isSelected()) {
				// A fresh random matrix is drawn for every molecule, so the copies get independent
				// orientations.
				if(molecularOrientationRandomRadioButton.isSelected()) { // random orientation
					/**
					 * Generate random matrix for Euler Angles
					 */
					Matrix3D randomRotationMatrix = EulerAngles.createRandomRotationMatrix();

					replaceWithSample.copyInto(cs, xyz, randomRotationMatrix,SelFlag.TSELECT2);
				} else { // use constant angles
					/**
					 * Load angle values from form
					 */
					boolean userMolecularOrientationAngles = readMolecularOrientationAngles();
					// Angles are read and range-checked inside the loop, once per molecule; when
					// no molecule qualifies, they are never read.
					if (!userMolecularOrientationAngles) return;
					/**
					 * Check if angle values are acceptable
					 */
					boolean areAnglesValid = checkOrientationAngles();
					if (!areAnglesValid) {
						JOptionPane.showMessageDialog(
								this,
								ResourceManager.getResource("REPLACE_INSERT_INPUT_VALIDATION_ANGLES"),
								ResourceManager.getResource("REPLACE_INSERT_INPUT_VALIDATION"),
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					// Every molecule gets the same matrix, built from the three form values.
					Matrix3D constantRotationMatrix = EulerAngles.createRotationMatrix(phi, theta, psi);
					// copyInto tags the copied atoms with TSELECT2, which later lets them be
					// promoted to USELECT and then kept out of the clash deletion.
					replaceWithSample.copyInto(cs, xyz, constantRotationMatrix,SelFlag.TSELECT2);
				}
			} else if (atomsRadioButton.isSelected()) {
				/**
				 * Create new atom
				 */
				PartRef newAtomRef = cs.getAtomsTable().addAtom(atomicNumber, xyz, null, charge, hybridization);
				/**
				 * set TSELECT2 flag
				 */
				cs.getAtomsTable().getDFlagProperty().setSelectionFlag(newAtomRef, SelFlag.TSELECT2);
			}
		}
		/**
		 * Clear selection flags if selected
		 */
		cs.getAtomsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());
		/**
		 * Remove originally selected atoms
		 */
		cs.deleteSelectedObjectsCore(SelFlag.USELECT);
		/**
		 * Select the newly added atoms
		 */
		cs.getAtomsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.USELECT,SelFlag.TSELECT2);
		/**
		 * Select atoms in the surroundings
		 */
		cs.selectClosestAtomsByDistance(radius,SelFlag.USELECT,SelFlag.USELECT);
		/**
		 * Extend selection to whole molecule
		 */
		cs.extendSelectionToMolecules(SelFlag.USELECT);
		/**
		 * Clear selection flags if selected
		 */
		cs.getAtomsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());
		/**
		 * Clear selection flags if selected
		 */
		cs.getBondsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());
		/**
		 * Remove atoms that are chosen
		 */
		cs.deleteSelectedObjectsCore(SelFlag.USELECT);
		/**
		 * Clear temporary selected flags
		 */
		cs.clearAllSelectionFlag(SelFlag.TSELECT2);
		/**
		 * Select everything
		 */
		cs.selectAll();
		/**
		 * Deselect MD BOX
		 */
		for (PartRef mdBoxRef: mdBoxRefs) cs.getMDBoxPart().getDFlagProperty().clearSelectionFlag(mdBoxRef, SelFlag.USELECT);
		/**
		 * Make groups
		 */
		makeGroups();
		/**
		 * Ask main application to save editable state
		 */
		cs.setIsModified(true); 
		/**
		 * Make sure couple of items are set
		 */
		cs.setNeedsNewVerticesAndVisibleCaches( true );
		/**
		 * Update of 3D view
		 */
		ownerWindow.getView().repaint();
	}

	/**
	 * Read replace form values from user and check validity
	 */
	private boolean readReplaceRadiusValue() {
		// Bad text reaches the catch as a NumberFormatException; the dialog appends its message,
		// and radius keeps its previous value.
		try {
			radius = Util.parseDouble(probeRadiusTextField.getText());
			return true;
		}
		catch (NumberFormatException nfe)
		{
			// display the error message
			JOptionPane.showMessageDialog(this,
					ResourceManager.getResource("REPLACE_INSERT_NON_NUM_VAL")+" "+nfe.getLocalizedMessage(),
					ResourceManager.getResource("REPLACE_INSERT_INPUT_VALIDATION"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Molecular groups
	 */
	private void makeGroups() {
		// Runs after the additions and deletions, so the grouping reflects the edited sample.
		Groupper groupper = new Groupper(cs);
		groupper.groupAtoms();
	}

	/**
	 * Read angles from form molecular orientation panel
	 * @return true if all numbers are acceptable
	 */
	private boolean readMolecularOrientationAngles () {
		try {
			// Parsed in the order phi, theta, psi; if theta fails, phi already holds the new value
			// while theta and psi keep their old ones.
			phi = Util.parseDouble(phiTextField.getText());
			theta = Util.parseDouble(thetaTextField.getText());
			psi = Util.parseDouble(psiTextField.getText());
			return true;
		}
		catch (NumberFormatException nfe)
		{
			// display the error message
			JOptionPane.showMessageDialog(this,
					ResourceManager.getResource("REPLACE_INSERT_NON_NUM_VAL")+" "+nfe.getLocalizedMessage(),
					ResourceManager.getResource("REPLACE_INSERT_INPUT_VALIDATION"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Check Euler angles, if the entry is correct
	 * @return true if values are acceptable
	 */
	private boolean checkOrientationAngles() {
		// Resets the shared flag first, so a failed check never leaves an earlier true in place.
		areAllAnglesAcceptable = false;
		boolean isPhiAcceptable = false;
		boolean isPsiAcceptable = false;
		boolean isThetaAcceptable = false;
		/**
		 * -180 =< phi <= 180
		 */
		if (phi >= -180. && phi <= 180.)isPhiAcceptable = true;
		/**
		 * -180 =< psi <= 180
		 */
		if (psi >= -180. && psi <= 180.) isPsiAcceptable = true;
		/**
		 * -90 =< theta <= 90 ||  0 <= theta <= 180
		 */
		if ( (theta >= -90. && theta <= 90.) || (theta >= 0. && theta <= 180.)) isThetaAcceptable = true;
		// The two theta ranges overlap, so together they accept any value from -90 to 180, and all
		// bounds are inclusive. For example, phi 90, theta 120, psi -180 passes, while theta -100
		// or phi 181 fails.
		if      ( isPhiAcceptable
				&& isPsiAcceptable
				&& isThetaAcceptable
		) areAllAnglesAcceptable = true;

		return areAllAnglesAcceptable;
	}

	/**
	 * Inserts atom/molecule
	 */
	public void insertAtomMolecule() {
		// Uses the same flag scheme as replaceWith, but the new atoms go to one point read from
		// the coordinate fields. The user's selection is cleared rather than replaced, and the
		// only deletions are molecules found within the probe radius of the new atoms. Validation
		// runs in the order radius parse, coordinate parse, then the negative-radius check, so a
		// bad coordinate is reported even when the radius is also negative.
		int atomicNumber = 0;
		int charge = 0;		
		ProjectItem selectedItem = null;
		String selectedAtom = null;
		NameID hybridization = null;
		ChemicalSample insertSample = null;
		/**
		 *  Get input from replace panel GUI
		 * probe radius
		 */
		boolean isRadiusValid = readReplaceRadiusValue();
		if (!isRadiusValid) return;
		/**
		 * Check a,b,c coordinates to be valid
		 */
		boolean areCoordinatesValid = readCoordinates();
		// A bad coordinate stops the method here, before anything in cs changes.
		if(!areCoordinatesValid) return;
		/**
		 * Radius value must not be negative
		 */
		if (radius < 0.0) {
			JOptionPane.showMessageDialog(
					this,
					ResourceManager.getResource("REPLACE_INSERT_PROBE_VALIDATION"),
					"Input validation",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		/**
		 * Molecules mode
		 */
		if(moleculesRadioButton.isSelected()) {
			if (replaceWithList.getSelectedIndex()<0) {
				JOptionPane.showMessageDialog(
						this,
						ResourceManager.getResource("REPLACE_INSERT_ITEM_NOT_SELECTED"),
						ResourceManager.getResource("REPLACE_INSERT_INPUT_VALIDATION"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			selectedItem = (ProjectItem) replaceWithList.getSelectedValue();
			// The file is read again on each insert, and a null result returns without a message.
			insertSample = MoleculeIO.createChemicalSample(selectedItem.getPath());
			if (insertSample == null) return;
		}
		/**
		 * Atoms mode
		 */
		if(atomsRadioButton.isSelected()) {
			if (replaceWithList.getSelectedIndex()<0) {
				JOptionPane.showMessageDialog(
						this,
						ResourceManager.getResource("REPLACE_INSERT_ITEM_NOT_SELECTED"),
						ResourceManager.getResource("REPLACE_INSERT_INPUT_VALIDATION"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			/**
			 * Get atomic number
			 */
			selectedAtom = replaceWithList.getSelectedValue().toString();
			atomicNumber = PeriodicTable.getAtomicNumber(selectedAtom);
			/**
			 * Unknown Hybridization
			 */
			hybridization = AtomHybrid.Unknown_Hybrid;
		}
		/**
		 * Clear all temporary selections
		 */
		cs.clearAllSelectionFlag(SelFlag.TSELECT2);
		/**
		 * Clear all user selections
		 */
		cs.clearAllSelectionFlag(SelFlag.USELECT);
		/**
		 * Get cell
		 */
		MDBox currentCell = cs.getMDBoxPart().getBox();
		// a, b and c pass through the current MD box's toCartesian before this array serves as the
		// placement point, so the form takes cell coordinates rather than Cartesian ones.
		double[] minCoords = {a,b,c};
		currentCell.toCartesian(minCoords);
		/**
		 * Molecules branch
		 */
		if(moleculesRadioButton.isSelected()) {
			// Orientation handling matches replaceWith, but with a single placement the angles are
			// read once, and one random matrix is drawn per insert.
			if(molecularOrientationRandomRadioButton.isSelected()) { // random orientation
				/**
				 * Generate random matrix for Euler Angles
				 */
				Matrix3D randomRotationMatrix = EulerAngles.createRandomRotationMatrix();
				insertSample.copyInto(cs, minCoords, randomRotationMatrix,SelFlag.TSELECT2);
			} else { // use constant angles
				/**
				 * Load angle values from form
				 */
				boolean userMolecularOrientationAngles = readMolecularOrientationAngles();
				if (!userMolecularOrientationAngles) return;
				/**
				 * Check if angle values are acceptable
				 */
				boolean areAnglesValid = checkOrientationAngles();
				// Out-of-range angles show the angle dialog and stop the method before anything is
				// copied.
				if (!areAnglesValid) {
					JOptionPane.showMessageDialog(
							this,
							ResourceManager.getResource("REPLACE_INSERT_INPUT_VALIDATION_ANGLES"),
							"Input validation",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				Matrix3D constantRotationMatrix = EulerAngles.createRotationMatrix(phi, theta, psi);
				// The steps after this branch select the TSELECT2 atoms, add the atoms within the
				// probe radius and their whole molecules, and unselect the new atoms and their
				// bonds. They then delete what is still selected and finish with selectAll,
				// regrouping and a repaint. Unlike replaceWith, this method does not deselect the
				// MD box after selectAll.
				insertSample.copyInto(cs, minCoords, constantRotationMatrix,SelFlag.TSELECT2);
			}
		} else 
			/**
			 * Atoms branch
			 */
			if (atomsRadioButton.isSelected()) {
				/**
				 * Create new atom
				 */
				PartRef newAtomRef = cs.getAtomsTable().addAtom(atomicNumber, minCoords, null, charge, hybridization);
				/**
				 * set TSELECT2 flag
				 */
				cs.getAtomsTable().getDFlagProperty().setSelectionFlag(newAtomRef, SelFlag.TSELECT2);
			}
		/**
		 * Select the newly added atoms
		 */
		cs.getAtomsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.USELECT,SelFlag.TSELECT2);
		/**
		 * Select atoms in the surroundings
		 */
		cs.selectClosestAtomsByDistance(radius,SelFlag.USELECT,SelFlag.USELECT);
		/**
		 * Extend selection to whole molecule
		 */
		cs.extendSelectionToMolecules(SelFlag.USELECT);
		/**
		 * Clear selection flags if selected
		 */
		cs.getAtomsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());
		/**
		 * Clear selection flags if selected
		 */
		cs.getBondsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());
		/**
		 * Remove atoms that are chosen
		 */
		cs.deleteSelectedObjectsCore(SelFlag.USELECT);
		/**
		 * Clear temporary selected flags
		 */
		cs.clearAllSelectionFlag(SelFlag.TSELECT2);
		/**
		 * Select everything
		 */
		cs.selectAll();
		/**
		 * Make groups
		 */
		makeGroups();
		/**
		 * Ask main application to save editable state
		 */
		cs.setIsModified(true); 
		/**
		 * Make sure couple of items are set
		 */
		cs.setNeedsNewVerticesAndVisibleCaches( true );
		/**
		 * Update of 3D view
		 */
		ownerWindow.getView().repaint();
	}

	/**
	 * Read and check validity of a,b,c coordinates
	 * @return
	 */
	private boolean readCoordinates () {
		// a, b and c update in order, so a failure on b leaves a with its new value and c
		// unchanged.
		try {
			a = Util.parseDouble(aTextField.getText());
			b = Util.parseDouble(bTextField.getText());
			c = Util.parseDouble(cTextField.getText());
			return true;
		}
		catch (NumberFormatException nfe)
		{
			// display the error message
			JOptionPane.showMessageDialog(this,
					ResourceManager.getResource("REPLACE_INSERT_NON_NUM_VAL")+" "+nfe.getLocalizedMessage(),
					ResourceManager.getResource("REPLACE_INSERT_INPUT_VALIDATION"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	/**
	 * Disable coordinate text fields
	 */
	public void disableCoordinateTextFields () {
		// Only the enabled state changes; readCoordinates still reads whatever text the fields
		// hold.
		aTextField.setEnabled(false);
		bTextField.setEnabled(false);
		cTextField.setEnabled(false);
	}
	
	/**
	 * Enable coordinate text fields
	 */
	public void enableCoordinateTextFields () {
		aTextField.setEnabled(true);
		bTextField.setEnabled(true);
		cTextField.setEnabled(true);
	}
	
	/**
	 * Reports the outcome of the last replaceWith call, and is false before any call.
	 */
	public boolean isItemSelected () {
		return isItemSelected;
	}
}
