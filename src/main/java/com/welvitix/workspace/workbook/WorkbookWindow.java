package com.welvitix.workspace.workbook;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.jidesoft.swing.JideMenu;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleChangeEvent;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.window.ChemicalSampleClosedEvent;
import com.welvitix.window.ChemicalSampleSwapEvent;
import com.welvitix.window.SamplePartCreatedEvent;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Explorers.ui.ModelExplorer;
import com.welvitix.workspace.StructureSketcherFrame;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.WorkspaceStandardToolbar;
import com.welvitix.workspace.actions.CACheUndoAction;
import com.welvitix.workspace.menus.CACheHelpMenu;
import com.welvitix.workspace.menus.WindowMenu;
import com.welvitix.workspace.window3d.menus.W3DFileMenu;
import com.welvitix.workspace.workbook.actions.WBEditCopyAction;
import com.welvitix.workspace.workbook.actions.WBEditCutAction;
import com.welvitix.workspace.workbook.actions.WBEditDeleteAction;
import com.welvitix.workspace.workbook.actions.WBEditPasteAction;
import com.welvitix.workspace.workbook.actions.WBEditSelectAllAction;
import com.welvitix.workspace.workbook.menus.WBEditMenu;
import com.welvitix.workspace.workbook.menus.WBFormatMenu;
import com.welvitix.workspace.workbook.menus.WorkbookMenuBar;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public class WorkbookWindow extends ChemicalSampleChildWindow implements ChemSampSharedContainerListener {

	private static Logger m_log = LogManager.getLogger(Workbook.class);
	
	private WorkbookMenuBar m_menuBar;
	
	private WindowMenu m_windowMenu;

	
	/**
	 * Number of pages to print.
	 */
	protected int m_pageCount = 1;

	
	/**
	 * The tables that are displayed in this workbook window, along with the
	 * ChemicalSample
	 */
	private JTable[] m_tables;

	private JTabbedPane m_tabbedPanes;

	
	/** 
	 * List of Well Known SampleParts in an order that makes visual sense in the
	 * Workbook Windows. Frequently used SampleParts are near the beginning,
	 * Rarely used SampleParts are near the end, other parts are near but not at
	 * the end (like folders, etc).
	 */
	private static String wellKnownSampleParts[] =
	{
		"notes",
		"atom",
		"bond",
		"orbital" ,
		"molgroup",
		"supergroup",
		"crystal",
		"calculation_history",
		"atom_dist",
		"bond_angle",
		"dihedral",
		"improper_torsion",
		"superposition",
		"superposition_group",
		"vibrational_level",
		"electronic_state",
		"mol_orbital",
		"sto_basis_fxn",
		"gto_basis_fxn",
		"graphics_files",
		"thermodynamic_info",
		"orbital",
		"element",
		"sample_state",
		"connector",
		"energy_hessian",
	};
	
	/**
	 *  A reverse look up so that we can quickly find out if an sample part name
	 *  has a well known position in the ordering and if so where.
	 */
	private static HashMap<String,Integer> wellKnownSamplePartOrder;
	
	/**
	 * Used to indicate if global setting to view Selection only is changed.
	 */
	private boolean m_viewSelectionOnly;

	/**
	 * Used in printing. Sets the page format that is used for this print.
	 */
	private PageFormat m_pf;

	
	/**
	 * The widths of individual columns, and the page breaks for horizontal
	 * paging.
	 */
	private int m_columnWidths[];

	
	/**
	 * The horizontal column number for the current column page. Since columns
	 * are in pages rather than being chunked off into equal sized pieces there
	 * is a variable called m_currentColumn that keeps track of where we are
	 * on the line with each page.
	 */
	private int m_currentColumn = 0;

	
	/**
	 * The last column page index that was printed. This is compared with the
	 * current page to see if we have started a new row of pages.
	 */
	private int m_lastPageIndex = -1;

	
	/**
	 * Total width of the page
	 */
	private int m_pageWidth;


	/**
	 * The height of the page
	 */
	private int m_pageHeight;
	
	
	/**
	 * List of column page lengths. Increases in size when a column is too wide
	 * to fit on one printer page.
	 */
	private ArrayList<Integer> m_columnList;


	/**
	 * Flag lets us know that have already been through the printing page
	 * dimension calculations. Since we may be called for the same page more
	 * than once to render this page, we don't want to do the information
	 * gathering each time.
	 */
	private boolean m_pageInfoCalculated = false;

	
	/**
	 * The number of lines per printer page
	 */
	private int m_rowsPerPage;

	
	/**
	 * Number of pages in the vertical direction
	 */
	private int m_rowPages;

	
	/**
	 * The vertical page number that we are in. 0-based index.
	 */
	private int m_rowPageIndex = 0;

	
	/**
	 * The font used for printing
	 */
	private Font m_font;

	
	/**
	 * Vertical location on the screen, in pixels for the active print line. Used
	 * with the font height to figure the position of header text.
	 */
	private int m_verticalPosition;

	
	/**
	 * Height of vertical line space measured in pixels.
	 */
	private int m_maxHeight = 0;

	
	/**
	 * The margins on the left side of the page and the top of the page.
	 */
	private int m_hMargin = 0, m_vMargin = 0;

	/**
	 * The map of actions shared by the menus of this window.
	 */
	private HashMap<String, CACheAction> m_toolMap;
	
	private JToolBar m_tools;
	
	/**
	 * File menu object
	 */
	W3DFileMenu m_fileMenu = null;
	
	/**
	 * Edit menu object
	 */
	WBEditMenu m_editMenu = null;
	
	/**
	 * Format menu object
	 */
	WBFormatMenu m_formatMenu = null;
	
	/**
	 * The Delete key dispatcher registered in onCreate, removed again in dispose.
	 */
	private KeyEventDispatcher m_keyEventDispatcher;
	
	public WorkbookWindow(View view, MDIMainFrame parent) {
		super(view, parent);
		
		// The action map must exist before createMenuItems, because every menu is given this same
		// map.
		m_toolMap = new HashMap<String,CACheAction>();
		m_tools = new JToolBar();
		createMenuItems(parent);
	    }

	public void onCreate()
	{
		super.onCreate();
		// The map is static and built once, on the first window's onCreate, so every workbook
		// window shares it. Only membership is read from it. If a name appears twice in the list,
		// the later index replaces the earlier one.
		if(wellKnownSamplePartOrder == null){
			wellKnownSamplePartOrder = new HashMap<String,Integer>(30);
			
			for(int i=0; i<wellKnownSampleParts.length; i++ ){
				wellKnownSamplePartOrder.put(wellKnownSampleParts[i],i);
			}
		}
		
		// Add this window as a listener to the document
		this.getDocument().getChemSampSharedContainer().addChemSampSharedContainerListener(this);

		ChemicalSample sample = this.getDocument().getChemSampSharedContainer().getChemicalSample();
		
		m_tabbedPanes = new JTabbedPane();
		m_tabbedPanes.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		m_tabbedPanes.setTabPlacement(JTabbedPane.BOTTOM);

		
		// This must run after m_tabbedPanes is created, because it adds the tabs to it.
		buildSamplePartSheets(sample);
		
		/**
		 * Routes the Delete key to the workbook's delete action while this
		 * window is selected.
		 */
		m_keyEventDispatcher = new WorkbookActionDispatcher();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(m_keyEventDispatcher);
			
		getContentPane().add(m_tabbedPanes);
		
		setFocusable(true);
		 // pack sizes the window to the tabbed pane before it is shown.
		 pack();
		 setVisible(true);
	} 
	
	
	/**
	 * Creates the saved menu items so that they can be placed on top of the main
	 * frame when need be.
	 * @param parentFrame	The main frame for this application.
	 */
	public void createMenuItems(MDIMainFrame parentFrame) {

		// The parent must be a WorkspaceMainFrame, or these casts throw.
		m_fileMenu = new W3DFileMenu((WorkspaceMainFrame) parentFrame, "MENU_FILE", this.m_toolMap, true);
		m_editMenu = new WBEditMenu((WorkspaceMainFrame) parentFrame, this, "MENU_EDIT", this.m_toolMap);
		m_formatMenu = new WBFormatMenu((WorkspaceMainFrame) parentFrame, this, "MENU_FORMAT", this.m_toolMap);

	}

	
	/**
	 * Changes the main menu bar so that it can serve the current window. If the
	 * frame is being activated, this window's menus are added to the main menu
	 * bar.
	 */
	public void updateMainFrame(MDIMainFrame parentFrame, boolean activated) {
		
		JMenuBar menuBar = parentFrame.getMainMenuBar();

		if (activated) {
			menuBar.add(m_fileMenu);
			menuBar.add(m_editMenu);
			menuBar.add(m_formatMenu);
			
			// A new Window menu and Help menu are created on every activation.
			JideMenu windowMenu = new JideMenu(ResourceManager.getResource("MENU_WINDOW"));
			windowMenu.setMnemonic('W');
			menuBar.add(windowMenu);

			menuBar.add(new CACheHelpMenu());

		}

	}
	
	
	public WorkbookView getView() {
		return (WorkbookView) super.getView();
	}
	
	public void dispose() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(m_keyEventDispatcher);
		super.dispose();
	}
	

	/**
	 * Throw away old tables and remove any listeners. Used when we are going to
	 * rebuild the tables or we are closing down the window.
	 */
	private void destroyTables() {

		// Only SamplePartSheet tables get destroy(); any other table is just dropped from its
		// slot.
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
	 * Build all the table needed to display every fixed sample parts inside the
	 * ChemicalSample.
	 * 
	 * @param sample
	 *            a ChemicalSample to be displayed.
	 */
	private void buildSamplePartSheets(ChemicalSample sample) {

		Object []samplePartNames = sample.getObjectClassKeys();
		
		destroyTables();
		// One slot per sample part plus one for the Contents table. Parts that are hidden or fail
		// to load leave trailing slots null, so every loop over m_tables must skip nulls.
		m_tables = new JTable[samplePartNames.length+1];
		
		HashMap<Object,Integer> samplePartNamesHash = new HashMap<Object,Integer>(40);
		for(int i=0; i<samplePartNames.length; i++){
			samplePartNamesHash.put(samplePartNames[i],i);
		}
	
		
		// The same counter is used as the table slot and as the tab index, because a tab is added
		// each time a slot is filled. getActiveTable and setActiveTable rely on tab i showing
		// m_tables[i].
		int currentTab = 0;
		JPanel aTab = null;
		SamplePart currentPart = null;
		// Well-known parts get tabs first, in list order. Other parts follow in the order
		// getObjectClassKeys returns them.
		for(int i=0; i<wellKnownSampleParts.length; i++){
			if(samplePartNamesHash.containsKey(wellKnownSampleParts[i])){
				try{
					currentPart = sample.getSamplePart(wellKnownSampleParts[i]);
				} catch(Exception e){
					currentPart = null;
					e.printStackTrace();
				}
				// A part is skipped if the data dictionary hides it or a tab for it already
				// exists, so a name repeated in wellKnownSampleParts yields only one tab.
				if(currentPart!=null && DataDictionary.showSystemPart(currentPart.getID()) && !tableExists(wellKnownSampleParts[i])){
					m_tables[currentTab] = newTable(wellKnownSampleParts[i],currentPart);
					aTab = newTablePanel((SamplePartSheet)m_tables[currentTab]);
					m_tabbedPanes.addTab(ResourceManager.getResource("object_class_" + m_tables[currentTab].getName()), aTab);
					currentTab++;
				}
			}
		}
		
		 //Now add in any custom data columns into the mix.
		for(int i=0; i<samplePartNames.length; i++){
			// Every part name not in the well-known list is treated as a custom part. The map must
			// already be filled by onCreate.
			if(!wellKnownSamplePartOrder.containsKey(samplePartNames[i])){
				try{
					currentPart = sample.getSamplePart((String)samplePartNames[i]);
				} catch(Exception e){
					currentPart = null;
					e.printStackTrace();
				}
				if(currentPart!=null && DataDictionary.showSystemPart(currentPart.getID()) && !tableExists((String)samplePartNames[i])){
					m_tables[currentTab] = newTable((String)samplePartNames[i],currentPart);
					aTab = newTablePanel((SamplePartSheet)m_tables[currentTab]);
					
					m_tabbedPanes.addTab(ResourceManager.getResource("object_class_" + m_tables[currentTab].getName()), aTab);
					
					currentTab++;
				}
			}
		}
	
		
		// The Contents table is always added, even when the sample has no visible parts, so there
		// is always at least one tab.
		m_tables[currentTab] = new ChemicalSampleColumns(ChemSampSharedContainer.getChemicalSample(this.getDocument().getChemSampSharedContainer()));
		aTab = newChemicalSamplePanel((ChemicalSampleColumns)m_tables[currentTab]);
		
		m_tabbedPanes.addTab(ResourceManager.getResource("Contents"), aTab);

	}

	/**
	 * Test to see if a specific tablle is already contained in this workbook
	 * window
	 * 
	 * @param tableName
	 *            the name of the table that we are inquiring about.
	 * @return true if the table is present in the window, false otherwise.
	 */
	private boolean tableExists(String tableName) {

		for (int i = 0; i < m_tables.length; i++) {
			if (m_tables[i] != null && m_tables[i].getName() == tableName) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Create a new table for the given part name.
	 * 
	 * @param partName
	 *            the name of the part to create.
	 * @param samplePartTable
	 *            the sample part shown by the table.
	 * @return a new table that has been put together for this object class.
	 */
	private SamplePartSheet newTable(String partName, SamplePart samplePartTable) {
		SamplePartSheet aTable;

		// The atom part gets the AtomsSheet; every other part uses the generic sheet.
		if (partName == "atom") {
			aTable = new AtomsSheet(samplePartTable, this);
		}
		else {
			aTable = new SamplePartSheet(samplePartTable, this);
		}

		// All tables share the single undo action. Copy, cut, paste and select-all actions are
		// created fresh for each table.
		aTable.setUndoAction(CACheUndoAction.getInstance());
		aTable.setCopyAction(new WBEditCopyAction(this, "EDIT_COPY", "Copy.png", null, "EDIT_COPY_TOOLTIP",
				'C'));
		aTable.setCutAction(new WBEditCutAction(this, "EDIT_CUT", "Cut.png", null, "EDIT_CUT_TOOLTIP", 'X'));
		aTable.setPasteAction(new WBEditPasteAction(this, "EDIT_PASTE", "Paste.png", null, "EDIT_PASTE_TOOLTIP",
				'V'));
		aTable.setSelectAllAction(new WBEditSelectAllAction(this, "EDIT_SELECTALL", "EDIT_SELECTALL_TOOLTIP",
				'A'));

		return aTable;
	}

	private JPanel newTablePanel(SamplePartSheet aTable) {

		aTable.getTableHeader();
		JPanel aTab = new JPanel();

		JScrollPane aScrollPane = aTable.getScrollPane();

		aTab.add(aScrollPane, BorderLayout.CENTER);

		// GridLayout's defaults give one cell, so the single scroll pane fills the tab. The CENTER
		// constraint has no effect under this layout.
		GridLayout layout = new GridLayout();
		aTab.setLayout(layout);

		aTab.setToolTipText("Information about atoms");

		return aTab;
	}

	private JPanel newChemicalSamplePanel(ChemicalSampleColumns aTable) {

		aTable.getTableHeader();
		JPanel aTab = new JPanel();

		JScrollPane aScrollPane = aTable.getScrollPane();

		aTab.add(aScrollPane, BorderLayout.CENTER);

		GridLayout layout = new GridLayout();
		aTab.setLayout(layout);

		aTab.setToolTipText("Information about atoms");

		return aTab;
	}
	
	
		
	
	/**
	 * Get the alignment for the specified column.
	 * 
	 * @param colIndex
	 *            the column for which the alignment is desired
	 * @return the horizontal alignment used by the column in the viewable table
	 */
	private int getColumnAlignment(int colIndex) {
		// Force the cell rederer to be set... yuck, but it works

		int i = m_tabbedPanes.getSelectedIndex();
		// The selected tab must hold a SamplePartSheet. When the Contents tab is selected, the
		// table there is a ChemicalSampleColumns and this cast throws.
		SamplePartSheet table = (SamplePartSheet) m_tables[i];

		TableColumn column = table.getColumn(colIndex);

		TableCellRenderer tcr = column.getCellRenderer();
		// Row 0 is rendered with a null value only to read the renderer's alignment. The renderer
		// must be a JLabel.
		JLabel renderer = (JLabel) tcr.getTableCellRendererComponent(table.getSamplePropertiesTable(), null, false,
				false, 0, colIndex);

		return renderer.getHorizontalAlignment();
	}

	
	/**
	 * Get the column with the desired TableColumn index.
	 * 
	 * @param colIndex
	 *            0 based index for the column in the table model.
	 * @return the table column that can be used for attribute inquieries.
	 */
	private TableColumn getTableColumn(int colIndex) {
		int i = m_tabbedPanes.getSelectedIndex();
		SamplePartSheet table = (SamplePartSheet) m_tables[i];

		TableColumn column = table.getColumn(colIndex);

		return column;
	}

	/**
	 * Render the string centered within the given horizontal span.
	 * 
	 * @param val
	 *            the string that will be rendered
	 * @param g
	 *            the 2-D area where we will do the actual rendering.
	 * @param start
	 *            at what pixel location the span begins, measuring from the
	 *            left side of the page.
	 * @param width
	 *            maximum width for the string on this row.
	 */
	private void renderCenterJustified(String val, Graphics2D g, int start, int width) {

		int height = g.getFontMetrics(m_font).getHeight();

		// The text is placed in the line that ends at m_verticalPosition: the pen starts one font
		// height higher and moves down by the ascent to reach the baseline. For example, with
		// height 15, ascent 12 and m_verticalPosition 100, the baseline is at 97.
		Point2D.Double pen = new Point2D.Double(start, m_verticalPosition - height);

		TextLayout layout = new TextLayout(val, m_font, new FontRenderContext(null, false, false));
		pen.y += layout.getAscent(); // move down to baseline

		// The centre uses integer halving of width. For example, start 50, width 101 and advance
		// 40 give x = 50+50-20 = 80.
		float layoutX = (float) (pen.x + width / 2) - layout.getAdvance() / 2f;
		layout.draw(g, layoutX, (float) pen.y);
		pen.y += layout.getDescent() + layout.getLeading(); // move to next baseline

	}

	/**
	 * Render the string right justified within the given horizontal span.
	 * 
	 * @param val
	 *            the string that will be rendered
	 * @param g
	 *            the 2-D area where we will do the actual rendering.
	 * @param start
	 *            at what pixel location the span begins, measuring from the
	 *            left side of the page.
	 * @param width
	 *            maximum width for the string on this row.
	 */
	private void renderRightJustified(String val, Graphics2D g, int start, int width) {

		int height = g.getFontMetrics(m_font).getHeight();

		Point2D.Double pen = new Point2D.Double(start, m_verticalPosition - height);

		TextLayout layout = new TextLayout(val, m_font, new FontRenderContext(null, false, false));
		pen.y += layout.getAscent(); // move down to baseline

		// For example, start 50, width 100 and advance 40 put the text at x = 110, so it ends at
		// the span's right edge.
		float layoutX = (float) (pen.x + width) - layout.getAdvance(); // right justify
		layout.draw(g, layoutX, (float) pen.y);
		pen.y += layout.getDescent() + layout.getLeading(); // move to next baseline

	}

	/**
	 * Render the string provided the given position. The coordinate for where to
	 * render the string will be on the left hand side.
	 * 
	 * @param val
	 *            the string that will be rendered
	 * @param g
	 *            the 2-D area where we will do the actual rendering.
	 * @param start
	 *            at what pixel location to begin the string, measuring from the
	 *            left side of the page.
	 * @param width
	 *            maximum width for the string on this row.
	 */
	private void renderLeftJustified(String val, Graphics2D g, int start, int width) {

		int height = g.getFontMetrics(m_font).getHeight();

		Point2D.Double pen = new Point2D.Double(start, m_verticalPosition - height);

		TextLayout layout = new TextLayout(val, m_font, new FontRenderContext(null, false, false));
		pen.y += layout.getAscent(); // move down to baseline

		layout.draw(g, (float) pen.x, (float) pen.y);
		pen.y += layout.getDescent() + layout.getLeading(); // move to next baseline
		;
	}

	
	/**
	 * Draw the text wrapped to the given width, each line centered. Used to
	 * place information in the header.
	 * 
	 * @param val
	 *            the string to be rendered
	 * @param g
	 *            the 2-D graphics to do the rendering
	 * @param start
	 *            left hand side starting position for the line
	 * @param width
	 *            size of the line in pixels
	 * @return number of pixels the text will take up
	 */
	private int drawWrappedText(String val, Graphics2D g, int start, int width) {

		int height = g.getFontMetrics(m_font).getHeight();

		Point2D.Double pen = new Point2D.Double(start, m_verticalPosition - height);

		AttributedString text = new AttributedString(val);
		text.addAttribute(TextAttribute.FONT, m_font);

		// Lines are broken using an antialiased, fractional-metrics context, unlike the
		// single-line renderers. Each line is at most width pixels wide.
		LineBreakMeasurer lineBreaker = new LineBreakMeasurer(text.getIterator(), new FontRenderContext(null, true, true));
		TextLayout layout;

		while ((layout = lineBreaker.nextLayout(width)) != null) {
			pen.y += layout.getAscent(); // move down to baseline

			float layoutX = (float) (pen.x + width / 2) - layout.getAdvance() / 2f;
			layout.draw(g, layoutX, (float) pen.y);
			pen.y += layout.getDescent() + layout.getLeading(); // move to next baseline;

		}

		// The pen starts one line height above m_verticalPosition, so the result is the total
		// height of the lines minus one line height. For example, two lines of 15 with a height of
		// 15 return 15.
		return (int) pen.y - m_verticalPosition;
	}

	/**
	 * Getting all the parameters ready for printing. This only has to be done once,
	 * but can be called multiple times if the first page is being rendered more than
	 * once. We need to be careful, and ensure that the same data is being used each
	 * time so guaranteed the page number and contents are the same.
	 * @param currentTable	the table that is being printed.
	 * @param g	the graphics for drawing this object
	 * @param pageFormat	The paper format being used.
	 */
	private void getPageInfo(JTable currentTable, Graphics g, PageFormat pageFormat) {
		
		// These values are reset on every call, so a page rendered more than once is laid out from
		// the same starting state.
		m_currentColumn = 0;			// keeps track of left to right paging column width
		// Get the printable size of a page, less the margins.
		m_pageWidth = 0;
		m_pageHeight = 0;
		// The margin is taken off both sides, so the usable width is the imageable width minus 2 ×
		// m_hMargin.
		m_pageWidth = (int) (pageFormat.getImageableWidth() - 2 * m_hMargin);
		m_pageHeight = (int) (pageFormat.getImageableHeight() - 2 * m_vMargin);


		TableColumnModel colModel = currentTable.getColumnModel();
		int nColumns = currentTable.getColumnCount();
		m_columnWidths = new int[nColumns];
		int width;
		// Despite its name, this array holds the x offset where each column starts on its column
		// page, not the column width. The first column starts at the left margin. This line needs
		// at least one column, or it throws.
		m_columnWidths[0] = m_hMargin;

		// So that we can keep track of when it's time to page break
		// we precalculate the locations all the way across. We also
		// precalculate the number of columns as well so we know where
		// the page breaks occur.
		ArrayList<Integer> colList = new ArrayList<Integer>();
		int nCol, lastCol = 0;
		
		for (nCol = 0; nCol < nColumns; nCol++) {
			TableColumn tc = colModel.getColumn(nCol);
			width = tc.getWidth();

			// A column that would end past m_pageWidth - m_hMargin starts a new column page at the
			// margin. For example, with margin 36, page width 500 and three columns of 200, the
			// starts are 36, 236 and 436. Since 436+200 > 464, column 2 restarts at 36 and the
			// first page records 2 columns. The last page then adds 1.
			if (m_columnWidths[nCol] + width > m_pageWidth - m_hMargin) {
				// Page break would have occurred. Start the new column page
				m_columnWidths[nCol] = m_hMargin;

				// A column page spans from lastCol (inclusive) to nCol
				// (exclusive), so nCol becomes the new starting point.
				int i = lastCol;
				lastCol = nCol;

				// Record how many columns were on the finished page.
				colList.add(Integer.valueOf(lastCol - i));
			}
			// The next column's start is written only when that column exists, so the last column
			// never writes past the end of the array.
			if (nCol + 1 < nColumns) // one extra shouldn't make 2 column pages
			{
				m_columnWidths[nCol + 1] = m_columnWidths[nCol] + width;
			}
		}

		// Add the last column page
		colList.add(Integer.valueOf(nColumns - lastCol));
		m_columnList = colList;

		FontMetrics fm = g.getFontMetrics(); // returns font metrics
		fm = g.getFontMetrics();


		// usable vertical space will be measured from here
		int header = m_verticalPosition;


		int h = fm.getHeight(); // returns line height
		// Each row gets 1.3 line heights, and never less than 10 pixels. For example, a line
		// height of 12 gives rows of 15.
		int rowH = Math.max((int) (h * 1.3), 10);

		// For example, a page height of 720 with a margin of 36 and rows of 15 gives (720-36)/15 =
		// 45 rows per page.
		m_rowsPerPage = (m_pageHeight - m_vMargin) / rowH;
		// An empty table still counts as one row page. For example, 100 rows at 45 per page gives
		// 3.
		m_rowPages = Math.max((int) Math.ceil(currentTable.getRowCount() / (double) m_rowsPerPage), 1);

		// Every row page is printed for every column page. For example, 3 row pages × 2 column
		// pages = 6 pages.
		m_pageCount = m_rowPages * m_columnList.size();
		m_pageInfoCalculated = true;
	}

	/**
	 * @return the table shown in the selected tab
	 */
	public JTable getActiveTable() {

		// This is valid because each tab index matches its table slot. The Contents tab always
		// exists, so some tab is normally selected.
		int i = m_tabbedPanes.getSelectedIndex();

		return m_tables[i];
	}

	/**
	 * Selects the tab showing the table with the given name.
	 * @param table name of table to activate
	 */
	public void setActiveTable(String table) {
	
		for(int i=0; i < m_tables.length; i++){
			// The first table whose name matches is selected. If no name matches, the selection is
			// unchanged.
			if (m_tables[i] != null && m_tables[i].getName() == table) {
				m_tabbedPanes.setSelectedIndex(i);				
				m_tabbedPanes.revalidate();
				
				return;
			}
		}
	}

	  /**
	   * Undoes the document's chemical sample to the given copy and refreshes
	   * the tabs.
	   */
		public ChemicalSample undoChemicalSample(ChemicalSample copyForUndo){
			
			ChemicalSample samp = getDocument().undoChemicalSample(copyForUndo);
			m_tabbedPanes.revalidate(); // refresh the tabs after the undo
			return samp;
			
			
		}
		
		
		/** 
		 * This method receives events that are triggered by the ChemicalSharedContainer that this object is listening to.
		 */
		public void sampleChanged(ChemSampModifiedEvent e)
		{
			// On close, the window stops listening. On a swap or a newly created part, all tabs
			// are rebuilt. Other events are ignored.
			if (e instanceof ChemicalSampleClosedEvent)
			{
				ChemSampSharedContainer csc = (ChemSampSharedContainer)e.getSource();
				csc.removeChemSampSharedContainerListener(this);
			} else if(e instanceof ChemicalSampleSwapEvent || e instanceof SamplePartCreatedEvent){
					rebuildTabs(e.getChemicalSample());
			}
			
		}
		
		
		private void rebuildTabs(ChemicalSample cs){
			// The old tabs are cleared before the rebuild; otherwise the new sheets would be
			// appended after them. buildSamplePartSheets destroys the old tables.
			m_tabbedPanes.removeAll();
			this.buildSamplePartSheets(cs);
		}
		
		public void refreshTable(){
				ChemicalSample sample = this.getDocument().getChemSampSharedContainer().getChemicalSample();
				this.rebuildTabs(sample);
		
		}
	
		public boolean getShowSelectionOnly(){
			return m_viewSelectionOnly;
		}
		
		public void setShowSelectionOnly(boolean value){
			m_viewSelectionOnly = value;
			
			SamplePartSheet sps = null;
			for(int i=0; i<m_tables.length; i++){
				// The instanceof check skips null slots and the Contents table.
				if(m_tables[i] instanceof SamplePartSheet){
					sps = (SamplePartSheet)m_tables[i];
					sps.setViewSelectionOnly(value);
				}
			}
		}
		
		  /** Called when this child window is activated or deactivated.
		   * @param activated	True if the window has just been activated.
		   */
		  public void onActivated(boolean activated){
		  	
		  	super.onActivated(activated);
		  	
			if(activated){
				ModelExplorer.getInstance().setChemicalSample(this.getDocument().getChemicalSample());
				StructureSketcherFrame.getInstance().setChemicalSample(this.getDocument().getChemicalSample(),getWindowPartRef());
			
				
			}
		 
			
		  	 if (activated)	{
			      	  // On activation this window is passed as the last argument, on deactivation
			      	  // as the one before it.
			      	  getChemicalSample().fireChemicalSampleChange(new ChemicalSampleChangeEvent (getChemicalSample(),"ACTIVEVIEW_CHANGED",null,getWindowPartRef()));}
			      else{
			      	  getChemicalSample().fireChemicalSampleChange(new ChemicalSampleChangeEvent (getChemicalSample(),"ACTIVEVIEW_CHANGED",getWindowPartRef(), null));}

			 
			 JMenuBar toolbar = m_Parent.getMainToolBar();
			 
			 if(toolbar instanceof WorkspaceStandardToolbar){
			 	WorkspaceStandardToolbar mtoolbar = (WorkspaceStandardToolbar)toolbar;
		         // Copy and paste are enabled on both activation and deactivation. The standard
		         // toolbar is shown only while this window is active.
		         mtoolbar.setCopyEnabled(true);
		         mtoolbar.setPasteEnabled(true);
		         m_Parent.showToolbar(WorkspaceStandardToolbar.getToolbarName(), activated);
			 }
		  }
	
		
		
		/**
		 * Key dispatcher that sends the Delete key to the workbook's delete
		 * action.
		 */
		private class WorkbookActionDispatcher implements KeyEventDispatcher{
		
			private WBEditDeleteAction m_deleteAction;
			
			public WorkbookActionDispatcher(){
				m_deleteAction = new WBEditDeleteAction(WorkbookWindow.this,"EDIT_CLEAR","EDIT_CLEAR_TOOLTIP");
			}
		
			/**
			 * Dispatches a Delete key press to the delete action while this
			 * window is selected.
			 */
			public boolean dispatchKeyEvent(KeyEvent e) {
				
				
				  // The dispatcher is registered with the global focus manager, so it sees keys
				  // meant for every window. Returning false passes them on unchanged.
				  if(!WorkbookWindow.this.isSelected())
					 return false;
				  
				  // Only the press of Delete is handled. Returning true consumes it, so no other
				  // component receives that key event.
				  if(e.getKeyCode() == KeyEvent.VK_DELETE && e.getID() == KeyEvent.KEY_PRESSED){
					 KeyStroke ks = KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiers(), false);
		   			 SwingUtilities.notifyAction(m_deleteAction,ks,e,this,e.getModifiers());
		   			 return true;
				  }
				  
				  
				 return false;
			}
		
		}


	
}
