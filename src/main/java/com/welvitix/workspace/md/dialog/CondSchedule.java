/*
 * Holds one condition parameter that may change during a run: a flag, an initial and a final
 * value, and two step lengths. replicate builds an independent copy through the setters, and the
 * setters or setValues change fields after construction. checkValues tests the step lengths
 * against a run length and, for positive-only types, the sign of the values, returning the first
 * error message or null.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.workspace.md.ResourceManager;

/**
 * A class to facilitate maintaining different parameters under changing 
 * conditions in MD module
 * 
 */
public class CondSchedule {
	
	/**
	 * Kind of values accepted when the schedule is validated.
	 * 
	 */
	public enum ValueType {
		/**
		 * The sign of the values is not checked.
		 */
		AcceptAny,
		/**
		 * Negative values are rejected, but zero is accepted because the test is < 0.0.
		 */
		AcceptOnlyPositive,
	}
	
	private ValueType valueType; 
	private boolean variableFlag;
	private double initialValue;
	private double finalValue;
	private int len1Step;
	private int len2Step;
	
	/**
	 * Starts non-variable, with both values 0, len1Step 0 and len2Step 2.
	 */
	public CondSchedule(ValueType type) {
		valueType = type;
		variableFlag = false;
		initialValue = 0;
		finalValue = 0.0;
		len1Step = 0;
		len2Step = 2;		
	}
	
	/**
	 * implements deep copy
	 * 
	 * @return
	 */
	public CondSchedule replicate() {
		// Every field is a primitive or an enum, so the copy shares no mutable state with this
		// instance.
		CondSchedule schedule = new CondSchedule(this.valueType);
		schedule.setVariable(this.variableFlag);
		schedule.setInitialValue(this.initialValue);
		schedule.setFinalValue(this.finalValue);
		schedule.setLen1Step(this.len1Step);
		schedule.setLen2Step(this.len2Step);
		return schedule;
	}
	
	// setters defined for post-construction changes
	public void setVariable(boolean flag) { 
		variableFlag = flag;
	}
	
	public void setInitialValue(double initialValue) {
		this.initialValue = initialValue;
	}
	
	public void setFinalValue(double finalValue) {
		this.finalValue = finalValue;
	}

	public void setLen1Step(int len1Step) {
		this.len1Step = len1Step;
	}

	public void setLen2Step(int len2Step) {
		this.len2Step = len2Step;
	}
	
	/**
	 * Leaves variableFlag and valueType unchanged.
	 */
	public void  setValues(double initialValue, double finalValue, int len1Step, int len2Step) {
		this.initialValue = initialValue;
		this.finalValue = finalValue;
		this.len1Step = len1Step;
		this.len2Step = len2Step;
	}
	
	/**
	 * Check values of the instance
	 * 
	 * @param lengthOfRun
	 * @return error if anything incorrect or else null
	 */
	public String checkValues(int lengthOfRun) {
		
		final String initialString = ResourceManager.getString("MD_COND_ERR_041");
		final String finalString = ResourceManager.getString("MD_COND_ERR_043");
		final String len1String = ResourceManager.getString("MD_COND_ERR_045");
		final String len2String = ResourceManager.getString("MD_COND_ERR_047");
		final String len1len2String = ResourceManager.getString("MD_COND_ERR_049");
		
		// Checks run in order and the first failure is returned. Length 100 with len1Step 30 and
		// len2Step 80 passes each range check, then fails at the sum check because 110 > 100.
		if (len1Step < 0 || lengthOfRun < len1Step) return len1String;
		if (len2Step <= 0 || lengthOfRun < len2Step) return len2String;
		if (len1Step + len2Step > lengthOfRun) return len1len2String;
		// The sign checks run last, so a step-length error is reported before a negative value.
		if (valueType == ValueType.AcceptOnlyPositive) {
			if (initialValue < 0.0) return initialString;
			if (finalValue < 0.0) return finalString;
		}
		return null; // no error => OK
	}
	
	// the usual getters
	public boolean isVariable() { return variableFlag; }
	public ValueType getValueType() { return valueType; }	
	public double getInitialValue() { return initialValue; }
	public double getFinalValue() { return finalValue; }
	public int getLen1Step() { return len1Step; }
	public int getLen2Step() { return len2Step; }
	
}
