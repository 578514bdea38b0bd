/*
 * Shows an MD analysis's physical properties in read-only text fields, grouped into three stacked
 * sub-panels: density, isothermal compressibility, static dielectric constant and shear viscosity;
 * a self-diffusion coefficient chosen per supergroup through a combo box; and the crystal cell
 * edges and angles. The constructor sets up the number format, then initGUI builds each sub-panel
 * through its lazy getter, which also creates the public text fields that outside code fills after
 * construction. The combo box listener shares selectedIndex and the public
 * selfDiffusionCoefficients array with callers. Before it shows the entry for the newly chosen
 * supergroup, it writes a changed field value back into that array.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PhysicalPropertiesPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * These label texts are looked up once per instance while fields initialize, which happens
	 * before the constructor body, so they are ready when initGUI uses them. Symbol strings get a
	 * trailing "=" and unit strings are wrapped in square brackets.
	 */
	final String densitySymbol = ResourceManager
			.getString("ANA_COND_PHYSPROP_RO") + "=";
	final String statDieleConstSymbol = ResourceManager
			.getString("ANA_COND_PHYSPROP_EPSILON") + "=";
	final String shearViscositySymbol = ResourceManager
			.getString("ANA_COND_PHYSPROP_ETA") + "=";
	final String alphaString = ResourceManager
			.getString("ANA_COND_PHYSPROP_ALPHA") + "=";
	final String betaString = ResourceManager
			.getString("ANA_COND_PHYSPROP_BETA") + "=";
	final String gammaString = ResourceManager
			.getString("ANA_COND_PHYSPROP_GAMMA") + "=";
	final String degreeString = "["
			+ ResourceManager.getString("ANA_COND_PHYSPROP_DEGREE") + "]";

	final String angstroemString = "["
			+ ResourceManager.getString("ANA_COND_PHYSPROP_ANGSTROM") + "]";

	private ChemicalSample cs;
	private NumberFormat formatter;
	/**
	 * Holds one coefficient per supergroup, indexed in the combo box's item order. Outside code
	 * sets it, and it must have an entry for every combo item before the selection changes,
	 * because the listener indexes it directly.
	 */
	public double[] selfDiffusionCoefficients;

	/**
	 * Index of the supergroup whose coefficient the text field shows. It starts at 0 to match the
	 * first item, which DefaultComboBoxModel selects when it is built from a non-empty array.
	 */
	private int selectedIndex = 0;

	/**
	 * Start GUI
	 */
	public static void main(String[] args) {
		// Stand-alone preview with no sample: cs is null, so the molecule combo box is empty and
		// no coefficient lookup ever runs.
		JFrame frame = new JFrame();
		frame.getContentPane().add(new PhysicalPropertiesPanel(null));
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Stores the sample, which may be null, before initGUI runs, because
	 * getSelfDiffusionCoefficientPanel reads cs to decide whether to list supergroup names.
	 */
	public PhysicalPropertiesPanel(ChemicalSample cs) {

		this.cs = cs;

		// Locale.US gives a '.' decimal point whatever the default locale. With grouping off and 0
		// to 6 fraction digits, 1234.5 formats as "1234.5", 2.0 as "2" and 1.23456789 as
		// "1.234568". The listener relies on this same rounding when it compares values.
		formatter = NumberFormat.getInstance(Locale.US);
		formatter.setGroupingUsed(false);
		formatter.setMinimumFractionDigits(0);
		formatter.setMaximumFractionDigits(6);

		initGUI();
	}

	private void initGUI() {
		// Stacks the three sub-panels in column 0, rows 0 to 2, each filling its cell both ways.
		// An exception while building is only printed, which leaves the panel with whatever was
		// added before it.
		try {

			GridBagLayout thisLayout = new GridBagLayout();
			this.setLayout(thisLayout);

			GridBagConstraints c = new GridBagConstraints();

			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(5, 5, 5, 5);

			c.gridx = 0;
			c.gridy = 0;

			this.add(this.getAssortedPanel(), c);

			c.gridx = 0;
			c.gridy = 1;

			this.add(this.getSelfDiffusionCoefficientPanel(), c);

			c.gridx = 0;
			c.gridy = 2;

			this.add(this.getCrystalCellUnitPanel(), c);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built once by getAssortedPanel and returned as is from then on.
	 */
	private JPanel assortedPanel;

	/**
	 * Lays out four rows in columns 0 to 3: name label, symbol label, read-only text field and
	 * unit label. The static dielectric constant row has no unit label, so its column 3 stays
	 * empty. Later calls return the cached panel without recreating the public text fields.
	 */
	public JPanel getAssortedPanel() {

		if (assortedPanel == null) {

			assortedPanel = new JPanel(new GridBagLayout());

			Insets emptyInsets = new Insets(0, 0, 0, 0);

			// Name labels get 5 px of left padding and 10 px of right padding to set them apart
			// from the symbol; symbol labels sit flush against their fields.
			densityLabel = new JLabel(
					ResourceManager.getString("ANA_COND_PHYSPROP_DENSITY"));
			int gridx = 0;
			int gridy = 0;
			GridBagConstraints densityLabelGBC = new GridBagConstraints(gridx,
					gridy, 1, 1, 0, 0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(0, 5, 0, 10), 0, 0);
			assortedPanel.add(densityLabel, densityLabelGBC);

			densitySymbolLabel = new JLabel(densitySymbol);
			gridx = 1;
			GridBagConstraints densitySymbolLabelGBC = new GridBagConstraints(
					gridx, gridy, 1, 1, 0, 0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, emptyInsets, 0, 0);
			assortedPanel.add(densitySymbolLabel, densitySymbolLabelGBC);

			// Not editable here; the values are set by outside code through the public field.
			densityTextField = new JTextField("");
			densityTextField.setColumns(8);
			densityTextField.setEditable(false);
			gridx = 2;
			GridBagConstraints densityTextFieldGBC = new GridBagConstraints(
					gridx, gridy, 1, 1, 0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0);
			assortedPanel.add(densityTextField, densityTextFieldGBC);

			densityUnitLabel = new JLabel(
					ResourceManager.getString("ANA_COND_PHYSPROP_DENSITY_UNIT"));
			gridx = 3;
			GridBagConstraints densityUnitLabelGBC = new GridBagConstraints(
					gridx, gridy, 1, 1, 0, 0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);
			assortedPanel.add(densityUnitLabel, densityUnitLabelGBC);

			gridx = 0;
			gridy = 1;
			isothermalCompressLabel = new JLabel(
					ResourceManager.getString("ANA_COND_PHYSPROP_ISOTHERMAL"));
			GridBagConstraints isothermalCompressLabelGBC = new GridBagConstraints(
					gridx, gridy, 1, 1, 0, 0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(0, 5, 0, 10), 0, 0);
			assortedPanel.add(isothermalCompressLabel,
					isothermalCompressLabelGBC);

			isothermalCompressSymbolLabel = new JLabel("Kt=");
			gridx = 1;
			GridBagConstraints isothermalCompressSymbolLabelGBC = new GridBagConstraints(
					gridx, gridy, 1, 1, 0, 0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, emptyInsets, 0, 0);
			assortedPanel.add(isothermalCompressSymbolLabel,
					isothermalCompressSymbolLabelGBC);

			isothermalCompressTextField = new JTextField("");
			isothermalCompressTextField.setColumns(8);
			isothermalCompressTextField.setEditable(false);
			gridx = 2;
			GridBagConstraints isothermalCompressTextFieldGBC = new GridBagConstraints(
					gridx, gridy, 1, 1, 0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0);
			assortedPanel.add(isothermalCompressTextField,
					isothermalCompressTextFieldGBC);

			isothermalCompressUnitLabel = new JLabel(
					ResourceManager.getString("ANA_COND_PHYSPROP_ISOTHERMAL_UNIT"));
			gridx = 3;
			GridBagConstraints isothermalCompressUnitLabelGBC = new GridBagConstraints(
					gridx, gridy, 1, 1, 0, 0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);
			assortedPanel.add(isothermalCompressUnitLabel,
					isothermalCompressUnitLabelGBC);

			gridx = 0;
			gridy = 2;
			staticDielectricConstLabel = new JLabel(
					ResourceManager.getString("ANA_COND_PHYSPROP_STAT_DIELE_CONST"));
			GridBagConstraints staticDielectricConstLabelGBC = new GridBagConstraints(
					gridx, gridy, 1, 1, 0, 0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(0, 5, 0, 10), 0, 0);
			assortedPanel.add(staticDielectricConstLabel,
					staticDielectricConstLabelGBC);

			staticDielectricConstSymbolLabel = new JLabel(statDieleConstSymbol);
			gridx = 1;
			GridBagConstraints staticDielectricConstSymbolLabelBGC = new GridBagConstraints(
					gridx, gridy, 1, 1, 0, 0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, emptyInsets, 0, 0);
			assortedPanel.add(staticDielectricConstSymbolLabel,
					staticDielectricConstSymbolLabelBGC);

			staticDielectricConstTextField = new JTextField("");
			staticDielectricConstTextField.setColumns(8);
			staticDielectricConstTextField.setEditable(false);
			gridx = 2;
			GridBagConstraints staticDielectricConstTextFieldGBC = new GridBagConstraints(
					gridx, gridy, 1, 1, 0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0);
			assortedPanel.add(staticDielectricConstTextField,
					staticDielectricConstTextFieldGBC);

			gridx = 0;
			gridy = 3;
			shearViscosityLabel = new JLabel(
					ResourceManager.getString("ANA_COND_PHYSPROP_SHEAR"));
			GridBagConstraints shearViscosityLabelGBC = new GridBagConstraints(
					gridx, gridy, 1, 1, 0, 0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(0, 5, 0, 10), 0, 0);
			assortedPanel.add(shearViscosityLabel, shearViscosityLabelGBC);

			// This field is added before its symbol label, unlike the other rows; the gridx
			// values, not the add order, fix the columns.
			shearViscosityTextField = new JTextField("");
			shearViscosityTextField.setColumns(8);
			shearViscosityTextField.setEditable(false);
			gridx = 2;
			GridBagConstraints shearViscosityTextFieldGBC = new GridBagConstraints(
					gridx, gridy, 1, 1, 0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0);
			assortedPanel.add(shearViscosityTextField,
					shearViscosityTextFieldGBC);

			shearViscositySymbolLabel = new JLabel(shearViscositySymbol);
			gridx = 1;
			GridBagConstraints shearViscositySymbolLabelGBC = new GridBagConstraints(
					gridx, gridy, 1, 1, 0, 0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, emptyInsets, 0, 0);
			assortedPanel.add(shearViscositySymbolLabel,
					shearViscositySymbolLabelGBC);

			shearViscosUnitLabel = new JLabel(
					ResourceManager.getString("ANA_COND_PHYSPROP_SHEAR_UNIT"));
			gridx = 3;
			GridBagConstraints shearViscosUnitLabelGBC = new GridBagConstraints(
					gridx, gridy, 1, 1, 0, 0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);
			assortedPanel.add(shearViscosUnitLabel, shearViscosUnitLabelGBC);
		}
		return assortedPanel;
	}

	/**
	 * Built once by getSelfDiffusionCoefficientPanel.
	 */
	private JPanel selfDiffCoeffPanel;

	public JPanel getSelfDiffusionCoefficientPanel() {
		if (selfDiffCoeffPanel == null) {

			selfDiffCoeffPanel = new JPanel(new GridBagLayout());
			selfDiffCoeffPanel.setBorder(BorderFactory
					.createTitledBorder(ResourceManager
							.getString("ANA_COND_PHYSPROP_SELF_DIFF_COEFF")));

			GridBagConstraints c = new GridBagConstraints();

			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(0, 0, 0, 0);

			c.gridx = 0;
			// A gridy of -1 is GridBagConstraints.RELATIVE, so with gridx fixed at 0 each panel
			// added with c goes below the previous one: the molecule row first, then the
			// coefficient row.
			c.gridy = -1;

			JPanel moleculePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

			moleculeLabel = new JLabel(
					ResourceManager.getString("ANA_COND_PHYSPROP_MOLECULE"));
			moleculePanel.add(moleculeLabel);

			// Without a sample the combo box gets no items, so no selection event fires and
			// selfDiffusionCoefficients is never read.
			String[] components = cs == null ? new String[0] : getSupergroupsNames();

			ComboBoxModel moleculeComboBoxModel = new DefaultComboBoxModel<String>(
					components);

			moleculeComboBox = new JComboBox<String>();
			moleculeComboBox.setModel(moleculeComboBoxModel);
			// A selection change fires one item event for the deselected item and one for the
			// newly selected item. Only the first sees selectedIndex differ from the combo's
			// index, so the write-back runs once per change and the second event just redisplays
			// the value.
			moleculeComboBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (selectedIndex != moleculeComboBox.getSelectedIndex()) {
						// The stored value goes through the same formatter as the display, so
						// rounding alone does not count as an edit. With 1.23456789 stored and
						// "1.234568" shown, both sides parse to 1.234568 and compare equal, so the
						// full-precision value is kept. A field reading "2.5" instead would
						// replace it.
						double originalValue = Util
								.parseDouble(formatter
										.format(selfDiffusionCoefficients[selectedIndex]));

						double userDefinedValue = Util
								.parseDouble(selfDiffCoeffTextField.getText());

						int compareResult = Double.compare(originalValue,
								userDefinedValue);
						if (compareResult != 0) {
							selfDiffusionCoefficients[selectedIndex] = userDefinedValue;
						}
						// Updated only after the write-back, so the old index, not the new one,
						// receives the field's value.
						selectedIndex = moleculeComboBox.getSelectedIndex();
					}
					// Runs on every event, including when the index did not change, so the field
					// always shows the entry for the current selection.
					selfDiffCoeffTextField
							.setText(formatter.format(selfDiffusionCoefficients[moleculeComboBox
									.getSelectedIndex()]));
				}
			});
			// Widens the combo box to 1.5 times the preferred width it has with all supergroup
			// names loaded, and keeps its preferred height.
			moleculeComboBox
					.setPreferredSize(new Dimension(
							(int) (moleculeComboBox.getPreferredSize().width * 1.5),
							moleculeComboBox.getPreferredSize().height));

			moleculePanel.add(moleculeComboBox);

			selfDiffCoeffPanel.add(moleculePanel, c);

			JPanel coeffPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

			dLabel = new JLabel("D=");
			coeffPanel.add(dLabel);

			selfDiffCoeffTextField = new JTextField("");
			selfDiffCoeffTextField.setColumns(8);
			selfDiffCoeffTextField.setEditable(false);
			coeffPanel.add(selfDiffCoeffTextField);

			selfDiffCoeffUnitLabel = new JLabel(
					ResourceManager.getString("ANA_COND_PHYSPROP_SELF_DIFF_COEFF_UNIT"));
			coeffPanel.add(selfDiffCoeffUnitLabel);

			selfDiffCoeffPanel.add(coeffPanel, c);
		}

		return selfDiffCoeffPanel;
	}

	/**
	 * Built once by getCrystalCellUnitPanel.
	 */
	private JPanel crystalCellUnitPanel;

	/**
	 * Places the edges a, b and c in row 0 and the angles alpha, beta and gamma in row 1. Each is
	 * a label, read-only field and unit label in columns 0–2, 4–6 or 8–10. Columns 3 and 7 hold no
	 * component and so take no width; the gaps between groups come from the 10 px outer insets.
	 */
	public JPanel getCrystalCellUnitPanel() {
		if (crystalCellUnitPanel == null) {

			crystalCellUnitPanel = new JPanel(new GridBagLayout());
			crystalCellUnitPanel.setBorder(BorderFactory
					.createTitledBorder(ResourceManager
							.getString("ANA_COND_PHYSPROP_CRYSTAL_CELL")));

			aLabel = new JLabel();
			aLabel.setText(ResourceManager
					.getString("ANA_COND_PHYSPROP_CRYSTALLCELL_A"));
			aTextField = new JTextField("");
			aTextField.setColumns(8);
			aTextField.setEditable(false);
			angstroemALabel = new JLabel(angstroemString);

			bLabel = new JLabel();
			bLabel.setText(ResourceManager
					.getString("ANA_COND_PHYSPROP_CRYSTALLCELL_B"));
			bTextField = new JTextField("");
			bTextField.setColumns(8);
			bTextField.setEditable(false);
			angstroemBLabel = new JLabel(angstroemString);

			cLabel = new JLabel();
			cLabel.setText(ResourceManager
					.getString("ANA_COND_PHYSPROP_CRYSTALLCELL_C"));
			cTextField = new JTextField("");
			cTextField.setColumns(8);
			cTextField.setEditable(false);
			angstroemCLabel = new JLabel(angstroemString);

			alphaLabel = new JLabel(alphaString);
			alphaTextField = new JTextField("");
			alphaTextField.setColumns(8);
			alphaTextField.setEditable(false);
			degAlphaLabel = new JLabel(degreeString);

			betaLabel = new JLabel(betaString);
			betaTextField = new JTextField("");
			betaTextField.setColumns(8);
			betaTextField.setEditable(false);
			degBetaLabel = new JLabel(degreeString);

			gammaLabel = new JLabel(gammaString);
			gammaTextField = new JTextField("");
			gammaTextField.setColumns(8);
			gammaTextField.setEditable(false);
			degGammaLabel = new JLabel(degreeString);

			// Left insets pad the outer side of the name label and right insets the outer side of
			// the unit label; fields get only 5 px above and below.
			Insets leftInsets = new Insets(10, 10, 10, 5);
			Insets boxInsets = new Insets(5, 0, 5, 0);
			Insets rightInsets = new Insets(10, 5, 10, 10);

			crystalCellUnitPanel.add(aLabel, new GridBagConstraints(0, 0, 1, 1,
					0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					leftInsets, 0, 0));
			crystalCellUnitPanel.add(aTextField, new GridBagConstraints(1, 0,
					1, 1, 0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, boxInsets, 0, 0));
			crystalCellUnitPanel.add(angstroemALabel, new GridBagConstraints(2,
					0, 1, 1, 0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, rightInsets, 0, 0));

			crystalCellUnitPanel.add(bLabel, new GridBagConstraints(4, 0, 1, 1,
					0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					leftInsets, 0, 0));
			crystalCellUnitPanel.add(bTextField, new GridBagConstraints(5, 0,
					1, 1, 0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, boxInsets, 0, 0));
			crystalCellUnitPanel.add(angstroemBLabel, new GridBagConstraints(6,
					0, 1, 1, 0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, rightInsets, 0, 0));

			crystalCellUnitPanel.add(cLabel, new GridBagConstraints(8, 0, 1, 1,
					0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					leftInsets, 0, 0));
			crystalCellUnitPanel.add(cTextField, new GridBagConstraints(9, 0,
					1, 1, 0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, boxInsets, 0, 0));
			crystalCellUnitPanel.add(angstroemCLabel, new GridBagConstraints(10,
					0, 1, 1, 0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, rightInsets, 0, 0));

			crystalCellUnitPanel.add(alphaLabel, new GridBagConstraints(0, 1,
					1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					leftInsets, 0, 0));
			crystalCellUnitPanel.add(alphaTextField, new GridBagConstraints(1,
					1, 1, 1, 0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, boxInsets, 0, 0));
			crystalCellUnitPanel.add(degAlphaLabel, new GridBagConstraints(2, 1,
					1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					rightInsets, 0, 0));

			crystalCellUnitPanel.add(betaLabel, new GridBagConstraints(4, 1, 1,
					1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					leftInsets, 0, 0));
			crystalCellUnitPanel.add(betaTextField, new GridBagConstraints(5, 1,
					1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					boxInsets, 0, 0));
			crystalCellUnitPanel.add(degBetaLabel, new GridBagConstraints(6, 1,
					1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					rightInsets, 0, 0));

			crystalCellUnitPanel.add(gammaLabel, new GridBagConstraints(8, 1, 1,
					1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					leftInsets, 0, 0));
			crystalCellUnitPanel.add(gammaTextField, new GridBagConstraints(9,
					1, 1, 1, 0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, boxInsets, 0, 0));
			crystalCellUnitPanel.add(degGammaLabel, new GridBagConstraints(10,
					1, 1, 1, 0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, rightInsets, 0, 0));

		}

		return crystalCellUnitPanel;
	}

	/**
	 * Collects the name of each supergroup in the order the sample's list returns them. That order
	 * becomes the combo box index, which is also the index into selfDiffusionCoefficients.
	 * Requires a non-null cs, which the caller checks.
	 */
	private String[] getSupergroupsNames() {
		Supergroups sg = cs.getSupergroups();
		PartRefList sgList = sg.getAllSupergroups();

		List<String> components = new ArrayList<>();

		for (int i = 0; i < sgList.size(); i++) {
			PartRef sgRef = sgList.get(i);
			String name = sg.getName(sgRef);

			components.add(name);
		}

		return components.toArray(new String[components.size()]);
	}

	/**
	 * Enables or disables supergroup selection. The combo box exists once the constructor has run
	 * initGUI.
	 */
	public void setMoleculeComboBoxState(boolean active) {

		moleculeComboBox.setEnabled(active);
	}

	/**
	 * Public so other code can read or change the selection; its item index is the index into
	 * selfDiffusionCoefficients.
	 */
	public JComboBox moleculeComboBox;
	private JLabel densityLabel;
	private JLabel isothermalCompressLabel;
	private JLabel isothermalCompressSymbolLabel;
	/**
	 * The public text fields are created by the panel builders and stay null until those run;
	 * outside code writes the computed values into them.
	 */
	public JTextField densityTextField;
	public JTextField isothermalCompressTextField;
	private JLabel staticDielectricConstLabel;
	public JTextField staticDielectricConstTextField;
	private JLabel shearViscosityLabel;
	public JTextField shearViscosityTextField;
	private JLabel dLabel;
	private JLabel moleculeLabel;
	public JTextField selfDiffCoeffTextField;
	private JLabel densityUnitLabel;
	private JLabel isothermalCompressUnitLabel;
	private JLabel selfDiffCoeffUnitLabel;
	private JLabel densitySymbolLabel;
	private JLabel staticDielectricConstSymbolLabel;
	private JLabel shearViscositySymbolLabel;
	private JLabel shearViscosUnitLabel;
	public JTextField aTextField;
	public JTextField bTextField;
	public JTextField cTextField;
	public JTextField alphaTextField;
	public JTextField betaTextField;
	public JTextField gammaTextField;
	private JLabel aLabel;
	private JLabel bLabel;
	private JLabel cLabel;
	private JLabel angstroemALabel;
	private JLabel angstroemBLabel;
	private JLabel angstroemCLabel;
	private JLabel alphaLabel;
	private JLabel betaLabel;
	private JLabel gammaLabel;
	private JLabel degAlphaLabel;
	private JLabel degBetaLabel;
	private JLabel degGammaLabel;

}
