/*
 * Modal dialog that edits one BondAttributes object in place through Type, Color and Shape tabs
 * plus a display-bonds checkbox. The constructor stores the attributes first, then the three
 * create methods build the control fields and load each one from the attributes' current values.
 * OK checks the distance text, copies every control back into the same object through
 * getBondAttributesFromDialog, clears the cancelled flag and closes. Make Default runs the same
 * copy and also publishes the result as the default and saves it to preferences, but leaves the
 * dialog open. Callers read isCancelled once the modal dialog has closed.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.BondAttributes;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.ui.BondTypeCombo;
import com.welvitix.ui.CACheComboBox;
import com.welvitix.ui.ColorCombo;
import com.welvitix.ui.GriddedPanel;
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

public class BondAttributesDialog extends JDialog
{
    private ChemicalSampleChildWindow m_parentWindow = null;
    /**
     * Starts true, so closing the window by any route other than OK or Make Default reads as
     * cancelled; Cancel sets it back to true even after Make Default.
     */
    private boolean m_cancelled = true;
    /**
     * The bond attributes being edited; updated from the dialog controls.
     */
    private BondAttributes m_bondAttributes = null;

    public BondAttributesDialog(ChemicalSampleChildWindow parentWindow, BondAttributes attribs)
    {
		// Modal, and owned by the child window's own parent window rather than by the child
		// window.
		super(
			parentWindow.getParentWindow(),ResourceManager.getResource("BOND_ATTRIBUTES_DIALOG"),true);

		this.setSize(320,370);

		m_parentWindow = parentWindow;

		// Must be assigned before the create calls below, because each of them reads it to set its
		// controls' initial state.
		m_bondAttributes = attribs;

		// May be null; with no sample the Type tab is always shown and OK is never disabled.
		ChemicalSample chemicalSample = m_parentWindow.getChemicalSample();

		JPanel typePanel = createTypeTab();
		JPanel colorPanel = createColorTab();
		JPanel shapePanel = createShapePanel();

		JTabbedPane tp = new JTabbedPane(JTabbedPane.TOP);

		// for typing in bonds for sampleform
		{
			// The Type tab is left out for a write-locked sample, but its combo is still built and
			// is still read when the attributes are collected.
			if ( chemicalSample != null )
			{
				if ( !chemicalSample.isWriteLocked() )
					tp.addTab( ResourceManager.getResource("TYPE"), typePanel);
			}
			else
				tp.addTab( ResourceManager.getResource("TYPE"), typePanel);
		}

		tp.addTab( ResourceManager.getResource("COLOR"), colorPanel);
		tp.addTab( ResourceManager.getResource("SHAPE"), shapePanel);

		JPanel vbp = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		displayBonds = new JCheckBox(ResourceManager.getResource("DISPLAY_BONDS"));
		displayBonds.setBorder(new EmptyBorder(new Insets(5,5,5,5)));
		// Starts from the attributes' visibility; setDisplayBonds can override it after
		// construction.
		displayBonds.setSelected(m_bondAttributes.isVisible());

		JButton makeDefault = new JButton( ResourceManager.getResource("BUTTON_MAKEDEFAULT"));

		makeDefault.addActionListener( new ActionListener()
		{
		public void actionPerformed(ActionEvent evt)
		{
			// Collects the controls into the shared attributes object, so these edits persist even
			// if Cancel is pressed later.
			getBondAttributesFromDialog();
			// The stored default always has bonds visible, whatever the checkbox shows; the
			// checkbox itself is not changed.
			m_bondAttributes.setIsVisible(true);

			ViewSettings.setDefaultBondAttributes(m_bondAttributes);
			
			String bondAttributes = m_bondAttributes.toString();
			// The string form is what gets persisted, so the default survives beyond this session
			// only as far as toString captures it.
			WELVITIXPreferences.setBondAttributes( bondAttributes );

			m_cancelled = false;
		}
		} );

		vbp.add(makeDefault);

		JPanel buttonPanel = new JPanel(new GridLayout(1,2,5,5));

		JButton cancel = new JButton( ResourceManager.getResource("BUTTON_CANCEL"));

		cancel.addActionListener( new ActionListener()
		{
		public void actionPerformed(ActionEvent evt)
		{
			m_cancelled = true;
			dispose();
		}
		} );

		buttonPanel.add(cancel);

		JButton ok = new JButton( ResourceManager.getResource("BUTTON_OK"));

		ok.addActionListener( new OKActionListener() );

		// Enter triggers OK unless the selection check below disables it.
		this.getRootPane().setDefaultButton(ok);

		buttonPanel.add(ok);

		vbp.add(buttonPanel);

		// With a sample present, OK is disabled and Cancel becomes the default button when the
		// bonds table is missing or has no user-selected bonds; Make Default stays enabled.
		if ( chemicalSample != null )
		{
			boolean hasSelectedObjects = false;
			Bonds bonds = chemicalSample.getBondsTable();

			if ( bonds != null )
			{
				hasSelectedObjects = bonds.hasUserSelectedObjects();
			}

			if ( !hasSelectedObjects )
			{
				ok.setEnabled(false);
				this.getRootPane().setDefaultButton(cancel);
				
				// Shown during construction, before this dialog is visible, and parented to the
				// child window.
				JOptionPane.showMessageDialog(m_parentWindow, ResourceManager.getResource("NO_BONDS_SELECTED") );
			}
		}

		this.getContentPane().add(tp, BorderLayout.CENTER);

		tp.setBorder( new EmptyBorder( new Insets(10,10,0,10) ) );

		Box bottom = Box.createVerticalBox();
		bottom.setBorder( new EmptyBorder( new Insets( 7, 10, 10, 10) ) );
		// Both children of the vertical box get the same X alignment so BoxLayout lines them up on
		// the left edge.
		displayBonds.setAlignmentX(JButton.LEFT_ALIGNMENT);
		vbp.setAlignmentX(JButton.LEFT_ALIGNMENT);

		bottom.add(displayBonds);
		bottom.add(vbp);

		this.getContentPane().add(bottom, BorderLayout.SOUTH);
    }

    /**
     * Builds the draw-style radio group and the cylinder scale controls, and loads them from the
     * attributes.
     */
    private JPanel createShapePanel()
    {
    	GriddedPanel shapePanel = new GriddedPanel();
    	
    	shapePanel.setBorder( new TitledBorder( new EtchedBorder(), ResourceManager.getResource("DRAW_BONDS_BORDER")));

    	Box generalPanel = Box.createVerticalBox();
    	singleLines = new JRadioButton( ResourceManager.getResource("SINGLE_LINES") );
    	multipleLines = new JRadioButton( ResourceManager.getResource("MULTIPLE_LINES") );
    	singleCylinders = new JRadioButton( ResourceManager.getResource("SINGLE_CYLINDERS") );
    	multiCylinders = new JRadioButton( ResourceManager.getResource("MULTIPLE_CYLINDERS") );

    	ButtonGroup bg = new ButtonGroup();
    	bg.add(singleLines);
    	bg.add(multipleLines);
    	bg.add(singleCylinders);
    	bg.add(multiCylinders);

    	generalPanel.add(singleLines);
    	generalPanel.add(multipleLines);
    	generalPanel.add(singleCylinders);
    	generalPanel.add(multiCylinders);
    	
    	// Draw-type codes 0 to 3 follow the radio order; any other value leaves no button
    	// selected, and getDrawType then returns -1.
    	switch(m_bondAttributes.getDrawType())
    	{
    		case 0:
    			singleLines.setSelected(true);
    			break;
    		case 1:
    			multipleLines.setSelected(true);
    			break;
    		case 2:
    			singleCylinders.setSelected(true);
    			break;
    		case 3:
    			multiCylinders.setSelected(true);
    			break;
    	}

    	Box scalePanel = Box.createVerticalBox();
    	scalePanel.setBorder( new TitledBorder( new EtchedBorder(), ResourceManager.getResource("SCALE_CYLINDERS_BORDER")));
    	scale = new CACheComboBox("CYLINDER_SCALE_MODEL");
    	scalePanel.add(scale);
    	scalePanel.add( Box.createVerticalStrut(10) );
    	// The stored scale-by value is used directly as the combo index, so it must lie within the
    	// combo's item range.
    	scale.setSelectedIndex(m_bondAttributes.getScaleBy());

    	Box displayOption = Box.createHorizontalBox();
    	displayOption.add( new JLabel( ResourceManager.getResource("DISPLAYED_AS") ) );
    	distance = new JTextField();
    	distance.setColumns(6);
    	displayOption.add(Box.createHorizontalStrut(5));
    	displayOption.add(distance);
    	displayOption.add(Box.createHorizontalStrut(5));
    	displayOption.add(new JLabel( ResourceManager.getResource("ANGSTROM_LABEL") ));

    	// A null scale factor leaves the field empty, and an empty field later leaves the stored
    	// factor unchanged.
    	Double scaleFactor = m_bondAttributes.getScaleFactor();
    	if ( scaleFactor != null )
    	{
    		distance.setText(scaleFactor.toString());
    	}

    	scalePanel.add(displayOption);

		shapePanel.addComponent(generalPanel, 1,1,1,1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL );
    	shapePanel.addComponent(scalePanel, 2, 1, 2, 1);
		
		return shapePanel;
    }

    /**
     * Constructs the color panel
     */
    private JPanel createColorTab()
    {
        JPanel colorPanel = new JPanel();

    	// Color-by codes: 0 atom colors, 1 element colors, 2 bond type, 3 bond order, 4 bond
    	// strain, 5 specific color; the rows follow that code order.
    	JPanel atomsByPanel = new JPanel(new GridBagLayout());
    	atomsByPanel.setBorder( new TitledBorder( new EtchedBorder(), ResourceManager.getResource("COLOR_BONDS_BORDER")));
    	GridBagConstraints constraints = new GridBagConstraints();
    	constraints.insets = new Insets(2,2,2,2);
    	constraints.anchor = GridBagConstraints.WEST;
    	constraints.gridwidth = 2;
    	constraints.gridx = 0;
    	atomColorsButton = new JRadioButton( ResourceManager.getResource("ATOM_COLORS") );
    	elementColors = new JRadioButton( ResourceManager.getResource("ATOM_ELEMENT_COLORS") );
    	bondTypeButton = new JRadioButton( ResourceManager.getResource("BOND_TYPE_LABEL") );
    	bondStrainButton = new JRadioButton( ResourceManager.getResource("BOND_STRAIN") );
    	bondOrderButton = new JRadioButton( ResourceManager.getResource("BOND_ORDER") );
    	specificColorButton = new JRadioButton( ResourceManager.getResource("SPECIFIC_COLOR") );
    	
    	// One listener on all six buttons, since picking any of them must re-evaluate whether the
    	// color combo is enabled.
    	ColorActionListener colorByActionListener = new ColorActionListener();
    	
    	specificColorButton.addActionListener(colorByActionListener);
    	bondOrderButton.addActionListener(colorByActionListener);
    	bondStrainButton.addActionListener(colorByActionListener);
    	bondTypeButton.addActionListener(colorByActionListener);
    	elementColors.addActionListener(colorByActionListener);
    	atomColorsButton.addActionListener(colorByActionListener);
    	

        Color[] userColors = DataDictionary.getInstance().getColorPalette();

    	colorCombo = new ColorCombo(userColors);
    	// The combo lists the data dictionary palette, and the stored color index selects its
    	// entry.
    	colorCombo.setSelectedIndex(m_bondAttributes.getColorIndex());
    	
    	ButtonGroup bg = new ButtonGroup();
    	bg.add(atomColorsButton);
    	bg.add(elementColors);
    	bg.add(bondTypeButton);
    	bg.add(bondOrderButton);
    	bg.add(bondStrainButton);
    	bg.add(specificColorButton);
    	
    	constraints.gridy = 0;
    	atomsByPanel.add(atomColorsButton, constraints);
    	constraints.gridy = 1;
    	atomsByPanel.add(elementColors, constraints );
    	constraints.gridy = 2;
    	atomsByPanel.add( bondTypeButton, constraints );
    	constraints.gridy = 3;
    	atomsByPanel.add( bondOrderButton, constraints );
    	constraints.gridy = 4;
    	atomsByPanel.add( bondStrainButton, constraints );
    	
    	constraints.gridwidth = 1;
    	constraints.gridx = 0;
    	constraints.gridy = 5;
    	atomsByPanel.add( specificColorButton, constraints );
    	
    	constraints.gridx = 1;
    	constraints.gridy = 5;
    	constraints.fill = GridBagConstraints.HORIZONTAL;
    	atomsByPanel.add( colorCombo, constraints );
    	
    	int colorBy = m_bondAttributes.getColorBondsBy();
    	

    	// Disabled unless the stored mode is 5; an unknown code selects no button and getColorBy
    	// later returns -1.
    	colorCombo.setEnabled(false);
    	
    	switch(colorBy)
    	{
    		case 0:
    			atomColorsButton.setSelected(true);
    			break;
    		case 1:
    			elementColors.setSelected(true);
    			break;
    		case 2:
    			bondTypeButton.setSelected(true);
    			break;
    		case 3:
    			bondOrderButton.setSelected(true);
    			break;
    		case 4:
    			bondStrainButton.setSelected(true);
    			break;
    		case 5:
    			specificColorButton.setSelected(true);
    	    	colorCombo.setEnabled(true);
    			break;
    	}


    	colorPanel.add(atomsByPanel);
    	
    	return colorPanel;
    }

    /**
     * Constructs the panel for the listbox of bond types for sample form
     */
	private JPanel createTypeTab() 
	{
		JPanel typePanel = new JPanel();

		JPanel panel = new JPanel( new FlowLayout() );

		panel.add( new JLabel(ResourceManager.getResource("TYPE_LABEL")) );

		bondTypes = new BondTypeCombo();

		// Widens the combo to 1.5 times its preferred width, truncated to an int; for example 121
		// becomes 181.
		bondTypes.setPreferredSize(new Dimension((int)(bondTypes.getPreferredSize().width*1.5), bondTypes.getPreferredSize().height));

		panel.add(bondTypes);

		NameID bondType = m_bondAttributes.getBondType();
		bondTypes.setSelected(bondType);
		panel.setBorder( new EmptyBorder( new Insets( 10, 10, 10, 10) ) );
		typePanel.add(panel, BorderLayout.NORTH);
		return typePanel;
	}

	/**
	 * Rejects non-numeric distance text by focusing and selecting it and keeping the dialog open;
	 * empty text passes.
	 */
	private class OKActionListener implements ActionListener
    {
		public void actionPerformed(ActionEvent evt)
		{
			String scaleDistanceString = distance.getText().trim();
			if ( scaleDistanceString.length() > 0 )
			{
				try
				{
					Double.parseDouble( scaleDistanceString );
				}
				catch ( NumberFormatException e )
				{
					distance.requestFocus();
					distance.selectAll();
					return;
				}
			}

			// getBondAttributesFromDialog returns the same object it edits, so this reassignment
			// keeps the existing reference.
			m_bondAttributes = getBondAttributesFromDialog();
			m_cancelled = false;

			dispose();
		}
    }

    /**
     * Writes every control's state into m_bondAttributes in place and returns that same object;
     * used by both OK and Make Default.
     */
    public BondAttributes getBondAttributesFromDialog()
    {
		m_bondAttributes.setColorBondsBy( getColorBy() );
		
		m_bondAttributes.setColorLabelWith( getColorLabelWith() );
		
		m_bondAttributes.setScaleBy(scale.getSelectedIndex());

		String scaleDistanceString = distance.getText().trim();

		if ( scaleDistanceString.length() > 0 )
		{
			// Throws NumberFormatException on non-numeric text; the OK path checks the text first.
			Double scaleDistance = Double.parseDouble( scaleDistanceString );
			m_bondAttributes.setScaleFactor(scaleDistance);
		}

		m_bondAttributes.setDrawType( getDrawType() );

		// Read even when the Type tab was not added for a write-locked sample.
		m_bondAttributes.setBondType( bondTypes.getSelectedNameID() );
		m_bondAttributes.setIsVisible(displayBonds.isSelected());
		// The color index is saved even when the combo is disabled because another color mode is
		// chosen.
		m_bondAttributes.setColorIndex(colorCombo.getSelectedIndex());
		
		// multiple lines are drawn as thin multiple cylinders colored by element
		if ( getDrawType() == 1 )
		{
				// Multiple lines are saved as draw type 3 with factor 0.03, scale-by 0 and
				// color-by 1, replacing the user's scale, distance and color choices; reopening
				// the dialog then selects Multiple Cylinders.
				m_bondAttributes.setScaleFactor(0.03);
				m_bondAttributes.setDrawType( 3 );
				m_bondAttributes.setColorBondsBy( 0 );
				m_bondAttributes.setScaleBy( 0 );
				m_bondAttributes.setColorBondsBy( 1 );
				
		}

		return m_bondAttributes;
    }

    /**
     * Maps the selected draw radio to its code 0 to 3, matching the switch in createShapePanel.
     */
    private int       getDrawType()
     {
		if ( singleLines.isSelected() )
		{
			return 0;
		}
		else if (multipleLines.isSelected() )
		{ 
			return 1;
		}
		else if ( singleCylinders.isSelected() )
		{
			return 2;
		}
		else if ( multiCylinders.isSelected() )
		{
			return 3;
		}

		// Reached only when no draw button is selected, for example when the stored draw type was
		// outside 0 to 3.
		return -1; 
     }

    /**
     * Returns the selected bond coloring mode, or -1 if none is selected
     */
    private int getColorBy()
    {
    	if ( atomColorsButton.isSelected() )
    	{
    		return 0;
    	}

    	if ( elementColors.isSelected() )
    	{
    		return 1;
    	}

    	if ( bondTypeButton.isSelected() )
    	{
    		return 2;
    	}
    	
    	// Strain is tested before order here, but the button group allows only one selection, so
    	// the order of the checks does not change the result.
    	if ( bondStrainButton.isSelected() )
    	{
    		return 4;
    	}
    	
    	if ( bondOrderButton.isSelected() )
    	{
    		return 3;
    	}

    	if ( specificColorButton.isSelected() )
    	{
    		return 5;
    	}



    	return -1;
    }
    
    private class ColorActionListener implements ActionListener
	{
		/**
		 * Enables the color combo only while Specific Color is the selected mode.
		 */
		public void actionPerformed(ActionEvent e)
		{
			colorCombo.setEnabled(specificColorButton.isSelected());
		}
	}

    /**
     * Always -1, so every collection stores -1 as the label coloring.
     */
    private int getColorLabelWith()
    {
    	return -1;
    }
    
    /**
     * Meaningful after the modal dialog closes; true unless OK or Make Default was the last button
     * to clear it.
     */
    public boolean isCancelled()
    {
    	return m_cancelled;
    }

	/**
	 * Reads the checkbox directly, so after Make Default it can differ from the forced-visible
	 * attributes.
	 */
	public boolean getDisplayBonds()
	{
		return displayBonds.isSelected();
	}

	public void setDisplayBonds( boolean isSelected )
	{
		displayBonds.setSelected(isSelected);
	}
	
	/**
	 * Control fields are null until the create methods assign them; the draw radios are created in
	 * createShapePanel.
	 */
	JRadioButton singleLines;
    JRadioButton multipleLines;
    JRadioButton singleCylinders;
    JRadioButton multiCylinders;
    
	/**
	 * Created in createColorTab; their codes follow the switch there and getColorBy.
	 */
	JRadioButton atomColorsButton;
	JRadioButton elementColors;
	JRadioButton bondTypeButton;
	JRadioButton bondStrainButton;
	JRadioButton bondOrderButton;
	JRadioButton specificColorButton;

	ColorCombo colorCombo;

	/**
	 * Both are created in createShapePanel and read by the OK check and
	 * getBondAttributesFromDialog.
	 */
	CACheComboBox scale;
	JTextField distance;
	
	/**
	 * bondTypes is created in createTypeTab, and displayBonds in the constructor after the tabs.
	 */
	BondTypeCombo bondTypes;
	JCheckBox displayBonds;
}
