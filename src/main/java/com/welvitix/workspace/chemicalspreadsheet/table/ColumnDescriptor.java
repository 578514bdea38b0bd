package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.procedure.IndexElement;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used to encapsulate the data for a task descriptor for a
 * column. It is used to rebuild a column from the xml file stored in a
 * spreadsheet since the tree has a predetermined order (category, property,
 * procedure) and the column integrity depends on that order, rather than the
 * database's id number for a procedure.
 * 
 * 
 */
public class ColumnDescriptor {

	/**
	 * The top level element. This can be CustomInputValues or Properties.
	 */
	private IndexElement kind;

	/**
	 * The category
	 */
	private IndexElement category;

	/**
	 * The property
	 */
	private IndexElement property;

	/**
	 * the procedure
	 */
	private IndexElement procedure;

	/**
	 * The additional information.
	 */
	private String additionalInfo = null;

	/**
	 * Used to store additional data such as for PLS models
	 */
	private HashMap additionalObjects;

	/**
	 * May be null, both by default and when the constructor is passed null.
	 */
	private ArrayList<Column> dependents = null;

	/**
	 * Used only to log the built XPath at debug level.
	 */
	private static Logger m_log = LogManager.getLogger(ColumnDescriptor.class);

	/**
	 * Key for additional information (map)
	 */
	public static final String TARGET_FILE_KEY = "targetFile";

	/**
	 * Key for additional information (map)
	 */
	public static final String QSAR_SETTINGS_KEY = "qsarSettings";

	/**
	 * constructor
	 * 
	 * @param kind
	 *            The top level element. This can be CustomInputValues option or
	 *            properties.
	 * @param category
	 *            The category
	 * @param property
	 *            The property
	 * @param procedure
	 *            the procedure
	 * @param additionalInfo
	 *            the additional information
	 * @param addObjects
	 *            additionalObjects
	 * @param dependents
	 *            the dependent columns
	 */
	public ColumnDescriptor(IndexElement kind, IndexElement category,
			IndexElement property, IndexElement procedure,
			String additionalInfo, HashMap addObjects,
			ArrayList<Column> dependents) {

		this.kind = kind;
		this.category = category;
		this.property = property;
		this.procedure = procedure;
		this.additionalInfo = additionalInfo;
		// The map and the list are stored by reference, so the caller and this descriptor share
		// them.
		this.additionalObjects = addObjects;
		this.dependents = dependents;

	} // end Constructor

	/**
	 * returns the top level element. This can be CustomInputValues option or
	 * properties.
	 * 
	 * @return the top level element. This can be CustomInputValues option or
	 *         properties.
	 */
	public IndexElement getKind() {
		return kind;
	}

	/**
	 * sets the top level element. This can be CustomInputValues option or
	 * properties.
	 * 
	 * @param kind
	 *            the top level element. This can be CustomInputValues option or
	 *            properties.
	 */
	public void setKind(IndexElement kind) {
		this.kind = kind;
	}

	/**
	 * return the category
	 * 
	 * @return the category
	 */
	public IndexElement getCategory() {
		return category;
	}

	/**
	 * sets the category
	 * 
	 * @param category
	 *            the category
	 */
	public void setCategory(IndexElement category) {
		this.category = category;
	}

	/**
	 * return the property
	 * 
	 * @return the property
	 */
	public IndexElement getProperty() {
		return property;
	}

	/**
	 * sets the property
	 * 
	 * @param property
	 *            the property
	 */
	public void setProperty(IndexElement property) {
		this.property = property;
	}

	/**
	 * returns the procedure
	 * 
	 * @return the procedure
	 */
	public IndexElement getProcedure() {
		return procedure;
	}
	
	public String getProcedureOrQuery(){
		// Additional info, when set, takes precedence over the procedure name; if both are absent,
		// procedure must be non-null or a NullPointerException is thrown.
		if(additionalInfo!=null){
			return additionalInfo;
		}else{
			return procedure.getName();
		}
	}

	/**
	 * sets the procedure
	 * 
	 * @param procedure
	 *            the procedure
	 */
	public void setProcedure(IndexElement procedure) {
		this.procedure = procedure;
	}

	/**
	 * Returns the additional information
	 * 
	 * @return the additional information
	 */
	public String getAdditionalInfo() {
		return additionalInfo;
	}

	/**
	 * sets the additional information from the name of the given element
	 * 
	 * @param procedure
	 *            the element whose name is the additional information
	 */
	public void setAdditionalInfo(IndexElement procedure) {
		this.additionalInfo = procedure != null ? procedure.getName() : null;
	}

	/**
	 * returns the additional objects
	 * 
	 * @return the additional objects
	 */
	public HashMap getAdditionalObjects() {
		// Returns the stored map itself, so changes made by the caller are seen by this
		// descriptor.
		return additionalObjects;
	}

	/**
	 * sets the additional objects
	 * 
	 * @param additionalObjects
	 *            the additional objects
	 */
	public void setAdditionalObjects(HashMap additionalObjects) {
		this.additionalObjects = additionalObjects;
	}

	/**
	 * builds an xpath to find the corresponding node in index xml
	 * 
	 * @return an xpath to find the corresponding node in index xml
	 */
	public String buildXPath() {
		// Category must be non-null. Example: category "C", property "P", procedure id 5 named "X"
		// gives //category[@name="C"]/property[@name="P"]/procedure[@id="5" and @name="X"]. The
		// procedure step is only added when a property is present.
		StringBuffer result = new StringBuffer();

		result.append("//category[@name=\"");
		result.append(category.getName());
		result.append("\"]");

		if (property != null) {
			result.append("/property[@name=\"");
			result.append(property.getName());
			result.append("\"]");

			if (procedure != null) {

				result.append("/procedure[@id=\"");
				result.append(procedure.getId());
				result.append("\" and @name=\"");
				result.append(procedure.getName());
				result.append("\"]");

			}
		}

		m_log.debug("the xpath is " + result.toString());

		return result.toString();
	}

	public void setDependents(ArrayList<Column> dependents) {
		this.dependents = dependents;
	}

	/**
	 * May be null when no dependents were given.
	 */
	public ArrayList<Column> getDependents() {
		return dependents;
	}

}
