/*
 * Defines a spreadsheet column whose cells are derived row by row from one or two other property
 * columns held inside it. The procedure ID picks the operation: arithmetic against a second
 * column, a unary function such as square root or natural log, or a pluggable evaluation engine,
 * optionally followed by clipping at a constant. A missing source cell is computed on demand by
 * evaluating the inner column for that single row, and the result is then written into this
 * column. Row insertion and deletion, data model changes and parent indexes are forwarded to the
 * inner columns so all three stay aligned by row, and XML save and load keep the inner columns as
 * nested column elements.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.chemicalspreadsheet.EvalEngine;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Element;

/**
 * Owns its inner columns: they are built with it, copied with it and kept in step with it by the
 * overrides below.
 */
public class TransformedPropertyColumn extends PropertyColumn{

	private static final long serialVersionUID = -5421839111219357441L;
	private static Logger m_log = LogManager.getLogger(TransformedPropertyColumn.class);
    /**
     * Supplies the first operand for every built-in transformation, and the cell read by the clip
     * step when no transformation ran. It is null in objects built from XML that has no nested
     * column.
     */
    private PropertyColumn m_propertyColumnToTransform;
    /**
     * Holds the second operand for divide, multiply, add and subtract, not only for scaling; the
     * unary transformations and the clip step never read it.
     */
    private PropertyColumn m_scalingPropertyColumn;
    /**
     * Threshold for the clip step, used only when the procedure ID contains clipByConstant; a null
     * value turns clipping off even then.
     */
    private Double m_clippingDouble = null;


    public TransformedPropertyColumn(DataModel tableModel, int index, String propertyOf, String propertyName,
            String propertyID, String procedureID, String procedureName,
            PropertyColumn propertyColumnToTransform,
            PropertyColumn scalingPropertyColumn, Double clippingDouble,
            boolean addSelectionCheckbox) {
        // The data model may be null, as when loading from XML; setDataModel attaches one later
        // and passes it down to the inner columns.
        super(tableModel, index, propertyOf, propertyName, propertyID, procedureID,
        		procedureName, addSelectionCheckbox);
        m_propertyColumnToTransform = propertyColumnToTransform;
        if (m_propertyColumnToTransform != null) {
        	// Takes the parent model index from the inner column so that getParentColumn resolves
        	// the same parent as the source. The field is assigned directly, so the inner columns
        	// are not touched here.
        	m_parentModelIndex = m_propertyColumnToTransform.m_parentModelIndex;
        }
        m_scalingPropertyColumn = scalingPropertyColumn;
        m_clippingDouble = clippingDouble;
        setType("property of"); //$NON-NLS-1$
    }
    
