/*
 * Builds spreadsheet Column objects in two ways: by reading a saved XML element, or from a
 * ColumnDescriptor picked in the procedure browser. The XML path chooses a column subclass from
 * the "type" attribute and then applies settings shared by every type: formatting, xpath, heading,
 * eval class, cells, width, parent index and colours. The descriptor path chooses from the kind
 * name and takes its model index from the DataModel. It may first insert helper columns into the
 * model, such as a dihedral-label property, a part column or a preconditioning property, and each
 * one consumes an index ahead of the requested column. getColumnType maps a descriptor kind to the
 * type strings that the XML path reads.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.commonplatform.dataio.Project.ChemicalSpreadsheetItem;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.procedure.IndexElement;
import com.welvitix.workspace.chemicalspreadsheet.dialog.AtomQuery;
import com.welvitix.workspace.chemicalspreadsheet.dialog.PLProcedureBrowser;
import com.welvitix.workspace.chemicalspreadsheet.dialog.QSARSettings;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Factory methods for the creation of Column objects.
 */
public class ColumnFactory {
	
	/**
	 * Kind names compared, ignoring case, with the name of a descriptor's kind in createColumn and
	 * getColumnType.
	 */
	public static final String CHEM_SAMP_PLPROCBROWSER_KIND = "chemical sample";
	public static final String PART_PLPROCBROWSER_KIND = "sample component";
	public static final String PROPERTY_PLPROCBROWSER_KIND = "property of";
	
	public static final String TRANSFORMED_PROPERTY_KIND =  "property of";
	
	public static final String ANALYSIS_PLPROCBROWSER_KIND = "analysis";
	public static final String REGRESSION_PLPROCBROWSER_KIND = "Regression";
	public static final String QSAR_PLPROCBROWSER_KIND = "QSAR";
	/**
	 * Compared with the category id of a QSAR descriptor; in the XML path a type ending in this
	 * text becomes a ManualQSARColumn, tested before the broader "QSAR" suffix.
	 */
	public static final String MANUAL_QSAR_CATEGORY_ID = "manualQSAR";
	public static final String FORMULA_PLPROCBROWSER_KIND = "Analysis Equation";
	
	public static final String COMMENT_PLPROCBROWSER_KIND = "Comment";
	public static final String PUBCHEM_PLPROCBROWSER_KIND = "Pubchem data";
	
	/**
	 * Property name that causes a dihedral-label property column to be inserted and used as parent
	 * of the requested property.
	 */
	private static final String LIST_OF_MINIMA_PROP_NAME = "list of minima";
	
