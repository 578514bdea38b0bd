/*
 * Represents a spreadsheet column whose cells hold one property of the chemical sample, or sample
 * part, found in its parent column. The constructor and updateInfo derive a dictionary header from
 * the property ID. That ID and the procedure ID then drive the heading, units, data type and
 * evaluation path. evaluate either extracts values from sample files or hands the column to an
 * evaluation engine, while executeProcedures groups rows into experiments, builds them with
 * createProcedure and submits them within the limits set by isEnoughCalcSlotsEmpty. The shared
 * field m_selectedRows is set by preEvaluate or setSelectedRows and read by the extraction methods
 * and postEvaluate, and thisSettings caches parsed procedure settings until updateInfo clears it.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.commonplatform.chemistry.PropertyPredictor;
import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.Procedure;
import com.commonplatform.plugin.ProcedureState;
import com.commonplatform.plugin.settings.mdme.MDMEAnalysisSettingsBean;
import com.esotericsoftware.yamlbeans.YamlReader;
import com.welvitix.KnownProcedures;
import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.AngleLabel;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.chemicalsample.DihedralLabel;
import com.welvitix.chemicalsample.DistanceLabel;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.ImproperTorsionLabel;
import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.MapDependentInfo;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.NameProperty;
import com.welvitix.chemicalsample.PLMDAnalysis;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.PhysicalProperties;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.SamplePropertyHeader;
import com.welvitix.chemicalsample.StringProperty;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.UnitConverter;
import com.welvitix.install.KnownEngines;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.CACheProcedureManager;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.procedure.ProcedureSettings;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.chemicalspreadsheet.ChemicalSamplePool;
import com.welvitix.workspace.chemicalspreadsheet.EvalEngine;
import com.welvitix.workspace.chemicalspreadsheet.PLEvalEngine;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;
import com.welvitix.workspace.dialog.DockProcedure;
import com.welvitix.workspace.md.spreadsheet.MDMEAnalysisSpreadsheetProcedure;
import com.welvitix.workspace.md.spreadsheet.PLMDVariable;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Extends Column with the property's identity (propertyOf, propertyName, propertyID) and its
 * producing procedure (procedureID, procedureName). Most behaviour branches on string tests of
 * these IDs rather than on subclasses, so renaming an ID changes how the column is typed,
 * evaluated and labelled.
 */
public class PropertyColumn extends Column {
	private static final long serialVersionUID = 1L;

	private static final Logger m_log =
			LogManager.getLogger(PropertyColumn.class);

	/**
	 * Category of the property. findParentColumn compares it exactly with "chemical sample" to
	 * pick the root sample column over the root part column. Extraction treats a "thermodynamic
	 * data" prefix specially, and isCreatingResultingSamples excludes "Pubchem data".
	 */
	private String propertyOf;

	/**
	 * Display name; the constructor and updateInfo replace the given name with the result of
	 * getBeautifiedPropertyName.
	 */
	private String propertyName;
	
	/**
	 * Dictionary key of the property, possibly carrying a "%n" variant suffix or an "[n]" column
	 * suffix, which is stripped before the header lookup.
	 */
	private String propertyID;

	/**
	 * Classification of the work behind the column, computed on demand by getExperimentType from
	 * the procedure and property IDs. The predicates below group the constants so callers can test
	 * behaviour instead of listing types.
	 */
	public enum ExperimentType {
		REGULAR,

		PARTREF_BASED,

		QUANTUM_DOCKING,

		AUTODOCK_DOCKING,

		CONFLEX_CONFORMERS,

		LOCALSCF_CONFORMERS,

		MD_MAP,

		MD_ANALYSIS, 
		
		MD_VARIABLE;

		public boolean isSequentialResults() {
			return this == QUANTUM_DOCKING;
		}

		public boolean isExtractFromMap() {
			return this == CONFLEX_CONFORMERS;
		}

		/**
		 * True for the three types where one input sample yields several result samples, as the
		 * conformer searches and one docking type do.
		 */
		public boolean isSingleSourceMultipleResultSamples() {
			return this == CONFLEX_CONFORMERS || this == LOCALSCF_CONFORMERS
					|| this == AUTODOCK_DOCKING;
		}

		/**
		 * True for the types that produce exactly one result sample per input; MD_ANALYSIS is the
		 * only type counted as producing none.
		 */
		public boolean isSingleResultSample() {
			return this == REGULAR || this == PARTREF_BASED || this == MD_MAP;
		}

		public boolean isNoResultSample() {
			return this == MD_ANALYSIS;
		}

		public boolean isSortingResults() {
			return this == AUTODOCK_DOCKING;
		}

		public boolean isKeepMap() {
			return this == MD_MAP;
		}

		/**
		 * Only MD_ANALYSIS has its parsed settings adjusted from the header footnote text, in
		 * getProcedureSettings.
		 */
		public boolean isAutoAdjustSettings() {
			return this == MD_ANALYSIS;
		}
	};

	/**
	 * Names what a column yields when it outputs more than one map. The single constant pairs a
	 * map property name, a calculation-history property name and an engine name, and
	 * getResultingMapType returns it only for procedure IDs containing the matching substring.
	 */
	public enum MapType {
		CONFLEX_CONFORMERS("Potential_E", "calc_energy", "CONFLEX");

		private String mapProperty;

		private String calcHistProperty;

		private String engineName;

		private MapType(final String mapProperty,
				final String calcHistProperty, final String engineName) {
			this.mapProperty = mapProperty;
			this.calcHistProperty = calcHistProperty;
			this.engineName = engineName;
		}

		/** @return the mapProperty */
		public String getMapPropertyName() {
			return mapProperty;
		}

		/** @return the calcHistProperty */
		public String getCalculationHistoryPropertyName() {
			return calcHistProperty;
		}

		/** @return the engineName */
		public String getEngineName() {
			return engineName;
		}
	};

	/**
	 * The property data type.
	 */
	private DataType dataType = null;
	
	/**
	 * Drives the dispatch in evaluate, the result of getExperimentType and
	 * isCreatingResultingSamples. It is also stamped on every cell this column fills as that
	 * cell's evaluation method, which updateInfo later compares when adding footnotes.
	 */
	private String procedureID;

	private String procedureName;

	/**
	 * Stays null for the "comment" ID or when the dictionary has no entry; getDataType, getUnits
	 * and isNumeric then fall back to rules keyed on the ID strings.
	 */
	private SamplePropertyHeader m_propHeader;

	/**
	 * Created once, by extractChemSampProperty, when a sample property spans several columns. From
	 * then on, comma-separated values are split across these columns instead of being written to
	 * this one.
	 */
	private List<PropertyColumn> expandedColumns;

	/**
	 * Extra per-column objects. The "targetFile" key holds the File that createProcedure puts
	 * first among the input paths. toElement writes keys containing "File" as a path and casts all
	 * other values to String.
	 */
	private HashMap<String, Object> additionalObjects;

	/**
	 * Mark if current heading should contain extended info.
	 * Initialized based on global preference at build time, but can be set
	 * on a per-column basis afterwards.
	 */
	private boolean extendedHeader;
	
	/**
	 * Cache filled lazily by getProcedureSettings; updateInfo resets it so the next use re-parses
	 * the settings for the new procedure.
	 */
	private ProcedureSettings thisSettings;

	public static final String EXTRACT_FROM_SAMPLE = "ExtractFromSample";

	public static final String MANUAL_ENTRY = "ManualEntry";

	public static final String PL_EVAL_PREFIX = "PLeval";

	public static final String MD_EVAL_PREFIX = "MDeval";

	public static final String EXTRACT_FROM_SDF = "Extract from SDF";

	public static final String QSAR_CV_COLUMN = "cross-validation";

	public static final String DOCK_SCORE = "dock_score";

	/**
	 * Written as the "version" attribute by toElement.
	 */
	private static final int VERSION = 1;

	/**
	 * Name IDs looked up once per instance. getCalcHistoryDoubleProperty compares them with ==
	 * against a sample's calc_source entries, so a match needs the identical instance the
	 * dictionary returns.
	 */
	final NameID mogNameID = DataDictionary.getInstance()
			.getOrMakeNameID("MOPAC");

	private final NameID mopac2007NameID = DataDictionary.getInstance()
			.getOrMakeNameID("MOPAC2012");

	private final NameID MMNameID = DataDictionary.getInstance()
			.getOrMakeNameID("MM");

	private final NameID LocalSCFNameID = DataDictionary.getInstance()
			.getOrMakeNameID("LocalSCF");
	
	/**
	 * Requires a non-null id, since it is tested and lower-cased directly.
	 */
	public PropertyColumn(final DataModel model, final int index,
			final String propertyOf, final String name, final String id,
			final String procID, final String procName,
			final boolean addSelectionCheckbox) {
		super(model, index, addSelectionCheckbox);
		this.propertyOf = propertyOf;
		this.propertyName = name;
		this.propertyID = id;
		// Runs before m_propHeader is looked up below, so the type cached here comes from the
		// ID-based fallback rules in getDataType and is kept until updateInfo clears it.
		dataType = getDataType();
		this.procedureID = procID;
		this.procedureName = procName;

		// The "comment" ID, in any case, gets no dictionary header.
		if (!id.equalsIgnoreCase("comment")) {
			// strip any "%" or "[" suffix to get the dictionary key
			String key;

			// The test is "> 0", so a suffix only counts when something precedes it. For example,
			// "calc_energy%4" becomes "calc_energy" and "charge[2]" becomes "charge".
			if (id.indexOf("%") > 0)
				key = StringUtils.substringBefore(id, "%");
			else if (id.indexOf("[") > 0)
				key = StringUtils.substringBefore(id, "[");
			else
				key = id;

			m_propHeader = DataDictionary.getInstance()
					.getSamplePropertyHeader(key);
		}
		// Clears the format so getDefaultFormattingAttrs rebuilds it; the next test dereferences
		// m_defaultFormat, so that call must leave it set.
		m_defaultFormat = null;
		getDefaultFormattingAttrs();
		// Any ID containing "count", in any case, shows whole numbers, matching the INTEGER
		// fallback in getDataType.
		if (StringUtils.contains(id.toLowerCase(), "count"))
			m_defaultFormat.setDigitsAfterDecimal(0);
		propertyName = getBeautifiedPropertyName(name, id, procID);
		setType("property");
		// Taken from the global preference at construction; setExtendedHeader can override it per
		// column.
		extendedHeader = WELVITIXPreferences.isSpreadsheetExtendedHeader();
	}

	/**
	 * Assembles, in order: the name, the procedure name when extendedHeader is set, a "[units]"
	 * suffix, and "(from parent heading)" when includeSource is set and a parent exists. A
	 * user-defined heading replaces all of this.
	 */
	@Override
	public String getHeading(final boolean includeSource) {
		if (userDefinedHeading != null)
			return userDefinedHeading;

		String heading = propertyName;
		if (extendedHeader) {
			heading += " " + procedureName;
		}

		// "Unitless" and empty display units add no suffix. The endsWith test keeps a name that
		// already ends in " [units]" from gaining the suffix twice.
		String units = DataDictionary.getDisplayUnits(getUnits());
		if (units != null && units.length() > 0 && !units.equals("Unitless")) {
			String suffix = " [" + units + "]";
			if (!heading.endsWith(suffix))
				heading += suffix;
		}

		Column parentColumn = getParentColumn();
		if (includeSource && parentColumn != null) {
			heading += " (from " + parentColumn.getHeaderValue().toString()
					+ ")";
		}
		return heading;
	}

	/**
	 * Defines if the procedure name should be appended to the header name.
	 * Defaults to the preference default, but can be set on a per-column
	 * basis.
	 *
	 * @param extendedHeader
	 *            the extendedHeader to set
	 */
	public void setExtendedHeader(final boolean extendedHeader) {
		this.extendedHeader = extendedHeader;
	}

	public String getBeautifiedPropertyName() {
		return getBeautifiedPropertyName(propertyName, propertyID, procedureID);
	}

