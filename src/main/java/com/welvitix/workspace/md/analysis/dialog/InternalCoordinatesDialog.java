/*
 * Lets the user pick one molecule (supergroup) from the map's chemical sample, a kind of internal
 * coordinate and one matching atom set, then runs that analysis in the background. Choosing a
 * molecule or a radio button calls moleculeListValueChanged. It builds a small bonded pattern for
 * the chosen coordinate, searches for it in the selected supergroup, and turns each hit into MD
 * atom IDs. It then fills the atom list and copies the supergroup into a separate preview sample
 * shown in an OpenGL display. Choosing an atom set highlights those atoms in the preview and
 * enables Execute; calculate then starts an AnalysisWorker, and when it reports DONE the result
 * file is added to the project explorer and a histogram document is opened. sgRefs stays
 * index-aligned with the molecule list, and the preview sample and display are created only by the
 * constructor that takes a map.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.commonplatform.visualization.ChemicalSamplePreviewDisplay;
import com.commonplatform.visualization.GLDisplay;
import com.jogamp.opengl.GLCapabilities;
import com.welvitix.CACheFileType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.subsearch.Atom;
import com.welvitix.chemicalsample.subsearch.Bond;
import com.welvitix.chemicalsample.subsearch.Molecule;
import com.welvitix.chemicalsample.subsearch.helpers.ChemicalSampleSubsearchTools;
import com.welvitix.chemicalsample.subsearch.helpers.Vector3D;
import com.welvitix.workspace.AnalysisHistResultDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.InternalCoordinates;
import com.welvitix.workspace.md.analysis.InternalCoordinatesSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * For specifying settings for internal coordinate analysis.
 */
