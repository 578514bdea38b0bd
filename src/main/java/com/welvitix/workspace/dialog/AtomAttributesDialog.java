/*
 * Modal dialog that edits a working AtomAttributes instance for the atoms selected in a chemical
 * sample window, across Type, Color, Shape and Label tabs. The constructor loads each control from
 * the attributes, builds the tabs and lastly calls showOptions, which lazily creates the sphere,
 * polyhedra and blank option panels; several readers depend on controls that only exist after that
 * call. On OK the Shape tab fields are validated, then getAtomAttributesFromDialogControls writes
 * every control back into the working instance, encoding radio choices as small integer codes that
 * mirror the decoding done when the tabs are built. Make Default applies and saves the same values
 * without closing the dialog.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.AtomAttributes;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ElementChoice;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.ui.CACheComboBox;
import com.welvitix.ui.ChargeSpinner;
import com.welvitix.ui.ColorCombo;
import com.welvitix.ui.ElementCombo;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.ui.HybridizationCombo;
import com.welvitix.workspace.ChemicalSampleChildWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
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
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AtomAttributesDialog extends JDialog
{
	/**
	 * Starts true so that any way of closing other than OK or Make Default reports as cancelled;
	 * only those two handlers set it to false.
	 */
	private boolean m_cancelled = true;
	/**
	 * Label tab checkboxes; the constructor seeds them from the passed attributes and
	 * getAtomAttributesFromDialogControls reads them back as 1 or 0 flags.
	 */
	JCheckBox m_symbol = new JCheckBox(ResourceManager
			.getResource("ATOMIC_SYMBOL"));
	JCheckBox m_labelHybridization = new JCheckBox(ResourceManager
			.getResource("HYBRIDIZATION"));
	JCheckBox m_charge = new JCheckBox(ResourceManager
			.getResource("CHARGE"));
	JCheckBox m_partialCharge = new JCheckBox(ResourceManager
			.getResource("property_pchrg"));
	JCheckBox m_atomNumber = new JCheckBox(ResourceManager
			.getResource("ATOM_NUMBER"));
	JCheckBox m_chirality = new JCheckBox(ResourceManager
			.getResource("CARBON_CHIRALITY"));
	JCheckBox m_locked = new JCheckBox(ResourceManager
			.getResource("LOCKED_STATE"));
	JCheckBox m_alphaNumeric = new JCheckBox(ResourceManager
			.getResource("ALPHA_LABEL"));
	JCheckBox m_name = new JCheckBox(ResourceManager
			.getResource("NAME"));

	/**
	 * Working instance that every edit is written into; the object passed to the constructor is
	 * only read. Returned by getAtomAttributes.
	 */
	AtomAttributes m_atomAttributes = null;

	/**
	 * Color-by group; getColorBy encodes elementButton 0, polarityButton 1, specificColorButton 2,
	 * lastColorButton 3, temperatureButton 4, and createColorTab decodes the same codes.
	 */
	private ButtonGroup m_colorBy;
	private JRadioButton elementButton;
	private JRadioButton polarityButton;
	private JRadioButton lastColorButton;
	private JRadioButton specificColorButton;
	/**
	 * Enabled only while specificColorButton is selected; its selected index is stored as the
	 * color index.
	 */
	private ColorCombo colorCombo;
	private JRadioButton temperatureButton;
	/**
	 * Shape group encoded by getShapeType as spheres 0, coordination 1, none 3.
	 */
	ButtonGroup m_atomShape;
	private JRadioButton spheres;
	private JRadioButton coordination;
	private JRadioButton none;
	/**
	 * Sphere style group, created lazily in showSphereOptions; getShapeOptions encodes shaded 0 (3
	 * with semitransparent), wireframe 1, dotted 2.
	 */
	ButtonGroup m_atomOptions;
	private JRadioButton shaded;
	private JCheckBox semitransparent;
	private JRadioButton wireframe;
	private JRadioButton dotted; 
	private ButtonGroup m_textColor;
	private JRadioButton atomColorButton;
	private JRadioButton textColor;
	/**
	 * The scale combo and scale field are created in showSphereOptions, so they are null until the
	 * first showOptions call; isShapeTabValid guards against the null field.
	 */
	private CACheComboBox scale;
	private JTextField m_scaleDistance;
	/**
	 * Created in showPolyOptions, so null until the first showOptions call.
	 */
	private JTextField m_polyhedraScale;
	private JCheckBox displayAtoms;
	/**
	 * Titled box that holds the three option panels; showOptions shows the panel matching the
	 * chosen shape and hides the others.
	 */
	private Box m_ShapeOptions = null;
	private GriddedPanel m_SphereOptions = null;
	private GriddedPanel m_PolyOptions = null;
	private JPanel m_BlankOptions = null;
	ElementCombo elements;
	HybridizationCombo hybridzationCombo;
	ChargeSpinner chargeSpinner;
	/**
	 * Set by the spinner's change listener, which is attached after the initial value is loaded,
	 * so only a user edit sets it; while false the charge is saved as the unspecified sentinel
	 * -100000.
	 */
	private boolean chargeSpinnerChanged = false;
	private ChemicalSampleChildWindow m_parentWindow;

	/**
	 * Shared minimum size for the sphere, polyhedra and blank option panels.
	 */
	private static Dimension kMinimumPanelSize = new Dimension(370, 100);

	public AtomAttributesDialog(ChemicalSampleChildWindow parentWindow,
			AtomAttributes atomAttributes)
	{
		// Modal dialog owned by the child window's own parent window.
		super(parentWindow.getParentWindow(), 
				ResourceManager.getResource("ATOM_ATTRIBUTES_DIALOG"), true);
		setSize(440, 360);
		setResizable(true);

		m_parentWindow = parentWindow;
		m_atomAttributes = new AtomAttributes(atomAttributes);

		// Stays false when there is no chemical sample, which disables OK below without showing
		// the message; the message is shown only when a sample exists but has no selection.
		boolean hasSelectedAtoms = false;
		ChemicalSample chemicalSample = 
				m_parentWindow.getChemicalSample();
		if (chemicalSample != null)
		{
			Atoms atoms = chemicalSample.getAtomsTable();
			if (atoms != null)
			{
				hasSelectedAtoms = atoms.hasUserSelectedObjects();
			}
			if (!hasSelectedAtoms)
			{
				JOptionPane
						.showMessageDialog(
				                  m_parentWindow, 
				                  ResourceManager.getResource(
				                		  		"NO_ATOMS_SELECTED"));
			}
		}

		// Label checkboxes are seeded from the passed attributes, while every other tab reads from
		// the working instance m_atomAttributes.
		setLabelAlphaNumeric(atomAttributes.isLabelAlphaNumeric());
		setLabelSymbol(atomAttributes.isLabelSymbol());
		setLabelCharge(atomAttributes.isLabelCharge());
		setLabelChirality(atomAttributes.isLabelChirality());
		setLabelHybridization(atomAttributes.isLabelHybridization());
		setLabelLocked(atomAttributes.isLabelLocked());
		setLabelName(atomAttributes.isLabelName());
		setLabelAtomNumber(atomAttributes.isLabelAtomNumber());
		setLabelPartialCharge((atomAttributes.isLabelPartialCharge()));

		// All four panels are built even when the Type tab is not shown, because
		// getAtomAttributesFromDialogControls reads the element, hybridization and charge controls
		// unconditionally.
		JPanel typePanel = createTypeTab();
		JPanel colorPanel = createColorTab();
		JPanel shapePanel = createShapePanel();
		JPanel labelPanel = createLabelPanel();

		JTabbedPane tp = new JTabbedPane(JTabbedPane.TOP);
		// The Type tab is hidden for a write-locked sample but shown when there is no sample at
		// all.
		if (chemicalSample != null)
		{
			if (!chemicalSample.isWriteLocked())
			{
				tp.addTab(ResourceManager.getResource("TYPE"), typePanel);
			}
		}
		else
		{
			tp.addTab(ResourceManager.getResource("TYPE"), typePanel);
		}
		tp.addTab(ResourceManager.getResource("COLOR"), colorPanel);
		tp.addTab(ResourceManager.getResource("SHAPE"), shapePanel);
		tp.addTab(ResourceManager.getResource("LABEL"), labelPanel);

		displayAtoms = new JCheckBox(
		    ResourceManager.getResource("DISPLAY_ATOMS"));
		displayAtoms.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
		displayAtoms.setSelected(m_atomAttributes.isVisible());
		JPanel vbp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton makeDefault = new JButton(ResourceManager
				.getResource("BUTTON_MAKEDEFAULT"));
		makeDefault.addActionListener(new ActionListener()
		{
			@Override
            public void actionPerformed(ActionEvent evt)
			{
				// Make Default reads the controls, applies them to the sample and saves them as
				// preferences, but leaves the dialog open. It skips isShapeTabValid, so an
				// unparsable scale field keeps the stored factor through getValueFromField.
				getAtomAttributesFromDialogControls();
				m_atomAttributes.setIsVisible(true);
				// Override visible flag to put values into table
				m_atomAttributes.setInChemicalSample(m_parentWindow
						.getChemicalSample(), m_parentWindow.getWindowPartRef(), false);
				// The preference holds the attributes' string form, which includes the forced
				// visibility.
				WELVITIXPreferences.setAtomAttributes(m_atomAttributes.toString());
				// Marks the dialog as not cancelled while it stays open; pressing Cancel
				// afterwards sets the flag back to true.
				m_cancelled = false;
			}
		});
		vbp.add(makeDefault);
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				m_cancelled = true;
				dispose();
			}
		});
		buttonPanel.add(cancel);
		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		this.getRootPane().setDefaultButton(ok);
		ok.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// On an invalid Shape field an error box is shown and the dialog stays open with
				// nothing written to the working instance.
				if (isShapeTabValid()) {
					m_cancelled = false;
					// Controls are read into the working instance before dispose; because the
					// dialog is modal, code that showed it resumes after dispose and can then read
					// isCancelled and getAtomAttributes.
					getAtomAttributesFromDialogControls();
					dispose();
				}
			}
		});
		buttonPanel.add(ok);
		// With nothing selected OK is disabled and the Enter key triggers Cancel instead.
		if (!hasSelectedAtoms)
		{
			ok.setEnabled(false);
			this.getRootPane().setDefaultButton(cancel);
		}
		vbp.add(buttonPanel);

		tp.setBorder(new EmptyBorder(new Insets(10, 10, 0, 10)));
		Box bottom = Box.createHorizontalBox();
		bottom.add(displayAtoms);
		bottom.add(vbp);
		bottom.setBorder(new EmptyBorder(new Insets(7, 10, 10, 10)));

		getContentPane().add(tp, BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		
		if (!hasSelectedAtoms) // make sure that one shape is checked.
		{
			// Forcing spheres means the showOptions call below reveals the sphere options panel.
			spheres.setSelected(true);
		}

		// Must run last: it builds the sphere panel first, whose preferred size the polyhedra and
		// blank panels copy, and it creates the style buttons, scale combo and scale field that
		// getShapeOptions and getAtomAttributesFromDialogControls read.
		showOptions(spheres.isSelected(), coordination.isSelected(),
				none.isSelected());
	}
	
	/**
	 *  Validate the fields in the Shape tab.
	 *  Shows error dialog if needed.
	 *  
	 */
	private boolean isShapeTabValid() {
		
		// Fixed specific number, type double, non-negative
		if (spheres.isSelected() && m_scaleDistance != null) {
			// Only the field for the currently selected shape is checked, and a blank field
			// passes; getValueFromField later keeps the stored factor for it.
			String string = m_scaleDistance.getText().trim();
			if (string.length() > 0) {
				try {
					// Parse failures and out-of-range values share one catch, so "abc" and "-1.5"
					// both show the same error and return false, while "0" passes.
					Double value = Util.parseDouble(string);
					// Non-negative
					if (value < 0.0)
						throw new NumberFormatException();
				} catch (NumberFormatException e) {
					String errorMessage = "Sphere Scale Factor field in Shape tab has incorrect value." +
										System.lineSeparator() +
										"Please enter a positive number.";
					JOptionPane.showMessageDialog(this, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				
			}
		}
		
		// Fixed specific number, type double, 0 <= value <= 1000
		if (coordination.isSelected() && m_polyhedraScale != null) {
			String string = m_polyhedraScale.getText().trim();
			if (string.length() > 0) {
				try {
					// The range is inclusive: "0" and "1000" pass, "1000.5" fails.
					Double value = Util.parseDouble(string);
					// Range check
					if (value < 0.0 || value > 1000.0)
						throw new NumberFormatException();
				} catch (NumberFormatException e) {
					String errorMessage = "Polyhedra Scale Factor field in Shape tab has incorrect value." +
										System.lineSeparator() +
										"Please enter a number between 0 and 1000.";
					JOptionPane.showMessageDialog(this, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				
			}
		}
		// Other values in Shape tab do not need validation
		return true;
	}
	
	/**
	 * Copies every control into m_atomAttributes and returns it; relies on showOptions having
	 * already created the shape option controls. Radio choices are turned into codes by the
	 * getShapeType, getShapeOptions, getColorBy and getColorLabelWith helpers.
	 */
	private AtomAttributes getAtomAttributesFromDialogControls()
	{
		m_atomAttributes.setLabelAlphaNumeric(isLabelAlphaNumeric());
		m_atomAttributes.setLabelSymbol(isLabelSymbol());
		m_atomAttributes.setLabelCharge(isLabelCharge());
		m_atomAttributes.setLabelChirality(isLabelChirality());
		m_atomAttributes.setLabelHybridization(isLabelHybridization());
		m_atomAttributes.setLabelLocked(isLabelLocked());
		m_atomAttributes.setLabelName(isLabelName());
		m_atomAttributes.setLabelAtomNumber(isLabelAtomNumber());
		m_atomAttributes.setLabelPartialCharge(isLabelPartialCharge());

		m_atomAttributes.setColorAtomsBy(getColorBy());
		m_atomAttributes.setColorIndex(getColorIndex());
		m_atomAttributes.setColorLabelWith(getColorLabelWith());
		// Scale-by is stored as the combo's raw index, the same value showSphereOptions uses to
		// select it.
		m_atomAttributes.setScaleBy(scale.getSelectedIndex());
		// A blank or unparsable field keeps whatever factor was loaded into the working instance.
		m_atomAttributes.setScaleFactor(getValueFromField(
				m_scaleDistance, m_atomAttributes.getScaleFactor()));
		m_atomAttributes.setShapeType(getShapeType());
		m_atomAttributes.setSphereType(getShapeOptions());
		m_atomAttributes.setIsVisible(displayAtoms.isSelected());

		// A cleared element combo returns null here and leaves the element loaded from the passed
		// attributes unchanged.
		ElementChoice selectedElement = elements.getSelectedElement();
		if (selectedElement != null)
		{
			m_atomAttributes.setElement(selectedElement.getAtomicNumber());
		}
		// Three outcomes: an edited spinner with numeric text stores that charge, an edited
		// spinner with blank text keeps the loaded charge, and an unedited spinner stores -100000,
		// which createTypeTab shows as blank because it is not above -99999.
		if (chargeSpinnerChanged)
		{
			String value = (String)chargeSpinner.getValue();
			if (value != null)
			{
				value = value.trim();
				if (value.length() > 0)
				{
					// The trimmed text is parsed as an int, so " -1 " stores -1.
					int aCharge = Integer.parseInt(value);
					m_atomAttributes.setCharge(aCharge);
				}
			}
		}
		else
		{
			// charge left unspecified
			m_atomAttributes.setCharge(-100000);
		}
		m_atomAttributes.setHybridization(hybridzationCombo.getSelectedNameID());
		// Same fallback as the sphere scale: blank or unparsable text keeps the loaded polyhedra
		// factor.
		m_atomAttributes.setPolyhedraScaleFactor(getValueFromField(
				m_polyhedraScale, m_atomAttributes.getPolyhedraScaleFactor()));
		return m_atomAttributes;
	}
	
	/**
	 *  Get the field value trying to return a non-default value as a Double.
	 */
	private Double getValueFromField(JTextField textField, double defaultValue) {
		if (textField != null) {
			String string = textField.getText().trim();
			if (string.length() > 0) {
				try {
					return Util.parseDouble(string);
				} catch (NumberFormatException e) {
					return defaultValue;
				}	
			}
		}
		return defaultValue;
	}

	/**
	 * Returns -1 when no shape is selected. createShapePanel reads both 0 and 2 as spheres, but
	 * this method only ever writes 0 for them.
	 */
	private int getShapeType()
	{
		if (spheres.isSelected())
		{
			return 0;
		}
		if (coordination.isSelected())
		{
			return 1;
		}
		if (none.isSelected())
		{
			return 3;
		}
		return -1;
	}

	/**
	 * Semitransparent only counts together with shaded, giving 3. With no style selected the
	 * result is 0, the same code as plain shaded.
	 */
	private int getShapeOptions()
	{
		if (shaded.isSelected())
		{
			if (semitransparent.isSelected())
				return 3;
			return 0;
		}
		if (wireframe.isSelected())
		{
			return 1;
		}
		if (dotted.isSelected())
		{
			return 2;
		}
		return 0;
	}

	/**
	 * Buttons are tested in this order, but the codes are not sequential: specificColorButton is 2
	 * and lastColorButton is 3, matching createColorTab. The result is -1 when no button is
	 * selected, which happens when the stored code was out of range.
	 */
	private int getColorBy()
	{
		if (elementButton.isSelected())
		{
			return 0;
		}
		if (polarityButton.isSelected())
		{
			return 1;
		}
		if (lastColorButton.isSelected())
		{
			return 3;
		}
		if (specificColorButton.isSelected())
		{
			return 2;
		}
		if (temperatureButton.isSelected())
		{
			return 4;
		}
		return -1;
	}

	/**
	 * 0 means atom color and 1 text color; with neither selected it falls back to 0.
	 */
	private int getColorLabelWith()
	{
		if (atomColorButton.isSelected())
		{
			return 0;
		}
		if (textColor.isSelected())
		{
			return 1;
		}
		return 0;
	}

	/**
	 * Stacks the nine label checkboxes vertically in a fixed order.
	 */
	private JPanel createLabelPanel()
	{
		JPanel labelPanel = new JPanel();
		Box buttonList = Box.createVerticalBox();
		buttonList.add(m_symbol);
		buttonList.add(m_labelHybridization);
		buttonList.add(m_charge);
		buttonList.add(m_partialCharge);
		buttonList.add(m_atomNumber);
		buttonList.add(m_chirality);
		buttonList.add(m_locked);
		buttonList.add(m_alphaNumeric);
		buttonList.add(m_name);

		labelPanel.add(buttonList, BorderLayout.NORTH);

		return labelPanel;
	}

	/**
	 * Builds the shape radio buttons and an empty options box; the option panels are added to that
	 * box later by showOptions. Selection starts at spheres so one shape is always chosen, then a
	 * stored code of 0 or 2 keeps spheres, 1 picks coordination and any other non-negative code
	 * picks none; a negative code keeps spheres.
	 */
	private JPanel createShapePanel()
	{
		GriddedPanel shapePanel = new GriddedPanel();

		Box generalPanel = Box.createVerticalBox();
		spheres = new JRadioButton(
				ResourceManager.getResource("SPHERES_LABEL"));
		coordination = new JRadioButton(ResourceManager
				.getResource("COORDINATION_POLYHEDRA"));
		none = new JRadioButton(
				ResourceManager.getResource("NONE"));
		m_atomShape = new ButtonGroup();
		m_atomShape.add(spheres);
		m_atomShape.add(coordination);
		m_atomShape.add(none);

		// Each shape button swaps which options panel is visible.
		spheres.addActionListener(new AtomShapeSpheresListener());
		coordination.addActionListener(new AtomShapePolyListener());
		none.addActionListener(new AtomShapeNoneListener());

		boolean options[] =
		{ false, false, false, true };

		ButtonModel selectedButton = null;
		m_atomShape.setSelected(spheres.getModel(), true);
		int shapeType = m_atomAttributes.getShapeType();
		if (shapeType > -1)
		{
			switch (shapeType)
			{

			case 0: // spheres
			case 2:
				selectedButton = spheres.getModel();
				options[0] = true;
				break;
			case 1:
				selectedButton = coordination.getModel();
				options[1] = true;
				break;
			default:
				selectedButton = none.getModel();
				options[3] = true;
				break;
			}

			m_atomShape.setSelected(selectedButton, true);
		}

		generalPanel.add(spheres);
		generalPanel.add(coordination);
		generalPanel.add(none);

		m_ShapeOptions = Box.createHorizontalBox();
		m_ShapeOptions.setBorder(new TitledBorder(new EtchedBorder(),
		    ResourceManager.getResource("SHAPE_OPTIONS_BORDER")));

		shapePanel.addComponent(generalPanel, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL);
		shapePanel.addComponent(m_ShapeOptions, 2, 1, 2, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE);
		shapePanel.setMinimumSize(new Dimension(350, 240));
		shapePanel.setPreferredSize(new Dimension(350, 240));

		return shapePanel;
	}

	/**
	 * Builds the sphere panel only on the first call, loading style, scale-by and scale factor
	 * from the working attributes; later calls just toggle its visibility.
	 */
	private void showSphereOptions(boolean visible)
	{
		if (m_SphereOptions == null)
		{
			m_SphereOptions = new GriddedPanel();

			m_SphereOptions.setMinimumSize(kMinimumPanelSize);

			Box left = Box.createVerticalBox();

			ActionListener sphereOptionListener = new ShapeOptionsListener();

			shaded = new JRadioButton(ResourceManager
					.getResource("SHADED_SPHERES"));
			shaded.addActionListener(sphereOptionListener);
			left.add(shaded);

			// Not part of the style button group; its left margin is widened by 10 so it sits
			// indented beneath the shaded option.
			semitransparent = new JCheckBox("semitransparent");
			Insets ins = semitransparent.getMargin();
			semitransparent.setMargin(new Insets(
					ins.top, ins.left + 10, ins.bottom, ins.right));
			left.add(semitransparent);

			wireframe = new JRadioButton(ResourceManager
					.getResource("WIREFRAME_SPHERES"));
			wireframe.addActionListener(sphereOptionListener);
			left.add(wireframe);

			dotted = new JRadioButton(
			          ResourceManager.getResource("DOTTED_SPHERES"));
			dotted.addActionListener(sphereOptionListener);
			left.add(dotted);

			m_atomOptions = new ButtonGroup();
			m_atomOptions.add(shaded);
			m_atomOptions.add(wireframe);
			m_atomOptions.add(dotted);

			// Decodes the style code written by getShapeOptions. doClick is used instead of
			// setSelected so ShapeOptionsListener runs and sets the semitransparent enabled state;
			// for code 3 the checkbox is ticked after the click because the click only enables it.
			// A negative code leaves no style selected.
			int sphereType = m_atomAttributes.getSphereType();
			if (sphereType > -1)
			{
				switch (sphereType)
				{
				case 0:
					shaded.doClick();
					break;
				case 3:
					shaded.doClick();
					semitransparent.setSelected(true);
					break;
				case 1:
					wireframe.doClick();
					break;
				case 2:
					dotted.doClick();
					break;
				default:
					none.doClick();
					break;
				}
			}

			m_SphereOptions.add(left);

			GriddedPanel right = new GriddedPanel();

			right.setBorder(new TitledBorder(new EtchedBorder(),
		      ResourceManager.getResource("SCALE_SPHERES_BORDER")));

			scale = new CACheComboBox("SCALE_MODEL");
			int selectedIndex = m_atomAttributes.getScaleBy();
			// The stored scale-by value is used directly as the combo index.
			scale.setSelectedIndex(selectedIndex);
			right.addComponent(scale, 1, 1, 3, 1);
			right.addComponent(new JLabel(ResourceManager
			          .getResource("DISPLAYED_AS")), 2, 1, 1, 1);

			m_scaleDistance = new JTextField();

			m_scaleDistance.setColumns(6);
			right.addAnchoredComponent(m_scaleDistance, 2, 2, 1, 1,
			          GridBagConstraints.WEST);
			right.addAnchoredComponent(new JLabel(ResourceManager
			          .getResource("ANGSTROM_LABEL")), 2, 3, 1, 1,
			          GridBagConstraints.WEST);

			// A null factor leaves the field blank, which isShapeTabValid accepts and
			// getValueFromField treats as keeping the current factor.
			Double scaleFactor = m_atomAttributes.getScaleFactor();

			if (scaleFactor != null)
			{
				m_scaleDistance.setText(scaleFactor.toString());
			}

			m_SphereOptions.add(right);

			m_ShapeOptions.add(m_SphereOptions);
		}

		m_SphereOptions.setVisible(visible);
	}

	/**
	 * Built only once; must run after showSphereOptions because it copies the sphere panel's
	 * preferred size, keeping the options box's preferred size constant as panels swap.
	 */
	private void showPolyOptions(boolean visible)
	{
		if (m_PolyOptions == null)
		{
			m_PolyOptions = new GriddedPanel();
			m_PolyOptions.setMinimumSize(kMinimumPanelSize);
			m_PolyOptions.setPreferredSize(m_SphereOptions
					.getPreferredSize());

			m_polyhedraScale = new JTextField();
			m_polyhedraScale.setColumns(6);
			// Initial text is the stored factor in Double.toString form, for example 1.0 shows as
			// "1.0".
			m_polyhedraScale.setText(Double.toString(
					m_atomAttributes.getPolyhedraScaleFactor()));

			m_PolyOptions.addAnchoredComponent(new JLabel(
		          "Polyhedra Scale Factor: "), 1, 1, 1, 1, GridBagConstraints.WEST);
			m_PolyOptions.addAnchoredComponent(m_polyhedraScale, 1, 2, 1, 1,
		          GridBagConstraints.EAST);

			m_ShapeOptions.add(m_PolyOptions);
		}

		m_PolyOptions.setVisible(visible);
	}

	/**
	 * Empty placeholder shown for the none shape, sized like the sphere panel; it also depends on
	 * showSphereOptions having run first.
	 */
	private void showBlankOptions(boolean visible)
	{
		if (m_BlankOptions == null)
		{
			m_BlankOptions = new JPanel();
			m_BlankOptions.setMinimumSize(kMinimumPanelSize);
			m_BlankOptions.setPreferredSize(m_SphereOptions
					.getPreferredSize());
			m_ShapeOptions.add(m_BlankOptions);
		}

		m_BlankOptions.setVisible(visible);
	}

	/**
	 * Call order matters: the sphere panel must exist before the other two read its preferred
	 * size.
	 */
	private void showOptions(boolean sphere, boolean poly, boolean none)
	{
		showSphereOptions(sphere);
		showPolyOptions(poly);
		showBlankOptions(none);
	}

	/**
	 * Builds the color-by group with the color combo and the label color group, decoding the
	 * stored codes into button selections and setting the combo's enabled state to match.
	 */
	private JPanel createColorTab()
	{
		JPanel colorPanel = new JPanel(new GridBagLayout());
		GridBagConstraints mainConstraints = new GridBagConstraints();
		mainConstraints.gridx = 0;
		mainConstraints.gridy = GridBagConstraints.RELATIVE;

		JPanel atomsByPanel = new JPanel(new GridBagLayout());
		atomsByPanel.setBorder(new TitledBorder(new EtchedBorder(),
		    ResourceManager.getResource("COLOR_BY_BORDER")));

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 2;
		constraints.gridx = 0;

		elementButton = new JRadioButton(
		          ResourceManager.getResource("ELEMENT"));
		polarityButton = new JRadioButton(ResourceManager
		          .getResource("PARTIAL_CHARGE"));
		lastColorButton = new JRadioButton(ResourceManager
		          .getResource("LAST_RESIDUE"));
		specificColorButton = new JRadioButton(ResourceManager
		          .getResource("SPECIFIC_COLOR"));
		temperatureButton = new JRadioButton(ResourceManager
		          .getResource("property_tempFactor"));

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
		Color[] userColors = DataDictionary.getInstance().getColorPalette();
		colorCombo = new ColorCombo(userColors);
		// The combo index is loaded from the stored color index regardless of whether the combo
		// ends up enabled.
		colorCombo.setSelectedIndex(m_atomAttributes.getColorIndex());

		ButtonModel selectedButton = elementButton.getModel();
		switch (m_atomAttributes.getColorAtomsBy())
		{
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
		// An unknown code leaves every color-by button unselected, so getColorBy returns -1 unless
		// the user picks one.
		default:
			selectedButton = null;
			colorCombo.setEnabled(false);
			break;
		}

		if (selectedButton == null)
		{
			m_colorBy.setSelected(elementButton.getModel(), false);
			m_colorBy.setSelected(polarityButton.getModel(), false);
			m_colorBy.setSelected(lastColorButton.getModel(), false);
			m_colorBy.setSelected(specificColorButton.getModel(), false);
			m_colorBy.setSelected(temperatureButton.getModel(), false);
		}
		else
		{
			m_colorBy.setSelected(selectedButton, true);
		}

		// Rows 0 to 2 and 4 hold single buttons spanning two columns; row 3 pairs
		// specificColorButton with the combo in the second column.
		constraints.gridy = 0;
		atomsByPanel.add(elementButton, constraints);
		constraints.gridy = 1;
		atomsByPanel.add(polarityButton, constraints);
		constraints.gridy = 2;
		atomsByPanel.add(lastColorButton, constraints);
		constraints.gridy = 4;
		atomsByPanel.add(temperatureButton, constraints);

		constraints.gridwidth = 1;
		constraints.gridx = 0;
		constraints.gridy = 3;
		atomsByPanel.add(specificColorButton, constraints);
		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		atomsByPanel.add(colorCombo, constraints);

		colorPanel.add(atomsByPanel, mainConstraints);

		Box labelWithPanel = Box.createVerticalBox();
		labelWithPanel.setBorder(new TitledBorder(new EtchedBorder(), 
				ResourceManager.getResource("COLOR_LABEL_BORDER")));

		atomColorButton = new JRadioButton(ResourceManager
		          .getResource("ATOM_COLOR"));
		textColor = new JRadioButton(ResourceManager.getResource("TEXT_COLOR"));

		m_textColor = new ButtonGroup();
		m_textColor.add(atomColorButton);
		m_textColor.add(textColor);
		// Any label color code other than 0, including out-of-range ones, selects textColor.
		selectedButton = textColor.getModel();
		switch (m_atomAttributes.getColorLabelWith())
		{
		case 0:
			selectedButton = atomColorButton.getModel();
			break;
		case 1:
			selectedButton = textColor.getModel();
			break;
		default:
			selectedButton = textColor.getModel();
			break;
		}
		m_textColor.setSelected(selectedButton, true);

		labelWithPanel.add(atomColorButton);
		labelWithPanel.add(textColor);

		mainConstraints.fill = GridBagConstraints.HORIZONTAL;
		colorPanel.add(labelWithPanel, mainConstraints);

		return colorPanel;
	}

	/**
	 * Lays out element, hybridization and charge controls in a single column, each label above its
	 * control.
	 */
	private JPanel createTypeTab()
	{
		JPanel typePanel = new JPanel(new GridBagLayout());
		
		Insets upperInsets = new Insets(5, 5, 5, 5);
		Insets lowerInsets = new Insets(0, 5, 5, 5);
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = GridBagConstraints.RELATIVE;	
		constraints.insets = upperInsets;
		
		typePanel.add(new JLabel(ResourceManager
				.getResource("ELEMENT_LABEL")), constraints);
		elements = new ElementCombo(this);
		int atomicNumber = m_atomAttributes.getElement();
		// A non-positive atomic number clears the combo, and getAtomAttributesFromDialogControls
		// then leaves the element unchanged.
		if (atomicNumber > 0)
		{
			elements.selectElement(new ElementChoice(atomicNumber));
		}
		else
		{
			elements.clearElementSelection();
		}
		constraints.insets = lowerInsets;
		typePanel.add(elements, constraints);
		
		constraints.insets = upperInsets;
		typePanel.add(new JLabel(ResourceManager
				.getResource("HYBRIDIZATION_LABEL")), constraints);
		hybridzationCombo = new HybridizationCombo();
		NameID hybridization = m_atomAttributes.getHybridization();
		hybridzationCombo.selectItem(hybridization);
		constraints.insets = lowerInsets;
		typePanel.add(hybridzationCombo, constraints);
		
		// Add spinner numeric element widgets to a horizontal panel to fill the width of the constraint area
		JLabel chargeLabel = new JLabel(ResourceManager.getResource("CHARGE_LABEL"));
		
		chargeSpinner = new ChargeSpinner();
		// Pairs with the -100000 sentinel written by getAtomAttributesFromDialogControls: a value
		// above -99999, such as -2, is shown, otherwise the spinner starts blank.
		if (m_atomAttributes.getCharge() > -99999)
			chargeSpinner.setValue(m_atomAttributes.getCharge());
		else
			chargeSpinner.setValue(null);

		// Attached after the initial setValue, so loading the value does not count as an edit.
		chargeSpinner.addChangeListener(new ChangeListener()
		{
			@Override
            public void stateChanged(ChangeEvent e)
			{
				chargeSpinnerChanged = true;
			}
		});
		
		Box b = Box.createHorizontalBox();
		b.add(chargeLabel);
		b.add(Box.createHorizontalStrut(3));
		b.add(chargeSpinner);
		constraints.insets = upperInsets;
		typePanel.add(b, constraints);

		return typePanel;
	}

	/**
	 * The label readers return 1 or 0 rather than a boolean, the form the working attributes'
	 * label setters take.
	 */
	private int isLabelSymbol()
	{
		return (m_symbol.isSelected() ? 1 : 0);
	}

	private int isLabelHybridization()
	{
		return (m_labelHybridization.isSelected() ? 1 : 0);
	}

	private int isLabelCharge()
	{
		return (m_charge.isSelected() ? 1 : 0);
	}

	private int isLabelPartialCharge()
	{
		return (m_partialCharge.isSelected() ? 1 : 0);
	}

	private int isLabelAtomNumber()
	{
		return (m_atomNumber.isSelected() ? 1 : 0);
	}

	private int isLabelChirality()
	{
		return (m_chirality.isSelected() ? 1 : 0);
	}

	private int isLabelLocked()
	{
		return (m_locked.isSelected() ? 1 : 0);
	}

	private int isLabelAlphaNumeric()
	{
		return (m_alphaNumeric.isSelected() ? 1 : 0);
	}

	private int isLabelName()
	{
		return (m_name.isSelected() ? 1 : 0);
	}

	/**
	 * The label setters take the booleans read from the passed attributes in the constructor.
	 */
	private void setLabelSymbol(boolean labelSymbol)
	{
		m_symbol.setSelected(labelSymbol);
	}

	private void setLabelAlphaNumeric(boolean labelAlphaNumeric)
	{
		m_alphaNumeric.setSelected(labelAlphaNumeric);
	}

	private void setLabelHybridization(boolean labelHybridization)
	{
		m_labelHybridization.setSelected(labelHybridization);
	}

	private void setLabelCharge(boolean labelCharge)
	{
		m_charge.setSelected(labelCharge);
	}

	private void setLabelPartialCharge(boolean labelPartialCharge)
	{
		m_partialCharge.setSelected(labelPartialCharge);
	}

	private void setLabelAtomNumber(boolean labelAtomNumber)
	{
		m_atomNumber.setSelected(labelAtomNumber);
	}

	private void setLabelChirality(boolean labelChirality)
	{
		m_chirality.setSelected(labelChirality);
	}

	private void setLabelLocked(boolean labelLocked)
	{
		m_locked.setSelected(labelLocked);
	}

	private void setLabelName(boolean labelName)
	{
		m_name.setSelected(labelName);
	}

	/**
	 * True unless OK or Make Default was the last of OK, Make Default and Cancel to be pressed.
	 */
	public boolean isCancelled()
	{
		return m_cancelled;
	}

	/**
	 * Raw combo index, stored even while the combo is disabled.
	 */
	private int getColorIndex()
	{
		return colorCombo.getSelectedIndex();
	}

	/**
	 * Registered on every color-by button, so the combo is usable only while specificColorButton
	 * is the choice.
	 */
	private class ColorByActionListener implements ActionListener
	{
		@Override
        public void actionPerformed(ActionEvent e)
		{
			colorCombo.setEnabled(specificColorButton.isSelected());
		}
	}

	/**
	 * Returns the working instance; after Cancel it still holds the loaded values, or whatever
	 * Make Default last applied.
	 */
	public AtomAttributes getAtomAttributes()
	{
		return m_atomAttributes;
	}

	/**
	 * Shows only the sphere options panel.
	 */
	private class AtomShapeSpheresListener implements ActionListener
	{
		@Override
        public void actionPerformed(ActionEvent e)
		{
			showOptions(true, false, false);
		}
	}

	/**
	 * Shows only the polyhedra options panel.
	 */
	private class AtomShapePolyListener implements ActionListener
	{
		@Override
        public void actionPerformed(ActionEvent e)
		{
			showOptions(false, true, false);
		}
	}

	/**
	 * Shows only the blank placeholder panel.
	 */
	private class AtomShapeNoneListener implements ActionListener
	{

		@Override
        public void actionPerformed(ActionEvent e)
		{
			showOptions(false, false, true);
		}
	}

	/**
	 * Registered on the three style buttons; semitransparent is enabled only with shaded and is
	 * unticked whenever another style is chosen.
	 */
	private class ShapeOptionsListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			semitransparent.setEnabled(shaded.isSelected());
			if (! shaded.isSelected())
				semitransparent.setSelected(false);
		}

	}
}
