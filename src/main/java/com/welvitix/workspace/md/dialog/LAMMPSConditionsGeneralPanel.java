package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.LAMMPSConditions;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.WizardPage;

/**
 * The general LAMMPS conditions: calculation type, ensemble, run length, time step, output
 * interval, thermostat (start, end, damping temperature), barostat (coupling, start, end,
 * damping pressure) and the variable cell. {@link #storeValues()} checks the fields and writes
 * them into the conditions; as a wizard page the values are stored whenever they are valid.
 */
public class LAMMPSConditionsGeneralPanel extends WizardPage {

	private static final long serialVersionUID = 1L;

	private final LAMMPSConditions m_cond;

	private final JComboBox<LAMMPSConditions.CalcType> m_calcType = new JComboBox<>(LAMMPSConditions.CalcType.values());
	private final JComboBox<LAMMPSConditions.Ensamble> m_ensemble = new JComboBox<>(LAMMPSConditions.Ensamble.values());
	private final JTextField m_lengthOfRun = new JTextField(8);
	private final JTextField m_timeStep = new JTextField(8);
	private final JTextField m_outputInterval = new JTextField(8);
	private final JTextField m_startTemperature = new JTextField(8);
	private final JTextField m_endTemperature = new JTextField(8);
	private final JTextField m_dampTemperature = new JTextField(8);
	private final JComboBox<LAMMPSConditions.Pressure> m_pressure = new JComboBox<>(LAMMPSConditions.Pressure.values());
	private final JTextField m_startPressure = new JTextField(8);
	private final JTextField m_endPressure = new JTextField(8);
	private final JTextField m_dampPressure = new JTextField(8);
	private final JCheckBox m_variableCell = new JCheckBox();
	private final JTextField m_cellInterval = new JTextField(8);
	private final JComboBox<LAMMPSConditions.Remap> m_remap = new JComboBox<>(LAMMPSConditions.Remap.values());

	/**
	 * @param owner the window holding the panel
	 * @param cond the conditions edited
	 */
	public LAMMPSConditionsGeneralPanel(Window owner, LAMMPSConditions cond) {
		super(ResourceManager.getString("LAMMPS_COND_GENERAL"));
		m_cond = cond;
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		int row = 0;
		row = addRow(row, "LAMMPS_COND_CALC_TYPE", m_calcType, null);
		row = addRow(row, "LAMMPS_COND_ENSEMBLE", m_ensemble, null);
		row = addRow(row, "LAMMPS_COND_LENGTH_OF_RUN", m_lengthOfRun, "steps");
		row = addRow(row, "LAMMPS_COND_TIME_STEP", m_timeStep, "fs");
		row = addRow(row, "LAMMPS_COND_OUTPUT_INTERVAL", m_outputInterval, "steps");
		row = addRow(row, "LAMMPS_COND_START_TEMP", m_startTemperature, "K");
		row = addRow(row, "LAMMPS_COND_END_TEMP", m_endTemperature, "K");
		row = addRow(row, "LAMMPS_COND_DAMP_TEMP", m_dampTemperature, "fs");
		row = addRow(row, "LAMMPS_COND_PRESSURE", m_pressure, null);
		row = addRow(row, "LAMMPS_COND_START_PRESS", m_startPressure, "atm");
		row = addRow(row, "LAMMPS_COND_END_PRESS", m_endPressure, "atm");
		row = addRow(row, "LAMMPS_COND_DAMP_PRESS", m_dampPressure, "fs");
		row = addRow(row, "LAMMPS_COND_VARIABLE_CELL", m_variableCell, null);
		row = addRow(row, "LAMMPS_COND_CELL_INTERVAL", m_cellInterval, "steps");
		addRow(row, "LAMMPS_COND_REMAP", m_remap, null);
		loadValues();
		m_calcType.addActionListener(e -> updateEnabled());
		m_ensemble.addActionListener(e -> updateEnabled());
		m_variableCell.addActionListener(e -> updateEnabled());
		updateEnabled();
	}