public class InternalCoordinatesDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Also used as the title of the error message shown when the result cannot be added to the
	 * project.
	 */
	private static final String TITLE_STRING = ResourceManager.getString("ANA_COND_INT");

    private JScrollPane moleculeScrollPanel;
    private JList moleculeList;
    private JButton executeButton;
    /**
     * Entries are supergroup names added in sgRefs order, so an index in moleculeList is also an
     * index into sgRefs.
     */
    private DefaultComboBoxModel moleculeListModel;
    private ButtonGroup variablesGroup;
    private JPanel atomsPanel;
    private JRadioButton bondAngleRadioButton;
    private JRadioButton bondLengthRadioButton;
    private JButton cancelButton;
    private JPanel variablesPanel;
    /**
     * Holds Match objects for the current molecule and coordinate kind; emptied and refilled on
     * every call to moleculeListValueChanged.
     */
    private DefaultComboBoxModel atomsListModel;
    private JList atomsList;
    private JScrollPane atomsScrollPane;
    private JRadioButton dihedralAngleRadioButton;
    private JRadioButton outOfPlaneRadioButton;
    private JPanel moleculeViewPanel;
    private JPanel buttonGridPanel;
    private JPanel buttonPanel;
    private JPanel moleculePanel;

    /**
     * Supplies the chemical sample, frame count, time step and output interval used by calculate;
     * null with the one-argument constructor, which makes the molecule list show placeholder
     * items.
     */
    private IMap map;

    /**
     * Supergroup references sorted by atom type ID, kept in the same order as the molecule list
     * entries.
     */
    private PartRef[] sgRefs;
    private ChemicalSamplePreviewDisplay display;
    /**
     * Scratch sample rebuilt on each molecule change so that it holds only a copy of the selected
     * supergroup; atomsListValueChanged relies on that single supergroup sitting at index 0.
     */
    private ChemicalSample previewSample;
    /**
     * Sample taken from the map in getMoleculeListModel; searched for matches and used for atom
     * symbols and MD atom IDs.
     */
    private ChemicalSample chemSample;


    /**
     * For debugging the dialog layout.
     */
    public static void main(String args[]) {
        // Builds the dialog on the event dispatch thread with an empty frame and no map, so only
        // the layout and placeholder list items appear.
        SwingUtilities.invokeLater(new Runnable() {

    		@Override
    		public void run() {
    	        JFrame frame = new JFrame();

                try {
                    // A failure to set the look and feel is ignored and the dialog opens with the
                    // default one.
                    UIManager.setLookAndFeel(
                        "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                } 
                catch (Exception e) { }
    	        
            InternalCoordinatesDialog inst = new InternalCoordinatesDialog(frame);
            inst.setVisible(true);
    		}
    		
    		
    	});
       
    }

    /**
     * Creates a new dialog.
     */
    public InternalCoordinatesDialog(JFrame frame) {
        // No map is set, so initGUI fills the molecule list with placeholder items and no preview
        // display is created.
        super(frame);
        initGUI();
    }

    /**
     * Creates a new dialog with a molecular map for reference.
     */
    public InternalCoordinatesDialog(JFrame frame, IMap map, boolean readOnly) {
        super(frame);
        // Must be set before initGUI, because getMoleculeListModel reads the map to fill the
        // molecule list, chemSample and sgRefs.
        this.map = map;
        initGUI();
        // Created after initGUI because createDisplay adds its canvas to moleculeViewPanel, which
        // initGUI builds and places.
        previewSample = new ChemicalSample("preview", CACheFileType.CSF);
        createDisplay(previewSample);
        setLocationRelativeTo(frame);
    }

    /**
     * Populates the option selection with the desired settings.
     */
    public void setSettings(InternalCoordinatesSettings settings) {
        // Selecting the molecule fires the list listener, which rebuilds the atom list for
        // whichever radio button is selected. The doClick below rebuilds it again for the stored
        // type, so the atom set can be searched only at the end. If no supergroup ID matches, the
        // molecule selection is left as it was.
        for (int i = 0; i < sgRefs.length; i++) {
            if (sgRefs[i].getPartIDasInt() == settings.getSupergroupID()) {
                moleculeList.setSelectedIndex(i);
                moleculeList.ensureIndexIsVisible(i);
                break;
            }
        }
        // doClick selects the button and fires its ActionListener, which calls
        // moleculeListValueChanged.
        switch (settings.getType()) {
            case BOND:
                bondLengthRadioButton.doClick();
                break;
            case ANGLE:
                bondAngleRadioButton.doClick();
                break;
            case TORSION:
                dihedralAngleRadioButton.doClick();
                break;
            case OUT_OF_PLANE:
                outOfPlaneRadioButton.doClick();
                break;
            default:
                break;
        }
        // Arrays.equals compares element by element, so a stored ID array only matches a listed
        // set in the same order; reversed sets were filtered out, so a reversed array leaves the
        // atom list unselected.
        for (int i = 0; i < atomsListModel.getSize(); i++) {
            Match match = (Match) atomsListModel.getElementAt(i);
            if (Arrays.equals(match.mdAtomIDs, settings.getMdAtomID())) {
                atomsList.setSelectedIndex(i);
                atomsList.ensureIndexIsVisible(i);
                break;
            }
        }
    }

    /* (non-Javadoc)
     * For initializing the GUI.
     */
    private void initGUI() {
        String atomsString = ResourceManager.getString("ANA_COND_ATOMS");
        String variablesString = ResourceManager.getString("ANA_COND_VARIABLES");
        String bondLengthString = ResourceManager.getString("ANA_COND_BOND_LENGTH");
        String bondAngleString = ResourceManager.getString("ANA_COND_BONG_ANGLE");
        String outofplaneAngleString = ResourceManager.getString("ANA_COND_OUTOFPLANE_ANGLE");

        try {
            setModal(false);
            setTitle(TITLE_STRING);
            GridBagLayout thisLayout = new GridBagLayout();
            getContentPane().setLayout(thisLayout);
            atomsPanel = new JPanel(new BorderLayout());
            atomsPanel.setBorder(BorderFactory.createTitledBorder(atomsString));
            atomsPanel.add(getAtomsScrollPane(), BorderLayout.CENTER);
            variablesPanel = new JPanel();
            GridBagLayout directionPanelLayout = new GridBagLayout();
            variablesPanel.setLayout(directionPanelLayout);
            variablesPanel.setBorder(BorderFactory.createTitledBorder(variablesString));
            bondLengthRadioButton = new JRadioButton(bondLengthString);
            // Bond length starts selected, so buildSubstructure and calculate always find one
            // selected button.
            bondLengthRadioButton.setSelected(true);
            bondLengthRadioButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    moleculeListValueChanged();
                }
            });
            getVariablesButtonGroup().add(bondLengthRadioButton);
            bondAngleRadioButton = new JRadioButton(bondAngleString);
            bondAngleRadioButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    moleculeListValueChanged();
                }
            });
            getVariablesButtonGroup().add(bondAngleRadioButton);
            // The variables panel is a 2x2 grid: bond length at (0,0), bond angle at (1,0),
            // dihedral at (0,1) and out-of-plane at (1,1). The buttons are added in a different
            // order but are placed by their constraints.
            variablesPanel.add(bondAngleRadioButton, new GridBagConstraints(
                    1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            outOfPlaneRadioButton = new JRadioButton(outofplaneAngleString);
            outOfPlaneRadioButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    moleculeListValueChanged();
                }
            });
            getVariablesButtonGroup().add(outOfPlaneRadioButton);
            variablesPanel.add(outOfPlaneRadioButton, new GridBagConstraints(
                    1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            variablesPanel.add(bondLengthRadioButton, new GridBagConstraints(0,
                    0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            variablesPanel.add(getDihedralAngleRadioButton(),
                    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0), 0, 0));
            // Equal weights share any extra space evenly between the two rows and the two columns.
            directionPanelLayout.rowWeights = new double[]{0.1, 0.1};
            directionPanelLayout.rowHeights = new int[]{7, 7};
            directionPanelLayout.columnWeights = new double[]{0.1, 0.1};
            directionPanelLayout.columnWidths = new int[]{7, 7};
            // The preview panel takes column 1 across rows 0 to 2 (gridheight 3). Column 0 stacks
            // the molecule list, the variables and the atom list, and the button panel spans both
            // columns in row 3.
            getContentPane().add(getMoleculeViewPanel(), new GridBagConstraints(
                    1, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(10, 10, 10, 10),
                    0, 0));
            getContentPane().add(getMoleculePanel(), new GridBagConstraints(
                    0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            getContentPane().add(variablesPanel, new GridBagConstraints(0, 1,
                    1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            getContentPane().add(atomsPanel, new GridBagConstraints(0, 2, 1, 1,
                    0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            getContentPane().add(getButtonPanel(), new GridBagConstraints(
                    0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(20, 5, 5, 5),
                    0, 0));
            // Rows 0 and 2 (molecule list and atom list) take almost all extra height, and column
            // 1 (the preview) takes almost all extra width.
            thisLayout.rowWeights = new double[]{0.49, 0.01, 0.49, 0.01};
            thisLayout.rowHeights = new int[]{7, 7, 7, 7};
            thisLayout.columnWeights = new double[]{0.01, 0.99};
            thisLayout.columnWidths = new int[]{7, 7};
            setSize(608, 470);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JPanel getMoleculePanel() {
        if (moleculePanel == null) {
            moleculePanel = new JPanel();
            BorderLayout jPanel1Layout = new BorderLayout();
            moleculePanel.setBorder(BorderFactory.createTitledBorder(
                    ResourceManager.getString("ANA_COND_MOLECULE")));
            moleculePanel.setLayout(jPanel1Layout);
            moleculePanel.add(getMoleculeScrollPanel(), BorderLayout.CENTER);
        }
        return moleculePanel;
    }

    /**
     * Gets dihedral angle radio button. 
     */
    private JRadioButton getDihedralAngleRadioButton() {
        if (dihedralAngleRadioButton == null) {
            dihedralAngleRadioButton = new JRadioButton();
            dihedralAngleRadioButton.setText(ResourceManager.getString("ANA_COND_DIHEDRAL_ANGLE"));
            getVariablesButtonGroup().add(dihedralAngleRadioButton);
            dihedralAngleRadioButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    moleculeListValueChanged();
                }
            });
        }
        return dihedralAngleRadioButton;
    }

    /**
     * Black one-pixel frame around the preview; the GL canvas is added later by createDisplay.
     */
    private JPanel getMoleculeViewPanel() {
        if (moleculeViewPanel == null) {
            moleculeViewPanel = new JPanel(new BorderLayout());
            moleculeViewPanel.setBorder(new LineBorder(new Color(0, 0, 0), 1, false));
        }
        return moleculeViewPanel;
    }

    private JScrollPane getMoleculeScrollPanel() {
        if (moleculeScrollPanel == null) {
            moleculeScrollPanel = new JScrollPane();
            moleculeScrollPanel.setViewportView(getMoleculeList());
        }
        return moleculeScrollPanel;
    }

    private JList getMoleculeList() {
        if (moleculeList == null) {
            moleculeList = new JList();
            moleculeList.setModel(getMoleculeListModel());
            // Single selection, so getSelectedIndex identifies exactly one supergroup.
            moleculeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            moleculeList.addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent evt) {
                    // Skips intermediate events while the selection is still changing, so the
                    // search runs once per final choice.
                    if (!evt.getValueIsAdjusting()) {
                        moleculeListValueChanged();
                    }

                }
            });
        }
        return moleculeList;
    }

    private JButton getExecuteButton() {
        if (executeButton == null) {
            executeButton = new JButton();
            executeButton.setText(ResourceManager.getString("ANA_COND_EXECUTE"));
            // Starts disabled; only atomsListValueChanged enables it, after an atom set is chosen.
            executeButton.setEnabled(false);
            executeButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    calculate();
                }
            });
        }
        return executeButton;
    }

    /**
     * One shared group, filled by both initGUI and getDihedralAngleRadioButton, makes the four
     * radio buttons mutually exclusive.
     */
    private ButtonGroup getVariablesButtonGroup() {
        if (variablesGroup == null) {
            variablesGroup = new ButtonGroup();
        }
        return variablesGroup;
    }

    /**
     * Builds a new model on every call and, when a map is present, also sets chemSample and sgRefs
     * as side effects.
     */
    private ListModel getMoleculeListModel() {
        moleculeListModel = null;
        if (map == null) {
            moleculeListModel = new DefaultComboBoxModel(new String[]{"Item One", "Item Two"});
        } else {
            moleculeListModel = new DefaultComboBoxModel();
            chemSample = map.getChemicalSample();
            Supergroups sgTable = chemSample.getSupergroups();
            sgRefs = sgTable.getAllSupergroupsSortedByAtomTypeID();
            for (int i = 0; i < sgRefs.length; i++) {
                moleculeListModel.addElement(sgTable.getName(sgRefs[i]));
            }
        }
        return moleculeListModel;
    }

    /**
     * Reports when the selection in the molecule list has changed. 
     */
    private void moleculeListValueChanged() {
        // Disabled first because the atom list is about to be emptied, which drops any chosen atom
        // set.
        executeButton.setEnabled(false);
        int moleculeIndex = moleculeList.getSelectedIndex();
        // With no molecule chosen, for example when a radio button is clicked first, the atom list
        // and preview are left untouched.
        if (moleculeIndex < 0) {
            return;
        }
        ArrayList<String> log = new ArrayList<String>();
        Molecule substructure = buildSubstructure();
        // Builds a searchable molecule for the selected supergroup only, so hits never cross into
        // other molecules.
        Molecule molecule = ChemicalSampleSubsearchTools.buildMolecule(chemSample,
        		sgRefs[moleculeIndex], log);
        atomsListModel.removeAllElements();
        // SAVE_RESULTS keeps one int array per hit for getAtomResults. The code below treats each
        // array's positions as the pattern atoms in order.
        int allHits = substructure.searchIn(molecule, null,
                Molecule.SearchMode.ATOMS_ORDERED,
                new Molecule.SearchFlags[]{Molecule.SearchFlags.SAVE_RESULTS});
        if (allHits > 0) {
            ArrayList<Match> matchList = new ArrayList<Match>();
            // Each hit is converted from subsearch atom IDs to part references in chemSample, then
            // to MD atom IDs.
            for (int[] subsearchAtomIDs : substructure.getAtomResults()) {
                PartRef[] atomRefs = convertToAtomRefs(subsearchAtomIDs, molecule, chemSample);
                int[] mdAtomIDs = convertToMDAtomID(atomRefs, chemSample);
                // When the search reports a set in both directions, keeping only one orientation
                // lists each set once; for example, a bond seen as 5-9 and 9-5 keeps only 5-9.
                if (skipReversed(mdAtomIDs)) {
                    continue;
                }
                matchList.add(new Match(mdAtomIDs));
            }
            // Labels are built after filtering, so only the kept matches get a display string.
            addStringToMatch(matchList, chemSample, sgRefs[moleculeIndex]);
            for (Match match : matchList) {
                atomsListModel.addElement(match);
            }
        }
        // The preview is emptied of atoms, bonds, groups and supergroups before the copy, so it
        // never mixes molecules from earlier selections.
        previewSample.getAtomsTable().deleteAll();
        previewSample.getBondsTable().deleteAll();
        previewSample.getGroups().deleteAll();
        previewSample.getSupergroups().deleteAll();
        // Copies the selected supergroup into the preview, passing a new zero-filled three-element
        // array.
        chemSample.getSupergroups().copyInto(sgRefs[moleculeIndex], previewSample, new double[3]);
        // Everything copied is selected and grouped into one molecule group, and that group into
        // one supergroup, so the preview ends with exactly one supergroup.
        previewSample.selectAll();
        PartRef newGroupRef = previewSample.getGroups().groupAtomsAndBondsFromSelection(
                "previewGroup", GroupType.MOLECULE, SelFlag.USELECT);
        PartRefList groupRefs = new PartRefList();
        groupRefs.add(newGroupRef);
        previewSample.getSupergroups().groupGroups("preview supergroup",
                groupRefs);
        // Refits the view so the newly copied molecule fills the window.
        display.fitInWindow(ViewSettings.ResetViewStyle.FIT, true);
    }

    /**
     * Determines if we should skip an atom set based on whether the atoms are
     * ordered with respect to that analysis type. 
     */
    private boolean skipReversed(int[] result) {
        // In the out-of-plane pattern, atom 1 is bonded to atoms 0, 2 and 3, so positions 2 and 3
        // can swap; [4,7,10,12] is kept and [4,7,12,10] skipped. For the chain patterns the ends
        // are compared: angle [3,5,8] is kept and [8,5,3] skipped.
        if (outOfPlaneRadioButton.isSelected()) {
            return result[2] > result[3];
        } else {
            return result[0] > result[result.length - 1];
        }
    }

    /**
     * Builds the substructure for the currently selected analysis type. 
     */
    private Molecule buildSubstructure() {
        // Every pattern atom gets the same "*" symbol and shared location, and every bond
        // Bond.Type.ANY, so the four patterns differ only in atom count and bonding.
        Molecule substructure = new Molecule();
        Vector3D.D location = new Vector3D.D();
        // Bond length: two atoms joined by one bond, 0-1.
        if (bondLengthRadioButton.isSelected()) {
            Atom[] atoms = new Atom[2];
            atoms[0] = new Atom(null, substructure, location, "*", null, 0, 0);
            atoms[1] = new Atom(null, substructure, location, "*", null, 0, 0);
            substructure.addAtom(atoms[0]);
            substructure.addAtom(atoms[1]);
            substructure.addBond(new Bond(null, atoms[0], atoms[1], Bond.Type.ANY, Bond.Stereo.NONE));
        } else if (bondAngleRadioButton.isSelected()) {
            Atom[] atoms = new Atom[3];
            atoms[0] = new Atom(null, substructure, location, "*", null, 0, 0);
            atoms[1] = new Atom(null, substructure, location, "*", null, 0, 0);
            atoms[2] = new Atom(null, substructure, location, "*", null, 0, 0);
            substructure.addAtom(atoms[0]);
            substructure.addAtom(atoms[1]);
            substructure.addAtom(atoms[2]);
            substructure.addBond(new Bond(null, atoms[0], atoms[1], Bond.Type.ANY, Bond.Stereo.NONE));
            substructure.addBond(new Bond(null, atoms[1], atoms[2], Bond.Type.ANY, Bond.Stereo.NONE));
        } else if (dihedralAngleRadioButton.isSelected()) {
            Atom[] atoms = new Atom[4];
            atoms[0] = new Atom(null, substructure, location, "*", null, 0, 0);
            atoms[1] = new Atom(null, substructure, location, "*", null, 0, 0);
            atoms[2] = new Atom(null, substructure, location, "*", null, 0, 0);
            atoms[3] = new Atom(null, substructure, location, "*", null, 0, 0);
            substructure.addAtom(atoms[0]);
            substructure.addAtom(atoms[1]);
            substructure.addAtom(atoms[2]);
            substructure.addAtom(atoms[3]);
            substructure.addBond(new Bond(null, atoms[0], atoms[1], Bond.Type.ANY, Bond.Stereo.NONE));
            substructure.addBond(new Bond(null, atoms[1], atoms[2], Bond.Type.ANY, Bond.Stereo.NONE));
            substructure.addBond(new Bond(null, atoms[2], atoms[3], Bond.Type.ANY, Bond.Stereo.NONE));
        } else if (outOfPlaneRadioButton.isSelected()) {
            Atom[] atoms = new Atom[4];
            atoms[0] = new Atom(null, substructure, location, "*", null, 0, 0);
            atoms[1] = new Atom(null, substructure, location, "*", null, 0, 0);
            atoms[2] = new Atom(null, substructure, location, "*", null, 0, 0);
            atoms[3] = new Atom(null, substructure, location, "*", null, 0, 0);
            substructure.addAtom(atoms[0]);
            substructure.addAtom(atoms[1]);
            substructure.addAtom(atoms[2]);
            substructure.addAtom(atoms[3]);
            substructure.addBond(new Bond(null, atoms[0], atoms[1], Bond.Type.ANY, Bond.Stereo.NONE));
            substructure.addBond(new Bond(null, atoms[1], atoms[2], Bond.Type.ANY, Bond.Stereo.NONE));
            substructure.addBond(new Bond(null, atoms[1], atoms[3], Bond.Type.ANY, Bond.Stereo.NONE));
        }
        return substructure;
    }

    /**
     * Converts the given atom IDs to a list of atom references.
     */
    private PartRef[] convertToAtomRefs(int[] atomIDs, Molecule molecule, ChemicalSample cs) {
        // Keeps the input order, so each position still lines up with its pattern atom.
        PartRef[] converted = new PartRef[atomIDs.length];
        for (int i = 0; i < atomIDs.length; i++) {
            converted[i] = molecule.getAtomById(atomIDs[i]).getPartRef();
        }
        return converted;
    }

    /**
     * Sets the string representation of each match in the given list.
     */
    private void addStringToMatch(ArrayList<Match> matchList, ChemicalSample cs, PartRef sgRef) {
        // Looks up the supergroup's MD-ID-to-reference map once and reuses it for every match.
        Atoms atomTable = cs.getAtomsTable();
        Map<Integer, PartRef> cache = atomTable.getMDAtomIDs(sgRef);
        for (Match item : matchList) {
            int[] mdAtomIDs = item.mdAtomIDs;
            String itemDescription = null;
            // Builds labels such as "C (3) - C (5) - O (8)" for IDs [3,5,8] whose atoms have
            // symbols C, C and O; the first atom sets the text and later ones append to it.
            for (int i = 0; i < mdAtomIDs.length; i++) {
                PartRef atomRef = cache.get(mdAtomIDs[i]);
                String atomSymbol = atomTable.getAtomSymbol(atomRef);
                if (i > 0) {
                    itemDescription += " - " + atomSymbol + " (" + mdAtomIDs[i] + ")";
                } else {
                    itemDescription = atomSymbol + " (" + mdAtomIDs[i] + ")";
                }
            }
            // toString returns this, so it is the text shown in the atom list.
            item.string = itemDescription;
        }
    }

    /**
     * Converts the given atom refs to atom IDs. 
     */
    private int[] convertToMDAtomID(PartRef[] atomRefs, ChemicalSample cs) {
        Atoms atomTable = cs.getAtomsTable();
        int[] converted = new int[atomRefs.length];
        for (int i = 0; i < atomRefs.length; i++) {
            // Each reference is mapped to its MD atom ID, which is what the settings and the
            // preview lookup use.
            converted[i] = atomTable.getMDAtomID(atomRefs[i]);
        }
        return converted;
    }

    private JScrollPane getAtomsScrollPane() {
        if (atomsScrollPane == null) {
            atomsScrollPane = new JScrollPane();
            atomsScrollPane.setViewportView(getAtomsList());
        }
        return atomsScrollPane;
    }

    private JList getAtomsList() {
        if (atomsList == null) {
            // The model is created together with the list, and initGUI reaches this through
            // getAtomsScrollPane, so atomsListModel exists before moleculeListValueChanged can
            // run.
            atomsListModel = new DefaultComboBoxModel();
            atomsList = new JList();
            atomsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            atomsList.addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent evt) {
                    if (!evt.getValueIsAdjusting()) {
                        atomsListValueChanged();
                    }
                }
            });
            atomsList.setModel(atomsListModel);
        }
        return atomsList;
    }

    /**
     * Reports when the selection in the atom list has changed. 
     */
    private void atomsListValueChanged() {

        // Returns on a cleared or empty selection, leaving Execute disabled as
        // moleculeListValueChanged set it.
        if (atomsList.getSelectedIndex() < 0) {
            return;
        }
        // After moleculeListValueChanged the preview holds a single supergroup, so index 0 is the
        // copied molecule. The lookup below relies on the copy carrying the same MD atom IDs.
        PartRef sgRef = previewSample.getSupergroups().getAllSupergroups().get(0);
        int[] mdAtomIDs = ((Match) atomsList.getSelectedValue()).mdAtomIDs;
        // Clears old highlights first so only the current atom set is shown selected.
        previewSample.clearAllSelectionFlag(SelFlag.USELECT);
        Map<Integer, PartRef> cache = previewSample.getAtomsTable().getMDAtomIDs(sgRef);
        for (int i = 0; i < mdAtomIDs.length; i++) {
            previewSample.selectPartRef(cache.get(mdAtomIDs[i]));
        }
        // Marks the cached drawing data stale so the repaint shows the new selection.
        previewSample.setNeedsNewVerticesAndVisibleCaches(true);
        display.repaint();
        // Execute is enabled only here, after a molecule and an atom set are both chosen.
        executeButton.setEnabled(true);
    }

    /**
     * Calculates the specified internal coordinates.
     */
    private void calculate() {
        // The button group keeps exactly one button selected, so one branch always sets
        // analysisType.
        InternalCoordinates.Type analysisType = null;
        if (bondLengthRadioButton.isSelected()) {
            analysisType = InternalCoordinates.Type.BOND;
        } else if (bondAngleRadioButton.isSelected()) {
            analysisType = InternalCoordinates.Type.ANGLE;
        } else if (outOfPlaneRadioButton.isSelected()) {
            analysisType = InternalCoordinates.Type.OUT_OF_PLANE;
        } else if (dihedralAngleRadioButton.isSelected()) {
            analysisType = InternalCoordinates.Type.TORSION;
        }
        // Execute can only be enabled after an atom set is chosen since the last molecule change,
        // so both lists have a selection here.
        PartRef sgRef = sgRefs[moleculeList.getSelectedIndex()];
        Match match = (Match) atomsList.getSelectedValue();
        // The frame range covers every frame from 0 to count minus 1; for example, 500 frames
        // gives 0 to 499.
        final InternalCoordinatesSettings settings = new InternalCoordinatesSettings(analysisType, sgRef.
                getPartIDasInt(), match.mdAtomIDs, 0, map.getNumberOfFrames() - 1, map.getTimeStep(),
                map.getStepIntervalForOutput());
        final InternalCoordinates analyzer = new InternalCoordinates(map, settings);
        final AnalysisWorker worker = new AnalysisWorker(analyzer, map, this);
        // The listener receives every property change from the worker and acts only when the new
        // value's text is DONE.
        worker.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Re-enabled before the cancel and error check so the dialog stays usable whatever
                // the outcome, but only while an atom set is still selected.
                if (evt.getNewValue().toString().equals("DONE")) {
                    // Re-enabled before the cancel and error check so the dialog stays usable
                    // whatever the outcome, but only while an atom set is still selected.
                    setButtonsEnabled(atomsList.getSelectedIndex() >= 0);
                    if (worker.wasCancelled() || worker.wasError()) {
                        return;
                    }
                    // The result file is registered under the map's source file path. A failure
                    // there only shows an error, and the histogram document is still opened.
                    addResultsToProjectExplorer(map.getSourceFile().getAbsolutePath(),
                            analyzer.getResultFile());

                    AnalysisHistResultDocument doc = new AnalysisHistResultDocument(
                            analyzer.getHistogramData(), analyzer.getResultFile(), settings);
                    Workspace.getInstance().displayAnalysisDocument(doc);
                }
            }
        });
        // The dialog is hidden and Execute disabled before the worker starts, so this dialog
        // cannot start a second run until DONE arrives.
        setVisible(false);
        setButtonsEnabled(false);
        worker.execute();
    }

    /**
     * Adds the given results to the project explorer.
     */
    private void addResultsToProjectExplorer(String csPath, File result) {
        try {
            // An IOException is shown to the user in an error dialog with its message.
            ProjectExplorer.getInstance().addItemToProject(csPath, result, false);
        } catch (IOException ioe) {
            String errorMsg = ResourceManager.getString("ANA_COND_PROJECT_SAVE_ERR");
            JOptionPane.showMessageDialog(this, errorMsg + " " + ioe.getLocalizedMessage(),
                    TITLE_STRING, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Sets the buttons enabled or disabled. 
     */
    private void setButtonsEnabled(boolean enabled) {
        // Only Execute is switched; Close stays enabled.
        executeButton.setEnabled(enabled);
    }

    /**
     * Inner class for holding information about a match. 
     */
    private class Match {

        /**
         * MD atom IDs in pattern order, one orientation only; passed into the settings by
         * calculate and compared by setSettings.
         */
        private int[] mdAtomIDs;
        /**
         * Label set by addStringToMatch; null until that runs.
         */
        private String string;

        /**
         * Creates a new object.
         */
        private Match(int[] mdAtomIDs) {
            this.mdAtomIDs = mdAtomIDs;
        }

        /**
         * Describes the match as a string.
         */
        @Override
        public String toString() {
            return string;
        }
    }

    /**
     * For creating the in-window OpenGL display.
     */
    private void createDisplay(ChemicalSample chemicalSample) {
        GLCapabilities glCapabilities = GLDisplay.getGLCapabilities();
        // The display is built with a null first argument and draws the given sample; its canvas
        // fills the preview panel.
        display = new ChemicalSamplePreviewDisplay(null, chemicalSample, glCapabilities);
        getMoleculeViewPanel().add(display.getGLCanvas(), BorderLayout.CENTER);

    }

    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttonPanel.add(getButtonGridPanel());
        }
        return buttonPanel;
    }

    private JPanel getButtonGridPanel() {
        if (buttonGridPanel == null) {
            // One row, two columns, 5-pixel gaps, so Execute and Close get equal width; the outer
            // FlowLayout keeps them at the right.
            buttonGridPanel = new JPanel(new GridLayout(1, 2, 5, 5));
            buttonGridPanel.add(getExecuteButton());
            cancelButton = new JButton();
            buttonGridPanel.add(cancelButton);
            cancelButton.setText(ResourceManager.getString("CLOSE_BUTTON"));
            cancelButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Only hides the dialog, so it can be shown again with its lists, selections
                    // and preview unchanged.
                    setVisible(false);
                }
            });
        }
        return buttonGridPanel;
    }
}
