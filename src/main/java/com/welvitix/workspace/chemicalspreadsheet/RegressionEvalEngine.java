/*
 * Abstract engine bound at construction to one RegressionColumn; subclasses implement
 * evaluateColumn both without arguments and from a given dependents list and coefficient array.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.welvitix.workspace.chemicalspreadsheet.table.RegressionColumn;

import java.util.ArrayList;

public abstract class RegressionEvalEngine extends EvalEngine {
    protected RegressionColumn regressionColumn;

    public RegressionEvalEngine(RegressionColumn aRegressionColumn) {
        regressionColumn = aRegressionColumn;
    }   // end constructor

    @Override
    public abstract void evaluateColumn();

    public abstract void evaluateColumn(ArrayList dependents, double[] coefficients);
}