	/**
	 * Rewrites the display name from suffixes of the procedure ID, according to which counting or
	 * measuring property the ID names. A null name is treated as empty. Any other ID keeps the
	 * given name, except PLeval box-measure procedures, which get fixed names.
	 */
	public static String getBeautifiedPropertyName(String propertyName,
			final String propertyID, final String procedureID) {
		if (propertyName == null)
			propertyName = "";
		// For example, procedure "PLevalgpCount_OH" gives group "OH"; a name not already
		// mentioning "OH" becomes "OH count".
		if (propertyID.equals("groupCount")) {
			String group = StringUtils.substringAfter(procedureID,
					"PLevalgpCount_");

			if (propertyName.indexOf(group) < 0)
				propertyName = group + " count";
		} else if (propertyID.equals("ringCount")) {
			// The suffix reads "<size>_<kind>". Size 0 means all rings, 1 small, 99 large and
			// other numbers a ring size; kind 0 means any, 1 aromatic and 2 nonaromatic. For
			// example, "PLevalringCount_6_1" appends " aromatic 6", and an unlisted pair appends "
			// ?".
			String ringCount = StringUtils.substringAfter(procedureID,
					"PLevalringCount_");
			String count = "";

			if (ringCount.equals("0_0"))
				count = "all";
			else if (ringCount.equals("0_1"))
				count = "all aromatic";
			else if (ringCount.equals("0_2"))
				count = "all nonaromatic";
			else if (ringCount.equals("1_0"))
				count = "small";
			else if (ringCount.equals("5_0"))
				count = "5 member";
			else if (ringCount.equals("5_1"))
				count = "aromatic 5";
			else if (ringCount.equals("5_2"))
				count = "nonaromatic 5";
			else if (ringCount.equals("6_0"))
				count = "6 member";
			else if (ringCount.equals("6_1"))
				count = "aromatic 6";
			else if (ringCount.equals("6_2"))
				count = "nonaromatic 6";
			else if (ringCount.equals("99_0"))
				count = "large";
			else if (ringCount.equals("99_1"))
				count = "large aromatic";
			else if (ringCount.equals("3_0"))
				count = "3 member";
			else if (ringCount.equals("3_1"))
				count = "aromatic 3";
			else if (ringCount.equals("3_2"))
				count = "nonaromatic 3";
			else if (ringCount.equals("4_0"))
				count = "4 member";
			else if (ringCount.equals("4_1"))
				count = "aromatic 4";
			else if (ringCount.equals("4_2"))
				count = "nonaromatic 4";
			else if (ringCount.equals("7_0"))
				count = "7 member";
			else if (ringCount.equals("7_1"))
				count = "aromatic 7";
			else if (ringCount.equals("7_2"))
				count = "nonaromatic 7";
			else if (ringCount.equals("8_0"))
				count = "8 member";
			else if (ringCount.equals("8_1"))
				count = "aromatic 8";
			else if (ringCount.equals("8_2"))
				count = "nonaromatic 8";
			else
				count = "?";

			// The qualifier is appended only when absent, so applying this again to its own output
			// leaves the name unchanged.
			if (propertyName.indexOf(count) < 0)
				propertyName += " " + count;
		} else if (propertyID.equals("ringSizeInfo")) {
			String ringSize = StringUtils.substringAfter(procedureID,
					"PLevalringSize");
			String size = "";
			// Only "Sml" gives "smallest"; any other suffix, including an empty one, gives
			// "largest".
			if (ringSize.equals("Sml"))
				size = "smallest";
			else
				size = "largest";

			if (propertyName.indexOf(size) < 0)
				propertyName += " " + size;
		} else if (propertyID.equals("atomCount")) {
			// stripStart removes every leading character found in the given set, not the prefix as
			// a unit. Digits are not in that set, so "PLevalatomCount_6" leaves "6". A non-numeric
			// remainder makes parseInt throw NumberFormatException.
			String anumString = StringUtils.stripStart(procedureID,
					"PLevalatomCount_");
			int anum = Integer.parseInt(anumString);

			String element = "";
			// Zero or negative atomic numbers mean all elements; otherwise the periodic table
			// supplies the name, and the name is replaced unless it already ends with it.
			if (anum <= 0)
				element = "all";
			else
				element = PeriodicTable.getElementName(anum);

			if (!propertyName.endsWith(element))
				propertyName = element + " count";
		} else if (propertyID.equals("bondCount")) {
			// Uses the same character-set stripping as above. "1", "2", "3" and "0" map to single,
			// double, triple and all; any other order stays as digits, for example "4 bond count".
			String bondOrder = StringUtils.stripStart(procedureID,
					"PLevalbondCount_");

			if (bondOrder.equals("1"))
				bondOrder = "single";
			else if (bondOrder.equals("2"))
				bondOrder = "double";
			else if (bondOrder.equals("3"))
				bondOrder = "triple";
			else if (bondOrder.equals("0"))
				bondOrder = "all";

			propertyName = bondOrder + " bond count";
		} else if (procedureID != null
				&& procedureID.startsWith(PL_EVAL_PREFIX)) {
			// Fixed names for the box-dimension procedures; other PLeval procedures keep the name
			// they were given.
			if (procedureID.equals("PLevalWidth"))
				propertyName = "width";
			else if (procedureID.equals("PLevalLength"))
				propertyName = "length";
			else if (procedureID.equals("PLevalLength"))
				propertyName = "length";
			else if (procedureID.equals("PLevalDepth"))
				propertyName = "depth";
			else if (procedureID.equals("PLevalVolume"))
				propertyName = "box volume";
			else if (procedureID.equals("PLevalSurfaceArea"))
				propertyName = "box area";
			else if (procedureID.equals("PLevalCrossSectionArea"))
				propertyName = "box cross section";
		}
		return propertyName;
	}

	public void setPropertyHeader(final SamplePropertyHeader header) {
		m_propHeader = header;
	}

	/**
	 * @return SamplePropertyHeader The m_propHeader.
	 */
	public SamplePropertyHeader getPropertyHeader() {
		return m_propHeader;
	}

	/**
	 * Builds a fresh column through the constructor, so the header, data type and name are
	 * re-derived, then copies the format and statistics. The additionalObjects map is new but
	 * shares its values with this column. When assignNewModelIndex is false, the copy keeps this
	 * column's model index.
	 */
	@Override
	public Column copy(DataModel targetDataModel,
			final boolean assignNewModelIndex) {
		if (targetDataModel == null)
			targetDataModel = m_tableDataModel;
		final int modelIndex =
				(assignNewModelIndex) ? targetDataModel.getNextModelIndex()
						: getModelIndex();
		final PropertyColumn result =
				new PropertyColumn(targetDataModel, modelIndex, propertyOf,
						propertyName, propertyID, procedureID, procedureName,
						addSelectionCheckbox);
		// Also fills this column's own format if it was unset, because the copy needs a format to
		// duplicate.
		if (m_defaultFormat == null)
			m_defaultFormat = getDefaultFormattingAttrs();
		result.setDefaultFormattingAttrs(m_defaultFormat.copy());
		if (columnStatistics != null)
			result.columnStatistics = columnStatistics.copy();
		if (additionalObjects != null) {
			result.additionalObjects = new HashMap<String, Object>();
			result.additionalObjects.putAll(additionalObjects);
		}
		// Cell content is left to the base class's populate; makeEmptyCopy differs only by calling
		// populateEmptyCopy instead.
		return populate(result);
	}

	/**
	 * Same setup as copy, but finishes through populateEmptyCopy.
	 */
	@Override
	public Column makeEmptyCopy(DataModel targetDataModel,
			final boolean assignNewModelIndex) {
		if (targetDataModel == null)
			targetDataModel = m_tableDataModel;
		final int modelIndex =
				(assignNewModelIndex) ? targetDataModel.getNextModelIndex()
						: getModelIndex();
		final PropertyColumn result =
				new PropertyColumn(targetDataModel, modelIndex, propertyOf,
						propertyName, propertyID, procedureID, procedureName,
						addSelectionCheckbox);
		if (m_defaultFormat == null)
			m_defaultFormat = getDefaultFormattingAttrs();
		result.setDefaultFormattingAttrs(m_defaultFormat.copy());
		if (columnStatistics != null)
			result.columnStatistics = columnStatistics.copy();
		if (additionalObjects != null) {
			result.additionalObjects = new HashMap<String, Object>();
			result.additionalObjects.putAll(additionalObjects);
		}
		return populateEmptyCopy(result);
	}

	@Override
	public void setDataModel(final DataModel model) {
		super.setDataModel(model);
	}

	/**
	 * Acts only when the descriptor differs from the current state. It resets the cached extras,
	 * settings and type, takes the new identity and header, rebuilds the xpath, and then re-labels
	 * existing cells whose evaluation method no longer matches the column's procedure.
	 */
	@Override
	public void updateInfo(final ColumnDescriptor info) {
		if (infoChanged(info)) {
			additionalObjects = null;
			thisSettings = null;
			dataType = null;
			// Captured before procedureID is overwritten, so cells that never recorded a method
			// can be credited to the procedure that actually produced them.
			String oldEvalMethod = getColumnEvalMethod();
			propertyOf = info.getCategory().getName();
			propertyName = info.getProperty().getName();
			propertyID = info.getProperty().getId();
			procedureID = info.getProcedure().getId();
			procedureName = info.getProcedure().getName();

			// Procedures whose ID contains "GETTARGET" carry their target file in the descriptor;
			// it is stored under "targetFile" for createProcedure.
			if (info.getProcedure().getId().indexOf("GETTARGET") > -1
					&& info.getAdditionalObjects() != null)
				setAdditionalFile((File) info.getAdditionalObjects().get(
						"targetFile"));

			if (propertyID.indexOf("%") > 0)
				m_propHeader = DataDictionary.getInstance()
						.getSamplePropertyHeader(
								StringUtils.substringBefore(propertyID, "%"));
			else if (propertyID.indexOf("[") > 0)
				m_propHeader = DataDictionary.getInstance()
						.getSamplePropertyHeader(
								StringUtils.substringBefore(propertyID, "["));
			else
				m_propHeader = DataDictionary.getInstance()
						.getSamplePropertyHeader(propertyID);
			propertyName = getBeautifiedPropertyName(propertyName, propertyID,
					procedureID);
			xpath = info.buildXPath();

			// For example, if a column switches from procedure A to B, a cell computed by A gets
			// the footnote "[name] is calculated using [A]", and a cell whose method equals B has
			// its footnote cleared.
			for (int i = 0; i < m_cells.size(); i++) {
				Cell cell = m_cells.getCellAt(i);
				if (cell != null) {
					if (cell.getEvalMethod() == null)
						cell.setEvalMethod(oldEvalMethod);

					String procedure = getColumnEvalMethod();
					if (procedure.equals(cell.getEvalMethod()))
						cell.setFootnote(null);
					else {
						cell.setFootnote(m_tableDataModel
								.getOrMakeFootnote("["
										+ propertyName
										+ "] is calculated using ["
										+ cell.getEvalMethod()
										+ "]"));
					}
				}
			}
		}
	}

	private String getColumnEvalMethod() {
		return procedureID;
	}

	@Override
	public Cell createNewCell(final Cell parent, final Object value) {
		return new PropertyCell(value, this);
	}

	/**
	 * Determines if a cell at the given row <tt>selectedRow</tt> can issue an
	 * evaluation request.
	 * 
	 * @param selectedRow
	 * @return boolean
	 */
	@Override
	public boolean canCellEvaluate(final int selectedRow) {
		final Column parent = getParentColumn();
		if (parent != null) {
			final Object parentVal = parent.getCellAt(selectedRow);
			if (parentVal != null) {
				return true;
			} else {
				return parent.canCellEvaluate(selectedRow);
			}
		}
		return false;
	}

	@Override
	public DataType getDataType() {
		if (dataType == null) {
			if (m_propHeader == null) {
				if (propertyID != null) {
					if (propertyID.toLowerCase().indexOf("count") >= 0) {
						dataType = DataType.INTEGER;
					} else if (propertyID.equals("chrg")) {
						dataType = DataType.INTEGER;
					} else if (propertyID.equals("PLevalElementalAnalysis")
							|| propertyID.equals("PLevalMolecularFormula")) {
						dataType = DataType.STRING;
					} else {
						dataType = DataType.FLOAT;
					}
				} else {
					dataType = DataType.STRING;
				}
			} else {
				dataType = m_propHeader.getDataType();
			}
		}
		return dataType;
	}

