package com.welvitix.workspace.md.spreadsheet;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.spi.wizard.WizardPage;

/**
 * Wizard page for selecting what analysis should be done on the MD spreadsheet.  
 * 
 *
 */
public class AnalysesPage extends WizardPage {

	private static final long serialVersionUID = -2565646655045869342L;
	/**
	 * Resolved once when the class loads. It serves as the page description.
	 */
	public final static String ANALYSES_KEY = ResourceManager.getString("SS_MD_ANALYSES_TITLE"); //$NON-NLS-1$

	private JList<Analysis> physPropList;
	private DefaultComboBoxModel<String> molecules;
	private JComboBox<String> moleculeBox;
	private JRadioButton ppFullRangeButton;
	private JRadioButton ppSecondHalfButton;
	private JButton physPropAddButton;
	private DefaultListModel<Analysis> selAnalysisModel;
	private JList<Analysis> selAnalysesList;
	
	/**
	 * Allows for development without ChemicalSample.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new AnalysesPage(frame));
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	
	/**
	 * Create the gui parts but data will be filled in by renderingPage().
	 * 
	 * @param owner parent frame
	 */
	public AnalysesPage(Window owner) {
		super(getDescription());
		setLongDescription(ResourceManager.getString("SS_MD_ANALYSES_DESC"));
		initGUI();
	}
	
	public static String getDescription() {
		return ANALYSES_KEY;
	}

	/**
	 * Get analyses chosen by the user for use by the generator.
	 * @return ArrayList of Analysis objects chosen by the user
	 */
	public ArrayList<Analysis> getSelectedAnalyses() {
		// Builds a new list each call, so later edits to the page do not change a returned list.
		// It is empty if nothing was added.
		ArrayList<Analysis> selectedAnalyses = new ArrayList<Analysis>();
		Enumeration<Analysis> analEnum = selAnalysisModel.elements();
		while (analEnum.hasMoreElements()) {
			selectedAnalyses.add(analEnum.nextElement());
		}
		return selectedAnalyses;
	}
	
