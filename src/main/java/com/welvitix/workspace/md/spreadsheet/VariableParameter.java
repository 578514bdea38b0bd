/*
 * Describes how one PLMDVariable is varied: a range split into a number of steps, a range walked
 * in fixed steps, or an explicit list. The constructor used fixes the Type, and only that mode's
 * fields are set while the others stay null. getValues expands the parameter into its concrete
 * values.
 */
package com.welvitix.workspace.md.spreadsheet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class VariableParameter {

	public static enum Type {
		RANGE_COUNT, RANGE_DISTANCE, ENUMERATED;

		public boolean isRangeBased() {
			return this == RANGE_COUNT || this == RANGE_DISTANCE;
		}
	};

	private PLMDVariable	variable;
	private Type			type;
	private Double			from, to, distance;
	private Integer			count;
	private List<Double>	enumerated;

	public VariableParameter(PLMDVariable variable, double from, double to, int count) {
		this.variable = variable;
		this.type = Type.RANGE_COUNT;
		this.from = from;
		this.to = to;
		this.count = count;
	}

	public VariableParameter(PLMDVariable variable, double from, double to, double distance) {
		this.variable = variable;
		this.type = Type.RANGE_DISTANCE;
		this.from = from;
		this.to = to;
		this.distance = distance;
	}

	public VariableParameter(PLMDVariable variable, List<Double> enumerated) {
		this.variable = variable;
		this.type = Type.ENUMERATED;
		this.enumerated = enumerated;
	}

	public PLMDVariable getVariable() {
		return variable;
	}

	public Type getType() {
		return type;
	}

	public Double getFrom() {
		return from;
	}

	public Double getTo() {
		return to;
	}

	public Integer getCount() {
		return count;
	}

	public Double getDistance() {
		return distance;
	}

	public List<Double> getEnumerated() {
		return enumerated;
	}

	/**
	 * Always returns a new list, so changing it does not touch the enumerated list stored here.
	 */
	public List<Double> getValues() {
		List<Double> values = new ArrayList<Double>();
		if (type == Type.ENUMERATED) {
			values.addAll(enumerated);
		} else if (type == Type.RANGE_COUNT) {
			values.add(from);
			// RANGE_COUNT yields count + 1 values including both ends: from 0 to 10 with count 4
			// gives 0, 2.5, 5, 7.5, 10. A count of zero or less skips the loop and yields only
			// from.
			double delta = (to - from) / count;
			for (int i = 1; i <= count; i++) {
				values.add(from + i * delta);
			}
		} else if (type == Type.RANGE_DISTANCE) {
			// BigDecimal stepping avoids accumulated floating-point error: from 0.1 to 0.5 by 0.1
			// gives exactly 0.1, 0.2, 0.3, 0.4, 0.5.
			BigDecimal value = BigDecimal.valueOf(from);
			BigDecimal step = BigDecimal.valueOf(distance);
			BigDecimal end = BigDecimal.valueOf(to);
			values.add(from);
			// Values never pass to. A distance of zero or less, or a to below from, yields only
			// from.
			while (step.signum() > 0 && value.add(step).compareTo(end) <= 0) {
				value = value.add(step);
				values.add(value.doubleValue());
			}
		}
		return values;
	}
}
