package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.commonplatform.visualization.ChemicalSamplePreviewDisplay;
import com.commonplatform.visualization.ChemicalSampleRenderer;
import com.commonplatform.visualization.GLDisplay;
import com.commonplatform.visualization.KeyEventHandler;
import com.commonplatform.visualization.MouseEventHandler;
import com.jogamp.opengl.GLCapabilities;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.chemicalsample.AtomAttributes;
import com.welvitix.chemicalsample.BondAttributes;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.LineBorder;
import javax.swing.event.SwingPropertyChangeSupport;

public class DockingWizardDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts true, so any exit other than finishWizard reports the wizard as cancelled.
	 */
	private boolean m_cancelled = true;
	private ChemicalSampleChildWindow window;
	private ChemicalSample chemicalSample;	
	private JPanel displayHostPanel;
	private ChemicalSamplePreviewDisplay display;
	private JPanel modePanel;
	private JPanel controlPanel;
	private JPanel cards;
	
	// title of the wizard
	public static final String DOCKING_WIZARD="Prepare receptor for docking";

    // card names
    static final String CLEAN_PROTEIN_PANEL = "CleanProteinPanel";
    static final String DOCKING_OPTION_PANEL = "DockingOptionPanel";
    static final String DEFINE_COMPLEX_PANEL = "DefineComplexPanel";
    static final String DEFINE_BOX_PANEL = "DefineBoxPanel";
    static final String REMOVE_MOLS_PANEL = "RemoveMolsPanel";    

	// the pages of the Docking Wizard 
    private CleanProteinPanel cleanProteinCard;
    private DockingOptionPanel dockingOptionCard;
    private DefineComplexPanel defineComplexCard;
    private DefineBoxPanel defineBoxCard;
    private RemoveMolsPanel removeMolsCard;  
       
    // the Next and Cancel buttons
    private JButton nextButton;
    private JButton cancelButton;
    
    // the radio buttons to indicate watching or rotating the molecule
    private JRadioButton watchMode;
    private JRadioButton rotateMode;
    
    // variable showing if the chemical sample has been reloaded
    private boolean sampleReloaded = false;
    
    // a simple wizard model managing all variables among the panels
    private SimpleWizardModel simpleModel = new SimpleWizardModel();    
    
	/**
	 * Create a DockingWizardDialog.
	 */
	public DockingWizardDialog(ChemicalSampleChildWindow window, ChemicalSample chemicalSample) {
		
		// create an application-modal dialog
		super(Workspace.getInstance().getMainFrame(), DOCKING_WIZARD, Dialog.ModalityType.APPLICATION_MODAL);
				
		this.window=window;
		this.chemicalSample=chemicalSample;
		
		// Working initially on the protein only to define default docking box.
		// 
		// 1) save the current selected atoms
		PartRef[] selectedAtoms=chemicalSample.getSelectedAtoms().toArray();
		// 2) invert the selection to see if any atom wasn't selected,
		//    then select all atoms
		boolean selectedAll=false;
		// Inverting shows whether the user had selected everything: if no atom is selected after
		// the inversion, every atom was selected before. selectedAtoms is captured first because
		// this step destroys the original selection.
		chemicalSample.invertSelection();
		if (chemicalSample.getSelectedAtoms().size()==0)
			selectedAll=true;
		// From here on the whole sample is selected, so the panels built in init() start from an
		// all-atom selection.
		chemicalSample.selectAll();
		
		// Must run before calculateInitialBox, which needs defineComplexCard, and that only exists once
		// init() has run.
		init();
		
		// 3) calcualte the default box
		calculateInitialBox(selectedAtoms, selectedAll);				
	}
	
	/**
	 * Initiate all the panels and set their layout. 
	 */
	private void init() {
		
		// initiate the layout
		this.setLayout(new GridBagLayout());			
				
		// 1) instantiate the panels
		cleanProteinCard = new CleanProteinPanel(this, window, chemicalSample);
		dockingOptionCard = new DockingOptionPanel(this);
		defineComplexCard = new DefineComplexPanel(this, window, chemicalSample);
		defineBoxCard = new DefineBoxPanel(this, window, chemicalSample);
		removeMolsCard = new RemoveMolsPanel(this, window, chemicalSample);
		
		// 2) connect the panels to the model
		cleanProteinCard.setModel(simpleModel);
		dockingOptionCard.setModel(simpleModel);
		defineComplexCard.setModel(simpleModel);
		defineBoxCard.setModel(simpleModel);
		removeMolsCard.setModel(simpleModel);
        
		// 3) put the panels in a JPanel "cards"
        cards = new JPanel(new CardLayout());
        cards.add(cleanProteinCard, CLEAN_PROTEIN_PANEL);
        cards.add(dockingOptionCard, DOCKING_OPTION_PANEL);
        cards.add(defineComplexCard, DEFINE_COMPLEX_PANEL);
        cards.add(defineBoxCard, DEFINE_BOX_PANEL);
        cards.add(removeMolsCard, REMOVE_MOLS_PANEL);    
        
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(5, 10, 5, 5);
		
        // add "cards" to the wizard dialog
        constraints.gridx=0;
        constraints.gridy=0;
        constraints.gridheight=2;
        constraints.fill=GridBagConstraints.HORIZONTAL;
        this.add(cards, constraints);
		        
        // 4) prepare the display area
        displayHostPanel = new JPanel(new GridBagLayout());
        displayHostPanel.setPreferredSize(new Dimension(400, 400));
        displayHostPanel.setBorder(new LineBorder(new Color(0,0,0), 1, false));   
        
    	constraints.gridx=1;
        constraints.gridy=0;
        constraints.gridheight=1;
        constraints.fill=GridBagConstraints.BOTH;
        constraints.weightx=0.9;
        constraints.weighty=0.9;
        this.add(displayHostPanel, constraints);  
        
        // 5) add two radio buttons watchMode and rotateMode for users to choose between
        //    watching and rotating of the molecule
        modePanel=new JPanel(new FlowLayout(FlowLayout.CENTER,50,0));       
        watchMode = new JRadioButton("Watch molecule");
        watchMode.setSelected(true);
        modePanel.add(watchMode);
        rotateMode = new JRadioButton("Rotate molecule");
        rotateMode.setSelected(false);
        modePanel.add(rotateMode);
        
        watchMode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	// There is no ButtonGroup, so the two listeners keep exactly one of the pair
            	// selected. Clicking the selected button clears it, and this line then selects the
            	// other. The display's move mode always follows rotateMode.
            	rotateMode.setSelected(!watchMode.isSelected()); 
            	getDisplay().setMoveSelected(rotateMode.isSelected());
            }
        });
        
        rotateMode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	watchMode.setSelected(!rotateMode.isSelected()); 
            	getDisplay().setMoveSelected(rotateMode.isSelected());
            }
        });
        
        // Both mode buttons stay disabled until the box page is reached.
        watchMode.setEnabled(false);
        rotateMode.setEnabled(false);
        
        constraints.gridx=1;
        constraints.gridy=1;
        constraints.fill=GridBagConstraints.HORIZONTAL;
        constraints.weightx=0.0;
        constraints.weighty=0.0;
        this.add(modePanel,constraints);
        
        // 6) add two buttons, Cancel and Next, for users to exit the wizard 
        //    and to move to the next panel
        controlPanel=new JPanel(new FlowLayout(FlowLayout.CENTER,50,0));
        controlPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
        cancelButton=new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	cancelWizard();
            }
        });   
        controlPanel.add(cancelButton);
        nextButton=new JButton(" Next ");
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	goToNextPanel();
            }
        });  
        controlPanel.add(nextButton);
        
        constraints.gridx=0;
        constraints.gridy=2;
        constraints.gridwidth=2;
        constraints.fill=GridBagConstraints.HORIZONTAL;
        this.add(controlPanel,constraints);
                
        // The first call creates the GL display. It runs before pack() so the canvas is part of
        // the layout being sized.
        updateDisplay();
        
        pack();
		
		// Closing the window counts as cancelling, so wasCancelled() returns true.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent windowEvent) {
						cancelWizard();
			}
		});		
		
		
	}
	
	/**
	 * Calculate the default box.
	 * @param selectedAtoms 
	 * 	  references of selected atoms
	 * @param selectedAll 
	 *    a boolean showing if all atoms were selected
	 */
	private void calculateInitialBox(PartRef[] selectedAtoms, boolean selectedAll) {   		
		
		// These arrays are passed to calculateDockingBox to be filled in. boxCenter is then stored
		// in the model as the same array object.
		double[] boxCenter = new double[3];
		double[] minSize = new double[3];
		
		// 3a) calculate the default box compaling the current selection
		defineComplexCard.calculateDockingBox(chemicalSample.getAtomsTable(), selectedAtoms, boxCenter, minSize);
	
		// 3b) set the box size using the minimum one if the current selection 
		//     is not the whole chemical sample
		double[] boxSize={15.0, 15.0, 15.0};
		// A whole-sample selection keeps the fixed 15 x 15 x 15 box. A partial selection uses the
		// minimum size computed from it, e.g. minSize {8.2, 10.0, 12.5} becomes the box size
		// unchanged.
		if (!selectedAll) {
			for (int i=0;i<3;i++) boxSize[i]=minSize[i];
		}

		// 3c) set the box in the model by setting box center and box size 
		simpleModel.setBoxCenter(boxCenter);
		simpleModel.setBoxSize(boxSize);
		
	}
	
	/**
	 * Go to the next wizard panel.
	 */
	private void goToNextPanel() {
		
		// go to the next card depending on the current card 
		// and the options selected by a user
		if (cleanProteinCard.isVisible()) { 
			CardLayout cl=(CardLayout)(cards.getLayout());
			cl.show(cards, DOCKING_OPTION_PANEL);
		}
		else if (dockingOptionCard.isVisible()) { 
			CardLayout cl=(CardLayout)(cards.getLayout());
			DockingOptionPanel.DefineBoxOption option=dockingOptionCard.getDefiningBoxOption();
			
			if (option==DockingOptionPanel.DefineBoxOption.USING_COMPLEX) {
				defineComplexCard.createLigandTree();
				cl.show(cards, DEFINE_COMPLEX_PANEL);
				// Next stays disabled on the complex page until that panel enables it again
				// through setNextButtonEnabled.
				setNextButtonEnabled(false);
			}
			else if (option==DockingOptionPanel.DefineBoxOption.MANUALLY) {
				cl.show(cards, DEFINE_BOX_PANEL);
				setNextButtonEnabled(false);
		        watchMode.setEnabled(true);
		        rotateMode.setEnabled(true);
		        // The radio buttons are enabled only while the box can be edited, on the box page.
		        defineBoxCard.getBoxFromModel();
			}
			else {
				JOptionPane.showMessageDialog(this, "Choose one from the options of defining active site.", DOCKING_WIZARD, JOptionPane.PLAIN_MESSAGE);
			}
		}
		else if (defineComplexCard.isVisible()) {
			CardLayout cl=(CardLayout)(cards.getLayout());
			cl.show(cards, DEFINE_BOX_PANEL);
	        watchMode.setEnabled(true);
	        rotateMode.setEnabled(true);
	        defineBoxCard.getBoxFromModel();
		}
		else if (defineBoxCard.isVisible()) {
			// Leaving the box page resets the view to watch mode, locks the mode buttons and hides
			// surfaces before the water step.
			defineBoxCard.deleteLigand();
			CardLayout cl=(CardLayout)(cards.getLayout());
			cl.show(cards, REMOVE_MOLS_PANEL);
			watchMode.setSelected(true);
			rotateMode.setSelected(false);
			getDisplay().setMoveSelected(false);
			watchMode.setEnabled(false);
			rotateMode.setEnabled(false);
			ChemicalSampleRenderer.setShowSurfaces(chemicalSample,false,display.getWindowPartRef());
			removeMolsCard.prepareWater();
			// After the relabel, the next click arrives with removeMolsCard visible and calls finishWizard.
			nextButton.setText("Finish");
		}
		else if (removeMolsCard.isVisible()) {
			finishWizard();
		}
	}
	
	/**
	 * Remove any existing GraphicsFile data.
	 * Save the box information in AutoDock format.
	 */
	private void finishWizard() {
		// remove any GraphicsFile possibly existing, e.g., from the surfaces
		// of "Display volumetric map" displays
		
		GraphicsFiles graphicsFilesPrevious=(GraphicsFiles)chemicalSample.getSamplePart(DataDictionary.GRAPHICSFILESID);
		// The sample is marked modified only when an existing graphics part was actually removed.
		if (graphicsFilesPrevious!=null) {
			chemicalSample.removeSamplePart(DataDictionary.GRAPHICSFILESID);
			chemicalSample.setIsModified(true);
		}
		
		// The box saved is whatever the model holds at finish, whether it came from the initial
		// calculation or from later edits on the panels.
		chemicalSample.saveAutoDockBox(simpleModel.getBoxCenter(), simpleModel.getBoxSize());
		
		// set the active site group
		if (simpleModel.getActiveSitePartRefs().size()>0) {
			// The "Active Site" group is created only when the model holds at least one
			// active-site atom.
			chemicalSample.getGroups().groupAtoms("Active Site", GroupType.AS, simpleModel.getActiveSitePartRefs());
		}
		
		// save the ligand sample as a new file
		if (simpleModel.getLigandSample()!=null) {
			ChemicalSample ligand=simpleModel.getLigandSample();
			File ligandFile = new File(simpleModel.getLigandPath());
			MoleculeIO.write(ligand,ligandFile.getPath());
			// A failure to add the ligand file to the project is only printed. The ligand file has
			// already been written, and the wizard still finishes as not cancelled.
			try {
				ProjectExplorer.getInstance().addItemToProject(chemicalSample.getPath(), ligandFile, false);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}						
		}
		// This is the only place that clears the cancelled flag, and it runs after all the saving
		// above.
		m_cancelled = false;
		dispose();
	}
		
	/**
	 * Cancel the wizard.
	 */
	private void cancelWizard() {
		m_cancelled=true;
		dispose();
	}
	
    /**
     * Indicate if this dialog was cancelled.
     *
     * @return true if cancelled, false otherwise
     */
    public boolean wasCancelled() {
        return m_cancelled;
    }
    
    /**
     * Enable or disable all the components of this dialog.
     */
    public void setAllEnabled(boolean enabled) {
    	setComponentEnabled(enabled, cards);
    	setComponentEnabled(enabled, modePanel);
    	setComponentEnabled(enabled, controlPanel);
    	// deselect the rotate mode when disabling
    	if (enabled==false) 
    		rotateMode.setSelected(false);
    	// the display host panel and the display are not in the panels above
    	displayHostPanel.setEnabled(enabled);
    	// The display host panel and the GL display sit outside the three panels above, so they
    	// are switched separately.
    	display.setEnabled(enabled);
    }
    
    /**
     * Enable or disable a component and any component embedding in it.
     * @param enabled
     *        a Boolean showing if the component will be enabled or disabled
     * @param component
     *        the target component to be set enabled or not
     */
    private void setComponentEnabled(boolean enabled, Component component) {
    	// Recurses depth-first through every nested child. Swing components are Containers, so
    	// whole panel subtrees are covered.
    	component.setEnabled(enabled);
    	if (component instanceof Container) {
        	Component[] components=((Container)component).getComponents();
        	// Descends into children only when the container has any.
        	if (components!=null && components.length>0) {
	        	for(Component heldComponent : components)  
	        		setComponentEnabled(enabled, heldComponent);
        	}
        }
    }
    
    /**
     * Enable or disable the next button.
     *
     * @param enabled true to enable, false to disable
     */
    public void setNextButtonEnabled(boolean enabled) {
    	nextButton.setEnabled(enabled);
    }
    
    /**
     * Indicate if the reloading of the chemical sample has happened.
     * @return whether the reloading has happened or not.
     */
    public boolean isSampleReloaded() {
    	return sampleReloaded;
    }
    
    /**
     * Set sampleReloaded
     * @param sampleReloaded 
     *        sampleReloaded
     */
    public void setSampleReloaded(boolean sampleReloaded) {
    	this.sampleReloaded=sampleReloaded;
    }
    
    /**
     * Get the display.
     * @return display
     */
    public ChemicalSamplePreviewDisplay getDisplay() {
    	return display;
    }
    
    /**
     * Update the display of the chemical sample.
     */
    public void updateDisplay() {
		
		// The first call only builds the display. Later calls restyle the sample and repaint it.
		if (display == null) { // first time around
			
			// create a preview display in displayHostPanel
			createDisplay(chemicalSample);
			
			// transfer data from the chemical sample to the display
			display.setChemicalSample(chemicalSample, true);
		} 
		else {
			// Restyling happens only while the docking box is shown. Otherwise the display is just
			// repainted.
			if (display.getChemicalSampleRenderer().getDisplayBox()==true) {
				
				PartRef windowPartRef = display.getWindowPartRef(); 
				
				// display all atoms as lines
				chemicalSample.selectAll();
				ChemicalSampleDisplayTypeSetter.displayAsLines(chemicalSample,windowPartRef);
				
				// display the active site atoms as cylinders
				PartRefList activeSiteAtoms = simpleModel.getActiveSitePartRefs();
				if (activeSiteAtoms!=null && activeSiteAtoms.size()>0) { 
					// The user selection is cleared before each subset is selected, so each
					// display type applies only to that subset.
					chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
					chemicalSample.selectPartRefs(activeSiteAtoms.toArray());
					ChemicalSampleDisplayTypeSetter.displayAsCylinders(chemicalSample,windowPartRef);
				}
				
				// display the ligand atoms and bonds with the ligand color
				PartRefList ligandAtoms = simpleModel.getLigandAtoms();
				if (ligandAtoms!=null && ligandAtoms.size()>0) {
					chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
					chemicalSample.selectPartRefs(ligandAtoms.toArray());
					PartRefList ligandBonds = simpleModel.getLigandBonds();
		 			// Ligand bonds are added to the selection only when the model has any, so they
		 			// get the ligand styling together with the atoms.
		 			if (ligandBonds != null && ligandBonds.size()>0) 
		 				chemicalSample.selectPartRefs(ligandBonds.toArray());
		 			// display the ligand as ball-and-cylinders
					ChemicalSampleDisplayTypeSetter.displayAsBallCylinder(chemicalSample,windowPartRef);
					// set atom attributes
					AtomAttributes atomAttributes=chemicalSample.getAtomAttributes(windowPartRef);
					atomAttributes.setColorAtomsBy(2);
					// Atoms and bonds use the same color index, 5, so the ligand is drawn in one
					// color.
					atomAttributes.setColorIndex(5);
					atomAttributes.setInChemicalSample(chemicalSample,windowPartRef,false);
					// set bond attributes
					BondAttributes bondAttributes=chemicalSample.getBondAttributes(windowPartRef);
					bondAttributes.setColorBondsBy(5);
					bondAttributes.setColorIndex(5);
					bondAttributes.setInChemicalSample(chemicalSample,windowPartRef);	
				}
				
				// reselect the active site atoms
				if (activeSiteAtoms!=null && activeSiteAtoms.size()>0) {
					chemicalSample.selectPartRefs(activeSiteAtoms.toArray());
				}			
				
			}
			display.repaint();
			// Whatever branch ran, the sample is left with every atom selected.
			chemicalSample.selectAll();
		}		
	}
    
    /**
	 * Create a ChemicalSamplePreviewDisplay in the designated display area
	 * (DisplayHostPanel).
	 * 
	 * @param sample
	 *            a chemical sample to be shown
	 */
	private void createDisplay(ChemicalSample sample) {

		GLCapabilities glCapabilities = GLDisplay.getGLCapabilities();

		// Local display class that adds the wizard's box-centre picking and rotate-mode handling
		// to the standard mouse behaviour.
		class PreviewDisplay extends ChemicalSamplePreviewDisplay {

			public PreviewDisplay(MouseEventHandler mouseCommMed, KeyEventHandler keyCommMed,
					ChemicalSample initialChemicalSample, GLCapabilities glCapabilities) {
				// The key handler parameter is not passed on to the superclass.
				super(mouseCommMed, initialChemicalSample, glCapabilities);
			}

			@Override
			public void mouseReleased(MouseEvent mouseEvent) {

				if (defineBoxCard.isSelectBoxCenterActivated()) {

					// Picking needs the canvas GL context to be current. It is released again at
					// the end of this branch.
					getGLCanvas().getContext().makeCurrent();

					PartRef windowView = getWindowPartRef();
					ChemicalSample chemicalSample = getChemicalSample();
					ViewSettings viewSet = chemicalSample.getViewSettings(windowView);

					Point point = mouseEvent.getPoint();
					PartRef partRef = chemicalSample.selectPoint(viewSet, point);
					if (partRef != null) {
						// Only atom picks set the box centre. Other kinds of part are ignored.
						if (partRef.getTableID() == DataDictionary.ATOMID)
							defineBoxCard.setAtomAsBoxCenter(partRef);
					}

					// If the pick left nothing selected, all visible objects are selected again.
					if (!chemicalSample.hasUserSelectedObjects())
						chemicalSample.selectAllVisible(viewSet);

					getGLCanvas().getContext().release();
				} else {
					super.mouseReleased(mouseEvent);
					// A rotate drag ends here: the box is refreshed when one exists, the surface
					// is rebuilt, the display is restyled and rotation about a point is turned
					// off.
					if (rotateMode.isSelected()) {
						if (simpleModel.isBoxPresent())
							defineBoxCard.updateBox();
						defineBoxCard.createSurface();
						DockingWizardDialog.this.updateDisplay();
						getChemicalSampleRenderer().setIsRotatingAroundPoint(false);
					}
				}
			}

			@Override
			public void mousePressed(MouseEvent mouseEvent) {
				super.mousePressed(mouseEvent);
				if (rotateMode.isSelected()) {
					// Surfaces are hidden while a rotate drag is in progress and rebuilt in
					// mouseReleased.
					ChemicalSampleRenderer.setShowSurfaces(DockingWizardDialog.this.chemicalSample, false, getWindowPartRef());
					getChemicalSampleRenderer().setIsRotatingAroundPoint(true);
				}
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent mouseEvent) {
				super.mouseWheelMoved(mouseEvent);
				// After every wheel event the display's move mode is set back to match the radio
				// buttons.
				DockingWizardDialog.this.getDisplay().setMoveSelected(rotateMode.isSelected());
			}

		};

		// Both event handlers are null. The display instance is kept in the field that
		// updateDisplay checks for null.
		display = new PreviewDisplay(null, null, sample, glCapabilities);
		// Registering the display as a GLEventListener of its own canvas routes the canvas's
		// rendering callbacks to it.
		display.getGLCanvas().addGLEventListener(display);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = GridBagConstraints.RELATIVE;
		constraints.gridy = GridBagConstraints.RELATIVE;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 0.9;
		constraints.weighty = 0.9;
		displayHostPanel.add(display.getGLCanvas(), constraints);
 
		sample.selectAll();
		// The initial view draws every atom as lines.
		ChemicalSampleDisplayTypeSetter.displayAsLines(sample,display.getWindowPartRef());  

	}
	 	
	/**
	 * SimpleWizardModel stores information shared among the panels
	 * in this simple wizard.
	 */
	class SimpleWizardModel {
		
		// property to watch on
		public static final String DEFINE_BOX_OPTION="define box option";
		public static final String BOX_CENTER="box center";
		public static final String BOX_SIZE="box size";
		public static final String ACTIVE_SITE="active site partrefs";
		public static final String LIGAND_ATOMS="ligand atoms";
		public static final String LIGAND_BONDS="ligand bonds";
		public static final String LIGAND_PATH="ligand path";
		public static final String LIGAND_SAMPLE="ligand sample";
		
		// support a list of PropertyChangeListeners
		private SwingPropertyChangeSupport pcSupport;
		
		// the option of defining the box 
		// selected in the second panel 
		private DockingOptionPanel.DefineBoxOption defineBoxOption;
		
		// box center 
		private double[] boxCenter;
		
		// box size
		private double[] boxSize;
		
		// the atoms in the current chemicalSample 
		// in the active site
		private PartRefList activeSite;
		
		// the atoms and bonds in the current chemicalSample
		// of the ligand
		private PartRefList ligandAtoms;
		private PartRefList ligandBonds;
		
		// the path to save the ligand atoms and bonds
		// as a new chemical sample
		private String ligandPath;
		
		// the ligand sample saved as a single sample
		// from the current chemical sample
		private ChemicalSample ligandSample;
		
		/** Constructor. */
		public SimpleWizardModel() {
			// PropertyChangeSupport skips an event when old and new values are equal and non-null.
			// Arrays and lists compare by reference, so changing a stored array's contents in
			// place fires nothing. Only passing a different object does.
			pcSupport = new SwingPropertyChangeSupport(this);
		}
		
		/**
		 * Add a PropertyChangeListener to the listener list.
		 * 
		 * @param listener
		 *            the PropertyChangeListener to add
		 */
		public void addPropertyChangeListener(PropertyChangeListener listener) {
			pcSupport.addPropertyChangeListener(listener);
		}

		/**
		 * Remove a PropertyChangeListener from the listener list.
		 * 
		 * @param listener
		 *            the PropertyChangeListener to remove
		 */
		public void removePropertyChangeListener(PropertyChangeListener listener) {
			pcSupport.removePropertyChangeListener(listener);
		}

		/**
		 * Set defineBoxOption.
		 * 
		 * @param defineBoxOption
		 *            option selected in the second panel
		 */
		public void setDefineBoxOption(DockingOptionPanel.DefineBoxOption defineBoxOption) {
			Object oldValue = this.defineBoxOption;
			Object newValue = defineBoxOption;
			this.defineBoxOption = defineBoxOption;
			pcSupport.firePropertyChange(DEFINE_BOX_OPTION, oldValue, newValue);
		}
		
		/**
		 * Get defineBoxOption
		 * 
		 * @return defineBoxOption
		 */
		public DockingOptionPanel.DefineBoxOption getDefineBoxOption() {
			return defineBoxOption;
		}
		
		/**
		 * Set boxCenter
		 * 
		 * @param boxCenter
		 *            box center
		 */
		public void setBoxCenter(double[] boxCenter) {
			Object oldValue = this.boxCenter;
			Object newValue = boxCenter;
			this.boxCenter = boxCenter;
			pcSupport.firePropertyChange(BOX_CENTER, oldValue, newValue);
		}
		
		/**
		 * Get boxCenter
		 * 
		 * @return boxCenter
		 */
		public double[] getBoxCenter() {
			// Returns the stored array itself, so writes through it change the model without
			// firing an event.
			return boxCenter;
		}
		
		/**
		 * Set boxSize
		 * 
		 * @param boxSize
		 *            box size
		 */
		public void setBoxSize(double[] boxSize) {
			Object oldValue = this.boxSize;
			Object newValue = boxSize;
			this.boxSize = boxSize;
			pcSupport.firePropertyChange(BOX_SIZE, oldValue, newValue);
		}

		/**
		 * Get boxSize
		 * 
		 * @return boxSize
		 */
		public double[] getBoxSize() {
			return boxSize;
		}

		/**
		 * Return a boolean showing if boxCenter and boxSize are not null.
		 * 
		 * @return a boolean showing the box is present or not
		 */
		public boolean isBoxPresent() {
			// True only when both box arrays are set. After the dialog's constructor both are set.
			return (boxCenter!=null && boxSize!=null);
		}
		
		/**
		 * Set activeSite
		 * 
		 * @param activeSite
		 *            the active site atoms 
		 */
		public void setActiveSitePartRefs(PartRefList activeSite) {
			Object oldValue = this.activeSite;
			Object newValue = activeSite;
			this.activeSite = activeSite;
			pcSupport.firePropertyChange(ACTIVE_SITE, oldValue, newValue);
		}

		/**
		 * Get activeSite
		 * 
		 * @return activeSite a PartRefList
		 */
		public PartRefList getActiveSitePartRefs() {
			return activeSite;
		}
		
		/**
		 * Set ligand
		 * 
		 * @param ligandAtoms 
		 *          the ligand atoms
		 */
		public void setLigandAtoms(PartRefList ligandAtoms) {
			Object oldValue = this.ligandAtoms;
			Object newValue = ligandAtoms;
			this.ligandAtoms = ligandAtoms;
			pcSupport.firePropertyChange(LIGAND_ATOMS, oldValue, newValue);
		}
		
		/**
		 * Get ligand
		 * 
		 * @return ligand a PartRefList 
		 */
		public PartRefList getLigandAtoms() {
			return ligandAtoms;
		}
		
		/**
		 * Set ligandBonds
		 * 
		 * @param ligandBonds 
		 *          the ligand bonds
		 */
		public void setLigandBonds(PartRefList ligandBonds) {
			Object oldValue = this.ligandBonds;
			Object newValue = ligandBonds;
			this.ligandBonds = ligandBonds;
			pcSupport.firePropertyChange(LIGAND_BONDS, oldValue, newValue);
		}
		
		/**
		 * Get ligandBonds
		 * 
		 * @return ligandBonds a PartRefList 
		 */
		public PartRefList getLigandBonds() {
			return ligandBonds;
		}
		
		/**
		 * Set ligandPath.
		 * 
		 * @param ligandPath
		 *            path to save the ligand
		 */
		public void setLigandPath(String ligandPath) {
			Object oldValue = this.ligandPath;
			Object newValue = ligandPath;
			this.ligandPath = ligandPath;
			pcSupport.firePropertyChange(LIGAND_PATH, oldValue, newValue);
		}
		
		/**
		 * Get ligandPath
		 * 
		 * @return ligandPath 
		 */
		public String getLigandPath() {
			return ligandPath;
		}
		
		/**
		 * Set ligandSample 
		 * @param ligandSample
		 * 			ligandSample 
		 */
		public void setLigandSample(ChemicalSample ligandSample) {
			Object oldValue = this.ligandSample;
			Object newValue = ligandSample;
			this.ligandSample = ligandSample;
			pcSupport.firePropertyChange(LIGAND_SAMPLE, oldValue, newValue);
		}
		
		/**
		 * Get ligandSample
		 * 
		 * @return ligandSample
		 */
		public ChemicalSample getLigandSample() {
			return ligandSample;
		}		
	}
	
}
