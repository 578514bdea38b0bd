package com.welvitix.workspace.chemicalspreadsheet.table;

import com.commonplatform.chemistry.Beautifier;
import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.CACheFileType;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.workspace.chemicalspreadsheet.ChemicalSamplePool;

import java.awt.Color;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

/**
 * Model class for sample column The 'category' is displayed in the heading.
 * <p>
 * Cell values are stored as ChemicalSampleReference objects.
 */
public class SampleColumn extends Column {
	private static final long serialVersionUID = 1L;
	private String category;
	private String createUsing;
	private String editUsing;
	/**
	 * Taken from the preferences when the column is created; later preference changes do not reach
	 * an existing column.
	 */
	private String optionalOpenFromPath = WELVITIXPreferences.getCACheOpenFromPath();
	private final static int VERSION = 1;

	public SampleColumn(DataModel model, int modelColumnIndex, String category, String createUsing, String editUsing,
			boolean addSelectionCheckbox) {
		super(model, modelColumnIndex, addSelectionCheckbox);
		this.category = category;
		this.createUsing = createUsing;
		this.editUsing = editUsing;
		setCellRenderer(new SampleCellRenderer());
		setType("sample");
	}

	SampleColumn(int modelColumnIndex, String category, String createUsing, String editUsing,
			boolean addSelectionCheckbox) {
		super(modelColumnIndex, addSelectionCheckbox);
		this.category = category;
		this.createUsing = createUsing;
		this.editUsing = editUsing;
		setCellRenderer(new SampleCellRenderer());
		setType("sample");
	}

	/**
	 * Sample columns are roots: findParentColumn always returns null and evaluate does nothing.
	 */
	@Override
	public boolean isRootSampleColumn() {
		return true;
	}

	@Override
	public String getType() {
		return "sample";
	}