    /**
     * Rebuilds a column from the XML written by toElement. Integer.parseInt throws
     * NumberFormatException when modelIndex is absent or not an integer. It also throws when
     * isRoot is missing or not true and parentIndex is absent, because Boolean.valueOf reads those
     * cases as false.
     */
    public static Column createColumn(Element element, boolean addSelectionCheckbox) {
    	// The first nested <column> is the property to transform, the optional second one is the scaling property
    	int modelIndex = Integer.parseInt(element.attributeValue("modelIndex")); //$NON-NLS-1$
    	boolean isRoot = Boolean.valueOf(element.attributeValue("isRoot")); //$NON-NLS-1$
    	int parentIndex = -1;
    	if (!isRoot) {
    		parentIndex = Integer.parseInt(element.attributeValue("parentIndex")); //$NON-NLS-1$
    	}
    	String propertyOf = element.elementText("propertyOf"); //$NON-NLS-1$
    	String propertyName = element.elementText("propertyName"); //$NON-NLS-1$
    	String propertyID = element.elementText("propertyID"); //$NON-NLS-1$
    	String procedure  = element.elementText("procedure"); //$NON-NLS-1$
    	String procedureName = element.elementText("procedureName"); //$NON-NLS-1$
    	// An empty procedure name is turned into null so it is handled like an absent one.
    	if (StringUtils.isEmpty(procedureName)) {
    		procedureName = null;
    	}
    	String clippingString = element.elementText("clippingDouble"); //$NON-NLS-1$
    	Double clippingDouble = null;
    	// An absent element leaves clipping off, but any text that is present must parse as a
    	// double, so an empty element throws NumberFormatException.
    	if (clippingString != null) {
    		clippingDouble = Double.parseDouble(clippingString);
    	}
    	List columnsList = element.elements("column"); //$NON-NLS-1$
    	PropertyColumn propertyColumnToTransform = null;
    	PropertyColumn scalingPropertyColumn = null;
    	// Only the first two nested column elements are read; any further ones are ignored.
    	if (columnsList.size() > 0) {
    		Element propertyToTransformElement = (Element)columnsList.get(0);
    		if (propertyToTransformElement != null) {
    			// Built without a data model and cast to PropertyColumn, so the nested element
    			// must describe a property column or the cast throws ClassCastException.
    			propertyColumnToTransform = (PropertyColumn)ColumnFactory.createColumn(propertyToTransformElement,  null,  null, addSelectionCheckbox);
    			// The inner column takes the outer column's parentIndex (-1 for a root), replacing
    			// any index the factory gave it.
    			propertyColumnToTransform.setParentModelIndex(parentIndex);
    			if (columnsList.size() > 1) {
    				Element scalingElement = (Element)columnsList.get(1);
    				if (scalingElement != null) {
    	    			scalingPropertyColumn = (PropertyColumn)ColumnFactory.createColumn(scalingElement,  null,  null, addSelectionCheckbox);
    	    			scalingPropertyColumn.setParentModelIndex(parentIndex);
    				}
    			}
    		}
    	}
    	// The outer column gets its parent index only through the constructor, which copies it
    	// from the inner column set just above.
    	Column transformedPropertyColumn = new TransformedPropertyColumn(null, modelIndex, propertyOf, propertyName, propertyID, 
    			procedure, procedureName, propertyColumnToTransform, scalingPropertyColumn, clippingDouble, addSelectionCheckbox);
    	// evalClass is stored only when non-empty; it chooses the engine used when the procedure
    	// ID matches none of the built-in keywords.
    	if (!StringUtils.isEmpty(element.elementText("evalClass"))) { //$NON-NLS-1$
    		((PropertyColumn)transformedPropertyColumn).setEvalClass(element.elementText("evalClass")); //$NON-NLS-1$ 
    	}
    	return transformedPropertyColumn;
    }
    
    @Override
    public Element toElement() {
        // Nested elements are added in a fixed order, the column to transform before the scaling
        // column, because createColumn treats the first nested column as the one to transform and
        // the second as the second operand.
        Element column = super.toElement();
        if (m_clippingDouble != null) {
            // Double.toString output reads back to the same value through Double.parseDouble in
            // createColumn.
            column.addElement("clippingDouble").setText(m_clippingDouble.toString());
        }
        if (m_propertyColumnToTransform != null) {
            column.add(m_propertyColumnToTransform.toElement());
        }
        if (m_scalingPropertyColumn != null) {
            column.add(m_scalingPropertyColumn.toElement());
        }

        return column;
    }

