package com.welvitix.workspace.chemicalspreadsheet.table;

import com.commonplatform.plugin.CalculatedProperties;
import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.CACheProcedureListener;
import com.welvitix.workspace.Workspace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A spreadsheet column whose cells are calculated from a formula over other columns.
 */

public class FormulaColumn extends Column implements CACheProcedureListener {
	private static final long serialVersionUID = 1L;
	private static Logger m_log = LogManager.getLogger(FormulaColumn.class);
	static PrintfFormat labelFormat = new PrintfFormat("%.4lf");
	static PrintfFormat labelEFormat = new PrintfFormat("%e");

	/**
	 * this column's formula (as originally entered; also see
	 * getFormula() )
	 */
	private String m_formula;
	/**
	 * Mapping between letter labels for dependent columns and the dependent columns themselves
	 */
	private HashMap<String, Column> dependentColumns = new HashMap<String, Column>();

	/**
	 * Used to map modelIndexes to dependent columns. We need the modelIndex of dependent
	 * columns because the column *order*as currently viewed can be changed but not
	 * the modelIndex, which corresponds to the order in which columns are physically
	 * written. When column order changes, the modelIndex numbers for ALL underlying
	 * ChemicalSample Column:Cell objects must be changed; connecting via modelIndex linkages
	 * retains correct mappings.
	 */
	private HashMap<String,Integer> dependentIds;
	
	private static final int VERSION = 1;
	
	// GetExpression tokens
	private static final int EndOfLineTOKEN = -1;
	private static final int StringTOKEN	= 1;
	private static final int ValueTOKEN		= 2;
	private static final int LParenTOKEN	= 3;
	private static final int RParenTOKEN	= 4;
	/**
	 * State 1 sorts binary operators by these First/Last ranges, so a new operator needs a value
	 * inside the range of its level.
	 */
	private static final int FirstLevelOneBinaryTOKEN = 10;
	private static final int PlusTOKEN	= 10;
	private static final int MinusTOKEN = 11;
	private static final int LastLevelOneBinaryTOKEN = MinusTOKEN;
	private static final int FirstLevelTwoBinaryTOKEN = 12;
	private static final int StarTOKEN	= 12;
	private static final int SlashTOKEN = 13;
	private static final int LastLevelTwoBinaryTOKEN = SlashTOKEN;
	private static final int FirstLevelThreeBinaryTOKEN = 14;
	private static final int PowTOKEN = 14;
	private static final int LastLevelThreeBinaryTOKEN = PowTOKEN;
    private static final int FirstFunctionTOKEN = 20;
    private static final int SinTOKEN  = 21;
    private static final int CosTOKEN  = 22;
    private static final int LogTOKEN  = 23;
    private static final int ExpTOKEN  = 24;
    private static final int Log10TOKEN= 25;
    private static final int AbsTOKEN  = 26;
    private static final int TanTOKEN  = 27;
    private static final int AcosTOKEN = 28;
    private static final int AsinTOKEN = 29;
    private static final int SqrtTOKEN = 30;
    private static final int LastFunctionTOKEN = SqrtTOKEN;
	private static final int ParseERROR	= 99;    

	// Operator priority levels for execution, ...
	private static final int PlusOrMinusLevel = 1;
	private static final int MultOrDivideLevel = 2;
	private static final int ExponentiationLevel = 3;

	public FormulaColumn(DataModel model, int index, String expression, boolean addSelectionCheckbox) {
		super(model, index, addSelectionCheckbox);
		m_formula = expression;
		this.setType("equation");
	}
	
	/**
	 * Creates a formula column whose dependent columns are resolved from model indexes in setDataModel().
	 */
	FormulaColumn(DataModel model, int index, String expression, HashMap<String, Integer> dependents, boolean addSelectionCheckbox) {
		super(model, index, addSelectionCheckbox);
		m_formula = expression;
		this.dependentIds = dependents;
		this.setType("equation");
	}
	
	/* (non-Javadoc)
	 * @see com.welvitix.workspace.chemicalspreadsheet.table.Column#copy(com.welvitix.workspace.chemicalspreadsheet.table.DataModel, boolean)
	 */
	@Override
	public Column copy(DataModel targetDataModel, boolean assignNewModelIndex) {		
		if(targetDataModel == null){
			targetDataModel = m_tableDataModel;
		}
		int modelIndex = (assignNewModelIndex == true)? targetDataModel.getNextModelIndex(): this.getModelIndex();
		FormulaColumn result = new FormulaColumn(targetDataModel, modelIndex, m_formula, addSelectionCheckbox);
		// The full copy gets its own map, but the Column values in it are the same objects, not
		// copies.
		result.dependentColumns = new HashMap<String, Column>();
		result.dependentColumns.putAll(dependentColumns);
		if(this.columnStatistics != null){
			result.columnStatistics = this.columnStatistics.copy();
		}
		return populate(result);
	}