	@Override
	public Element toElement() {
		Element column = super.toElement();
		column.addAttribute("type", getType());
		column.addAttribute("version", String.valueOf(VERSION));

		if (propertyOf != null)
			column.addElement("propertyOf").setText(propertyOf);

		if (propertyName != null)
			column.addElement("propertyName").setText(propertyName);

		if (propertyID != null)
			column.addElement("propertyID").setText(propertyID);

		if (procedureID != null)
			column.addElement("procedure").setText(procedureID);

		if (procedureName != null)
			column.addElement("procedureName").setText(procedureName);

		if (additionalObjects != null && additionalObjects.size() > 0) {
			Iterator<String> keys = additionalObjects.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				// Values under keys containing "File" are cast to File and saved by path; values
				// under other keys must be Strings for the cast to succeed.
				if (StringUtils.contains(key, "File")) {
					File f = (File) additionalObjects.get(key);
					String path = f.getPath();
					column.addElement(key).addAttribute("path", path);
				} else {
					column.addElement(key).addAttribute("string",
							(String) additionalObjects.get(key));
				}
			}
		}
		column.add(cellsToElement());
		return column;
	}

	@SuppressWarnings("unused")
	@Override
	public Column read(final Element cell) {
		return null;
	}

	public SamplePropertyHeader getPropHeader() {
		return m_propHeader;
	}

	/**
	 * Description text for the column.
	 * 
	 * @return String The description.
	 */
	@Override
	public String getDescription() {
		StringBuffer result = new StringBuffer();

		// parent column
		final Column parentColumn = getParentColumn();
		if (parentColumn != null) {
			result.append(ResourceManager.getResource("DEPENDS_ON_COLUMN"));
			result.append(" ");
			result.append(parentColumn.toString());
			result.append("\n");
		}

		if (propertyID != null) {
			result.append(ResourceManager.getResource("PROPERTY"));
			result.append(" ");
			result.append(propertyID);
			result.append("\n");
		}

		// propertyOf
		result.append(ResourceManager.getResource("PROPERTY_OF"));
		result.append(" ");
		result.append(propertyOf);
		result.append("\n");

		if (procedureID != null) {
			result.append(ResourceManager.getResource("PROCEDUREID"));
			result.append(" ");
			result.append(procedureID);
			result.append("\n");
		}

		if (procedureName != null) {
			result.append(ResourceManager.getResource("PROCEDURENAME"));
			result.append(" ");
			result.append(procedureName);
			result.append("\n");
		}

		result.append(ResourceManager.getResource("UNITS"));
		result.append(" ");
		String units = getUnits();
		result.append(units);
		result.append("\n");
		this.columnStatistics = refreshColumnStatistics();
		if (columnStatistics != null
				&& columnStatistics.dataMin < Double.MAX_VALUE)
			result.append(columnStatistics.getDescriptionText());
		return result.toString();
	}

	/**
	 * With a header, the dictionary's unit names are mapped to display forms, and the "dock_score"
	 * header becomes "score" when its units matched none of those forms. Without a header, a fixed
	 * table keyed on the ID gives eV, nm or angstrom^3; anything else is "Unitless".
	 */
	String getUnits() {
		String units = "Unitless";
		if (m_propHeader != null) {
			units = m_propHeader.getUnits();
			if (units.equals("noUnit")) {
				units = "Unitless";
			} else if (units.equals("angstromcubic")) {
				units = "angstrom^3";
			} else if (units.equals("angstromsquare")) {
				units = "angstrom^2";
			} else if (m_propHeader.getName().equals("dock_score")) {
				units = "score";
			}
		} else if (propertyID.equals("HOMOenergy")) {
			units = "eV";
		} else if (propertyID.equals("LUMOenergy")) {
			units = "eV";
		} else if (propertyID.equals("IP")) {
			units = "eV";
		} else if (propertyID.equals("EA")) {
			units = "eV";
		} else if (propertyID.startsWith("lambdaMax")) {
			units = "nm";
		} else if (propertyID.startsWith("wavelength")) {
			units = "nm";
		} else if (propertyID.startsWith("polarizability")) {
			units = "angstrom^3";
		}
		return units;
	}

	/**
	 * Requires m_selectedRows to be set and a parent column. Only rows whose parent cell is a
	 * PartCell or SampleCell get a new PropertyCell holding val; other rows are left untouched.
	 */
	protected void setSelectedCellValue(final String val) {
		if (m_selectedRows != null) {
			for (int i = 0; i < m_selectedRows.length; i++) {
				final Object cell =
						getParentColumn().getCellAt(m_selectedRows[i]);
				if (cell != null) {
					if (cell instanceof PartCell) {
						PropertyCell propCell = new PropertyCell(val, this);
						setCellAt(propCell, m_selectedRows[i]);
					} else if (cell instanceof SampleCell) {
						PropertyCell propCell = new PropertyCell(val, this);
						setCellAt(propCell, m_selectedRows[i]);
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param selectedRows
	 * @param chemSamp
	 * @throws IOException
	 */
	public void extractValues(final int[] selectedRows, final File chemSamp)
			throws IOException {
		preEvaluate(selectedRows);

		if (getExperimentType() == ExperimentType.MD_ANALYSIS)
			extractFromMDAnalysis(selectedRows[0], chemSamp);
		else
			extractChemSampProperty(chemSamp);
		postEvaluate();
	}

	/**
	 * Spreads several result sample files over consecutive rows starting at selectedRow, one file
	 * per row. Only the calc_energy%6/%7 IDs and the dock score are read; every other property ID
	 * yields the not-found text.
	 */
	public void extractValues(final int selectedRow,
			final List<File> chemSamp) {
		Cell sampleCell = getParentCellAt(selectedRow);
		if (sampleCell == null) {
			m_log.warn("Missing sample cell");
			return;
		}

		// A negative length means the parent does not limit the span, so every row down to the
		// table's end may be reused. For example, a parent spanning 3 rows with 5 files reuses 3
		// rows and inserts 2.
		int availableRows = sampleCell.getLength();
		if (availableRows < 0)
			availableRows = m_tableDataModel.getRowCount() - selectedRow;

		for (int i = 0; i < chemSamp.size(); i++) {
			final int currentRow = selectedRow + i;

			if (i >= availableRows)
				m_tableDataModel.insertRow(currentRow);

			final ChemicalSampleReference ref = ChemicalSamplePool
					.getInstance().getOrMakeChemicalSampleReference(
							chemSamp.get(i).getAbsolutePath());

			final ChemicalSample cs = ChemicalSamplePool.getInstance()
					.getChemicalSample(ref);
			Object val = null;

			if (propertyID.equals("calc_energy%6")
					|| propertyID.equals("calc_energy%7"))
				val = getCalcHistoryDoubleProperty(cs, val, "calc_energy");
			else if (propertyID.equals(DOCK_SCORE))
				val = getCalcHistoryDoubleProperty(cs, val, DOCK_SCORE);
			if (val == null)
				val = ResourceManager.getResource("NOT_FOUND");
			PropertyCell propCell = new PropertyCell(val, this);
			propCell.setEvalMethod(procedureID);
			setCellAt(propCell, currentRow);
			// Result-producing columns also link the row's cell to the result sample and announce
			// it to the model, so dependent columns can use that sample.
			if (isCreatingResultingSamples()) {
				((PropertyCell) getCellAt(currentRow))
						.setChemicalSampleReference(ref);
				m_tableDataModel.fireChemicalSampleInserted(currentRow,
						getModelIndex());
			}

			// For this docking type, the parent's text, indented by two spaces, becomes the cell
			// comment, and the value is set again afterwards.
			if (getExperimentType() == ExperimentType.AUTODOCK_DOCKING) {
				// set the comment
				propCell.setComment("  " + sampleCell.getText());

				// set the value
				propCell.setValue(val);
			}
		}
	}

	/**
	 * @param selectedRows
	 */
	private void preEvaluate(final int[] selectedRows) {
		m_isEvaluating = true;
		m_selectedRows = selectedRows;
	}

	/**
	 * Computes this column property. Results are stored in relevant column
	 * cells instances.
	 * 
	 * @param selectedRows a given selection
	 * @param monitor progress monitor
	 * @param silently results are returned silently
	 * @return 0 on success, -1 otherwise
	 */
	@Override
	public int evaluate(final int[] selectedRows,
			final EvaluationProgressMonitor monitor, final boolean silently) {
		int rtnCode = 0;
		if (procedureID.equalsIgnoreCase(EXTRACT_FROM_SAMPLE)) {
			// for the extract from sample property, it is possible that the
			// information can be extracted from the part referenced by the
			// property column, in this case there is no parent cell at the
			// specific row, so we have to make the cell
			Cell[] cellsToEvaluate = new Cell[selectedRows.length];

			// Each row takes a slot even when no cell could be made for it. Such a null slot makes
			// the second pass set the return code to -1.
			int currentCount = 0;
			for (int i = 0; i < selectedRows.length; i++) {
				final int selectedRow = selectedRows[i];
				Cell cell = getCellAt(selectedRow);
				if (cell == null) {
					Cell parentCell = getParentColumn().getCellAt(
							selectedRow);
					if (parentCell != null) {
						cell = new PropertyCell(null);
						setCellAt(cell, selectedRow);
						cellsToEvaluate[currentCount] = cell;
					} else {
						parentCell = getParentColumn().getParentCellAt(
								selectedRow);
						if (parentCell != null) {
							cell = new PropertyCell(null);
							setCellAt(cell, selectedRow);
							cellsToEvaluate[currentCount] = cell;
						}
					}
					currentCount++;
				} else {
					cellsToEvaluate[currentCount] = cell;
					currentCount++;
				}
			}

			// now that we have the cells, extract its values
			for (int i = 0; i < cellsToEvaluate.length; i++) {
				// get the cell and its parent
				Cell cell = cellsToEvaluate[i];
				if (cell != null) {
					// there are different ways to get the parent
					// Chemical Sample Column and the Partition Column

					Cell parentCell = null;
					// Under a part column, the sample is held one level up, so the lookup goes
					// through the part column to its parent cell.
					if (getParentColumn() instanceof PartColumn) {
						parentCell = getParentColumn().getParentCellAt(
								cell.getRowIndex());
					} else {
						parentCell = getParentCellAt(cell.getRowIndex());
					}
					if (parentCell != null
							&& parentCell.getChemicalSampleReference() != null) {
						cell.setValue(ResourceManager.getResource("EXTRACTING"));
						File csFile = new File(parentCell
								.getChemicalSampleReference().getAbsolutePath());
						// For sample cells, the verified sample file replaces the path taken from
						// the reference.
						if (parentCell instanceof SampleCell) {
							csFile = ((SampleCell) parentCell)
									.getVerifiedSampleFile();
						}

						try {
							// Each row is extracted separately, so m_selectedRows holds only that
							// row while the value is read.
							extractValues(new int[] { cell.getRowIndex() },
									csFile);
						} catch (IOException ioe) {
							cell.setValue(Cell.getProcedureErrorMessage(ioe));
							cell.setEvaluationStatus(Cell.ERROR);
						}
					}
				} else
					rtnCode = -1;
			}
		} else if (StringUtils.contains(procedureID, PL_EVAL_PREFIX)) {
			// The engine reads the selected rows from the column and evaluates the whole column in
			// one call.
			setSelectedRows(selectedRows);
			PLEvalEngine eng = new PLEvalEngine(this, monitor, silently);
			eng.evaluateColumn();
		} else if (StringUtils.contains(procedureID, MD_EVAL_PREFIX)) {
			// The variable is computed directly from each parent cell's loaded sample. Rows with
			// no sample or a null value are left unchanged, and existing cells are updated in
			// place.
			final PLMDVariable variable = PLMDVariable
					.forProcedureID(procedureID);

			for (int i = 0; i < selectedRows.length; i++) {
				final int selectedRow = selectedRows[i];
				final Cell parentCell = getParentColumn().getCellAt(
						selectedRow);
				if (parentCell != null
						&& parentCell.getChemicalSample() != null) {
					final Double value = variable.getValue(parentCell
							.getChemicalSample());
					if (value != null) {
						Cell cell = getCellAt(selectedRow);
						if (cell == null) {
							cell = new PropertyCell(value);
							setCellAt(cell, selectedRow);
						} else {
							cell.setValue(value);
						}
					}
				}
			}
		} else if (evalClass != null) {
			// Engines for other procedures come from evalClass through loadEvalEngine; a null
			// engine is logged and reported as -1.
			setSelectedRows(selectedRows);
			EvalEngine eng = loadEvalEngine(evalClass);
			if (eng != null)
				eng.evaluateColumn();
			else {
				m_log.error("Could not locate a suitable engine to evaluate: "
						+ procedureID + " so there.");
				rtnCode = -1;
			}
		}

		return rtnCode;
	}

	/**
	 * Expects a cell at every selected row, since it reads each one's text. Cells still showing
	 * the extracting placeholder were not filled by extraction and become not found.
	 */
	private void postEvaluate() {
		// if the selected rows are cells whose value were not found, then put
		// "not found" as its value
		for (int i = 0; i < m_selectedRows.length; i++) {
			int row = m_selectedRows[i];
			Cell c = getCellAt(row);
			if (c.getText().equals(ResourceManager.getResource("EXTRACTING"))) {
				c.setValue(ResourceManager.getResource("NOT_FOUND"));
			}
		}
		m_isEvaluating = false;
	}

	/**
	 * Finds the root sample column, which is the parent or, under a part column, the grandparent.
	 * It groups the rows into experiments and submits each as a procedure, throttled by free
	 * calculation slots. It then blocks the calling thread, polling every 500 ms, until every
	 * submitted cell finishes, or is detached when detach is set.
	 */
	public void executeProcedures(final int[] rows,
			final List<PropertyColumn> relatedColumns,
			final EvaluationProgressMonitor monitor,
			final double progressFrom, final double progressTo,
			final boolean detach,
			final Map<String, EngineInfo> enginesInfo,
			final String selectedURL) {
		Column parentSampleColumn = getParentColumn();
		if (!parentSampleColumn.isRootSampleColumn()) {

			if (!(parentSampleColumn instanceof PartColumn))
				m_log.warn("This parent column is expected to contain chemical sample: "
						+ parentSampleColumn.getClass().getName());
			parentSampleColumn = parentSampleColumn.getParentColumn();
		}
		if (!parentSampleColumn.isRootSampleColumn()) {
			m_log.warn("Cannot identify source column for " + toString());
			return;
		}

		final List<SingleExperiment> groupedRelatedCells = groupRelatedCells(
				rows, parentSampleColumn, relatedColumns);

		final List<Cell> submittedCells = new ArrayList<Cell>();

		experiments:
		for (int i = 0; i < groupedRelatedCells.size(); i++) {
			SingleExperiment singleExperimentCells = groupedRelatedCells
					.get(i);
			// An experiment with no input sample, or whose sample file is gone, is never
			// submitted; all its result cells show an error instead.
			if (singleExperimentCells.isSourceSampleMissing()) {
				for (PropertyCell resultCell : singleExperimentCells
						.getResultCells()) {
					resultCell.setValue(ResourceManager
							.getResource("MISSING_SOURCE_SAMPLES"));
					resultCell
							.setEvaluationStatus(Cell.ERROR);
				}
				continue;
			}

			CACheProcedure ex = null;
			try {
				ex = createProcedure(
						singleExperimentCells.getParentSampleCells(),
						enginesInfo, selectedURL);
			} catch (final Exception exc) {

				m_log.error("Cannot create an experiment", exc);
				for (PropertyCell resultCell : singleExperimentCells
						.getResultCells()) {
					resultCell.setValue(Cell.getProcedureErrorMessage(exc));
					resultCell.setEvaluationStatus(Cell.ERROR);
				}
				continue;
			}
			Cell mainInputCell = singleExperimentCells.getParentSampleCells()
					.get(0);
			// Every result cell, including cells of related columns, listens to the procedure and
			// is recorded as referencing it, so one run updates all of them.
			for (PropertyCell resultCell : singleExperimentCells
					.getResultCells()) {
				ex.addProcedureListener(resultCell);
				ex.addReferencingSpreadsheetCell(resultCell.getID(true));
				resultCell.setProcedure(ex);
			}

			int attempt = 1;
			boolean submitted = false;
			while (!submitted) {
				boolean aborted = false;
				if (monitor != null) {
					// Progress runs from progressFrom to progressTo in steps of one experiment,
					// with one step kept in reserve. For example, with a range of 0.2 to 0.8 and 4
					// experiments, i = 1 gives 0.2 + 0.6 * 2 / 5 = 0.44, shown as 44.
					int currentProgress = (int) Math
							.round((progressFrom + (progressTo - progressFrom)
									* (i + 1)
									/ (groupedRelatedCells.size() + 1)) * 100);
					monitor.setProgress(currentProgress);
					String note = "Submitting "
							+ (mainInputCell.getChemicalSampleReference() != null ? mainInputCell
									.getChemicalSampleReference().getName()
									: mainInputCell.getText());
					if (attempt > 1)
						note += " (attempt " + attempt + ")";
					monitor.setNote(note);

					// Cancelling leaves the submission loop, but the wait below still runs for the
					// cells already submitted.
					if (monitor.isCanceled())
						break experiments;
				}

				// Polls the slot test every 500 ms; cancelling during the wait abandons the
				// remaining experiments.
				while (!isEnoughCalcSlotsEmpty(selectedURL)) {
					// wait
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					if (monitor != null && monitor.isCanceled()) {
						aborted = true;
						break;
					}
				}

				if (aborted)
					break experiments;

				try {
					ProcedureTableModel.getInstance().registerProcedure(ex);
					ProcedureDispatcher.getInstance().runProcedure(ex, false);

					for (PropertyCell resultCell : singleExperimentCells
							.getResultCells()) {
						submittedCells.add(resultCell);
					}

					if (detach)
						ProcedureDispatcher.getInstance().detach(ex);
					submitted = true;
				} catch (final java.io.IOException ioe) {
					m_log.error("Failed to submit", ioe);
					attempt++;
					try {
						Thread.sleep(60000);
					} catch (InterruptedException e) {
					}
				}
			}
		}

		// update the progress monitor that everything was submitted
		if (monitor != null && !monitor.isCanceled()) {
			monitor.setProgress((int) Math.round(progressTo * 100));
		}

		// Cells are only ever removed from this list, so the loop ends once every submitted cell
		// reports finished, or detached in detached mode.
		while (submittedCells.size() > 0) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {
			}

			final Iterator<Cell> cellIter = submittedCells.iterator();
			while (cellIter.hasNext()) {
				Cell submittedCell = cellIter.next();
				if (submittedCell.isEvaluationFinished()
						|| (detach && submittedCell.getEvaluationStatus() == Cell.DETACHED))
					cellIter.remove();
			}
		}
	}

	/**
	 * Creates a procedure based on the parent cells.
	 * 
	 * @param parent The parent cells.
	 * @param enginesInfo engine information keyed by engine name
	 * @param selectedURL the service URL
	 * 
	 * @return CACheProcedure The created procedure.
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	CACheProcedure createProcedure(final List<Cell> parent,
			final Map<String, EngineInfo> enginesInfo,
			final String selectedURL) throws IOException, DocumentException {
		String[] inputPaths = null;
		List<Cell> currentParentCells = new ArrayList<Cell>();
		// Re-reads each parent from its column at the same row, so a cell replaced since grouping
		// is the one used.
		for (Cell cell : parent) {
			currentParentCells.add(cell.getColumn().getCellAt(
					cell.getRowIndex()));
		}

		// A non-empty extras map means a target file goes first, followed by every parent sample.
		// For example, one target and one ligand give two paths, which enables separate docking
		// files below.
		if (additionalObjects != null && additionalObjects.size() > 0) {
			File target = (File) additionalObjects.get("targetFile");

			inputPaths = new String[currentParentCells.size() + 1];
			inputPaths[0] = target.getPath();
			for (int i = 0; i < currentParentCells.size(); i++) {
				inputPaths[i + 1] = currentParentCells.get(i)
						.getChemicalSampleReference().getAbsolutePath();
			}
		} else {
			// Only enforced when assertions are enabled; otherwise only the first parent's sample
			// is used.
			assert currentParentCells.size() == 1 : "More than one input file for a non-docking procedure: "
					+ currentParentCells.size();
			final String samplePath = currentParentCells.get(0)
					.getChemicalSampleReference().getAbsolutePath();
			inputPaths = new String[] { samplePath };
		}

		ProcedureSettings procSettings = getProcedureSettings();

		// initialize the procedure parameters
		final IndexElement proc = procSettings.getIndexElement();

		final ProcedureParams params = new ProcedureParams(inputPaths, proc,
				selectedURL);

		// initialize the procedure
		CACheProcedure ex = null;
		if (KnownProcedures.isAutoDock(params.getSelectedProcedure().getId())) {
			ex = new DockProcedure(params, true);
		} else if (getExperimentType() == ExperimentType.MD_ANALYSIS) {
			// The header footnote text, when present, customizes the analysis procedure, the same
			// text that adjusts its settings in getProcedureSettings.
			final Footnote customizationFootnote = headerCell.getFootnote();
			final String customization = customizationFootnote != null ? customizationFootnote
					.getText() : null;
			ex = new MDMEAnalysisSpreadsheetProcedure(params);
			((MDMEAnalysisSpreadsheetProcedure) ex).customize(customization);
		} else {
			ex = new CACheProcedure(params,
					IComputeEngine.TransferrableFiles.CSF);
		}

		ex.setSpecialRequest(
				CACheProcedure.SpecialRequest.SILENT_CALCULATIONS, true);

		// only quantum docking experiments transfer result files
		CACheProcedure.ResultFilesTransfer transferType = getExperimentType() == ExperimentType.QUANTUM_DOCKING ? CACheProcedure.ResultFilesTransfer.IGNORE_PARTIAL_FINAL_CSF_TO_IO
				: CACheProcedure.ResultFilesTransfer.TRANSFER_NOTHING;
		ex.setResultTransfer(transferType);

		ex.setSpecialRequest(CACheProcedure.SpecialRequest.DELIST_ON_FINISH,
				true);

		// When enginesInfo is null, no step's process count is set here and both docking flags
		// stay false.
		boolean fastDockPresent = false;
		boolean autoDockPresent = false;
		if (enginesInfo != null) {
			for (int k = 0; k < ex.getStepCount(); k++) {
				final EngineInfo info = enginesInfo.get(ex.getStep(k)
						.getEngineName());

				fastDockPresent |= ex.getStep(k).getEngineName()
						.equals(KnownEngines.FASTDOCK.getName());
				autoDockPresent |= ex.getStep(k).getEngineName()
						.equals(KnownEngines.AUTODOCK.getName());

				if (info != null)
					ex.getStep(k).setNumberOfRequestedProcesses(
							info.getMaxProcesses());
				else
					ex.getStep(k).setNumberOfRequestedProcesses(1);
			}
		}

		params.setDockingSeparateFiles((fastDockPresent || autoDockPresent)
				&& inputPaths.length == 2);
		// Copies the receptor's .pdb and .pdbqt files and conf.txt from the target's io
		// subdirectory into the work directory. For example, target "receptor.csf" supplies
		// "receptor.pdb" and "receptor.pdbqt".
		if (autoDockPresent
				&& (additionalObjects != null && additionalObjects.size() > 0)) {
			File target = (File) additionalObjects.get("targetFile");
			File ioDirectory = Util
					.getSampleSubdirectory(target, "io", false);
			String targetFileName = target.getName();
			int pos = targetFileName.lastIndexOf(".");
			if (pos > 0)
				targetFileName = targetFileName.substring(0, pos);
			File pdbFile = new File(ioDirectory, targetFileName + ".pdb");
			FileUtils.copyFileToDirectory(pdbFile, ex.getWorkDir());
			File pdbqtFile = new File(ioDirectory, targetFileName + ".pdbqt");
			FileUtils.copyFileToDirectory(pdbqtFile, ex.getWorkDir());
			File configFile = new File(ioDirectory, "conf.txt");
			FileUtils.copyFileToDirectory(configFile, ex.getWorkDir());
		}

		return ex;
	}

	/**
	 * Set the selected cells status to eval, this is for a cell that is doing
	 * eval but does not fire a start eval event.
	 * 
	 * @param procedure
	 * @param val
	 */
	public void setDependentCellStatus(final CACheProcedure procedure,
			final String val) {
		String inputPath = procedure.getChemicalSamplePath();
		for (int i = 0; i < m_selectedRows.length; i++) {
			final Cell cell = getParentColumn().getCellAt(m_selectedRows[i]);
			if (cell != null) {
				if (cell instanceof PartCell) {
					PartCell pCell = (PartCell) cell;
					SampleCell sc = (SampleCell) pCell.getParent();
					if (sc.getVerifiedSampleFile().getPath().equals(inputPath)) {
						PropertyCell propCell = (PropertyCell) getCellAt(m_selectedRows[i]);
						if (propCell != null && propCell.getProcedure() != null) {
							propCell.setValue(val);
						} else {
							// create a new cell
							propCell = new PropertyCell(val, this);
							setCellAt(propCell, m_selectedRows[i]);
						}
						if (propCell.getProcedure() == null) {
							propCell.setProcedure(procedure);
						}
					}
				} else if (cell instanceof SampleCell) {
					SampleCell sCell = (SampleCell) cell;
					if (sCell.getVerifiedSampleFile().getPath().equals(
							inputPath)) {
						PropertyCell propCell = (PropertyCell) getCellAt(m_selectedRows[i]);
						if (propCell != null && propCell.getProcedure() != null) {
							propCell.setValue(val);
						} else {
							// create a new cell
							propCell = new PropertyCell(val, this);
							setCellAt(propCell, m_selectedRows[i]);
						}
						if (propCell.getProcedure() == null) {
							propCell.setProcedure(procedure);
						}
					}
				}
			}
		}
	}

	public String getProcedureName() {
		return procedureName;
	}

	public String getProcedureID() {
		return procedureID;
	}
	
	public void setProcedureID(final String procedureID) {
		this.procedureID = procedureID;
	}

	public String getPropertyID() {
		return propertyID;
	}

	/**
	 * @param m_dataModel
	 * @return Column
	 */
	@Override
	public Column findParentColumn(final DataModel m_dataModel) {
		Column foundParentColumn = null;
		if (isPropertyOf("chemical sample")) {
			foundParentColumn = RootColumnProvider.getRootSampleColumn(
					m_dataModel, null);
		} else {
			foundParentColumn = RootColumnProvider
					.getRootPartColumn(m_dataModel);
		}
		return foundParentColumn;
	}

	/**
	 * The id of the property.
	 * 
	 * @param id
	 *            The id.
	 */
	public void setPropertyID(final String id) {
		propertyID = id;
	}

	@Override
	public String getName() {
		return getPropertyName();
	}

	/**
	 * The name of the property.
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * The name of the property.
	 * 
	 * @param name
	 *            The name.
	 */
	public void setPropertyName(final String name) {
		propertyName = name;
	}

	/**
	 * Extracts the value of the property using its ID from the chemical sample
	 * file.
	 * 
	 * @param chemSampFile
	 *            The chemical sample file.
	 */
	private void extractChemSampProperty(final File chemSampFile) {
		final ChemicalSampleReference ref = ChemicalSamplePool.getInstance()
				.getOrMakeChemicalSampleReference(chemSampFile.getAbsolutePath());
		final ChemicalSample cs = ChemicalSamplePool.getInstance()
				.getChemicalSample(ref);
		// The parent cells and sample are resolved once, from the first selected row, and reused
		// for every selected row.
		Cell[] parentCells = getOrMakeParentCellsAt(cs, m_selectedRows[0]);
		if (parentCells.length < 1)
			return;
		Cell parentCell = parentCells[0];
		if (parentCell instanceof PartCell && !((PartCell) parentCell).isEmpty()) {
			PartCell partCell = (PartCell) parentCell;
			SamplePart part = cs.getSamplePart(partCell.getTableID());

			SampleProperty prop = part.getProperty(propertyID);
			if (prop != null) {
				int propWidth = prop.getNumberOfColumns();
				// Expansion happens once per column. The column removes itself and inserts
				// propWidth columns at its view position, with IDs such as "x[0]", "x[1]". It then
				// takes the first new column's model index, so later lookups reach that column's
				// slot.
				if (propWidth > 1 && expandedColumns == null) {
					// we found that the sample contains multiple columns for
					// the given property so we have to update our status
					expandedColumns = new ArrayList<PropertyColumn>(propWidth);

					// find the view location of this column
					int location = m_tableDataModel
							.convertModelIndexToTableViewIndex(getModelIndex());

					// starting index
					final int startIndex = m_tableDataModel.getNextModelIndex();

					// remove itself from the table data model so we can insert
					// new columns
					m_tableDataModel.removeColumn(this);

					// now add new columns
					for (int j = 0; j < propWidth; j++) {
						PropertyColumn newCol = new PropertyColumn(
								m_tableDataModel,
								startIndex + j,
								propertyOf,
								ResourceManager.getResource("property_"
										+ propertyID + "[" + j
										+ "]"),
								propertyID + "[" + j + "]",
								procedureID,
								procedureName,
								addSelectionCheckbox);
						newCol.setParentColumnId(getParentColumn());

						m_tableDataModel.insertColumn(newCol, location + j);
						if (j == 0) {
							setModelIndex(newCol.getModelIndex());
						}
						expandedColumns.add(newCol);
					}
				}
			}
		}
		// Measured values are printed with the column's decimal digits; for example, 3 digits give
		// "%.3lf", so 1.23456 prints as "1.235".
		final int digitsAfterDecimal = m_defaultFormat.getDigitsAfterDecimal();
		PrintfFormat printfFormat = new PrintfFormat("%." + digitsAfterDecimal
				+ "lf");
		for (int i = 0; i < m_selectedRows.length; i++) {
			// extract and paste the property for all parent cells (e.g.
			// different parts of the sample)
			for (int p = 0; p < parentCells.length; p++) {
				parentCell = parentCells[p];
				if (parentCell instanceof PartCell) {
					PartCell pCell = (PartCell) parentCell;
					SamplePart part = cs.getSamplePart(pCell.getTableID());
					SampleProperty prop = part.getProperty(propertyID);
					String val = "";
					if (prop == null
							&& !propertyID.equals("distance")
							&& !propertyID.equals("wavelength")) {
						if (propertyID.indexOf("[") > -1) {
							// old form data
							prop = part.get(StringUtils.substringBefore(
									propertyID, "["));
							// Older samples keep the whole row under the base name as a comma
							// list. For example, ID "x[2]" with stored text "a,b,c" writes "c". An
							// index past the last token writes nothing.
							int target = Integer.parseInt(StringUtils
									.substringBetween(propertyID, "[", "]"));
							val = prop.getAsString(pCell.getPartRef());
							StringTokenizer columns = new StringTokenizer(val,
									",");
							int startIndex = 0;
							while (columns.hasMoreTokens()) {
								String newCol = columns.nextToken();
								if (startIndex == target) {
									PropertyCell propCell = new PropertyCell(
											newCol);
									propCell.setEvalMethod(procedureID);
									setCellAt(propCell, m_selectedRows[i] + p);
									break;
								}
								startIndex++;
							}
						} else {
							// the sample doesn't contain our given property
							val = ResourceManager.getResource("NOT_FOUND");
							PropertyCell propCell = new PropertyCell(val);
							propCell.setEvalMethod(procedureID);
							setCellAt(propCell, m_selectedRows[i] + p);
						}
					} else {
						// Distance and angle IDs are measured from the label or bond table named
						// by the part's table ID rather than read from a stored property.
						if (propertyID.equals("distance")
								&& pCell.getTableID() == DataDictionary.ATOMDISTANCEID) {
							DistanceLabel distanceLabels = cs
									.getDistanceLabelTable();
							double dist = distanceLabels.measureValue(pCell
									.getPartRef());
							val = printfFormat.sprintf(dist);
						} else if (propertyID.equals("distance")
								&& pCell.getTableID() == DataDictionary.BONDID) {
							Bonds bonds = cs.getBondsTable();
							double length = bonds.getLength(pCell.getPartRef());
							val = printfFormat.sprintf(length);
						} else if (propertyID.equals("angle")
								&& pCell.getTableID() == DataDictionary.DIHEDRALID) {
							DihedralLabel dihedralLabels = cs
									.getDihedralLabelTable();
							double angle = dihedralLabels.measureValue(pCell
									.getPartRef());
							val = printfFormat.sprintf(angle);
						} else if (propertyID.equals("angle")
								&& pCell.getTableID() == DataDictionary.BONDANGLEID) {
							AngleLabel dihedralLabels = cs.getAngleLabelTable();
							double angle = dihedralLabels.measureValue(pCell
									.getPartRef());
							val = printfFormat.sprintf(angle);
						} else if (propertyID.equals("angle")
								&& pCell.getTableID() == DataDictionary.IMPROPERTORSIONID) {
							ImproperTorsionLabel improperTorsionLabel = cs
									.getImproperTorsionLabelTable();
							double angle = improperTorsionLabel
									.measureValue(pCell.getPartRef());
							val = printfFormat.sprintf(angle);
						} else if (propertyID.equals("wavelength")
								&& pCell.getTableID() == DataDictionary.ELECTRONICSTATEID) {
							DoubleProperty energyProp = (DoubleProperty) part
									.getProperty("Energy");
							double[] vals = energyProp.getAsDoubles(pCell
									.getPartRef());
							// Divides 1.0e7 by the first energy value; for example, 25000 gives
							// 400.
							val = printfFormat.sprintf(1.0e7 / vals[0]);
						} else {
							val = prop.getAsString(pCell.getPartRef());
						}
						// After expansion, the value must hold at least one comma-separated token
						// per expanded column, taken in column order.
						if (expandedColumns != null) {
							// add the values to their corresponding columns
							StringTokenizer columns = new StringTokenizer(val,
									",");
							for (int j = 0; j < expandedColumns.size(); j++) {
								PropertyColumn propertyColumn = expandedColumns
										.get(j);
								String newCol = columns.nextToken();
								PropertyCell newCell = new PropertyCell(newCol);
								newCell.setEvalMethod(procedureID);
								propertyColumn.setCellAt(newCell, m_selectedRows[i]
										+ p);
							}
						} else {
							// just use the extracted value directly
							PropertyCell propCell = new PropertyCell(val, this);
							propCell.setEvalMethod(procedureID);
							setCellAt(propCell, m_selectedRows[i] + p);
						}
					}
				} else if (parentCell != null) {
					Object val = null;

					final PropertyPredictor predictor = new PropertyPredictor(
							cs);

					// Sample-level properties: some come from the sample's own accessors or the
					// spectrum predictor, most take the newest value in the calculation history,
					// and thermodynamic categories read the thermodynamic table. Unmatched IDs end
					// up as not found.
					if (propertyID.equals("HOMOenergy")
							|| propertyID.equals("IP")) {
						val = cs.getHOMOenergy();
					} else if (propertyID.equals("LUMOenergy")) {
						val = cs.getLUMOenergy();
					} else if (propertyID.equals("HOMOLUMOgap")) {
						val = cs.getHOMOLUMOgap();
					} else if (propertyID.equals("EA")) {
						val = cs.getElectronAffinity();
					} else if (propertyID.equals("polarizability")) {
						val = getCalcHistoryDoubleProperty(cs, val,
								propertyID);
					} else if (propertyID.equals("calc_energy%2")) {
						val = getCalcHistoryDoubleProperty(cs, val,
								"calc_energy", MMNameID);
					} else if (propertyID.equals("calc_energy%3")) {
						val = getCalcHistoryDoubleProperty(cs, val,
								"calc_energy");
					} else if (propertyID.equals("calc_energy%4")) {
						val = getCalcHistoryDoubleProperty(cs, val,
								"calc_energy", mogNameID, mopac2007NameID);
					} else if (propertyID.equals("calc_energy%5")) {
						val = getCalcHistoryDoubleProperty(cs, val,
								"calc_energy", LocalSCFNameID);
					} else if (propertyID.startsWith("calc_energy")) {
						val = getCalcHistoryDoubleProperty(cs, val,
								"calc_energy");
					} else if (propertyID.equals("dipole")) {
						val = getCalcHistoryDoubleProperty(cs, val, propertyID);
					} else if (propertyID.equals("mog_pKa")) {
						val = getCalcHistoryDoubleProperty(cs, val, propertyID);
					} else if (propertyID.equals(DOCK_SCORE)) {
						val = getCalcHistoryDoubleProperty(cs, val, DOCK_SCORE);
					} else if (propertyID.equals("lscf_dock_binding_energy")) {
						val = getCalcHistoryDoubleProperty(cs, val, propertyID);
					} else if (propertyID.equals("lscf_dock_complex_energy")) {
						val = getCalcHistoryDoubleProperty(cs, val, propertyID);
					} else if (propertyID.equals("spectraMaxVisible")) {
						double visibleLimit = 330.0;
						// The second argument is 1.0e7 divided by the limit; for example, 1.0e7 /
						// 330 is about 30303.
						val = predictor.findLambdaMax(10000.0, 1.0e7
								/ visibleLimit);
					} else if (propertyID.equals("lambdaMaxVisible")) {
						double visibleLimit = 285.0;
						val = predictor.getLambdaMax(10000.0, 1.0e7
								/ visibleLimit);
					} else if (propertyID.equals("lambdaMaxUVvisible")) {
						double uvLimit = 170.0;
						val = predictor.getLambdaMax(10000.0, 1.0e7 / uvLimit);
					} else if (propertyID.equals("spectraMaxUVvisible")) {
						double uvLimit = 170.0;
						val = predictor
								.findLambdaMax(10000.0, 1.0e7 / uvLimit);
					} else if (propertyID.equals("lambdaMaxFarUVvisible")) {
						double uvLimit = 110.0;
						val = predictor.getLambdaMax(10000.0, 1.0e7 / uvLimit);
					} else if (propertyID.equals("spectraMaxFarUVvisible")) {
						double uvLimit = 110.0;
						val = predictor
								.findLambdaMax(10000.0, 1.0e7 / uvLimit);
					} else if (propertyID.startsWith("dipoleVector")) {
						final SamplePart calcHistories = cs
								.getSamplePart(DataDictionary.CALCULATIONID);

						if (calcHistories != null) {
							// extract last dipoleVector property
							final DoubleProperty property = (DoubleProperty) calcHistories
									.getProperty("dipoleVector");

							if (property != null) {
								// go back to find the last complete vector
								for (int n = property.size(), j = n; --j >= 0;) {
									final double[] vals = property
											.getAsDoubles(j);
									if (vals != null && vals.length == 3) {
										if (propertyID.equals("dipoleVector%0"))
											val = vals[0];
										else if (propertyID
												.equals("dipoleVector%1"))
											val = vals[1];
										else if (propertyID
												.equals("dipoleVector%2"))
											val = vals[2];
										break;
									}
								}
							}
						}
					} else if (propertyID.startsWith("DielectricEnergy")) {
						val = getCalcHistoryDoubleProperty(cs, val, propertyID);
					} else if (propertyID
							.startsWith("SolventAccessibleSurfaceArea")) {
						val = getCalcHistoryDoubleProperty(cs, val, propertyID);
					} else if (propertyID.equals("PUBCHEM_IUPAC_NAME")) {
						val = getCalcHistoryStringProperty(cs, val, propertyID);
					} else if (propertyID.equals("PUBCHEM_COMPOUND_CID")) {
						val = getCalcHistoryIntProperty(cs, propertyID);
					} else if (propertyID.equals("QSARPreconditioning")) {
						val = "done";
					} else if (propertyOf.startsWith("thermodynamic data")) {
						val = getThermodynamicData(cs, propertyID);
					}

					// the property value is missing
					if (val == null)
						val = ResourceManager.getResource("NOT_FOUND");
					PropertyCell propCell = new PropertyCell(val, this);
					propCell.setEvalMethod(procedureID);
					setCellAt(propCell, m_selectedRows[i] + p);
					// A positive dock score is kept but flagged with a shared footnote from the
					// model.
					if (propertyID.equals(DOCK_SCORE)) {
						if (val instanceof Double && (Double) val > 0) {
							Footnote badResultFootnote = m_tableDataModel
									.getOrMakeFootnote(ResourceManager
											.getResource("DOCKING_SCORE_UNREALISTIC"));
							propCell.setFootnote(badResultFootnote);
						}
					}
				}
			}
			// For result-producing columns, the row's cell is linked to the sample that was read,
			// and the insertion is announced.
			if (isCreatingResultingSamples()) {
				((PropertyCell) getCellAt(m_selectedRows[i]))
						.setChemicalSampleReference(ref);

				m_tableDataModel.fireChemicalSampleInserted(m_selectedRows[i],
						getModelIndex());
			}

		}
	}

	/**
	 * Shows the map's file name as the value and links the cell to the map as a sample reference,
	 * so dependent columns can resolve it.
	 */
	public void storeMap(final File map, final int row) {
		// set the map name as the value of the cell
		final PropertyCell propCell = new PropertyCell(map.getName(), this);
		propCell.setEvalMethod(procedureID);

		// set the chemical sample reference to the cell
		final ChemicalSampleReference ref = ChemicalSamplePool.getInstance()
				.getOrMakeChemicalSampleReference(map.getAbsolutePath());
		propCell.setChemicalSampleReference(ref);
		setCellAt(propCell, row);
		m_tableDataModel.fireChemicalSampleInserted(row, getModelIndex());
	}

	/**
	 * Gets the <code>PhysicalProperties</code> object from a given MD
	 * Analysis document.
	 * 
	 * @param mdAnalysisFile
	 *            - MD Analysis YAML file
	 * 
	 * @return the physical properties object
	 * 
	 * @throws IOException
	 */
	private PhysicalProperties getPhysicalProperties(final File mdAnalysisFile)
			throws IOException {
		PhysicalProperties physProp = null;
		try (FileReader fileReader = new FileReader(mdAnalysisFile)) {
			final YamlReader reader = new YamlReader(fileReader);
			physProp = (PhysicalProperties) reader.read();
		}
		return physProp;
	}

	/**
	 * Extracts MDME analysis results
	 * 
	 * @param selectedRow
	 * @param mdAnalysisFile
	 * @throws IOException
	 */
	private void extractFromMDAnalysis(final int selectedRow,
			final File mdAnalysisFile) throws IOException {
		final PLMDAnalysis analysis = PLMDAnalysis
				.forPropertyID(propertyID);

		Object value = null;
		if (analysis != null) {
			final Cell parentCell = getParentCellAt(selectedRow);
			final ChemicalSampleReference mapReference = parentCell
					.getChemicalSampleReference();
			final File mapFile = new File(mapReference.getAbsolutePath());

			PhysicalProperties physProp = null;
			switch (analysis) {
			case DENSITY:
				physProp = getPhysicalProperties(mdAnalysisFile);
				value = physProp.getDensity();
				break;
			case ISO_COMPRESS:
				physProp = getPhysicalProperties(mdAnalysisFile);
				value = physProp.getIsothermalCompressibility();
				break;
			case STATIC_DIELE_CONSTANT:
				physProp = getPhysicalProperties(mdAnalysisFile);
				value = physProp.getStaticDielectricConstant();
				break;
			case SHEAR_VISCOSITY:
				physProp = getPhysicalProperties(mdAnalysisFile);
				value = physProp.getShearViscosity();
				break;
			case SELF_DIFF_COEFF:
				physProp = getPhysicalProperties(mdAnalysisFile);
				final double[] values = physProp
						.getSelfDiffusionCoefficient();
				// Self-diffusion values are stored in supergroup order, so the value at the index
				// of the supergroup named in the settings is chosen. If several share the name,
				// the last one wins.
				final ProcedureSettings procSettings = getProcedureSettings();
				final String compoundName = ((MDMEAnalysisSettingsBean) procSettings
						.getSettings(0)).getCompoundName();
				final ChemicalSample cs = parentCell.getChemicalSample();
				if (cs != null) {
					final Supergroups sgTable = cs.getSupergroups();
					for (int i = 0; i < sgTable.size(); i++) {
						if (sgTable.getName(sgTable.getPartRef(i)).equals(compoundName))
							value = values[i];
					}

					// Text values report a compound missing from the sample or a missing map in
					// place of a number.
					if (value == null)
						value = String.format(
								"Internal error: cannot locate %s",
								compoundName);
				} else
					value = "Missing source simulation map";
				break;
			case CELL_DIMENSION_A:
				physProp = getPhysicalProperties(mdAnalysisFile);
				value = physProp.getA();
				break;
			case CELL_DIMENSION_B:
				physProp = getPhysicalProperties(mdAnalysisFile);
				value = physProp.getB();
				break;
			case CELL_DIMENSION_C:
				physProp = getPhysicalProperties(mdAnalysisFile);
				value = physProp.getC();
				break;
			case CELL_ALPHA:
				physProp = getPhysicalProperties(mdAnalysisFile);
				value = physProp.getAlpha();
				break;
			case CELL_BETA:
				physProp = getPhysicalProperties(mdAnalysisFile);
				value = physProp.getBeta();
				break;
			case CELL_GAMMA:
				physProp = getPhysicalProperties(mdAnalysisFile);
				value = physProp.getGamma();
				break;
			case POTENTIAL_ENERGY:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.POTENTIAL_ENERGY);
				break;
			case KINETIC_ENERGY:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.KINETIC_ENERGY);
				break;
			case TOTAL_ENERGY:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.TOTAL_ENERGY);
				break;
			case INTERNAL_ENERGY:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.INTERNAL_ENERGY);
				break;
			case TEMPERATURE:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.TEMPERATURE);
				break;
			case HAMILTONIAN:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.HAMILTONIAN);
				break;
			case ENTHALPY:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.ENTHALPY);
				break;
			case PRESSURE:
				value = getAveragedMapValue(mapFile, MapDependentInfo.PRESSURE);
				break;
			case PRESSURE_X:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.PRESSURE_X_COMPONENT);
				break;
			case PRESSURE_Y:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.PRESSURE_Y_COMPONENT);
				break;
			case PRESSURE_Z:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.PRESSURE_Z_COMPONENT);
				break;
			case PRESSURE_XY:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.PRESSURE_XY_COMPONENT);
				break;
			case PRESSURE_YZ:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.PRESSURE_YZ_COMPONENT);
				break;
			case PRESSURE_ZX:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.PRESSURE_ZX_COMPONENT);
				break;
			case VOLUME:
				value = getAveragedMapValue(mapFile, MapDependentInfo.VOLUME);
				break;
			case PERTURBATION_CURRENT_X:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.PERTURBATION_CURRENT_X);
				break;
			case PERTURBATION_CURRENT_Y:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.PERTURBATION_CURRENT_Y);
				break;
			case PERTURBATION_CURRENT_Z:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.PERTURBATION_CURRENT_Z);
				break;
			case PERTURBATION_RESPONSE_X:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.PERTURBATION_RESPONSE_X);
				break;
			case PERTURBATION_RESPONSE_Y:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.PERTURBATION_RESPONSE_Y);
				break;
			case PERTURBATION_RESPONSE_Z:
				value = getAveragedMapValue(mapFile,
						MapDependentInfo.PERTURBATION_RESPONSE_Z);
				break;
			default:
				value = String.format("%s not implemented yet", analysis.name());
				break;
			}
		}

		if (value != null) {
			PropertyCell propCell = new PropertyCell(value, this);
			propCell.setEvalMethod(procedureID);
			setCellAt(propCell, selectedRow);
		}
	}

	/**
	 * Computes an average value given a map dependent value (e.g. kinetic
	 * energy, temperature). The averaging window start and end percentages
	 * are taken from the procedure settings.
	 * 
	 * @param mapFile
	 * @param dependent
	 * @return double
	 * @throws IOException
	 */
	private double getAveragedMapValue(final File mapFile,
			final MapDependentInfo dependent) throws IOException {
		double avgValue = 0.0;

		try (WELVITIXMap map = new WELVITIXMap(mapFile)) {

			// averaging window from start and end percentages
			final ProcedureSettings procSettings = getProcedureSettings();
			final Double startPercent = ((MDMEAnalysisSettingsBean) procSettings
					.getSettings(0)).getStart();
			final Double endPercent = ((MDMEAnalysisSettingsBean) procSettings
					.getSettings(0)).getEnd();
			final int initConfig = map.isInitialConfigPresent() ? 1 : 0;
			final int startFrame = (int) Math.round((map.getNumberOfFrames() - initConfig)
					* (startPercent / 100.0) + initConfig);
			final int endFrame = (int) Math.round((map.getNumberOfFrames() - initConfig)
					* (endPercent / 100.0) + initConfig);

			/*
			 * Only average over the frames designated in the settings.
			 */
			final int valueOffset = map.getOffsetToElement(dependent
					.getInternalName());
			// The end frame is excluded. If start and end round to the same frame, the division
			// below is 0.0 / 0 and yields NaN.
			for (int i = startFrame; i < endFrame; i++) {
				MapFrame frame = map.getFrame(i);
				double value = frame.valueAt(valueOffset);
				if (dependent.getUserExpectedUnit() != null
						&& dependent.getDefaultUnit() != dependent
								.getUserExpectedUnit()) {
					value = UnitConverter.getInstance().convertValue(
							dependent.getDefaultUnit(), value,
							dependent.getUserExpectedUnit());
				}
				avgValue += value;
			}

			avgValue /= endFrame - startFrame;
		}

		return avgValue;
	}

	/**
	 * Searches the set of chemical samples CalculationHistory table for a given
	 * string property by its id.
	 * 
	 * @param cs
	 *            The chemical sample.
	 * @param val
	 *            The value to extract.
	 * @param propertyID
	 *            The property id.
	 * 
	 * @return Object The value.
	 */
	private Object getCalcHistoryStringProperty(final ChemicalSample cs,
			Object val, final String propertyID) {
		final SamplePart calcHistories = cs
				.getSamplePart(DataDictionary.CALCULATIONID);

		if (calcHistories != null) {
			// extract the property
			final StringProperty property = (StringProperty) (Object) calcHistories
					.getProperty(propertyID);

			if (property != null) {
				// go back to find last non-null value
				for (int n = property.size(), j = n; --j >= 0;) {
					val = property.getAsString(j);
					if (val != null) {
						break;
					}
				}
			}
		}

		return val;
	}

	/**
	 * Searches the set of chemical samples CalculationHistory table for a given
	 * integer property by its id.
	 * 
	 * @param cs
	 *            The chemical sample.
	 * @param propertyID
	 *            The property id.
	 * 
	 * @return Integer The value.
	 */
	private Integer getCalcHistoryIntProperty(final ChemicalSample cs,
			final String propertyID) {
		final SamplePart calcHistories = cs
				.getSamplePart(DataDictionary.CALCULATIONID);
		Integer val = null;

		if (calcHistories != null) {
			// extract the property
			final IntProperty property = (IntProperty) (Object) calcHistories
					.getProperty(propertyID);

			if (property != null) {
				// go back to find last set value
				for (int n = property.size(), j = n; --j >= 0;) {
					val = property.getAsInt(j);
					if (val != Integer.MIN_VALUE) {
						break;
					}
				}
			}
		}

		return val;
	}

	/**
	 * Searches the set of chemical samples CalculationHistory table for a given
	 * double property by its id.
	 * 
	 * @param cs
	 *            The chemical sample.
	 * @param val
	 *            The value to extract.
	 * @param propertyID
	 *            The property id.
	 * 
	 * @return Object The value.
	 */
	private Object getCalcHistoryDoubleProperty(final ChemicalSample cs,
			Object val, final String propertyID) {
		final SamplePart calcHistories = cs
				.getSamplePart(DataDictionary.CALCULATIONID);
		if (calcHistories != null) {
			// extract the property
			final DoubleProperty property = (DoubleProperty) calcHistories
					.getProperty(propertyID);

			if (property != null) {
				// go back to find last non-null value
				for (int n = property.size(), j = n; --j >= 0;) {
					val = property.getAsDouble(j);
					if (val != null) {
						break;
					}
				}
			}
		}

		return val;
	}

	/**
	 * Searches the set of chemical samples calculation history table for a
	 * given named property.
	 * 
	 * @param cs
	 * @param val
	 * @param propertyID
	 * @param calcSource
	 * @return Object
	 */
	private Object getCalcHistoryDoubleProperty(final ChemicalSample cs,
			Object val, final String propertyID,
			final NameID... calcSource) {
		final SamplePart calcHistories = cs
				.getSamplePart(DataDictionary.CALCULATIONID);

		if (calcHistories == null)
			return val;

		// extract the property and its calculation sources
		final DoubleProperty property = (DoubleProperty) calcHistories
				.getProperty(propertyID);
		final NameProperty calculationSource = (NameProperty) (Object) calcHistories
				.getProperty("calc_source");

		if (property == null || calculationSource == null)
			return val;

		// go back to find last non-null value from a matching source
		for (int n = property.size(), j = n; --j >= 0;) {
			for (int k = 0; k < calcSource.length; k++) {
				if (calculationSource.getNameID(j) == calcSource[k]) {
					val = property.getAsDouble(j);
					if (val == null)
						continue;
					else
						return val;
				}
			}
		}
		return val;
	}

	/**
	 * Shortcut method to access thermodynamic data table
	 * @param cs The sample
	 * @param propertyID The identifier
	 * 
	 * @return the value
	 */
	private Object getThermodynamicData(final ChemicalSample cs, final String propertyID) {
		Object val = null;
		SamplePart thermoDataPart = cs.getSamplePart(DataDictionary.THERMODYNAMICINFOID);
		if(thermoDataPart == null)
			return null;
		// extract the property
		final DoubleProperty property = (DoubleProperty) thermoDataPart.getProperty(propertyID);
		
		// A single row gives row 0; with several rows the second row, index 1, is used; an absent
		// property gives null.
		if(property != null && property.size() == 1)
			val = property.getAsDouble(0);
		else if(property != null && property.size() > 1)
			val = property.getAsDouble(1);
		return val;
	}
	
	/**
	 * Expects a cell at every row; each cell gets the procedure and listens to it.
	 */
	public void attachProcedureToCells(final CACheProcedure procedure,
			final int[] rows) {
		for (int i = 0; i < rows.length; i++) {
			final int row = rows[i];
			final Cell c = getCellAt(row);
			c.setProcedure(procedure);
			procedure.addProcedureListener(c);
		}
	}

	/**
	 * @return <code>String</code>
	 */
	public String getPropertyOf() {
		return propertyOf;
	}

	/**
	 * @param propertyOf
	 */
	public void setPropertyOf(final String propertyOf) {
		this.propertyOf = propertyOf;
	}

	@Override
	public boolean isNumeric() {
		boolean result = false;
		final SamplePropertyHeader header = getPropertyHeader();
		if (header != null) {
			final DataType type = header.getDataType();
			if (type == DataType.FLOAT || type == DataType.INTEGER
					|| type == DataType.HEX)
				result = true;
		} else if (procedureID != null
				&& !procedureID.equals("PLevalMolecularFormula")
				&& !procedureID.equals("PLevalElementalAnalysis")) {
			for (int i = 0; i < getSize(); i++) {
				final Cell c = getCellAt(i);
				if (c != null && !c.isEmpty()) {
					if (!NumberUtils.isCreatable(c.getText()))
						return false;
				}
			}
			return true;
		}

		return result;
	}

	@Override
	public String getType() {
		return "property";
	}

	/**
	 * Stored under the key createProcedure and toElement look for.
	 */
	public void setAdditionalFile(final File obj) {
		if (additionalObjects == null)
			additionalObjects = new HashMap<String, Object>();
		additionalObjects.put("targetFile", obj);
	}

	HashMap<String, Object> getAdditionalObjects() {
		return additionalObjects;
	}

	/**
	 * Four decimals for the statistics text in buildExpression.
	 */
	PrintfFormat labelFormat = new PrintfFormat("%.4lf");

	PrintfFormat labelEFormat = new PrintfFormat("%e");

	/**
	 * Constructs the expression of the description text for the equation.
	 * 
	 * @return String The expression.
	 */
	@Override
	public String buildExpression() {
		this.columnStatistics = new ColumnStatistics(this);

		StringBuffer columnExpression = new StringBuffer();
		if (columnStatistics != null
				&& columnStatistics.dataMin < Double.MAX_VALUE) {
			columnExpression.append("data Av=");
			String avString = labelFormat.sprintf(columnStatistics.dataAverage)
					.trim();
			columnExpression.append(avString);
			columnExpression.append(" Min=");
			String minString = labelFormat.sprintf(columnStatistics.dataMin)
					.trim();
			columnExpression.append(minString);
			columnExpression.append(" Max=");
			String maxString = labelFormat.sprintf(columnStatistics.dataMax)
					.trim();
			columnExpression.append(maxString);
			columnExpression.append(" data Var=");
			String dataVarString = labelFormat.sprintf(
					columnStatistics.dataVariance).trim();
			columnExpression.append(dataVarString);
			columnExpression.append(" data Std Dev=");
			String dataSDString = labelFormat
					.sprintf(columnStatistics.dataStandardDeviation).trim();
			columnExpression.append(dataSDString);
			if (columnStatistics.dataAverage != 0.
			&& (columnStatistics.dataStandardDeviation / Math
					.abs(columnStatistics.dataAverage)) < 0.1) {
				columnExpression
						.append(" Models developed from this data are apt to be unstable since the standard deviation divided by the average is less than 0.1.");
			}
		}
		return columnExpression.toString();
	}

	/**
	 * Compute the number of unique, numeric values for this column.
	 * 
	 * @return number of unique values
	 */
	public int numberOfUniqueValues() {
		int number = 0;
		int n = getSize();
		final double[] uniqueValues = new double[n];
		for (int i = 0; i < n; i++) {
			Cell cell = getCellAt(i);
			if (cell != null) {
				final Double value = cell.getDouble();
				if (value != null) {
					double val = value.doubleValue();
					int j;
					for (j = 0; j < number; j++) {
						if (Math.abs(val - uniqueValues[j]) < 0.0000001)
							break;
					}
					if (j >= number) {
						uniqueValues[number] = val;
						number++;
					}
				}
			}
		}
		return number;
	}

	/**
	 * Compute the row index of the singleton value for this column, if the
	 * column contains two values one of which occurs for only one row.
	 * 
	 * @return row index of singleton value
	 */
	public int indexOfSingletonValueRow() {
		int numberUnique = 0;
		int n = getSize();
		final double[] uniqueValues = new double[n];
		final int[] uniqueCounts = new int[n];
		final int[] rowUniqueIndex = new int[n];
		for (int i = 0; i < n; i++) {
			uniqueCounts[i] = 0;
			rowUniqueIndex[i] = 0;
		}
		for (int i = 0; i < n; i++) {
			Cell cell = getCellAt(i);
			if (cell != null) {
				final Double value = cell.getDouble();
				if (value != null) {
					double val = value.doubleValue();
					int j;
					for (j = 0; j < numberUnique; j++) {
						if (Math.abs(val - uniqueValues[j]) < 0.0000001) {
							uniqueCounts[j]++;
							rowUniqueIndex[j] = i;
							break;
						}
					}
					if (j >= numberUnique) {
						uniqueValues[numberUnique] = val;
						uniqueCounts[numberUnique]++;
						rowUniqueIndex[numberUnique] = i;
						numberUnique++;
					}
				}
			}
		}
		int singletonRow = -1;
		if (numberUnique == 2) {
			for (int j = 0; j < numberUnique; j++) {
				if (uniqueCounts[j] == 1) {
					singletonRow = rowUniqueIndex[j];
					break;
				}
			}
		}
		return singletonRow;
	}

	@Override
	public ColumnStatistics getColumnStatistics() {
		if (columnStatistics == null) {
			columnStatistics = new ColumnStatistics(this);
		}
		return columnStatistics;
	}

	public ColumnStatistics getColumnStatistics(final int[] selectedRows) {
		return new ColumnStatistics(this);
	}

	/**
	 * Recomputes into the existing statistics object when there is one, so holders of that object
	 * see the new figures.
	 */
	public ColumnStatistics refreshColumnStatistics() {
		if (columnStatistics == null)
			columnStatistics = new ColumnStatistics(this);
		else
			columnStatistics.init(this);
		return columnStatistics;
	}

	public void setAdditionalObject(final String key, final Object object) {
		if (additionalObjects == null)
			additionalObjects = new HashMap<String, Object>();
		additionalObjects.put(key, object);
	}

	public Object getAdditionalObject(final String key) {
		if (additionalObjects != null)
			return additionalObjects.get(key);
		return null;
	}

	@Override
	public String getNameForEquation() {
		if (userDefinedHeading != null)
			return userDefinedHeading;
		return this.getPropertyName();
	}

	@Override
	public boolean isPropertyOf(final String propertyString) {
		// Exact, case-sensitive match; a column with no category never matches.
		if (propertyOf != null)
			return (propertyOf.equals(propertyString));
		return false;
	}

	/**
	 * Determines whether the evaluation of the column can be batched directly
	 * to the queuing system.
	 * 
	 * @return boolean
	 */
	public boolean canBeEvaluatedInAQueue() {
		boolean manualEntry = MANUAL_ENTRY.equalsIgnoreCase(procedureID);
		manualEntry = manualEntry || QSAR_CV_COLUMN.equalsIgnoreCase(procedureID);
		manualEntry = manualEntry || EXTRACT_FROM_SDF.equalsIgnoreCase(procedureID);
		return !manualEntry;
	}

	/**
	 * Determines whether the column can be evaluated on a remote machine;
	 * MDME Analysis columns cannot.
	 * 
	 * @return boolean
	 */
	public boolean canBeEvaluatedRemotely() {
		return getExperimentType() != ExperimentType.MD_ANALYSIS;
	}

	/**
	 * Determines whether the limit of the number of atoms has been reached in
	 * the student edition; always false.
	 * 
	 * @param proc
	 * @param cs
	 * @return boolean
	 */
	private boolean isAtomLimitInStudentEditionReached(
			final CACheProcedure proc, final ChemicalSample cs) {
		return false;
	}

	/**
	 * Flags this column as a compound generating column.
	 * <p>
	 * Note: Do not set to true if this column is generating a property and
	 * re-using the parent Chemical Sample.
	 * 
	 * @return boolean true if column creates result samples
	 */
	@Override
	public boolean isCreatingResultingSamples() {
		String procName = this.getProcedureID();
		if (procName == null)
			return false;

		boolean creates = !procName.equalsIgnoreCase(EXTRACT_FROM_SAMPLE)
				&& !procName.equalsIgnoreCase(MANUAL_ENTRY)
				&& !procName.startsWith(PL_EVAL_PREFIX)
				&& !procName.equalsIgnoreCase(EXTRACT_FROM_SDF)
				&& !procName.equals(QSAR_CV_COLUMN)
				&& !(this instanceof TransformedPropertyColumn)
				&& !propertyOf.equals("Pubchem data");
		return creates;
	}
	
	@Override
	public boolean isRootSampleColumn() {
		return isCreatingResultingSamples();
	}

	/**
	 * The first matching test wins, so order matters. Once none of the first three substring tests
	 * match, any column under a part column is PARTREF_BASED, before the docking and MD tests are
	 * tried. Columns matching nothing are REGULAR.
	 */
	public ExperimentType getExperimentType() {
		if (procedureID.indexOf("LocalSCF") >= 0
				&& procedureID.indexOf("Dock") >= 0)
			return ExperimentType.QUANTUM_DOCKING;
		else if (procedureID.indexOf("CONFLEX_LocalMinima") >= 0)
			return ExperimentType.CONFLEX_CONFORMERS;
		else if (procedureID.indexOf("LocalSCF_ConfFactory") >= 0)
			return ExperimentType.LOCALSCF_CONFORMERS;
		else if (getParentColumn() instanceof PartColumn)
			return ExperimentType.PARTREF_BASED;
		else if (procedureID.indexOf("AutoDock") >= 0)
			return ExperimentType.AUTODOCK_DOCKING;
		else if (KnownProcedures.MDME.forProcID(procedureID) != null)
			return ExperimentType.MD_MAP;
		else if (PLMDAnalysis.forPropertyID(propertyID) != null)
			return ExperimentType.MD_ANALYSIS;
		else if (PLMDVariable.forProcedureID(procedureID) != null)
			return ExperimentType.MD_VARIABLE;
		else
			return ExperimentType.REGULAR;
	}

	/**
	 * if this column outputs more than one map, then what kind of a map is that
	 * 
	 * @return MapType
	 */
	public MapType getResultingMapType() {
		if (procedureID.indexOf("CONFLEX_LocalMinima") >= 0) {
			return MapType.CONFLEX_CONFORMERS;
		}
		return null;
	}

	/**
	 * Locates the procedure's index element. 
	 * 
	 * @return IndexElement
	 */
	private IndexElement getIndexElement() {
		final Integer subSystem = getExperimentType() == ExperimentType.MD_MAP ? 0
				: 2;
		final ProcedureLibrary procLibrary = m_tableDataModel
				.getProcedureLibrary(subSystem);
		final IndexElement thisPropElem = procLibrary.getIndexElement(
				this.procedureID, this.procedureName);
		return thisPropElem;
	}
	
	/**
	 * Returns the licensed products required by the procedure.
	 * 
	 * @return String[]
	 */
	public String[] getRequiredEngines() {
		String[] requiredEngines = null;
		if (procedureID.startsWith(MD_EVAL_PREFIX))
			requiredEngines = new String[0];
		else {
			IndexElement thisPropElem = getIndexElement();
			if (thisPropElem != null)
				requiredEngines = thisPropElem.getLicensedProducts();
			if (thisPropElem != null && requiredEngines == null)
				requiredEngines = new String[0];
		}

		return requiredEngines;
	}

	/**
	 * Returns current settings. If necessary they are loaded from index file.
	 * 
	 * @return the settings
	 * @throws IOException
	 */
	private ProcedureSettings getProcedureSettings()
			throws IOException {
		if (thisSettings == null) {
			final IndexElement thisPropElem = getIndexElement();
			if (thisPropElem != null) {
				thisSettings = ProcedureSettings
						.parse(thisPropElem);

				if (getExperimentType().isAutoAdjustSettings()
						&& headerCell.getFootnote() != null)
					thisSettings.adjustSettings(headerCell.getFootnote()
							.getText());
			}else
				m_log.error(String.format(
						"Failed to locate element '%s' '%s' '%s' in the library",
						propertyOf, propertyName, procedureName));
		}
		return thisSettings;
	}

	/**
	 * Compares two property columns, checking for procedure matches (engine and
	 * settings).
	 * 
	 * @param otherColumn
	 * @return are procedures identical
	 */
	public boolean evalMatches(final PropertyColumn otherColumn) {
		if (getParentColumn() != otherColumn.getParentColumn())
			return false;
		try {
			// load the settings
			final ProcedureSettings thisSettings = getProcedureSettings();
			final ProcedureSettings otherSettings = otherColumn
					.getProcedureSettings();

			if (thisSettings != null && otherSettings != null) {
				// contains same # of steps
				if (thisSettings.getCount() != otherSettings.getCount())
					return false;
				
				for (int i = 0; i < thisSettings.getCount(); i++) {
					// same engines
					if (!thisSettings.getStep(i).getEngineName()
							.equals(otherSettings.getStep(i).getEngineName()))
						return false;
					
					// same settings
					if(thisSettings.getSettings(i) == null || otherSettings.getSettings(i) == null)
						return false;
					
					if(!thisSettings.getSettings(i).matches(otherSettings.getSettings(i)))
						return false;
				}
				return true;
			}
			else
				return false;
		} catch (final IOException ioe) {
			m_log.error("Cannot load settings", ioe);
		}
		return false;
	}

	/**
	 * Gets available slots in the prescribed procedure queue. The queue must
	 * have no more than a certain number of:
	 * <ul>
	 * <li>submitted + processing jobs for a local queue,</li>
	 * <li>unfinished jobs for the PLGrid queue</li>
	 * </ul>
	 * 
	 * @param serviceURL
	 * @return are there slots available or not
	 */
	public static boolean isEnoughCalcSlotsEmpty(final String serviceURL) {
		final CACheProcedureManager procManager = ProcedureDispatcher
				.getInstance().getProcedureManager(serviceURL);

		int submittedCount = 0;
		int calculatedCount = 0;
		int notDone = 0;

		for (String id : procManager.getManagedProcedureIDs()) {
			Procedure proc = procManager.getManagedProcedure(id);
			if (proc == null)
				continue;
			if (!proc.getState().isDone())
				notDone++;
			if (proc.getState() == ProcedureState.SUBMITTED)
				submittedCount++;
			else if (proc.getState().isBeingProcessed())
				calculatedCount++;
		}

		boolean enough = false;
		if (Util.isLocalAddress(serviceURL))
			enough = ((submittedCount + calculatedCount) < procManager
					.getThreadCount())
					|| (calculatedCount > 0 && ((double) submittedCount / calculatedCount) < 0.75);
		else if (Util.isPLGridAddress(serviceURL))
			enough = notDone < 4;
		else if (ProcedureDispatcher.isQueueBased(serviceURL))
			enough = notDone < 4;
		else
			enough = ((submittedCount + calculatedCount) < 4)
					|| (calculatedCount > 0 && ((double) submittedCount / calculatedCount) < 0.5);
		return enough;
	}

	/**
	 * Groups related cells into single experiments. The lone relationship
	 * preserved at this point is the bond between the parent sample cells, and
	 * calculated properties.
	 * 
	 * @param rows
	 * @param parentSampleColumn
	 * @param relatedColumns
	 * @return list of cells to be evaluated
	 */
	private List<SingleExperiment> groupRelatedCells(final int[] rows,
			final Column parentSampleColumn,
			final List<PropertyColumn> relatedColumns) {
		final ArrayList<SingleExperiment> toBeEvaluated = new ArrayList<SingleExperiment>();
		Cell lastParentSampleCell = null;
		SingleExperiment singleExperimentCells = null;
		/*
		 * Create the SingleExperiment instances, one for each sample and either
		 * add the result cell to it (and its related cells) or add the source
		 * cell to the SingleExperiment instance to be evaluated as part of a
		 * multiple-input-single-output experiment (e.g. docking)
		 */
		for (int i = 0; i < rows.length; i++) {
			final Cell parentSampleCell = parentSampleColumn.getCellAt(rows[i]);

			// A row without a sample cell is kept only after some sample has been seen and when
			// its own parent cell is a PartCell.
			boolean ignoreCell = parentSampleCell == null
					&& lastParentSampleCell == null;
			ignoreCell |= parentSampleCell == null
					&& (getParentCellAt(rows[i]) == null || !(getParentCellAt(rows[i]) instanceof PartCell));
			if (!ignoreCell) {
				final boolean multipleInputExperiment = procedureID
						.indexOf("LocalSCF") >= 0
						&& procedureID.indexOf("Dock") >= 0;

				final boolean startNewExperiment = !multipleInputExperiment
						&& parentSampleCell != null
						|| multipleInputExperiment && toBeEvaluated.size() == 0;

				if (startNewExperiment) {
					singleExperimentCells = new SingleExperiment();
					toBeEvaluated.add(singleExperimentCells);
				}
				if (parentSampleCell != null) {
					singleExperimentCells.getParentSampleCells().add(
							parentSampleCell);
					lastParentSampleCell = parentSampleCell;
				}
				// Missing result cells, in this column and in each related column, are created
				// empty so the procedure has cells to report into.
				PropertyCell newCell = (PropertyCell) getCellAt(rows[i]);
				if (newCell == null) {
					newCell = new PropertyCell(null);
					setCellAt(newCell, rows[i]);
				}
				singleExperimentCells.getResultCells().add(newCell);

				for (PropertyColumn relatedColumn : relatedColumns) {
					PropertyCell relatedCell = (PropertyCell) relatedColumn
							.getCellAt(rows[i]);
					if (relatedCell == null) {
						relatedCell = new PropertyCell(null);
						relatedColumn.setCellAt(relatedCell, rows[i]);
					}
					singleExperimentCells.getResultCells().add(relatedCell);
				}
			}
		}
		return toBeEvaluated;
	}
	
	/**
	 * Represents a single computational experiment, including source
	 * compound(s) and result compound properties
	 */
	private class SingleExperiment {

		/*
		 * The cell(s) containing the input chemical sample; by default there is
		 * a single cell, but it is possible to provide more than one (e.g.
		 * protein-substrate interaction calculation).
		 */
		private List<Cell> parentSampleCells = new ArrayList<Cell>();

		/*
		 * Holding multiple cells enables the evaluation. For instance the energy
		 * of different conformations is determined in a single run, and the
		 * properties of each conformation are attributed to a separate sample.
		 */
		private List<PropertyCell> resultCells = new ArrayList<PropertyCell>();

		/**
		 * The cell(s) containing the input chemical sample; by default there is
		 * a single cell, but it is possible to provide more than one (e.g.
		 * protein-substrate interaction calculation).
		 * 
		 * @return the parentSampleCells
		 */
		public List<Cell> getParentSampleCells() {
			return parentSampleCells;
		}

		/**
		 * Determines if the external input source sample is missing.
		 * 
		 * @return boolean
		 */
		public boolean isSourceSampleMissing() {
			// Missing if any input lacks a sample reference or its file no longer exists, or if
			// there are no inputs at all.
			boolean missing = false;
			for (Cell parentSampleCell : parentSampleCells) {
				if (parentSampleCell.getChemicalSampleReference() == null
						|| !parentSampleCell.getChemicalSampleReference()
								.referencedFileExists()) {
					missing = true;
					break;
				}
			}

			missing = missing || parentSampleCells.size() == 0;
			return missing;
		}

		/**
		 * Holding multiple cells enables the evaluation. For instance the energy
		 * of different conformations is determined in a single run, and the
		 * properties of each conformation are attributed to a separate sample.
		 * 
		 * @return the resultCells
		 */
		public List<PropertyCell> getResultCells() {
			return resultCells;
		}
	}
}