	/**
	 * Write the GUI components.
	 */
	private void initGUI () {
		GridBagLayout thisLayout = new GridBagLayout();
		// Extra width is split 30% to the available column and 70% to the selected column.
		thisLayout.columnWeights = new double[] { .3, .7 };
		setLayout(thisLayout);
		setPreferredSize(MDSpreadsheetWizard.getPageDimension());
		
		add(new JLabel(ResourceManager.getString("SS_MD_ANALYSES_AVAILABLE")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		physPropList = new JList<Analysis>(Analysis.getAnalyses());
		// Single selection, because Add configures exactly one analysis.
		physPropList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane physPropPane = new JScrollPane(physPropList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(physPropPane, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
		
		add(new JLabel(ResourceManager.getString("SS_MD_ANALYSES_MOLECULE")), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		molecules = new DefaultComboBoxModel<String>();
		moleculeBox = new JComboBox<String>(molecules);
		add(moleculeBox, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		
		// Second half is the default. The ButtonGroup below keeps the two range buttons exclusive.
		ppSecondHalfButton = new JRadioButton(ResourceManager.getString("SS_MD_ANALYSES_2ND_HALF"), true);
		add(ppSecondHalfButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		ppFullRangeButton = new JRadioButton(ResourceManager.getString("SS_MD_ANALYSES_FULL"), false);
		add(ppFullRangeButton, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		ButtonGroup ppRangeGroup = new ButtonGroup();
		ppRangeGroup.add(ppFullRangeButton);
		ppRangeGroup.add(ppSecondHalfButton);
		
		physPropAddButton = new JButton(ResourceManager.getString("SS_MD_ANALYSES_ADD_BUTTON"));
		add(physPropAddButton, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		
		add(new JLabel(ResourceManager.getString("SS_MD_ANALYSES_SELECTED")), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		selAnalysisModel = new DefaultListModel<Analysis>();
		selAnalysesList = new JList<Analysis>(selAnalysisModel);
		JScrollPane selAnalysesPane = new JScrollPane(selAnalysesList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// A grid height of 5 makes the selected list span rows 1 to 5, beside the molecule and
		// range controls.
		add(selAnalysesPane, new GridBagConstraints(1, 1, 1, 5, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
		
		JButton delAnalysisButton = new JButton(ResourceManager.getString("SS_MD_ANALYSES_DELETE_BUTTON"));
		delAnalysisButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// getSelectedValuesList returns a separate list, so removing from the model inside
				// the loop is fine. Analysis does not override equals, so removeElement matches
				// the exact selected instance.
				List<Analysis> selectedAnalyses = selAnalysesList.getSelectedValuesList();
				for (Analysis selectedAnalysis : selectedAnalyses) {
					selAnalysisModel.removeElement(selectedAnalysis);
				}
			}
			
		});
		add(delAnalysisButton, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		
		// Currently, the only setup that has to be done is self-diffusion,
		// so the listeners are very specific.
		AnalysisTypeListener analysisTypeListener = new AnalysisTypeListener();
		physPropList.addListSelectionListener(analysisTypeListener);
		
		AddAnalysisListener addListener = new AddAnalysisListener();
		physPropAddButton.addActionListener(addListener);
	}
	
	/**
	 * Make sure at least one analysis is selected and return the appropriate
	 * error message if not.
	 */
	protected String validateContents(Component component, Object event) {
		String problem = null;
		// Returning null means the page is valid. A non-null message keeps the wizard from moving
		// on.
		if (selAnalysesList.getModel().getSize() == 0) {
			problem = ResourceManager.getString("SS_MD_ANALYSES_1");
		}
		return problem;
	}

	/**
	 * Fill in the data if not already done.
	 */
	@SuppressWarnings("unchecked")
	protected void renderingPage() {
		// An empty molecules model marks the names as not yet filled in, so later visits to the
		// page do not add them twice.
		if (molecules.getSize() == 0) {
			// Expects MainSamplePage to have stored a non-empty list under MAIN_SAMPLE_KEY. get(0)
			// throws on an empty one.
			ArrayList<ChemicalSample> selectedSamples = (ArrayList<ChemicalSample>) getWizardData(MainSamplePage.MAIN_SAMPLE_KEY);
			// select the first of the samples as a model for the supergroups
			Supergroups sgTable = selectedSamples.get(0).getSupergroups();
			PartRef[] sgRefs = sgTable.getAllSupergroupsSortedByAtomTypeID();
			for (int i = 0; i < sgRefs.length; i++) {
				molecules.addElement(sgTable.getName(sgRefs[i]));
			}
		}
	}
	
	/**
	 * Replaces the molecule names offered for self-diffusion.
	 * @param moleculeNames names to replace the MD molecule names.
	 */
	public void setMoleculeNames(String[] moleculeNames) {
		// Replaces the current names rather than appending to them.
		molecules.removeAllElements();
		for (int i = 0; i < moleculeNames.length; i++) {
			molecules.addElement(moleculeNames[i]);
		}
	}

	/**
	 * So other panels can add a listener to the selected list of analyses.
	 * 
	 * @param listener your listener.
	 */
	public void addSelectedAnalysesListener(ListDataListener listener) {
		selAnalysisModel.addListDataListener(listener);
	}
	
	/**
	 * Listens for the selection of a Physical Property in the list.  Used to
	 * de-emphasize some components if they are not needed.
	 */
	private class AnalysisTypeListener implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			if (e.getSource() == physPropList) {
				Analysis selectedPhysProp = physPropList.getSelectedValue();
				// The molecule choice only matters for self-diffusion, so the box is disabled for
				// every other property.
				moleculeBox.setEnabled(selectedPhysProp != null && selectedPhysProp.getPhysicalProperty() == Analysis.PhysicalProperty.SELF_DIFFUSION);
			}
		}
		
	}

	/**
	 * Listens for the Add Analysis button to be clicked.
	 */
	private class AddAnalysisListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == physPropAddButton) {
				Analysis selectedPhysProp = physPropList.getSelectedValue();
				if (selectedPhysProp != null) {
					String moleculeName = null;
					// Only self-diffusion takes a molecule name. For every other analysis it is
					// passed as null.
					if (selectedPhysProp.getPhysicalProperty() == Analysis.PhysicalProperty.SELF_DIFFUSION) {
						moleculeName = (String) moleculeBox.getSelectedItem();
					}
					Boolean fullRange = ppFullRangeButton.isSelected();
					// setup returns a configured copy, so the same available entry can be added
					// several times with different settings, and the entry in the available list
					// keeps no settings.
					Analysis selectedAnalysis = selectedPhysProp.setup(moleculeName, fullRange);
					// Adding to the model fires intervalAdded, which is what enables OK in
					// AnalysesDialog.
					selAnalysisModel.addElement(selectedAnalysis);
					// Selects the new entry and scrolls it into view.
					selAnalysesList.setSelectedValue(selectedAnalysis, true);
				}
			}
		}
		
	}
}
