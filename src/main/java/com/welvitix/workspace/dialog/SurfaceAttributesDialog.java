/*
 * Builds a modal dialog that edits a SurfaceAttributes object. The constructor copies the object's
 * values into int and boolean fields and lays out controls for the shaded, dotted and wire-frame
 * styles, along with the label, transparency and rainbow options. Listeners update those fields as
 * the user clicks. OK reads the spinner and radio buttons, then writes every field back through
 * getSurfaceAttributes and disposes; Cancel only disposes. Make Default writes the same values,
 * saves the object's string form as the preference default and leaves the dialog open; callers
 * check isCancelled once the modal dialog returns.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.SurfaceAttributes;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.ui.SelectableBorder;
import com.welvitix.workspace.ChemicalSampleChildWindow;

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * A dialog used by the user to set the display attributes of a surface
 *  
 */
public class SurfaceAttributesDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	/**
	 * Starts true, so closing the window by any route other than OK or Make Default reports a
	 * cancel.
	 */
	private boolean m_cancelled = true;
	JCheckBox showFront;
	JCheckBox showBack;
	JSpinner spinner;
	JCheckBox xy;
	JCheckBox yz;
	JCheckBox xz;
	private boolean m_displaySurfaces;
	JCheckBox displaySurfaces;
	JCheckBox showLabel; 
	JCheckBox transparentSurface;
	JCheckBox colorMappingStyle;
	
	/**
	 * Working copies of the attribute values; the on/off options are stored as 0 or 1, and
	 * m_surfaceStyle uses 1 for shaded, 2 for wire frame and 3 for dotted, as the radio buttons
	 * below map it.
	 */
	private int m_displayLabel;
	private int m_xy;
	private int m_yz;
	private int m_xz;
	private int m_showFront;
	private int m_showBack;
	private int m_dotDensity;
	/**
	 * Holds the density after it is clamped to 1–100; the listeners re-clamp m_dotDensity and copy
	 * it here.
	 */
	private int m_initialDotDensity;
	private int m_surfaceStyle;
	private int m_transparency;
	private int m_colorMappingStyle;
	private SurfaceAttributes m_surfaceAttributes;
	private JRadioButton m_shaded;
	private JRadioButton m_wireFrame;
	private JRadioButton m_dotted;
	private JCheckBox m_xyBox;
	private JCheckBox m_yzBox;
	private JCheckBox m_xzBox;
	
	/**
	 * Test
	 * 
	 * @param args
	 */
	public static void main(String[] args)
	{
		JDialog dialog = new SurfaceAttributesDialog(null, new SurfaceAttributes());
		dialog.setVisible(true);
	}

	/**
	 * Constructor
	 * 
	 * @param parentWindow
	 * @param surfaceAttributes
	 */
	public SurfaceAttributesDialog(ChemicalSampleChildWindow parentWindow, SurfaceAttributes surfaceAttributes)
	{
		super(parentWindow.getParentWindow(), ResourceManager.getResource("SURFACE_ATTRIBUTES_DIALOG"), true);

		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

		m_surfaceAttributes = surfaceAttributes;
		m_displayLabel = m_surfaceAttributes.getDisplayLabel();
		m_dotDensity = m_surfaceAttributes.getDotDensity();
		m_showBack = m_surfaceAttributes.getShowBack();
		m_showFront = m_surfaceAttributes.getShowFront();
		m_xy = m_surfaceAttributes.getXYPlanes();
		m_yz = m_surfaceAttributes.getYZPlanes();
		m_xz = m_surfaceAttributes.getXZPlanes();
		// With no wire frame planes set, default to X-Y and X-Z
		if ((m_xy + m_yz + m_xz) == 0)
		{
			m_xy = 1;
			m_xz = 1;
		}
		m_displaySurfaces = m_surfaceAttributes.isVisible();
		m_surfaceStyle = m_surfaceAttributes.getSurfaceStyle();
		m_transparency = m_surfaceAttributes.getTransparency();
		m_colorMappingStyle = m_surfaceAttributes.getColorMappingStyle();
		// A stored style outside 1–3 leaves all three radio buttons unselected, and OK then keeps
		// that style unchanged.
		m_shaded = new JRadioButton(ResourceManager.getResource("SHADED"));
		m_shaded.setSelected(m_surfaceStyle == 1);
		m_wireFrame = new JRadioButton(ResourceManager.getResource("WIREFRAME"));
		m_wireFrame.setSelected(m_surfaceStyle == 2);
		m_dotted = new JRadioButton(ResourceManager.getResource("DOTTED"));
		m_dotted.setSelected(m_surfaceStyle == 3);
		// The group lets at most one style button be selected, so selecting one in a listener
		// clears the other two.
		ButtonGroup bg = new ButtonGroup();
		bg.add(m_shaded);
		bg.add(m_wireFrame);
		bg.add(m_dotted);

		Box shadedBox = Box.createVerticalBox();
		shadedBox.add(Box.createVerticalStrut(3));
		shadedBox.add(m_shaded);
		shadedBox.setBorder(new SelectableBorder(m_shaded));

		showFront = new JCheckBox(ResourceManager.getResource("SHOW_FRONT"));
		showFront.setSelected(m_showFront != 0);
		showFront.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// Front and back belong to shaded mode, so toggling either switches the style to 1
				// and selects the shaded button; the clamp does not touch the spinner, whose value
				// replaces m_dotDensity on OK.
				m_showFront = (showFront.isSelected() ? 1 : 0);
				m_surfaceStyle = 1;
				m_shaded.setSelected(true);
				if (m_dotDensity > 100)
				{
					m_dotDensity = 100;
				}
				else if (m_dotDensity < 1)
				{
					m_dotDensity = 1;
				}
				m_initialDotDensity = m_dotDensity;
			}
		});

		showBack = new JCheckBox(ResourceManager.getResource("SHOW_BACK"));
		showBack.setSelected(m_showBack != 0);
		showBack.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				m_showBack = (showBack.isSelected() ? 1 : 0);
				m_surfaceStyle = 1;
				m_shaded.setSelected(true);
				if (m_dotDensity > 100)
				{
					m_dotDensity = 100;
				}
				else if (m_dotDensity < 1)
				{
					m_dotDensity = 1;
				}
				m_initialDotDensity = m_dotDensity;
			}
		});

		shadedBox.add(showFront);
		shadedBox.add(showBack);

		Box dottedBox = Box.createVerticalBox();
		m_dotted.setAlignmentX(Component.RIGHT_ALIGNMENT);
		dottedBox.add(m_dotted);
		dottedBox.add(Box.createVerticalStrut(7));
		dottedBox.setBorder(new CompoundBorder(new SelectableBorder(m_dotted),
				new EmptyBorder(new Insets(7, 7, 7, 7))));
		Box dotted = Box.createHorizontalBox();
		JLabel dotIntensityLabel = new JLabel(ResourceManager.getResource("DOT_INTENSITY"));
		spinner = new JSpinner();
		// The model starts at 10 with bounds 1 to 100 and step 1; the clamp below makes the stored
		// density fit those bounds, for example 250 is shown as 100 and 0 as 1.
		SpinnerNumberModel dotDensityModel = new SpinnerNumberModel(10, 1, 100, 1);
		spinner.setModel(dotDensityModel);
		
		if (m_dotDensity > 100)
		{
			m_dotDensity = 100;
		}
		else if (m_dotDensity < 1)
		{
			m_dotDensity = 1;
		}
		m_initialDotDensity = m_dotDensity;
		spinner.setValue(m_initialDotDensity);

		JLabel percentLabel = new JLabel(ResourceManager.getResource("PERCENT"));
		dotted.add(dotIntensityLabel);
		dotted.add(Box.createHorizontalStrut(3));
		dotted.add(spinner);
		dotted.add(Box.createHorizontalStrut(3));
		dotted.add(percentLabel);
		dottedBox.add(dotted);

		Box wireFrameBox = Box.createVerticalBox();

		wireFrameBox.add(Box.createVerticalStrut(3));
		wireFrameBox.add(m_wireFrame);
		wireFrameBox.setBorder(new SelectableBorder(m_wireFrame));

		m_xyBox = new JCheckBox(ResourceManager.getResource("X-Y"));
		m_xyBox.setSelected(m_xy != 0);
		m_xyBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				m_xy = (m_xyBox.isSelected() ? 1 : 0);
				// Any plane box moves the style to wire frame (2) and selects its radio button,
				// whether it was checked or cleared.
				m_surfaceStyle = 2;
				m_wireFrame.setSelected(true);
				if (m_dotDensity > 100)
				{
					m_dotDensity = 100;
				}
				else if (m_dotDensity < 1)
				{
					m_dotDensity = 1;
				}
				m_initialDotDensity = m_dotDensity;
			}
		});

		m_yzBox = new JCheckBox(ResourceManager.getResource("Y-Z"));
		m_yzBox.setSelected(m_yz != 0);
		m_yzBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				m_yz = (m_yzBox.isSelected() ? 1 : 0);
				m_surfaceStyle = 2;
				m_wireFrame.setSelected(true);
				if (m_dotDensity > 100)
				{
					m_dotDensity = 100;
				}
				else if (m_dotDensity < 1)
				{
					m_dotDensity = 1;
				}
				m_initialDotDensity = m_dotDensity;
			}
		});

		m_xzBox = new JCheckBox(ResourceManager.getResource("X-Z"));
		m_xzBox.setSelected(m_xz != 0);
		m_xzBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				m_xz = (m_xzBox.isSelected() ? 1 : 0);
				m_surfaceStyle = 2;
				m_wireFrame.setSelected(true);
				if (m_dotDensity > 100)
				{
					m_dotDensity = 100;
				}
				else if (m_dotDensity < 1)
				{
					m_dotDensity = 1;
				}
				m_initialDotDensity = m_dotDensity;
			}
		});
		wireFrameBox.add(Box.createVerticalGlue());
		wireFrameBox.add(m_xyBox);
		wireFrameBox.add(m_yzBox);
		wireFrameBox.add(m_xzBox);
		wireFrameBox.add(Box.createVerticalGlue());

		displaySurfaces = new JCheckBox(ResourceManager.getResource("DISPLAY_SURFACES"));
		displaySurfaces.setSelected(m_displaySurfaces);
		displaySurfaces.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				m_displaySurfaces = displaySurfaces.isSelected();
			}
		});

		showLabel = new JCheckBox(ResourceManager.getResource("SHOW_LABEL"));
		showLabel.setSelected(m_displayLabel != 0);
		showLabel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				m_displayLabel = (showLabel.isSelected() ? 1 : 0);
			}
		});

		transparentSurface = new JCheckBox(ResourceManager.getResource("TRANSPARENT"));
		transparentSurface.setSelected(m_transparency != 0);
		transparentSurface.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				m_transparency = (transparentSurface.isSelected() ? 1 : 0);
				// Changing transparency in either direction clears Show Back, so m_showBack always
				// ends as 0 here.
				showBack.setSelected(false);
				m_showBack = (showBack.isSelected() ? 1 : 0);
			}
		});

		colorMappingStyle = new JCheckBox(ResourceManager.getResource("RAINBOW_COLORS"));
		colorMappingStyle.setSelected(m_colorMappingStyle == 1);
		// A mapping style of 2 hides the rainbow box, so the user cannot change that value;
		// otherwise checking it gives 1 and clearing it gives 0.
		colorMappingStyle.setVisible(m_colorMappingStyle != 2);
		colorMappingStyle.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				m_colorMappingStyle = (colorMappingStyle.isSelected() ? 1 : 0);
			}
		});

		Box surfaceStyleOptions = Box.createVerticalBox();
		surfaceStyleOptions.add(showLabel);
		surfaceStyleOptions.add(transparentSurface);
		surfaceStyleOptions.add(colorMappingStyle);

		JPanel vbp = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		JButton makeDefault = new JButton(ResourceManager.getResource("BUTTON_MAKEDEFAULT"));
		makeDefault.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// The dot density and surface style are read from the spinner and the radio buttons
				// first.
				m_dotDensity = ((Integer) spinner.getValue()).intValue();
				// Shaded is checked first, then dotted, then wire frame; if none is selected, the
				// current style is kept.
				m_surfaceStyle = m_shaded.isSelected() ? 1 : m_dotted.isSelected() ? 3
						: m_wireFrame.isSelected() ? 2 : m_surfaceStyle;
				// This writes every field into the shared attributes object, so Make Default also
				// changes the object the caller is editing, including forcing it visible whatever
				// the Display Surfaces box says.
				getSurfaceAttributes();
				m_surfaceAttributes.setIsVisible(true);
				WELVITIXPreferences.setSurfaceAttributes(m_surfaceAttributes.toString());
				// Marks the dialog as not cancelled even though it stays open, so a later close of
				// the window still reports success unless Cancel is pressed.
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
		ok.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				m_cancelled = false;
				// The model was built from int values, so the spinner value is an Integer.
				m_dotDensity = ((Integer) spinner.getValue()).intValue();
				// The button group allows only one of these three branches to apply; with no
				// button selected, m_surfaceStyle keeps its earlier value.
				if (m_shaded.isSelected())
				{
					m_surfaceStyle = 1;
				}
				if (m_dotted.isSelected())
				{
					m_surfaceStyle = 3;
				}
				if (m_wireFrame.isSelected())
				{
					m_surfaceStyle = 2;
				}
				// These checks can only raise a plane flag to 1; a box the user cleared already
				// set its flag to 0 in its listener.
				if (m_xyBox.isSelected())
				{
					m_xy = 1;
				}
				if (m_xzBox.isSelected())
				{
					m_xz = 1;
				}
				if (m_yzBox.isSelected())
				{
					m_yz = 1;
				}
				// Writes the fields into the same object passed to the constructor before
				// disposing, so the caller sees the result without using the return value.
				getSurfaceAttributes(); 
				dispose();
			}
		});
		// Enter triggers OK unless the check below makes Cancel the default.
		getRootPane().setDefaultButton(ok);
				
		// The dialog relies on a non-null parent window here as well as in the super call.
		ChemicalSample chemicalSample = parentWindow.getChemicalSample();
		if (chemicalSample != null)
		{
			boolean hasSelectedObjects = false;
			GraphicsFiles graphicsFiles = null;
			graphicsFiles = (GraphicsFiles) chemicalSample.getSamplePart(DataDictionary.GRAPHICSFILESID);

			if (graphicsFiles != null)
			{
				hasSelectedObjects = graphicsFiles.hasUserSelectedObjects();
			}

			// A sample with no graphics files part, or with no user-selected objects, disables OK
			// and shows the message while the dialog is still being built. A null sample skips
			// this check and leaves OK enabled.
			if (!hasSelectedObjects)
			{
				ok.setEnabled(false);
				getRootPane().setDefaultButton(cancel);
				JOptionPane.showMessageDialog(parentWindow, ResourceManager
						.getResource("NO_SURFACES_SELECTED"));
			}
		}
		
		buttonPanel.add(ok);
		vbp.add(buttonPanel);

		// Grid: Display Surfaces spans row 0; the shaded box sits at column 0 row 1 and the dotted
		// box at column 0 row 2; the wire-frame box is at column 1 row 1; the options span row 3.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(5, 5, 5, 5);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.BOTH;

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 3;
		mainPanel.add(displaySurfaces, constraints);

		constraints.gridwidth = 1;
		constraints.gridx = 0;
		constraints.gridy = 1;
		mainPanel.add(shadedBox, constraints);
		constraints.gridx = 0;
		constraints.gridy = 2;
		mainPanel.add(dottedBox, constraints);
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridx = 1;
		constraints.gridy = 1;
		mainPanel.add(wireFrameBox, constraints);
		constraints.anchor = GridBagConstraints.SOUTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridwidth = 3;
		mainPanel.add(surfaceStyleOptions, constraints);
		vbp.setBorder(new EmptyBorder(new Insets(2, 10, 10, 10)));
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(vbp, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Method that returns the value of the m_cancelled
	 * 
	 * @return the m_cancelled
	 */
	public boolean isCancelled()
	{
		return m_cancelled;
	}

	/**
	 * Copies every working field into the attributes object given to the constructor and returns
	 * that same object. Visibility is read from the checkbox rather than m_displaySurfaces, but
	 * both match because the listener keeps them in step. Calling it after Cancel would still
	 * write the current field values.
	 */
	public SurfaceAttributes getSurfaceAttributes()
	{
		m_surfaceAttributes.setDisplayLabel(m_displayLabel);
		m_surfaceAttributes.setDotDensity(m_dotDensity);
		m_surfaceAttributes.setShowBack(m_showBack);
		m_surfaceAttributes.setShowFront(m_showFront);
		m_surfaceAttributes.setXYPlanes(m_xy);
		m_surfaceAttributes.setYZPlanes(m_yz);
		m_surfaceAttributes.setXZPlanes(m_xz);
		m_surfaceAttributes.setIsVisible(displaySurfaces.isSelected());
		m_surfaceAttributes.setSurfaceStyle(m_surfaceStyle);
		m_surfaceAttributes.setTransparency(m_transparency);
		m_surfaceAttributes.setColorMappingStyle(m_colorMappingStyle);
		return m_surfaceAttributes;
	}
}
