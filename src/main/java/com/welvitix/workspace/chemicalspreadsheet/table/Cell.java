package com.welvitix.workspace.chemicalspreadsheet.table;

import com.commonplatform.dataio.Project.ChemicalSpreadsheetItem;
import com.commonplatform.framework.ui.IconFactory;
import com.commonplatform.iplugin.IComputeEngine.TransferrableFiles;
import com.commonplatform.plugin.CalculatedProperties;
import com.welvitix.CACheFileType;
import com.welvitix.Explorers.ui.IconFactoryExplorers;
import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.CSReferenceListener;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.chemicalsample.PartRefDescriptor;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.datadictionary.TableID;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.CACheProcedureListener;
import com.welvitix.workspace.chemicalspreadsheet.ChemicalSamplePool;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.ImageIcon;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * class Cell is the base class for the various type of cells in the spreadsheet
 * 
 */
public abstract class Cell implements Comparable<Cell>,
		CACheProcedureListener, CSReferenceListener {
	/**
	 * my index within the column
	 */
	protected int rowIndex;
	
	/**
	 * Default height for a row. -1 means no height is written on save.
	 */
	protected int rowHeight = 25;
	

	/**
	 * date cell was last modified
	 */
	protected Date modifiedDate;
	/**
	 * parent Column
	 */
	protected Column column;
	/**
	 * date format
	 */
	protected static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"EEEE, MMMM dd, yyyy HH:mm:ss");
	/**
	 * file output format for dates
	 */
	protected static SimpleDateFormat outputFormat = new SimpleDateFormat(
			"MM/dd/yyyy:HH:mm:ss");

	/**
	 * my data
	 */
	protected Object value;

	/**
	 * My text
	 */
	protected String text;
	
	/**
	 * Unique identifier
	 */
	protected String id;
	/**
	 * my formatting attributes
	 */
	protected FormattingAttrs format;
	/**
	 * status of evaluating process
	 */
	protected int evaluationStatus = NOT_EVALUATING;
	/**
	 * used to evaluate this cell
	 */
	protected CACheProcedure procedure;
	/*
	 * string of method used to generate this cell
	 */
	protected String evalMethod;
	/**
	 * reference to a footnote, if any
	 */
	protected Footnote m_footnote;
	/**
	 * Created on first output and dropped when a procedure is submitted or the cell is cleared.
	 */
	private ConcurrentLinkedQueue<String> recentProgress;

	
	/**
	 * used to cache auto-saved files associated with different calculation
	 * procedures. no longer than 20 entries
	 */
	private static Map<String, List<File>> multiCellSharedResultsCache = Collections
			.synchronizedMap(new SavedDataMap<String, List<File>>(0.75f, true));

	// the various types of cells in the spreadsheet.
	/**
	 * string to write for a SampleCell
	 */
	public static final String SAMPLE_CELL = "sample";
	/**
	 * string to write for a PartCell
	 */
	public static final String PART_CELL = "part";
	/**
	 * string to write for the default cell
	 */
	public static final String DEFAULT_CELL = "default";
	/**
	 * string to write for a PropertyCell
	 */
	public static final String PROPERTY_CELL = "property";
	/**
	 * string to write for a FormulaCell
	 */
	public static final String FORMULA_CELL = "equation";
	/**
	 * string to write for a RegressionCell
	 */
	public static final String REGRESSION_CELL = "regression";
	/**
	 * string to write for a ClassCell
	 */
	public static final String CLASS_CELL = "class";

	/**
	 * cell is not evaluating any procedure
	 */
	public static final int NOT_EVALUATING = 0;
	/**
	 * cell procedure is queued to run
	 */
	public static final int QUEUED = 1;
	/**
	 * cell's procedure is evaluating
	 */
	public static final int EVALUATING = 2;
	/**
	 * cell's procedure has finished without error
	 */
	public static final int FINISHED = 3;
	/**
	 * procedure ended, but we are extracting the result
	 */
	public static final int EXTRACTING = 4;
	/**
	 * the procedure is stopping
	 */
	public static final int STOPPING = 5;
	/**
	 * error occurred evaluating procedure
	 */
	public static final int ERROR = 6;
	/**
	 * procedure stopped due to user intervention
	 */
	public static final int STOPPED = 7;
	/**
	 * procedure has been detached from this project
	 */
	public static final int DETACHED = 8;

	/**
	 * cell is evaluating
	 */
	public static final String CALCULATING = ResourceManager
			.getResource("CALCULATING");
	/**
	 * result extracting string
	 */
	public static final String EXTRACTING_STRING = ResourceManager
			.getResource("EXTRACTING");
	/**
	 * pending string
	 */
	public static final String PENDING = ResourceManager.getResource("PENDING");
	/**
	 * cancelled by the user
	 */
	public static final String CANCELLED_BY_USER = ResourceManager
			.getResource("CANCELLED_BY_USER");
	/**
	 * detached
	 */
	public static final String DETACHED_STRING = ResourceManager
			.getResource("CELL_DETACHED");

	/**
	 * general cell error
	 */
	public static final String PROCEDURE_ERROR = ResourceManager
			.getResource("PROCEDURE_ERROR");

	private static final int PROGRESS_LIMIT = 20;
	private static Logger m_log=LogManager.getLogger(Cell.class);
	
	private StyledDocument document;
	private MutableAttributeSet m_subscriptStyle;
	private MutableAttributeSet m_normalStyle;
	
	private MutableAttributeSet m_superscriptStyle;
	
	/**
	 * Shared by all cells. The icon is drawn for a space character that carries this attribute.
	 */
	private static MutableAttributeSet m_moleculeIconStyle;
	private static MutableAttributeSet m_crossedOutMoleculeIconStyle;
	static {
		m_moleculeIconStyle=new SimpleAttributeSet();
		ImageIcon moleculeIcon = IconFactory.getImageIcon(IconFactoryExplorers.MOLECULE);
		StyleConstants.setIcon(m_moleculeIconStyle, moleculeIcon);
		m_crossedOutMoleculeIconStyle=new SimpleAttributeSet();
		moleculeIcon=IconFactory.getImageIcon(IconFactoryExplorers.CROSSED_OUT_MOLECULE);
		StyleConstants.setIcon(m_crossedOutMoleculeIconStyle, moleculeIcon);
	}
	
	
	

	/**
	 * default constructor
	 */
	public Cell() {

	}

	/**
	 * Constructor setting data
	 * 
	 * @param value
	 */
	public Cell(Object value) {
		setValue(value);
	}

	/**
	 * constructor setting data and table model
	 * 
	 * @param value
	 * @param column
	 */
	public Cell(Object value, Column column) {
		this.column = column;
		setValue(value);
	}

	/**
	 * The cell's description, to be used as a header
	 * @return
	 */
	public abstract String getCellDescription();
	
	/**
	 * Find out if the cell is editable. Some cells cannot be edited, while some can.
	 * @return
	 */
	public abstract boolean isEditable();
	
	/**
	 * Used to allow the copying of arrays of cells
	 * @return
	 */
	public abstract Cell copy();
	
	/**
	 * stop evaluating this procedure and if possible end its operation
	 */
	public abstract void stopEvaluation();

	/**
	 * determines if this cell is still evaluating
	 * 
	 * @return returns true if still evaluating
	 */
	public boolean isEvaluating() {
		// EXTRACTING is neither evaluating nor finished, and canEvaluate() is false for it.
		// DETACHED counts as still evaluating.
		return evaluationStatus == EVALUATING || evaluationStatus == QUEUED
				|| evaluationStatus == STOPPING || evaluationStatus == DETACHED;

	}

	/**
	 * determines if this cell has finished evaluating
	 * 
	 * @return returns true if cell has finished
	 */
	public boolean isEvaluationFinished() {
		return evaluationStatus == FINISHED || evaluationStatus == STOPPED
				|| evaluationStatus == ERROR;
	}

	/**
	 * determines if this cell can evaluate
	 * 
	 * @return returns true if can evaluate
	 */
	public boolean canEvaluate() {
		return evaluationStatus == STOPPED || evaluationStatus == FINISHED
				|| evaluationStatus == NOT_EVALUATING
				|| evaluationStatus == ERROR;
	}

	/**
	 * Return as element by returning default element
	 * 
	 * @return
	 */
	public Element toElement() {
		Element cell = DocumentHelper.createElement("cell");
		addStandardAttributes(cell);
		return cell;

	}

	/**
	 * add on information default to the passed in element
	 * 
	 * @param cell
	 */
	public void populateElement(Element cell) {
		Element val = cell.addElement("value");
		if (value != null) {
			val.setText(value.toString());
		} else {
			val.setText("");
		}

		Element textElement = cell.addElement("text");
		// A null text is replaced by "" in the field itself, not only in the output.
		if (text == null)
			text = "";
		textElement.setText(text);

		// A row height of -1 writes no height attribute, so the row keeps its height when read
		// back.
		if (rowHeight != -1)
			cell.addAttribute("height", String.valueOf(rowHeight));

	}

	/**
	 * return my text
	 * 
	 * @return
	 */
	public String toString() {
		return text;
	}

	
	public String getText() {
		return text;
	}
	
	public String getHTMLText () {
		StringBuffer htmlStringBuffer = new StringBuffer();
		int alignment = getFormattingAttrs().getAlignment();
		String alignmentName = "right";
		switch (alignment) {
			case -1:
				break;
			case 0:
				alignmentName="left";
				break;
			case 1:
				alignmentName="center";
				break;
			case 2:
				alignmentName="right";
				break;
		}

		// Alignment -1 or any unknown code renders as right-aligned.
		htmlStringBuffer.append("<td align=\""+alignmentName+"\">"); 
		
		String text = getText();
		
		if (text!=null){
			Style style = getDocument().getStyle("default");
			if (StyleConstants.isBold(style)){
				htmlStringBuffer.append("<b>");
			}
			if (StyleConstants.isItalic(style)){
				htmlStringBuffer.append("<i>");
			}
			if (StyleConstants.isUnderline(style)){
				htmlStringBuffer.append("<u>");
			}
			htmlStringBuffer.append(text.toString());
			Footnote footnote = getFootnote();
			if (footnote!=null){
				String superscript = footnote.getIndex();
				htmlStringBuffer.append("<i><sup>"+superscript+"</sup></i>");
			}
			// Tags close in the reverse order they opened so the HTML nests correctly.
			if (StyleConstants.isUnderline(style)){
				htmlStringBuffer.append("</u>");
			}
			if (StyleConstants.isItalic(style)){
				htmlStringBuffer.append("</i>");
			}
			if (StyleConstants.isBold(style)){
				htmlStringBuffer.append("</b>");
			}
		}
		htmlStringBuffer.append("</td>\n");
		return htmlStringBuffer.toString();
	}
	/**
	 * set my text
	 * 
	 * @param pText
	 */
	public void setText(String pText) {
		setDocument(null);
		// Empty or null text also clears the value. Non-empty text leaves the value as it was.
		if (StringUtils.isEmpty(pText)) {
			value = null;
			text = "";
		} else {
			text = pText;
		}
	}

	/**
	 * set my data
	 * 
	 * @param aValue
	 */
	public void setValue(Object aValue) {
		setDocument(null);
		this.value = aValue;
	}

	/**
	 * @return the value of this cell
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * return value as a double
	 * 
	 * @return
	 */
	public Double getDouble() {
		Double doubleValue = null;
		Object aCellContents = getValue();
		// Strings are parsed, Double is returned as is and Integer is widened. Anything else, or
		// an unparseable string, gives null.
		if (aCellContents instanceof String) {
			try {
				doubleValue = Double
						.parseDouble(aCellContents.toString());
			} catch (NumberFormatException e) {
			}
		} else if (aCellContents instanceof Double) {
			doubleValue = (Double) aCellContents;
		} else if (aCellContents instanceof Integer) {
			doubleValue = ((Integer) aCellContents).doubleValue();
		}
		return doubleValue;
	}

	/**
	 * get-my parent, if I have a parent
	 */
	public Cell getParent() {
		return column.getParentCellAt(getRowIndex());
	}

	/**
	 * Getter for the member rowIndex
	 */
	public int getRowIndex() {
		return rowIndex;
	}

	/**
	 * returns string descripting this address
	 * @return
	 */
	public String getDisplayAddress(){
		// The address is the column header plus the 1-based row. Header "B" at rowIndex 0 gives
		// "B1".
		String col = (String) column.getHeaderValue(); 
		return col+(rowIndex+1);
	}
	
	/**
	 * Setter for the member rowIndex
	 */
	public void setRowIndex(int newIndex) {
		rowIndex = newIndex;
	}

	/**
	 * get-the date the cell was last modified
	 * 
	 * @return
	 */
	public Date getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * set the date my contents were last modified
	 * 
	 * @param date
	 */
	public void setModifiedDate(Date date) {
		modifiedDate = date;
	}

	/**
	 * return modifed date as a String
	 * 
	 * @return
	 */
	public String getModifiedDateString() {
		return dateFormat.format(modifiedDate);
	}

	/**
	 * set this cell's parent column
	 * 
	 * @param column
	 */
	public void setColumn(Column column) {
		this.column = column;
		// An explicit format is kept, and the column default is adopted only when none was set.
		// The column must not be null.
		if (format == null) {
			this.format = column.getDefaultFormattingAttrs();
		}
	}

	/**
	 * current status of this cell's execution procedure
	 * 
	 * @return
	 */
	public int getEvaluationStatus() {
		return evaluationStatus;
	}

	/**
	 * set my evaluation status
	 * 
	 * @param evaluationStatus
	 */
	public void setEvaluationStatus(int evaluationStatus) {
		this.evaluationStatus = evaluationStatus;
	}

	/**
	 * read a cell from the element
	 * 
	 * @param cell
	 * @return
	 * @throws Exception
	 */
	public static Cell read(Element cell, Column myColumn, File prevProjectDir,File projectDir)
			throws Exception {
		Cell result = null;

		String type = cell.attributeValue("type");
		int row = Integer.parseInt(cell.attributeValue("row"));

		Date d = null;
		// The row and modifiedDate attributes are required. A missing or malformed one makes
		// parsing throw.
		d = outputFormat.parse(cell.attributeValue("modifiedDate"));
		String value = cell.elementText("value");

		if (type.equals(PART_CELL)) {
			Element pref = cell.element("partRef");
			String tableIDString = pref.attributeValue("tableID");
			String partIDString = pref.attributeValue("partID");
			PartRef partRef = null;
			if (tableIDString != null && partIDString != null) {
				TableID tid = null;
				// tableID may hold a numeric ID or a table name. A non-numeric value is looked up
				// by name.
				try {
					tid = DataDictionary.getInstance().getTableID(
							Integer.parseInt(tableIDString));
				} catch (NumberFormatException nfe) {
					String tableName = tableIDString;
					tid = DataDictionary.getInstance().getTableID(tableName);
				}
				int partID = Integer.parseInt(partIDString);
				partRef = (PartRef.getPartRef(tid, partID));
			}
			PartRefDescriptor desc = new PartRefDescriptor(partRef, value);
			result = new PartCell(desc);
			result.setColumn(myColumn);
		} else if (type.equals(SAMPLE_CELL)) {
			String samplePath = cell.elementText("value");
			File sampleFile = ChemicalSpreadsheetItem.getFixedSampleFile(samplePath, prevProjectDir, projectDir);
			ChemicalSampleReference ref = ChemicalSamplePool.getInstance()
					.getOrMakeChemicalSampleReference(sampleFile.getAbsolutePath());
			result = new SampleCell(ref);
			result.setColumn(myColumn);
		} else if (type.equals(PROPERTY_CELL)) {
			result = new PropertyCell(cell.elementText("value"));
			result.setColumn(myColumn);
			// set my text after setting the value, because setting the value
			// may override the text
			if (cell.elementText("text") != null) {
				result.text = cell.elementText("text");
			} else {
				result.text = cell.elementText("value");
			}
			// A property cell saved while pending or calculating is loaded as stopped and
			// cancelled by the user. A detached one keeps the detached text and status.
			if (PENDING.equals(result.text)  || CALCULATING.equals(result.text)) {
				result.text = CANCELLED_BY_USER;
				result.value = CANCELLED_BY_USER;
				result.evaluationStatus = Cell.STOPPED;
			} else if (DETACHED_STRING.equals(result.text)) {
				result.value=DETACHED_STRING;
				result.evaluationStatus = Cell.DETACHED;
			}
			String resultPath = cell.elementText("resultingSample");
			if (resultPath != null) {
				File sampleFile = ChemicalSpreadsheetItem.getFixedSampleFile(resultPath, prevProjectDir, projectDir);
				ChemicalSampleReference ref = ChemicalSamplePool.getInstance()
						.getOrMakeChemicalSampleReference(sampleFile.getAbsolutePath());
				((PropertyCell) result).setChemicalSampleReference(ref);
			}
			String comment = cell.elementText("comment");
			if (comment != null) {
				((PropertyCell) result).setComment(comment);
			}

		} else if (type.equals(FORMULA_CELL)) {
			result = new FormulaCell(cell.elementText("value"));
			result.setColumn(myColumn);
			if (cell.elementText("text") != null) {
				result.text = cell.elementText("text");
			} else {
				result.text = cell.elementText("value");
			}
		} else if (type.equals(REGRESSION_CELL)) {
			String str = cell.elementText("value");
			if (!StringUtils.isEmpty(str)) {
				try {
					result = new RegressionCell(Double.valueOf(Util
							.parseDouble(str)));
				} catch (NumberFormatException nfe) {
					result = new RegressionCell(str);
				}
			} else {
				result = new RegressionCell(str);
			}
			result.setColumn(myColumn);
			if (cell.elementText("text") != null) {
				result.text = cell.elementText("text");
			} else {
				result.text = cell.elementText("value");
			}
		} else if (type.equals(CLASS_CELL)) {
			result = new ClassCell(cell.elementText("value"));
			result.setColumn(myColumn);
			if (cell.elementText("text") != null) {
				result.text = cell.elementText("text");
			} else {
				result.text = cell.elementText("value");
			}
		}

		// Without a format attribute the column default is stored as the cell's own format.
		Attribute formatAttr = cell.attribute("format");
		if (formatAttr != null) {
			String formatStr = formatAttr.getText();
			result.setFormattingAttrs(new FormattingAttrs(formatStr));
		} else {
			result.setFormattingAttrs(myColumn.getDefaultFormattingAttrs());
		}
		
		if (!StringUtils.isEmpty(cell.attributeValue("evalMethod"))){
			result.setEvalMethod(cell.attributeValue("evalMethod"));
		}
		
		// addStandardAttributes always writes evalStatus. It is not applied over the STOPPED or
		// DETACHED status that the property branch set from the pending, calculating or detached
		// text.
		if (!StringUtils.isEmpty(cell.attributeValue("evalStatus"))
				&& result.evaluationStatus != Cell.STOPPED && result.evaluationStatus != Cell.DETACHED){
			result.setEvaluationStatus(Integer.parseInt(cell.attributeValue("evalStatus")));
		}
		
		result.setRowIndex(row);
		result.setModifiedDate(d);		

		result.id=cell.attributeValue("id");
		
		if (!StringUtils.isEmpty(cell.attributeValue("height"))){
			result.setRowHeight(Integer.parseInt(cell.attributeValue("height")));
		}
		
		return result;
	}

	/**
	 * return my parent column
	 * 
	 * @return
	 */
	public Column getColumn() {
		return column;
	}

	/**
	 * add standard attributes for this element
	 * 
	 * @param cell
	 */
	private void addStandardAttributes(Element cell) {
		cell.addAttribute("row", Integer.toString(rowIndex));
		cell.addAttribute("column", Integer.toString(column.getModelIndex()));

		Cell parent = column.getParentCellAt(getRowIndex());
		if (parent != null) {
			cell.addAttribute("parentColumn", Integer.toString(parent
					.getColumn().getModelIndex()));
			cell.addAttribute("parentRow",
					Integer.toString(parent.getRowIndex()));
		}
		// modifiedDate must be set before saving, because read() requires this attribute.
		cell.addAttribute("modifiedDate", outputFormat.format(modifiedDate));
		if (format != null) {
			cell.addAttribute("format", format.toString());
		}
		
		if (evalMethod != null) {
			cell.addAttribute("evalMethod", evalMethod);
		}
		
		cell.addAttribute("evalStatus", Integer
				.toString(evaluationStatus));
		
		if (id!=null){
			cell.addAttribute("id", id);
		}
	}

	/**
	 * return formatting attrs
	 * 
	 * @return
	 */
	public FormattingAttrs getFormattingAttrs() {
		// Falls back to the column default without storing it. The result is null only when the
		// cell has neither format nor column.
		if (format == null && column!=null) {
			return column.getDefaultFormattingAttrs();
		}
		return format;
	}

	/**
	 * set formatting attrs used to format all cells in my column
	 * 
	 * @param format
	 */
	public void setFormattingAttrs(FormattingAttrs format) {

		this.format = format;
		// setValue can be overridden, so the current value is passed through it again under the
		// new format.
		Object value = getValue();
		setValue(value);
		setDocument(null);

	}

	/**
	 * takes a string in an editing field and sets the text and data based on
	 * data type
	 */
	public void stringToValue(String text) {

		// A value that is already a String is replaced without looking at the column type.
		if (value instanceof String) {
			value = text;
			return;
		}

		// For INTEGER, HEX, FLOAT and STRING columns, and with no column, the raw text becomes the
		// value without conversion. Other data types leave the value unchanged.
		if (column != null) {
			DataType dataType = column.getDataType();
			if (dataType == DataType.INTEGER) {
				value = text;				
			} else if (dataType == DataType.HEX) {
				value = text;
			} else if (dataType == DataType.FLOAT) {
				value = text;
			} else if (dataType == DataType.STRING) {
				value = text;
			}
		} else {
			value = text;
		}
	}

	/**
	 * Clear the cell of its text and value
	 */
	public void clear() {
		clearChildData();
		value = null;
		text = null;
		// stopEvaluation() is called only when a procedure is attached.
		if (procedure!=null){
			stopEvaluation();
			procedure = null;
		}		
		evaluationStatus = NOT_EVALUATING;

		if (m_footnote != null) {
			m_footnote.removeCell(this);
			m_footnote = null;
		}
		recentProgress=null;
		setDocument(null);
	}

	/**
	 * return whether this cell is null or is empty
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		// A value whose string form is empty counts as empty only when the text is empty as well.
		if (value != null) {
			return StringUtils.isEmpty(value.toString())
					&& StringUtils.isEmpty(text);
		} else {
			return (value == null && StringUtils.isEmpty(text));
		}

	}

	/**
	 * compares two cells
	 * 
	 * @param c
	 * @param caseSens
	 * @return
	 */
	public int compareTo(Cell c, boolean caseSens, boolean preserveOrder) {

		int comparison = 0;
		// Null values sort after non-null ones. A Double before an unparseable String sorts first.
		// An Integer compared with anything but Integer or Double gives 0 and falls through to the
		// row order.
		if (value == null && c.value == null) {
			comparison = 0;
		} else if (value == null && c.value != null) {
			comparison = 1;
		} else if (value != null && c.value == null) {
			comparison = -1;
		} else if (value instanceof Double) {
			if (c.value instanceof String) {
				try {
					Double cvalue = Double.parseDouble(c.value.toString());
					comparison = ((Double) value).compareTo(cvalue);
				} catch (NumberFormatException e) {
					comparison = -1;
				}
			} else {
				comparison = ((Double) value)
						.compareTo((Double) (c.value));
			}			
		} else if (value instanceof Integer) {
			if (c.value instanceof Integer) {
				comparison = ((Integer) value)
						.compareTo((Integer) (c.value));
			} else if (c.value instanceof Double) {
				Double dValue = ((Integer) value).doubleValue();
				comparison = dValue.compareTo((Double) c.value);
			}
		} else if (value instanceof String) {
			if (getFormattingAttrs().getMolecularFormula() == FormattingAttrs.MOLECULARFORMULA) {
				comparison = compareMolecularFormula(c);
			} else {
				if (caseSens) {
					comparison = ((String) value).compareTo(c.value.toString());
				} else {
					comparison = ((String) value).compareToIgnoreCase(c.value
							.toString());
				}
			}
		} else {
			String value = this.toString() + Integer.toString(rowIndex);
			String value1 = c.toString() + Integer.toString(rowIndex);

			if (caseSens) {
				comparison = (value.compareTo(value1));
			} else {
				comparison = (value.compareToIgnoreCase(value1));
			}
		}

		// With preserveOrder, equal cells keep their row order, so sorting does not reorder ties.
		if (comparison == 0 && preserveOrder) {
			if (rowIndex > c.rowIndex) {
				comparison = 1;
			} else if (rowIndex < c.rowIndex) {
				comparison = -1;
			}
		}
		return comparison;
	}

	/**
	 * The natural order is case-insensitive and keeps row order for ties.
	 */
	@Override
	public int compareTo(Cell o) {
		return compareTo(o, false, true);
	}

	/*
	 * Part of the compareMolecularFormula set of methods. Returns an array of
	 * integers where element[0] is the atomic number, element[1] is the subscript,
	 * and element[2] is the charge of the next token of the chemical formula.
	 */
	int[] getElement(StringTokenizer tokenString) {
		// Returns {atomic number, count, charge}. Count defaults to 1 and charge to 0. A sign
		// right after the symbol sets charge to +1 or -1 whatever digits follow. Those digits
		// become the count: "N+4" gives {7, 4, 1}.
		int[] atomicNumberAndCount = { 0, 1, 0 };
		String elementAndCount = tokenString.nextToken();
		char[] chars = elementAndCount.toCharArray();
		if (chars.length > 0) {
			if (chars.length == 1) {
				atomicNumberAndCount[0] = PeriodicTable
						.getAtomicNumber(elementAndCount);
				atomicNumberAndCount[1] = 1;
			} else if (!Character.isLetter(chars[1])) {
				atomicNumberAndCount[0] = PeriodicTable
						.getAtomicNumber(elementAndCount.substring(0, 1));
				int nextLetter = 1;
				if (chars[1] == '+') {
					atomicNumberAndCount[2]++;
					nextLetter++;
				} else if (chars[1] == '-') {
					atomicNumberAndCount[2]--;
					nextLetter++;
				} 
				
				if (chars.length > nextLetter && Character.isDigit(chars[nextLetter])) {
					try {
						atomicNumberAndCount[1] = Integer
								.parseInt(elementAndCount.substring(nextLetter));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} 
				
				
			} else {
				atomicNumberAndCount[0] = PeriodicTable
						.getAtomicNumber(elementAndCount.substring(0, 2));
				if (chars.length > 2) {
					int nextLetter = 2;
					if (chars[2] == '+') {
						atomicNumberAndCount[2]++;
						nextLetter++;
					} else if (chars[2] == '-') {
						atomicNumberAndCount[2]--;
						nextLetter++;
					}
					if (chars.length > nextLetter && Character.isDigit(chars[nextLetter])) {
						
						try {
							// This parses from index 2, sign included. "Fe-2" parses as -2, which
							// the Math.abs below turns into a count of 2.
							atomicNumberAndCount[1] = Integer
									.parseInt(elementAndCount.substring(2));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				} else {
					atomicNumberAndCount[1] = 1;
				}
			}
		}
		atomicNumberAndCount[1] = Math.abs(atomicNumberAndCount[1]);
		return atomicNumberAndCount;
	}

	/**
	 * Inserts spaces between element in the chemical formula to allow for string
	 * splitting in the compareMolecularFormula method.
	 */
	String insertSpaces(String formula) {
		// Splits a formula into one token per element with its count. "C6H12O6" becomes "C6 H12
		// O6" and "CH4" becomes "C H4". A digit or sign switches to state 2, and the next letter
		// starts a new token.
		char[] chars = formula.toCharArray();
		// Scanning for letters or digits
		// Scanning for adjacent letters if letters are present
		StringBuffer stringBuffer = new StringBuffer();
		int state = 1; // 1 if looking for digits and 2 if looking for letters
		String element = "";
		for (int i = 0; i < chars.length; i++) {
			if (state == 1) {
				if (Character.isDigit(chars[i]) || chars[i]=='+' || chars[i]=='-') {
					state = 2;
				} else {
					element += chars[i];
					// Inside a run of letters, an uppercase letter or a third letter starts a new
					// symbol. "NaCl" becomes "Na Cl".
					if (element.length() > 2) {
						stringBuffer.append(' ');
						element = "";
					} else if (element.length() == 2) {
						if (!Character.isLowerCase(chars[i])) {
							stringBuffer.append(' ');
							element = String.valueOf(chars[i]);
						}
					}
				}
			}
			if (state == 2) {
				if (Character.isLetter(chars[i])) {
					stringBuffer.append(' ');
					state = 1;
				}
			}
			stringBuffer.append(chars[i]);
		}
		return stringBuffer.toString();
	}

	/**
	 * compares chemical formula in this cell to another formula
	 * 
	 * @param cell2
	 * @return result of comparison
	 */
	int compareMolecularFormula(Cell cell2) {
		/*
		 * Elements are compared in order: carbon first, then hydrogen, then by
		 * atomic number. Equal elements are compared by count, then by charge,
		 * with uncharged before charged.
		 */
		int aReturn = 0;
		// Formulas are compared by their displayed text, not by value.
		String formula_1 = getText();
		formula_1 = this.insertSpaces(formula_1);
		String formula_2 = cell2.getText();
		formula_2 = this.insertSpaces(formula_2);
		StringTokenizer tokenString1 = new StringTokenizer(formula_1);
		StringTokenizer tokenString2 = new StringTokenizer(formula_2);
		// Deciding whether there is more of one or the other element
		// Getting ints associated with chars and rating them based on
		// value
		int[] atomicNumberAndCount1 = new int[2];
		int[] atomicNumberAndCount2 = new int[2];
		// The first pair of differing tokens decides the result. For "CH4" and "C2H6" the carbon
		// counts 1 and 2 give -1.
		while (aReturn == 0 && tokenString1.hasMoreTokens() && tokenString2.hasMoreTokens()) {
			atomicNumberAndCount1 = this.getElement(tokenString1);
			atomicNumberAndCount2 = this.getElement(tokenString2);
			int anum1 = atomicNumberAndCount1[0];
			int count1 = atomicNumberAndCount1[1];
			int charge1 = atomicNumberAndCount1[2];
			int anum2 = atomicNumberAndCount2[0];
			int count2 = atomicNumberAndCount2[1];
			int charge2 = atomicNumberAndCount2[2];
			if (anum1 == anum2) {
				if (count1 < count2) {
					return -1;
				} else if (count1 > count2) {
					return 1;
				}
				if (charge1 == 0) {
					if (charge2 != 0) {
						return -1;
					}						
				} else {
					if (charge2 == 0) {
						return 1;
					} else if (charge1 < charge2) {
						return -1;
					} else if(charge1 > charge2) {
						return 1;
					}
				}					
			} else {
				// Carbon sorts before any other element, hydrogen before anything but carbon, and
				// the rest by atomic number.
				if (anum1 == 6) {
	
					// element 1 is carbon
					// therefore it is higher in order
					return -1;
				} else if (anum1 == 1) {
					if (anum2 == 6) // element 2 is carbon-therefore it is higher in
						// order
						return 1;
					else
						return -1;
				} else if (anum2 == 6 || anum2 == 1) {
					// element 2 is carbon or hydrogen, therefore it is higher in order
					return 1;
				} else if (anum1 < anum2) {
					// if neither is carbon or hydrogen, just a normal comparison
	
					return -1;
				} else {
	
					return 1;
				}
			}
		}
		// if we still have tokens and their values up to this point
		// are the same, figure out which has more tokens and that
		// is larger

		if (aReturn == 0
				&& (tokenString1.hasMoreTokens() || tokenString2
						.hasMoreTokens())) {
			// When one formula runs out first, the one with extra tokens sorts first: "CH4O" comes
			// before "CH4".
			aReturn = tokenString1.hasMoreTokens() ? -1 : 1;
		}
		return aReturn;
	}

	/**
	 * add a footnote to this cell
	 * 
	 * @param footnote
	 */
	public void setFootnote(Footnote footnote) {
		if (footnote == null && m_footnote != null) {

			m_footnote.removeCell(this);
			setDocument(null);
		}
		// Setting the footnote the cell already has changes nothing. Otherwise the cell moves from
		// the old footnote's cell list to the new one.
		if (m_footnote != footnote) {
			if (m_footnote != null) {
				m_footnote.removeCell(this);
				setDocument(null);
			}
			m_footnote = footnote;

			if (m_footnote != null) {
				m_footnote.addCell(this);
				setDocument(null);
			}
		}
	}

	/**
	 * @return the footnote
	 */
	public Footnote getFootnote() {
		return m_footnote;
	}

	/**
	 * @param rowHeight the rowHeight to set
	 */
	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	/**
	 * @return the rowHeight
	 */
	public int getRowHeight() {
		return rowHeight;
	}

	/**
	 * copy over the standard attributes this cell shares
	 * 
	 * @param result
	 */
	public void copyStandardAttrs(Cell result) {
		result.setRowHeight(this.getRowHeight());
		result.setColumn(column);
		result.setRowIndex(rowIndex);
		result.setModifiedDate(modifiedDate);
		result.setEvaluationStatus(evaluationStatus);
		// The format must be set, because it is copied. Procedure, footnote and value object are
		// shared with the copy, and the copy is registered with the same footnote.
		result.setFormattingAttrs(format.copy());
		result.setProcedure(procedure);
		result.setEvalMethod(evalMethod);
		result.setFootnote(m_footnote);
		result.value = value;
		
		
		
	}

	/**
	 * set my text based on whatever object is in value
	 * 
	 */
	protected void setTextFromValue() {
		if (value != null && column != null) {
			int digitsAfterDecimal = 2;
			boolean scientificNotation = false;
			if (value instanceof Double) {
				// The cell's own format takes precedence over the column default. The initial 2
				// digits apply only if neither branch runs.
				if (format != null) {
					digitsAfterDecimal = format.getDigitsAfterDecimal();
					scientificNotation = format.getNotation() == FormattingAttrs.SCIENTIFIC;

				} else {
					FormattingAttrs columnFormatting = column
							.getDefaultFormattingAttrs();
					digitsAfterDecimal = columnFormatting
							.getDigitsAfterDecimal();
					scientificNotation = columnFormatting.getNotation() == FormattingAttrs.SCIENTIFIC;
				}
				PrintfFormat printformat;
				// Builds the pattern from the digit count. With 2 digits it is "%-.2le" for
				// scientific notation and "%-.2lf" otherwise.
				if (scientificNotation) {
					printformat = new PrintfFormat("%-." + digitsAfterDecimal
							+ "le");
				} else {
					printformat = new PrintfFormat("%-." + digitsAfterDecimal
							+ "lf");
				}

				text = printformat.sprintf(value);

				setDocument(null);
				return;
			}
			this.text = value.toString();
		} else {
			if (value == null) {
				text = "";
			} else {
				text = value.toString();
			}
		}
		setDocument(null);
	}

	/**
	 * @return the procedure
	 */
	public CACheProcedure getProcedure() {
		return procedure;
	}

	/**
	 * @param procedure the procedure to set
	 */
	public void setProcedure(CACheProcedure procedure) {
		this.procedure = procedure;
	}

	
	public void procedureSubmitted(CACheProcedure procedure) {
		if (recentProgress != null) {
			recentProgress = null;
		}
		// procedureSubmitted, procedureFinished and procedureFailed lock the same object: the
		// column's auto-save utility if it has one, otherwise its data model. This keeps their
		// status and text updates from interleaving.
		Object lockObject = column.getAutoSaveUtil()!=null? column.getAutoSaveUtil() : column.getDataModel();
		synchronized (lockObject) {
			evaluationStatus = Cell.QUEUED;
			if (procedure!=null){
				// A procedure on a locked sample shows WAITING rather than PENDING.
				if (getChemicalSampleReference()!=null && getChemicalSampleReference().isLocked()){
					value = ResourceManager.getResource("WAITING");
					text = ResourceManager.getResource("WAITING");
				} else {
					value = ResourceManager.getResource("PENDING");
					text = ResourceManager.getResource("PENDING");
				}
			} else {
				value = ResourceManager.getResource("PENDING");
				text = ResourceManager.getResource("PENDING");
			}
			column.getDataModel().fireCellChanged(getRowIndex(),
					column.getModelIndex(), false, true);
			this.setFootnote(null);
			if (column.getAutoSaveUtil()!=null && procedure!=null){
				column.getAutoSaveUtil().calculationSubmitted(procedure.getID());
			}
		}
	}

	public void procedureStarted(CACheProcedure procedure) {
		
		// A stop requested before the procedure starts is kept. Leaving STOPPING lets
		// procedureFailed turn it into STOPPED.
		if (evaluationStatus==STOPPING){
			return;
		}
		evaluationStatus = Cell.EVALUATING;
		value = CALCULATING;
		text = CALCULATING;
		column.getDataModel().fireCellChanged(getRowIndex(),
				column.getModelIndex(), false, true);
		clearChildData();
		setDocument(null);
	}

	public void procedureCancelled(CACheProcedure ex) {
		if (getChemicalSampleReference()!=null){
			getChemicalSampleReference().setLocked(false);
		}
		value = Cell.CANCELLED_BY_USER;
		text = Cell.CANCELLED_BY_USER;
		evaluationStatus = Cell.STOPPED;
		setDocument(null);
		column.getDataModel().fireCellChanged(getRowIndex(),
				column.getModelIndex(), false, true);

	}

	public void updateChemicalSample(CACheProcedure e, String path, boolean partialResult, boolean partialResultFailed) {
		if (!getColumn().isCreatingResultingSamples())
		{
			//no resulting samples, just exit
			return;
		}
		if ((getColumn() instanceof PropertyColumn) &&
				((PropertyColumn) getColumn()).getExperimentType().isSequentialResults()) {
			// Sequential-result experiments register a single sample. Only partial results are
			// handled here; the final call is ignored.
			if (partialResult == false) {
				//in order to keep the property column processing simple, any map that is generated
				//by a sequential results experiment results in just 1 sample registered.
				//Therefore, don't do anything until the final map is calculated.
			} else {
				Cell parent = getParent();
				File temporarySample = new File(path);
				// If the parent's sample name no longer matches the temporary file, the sample was
				// already saved along the way and nothing is done.
				if (parent.getChemicalSampleReference() == null || !parent.getChemicalSampleReference().getName().equals(temporarySample.getName())) {
					//if parent's reference has changed along the way then the chemical sample file is already saved.   
				} else if (partialResultFailed == false) {
					this.clearChildData();
	
					List<File> temporarySamples = new ArrayList<File>();
					temporarySamples.add(temporarySample);
					Map<File, TransferrableFiles> relatedFiles = new HashMap<File, TransferrableFiles>();
					HashMap<File, TransferrableFiles> outputFiles = e.getFinalOutputFiles();
					if (outputFiles != null) {
						// Related files are all final outputs except the sample itself, which is
						// passed separately.
						relatedFiles.putAll(outputFiles);								//all final output files.
						relatedFiles.remove(temporarySample);
					}
	
					//save the sample together with its related files
					List<File> finalSampleLocations = saveResultFiles(temporarySamples, relatedFiles);
	
					try {
						if (finalSampleLocations.size() > 0) {
							((PropertyColumn)column).extractValues(new int[]{getRowIndex()}, finalSampleLocations.get(0));		//extract values from the saved sample.
						}
						evaluationStatus = Cell.FINISHED;
						setDocument(null);
						column.getDataModel().fireCellChanged(getRowIndex(),
								column.getModelIndex(), column.isCreatingResultingSamples(), true);
					} catch (IOException ioe) {
						text = getProcedureErrorMessage(ioe);
						value = text;
	
						evaluationStatus = Cell.ERROR;
						setDocument(null);
						column.getDataModel().fireCellChanged(getRowIndex(),
								column.getModelIndex(), false, true);
					}
				} else {	//if partialResultFailed == true, set error
					this.clearChildData();
					text = Cell.PROCEDURE_ERROR;
					value = text;	
	
					evaluationStatus = Cell.ERROR;
					setDocument(null);
					column.getDataModel().fireCellChanged(getRowIndex(),
							column.getModelIndex(), false, true);				
				}
				
			}
	
		}
		
	}	

	public void statusChanged(CACheProcedure e) {
		if (e.getStatus().equalsIgnoreCase(ResourceManager.getResource("PROCEDURE_ERROR"))) {
			text = ResourceManager.getResource("PROCEDURE_ERROR");
			value = text;
			evaluationStatus = Cell.ERROR;
			setDocument(null);
			column.getDataModel().fireCellChanged(getRowIndex(),
					column.getModelIndex(), false, true);
		}
		
	}

	public void statusChanged(ChemicalSampleReference ref, boolean sampleChanged) {
		
		
	}
	
	

	@Override
	public void handleOutput(String output) {
		if (recentProgress == null) {
			recentProgress = new ConcurrentLinkedQueue<String>();
		}

		recentProgress.add(output);

		// Only the last PROGRESS_LIMIT (20) output lines are kept for the tooltip.
		while (recentProgress.size() > PROGRESS_LIMIT) {
			recentProgress.poll();
		}
		
		// Any output from a detached procedure shows that it is running again, so the cell returns
		// to evaluating. updatedCoordinates and propertiesCalculated do the same.
		if (evaluationStatus== Cell.DETACHED){
			evaluationStatus = Cell.EVALUATING;
			value = CALCULATING;
			text = CALCULATING;
			column.getDataModel().fireCellChanged(getRowIndex(),
					column.getModelIndex(), false, true);
			setDocument(null);
		}
	}

	public void updatedCoordinates(Map<Integer, double[]> coordinates) {
		
		if (evaluationStatus== Cell.DETACHED){
			evaluationStatus = Cell.EVALUATING;
			value = CALCULATING;
			text = CALCULATING;
			column.getDataModel().fireCellChanged(getRowIndex(),
					column.getModelIndex(), false, true);
			setDocument(null);
		}
		
	}

	public void propertiesCalculated(CalculatedProperties calcProperties) {
		if (evaluationStatus== Cell.DETACHED){
			evaluationStatus = Cell.EVALUATING;
			value = CALCULATING;
			text = CALCULATING;
			column.getDataModel().fireCellChanged(getRowIndex(),
					column.getModelIndex(), false, true);
			setDocument(null);
		}		
	}

	public void procedureFinished(CACheProcedure ex){		
		Object lockObject = column.getAutoSaveUtil()!=null? column.getAutoSaveUtil() : column.getDataModel();

		synchronized(lockObject) {
			if (getChemicalSampleReference()!=null){
				getChemicalSampleReference().setLocked(false);
			}
			
			PropertyColumn.ExperimentType expType =   (getColumn() instanceof PropertyColumn) ? ((PropertyColumn) getColumn()).getExperimentType() : null;
			// Sequential-result experiments are completed through updateChemicalSample. Here they
			// return with the status unchanged and without notifying the auto-save utility.
			if (expType != null && expType.isSequentialResults())
			{
				return;
			}
				
			// The extracting state is published before outputs are processed so the cell shows it
			// while files are saved and values extracted.
			evaluationStatus = Cell.EXTRACTING;
			
			value = EXTRACTING_STRING;
			text = EXTRACTING_STRING;
			
			column.getDataModel().fireCellChanged(getRowIndex(),
					column.getModelIndex(), false, true);
	
			try {		
				// Only a PropertyColumn processes outputs. For it expType is non-null, as
				// processOutputFiles requires.
				if (column instanceof PropertyColumn) {	
					HashMap<File, TransferrableFiles> outputFiles = ex.getTemporaryOutputFiles();
					if (outputFiles != null) {
						processOutputFiles(outputFiles, ex, expType);
					} else {
						m_log.error("Missing output files!");
					}
				} 
					
				// Reached also when the column is not a PropertyColumn or the output files are
				// missing. The cell is then marked finished without extracted values.
				evaluationStatus = Cell.FINISHED;
				setDocument(null);	
				column.getDataModel().fireCellChanged(getRowIndex(),
						column.getModelIndex(), column.isCreatingResultingSamples(), true);
			} catch (IOException ioe) {
				text = getProcedureErrorMessage(ioe);
				value = text;
	
				evaluationStatus = Cell.ERROR;
				setDocument(null);
				column.getDataModel().fireCellChanged(getRowIndex(),
						column.getModelIndex(), false, true);
			}
			
			if (column.getAutoSaveUtil()!=null && ex!=null){
				column.getAutoSaveUtil().calculationFinished(ex.getID());
			}
			
		}
	}

	/**
	 * The main output is chosen by experiment type: a map file for extract-from-map or keep-map,
	 * an MD analysis file for MD_ANALYSIS, otherwise a CSF file. If no output of that type exists,
	 * the method logs and returns without extracting.
	 */
	private void processOutputFiles(HashMap<File, TransferrableFiles> tmpFiles, CACheProcedure ex, PropertyColumn.ExperimentType expType) throws IOException {
		TransferrableFiles mainOutputType = null;
		if (expType.isExtractFromMap() || expType.isKeepMap()) {
			mainOutputType = TransferrableFiles.MAPFILE; 
		} else if (expType == PropertyColumn.ExperimentType.MD_ANALYSIS) {
			mainOutputType = TransferrableFiles.MD_ANALYSIS;
		} else {
			mainOutputType = TransferrableFiles.CSF;
		}
		File main = selectOutputFile(tmpFiles, mainOutputType);
		if (main == null ) {
			m_log.error("Missing main output file!");
			return;
		}

		
		if (expType.isNoResultSample()) {
			assert expType == PropertyColumn.ExperimentType.MD_ANALYSIS : "Unexpected experiment type "+expType.name();
			List<File> finalSampleLocations = multiCellSharedResultsCache.get(ex.getID());
			if (finalSampleLocations == null) {
				File sourceMapFile = new File(getParent().getChemicalSampleReference().getAbsolutePath());
				finalSampleLocations = saveResultFiles(sourceMapFile, tmpFiles);
				multiCellSharedResultsCache.put(ex.getID(), finalSampleLocations);
			} 
						
			if (finalSampleLocations.size() > 0) {
				((PropertyColumn) column).extractValues(new int[] {getRowIndex()}, finalSampleLocations.get(0));
			}
		} else if (expType.isSingleResultSample()) {
			if (getColumn().isCreatingResultingSamples()) {
				if (expType == PropertyColumn.ExperimentType.MD_MAP) {
					//rename map file to match the newly generated map.
					String inputName = ex.getMainInputFileName();
					String newMapName = Util.changeExtension(inputName, CACheFileType.MAP);
					File newMapFile = new File(main.getParentFile(), newMapName);
					// The map key is moved to the new name before saving so that relatedFiles and
					// main agree on the renamed file.
					TransferrableFiles mapFileType = tmpFiles.remove(main); 	
					tmpFiles.put(newMapFile, mapFileType);
					main.renameTo(newMapFile);
					main = newMapFile;
				}
			
				// Only the first cell to finish for this procedure ID saves the files. Later cells
				// reuse the cached locations and still drop their own previous child sample.
				List<File> finalSampleLocations = multiCellSharedResultsCache.get(ex.getID());
				if (finalSampleLocations == null) {
					Map<File, TransferrableFiles> relatedFiles = new LinkedHashMap<File, TransferrableFiles>(tmpFiles);
					relatedFiles.remove(main); //do not save the main file at this stage
					clearChildData();
					List<File> temporarySamples = new ArrayList<File>();
					temporarySamples.add(main);
					finalSampleLocations = saveResultFiles(temporarySamples, relatedFiles);
					multiCellSharedResultsCache.put(ex.getID(), finalSampleLocations);
				} else {
					clearChildData();
				}
				main = finalSampleLocations.size() > 0 ? finalSampleLocations.get(0) : null;
			}
			if (main != null) {
				if (expType.isKeepMap()) {
					((PropertyColumn)column).storeMap(main, getRowIndex());
				} else {
					((PropertyColumn)column).extractValues(new int[] {getRowIndex()}, main);
				}
			}
		} else 	if (expType.isSingleSourceMultipleResultSamples()) {
			assert getColumn().isCreatingResultingSamples(); 
			List<File> extractedSamples = multiCellSharedResultsCache.get(ex.getID());
			if (extractedSamples == null) {
				if (expType.isExtractFromMap()) {
					// The source sample is taken from the parent cell, or from the grandparent
					// when the parent has no sample reference. It falls back to the map file's own
					// name.
					Cell sampleCell = getParent();
					if (sampleCell != null && sampleCell.getChemicalSampleReference() == null) {
						sampleCell = sampleCell.getParent();
					}
					String sampleName = null;
					if (sampleCell != null && sampleCell.getChemicalSampleReference() != null) {
						sampleName = sampleCell.getChemicalSampleReference().getName();
					} else {
						sampleName = main.getName();
					}
					// The extension is stripped only when a dot follows the first character.
					// "mol.csf" becomes "mol", while ".csf" stays as it is.
					if (sampleName.indexOf('.') > 0) {
						sampleName = sampleName.substring(0, sampleName.lastIndexOf('.'));
					}
					clearChildData();
					PropertyColumn.MapType resultingMapType = ((PropertyColumn)column).getResultingMapType();
					extractedSamples = extractChildSamples(main, sampleName, resultingMapType);
				} else {
					Map<File, TransferrableFiles> relatedFiles = new LinkedHashMap<File, TransferrableFiles>(tmpFiles);
					List<File> resultSamples = removeOutputFiles(relatedFiles, TransferrableFiles.CSF);
					if (expType.isSortingResults()) {
						File[] array = new File[resultSamples.size()]; 
						for (int index = 0; index < resultSamples.size(); index ++) {
							array[index] = resultSamples.get(index);
						}
						Arrays.sort(array);
						resultSamples = Arrays.asList(array); 
					} 
					clearChildData();
					extractedSamples = saveResultFiles(resultSamples, relatedFiles);
				}
				multiCellSharedResultsCache.put(ex.getID(), extractedSamples);
			} else {
				clearChildData();
			}
			if (extractedSamples != null) {
				((PropertyColumn)column).extractValues(getRowIndex(), extractedSamples);
			}			
		} else {
			assert false : "Unexpected experiment type: "+expType;
		}
	}
	
	
	

	public void procedureFailed(CACheProcedure ex, String reason) {

		Object lockObject = column.getAutoSaveUtil()!=null? column.getAutoSaveUtil() : column.getDataModel();
		synchronized (lockObject) {
			if (getChemicalSampleReference()!=null){
				getChemicalSampleReference().setLocked(false);
			}
			
			// A failure after a stop request counts as a user cancel, not an error.
			if (this.evaluationStatus == Cell.STOPPING) {
				evaluationStatus = Cell.STOPPED;
				text = Cell.CANCELLED_BY_USER;
				value = Cell.CANCELLED_BY_USER;
			} else {
				// An empty or null reason falls back to the generic procedure error text.
				if (reason != null && reason.length() > 0) {
					text = reason;
				} else {
					text = Cell.PROCEDURE_ERROR;
				}
				value = text;
	
				evaluationStatus = Cell.ERROR;
			}
	
			setDocument(null);
			column.getDataModel().fireCellChanged(getRowIndex(),
					column.getModelIndex(), false, true);
			if (column.getAutoSaveUtil()!=null && ex!=null){
				column.getAutoSaveUtil().calculationFinished(ex.getID());
			}
			
		}
		
	}

	public void procedureDetached(CACheProcedure ex) {
		evaluationStatus = Cell.DETACHED;
		value = DETACHED_STRING;
		text = DETACHED_STRING;
		column.getDataModel().fireCellChanged(getRowIndex(),
				column.getModelIndex(), false, true);
		this.clearChildData();
		setDocument(null);
	}

	public void outputFileDownloading(long current, long total,
			String fileName, int attempt, long fileCurrent, long fileTotal) {
		
		
	}	
	
	
	@Override
	public boolean equals(Object o) {
		if (this==o){
			return true;
		}
		if (!(o instanceof Cell)){
			return false; 
		}
		
		Cell cell = (Cell)o;
		// Equality uses only the row index and, when both cells have a column, the column's model
		// index and class name. A cell without a column equals any cell in the same row.
		if (this.rowIndex!=cell.rowIndex){
			return false;
		}
		if (this.column!=null && cell.getColumn()!=null){
			if (this.column.getModelIndex()!=cell.getColumn().getModelIndex()){
				return false;
			}
			
			if (!this.column.getClass().getName().equals(cell.getColumn().getClass().getName())){
				return false;	
			}
			
		}
		
		return true;
	}
	
	
	

	/**
	 * @return the evalMethod
	 */
	public String getEvalMethod() {
		return evalMethod;
	}

	/**
	 * @param evalMethod the evalMethod to set
	 */
	public void setEvalMethod(String evalMethod) {
		this.evalMethod = evalMethod;
	}

	/**
	 * Returns the styled document of this cell, creating it when needed.
	 * Molecular formulas get subscripted counts and superscripted charges,
	 * footnotes are appended as superscript.
	 * 
	 * @return a Styled Document object
	 */
	public synchronized StyledDocument getDocument() {
		if (document == null) {
			createDocument();
		}
		return document;
	}

	private void createDocument() {
		// The document is stored before it is filled, because refreshStyledDocument reads it
		// through getDocument(). If it were still null, getDocument() would call createDocument()
		// again and never return.
		setDocument(new DefaultStyledDocument());

		Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(
				StyleContext.DEFAULT_STYLE);
		m_superscriptStyle = new SimpleAttributeSet(defaultStyle.copyAttributes());
		m_subscriptStyle = new SimpleAttributeSet(defaultStyle.copyAttributes());
		m_normalStyle = new SimpleAttributeSet(defaultStyle.copyAttributes());
		StyleConstants.setSuperscript(m_superscriptStyle, true);
		StyleConstants.setItalic(m_superscriptStyle, true);

		StyleConstants.setSubscript(m_subscriptStyle, true);

		refreshStyledDocument();

	}

	protected void refreshStyledDocument() {
		if (getDocument() == null) {
			createDocument();
		}

		Style style = getDocument().getStyle("default");

		FormattingAttrs format = getFormattingAttrs();

		if (format == null) {
			try {
				if (evaluationStatus==Cell.ERROR){
					style.addAttribute(StyleConstants.Foreground, Color.RED);
				}
				getDocument().remove(0, getDocument().getLength());
				getDocument().insertString(0, text, style.copyAttributes());
				ChemicalSampleReference ref = getChemicalSampleReference();
				int docLength = getDocument().getLength();
				// The icon is added as two spaces, one plain and one carrying the icon attribute.
				// A document that already ends in two spaces is taken to have it, which prevents a
				// second icon.
				if (ref != null && (docLength<=1 || !getDocument().getText(docLength-2, 2).equals("  "))) {
					getDocument().insertString(getDocument().getLength(), " ",
							style.copyAttributes());
					
					getDocument().insertString(getDocument().getLength(), " ",
							ref.referencedFileExists() ?m_moleculeIconStyle: m_crossedOutMoleculeIconStyle);
				}
			} catch (BadLocationException e) {
				m_log.error("Failed to style non-formatted text", e);
			}

			return;
		}

		StyleConstants.setAlignment(style, -1);
		StyleConstants.setAlignment(style, format.getAlignment());
		StyleConstants.setFontFamily(style, format.getFont());
		StyleConstants.setFontSize(style, format.getSize());

		if (evaluationStatus==Cell.ERROR){
			StyleConstants.setForeground(style, Color.RED);
		}
		
		// "normal" clears bold, italic and underline. Other styles only switch flags on, relying
		// on the newly built document to start without them.
		if (StringUtils.contains(format.getStyle().toLowerCase(), "normal")) {
			StyleConstants.setBold(style, false);
			StyleConstants.setItalic(style, false);
			StyleConstants.setUnderline(style, false);
		} else {
			if (StringUtils.contains(format.getStyle().toLowerCase(), "bold")) {
				StyleConstants.setBold(style, true);
			}

			if (StringUtils.contains(format.getStyle().toLowerCase(), "italic")) {
				StyleConstants.setItalic(style, true);
			}

			if (StringUtils.contains(format.getStyle().toLowerCase(), "underline")) {
				StyleConstants.setUnderline(style, true);
			}
		}
		StyleConstants.setLeftIndent(style, 2);
		StyleConstants.setRightIndent(style, 2);

		boolean molecularFormula = format.getMolecularFormula() == FormattingAttrs.MOLECULARFORMULA;

		if (getDocument() != null) {
			getDocument().addStyle("default", style);
			try {
				if (molecularFormula) {
					FormulaSection sectionType = null;
					String str = value != null ? value.toString() : "";
					String section = "";

					// Splits the formula into runs of letters, digits and signs. Digit runs above
					// 1 are subscripted, signs are superscripted and letters are plain. "C2H6"
					// gives C, subscript 2, H, subscript 6. A count of exactly 1 is not shown.
					for (int i = 0; i < str.length(); i++) {
						char currentChar = str.charAt(i);
						FormulaSection currentCharType = null;
						if (Character.isDigit(currentChar)) {
							currentCharType = FormulaSection.DIGIT;
						} else if (currentChar=='-' || currentChar=='+') {
							currentCharType = FormulaSection.CHARGE;
						} else {
							currentCharType = FormulaSection.NON_DIGIT;
						}
							

						if (sectionType == null || sectionType == currentCharType) {
							sectionType = currentCharType;
							section += currentChar;
						}

						if (sectionType != currentCharType
								|| (sectionType == currentCharType && i == str
										.length() - 1)) {

							if (sectionType == FormulaSection.DIGIT) {
								if (Integer.valueOf(section) > 1) {
									getDocument().insertString(
											getDocument().getLength(), section,
											m_subscriptStyle);
								}
							} else if (sectionType==FormulaSection.CHARGE){
								getDocument().insertString(getDocument().getLength(),
										section, m_superscriptStyle); 
							} else {
								getDocument().insertString(
										getDocument().getLength(), section,
										m_normalStyle);
							}

							if (i < str.length() - 1
									|| sectionType != currentCharType) {
								section = "";
								sectionType = null;
								// The character that ended a run is read again as the start of the
								// next run.
								i -= 1;
							}
						}
					}

				} else {
					getDocument().remove(0, getDocument().getLength());
					getDocument().insertString(0, text, style.copyAttributes());
				}

				ChemicalSampleReference ref = getChemicalSampleReference();
				int docLength = getDocument().getLength();
				boolean moleculeIcon = (ref != null && (docLength<=1 || !getDocument().getText(docLength-2, 2).equals("  ")));
				Footnote footnote = getFootnote();
				// A footnote index is appended in superscript. Without a footnote, one superscript
				// space is appended unless the molecule icon follows.
				if (footnote != null && getDocument() != null) {
					getDocument().getStyle("superscript");

					
					
					String superscript = footnote.getIndex();
					getDocument().insertString(getDocument().getLength(),
							superscript, m_superscriptStyle);
				} else if (!moleculeIcon) {
					synchronized (getDocument()) {
						getDocument().getStyle("superscript");
						getDocument().insertString(getDocument().getLength(), " ",
								m_superscriptStyle);
					}

				}
				if (moleculeIcon) {
					getDocument().insertString(getDocument().getLength(), " ",
							style.copyAttributes());
					
					getDocument().insertString(getDocument().getLength(), " ",
					ref.referencedFileExists() ?m_moleculeIconStyle: m_crossedOutMoleculeIconStyle);
				}
			} catch (BadLocationException e) {
				m_log.error("Failed to style formatted text", e);
			}
		}
	}

	/**
	 * force the footnote to be reloaded on the next draw cycle
	 */
	public void reloadFootnote() {
		setDocument(null);
	}

	/**
	 * so that if any data related to the font/footnote changes, please
	 * recreate styledfootnote.
	 * 
	 */
	public void forceDocumentRecreation() {
		setDocument(null);
	}

	/**
	 * set the document
	 * 
	 * @param document
	 */
	synchronized void setDocument(StyledDocument document) {
		// Every change to text, value, format, footnote or status passes null here. getDocument()
		// then rebuilds the styled text on its next call, so a change that skips this keeps
		// showing the old rendering.
		this.document = document;
	}
	
	/**Whether this cell requires a queue to be used. Other than experimental or calculated columns
	 * 
	 * @return whether this cell is waiting for a procedure queue to be evaluated.
	 */
	public boolean canBeEvaluatedInAQueue(){
		// The base cell is never evaluated in a queue.
		return false;		
	}
	
	/**
	 * Among files of the requested type, the one with the longest name wins. For "a.csf" (5
	 * characters) and "a_out.csf" (9), the second is returned. Names of equal length keep
	 * whichever the key set iterated last.
	 */
	private File selectOutputFile(HashMap<File, TransferrableFiles> outputFiles ,
			TransferrableFiles type) {
		SortedMap<Integer, File> selectedTypeFiles = new TreeMap<Integer, File>();
		for (File file: outputFiles.keySet()) {
			if (outputFiles.get(file) == type) {
				selectedTypeFiles.put(Integer.valueOf(file.getName().length()), file);
			}
		}
		if (!selectedTypeFiles.isEmpty()) {
			return selectedTypeFiles.get(selectedTypeFiles.lastKey());
		} 
		
		return null;
	}

	/**
	 * Removes the matching entries from the passed map through its iterator, so the caller's map
	 * loses them, and returns them in iteration order.
	 */
	private List<File> removeOutputFiles(Map<File, TransferrableFiles> outputFiles , TransferrableFiles type) {
		List<File> removed = new ArrayList<File>();
		Iterator<File> fileIter = outputFiles.keySet().iterator();
		while (fileIter.hasNext()) {
			File outputFile = fileIter.next();
			if (outputFiles.get(outputFile) == type) {
				removed.add(outputFile);
				fileIter.remove();
			}
		}
		return removed;
	}


	private void clearChildData() {
		ChemicalSampleReference currentlyReferenced = getChemicalSampleReference();
		// The base class has no sample reference, so this does nothing unless
		// getChemicalSampleReference is overridden. Listeners are told to delete the child sample
		// even when its file lies outside the internal folder and is kept.
		if (currentlyReferenced != null) {
			clearChemicalSampleReference();
			for (ColumnListener listener: getColumn().getColumnListeners()) {
				listener.deleteChildSample(new File(currentlyReferenced.getAbsolutePath()));
			}
		}
	}

	private List<File> saveResultFiles(List<File> temporarySamples, Map<File, TransferrableFiles> relatedFiles) {
		List<File> finalSampleLocations = null;
		// The first listener that returns a non-null list wins. The result is null when there are
		// no listeners or all return null.
		for (ColumnListener listener: getColumn().getColumnListeners()) {
			finalSampleLocations = listener.saveResultFiles(temporarySamples, relatedFiles);
			if (finalSampleLocations != null) {
				break;
			}
		}
		return finalSampleLocations;
	}
	
	private List<File> saveResultFiles(File parentSampleFile, Map<File, TransferrableFiles> relatedFiles) {
		List<File> finalSampleLocations = null;
		for (ColumnListener listener: getColumn().getColumnListeners()) {
			finalSampleLocations = listener.saveResultFiles(parentSampleFile, relatedFiles);
			if (finalSampleLocations != null) {
				break;
			}
		}
		return finalSampleLocations;
	}
	
	private List<File> extractChildSamples(File mapFile, String sampleName, PropertyColumn.MapType resultingMapType) {
		List<File> extractedSamples = null;
		for (ColumnListener listener: getColumn().getColumnListeners()) {
			extractedSamples = listener.extractChildSamples(mapFile, sampleName, resultingMapType);
			if (extractedSamples != null) {
				break;
			}
		}
		return extractedSamples;
	}

	private enum FormulaSection {
		DIGIT, NON_DIGIT, CHARGE
	}

	private static long lastCellID = 0;

	/**
	 * Returns the Chemical Sample Reference connected to this Cell
	 * 
	 * @return
	 */
	public ChemicalSampleReference getChemicalSampleReference() {
		// The base cell has no sample. Everything that depends on a sample reference does nothing
		// unless this is overridden.
		return null;
	}
	
	/**Return the ChemicalSample object associated with this cell if there is one. CHemicalSamples are stored in the 
	 * ChemicalSamplePool
	 * @return the ChemicalSample linked to this cell
	 */
	public ChemicalSample getChemicalSample(){
		ChemicalSample chemicalSample = null;
		ChemicalSampleReference ref = getChemicalSampleReference();
		if (ref!=null){
			chemicalSample = ChemicalSamplePool.getInstance().getChemicalSample(ref);			
		}
		return chemicalSample;
	}
	
	

	/**
	 * Removes the chemicalSampleReference linked to this Cell if it is in an
	 * internal CSF file.
	 */
	protected void clearChemicalSampleReference() {
		if (getChemicalSampleReference() != null) {
			File ref = new File(getChemicalSampleReference().getAbsolutePath());
			if (ChemicalSpreadsheetItem.isLocatedInInternalFolder(ref)) {
				ref.delete();
			}
		}
	}

	/**
	 * @return the number of cells of, at minimum, the same type,
	 * which below this cell up to the next physcal cell of this type.
	 * helps determine the number of entries this cell references.
	 */
	public int getLength() {
		// Rows from this cell down to the next non-null cell in the column. For this cell at row 3
		// and the next at row 7 the result is 4. It is -1 when this is the last non-null cell or
		// is not among them.
		int result = -1;
		ArrayList<Cell> nonNull = column.getAllNonNullCells();
		for (int i=0; i<nonNull.size();i++){
			Cell sampleCell = nonNull.get(i);
			if (sampleCell==this){
				int next = i + 1;
				if (nonNull.size() > i + 1) {
					Cell nextCell = nonNull.get(next);
					int index = nextCell.getRowIndex();
					result = index - this.getRowIndex();
				} 
			}
		}
		return result;
	}

	/**
	 * @param generateIfEmpty
	 * @return the id
	 */
	public String getID(boolean generateIfEmpty) {
		// IDs are millisecond timestamps and increase strictly across cells. If the clock has not
		// passed the last ID (last 1000, now 1000), it waits in 10 ms steps until it has.
		if (id == null && generateIfEmpty){
			long candidateID = System.currentTimeMillis();
			while (candidateID <= lastCellID ) {
				try {
					Thread.sleep(10);
				
				} catch (InterruptedException e) {
				}
				candidateID = System.currentTimeMillis();
			}
			lastCellID = candidateID; 
			id=String.valueOf(candidateID);
		}
		return id;
	}

	public static String getProcedureErrorMessage(Exception exc) {
		String message = Cell.PROCEDURE_ERROR;
		// The localized message is preferred, then the plain message, then the generic procedure
		// error text.
		if (exc.getLocalizedMessage() != null) {
			message = exc.getLocalizedMessage();
		} else if (exc.getMessage() != null) {
			message = exc.getMessage();
		}
		return message;
	}
	
	public String getToolTip(){
		boolean anyContent = false;
		String toolTip = "<html>";
		if (this.recentProgress!=null){
			for (String line: recentProgress){
				if (anyContent){
					toolTip+="<br>";					
				}
				// A prefix up to the first ']' is dropped when ']' is not the first character.
				// "[info] step 3" shows as " step 3".
				if (line.indexOf(']')>0){
					line = line.substring(line.indexOf(']')+1);
				}
				toolTip+=line;
				anyContent = true;
			}
		}
		if (this.getChemicalSampleReference()!=null){
			if (anyContent){
				toolTip+="<br>";
			}
			anyContent = true;
			toolTip+=getChemicalSampleReference().getName();			
		}
		if (this.evaluationStatus==Cell.ERROR && text!=null){
			if (anyContent){
				toolTip+="<br>";
			}
			anyContent = true;
			toolTip+=text;
			
		}
		toolTip+="</html>";
		// Returns null when there is no progress, sample name or error text to show.
		if (anyContent){
			return toolTip;
		} else {
			return null;
		}
	}
	
	/**
	 * Strings are parsed to Double in FLOAT columns and to Integer in INTEGER columns. An
	 * unparseable string, or any other column type, returns the value unchanged.
	 */
	protected Object enforceDataType(Object value) {
		if (column != null) {
			if (column.getDataType() == DataType.FLOAT) {
				if (value instanceof String) {
					try {
						value = (Double.parseDouble(value.toString()));
					} catch (NumberFormatException e) {}
				}
			} else if (column.getDataType() == DataType.INTEGER) {
				if (value instanceof String) {
					try {
						value = (Integer.parseInt((String)value));
					} catch (NumberFormatException e) {}
				}
			} 
		}
		return value;
	}

	/**
	 * LinkedHashMap with the third constructor argument set to true orders entries by access.
	 * removeEldestEntry keeps at most MAX_CACHE_ENTRIES, so putting a 21st entry drops the one
	 * least recently read or written. Initial capacity is one above the limit.
	 */
	private static class SavedDataMap<K, V> extends LinkedHashMap<K, V> {

		private static final long serialVersionUID = 1L;
		/**
		 * no more than this many entries are retained
		 */
		private static final int MAX_CACHE_ENTRIES = 20;

		public SavedDataMap(float load, boolean something) {
			super(MAX_CACHE_ENTRIES + 1, load, something);
		}

		@Override
		public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			return size() > MAX_CACHE_ENTRIES;
		}
	}
}