	/* (non-Javadoc)
	 * @see com.welvitix.workspace.chemicalspreadsheet.table.Column#makeEmptyCopy(com.welvitix.workspace.chemicalspreadsheet.table.DataModel, boolean)
	 */
	@Override
	public Column makeEmptyCopy(DataModel targetDataModel, boolean assignNewModelIndex) {
		if(targetDataModel == null){
			targetDataModel = m_tableDataModel;
		}
		int modelIndex = (assignNewModelIndex == true)? targetDataModel.getNextModelIndex(): this.getModelIndex();
		FormulaColumn result = new FormulaColumn(targetDataModel, modelIndex, m_formula, addSelectionCheckbox);
		// The empty copy shares this column's map object, so entries added while parsing show up
		// in both. The sharing ends when either column calls reassignDependents, which installs a
		// new map.
		result.dependentColumns = dependentColumns;	
		if(this.columnStatistics != null){
			result.columnStatistics = this.columnStatistics.copy();
		}
		return populateEmptyCopy(result);
	}

	/* (non-Javadoc)
	 * @see com.welvitix.workspace.chemicalspreadsheet.table.Column#getDescription()
	 */
	@Override
	public String getDescription() {
		StringBuffer result = new StringBuffer(super.getDescription());
		if (m_formula != null){
			if(result.length() > 1){
				result.append("\n");
			}
			result.append(ResourceManager.getResource("FORMULA"));
			result.append(" ");
			result.append(this.m_formula);
		}
		if(this.dependentIds != null){
			result.append("\n").append(ResourceManager.getResource("DEPENDENT_COLUMNS"));
			result.append(" ");
			result.append(dependentColumns.toString());
		}
		// Every call to this method recomputes the column statistics as a side effect.
		this.columnStatistics = this.refreshColumnStatistics();
		if (this.columnStatistics != null){
			result.append(this.columnStatistics.getDescriptionText());
		}
		return result.toString();
	}

	public 	void setDataModel(DataModel model){
		super.setDataModel(model);
		// Model indexes survive column reordering, so dependents read back through toElement are
		// found again here. The loop runs on every call and overwrites keys that are already
		// mapped.
		if(this.dependentIds != null){
			Set<String> keys = this.dependentIds.keySet();
			Iterator<String> keyIterator = keys.iterator();
			while(keyIterator.hasNext()){
				String key = keyIterator.next();
				Integer modelIndex = dependentIds.get(key);
				Column c = this.m_tableDataModel.getColumnByModelIndex(modelIndex);
				dependentColumns.put(key, c);
			}
		}
	}
	 
	/**
	 * @return the formula
	 */
	public String getFormula() {
		return getExpression(m_formula);
	}

	public Cell createNewCell(Cell parent, Object value) {
		FormulaCell result = new FormulaCell(value, this);
		result.setColumn(this);
		return result;
	}

	public boolean canCellEvaluate(int selectedRow) {
		return true;
	}

	/** 
	 * @see com.welvitix.workspace.chemicalspreadsheet.table.Column#updateInfo(com.welvitix.workspace.chemicalspreadsheet.table.ColumnDescriptor)
	 */
	public void updateInfo(ColumnDescriptor info) {
		// The formulas are compared in their displayed form, so an edit that resolves to the same
		// column identifiers leaves every cell and footnote as it was.
		String oldFormula = getExpression(m_formula);
		m_formula = info.getAdditionalInfo();
		
		// if formula didn't change, leave cells untouched.
		if(!getExpression(m_formula).equals(oldFormula)){
			for (int i = 0; i < m_cells.size(); i++){
				Cell cell= m_cells.getCellAt(i);
				if(cell != null){
					// A cell with no recorded method is stamped with the old formula, so it is
					// footnoted as having been calculated by the old formula.
					if(cell.getEvalMethod() == null){
						cell.setEvalMethod(oldFormula);
					}

					String procedure = getColumnEvalMethod();
					// The footnote is cleared only when the cell was calculated by exactly the
					// current formula.
					if(procedure.equals(cell.getEvalMethod())){
						cell.setFootnote(null);
					}
					else{
						cell.setFootnote(m_tableDataModel.getOrMakeFootnote("[Formula equation] is calculated using [" +  cell.getEvalMethod() + "]"));
					}
				} // !null
			} // for
		} // equal formulas
	}

	/**
	 * @return the formula with the dependent column identifiers substituted
	 */
	private String getColumnEvalMethod(){
		return getExpression(m_formula);
	}

	/**
	 * @param c
	 * @return <code> true </code> if this column's formula references
	 * c, otherwise return <code> false </code>
	 */
	public boolean dependsOn(Column c){
		if(dependentColumns.containsValue(c)){
			return true;
		}
		return false;
	}

