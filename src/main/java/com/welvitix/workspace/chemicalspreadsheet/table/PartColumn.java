/*
 * Builds a spreadsheet column whose cells list parts of the chemical sample shown in its parent
 * (root sample) column, one PartCell per row. Four settings drive it: a part name for the heading,
 * a part table id, a selection mode (all, selected, or a query) and an optional query string.
 * setPartName derives a readable name from these, and updateInfo replaces them and re-footnotes
 * cells. Evaluation resolves each row's parent sample cell and flags parts in that sample's
 * SamplePart with TSELECT1. evaluateSelected then writes one PartCell per part from the sample's
 * row downward, inserting rows in the data model when the sample spans too few.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.chemicalsample.DFlagProperty;
import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.PartRefDescriptor;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.datadictionary.TableID;
import com.welvitix.workspace.chemicalspreadsheet.ChemicalSamplePool;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

public class PartColumn extends Column 
{
	/////////////////////////////////////////////////////////////////////////////
	// private static final long serialVersionUID = //////////
	/////////////////////////////////////////////////////////////////////////////
	private static final long serialVersionUID = -5562183140677780097L;
	
	/////////////////////////////////////////////////////////////////////////////
	// private attributes //////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////
	private String partName;
	/**
	 * Used both as a table name for DataDictionary.getTableID and as the key for
	 * ChemicalSample.getSamplePart.
	 */
	private String partId;

	/**
	 * Compared case-insensitively with ALL and searched for QUERY; any other value lists the parts
	 * already selected in the sample.
	 */
	private String select;
	/**
	 * Space-separated tokens read by position: "Aggregate", atomic number (0 or less for any),
	 * property name, a criterion constant, then zero to two values, e.g. "Aggregate 26 X inRange 1
	 * 5".
	 */
	private String query;
	
	/////////////////////////////////////////////////////////////////////////////
	// public constants //////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////
	public static final String ALL = "all";
	public static final String SELECTED = "selected";
	public static final String QUERY = "query";
	
	public static final String AGGREGATE = "Aggregate"; 
	
	/**
	 * Criterion tokens, matched exactly against the fourth query token by both setPartName and
	 * evaluateDependants.
	 */
	public static final String EQUALS = "equals";
	public static final String NOTEQUAL = "doesNotEqual";
	public static final String MAXIMUM = "maximum";
	public static final String MINIMUM = "minimum";
	public static final String INRANGE = "inRange";
	public static final String OUTRANGE = "outOfRange";
	public static final String MORETHAN = "moreThan";
	public static final String LESSTHAN = "lessThan";
	
	private static final int VERSION = 1;

	///////////////////////////////////////////////////////////////////////////
	// public constructors
	///////////////////////////////////////////////////////////////////////////  	
	
    PartColumn(int index, String name, String id, String select, String query, boolean addSelectionCheckbox) {
    	// Unlike the public constructor, this one does not set the data model.
    	super(index, addSelectionCheckbox);
    	this.partName = name;
    	this.partId = id;
    	this.select = select;
    	this.query = query;
    	getDefaultFormattingAttrs().setAlignment(1);
    	//automatically assign column name
    	setPartName();
    	setType("part");
    }
	
    public PartColumn(DataModel model, int index, String name, String id, String select, String query, boolean addSelectionCheckbox) {
    	super(index, addSelectionCheckbox);
    	this.m_tableDataModel = model;
    	this.partName = name;
    	this.partId = id;
    	this.select = select;
    	this.query = query;
    	// setPartName must run after select and query are assigned, since it reads both.
    	setPartName();
    	getDefaultFormattingAttrs().setAlignment(1);
    	setType("part");
    }
	///////////////////////////////////////////////////////////////////////////
	// public accessors
	///////////////////////////////////////////////////////////////////////////
    @Override
    public String getHeading(boolean includeSource)
    {
    	// A user-defined heading overrides the derived name; otherwise the parent column's header
    	// is appended in parentheses.
    	if (this.userDefinedHeading != null)
    		return this.userDefinedHeading;
    	//else create automatic heading
    	String heading = partName;
    	//check for parent cell
    	Column parentColumn = this.getParentColumn();
    	if (parentColumn != null)
    		heading = heading + " (from " + parentColumn.getHeaderValue().toString() + ")";
    	return heading;
    }
    
    private void setPartName()
    {
    	// This name is kept exactly as given.
    	if (partName.equals("thermodynamic data"))
    		return;
    	String newName = "";
    	// Only the first whitespace token of partName survives as the base, e.g. "atom list" gives
    	// "atom".
    	StringTokenizer nt = new StringTokenizer(partName);
    	if (nt.hasMoreTokens())
    	{
    		newName = nt.nextToken();
    		// removeEnd removes the literal word only, so "atomAggregate" becomes "atom".
    		if (newName.endsWith("Aggregate"))
    			newName = StringUtils.removeEnd(newName, "Aggregate");
    	}
		// A non-empty select without "query" decides the name, e.g. base "atom" with select "all"
		// gives "atom all"; a name already ending in " all" is kept, so repeated calls do not
		// append twice. With neither branch matching, partName is unchanged.
		if ((select != null) && (select.length() > 0) && (!StringUtils.contains(select, "query")))
		{//it is defined by the select part only
			if (!partName.endsWith(" " + select))
			{
				partName = newName + " "+ select;
			}
		}
		else if ((query != null) && (query.length() > 0) && (query.startsWith("Aggregate")))
		{//it is defined by the query string
			// stripStart removes any leading characters from the set A,g,r,e,a,t rather than the
			// word, e.g. "Aggregate 26 X equals 3" becomes " 26 X equals 3".
			String queryString = StringUtils.stripStart(query,  "Aggregate");
			String suffix = "";
		    StringTokenizer st = new StringTokenizer(queryString, " ");
		    if (st.hasMoreTokens())
		    {//this token indicates the element selected  
		    	String token = st.nextToken();
		    	// A non-numeric atomic number throws NumberFormatException out of the constructor
		    	// or updateInfo.
		    	int anum = Integer.parseInt(token);
		    	String element = "";
		    	// Zero or below is shown as "any".
		    	if (anum <= 0)
		    		element = "any";
		    	else
		    		element = PeriodicTable.getElementName(anum);
		    	suffix = suffix + " " + element;
   			    //if there is more, it should be the property name test
		    	if (st.hasMoreTokens())
		    	{
		    		token = st.nextToken();
		    		suffix = suffix + " " + token;
		    		// Once a property name is present a criterion token is required; a query
		    		// ending at the property name throws NoSuchElementException.
		    		token = st.nextToken();
		    		// Each criterion adds its words and any values, e.g. "Aggregate 26 X inRange 1
		    		// 5" gives the suffix " <element> X is in range 1 to 5"; an unknown criterion
		    		// leaves just element and property.
		    		if (token.equals(EQUALS))
		    		{
		    			suffix = suffix + " equals";
		    			if (st.hasMoreTokens())
		    			{
		    				token = st.nextToken();
		    				suffix = suffix + " " + token;
		    			}
		    		} 
		    		else if (token.equals(NOTEQUAL))
		    		{
		    			suffix = suffix + " does not equal";
		    			if (st.hasMoreTokens())
		    			{
		    				token = st.nextToken();
		    				suffix = suffix + " " + token;
		    			}
		    		}
		    		else if (token.equals(MAXIMUM))
		    		{
		    			suffix = suffix + " is maximum";
		    			if (st.hasMoreTokens())
		    			{
		    				token = st.nextToken();
		    				suffix = suffix + " " + token;
		    			}
		    		}
		    		else if (token.equals(MINIMUM))
		    		{
		    			suffix = suffix + " is minimum";
		    			if (st.hasMoreTokens())
		    			{
		    				token = st.nextToken();
		    				suffix = suffix + " " + token;
		    			}
		    		}
		    		else if (token.equals(INRANGE))
		    		{
		    			suffix = suffix + " is in range";
		    			if (st.hasMoreTokens())
		    			{
		    				token = st.nextToken();
		    				suffix = suffix + " "+ token;
		    			}
		    			if (st.hasMoreTokens())
		    			{
		    				token = st.nextToken();
		    				suffix = suffix + " to " + token;
		    			}
		    		}
		    		else if (token.equals(OUTRANGE))
		    		{
		    			suffix = suffix + " is ourt of range";
		    			if (st.hasMoreTokens())
		    			{
		    				token = st.nextToken();
		    				suffix = suffix + " "+ token;
		    			}
		    			if (st.hasMoreTokens())
		    			{
		    				token = st.nextToken();
		    				suffix = suffix + " to " + token;
		    			}
		    		}
		    		else if (token.equals(MORETHAN))
		    		{
		    			suffix = suffix + " more than";
		    			if (st.hasMoreTokens())
		    			{
		    				token = st.nextToken();
		    				suffix = suffix + " "+ token;
		    			}
		    		}
		    		else if (token.equals(LESSTHAN))
		    		{
		    			suffix = suffix + " less than";
		    			if (st.hasMoreTokens())
		    			{
		    				token = st.nextToken();
		    				suffix = suffix + " "+ token;
		    			}
		    		}
		    	}
		    }
		    // The endsWith check keeps the name stable when it already carries the suffix.
		    if (!partName.endsWith(suffix))
		    {
		    	partName = newName + suffix;
		    }
		}
    }
	
	///////////////////////////////////////////////////////////////////////////
	// public methods
	///////////////////////////////////////////////////////////////////////////   
    @Override
    public int evaluate(int[] selectedRows, EvaluationProgressMonitor monitor, boolean silently)
	{
    	//assume all cells belong to the same sample in the parent column
    	/**when a row is inserted, parent cell addresses change for
    	 * some parts that have row dependencies
    	 * (i.e. partNameMax AffReprError)
    	 * so pre-evaluate parents as unique objects and then throw
    	 * part cells
    	 */
    	Map<Integer, Cell> parents = new HashMap<Integer, Cell>();
    	// Parents are resolved for every row before any evaluation, because evaluating inserts
    	// rows and would shift the rows later lookups use. Rows sharing a parent evaluate it
    	// once.
    	for (int i=0; i < selectedRows.length; i++)
    	{
    		parents.put(selectedRows[i], this.getParentCellAt(selectedRows[i]));
    	}
    	int insertedRowCount = 0;
    	for (int i=0; i < selectedRows.length; i++)
    	{
    		Cell parent = parents.get(selectedRows[i]);
    		// The check compares by identity against every earlier entry, not only the previous
    		// one.
    		for (int j = 0; j < i && parent != null; j++)
    			if (parents.get(selectedRows[j]) == parent)
    				parent = null;
    		if (parent != null)
    		{
    			// Rows whose parent has no sample reference, or whose sample the pool cannot
    			// supply, are skipped and add nothing.
    			ChemicalSampleReference ref = parent.getChemicalSampleReference();
    			if (ref != null)
    			{
    				ChemicalSample cs = 
							ChemicalSamplePool.getInstance().getChemicalSample(ref);
					if (cs != null)
					{
    					int nRows = evaluateDependants(cs, parent);
    					insertedRowCount += nRows;
					}
    			}
    		}
    	}
    	// The sum drops by one for each sample that writes no part rows, since evaluateDependants
    	// then returns -1.
    	return insertedRowCount;
	}

	/////////////////////////////////////////////////////////////////////////////
	// public methods
	/////////////////////////////////////////////////////////////////////////////

	@Override
	public int evaluate(ChemicalSample cs, int[] selectedRows) 
	{
		// Cleared in finally, so an exception cannot leave the column marked as evaluating.
		m_isEvaluating = true;
		try {
		int rowCount = 1;
		//get unique parents, avoiding recalculations
		Cell[] cellsToEvaluate = new Cell[selectedRows.length];
		int cellCount = 0;

		// Only consecutive duplicates are dropped here, so a parent reappearing after a different
		// one is evaluated again; every parent is evaluated against the given cs.
		for (int i = 0; i < selectedRows.length; i++) {
			int selectedRow = selectedRows[i];
			Cell parent = this.getParentCellAt(selectedRow);
			if (parent != null) {
				//add the cell only if different from the last one
				if (cellCount == 0) {
					cellsToEvaluate[cellCount] = parent;
					cellCount++;
				} else if (parent != cellsToEvaluate[cellCount - 1]) {
					cellsToEvaluate[cellCount] = parent;
					cellCount++;
				}
			}
		}
		// Slots past cellCount stay null and are skipped.
		for (int i = 0; i < cellsToEvaluate.length; i++) 
		{
			Cell sampleCell = cellsToEvaluate[i];
			if (sampleCell != null) {
				// Worked case: a sample at row 10 with 3 parts adds 2, so rowCount is 1 + 2 = 3,
				// one per part row.
				int nRows = evaluateDependants(cs, sampleCell);
				rowCount += nRows;
			}
		}

		// must add 1 row because we are adding one sample row, plus evaluations
		return rowCount;
		} finally {
			m_isEvaluating = false;
		}
	}
	
	@Override
	public String getDescription()
	{
		StringBuffer result = new StringBuffer();
		result.append(ResourceManager.getResource("DEPENDS_ON_COLUMN"));
	    result.append(" ");
	    // Requires a parent column; a null one throws here.
	    result.append(this.getParentColumn().toString());
		result.append("\n");
		result.append(ResourceManager.getResource("PART_NAME"));
	    result.append(" ");
	    result.append(this.partName);
		result.append("\n");
		result.append(ResourceManager.getResource("PART_ID"));
	    result.append(" ");
	    result.append(this.partId);
		result.append("\n");
		result.append(ResourceManager.getResource("PROCEDURE"));
	    result.append(" ");
	    
	    // The procedure line is select, then query after a space; either may be absent.
	    if (select != null && select.length() > 0)
	    {
	    	result.append(this.select);
	    }
	    if (query != null && query.length() > 0)
	    {
	    	result.append(" ");
	    	result.append(this.query);
	    }
		result.append("\n");
		return result.toString();
	}
	
	
	@Override
	public void updateInfo(ColumnDescriptor info)
	{
		if (infoChanged(info)) 
		{
			// Captured before the fields change, so cells with no recorded method inherit the
			// previous column method.
			String oldEvalMethod = getColumnEvalMethod();
			
			partName = info.getCategory().getName();
			partId = info.getCategory().getId();
	    	select = info.getProperty().getName();
	    	query = info.getAdditionalInfo();
	    	// Re-derives the name from the first token of the new category name and the new select
	    	// or query.
	    	setPartName();
	    	
			xpath = info.buildXPath();
			for (int i=0; i < m_cells.size(); i++)
			{
				Cell cell = m_cells.getCellAt(i);
				if (cell != null)
				{
					if (cell.getEvalMethod() == null)
						cell.setEvalMethod(oldEvalMethod);
					
					// Cells matching the new column method lose their footnote; others get one
					// naming their own method, e.g. "[T] is calculated using [all]".
					String procedure = getColumnEvalMethod();
					
					if (procedure.equals(cell.getEvalMethod()))
					{
						cell.setFootnote(null);
					}
					else
					{
						cell.setFootnote(
								m_tableDataModel.getOrMakeFootnote(
										"[" + 
										partId +
										"] is calculated using [" + 
										cell.getEvalMethod() + "]"));
					}
				}
			}
		}
	}
  
	@Override
	protected boolean infoChanged(ColumnDescriptor info)
	{
		//ignore changes in the selection process
		boolean result = true;
		// Unchanged only when the XPath matches and query equals the new additional info; a null
		// query always counts as changed.
		if (xpath.equals(info.buildXPath()))
		{//keywords have not been changed
			if ((query != null) && 
				(query.equals(info.getAdditionalInfo())))
				{//no need to change it
				result = false;
				}
		}
		return result;
	}

	@Override
	public String getType() 
	{
		return "part";
	}
	
	private int evaluateDependants(ChemicalSample cs, Cell sampleCell) 
	{
		// Parts are written from the sample cell's own row, so the first part shares that row.
		int currentIndex = sampleCell.getRowIndex();
		int originalIndex = currentIndex;
		// With no SamplePart for partId nothing is written and -1 is returned.
		SamplePart sp = cs.getSamplePart(partId);
		if (sp != null) 
		{
			// select must be non-null here; "all" in any case flags every part and lists them all.
			if (select.equalsIgnoreCase(ALL)) 
			{
				sp.setAllSelectionFlag(SelFlag.TSELECT1);
				PartRef[] selected = sp.getSelectedPartRefs(SelFlag.TSELECT1);
				currentIndex = evaluateSelected(selected, sampleCell, sp, currentIndex);
			} else if (StringUtils.contains(select, QUERY)  && (query != null) ) 
			{
				// A missing token throws NoSuchElementException, and a non-numeric atomic number
				// throws NumberFormatException.
				StringTokenizer tokens = new StringTokenizer(query);
				tokens.nextToken();
				String atomicNumberString = tokens.nextToken();
				int atomicNumber = Integer.parseInt(atomicNumberString);
				// clear any aggregated flags
				DFlagProperty dFlagProperty = sp.getDFlagProperty();
				// Clearing first keeps flags from an earlier evaluation out of this one; then
				// either every part or only those whose anum equals the atomic number are flagged.
				dFlagProperty.clearAllSelectionFlag(SelFlag.TSELECT1);
				if (atomicNumber == 0) 
				{
					//apply to all sample components
					// select all
					dFlagProperty.setAllSelectionFlag(SelFlag.TSELECT1);
				} else 
				{
					//apply only to those sample components
					//with atomic number [anum]
					IntProperty anum = (IntProperty) (Object) sp.getProperty("anum");
					//this produces setSelectionFlag that selects members in the SelectedList
					//any that have the atomic number = [atomicNumber]
					anum.selectByPropertyEquals(Integer.valueOf(atomicNumber), dFlagProperty, SelFlag.TSELECT1,
							false);
				}
				//now the selection change needs to flow to 
				//samplecomponent.selected
				// (to be used for part formulation)
				String propertyName = tokens.nextToken();
				String criterion = tokens.nextToken();
				SamplePart samplePart = cs.getSamplePart(partId);
				// sanity checks
				if ((samplePart != null) 
						&& (samplePart.getProperty(propertyName) != null)) 
				{
					// MAXIMUM and MINIMUM take no value, range criteria take two, the rest one; an
					// unknown criterion makes no extra call, so the atomic-number selection is
					// listed as is.
					if (criterion.equals(EQUALS)) 
					{
						String aValue = tokens.nextToken();
						cs.selectByPropertyEquals(partId, propertyName, aValue, 
								SelFlag.TSELECT1, true);
					} else if (criterion.equals(NOTEQUAL))
					{
						String aValue = tokens.nextToken();
						cs.selectByPropertyDoesNotEqual(partId, propertyName, 
								aValue, SelFlag.TSELECT1, true);
					} else if (criterion.equals(MORETHAN))
					{
						String aValue = tokens.nextToken();
						cs.selectByPropertyMoreThan(partId, propertyName, 
								aValue, SelFlag.TSELECT1, true);
					} else if (criterion.equals(LESSTHAN))
					{
						String aValue = tokens.nextToken();
						cs.selectByPropertyLessThan(partId, propertyName, 
								aValue, SelFlag.TSELECT1, true);
					} else if (criterion.equals(INRANGE))
					{
						String aValue = tokens.nextToken();
						String hiValue = tokens.nextToken();
						cs.selectByPropertyInRange(partId, propertyName, 
								aValue, hiValue, SelFlag.TSELECT1, true);
					} else if (criterion.equals(OUTRANGE)) 
					{
						String aValue = tokens.nextToken();
						String hiValue = tokens.nextToken();
						cs.selectByPropertyOutOfRange(partId, propertyName, 
								aValue, hiValue, SelFlag.TSELECT1, true);
					} else  if (criterion.equals(MAXIMUM)) 
					{
						cs.selectByPropertyMaximum(partId, propertyName, 
								SelFlag.TSELECT1, true);
					} else  if (criterion.equals(MINIMUM)) 
					{
						cs.selectByPropertyMinimum(partId, propertyName, 
								SelFlag.TSELECT1, true);
					}
					PartRef[] selected = sp.getSelectedPartRefs(SelFlag.TSELECT1);
					currentIndex = evaluateSelected(selected, sampleCell, sp, currentIndex);
				} else // set the cell to indicate that the selection was not valid
				{
					String error = ResourceManager.getResource("NOT_FOUND");
					PartRefDescriptor desc = new PartRefDescriptor(null, error);
					PartCell pc = new PartCell(desc);
					setCellAt(pc, currentIndex);
					currentIndex++;
				}
			} 
			else // must be selected parts 
			{
				// Lists the parts already selected in the sample; no flags are changed here.
				PartRef[] selected = sp.getSelectedPartRefs();
				currentIndex = evaluateSelected(selected, sampleCell, sp, currentIndex);
			}	
		}
		// Rows written minus one, e.g. a sample at row 4 with 3 parts ends at 7, giving 7 - 4 - 1
		// = 2; -1 when nothing is written.
		return currentIndex - originalIndex - 1;
	}

	private int evaluateSelected(PartRef[] all, Cell sampleCell, SamplePart sp,	int startingIndex) 
	{
		// startingIndex is the sample's row; returns the row after the last part written.
		int size = all.length;
		int currentSampleSize = sampleCell.getLength();
		// When getLength returns -1, parts are written over consecutive rows without inserting
		// any.
		if (currentSampleSize == -1) {
			for (int i = 0; i < size; i++) {
				PartRef pr = all[i];
				String text = sp.getPartRefLabel(pr);
				PartRefDescriptor desc = new PartRefDescriptor(pr, text);
				PartCell pc = new PartCell(desc);
				pc.setEvalMethod(getColumnEvalMethod());
				setCellAt(pc, startingIndex);
				startingIndex++;
			}
		} else if (size > currentSampleSize) {
			for (int i = 0; i < size; i++) {
				if (i >= currentSampleSize)
					m_tableDataModel.insertRow(startingIndex);
				PartRef pr = all[i];
				String text = sp.getPartRefLabel(pr);
				PartRefDescriptor desc = new PartRefDescriptor(pr, text);
				PartCell pc = new PartCell(desc);
				pc.setEvalMethod(getColumnEvalMethod());
				setCellAt(pc, startingIndex);
				startingIndex++;
			}
		} else { // otherwise, populate existing cells
			// Rows within the sample's length but past size get empty cells.
			for (int i = 0; i < size; i++) {
				PartRef pr = all[i];
				String text = sp.getPartRefLabel(pr);
				PartRefDescriptor desc = new PartRefDescriptor(pr, text);
				PartCell pc = new PartCell(desc);
				pc.setEvalMethod(getColumnEvalMethod());
				setCellAt(pc, startingIndex);
				startingIndex++;
			}
			// Fillers start right after the last part, e.g. length 4 with 1 part at row r fills
			// r+1 to r+3; the returned index does not count them.
			for (int i = size; i < currentSampleSize; i++)
				setCellAt(new PartCell(null), startingIndex + i - size);
		}
		return startingIndex;
	}
	
	private String getColumnEvalMethod()
	{
		// query wins whenever it is non-null, even if empty; this string is stamped on each
		// PartCell and compared in updateInfo.
		String evalMethod = null;
		if (query != null)
		{
			evalMethod = query;
		}
		else
		{
			evalMethod = select;
		}
		return evalMethod; 
	}

	@Override
	public Cell getParentCellAt(int rowIndex) 
	{
		// Walks up while the parent column is empty but this column has a cell, so part rows map
		// to their sample: with parts at rows 4-6 under a sample at 4, row 6 resolves to 4. It
		// stops at row 0 or at a row empty in both columns.
		Cell parent = getParentColumn().getCellAt(rowIndex);
		while (parent == null &&
				this.getCellAt(rowIndex) != null &&
				rowIndex > 0)
		{
			rowIndex--;
			parent = getParentColumn().getCellAt(rowIndex); 
		}
		return parent;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public String getSelection() {
		return select;
	}

	public void setSelection(String selection) {
		this.select = selection;
	}

	
	@Override
	public Column copy(DataModel targetDataModel, boolean assignNewModelIndex) 
	{
		// A null target copies within this column's own model; the model index is reused unless a
		// new one is requested.
		if (targetDataModel == null)
			targetDataModel = m_tableDataModel;
		int modelIndex = assignNewModelIndex ? targetDataModel.getNextModelIndex() : getModelIndex();
		PartColumn result = new 
		PartColumn(targetDataModel, modelIndex, this.partName, this.partId, this.select, this.query, this.addSelectionCheckbox);
		return populate(result);
	}

	@Override
	public Column makeEmptyCopy(DataModel targetDataModel, boolean assignNewModelIndex) 
	{
		if (targetDataModel == null)
			targetDataModel = m_tableDataModel;
		int modelIndex = assignNewModelIndex ? targetDataModel.getNextModelIndex() : getModelIndex();
		PartColumn result = 
		new PartColumn(targetDataModel, modelIndex, this.partName, this.partId, this.select, this.query, this.addSelectionCheckbox);
		return populateEmptyCopy(result);
	}
	
	@Override
	public com.welvitix.workspace.chemicalspreadsheet.table.Cell createNewCell(com.welvitix.workspace.chemicalspreadsheet.table.Cell parent, Object value) 
	{
		PartCell result = null;
		if (value != null) 
		{
			// The value must parse as an int and becomes the part ID in the table named partId;
			// parent must be a SampleCell whose sample has a SamplePart for partId.
			String idString = value.toString();
			try {
				int intID  = Integer.parseInt(idString);
				TableID tableID = 
					DataDictionary.getInstance().getTableID(partId);
				if (tableID != null)
				{
					PartRef partRef =
				    PartRef.getPartRef(tableID, intID);
					SampleCell sampleCell = (SampleCell) parent;
					// A null parent or unknown table only prints a stack trace, and null is
					// returned.
					if (sampleCell != null) 
					{
						ChemicalSample cs = sampleCell.getChemicalSample();
						SamplePart sp = cs.getSamplePart(partId);
						String text = sp.getPartRefLabel(partRef);
					    PartRefDescriptor desc = new PartRefDescriptor(partRef, text);
					    result = new PartCell(desc);
						result.setColumn(this);
					} else {
						CACheException ce = new CACheException("parent sampleCell is null");
						ce.printStackTrace();
					}
				} else
				{
					CACheException ce = new CACheException("tableID is null");
					ce.printStackTrace();
				}
			} catch (NumberFormatException e) {
				throw new CACheException(
				"The value " + value.toString() + " is invalid for the column \"" + getHeading(true)
						+ "\".\n Only integers or explicit PartIDs are valid.");
			}
		} else {
			result = new PartCell(null);
			result.setColumn(this);
		}
		return result;
	}
	
	@Override
	public boolean canCellEvaluate(int selectedRow) 
	{
		// Only rows holding a sample cell in the parent column can evaluate, not the part rows
		// below them.
		if (this.getParentColumn().getCellAt(selectedRow) != null)
			return true;
		else 
			return false;
	}
	
	@Override
	public Element toElement() 
	{
		Element column = super.toElement();
		column.addAttribute("type", getType() );
		column.addAttribute("version", String.valueOf(VERSION));
		column.addElement("partName").setText(this.partName);
		column.addElement("partID").setText(this.partId);
		column.addElement("selection").setText(this.select);
		// The query element is present only when query is set.
		if (query != null)
			column.addElement("query").setText(this.query);
		//save all cells
		column.add(cellsToElement());
		return column;
	}
	
	
	@Override
	public Column read(Element cell) 
	{
		return null;
	}

	@Override
	public Cell[] getOrMakeCellsAt(ChemicalSample cs, int rowIndex) 
	{
		Cell[] newCells = new Cell[0]; //for now
		// evaluate returns the number of part rows written from rowIndex, e.g. 3 parts gives cells
		// at rowIndex to rowIndex+2; no parts gives an empty array.
		int rowCount = evaluate(cs, new int[]{rowIndex});
		newCells = new Cell[rowCount];
		for (int i = 0; i < rowCount; i++)
		{
			newCells[i] = getCellAt(rowIndex +i);
		}
		return newCells;
	}


	public String getPartId() {
		return partId;
	}
	
	public void setPartId(String partId)
	{
		this.partId = partId;
	}
	
	@Override
	public Column findParentColumn(DataModel m_dataModel)
	{
		Column foundParentColumn = null;
		// The parent is always the root sample column of the given model, regardless of this
		// column's settings.
		foundParentColumn = RootColumnProvider.getRootSampleColumn(m_dataModel, null);
		return foundParentColumn;
		
	}

}