	private int addRow(int row, String labelKey, Component field, String unit) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = row;
		c.gridx = 0;
		add(new JLabel(ResourceManager.getString(labelKey)), c);
		c.gridx = 1;
		add(field, c);
		if (unit != null) {
			c.gridx = 2;
			add(new JLabel(unit), c);
		}
		return row + 1;
	}

	private void loadValues() {
		m_calcType.setSelectedItem(m_cond.getCalcType());
		m_ensemble.setSelectedItem(m_cond.getEnsamble());
		m_lengthOfRun.setText(String.valueOf(m_cond.getLengthOfRun()));
		m_timeStep.setText(String.valueOf(m_cond.getTimeStep()));
		m_outputInterval.setText(String.valueOf(m_cond.getStepIntervalForOutput()));
		m_startTemperature.setText(String.valueOf(m_cond.getStartTemperature()));
		m_endTemperature.setText(String.valueOf(m_cond.getEndTemperature()));
		m_dampTemperature.setText(String.valueOf(m_cond.getDampTemperature()));
		m_pressure.setSelectedItem(m_cond.getPressure());
		m_startPressure.setText(String.valueOf(m_cond.getStartPressure()));
		m_endPressure.setText(String.valueOf(m_cond.getEndPressure()));
		m_dampPressure.setText(String.valueOf(m_cond.getDampPressure()));
		m_variableCell.setSelected(m_cond.isVariableCellStyle());
		m_cellInterval.setText(String.valueOf(m_cond.getCellStyleStepInterval()));
		m_remap.setSelectedItem(m_cond.getCellStyleRemap());
	}

	/** Enables the fields that the calculation type and ensemble use. */
	private void updateEnabled() {
		boolean md = m_calcType.getSelectedItem() == LAMMPSConditions.CalcType.MD;
		LAMMPSConditions.Ensamble ensemble = (LAMMPSConditions.Ensamble) m_ensemble.getSelectedItem();
		boolean thermostat = md && (ensemble == LAMMPSConditions.Ensamble.NTV || ensemble == LAMMPSConditions.Ensamble.NTP);
		boolean barostat = md && (ensemble == LAMMPSConditions.Ensamble.NPH || ensemble == LAMMPSConditions.Ensamble.NTP);
		m_ensemble.setEnabled(md);
		m_lengthOfRun.setEnabled(md);
		m_timeStep.setEnabled(md);
		m_startTemperature.setEnabled(thermostat);
		m_endTemperature.setEnabled(thermostat);
		m_dampTemperature.setEnabled(thermostat);
		m_pressure.setEnabled(barostat);
		m_startPressure.setEnabled(barostat);
		m_endPressure.setEnabled(barostat);
		m_dampPressure.setEnabled(barostat);
		m_variableCell.setEnabled(md);
		m_cellInterval.setEnabled(md && m_variableCell.isSelected());
		m_remap.setEnabled(md && m_variableCell.isSelected());
	}

	/**
	 * Checks the fields and, when they are valid, writes them into the conditions.
	 * @return null when stored, else the message describing the first invalid field
	 */
	public String storeValues() {
		String field = null;
		try {
			field = "LAMMPS_COND_LENGTH_OF_RUN";
			int lengthOfRun = positiveInt(m_lengthOfRun);
			field = "LAMMPS_COND_TIME_STEP";
			double timeStep = positiveDouble(m_timeStep);
			field = "LAMMPS_COND_OUTPUT_INTERVAL";
			int outputInterval = positiveInt(m_outputInterval);
			field = "LAMMPS_COND_START_TEMP";
			double startT = nonNegativeDouble(m_startTemperature);
			field = "LAMMPS_COND_END_TEMP";
			double endT = nonNegativeDouble(m_endTemperature);
			field = "LAMMPS_COND_DAMP_TEMP";
			double dampT = positiveDouble(m_dampTemperature);
			field = "LAMMPS_COND_START_PRESS";
			double startP = Double.parseDouble(m_startPressure.getText().trim());
			field = "LAMMPS_COND_END_PRESS";
			double endP = Double.parseDouble(m_endPressure.getText().trim());
			field = "LAMMPS_COND_DAMP_PRESS";
			double dampP = positiveDouble(m_dampPressure);
			field = "LAMMPS_COND_CELL_INTERVAL";
			int cellInterval = m_variableCell.isSelected() ? positiveInt(m_cellInterval) : m_cond.getCellStyleStepInterval();

			m_cond.setCalcType((LAMMPSConditions.CalcType) m_calcType.getSelectedItem());
			m_cond.setEnsamble((LAMMPSConditions.Ensamble) m_ensemble.getSelectedItem());
			m_cond.setLengthOfRun(lengthOfRun);
			m_cond.setTimeStep(timeStep);
			m_cond.setStepIntervalForOutput(outputInterval);
			m_cond.setStartTemperature(startT);
			m_cond.setEndTemperature(endT);
			m_cond.setDampTemperature(dampT);
			m_cond.setPressure((LAMMPSConditions.Pressure) m_pressure.getSelectedItem());
			m_cond.setStartPressure(startP);
			m_cond.setEndPressure(endP);
			m_cond.setDampPressure(dampP);
			m_cond.setVariableCellStyle(m_variableCell.isSelected());
			m_cond.setCellStyleStepInterval(cellInterval);
			m_cond.setCellStyleRemap((LAMMPSConditions.Remap) m_remap.getSelectedItem());
			return null;
		} catch (NumberFormatException e) {
			return ResourceManager.getString("LAMMPS_COND_INVALID_VALUE") + ": " + ResourceManager.getString(field);
		}
	}

	private static int positiveInt(JTextField field) {
		int v = Integer.parseInt(field.getText().trim());
		if (v <= 0) {
			throw new NumberFormatException();
		}
		return v;
	}

	private static double positiveDouble(JTextField field) {
		double v = Double.parseDouble(field.getText().trim());
		if (!(v > 0)) {
			throw new NumberFormatException();
		}
		return v;
	}

	private static double nonNegativeDouble(JTextField field) {
		double v = Double.parseDouble(field.getText().trim());
		if (!(v >= 0)) {
			throw new NumberFormatException();
		}
		return v;
	}

	/**
	 * As a wizard page: stores the values whenever they are valid; the message blocks Next and
	 * Finish otherwise.
	 */
	@Override
	protected String validateContents(Component component, Object event) {
		updateEnabled();
		return storeValues();
	}
}
