/*
 * Lets the user set up an automatic QSAR run from an SDF import by picking one field to name the
 * imported samples, one numeric field to predict, and a set of options. The constructor takes a
 * map of SDF fields. It shows all of them in the naming list and only the numeric ones in the
 * prediction list, both sorted by SDFFieldIndexComparator so they share one order. Create and
 * Cancel both dispose the dialog and differ only in the cancelled flag. The caller shows the
 * dialog, then checks wasCancelled and reads the getters, which report the widgets' current
 * selections.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.commonplatform.dataio.SDFField;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.workspace.chemicalspreadsheet.table.AutoQSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.SDFFieldIndexComparator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.lang3.StringUtils;

public class QSARFromSDFDialog extends JDialog
{
	/**
	 * Starts true so closing the window without pressing either button counts as cancelled.
	 */
	private boolean m_cancelled = true;
	
	JDialog m_instance = this;
	
	private JList m_sdfFieldListNameBy;

	private JList m_sdfDataToPredict;
	
	private JCheckBox convert2Dto3D;
	
	private JCheckBox addMissingHydrogens;

	private JCheckBox autoTest;

	private JCheckBox wizardQSAR;
	private JCheckBox quickQSAR;
	private JCheckBox quickQuantumQSAR;
	private JCheckBox completeQSAR;
	
	public QSARFromSDFDialog(JFrame frame, String filePath, HashMap<String, SDFField> availableFieldNames)
	{
		super(frame);
		
		setSize(780, 420);
		setResizable(true);
		setTitle(ResourceManager.getResource("SETUP_AUTO_QSAR_FROM_SDF"));
		
		JLabel nameSamplesByHeading = new JLabel(ResourceManager.getResource("STEP_NAME_IMPORTED_SAMPLES_BY"));
		JLabel dataToPredictHeading = new JLabel(ResourceManager.getResource("CHOOSE_DATA_TO_PREDICT"));
		
		// Built unticked but set ticked a few lines below, so both preprocessing options start
		// selected.
		convert2Dto3D = new JCheckBox(ResourceManager.getResource("CONVERT_2D_STRUCTURES_TO_3D"), false);
		
		addMissingHydrogens = new JCheckBox(ResourceManager.getResource("ADD_MISSING_HYDROGENS"), false);
		
		Box workspaceSmallButtonPanel = Box.createVerticalBox();
		
		workspaceSmallButtonPanel.add(convert2Dto3D);
		convert2Dto3D.setSelected(true);
		workspaceSmallButtonPanel.add(addMissingHydrogens);
		addMissingHydrogens.setSelected(true);
		
		// The label spells out the sampling frequency and threshold from AutoQSARColumn constants,
		// and the box starts ticked.
		autoTest = new JCheckBox(ResourceManager.getResource("AUTO_TEST") + " " + AutoQSARColumn.QSAR_TEST_SAMPLING_FREQUENCY + " samples if > " + AutoQSARColumn.THRESHOLD_FOR_QSAR_TEST, false);
		autoTest.setToolTipText(ResourceManager.getResource("AUTO_TEST_TOOLTIP"));
		
		autoTest.setSelected(true);
		
		workspaceSmallButtonPanel.add(Box.createVerticalStrut(10));
		workspaceSmallButtonPanel.add(autoTest);
		
		// Quick and expert start ticked while quantum and complete start unticked; the boxes are
		// independent, so any combination, including none, can be returned.
		wizardQSAR = new JCheckBox(ResourceManager.getResource("EXPERT"), true);
		quickQSAR = new JCheckBox(ResourceManager.getResource("QUICK_QSAR"), true);
		quickQSAR.setToolTipText(ResourceManager.getResource("QUICK_QSAR_TOOLTIP"));
		quickQuantumQSAR = new JCheckBox(ResourceManager.getResource("QUANTUM_QSAR"), false);
		quickQuantumQSAR.setToolTipText(ResourceManager.getResource("QUANTUM_QSAR_TOOLTIP"));
		completeQSAR = new JCheckBox(ResourceManager.getResource("COMPLETE_QSAR"), false);
		completeQSAR.setToolTipText(ResourceManager.getResource("COMPLETE_QSAR_TOOLTIP"));
		// the kinds of QSAR to set up, on one line under the test option
		Box qsarKindPanel = Box.createHorizontalBox();
		qsarKindPanel.setAlignmentX(LEFT_ALIGNMENT);
		qsarKindPanel.add(quickQSAR);
		qsarKindPanel.add(quickQuantumQSAR);
		qsarKindPanel.add(completeQSAR);
		qsarKindPanel.add(wizardQSAR);
		workspaceSmallButtonPanel.add(qsarKindPanel);
				
		// The map's values are copied and sorted, so list order comes from the comparator rather
		// than from the map's iteration order.
		ArrayList<SDFField> fieldNames = new ArrayList<SDFField>(availableFieldNames.values());
		Collections.sort(fieldNames, new SDFFieldIndexComparator());
		
		m_sdfFieldListNameBy = new JList<Object>(fieldNames.toArray());
		m_sdfFieldListNameBy.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane listPaneNameBy = new JScrollPane(m_sdfFieldListNameBy);
		listPaneNameBy.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		// Preselects the second field when there are at least two, otherwise the first; for sorted
		// fields A, B, C this selects B. With an empty map index 0 is out of range, JList ignores
		// it, and getNameByColumn returns null until the user picks.
		m_sdfFieldListNameBy.setSelectedIndex(availableFieldNames.size() > 1 ? 1 : 0);
	
		SDFField fieldColumn;
		
		ArrayList dataFields = new ArrayList(availableFieldNames.size());

		int numFields = 0;
		
		// only numeric fields can be predicted
		for (Iterator iter = availableFieldNames.keySet().iterator(); iter.hasNext();)
		{
			numFields++;
			
			fieldColumn = availableFieldNames.get(iter.next());
			
			if (fieldColumn.isNumeric())
			{
				dataFields.add(fieldColumn);
			}
		}
		int useDataIndex = dataFields.size();
		
		// Sorted with the same comparator as the naming list, so numeric fields keep the same
		// relative order in both lists.
		Collections.sort(dataFields, new SDFFieldIndexComparator());
		
		m_sdfDataToPredict = new JList(dataFields.toArray());
		m_sdfDataToPredict.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane listPaneUseData = new JScrollPane(m_sdfDataToPredict);
		listPaneUseData.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Preselects the first numeric field; if there is none, nothing is selected and
		// getDataToPredictName returns null.
		m_sdfDataToPredict.setSelectedIndex(0);
	
		JButton createButton = new JButton(ResourceManager.getResource("BUTTON_CREATE"));
		
		createButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_cancelled = false;
				dispose();
			}
		});

		JButton cancelButton = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_cancelled = true;
				dispose();
			}
		});

		// Two rows and one column: Create sits above Cancel with 10-pixel gaps.
		JPanel buttonPanel = new JPanel(new GridLayout(2, 1, 10, 10));
		buttonPanel.add(createButton);
		buttonPanel.add(cancelButton);
		// Pressing Enter in the dialog triggers Create, which clears the cancelled flag.
		getRootPane().setDefaultButton(createButton);

	    JLabel descriptionLabel = new JLabel(ResourceManager.getResource("IMPORT_DESCRIPTION_TITLE"));
	    JTextArea description = new JTextArea(ResourceManager.getResource("IMPORT_DESCRIPTION") + StringUtils.substringAfterLast(filePath, Util.FILE_SEPARATOR));
	    description.setLineWrap(true);
	    description.setWrapStyleWord(true);
	    description.setEditable(false);
	    description.setBackground(descriptionLabel.getBackground());

	    JLabel descriptionLabel2 = new JLabel(ResourceManager.getResource("IMPORT_DESCRIPTION_TITLE"));
	    JTextArea description2 = new JTextArea(ResourceManager.getResource("IMPORT_DESCRIPTION") + StringUtils.substringAfterLast(filePath, Util.FILE_SEPARATOR));
	    description2.setLineWrap(true);
	    description2.setWrapStyleWord(true);
	    description2.setEditable(false);
	    description2.setBackground(descriptionLabel2.getBackground());
				
	    JPanel container = new JPanel();

		GridBagLayout gbl = new GridBagLayout();
		// Layout-level weights give most spare height (0.7) to row 1, which holds the two lists,
		// and split spare width equally between the columns; the per-component weights below are
		// all zero.
		gbl.rowWeights = new double[]{0.1, 0.7, 0.1, 0.1};
	    gbl.columnWeights = new double[]{0.5, 0.5};
		container.setLayout(gbl);

		container.add(nameSamplesByHeading, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		container.add(listPaneNameBy, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		container.add(dataToPredictHeading, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		container.add(listPaneUseData, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		// The option boxes span both columns in row 2, and the buttons go alone into column 1 of
		// row 3, pinned to the lower right.
		container.add(workspaceSmallButtonPanel, new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));
		container.add(buttonPanel, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 10, 10), 0, 0));

	    getContentPane().add(container, "Center");	    
	}
	
	public boolean wasCancelled()
	{
		return m_cancelled;
	}
	
	/**
	 * Shows the dialog with an empty field map, so both lists come up empty and nothing is
	 * preselected.
	 */
	public static void main (String args[])
	{
		JDialog chooser = new QSARFromSDFDialog(new JFrame(), "c:\\Users\\sampleuser\\Documents\\samples\\sdf\\covid_moe.sdf", new HashMap<String, SDFField>());
		
		chooser.setVisible(true);
	}

	/**
	 * Returns the selected field object, or null when nothing is selected; getNameBy returns the
	 * same value.
	 */
	public SDFField getNameByColumn()
	{
		return (SDFField) m_sdfFieldListNameBy.getSelectedValue();
	}

	public boolean getConvert2Dto3D()
	{
		return convert2Dto3D.isSelected();
	}
	
	/**
	 * Position in the sorted naming list, or -1 when nothing is selected.
	 */
	public int getNameByIndex()
	{
		return m_sdfFieldListNameBy.getSelectedIndex();
	}

	public SDFField getNameBy()
	{
		return (SDFField) m_sdfFieldListNameBy.getSelectedValue();
	}

	public boolean getAddMissingHydrogens()
	{
		return addMissingHydrogens.isSelected();
	}

	/**
	 * Callers must handle null here, which is what they get when the SDF has no numeric fields or
	 * nothing is picked.
	 */
	public String getDataToPredictName()
	{
		if (m_sdfDataToPredict != null)
		{
			SDFField sdfField = (SDFField) m_sdfDataToPredict.getSelectedValue();
			
			if (sdfField != null)
			{
				return sdfField.getName();
			}
			
			else
			{
				return null;
			}
		}
		
		else
		{
			return null;
		}
	}	

	public boolean getAutoTest()
	{
		return autoTest.isSelected();
	}

	public boolean getQuickQSAR()
	{
		return quickQSAR.isSelected();
	}

	public boolean getQuantumQSAR()
	{
		return quickQuantumQSAR.isSelected();
	}

	public boolean getCompleteQSAR()
	{
		return completeQSAR.isSelected();
	}
	
	public boolean getWizardQSAR()
	{
		return wizardQSAR.isSelected();
	}
	
	/**
	 * Index into the sorted numeric-only list, not into the full field list, so its numbering
	 * differs from getNameByIndex; -1 means no selection.
	 */
	public int getDataToPredictIndex()
	{
		return m_sdfDataToPredict.getSelectedIndex();
	}

	/**
	 * Returns a constant false; no control in this dialog affects it.
	 */
	public boolean getPreviouslyPreconditioned()
	{
		return false;
	}
}