    /**
     * Dispatches on substrings of the procedure ID, and the first branch whose keyword appears
     * wins, so the order of the checks decides what runs for an ID that contains several keywords.
     * Each branch writes new cells only for the selected rows. A row whose operands are missing or
     * hold no number keeps its previous cell.
     */
    @Override
    public int evaluate(final int[] selectedRows, EvaluationProgressMonitor monitor, boolean silently) {
        // Records whether any branch, the engine branch included, filled this column; the clip
        // step uses it to choose its input.
        boolean transformed = true;
        // The four two-operand branches read both inner columns at the same row index and need the
        // second operand column to be set.
        if (StringUtils.contains(getProcedureID(), "divideBySecondProperty")) {
    		// A one-element array is reused to evaluate a single row of an inner column when its
    		// cell is missing, so only that row is computed rather than the whole selection.
    		int[] selectedRow = { 0 };
    		for (int i = 0; i < selectedRows.length; i++) {
       			PropertyCell propertyCell = (PropertyCell)m_propertyColumnToTransform.getCellAt(selectedRows[i]);
       			if (propertyCell == null) {
       				// Couldn't find the property cell, so use the selected row to evaluate the cell of the property to transform
   					selectedRow[0] = selectedRows[i];
    	    		m_propertyColumnToTransform.evaluate(selectedRow, monitor, silently);
    				propertyCell = (PropertyCell)m_propertyColumnToTransform.getCellAt(selectedRows[i]);
       			}
       			PropertyCell scalingPropertyCell = (PropertyCell)m_scalingPropertyColumn.getCellAt(selectedRows[i]);
       			if (scalingPropertyCell == null) {
       				// Couldn't find the scaling property cell, so use the selected row to evaluate the scaling property cell
    					selectedRow[0] = selectedRows[i];
    	    		m_scalingPropertyColumn.evaluate(selectedRow, monitor, silently);
    	    		scalingPropertyCell = (PropertyCell)m_scalingPropertyColumn.getCellAt(selectedRows[i]);
       			}
       			if ((propertyCell != null) && (scalingPropertyCell != null)) {
       				Double doubleVal = propertyCell.getDouble();
       				Double scalingVal = scalingPropertyCell.getDouble();
       				if ((doubleVal != null) && (scalingVal != null)) {
       					double val = doubleVal;
       					double scaling = scalingVal;
       					// Division by zero is stored as 0 rather than infinity or NaN: 6 over 3
       					// gives 2, and 5 over 0 gives 0.
       					if (scaling != 0) {
       						val = val/scaling;
       					}
       					else {
       						val = 0;
       					}
   						// Each result cell is tagged with the procedure ID as its evaluation
   						// method before it replaces the cell in that row.
   						PropertyCell transformedCell = new PropertyCell(val, this);
   						transformedCell.setEvalMethod(getProcedureID());
   						setCellAt(transformedCell, selectedRows[i]);
       				}
       			}
    			else {
    				// Only this branch logs when an operand cell is still missing after
    				// evaluation; the other branches skip such rows without a message.
    				if (propertyCell == null) {
    					m_log.error("propertyCell is null");
    				}
    				else {
           				m_log.error("scalingPropertyCell is null");
    				}
    			}
       		}
    	}
    	else if (StringUtils.contains(getProcedureID(), "multiplyBySecondProperty")) {
    		int[] selectedRow = { 0 };
    		for (int i = 0; i < selectedRows.length; i++) {
       			PropertyCell propertyCell = (PropertyCell)m_propertyColumnToTransform.getCellAt(selectedRows[i]);
       			if (propertyCell == null) {
       				// Couldn't find the property cell, so use the selected row to evaluate the cell of the property to transform
   					selectedRow[0] = selectedRows[i];
    	    		m_propertyColumnToTransform.evaluate(selectedRow, monitor, silently);
    				propertyCell = (PropertyCell)m_propertyColumnToTransform.getCellAt(selectedRows[i]);
       			}
       			PropertyCell scalingPropertyCell = (PropertyCell)m_scalingPropertyColumn.getCellAt(selectedRows[i]);
       			if (scalingPropertyCell == null) {
       				// Couldn't find the scaling property cell, so use the selected row to evaluate the scaling property cell
       				selectedRow[0] = selectedRows[i];
    	    		m_scalingPropertyColumn.evaluate(selectedRow, monitor, silently);
    	    		scalingPropertyCell = (PropertyCell)m_scalingPropertyColumn.getCellAt(selectedRows[i]);
       			}
       			if ((propertyCell != null) && (scalingPropertyCell != null)) {
       				Double doubleVal = propertyCell.getDouble();
       				Double scalingVal = scalingPropertyCell.getDouble();
       				if ((doubleVal != null) && (scalingVal != null)) {
       					double val = doubleVal;
       					double scaling = scalingVal;
       					// A product needs no zero check: 2.5 times 4 gives 10.
       					val = val*scaling;
    					PropertyCell transformedCell = new PropertyCell(val, this);
    					transformedCell.setEvalMethod(getProcedureID());
    					setCellAt(transformedCell, selectedRows[i]);
       				}
       			}
    		}
    	}
    	else if (StringUtils.contains(getProcedureID(), "addSecondProperty")) {
    		int[] selectedRow = { 0 };
    		for (int i = 0; i < selectedRows.length; i++) {
       			PropertyCell propertyCell = (PropertyCell)m_propertyColumnToTransform.getCellAt(selectedRows[i]);
       			if (propertyCell == null) {
       				// Couldn't find the property cell, so use the selected row to evaluate the cell of the property to transform
   					selectedRow[0] = selectedRows[i];
    	    		m_propertyColumnToTransform.evaluate(selectedRow, monitor, silently);
    				propertyCell = (PropertyCell)m_propertyColumnToTransform.getCellAt(selectedRows[i]);
       			}
       			// The value added comes from the same inner column that division uses as its
       			// divisor.
       			PropertyCell addPropertyCell = (PropertyCell)m_scalingPropertyColumn.getCellAt(selectedRows[i]);
       			if (addPropertyCell == null) {
       				// Couldn't find the second property cell, so use the selected row to evaluate the second property cell
       				selectedRow[0] = selectedRows[i];
    	    		m_scalingPropertyColumn.evaluate(selectedRow, monitor, silently);
    	    		addPropertyCell = (PropertyCell)m_scalingPropertyColumn.getCellAt(selectedRows[i]);
       			}
       			if ((propertyCell != null) && (addPropertyCell != null)) {
       				Double doubleVal = propertyCell.getDouble();
       				Double addVal = addPropertyCell.getDouble();
       				if ((doubleVal != null) && (addVal != null)) {
       					double val = doubleVal;
       					double addValue = addVal;
       					val = val + addValue;
    					PropertyCell transformedCell = new PropertyCell(val, this);
    					transformedCell.setEvalMethod(getProcedureID());
    					setCellAt(transformedCell, selectedRows[i]);
       				}
       			}
    		}
    	}
    	else if (StringUtils.contains(getProcedureID(), "subtractSecondProperty")) {
    		int[] selectedRow = { 0 };
    		for (int i = 0; i < selectedRows.length; i++) {
       			PropertyCell propertyCell = (PropertyCell)m_propertyColumnToTransform.getCellAt(selectedRows[i]);
       			if (propertyCell == null) {
       				// Couldn't find the property cell, so use the selected row to evaluate the cell of the property to transform
   					selectedRow[0] = selectedRows[i];
    	    		m_propertyColumnToTransform.evaluate(selectedRow, monitor, silently);
    				propertyCell = (PropertyCell)m_propertyColumnToTransform.getCellAt(selectedRows[i]);
       			}
       			PropertyCell subtractPropertyCell = (PropertyCell)m_scalingPropertyColumn.getCellAt(selectedRows[i]);
       			if (subtractPropertyCell == null) {
       				// Couldn't find the second property cell, so use the selected row to evaluate the second property cell
       				selectedRow[0] = selectedRows[i];
    	    		m_scalingPropertyColumn.evaluate(selectedRow, monitor, silently);
    	    		subtractPropertyCell = (PropertyCell)m_scalingPropertyColumn.getCellAt(selectedRows[i]);
       			}
       			if ((propertyCell != null) && (subtractPropertyCell != null)) {
       				Double doubleVal = propertyCell.getDouble();
       				Double subtractVal = subtractPropertyCell.getDouble();
       				if ((doubleVal != null) && (subtractVal != null)) {
       					double val = doubleVal;
       					double subtractValue = subtractVal;
       					// Order matters here: the second column is subtracted from the first, so 7
       					// and 2 give 5, not -5.
       					val = val - subtractValue;
    					PropertyCell transformedCell = new PropertyCell(val, this);
    					transformedCell.setEvalMethod(getProcedureID());
    					setCellAt(transformedCell, selectedRows[i]);
       				}
       			}
    		}
    	}
    	else if (StringUtils.contains(getProcedureID(), "sqrt")) {
    		int[] selectedRow = { 0 };
    		for (int i = 0; i < selectedRows.length; i++) {
       			PropertyCell propertyCell = (PropertyCell)m_propertyColumnToTransform.getCellAt(selectedRows[i]);
       			if (propertyCell == null) {
       				// Couldn't find the property cell, so use the selected row to evaluate the cell
   					selectedRow[0] = selectedRows[i];
    	    		m_propertyColumnToTransform.evaluate(selectedRow, monitor, silently);
    				propertyCell = (PropertyCell)m_propertyColumnToTransform.getCellAt(selectedRows[i]);
       			}
       			if (propertyCell != null) {
       				Double doubleVal = propertyCell.getDouble();
       				if (doubleVal != null) {
       					double val = doubleVal;
       					// Negative inputs are stored as 0 instead of NaN: 9 gives 3, and -4 gives
       					// 0.
       					if (val >= 0) {
       						val = Math.sqrt(val);
       					}
       					else {
       						val = 0;
       					}
    					PropertyCell transformedCell = new PropertyCell(val, this);
    					transformedCell.setEvalMethod(getProcedureID());
    					setCellAt(transformedCell, selectedRows[i]);
       				}
       			}
    		}
    	}
    	else if (StringUtils.contains(getProcedureID(), "square")) {
    		int[] selectedRow = { 0 };
    		for (int i = 0; i < selectedRows.length; i++) {
       			PropertyCell propertyCell = (PropertyCell)m_propertyColumnToTransform.getCellAt(selectedRows[i]);
       			if (propertyCell == null) {
       				// Couldn't find the property cell, so use the selected row to evaluate the cell
   					selectedRow[0] = selectedRows[i];
    	    		m_propertyColumnToTransform.evaluate(selectedRow, monitor, silently);
    				propertyCell = (PropertyCell)m_propertyColumnToTransform.getCellAt(selectedRows[i]);
       			}
       			if (propertyCell != null) {
       				Double doubleVal = propertyCell.getDouble();
       				if (doubleVal != null) {
       					double val = doubleVal;
       					// Squaring drops the sign: -3 and 3 both give 9.
       					val = val * val;
    					PropertyCell transformedCell = new PropertyCell(val, this);
    					transformedCell.setEvalMethod(getProcedureID());
    					setCellAt(transformedCell, selectedRows[i]);
       				}
       			}
    		}
    	}
    	else if (StringUtils.contains(getProcedureID(), "ln")) {
    		// The two-letter keyword ln matches broadly: any procedure ID that contains those
    		// letters and none of the earlier keywords lands in this branch.
    		int[] selectedRow = { 0 };
    		for (int i = 0; i < selectedRows.length; i++) {
       			PropertyCell propertyCell = (PropertyCell)m_propertyColumnToTransform.getCellAt(selectedRows[i]);
       			if (propertyCell == null) {
       				// Couldn't find the property cell, so use the selected row to evaluate the cell
   					selectedRow[0] = selectedRows[i];
    	    		m_propertyColumnToTransform.evaluate(selectedRow, monitor, silently);
    				propertyCell = (PropertyCell)m_propertyColumnToTransform.getCellAt(selectedRows[i]);
       			}
       			if (propertyCell != null) {
       				Double doubleVal = propertyCell.getDouble();
       				if (doubleVal != null) {
       					double val = doubleVal;
       					// Zero and negative inputs are stored as 0 instead of negative infinity or NaN.
       					if (val > 0) {
       						val = Math.log(val);
       					}
       					else {
       						val = 0;
       					}
    					PropertyCell transformedCell = new PropertyCell(val, this);
    					transformedCell.setEvalMethod(getProcedureID());
    					setCellAt(transformedCell, selectedRows[i]);
       				}
       			}
    		}
    	}
    	else if (StringUtils.contains(getProcedureID(), "inverse")) {
    		int[] selectedRow = { 0 };
    		for (int i = 0; i < selectedRows.length; i++) {
       			PropertyCell propertyCell = (PropertyCell)m_propertyColumnToTransform.getCellAt(selectedRows[i]);
       			if (propertyCell == null) {
       				// Couldn't find the property cell, so use the selected row to evaluate the cell
   					selectedRow[0] = selectedRows[i];
    	    		m_propertyColumnToTransform.evaluate(selectedRow, monitor, silently);
    				propertyCell = (PropertyCell)m_propertyColumnToTransform.getCellAt(selectedRows[i]);
       			}
       			if (propertyCell != null) {
       				Double doubleVal = propertyCell.getDouble();
       				if (doubleVal != null) {
       					double val = doubleVal;
       					// Zero is stored as 0 instead of infinity: 4 gives 0.25, and 0 gives 0.
       					if (val != 0) {
       						val = 1.0/val;
       					}
       					else {
       						val = 0;
       					}
    					PropertyCell transformedCell = new PropertyCell(val, this);
    					transformedCell.setEvalMethod(getProcedureID());
    					setCellAt(transformedCell, selectedRows[i]);
       				}
       			}
    		}
    	}
    	else if (evalClass != null) {
    		// The engine is called with no arguments, so the selected rows are stored on the
    		// column first for it to work on.
    		setSelectedRows(selectedRows);
    		EvalEngine eng = loadEvalEngine(evalClass);
    		if (eng != null) {
    			eng.evaluateColumn();
    		}
    		else {
    			m_log.error("Could not locate a suitable engine to evaluate: " + getProcedureID() + " so there."); //$NON-NLS-1$
    		}
    	}
    	else {
    		// No transformation matched, so the clip step, if it runs, reads the column to
    		// transform directly.
    		transformed = false;
    	}

        // Do the clipping after calling the specific transformation
    	if (StringUtils.contains(getProcedureID(), "clipByConstant") && (m_clippingDouble != null)) {
    		int[] selectedRow = { 0 };
    		for (int i = 0; i < selectedRows.length; i++) {
       			// After a transformation the input is the cell this column just wrote; otherwise
       			// it is the source column's cell, evaluated on demand. A transformed row with no
       			// cell is not recomputed here and is skipped.
       			PropertyCell propertyCell = (PropertyCell)(transformed ? this : m_propertyColumnToTransform).getCellAt(selectedRows[i]);
       			if ((propertyCell == null) && !transformed) {
       				// Couldn't find the property cell, so use the selected row to evaluate the cell
   					selectedRow[0] = selectedRows[i];
    	    		m_propertyColumnToTransform.evaluate(selectedRow, monitor, silently);
    				propertyCell = (PropertyCell)m_propertyColumnToTransform.getCellAt(selectedRows[i]);
       			}
       			if (propertyCell != null) {
       				Double doubleVal = propertyCell.getDouble();
       				if (doubleVal != null) {
       					double val = doubleVal;
       					double clipping = m_clippingDouble;
       					// Values above the threshold are lowered by it and the rest become 0: with
       					// a threshold of 2, 5 gives 3 and 1.5 gives 0.
       					if (val > clipping) {
       						val = val - clipping;
       					}
       					else {
       						val = 0;
       					}
    					PropertyCell transformedCell = new PropertyCell(val, this);
    					transformedCell.setEvalMethod(getProcedureID());
    					setCellAt(transformedCell, selectedRows[i]);
       				}
       			}
    		}
    	}
    	return -1; // Return the first index that needs to be updated.  Return -1 so that all rows get updated.
    }

