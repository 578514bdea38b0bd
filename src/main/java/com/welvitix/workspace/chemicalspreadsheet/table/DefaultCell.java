/*
 * A cell that is always editable, whose text is its value's toString() or "" for null, with no
 * document and nothing to evaluate.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

public class DefaultCell
    extends Cell
{
	public DefaultCell( Object value )
    {
        super( value );
        if(value == null)
        {
            text = "";
        }
        else
        {
            text = this.value.toString();
        }
        setDocument(null );
    }

    public boolean isEditable()
    {
        return true;
    }

    public Cell copy()
    {
        DefaultCell result = new DefaultCell( value );
        // copyStandardAttrs carries the remaining cell attributes over to the new cell.
        copyStandardAttrs( result );
        return result;
    }

    public void stopEvaluation() {
    }

    public String getCellDescription() {
        return value == null ? "" : value.toString();
    }
}
