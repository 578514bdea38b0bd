/*
 * Runs a six-step wizard that edits a sample's MEMDConditions. The constructor takes the
 * conditions object from the sample, createPanel builds each step's panel from the stored values,
 * and finish copies every panel's input back and stores the object in the sample again. Later
 * steps read earlier panels directly: run length comes from the first step and ensemble from the
 * third. Panels must therefore be created in step order, and recycleExistingPanel refreshes those
 * values when a step is shown again. Temperature and pressure schedules are stored as at most two
 * (step, value) points and converted to and from the initial/final/len1/len2 form the schedule
 * panels use.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MEMDConditions;
import com.welvitix.chemicalsample.MEMDConditions.ParameterData;
import com.welvitix.chemicalsample.MEMDConditions.Pressure;
import com.welvitix.chemicalsample.MEMDConditions.Temperature;
import com.welvitix.chemicalsample.MEMDConditionsEnums;
import com.welvitix.chemicalsample.MEMDConditionsEnums.CellShape;
import com.welvitix.chemicalsample.MEMDConditionsEnums.ChangeMode;
import com.welvitix.chemicalsample.MEMDConditionsEnums.CheckChoice;
import com.welvitix.chemicalsample.MEMDConditionsPart;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.dialog.CondSchedule.ValueType;
import com.welvitix.workspace.md.dialog.CondSchedulePanel.Mode;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.netbeans.spi.wizard.WizardController;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPanelProvider;

public class ConditionsPanelProvider extends WizardPanelProvider {
	
	/**
	 * Serve as both step identifiers and display names. Steps are matched with equals against
	 * these localized strings, so the array order is the wizard order, and if two strings were
	 * equal the earlier branch would always win.
	 */
	private static final String[] STEP_NAMES = new String[] {
		ResourceManager.getString("MD_COND_SIM_TIME"), //$NON-NLS-1$
		ResourceManager.getString("MD_COND_FILE_OUT"), //$NON-NLS-1$
		ResourceManager.getString("MD_COND_ENSEMBLE"), //$NON-NLS-1$
		ResourceManager.getString("MD_COND_TEMPERATURE"), //$NON-NLS-1$
		ResourceManager.getString("MD_COND_PRESSURE"), //$NON-NLS-1$
		ResourceManager.getString("MD_COND_OTHER_SET") //$NON-NLS-1$
	};
	
	/**
	 * Unit labels handed to the temperature and pressure schedule panels.
	 */
	private static final String unitKelvin = ResourceManager.getString("MD_COND_KELVIN"); //$NON-NLS-1$
	private static final String unitAtm = ResourceManager.getString("MD_COND_ATM"); //$NON-NLS-1$
	
	private ChemicalSample cs;
	private MEMDConditions conditions;
	/**
	 * Each panel is set when its step is first created and stays null until then; later steps and
	 * finish read them without null checks.
	 */
	private CondSimTimePanel simTimePanel;
	private CondFileOutPanel fileOutPanel;
	private CondEnsemblePanel ensemblePanel;
	private CondSchedulePanel tempPanel;
	private CondSchedulePanel presPanel;
	private CondOthersPanel othersPanel;
	
	/**
	 * Becomes true only at the end of a finish call that completes without an exception.
	 */
	private boolean isFinished;

	public ConditionsPanelProvider(JFrame owner, ChemicalSample cs) {
		super(STEP_NAMES, STEP_NAMES);
		this.cs = cs;
		// finish edits this same object and passes it back through set, so panel values reach the
		// sample only when the wizard finishes.
		conditions = cs.getMEMDConditions().get();
		isFinished = false;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	protected JComponent createPanel(WizardController controller, String stepName, Map wizardData) {
		if (stepName.equals(STEP_NAMES[0])) {
			int lengthOfRun = conditions.getLengthOfRun();
			double timeStep = conditions.getTimeStep();
			simTimePanel = new CondSimTimePanel(controller, lengthOfRun, timeStep);
			return simTimePanel;
		}
		if (stepName.equals(STEP_NAMES[1])) {
			// Uses the run length currently entered on the first step, not the stored one, so the
			// output range follows unsaved edits; simTimePanel must already exist.
			int lengthOfRun = simTimePanel.getLengthOfRun();
			int startStep = conditions.getStartStepForOutput();
			int stepInterval = conditions.getStepIntervalForOutput();
			fileOutPanel = new CondFileOutPanel(controller, lengthOfRun, startStep, stepInterval);
			return fileOutPanel;
		}
		if (stepName.equals(STEP_NAMES[2])) {
			MEMDConditionsEnums.Ensemble ensemble = conditions.getEnsemble();
			ensemblePanel = new CondEnsemblePanel(controller, ensemble);
			return ensemblePanel;
		}
		if (stepName.equals(STEP_NAMES[3])) {
			// The ensemble chosen on step three decides whether temperature may vary (see
			// getTemperatureMode).
			MEMDConditionsEnums.Ensemble ensemble = ensemblePanel.getEnsemble();
			Mode mode = getTemperatureMode(ensemble);
			CondSchedule schedule = createTemperatureSchedule();
			int lengthOfRun = simTimePanel.getLengthOfRun();
			tempPanel = new CondSchedulePanel(controller, mode, stepName, "", unitKelvin, schedule, lengthOfRun);
			return tempPanel;
		}
		if (stepName.equals(STEP_NAMES[4])) {
			MEMDConditionsEnums.Ensemble ensemble = ensemblePanel.getEnsemble();
			Mode mode = getPressureMode(ensemble);
			CondSchedule schedule = createPressureSchedule();
			int lengthOfRun = simTimePanel.getLengthOfRun();
			presPanel = new CondSchedulePanel(controller, mode, stepName, "", unitAtm, schedule, lengthOfRun);
			return presPanel;
		}
		if (stepName.equals(STEP_NAMES[5])) {
			MEMDConditionsEnums.Ensemble ensemble = ensemblePanel.getEnsemble();
			// The cell shape can only be chosen for the NPH or NTP ensembles.
			boolean shapeFlag = (ensemble == MEMDConditionsEnums.Ensemble.NPH || ensemble == MEMDConditionsEnums.Ensemble.NTP);
			CellShape shape = conditions.getCellShape();
			boolean perio = (conditions.getApplyPeriodicBoundaryCondition() == CheckChoice.YES);
			othersPanel = new CondOthersPanel(controller, shapeFlag, shape, perio);
			return othersPanel;
		}
		// An unrecognised step name yields no panel.
		return null;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	protected void recycleExistingPanel(String stepName, WizardController controller, Map wizardData, JComponent panel) {
		// Called when a panel is reused instead of rebuilt; only the steps that depend on earlier
		// answers (run length, ensemble) are refreshed, because the user may have gone back and
		// changed them.
		if (stepName.equals(STEP_NAMES[1])) {
			int lengthOfRun = simTimePanel.getLengthOfRun();
			fileOutPanel.setLengthOfRun(lengthOfRun);
		} else if (stepName.equals(STEP_NAMES[3])) {
			MEMDConditionsEnums.Ensemble ensemble = ensemblePanel.getEnsemble();
			Mode mode = getTemperatureMode(ensemble);
			int lengthOfRun = simTimePanel.getLengthOfRun();
			tempPanel.setGUI(mode, lengthOfRun);
		} else if (stepName.equals(STEP_NAMES[4])) {
			MEMDConditionsEnums.Ensemble ensemble = ensemblePanel.getEnsemble();
			Mode mode = getPressureMode(ensemble);
			int lengthOfRun = simTimePanel.getLengthOfRun();
			presPanel.setGUI(mode, lengthOfRun);
		} else if (stepName.equals(STEP_NAMES[5])) {
			MEMDConditionsEnums.Ensemble ensemble = ensemblePanel.getEnsemble();
			boolean shapeFlag = (ensemble == MEMDConditionsEnums.Ensemble.NPH || ensemble == MEMDConditionsEnums.Ensemble.NTP);
			othersPanel.enableShapeOfCell(shapeFlag);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Object finish(Map wizardData) throws WizardException {
		// Reads all six panels, so every step must have been created; a panel field still null
		// would throw a NullPointerException here.
		int lengthOfRun = simTimePanel.getLengthOfRun();
		double timeStep = simTimePanel.getTimeStep();
		conditions.setLengthOfRun(lengthOfRun);
		conditions.setTimeStep(timeStep);
		int startStep = fileOutPanel.getStartStep();
		int stepInterval = fileOutPanel.getStepInterval();
		conditions.setStartStepForOutput(startStep);
		conditions.setStepIntervalForOutput(stepInterval);
		MEMDConditionsEnums.Ensemble ensemble = ensemblePanel.getEnsemble();
		conditions.setEnsemble(ensemble);
		if (tempPanel.isVariable()) {
			double iVal = tempPanel.getInitialValue();
			double fVal = tempPanel.getFinalValue();
			int l1 = tempPanel.getLen1();
			int l2 = tempPanel.getLen2();
			// A variable schedule is turned into at most two step points by createSteps.
			SortedSet<ParameterData> steps = createSteps(iVal, fVal, l1, l2, lengthOfRun);
			conditions.setTemperature(new Temperature(ChangeMode.VARIABLE, iVal, steps));
		} else {
			double cVal = tempPanel.getConstantValue();
			conditions.setTemperature(new Temperature(ChangeMode.CONSTANT, cVal));
		}
		if (presPanel.isVariable()) {
			double iVal = presPanel.getInitialValue();
			double fVal = presPanel.getFinalValue();
			int l1 = presPanel.getLen1();
			int l2 = presPanel.getLen2();
			SortedSet<ParameterData> steps = createSteps(iVal, fVal, l1, l2, lengthOfRun);
			conditions.setPressure(new Pressure(ChangeMode.VARIABLE, iVal, steps));
		} else {
			double cVal = presPanel.getConstantValue();
			conditions.setPressure(new Pressure(ChangeMode.CONSTANT, cVal));
		}
		CheckChoice perio = (othersPanel.isPeriodicBoundarySelected() ? CheckChoice.YES : CheckChoice.NO);
		conditions.setCellShape(othersPanel.getShapeOfCell());
		conditions.setApplyPeriodicBoundaryCondition(perio);
		// Stores the updated conditions in the sample and marks the sample modified.
		MEMDConditionsPart condPart = cs.getMEMDConditions();
		condPart.set(conditions);
		cs.setIsModified(true);
		isFinished = true;
		return null;
	}
	
	public boolean isFinished() {
		return isFinished;
	}
	
	private Mode getTemperatureMode(MEMDConditionsEnums.Ensemble ensemble) {
		// NEV and NPH force a constant temperature; every other ensemble allows constant or
		// variable.
		if (ensemble == MEMDConditionsEnums.Ensemble.NEV || ensemble == MEMDConditionsEnums.Ensemble.NPH) return Mode.OnlyConstant;
		return Mode.All;
	}
	
	private Mode getPressureMode(MEMDConditionsEnums.Ensemble ensemble) {
		// NEV and NTV get Mode.None for pressure; every other ensemble gets Mode.All.
		if (ensemble == MEMDConditionsEnums.Ensemble.NEV || ensemble == MEMDConditionsEnums.Ensemble.NTV) return Mode.None;
		return Mode.All;
	}

	private CondSchedule createTemperatureSchedule() {
		// Temperature values must be positive, while pressure (below) accepts any value.
		CondSchedule schedule = new CondSchedule(ValueType.AcceptOnlyPositive);
		Temperature temperature = conditions.getTemperature();
		boolean variableMode = (temperature.getMode() != ChangeMode.CONSTANT);
		double initialValue = temperature.getInitialValue();
		Iterator<ParameterData> parameters = temperature.getSteps().iterator();
		createSchedule(schedule, variableMode, initialValue, parameters);
		return schedule;
	}
	
	private CondSchedule createPressureSchedule() {
		CondSchedule schedule = new CondSchedule(ValueType.AcceptAny);
		Pressure pressure = conditions.getPressure();
		boolean variableMode = (pressure.getMode() != ChangeMode.CONSTANT);
		double initialValue = pressure.getInitialValue();
		Iterator<ParameterData> parameters = pressure.getSteps().iterator();
		createSchedule(schedule, variableMode, initialValue, parameters);
		return schedule;
	}
	
	/**
	 * Inverse of createSteps. With initial 300 and steps {(100, 300), (600, 500)}, the first value
	 * equals the initial one, giving final 500, len1 100, len2 500. With steps {(400, 500)} it
	 * gives final 500, len1 0, len2 400. With no steps it gives final = initial and len2 = stored
	 * run length. Points after the second are ignored.
	 */
	private void createSchedule(CondSchedule schedule, boolean variableMode, double initialValue, Iterator<ParameterData> parameters) {
		int lengthOfRun = conditions.getLengthOfRun();
		schedule.setVariable(variableMode);
		if (variableMode) {
			double finalValue;
			int len1;
			int len2;
			if (parameters.hasNext()) {
				ParameterData firstParam = parameters.next();
				int firstStep = firstParam.getStepNumber();
				double firstValue = firstParam.getValue();
				if (parameters.hasNext()) {
					ParameterData secondParam = parameters.next();
					int secondStep = secondParam.getStepNumber();
					double secondValue = secondParam.getValue();
					// Exact double comparison: a first point only counts as a hold at the initial
					// value if it matches it exactly.
					if (firstValue == initialValue) {
						finalValue = secondValue;
						len1 = firstStep;
						len2 = secondStep - firstStep;
					} else {
						finalValue = firstValue;
						len1 = 0;
						len2 = firstStep;
					}
				} else {
					finalValue = firstValue;
					len1 = 0;
					len2 = firstStep;
				}
			} else {
				finalValue = initialValue;
				len1 = 0;
				len2 = lengthOfRun;
			}
			schedule.setValues(initialValue, finalValue, len1, len2);
		} else {
			schedule.setValues(initialValue, initialValue, 0, lengthOfRun);
		}
	}

	/**
	 * With len1 0 the value ramps straight to finalValue at step len2. Otherwise it holds
	 * initialValue until len1 and reaches finalValue at len1 + len2: 300, 500, 100, 500 gives
	 * {(100, 300), (600, 500)}, which createSchedule reads back unchanged.
	 */
	private SortedSet<ParameterData> createSteps(double initialValue, double finalValue, int len1, int len2, int lengthOfRun) {
		SortedSet<ParameterData> steps = new TreeSet<>();
		if (len1 == 0) {
			steps.add(new ParameterData(len2, finalValue));
		} else {
			steps.add(new ParameterData(len1, initialValue));
			steps.add(new ParameterData(len1 + len2, finalValue));
		}
		return steps;
	}
}