    /**
     * Deep copy: the inner columns are copied into the target model as well, so the result shares
     * no inner column with this one. A null target means this column's own data model.
     */
    @Override
    public Column copy(DataModel targetDataModel)
    {
        if (targetDataModel == null) {
            targetDataModel = m_tableDataModel;
        }
        
        Column parentColumn = getParentColumn();
        // The heading of the current parent column fills the propertyOf slot of the constructor;
        // it stays null when no parent is found.
        String heading = null;
        if (parentColumn != null) {
            heading = parentColumn.getHeading(true);
        }

        Double clippingDouble = null;
        if (m_clippingDouble != null) {
            // The clipping value is boxed again, so the copy holds its own Double with the same
            // value.
            clippingDouble = m_clippingDouble.doubleValue();
        }
        PropertyColumn propertyColumnToTransform = null;
        if (m_propertyColumnToTransform != null) {
        	propertyColumnToTransform = (PropertyColumn)m_propertyColumnToTransform.copy(targetDataModel);
        }
        PropertyColumn scalingPropertyColumn = null;
        if (m_scalingPropertyColumn != null) {
        	scalingPropertyColumn = (PropertyColumn)m_scalingPropertyColumn.copy(targetDataModel);
        }
        
        TransformedPropertyColumn result = new TransformedPropertyColumn(targetDataModel, getModelIndex(), heading, 
        			getPropertyName(), getPropertyID(), getProcedureID(), getProcedureName(),
        			propertyColumnToTransform, scalingPropertyColumn, clippingDouble, addSelectionCheckbox);
        
        // Stores the default format on this column if it is not yet set, then gives the result the
        // object returned by its copy method.
        if (m_defaultFormat == null) {
        	m_defaultFormat = this.getDefaultFormattingAttrs();
        }
        result.setDefaultFormattingAttrs(m_defaultFormat.copy());

        return populate(result);
    }
    
    
    /**
     * Built the same way as copy, but each inner column comes from its own makeEmptyCopy and the
     * result is finished by populateEmptyCopy instead of populate.
     */
    @Override
    public Column makeEmptyCopy(DataModel targetDataModel)
    {
        if (targetDataModel == null) {
            targetDataModel = m_tableDataModel;
        }

        Column parentColumn = getParentColumn();
        String heading = null;
        if (parentColumn != null) {
            heading = parentColumn.getHeading(true);
        }
       
        Double clippingDouble = null;
        if (m_clippingDouble != null) {
            clippingDouble = m_clippingDouble.doubleValue();
        }
        PropertyColumn propertyColumnToTransform = null;
        if (m_propertyColumnToTransform != null) {
        	propertyColumnToTransform = (PropertyColumn)m_propertyColumnToTransform.makeEmptyCopy(targetDataModel);
        }
        PropertyColumn scalingPropertyColumn = null;
        if (m_scalingPropertyColumn != null) {
        	scalingPropertyColumn = (PropertyColumn)m_scalingPropertyColumn.makeEmptyCopy(targetDataModel);
        }
        
        TransformedPropertyColumn result = new TransformedPropertyColumn(targetDataModel, getModelIndex(), heading, 
        			getPropertyName(), getPropertyID(), getProcedureID(), getProcedureName(),
        			propertyColumnToTransform, scalingPropertyColumn, clippingDouble, addSelectionCheckbox);
        
        if (m_defaultFormat == null) {
        	m_defaultFormat = this.getDefaultFormattingAttrs();
        }
        result.setDefaultFormattingAttrs(m_defaultFormat.copy());

        return populateEmptyCopy(result);
    }

