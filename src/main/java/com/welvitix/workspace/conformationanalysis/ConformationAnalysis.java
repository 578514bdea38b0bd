package com.welvitix.workspace.conformationanalysis;

import com.welvitix.CACheException;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.window.ChemicalSampleClosedEvent;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceWindow;
import com.welvitix.workspace.conformationanalysis.actions.CAEditCopyAction;
import com.welvitix.workspace.conformationanalysis.menus.ConformationAnalysisMenuBar;

import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Window listing the energy minima of the map for one dependent, sorted by value ascending.
 * Selecting a single row moves the chemical sample to that minimum's axis position.
 */
public class ConformationAnalysis extends WorkspaceWindow implements Printable, ChemSampSharedContainerListener,
	ListSelectionListener {
    private static Logger m_log = LogManager.getLogger(ConformationAnalysis.class);

    // The menu bar
    protected ConformationAnalysisMenuBar m_menuBar;
    // Used for printing
    protected int m_maxNumPag;
    // The list of minima in terms of axis values
    private Vector m_minima = null;
    // The CACheMap used by this analysis
    private MapProcessor mapProcessor = null;
    // The table displaying the minima ordered by minima value
    private JTable m_table = null;
    // The current selected row
    private int m_currentSelectedRow = -1;

    /**
     * Used to specify which mode of limiting data will be used (none, percentage, value or count)
     */
    public enum Limit {
	NONE, PERCENT, VALUE, COUNT
    };

    /**
     * The mode to be used to limit the displayed list.
     */
    private Limit m_limitMode = Limit.NONE;

    /**
     * The dependent to which this analysis applies
     */
    private int m_analyzedDependent = 0;

    /**
     * When the list is limited by percentage only that percentage will be displayed.
     */
    private float m_percentDisplayed = 50;

    /**
     * When the list is limited by a value only those values below this cutoff are displayed.
     */
    private double m_maximumValue = 10;

    /**
     * When the list is limited by the lowest count only the values up to this count are displayed.
     */
    private int m_lowestCount = 10;

    private JScrollPane m_scrollpane = null;

    public ConformationAnalysis(ChemSampSharedContainer chemSampCont, PartRef windowViewPartRef,
	    boolean resizeable, boolean closeable,
	    boolean maximizable, boolean iconifiable, MapProcessor mapProcessor) {
	super(null, chemSampCont, resizeable, closeable, maximizable,
		iconifiable);
	setWindowPartRef(windowViewPartRef);
	setChemSampSharedContainer(chemSampCont);
	// Chemical Sample listens for changes so it knows when to close.
	getChemSampSharedContainer().addChemSampSharedContainerListener(this);
	// Must be assigned before init() below, which finds the minima through it.
	this.mapProcessor = mapProcessor;
	init();
    }

    /**
     * Initializes the components of this window
     */
    public void init() {
	// Setup the menu bar
	CreateMenuBar();

	// Unused code for setting the window icon
	ImageIcon icon = null;
	icon = new ImageIcon("frameIcon.jpg");

	// A sample without a map has no minima to list, so construction fails here with
	// CACheException.
	if (!getChemSampSharedContainer().hasMap()) {
	    throw new CACheException("Cannot open conformational analysis on chemical sample with no map");
	}

	// Minima must be found before the table is built from them.
	analyzeConformation();
	redisplayAnalysis();
    }

    /**
     * Creates the menu for this window
     */
    public void CreateMenuBar() {
	m_menuBar = new ConformationAnalysisMenuBar(Workspace.getInstance().getMainFrame());
    }

    /**
     * NOT IMPLEMENTED
     */
    public void printPreview() {

    }

    /**
     * NOT IMPLEMENTED
     */
    public void printSetup() {

    }

    public void printData() {
	try {
	    PrinterJob prnJob = PrinterJob.getPrinterJob();
	    prnJob.setPrintable(this);
	    // Cancelling the print dialog ends printing quietly, without an error.
	    if (!prnJob.printDialog()) {
		return;
	    }
	    m_maxNumPag = 1;
	    prnJob.print();
	} catch (PrinterException e) {
	    e.printStackTrace();
	    m_log.error("Printing error: " + e.toString());
	}

    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
	return 0;
    }

    public void sampleChanged(ChemSampModifiedEvent e) {
	// Only the close event matters: the listener is removed from the closing container. All other
	// changes are ignored.
	if (e instanceof ChemicalSampleClosedEvent) {
	    ChemSampSharedContainer csc = (ChemSampSharedContainer) e.getSource();
	    csc.removeChemSampSharedContainerListener(this);
	    return;
	}
    }

    public void windowClosing(WindowEvent event) {
	m_log.trace("windowClosing --> Start");
	// Removes this window's part from the chemical sample, then stops listening to its container.
	getChemSampSharedContainer().getChemicalSample().delete(getWindowPartRef());
	getChemSampSharedContainer().removeChemSampSharedContainerListener(this);
	m_log.trace("windowClosing --> End");
    }

    private void analyzeConformation() {
	m_minima = mapProcessor.findMinima(getAnalyzedDependent());
    }

    public void valueChanged(ListSelectionEvent e) {
	// Events sent while the selection is still adjusting are skipped, so only the final selection
	// is acted on.
	if (e.getValueIsAdjusting()) {
	    return;
	}

	ListSelectionModel lsm = (ListSelectionModel) e.getSource();
	if (!lsm.isSelectionEmpty()) {
	    // A multi-row selection changes nothing. Only a single selected row moves the sample and
	    // the marker.
	    if (lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex()) {
		int newSelectedRow = lsm.getMinSelectionIndex();
		// find the map position of the conformation(minima) selected
		int[] selectedAxisValues = (int[]) m_minima.elementAt(newSelectedRow);
		// The row index equals the m_minima index because redisplayAnalysis reorders m_minima to
		// match the table.
		mapProcessor.updateChemicalSampleForMapPosition(selectedAxisValues, false);
		getChemSampSharedContainer().getChemicalSample().fireAllTablesDataChanged();

		// Clears the previous marker so at most one row shows "*".
		if (m_currentSelectedRow != -1) {
		    m_table.setValueAt("", m_currentSelectedRow, 0);
		}
		m_table.setValueAt("*", newSelectedRow, 0);
		m_currentSelectedRow = newSelectedRow;
	    }
	}

    }

    /**
     * Copies data to the clipboard
     */
    public void copyToClipboard() {
	// Writes a header and then one tab-separated line per selected row, each with a trailing tab,
	// for example "*\t1\t-12.5\t\n".
	Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
	StringBuffer buffer = new StringBuffer();
	buffer.append("Marker");
	buffer.append("\t");
	buffer.append("Rank");
	buffer.append("\t");
	buffer.append("Energy");
	buffer.append("\t");
	buffer.append("\n");

	Float dependentValue;
	Iterator i = m_minima.iterator();
	int rank = 1;
	while (i.hasNext()) {
	    dependentValue = (float) mapProcessor.valueAtPosition((int[]) i.next(), getAnalyzedDependent());
	    // Rows follow m_minima order, so rank - 1 is the table row. Minima cut from the table are
	    // never selected and are skipped.
	    if (m_table.isRowSelected(rank - 1)) {
		if (rank - 1 == m_currentSelectedRow) {
		    buffer.append("*");
		} else {
		    buffer.append("");
		}
		buffer.append("\t");
		buffer.append(rank);
		buffer.append("\t");
		buffer.append(dependentValue);
		buffer.append("\t");
		buffer.append("\n");
	    }
	    rank++;
	}
	String tabData = buffer.toString();
	Transferable tabbedTransferable = new StringSelection(tabData);
	// The Workspace instance is passed as the ClipboardOwner.
	clipBoard.setContents(tabbedTransferable, Workspace.getInstance());
    }

    /**
     * @return Returns the cacheMap.
     */
    public MapProcessor getCACheMap() {
	return mapProcessor;
    }

    /**
     * Sorts minima by value ascending, applies the limit mode and builds the table. Each call
     * creates a new table and scroll pane, which replace the previous ones in the window.
     */
    public void redisplayAnalysis() {
	// table model data sets
	Vector<String> headerData = new Vector<String>();
	headerData.add("Marker");
	headerData.add("Rank");
	MapDependent dep = mapProcessor.getGraphableDependent(getAnalyzedDependent());
	headerData.add(dep.getDependentVariableName() + " (" + dep.getUnit(false) + ")");
	float energy;

	// Parallel lists used for sorting
	// s, dependentValue
	// sortedMinima, position (index [])
	Vector<Float> s = new Vector<Float>();
	Vector<int[]> sortedMinima = new Vector<int[]>();

	for (int i = 0; i < m_minima.size(); i++) {
	    int[] minimaAxisValues = (int[]) m_minima.get(i);
	    energy = (float) mapProcessor.valueAtPosition(minimaAxisValues, getAnalyzedDependent());
	    // Inserted after any equal values, so minima with equal values are all kept.
	    int pos = 0;
	    while (pos < s.size() && s.get(pos).compareTo(energy) <= 0) {
		pos++;
	    }
	    s.add(pos, energy);
	    sortedMinima.add(pos, minimaAxisValues);
	}
	Vector tableData = new Vector();

	// update vector minima
	m_minima = sortedMinima;

	Iterator<Float> i = s.iterator();
	Float dependentValue2;
	int rank = 1;
	while (i.hasNext()) {
	    dependentValue2 = i.next();
	    if (m_limitMode == Limit.PERCENT) {
		// The cutoff is count times percent / 100, and a row stops when rank exceeds it.
		// With 10 minima at 50% the cutoff is 5.0, so ranks 1 to 5 are shown. The lowest
		// minimum is always shown.
		if (rank > 1 && rank > s.size() * (m_percentDisplayed / 100)) {
		    break;
		}
	    } else if (m_limitMode == Limit.VALUE) {
		// Values ascend, so the first value above the cutoff ends the list.
		if (dependentValue2.doubleValue() > m_maximumValue) {
		    break;
		}
	    } else if (m_limitMode == Limit.COUNT) {
		// Shows exactly m_lowestCount rows, or fewer if there are fewer minima.
		if (rank > m_lowestCount) {
		    break;
		}
	    }
	    Vector rowData = new Vector();
	    rowData.add("");
	    rowData.add(rank++);
	    rowData.add(dependentValue2);
	    tableData.add(rowData);
	}

	// Create the table to display the data
	m_table = new JTable();
	// Bind a keystroke (meta c) to the copy operation
	m_table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_MASK), "Copy");
	m_table.getActionMap().put(
		"Copy",
		new CAEditCopyAction(this, "EDIT_COPY", "Copy.png", null,
			"EDIT_COPY_TOOLTIP", 'C'));
		
	// Link the data to the table and insure that values cannot the changed
	m_table.setModel(new DefaultTableModel(tableData, headerData) {
	    public boolean isCellEditable(int row, int column) {
		return false;
	    }
	});

	// Select the first line
	m_currentSelectedRow = -1;
	ListSelectionModel rowSM = m_table.getSelectionModel();
	// The listener is attached before the first row is selected, so that selection moves the
	// sample to the lowest minimum.
	rowSM.addListSelectionListener(this);

	rowSM.addSelectionInterval(0, 0);
	// The new scroll pane takes the place of the previous one in the window.
	if (m_scrollpane != null) {
	    getContentPane().remove(m_scrollpane);
	}
	m_scrollpane = new JScrollPane(m_table);
	getContentPane().add(m_scrollpane);
	revalidate();
    }

    /**
     * @return Returns the m_limitMode.
     */
    public Limit getLimitMode() {
	return m_limitMode;
    }

    /**
     * @param m_limitMode
     *            The m_limitMode to set.
     */
    public void setLimitMode(Limit m_limitMode) {
	this.m_limitMode = m_limitMode;
    }

    /**
     * @return Returns the m_analyzedDependent.
     */
    public int getAnalyzedDependent() {
	return m_analyzedDependent;
    }

    /**
     * @param m_analyzedDependent
     *            The m_analyzedDependent to set.
     */
    public void setAnalyzedDependent(int m_analyzedDependent) {
	this.m_analyzedDependent = m_analyzedDependent;
    }

    /**
     * @return Returns the m_percentDisplayed.
     */
    public float getPercentDisplayed() {
	return m_percentDisplayed;
    }

    /**
     * @param m_percentDisplayed
     *            The m_percentDisplayed to set.
     */
    public void setPercentDisplayed(float m_percentDisplayed) {
	this.m_percentDisplayed = m_percentDisplayed;
    }

    /**
     * @return Returns the m_maximumValue.
     */
    public double getMaximumValue() {
	return m_maximumValue;
    }

    /**
     * @param m_maximumValue
     *            The m_maximumValue to set.
     */
    public void setMaximumValue(double m_maximumValue) {
	this.m_maximumValue = m_maximumValue;
    }

    /**
     * @return Returns the m_lowestCount.
     */
    public int getLowestCount() {
	return m_lowestCount;
    }

    /**
     * @param m_lowestCount
     *            The m_lowestCount to set.
     */
    public void setLowestCount(int m_lowestCount) {
	this.m_lowestCount = m_lowestCount;
    }

    /**
     * Re-finds the minima with the current dependent and limit settings. The setters above do not
     * refresh the table themselves.
     */
    public void reAnalyze() {
	analyzeConformation();
	redisplayAnalysis();
    }

   
}
