/*
 * Keeps a spreadsheet column whose values come from a linear regression equation. Its dependents
 * list holds the data column first, then the descriptor columns, and its coefficient array holds
 * one coefficient per descriptor followed by the intercept. When the column is evaluated, it finds
 * the rows it can use, fits the coefficients if needed, scores the fit, writes the equation and
 * quality figures into the header footnote, and fills the selected rows. The "best" procedures try
 * every subset of 1 to 5 eligible descriptors and keep the fit with the highest r². They share
 * m_coefficients, m_eligibleRows and the cancel flag with the progress monitor on the Swing event
 * thread.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.commonplatform.plugin.CalculatedProperties;
import com.welvitix.ModalProgressMonitor;
import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.CACheProcedureListener;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.RegressionCalculator;
import com.welvitix.workspace.chemicalspreadsheet.RegressionEvalEngine;
import com.welvitix.workspace.chemicalspreadsheet.RegressionQuality;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Element;

/**
 * A column of RegressionCells. It is here that the coefficients are
 * determined and then the value for each row is calculated.
 *
 */
public class RegressionColumn extends Column implements
		CACheProcedureListener {

	/**
	 * Shared logger; used for debug traces of procedure events and progress, and for the exception
	 * that a loaded evaluation engine throws.
	 */
	private static Logger m_log = LogManager.getLogger(RegressionColumn.class);

	/**
	 * Procedure ids compared against m_procedureID in evaluate; each BEST_* id picks the subset
	 * search of that size, MULTIPLE_REGRESSION fits all descriptors at once, and any other id
	 * falls through to a loaded evaluation engine.
	 */
	public static final String BEST_SINGLE_REGRESSION = "Best-Single-Regression";

	public static final String BEST_DOUBLE_REGRESSION = "Best-Double-Regression";

	public static final String BEST_TRIPLE_REGRESSION = "Best-Triple-Regression";

	public static final String BEST_QUADRUPLE_REGRESSION = "Best-Quadruple-Regression";

	public static final String BEST_QUINTUPLE_REGRESSION = "Best-Quintuple-Regression";

	public static final String MULTIPLE_REGRESSION = "Multiple-Linear";

	/**
	 * Written as the "version" attribute by toElement.
	 */
	private static final int VERSION = 1;

	/**
	 * Index 0 is the data column and indexes 1..n-1 are descriptors; entries may be null, and
	 * positions must stay aligned with m_coefficients.
	 */
	protected ArrayList m_dependents;
	/**
	 * Model indexes (as Integer) of the dependents, held by the constructor that has no data model
	 * until setDataModel turns them into columns.
	 */
	protected ArrayList m_dependentIds;
	/**
	 * For k dependents this holds k entries: entry i-1 is the coefficient of dependent i and entry
	 * k-1 is the intercept; null means no equation yet.
	 */
	protected double[] m_coefficients;
	private String m_procedureID;
	private String m_procedureName;
	/**
	 * Rows used for fitting and scoring; rebuilt on every evaluate and overwritten by each trial
	 * fit in the subset searches.
	 */
	private int[] m_eligibleRows = null;
	private RegressionQuality m_regressionQuality;
	/**
	 * Created in evaluate only when a fit runs, and closed and cleared at the end of evaluate, so
	 * the progress callbacks check it for null.
	 */
	private ModalProgressMonitor m_progMon;
	/**
	 * Set from the event thread when the user cancels the monitor, and read by the fitting loops,
	 * which then throw InterruptedException.
	 */
	private boolean m_cancelled;
	/**
	 * Time of the last progress post, in milliseconds, used to post progress at most about once
	 * per second.
	 */
	private long m_previousProgress = 0;
	private static final int numRegressionCalculators = 2;
	/**
	 * Solvers created lazily; only slot 0 is used in this class.
	 */
	private RegressionCalculator[] regressionCalculators = new RegressionCalculator[numRegressionCalculators];

	/**
	 * Base constructor shared by the public data-model constructor and by copy/makeEmptyCopy,
	 * which fill in the remaining fields themselves.
	 */
	private RegressionColumn(DataModel tableDataModel, int modelIndex,
			boolean showCBColumn) {
		super(tableDataModel, modelIndex, showCBColumn);
		setType("regression");
	}

	public RegressionColumn(DataModel tableDataModel, int modelIndex,
			ArrayList dependents, String procedureID, String procedureName,
			boolean showCBColumn) {
		this(tableDataModel, modelIndex, showCBColumn);

		// Element 0 must exist, because the get below would throw on an empty list.
		m_dependents = dependents; /* contains the data column followed by the
		 * descriptor columns */
		Column parentColumn = (Column) dependents.get(0);
		if (parentColumn != null) {
			setParentModelIndex(parentColumn.getModelIndex());
			// The data column's model index can be negative, and then the parent index is clamped
			// to 0.
			if (m_parentModelIndex < 0) {
				setParentModelIndex(0);
			}
		}
		m_coefficients = null;
		m_procedureID = procedureID;
		m_procedureName = procedureName;
		m_cancelled = false;
		m_regressionQuality = new RegressionQuality();
		// Right alignment code 2 and four decimals match the %.4lf format used in the header
		// expression.
		getDefaultFormattingAttrs().setAlignment(2);
		getDefaultFormattingAttrs().setDigitsAfterDecimal(4);
		// At this point m_coefficients is null, so the footnote shows "?" for every coefficient
		// and for the intercept.
		headerCell.setFootnote(m_tableDataModel
				.getOrMakeFootnote(buildExperession()));

	}

	public RegressionColumn(DataModel tableDataModel, int modelIndex,
			ArrayList dependents, double[] coefficients, String procedureID,
			String procedureName, boolean showCBColumn) {
		// Runs the constructor above first, which builds a footnote without coefficients; the
		// footnote is rebuilt after the coefficients are set so it shows real numbers.
		this(tableDataModel, modelIndex, dependents, procedureID,
				procedureName, showCBColumn);
		m_coefficients = coefficients;
		headerCell.setFootnote(m_tableDataModel
				.getOrMakeFootnote(buildExperession()));
	}

	public RegressionColumn(int modelIndex, ArrayList dependents,
			double[] coefficients, String procedureID, String procedureName,
			boolean showCBColumn) {
		// Leaves m_dependents and m_regressionQuality unset; setDataModel must run before the
		// column is evaluated or described.
		super(modelIndex, showCBColumn);
		m_dependentIds = dependents;
		m_coefficients = coefficients;
		m_procedureID = procedureID;
		m_procedureName = procedureName;
		setType("regression");
	}

	/**
	 * Resolves m_dependentIds against the new model, keeps nulls so that positions still match the
	 * coefficients, and empties the id list so a second call keeps the resolved columns.
	 */
	public void setDataModel(DataModel tableDataModel) {
		m_tableDataModel = tableDataModel;
		if (m_dependentIds != null && m_dependentIds.size() > 0) {
			m_dependents = new ArrayList();
			for (int i = 0; i < m_dependentIds.size(); i++) {
				Integer id = (Integer) m_dependentIds.get(i);
				if (id != null) {
					Column c = m_tableDataModel.getColumnByModelIndex(id);
					m_dependents.add(c);
				} else {
					m_dependents.add(null);
				}
			}
			m_dependentIds.clear();
		}

		// Quality is reset on every call, so r² and the other figures in the footnote show their
		// defaults until the next evaluate.
		m_regressionQuality = new RegressionQuality();
	}

	/**
	 * Builds the header text "LHS = terms + intercept; quality figures". Example: for dependents
	 * [Y, X1, X2, X3] with coefficients [0.5, 0, -1.25, 2.0], the text is "Y = 0.5000*X1 -
	 * 1.2500*X2 + 2.0000; r^2=…"; the zero term is dropped, a NaN coefficient shows as "?", and a
	 * null coefficient array shows "?" for each term.
	 */
	private String buildExperession() {
		StringBuffer regressionExpression = new StringBuffer();

		if (m_dependents != null && m_dependents.size() > 0) {
			PrintfFormat labelFormat = new PrintfFormat("%.4lf");
			Column aColumn = (Column) m_dependents.get(0);
			int n = 0;
			double coeff = 0;
			if (aColumn != null) {
				// put dependent column on LHS
				regressionExpression.append(m_tableDataModel
						.getColumnIdentifier(aColumn));
				regressionExpression.append(" = ");

				// put other columns on RHS
				n = m_dependents.size() - 1;
				boolean first = true;
				coeff = 0;
				// Descriptor i+1 pairs with coefficient i, so the loop index is one behind the
				// dependents index.
				for (int i = 0; i < n; i++) {
					aColumn = (Column) m_dependents.get(i + 1);
					coeff = Double.NaN;
					if (m_coefficients != null && m_coefficients.length > 0) {
						coeff = m_coefficients[i];
					}

					// While no term has been written, a zero coefficient is skipped and "first"
					// stays true, so the next written term carries its own sign from sprintf (for
					// example "-1.2500*X2") with no " + " or " - " before it.
					if (first) {
						// the first term can be signed always
						if (Double.isNaN(coeff)) {
							regressionExpression.append("?");
							regressionExpression.append("*");
							regressionExpression.append(m_tableDataModel
									.getColumnIdentifier(aColumn));
							first = false;
						} else {
							if (coeff != 0) {
								String coefString = labelFormat.sprintf(coeff)
										.trim();
								regressionExpression.append(coefString);
								regressionExpression.append("*");
								regressionExpression.append(m_tableDataModel
										.getColumnIdentifier(aColumn));
								first = false;
							}
						}
					} else // not first
					{
						if (Double.isNaN(coeff)) {
							regressionExpression.append(" + ");
							regressionExpression.append("?");
							regressionExpression.append("*");
							regressionExpression.append(m_tableDataModel
									.getColumnIdentifier(aColumn));
						} else {
							// Later terms print the sign as an operator and format the absolute
							// value, so "-1.25" becomes " - 1.2500".
							if (coeff != 0) {
								if (coeff > 0) {
									regressionExpression.append(" + ");
								} else {
									regressionExpression.append(" - ");
								}
								String coefString = labelFormat.sprintf(
										Math.abs(coeff)).trim();
								regressionExpression.append(coefString);
								regressionExpression.append("*");
								regressionExpression.append(m_tableDataModel
										.getColumnIdentifier(aColumn));
							}
						}
					}
				}
			}

			// the intercept
			if (m_coefficients != null && m_coefficients.length > 0) {
				// there is an intercept
				coeff = m_coefficients[n];
				// The intercept sits at index n, the number of descriptors; a zero intercept is
				// printed as " - 0.0000" because only a value above 0 takes the plus branch.
				if (!Double.isNaN(coeff)) {
					if (coeff > 0) {
						regressionExpression.append(" + ");
					} else {
						regressionExpression.append(" - ");
					}
					String coefString = labelFormat.sprintf(Math.abs(coeff))
							.trim();
					regressionExpression.append(coefString);
				} else // intercept is NaN
				{
					regressionExpression.append(" + ");
					regressionExpression.append("?");
				}
			} else // no intercept
			{
				regressionExpression.append(" + ");
				regressionExpression.append("?");
			}

			// quality of regression
			regressionExpression.append("; r^2=");
			String r2String = labelFormat.sprintf(m_regressionQuality.rSquare)
					.trim();
			regressionExpression.append(r2String);

			regressionExpression.append(" cvr^2=");
			String cvr2String = labelFormat.sprintf(
					m_regressionQuality.CVRSquare).trim();
			regressionExpression.append(cvr2String);

			regressionExpression.append(" avErr=");
			String errString = labelFormat.sprintf(
					m_regressionQuality.averageUnsignedError).trim();
			regressionExpression.append(errString);

			regressionExpression.append(" SD=");
			String sdString = labelFormat.sprintf(
					m_regressionQuality.errorStandardDeviation).trim();
			regressionExpression.append(sdString);

			regressionExpression.append(" data Av=");
			String avString = labelFormat.sprintf(
					m_regressionQuality.dataAverage).trim();
			regressionExpression.append(avString);

			regressionExpression.append(" data Var=");
			String dataSDString = labelFormat.sprintf(
					m_regressionQuality.dataVariance).trim();
			regressionExpression.append(dataSDString);

		}

		return regressionExpression.toString();
	}

	/**
	 * An equation counts as defined only if the array exists, is non-empty, holds no NaN, and has
	 * at least one non-zero entry, the intercept included; evaluate refits whenever this is false.
	 */
	private boolean isEquationDefined() {
		if (m_coefficients == null) {
			return false;
		} else {
			if (m_coefficients.length == 0) {
				return false;
			} else {
				// test for non-zero coefficients and NaN coefficients
				boolean allCoefficientsAreZero = true;
				int n = m_coefficients.length;
				for (int i = 0; i < n; i++) {
					if (Double.isNaN(m_coefficients[i])) {
						return false;
					} else if (m_coefficients[i] != 0) {
						allCoefficientsAreZero = false;
					}
				}

				return !allCoefficientsAreZero;
			}
		}
	}

	/**
	 * Applies a changed column description and updates the cell footnotes of
	 * this column accordingly.
	 */
	public void updateInfo(ColumnDescriptor info) {
		// The old method is read before m_procedureID changes, so cells that have no method of
		// their own can be marked with the procedure that produced them.
		String oldEvalMethod = getColumnEvalMethod();
		m_dependents = info.getDependents();
		// Clearing the coefficients makes isEquationDefined false, so the next evaluate fits the
		// new equation rather than reusing the old one.
		m_coefficients = null;
		m_procedureID = info.getProperty().getId();
		m_procedureName = info.getProperty().getName();
		m_regressionQuality = new RegressionQuality();
		getDefaultFormattingAttrs().setAlignment(2);
		getDefaultFormattingAttrs().setDigitsAfterDecimal(4);
		headerCell.setFootnote(m_tableDataModel
				.getOrMakeFootnote(buildExperession()));

		// xpath holds the description from the last update; cell footnotes are redone only when
		// the new description differs from it.
		if (!xpath.equals(info.buildXPath())) {
			// there are other changes than in the regression equation
			for (int i = 0; i < m_cells.size(); i++) {
				Cell cell = m_cells.getCellAt(i);
				if (cell != null) {
					if (cell.getEvalMethod() == null) {
						cell.setEvalMethod(oldEvalMethod);
					}
					// Example: after switching to Best-Double-Regression, cells computed with
					// Multiple-Linear keep a footnote saying they were calculated using
					// [Multiple-Linear], while cells matching the new id lose their footnote.
					String procedure = getColumnEvalMethod();
					if (procedure.equals(cell.getEvalMethod())) {
						cell.setFootnote(null);
					} else {
						cell
								.setFootnote(m_tableDataModel
										.getOrMakeFootnote("[Regression equation] is calculated using ["
												+ cell.getEvalMethod() + "]"));
					}
				}
			}
		}
		xpath = info.buildXPath();
	}

	/**
	 * The evaluation method is the procedure id, the same value that evaluate stores on each new
	 * cell.
	 */
	private String getColumnEvalMethod() {
		return m_procedureID;
	}

	/**
	 * Tests whether the column is in the dependents list, the data column included; this uses the
	 * list's contains, which relies on Column.equals.
	 */
	public boolean dependsOn(Column aDataColumn) {
		return m_dependents.contains(aDataColumn);
	}

	/**
	 * A null target means a copy within this column's own model; assignNewModelIndex picks between
	 * a fresh model index and the current one.
	 */
	public Column copy(DataModel targetDataModel, boolean assignNewModelIndex) {
		if (targetDataModel == null) {
			targetDataModel = m_tableDataModel;
		}
		int modelIndex = assignNewModelIndex ? targetDataModel
				.getNextModelIndex() : getModelIndex();
		RegressionColumn copy = new RegressionColumn(targetDataModel,
				modelIndex, addSelectionCheckbox);

		copy.m_procedureID = m_procedureID;
		copy.m_procedureName = m_procedureName;

		// With coefficients, every dependent is kept in place, so positions stay aligned with the
		// coefficients. The copy's coefficient array keeps the full length. Without coefficients,
		// null dependents are never added, so the copied list can be shorter.
		if (m_dependents != null) {
			if (m_coefficients != null) {
				copy.m_dependents = new ArrayList();
				copy.m_coefficients = new double[m_coefficients.length];
				int n = m_coefficients.length;

				for (int i = 0; i < n; i++) {
					double coeff = m_coefficients[i];
					if (coeff != 0) {
						// intercept is the last coefficient
						copy.m_coefficients[i] = coeff;
					}
				}

				for (int i = 0; i < m_dependents.size(); i++) {
					Column dependent = (Column) m_dependents.get(i);
					if (dependent != null) {
						// When the target model differs, each dependent is copied into that model,
						// so the copy does not share columns with this one; within the same model
						// the same dependent objects are shared.
						if (targetDataModel != m_tableDataModel) {
							Column newDependent = dependent
									.copy(targetDataModel);
							copy.m_dependents.add(newDependent);
						} else {
							copy.m_dependents.add(dependent);
						}
					} else {
						copy.m_dependents.add(null);
					}
				}
			} else {
				copy.m_dependents = new ArrayList(m_dependents.size());
				int n = m_dependents.size();

				for (int i = 0; i < n; i++) {
					Column dependent = (Column) m_dependents.get(i);
					if (dependent != null) {
						if (targetDataModel != m_tableDataModel) {
							Column newDependent = dependent
									.copy(targetDataModel);
							copy.m_dependents.add(newDependent);
						} else {
							copy.m_dependents.add(dependent);

						}
					}
				}
			}

		}

		// Eligible rows are copied into a new array so later evaluations of either column do not
		// affect the other.
		if (m_eligibleRows != null) {
			copy.m_eligibleRows = new int[m_eligibleRows.length];
			System.arraycopy(m_eligibleRows, 0, copy.m_eligibleRows, 0,
					m_eligibleRows.length);
		}

		if (m_dependentIds != null) {
			// A shallow clone: the new list holds the same Integer ids.
			copy.m_dependentIds = (ArrayList) m_dependentIds.clone();
		}
		copy.m_regressionQuality = m_regressionQuality.copy();

		// The default format is created on this column when needed, so that copy() can hand the
		// copy its own duplicate.
		if (m_defaultFormat == null) {
			m_defaultFormat = getDefaultFormattingAttrs();
		}
		copy.setDefaultFormattingAttrs(m_defaultFormat.copy());

		return populate(copy);
	}

	/**
	 * Copies this column and its dependent columns without their cell values.
	 */
	public Column makeEmptyCopy(DataModel targetDataModel,
			boolean assignNewModelIndex) {
		// Unlike copy, every dependent here goes through makeEmptyCopy even within the same model,
		// and nulls are kept in both branches, so the dependents list keeps its length.
		if (targetDataModel == null) {
			targetDataModel = m_tableDataModel;
		}

		int modelIndex = assignNewModelIndex ? targetDataModel
				.getNextModelIndex() : getModelIndex();
		RegressionColumn copy = new RegressionColumn(targetDataModel,
				modelIndex, addSelectionCheckbox);

		copy.m_procedureID = m_procedureID;
		copy.m_procedureName = m_procedureName;

		if (m_dependents != null) {
			if (m_coefficients != null) {
				copy.m_dependents = new ArrayList();
				copy.m_coefficients = new double[m_coefficients.length];
				int n = m_coefficients.length;

				for (int i = 0; i < n; i++) {
					double coeff = m_coefficients[i];
					if (coeff != 0) {
						// intercept is the last coefficient
						copy.m_coefficients[i] = coeff;
					}
				}

				for (int i = 0; i < m_dependents.size(); i++) {
					Column newDependent = (Column) m_dependents.get(i);
					copy.m_dependents.add(newDependent == null ? null
							: newDependent.makeEmptyCopy(targetDataModel));
				}
			} else {// no coefficients
				copy.m_dependents = new ArrayList(m_dependents.size());
				int n = m_dependents.size();

				for (int i = 0; i < n; i++) {
					Column newDependent = (Column) m_dependents.get(i);
					copy.m_dependents.add(newDependent == null ? null
							: newDependent.makeEmptyCopy(targetDataModel));
				}
			}

		}

		if (m_eligibleRows != null) {
			copy.m_eligibleRows = new int[m_eligibleRows.length];
			System.arraycopy(m_eligibleRows, 0, copy.m_eligibleRows, 0,
					m_eligibleRows.length);
		}

		if (m_dependentIds != null) {
			copy.m_dependentIds = (ArrayList) m_dependentIds.clone();
		}
		copy.m_regressionQuality = m_regressionQuality.copy();

		if (m_defaultFormat == null) {
			m_defaultFormat = getDefaultFormattingAttrs();
		}
		copy.setDefaultFormattingAttrs(m_defaultFormat.copy());

		return populateEmptyCopy(copy);
	}

	/**
	 * Only a Double value is kept; any other value, including a String or Integer, gives an empty
	 * regression cell.
	 */
	public Cell createNewCell(Cell referenceCell, Object value) {
		RegressionCell result;

		if (value != null && value instanceof Double) {
			result = new RegressionCell((Double) value, this);
		} else {
			result = new RegressionCell(null, this);
		}

		result.setColumn(this);
		return result;
	}

	/**
	 * We assume the coefficients for this column are valid
	 */
	public boolean canCellEvaluate(int row) {
		// Evaluation is treated as possible for every row; rows with missing descriptor data are
		// set to null later in evaluate.
		return true;
	}

	public String getDescription() {
		// Three lines: the property kind, the procedure id, and the same expression shown in the
		// header footnote.
		StringBuffer result = new StringBuffer();
		result.append(ResourceManager.getResource("PROPERTY"));
		result.append(" ");
		result.append(ResourceManager.getResource("REGRESSION"));
		result.append("\n");
		result.append(ResourceManager.getResource("PROCEDURE"));
		result.append(" ");
		result.append(m_procedureID);
		result.append("\n");
		result.append(ResourceManager.getResource("EQUATION"));
		result.append(" ");
		result.append(buildExperession());
		return result.toString();
	}

	/**
	 * Writes the procedure id and name, one dependentColumn element per dependent in order, one
	 * coef element per coefficient with the intercept last, and then the cells.
	 */
	public Element toElement() {
		Element column = super.toElement();
		column.addAttribute("type", getType());
		column.addAttribute("version", String.valueOf(VERSION));
		if (m_procedureID != null) {
			column.addAttribute("procedure", m_procedureID);
		}
		if (m_procedureName != null) {
			column.addAttribute("procedureName", m_procedureName);
		}

		if (m_dependents != null) {
			Element dependents = column.addElement("dependents");

			for (Iterator itde = m_dependents.iterator(); itde.hasNext();) {
				Column dep = (Column) itde.next();
				Element col = dependents.addElement("dependentColumn");
				// A null dependent still gets an element, only without a modelIndex, so element
				// positions stay aligned with the coefficient entries.
				if (col != null && dep != null) {
					col.addAttribute("modelIndex", "" + dep.getModelIndex());
				}
			}
		}

		if (m_coefficients != null) {
			Element coefficients = column.addElement("coefficients");
			for (int i = 0; i < m_coefficients.length; i++) {
				// Double.toString keeps full precision and writes NaN or Infinity as text.
				coefficients.addElement("coef").addAttribute("value",
						Double.toString(m_coefficients[i]));
			}
		}

		column.add(cellsToElement());
		return column;
	}

	/**
	 * Reading is not done by this column; always returns null.
	 */
	public Column read(Element columnElement) {
		// Always returns null, so any XML that toElement writes has to be read outside this
		// method.
		return null;
	}

	public void procedureSubmitted(CACheProcedure ex) {
		// The listener callbacks below write a status string into every currently selected row.
		m_log.debug("procedure loading");
		setSelectedCellValue(Cell.PENDING);
	}

	public void procedureCancelled(CACheProcedure ex) {
		m_log.debug("procedure cancelled");
		setSelectedCellValue(Cell.CANCELLED_BY_USER);
	}

	public void procedureStarted(CACheProcedure ex) {
		m_log.debug("procedure started");
		setSelectedCellValue(Cell.CALCULATING);
	}

	/**
	 * Existing cells get the status text; a selected row with no cell gets a new empty regression
	 * cell instead. m_selectedRows must already be set, which evaluate does.
	 */
	protected void setSelectedCellValue(String val) {
		for (int i = 0; i < m_selectedRows.length; i++) {
			Cell c = m_cells.getCellAt(m_selectedRows[i]);
			if (c == null) {
				RegressionCell regCell = (RegressionCell) createNewCell(null,
						null);
				setCellAt(regCell, m_selectedRows[i]);
			} else {
				c.setText(val);
			}
		}
	}

	/**
	 * Refits the equation when the header is selected or no valid equation exists, then scores the
	 * fit and writes values into the selected rows. Returns -1 only when the user cancels the
	 * header dialog, and 0 otherwise.
	 */
	public int evaluate(int[] selectedRows, EvaluationProgressMonitor pm,
			boolean sharpenCalculatedValues) {

		// With a valid equation and a selected header, Yes keeps the header selected and forces a
		// refit, No unselects it so the existing coefficients are reused, and Cancel stops the
		// evaluation.
		if (isHeaderSelected() && isEquationDefined()) {
			int result = JOptionPane.showOptionDialog(Workspace.getInstance()
					.getMainFrame().getActiveChildWindow(), ResourceManager
					.getResource("REGRESSIONHEADERSELECTED"), ResourceManager
					.getResource("REGRESSIONHEADERSELECTEDTITLE"),
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, null, null);
			if (result == JOptionPane.CANCEL_OPTION) {
				return -1;
			} else if (result == JOptionPane.NO_OPTION) {
				headerCell.unselectHeader();
			}
		}

		m_isEvaluating = true;
		m_cancelled = false;
		m_selectedRows = trimSelectionForEvaluation(selectedRows);

		// The data column at index 0 sets the row range; an empty dependents list would throw
		// here.
		Column dataCol = (Column) m_dependents.get(0);
		int[] eligibleRows = new int[dataCol.getSize()];
		// The first eligibility pass looks only at the data column; the multiple-regression branch
		// narrows it below so that descriptors are checked too.
		m_eligibleRows = setEligibleRowsBasedOnDataColumn(dataCol, eligibleRows);

		int rtnCode = 0;
		// If neither holds, rtnCode stays 0 and the existing coefficients are scored and applied
		// without refitting.
		if (isHeaderSelected() || !isEquationDefined()) {
			m_progMon = new ModalProgressMonitor(Workspace.getInstance()
					.getMainFrame(), ResourceManager.getResource("REGRESSING"),
					null, 0, 100, false);
			if (m_procedureID.equals(MULTIPLE_REGRESSION)) {
				m_eligibleRows = setEligibleRows(dataCol, m_dependents,
						m_eligibleRows);
				// A fit needs more usable rows than unknowns, and a warning appears below five
				// rows per unknown. Example: with 4 dependents (3 descriptors plus an intercept),
				// 4 rows fail, 5 to 19 rows warn, and 20 or more run silently.
				if (m_eligibleRows.length > m_dependents.size()) {
					if (m_eligibleRows.length < 5 * m_dependents.size()) {
						JOptionPane
								.showMessageDialog(
										Workspace.getInstance().getMainFrame(),
										ResourceManager
												.getResource("MORE_DATA_RECO_FOR_REGRESSION"),
										ResourceManager
												.getResource("WARNING_TITLE_KEY"),
										JOptionPane.WARNING_MESSAGE);
					}
					rtnCode = calculateRegressionEquation(m_dependents);
				} else {
					rtnCode = -1;
					JOptionPane
							.showMessageDialog(Workspace.getInstance()
									.getMainFrame(), ResourceManager
									.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"),
									ResourceManager
											.getResource("ERROR_TITLE_KEY"),
									JOptionPane.ERROR_MESSAGE);
				}
			} else if (m_procedureID.equals(BEST_SINGLE_REGRESSION)) {
				// The subset branches scale the same rule with subset size k: more than k eligible
				// rows are required and fewer than 5k draw a warning. These counts use the
				// data-column-only rows, since the searches check descriptors themselves.
				if (m_eligibleRows.length > 1) {
					if (m_eligibleRows.length < 5) {
						JOptionPane
								.showMessageDialog(
										Workspace.getInstance().getMainFrame(),
										ResourceManager
												.getResource("MORE_DATA_RECO_FOR_REGRESSION"),
										ResourceManager
												.getResource("WARNING_TITLE_KEY"),
										JOptionPane.WARNING_MESSAGE);
					}
					rtnCode = calculateBestSingleRegressionEquation(m_dependents);
				} else {
					rtnCode = -1;
					JOptionPane
							.showMessageDialog(Workspace.getInstance()
									.getMainFrame(), ResourceManager
									.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"),
									ResourceManager
											.getResource("ERROR_TITLE_KEY"),
									JOptionPane.ERROR_MESSAGE);
				}
			} else if (m_procedureID.equals(BEST_DOUBLE_REGRESSION)) {
				if (m_eligibleRows.length > 2) {
					if (m_eligibleRows.length < 10) {
						JOptionPane
								.showMessageDialog(
										Workspace.getInstance().getMainFrame(),
										ResourceManager
												.getResource("MORE_DATA_RECO_FOR_REGRESSION"),
										ResourceManager
												.getResource("WARNING_TITLE_KEY"),
										JOptionPane.WARNING_MESSAGE);
					}
					rtnCode = calculateBestDoubleRegressionEquation(m_dependents);
				} else {
					rtnCode = -1;
					JOptionPane
							.showMessageDialog(Workspace.getInstance()
									.getMainFrame(), ResourceManager
									.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"),
									ResourceManager
											.getResource("ERROR_TITLE_KEY"),
									JOptionPane.ERROR_MESSAGE);
				}
			} else if (m_procedureID.equals(BEST_TRIPLE_REGRESSION)) {
				if (m_eligibleRows.length > 3) {
					if (m_eligibleRows.length < 15) {
						JOptionPane
								.showMessageDialog(
										Workspace.getInstance().getMainFrame(),
										ResourceManager
												.getResource("MORE_DATA_RECO_FOR_REGRESSION"),
										ResourceManager
												.getResource("WARNING_TITLE_KEY"),
										JOptionPane.WARNING_MESSAGE);
					}
					rtnCode = calculateBestTripleRegressionEquation(m_dependents);
				} else {
					rtnCode = -1;
					JOptionPane
							.showMessageDialog(Workspace.getInstance()
									.getMainFrame(), ResourceManager
									.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"),
									ResourceManager
											.getResource("ERROR_TITLE_KEY"),
									JOptionPane.ERROR_MESSAGE);
				}
			} else if (m_procedureID.equals(BEST_QUADRUPLE_REGRESSION)) {
				if (m_eligibleRows.length > 4) {
					if (m_eligibleRows.length < 20) {
						JOptionPane
								.showMessageDialog(
										Workspace.getInstance().getMainFrame(),
										ResourceManager
												.getResource("MORE_DATA_RECO_FOR_REGRESSION"),
										ResourceManager
												.getResource("WARNING_TITLE_KEY"),
										JOptionPane.WARNING_MESSAGE);
					}
					rtnCode = calculateBestQuadrupleRegressionEquation(m_dependents);
				} else {
					rtnCode = -1;
					JOptionPane
							.showMessageDialog(Workspace.getInstance()
									.getMainFrame(), ResourceManager
									.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"),
									ResourceManager
											.getResource("ERROR_TITLE_KEY"),
									JOptionPane.ERROR_MESSAGE);
				}
			} else if (m_procedureID.equals(BEST_QUINTUPLE_REGRESSION)) {
				if (m_eligibleRows.length > 5) {
					if (m_eligibleRows.length < 25) {
						JOptionPane
								.showMessageDialog(
										Workspace.getInstance().getMainFrame(),
										ResourceManager
												.getResource("MORE_DATA_RECO_FOR_REGRESSION"),
										ResourceManager
												.getResource("WARNING_TITLE_KEY"),
										JOptionPane.WARNING_MESSAGE);
					}
					rtnCode = calculateBestQuintupleRegressionEquation(m_dependents);
				} else {
					rtnCode = -1;
					JOptionPane
							.showMessageDialog(Workspace.getInstance()
									.getMainFrame(), ResourceManager
									.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"),
									ResourceManager
											.getResource("ERROR_TITLE_KEY"),
									JOptionPane.ERROR_MESSAGE);
				}
			} else {// evaluation by a loaded RegressionEvalEngine
				// Procedures with other ids go to a loaded evaluation engine, which receives the
				// dependents and the current coefficient array; any exception it throws is logged
				// and turns into an error code.
				if (evalClass != null) {
					RegressionEvalEngine eng = (RegressionEvalEngine) loadEvalEngine(evalClass);
					if (eng != null) {
						try {
							rtnCode = 0;
							eng.evaluateColumn(m_dependents,
									m_coefficients); // throws Exception
						} catch (Exception ex) {
							rtnCode = -1;
							m_log.error(ex);
						}
					}
				}
			}
		}

		// The quality, the cross-validated r², the footnote and the cell values all use the final
		// m_coefficients and m_eligibleRows, so a failed fit (-1) leaves the cells and the
		// footnote unchanged.
		if (rtnCode == 0) {
			m_regressionQuality = RegressionQuality
					.calculateRegressionQuality(m_dependents,
							m_coefficients, m_eligibleRows);

			RegressionCalculator.calculateCVRSquare(m_dependents, m_coefficients,
					m_eligibleRows, m_regressionQuality, null, addSelectionCheckbox);
			headerCell.setFootnote(m_tableDataModel
					.getOrMakeFootnote(buildExperession()));

			// vals[i] is the value for m_selectedRows[i]; a null result leaves every selected cell
			// as it was.
			double[] vals = RegressionCalculator.evaluateRegression(m_selectedRows,
					m_dependents, m_coefficients);
			if (vals != null) {
				for (int i = 0; i < m_selectedRows.length; i++) {
					RegressionCell regressionCell;
					// A row is set to null instead of filled when any descriptor that has a
					// non-zero coefficient lacks a cell there; descriptors with zero coefficients
					// do not count.
					if (!anyDependentCellIsNull(m_selectedRows[i])) {
						regressionCell = new RegressionCell(vals[i], this);
						regressionCell.setEvalMethod(m_procedureID);
						setCellAt(regressionCell, m_selectedRows[i]);
					} else {
						setNull(m_selectedRows[i]);
					}
				}
			}

		}

		// This cleanup runs on each path that reaches it, so the progress monitor is closed once
		// the fit and the scoring are done.
		m_isEvaluating = false;
		if (m_progMon != null) {
			m_progMon.close();
		}
		m_progMon = null;

		return 0;
	}

	// Returns true if a descriptor column with a non-zero coefficient has no
	// cell in the given row.
	private boolean anyDependentCellIsNull(int i) {
		// Descriptor n pairs with m_coefficients[n-1], so m_coefficients must be non-null and have
		// at least as many entries as there are descriptors.
		boolean result = false;
		for (int n = 1; n < this.m_dependents.size(); n++) {
			double coefficient = m_coefficients[n - 1];
			if (coefficient != 0.0) {// contributes to this row
				Column column = (Column) m_dependents.get(n);
				Cell c = column.getCellAt(i);
				if (c == null) {
					return true;
				}
			}
		}

		return result;
	}

	/**
	 * Accepts a String that parses as a double, a Double, or an Integer; an empty row, an
	 * unparsable string, or any other value type gives null.
	 */
	public static Double getDoubleFromCell(Column dataCol, int row) {
		Double doubleValue = null;
		Cell aCell = dataCol.getCellAt(row);
		if (aCell != null) {
			Object aCellContents = aCell.getValue();
			if (aCellContents instanceof String) {
				try {
					doubleValue = Double.parseDouble(aCellContents.toString());
				} catch (NumberFormatException ex) {
				}
			} else {
				if (aCellContents instanceof Double) {
					doubleValue = (Double) aCellContents;
				} else {
					if (aCellContents instanceof Integer) {
						doubleValue = ((Integer) aCellContents).doubleValue();
					}
				}
			}
		}
		return doubleValue;
	}

	/*
	 * @see com.welvitix.procedure.CACheProcedureListener#updateChemicalSample(com.welvitix.procedure.CACheProcedure,
	 *      java.lang.String, boolean, boolean)
	 */
	public void updateChemicalSample(CACheProcedure procedure,
			String pathToChemicalSample, boolean success, boolean failure) {
		// Any sample update only asks the table to redraw; the cell values themselves do not
		// change here.
		m_tableDataModel.fireTableChanged();
	}

	public void statusChanged(CACheProcedure procedure) {
		// The status is compared case-insensitively with the localized error text, and only that
		// status is copied into the selected cells.
		String status = procedure.getStatus();
		if (status.equalsIgnoreCase(ResourceManager.getResource("PROCEDURE_ERROR"))) {
			setSelectedCellValue(ResourceManager.getResource("PROCEDURE_ERROR"));
		}
	}

	public void handleOutput(String message) {
		m_log.debug(message);
	}

	public void procedureFinished(CACheProcedure procedure) {
		m_log.debug("procedure finished");
	}

	public void procedureFailed(CACheProcedure procedure, String exception) {
		// Example: a failure with exception text "timeout" writes the localized error text
		// followed by ": timeout" into each selected row.
		String message = ResourceManager.getResource("PROCEDURE_ERROR");
		if (exception != null) {
			message += ": " + exception;
		}
		setSelectedCellValue(message);
		m_log.debug("procedure failed");
	}

	/*
	 * @see com.welvitix.procedure.CACheProcedureListener#procedureDetached(com.welvitix.procedure.CACheProcedure)
	 */
	public void procedureDetached(CACheProcedure procedure) {
		// This fails only when Java assertions are enabled; otherwise the call does nothing.
		assert false : "It is conceivable in ProjectLeader but far from implementation";

	}

	public void outputFileDownloading(long filesDownloaded, long filesToDownload,
			String file, int attemptNumber, long downloadProgress, long fileSize) {
	}

	public void updatedCoordinates(Map<Integer, double[]> coordinates) {
	}

	public void propertiesCalculated(CalculatedProperties calcProperties) {
		/* not used in this place */
	}

	/**
	 * Fits the given list with its data column first. m_coefficients gets one zeroed slot per
	 * entry of the full dependents list, which can be more than the list needs, and m_eligibleRows
	 * is replaced by rows valid for these columns only. Both are shared fields, so each trial fit
	 * in the subset searches overwrites the previous one.
	 */
	private int calculateRegressionEquation(ArrayList dataAndDescriptorColumns) {
		int returnCode = 0;
		m_coefficients = new double[m_dependents.size()]; /* zero initialized */

		Column dataCol = (Column) dataAndDescriptorColumns.get(0);
		int maxPossibleTrainingRows = dataCol.getSize();
		m_eligibleRows = new int[maxPossibleTrainingRows];
		if (m_eligibleRows != null) {
			m_eligibleRows = setEligibleRows(dataCol, dataAndDescriptorColumns,
					m_eligibleRows);

			if (regressionCalculators[0] == null) {
				regressionCalculators[0] = new RegressionCalculator();
			}

			returnCode = regressionCalculators[0].solveTheReducedEquation(
					dataAndDescriptorColumns, m_eligibleRows, m_coefficients);
		}
		return returnCode;
	}

	/**
	 * A row is kept when its data value is finite and every descriptor in the list has a finite
	 * number there; a null descriptor column rules out every row. Example: data of 5 rows where
	 * row 1 is blank and row 3 has a non-numeric descriptor gives [0, 2, 4].
	 */
	private int[] setEligibleRows(Column dataCol,
			ArrayList dataAndDescriptorColumns, int[] eligibleRows) {
		int maxPossibleTrainingRows = dataCol.getSize();
		int lastDataRow = maxPossibleTrainingRows;
		int numEligibleRowsUsed = 0;
		for (int row = 0; row < lastDataRow; row++) {
			Double dataCellDouble = getDoubleFromCell(dataCol, row);
			if (dataCellDouble != null) {
				Double dataCellValue = dataCellDouble.doubleValue();
				if (dataCellValue != null) {
					if (!dataCellValue.isInfinite() && !dataCellValue.isNaN()) {
						boolean missingData = false;
						Column descriptorColumn = null;
						int n = dataAndDescriptorColumns.size();
						for (int i = 1; i < n; i++) {
							descriptorColumn = (Column) dataAndDescriptorColumns
									.get(i);
							if (descriptorColumn == null) {
								missingData = true;
								break;
							} else {
								Double descriptorCellDouble = getDoubleFromCell(
										descriptorColumn, row);
								if (descriptorCellDouble == null) {
									missingData = true;
									break;
								} else {
									if (descriptorCellDouble.isInfinite()
											|| descriptorCellDouble.isNaN()) {
										missingData = true;
										break;
									}

								}
							}
						}
						if (!missingData) {

							eligibleRows[numEligibleRowsUsed] = row;
							numEligibleRowsUsed++;
						} else {
							// The column named in this message is the one that stopped the
							// descriptor loop.
							m_log.debug("missing data in row " + row + " column "
									+ descriptorColumn);
						}

					}
				}
			}
		}

		// The caller passes an array as long as the data column; it is shrunk to the used count,
		// so the result length is the number of eligible rows.
		int[] fEligibleRows = eligibleRows;
		if (numEligibleRowsUsed != eligibleRows.length) {
			fEligibleRows = new int[numEligibleRowsUsed];
			for (int i = 0; i < numEligibleRowsUsed; i++) {
				fEligibleRows[i] = eligibleRows[i];
			}
		}
		return fEligibleRows;
	}

	/**
	 * Same as setEligibleRows but checks only the data column, so descriptor gaps do not exclude a
	 * row here.
	 */
	private int[] setEligibleRowsBasedOnDataColumn(Column dataCol,
			int[] eligibleRows) {
		int maxPossibleTrainingRows = dataCol.getSize();
		int lastDataRow = maxPossibleTrainingRows;
		int numEligibleRowsUsed = 0;
		for (int row = 0; row < lastDataRow; row++) {
			Double dataCellDouble = getDoubleFromCell(dataCol, row);
			if (dataCellDouble != null) {
				Double dataCellDoubleValue = dataCellDouble.doubleValue();
				if (dataCellDoubleValue != null) {
					if (dataCellDoubleValue.isNaN()
							|| dataCellDoubleValue.isInfinite()) {
					} else {
						eligibleRows[numEligibleRowsUsed] = row;
						numEligibleRowsUsed++;
					}
				}
			}
		}

		int[] fEligibleRows = eligibleRows;
		if (numEligibleRowsUsed != eligibleRows.length) {
			fEligibleRows = new int[numEligibleRowsUsed];
			for (int i = 0; i < numEligibleRowsUsed; i++) {
				fEligibleRows[i] = eligibleRows[i];
			}
		}
		return fEligibleRows;
	}

	/**
	 * A descriptor is usable only if it holds a finite number in every row where the data value is
	 * finite, and it is not constant over those rows.
	 */
	private boolean isColumnEligible(Column dataCol, Column descriptorColumn) {
		int lastDataRow = dataCol.getSize();
		for (int row = 0; row < lastDataRow; row++) {
			Double dataCellDouble = getDoubleFromCell(dataCol, row);
			if (dataCellDouble != null) {
				if (!dataCellDouble.isNaN() && !dataCellDouble.isInfinite()) {
					Double descriptorDouble = getDoubleFromCell(
							descriptorColumn, row);
					if (descriptorDouble == null
							|| descriptorDouble.isNaN()
							|| descriptorDouble.isInfinite()) {
						return false;
					}
				}

			}

		}
		return columnHasVariance(dataCol, descriptorColumn);
	}

	/**
	 * Computes the population standard deviation of the descriptor over rows with finite data, and
	 * requires it to exceed 0.0001. The unchecked doubleValue calls rely on isColumnEligible
	 * having first confirmed those cells are numeric. Example: values 2, 2, 2 give 0 and fail; 1,
	 * 2, 3 give about 0.816 and pass.
	 */
	private boolean columnHasVariance(Column dataCol, Column descriptorColumn) {
		int lastDataRow = dataCol.getSize();
		double average = 0;
		double sumOfSquares = 0;
		int numberOfValues = 0;

		for (int row = 0; row < lastDataRow; row++) {
			Double dataCellDouble = getDoubleFromCell(dataCol, row);
			if (dataCellDouble != null) {
				if (!dataCellDouble.isNaN() && !dataCellDouble.isInfinite()) {
					Double descriptorDouble = getDoubleFromCell(
							descriptorColumn, row);
					double doubleCellValue = descriptorDouble.doubleValue();
					average += doubleCellValue;
					numberOfValues++;
				}

			}
		}

		double variance = 0;
		if (numberOfValues > 0) {
			average = average / numberOfValues;
			for (int row = 0; row < lastDataRow; row++) {
				Double dataCellDouble = getDoubleFromCell(dataCol, row);
				if (dataCellDouble != null) {
					if (!dataCellDouble.isNaN() && !dataCellDouble.isInfinite()) {
						Double descriptorDouble = getDoubleFromCell(
								descriptorColumn, row);
						double doubleCellValue = descriptorDouble.doubleValue();
						double diff = doubleCellValue - average;
						sumOfSquares += (diff * diff);
					}

				}
			}
			variance = sumOfSquares / numberOfValues;
		}

		double standardDeviation = Math.sqrt(variance);

		return standardDeviation > 0.0001;
	}

	/**
	 * Tries each eligible descriptor alone against the data column and keeps the fit with the
	 * smallest 1 − r². The winning slope goes to the descriptor's slot and the intercept goes to
	 * the last slot; every other slot is zero.
	 */
	private int calculateBestSingleRegressionEquation(ArrayList dependents) {
		double lowestError = Double.MAX_VALUE;

		int n = dependents.size();
		double[] bestCoefficients = new double[n];
		try {
			// Progress is measured in descriptors, out of n as the divisor; the guard keeps the
			// divisor at least 1.
			int toBeDone = n;
			if (toBeDone == 0) {/* prevent possible division by zero */
				toBeDone = 1;
			}
			int done = 0;
			m_previousProgress = 0;

			for (int i = 1; i < n; i++) {
				ArrayList workingList = new ArrayList(2);
				Column dataColumn = (Column) dependents.get(0);
				workingList.add(0, dataColumn);
				Column descriptorColumn = (Column) dependents.get(i);
				if (isColumnEligible(dataColumn, descriptorColumn)) {
					workingList.add(1, descriptorColumn);

					// With a two-column list the reduced solution is read with its slope at index
					// 0 and its intercept at index 1.
					if (calculateRegressionEquation(workingList) >= 0) {
						RegressionQuality regressionQuality = RegressionQuality
								.calculateRegressionQuality(workingList,
										m_coefficients, m_eligibleRows);
						if (1.0 - regressionQuality.rSquare < lowestError) {
							lowestError = 1.0 - regressionQuality.rSquare;
							// The whole best array is rewritten on each improvement, so no slope
							// from an earlier, worse descriptor remains.
							for (int j = 0; j < n - 1; j++) {
								if (j == i - 1) {
									bestCoefficients[i - 1] = m_coefficients[0];
								} else {
									bestCoefficients[j] = 0;
								}
							}
							bestCoefficients[n - 1] = m_coefficients[1];
						}
					}
				}
				final int progress = (100 * done) / toBeDone;
				// Progress and cancel checks run on the event thread; a cancel seen there sets
				// m_cancelled, which this loop sees on a later pass and turns into
				// InterruptedException.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (m_progMon != null) {
							m_progMon.setProgress(progress);
							if (m_progMon.isCanceled()) {
								m_cancelled = true;
							}
						}
					}
				});

				if (m_cancelled) {

					throw new InterruptedException();
				}
				done++;
			}

			// If no descriptor was eligible or every fit failed, every slot stays zero,
			// isEquationDefined reports false, and the method still returns 0.
			m_coefficients = new double[dependents.size()];
			int m = dependents.size();
			for (int j = 0; j < m; j++) {
				m_coefficients[j] = bestCoefficients[j];

			}

		} catch (InterruptedException ex) {

			// A cancel clears the coefficients and returns -1, so evaluate skips scoring and
			// leaves the cells as they were.
			ex.printStackTrace();
			m_coefficients = null;
			return -1;
		}

		return 0;
	}

	/**
	 * Tries every pair of eligible descriptors, indexes k1 > k2, and keeps the pair with the
	 * smallest 1 − r². Reduced index 0 maps to k1, index 1 to k2, and index 2 is the intercept.
	 */
	private int calculateBestDoubleRegressionEquation(ArrayList dependents) {
		double lowestError = Double.MAX_VALUE;

		int n = dependents.size();
		double[] bestCoefficients = new double[n];

		try {
			// The number of descriptor pairs, C(n−1, 2). Example: n = 6 (5 descriptors) gives
			// 4·5/2 = 10.
			int toBeDone = (n - 2) * (n - 1) / 2;
			if (toBeDone == 0) {/* to prevent possible division by 0 */
				toBeDone = 1;
			}
			m_log.debug("toBeDone " + toBeDone);
			int done = 0;

			startupProgressMonitor();

			// Eligibility is computed once per column here, not once for each pair.
			boolean[] isColumnEligible = isColumnEligible(dependents);

			for (int k1 = 2; k1 < n; k1++) {
				if (isColumnEligible[k1]) {

					for (int k2 = 1; k2 < k1; k2++) {
						if (isColumnEligible[k2]) {
							ArrayList workingList = new ArrayList(3);

							Column dataColumn = (Column) dependents.get(0);
							workingList.add(0, dataColumn);
							Column descriptorColumn1 = (Column) dependents
									.get(k1);
							workingList.add(1, descriptorColumn1);
							Column descriptorColumn2 = (Column) dependents
									.get(k2);
							workingList.add(2, descriptorColumn2);

							if (calculateRegressionEquation(workingList) >= 0) {
								RegressionQuality regressionQuality = RegressionQuality
										.calculateRegressionQuality(
												workingList, m_coefficients,
												m_eligibleRows);
								if (1.0 - regressionQuality.rSquare < lowestError) {
									lowestError = 1.0 - regressionQuality.rSquare;
									for (int j = 0; j < n - 1; j++) {
										if (j == k1 - 1) {
											bestCoefficients[k1 - 1] = m_coefficients[0];
										} else if (j == k2 - 1) {
											bestCoefficients[k2 - 1] = m_coefficients[1];
										} else {
											bestCoefficients[j] = 0;
										}
									}
									bestCoefficients[n - 1] = m_coefficients[2];
								}

							}
						}
					}
					// Progress is posted at most about once per second. done counts the pairs
					// before k1 plus n; with n = 6 and k1 = 4 that is 3 + 6 = 9, which shows as
					// 90%.
					if (System.currentTimeMillis() - 1000 > m_previousProgress) {
						done = (k1 - 1) * (k1 - 2) / 2 + (n);
						m_log.debug("done=" + done + " k1=" + k1 + " n-2=" + (n - 2));
						m_previousProgress = System.currentTimeMillis();
						final int prog = (100 * done) / toBeDone;
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (m_progMon != null) {
									m_progMon.setProgress(prog);
									m_log.debug("prog " + prog);
									if (m_progMon.isCanceled()) {
										m_cancelled = true;
									}
								}
							}
						});

					}

					if (m_cancelled) {

						throw new InterruptedException();
					}

				} // eligible k1'th column
			} // for each
			m_coefficients = new double[dependents.size()];
			int m = dependents.size();
			for (int j = 0; j < m; j++) {
				m_coefficients[j] = bestCoefficients[j];

			}

		} catch (InterruptedException ex) {
			ex.printStackTrace();
			m_coefficients = null;

			return -1;
		}
		return 0;
	}

	/**
	 * Tries every triple of eligible descriptors with k1 > k2 > k3, and reads the reduced
	 * coefficients in that order with the intercept at index 3.
	 */
	private int calculateBestTripleRegressionEquation(ArrayList dependents) {
		double lowestError = Double.MAX_VALUE;
		int n = dependents.size();
		double[] bestCoefficients = new double[n];
		int nReductionNumber = 6;
		try {
			// C(n−1, 3) triples. Example: n = 6 gives 3·4·5/6 = 10.
			int toBeDone = (n - 3) * (n - 2) * (n - 1) / nReductionNumber;
			if (toBeDone == 0) {
				toBeDone = 1;
			}
			m_log.debug("toBeDone " + toBeDone);
			int done = 0;
			startupProgressMonitor();
			boolean[] isColumnEligible = isColumnEligible(dependents);

			for (int k1 = 3; k1 < n; k1++) {
				if (isColumnEligible[k1]) {
					for (int k2 = 2; k2 < k1; k2++) {
						if (isColumnEligible[k2]) {
							for (int k3 = 1; k3 < k2; k3++) {
								if (isColumnEligible[k3]) {
									ArrayList workingList = new ArrayList(4);
									Column dataColumn = (Column) dependents
											.get(0);
									workingList.add(0, dataColumn);
									Column descriptorColumn1 = (Column) dependents
											.get(k1);
									workingList.add(1, descriptorColumn1);
									Column descriptorColumn2 = (Column) dependents
											.get(k2);
									workingList.add(2, descriptorColumn2);
									Column descriptorColumn3 = (Column) dependents
											.get(k3);
									workingList.add(3, descriptorColumn3);

									if (calculateRegressionEquation(workingList) >= 0) {
										RegressionQuality regressionQuality = RegressionQuality
												.calculateRegressionQuality(
														workingList,
														m_coefficients,
														m_eligibleRows);
										if (1.0 - regressionQuality.rSquare < lowestError) {
											lowestError = 1.0 - regressionQuality.rSquare;
											for (int j = 0; j < n - 1; j++) {
												if (j == k1 - 1) {
													bestCoefficients[k1 - 1] = m_coefficients[0];
												} else if (j == k2 - 1) {
													bestCoefficients[k2 - 1] = m_coefficients[1];
												} else if (j == k3 - 1) {
													bestCoefficients[k3 - 1] = m_coefficients[2];
												} else {
													bestCoefficients[j] = 0;
												}
											}
											bestCoefficients[n - 1] = m_coefficients[3];
										}
									}
								}
							}
						} // eligible k2 column
						// Triples before k1, plus pairs before k2, plus n; this only drives the
						// progress bar, and updateProgressMonitor throttles the posting.
						done = (k1 - 1) * (k1 - 2) * (k1 - 3) / nReductionNumber
								+ (k2 - 1) * (k2 - 2) / 2 + (n);
						m_log.debug("done=" + done + " k1=" + k1 + " k2=" + k2
								+ " k3 " + n);

						updateProgressMonitor(done, toBeDone);
					} // for k2
				}// if eligible k1th column
			} // for k1
			m_coefficients = new double[dependents.size()];
			int m = dependents.size();
			for (int j = 0; j < m; j++) {
				m_coefficients[j] = bestCoefficients[j];

			}

		} catch (InterruptedException ex) {
			ex.printStackTrace();
			m_coefficients = null;
			return -1;
		}
		return 0;
	}

	/**
	 * Posts progress to the event thread at most about once per second, and throws
	 * InterruptedException once the cancel flag is set, checking on every call even when nothing
	 * is posted.
	 */
	private void updateProgressMonitor(int done, int toBeDone)
			throws InterruptedException {
		if (System.currentTimeMillis() - 1000 > m_previousProgress) {
			// Example: done = 7 of toBeDone = 10 posts 70.
			final int prog = (100 * done) / toBeDone;
			m_previousProgress = System.currentTimeMillis();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (m_progMon != null) {
						m_progMon.setProgress(prog);
						if (m_progMon.isCanceled()) {
							m_cancelled = true;
						}
					}
				}
			});

		}

		if (m_cancelled) {
			throw new InterruptedException();
		}

	}

	/**
	 * Resets the progress monitor to zero and records the start time.
	 */
	private void startupProgressMonitor() {
		// Setting the timestamp to now holds back the first throttled update for about a second.
		m_previousProgress = System.currentTimeMillis();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (m_progMon != null) {
					m_progMon.setProgress(0);
					if (m_progMon.isCanceled()) {
						m_cancelled = true;
					}
				}
			}
		});

	}

	/**
	 * Index 0 is always false, so the subset loops, which start at index 1, never pick the data
	 * column as a descriptor.
	 */
	private boolean[] isColumnEligible(ArrayList dependents) {
		boolean[] isEligibleColumn = new boolean[dependents.size()];
		isEligibleColumn[0] = false; /* this is the data column */
		Column dataColumn = (Column) dependents.get(0);
		for (int i = 1; i < dependents.size(); i++) {
			Column descriptorColumn = (Column) dependents.get(i);
			isEligibleColumn[i] = isColumnEligible(dataColumn, descriptorColumn);
		}
		return isEligibleColumn;
	}

	/**
	 * Tries every set of four eligible descriptors with k1 > k2 > k3 > k4; reduced index 4 is the
	 * intercept.
	 */
	private int calculateBestQuadrupleRegressionEquation(ArrayList dependents) {
		double lowestError = Double.MAX_VALUE;
		int n = dependents.size();
		double[] bestCoefficients = new double[n];
		int nReductionNumber = 24;
		try {
			// C(n−1, 4) sets. Example: n = 7 gives 3·4·5·6/24 = 15.
			int toBeDone = (n - 4) * (n - 3) * (n - 2) * (n - 1)
					/ nReductionNumber;
			if (toBeDone == 0) {
				toBeDone = 1;
			}

			int done = 0;
			startupProgressMonitor();
			// The short sleeps give the event thread time to run the posted progress updates; an
			// interrupt during a sleep is handled the same way as a user cancel.
			Thread.sleep(5);

			boolean[] isColumnEligible = isColumnEligible(dependents);
			for (int k1 = 4; k1 < n; k1++) {
				if (isColumnEligible[k1]) {
					for (int k2 = 3; k2 < k1; k2++) {
						if (isColumnEligible[k2]) {
							for (int k3 = 2; k3 < k2; k3++) {
								if (isColumnEligible[k3]) {
									for (int k4 = 1; k4 < k3; k4++) {
										if (isColumnEligible[k4]) {
											ArrayList workingList = new ArrayList(
													5);

											Column dataColumn = (Column) dependents
													.get(0);
											workingList.add(0, dataColumn);

											Column descriptorColumn1 = (Column) dependents
													.get(k1);
											workingList.add(1,
													descriptorColumn1);

											Column descriptorColumn2 = (Column) dependents
													.get(k2);
											workingList.add(2,
													descriptorColumn2);

											Column descriptorColumn3 = (Column) dependents
													.get(k3);
											workingList.add(3,
													descriptorColumn3);

											Column descriptorColumn4 = (Column) dependents
													.get(k4);
											workingList.add(4,
													descriptorColumn4);

											if (calculateRegressionEquation(workingList) >= 0) {
												RegressionQuality regressionQuality = RegressionQuality
														.calculateRegressionQuality(
																workingList,
																m_coefficients,
																m_eligibleRows);

												if (1.0 - regressionQuality.rSquare < lowestError) {
													lowestError = 1.0 - regressionQuality.rSquare;
													for (int j = 0; j < n - 1; j++) {
														if (j == k1 - 1) {
															bestCoefficients[k1 - 1] = m_coefficients[0];
														} else if (j == k2 - 1) {
															bestCoefficients[k2 - 1] = m_coefficients[1];
														} else if (j == k3 - 1) {
															bestCoefficients[k3 - 1] = m_coefficients[2];
														} else if (j == k4 - 1) {
															bestCoefficients[k4 - 1] = m_coefficients[3];
														} else {
															bestCoefficients[j] = 0;
														}
													}
													bestCoefficients[n - 1] = m_coefficients[4];
												}
											}
										} // k4 eligible
									} // for k4
								} // k3 eligible
								// Progress and cancel are checked once per k3 value, so cancelling
								// takes effect only after the current inner k4 loop ends.
								if (System.currentTimeMillis() - 1000 > m_previousProgress) {
									done = (k1 - 1) * (k1 - 2) * (k1 - 3) * (k1 - 4)
											/ nReductionNumber
											+ (k2 - 1)
											* (k2 - 2)
											* (k2 - 3)
											/ 6
											+ (k3 - 1) * (k3 - 2) / 2 + (n);
									m_previousProgress = System.currentTimeMillis();
									final int prog = (100 * done) / toBeDone;
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											if (m_progMon != null) {
												m_progMon.setProgress(prog);
												if (m_progMon.isCanceled()) {
													m_cancelled = true;
												}
											}
										}
									});
								}
								Thread.sleep(5);

								if (m_cancelled) {
									throw new InterruptedException();
								}
							} // for k3
						} // k2 eligible
					} // for k2
				} // k1 eligible
			} // for k1
			m_coefficients = new double[dependents.size()];
			int m = dependents.size();
			for (int j = 0; j < m; j++) {
				m_coefficients[j] = bestCoefficients[j];

			}

		} catch (InterruptedException ex) {
			ex.printStackTrace();
			m_coefficients = null;

			return -1;
		}

		return 0;
	}

	/**
	 * Tries every set of five eligible descriptors with k1 > k2 > k3 > k4 > k5; reduced index 5 is
	 * the intercept.
	 */
	private int calculateBestQuintupleRegressionEquation(ArrayList dependents) {
		double lowestError = Double.MAX_VALUE;
		int n = dependents.size();
		double[] bestCoefficients = new double[n];
		int nReduceNumber = 120;
		try {
			// C(n−1, 5) sets. Example: n = 8 gives 3·4·5·6·7/120 = 21.
			int toBeDone = (n - 5) * (n - 4) * (n - 3) * (n - 2) * (n - 1)
					/ nReduceNumber;
			if (toBeDone == 0) {
				toBeDone = 1;
			}
			int done = 0;
			startupProgressMonitor();
			Thread.sleep(5);
			boolean[] isColumnEligible = isColumnEligible(dependents);
			for (int k1 = 5; k1 < n; k1++) {
				if (isColumnEligible[k1]) {
					for (int k2 = 4; k2 < k1; k2++) {
						if (isColumnEligible[k2]) {

							for (int k3 = 3; k3 < k2; k3++) {
								if (isColumnEligible[k3]) {

									for (int k4 = 2; k4 < k3; k4++) {
										if (isColumnEligible[k4]) {
											for (int k5 = 1; k5 < k4; k5++) {
												if (isColumnEligible[k5]) {
													ArrayList workingList = new ArrayList(
															6);
													Column dataColumn = (Column) dependents
															.get(0);

													workingList.add(0,
															dataColumn);
													Column descriptorColumn1 = (Column) dependents
															.get(k1);
													workingList.add(1,
															descriptorColumn1);
													Column descriptorColumn2 = (Column) dependents
															.get(k2);
													workingList.add(2,
															descriptorColumn2);
													Column descriptorColumn3 = (Column) dependents
															.get(k3);

													workingList.add(3,
															descriptorColumn3);
													Column descriptorColumn4 = (Column) dependents
															.get(k4);
													workingList.add(4,
															descriptorColumn4);
													Column descriptorColumn5 = (Column) dependents
															.get(k5);
													workingList.add(5,
															descriptorColumn5);

													if (calculateRegressionEquation(workingList) >= 0) {
														RegressionQuality regressionQuality = RegressionQuality
																.calculateRegressionQuality(
																		workingList,
																		m_coefficients,
																		m_eligibleRows);

														if (1.0 - regressionQuality.rSquare < lowestError) {
															lowestError = 1.0 - regressionQuality.rSquare;
															for (int j = 0; j < n - 1; j++) {
																if (j == k1 - 1) {
																	bestCoefficients[k1 - 1] = m_coefficients[0];
																} else if (j == k2 - 1) {
																	bestCoefficients[k2 - 1] = m_coefficients[1];
																} else if (j == k3 - 1) {
																	bestCoefficients[k3 - 1] = m_coefficients[2];
																} else if (j == k4 - 1) {
																	bestCoefficients[k4 - 1] = m_coefficients[3];
																} else if (j == k5 - 1) {
																	bestCoefficients[k5 - 1] = m_coefficients[4];
																} else {
																	bestCoefficients[j] = 0;
																}
															}
															bestCoefficients[n - 1] = m_coefficients[5];
														}
													}
												}

											} // k5
										}

									} // k4
								}

								// The done estimate adds a pair-count term in n rather than in k4,
								// so it is only a rough figure for the progress bar.
								if (System.currentTimeMillis() - 1000 > m_previousProgress) {
									done = (k1 - 1) * (k1 - 2) * (k1 - 3) * (k1 - 4)
											* (k1 - 5) / 120 + (k2 - 1) * (k2 - 2)
											* (k2 - 3) * (k2 - 4) / 24 + (k3 - 1)
											* (k3 - 2) * (k3 - 3) / 6 + (n - 1)
											* (n - 2) / 2 + (n);
									final int prog = (100 * done) / toBeDone;

									m_previousProgress = System.currentTimeMillis();
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											if (m_progMon != null) {
												m_progMon.setProgress(prog);
												if (m_progMon.isCanceled()) {
													m_cancelled = true;
												}
											}
										}
									});

								}

								Thread.sleep(5);

								if (m_cancelled) {
									throw new InterruptedException();
								}
							} // k3
						} // k2 eligible
					} // for k2
				} // k1 eligible
			} // for k1
			// As in the smaller searches, the best five slopes and the intercept land in their
			// original slots and every other slot stays zero.
			m_coefficients = new double[dependents.size()];
			int m = dependents.size();
			for (int j = 0; j < m; j++) {
				m_coefficients[j] = bestCoefficients[j];

			}

		} catch (InterruptedException ex) {

			ex.printStackTrace();
			m_coefficients = null;
			return -1;
		}
		return 0;
	}

	public DataType getDataType() {
		return DataType.FLOAT;
	}

	public boolean isNumeric() {
		return true;
	}

	public String getType() {
		return "regression";
	}

	/**
	 * Returns the live list, so changes made by the caller reach this column.
	 */
	public List getDependents() {
		return m_dependents;
	}

	public void insertCellAt(int row) {
		// Only descriptor columns (indexes 1 and up) get the inserted row here; the data column at
		// index 0 is left to whatever handles it.
		super.insertCellAt(row);

		if (this.m_dependents != null && m_dependents.size() > 1) {
			int n = this.m_dependents.size();

			for (int i = 1; i < n; i++) {
				Column dependentColumn = (Column) m_dependents.get(i);

				if (dependentColumn != null) {
					dependentColumn.insertCellAt(row);
				}
			}
		}
	}

	public void deleteCellAt(int row) {
		// As with insertion, the deletion is passed on to descriptor columns only, which keeps
		// their rows aligned with this column.
		super.deleteCellAt(row);

		if (this.m_dependents != null && m_dependents.size() > 1) {
			int n = this.m_dependents.size();

			for (int i = 1; i < n; i++) {
				Column dependentColumn = (Column) m_dependents.get(i);

				if (dependentColumn != null) {
					dependentColumn.deleteCellAt(row);
				}
			}
		}
	}

	/**
	 * Removes the rows after the specified row from this column and from its
	 * dependent columns.
	 */
	public void trimCellsAfter(int row) {
		// Removes indexes from size−1 down to row+1 in every dependent, the data column included,
		// and requires every entry to be non-null. Example: 10 cells and row 6 remove indexes 9, 8
		// and 7.
		super.trimCellsAfter(row);

		int n = m_dependents.size();
		for (int j = 0; j < n; j++) {
			Column column = (Column) m_dependents.get(j);
			CellListModel cells = column.m_cells;
			for (int i = cells.size(); --i > row;) {
				cells.remove(i);
			}
		}
	}

	/**
	 * Removes the rows before the specified row from this column and from its
	 * dependent columns.
	 */
	public void trimCellsBefore(int row) {
		// Removes indexes row−1 down to 0, highest first, so the remaining indexes stay valid
		// while removing; row 3 removes indexes 2, 1 and 0.
		for (int i = row; --i >= 0;) {
			m_cells.remove(i);
		}

		// The same leading rows are removed from each dependent, the data column included; every
		// entry must be non-null.
		int n = m_dependents.size();
		for (int j = 0; j < n; j++) {
			Column column = (Column) m_dependents.get(j);
			CellListModel cells = column.m_cells;
			for (int i = row; --i >= 0;) {
				cells.remove(i);
			}
		}

		super.trimCellsBefore(row);
	}

	/**
	 * Renumbers the cells of the dependent columns so that each cell's row
	 * index matches its position.
	 */
	void renumberCellsToMatchIndex() {
		// After this column is renumbered, each non-null cell of every dependent gets its list
		// position as its row index.
		super.renumberCellsToMatchIndex();
		int n = m_dependents.size();

		for (int j = 0; j < n; j++) {
			Column column = (Column) m_dependents.get(j);
			CellListModel cells = column.m_cells;
			for (int i = 0; i < cells.size(); i++) {
				Cell cell = cells.getCellAt(i);
				if (cell != null) {
					cell.setRowIndex(i);
				}
			}
		}
	}

	public ColumnStatistics getColumnStatistics() {
		// Created on first request and then reused for later calls.
		if (columnStatistics == null) {
			this.columnStatistics = new ColumnStatistics(this);
		}
		return columnStatistics;
	}

	/**
	 * <p>
	 * Description: replaces each dependent column by the column it is mapped
	 * to in the newColumns argument
	 * </p>
	 */
	public void reassignDependents(HashMap newColumns) {
		// A dependent that is missing from the map becomes null, and null entries stay null, so
		// the list keeps its length and coefficient alignment.
		int n = this.m_dependents.size();

		for (int i = 0; i < n; i++) {
			Column column = (Column) m_dependents.get(i);
			if (column != null) {
				Column newColumn = (Column) newColumns.get(column);
				m_dependents.set(i, newColumn);
			}
		}
	}

	public String getHeading(boolean quoteIfWhitespace) {
		// A heading the user set takes precedence; otherwise the heading is the procedure name
		// plus the parent column's header, for example "Best-Single-Regression (from Y)".
		if (userDefinedHeading != null) {
			return userDefinedHeading;
		} else {
			String heading = m_procedureName;

			Column parentColumn = getParentColumn();
			if (parentColumn != null) {
				heading += (" (from "
						+ parentColumn.getHeaderValue().toString() + ")");
			}
			return heading;
		}
	}
}