    /**
     * Keeps the inner columns on the same data model as this column, which they need after being
     * loaded from XML with no model.
     */
    @Override
    public void setDataModel(DataModel tableDataModel)
    {
        super.setDataModel(tableDataModel);
        if (m_propertyColumnToTransform != null) {
            m_propertyColumnToTransform.setDataModel(tableDataModel);
        }
        if (m_scalingPropertyColumn != null) {
            m_scalingPropertyColumn.setDataModel(tableDataModel);
        }

    }

    /**
     * A null parent is still passed to the superclass but not forwarded, so in that case the inner
     * columns keep their previous parent.
     */
    @Override
    public void setParentColumnId(Column parent)
    {
        super.setParentColumnId(parent);
        if (parent != null) {
            if (m_propertyColumnToTransform != null) {
                m_propertyColumnToTransform.setParentColumnId(parent);
            }
            if (m_scalingPropertyColumn != null) {
                m_scalingPropertyColumn.setParentColumnId(parent);
            }
        }
    }
  
    /**
     * Falls back in two steps when the superclass finds no parent and the index is non-negative:
     * first it adopts the parent index of the column to transform, then index 0. Both steps change
     * the stored index, through the override below, for this column and its inner columns, so a
     * failed lookup changes state. The column to transform must be set whenever this fallback
     * runs.
     */
    @Override
    public Column getParentColumn()
    {
        Column parentColumn = super.getParentColumn();
        if ((parentColumn == null) && (m_parentModelIndex >= 0) ) {
        	// There is no parentColumn, so see if we can find a parent in the property column to transform
            setParentModelIndex(m_propertyColumnToTransform.m_parentModelIndex);
        	parentColumn = super.getParentColumn();

        	// For example, with index 3 and no parent found, it takes the inner column's index,
        	// say 5; if that also fails it tries 0, and 0 stays stored even when no parent is
        	// found.
        	if ((parentColumn == null) && (m_parentModelIndex != 0)) {
                setParentModelIndex(0);
            	parentColumn = super.getParentColumn();
        	}
        }
        return parentColumn;

    }
   