	@Override
	public int evaluate(int[] selectedRows, EvaluationProgressMonitor monitor, boolean silently) {
		// sample columns are not evaluated
		return 0;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @return the createUsing
	 */
	public String getCreateUsing() {
		return createUsing;
	}

	/**
	 * @param createUsing the createUsing to set
	 */
	public void setCreateUsing(String createUsing) {
		this.createUsing = createUsing;
	}

	@Override
	public Column findParentColumn(DataModel m_dataModel) {
		return null;
	}

	/**
	 * @return the editUsing
	 */
	public String getEditUsing() {
		return editUsing;
	}

	@Override
	public void updateInfo(ColumnDescriptor info) {

	}

	/**
	 * @param editUsing the editUsing to set
	 */
	public void setEditUsing(String editUsing) {
		this.editUsing = editUsing;
	}

	/**
	 * A null target copies into this column's own model. Without a new model index, the copy keeps
	 * this column's index.
	 */
	@Override
	public Column copy(DataModel targetDataModel, boolean assignNewModelIndex) {
		if (targetDataModel == null) {
			targetDataModel = m_tableDataModel;
		}

		int modelIndex = assignNewModelIndex ? targetDataModel.getNextModelIndex() : getModelIndex();

		SampleColumn result = new SampleColumn(targetDataModel, modelIndex, category, createUsing, editUsing,
				addSelectionCheckbox);
		return populate(result);
	}

	@Override
	public Column makeEmptyCopy(DataModel targetDataModel, boolean assignNewModelIndex) {
		if (targetDataModel == null) {
			targetDataModel = m_tableDataModel;
		}

		int modelIndex = assignNewModelIndex ? targetDataModel.getNextModelIndex() : getModelIndex();
		SampleColumn result = new SampleColumn(targetDataModel, modelIndex, category, createUsing, editUsing,
				addSelectionCheckbox);
		return populateEmptyCopy(result);
	}

	@Override
	public Cell createNewCell(Cell parent, Object value) {
		return null;
	}

	@Override
	public boolean canCellEvaluate(int selectedRow) {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Element toElement() {
		Element column = super.toElement();

		// The version attribute is written next to the category, createUsing and editUsing
		// children and the cells.
		column.addAttribute("type", getType());
		column.addAttribute("version", String.valueOf(VERSION));

		Element catElement = column.addElement("category");
		catElement.setText(category);

		Element createUsingElement = column.addElement("createUsing");
		createUsingElement.setText(createUsing);

		Element editUsingElement = column.addElement("editUsing");
		editUsingElement.setText(editUsing);

		column.add(cellsToElement());

		return column;
	}

	@Override
	public Column read(Element cell) {
		return null;
	}

	public void setOptionalOpenFromPath(String newFilePath) {
		optionalOpenFromPath = newFilePath;
	}

	public String getOptionalOpenFromPath() {
		return optionalOpenFromPath;
	}

	/**
	 * Returns a new SampleCell given the absolute path to a Chemical Sample File.
	 * <p>
	 * 
	 * @param chemicalSamplePath - the absolute path to a Chemical Sample File
	 * @return SampleCell
	 */
	public SampleCell addNewChemicalSample(String chemicalSamplePath) {
		// get the location to add the cell
		int nextLocation;
		// Only the column at model index 0 searches for rows that are empty across all columns.
		// Any other column only needs its own cell to be empty.
		Column firstColumn = this.getDataModel().getColumnByModelIndex(0);
		if (this == firstColumn) {
			// this is the first column, add the cell in the next position where
			// all cells in all columns of this row are empty
			nextLocation = this.nextAllEmptyLocation();
		} else {
			// this is not the first column, add in next empty location
			nextLocation = this.nextEmptyLocation();
		}

		// -1 means there is no trailing empty run, so a row is appended and its index (row count -
		// 1) is used.
		if (nextLocation < 0) {
			getDataModel().addRow();
			nextLocation = getDataModel().getRowCount() - 1;
		}

		// get the ChemicalSampleReference object
		File projectFile = new File(getDataModel().getPLWorksheet().getProjectWindow().getProjectPath());
		File projectDir = projectFile.getParentFile();
		// The sample is stored relative to the project file's directory.
		String relativeCSPath = Util.convertToRelativePath(projectDir.getAbsolutePath(), chemicalSamplePath);
		ChemicalSampleReference ref = ChemicalSamplePool.getInstance().getOrMakeChemicalSampleReference(projectDir,
				relativeCSPath);

		// make new cell and set it
		SampleCell sampleCell = new SampleCell(ref);
		setCellAt(sampleCell, nextLocation);

		return sampleCell;
	}

	/**
	 * Gets the next empty location, but a location where all cell values in all
	 * columns are empty as well.
	 * 
	 * @return -1 if none was found; otherwise index of the first row of the
	 *         trailing run of rows where all columns have null or empty cells
	 */
	public int nextAllEmptyLocation() {
		int lastEmptyIndex = -1;

		DataModel dataModel = getDataModel();

		// Any non-empty row resets the candidate, so only the start of the trailing empty run
		// survives. With 5 rows where only row 3 has data, rows 1 and 2 are discarded and 4 is
		// returned. If the last row has data, -1 is returned.
		for (int i = 0; i < dataModel.getRowCount(); ++i) {
			boolean nonEmptyDetected = false;
			// See if any column has a non-empty cell value at row i
			@SuppressWarnings("unchecked")
			Enumeration<TableColumn> columnEnum = dataModel.getAllColumns();
			while (columnEnum.hasMoreElements()) {
				Column column = (Column) columnEnum.nextElement();
				Cell cell = column.getCellAt(i);
				if (cell != null && !cell.isEmpty()) {
					nonEmptyDetected = true;
					break;
				}
			}

			if (nonEmptyDetected) {
				// reset the last empty index since there is a non-empty value at this index
				lastEmptyIndex = -1;
			} else if (lastEmptyIndex < 0) {
				// record this as the first empty index if we have not set one yet
				lastEmptyIndex = i;
			}
		}

		return lastEmptyIndex;
	}

	/**
	 * Gets the index of the next empty location
	 * 
	 * @return -1 if none was found; otherwise index of the first row of the
	 *         trailing run of null or empty cells in this sample column
	 */
	public int nextEmptyLocation() {
		int lastEmptyIndex = -1;

		DataModel dataModel = getDataModel();

		// Same trailing-run rule as nextAllEmptyLocation, applied to this column only. A null cell
		// counts as empty.
		for (int i = 0; i < dataModel.getRowCount(); ++i) {
			Cell cell = getCellAt(i);
			if (cell != null && !cell.isEmpty()) {
				// reset the last empty index since this is not empty
				lastEmptyIndex = -1;
			} else if (lastEmptyIndex < 0) {
				// record this as the first empty index if we have not set one yet
				lastEmptyIndex = i;
			}
		}

		return lastEmptyIndex;
	}

	/**
	 * Reads molecules until the reader runs out and writes one sample cell per molecule. row[0] is
	 * both input and output: it is the first target row and is advanced past each cell written.
	 * Returns the number of molecules found flat in Z, counted only when convert2Dto3D is false.
	 */
	public int addMol2FileToSampleColumn(InputStreamReader inputStream, int[] row, HashMap filesAdded, File mol2File,
			int nameByIndex, boolean convert2Dto3D, boolean addMissingHydrogens) throws java.io.IOException {
		Column chemicalSampleColumn = this;
		BufferedReader bufferedReader = new BufferedReader(inputStream, 8194);
		boolean moreMol2 = true;

		File csfFile = null;
		HashMap dataFields = new HashMap();
		Enumeration columns;
		Column parentColumn;
		String columnKey;
		// set up column key hash map for the sample column
		DataModel dataModel = getDataModel();
		columns = dataModel.getColumnModel().getColumns();
		while (columns.hasMoreElements()) {
			Column aColumn = (Column) columns.nextElement();
			parentColumn = aColumn.getParentColumn();
			if (parentColumn != null) {
				if (parentColumn == chemicalSampleColumn) {
					columnKey = aColumn.getHeading(true);
					dataFields.put(columnKey, aColumn);
				}
			}
		}
		int num2D = 0;
		int addedColumnIndex = dataModel.convertModelIndexToTableViewIndex(chemicalSampleColumn.getModelIndex()) + 1;
		PropertyColumn column = null;
		// read molecules
		SampleCell sampleCell;
		int numCreated = 0;
		String nextInput1 = null;
		String csfName = null;
		while (moreMol2) {
			bufferedReader.mark(1024);
			// The default name is sample_<n>. n counts every molecule, including ones that end up
			// named from the file.
			csfName = mol2File.getParent() + Util.FILE_SEPARATOR + "sample_" + Integer.toString(numCreated++)
					+ CACheFileType.CSFsuffix;

			if (nameByIndex == 1) {
				String aName = null;
				// get name from mol2 file
				if (nextInput1 == null) {
					nextInput1 = bufferedReader.readLine();
					if (nextInput1 == null) {
						return num2D;
					}
				}
				if (!nextInput1.startsWith("@<TRIPOS>")) {
					// The leading '#' and blanks are stripped, then only the literal "Name:" prefix,
					// so the name keeps its own first letters. A name that reduces to blank keeps the
					// sample_<n> default.
					aName = StringUtils.stripStart(nextInput1, "#\t ");
					aName = StringUtils.removeStart(aName, "Name:");
					aName = aName.trim();
					if (aName.length() > 0) {
						aName = Util.cleanupFileNameString(aName);
						csfName = mol2File.getParent() + Util.FILE_SEPARATOR + aName + CACheFileType.CSFsuffix;
					}
				}
			}

			csfFile = new File(csfName);

			ChemicalSample chemicalSample = new ChemicalSample(csfName, CACheFileType.CSF);

			// The returned line belongs to the next molecule. null means this molecule was the
			// last one.
			nextInput1 = MoleculeIO.readMol2file(chemicalSample, bufferedReader, nextInput1);

			if (nextInput1 == null) {
				moreMol2 = false;
			}

			ChemicalSampleReference ref = ChemicalSamplePool.getInstance()
					.getOrMakeChemicalSampleReference(csfFile.getAbsolutePath());
			sampleCell = new SampleCell(ref);

			// prepare and beautify molecule data
			if (csfFile != null && chemicalSample != null) {
				new Beautifier();
				chemicalSample.selectAll();
				if (convert2Dto3D) {
					Beautifier.extendGeometry(chemicalSample);
				} else {
					if (chemicalSample.is2DinZ()) {
						// check for 2D
						num2D++;
					}

					if (addMissingHydrogens) {
						Beautifier.beautifyValence(chemicalSample, false);
					} else {
						Beautifier.beautifyElectrons(chemicalSample);
						Beautifier.beautifyHybridConfiguration(chemicalSample);
					}

				}
				// The final file name is made unique against filesAdded. Name and path are updated
				// before save, so the saved file, the sample and the cell path all agree.
				csfFile = CACheFileType.getUniqueCSFFile(chemicalSample.getName(), mol2File, filesAdded);
				chemicalSample.setName(csfFile.getName());
				chemicalSample.setPath(csfFile.getAbsolutePath());
				MoleculeIO.save(chemicalSample);
			}

			sampleCell.updatePath(csfFile.getPath());
			chemicalSampleColumn.setCellAt(sampleCell, row[0]++);

			chemicalSample = null;
		}
		return num2D;
	}

	@Override
	public Column getParentColumn() {
		Column parentColumn = null;
		// A negative parent index means no parent. A column whose parent index equals its own
		// index is treated as having none.
		if (m_tableDataModel != null && m_parentModelIndex >= 0 && m_parentModelIndex != modelIndex) {
			parentColumn = m_tableDataModel.getColumnByModelIndex(m_parentModelIndex);
		}
		return parentColumn;
	}

	@Override
	public String getHeading(boolean includeSource) {
		// A user-defined heading replaces the derived one. Otherwise category "Sample" with parent
		// "Reactant" gives "Sample (from Reactant)".
		if (userDefinedHeading != null) {
			return userDefinedHeading;
		}
		String heading;
		heading = category;
		Column parentColumn = getParentColumn();
		if (parentColumn != null) {
			heading += " (from " + parentColumn.getHeaderValue().toString() + ")";
		}
		return heading;
	}

	private class SampleCellRenderer extends CellRenderer {
		private Border noFocusBorder;

		public SampleCellRenderer() {
			super(SampleColumn.this.m_tableDataModel);
			noFocusBorder = new EmptyBorder(1, 1, 1, 1);
			setBorder(noFocusBorder);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			JTextPane jtp = (JTextPane) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);
			// instanceof already rules out null. The magenta background lasts only while the
			// referenced sample reports that it is being edited.
			if (value instanceof SampleCell) {
				SampleCell cell = (SampleCell) value;
				if (cell != null) {
					// set the background color to MAGENTA to indicate that the
					// ChemicalSample associated with the SampleCell is being edited
					ChemicalSampleReference ref = (ChemicalSampleReference) cell.getValue();
					if (ref != null && ref.isEditing()) {
						jtp.setBackground(Color.MAGENTA);
					}
				}
			}
			return jtp;
		}

		/**
		 * validate and revalidate are no-ops, as in Swing's default cell renderers, because a
		 * renderer is only painted, never laid out.
		 */
		@Override
		public void validate() {
		}

		@Override
		public void revalidate() {
		}
	}
}
