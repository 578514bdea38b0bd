/*
 * Shows a modal dialog for viewing and editing the molecule gun settings attached to one
 * supergroup of a chemical sample. The constructor looks up the supergroup's name and its
 * connected gun-info reference, then initGUI builds a GunMoleculeInfoPanel from them. OK reads the
 * panel and writes the result into the sample's gun-info part, while Cancel writes nothing. Both
 * buttons only hide the dialog, which lets the modal setVisible(true) call return to the caller.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GunMoleculeInfo;
import com.welvitix.chemicalsample.GunMoleculeInfoPart;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class GunMoleculeInfoDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;
	
	private ChemicalSample cs;
	private PartRef infoRef;
	private String componentName;

	private JLabel componentLabel;
	private GunMoleculeInfoPanel propertiesPanel;
	private JLabel componentNameLabel;
	private JButton cancelButton;
	private JButton okButton;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				GunMoleculeInfoDialog inst = new GunMoleculeInfoDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * cs, componentName and infoRef must be set before initGUI, because it reads all three to
	 * build the labels and the panel.
	 */
	public GunMoleculeInfoDialog(JDialog frame, ChemicalSample cs, PartRef sgRef) {
		super(frame, ResourceManager.getString("MOLECULE_GUN_PROPERTIES"), true);
		this.cs = cs;
		componentName = cs.getSupergroups().getName(sgRef);
		// When this is null, the panel starts from its built-in defaults instead of reading the
		// sample.
		infoRef = cs.getConnectorsTable().
				getOnlyConnectedObjectOfType(sgRef, DataDictionary.GUNMOLECULEINFOID);
		initGUI();
		setLocationRelativeTo(frame);
	}
	
	public GunMoleculeInfoDialog(JFrame frame) {
		
	}
	
	private void initGUI() {
		try {
			getContentPane().setLayout(new GridBagLayout());
			componentLabel = new JLabel();
			componentLabel.setText(ResourceManager.getString("MOLECULE_GUN_COMPONENT"));
			componentNameLabel = new JLabel();
			componentNameLabel.setText(componentName);
			propertiesPanel = new GunMoleculeInfoPanel(cs, infoRef);
			
			okButton = new JButton();
			okButton.setText(ResourceManager.getString("MOLECULE_GUN_OK_BUTTON"));
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The panel's texts are parsed here, and the same infoRef the values were
					// loaded from is passed to updateInfo along with the new info.
					GunMoleculeInfo info = propertiesPanel.getUpdatedInfo();
					((GunMoleculeInfoPart)cs.getSamplePart(DataDictionary.GUNMOLECULEINFOID)).
							updateInfo(info, infoRef);
					setVisible(false);
				}
			});
			
			cancelButton = new JButton();
			cancelButton.setText(ResourceManager.getString("MOLECULE_GUN_CANCEL_BUTTON"));
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});

			GridBagConstraints constraints = new GridBagConstraints();
			Insets regularInsets = new Insets(10, 10, 10, 10);
			// top row
			constraints.gridx = 0;
			constraints.insets = regularInsets;
			// With a fixed column 0 and RELATIVE rows, each component added below goes into the
			// next row down, giving top, middle and bottom in the order they are added.
			constraints.gridy = GridBagConstraints.RELATIVE;
			JPanel top = new JPanel();
			top.add(componentLabel);
			top.add(componentNameLabel);
			constraints.anchor = GridBagConstraints.LINE_START;
			this.add(top, constraints);
			// middle row
			constraints.anchor = GridBagConstraints.LINE_END;
			constraints.insets = new Insets(0, 10, 0, 0);
			this.add(propertiesPanel, constraints);
			// bottom row
			JPanel bottom = new JPanel(new GridLayout(0, 2, 10, 10));
			bottom.add(okButton);
			bottom.add(cancelButton);
			
			constraints.insets = regularInsets;
			this.add(bottom, constraints);
			
			// Sizes the window to the preferred sizes of the three rows.
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
