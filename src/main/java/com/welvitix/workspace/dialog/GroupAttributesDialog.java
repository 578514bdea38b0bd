package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ElementChoice;
import com.welvitix.chemicalsample.GroupAttributes;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.ui.CACheComboBox;
import com.welvitix.ui.ChargeSpinner;
import com.welvitix.ui.ColorCombo;
import com.welvitix.ui.ElementCombo;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.ui.GroupTypeCombo;
import com.welvitix.workspace.ChemicalSampleChildWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modal dialog that edits one GroupAttributes object. Only the Label and Type tabs are shown,
 * along with a display-groups checkbox. isCancelled tells the caller whether OK or make-default
 * was used.
 */
public class GroupAttributesDialog extends JDialog {

	/**
	 * Starts true, so closing the window any way other than OK or make-default reports the dialog
	 * as cancelled.
	 */
	private boolean	m_cancelled				= true;

	JCheckBox		m_symbol				= new JCheckBox(ResourceManager.getResource("GROUP_SYMBOL")); //$NON-NLS-1$
	JCheckBox		m_groupType 			= new JCheckBox(ResourceManager.getResource("GROUP_TYPE_LABEL")); //$NON-NLS-1$
	JCheckBox		m_charge				= new JCheckBox(ResourceManager.getResource("CHARGE")); //$NON-NLS-1$
	JCheckBox		m_partialCharge			= new JCheckBox(ResourceManager.getResource("property_pchrg")); //$NON-NLS-1$
	JCheckBox		m_groupNumber			= new JCheckBox(ResourceManager.getResource("GROUP_NUMBER")); //$NON-NLS-1$
	JCheckBox		m_chirality				= new JCheckBox(ResourceManager.getResource("GROUP_CHIRALITY")); //$NON-NLS-1$
	JCheckBox		m_locked				= new JCheckBox(ResourceManager.getResource("LOCKED_STATE")); //$NON-NLS-1$
	JCheckBox		m_alphaNumeric			= new JCheckBox(ResourceManager.getResource("ALPHA_LABEL")); //$NON-NLS-1$
	JCheckBox		m_PDBname				= new JCheckBox(ResourceManager.getResource("PDB_NAME")); //$NON-NLS-1$
	JCheckBox		m_sequenceNumber		= new JCheckBox(ResourceManager.getResource("SEQUENCE_NUMBER")); //$NON-NLS-1$

	GroupAttributes	m_groupAttributes		= null;

	private ButtonGroup		m_colorBy;
	private JRadioButton	elementButton;
	private JRadioButton	polarityButton;
	private JRadioButton	lastColorButton;
	private JRadioButton	specificColorButton;
	private ColorCombo		colorCombo;
	private JRadioButton	temperatureButton;

	ButtonGroup				m_groupShape;
	private JRadioButton	spheres;
	private JRadioButton	coordination;
	private JRadioButton	ellipsoid;
	private JRadioButton	none;

	ButtonGroup				m_groupOptions;
	private JRadioButton	shaded;
	private JRadioButton	wireframe;
	private JRadioButton	dotted;

	private ButtonGroup		m_textColor;
	private JRadioButton	groupColorButton;
	private JRadioButton	textColor;
	private CACheComboBox	scale;
	JTextField				m_scaleDistance;
	JCheckBox				displayGroups;
	ElementCombo			elements;
	GroupTypeCombo			hybridizations;
	ChargeSpinner			chargeSpinner;
	private boolean			chargeSpinnerChanged	= false;
	private ChemicalSampleChildWindow m_parentWindow;

