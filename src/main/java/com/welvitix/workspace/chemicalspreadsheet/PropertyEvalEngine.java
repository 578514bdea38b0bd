package com.welvitix.workspace.chemicalspreadsheet;

import com.welvitix.workspace.chemicalspreadsheet.table.PropertyColumn;

/**
 * A property eval engine works on a Property Column and fetches the values of the properties of the structures in its model
 * components
 *
 */
public abstract class PropertyEvalEngine extends EvalEngine {
    protected PropertyColumn propertyColumn;

    /**
     * Subclasses read values for this column when evaluateColumn runs.
     */
    public PropertyEvalEngine(PropertyColumn aPropertyColumn) {
        propertyColumn = aPropertyColumn;
    }

    @Override
    abstract public void evaluateColumn();

}