	private static Logger m_log = LogManager.getLogger(ColumnFactory.class);

	
	/**
	 * Create a column from XML
	 * 
	 * @param elementArg
	 * @param prevProjectFolder
	 * @param projectFolder
	 * @param addSelectionCheckbox
	 */
	public static Column createColumn(Element elementArg, File prevProjectFolder, File projectFolder, boolean addSelectionCheckbox) {
		// Builds the type-specific column first, then applies the common attributes and cells to
		// it; an unknown type returns null before any of that.
		Column result = null;

		// get model index...this is the("order added" as opposed to "displayed") index
		int modelIndex = 0;
		// The modelIndex attribute is required: a missing or non-numeric value throws
		// NumberFormatException out of this method.
		modelIndex = Integer.parseInt(elementArg.attributeValue("modelIndex"));

		// colour option
		int colorOption;
		// Missing colour attributes fall back to Column.COLOR_NONE and white.
		String colorOptionString = elementArg.attributeValue("colorOption");
		if (colorOptionString != null) {
			colorOption = Integer.parseInt(colorOptionString);
		} else {
			colorOption = Column.COLOR_NONE;
		}
		
		Color byValueColor;
		String byValueColorString = elementArg.attributeValue("byValueColor");
		if (byValueColorString != null) {
			// Read as a packed RGB integer, e.g. "16711680" gives Color(0xFF0000), pure red.
			byValueColor = new Color(Integer.parseInt(byValueColorString));
		} else {
			byValueColor = Color.WHITE;
		}
		
		// get preferred column width
		int width = Integer.parseInt(elementArg.attributeValue("width"));

		// Boolean.valueOf gives false for a missing attribute, so a column without isRoot must
		// carry a numeric parentIndex.
		boolean isRoot = Boolean.valueOf(elementArg.attributeValue("isRoot"));

		// -1 marks a root column with no parent.
		int parentIndex = -1;
		if (!isRoot) {
			parentIndex = Integer.parseInt(elementArg.attributeValue("parentIndex"));
		}

		// A missing type is logged and treated as "QSAR", which sends the element to the
		// AutoQSARColumn branch.
		String type = elementArg.attributeValue("type");
		if (type == null) {
			type = "QSAR";
			m_log.error("Null type found for " + elementArg);
		}

		if (type != null) {
			// Most branches match the type exactly, but the QSAR and class branches match by
			// suffix; the manual QSAR test must come first because "manualQSAR" also ends with
			// "QSAR".
			if (type.equals("sample")) {
				// get category, the name of the root category
				String category = elementArg.elementText("category");

				// get createUsing, the name of the default procedure
				String createUsing = elementArg.elementText("createUsing");

				// get editUsing
				String editUsing = elementArg.elementText("editUsing");

				// Columns read from XML are constructed with a null model.
				result = new SampleColumn(null, modelIndex, category, createUsing, editUsing, addSelectionCheckbox);
			} else if (type.equals("part")) {
				// get part name
				String partName = elementArg.elementText("partName");
				// get part id
				String partId = elementArg.elementText("partID");
				// get partselection
				String selection = elementArg.elementText("selection");

				// The query element is optional; without it the part column gets a null query.
				Element queryElement = elementArg.element("query");
				String query = null;
				if (queryElement != null) {
					query = queryElement.getText();
				}
				
				result = new PartColumn(null, modelIndex, partName, partId, selection, query, addSelectionCheckbox);
			} else if (type.equals("transformedProperty") || (type.equals("property") && "transformedProperty".equals(elementArg.elementText("propertyID")) )) {
				// Transformed property
				result = TransformedPropertyColumn.createColumn(elementArg, addSelectionCheckbox);
				
			} else if (type.equals("property")) {
				// get propertyOf, the name of the category
				String propertyOf = elementArg.elementText("propertyOf");

				// get propertyName
				String propertyName = elementArg.elementText("propertyName");

				// get property id
				String propertyID = elementArg.elementText("propertyID");

				// get procedure
				String procedure = elementArg.elementText("procedure");

				// get procedure name
				String procedureName = elementArg.elementText("procedureName");
				
				// An empty procedure name is passed on as null, not "".
				if (StringUtils.isEmpty(procedureName)) {
					procedureName = null;
				}
				
				result = new PropertyColumn(null, modelIndex, propertyOf, propertyName, propertyID, procedure, procedureName, addSelectionCheckbox);
			

				// Here evalClass is read as child element text; an evalClass attribute, if
				// present, is applied later to every column type.
				if (!StringUtils.isEmpty(elementArg.elementText("evalClass"))) {
					PropertyColumn.class.cast(result).setEvalClass(elementArg.elementText("evalClass"));
				}
				
				// If the stored target path does not exist,
				// ChemicalSpreadsheetItem.getFixedSampleFile resolves it using the previous and
				// current project folders.
				Element target = elementArg.element("targetFile");
				if (target != null) {
					String path = target.attributeValue("path");
					File f = new File(path);
					if (!f.exists()) {
						f = ChemicalSpreadsheetItem.getFixedSampleFile(path, prevProjectFolder, projectFolder);
					}
					((PropertyColumn) result).setAdditionalFile(f);
				}
				
			} else if (type.equals("regression")) {

				// One entry per dependentColumn element in document order; an entry without
				// modelIndex is added as null, so the list length still equals the element count.
				ArrayList<Integer> dependents = new ArrayList<Integer>();

				// get dependents (indices of designated dependent variables)
				Element deps = elementArg.element("dependents");
				if (deps != null) {
					List dependentList = deps.elements("dependentColumn");
					for (int i = 0; i < dependentList.size(); i++) {
						Element element = (Element) dependentList.get(i);

						String modelIndexString = element.attributeValue("modelIndex");
						if (modelIndexString != null) {
							int depIndex = Integer.parseInt(modelIndexString);
							dependents.add(Integer.valueOf(depIndex));
						} else {
							dependents.add(null);
						}
					}
				}

				// get coefficients
				double[] coefficients = null;
				// A coefficients element with no coef children leaves the array null; a missing
				// coefficients element gives a zero-filled array sized to the dependents, e.g. 3
				// dependents give {0.0, 0.0, 0.0}.
				Element coefs = elementArg.element("coefficients");
				if (coefs != null) {
					List coefList = coefs.elements("coef");
					int coefListSize = coefList.size();
					if (coefListSize > 0) {
						coefficients = new double[coefListSize];
						for (int i = 0; i < coefListSize; i++) {
							Element element = (Element) coefList.get(i);
							double val = Util.parseDouble(element.attributeValue("value"));
							coefficients[i] = val;
						}
					}
				} else {
					// coefficients not found
					coefficients = new double[dependents.size()];
				}

				// Regression procedure id and name are attributes, unlike property columns which
				// use child elements; an empty name falls back to the id.
				String procedureID = elementArg.attributeValue("procedure");

				String procedureName = elementArg.attributeValue("procedureName");
				if (StringUtils.isEmpty(procedureName)) {
					procedureName = procedureID;
				}
				// Regression column only
				result = new RegressionColumn(modelIndex, dependents, coefficients, procedureID, procedureName, addSelectionCheckbox);

				if (!StringUtils.isEmpty(elementArg.elementText("evalClass"))) {
					RegressionColumn.class.cast(result).setEvalClass(elementArg.elementText("evalClass"));
				}
				
			} else if (type.endsWith(MANUAL_QSAR_CATEGORY_ID)) {
		         result = new ManualQSARColumn(elementArg, prevProjectFolder, projectFolder, modelIndex);				
			} else if (type.endsWith("QSAR")) {
				// Version defaults to 1: Integer.parseInt throws NumberFormatException for a
				// missing or non-numeric attribute, and that is caught here.
				int version = 1;
				try {
					version = Integer.parseInt(elementArg.attributeValue("version"));
				} catch (NumberFormatException e) {
					m_log.debug("Cannot parse version", e);
				}
		        	result = new AutoQSARColumn(elementArg, prevProjectFolder, projectFolder, modelIndex, version, addSelectionCheckbox);
			} else if (type.equals("equation")) {

				// A missing formula element gives an empty formula.
				Element form = elementArg.element("formula");
				String formula = "";
				if (form != null) {
					formula = form.getText();
				}

				// Maps each dependent's key to the model index of the column it refers to; a
				// repeated key keeps the last index, and a missing modelIndex throws.
				Element dependents = elementArg.element("dependents");
				HashMap<String, Integer> dependentMap = new HashMap<String, Integer>();
				if (dependents != null) {
					List deps = dependents.elements("dependent");

					for (int i = 0; i < deps.size(); i++) {
						Element dependent = (Element) deps.get(i);
						dependentMap.put(dependent.attributeValue("key"), Integer.parseInt(dependent.attributeValue("modelIndex")));
					}

				}

				result = new FormulaColumn(null, modelIndex, formula, dependentMap, addSelectionCheckbox);

			} else if (type.endsWith("class")) {

				// The classes attribute is required and comma-separated, e.g. "a,b,c" gives three
				// classes.
				String classesString = elementArg.attributeValue("classes");

				String[] classes = classesString.split(",");

				result = new ClassColumn(null, modelIndex, classes, addSelectionCheckbox);

			} else if (type.equals("default")) {
				result = new DefaultColumn(null, modelIndex, addSelectionCheckbox);
			} else {
				m_log.error("unknown type " + type);
				// Unknown types are logged and return null before any common settings are applied.
				return null;
			}

			// Common settings below apply to whichever column the branches built.
			Attribute formatAttr = elementArg.attribute("format");
			if (formatAttr != null) {
				String formatStr = formatAttr.getText();
				if (result != null) {
					result.setDefaultFormattingAttrs(new FormattingAttrs(formatStr));
				}
			} else {
				// default formatting: 1 for strings, 0 for numbers
				if (result.getDataType() == DataType.STRING) {
					// Without a format attribute the default formatting depends on the data type:
					// code 1 for string columns, 0 for all others.
					result.setDefaultFormattingAttrs(FormattingAttrs
							.getDefaultFormattingAttrs(1));
				} else {
					result.setDefaultFormattingAttrs(FormattingAttrs
							.getDefaultFormattingAttrs(0));
				}
			}

			// The xpath text is trimmed of surrounding whitespace before use.
			Element xpath = elementArg.element("xpath");
			if (xpath != null) {
				result.setXpath(xpath.getTextTrim());
			}

			String udheading = elementArg.attributeValue("userDefinedHeading");

			if (!StringUtils.isEmpty(udheading)) {
				result.setUserDefinedHeading(udheading);
			}
			
			String evClass = elementArg.attributeValue("evalClass");

			if (!StringUtils.isEmpty(evClass)) {
				result.setEvalClass(evClass);
			}
			
			// A failure while loading cells is logged and swallowed, so the column is still
			// returned with its other settings.
			try {
				result.loadCells(elementArg.element("cells"), prevProjectFolder, projectFolder);
			} catch (Exception e) {
				m_log.error("caught an exception whilst trying to load cells", e);
			}

			// Width, parent link and colours are applied last, after the cells have loaded.
			result.setPreferredWidth(width);
			result.setParentModelIndex(parentIndex);
			result.setColorOption(colorOption);
			result.setByValueColor(byValueColor);
			

		} else {
			m_log.error("Null type found for " + elementArg);
		}
		return result;
	}

