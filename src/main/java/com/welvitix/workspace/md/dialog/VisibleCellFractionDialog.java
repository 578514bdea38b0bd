/*
 * Lets the user limit, per axis, which percentage span of the simulation cell in a 3D conformation
 * view is shown, and applies each change to the model as soon as it is made. The constructor
 * snapshots the sample's restricted visibility and seeds three pairs of low/high sliders and
 * percent text fields from it. Each control is wired to sliderStateChanged or textFieldChanged,
 * which keep low below high and the sliders and fields in step. Both then call handle, which
 * writes both limits of the axis from the sliders into the MDBoxPart, flags the sample's caches
 * for rebuild and repaints the view. Cancel puts the snapshot back; OK only hides the dialog,
 * since the edits are already live.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MDBoxPart;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VisibleCellFractionDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private static Logger log = LogManager.getLogger(VisibleCellFractionDialog.class);
	/**
	 * Copy of the restrictions taken before any edit. It seeds the controls in initGUI and is what
	 * Cancel compares against and writes back; it is a clone, so the live edits made by handle
	 * don't alter it.
	 */
	private MDBoxPart.RestrictedVisibility previousRestrictions;  
	/**
	 * Last commit made by handle. It lets a focus-lost that follows an Enter with the same text,
	 * say 20 on the X low field, be skipped instead of updating and repainting twice.
	 */
	private ChangedFraction recentEvent;
	/**
	 * Axis X maps to MDBox.Param.A, Y to B and Z to C, both in initGUI and in handle.
	 */
	private enum Axis {X, Y, Z};
	/**
	 * Which limit of an axis a commit came from; used only in the repeat check of handle.
	 */
	private enum Range {BOTTOM, TOP};
	/**
	 * Window whose sample is edited and whose view is repainted after each change.
	 */
	private Conformation3DChildWindow conformation3DWindow;
	/**
	 * Sample of conformation3DWindow, fetched once in the constructor; every read and write of the
	 * restrictions goes through its MDBoxPart.
	 */
	private ChemicalSample cs;

	/**
	 * Locale.US keeps the parsing of typed text independent of the default locale. Only ints below
	 * 1000 are formatted, so the output has no grouping or fraction (42 -> "42").
	 */
	private NumberFormat formatter;

	/**
	 * Per axis, the low slider spans 0 to 99 and the high one 1 to 100, so with low kept strictly
	 * below high at least one percent of the cell stays shown.
	 */
	private JSlider lowXSlider;
	private JSlider highXSlider;
	/**
	 * The text fields show the same percentages as their sliders; typed values are clamped and
	 * pushed into the sliders by textFieldChanged.
	 */
	private JTextField xFromTextField;
	private JTextField xToTextField;
	private JSlider lowYSlider;
	private JSlider highYSlider;
	private JTextField yFromTextField;
	private JTextField yToTextField;
	private JSlider lowZSlider;
	private JSlider highZSlider;
	private JTextField zFromTextField;
	private JTextField zToTextField;

	private JButton okButton;
	private JButton cancelButton;

	/**
	* Main method to display this JDialog
	*/
	public static void main(String[] args) 
	{
		// Builds the dialog on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater (new Runnable()
		{
			public void run()
			{
				JFrame frame = new JFrame();
				try
				{
					// If this look and feel can't be loaded, the exception is dropped and the
					// default one stays.
					UIManager.setLookAndFeel ("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
				}
				catch (Exception e)
				{
				
				}

				VisibleCellFractionDialog inst = new VisibleCellFractionDialog (frame, null);
				inst.pack();
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Requires a non-null window, since its sample is read at once. Order matters: the snapshot
	 * must exist before initGUI reads the start values from it, and the formatter must exist
	 * before any listener can fire.
	 */
	public VisibleCellFractionDialog(JFrame frame, Conformation3DChildWindow conformation3DWindow) 
	{
		super(frame);
		this.conformation3DWindow = conformation3DWindow;
		cs = conformation3DWindow.getChemicalSample();
		// A clone, so later setLowLimit and setHighLimit calls on the model's own object leave the
		// snapshot as it was.
		try {previousRestrictions = (MDBoxPart.RestrictedVisibility) cs.getMDBoxPart().getRestrictedVisibility().clone();}
		catch (CloneNotSupportedException cnse) {log.error("You must be kidding, right?", cnse);}
		formatter = NumberFormat.getInstance(Locale.US);
		formatter.setMinimumFractionDigits(0);
		// Parsing still reads decimals such as 42.7, which textFieldChanged then truncates to 42
		// with intValue.
		formatter.setMaximumFractionDigits(2);
		initGUI();
		setLocationRelativeTo (frame);
	}
	
	/**
	 * Builds one panel per axis on the same five-column grid: the axis label spans both rows, then
	 * come the From/To labels, a stretching slider, a text field and a percent sign, with low
	 * controls on row 0 and high on row 1. The axis panels stack inside a titled panel above a
	 * right-aligned OK/Cancel row.
	 */
	private void initGUI() 
	{
		setTitle (ResourceManager.getString ("CELL_FRAG_TITLE"));
		setDefaultCloseOperation (DISPOSE_ON_CLOSE); 
		getContentPane().setLayout (new GridBagLayout());
		// Modal, so the caller's setVisible(true) blocks until OK or Cancel hides the dialog.
		setModal (true);

		Insets regularInsets = new Insets (5, 5, 5, 5); 

		JPanel axesRangePanel = new JPanel();
		axesRangePanel.setLayout (new GridBagLayout());
		axesRangePanel.setBorder (BorderFactory.createTitledBorder( ResourceManager.getString("CELL_FRAG_RANGE"))); 

		GridBagConstraints generatorConstraints = new GridBagConstraints();
		generatorConstraints.insets = new Insets (10, 5, 10, 5); 
		generatorConstraints.gridx = 0;
		// RELATIVE puts each axis panel on the next row of axesRangePanel, in X, Y, Z order; the
		// horizontal fill and weight let them widen with the dialog.
		generatorConstraints.gridy = GridBagConstraints.RELATIVE;
		generatorConstraints.fill = GridBagConstraints.HORIZONTAL; 
		generatorConstraints.weightx = 0.9; 
		
		JPanel xPanel = new JPanel (new GridBagLayout());
		JLabel xLabel = new JLabel ("X:");
		GridBagConstraints xConstraints = new GridBagConstraints();
		xConstraints.insets = regularInsets; 
		xConstraints.gridx = 0;
		xConstraints.gridy = 0;
		// The axis label spans the low and high rows; gridheight is reset to 1 right after, so
		// later cells take one row each.
		xConstraints.gridheight = 2;
		xPanel.add (xLabel, xConstraints);
		xConstraints.gridheight = 1;
		JLabel fromXLabel = new JLabel (ResourceManager.getString ("CELL_FRAG_FROM"));
		xConstraints.gridx = 1;
		xConstraints.gridy = 0;
		xPanel.add (fromXLabel, xConstraints);
		// JSlider rejects a start value outside its range, so the stored low limit must lie in
		// 0..99 and the high limit in 1..100, or construction fails.
		lowXSlider = new JSlider (JSlider.HORIZONTAL, 0, 99, previousRestrictions.getLowLimit (MDBox.Param.A)); 
		lowXSlider.addChangeListener (new ChangeListener()
		{
			public void stateChanged (ChangeEvent evt)
			{
				sliderStateChanged (evt, Axis.X, lowXSlider, highXSlider, xFromTextField, xToTextField);
			}
		});
		xConstraints.gridx = 2;
		xConstraints.gridy = 0;
		xConstraints.fill = GridBagConstraints.HORIZONTAL;
		xConstraints.weightx = 0.9;
		xPanel.add (lowXSlider, xConstraints);
		// Fill and weight are reset so only the slider column stretches; the field and the percent
		// label keep their preferred size.
		xConstraints.fill = GridBagConstraints.NONE;
		xConstraints.weightx = 0;
		// Six columns wide, enough for up to three digits. The start text comes from
		// String.valueOf, which for these ints gives the same text the formatter would.
		xFromTextField = new JTextField (6);
		xFromTextField.setText (String.valueOf (previousRestrictions.getLowLimit (MDBox.Param.A)));
		// Both losing focus and pressing Enter commit the field; when both happen with the same
		// text, the repeat check in handle absorbs the second.
		xFromTextField.addFocusListener (new FocusListener()
		{
			@Override
			public void focusLost (FocusEvent evt)
			{
				// The first argument tells textFieldChanged which field of the pair was edited.
				textFieldChanged (Axis.X, xFromTextField, xFromTextField, xToTextField, lowXSlider, highXSlider);
			}
			@Override
			public void focusGained (FocusEvent evt)
			{
			}
		});
		xFromTextField.addActionListener (new ActionListener()
		{
			public void actionPerformed (ActionEvent evt)
			{
				textFieldChanged (Axis.X, xFromTextField, xFromTextField, xToTextField, lowXSlider, highXSlider);
			}
		});
		xConstraints.gridx = 3;
		xConstraints.gridy = 0;
		xPanel.add (xFromTextField, xConstraints);
		xConstraints.gridx = 4;
		xConstraints.gridy = 0;
		xPanel.add (new JLabel ("%"), xConstraints);
		JLabel toXLabel = new JLabel (ResourceManager.getString ("CELL_FRAG_TO"));
		xConstraints.gridx = 1;
		xConstraints.gridy = 1;
		xPanel.add (toXLabel, xConstraints);
		highXSlider = new JSlider (JSlider.HORIZONTAL, 1, 100, previousRestrictions.getHighLimit (MDBox.Param.A)); 
		highXSlider.addChangeListener (new ChangeListener()
		{
			public void stateChanged (ChangeEvent evt)
			{
				sliderStateChanged (evt, Axis.X, lowXSlider, highXSlider, xFromTextField, xToTextField);
			}
		});
		xConstraints.gridx = 2;
		xConstraints.gridy = 1;
		xConstraints.fill = GridBagConstraints.HORIZONTAL;
		xConstraints.weightx = 0.9;
		xPanel.add (highXSlider, xConstraints);
		xConstraints.fill = GridBagConstraints.NONE;
		xConstraints.weightx = 0;
		xToTextField = new JTextField (6);
		xToTextField.setText (String.valueOf (previousRestrictions.getHighLimit (MDBox.Param.A)));
		xToTextField.addFocusListener (new FocusListener()
		{
			@Override
			public void focusLost (FocusEvent evt)
			{
				textFieldChanged (Axis.X, xToTextField, xFromTextField, xToTextField, lowXSlider, highXSlider);
			}
			@Override
			public void focusGained (FocusEvent evt)
			{
			}
		});
		xToTextField.addActionListener (new ActionListener()
		{
			public void actionPerformed (ActionEvent evt)
			{
				textFieldChanged (Axis.X, xToTextField, xFromTextField, xToTextField, lowXSlider, highXSlider);
			}
		});
		xConstraints.gridx = 3;
		xConstraints.gridy = 1;
		xPanel.add (xToTextField, xConstraints);
		xConstraints.gridx = 4;
		xConstraints.gridy = 1;
		xPanel.add (new JLabel ("%"), xConstraints);
		axesRangePanel.add (xPanel, generatorConstraints); 

		// The Y and Z panels repeat the X layout and wiring, bound to MDBox.Param.B and
		// MDBox.Param.C.
		JPanel yPanel = new JPanel (new GridBagLayout());
		JLabel yLabel = new JLabel ("Y:");
		GridBagConstraints yConstraints = new GridBagConstraints();
		yConstraints.insets = regularInsets; 
		yConstraints.gridx = 0;
		yConstraints.gridy = 0;
		yConstraints.gridheight = 2;
		yPanel.add (yLabel, yConstraints);
		yConstraints.gridheight = 1;
		JLabel fromYLabel = new JLabel (ResourceManager.getString ("CELL_FRAG_FROM"));
		yConstraints.gridx = 1;
		yConstraints.gridy = 0;
		yPanel.add (fromYLabel, yConstraints);
		lowYSlider = new JSlider (JSlider.HORIZONTAL, 0, 99, previousRestrictions.getLowLimit (MDBox.Param.B)); 
		lowYSlider.addChangeListener (new ChangeListener()
		{
			public void stateChanged (ChangeEvent evt)
			{
				sliderStateChanged (evt, Axis.Y, lowYSlider, highYSlider, yFromTextField, yToTextField);
			}
		});
		yConstraints.gridx = 2;
		yConstraints.gridy = 0;
		yConstraints.fill = GridBagConstraints.HORIZONTAL;
		yConstraints.weightx = 0.9;
		yPanel.add (lowYSlider, yConstraints);
		yConstraints.fill = GridBagConstraints.NONE;
		yConstraints.weightx = 0;
		yFromTextField = new JTextField (6);
		yFromTextField.setText (String.valueOf (previousRestrictions.getLowLimit (MDBox.Param.B)));
		yFromTextField.addFocusListener (new FocusListener()
		{
			@Override
			public void focusLost (FocusEvent evt)
			{
				textFieldChanged (Axis.Y, yFromTextField, yFromTextField, yToTextField, lowYSlider, highYSlider);
			}
			@Override
			public void focusGained (FocusEvent evt)
			{
			}
		});
		yFromTextField.addActionListener (new ActionListener()
		{
			public void actionPerformed (ActionEvent evt)
			{
				textFieldChanged (Axis.Y, yFromTextField, yFromTextField, yToTextField, lowYSlider, highYSlider);
			}
		});
		yConstraints.gridx = 3;
		yConstraints.gridy = 0;
		yPanel.add (yFromTextField, yConstraints);
		yConstraints.gridx = 4;
		yConstraints.gridy = 0;
		yPanel.add (new JLabel ("%"), yConstraints);
		JLabel toYLabel = new JLabel (ResourceManager.getString ("CELL_FRAG_TO"));
		yConstraints.gridx = 1;
		yConstraints.gridy = 1;
		yPanel.add (toYLabel, yConstraints);
		highYSlider = new JSlider (JSlider.HORIZONTAL, 1, 100, previousRestrictions.getHighLimit (MDBox.Param.B)); 
		highYSlider.addChangeListener (new ChangeListener()
		{
			public void stateChanged (ChangeEvent evt)
			{
				sliderStateChanged (evt, Axis.Y, lowYSlider, highYSlider, yFromTextField, yToTextField);
			}
		});
		yConstraints.gridx = 2;
		yConstraints.gridy = 1;
		yConstraints.fill = GridBagConstraints.HORIZONTAL;
		yConstraints.weightx = 0.9;
		yPanel.add (highYSlider, yConstraints);
		yConstraints.fill = GridBagConstraints.NONE;
		yConstraints.weightx = 0;
		yToTextField = new JTextField (6);
		yToTextField.setText (String.valueOf (previousRestrictions.getHighLimit (MDBox.Param.B)));
		yToTextField.addFocusListener (new FocusListener()
		{
			@Override
			public void focusLost (FocusEvent evt)
			{
				textFieldChanged (Axis.Y, yToTextField, yFromTextField, yToTextField, lowYSlider, highYSlider);
			}
			@Override
			public void focusGained (FocusEvent evt)
			{
			}
		});
		yToTextField.addActionListener (new ActionListener()
		{
			public void actionPerformed (ActionEvent evt)
			{
				textFieldChanged (Axis.Y, yToTextField, yFromTextField, yToTextField, lowYSlider, highYSlider);
			}
		});
		yConstraints.gridx = 3;
		yConstraints.gridy = 1;
		yPanel.add (yToTextField, yConstraints);
		yConstraints.gridx = 4;
		yConstraints.gridy = 1;
		yPanel.add (new JLabel ("%"), yConstraints);
		axesRangePanel.add (yPanel, generatorConstraints); 

		JPanel zPanel = new JPanel (new GridBagLayout());
		JLabel zLabel = new JLabel ("Z:");
		GridBagConstraints zConstraints = new GridBagConstraints();
		zConstraints.insets = regularInsets;
		zConstraints.gridx = 0; 
		zConstraints.gridy = 0;
		zConstraints.gridheight = 2;
		zPanel.add (zLabel, zConstraints);
		zConstraints.gridheight = 1;
		JLabel fromZLabel = new JLabel (ResourceManager.getString ("CELL_FRAG_FROM"));
		zConstraints.gridx = 1;
		zConstraints.gridy = 0;
		zPanel.add (fromZLabel, zConstraints);
		lowZSlider = new JSlider (JSlider.HORIZONTAL, 0, 99, previousRestrictions.getLowLimit (MDBox.Param.C)); 
		lowZSlider.addChangeListener (new ChangeListener()
		{
			public void stateChanged (ChangeEvent evt)
			{
				sliderStateChanged (evt, Axis.Z, lowZSlider, highZSlider, zFromTextField, zToTextField);
			}
		});
		zConstraints.gridx = 2;
		zConstraints.gridy = 0;
		zConstraints.fill = GridBagConstraints.HORIZONTAL;
		zConstraints.weightx = 0.9;
		zPanel.add (lowZSlider, zConstraints);
		zConstraints.fill = GridBagConstraints.NONE;
		zConstraints.weightx = 0;
		zFromTextField = new JTextField (6);
		zFromTextField.setText (String.valueOf (previousRestrictions.getLowLimit (MDBox.Param.C)));
		zFromTextField.addFocusListener (new FocusListener()
		{
			@Override
			public void focusLost (FocusEvent evt)
			{
				textFieldChanged (Axis.Z, zFromTextField, zFromTextField, zToTextField, lowZSlider, highZSlider);
			}
			@Override
			public void focusGained (FocusEvent evt)
			{
			}
		});
		zFromTextField.addActionListener (new ActionListener()
		{
			public void actionPerformed (ActionEvent evt)
			{
				textFieldChanged (Axis.Z, zFromTextField, zFromTextField, zToTextField, lowZSlider, highZSlider);
			}
		});
		zConstraints.gridx = 3;
		zConstraints.gridy = 0;
		zPanel.add (zFromTextField, zConstraints);
		zConstraints.gridx = 4;
		zConstraints.gridy = 0;
		zPanel.add (new JLabel ("%"), zConstraints);
		JLabel toZLabel = new JLabel (ResourceManager.getString ("CELL_FRAG_TO"));
		zConstraints.gridx = 1;
		zConstraints.gridy = 1;
		zPanel.add (toZLabel, zConstraints);
		highZSlider = new JSlider (JSlider.HORIZONTAL, 1, 100, previousRestrictions.getHighLimit (MDBox.Param.C)); 
		highZSlider.addChangeListener (new ChangeListener()
		{
			public void stateChanged (ChangeEvent evt)
			{
				sliderStateChanged (evt, Axis.Z, lowZSlider, highZSlider, zFromTextField, zToTextField);
			}
		});
		zConstraints.gridx = 2;
		zConstraints.gridy = 1;
		zConstraints.fill = GridBagConstraints.HORIZONTAL;
		zConstraints.weightx = 0.9;
		zPanel.add (highZSlider, zConstraints);
		zConstraints.fill = GridBagConstraints.NONE;
		zConstraints.weightx = 0;
		zToTextField = new JTextField (6);
		zToTextField.setText (String.valueOf (previousRestrictions.getHighLimit (MDBox.Param.C)));
		zToTextField.addFocusListener (new FocusListener()
		{
			@Override
			public void focusLost (FocusEvent evt)
			{
				textFieldChanged (Axis.Z, zToTextField, zFromTextField, zToTextField, lowZSlider, highZSlider);
			}
			@Override
			public void focusGained (FocusEvent evt)
			{
			}
		});
		zToTextField.addActionListener (new ActionListener()
		{
			public void actionPerformed (ActionEvent evt)
			{
				textFieldChanged (Axis.Z, zToTextField, zFromTextField, zToTextField, lowZSlider, highZSlider);
			}
		});
		zConstraints.gridx = 3;
		zConstraints.gridy = 1;
		zPanel.add (zToTextField, zConstraints);
		zConstraints.gridx = 4;
		zConstraints.gridy = 1;
		zPanel.add (new JLabel ("%"), zConstraints);
		axesRangePanel.add (zPanel, generatorConstraints); 

		// GridLayout gives OK and Cancel equal widths, and the FlowLayout holder keeps them at the
		// right.
		JPanel buttonPanel = new JPanel (new FlowLayout (FlowLayout.RIGHT));
		JPanel panel = new JPanel (new GridLayout (1, 2, 10, 10));
		okButton = new JButton();
		okButton.setText (ResourceManager.getString ("OK_BUTTON"));
		okButton.addActionListener (new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				// Nothing is rolled back here: handle already wrote every change to the model, so
				// hiding the dialog keeps them.
				if (verifyInput())
					setVisible (false);
			}
		});
		cancelButton = new JButton();
		cancelButton.setText (ResourceManager.getString ("CANCEL_BUTTON"));
		cancelButton.addActionListener (new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				// Compares the snapshot with the live restrictions, so the caches are rebuilt and
				// the view repainted only when something was changed.
				MDBoxPart.RestrictedVisibility currentRestrictions = cs.getMDBoxPart().getRestrictedVisibility();
				if (!previousRestrictions.equals (currentRestrictions))
				{
					// Puts the snapshot object itself back into the model, then marks the caches
					// stale so the view is redrawn with the old limits.
					cs.getMDBoxPart().setRestrictionVisibility (previousRestrictions);
					cs.setNeedsNewVerticesAndVisibleCaches (true);
					conformation3DWindow.getView().repaint();
				}
				setVisible (false);
			}
		});
		panel.add (okButton);
		panel.add (cancelButton);
		buttonPanel.add (panel);

		// The range panel spans both columns of row 0; the button row sits in column 1 of row 1,
		// anchored at the line end.
		GridBagConstraints mainConstraints = new GridBagConstraints(); 
		mainConstraints.gridx = 0;
		mainConstraints.gridy = 0;
		mainConstraints.insets = regularInsets;
		mainConstraints.anchor = GridBagConstraints.CENTER;
		mainConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainConstraints.gridwidth = 2;
		add (axesRangePanel, mainConstraints);
		mainConstraints.gridx = 1;
		mainConstraints.gridy = 1;
		mainConstraints.insets = new Insets (5, 5, 5, 5); 
		mainConstraints.anchor = GridBagConstraints.LINE_END;
		add (buttonPanel, mainConstraints);
		pack();
	}

	/**
	 * Keeps the pair ordered when a slider moves and mirrors both values into the text fields. The
	 * partner slider moves only as far as needed to stay one step away: with low 30 and high 31,
	 * dragging low to 50 pushes high to 51, and the fields read 50 and 51.
	 */
	private void sliderStateChanged (ChangeEvent evt, Axis axis, JSlider lowSlider, JSlider highSlider, JTextField lowTextField, JTextField highTextField)
	{
		// Acts only when the user is working a slider of this axis. setValue calls made from
		// textFieldChanged while a text field holds focus are ignored here, since that method
		// syncs the pair itself.
		if (!lowSlider.isFocusOwner() && !highSlider.isFocusOwner())
			return;
		if (evt.getSource() == lowSlider)
		{
			// Moving the partner fires its listener too. Because the low slider still owns focus,
			// that nested call runs the high branch, which leaves low unchanged and commits
			// through handle with Range.TOP even while the drag goes on.
			highSlider.setValue (Math.max (highSlider.getValue(), lowSlider.getValue() + 1));
			lowTextField.setText (formatter.format (lowSlider.getValue()));
			highTextField.setText (formatter.format (highSlider.getValue()));
			// During a drag only the texts follow. The model is written when the slider stops
			// adjusting, which Swing reports with a final change event, or at once for keyboard
			// steps.
			if (!lowSlider.getValueIsAdjusting())
			{
				handle (axis, Range.BOTTOM, lowSlider.getValue());
			}
		} 
		else if (evt.getSource() == highSlider)
		{
			// Mirror of the low case: low is pushed down to one below high, so dragging high to 10
			// with low at 25 gives low 9.
			lowSlider.setValue (Math.min (lowSlider.getValue(), highSlider.getValue() - 1));
			lowTextField.setText (formatter.format (lowSlider.getValue()));
			highTextField.setText (formatter.format (highSlider.getValue()));
			if (!highSlider.getValueIsAdjusting())
			{
				handle (axis, Range.TOP, highSlider.getValue());
			}
		}
	}

	/**
	 * Parses, clamps and applies the text of one field. It moves the partner slider and field when
	 * the pair would meet, and sets both sliders before handle reads them.
	 */
	private void textFieldChanged (Axis axis, JTextField textField, JTextField lowTextField, JTextField highTextField, JSlider lowSlider, JSlider highSlider)
	{
		try
		{
			// NumberFormat.parse reads the leading number and ignores trailing text, so 42abc
			// gives 42. Text with no leading number, including an empty field, throws
			// ParseException, which is swallowed, leaving the typed text, the sliders and the
			// model as they were.
			int value = formatter.parse (textField.getText()).intValue();
			// Identity comparison, since JTextField doesn't override equals.
			if (textField.equals (lowTextField))
			{
				// Clamps to the low slider's range, so -5 becomes 0 and 150 becomes 99; the field
				// is then rewritten with the clamped value.
				value = Math.max (0, value);
				value = Math.min (99, value);
				lowTextField.setText (formatter.format (value));
				// A value at or above the high slider pushes high to value + 1, at most 100 since
				// value is at most 99. For example, high 40 and a typed 60 give low 60 and high
				// 61.
				if (value >= highSlider.getValue())
				{
					highSlider.setValue (value + 1);
					highTextField.setText (formatter.format (value + 1));
				}
				// Both sliders are set before handle, which takes both limits from the sliders
				// rather than from value.
				lowSlider.setValue (value);
				handle (axis, Range.BOTTOM, value);
			} 
			else if (textField.equals (highTextField))
			{
				// Clamps to 1..100. A value at or below the low slider drops low to value - 1,
				// never below 0, so low 50 and a typed 20 give low 19 and high 20.
				value = Math.max (1, value);
				value = Math.min (100, value);
				highTextField.setText (formatter.format (value));
				if (value <= lowSlider.getValue())
				{
					lowSlider.setValue (value - 1);
					lowTextField.setText (formatter.format (value - 1));
				}
				highSlider.setValue (value);
				handle (axis, Range.TOP, value);
			}
		}
		catch (ParseException pe) {}
	}

	/**
	 * Writes both limits of the axis to the model, always taken from the sliders, so callers
	 * must update both sliders before calling. The range and value are only used as the
	 * repeat-check key.
	 */
	private void handle (Axis axis, Range range, int value)
	{
		// Skip a repeat of the change just applied
		if (recentEvent != null && recentEvent.axis == axis && recentEvent.range == range && recentEvent.value == value)
		{
			return;
		}
		// Both limits of the axis are written every time, since a single edit may also have moved
		// the partner slider.
		MDBoxPart mdBoxPart = cs.getMDBoxPart();
		switch (axis)
		{
			case X:
				mdBoxPart.getRestrictedVisibility().setLowLimit (MDBox.Param.A, lowXSlider.getValue());
				mdBoxPart.getRestrictedVisibility().setHighLimit (MDBox.Param.A, highXSlider.getValue());
				break;
			case Y:
				mdBoxPart.getRestrictedVisibility().setLowLimit (MDBox.Param.B, lowYSlider.getValue());
				mdBoxPart.getRestrictedVisibility().setHighLimit (MDBox.Param.B, highYSlider.getValue());
				break;
			case Z:
				mdBoxPart.getRestrictedVisibility().setLowLimit (MDBox.Param.C, lowZSlider.getValue());
				mdBoxPart.getRestrictedVisibility().setHighLimit (MDBox.Param.C, highZSlider.getValue());
				break;
		}
		// Flags the sample for rebuilding its vertex and visibility caches, then asks the view to
		// repaint so the new limits are drawn.
		cs.setNeedsNewVerticesAndVisibleCaches (true);
		conformation3DWindow.getView().repaint();
		// Recorded only after a real write, so a skipped repeat leaves the key unchanged.
		recentEvent = new ChangedFraction (axis, range, value);
	}

	private boolean verifyInput()
	{
		return true;
	}

	/**
	 * Key of the last commit: the axis, which limit, and the value passed to handle. handle
	 * compares it field by field, not with equals.
	 */
	private class ChangedFraction
	{
		private Axis axis;
		private Range range;
		private int value;

		private ChangedFraction (Axis axis, Range range, int value)
		{
			this.axis = axis;
			this.range = range;
			this.value = value;
		}
	}

}