    /**
     * Inserts the row in the inner columns too, because evaluate reads every column at the same
     * row index; skipping one would shift its rows against this column.
     */
    @Override
    public void insertCellAt(int row)
    {
        super.insertCellAt(row);
        if (m_propertyColumnToTransform != null) {
            m_propertyColumnToTransform.insertCellAt(row);
        }
        if (m_scalingPropertyColumn != null) {
            m_scalingPropertyColumn.insertCellAt(row);
        }
    }

    /**
     * Mirrors insertCellAt for removal, so the three columns stay aligned by row.
     */
    @Override
    public void deleteCellAt(int row)
    {
        super.deleteCellAt(row);
        if (m_propertyColumnToTransform != null) {
            m_propertyColumnToTransform.deleteCellAt(row);
        }
        if (m_scalingPropertyColumn != null) {
            m_scalingPropertyColumn.deleteCellAt(row);
        }
    }

   
	/**
	 * Passes the index to both inner columns; getParentColumn relies on this when it changes the
	 * index.
	 */
	@Override
	public void setParentModelIndex(int parentModelIndex)
	{
		super.setParentModelIndex(parentModelIndex);
		if (m_propertyColumnToTransform != null) {
			m_propertyColumnToTransform.setParentModelIndex(parentModelIndex);
		}
        if (m_scalingPropertyColumn != null) {
            m_scalingPropertyColumn.setParentModelIndex(parentModelIndex);
        }
	}
  