	/**
	 * Create a column from a column descriptor.
	 * 
	 * @param parent
	 * @param columnDescriptor
	 * @param model
	 * @param rootColProvider may be null
	 * @param addSelectionCheckbox
	 */
	public static Column createColumn(Window parent, ColumnDescriptor columnDescriptor, int viewIndex, DataModel model,
			RootColumnProvider rootColProvider, boolean addSelectionCheckbox) {

		// Each branch builds the requested column and may insert helper columns into the model at
		// viewIndex first; the result itself is returned, not inserted.
		Column result = null;

		// Without a provider, a default one over the model is built so the root sample column can
		// still be found.
		if (rootColProvider == null) {
			rootColProvider = new RootColumnProvider(model, null);
		}
		
		// The first free model index; every helper column inserted below consumes one. For
		// example, with next index 7 and a dihedral-label column inserted, the helper gets 7 and
		// the property gets 8.
		int modelIndex = model.getNextModelIndex();
		
		IndexElement columnKind = columnDescriptor.getKind();
		String columnName = columnKind.getName();
		
		// Kind names are compared ignoring case.
		if (columnName.equalsIgnoreCase(CHEM_SAMP_PLPROCBROWSER_KIND)) {

			// sample
			result = new SampleColumn(model, modelIndex, columnDescriptor.getCategory().getName(),
					columnDescriptor.getProperty().getName(), columnDescriptor.getProcedure().getName(), addSelectionCheckbox);

		} else if (columnName.equalsIgnoreCase(PART_PLPROCBROWSER_KIND)) {

			// Part
			result = new PartColumn(model, modelIndex, columnDescriptor.getCategory().getName(), 
			                columnDescriptor.getCategory().getId(),
					columnDescriptor.getProperty().getName(), columnDescriptor.getAdditionalInfo(), addSelectionCheckbox);
			// link part column to root column SampleColumn
			Column root = rootColProvider.getRootSampleColumn();
			// The part column hangs under the root sample column.
			result.setParentColumnId(root);

		} else if (columnName.equalsIgnoreCase(PROPERTY_PLPROCBROWSER_KIND)) {

			// Categories describing the whole sample hang their property directly under the root
			// (or dihedral-label) column; any other category needs a part column between them.
			if (columnDescriptor.getCategory().getName().equalsIgnoreCase("chemical sample") 
			  || columnDescriptor.getCategory().getName().equals("MD analysis")
			  || columnDescriptor.getCategory().getName().equalsIgnoreCase("Pubchem data")
			  || columnDescriptor.getCategory().getName().startsWith("thermodynamic data")) {

								
				Column root = rootColProvider.getRootSampleColumn();
				// With no root sample column nothing is created and null is returned.
				if (root == null) {
					return null;
				}
				
				// For "list of minima" a dihedral-label property column is inserted first and
				// becomes the parent of the requested property.
				if (columnDescriptor.getProperty().getName().equals(LIST_OF_MINIMA_PROP_NAME)) {
					// insert a new property column for deriving dihedral labels
					Column dihLabelsCol = new PropertyColumn(model, modelIndex, columnDescriptor.getCategory().getName(), 
					   "generate dihedral labels",
					   "PLevalDihedralLabels",
					   "PLevalDihedralLabels",
					   "standard procedure", addSelectionCheckbox);
							
					dihLabelsCol.setParentColumnId(root);
					model.insertColumn(dihLabelsCol, viewIndex);
					modelIndex++;
					root = dihLabelsCol;
				}
				
				// Property of root chemical sample
				result = new PropertyColumn(model, modelIndex, columnDescriptor.getCategory().getName(), columnDescriptor.getProperty().getName(),
						columnDescriptor.getProperty().getId(), columnDescriptor.getProcedure().getId(), columnDescriptor.getProcedure().getName(), addSelectionCheckbox);				
				if (columnDescriptor.getProcedure().getEvalClass() != null) {
					PropertyColumn.class.cast(result).setEvalClass(columnDescriptor.getProcedure().getEvalClass());
				}
				// Procedures whose id contains "GETTARGET" take their target file from the
				// descriptor's additional objects under the key "targetFile".
				if (columnDescriptor.getProcedure().getId().indexOf("GETTARGET") > -1) {
					if (columnDescriptor.getAdditionalObjects() != null) {
						PropertyColumn.class.cast(result).setAdditionalFile(
								(File) columnDescriptor.getAdditionalObjects().get("targetFile"));
					}
				}
				
				result.setParentColumnId(root);

			} else {

				// property of Part
				PartColumn part = null;
				Column root = rootColProvider.getRootSampleColumn();

				// An existing part column of this category is reused only if its parent is the
				// current root; atom categories always get a new part column built from a user
				// query.
				ArrayList<PartColumn> partCols = model.getPartColumns(columnDescriptor.getCategory().getId());

				
				boolean propertyOfAtom = columnDescriptor.getCategory().getId().equals("atom");
				 
				if (partCols.size() > 0 && !propertyOfAtom) {
					// we already have a part column of this type...use it as the parent
					
					for (int i = 0; i < partCols.size(); i++) {
						PartColumn partColumn = partCols.get(i);
						// Parents are matched by model index.
						if (partColumn.getParentColumn().getModelIndex() == root.getModelIndex()) {
							part = partColumn;
							break;
						}
					}

					if (part == null) {
						// we need to create a new part column
						part = new PartColumn(model, modelIndex, columnDescriptor.getCategory().getName(), 
						    columnDescriptor.getCategory().getId(),
						    "all", null, addSelectionCheckbox);
						part.setParentColumnId(root);

						model.insertColumn(part, viewIndex);
						modelIndex++;
					}

				} else if (propertyOfAtom)  {
					
					// Shows the atom query dialog; if it is cancelled, part stays null and the
					// method returns null below.
					AtomQuery atomQuery = new AtomQuery(PLProcedureBrowser.getInstance(), null);
					atomQuery.setVisible(true);
					if (!atomQuery.isCancelled()) {
								
						String query = atomQuery.getQuery();
					
						part = new PartColumn(model, modelIndex, columnDescriptor.getCategory().getName(), 
							    columnDescriptor.getCategory().getId(),
							    "query", query, addSelectionCheckbox);
						
						part.setParentColumnId(root);
						// XPath built from the category name, e.g. category "atom" gives
						// //category[@name='atom']/property[@name='query'].
						part.setXpath("//category[@name='" + columnDescriptor.getCategory().getName() + "']/property[@name='query']");
						model.insertColumn(part, viewIndex);
						modelIndex++;
					}
							
				} else {
					// No part column of this category exists yet: one selecting "all" parts is
					// created and inserted.
					part = new PartColumn(model, modelIndex, columnDescriptor.getCategory().getName(), 
						    columnDescriptor.getCategory().getId(),
							"all", null, addSelectionCheckbox);
					part.setParentColumnId(root);
					part.setXpath("//category[@name='" + columnDescriptor.getCategory().getName() + "']/property[@name='all']");
					
					model.insertColumn(part, viewIndex);
					modelIndex++;
				}

				// Only a cancelled atom query leaves part null here.
				if (part == null) {
					return null;// cancel
				}

				Column property = new PropertyColumn(model, modelIndex, columnDescriptor.getCategory().getName(),
						columnDescriptor.getProperty().getName(), columnDescriptor.getProperty().getId(),
						columnDescriptor.getProcedure().getId(), columnDescriptor.getProcedure().getName(), addSelectionCheckbox);

				// link property column to part column
				property.setParentColumnId(part);

				result = property;

			}

		} else if (columnName.equalsIgnoreCase(ANALYSIS_PLPROCBROWSER_KIND)) {

			// A category id equal to "Regression", ignoring case, gives a regression column; any
			// other analysis becomes a formula column whose formula comes from the additional
			// info.
			if (columnDescriptor.getCategory().getId().equalsIgnoreCase(REGRESSION_PLPROCBROWSER_KIND)) {
				result = new RegressionColumn(model, modelIndex, columnDescriptor.getDependents(),
						columnDescriptor.getProperty().getId(), 
						columnDescriptor.getProperty().getName(), 
						addSelectionCheckbox);

				IndexElement property = columnDescriptor.getProperty();
				if (property.getEvalClass() != null) {
					RegressionColumn.class.cast(result).setEvalClass(property.getEvalClass());
				}

			} else {

				result = new FormulaColumn(model, modelIndex, columnDescriptor.getAdditionalInfo(), addSelectionCheckbox);

			}

		} else if (columnName.equalsIgnoreCase(QSAR_PLPROCBROWSER_KIND)) {

			// An exact "manualQSAR" id gives a manual QSAR column; other ids ending in "QSAR" give
			// an AutoQSARColumn; any other id creates nothing.
			if (columnDescriptor.getCategory().getId().equals(MANUAL_QSAR_CATEGORY_ID)) {

				result = new ManualQSARColumn(model,modelIndex, columnDescriptor.getDependents(),
						columnDescriptor.getCategory().getName(),
						columnDescriptor.getProperty().getId(), 
						columnDescriptor.getProperty().getName());

			} else if (columnDescriptor.getCategory().getId().endsWith(QSAR_PLPROCBROWSER_KIND)) {

				// Settings arrive in the additional objects under "qsarSettings"; when absent,
				// test data, water model and preconditioning all default to off.
				QSARSettings qsarSettings = (QSARSettings) columnDescriptor.getAdditionalObjects().get(
						"qsarSettings");
				PropertyColumn testDataColumn = null;
				if (qsarSettings != null && qsarSettings.getTestDataModelIndex() != null) {
					testDataColumn = (PropertyColumn) model.getColumnByModelIndex(qsarSettings.getTestDataModelIndex());
				}

				boolean waterModel = (qsarSettings != null) ? qsarSettings.isInWater() : false;

				// insert a new property column for deriving preconditioning....
				// subject to additional checks.
				boolean isPreviouslyPreconditioned = (qsarSettings != null) ? qsarSettings.isPreviouslyPreconditioned()
						: false;

				// The parent of QSAR will be...
				// ...non-quantum property or previously preconditioned: the molecule column from the settings
				// ...otherwise: a new generated column that derives preconditioning
				int parentModelIndex = -1;
				// Property ids containing "quantum", in any case, need preconditioned molecules as
				// parent: the settings' molecule column if already preconditioned, otherwise a new
				// preconditioning property inserted here.
				if (StringUtils.contains(StringUtils.lowerCase(columnDescriptor.getProperty().getId()), "quantum")) {
					if (isPreviouslyPreconditioned) {
						parentModelIndex = qsarSettings.getMoleculeColumnModelIndex();
					} else {
						PropertyColumn preConditioningProperty = AutoQSARColumn.createPreconditioningProperty(model,
								modelIndex, isPreviouslyPreconditioned, waterModel, addSelectionCheckbox);
						preConditioningProperty.setParentModelIndex(qsarSettings.getMoleculeColumnModelIndex());
						model.insertColumn(preConditioningProperty, viewIndex);
						// Post-increment: the preconditioning column keeps the current index and
						// the QSAR column gets the next, e.g. 10 and 11.
						parentModelIndex = modelIndex++;
					}

				} else {
					parentModelIndex = qsarSettings.getMoleculeColumnModelIndex();
				}

				// Check that "water model" and "previously preconditioned" are consistent
				if (isPreviouslyPreconditioned) {

					String invalidPrecondMsg = null;

					// Checks run only when the molecules are said to be preconditioned already,
					// against the chosen parent column.
					Column preconditionedColumn = model.getColumnByModelIndex(parentModelIndex);
					if (preconditionedColumn == null || !(preconditionedColumn instanceof PropertyColumn)
							|| !preconditionedColumn.isCreatingResultingSamples()) {
						// first check: previously preconditioned molecules should be chosen from a property column that
						// creates resulting samples
						invalidPrecondMsg = ResourceManager.getResource("QSAR_INVALID_PRECONDITION_COLUMN");

					} else {

						// second check: water model and preconditioned model agree
						String preconditionedProcID = ((PropertyColumn) preconditionedColumn).getProcedureID();
						// The parent's procedure id must match the water or plain PM6
						// preconditioning procedure.
						String requestedProcID = (waterModel) ? "QSAR_PM6-H2O_Geo_Tab_Polar"
								: "QSAR_PM6_Geo_Tab_Polar";
						if (!preconditionedProcID.equals(requestedProcID)) {
							invalidPrecondMsg = ResourceManager.getResource("QSAR_WATER_MISMATCH_COLUMN");
						}
					}

					if (invalidPrecondMsg != null) {
						// On a failed check a message dialog is shown and nothing is created.
						JOptionPane.showMessageDialog(parent, invalidPrecondMsg,
								ResourceManager.getResource("QSAR_ISPRECONDITIONED_TITLE"), JOptionPane.INFORMATION_MESSAGE);
						return null;// cancel
					}

				}

				// The remaining QSAR settings are copied onto the new column after construction.
				result = new AutoQSARColumn(model, modelIndex, columnDescriptor.getDependents(), columnDescriptor.getCategory().getId(),
						columnDescriptor.getCategory().getName(), columnDescriptor.getProperty().getName(), columnDescriptor
								.getProcedure().getId(), columnDescriptor.getProcedure().getName(), testDataColumn, addSelectionCheckbox);

				IndexElement procedure = columnDescriptor.getProcedure();
				if (procedure.getEvalClass() != null) {
					AutoQSARColumn.class.cast(result).setEvalClass(procedure.getEvalClass());
				}

				((AutoQSARColumn) result).setWaterModel(waterModel);
				((AutoQSARColumn) result).setPreviouslyPreconditioned(isPreviouslyPreconditioned);

				((AutoQSARColumn) result).setParentModelIndex(parentModelIndex);

				if (qsarSettings != null && qsarSettings.getFixedSeed() != null) {
					((AutoQSARColumn) result).setFixedSeed(qsarSettings.getFixedSeed());
				}

			} 

		} else if (columnName.equalsIgnoreCase(COMMENT_PLPROCBROWSER_KIND)) {

			// Comment columns are manual-entry property columns of the chemical sample category,
			// named and identified after the descriptor's category, under the root sample column.
			result = new PropertyColumn(model, modelIndex, CHEM_SAMP_PLPROCBROWSER_KIND, columnDescriptor.getCategory()
					.getName(), columnDescriptor.getCategory().getId(), "ManualEntry", "ManualEntry", addSelectionCheckbox);

			// link property column to root sample column
			result.setParentColumnId(rootColProvider.getRootSampleColumn());

		}

		// The result's xpath always comes from the descriptor, whatever branch built it.
		result.setXpath(columnDescriptor.buildXPath());

		return result;
	}

