/*
 * Panel under a 3D map view. It lets the user pick two map variables as axes, set a value for each
 * through a spinner, and see the name, value and unit of a third variable derived from them.
 * setAxes fills both combo boxes and initializeSpinners binds a spinner model to each selected
 * axis. Spinner changes flow back through stateChanged to setDependentLabels, which repaints the
 * GL display. Combo-box changes are reported to one Map3DAxisControlListener, except while the
 * panel refills the boxes itself.
 */
package com.welvitix.workspace.map3d;

import com.welvitix.PrintfFormat;
import com.welvitix.workspace.CACheMapVariableSpinnerValue;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.dialog.Map3DPropertySpinnerModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Map3DAxisControl extends JPanel
	implements ActionListener, ChangeListener
{

	private JComboBox<String> m_axisOne = null;

	private JComboBox<String> m_axisTwo = null;

	private JSpinner       m_valueAxisOne = null;
	
	private JSpinner       m_valueAxisTwo = null;
	
	private JLabel     	m_unitOne = null;

	private JLabel      m_unitTwo = null;

	private JLabel     	m_dependentLabel = null;

	private JLabel     	m_dependentValue = null;

	private JLabel     	m_dependentUnit = null;
	
	private Map3DAxisControlListener m_listener = null;

	
	private Box m_box = null;
	
	private int m_axisCount = 0;
	
	private Map3DView m_map3DView = null;
	
	private MapProcessor m_mapProcessor;

	/**
	 * Set while the panel changes combo items or selections itself, so the action events those
	 * changes fire are not passed on to the listener.
	 */
	private boolean modifingAxisItems = false;
	
	static int digitsAfter = 3;

	/**
	 * The pattern is built once at class load as "%10.3lf", so reassigning digitsAfter later does
	 * not change it.
	 */
	static PrintfFormat formatter =
			new PrintfFormat("%10."+digitsAfter+"lf");

	/**
	 * Lays the parts out left to right with 7-pixel gaps: axis one's combo, spinner and unit, then
	 * axis two's, then the dependent variable's label, value and unit. The spinners keep their
	 * default models until initializeSpinners replaces them.
	 */
	public Map3DAxisControl(final Map3DView map3DView) {

		m_map3DView = map3DView;
		m_mapProcessor = map3DView.getMapProcessor();
		m_box = Box.createHorizontalBox();

		m_box.add(Box.createHorizontalStrut(7));
		m_axisOne = new JComboBox<>();
		m_axisOne.setEditable(false);
		m_axisOne.addActionListener(this);
		m_box.add(m_axisOne);
		m_box.add(Box.createHorizontalStrut(7));
		
		m_valueAxisOne = new JSpinner();
		m_valueAxisOne.setVisible(true);
		m_box.add(m_valueAxisOne);
		m_box.add(Box.createHorizontalStrut(7));

		m_unitOne = new JLabel();
		m_box.add(m_unitOne);
		
		m_box.add(Box.createHorizontalStrut(7));
		
		m_axisTwo = new JComboBox<>();
		m_axisTwo.setEditable(false);
		m_axisTwo.addActionListener(this);
		m_box.add(m_axisTwo);
		m_box.add(Box.createHorizontalStrut(7));
		
		m_valueAxisTwo = new JSpinner();
		m_valueAxisTwo.setVisible(true);
		m_box.add(m_valueAxisTwo);
		m_box.add(Box.createHorizontalStrut(7));

		m_unitTwo = new JLabel();
		m_box.add(m_unitTwo);
		
		m_box.add(Box.createHorizontalStrut(7));
		m_box.add(Box.createHorizontalStrut(7));
		
		m_dependentLabel = new JLabel();
		m_box.add(m_dependentLabel);
		
		m_box.add(Box.createHorizontalStrut(7));
		
		m_dependentValue = new JLabel();
		m_box.add(m_dependentValue);
		
		m_box.add(Box.createHorizontalStrut(7));

		m_dependentUnit = new JLabel();
		m_box.add(m_dependentUnit);

		add(m_box);
	}

	/**
	 * Gives each spinner a new model built for its combo's current selection and enables the
	 * spinner only when that variable is independent. The panel registers on both models so that
	 * value changes refresh the dependent labels. Both spinners are fixed at 100 by 25 pixels.
	 */
	public void initializeSpinners() {
		Map3DPropertySpinnerModel propertySpinnerModel =
				new Map3DPropertySpinnerModel(m_mapProcessor, m_axisOne.getSelectedIndex());
		m_valueAxisOne.setModel(propertySpinnerModel);
		m_valueAxisOne.setEnabled(propertySpinnerModel.isIndependentVariable(m_axisOne.getSelectedIndex()));
		propertySpinnerModel.addChangeListener(this);
		
		propertySpinnerModel = new Map3DPropertySpinnerModel(m_mapProcessor, m_axisTwo.getSelectedIndex());
		m_valueAxisTwo.setModel(propertySpinnerModel);
		m_valueAxisTwo.setEnabled(propertySpinnerModel.isIndependentVariable(m_axisTwo.getSelectedIndex()));
		propertySpinnerModel.addChangeListener(this);
		
		Dimension valueSize = new Dimension(100, 25);
		m_valueAxisOne.setMinimumSize(valueSize);
		m_valueAxisOne.setMaximumSize(valueSize);
		m_valueAxisOne.setPreferredSize(valueSize);
		
		m_valueAxisTwo.setMinimumSize(valueSize);
		m_valueAxisTwo.setMaximumSize(valueSize);
		m_valueAxisTwo.setPreferredSize(valueSize);
	}

	public void clear()
	{
		// The flag keeps the item removals from notifying the listener.
		modifingAxisItems = true;
		m_axisOne.removeAllItems();
		m_valueAxisOne.removeAll();
		m_unitOne.setText("");

		m_axisTwo.removeAllItems();
		m_valueAxisTwo.removeAll();
		m_unitTwo.setText("");
		modifingAxisItems = false;
	}

	/**
	 * Refills both combo boxes with the same axis names and selects currentAxes[0], plus
	 * currentAxes[1] when there is more than one axis. With exactly one axis, the second combo and
	 * spinner are taken out of the layout and currentAxes[1] is never read. The dependent labels
	 * are recomputed after the flag is cleared.
	 */
	public void setAxes(
			final Vector<String> axes,
			int[] currentAxes,
			boolean silent
	) {
		modifingAxisItems = true;
		m_axisCount = axes.size();
		if (m_axisCount == 1) {
			m_box.remove(m_axisTwo);
			m_box.remove(m_valueAxisTwo);
		}
		m_axisOne.removeAllItems();
		m_axisTwo.removeAllItems();
		Enumeration<String> e = axes.elements();
		while (e.hasMoreElements()) {
			String o = e.nextElement();
			m_axisOne.addItem(o);
			m_axisTwo.addItem(o);
		}
		m_axisOne.setSelectedIndex(currentAxes[0]);
		if (m_axisCount > 1) {
			m_axisTwo.setSelectedIndex(currentAxes[1]);
		}
		modifingAxisItems = false;
		setDependentLabels(silent);
	}

	/**
	 * Acts only once initializeSpinners has installed a Map3DPropertySpinnerModel, so with the
	 * default model this does nothing. After the model is remapped to whichAxis, its current value
	 * is set again with the silent flag. The spinner is enabled only for an independent variable.
	 */
	public void setValueAxisOne(int whichAxis, boolean silent) {
		SpinnerModel spinnerModel = m_valueAxisOne.getModel();
		if (spinnerModel instanceof Map3DPropertySpinnerModel) {
			Map3DPropertySpinnerModel model = (Map3DPropertySpinnerModel)spinnerModel;
			model.setMapIndependentOrDependent(whichAxis);
			model.setValue(model.getValue(), silent);
			m_valueAxisOne.setEnabled(model.isIndependentVariable(whichAxis));
		}
	}
	
	/**
	 * Works like setValueAxisOne, but for the second spinner.
	 */
	public void setValueAxisTwo(int whichAxis, boolean silent) {
		SpinnerModel spinnerModel = m_valueAxisTwo.getModel();
		if (spinnerModel instanceof Map3DPropertySpinnerModel) {
			Map3DPropertySpinnerModel model = (Map3DPropertySpinnerModel)spinnerModel;
			model.setMapIndependentOrDependent(whichAxis);
			model.setValue(model.getValue(), silent);
			m_valueAxisTwo.setEnabled(model.isIndependentVariable(whichAxis));
		}
	}

	public Object currentAxis() {
		return m_axisOne.getSelectedItem();
	}

	/**
	 * Both spinner models call this method, and it always repaints because silent is false.
	 */
	@Override
	public void stateChanged(ChangeEvent arg0) {
		setDependentLabels(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Forwards the user's changes to either combo box. Nothing is sent when no listener is set
		// or while the panel refills the boxes.
		if ((m_listener != null) && ! modifingAxisItems) {
			m_listener.axisControlChanged();
		}
	}

	public void setAxisControlListener(Map3DAxisControlListener listener) {
		m_listener = listener;
	}

	public int selectedAxisOneIndex() {
		return m_axisOne.getSelectedIndex();
	}
	
	/**
	 * Reads the spinner's value as a CACheMapVariableSpinnerValue and truncates it toward zero, so
	 * 2.7 gives 2 and -2.7 gives -2.
	 */
	public int selectedAxisOneTick() {
		CACheMapVariableSpinnerValue cACheMapVariableSpinnerValue =
				(CACheMapVariableSpinnerValue)m_valueAxisOne.getValue();
		Double value = cACheMapVariableSpinnerValue.getValue();
		return value.intValue();
	}
	
	public int selectedAxisTwoIndex() {
		return m_axisTwo.getSelectedIndex();
	}

	/**
	 * Returns 0 when there is no second spinner. Otherwise it truncates the value the same way
	 * selectedAxisOneTick does.
	 */
	public int selectedAxisTwoTick() {
		if (m_valueAxisTwo != null) {
			CACheMapVariableSpinnerValue cACheMapVariableSpinnerValue =
					(CACheMapVariableSpinnerValue)m_valueAxisTwo.getValue();
			Double value = cACheMapVariableSpinnerValue.getValue();
			return value.intValue();
		}
		else {
			return 0;
		}
	}
	
	/**
	 * unitStrings must hold at least one entry, and two when more than one axis is in use.
	 */
	public void setSelectedAxesUnits(String[] unitStrings)
	{
		m_unitOne.setText(unitStrings[0]);
		if (m_axisCount > 1) {
			m_unitTwo.setText(unitStrings[1]);
		}
	}

	/**
	 * Picks the variable to display. When both selected axes are independent variables, it takes
	 * the lowest variable index used by neither axis. Otherwise it takes the variable selected on
	 * axis two. That variable's name, formatted current value and unit fill the three labels.
	 * Nothing happens without a MapProcessor, and the GL display repaints unless silent is set.
	 */
	public void setDependentLabels(boolean silent)
	{
		if (m_mapProcessor != null) {
			int currentAxes[] = new int[2];
			currentAxes[0] = m_axisOne.getSelectedIndex();
			currentAxes[1] = m_axisTwo.getSelectedIndex();
			int axis = -1;

			if (m_mapProcessor.isIndependentVariable(currentAxes[0])
					&& m_mapProcessor.isIndependentVariable(currentAxes[1])) {
				// The highest graphable variable index. For 2 independent variables and 1
				// graphable dependent, maxIndex = 1 + 2 - 1 = 2.
				int maxIndex = m_mapProcessor.graphableDependentCount() + m_mapProcessor.numberOfIndependentVariables() - 1;
				axis = getDependentAxis(currentAxes, maxIndex);
			}
			else {
				axis = m_axisTwo.getSelectedIndex();
			}

			CACheMapVariableSpinnerValue mapVariableSpinnerValue =
					m_mapProcessor.getSpinnerValueForVariable(axis);

			m_dependentLabel.setText(m_mapProcessor.graphableVariableName(axis) + " = ");
			m_dependentValue.setText(formatter.sprintf(mapVariableSpinnerValue.getValue()));
			m_dependentUnit.setText(m_mapProcessor.graphableVariableUnit(axis));

			if (!silent) {
				m_map3DView.getGLDisplay().repaint();
			}
		}
	}

	
	/**
	 * Marks each current axis as taken in a flag array covering 0..maxIndex, so each current index
	 * must lie in that range, and returns the first free index. Example: {0, 1} with maxIndex 2
	 * returns 2. When every index is taken, as with {0, 1} and maxIndex 1, the last current axis,
	 * 1, is returned.
	 */
	private int getDependentAxis(int[] currentAxes, int maxIndex) {
		boolean[] availAxes = new boolean[maxIndex + 1];
		Arrays.fill(availAxes, true);
		for (int i = 0; i < currentAxes.length; i++) {
			availAxes[currentAxes[i]] = false;
		}
		for (int i = 0; i < availAxes.length; i++) {
			if (availAxes[i]) {
				return i;
			}
		}
		return currentAxes[currentAxes.length - 1];
	}
}