	public  Element toElement(){
		Element column = super.toElement();
		column.addAttribute("type", getType());
		column.addAttribute("version", String.valueOf(VERSION));
		column.addElement("formula").setText(m_formula);
		// Dependents are saved by model index, and entries whose column is null are left out. Such
		// letters are found again from their position at the next parse.
		column.add(this.dependentMapToElement());
		column.add(this.cellsToElement());
		return column;
	}
	
	public Element dependentMapToElement(){
		Element result = DocumentHelper.createElement("dependents");
		if(this.dependentColumns != null){
			Set<String> keys  = this.dependentColumns.keySet();
			if(keys != null){
				Iterator<String> keyIterator = keys.iterator();
				while(keyIterator.hasNext()){
					String key = keyIterator.next();
					if (key != null){
						Column c = dependentColumns.get(key);
						if (c != null){
							Integer modelIndex = c.getModelIndex();
							if(modelIndex != null){
								result.addElement("dependent").addAttribute("key", key).addAttribute("modelIndex", modelIndex.toString());
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Used to return the variable expression for display
	 * @param exp
	 * @return the expression with the dependent column identifiers substituted
	 */
	private String getExpression(String exp){
		// An empty map returns the formula unchanged.
		if(dependentColumns.size() > 0){
			Set<String>keys = dependentColumns.keySet();
			Iterator<String> keyiterator = keys.iterator();
			while (keyiterator.hasNext()){
				String key = keyiterator.next();
				Column c = dependentColumns.get(key);
				if(c != null){
					String header = m_tableDataModel.getColumnIdentifier(c);
					// This is a plain substring replacement of every occurrence of each key, done
					// in map order. The text is only for display and for comparing formulas;
					// evaluation always parses m_formula.
					exp = StringUtils.replace(exp, key, header);	
				}
			}
		}
		return exp;
	}

	
	public  Column read(Element cell){
		return null;
	}

	public void procedureSubmitted(CACheProcedure e) {
		m_log.debug("procedure loading");
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
		setSelectedCellValue(Cell.PENDING);
	}
	
	public void procedureCancelled(CACheProcedure e) {
		m_log.debug("procedure cancelled");
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
		setSelectedCellValue(Cell.CANCELLED_BY_USER);
	}

	public void procedureStarted(CACheProcedure e) {
		m_log.debug("procedure started");
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
		setSelectedCellValue(Cell.CALCULATING);
	}

	protected void setSelectedCellValue(String val) {
		for (int i = 0; i < this.m_selectedRows.length; i++) {
			FormulaCell regCell;
			Cell c = this.m_cells.getCellAt(m_selectedRows[i]);
			// An empty row gets a new cell that holds the status text; an existing cell only has
			// its text changed.
			if (c == null) {
				regCell = new FormulaCell(val, this);
				setCellAt(regCell, m_selectedRows[i]);
			}
			else {
				c.setText(val);
			}
		}
	}

	/**
	 * Performs the parsing and actually calculates the expression for this 
	 * particular formula column in each of the selected rows. If a dependent column then changes,
	 * evaluate should still be called (eventually) to recalculate the expression.
	 * @return always 0
	 */
	public int evaluate(int[] selectedRows,  EvaluationProgressMonitor monitor, boolean silently) {
		m_isEvaluating = true;
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
		// The rows are kept because setSelectedCellValue later writes procedure status into these
		// same rows.
		m_selectedRows = selectedRows;
		// Here we iterate over the selected rows and perform the formula
		for (int i = 0; i < selectedRows.length; i++) {
			
			// A row whose formula fails keeps its previous cell. Only rows that succeed are
			// replaced.
			Double answer = evaluateFormula(selectedRows[i]);
			if(answer != null){
				FormulaCell formulaCell = new FormulaCell(answer, this);
				formulaCell.setEvalMethod(getExpression(m_formula));
				setCellAt(formulaCell, m_selectedRows[i]);
			}
		}
		// A single change event covers all evaluated rows, including any that were not replaced.
		m_tableDataModel.fireCellsChanged(m_selectedRows, this.getModelIndex());
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
		m_isEvaluating = false;
		return 0;
	}

	public void updateChemicalSample(CACheProcedure e, String path, boolean partialResult, boolean partialResultFailed) {
		m_tableDataModel.fireTableChanged();
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
	}

	public void statusChanged(CACheProcedure e) {
		if (e.getStatus().equalsIgnoreCase(ResourceManager.getResource("PROCEDURE_ERROR"))) {
			setSelectedCellValue(ResourceManager.getResource("PROCEDURE_ERROR"));
		}
	}

	public void handleOutput(String output) {
		m_log.debug(output);
	}

	public void updatedCoordinates(Map<Integer, double[]> coordinates) {
	}

	public void propertiesCalculated(CalculatedProperties calcProperties) {
	}

	public void procedureFinished(CACheProcedure ex) {
		m_log.debug("procedure finished");
	}

	public void procedureFailed(CACheProcedure ex, String reason) {
		String message =  ResourceManager.getResource("PROCEDURE_ERROR");
		if(reason != null){
			message += ": " + reason;
		}
		setSelectedCellValue(message);
		m_log.debug("procedure failed");
	}

	public void procedureDetached(CACheProcedure ex) {
		assert false: "It is conceivable in ProjectLeader but far from implementation";
	}

	public void outputFileDownloading(long current, long total, String fileName, int attempt, long fileCurrent, long fileTotal) {
	}
	
	/**
	 * 
	 * @param r
	 * @return a double representing the result of evaluating the formula for the cell at row r
	 */
	Double evaluateFormula(int r)
	{
		Double aValue = null;
		int[] index = new int[1];
		String aString = new String(m_formula);
	 	if (aString!=null) // if there is an entry
	 	{/* strip out any leading characters before the equal sign */
	    	// Everything up to the last "=" is dropped, so a formula typed as "=A*2" and one typed
	    	// as "A*2" parse the same way.
	    	int locEquals = aString.lastIndexOf('=');
	    	if(locEquals >= 0)
	    	{
				aString = aString.substring(locEquals + 1);
			}
			index[0] = 0;
			aValue = GetExpression(aString, index, 0, r, 0);
			}
		return (aValue);
	}

	
	/**
	 * This is a recursive function whose purpose is to parse expression strings.
	 * it searches for parentheses and elemental operations.
	 */
	Double GetExpression(String anEntry, int[] index, int parenLevel, int rowNumber, int operatorLevel)
	{
		double expressionValue = 0.0;
		double result = 0.0;
		int rtn_code = 0;
		int state = 0;

		int sign = 1;

		int token;
		Double[] args;
		Double ans;
		Double secondArg;
		
		String aString = anEntry;
		double exponent;
		while(true) {

			args = new Double[1];
			args[0] = null;
			
			token = GetToken(anEntry,  index, args, aString, rowNumber);
			
			/* check for syntax errors */
			if (token == ParseERROR) {
				rtn_code = -1; break;	/* invalid sequence */
			}				
			

			if(token == StringTOKEN){
				continue; // loop
			}
			
			// We have a token so proceed with state machine
			
			switch (state) {
				case 0:
					switch(token){
					case ValueTOKEN:
						// an empty cell gives no value; stop parsing with the error code set
						if (args[0] ==null) { rtn_code = -1; break; }
						result = args[0];
						
						// The sign is applied to the operand before any binary operator is seen,
						// so unary minus binds tighter than "^": "-2^2" gives 4.
						if (sign < 0) result = -result;
						state = 1;
						continue;
					case LParenTOKEN:
						/* The token was a left parenthesis */
					
						//-- Call GetExpression to handle the inside of the parenthesis.
						ans = GetExpression(anEntry, index, parenLevel + 1, rowNumber, 0);

						if (ans == null) { rtn_code = -1; break; }
					
						/* Get the result and apply the sign. */
						result = ans;
						if (sign<0) result = -result;
						state = 1;
						continue;
					// Function case
					case SinTOKEN:
					case CosTOKEN:
					case Log10TOKEN:
					case LogTOKEN:
					case ExpTOKEN:
					case AbsTOKEN:
					case TanTOKEN:
					case SqrtTOKEN:
					case AcosTOKEN:
					case AsinTOKEN:
						// The function token already consumed its left paren,
						// so parse the argument one paren level deeper
						ans = GetExpression(anEntry, index, parenLevel + 1, rowNumber, 0);
						if (ans == null){
							rtn_code = -1;
							break;
						}
						result = ans;
						switch (token) {
							case SinTOKEN:
								result = Math.sin(result);
								break;
							case CosTOKEN:
								result = Math.cos(result);
								break;
							case LogTOKEN:
								result = Math.log(result);
								break;
							case ExpTOKEN:
								result = Math.exp(result);
								break;
							case Log10TOKEN:
								result = Math.log(result)/Math.log(10);
								break;
							case AbsTOKEN:
								result = Math.abs(result);
								break;
							case TanTOKEN:
								result = Math.tan(result);
								break;
							case AcosTOKEN:
								result = Math.acos(result);
								break;
							case AsinTOKEN:
								result = Math.asin(result);
								break;
							case SqrtTOKEN:
								result = Math.sqrt(result);
								break;
							default:
								rtn_code = -1;
								break;
						}
						if (sign<0) result = -result; 
						state = 1;
						continue;
					case PlusTOKEN:
						continue;

					// Constants are always read unsigned, and leading signs are folded into one:
					// "--3" gives 3 and "+-3" gives -3.
					case MinusTOKEN:
						sign = -sign;
						continue;
					
					default:
						rtn_code = -1;
				}
				break;

				case 1:
					// Each recursive call carries the priority level of the operator that started
					// it, and it hands back any operator whose level is not above its own. With
					// "2+3*4", the call for "+" (level 1) reads 3, meets "*" (level 2) and
					// recurses to read 4, so it gives 12 and the top level gives 14.
					if (token >= FirstLevelOneBinaryTOKEN && token <= LastLevelOneBinaryTOKEN) {
						/* check to see if this is same or higher precedence.
									if the current operator level is not lower than the
									level for this operation then drop out and handle when the
									level returns to this level */
						if (operatorLevel >= PlusOrMinusLevel) {
							// Stepping the index back one character un-reads the operator, which
							// works because every operator token is a single character. The caller
							// then applies this result and handles the operator itself at its own
							// level.
							index[0]--; 
							expressionValue = result; 
							rtn_code = 0; 
							break;
						}
						ans = GetExpression(anEntry, index, parenLevel, rowNumber, PlusOrMinusLevel);

						if (ans == null) { rtn_code = -1; break; }
						
						secondArg = ans;

						switch (token) {
							case PlusTOKEN:  
								result += secondArg;  
								continue;
							case MinusTOKEN: 
								result -= secondArg; 
								continue;
							default:
								rtn_code = -1;
						}
					} else if (token >= FirstLevelTwoBinaryTOKEN &&	token <= LastLevelTwoBinaryTOKEN) {
						/*Check to see if the new token has a higher precedence */
						if (operatorLevel >= MultOrDivideLevel) {
							index[0]--; 
							expressionValue = result; 
							rtn_code = 0; 
							break;
						}
						ans = GetExpression(anEntry, index, parenLevel, rowNumber, MultOrDivideLevel);

						if (ans == null) { rtn_code = -1; break; }

						secondArg = ans; 
						switch(token){
							case StarTOKEN:  
								result *= secondArg; 
								continue;
							case SlashTOKEN: 
								result/= secondArg; 
								continue;
							default:  
								rtn_code = -1;
						}
					} else if (token >= FirstLevelThreeBinaryTOKEN && token <= LastLevelThreeBinaryTOKEN) {
						/*Check to see if the new token has a higher precedence */
						if (operatorLevel >= ExponentiationLevel) {
							index[0]--; 
							expressionValue = result; 
							rtn_code = 0; 
							break;
						}
						// A call at exponentiation level returns at the next "^", so powers group
						// from the left: "2^3^2" gives (2^3)^2 = 64.
						ans = GetExpression(anEntry, index, parenLevel, rowNumber, ExponentiationLevel);
						if (ans == null) { rtn_code = -1; break; }
						switch(token){
							case PowTOKEN:
								exponent = ans;
								result = Math.pow(result,exponent);
								continue;
							default:
								rtn_code = -1;
						}
					} else if (token == RParenTOKEN) {
						/* If we are at the base level then we have an error. (there should have been a left paren) */
						if (parenLevel < 1) { rtn_code = -1; break; } /* Error */
							
						/* Everything is okay so return w/ the result. */
						if (operatorLevel >= PlusOrMinusLevel) index[0]--;
						// Above level 0 the ")" was un-read just before this. Only the level-0
						// call that the parenthesis or function opened consumes it, and each
						// operator-level call in between returns its partial result here.
						expressionValue = result;
						rtn_code = 0;
					} else if (token == EndOfLineTOKEN) {
						//-- Were we parsing a nest of parens?
						if (parenLevel > 0) { 
							rtn_code = -1; break; 
						}; /* Error */
					// If we're at the base level w/ no error then we have the final result
						expressionValue = result;
						// The end-of-line token is never consumed, so each enclosing call reads it
						// again and returns in turn.
						rtn_code = 0;
					} else { 
						rtn_code = -1; 
					}
					break;

			} /* switch (state) */
			
			break; /* Break from while unless a case continued */
		} /* while(true) here */
		
		// A null result means the row gets no new value. The caller keeps whatever cell was there
		// before.
		if (rtn_code<0) {
			return null;
		} else {
			return expressionValue;
		}
		
	}
	  
	/**
	 * Handy routine makes a token stream out of the entry string
	 */
	int GetToken(String anEntry, int[] index, Double[] theDoubleValue, String entry, int rowNumber)
	{
		int i;
		CellLocation aCell = new CellLocation();
		
		int length = anEntry.length();
		if (index[0] >= length) return EndOfLineTOKEN;

	/* skip to first character that does not match one of the following characters */
		while (index[0] < length)
		{
			// The order of checks matters. A quote ends the formula, and since it is never
			// consumed, everything after it is ignored. Constants are tried before operators, so a
			// "-" is always a separate token.
			if ((anEntry.charAt(index[0]) != ' ') && (anEntry.charAt(index[0]) != '\t')
					&& (anEntry.charAt(index[0]) != '\r') && (anEntry.charAt(index[0]) != '\n'))
			{
				/*------------------------------------------ */
				/* look for single quotes for start of string */
				if (anEntry.charAt(index[0]) == '\'')	return EndOfLineTOKEN;
				/*------------------- */
				/* check for left paren */
				if ((anEntry.charAt(index[0]) == '(')) { index[0]++; return LParenTOKEN; }
				/*--------------------- */
				/* check for right paren */
				if ((anEntry.charAt(index[0]) == ')')) { index[0]++; return RParenTOKEN; }
				/*-------------------------------------- */
				/* check for the beginning of a constant */
				if ((theDoubleValue[0] = isConst(anEntry, index)) != null) return ValueTOKEN;

				/*----------------------------------- */
				/* check for a binary operator (+ - * / ^) */
				if (anEntry.charAt(index[0]) == '+') { index[0]++; return PlusTOKEN; }

				if (anEntry.charAt(index[0]) == '-') { index[0]++; return MinusTOKEN; }

				if (anEntry.charAt(index[0]) == '*') { index[0]++; return StarTOKEN; }

				if (anEntry.charAt(index[0]) == '/') { index[0]++; return SlashTOKEN; }

				if (anEntry.charAt(index[0]) == '^') { index[0]++; return PowTOKEN; }

				// start scanning at the current character
				i = index[0];

				// look for functions
				/*
					look for a string of letters (uppercase or lowercase) followed by a left parenthesis.
					* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
				if ((anEntry.charAt(i) >= 'a') && (anEntry.charAt(i) <= 'z') || (anEntry.charAt(i) >= 'A') && (anEntry.charAt(i) <= 'Z'))
				{
					
					// advance until a character does NOT match any of these
					while (i < length && ((anEntry.charAt(i) >= 'a') && (anEntry.charAt(i) <= 'z') || (anEntry.charAt(i) >= 'A') && (anEntry.charAt(i) <= 'Z') || (anEntry.charAt(i) == '_') || (((anEntry.charAt(i) >= '0')) && ((anEntry.charAt(i) <= '9')))))
							i++;
					
					// this is the length of our alphanumeric string
					int compareLength = i - index[0];

					// advance past any white space
					while (i < length && anEntry.charAt(i) != '(' && (anEntry.charAt(i) == ' ' || anEntry.charAt(i) == '\t' || anEntry.charAt(i) == '\r' || anEntry.charAt(i) == '\n'))
							i++;

					if (i < length && anEntry.charAt(i) == '(')
						i++;
					// if no left paren, compare length doesn't matter
					else
						compareLength = 0;
									
					// The substring includes any whitespace and the "(" as well as the name. A
					// name with no "(" has compareLength 0, matches no function, and is tried as a
					// cell reference instead.
					String function = anEntry.substring(index[0], i).toLowerCase();
					
					if (compareLength == 3)
					{
						if(function.startsWith("cos")){
							index[0] = i; return CosTOKEN;
						} 
						if(function.startsWith("sin")){
							index[0] = i; return SinTOKEN;
						} 
						if(function.startsWith("exp")){
							index[0] = i; return ExpTOKEN;
						}
						// plain "log" is the base 10 logarithm
						if(function.equals( "log(")){
							// Plain "log" and "log10" both give the base 10 logarithm; only "loge"
							// gives the natural logarithm.
							index[0] = i; return Log10TOKEN;
						}
						if(function.startsWith("abs")){
							index[0] = i; return AbsTOKEN;
						}	
						if(function.startsWith("tan")){
							index[0] = i; return TanTOKEN;
						}	
					}
					else if (compareLength == 4)
					{
						if(function.startsWith("asin")){
							index[0] = i; return AsinTOKEN;
						}	
						if(function.startsWith("acos")){
							index[0] = i; return AcosTOKEN;
						}	
						if(function.startsWith("sqrt")){
							index[0] = i; return SqrtTOKEN;
						}	
						if(function.startsWith("loge")){
							index[0] = i; return LogTOKEN;
						}
					}
					else if (compareLength == 5)
					{
						if(function.startsWith("log10")){
							index[0] = i; return Log10TOKEN;
						}
					}
				}/* end of function block * * * * * * * * * * * * * * */
	            /*------------------------------------- */
	       		/* check for the beginning of a cellname */
				if (isCell(anEntry, index, aCell))
				{
					
					// With a row of -1, every column reference reads as 1.0, which lets a formula
					// be parsed without reading any cell.
					if(rowNumber == -1){
						theDoubleValue[0] = 1.0;
						return ValueTOKEN;
					}
					
					
					// take the value of the referenced column in the row being evaluated
					aCell.v = rowNumber;
					
					Cell ansCell = (Cell) m_tableDataModel.getTableModel().getValueAt(aCell.v, aCell.h);
					
					Double aValue = null;
					
					// An empty cell returns a value token with no value, because isConst has
					// already left the slot null. GetExpression then marks the whole result as
					// failed.
					if(ansCell == null){
						return ValueTOKEN;
					}
					
					if(ansCell.getValue() instanceof Double){
						aValue = (Double) ansCell.getValue();
					}
					else if(ansCell.getValue() instanceof Integer){
						aValue = ((Integer) ansCell.getValue()).doubleValue();
					}
					else if(ansCell.getValue() instanceof String){
						try{
							aValue = Double.parseDouble(ansCell.getValue().toString());
						}
						catch (NumberFormatException e){
							m_log.warn("caught a numberformat exception evaluating formula: " + e.getMessage());
						}
					}
					else{
						m_log.debug(ansCell);
					}
					
					// Text that does not parse as a number stops the parse at once. The empty-cell
					// case instead returns a value token without a value, which GetExpression rejects.
					if (aValue ==null) return ParseERROR;
				
					// value found so return the value
					theDoubleValue[0] = aValue;
					return ValueTOKEN;
				}
				return ParseERROR;

			} /* Not in the set of characters */
		
			index[0]++;
		}
		return EndOfLineTOKEN;
	}
	  
	/** 
	 * Routine tries to figure out if an entry is a constant
	 * @param anEntry
	 * @param index
	 * @return Double
	 */
	Double isConst(String anEntry, int[] index)
	{
		int i;
		int state = 0;
		boolean intVal=false, fracVal=false;

		// local 
		double fraction, result;
		int    saved, numFrac=0;

		int length=anEntry.length();

		// save for restoring if get to fail
		saved = index[0];
		fraction=result=0.00000;
		
		
		while(true) {
		  switch(state){
		  case 0:
			  // The caller must guarantee index[0] < length. GetToken checks this before it calls.
			  char ch = anEntry.charAt(index[0]);
			  if ( ch >= '0' && ch <= '9') { /* in the range [0-9] is assumed to be for integer values */
				 intVal = true;
				 result = ch - '0';
				 index[0]++;
				 state = (index[0] >= length) ? 5 : 1;
				 break;
			  }  /* end of getting integer part of double */
			 
			 state = 2;
			 break;
		  case 1:
			  ch = anEntry.charAt(index[0]);
			  if ( ch >= '0' && ch <= '9') { /* in the range [0-9] is assumed to be for integer values */
				 result *= 10; result += (ch-'0');
				 index[0]++;
				 if (index[0] >= length)
				   state = 5;
				 break;
			  }  /* end of getting integer part of double */
			 
			 state = 2;
			 break;
		  case 2:
			  ch = anEntry.charAt(index[0]);
			  if (ch=='.') { /* check for the decimal point */
			   index[0]++;
			   state = (index[0] >= length) ? 5 : 3;
			   break;
			  }
			  
			  state = 5;
			  break;
		  case 3:
			  ch = anEntry.charAt(index[0]);
			  if ( ch >= '0' && ch <= '9'){ /* fractional digits must start [0-9] */
				fracVal = true;
				numFrac=1;
				fraction = ch-'0';
				index[0]++;
				state = (index[0] >= length) ? 5 : 4;
				break;
			  }
			  
			  state = 5;
			  break;
		  case 4:
			  ch = anEntry.charAt(index[0]);
			  if ( ch >= '0' && ch <= '9'){ /* further fractional digits [0-9] */
				fraction *= 10;
				fraction += (ch-'0');
				numFrac++;
				index[0]++;
				if (index[0] >= length)
					state = 5;
				break;
			  }
			  
			  state = 5;
			  break;
		  case 5:
			  // The fraction digits are kept as a whole number and then scaled: "12.25" reads 12
			  // and 25 with numFrac 2, giving 12 + 0.25. Forms like "5." and ".5" are accepted,
			  // but exponent notation is not.
			  if (fracVal){
				for (i=0;i<numFrac;i++)
				  fraction /= 10.00000;
			  }
			  
			  // A lone "." or a non-digit reads no digits, so the index is restored and null is
			  // returned, leaving the character for the other token checks.
			  if (intVal || fracVal)
				 result += fraction;
			  else{
				// if no int or frac then give back null and restore index
				index[0] = saved;
				return null;
			  }
			  
			  return result;
		  default:
		  	break;
		  } // switch(state)
		} // while 
	}

	/**
	 * @param newColumns map from the old columns to their replacements
	 */
	public void reassignDependents(HashMap newColumns) {
		Iterator<String> dependentKeys = dependentColumns.keySet().iterator();
		HashMap<String, Column> newDependentColumns = new HashMap<String, Column>();
		while (dependentKeys.hasNext()){
			String columnLetter = dependentKeys.next();
			Column column =  dependentColumns.get(columnLetter);
			Column newColumn = null;
			if(column != null){
				newColumn = (Column) newColumns.get(column);
		}
			// A dependent with no replacement keeps its key with a null value. getExpression skips
			// null entries, and isCell finds the column again by its label position the next time
			// the formula is parsed.
			newDependentColumns.put(columnLetter, newColumn);
		}
		this.dependentColumns = newDependentColumns;
	}

	/**
	 * This is a private struct which is used in the isCell() and GetToken() functions.
	 */
	class CellLocation{
		int h;
		int v;
		
		CellLocation(){ this.h = 0; this.v = 0;}
	};

	/**
	 * The Rect class is simply a combination of two points; it is used to do
	 * bounds and dimension calculations
	 */
	class Rect {
		int left, right, top, bottom;
	
		/**
		 * Basic constructor
		 */
		Rect() {left=right=top=bottom=0;}
	}
	
	/**
	 * Routine tries to figure out if an entry is a cell name
	 * @param anEntry
	 * @param index
	 * @param aCell
	 * @return boolean
	 */
	boolean isCell(String anEntry, int[] index, CellLocation aCell)
	{
		int        row;
		char       ch;
		Rect		boundsRect;
		boundsRect = new Rect();
		boundsRect.left=0;
		// A label or row outside these bounds is not a cell reference. The index is restored and
		// the token becomes a parse error.
		boundsRect.right=16000;
		boundsRect.top=0;
		boundsRect.bottom=100000;
		
		int saved = index[0];
		int length=anEntry.length();
		if (index[0] < length ) {
			ch=anEntry.charAt(index[0]);
			if  ((ch >= 'A' && ch <= 'Z') ||  ( (ch >= 'a') && (ch <= 'z') )) {
				int col = 0;
			
				//-- Grab the column name 
				StringBuffer colLabel = new StringBuffer();
				String header;
				// Labels count in base 26 with A = 1; masking 0x20 upper-cases ASCII letters. "A"
				// gives 1 and "AB" gives 1*26+2 = 28, and subtracting 1 below turns these into
				// positions 0 and 27.
				while ((ch >= 'A' && ch <= 'Z') || ( (ch >= 'a') && (ch <= 'z') )) {	/* must start with a letter */
					
					colLabel.append(ch);
					// convert to uppercase; substract 1 bec. Excel columns start at one..
					// subtract 65 bc java thinks A = 65
					col =  col*26 + ((ch &~ 0x20)-65) + 1;
				
					index[0] = index[0] + 1;
					if (index[0] >= length) break;
					ch=anEntry.charAt(index[0]);
				}
			
				// convert to column to absolute column
				col=col-1;
				header = colLabel.toString();
				m_log.debug("found column header " + header + " at view index " + col);

				/* confirm that we have is a valid column reference	 */
				Column dependent = dependentColumns.get(header);

				// The position computed from the label is used only the first time a label is met
				// during parsing. After that, the column stored under the label is used, and its
				// current view index is read, so a letter stays bound to the same column when
				// columns are reordered.
				if(dependent == null){
					dependent = this.m_tableDataModel.getColumn(col);
					dependentColumns.put(header, dependent);
					
				}

				/* now check for a row number */
				if (index[0] < length) {
					ch=anEntry.charAt(index[0]);
					if (ch >= '0' && ch <= '9') { /* must start with a digit */
						row = 0;
						while (ch >= '0' && ch <= '9'){ /* can be any digit */
							row = row*10 + (ch-'0');
							index[0] = index[0] + 1;
							if (index[0] >= length) break;
							ch=anEntry.charAt(index[0]);
						}
						
						// The row number parsed here only has to fall within bounds. GetToken
						// always replaces it with the row being evaluated.
						if ((row >= boundsRect.top && row <= boundsRect.bottom) &&	(col >= boundsRect.left && col <= boundsRect.right) ){
				  /* if the cell reference was valid */
							aCell.h  = dependent.getViewIndex();
							aCell.v = row;
							
							return true;
						}
					}
				}

				/* check for a single column reference */
				if ((col >= boundsRect.left && col <= boundsRect.right)){
					aCell.h = dependent.getViewIndex();
					aCell.v = 0;
					return true;
				} // check for single column reference
			} // check for string
		} // if anything
		
		index[0] = saved;
		
		/* return no success */
		return false;
	}

	public DataType getDataType() {
		return DataType.FLOAT;
	}


	public boolean isNumeric() {
		return true;
	}

	public String getType() {
		return "equation";
	}

	/* (non-Javadoc)
	 * @see com.welvitix.workspace.chemicalspreadsheet.table.Column#getColumnStatistics()
	 */
	public ColumnStatistics getColumnStatistics(){
		if(this.columnStatistics == null){
			this.columnStatistics = new ColumnStatistics(this);
		}
		return this.columnStatistics;
	}

	public ColumnStatistics getColumnStatistics(int[] selectedRows){
		return new ColumnStatistics(this); 
	}
	
	public ColumnStatistics refreshColumnStatistics(){
		if(this.columnStatistics == null){
			this.columnStatistics = new ColumnStatistics(this);
		}
		else{
			this.columnStatistics.init(this);
		}
			return this.columnStatistics;
	}

	@Override
	public String getHeading(boolean includeSource) {
		if(userDefinedHeading != null){
			return userDefinedHeading;
		}
		return getExpression(m_formula);
	}
}