	/**
	 * Maps a descriptor kind to a type string read by the XML createColumn; regression is detected
	 * here by category name, whereas the descriptor createColumn uses the category id. Analysis
	 * kinds without a category and unmatched kinds give null.
	 */
	public static String getColumnType(ColumnDescriptor columnDescriptor) {

		String type = null;

		if (columnDescriptor.getKind().getName().equalsIgnoreCase(CHEM_SAMP_PLPROCBROWSER_KIND)) {
			type = "sample";
		} else if (columnDescriptor.getKind().getName().equalsIgnoreCase(PART_PLPROCBROWSER_KIND)) {
			type = "part";
		} else if (columnDescriptor.getKind().getName().equalsIgnoreCase(PROPERTY_PLPROCBROWSER_KIND)) {
			type = "property";
		} else if (columnDescriptor.getKind().getName().equalsIgnoreCase(TRANSFORMED_PROPERTY_KIND)) {
			type = "transformedProperty";
		} else if (columnDescriptor.getKind().getName().equalsIgnoreCase(ANALYSIS_PLPROCBROWSER_KIND)) {
			if (columnDescriptor.getCategory() != null) {
				if (columnDescriptor.getCategory().getName().equalsIgnoreCase("Regression")) {
					type = "regression";
				} else {
					type = "equation";
				}
			}
		} else if (columnDescriptor.getKind().getName().equalsIgnoreCase(QSAR_PLPROCBROWSER_KIND)) {
			type = "QSAR";
		}
		
		return type;
	}

	
}
