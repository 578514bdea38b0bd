package com.welvitix.workspace.chemicalspreadsheet;

import com.welvitix.workspace.chemicalspreadsheet.table.AutoQSARColumn;

import java.util.ArrayList;

/**
 * An QSAR eval engine works on a given QSAR Column and evaluates its property
 */
public abstract class QSAREvalEngine extends EvalEngine {
    protected AutoQSARColumn qsarColumn;

    public QSAREvalEngine(AutoQSARColumn aQSARColumn) {
        qsarColumn = aQSARColumn;
    }

    @Override
    public abstract void evaluateColumn();

    /**
     * Overload that evaluates the given visible rows using the supplied property values.
     */
    public abstract void evaluateColumn(ArrayList visibleRows, double propertyValues[]);
}