	/**
	 * Constructor
	 * 
	 * @param parentWindow
	 *            Parent window
	 * @param attribs
	 *            Group attributes to be modified
	 */
	public GroupAttributesDialog(ChemicalSampleChildWindow parentWindow, GroupAttributes attribs) {
		super(parentWindow.getParentWindow(), ResourceManager.getResource("GROUP_ATTRIBUTES_DIALOG"), true); //$NON-NLS-1$
		setSize(288, 360);

		m_groupAttributes = attribs;
		m_parentWindow = parentWindow;

		// The label checkboxes are created as field initializers, so they can be set here before
		// the panel holding them is built.
		setLabelAlphaNumeric(attribs.isLabelAlphaNumeric());
		setLabelSymbol(attribs.isLabelSymbol());
		setLabelCharge(attribs.isLabelCharge());
		setLabelChirality(attribs.isLabelChirality());
		setLabelHybridization(attribs.isLabelGroupType());
		setLabelLocked(attribs.isLabelLocked());
		setLabelPDBName(attribs.isLabelPDBName());
		setLabelGroupNumber(attribs.isLabelGroupNumber());
		setLabelSequenceNumber(attribs.isLabelSequenceNumber());
		setLabelPartialCharge(attribs.isLabelPartialCharge());

		// All four builders must run before getGroupAttributes is called. It also reads the
		// controls built by createColorTab and createShapePanel, and those fields stay null until
		// these calls assign them, even though neither panel is shown as a tab.
		JPanel typePanel = createTypeTab();
		// color and shape controls are built but not shown as tabs
		createColorTab();
		createShapePanel();
		JPanel labelPanel = createLabelPanel();

		// define tabbed panel
		JTabbedPane tp = new JTabbedPane(SwingConstants.TOP);

		tp.addTab(ResourceManager.getResource("LABEL"), labelPanel); //$NON-NLS-1$
		tp.addTab(ResourceManager.getResource("TYPE"), typePanel); //$NON-NLS-1$

		displayGroups = new JCheckBox(ResourceManager.getResource("GROUP_DISPLAY_GROUPS")); //$NON-NLS-1$
		displayGroups.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
		displayGroups.setSelected(m_groupAttributes.isVisible());

		JPanel vbp = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		JButton makeDefault = new JButton(ResourceManager.getResource("BUTTON_MAKEDEFAULT")); //$NON-NLS-1$
		makeDefault.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				getGroupAttributes();
				ViewSettings.setDefaultGroupAttributes(getGroupAttributes());
				WELVITIXPreferences.setGroupAttributes(m_groupAttributes.toString());
				// Marks the dialog as not cancelled but leaves it open. By this point the values
				// are already pushed to ViewSettings and saved to preferences in the string form
				// of m_groupAttributes.
				m_cancelled = false;
			}
		});
		vbp.add(makeDefault);

		// define button panel
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 5));

		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL")); //$NON-NLS-1$
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				m_cancelled = true;
				dispose();
			}
		});
		buttonPanel.add(cancel);
		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK")); //$NON-NLS-1$
		getRootPane().setDefaultButton(ok);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				m_cancelled = false;
				dispose();
			}
		});
		
		
		
		// With no user-selected groups, OK is disabled, Cancel becomes the default button, and a
		// message is shown while the constructor is still running, before this dialog is visible.
		// If the parent has no chemical sample, the check is skipped and OK stays enabled.
		ChemicalSample chemicalSample = m_parentWindow.getChemicalSample();
		if (chemicalSample != null) {
			boolean	hasSelectedObjects	= false;
			Groups	groups				= chemicalSample.getGroups();
			if (groups != null) {
				hasSelectedObjects = groups.hasUserSelectedObjects();
			}
			if (!hasSelectedObjects) {
				ok.setEnabled(false);
				getRootPane().setDefaultButton(cancel);
				JOptionPane.showMessageDialog(m_parentWindow, ResourceManager.getResource("NO_GROUPS_SELECTED"));
			}
		}

		buttonPanel.add(ok);

		vbp.add(buttonPanel);

		// position panels in dialog
		getContentPane().add(tp, BorderLayout.CENTER);
		tp.setBorder(new EmptyBorder(new Insets(10, 10, 0, 10)));

		Box bottom = Box.createVerticalBox();
		bottom.setBorder(new EmptyBorder(new Insets(7, 10, 10, 10)));
		displayGroups.setAlignmentX(Component.LEFT_ALIGNMENT);
		vbp.setAlignmentX(Component.LEFT_ALIGNMENT);
		bottom.add(displayGroups);
		bottom.add(vbp);

		getContentPane().add(bottom, BorderLayout.SOUTH);
	}

	/**
	 * Set the group attributes based on user input from the tabbed panel
	 * 
	 * @return the group attributes object
	 */
	public GroupAttributes getGroupAttributes() {
		// Writes every control's state into the GroupAttributes passed to the constructor and
		// returns that same object. The caller's instance is changed in place whenever this runs,
		// as it does from the make-default button, regardless of isCancelled.
		m_groupAttributes.setLabelAlphaNumeric(this.isLabelAlphaNumeric());
		m_groupAttributes.setLabelSymbol(this.isLabelSymbol());
		m_groupAttributes.setLabelCharge(this.isLabelCharge());
		m_groupAttributes.setLabelChirality(this.isLabelChirality());
		m_groupAttributes.setLabelGroupType(this.isLabelHybridization());
		m_groupAttributes.setLabelLocked(this.isLabelLocked());
		m_groupAttributes.setLabelName(this.isLabelPDBName());
		m_groupAttributes.setLabelGroupNumber(this.isLabelGroupNumber());
		m_groupAttributes.setLabelSequenceNumber(this.isLabelSequenceNumber());
		m_groupAttributes.setLabelPartialCharge(this.isLabelPartialCharge());
		m_groupAttributes.setColorGroupsBy(this.getColorBy());
		m_groupAttributes.setColorIndex(this.getColorIndex());
		m_groupAttributes.setColorLabelWith(this.getColorLabelWith());
		m_groupAttributes.setScaleBy(scale.getSelectedIndex());

		// Blank text leaves the stored scale factor untouched. Non-numeric text makes
		// Double.parseDouble throw NumberFormatException. In that case the label, color and
		// scale-by values above are already written, but the shape, visibility, element, charge
		// and group type below are not.
		String scaleDistanceString = m_scaleDistance.getText().trim();
		if (scaleDistanceString.length() > 0) {
			Double scaleDistance = Double.parseDouble(scaleDistanceString);
			m_groupAttributes.setScaleFactor(scaleDistance);
		}
		m_groupAttributes.setShapeType(this.getShapeType());
		m_groupAttributes.setShapeOptions(this.getShapeOptions());
		m_groupAttributes.setIsVisible(displayGroups.isSelected());

		// With no element selected, the stored element is left as it was.
		ElementChoice selectedElement = elements.getSelectedElement();
		if (selectedElement != null) {
			m_groupAttributes.setElement(selectedElement.getAtomicNumber());
		}

		// keep existing charge if user has not changed the value
		if (chargeSpinnerChanged) {
			// The listener that sets chargeSpinnerChanged is attached only after the initial
			// setValue, so loading the stored charge never counts as a change. A null or blank
			// value keeps the stored charge. Non-numeric text makes Integer.parseInt throw
			// NumberFormatException out of this method.
			String value = (String) chargeSpinner.getValue();
			if (value != null) {
				value = value.trim();
				if (value.length() > 0) {
					int aCharge = Integer.parseInt(value);
					m_groupAttributes.setCharge(aCharge);
				}
			}
		}

		// Written unconditionally, unlike element and charge, so whatever the combo holds replaces
		// the stored group type.
		m_groupAttributes.setGroupType(hybridizations.getSelectedNameID());

		return m_groupAttributes;
	}

	/**
	 * Get the selected shape type
	 * 
	 * @return the selected shape type
	 */
	private int getShapeType() {
		// Returns the same 0 to 3 codes createShapePanel reads. With nothing selected, 0.
		if (spheres.isSelected())
			return 0;
		if (coordination.isSelected())
			return 1;
		if (ellipsoid.isSelected())
			return 2;
		if (none.isSelected())
			return 3;
		return 0;
	}

	/**
	 * Get the selected shape options
	 * 
	 * @return Current selected shape options
	 */
	private int getShapeOptions() {
		// Returns the same 0 to 2 codes createShapePanel reads. With nothing selected, 0.
		if (shaded.isSelected())
			return 0;
		if (wireframe.isSelected())
			return 1;
		if (dotted.isSelected())
			return 2;
		return 0;
	}

	/**
	 * Get the selected color by
	 * 
	 * @return Current selected color by
	 */
	private int getColorBy() {
		if (elementButton.isSelected())
			return 0;
		if (this.polarityButton.isSelected())
			return 1;
		// The codes do not follow button order: lastColorButton is 3 and specificColorButton is 2.
		// They must stay in step with the switch in createColorTab, which maps stored codes back
		// to buttons. With nothing selected the result is 0.
		if (this.lastColorButton.isSelected())
			return 3;
		if (this.specificColorButton.isSelected())
			return 2;
		if (this.temperatureButton.isSelected())
			return 4;
		return 0;
	}

	/**
	 * Get the selected color label by
	 * 
	 * @return Current selected color label by
	 */
	private int getColorLabelWith() {
		// With neither button selected, 0 is returned.
		if (groupColorButton.isSelected())
			return 0;
		if (textColor.isSelected())
			return 1;
		return 0;
	}

	/**
	 * Create the label panel
	 * 
	 * @return Group label panel
	 */
	private JPanel createLabelPanel() {
		JPanel labelPanel = new JPanel();

		Box buttonList = Box.createVerticalBox();
		buttonList.add(m_alphaNumeric);
		buttonList.add(m_PDBname);
		buttonList.add(m_sequenceNumber);
		buttonList.add(m_groupNumber);
		buttonList.add(m_symbol);
		buttonList.add(m_groupType);
		buttonList.add(m_charge);
		buttonList.add(m_partialCharge);
		buttonList.add(m_locked);

		labelPanel.add(buttonList, BorderLayout.NORTH);
		return labelPanel;
	}

	/**
	 * Create the shape panel
	 *
	 * @return A panel containing all tools for setting group shape
	 */
	private JPanel createShapePanel() {
		GriddedPanel shapePanel = new GriddedPanel();

		// general shape panel
		Box generalPanel = Box.createVerticalBox();

		spheres = new JRadioButton(ResourceManager.getResource("SPHERES_LABEL")); //$NON-NLS-1$
		coordination = new JRadioButton(ResourceManager.getResource("GROUP_BOX")); //$NON-NLS-1$
		ellipsoid = new JRadioButton(ResourceManager.getResource("GROUP_THERMAL_SPHERE")); //$NON-NLS-1$
		none = new JRadioButton(ResourceManager.getResource("NONE")); //$NON-NLS-1$

		m_groupShape = new ButtonGroup();
		m_groupShape.add(spheres);
		m_groupShape.add(coordination);
		m_groupShape.add(ellipsoid);
		m_groupShape.add(none);

		ButtonModel selectedButton = spheres.getModel();
		// Codes 0 to 3 match getShapeType. An unknown stored code selects none, which getShapeType
		// then saves back as 3.
		switch (m_groupAttributes.getShapeType()) {
		case 0:
			selectedButton = spheres.getModel();
			break;
		case 1:
			selectedButton = coordination.getModel();
			break;
		case 2:
			selectedButton = ellipsoid.getModel();
			break;
		case 3:
			selectedButton = none.getModel();
			break;
		default:
			selectedButton = none.getModel();
		}
		m_groupShape.setSelected(selectedButton, true);

		generalPanel.add(spheres);
		generalPanel.add(coordination);
		generalPanel.add(ellipsoid);
		generalPanel.add(none);

		// bottom shape panel
		Box bottomPanel = Box.createHorizontalBox();

		bottomPanel.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("SHAPE_OPTIONS_BORDER"))); //$NON-NLS-1$

		// shape options
		Box left = Box.createVerticalBox();

		shaded = new JRadioButton(ResourceManager.getResource("SHADED_SPHERES")); //$NON-NLS-1$
		left.add(shaded);
		wireframe = new JRadioButton(ResourceManager.getResource("WIREFRAME_SPHERES")); //$NON-NLS-1$
		left.add(wireframe);
		dotted = new JRadioButton(ResourceManager.getResource("DOTTED_SPHERES")); //$NON-NLS-1$
		left.add(dotted);

		m_groupOptions = new ButtonGroup();
		m_groupOptions.add(shaded);
		m_groupOptions.add(wireframe);
		m_groupOptions.add(dotted);

		selectedButton = spheres.getModel();
		// Codes 0 to 2 match getShapeOptions.
		switch (m_groupAttributes.getShapeOptions()) {
		case 0:
			selectedButton = shaded.getModel();
			break;
		case 1:
			selectedButton = wireframe.getModel();
			break;
		case 2:
			selectedButton = dotted.getModel();
			break;
		default:
			selectedButton = none.getModel();
		}
		m_groupOptions.setSelected(selectedButton, true);

		bottomPanel.add(left);

		// scale panel
		GriddedPanel right = new GriddedPanel();
		right.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("SCALE_SPHERES_BORDER"))); //$NON-NLS-1$

		scale = new CACheComboBox("SCALE_MODEL"); //$NON-NLS-1$
		int selectedIndex = m_groupAttributes.getScaleBy();
		this.scale.setSelectedIndex(selectedIndex);

		right.addComponent(scale, 1, 1, 2, 1);
		right.addComponent(new JLabel(ResourceManager.getResource("DISPLAYED_AS")), 2, 1, 1, 1); //$NON-NLS-1$

		m_scaleDistance = new JTextField();
		m_scaleDistance.setPreferredSize(new Dimension(40, 20));
		right.addAnchoredComponent(m_scaleDistance, 2, 2, 1, 1, GridBagConstraints.WEST);
		right.addAnchoredComponent(new JLabel(ResourceManager.getResource("ANGSTROM_LABEL")), 2, 2, 1, 1, GridBagConstraints.EAST); //$NON-NLS-1$

		// A null stored scale factor leaves the field blank, which getGroupAttributes treats as no
		// change.
		Double scaleFactor = m_groupAttributes.getScaleFactor();
		if (scaleFactor != null) {
			m_scaleDistance.setText(scaleFactor.toString());
		}

		bottomPanel.add(right);

		// add the two panels
		shapePanel.addComponent(generalPanel, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL);
		shapePanel.addComponent(bottomPanel, 2, 1, 2, 1);

		return shapePanel;
	}

	/**
	 * Set up the color panel
	 * 
	 * @return color tab panel
	 */
	private JPanel createColorTab() {
		JPanel colorPanel = new JPanel();
		colorPanel.setLayout(new BoxLayout(colorPanel, BoxLayout.Y_AXIS));

		Box atomsByPanel = Box.createVerticalBox();
		atomsByPanel.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("GROUP_COLOR_BY_BORDER"))); //$NON-NLS-1$

		elementButton = new JRadioButton(ResourceManager.getResource("ELEMENT")); //$NON-NLS-1$
		polarityButton = new JRadioButton(ResourceManager.getResource("GROUP_NET_CHARGE")); //$NON-NLS-1$
		lastColorButton = new JRadioButton(ResourceManager.getResource("LAST_RESIDUE")); //$NON-NLS-1$
		specificColorButton = new JRadioButton(ResourceManager.getResource("SPECIFIC_COLOR")); //$NON-NLS-1$
		temperatureButton = new JRadioButton(ResourceManager.getResource("property_tempFactor")); //$NON-NLS-1$

		Box color = Box.createHorizontalBox();
		color.add(specificColorButton);
		Color[] userColors = DataDictionary.getInstance().getColorPalette();
		colorCombo = new ColorCombo(userColors);
		colorCombo.setMaximumSize(new Dimension(100, 25));
		colorCombo.setSelectedIndex(m_groupAttributes.getColorIndex());

		color.add(colorCombo);

		m_colorBy = new ButtonGroup();
		m_colorBy.add(elementButton);
		m_colorBy.add(polarityButton);
		m_colorBy.add(lastColorButton);
		m_colorBy.add(specificColorButton);
		m_colorBy.add(temperatureButton);

		ColorByActionListener colorByActionListener = new ColorByActionListener();
		specificColorButton.addActionListener(colorByActionListener);
		elementButton.addActionListener(colorByActionListener);
		polarityButton.addActionListener(colorByActionListener);
		lastColorButton.addActionListener(colorByActionListener);
		temperatureButton.addActionListener(colorByActionListener);

		ButtonModel selectedButton = elementButton.getModel();
		// Stored codes 0 to 4 select elementButton, polarityButton, specificColorButton,
		// lastColorButton and temperatureButton in that order. Any other value selects
		// elementButton. The color combo is enabled only for code 2, the same rule
		// ColorByActionListener applies later.
		switch (m_groupAttributes.getColorGroupsBy()) {
		case 0:
			selectedButton = elementButton.getModel();
			colorCombo.setEnabled(false);
			break;
		case 1:
			selectedButton = polarityButton.getModel();
			colorCombo.setEnabled(false);
			break;
		case 2:
			selectedButton = specificColorButton.getModel();
			colorCombo.setEnabled(true);
			break;
		case 3:
			selectedButton = lastColorButton.getModel();
			colorCombo.setEnabled(false);
			break;
		case 4:
			selectedButton = temperatureButton.getModel();
			colorCombo.setEnabled(false);
			break;
		default:
			selectedButton = elementButton.getModel();
			colorCombo.setEnabled(false);
		}
		m_colorBy.setSelected(selectedButton, true);

		atomsByPanel.add(elementButton);
		atomsByPanel.add(polarityButton);
		atomsByPanel.add(lastColorButton);

		color.setAlignmentX(Component.LEFT_ALIGNMENT);
		atomsByPanel.add(color);
		atomsByPanel.add(temperatureButton);

		atomsByPanel.add(Box.createVerticalGlue());

		colorPanel.add(atomsByPanel);

		// label color panel
		Box labelWithPanel = Box.createVerticalBox();
		labelWithPanel.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("GROUP_COLOR_LABEL_BORDER"))); //$NON-NLS-1$

		groupColorButton = new JRadioButton(ResourceManager.getResource("GROUP_COLOR")); //$NON-NLS-1$
		textColor = new JRadioButton(ResourceManager.getResource("TEXT_COLOR")); //$NON-NLS-1$

		m_textColor = new ButtonGroup();
		m_textColor.add(groupColorButton);
		m_textColor.add(textColor);

		selectedButton = textColor.getModel();
		// Codes match getColorLabelWith: 0 is groupColorButton and 1 is textColor. An unknown
		// stored value loads as textColor.
		switch (m_groupAttributes.getColorLabelWith()) {
		case 0:
			selectedButton = groupColorButton.getModel();
			break;
		case 1:
			selectedButton = textColor.getModel();
			break;
		default:
			selectedButton = textColor.getModel();
		}
		m_textColor.setSelected(selectedButton, true);

		labelWithPanel.add(groupColorButton);
		labelWithPanel.add(textColor);

		colorPanel.add(labelWithPanel);

		return colorPanel;
	}

	/**
	 * Create the group type panel
	 *
	 * @return A group type tab panel
	 */
	private JPanel createTypeTab() {
		GriddedPanel typePanel = new GriddedPanel();

		elements = new ElementCombo(this);
		int atomicNumber = m_groupAttributes.getElement();
		// Only a positive atomic number selects an element. Zero or below clears the combo.
		if (atomicNumber > 0) {
			elements.selectElement(new ElementChoice(atomicNumber));
		} else {
			elements.clearElementSelection();
		}

		typePanel.addComponent(new JLabel(ResourceManager.getResource("GROUP_TYPE_LABEL")), 3, 1); //$NON-NLS-1$

		hybridizations = new GroupTypeCombo();
		NameID hybridization = m_groupAttributes.getGroupType();

		hybridizations.selectItem(hybridization);
		typePanel.addComponent(hybridizations, 4, 1, 2, 1);

		chargeSpinner = new ChargeSpinner();
		chargeSpinner.setPreferredSize(new Dimension(60, 20));
		// Charges of -99999 or below are treated as unset and show as an empty spinner. For
		// example, a stored -2 shows as -2, while -99999 shows blank.
		if (m_groupAttributes.getCharge() > -99999) {
			chargeSpinner.setValue((Integer) m_groupAttributes
					.getCharge());
		} else {
			chargeSpinner.setValue(null);
		}
		// Added after the initial value is set, so only later changes mark the spinner as changed.
		// The flag is never reset, so changing the value and then changing it back still counts as
		// a change.
		chargeSpinner.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				chargeSpinnerChanged = true;
			}
		});

		return typePanel;

	}

	/**
	 * Does user want to label group symbols in 3D view?
	 * 
	 * @return 1 if group symbols should be displayed, 0 otherwise
	 */
	public int isLabelSymbol() {
		// Label flags are returned as 1 or 0 rather than boolean, in the form getGroupAttributes
		// passes to the GroupAttributes label setters.
		return (m_symbol.isSelected() ? 1 : 0);
	}

	/**
	 * Does user want to label group type in 3D view?
	 * 
	 * @return 1 if group type should be displayed, 0 otherwise
	 */
	public int isLabelHybridization() {
		return (m_groupType.isSelected() ? 1 : 0);
	}

	/**
	 * Does user want to label group charge in 3D view?
	 * 
	 * @return 1 if group charge should be displayed, 0 otherwise
	 */
	public int isLabelCharge() {
		return (m_charge.isSelected() ? 1 : 0);
	}

	/**
	 * Does user want to label partial charge in 3D view?
	 * 
	 * @return 1 if partial charge should be displayed, 0 otherwise
	 */
	public int isLabelPartialCharge() {
		return (m_partialCharge.isSelected() ? 1 : 0);
	}

	/**
	 * Does user want to label group number in 3D view?
	 * 
	 * @return 1 if group number should be displayed, 0 otherwise
	 */
	public int isLabelGroupNumber() {
		return (m_groupNumber.isSelected() ? 1 : 0);
	}

	/**
	 * Does user want to label group chirality in 3D view?
	 * 
	 * @return 1 if group chirality should be displayed, 0 otherwise
	 */
	public int isLabelChirality() {
		return (m_chirality.isSelected() ? 1 : 0);
	}

	/**
	 * Does user want to label group locked state in 3D view?
	 * 
	 * @return 1 if group locked state should be displayed, 0 otherwise
	 */
	public int isLabelLocked() {
		return (m_locked.isSelected() ? 1 : 0);
	}

	/**
	 * Does user want to label group alpha label in 3D view?
	 * 
	 * @return 1 if group alpha label should be displayed, 0 otherwise
	 */
	public int isLabelAlphaNumeric() {
		return (m_alphaNumeric.isSelected() ? 1 : 0);
	}

	/**
	 * Does user want to label group PDB name in 3D view?
	 * 
	 * @return 1 if group PDB name should be displayed, 0 otherwise
	 */
	public int isLabelPDBName() {
		return (m_PDBname.isSelected() ? 1 : 0);
	}

	/**
	 * Does user want to label group sequence number in 3D view?
	 * 
	 * @return 1 if group sequence number should be displayed, 0 otherwise
	 */
	public int isLabelSequenceNumber() {
		return (m_sequenceNumber.isSelected() ? 1 : 0);
	}

	/**
	 * Set group labeling for symbol
	 * 
	 * @param labelSymbol
	 *            true if symbol should be labeled
	 */
	public void setLabelSymbol(boolean labelSymbol) {
		m_symbol.setSelected(labelSymbol);
	}

	/**
	 * Set group labeling for alpha numeric names
	 * 
	 * @param labelAlphaNumeric
	 *            true if groups should be labeled with alpha-numeric names
	 */
	public void setLabelAlphaNumeric(boolean labelAlphaNumeric) {
		m_alphaNumeric.setSelected(labelAlphaNumeric);
	}

	/**
	 * Set group labeling for group type
	 * 
	 * @param labelHybridization
	 *            true if group type should be labeled
	 */
	public void setLabelHybridization(boolean labelHybridization) {
		m_groupType.setSelected(labelHybridization);
	}

	/**
	 * Set group labeling for charge
	 * 
	 * @param labelCharge
	 *            true if charge should be labeled
	 */
	public void setLabelCharge(boolean labelCharge) {
		m_charge.setSelected(labelCharge);
	}

	/**
	 * Set group labeling for partial (or electrostatic) charge
	 * 
	 * @param labelPartialCharge
	 *            true if partial charge should be labeled
	 */
	public void setLabelPartialCharge(boolean labelPartialCharge) {
		m_partialCharge.setSelected(labelPartialCharge);
	}

	/**
	 * Set group labeling for group number
	 * 
	 * @param labelAtomNumber
	 *            true if group numbers should be labeled
	 */
	public void setLabelGroupNumber(boolean labelAtomNumber) {
		m_groupNumber.setSelected(labelAtomNumber);
	}

	/**
	 * Set group labeling for chirality
	 * 
	 * @param labelChirality
	 *            true if chirality should be labeled
	 */
	public void setLabelChirality(boolean labelChirality) {
		m_chirality.setSelected(labelChirality);
	}

	/**
	 * Set group labeling for locked state
	 * 
	 * @param labelLocked
	 *            true if locked state should be labeled
	 */
	public void setLabelLocked(boolean labelLocked) {
		m_locked.setSelected(labelLocked);
	}

	/**
	 * Set group labeling for name (i.e., PDB name)
	 * 
	 * @param labelName
	 *            true if name should be labeled
	 */
	public void setLabelPDBName(boolean labelName) {
		m_PDBname.setSelected(labelName);
	}

	/**
	 * Set group labeling for sequence number
	 * 
	 * @param labelName
	 *            true if sequence number should be labeled
	 */
	public void setLabelSequenceNumber(boolean labelName) {
		m_sequenceNumber.setSelected(labelName);
	}

	/**
	 * Should the effects of this dialog be cancelled?
	 * 
	 * @return True if effects of the dialog should not be saved
	 */
	public boolean isCancelled() {
		return m_cancelled;
	}

	/**
	 * Are groups being displayed?
	 * 
	 * @return true if groups are visible
	 */
	public boolean getDisplayGroups() {
		return this.displayGroups.isSelected();
	}

	/**
	 * Set the display groups flag
	 * 
	 * @param isSelected
	 *            true if groups should be visible; false otherwise
	 */
	public void setDisplayGroups(boolean isSelected) {
		this.displayGroups.setSelected(isSelected);
	}

	/**
	 * Get the index of the user-selected color
	 * 
	 * @return index of the user-selected color
	 */
	public int getColorIndex() {
		return this.colorCombo.getSelectedIndex();
	}

	/**
	 * Action listener for the color by radio buttons
	 */
	private class ColorByActionListener implements ActionListener {
		/**
		 * Set options based on which button is selected
		 * 
		 * @param e
		 *            the action event
		 */
		public void actionPerformed(ActionEvent e) {
			// Keeps the color combo usable only while specificColorButton is selected, matching
			// the initial state createColorTab sets.
			GroupAttributesDialog.this.colorCombo.setEnabled(GroupAttributesDialog.this.specificColorButton.isSelected());
		}
	}
}
