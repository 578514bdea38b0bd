/*
 * Shows a modal dialog for one axis of a 3D map view, with tabs for the axis title, its numeric
 * range and which labels are drawn. Every field is filled from the MapProcessor for the view's
 * window part when the dialog opens. OK writes the title and the label settings first, then parses
 * and checks the range. A bad range shows an error, resets both range fields to the stored values
 * and leaves the dialog open, while the title and settings already written stay applied. A valid
 * range is stored, and the view is flagged to regenerate its graph points.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.framework.ui.MessageDialog;
import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.map3d.Map3DView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class GraphAxisAttributes extends JDialog {

	private boolean m_cancelled;

	private Map3DView m_parentWindow;

	/**
	 * Axis position 0, 1 or 2 for X, Y or Z, as passed in by GraphAttributes.
	 */
	private int m_axisXYOrZ = -1;

	/**
	 * Shared by all instances; the %.3f pattern shows three decimals, so 2.5 appears as 2.500 and
	 * 1.23456 as 1.235.
	 */
	private static PrintfFormat m_rangeFormat = new PrintfFormat("%.3f");
	
	public GraphAxisAttributes(Map3DView parentWindow, final int axisXYOrZ) {
		super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("GRAPH_AXIS_ATTRIBUTES"), true);
		m_parentWindow = parentWindow;
		m_axisXYOrZ = axisXYOrZ;
		this.setSize(320, 220);
		this.setResizable(true);
		final MapProcessor mapProcessor = m_parentWindow.getMapProcessor();

		JTabbedPane pane = new JTabbedPane();
		final JPanel titlePanel = new JPanel();
		// A plain JPanel uses FlowLayout, so the label and the title field sit side by side in the
		// order they are added.
		titlePanel.add(new JLabel(ResourceManager.getResource("GRAPH_AXIS_TITLE_LABEL")), BorderLayout.NORTH);
		final JTextField title_Field = new JTextField(mapProcessor.axisNameInWindow(m_parentWindow.getWindowPartRef(), m_axisXYOrZ));
		title_Field.setPreferredSize(new Dimension(160, 20));
		title_Field.setMinimumSize(new Dimension(120, 20));
		title_Field.setMaximumSize(new Dimension(200, 20));
		final JTextField titleField = title_Field;
		Dimension minimumDimension = new Dimension(120, 20);
		titleField.setMinimumSize(minimumDimension);
		titlePanel.add(titleField, BorderLayout.NORTH);
		pane.add(ResourceManager.getResource("GRAPH_AXIS_TITLE"), titlePanel);

		GriddedPanel rangePanel = new GriddedPanel();
		rangePanel.addComponent(new JLabel(ResourceManager.getResource("GRAPH_AXIS_MINIMUM_LABEL")), 1, 1, 1, 1);
		// Slot 0 is the minimum and slot 1 the maximum of the range currently stored for this axis
		// in this window part.
		double minAndMax[]= mapProcessor.getAxisMinAndMaxInWindow(m_parentWindow.getWindowPartRef(), axisXYOrZ);
		final JTextField minimum = new JTextField(m_rangeFormat.sprintf(minAndMax[0]));
		minimum.setMinimumSize(minimumDimension);
		minimum.setMaximumSize(minimumDimension);
		minimum.setPreferredSize(minimumDimension);
		rangePanel.addComponent(minimum, 1, 2, 1, 1);
		final String axisUnits = mapProcessor.axisUnitInWindow(m_parentWindow.getWindowPartRef(), m_axisXYOrZ);
		rangePanel.addComponent(new JLabel(axisUnits), 1, 3, 1, 1);
		
		rangePanel.addComponent(new JLabel(ResourceManager.getResource("GRAPH_AXIS_MAXIMUM_LABEL")), 2, 1, 1, 1);
		final JTextField maximum = new JTextField(m_rangeFormat.sprintf(minAndMax[1]));

		maximum.setMinimumSize(new Dimension(200, 20));
		maximum.setMaximumSize(minimumDimension);
		maximum.setPreferredSize(minimumDimension);
		rangePanel.addComponent(maximum, 2, 2, 1, 1);
		rangePanel.addComponent(new JLabel(axisUnits), 2, 3, 1, 1);
		
		JButton defaultbutton = new JButton(ResourceManager.getResource("GRAPH_AXIS_SET_TO_DEFAULT"));
		defaultbutton.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				// Takes the processor's default range for the axis and only rewrites the two
				// fields; nothing is stored until OK.
				double minAndMax[]= mapProcessor.getAxisDefaultMinAndMax(m_axisXYOrZ);
				minimum.setText(m_rangeFormat.sprintf(minAndMax[0]));
				maximum.setText(m_rangeFormat.sprintf(minAndMax[1]));
			}
		});

		rangePanel.addComponent(defaultbutton, 3, 2, 1, 1);

		pane.add(ResourceManager.getResource("GRAPH_AXIS_RANGE"), rangePanel);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new java.awt.GridLayout(3, 1));
		// Slot 0 is show axis, 1 is show units and 2 is show title; the panel lists title before
		// units, but OK writes each box back to its own slot.
		boolean settings[] = mapProcessor.getAxisSettings(m_parentWindow.getWindowPartRef(), m_axisXYOrZ);
		final JCheckBox showAxis = new JCheckBox(ResourceManager.getResource("GRAPH_AXIS_SHOW_AXIS"));
		showAxis.setSelected(settings[0]);
		final JCheckBox showRange = new JCheckBox(ResourceManager.getResource("GRAPH_AXIS_SHOW_AXIS_UNITS"));
		showRange.setSelected(settings[1]);
		final JCheckBox showTitle = new JCheckBox(ResourceManager.getResource("GRAPH_AXIS_SHOW_AXIS_TITLE"));
		showTitle.setSelected(settings[2]);
		labelPanel.add(showAxis);
		labelPanel.add(showTitle);
		labelPanel.add(showRange);
		pane.add(ResourceManager.getResource("GRAPH_AXIS_LABEL"), labelPanel);

		getContentPane().add(pane, BorderLayout.CENTER);

		ButtonPanel buttons = new ButtonPanel(2, 0, 6);
		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_cancelled = false;
				String title = titleField.getText();
				// Title and settings are stored before the range is validated, so a rejected range
				// does not undo them, and Cancel afterwards does not either.
				mapProcessor.setAxisNameInWindow(m_parentWindow, m_axisXYOrZ, title);
				boolean newAxisSettings[] = new boolean[3];
				newAxisSettings[0] = showAxis.isSelected();
				newAxisSettings[1] = showRange.isSelected();
				newAxisSettings[2] = showTitle.isSelected();
				mapProcessor.setAxisSettings(m_parentWindow, m_axisXYOrZ, newAxisSettings);
				
				// The text is parsed as float even though it was shown from a double, so the
				// stored range carries float precision.
				float minAndMaxNow[]=new float[2];
				try {
					minAndMaxNow[0]=Float.parseFloat(minimum.getText());
					minAndMaxNow[1]=Float.parseFloat(maximum.getText());
				} catch (NumberFormatException ex) {
					MessageDialog.showErrorDialog(ResourceManager.getResource("GRAPH_AXIS_RANGE_ERROR_TITLE"), ResourceManager.getResource("INVALID_NUMBER"));
					double minAndMax[]= mapProcessor.getAxisMinAndMaxInWindow(m_parentWindow.getWindowPartRef(), m_axisXYOrZ);
					minimum.setText(m_rangeFormat.sprintf(minAndMax[0]));
					maximum.setText(m_rangeFormat.sprintf(minAndMax[1]));
					return;
				}
				// Only a maximum below the minimum is rejected; equal values such as 2.000 and
				// 2.000 pass and are stored.
				if(minAndMaxNow[1]<minAndMaxNow[0]){
					MessageDialog.showErrorDialog(ResourceManager.getResource("GRAPH_AXIS_RANGE_ERROR_TITLE"), ResourceManager.getResource("GRAPH_AXIS_RANGE_ERROR"));
					double minAndMax[]= mapProcessor.getAxisMinAndMaxInWindow(m_parentWindow.getWindowPartRef(), m_axisXYOrZ);
					minimum.setText(m_rangeFormat.sprintf(minAndMax[0]));
					maximum.setText(m_rangeFormat.sprintf(minAndMax[1]));
				}
				else{
					// Marks the view to rebuild its graph points but does not repaint it here.
					mapProcessor.setAxisMinAndMaxInWindow(m_parentWindow, m_axisXYOrZ, minAndMaxNow);
					m_parentWindow.setRegenerateGraphPoints(true);
					dispose();
				}
			}
		});
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_cancelled = true;
				dispose();
			}
		});
		// Cancel is added before OK, which sets their order in the button panel; OK is still the
		// default button triggered by Enter.
		buttons.addButton(cancel);
		buttons.addButton(ok);
		this.getRootPane().setDefaultButton(ok);
		Box bottom = Box.createHorizontalBox();
		bottom.add(buttons);
		bottom.setBorder(new EmptyBorder(new Insets(7, 10, 10, 10)));
		getContentPane().add(bottom, BorderLayout.SOUTH);
	}
}
