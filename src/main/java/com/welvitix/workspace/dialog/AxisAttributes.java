/*
 * Edits the visible x (wavelength) and y (intensity) ranges of a spectra window in a modal dialog.
 * The constructor snapshots the window's current ranges, fills four text fields with them and
 * builds the layout. OK and Apply share one listener that parses and checks the fields, then
 * pushes the new ranges to the window and repaints; OK also closes the dialog. Cancel writes the
 * snapshot back, which also undoes any ranges set through Apply.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.spectra.SpectraViewUVWindow;
import com.welvitix.workspace.spectra.SpectraViewWindow;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class AxisAttributes extends JDialog {

	
	private static final long serialVersionUID = 1L;
	/**
	 * Stays true unless OK's values pass every check and are applied; Cancel and closing the
	 * window leave it true.
	 */
	boolean m_cancelled = true;
	JSpinner steps;
	JButton m_ok;
	JButton m_apply;
	JButton cancel;
	/**
	 * Ranges captured at construction (index 0 minimum, index 1 maximum); Cancel restores these,
	 * not the last applied values.
	 */
	private double[] prevX = new double[2]; 
	private double[] prevY = new double[2];
	/**
	 * Inclusive bounds for both intensity fields: 0 to 100 by default, with the upper bound raised
	 * to infinity for UV windows.
	 */
	private double[] minmaxI = new double[2];
	private Dimension m_textDim = new Dimension(100, 22);
	private SpectraViewWindow m_parentWindow = null;
	JTextField m_wavelengthFrom = null;
	JTextField m_wavelengthTo =  null;
	JTextField m_intensityFrom = null;
	JTextField m_intensityTo =  null;
	public static void main(String[] args) {
		
		AxisAttributes dialog=new AxisAttributes(null);
		dialog.setVisible(true);
		
	}
	public AxisAttributes(SpectraViewWindow parentWindow) {
		super(Workspace.getInstance().getMainFrame(), true);
		m_parentWindow = parentWindow;
		setTitle(ResourceManager.getResource("AXIS_ATTRIBUTE_DIALOG"));
		setSize(320, 240);
		Box container = Box.createVerticalBox();
		
		EmptyBorder emptyBorder=new EmptyBorder(new Insets(10, 10, 10, 10));
		
		container.setBorder(emptyBorder);
		
		Box wlRange=Box.createHorizontalBox();
		
		wlRange.setBorder(new CompoundBorder(new TitledBorder(new EtchedBorder(), parentWindow.waveRangeTitle()),emptyBorder));
		
		prevX[0] = m_parentWindow.currentXMinimum();
		prevX[1] = m_parentWindow.currentXMaximum();
		prevY[0] = m_parentWindow.currentYMinimum();
		prevY[1] = m_parentWindow.currentYMaximum();
		
		// Fields show three decimals, so a minimum of 12.34567 appears as "12.346"; pressing OK
		// without editing applies the rounded value.
		String value = String.format("%.3f", m_parentWindow.currentXMinimum());
		m_wavelengthFrom=new JTextField(value);
		m_wavelengthFrom.setMinimumSize(m_textDim);
		m_wavelengthFrom.setHorizontalAlignment(JTextField.RIGHT);
		
		value = String.format("%.3f", m_parentWindow.currentXMaximum());
		m_wavelengthTo=new JTextField(value);
		m_wavelengthTo.setMinimumSize(m_textDim);
		m_wavelengthTo.setHorizontalAlignment(JTextField.RIGHT);

		// On a reversed x axis the To field is placed left of the From field, so the fields follow
		// the axis's on-screen order; From still feeds the first argument of setXMaxAndMin.
		if(m_parentWindow.isXAxisReversed()) {
			wlRange.add(m_wavelengthTo);
		}
		else {
			wlRange.add(m_wavelengthFrom);
		}
		
		wlRange.add(Box.createHorizontalStrut(5));
		wlRange.add(new JLabel(ResourceManager.getResource("TO")));
		wlRange.add(Box.createHorizontalStrut(5));
		
		if(m_parentWindow.isXAxisReversed()) {
			wlRange.add(m_wavelengthFrom);
		}
		else {
			wlRange.add(m_wavelengthTo);
		}

		wlRange.add(Box.createHorizontalStrut(5));
		wlRange.add(new JLabel(m_parentWindow.waveUnits()));
		

		Box iRange=Box.createHorizontalBox();
		
		iRange.setBorder(new CompoundBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("INTENSITY_RANGE_BORDER")),emptyBorder));
		
		value = String.format("%.3f", m_parentWindow.currentYMinimum());
		m_intensityFrom = new JTextField(value);
		m_intensityFrom.setMinimumSize(m_textDim);
		m_intensityFrom.setHorizontalAlignment(JTextField.RIGHT);

		iRange.add(m_intensityFrom);
		
		iRange.add(Box.createHorizontalStrut(5));
		iRange.add(new JLabel(ResourceManager.getResource("TO")));
		iRange.add(Box.createHorizontalStrut(5));

		value = String.format("%.3f", m_parentWindow.currentYMaximum());

		m_intensityTo=new JTextField(value);
		m_intensityTo.setMinimumSize(m_textDim);
		m_intensityTo.setHorizontalAlignment(JTextField.RIGHT);

		// Percent scale by default: both intensity limits must lie within 0 to 100.
		minmaxI[0] = 0.0;
		minmaxI[1] = 100.0;

		// UV windows show intensity per cm mol and have no upper limit, so any non-negative
		// increasing range passes.
		if (parentWindow instanceof SpectraViewUVWindow) {
			iRange.add(m_intensityTo);
			iRange.add(Box.createHorizontalStrut(5));
			iRange.add(new JLabel(ResourceManager.getResource("PER_CM_MOL")));
			minmaxI[1] = Double.POSITIVE_INFINITY;
			
		} else {
			iRange.add(m_intensityTo);
			iRange.add(Box.createHorizontalStrut(5));
			iRange.add(new JLabel(ResourceManager.getResource("PERCENT")));
		}

		ButtonPanel vbp=new ButtonPanel(2, 0, 5);
		
		m_ok= new JButton(ResourceManager.getResource("BUTTON_OK"));
		m_ok.addActionListener(new OKApplyListener(true));
		m_apply=new JButton(ResourceManager.getResource("BUTTON_APPLY"));
		m_apply.addActionListener(new OKApplyListener(false));
		
		cancel=new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		// Restores the snapshot taken at construction and closes without clearing m_cancelled, so
		// isCancelled still reports true.
		cancel.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent evt) {
						
						m_parentWindow.setXMaxAndMin(prevX[0], prevX[1]);
						m_parentWindow.setYMaxAndMin(prevY[0], prevY[1]);
						m_parentWindow.repaint();
						dispose();
					}});
			
		vbp.addButton(cancel);
		vbp.addButton(m_apply);
		vbp.addButton(m_ok);

		vbp.setAlignmentX(Component.RIGHT_ALIGNMENT);
		wlRange.setAlignmentX(Component.RIGHT_ALIGNMENT);
		iRange.setAlignmentX(Component.RIGHT_ALIGNMENT);
		
		container.add(wlRange);
		container.add(Box.createVerticalStrut(10));
		container.add(iRange);
		container.add(Box.createVerticalStrut(10));
		
		container.add(vbp);
		// Pressing Enter in any field triggers OK.
		m_ok.setDefaultCapable(true);
		getRootPane().setDefaultButton(m_ok);
		getContentPane().add(container, "Center");
	}

	public boolean isCancelled() {
		return m_cancelled;
	}

	/**
	 * Handles both OK (dispose true) and Apply (dispose false); Apply leaves the dialog open so
	 * several ranges can be tried before choosing OK or Cancel.
	 */
	private class OKApplyListener implements ActionListener {

		boolean m_dispose;
		public OKApplyListener(boolean dispose) {
			m_dispose = dispose;
		}
		public void actionPerformed(ActionEvent e) {

			
			double wavelengthFrom = 0.0;
			double wavelengthTo = 0.0;
			double intensityFrom = 0.0;
			double intensityTo = 0.0;

			try {
				
				// A NumberFormatException from any of the four parses stops before anything is
				// applied, so the window keeps its current range.
				wavelengthFrom = Util.parseDouble(m_wavelengthFrom.getText());
				wavelengthTo = Util.parseDouble(m_wavelengthTo.getText());

				intensityFrom = Util.parseDouble(m_intensityFrom.getText());
				intensityTo = Util.parseDouble(m_intensityTo.getText());
		 
			} catch (NumberFormatException ex) {

				JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), "There is an error in the values entered.", "Entry Error", JOptionPane.ERROR_MESSAGE );
				return;
			}  
			
			// Only intensity is range-checked; wavelength values go through as parsed. For example
			// 10 to 5 fails because from >= to, and 0 to 120 fails on a percent window but passes
			// on a UV window.
			if(intensityFrom < minmaxI[0] || intensityFrom > minmaxI[1] || intensityTo < minmaxI[0] || intensityTo > minmaxI[1] || intensityFrom >= intensityTo) {
				
				JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), "There is an error in the values entered for Intensity.", "Entry Error", JOptionPane.ERROR_MESSAGE );
				
				return;
				
			}
	
			// Both axes are set before the single repaint, so the window is redrawn once with the
			// new ranges.
			m_parentWindow.setXMaxAndMin(wavelengthFrom, wavelengthTo);
			m_parentWindow.setYMaxAndMin(intensityFrom, intensityTo);
			m_parentWindow.repaint();
			if(m_dispose) {
				// The only place m_cancelled is cleared, reached only by OK after valid input.
				m_cancelled = false;
				dispose();
			}
		}

	}

}
