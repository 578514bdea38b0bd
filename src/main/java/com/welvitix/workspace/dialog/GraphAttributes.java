/*
 * Shows a modal dialog for choosing which graphable variable drives each of the X, Y and Z axes of
 * a 3D map view, the value used for each variable, and which dependent value colors the graph. The
 * constructor builds one spinner per graphable variable on the left and three AxisAttributes
 * panels on the right, each holding one of the shared axis combos. Axis combo changes reach the
 * MapProcessor at once. OK checks that no two axes share an entry, then pushes the color choice
 * and spinner values and asks the view to rebuild and repaint. Cancel puts back only the axes
 * whose selection changed.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.images.IconUtil;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.CACheMapVariableSpinnerValue;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.map3d.Map3DView;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class GraphAttributes extends JDialog {

	/**
	 * Set to false by OK and to true by Cancel.
	 */
	private boolean m_cancelled;

	/**
	 * The 3D view being edited: it supplies the MapProcessor and window part, and is told to
	 * regenerate points and repaint on OK.
	 */
	private Map3DView m_parentWindow;

	/**
	 * One spinner per graphable variable, stored at that variable's index so OK can read the
	 * values back by position.
	 */
	private JSpinner[] valueSpinners = null;

	public GraphAttributes(Map3DView parentWindow) {
		// The true argument makes the dialog modal, so setVisible on it blocks the caller until OK
		// or Cancel disposes it.
		super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("GRAPH_ATTRIBUTES"), true);
		m_parentWindow = parentWindow;
		this.setSize(720, 400);
		this.setResizable(true);

		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		leftPanel.add(new JLabel(ResourceManager.getResource("GRAPH_VARIABLES")), BorderLayout.CENTER);
		// Zero rows with three columns lets the grid grow one row per variable: name label, value
		// spinner, unit label.
		JPanel box = new JPanel(new java.awt.GridLayout(0, 3));
		box.setBorder(new EtchedBorder());
		box.setPreferredSize(new Dimension(300, 300));

		// All three combos start with a constant entry at index 0, so combo index i+1 stands for
		// graphable variable i and getSelectedIndex() - 1 yields the variable index, or -1 for
		// constant.
		final MapProcessor mapProcessor = m_parentWindow.getMapProcessor();
		final JComboBox yCombo = new JComboBox();
		final JComboBox xCombo = new JComboBox();
		final JComboBox zCombo = new JComboBox();
		xCombo.addItem(ResourceManager.getResource("AXIS_CONSTANT"));
		yCombo.addItem(ResourceManager.getResource("AXIS_CONSTANT"));
		zCombo.addItem(ResourceManager.getResource("AXIS_CONSTANT"));
		// Holds the current variable index for X, Y and Z in slots 0, 1 and 2, with -1 meaning
		// constant; it is kept unchanged so Cancel can restore from it.
		final int axesUsed[] = mapProcessor.getIndicesOfVariablesAssignedToXYZAxesInWindow(parentWindow.getWindowPartRef());
		if (axesUsed[0] == -1)
			xCombo.setSelectedIndex(0);
		if (axesUsed[1] == -1)
			yCombo.setSelectedIndex(0);
		if (axesUsed[2] == -1)
			zCombo.setSelectedIndex(0);
		valueSpinners = new JSpinner[mapProcessor.mapGraphableVariableCount()];
		for (int i = 0; i < mapProcessor.mapGraphableVariableCount(); i++) {
			String axisName = mapProcessor.graphableVariableName(i);
			box.add(new JLabel(axisName));
			// Each spinner gets its own model bound to variable i of the processor, so its value
			// is read through that model.
			Map3DPropertySpinnerModel propertySpinnerModel = new Map3DPropertySpinnerModel(mapProcessor, i);
			JSpinner valueSpinner = new JSpinner(propertySpinnerModel);
			valueSpinner.setSize(new Dimension(120, 20));
			valueSpinner.setMinimumSize(new Dimension(120, 20));
			valueSpinner.setMaximumSize(new Dimension(120, 20));
			valueSpinner.setPreferredSize(new Dimension(120, 20));
			box.add(valueSpinner);
			valueSpinners[i] = valueSpinner;
			box.add(new JLabel(mapProcessor.graphableVariableUnit(i)));
			xCombo.addItem(axisName);
			// Selection is made while the items are added, matching by name: if axesUsed[0] is 1,
			// the second variable's name is selected, which is combo index 2.
			if (axesUsed[0] == i)
				xCombo.setSelectedItem(axisName);
			yCombo.addItem(axisName);
			if (axesUsed[1] == i)
				yCombo.setSelectedItem(axisName);
			zCombo.addItem(axisName);
			if (axesUsed[2] == i)
				zCombo.setSelectedItem(axisName);
		}
		leftPanel.add(box, BorderLayout.SOUTH);

		GriddedPanel rightPanel = new GriddedPanel();

		
		JLabel axes = new JLabel(IconUtil.loadImage("crystalShapeAxes.gif"));
		// The three panels reuse the combos built above, so the axis listeners and the OK and
		// Cancel handlers all see the same selection the user edits.
		AxisAttributes yAxis = new AxisAttributes(this, yCombo, AxisAttributes.Y);
		AxisAttributes xAxis = new AxisAttributes(this, xCombo, AxisAttributes.X);
		AxisAttributes zAxis = new AxisAttributes(this, zCombo, AxisAttributes.Z);

		Box colorBy = Box.createHorizontalBox();
		colorBy.add(new JLabel(ResourceManager.getResource("COLOR_BY")));
		final JComboBox colorCombo = new JComboBox();
		// Combo positions follow dependent indices, so the selected index can be passed straight
		// to colorBy and getColorBy can be used to preselect.
		for (int i = 0; i < mapProcessor.graphableDependentCount(); i++) {
			colorCombo.addItem(mapProcessor.graphableDependentName(i));
		}
		colorCombo.setSelectedIndex(mapProcessor.getColorBy());
		colorBy.add(colorCombo);

		ButtonPanel buttons = new ButtonPanel(2, 1, 3);

		final JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				m_cancelled = false;
				int mapVariableUsed[] = new int[3];
				// Subtracting 1 undoes the constant entry at index 0; for example, combo index 3
				// becomes variable 2 and index 0 becomes -1.
				mapVariableUsed[0] = xCombo.getSelectedIndex() - 1;
				mapVariableUsed[1] = yCombo.getSelectedIndex() - 1;
				mapVariableUsed[2] = zCombo.getSelectedIndex() - 1;
				// Any equal pair is rejected and the dialog stays open, including two axes both
				// left constant, since -1 equals -1.
				if (mapVariableUsed[0] == mapVariableUsed[1] || mapVariableUsed[0] == mapVariableUsed[2]
						|| mapVariableUsed[1] == mapVariableUsed[2])
					JOptionPane.showMessageDialog(null, ResourceManager.getResource("DUPLICATE_AXIS_MAPPING"));
				else {
					mapProcessor.colorBy(colorCombo.getSelectedIndex());
					// The tuple takes the first numberOfIndependentVariables spinners in order, so
					// it relies on the independent variables sitting at the lowest graphable
					// indices.
					int independentTuple[] = new int[mapProcessor.numberOfIndependentVariables()];
					for (int i = 0; i < mapProcessor.numberOfIndependentVariables(); i++) {
						JSpinner valueSpinner = valueSpinners[i];
						CACheMapVariableSpinnerValue cACheMapVariableSpinnerValue = (CACheMapVariableSpinnerValue) valueSpinner
								.getValue();
						independentTuple[i] = cACheMapVariableSpinnerValue.getAxisValue();
					}
					// The sample is updated before the view is flagged and repainted, so the
					// redrawn graph uses the new position.
					mapProcessor.updateChemicalSampleForMapPosition(independentTuple, false);
					m_parentWindow.setRegenerateGraphPoints(true);
					m_parentWindow.repaintGL();

					dispose();
				}
			}
		});
		buttons.addButton(ok);
		this.getRootPane().setDefaultButton(ok);

		final JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				m_cancelled = true;
				// Only an axis whose selection differs from the saved one is reassigned, using
				// axis numbers 1 to 3 and the saved variable index, which may be -1 for constant.
				if (xCombo.getSelectedIndex() - 1 != axesUsed[0])
					mapProcessor.assignMapVariableToGraphAxis(m_parentWindow, 1, axesUsed[0]);
				if (yCombo.getSelectedIndex() - 1 != axesUsed[1])
					mapProcessor.assignMapVariableToGraphAxis(m_parentWindow, 2, axesUsed[1]);
				if (zCombo.getSelectedIndex() - 1 != axesUsed[2])
					mapProcessor.assignMapVariableToGraphAxis(m_parentWindow, 3, axesUsed[2]);
				dispose();
			}
		});
		buttons.addButton(cancel);

		rightPanel.addComponent(yAxis, 1, 1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL);
		rightPanel.addComponent(xAxis, 3, 3, 2, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE);
		rightPanel.addComponent(zAxis, 4, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.VERTICAL);
		rightPanel.addComponent(buttons, 1, 4, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL);
		rightPanel.addComponent(axes, 2, 1, 2, 2, GridBagConstraints.CENTER, GridBagConstraints.BOTH);
		rightPanel.addComponent(colorBy, 5, 1, 4, 1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL);

		getContentPane().add(leftPanel, BorderLayout.WEST);
		getContentPane().add(rightPanel, BorderLayout.EAST);

		// These listeners are added after the initial selections, so restoring the saved mapping
		// does not call assignMapVariableToGraphAxis. Each change is applied at once, not on OK,
		// and Cancel restores the saved mapping of a changed axis. Axes are numbered 1, 2, 3 here but 0, 1, 2 in axesUsed.
		xCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				int mapVariableUsed = xCombo.getSelectedIndex() - 1;
				mapProcessor.assignMapVariableToGraphAxis(m_parentWindow, 1, mapVariableUsed);
				// Color choice is reapplied after each axis reassignment, using whatever the color
				// combo currently shows.
				mapProcessor.colorBy(colorCombo.getSelectedIndex());
			}
		});

		yCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				int mapVariableUsed = yCombo.getSelectedIndex() - 1;
				mapProcessor.assignMapVariableToGraphAxis(m_parentWindow, 2, mapVariableUsed);
				mapProcessor.colorBy(colorCombo.getSelectedIndex());
			}
		});

		zCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				int mapVariableUsed = zCombo.getSelectedIndex() - 1;
				mapProcessor.assignMapVariableToGraphAxis(m_parentWindow, 3, mapVariableUsed);
				mapProcessor.colorBy(colorCombo.getSelectedIndex());
			}
		});
	}

	public static void main(String[] args) {
		GraphAttributes dialog = new GraphAttributes(null);
		dialog.setVisible(true);
	}

	/**
	 * Lays out one axis row: a label for the axis, the shared variable combo and an Attributes
	 * button that opens GraphAxisAttributes for that axis.
	 */
	class AxisAttributes extends GriddedPanel {
		private JComboBox m_choiceCombo;

		private JButton m_attrButton = new JButton(ResourceManager.getResource("ATTRIBUTES"));

		/**
		 * X, Y and Z are numbered 0 to 2, matching the slots of axesUsed and the axis index
		 * GraphAxisAttributes expects.
		 */
		private static final int X = 0;

		private static final int Y = 1;

		private static final int Z = 2;

		public AxisAttributes(Dialog thisDialog, JComboBox choices, final int axis) {
			JLabel axisLabel = null;
			final int axisXYZ;
			switch (axis) {
			case X:
				axisLabel = new JLabel(ResourceManager.getResource("X_COLON"));
				axisXYZ = X;
				break;
			case Y:
				axisLabel = new JLabel(ResourceManager.getResource("Y_COLON"));
				axisXYZ = Y;
				break;
			case Z:
				axisLabel = new JLabel(ResourceManager.getResource("Z_COLON"));
				axisXYZ = Z;
				break;
			default:
				// An axis value outside 0 to 2 is treated as X for the Attributes button.
				axisXYZ = X;
				break;
			}
			m_choiceCombo = choices;
			addComponent(axisLabel, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
			addComponent(new JPanel(), 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
			addComponent(m_choiceCombo, 1, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
			addComponent(m_attrButton, 2, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
			addComponent(new JPanel(), 2, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
	
			final Dialog thisGraphAttribuesDialog = thisDialog;
			m_attrButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					int axis = m_choiceCombo.getSelectedIndex() - 1;
					if (axis < 0)
						axis = -1;
					// The axis dialog is opened by position (X, Y or Z), not by the selected
					// variable, and is centered on the outer dialog.
					GraphAxisAttributes graphAxisAttributesPanel = new GraphAxisAttributes(m_parentWindow, axisXYZ);
					graphAxisAttributesPanel.setLocationRelativeTo(thisGraphAttribuesDialog);
					graphAxisAttributesPanel.setVisible(true);
				}
			});
		}

	}
}
