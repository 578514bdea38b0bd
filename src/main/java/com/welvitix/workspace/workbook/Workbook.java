package com.welvitix.workspace.workbook;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.dialog.PrintPreview;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.window.ChemicalSampleClosedEvent;
import com.welvitix.window.ChemicalSampleSwapEvent;
import com.welvitix.window.SamplePartCreatedEvent;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceWindow;
import com.welvitix.workspace.menus.WindowMenu;
import com.welvitix.workspace.workbook.menus.WorkbookMenuBar;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Workbook is used to set up the table window view in an independent window.
 */

public class Workbook extends WorkspaceWindow implements Printable,
		ChemSampSharedContainerListener {

	private WorkbookMenuBar m_menuBar;

	private Workspace m_ws;

	private WindowMenu m_windowMenu;

	protected int m_pageCount = 1;

	private JTable[] m_tables;

	private JTabbedPane m_tabbedPanes;

	private static Logger m_log = LogManager.getLogger(Workbook.class);

	// list order of known parts to put them at start of workbook, in order
	// listed here.

	private static String[] wellKnownSampleParts = { "notes", "atom", "bond",
			"orbital", "molgroup", "crystal", "calculation_history",
			"atom_dist", "bond_angle", "dihedral", "improper_torsion",
			"superposition", "superposition_group", "vibrational_level",
			"electronic_state", "mol_orbital", "sto_basis_fxn",
			"gto_basis_fxn", "graphics_files", "thermodynamic_info", "orbital",
			"element", "sample_state", "connector", "energy_hessian" };

	private static HashMap wellKnownSamplePartOrder;

	private boolean m_viewSelectionOnly;

	private volatile PageFormat m_pf;

	private int[] m_columnWidths;

	private int m_currentColumn = 0;

	private int m_lastPageIndex = -1;

	private int m_pageWidth;

	private int m_pageHeight;

	private ArrayList m_columnList;

	private boolean m_pageInfoCalculated = false;

	private int m_rowsPerPage;

	private int m_rowPages;

	private int m_rowPageIndex = 0;

	private Font m_font;

	private int m_verticalPosition;

	private int m_maxHeight = 0;

	private int m_hMargin = 0;

	private int m_vMargin = 0;

	private boolean m_editPropertyValues = false;

	/**
	 * Constructor
	 * 
	 * @param aChemSamp
	 *            - chem samp shared container
	 * @param windowViewPartRef
	 *            - window view part ref
	 * @param resizeable
	 *            - window is resizeable (can be sized and moved)
	 * @param closeable
	 *            - window can be closed
	 * @param maximizable
	 * @param iconifiable
	 * @param p_ws
	 * 
	 * 
	 */
	public Workbook(ChemSampSharedContainer aChemSamp, PartRef windowViewPartRef, boolean resizeable,
			boolean closeable, boolean maximizable, boolean iconifiable, Workspace p_ws) {

		super(null, aChemSamp, resizeable, closeable, maximizable, iconifiable);

		setWindowPartRef(windowViewPartRef);

		// Built once and shared by every Workbook; maps a part name to its position in
		// wellKnownSampleParts. A name listed twice keeps its later index.
		if (wellKnownSamplePartOrder == null) {

			wellKnownSamplePartOrder = new HashMap(30);

			for (int i = 0; i < wellKnownSampleParts.length; i++) {
				wellKnownSamplePartOrder.put(
						wellKnownSampleParts[i],
						Integer.valueOf(i));
			}
		}

		this.setChemSampSharedContainer(aChemSamp);
		this.getChemSampSharedContainer().addChemSampSharedContainerListener(this);
		ChemicalSample sample = aChemSamp.getChemicalSample();
		m_ws = p_ws;

			// The default page format is fetched on a separate thread, so m_pf stays null until
			// that thread has finished, unless printData, printPreview or printSetup fetches it first.
			Thread t = new Thread(new Runnable() {

				public void run() {
					getPageFormat();
				}
			});
		
			t.start();

		m_menuBar = new WorkbookMenuBar(this);
		m_menuBar.getToolBar().setFloatable(false);

		m_tabbedPanes = new JTabbedPane();

		m_tabbedPanes.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		m_tabbedPanes.setTabPlacement(JTabbedPane.BOTTOM);

		buildSamplePartSheets(sample);

	}

	/**
	 * Destroys the sheets.
	 * 
	 * 
	 */
	private void destroyTables() {

		// Slots are set to null but the array keeps its length, so a table index still matches its
		// tab index until the sheets are rebuilt.
		if (m_tables != null) {

			for (int i = 0; i < m_tables.length; i++) {

				if (m_tables[i] != null) {

					if (m_tables[i] instanceof SamplePartSheet) {
						((SamplePartSheet) m_tables[i]).destroy();
					}

					m_tables[i] = null;
				}
			}
		}
	}

	/**
	 * Builds the sheets: the well known sample parts first, in the listed
	 * order, then the remaining sample parts, then a contents tab.
	 * 
	 * 
	 * @param sample
	 *            - chemical sample whose parts will be displayed.
	 *            
	 */
	private void buildSamplePartSheets(ChemicalSample sample) {

		// Builds one tab per shown part plus a final contents tab. Tabs and m_tables slots are
		// filled in the same order, so the selected tab index is also the index into m_tables.
		Object[] samplePartNames = sample.getObjectClassKeys();

		destroyTables();

		// One slot more than the number of parts, for the contents table. Parts that are not shown
		// leave their trailing slots null.
		m_tables = new JTable[samplePartNames.length + 1];

		// Name lookup for the first pass, which walks the fixed well known order rather than the
		// sample's own key order.
		HashMap samplePartNamesHash = new HashMap(40);

		for (int i = 0; i < samplePartNames.length; i++) {
			samplePartNamesHash.put(samplePartNames[i], Integer
					.valueOf(i));
		}

		int currentTab = 0;

		JPanel aTab = null;

		SamplePart currentPart = null;

		// Contruct the well known sample parts first.

		for (int i = 0; i < wellKnownSampleParts.length; i++) {

			if (samplePartNamesHash.containsKey(wellKnownSampleParts[i])) {

				try {
					currentPart = sample
							.getSamplePart(wellKnownSampleParts[i]);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if ((currentPart != null)
						&& DataDictionary.showSystemPart(currentPart.getID())) {

					m_tables[currentTab] = newTable(currentPart);

					aTab = newTablePanel((SamplePartSheet) m_tables[currentTab]);

					m_tabbedPanes.addTab(ResourceManager
							.getResource("object_class_"
									+ m_tables[currentTab].getName()), aTab);

					currentTab++;
				}
			}
		}

		// Construct unknown sample parts second.

		for (int i = 0; i < samplePartNames.length; i++) {

			// Well known parts were handled in the first pass and are skipped here.
			if (wellKnownSamplePartOrder
					.containsKey(samplePartNames[i])) {

			} else {

				try {

					currentPart = sample
							.getSamplePart((String) samplePartNames[i]);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if ((currentPart != null)
						&& DataDictionary.showSystemPart(currentPart.getID())) {

					m_tables[currentTab] = newTable(currentPart);

					aTab = newTablePanel((SamplePartSheet) m_tables[currentTab]);

					m_tabbedPanes.addTab(ResourceManager
							.getResource("object_class_"
									+ m_tables[currentTab].getName()), aTab);

					currentTab++;
				}
			}
		}

		// now add last tab, contents, which shows samplepart/description table.

		m_tables[currentTab] = new ChemicalSampleColumns(ChemSampSharedContainer.getChemicalSample(getChemSampSharedContainer()));

		aTab = newChemicalSamplePanel((ChemicalSampleColumns) m_tables[currentTab]);

		m_tabbedPanes.addTab(ResourceManager.getResource("Contents"), aTab);
	}

	/**
	 * Toggles the edit property values boolean
	 * 
	 * 
	 */

	public void toggleEditPropertyValues() {

		m_editPropertyValues = !m_editPropertyValues;
	}

	/**
	 * Returns boolean rep of whether property values in table are editable
	 * 
	 * @return boolean
	 * 
	 */
	public boolean isEditPropertyValues() {
		return m_editPropertyValues;
	}

	/**
	 * Sets whether the property values are editable.
	 * 
	 * @param val
	 *            - alter editable value
	 *            
	 */
	public void setEditPropertyValues(boolean val) {

		m_editPropertyValues = val;
	}

	/**
	 * Returns SamplePartSheet to be used for tab panes.
	 * 
	 * @param samplePartTable
	 *            - the sample part to show
	 * @return SamplePartSheet
	 * 
	 */
	private SamplePartSheet newTable(SamplePart samplePartTable) {
        return null;
	}

	/**
	 * Returns panel for tabs in the tab pane. Places scroll pane on the
	 * panel, and returns panel.
	 * 
	 * @param aTable
	 *            - this table
	 * @return JPanel
	 * 
	 */
	private JPanel newTablePanel(SamplePartSheet aTable) {

		aTable.getTableHeader();

		JPanel aTab = new JPanel();

		JScrollPane aScrollPane = aTable.getScrollPane();

		aTab.add(aScrollPane, "Center");

		GridLayout layout = new GridLayout();

		aTab.setLayout(layout);

		aTab.setToolTipText("Information about atoms");

		return aTab;
	}

	/**
	 * Returns panel for tabs in the tab pane. Places scroll pane on the
	 * panel, and returns panel.
	 * 
	 * @param aTable
	 *            - this table
	 * @return JPanel
	 * 
	 */
	private JPanel newChemicalSamplePanel(ChemicalSampleColumns aTable) {

		aTable.getTableHeader();

		JPanel aTab = new JPanel();

		JScrollPane aScrollPane = aTable.getScrollPane();

		aTab.add(aScrollPane, "Center");

		GridLayout layout = new GridLayout();

		aTab.setLayout(layout);

		aTab.setToolTipText("Information about atoms");

		return aTab;
	}

	/**
	 * Returns workspace
	 * 
	 * 
	 * @return Workspace
	 * 
	 */
	public Workspace getWorkspace() {

		return m_ws;
	}

	/**
	 * When the window is closed, removes the window part from the sample,
	 * stops listening to the sample and releases resources.
	 * 
	 * 
	 * @param event
	 *            - windows event
	 *            
	 */
	public void windowClosed(WindowEvent event) {
		
		// Remove the window part from the sample and stop listening before the fields below are
		// cleared.
		if (getChemSampSharedContainer() != null)  {
			
			ChemicalSample chemicalSample = ChemSampSharedContainer.getChemicalSample(getChemSampSharedContainer());
			if (chemicalSample != null)  {
				
				chemicalSample.delete(getWindowPartRef());
			}			
			getChemSampSharedContainer().removeChemSampSharedContainerListener(this);
		}

		destroyTables();
		m_ws = null;
		m_tabbedPanes = null;
		m_statusLine = null;
		m_pf = null;

		m_menuBar.destroy();
		m_menuBar = null;
		m_font = null;
		m_columnWidths = null;
		if (m_columnList != null) {
			m_columnList.clear();
		}
		m_columnList = null;

	}

	/**
	 * Logs the window closing.
	 * 
	 * 
	 * @param event
	 *            - windows event
	 *            
	 */
	public void windowClosing(WindowEvent event) {

		m_log.trace("windowClosing --> Start");
		m_log.trace("windowClosing --> End");

	}

	/**
	 * Preview, provide print preview to user.
	 * 
	 */

	public void printPreview() {

		// The new thread captures this reference. The preview gets m_pf as it is when the thread
		// runs.
		final Workbook wb = this;

		Thread runner = new Thread() {
			public void run() {
				new PrintPreview(wb, "preview", getPageFormat());
			}
		};
		runner.start();

	}

	/**
	 * Print data in table.
	 * 
	 */

	public void printData() {
		try {

			PrinterJob prnJob = PrinterJob.getPrinterJob();

			prnJob.setPrintable(this, getPageFormat());

			// If the user cancels the dialog, nothing is printed and the page state is left
			// unchanged.
			if (prnJob.printDialog() == false) {
				return;
			}
			// Reset so that print() goes on until getPageInfo replaces this with the real page
			// count.
			m_pageCount = 1;
			prnJob.print();

		} catch (PrinterException e) {
			e.printStackTrace();
			m_log.error("Printing error: " + e.toString());
		}
	}

	/**
	 * Set up the page before printing.
	 * 
	 */

	public void printSetup() {
		PrinterJob printerJob = PrinterJob.getPrinterJob();

		m_pf = printerJob.pageDialog(getPageFormat());

	}

	private synchronized PageFormat getPageFormat() {
		if (m_pf == null) {
			m_pf = PrinterJob.getPrinterJob().defaultPage();
		}
		return m_pf;
	}

	/**
	 * Prints the pages of the selected table.
	 * 
	 * @param g
	 *            - The context into which the page is to be drawn
	 * @param pageFormat
	 *            - The size and orientation of the page being drawn.
	 * @param pageIndex
	 *            - The zero based index of the page to be drawn
	 * @return int - PAGE_EXISTS or NO_SUCH_PAGE
	 * 
	 */

	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		// Prints whichever tab is selected when the printing system calls this method.
		int i = m_tabbedPanes.getSelectedIndex();
		SamplePartSheet samplePartSheet = (SamplePartSheet) m_tables[i];
		JTable currentTable = samplePartSheet.getSamplePropertiesTable();

		// Cached from the first table printed and kept for later jobs. It is cleared only when the
		// window closes.
		if (m_font == null) {
			m_font = currentTable.getFont();
		}

		// Layout is computed once per job. It is recalculated after the reset below.
		if (!m_pageInfoCalculated) {
			getPageInfo(currentTable, g, pageFormat);
		}
		// Exit when pageIndex runs out of bounds:

		if (pageIndex >= m_pageCount) {

			m_pageInfoCalculated = false;
			m_pageCount = 0;
			m_currentColumn = 0;
			m_lastPageIndex = -1;
			m_columnWidths = null;
			m_columnList = new ArrayList();
			return Printable.NO_SUCH_PAGE;
		}
		printPage(currentTable, g, pageIndex, pageFormat);
		return Printable.PAGE_EXISTS;
	}

	/**
	 * Print a page in the table. The first call for a page index only
	 * records it; the page is drawn when the same index is requested again.
	 * 
	 * @param currentTable
	 *            - the current table
	 * @param g
	 *            - The context into which the page is to be drawn
	 * @param pageIndex
	 *            - The zero based index of the page to be drawn
	 * @param pageFormat
	 *            - The size and orientation of the page being drawn.
	 * 
	 */

	private void printPage(JTable currentTable, Graphics g, int pageIndex,
			PageFormat pageFormat) {

		// The printing system may ask for the same page index more than once. The first call for
		// an index draws nothing and only records it; the repeat call draws the page. This way the
		// row and column cursors below advance once per page.
		if (m_lastPageIndex != pageIndex) {
			m_lastPageIndex = pageIndex;
			m_log.debug("ignoring a duplicate page index");
			return;
		}

		m_lastPageIndex = pageIndex;

		g.translate((int) (pageFormat.getImageableX()), (int) (pageFormat
				.getImageableY()));
		// Every page starts again at the top margin.
		m_verticalPosition = m_vMargin;

		g.setFont(m_font);
		g.setColor(Color.black);

		FontMetrics fm = g.getFontMetrics();
		int h = fm.getAscent();

		m_verticalPosition += h;

		ChemicalSample chemicalSample = ChemSampSharedContainer.getChemicalSample(getChemSampSharedContainer());

		if (chemicalSample != null) {
			g.drawString(
					StringUtils
							.capitalize(m_tables[m_tabbedPanes
									.getSelectedIndex()].getName())
							+ " table from " + chemicalSample.getPath(),
					m_hMargin, m_verticalPosition);
		}
		// Leaves a 40 point gap between the title and the column header.
		m_verticalPosition += 40;
		h = fm.getHeight();

		// Get bounds for each column. Get page bounds, finding best way to
		// slice up the table into area = # rows * colum width
		// where each area <= pageWidth * pageHeight.
		// This will result in several pages per row in table,
		// based on startRow of current page.

		int startRow;
		int endRow;
		int startColIndex = m_currentColumn;
		// Pages run through all row slices of one column group before the next group starts. For
		// example, with m_rowPages = 3, pages 0 to 2 are column group 0 and pages 3 to 5 are group
		// 1.
		int columnPage = (int) Math.floor(pageIndex / m_rowPages);

		int colCount = ((Integer) m_columnList.get(columnPage)).intValue();

		// draw horizontal line across page

		g.drawLine(m_hMargin, m_verticalPosition - (h + 5), m_pageWidth
				- m_hMargin, m_verticalPosition - (h + 5));

		for (int i = 0; i < colCount; i++) {
			TableColumn tc = currentTable.getColumnModel().getColumn(
					m_currentColumn);
			String title = (String) tc.getIdentifier();

			// m_columnWidths holds each column's x start, not its width. Headers wrap within the
			// column width. m_maxHeight only grows, so the header band uses the tallest header
			// seen so far.
			int height = drawWrappedText(title, (Graphics2D) g,
					m_columnWidths[m_currentColumn],getTableColumn(m_currentColumn).getWidth());

			if (height > m_maxHeight) {
				m_maxHeight = height;
			}

			m_currentColumn++;
		}

		// now draw another horizontal line, below header row.

		m_verticalPosition += m_maxHeight + 5;

		g.drawLine(m_hMargin, m_verticalPosition, m_pageWidth - m_hMargin,
				m_verticalPosition);

		m_verticalPosition += 5;

		// Restores the group's first column before the data rows are drawn.
		m_currentColumn = startColIndex;

		fm = g.getFontMetrics();
		// For example, with 43 rows per page and m_rowPageIndex = 2, rows 86 to 128 are drawn, cut
		// off at the table's row count.
		startRow = m_rowPageIndex * m_rowsPerPage;
		endRow = Math.min(currentTable.getRowCount(), startRow + m_rowsPerPage);

		for (int nRow = startRow; nRow < endRow; nRow++) {
			m_verticalPosition += h;

			for (int i = 0; i < colCount; i++) {
				Object obj = currentTable.getValueAt(nRow, m_currentColumn);
				String str = "";

				if (obj != null) {
					str = obj.toString();
				}

				g.setColor(Color.black);

				if (str.length() > 0) {

					// The alignment comes from the column's renderer. Any value other than CENTER,
					// LEADING, LEFT or RIGHT draws nothing for that cell.
					switch (getColumnAlignment(m_currentColumn)) {

					case JLabel.CENTER:
						renderCenterJustified(str, (Graphics2D) g,
								m_columnWidths[m_currentColumn], getTableColumn(m_currentColumn).getWidth());
						break;
					case JLabel.LEADING:
					case JLabel.LEFT:
						renderLeftJustified(str, (Graphics2D) g,
								m_columnWidths[m_currentColumn], getTableColumn(m_currentColumn).getWidth());
						break;
					case JLabel.RIGHT:
						renderRightJustified(str, (Graphics2D) g,
								m_columnWidths[m_currentColumn], getTableColumn(m_currentColumn).getWidth());
						break;
					}
				} else {

					g
							.drawString(str, m_columnWidths[m_currentColumn],
									m_verticalPosition);
				}

				m_currentColumn++;
			}
			m_currentColumn = startColIndex;

		}

		// After the last row slice of a column group, move on to the next group and restart at row
		// slice 0. With m_rowPages = 3, this happens after page indices 2, 5, and so on.
		m_rowPageIndex++;

		if (((pageIndex + 1) % m_rowPages) == 0) {

			m_currentColumn = startColIndex + colCount;
			m_rowPageIndex = 0;
		}
	}

	/**
	 * Asks the renderer for its component, using a null value and row 0, and reads its horizontal
	 * alignment. The renderer must return a JLabel, otherwise the cast fails.
	 */
	private int getColumnAlignment(int colIndex) {
		int i = m_tabbedPanes.getSelectedIndex();
		SamplePartSheet table = (SamplePartSheet) m_tables[i];
		TableColumn column = table.getColumn(colIndex);
		TableCellRenderer tcr = column.getCellRenderer();

		JLabel renderer = (JLabel) tcr.getTableCellRendererComponent(
				table.getSamplePropertiesTable(), null, false, false, 0,
				colIndex);
		return renderer.getHorizontalAlignment();
	}
	
	private TableColumn getTableColumn(int colIndex) {
		int i = m_tabbedPanes.getSelectedIndex();
		SamplePartSheet table = (SamplePartSheet) m_tables[i];
		return table.getColumn(colIndex);
	}

	/**
	 * Center justify the value
	 * 
	 * @param val
	 *            - the text value
	 * @param g
	 *            - the graphics
	 * @param start
	 *            - start
	 * @param width
	 *            - width
	 *            
	 */
	private void renderCenterJustified(String val, Graphics2D g, int start, int width) {
		// The pen starts one line height above m_verticalPosition; adding the ascent puts the
		// baseline there.
		FontMetrics fontMetrics = g.getFontMetrics(m_font);
		int height = fontMetrics.getHeight();
		Point2D.Double pen = new Point2D.Double(start, m_verticalPosition - height);
		TextLayout layout = 
			new TextLayout(val, m_font, new FontRenderContext(null, false, false));
		pen.y += layout.getAscent();
		// Centred in the cell: start 100, width 80 and advance 30 give x = 100 + 40 - 15 = 125.
		float layoutX = (float)(pen.x + (width/2)) - layout.getAdvance()/2.0f;
		layout.draw(g, layoutX, (float) pen.y);
		pen.y += layout.getDescent() + layout.getLeading();
	}
	
	/**
	 * Right justify the value
	 * 
	 * @param val
	 *            - the text value
	 * @param g
	 *            - the graphics
	 * @param start
	 *            - start
	 * @param width
	 *            - width
	 *            
	 */
	private void renderRightJustified(String val, Graphics2D g, int start, int width) {
		FontMetrics fontMetrics = g.getFontMetrics(m_font);
		int height = fontMetrics.getHeight();
		Point2D.Double pen = new Point2D.Double(start, m_verticalPosition - height);
		TextLayout layout = 
			new TextLayout(val, m_font, new FontRenderContext(null, false, false));
		pen.y += layout.getAscent();
		// Right aligned: start 100, width 80 and advance 30 give x = 150.
		float layoutX = (float)(pen.x + width) - layout.getAdvance();
		layout.draw(g, layoutX, (float) pen.y);
		pen.y += layout.getDescent() + layout.getLeading();
	}
	
	/**
	 * Left justify the value
	 * 
	 * @param val
	 *            - the text value
	 * @param g
	 *            - the graphics
	 * @param start
	 *            - start
	 * @param width
	 *            - width
	 *            
	 */

	private void renderLeftJustified(String val, Graphics2D g, int start, int width) {
		FontMetrics fontMetrics = g.getFontMetrics(m_font);
		int height = fontMetrics.getHeight();
		Point2D.Double pen = new Point2D.Double(start, m_verticalPosition - height);
		TextLayout layout = 
			new TextLayout(val, m_font, new FontRenderContext(null, false, false));
		pen.y += layout.getAscent();
		layout.draw(g, (float)pen.x, (float)pen.y);
		pen.y += layout.getDescent() + layout.getLeading();
	}
	
	/**
	 * Wordwrap the text value
	 * 
	 * @param val
	 *            - the text value
	 * @param g
	 *            - the graphics
	 * @param start
	 *            - start
	 * @param width
	 *            - width
	 * @return height taken by the wrapped text
	 *            
	 */
	private int drawWrappedText(String val, Graphics2D g, int start, int width) {
	    // Breaks the text into lines no wider than width and centres each one. m_verticalPosition
	    // is not changed here.
	    FontMetrics fontMetrics = g.getFontMetrics(m_font);
	    int height = fontMetrics.getHeight();
	    Point2D.Double pen = new Point2D.Double(start, m_verticalPosition - height);
	    AttributedString text = new AttributedString(val);
	    text.addAttribute(TextAttribute.FONT, m_font);
	    LineBreakMeasurer lineBreaker = new LineBreakMeasurer(
	        text.getIterator(), 
	        new FontRenderContext(null, true, true));
	    TextLayout layout;
	    while((layout = lineBreaker.nextLayout(width)) != null) {
	        pen.y += layout.getAscent();
	        float layoutX = (float)(pen.x + (width/2)) - layout.getAdvance()/2.0f;
	        layout.draw(g, layoutX, (float)pen.y);
	        pen.y += layout.getDescent() + layout.getLeading();
	    }
		// Height beyond the first line. One line gives about 0, and three 12 point lines give
		// about 24.
		return (int)pen.y-m_verticalPosition;
	}

	/**
	 * Get necessary page information for printing. The page space is defined
	 * by the page width and height. The columns of the table are split into
	 * groups that fit across the page width, and the rows into groups that
	 * fit down the page height.
	 * 
	 * 
	 * @param currentTable
	 *            - current table
	 * @param g
	 *            - the context into which the page is to be drawn
	 * @param pageFormat
	 *            - the size and orientation of the page being drawn.
	 * 
	 */

	private void getPageInfo(JTable currentTable, Graphics g,
			PageFormat pageFormat) {

		// Columns are split into groups that fit across the page, and rows into slices that fit
		// down the page. The total page count is groups × slices.
		m_currentColumn = 0;
		m_pageWidth = 0;
		m_pageHeight = 0;

		m_pageWidth = (int) (pageFormat.getImageableWidth() - (2 * m_hMargin));

		m_pageHeight = (int) (pageFormat.getImageableHeight() - (2 * m_vMargin));

		// Get the column set up for printing.

		TableColumnModel colModel = currentTable.getColumnModel();
		int nColumns = currentTable.getColumnCount();
		m_columnWidths = new int[nColumns];

		m_columnWidths[0] = m_hMargin;

		// columns of the table are on the x axis. Break the table
		// into chunks to be placed on the page.
		// Each page contains as many columns that can fit from left to right on
		// the
		// page following the rows. If the column doesn't fit on the page,
		// we continue with the next page, and the next, and the
		// last boundaryStart (lastCol) will be the column that will be last to
		// fit
		// on a page.

		int lastCol = 0;

		ArrayList colList = new ArrayList();

		for (int nCol = 0; nCol < nColumns; nCol++) {

			TableColumn tc = colModel.getColumn(nCol);
			int width = tc.getWidth();

			// A column that would cross the right edge starts a new group at the left margin, and
			// the previous group's size is recorded. With a page 500 wide, a margin of 0 and three
			// columns 200 wide, the starts are 0, 200, 0 and the groups are [2, 1]. A first column
			// wider than the page records a group of zero columns.
			if (m_columnWidths[nCol] + width > m_pageWidth - m_hMargin) {
				m_columnWidths[nCol] = m_hMargin;
				int mark = lastCol;
				lastCol = nCol;
				colList.add(Integer.valueOf(lastCol - mark));
			}

			if ((nCol + 1) < nColumns) {

				m_columnWidths[nCol + 1] = m_columnWidths[nCol] + width;
			}
		}

		// The final group is the columns left after the last break.
		colList.add(Integer.valueOf(nColumns - lastCol));

		m_columnList = colList;

		FontMetrics fm = g.getFontMetrics();

		fm = g.getFontMetrics();

		int header = m_verticalPosition;
		int h = fm.getHeight();
		// Rows are 1.3 times the font height and at least 10. A height of 12 gives 15.
		int rowH = (int) (h * 1.3);

		// How many rows can fit on one page

		if (rowH < 10) {
			rowH = 10;
		}
		
		// For example, a page height of 648 and a row height of 15 give 43 rows per page.
		m_rowsPerPage = (m_pageHeight - m_vMargin) / rowH;

		

		// How many pages must be created to display all of the rows in
		// the table

		m_rowPages = Math.max(
				(int) Math.ceil((double) (currentTable.getRowCount())
						/ (double) m_rowsPerPage), 1);

		// Finally,establish how many total pages are required to print the
		// table.

		m_pageCount = m_rowPages * m_columnList.size();

		m_pageInfoCalculated = true;
	}

	/**
	 * Get the currently selected table.
	 * 
	 * @return t - JTable
	 * 
	 */

	public JTable getActiveTable() {

		// The tab index and the m_tables index match because tabs are added in the same order as
		// the tables.
		JTable t = null;
		int i = m_tabbedPanes.getSelectedIndex();
		t = m_tables[i];

		return t;
	}

	public ChemicalSample undoChemicalSample(ChemicalSample copyForUndo) {

		ChemicalSample samp = super.undoChemicalSample(copyForUndo);

		// Lays the tabs out again after the sample has been replaced by undo.
		m_tabbedPanes.revalidate();

		return samp;
	}

	/**
	 * Method that gets invoked to notify this object of change in chemical
	 * sample.
	 * 
	 * 
	 */
	public void sampleChanged(ChemSampModifiedEvent e) {

		// A closed sample only ends listening; the tabs are not rebuilt.
		if ((Object) e instanceof ChemicalSampleClosedEvent) {

			ChemSampSharedContainer csc = (ChemSampSharedContainer) e.getSource();
			csc.removeChemSampSharedContainerListener(this);

			return;
		}

		// if tabs in workbook need to be completely rebuilt.

		else if ((e instanceof ChemicalSampleSwapEvent)
				|| ((Object) e instanceof SamplePartCreatedEvent)) {

			// Swapping the sample or creating a part rebuilds every tab from the event's sample.
			// Other events are ignored here.
			rebuildTabs(e.getChemicalSample());
		}
	}

	/**
	 * Rebuilds all tabs for the given sample.
	 * 
	 * 
	 */
	private void rebuildTabs(ChemicalSample cs) {

		// Existing tabs must be removed first, because building only adds tabs. Old sheets are
		// destroyed inside buildSamplePartSheets.
		m_tabbedPanes.removeAll();

		buildSamplePartSheets(cs);
	}

	/**
	 * Returns whether the view shows only those items whose selected
	 * attribute is true.
	 * 
	 * @return value - true if view shows selection only.
	 * 
	 */

	public boolean getShowSelectionOnly() {

		return m_viewSelectionOnly;
	}

	/**
	 * Sets whether the view shows only those items whose selected attribute
	 * is true.
	 * 
	 * 
	 */

	public void setShowSelectionOnly(boolean value) {

		m_viewSelectionOnly = value;

		SamplePartSheet sps = null;

		// Only part sheets take the setting; the contents table and empty slots are skipped.
		for (int i = 0; i < m_tables.length; i++) {
			if (m_tables[i] instanceof SamplePartSheet) {
				sps = (SamplePartSheet) m_tables[i];

				sps.setViewSelectionOnly(value);
			}
		}
	}

}