    /**
     * Clears the given rows in both inner columns and then calls clearDependencies on each, which
     * for a nested transformed column repeats this step one level down.
     */
    @Override
    public void clearDependencies(int[] rows)
    {
        if (m_propertyColumnToTransform != null) {
            m_propertyColumnToTransform.clearSelectedCells(rows);
            m_propertyColumnToTransform.clearDependencies(rows);
        }
        if (m_scalingPropertyColumn != null) {
            m_scalingPropertyColumn.clearSelectedCells(rows);
            m_scalingPropertyColumn.clearDependencies(rows);
        }

    }
 
    /**
     * Applies the same row nulling to both inner columns as to this column.
     */
    @Override
    public void nullAllRowsToFirstSelected(int[] selectedRows)
    {
        super.nullAllRowsToFirstSelected(selectedRows);
        if (m_propertyColumnToTransform != null) {
            m_propertyColumnToTransform.nullAllRowsToFirstSelected(selectedRows);
        }
        if (m_scalingPropertyColumn != null) {
            m_scalingPropertyColumn.nullAllRowsToFirstSelected(selectedRows);
        }
    }


	/**
	 * returns a string description of the column
	 */
	@Override
	public String getDescription() {
        // Each extra part is a localized label, a space, the value and a newline, and is added
        // only when that part is set.
        String description = super.getDescription();
        StringBuffer result = new StringBuffer(description);
        if (m_propertyColumnToTransform != null) {
            result.append(ResourceManager.getResource("TRANSFORMED_COLUMN")).append(" ");  //$NON-NLS-1$ //$NON-NLS-2$
            result.append(m_propertyColumnToTransform.toString());
            result.append("\n");  //$NON-NLS-1$
        }

        if (m_scalingPropertyColumn != null) {
            result.append(ResourceManager.getResource("SCALING_COLUMN")).append(" ");  //$NON-NLS-1$ //$NON-NLS-2$
            result.append(m_scalingPropertyColumn.toString());
            result.append("\n");  //$NON-NLS-1$
        }

        if (m_clippingDouble != null) {
            result.append(ResourceManager.getResource("CLIPPED_AT_VALUE")).append(" ");  //$NON-NLS-1$ //$NON-NLS-2$
            result.append(m_clippingDouble.toString());
            result.append("\n");  //$NON-NLS-1$
        }
		return result.toString();
	}

	
	/**
	 * Returns the live inner column, not a copy, so changes to it affect what evaluate produces.
	 */
	public PropertyColumn getColumnToTransform() {
		return m_propertyColumnToTransform;
	}
	
	/**
	 * Named for scaling, but holds the second operand for all four two-operand procedures.
	 */
	public PropertyColumn getScalingColumn() {
		return m_scalingPropertyColumn;
	}
	
}
