/*
 * Maps a transform name to one of the integer transform codes below. The name is lowercased and
 * then matched against the name constants, and any name that matches none of them gives none (0).
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

public class TransformMethod {
	/**
	 * These codes are the results of getTransformMethod; none (0) is also its result for an
	 * unrecognised name.
	 */
	public static final int none = 0;
	public static final int sqrt = 1;
	public static final int ln = 2;
	public static final int log10 = 3;
	public static final int square = 4;
	public static final int inverse = 5;
	public static final int divideBySecondProperty = 6;
	public static final int divideByConstant = 7;
	public static final int clipByConstant = 8;
	public static final int multiplyBySecondProperty = 9;
	public static final int addSecondProperty = 10;
	public static final int subtractSecondProperty = 11;
	public static final String NONE = "none";
	public static final String SQRT = "sqrt";
	public static final String LN = "ln";
	public static final String SQUARE = "square";
	public static final String LOG10 = "log10";
	public static final String INVERSE = "inverse";
	public static final String PLUS = "+";
	public static final String MINUS = "-";
	public static final String DIVIDE_BY_SECOND_PROPERTY = "divideBySecondProperty";
	public static final String ADD_SECOND_PROPERTY = "addSecondProperty";
	public static final String SUBTRACT_SECOND_PROPERTY = "subtractSecondProperty";
	public static final String DIVIDE_BY_CONSTANT = "divideByConstant";
	public static final String CLIP_BY_CONSTANT = "clipByConstant";
	public static final String MULTIPLY_BY_SECOND_PROPERTY = "multiplyBySecondProperty";


	public TransformMethod() {

	}

	/**
	 * The transformName argument must not be null, since toLowerCase is called on it before any
	 * comparison. For example, "Log10" becomes "log10" and returns 3, while "cube" matches nothing
	 * and returns 0.
	 */
	public int getTransformMethod(String transformName) {
		int transformMethod=none;
		String transform = transformName.toLowerCase();

		// These five constants are all lowercase, so plain equals matches the lowercased input.
		if (SQRT.equals(transform)) {
			transformMethod =sqrt;
		} else if (LN.equals(transform)) {
			transformMethod =ln;
		} else if (LOG10.equals(transform)) {
			transformMethod =log10;
		}else if (SQUARE.equals(transform)) {
			transformMethod =square;
		}else if (INVERSE.equals(transform)) {
			transformMethod =inverse;
		}
		else if (DIVIDE_BY_CONSTANT.equalsIgnoreCase(transform)) {
			transformMethod =divideByConstant;
		}
		else if (DIVIDE_BY_SECOND_PROPERTY.equalsIgnoreCase(transform)) {
		transformMethod =divideBySecondProperty;
		}
		else if (MULTIPLY_BY_SECOND_PROPERTY.equalsIgnoreCase(transform)) {
			transformMethod =multiplyBySecondProperty;
		}

		else if (CLIP_BY_CONSTANT.equalsIgnoreCase(transform)) {
			transformMethod =clipByConstant;
		}
		else if (ADD_SECOND_PROPERTY.equalsIgnoreCase(transform)) {
			transformMethod =addSecondProperty;
		}
		else if (SUBTRACT_SECOND_PROPERTY.equalsIgnoreCase(transform)) {
			transformMethod =subtractSecondProperty;
		}


		return transformMethod;
	}
}
