/*
 * Shows the sequences of one or more chemical samples as a grid of fixed-width cells in a single
 * shared MDI child window. The user can select residues by clicking or with the arrow keys, and in
 * insert mode can edit sequences by typing. The first addChemicalSample builds a JTable over a
 * SequenceTableModel with a JList row header. Each sample occupies a block of rows whose size
 * calculateNumberOfRowsPerResidue derives from static display flags, and updateLayout rebuilds the
 * columns and row count whenever the window size or a display option changes. Much of the view
 * state (table, row header, ribbon, cursor, active sample index) is static, so getInstance and the
 * static accessors all act on the one window the constructor records. Keyboard edits copy the
 * sample first and register the copy with the workspace undo manager, and print() spreads blocks
 * of ten residues over pages.
 */
package com.welvitix.workspace.sequence;

import com.commonplatform.dataio.AminoAcidRepository;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.PDBDictionary;
import com.welvitix.chemicalsample.Residue;
import com.welvitix.chemicalsample.ResidueList;
import com.welvitix.chemicalsample.ResiduesDB;
import com.welvitix.chemicalsample.SecondaryStructureType;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.WorkspaceStandardToolbar;
import com.welvitix.workspace.WorkspaceStatusBar;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.menus.CACheHelpMenu;
import com.welvitix.workspace.sequence.menus.SEQEditMenu;
import com.welvitix.workspace.sequence.menus.SEQViewMenu;
import com.welvitix.workspace.window3d.menus.W3DFileMenu;
import com.welvitix.workspace.window3d.menus.W3DWindowsMenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SequenceWindow extends MDIChildWindow implements java.awt.print.Printable
{
	private static Logger m_log = LogManager.getLogger(SequenceWindow.class);
	
	/**
	 * Chooses how typed letters map to residue IDs in getResidueID and whether inserted residues
	 * are amino or nucleic acids; the constructor starts every window in PROTEIN.
	 */
	public enum SequenceType {  PROTEIN, DNA, RNA };
	
	/**
	 * Editing modes stored in m_activeToolbarButton; the mouse handler's switch tests the literal
	 * values 0 to 3, so these constants must keep their values.
	 */
	static public final int SELECT_SINGLE_MODE     = 0;	
	static public final int SELECT_CHAIN_MODE      = 1;	
	static public final int SELECT_SIMILAR_MODE    = 2;	
	static public final int INSERT_RESIDUE_MODE    = 3;
	
	/**
	 * Highest page index print() will still draw; printPage raises it by one each time a page runs
	 * out of room, and print() resets it to 0 once a larger index is requested.
	 */
	protected int m_maxNumPage = 0;

	private JTabbedPane 	m_tabbedPanes;
	
	private SequenceToolPallette m_toolPallette;
	
	/**
	 * Static so that canInsertResidue can reach it without an instance; each run of onCreate
	 * replaces it with a new ribbon.
	 */
	private static SequenceRibbon m_ribbon;
	
	private static SequenceWindow m_sequenceWindowInstance = null;

	private static JTable m_seqView = null;
	/**
	 * Pixel width given to every sequence column; addSeqView starts it at 18 and updateLayout
	 * replaces it with getOptimalCellWidth.
	 */
	private static int m_cellWidth = 0;	

	private static int m_dividerHeight = 0;
	private static int m_headerRowCellWidth = 0;

	/**
	 * When true, each sequence wraps onto several row blocks that fit the window width; addSeqView
	 * switches it on when the table is built.
	 */
	private boolean m_wrapLines = false;
	
	// display options
	private static boolean   m_oneLetter = true;
	/**
	 * Kept opposite to m_oneLetter by setOneLetter and setThreeLetter.
	 */
	private static boolean	 m_threeLetter = false;
	/**
	 * The ruler and the PDB number share the first row of a block; if both are on, the header
	 * label shows Ruler.
	 */
	private static boolean   m_showRuler = false;
	private static boolean   m_showPDBNum = true;
	private static boolean   m_showSecondaryStruct = false;
	
	/**
	 * Rows per sample block: one sequence row, plus one each for the PDB number or ruler row, the
	 * secondary structure row and the divider row. It is the divisor in every row-to-sample
	 * mapping below.
	 */
	private static int m_numberOfRowsPerResidue = 1;
	private static boolean 	m_showDivider = false;
	/**
	 * Window size at the last layout; paint compares the current size against these to decide
	 * whether to rebuild the table.
	 */
	private static int m_oldWidth = 0;
	private static int m_oldHeight = 0;
	
	/**
	 * Index into the data model of the sample treated as active; getChemSampSharedContainer clamps
	 * it when samples have been removed.
	 */
	private static int m_currentActiveSequenceIndex = 0;
	private static int m_activeToolbarButton = SELECT_SINGLE_MODE;
	
	private DefaultTableCellRenderer colorRenderer;
	private Timer m_updateCursorActionTimer;
	
	/**
	 * Toggled by the blink timer; the cell renderer reads it to draw or hide the insert cursor.
	 */
	boolean m_shouldDrawInsertResidueCursor = false;
	private static CursorPosition cursorPos;
	private JScrollPane scroll;
	private static JList rowHeader;
	private static SequenceTableModel m_dataModel;

	/**
	 * The first three select the coloring used by setResidueColorScheme and
	 * updateChemicalSampleColors; m_seqWindow is stored but not read by the shown code.
	 */
	private int m_resTypeMethod = 4;
	private int m_resBoxColor = 0;
	private int m_seqProtocol = 0;
	private int m_seqWindow = 7;
	/**
	 * Range of the last computed sequence property; getProtocolThreshold spreads legend values
	 * between these two.
	 */
	private double m_SeqPropMax = 1.0f;
	private double m_SeqPropMin = -1.0f;
	/**
	 * Print margins in page units, each subtracted twice from the imageable size in initPrintJob;
	 * m_vMargin is also the first text baseline on every page.
	 */
	private int m_vMargin = 72;
	private int m_hMargin = 54;
	private Font m_font;
	/**
	 * Maps each ChemSampSharedContainer to the last residue index clicked without modifiers, which
	 * a later shift-click uses as its range anchor.
	 */
	private HashMap m_openMolsCursorPosition;
	private int m_verticalPosition;
	private int m_pageWidth = 0;
	private int m_pageHeight = 0;
	private int m_pageCount = 1;
	
	/**
	 * Written by the background thread started in onCreate and by printSetup; volatile so printing
	 * calls on other threads see the latest format.
	 */
	private volatile PageFormat m_pf;
	/**
	 * Per-job print state built by initPrintJob: the spaced sequence strings and their names, the
	 * start (m_mark) and end (m_end) offsets of each sequence's current chunk, and a finished flag
	 * per sequence.
	 */
	private String[] m_sequenceNames;
	private String[] m_sequences;
	private boolean m_pageInfoCalculated = false;
	private int[] m_end;
	private int[] m_mark;
	/**
	 * Characters per printed chunk, always a multiple of 12; m_frameCount is the 1-based chunk
	 * number, so a chunk ends at m_frame times m_frameCount.
	 */
	private int m_frame;
	private int m_frameCount;
	private boolean[] m_statuses;
	/**
	 * Page index of the previous printPage call; -1 means none yet in this job.
	 */
	private int m_lastPageIndex = -1;
	private boolean m_printJobIsInitialized = false;
	private int m_maxRowHeaderWidth;
	private int m_rowHeight;
	/**
	 * Shared by the File, Edit and View menus built in updateMainFrame.
	 */
	private HashMap<String, CACheAction> m_toolMap = new HashMap<String, CACheAction>();
	
	private SequenceType seqType;

	/**
	 * setResidueColorScheme sets at most one of these flags at a time; when all are false,
	 * getResidueColor returns white.
	 */
	boolean colorBySS;
	boolean colorByTemperature;
	boolean colorByResidueCGF;
	boolean colorBySequence;
	boolean colorByChainNumber;
	
	/**
	 * Returns null before the window is built and after close, so callers must check the result.
	 */
	public static SequenceWindow getInstance()
	{
		if (m_sequenceWindowInstance == null)
		{
			m_log.trace("SequenceWindow.getInstance, m_sequenceWindowInstance is null");
		}
		return m_sequenceWindowInstance;
	}

	/**
	 * Creates the window only on the first call; later calls ignore both arguments and return the
	 * existing window.
	 */
	public static SequenceWindow getInstance(SequenceView sequenceView, MDIMainFrame mainFrame)
	{
		if (m_sequenceWindowInstance == null)
		{
			m_sequenceWindowInstance = new SequenceWindow( sequenceView, mainFrame);
		}
		return m_sequenceWindowInstance;
	}

	/**
	 * Private so that creation goes through getInstance; it records itself as the shared instance
	 * before getInstance assigns it again.
	 */
	private SequenceWindow(View v, MDIMainFrame f)
	{
		super(v,f);
		
		m_sequenceWindowInstance = this;
		 
		seqType = SequenceType.PROTEIN;
	}
	
	/**
	 * Builds the window contents. It starts a background fetch of the default page format, sizes
	 * the window and sets the default display options, then starts the insert-cursor blink timer
	 * and places the ribbon across the top and the tool palette on the left. The sequence table is
	 * built later, by the first addChemicalSample.
	 */
	public void onCreate()
	{
		m_ws = Workspace.getInstance();
		
        // m_pf is assigned when this thread finishes, unless printData or printSetup fetches it first.
        Thread t = new Thread(new Runnable()
			{
				public void run()
				{
					getPageFormat();
				}
				});
		t.start();

		// Recording the starting size keeps paint from treating the first paint as a resize.
		setSize(getPreferredDimension());
		m_oldWidth = (int)getSize().getWidth();
		m_oldHeight = (int)getSize().getHeight();
		
		// Each setter recomputes the block size; with these values a block has 3 rows: PDB number,
		// sequence and divider.
		set_showPDBNum(true);
		set_showRuler(false);
		set_showSecondaryStruct(false);
		set_showDivider(true);
		
		if( get_showDivider() )
			setDividerHeight(1);
		setTitle("Sequence View");

		// blinks the insert cursor while in insert mode
		Action updateCursorAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Toggles on every tick in insert mode; outside it, it toggles only while the
				// cursor is drawn, so leaving insert mode ends with the cursor hidden after at
				// most one tick.
				if (get_editingMode() == INSERT_RESIDUE_MODE || m_shouldDrawInsertResidueCursor)
				{
					m_shouldDrawInsertResidueCursor = ! m_shouldDrawInsertResidueCursor;
					// Repaints a region anchored at the cursor cell instead of the whole table;
					// m_seqView is null before addSeqView and after close.
					if (m_seqView != null && get_seqView() != null)
					m_seqView.repaint(0L, (int)cursorPos.getCursorPixelCoord().getX(), (int)cursorPos.getCursorPixelCoord().getY(), (int)cursorPos.getCursorPixelCoord().getX() + get_cellWidth(), (int)cursorPos.getCursorPixelCoord().getY() + get_seqView().getRowHeight());
				}
			}
		};

		// Ticks every 500 ms, giving a one-second blink cycle; close stops the timer.
		m_updateCursorActionTimer = new Timer(500, updateCursorAction);
		m_updateCursorActionTimer.start();
		
		JPanel panel = new JPanel( new GridBagLayout() );
		getContentPane().add( panel, BorderLayout.NORTH );
		
		m_ribbon = new SequenceRibbon(this);
		m_ribbon.setBorder( null );
		
		GridBagConstraints c = new GridBagConstraints();
		// gridx -1 is RELATIVE, so each component added to the strip goes to the right of the
		// previous one.
		c.gridx = -1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.VERTICAL;
		
		panel.add( m_ribbon, c );

		c.fill = GridBagConstraints.BOTH;
		// The empty panel takes the spare width, which keeps the ribbon at its natural size
		// against the west edge.
		c.weightx = 0.9;
		panel.add( new JPanel(), c );
		
		m_toolPallette = new SequenceToolPallette(this);
		
		m_toolPallette.setSize(23, 200);
		Border border = new BevelBorder(BevelBorder.RAISED);
		m_toolPallette.setBorder(border);

				
		m_toolPallette.setBorder( null );
		getContentPane().add( m_toolPallette, BorderLayout.WEST );

		m_tabbedPanes = new JTabbedPane();
		m_tabbedPanes.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		m_tabbedPanes.setTabPlacement(JTabbedPane.BOTTOM);
		m_tabbedPanes.getWidth();

		// Raw map of container to Integer anchor, filled by the mouse handler.
		m_openMolsCursorPosition = new HashMap();
		
		setVisible(true);
		this.setFocusable(true);
		
		// Starts with box color 0 and residue type method 4; a negative sequence protocol keeps
		// colorBySequence false.
		setResidueColorScheme( 0, 4, -1, 7 );
	}
	
    /**
     * Adds this window's File, Edit, View, Window and Help menus to the main menu bar when the
     * window is activated; nothing is added or removed when it is deactivated.
     */
    public void updateMainFrame(MDIMainFrame parentFrame, boolean activated)
    {
		JMenuBar menuBar = parentFrame.getMainMenuBar();
		if (activated)
		{

			menuBar.add(new W3DFileMenu((WorkspaceMainFrame)parentFrame,	
					"MENU_FILE", // menuKey
					m_toolMap, false));
			
			menuBar.add(new SEQEditMenu(this, "MENU_EDIT", m_toolMap));
			menuBar.add(new SEQViewMenu(this, "MENU_VIEW", m_toolMap));
			
			menuBar.add(new W3DWindowsMenu((WorkspaceMainFrame)parentFrame, "MENU_WINDOW"));
			menuBar.add(new CACheHelpMenu());
		}
		
    }

    /**
     * Builds the table on the first call, then appends the sample to the model and moves the
     * insert cursor to index 0 of the new sample's sequence. The cursor therefore follows the most
     * recently added sample until it is clicked elsewhere.
     */
    public void addChemicalSample(ChemicalSampleDocument document)
	{
    	ChemSampSharedContainer container = document.getChemSampSharedContainer();

        if (m_dataModel == null)
		{
			addSeqView();
		}
		m_dataModel.addChemicalSample(container);
		SequenceInterface seqInterface = container.getChemicalSample().fetchSequence();
		cursorPos = new CursorPosition(seqInterface, 0, this);
		updateLayout();
	    setRibbonResidueType(seqInterface);
    }
	
	public static CursorPosition getCursorPos() {
		return cursorPos;
	}

	public SequenceTableModel getDataModel()
	{
		return m_dataModel;
	}

    public boolean isInsertActive() 
    {
    	return m_activeToolbarButton == INSERT_RESIDUE_MODE;
    }
    
	/**
	 * Renders one row-header label; the row index within its block decides whether the row is a
	 * number, ruler, secondary structure, sequence or divider row, matching
	 * SequenceRowHeaderModel.
	 */
	class SequenceHeaderRenderer extends JTextField implements ListCellRenderer
	{
		Font resNoFont = new Font("Geneva", Font.PLAIN, 9);
		Font regularFontSmall = new Font("Lucida Grande", Font.PLAIN, 9);
		Font regularSystemFont = new Font("Lucida Grande", Font.PLAIN, 10);

		SequenceHeaderRenderer(JTable table)
		{
			super();
			setHorizontalAlignment(LEFT);
		}

		/**
		 * Rows are styled only while the divider option is on; otherwise only the text and border
		 * are set, and the font and colors from the previous call remain.
		 */
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus)
		{
			int 		whichMol 	= 0;
			int 		resNo		= 0;
			boolean 	isDivider 	= false;
			
			setText((value == null) ? "" : value.toString());
			setBorder(null);
			if( SequenceWindow.get_showDivider() )
			{
				int molCount = m_dataModel.size();
				if( molCount > 0 )
					whichMol 	= index/m_numberOfRowsPerResidue % molCount;
					
				// first row of each block: PDB number or ruler
				if( m_showPDBNum && index % m_numberOfRowsPerResidue == 0 )
				{
					setPreferredSize(new Dimension(120,
							m_seqView.getRowHeight(index) + m_seqView.getRowMargin()
							+ (int) m_seqView.getIntercellSpacing().getHeight()));

					setFont(resNoFont);
					setForeground(Color.black);
					setBackground(Color.white);
					isDivider = false;
					return this;
				}
				// Not reached when the PDB number option is also on, because the branch above
				// returns first.
				if( m_showRuler && index % m_numberOfRowsPerResidue == 0 )
				{
					setPreferredSize(new Dimension(120,
							m_seqView.getRowHeight(index) + m_seqView.getRowMargin()
							+ (int) m_seqView.getIntercellSpacing().getHeight()));
					setFont(resNoFont);
					setForeground(Color.black);
					setBackground(Color.white);
					isDivider = false;
					return this;
				}
				
				// secondary structure row
				int div = 0;
				if( m_showSecondaryStruct )
				{
					if( m_showPDBNum == false && m_showRuler == false )
						div = 1;
					else
						div = 2;
					
					
					if( index % m_numberOfRowsPerResidue == div  )
					{
						setPreferredSize(new Dimension(120,
								m_seqView.getRowHeight(index) + m_seqView.getRowMargin()
								+ (int) m_seqView.getIntercellSpacing().getHeight()));
						setForeground(Color.black);
						setBackground(Color.white);
						setFont(regularFontSmall);
						isDivider = false;
						return this;
							
					}
				}
								
				// sequence name row
				if( m_showPDBNum == false && m_showRuler == false )
					div = 0;
				else
					div = 1;
				
				if( index % m_numberOfRowsPerResidue == div )
				{
					if( true )
					{
						setPreferredSize(new Dimension(120,
								m_seqView.getRowHeight(index) + m_seqView.getRowMargin()
								+ (int) m_seqView.getIntercellSpacing().getHeight()));
						setFont(regularFontSmall);
						setForeground(Color.black);
						
						// The sequence name row turns yellow when its text equals the active
						// sample's sequence text, so two samples with the same name are both
						// highlighted.
						ChemicalSample chemicalSample = getChemicalSample();
						SequenceInterface sequenceInterface = null;
						if (chemicalSample != null)
						{
							sequenceInterface = chemicalSample.fetchSequence();
	
							if (sequenceInterface.toString().equals(value.toString()))
								setBackground(Color.yellow);
							else
								setBackground(Color.white);
						}
					}
					isDivider = false;
				}
				else
				{
					// Set divider colors between sequences
					setForeground(Color.black);
					setBackground(Color.WHITE);
				}
			}
			return this;
		}
	}


	/**
	 * Stores the four scheme settings and derives the color flags again; it neither repaints the
	 * table nor recolors the 3D windows, which updateChemicalSampleColors does.
	 */
	public void setResidueColorScheme(int resBoxColor, int resTypeMethod, int seqProtocol, int windowSize )
	{
		m_resBoxColor = resBoxColor;
		m_resTypeMethod = resTypeMethod;
		m_seqProtocol = seqProtocol;
		m_seqWindow = windowSize;

		setResidueColorScheme();
	}
	
	/**
	 * Picks one color mode by priority: sequence protocol first (box color 1 and a protocol of 0
	 * or more), then the CGF schemes named Secondary Structure, Chain and Temperature Factor, and
	 * otherwise per-residue CGF colors. A box color of 2 leaves every flag false.
	 */
	void setResidueColorScheme()
	{	
		colorBySequence = (( m_resBoxColor == 1) && ( m_seqProtocol >= 0 ));
		colorBySS = ((m_resBoxColor != 2) && (!colorBySequence) && (PDBDictionary.getInstance().getCGFColorSchemeName( m_resTypeMethod ).equals( "Secondary Structure" )));
		colorByChainNumber = ((m_resBoxColor != 2) && (!colorBySequence) && (!colorBySS) &&
				(PDBDictionary.getInstance().getCGFColorSchemeName( m_resTypeMethod ).equals( "Chain" )));
		colorByTemperature = ((m_resBoxColor != 2) && (!colorBySequence) && (!colorByChainNumber) &&
				(PDBDictionary.getInstance().getCGFColorSchemeName( m_resTypeMethod ).equals("Temperature Factor")));
		colorByResidueCGF = ((m_resBoxColor != 2 ) && (!colorBySS) && (!colorByChainNumber) && (!colorBySequence) && ( !colorByTemperature ));

		// Sequence coloring recomputes each sample's property colors now, so m_SeqPropMin and
		// m_SeqPropMax end up holding the range of the last sample.
		if( colorBySequence )
		{
			ChemicalSample[] chemicalSamples = getChemicalSamples();
			for(int i = 0; i < chemicalSamples.length; i++)
			{
				SequenceInterface seqIface = chemicalSamples[i].fetchSequence();
				resetColorBySequenceScheme( seqIface );
			}
		}
    }

	/**
	 * Pushes the current scheme to the 3D view of each sample; samples with no open 3D window are
	 * skipped.
	 */
	public void updateChemicalSampleColors()
	{
		ChemicalSample[] chemicalSamples = getChemicalSamples();
		ChemicalSampleChildWindow[] windows = Workspace.getInstance().getMainFrame().getAllChemicalSampleWindows();
		for (int i = 0; i < chemicalSamples.length; i++)
		{
			PartRef windowRef = getWindow3DWindowPart(windows, chemicalSamples[i]);
			if (windowRef != null)
			{
				ChemicalSampleDisplayTypeSetter.colorbyResidue(chemicalSamples[i], windowRef, m_resBoxColor,
						m_seqProtocol, m_resTypeMethod);
			}
		}
	}
	
	/**
	 * Matches the sample by identity, not equality, and returns the part reference of the first 3D
	 * window showing it, or null.
	 */
	private PartRef getWindow3DWindowPart(ChemicalSampleChildWindow[] windows, ChemicalSample chemicalSample)
	{
		for (int w = 0; w < windows.length; ++w)
			if (windows[w] instanceof Workspace3DChildWindow)
				if (windows[w].getChemicalSample() == chemicalSample)
					return windows[w].getWindowPartRef();
		return null;
	}
	

	/**
	 * Skips empty sequences and any setting other than sequence coloring.
	 */
	void resetColorBySequenceScheme(SequenceInterface seqIface)
	{
		if (colorBySequence)
		{
			if ((seqIface.size() > 0) && (m_resBoxColor == 1) && (m_seqProtocol >= 0))
			{
				// Slot 0 is seeded with 100000000 and slot 1 with -100000000 before
				// recomputeSequenceProtocol fills the array; slot 1 becomes the stored maximum and
				// slot 0 the minimum.
				double[] seqPropRange = new double[2];
				seqPropRange[1] = -100000000;
				seqPropRange[0] = 100000000;

				seqIface.recomputeSequenceProtocol(m_seqProtocol, seqPropRange);
				seqIface.setProtocolColors(PDBDictionary.getInstance().getSeqProtocolColorsCount(m_seqProtocol),
						seqPropRange);
				m_SeqPropMax = seqPropRange[1];
				m_SeqPropMin = seqPropRange[0];
			}
		}
	}
	
	/**
	 * Gives a residue's cell background. Nucleic-acid groups, terminus or dummy residues and box
	 * color 2 get white; otherwise the one true color flag chooses the source.
	 */
	Color getResidueColor(Residue residue)
	{
		Color color = Color.white;
		if (residue.getGroupType() == GroupType.NA)
			color = Color.white;
		else if (residue.isRealResidue())
		{
			int[] rgb = null;
			
			
			int resTypeMethod = getResTypeMethod();
			int seqProtocol = getSeqProtocol();
				
			// The flags are tested in a different order from setResidueColorScheme; since at most
			// one is true, the order does not change the result.
			if( m_resBoxColor != 2 )
				if( colorByResidueCGF )
				{
					// By Amino Acid name or atom number ...
					rgb = PDBDictionary.getInstance().getCGFResidueColor(residue.getAACodeAsChar(), resTypeMethod);
					color = new Color(rgb[0], rgb[1], rgb[2]);
				}
				else if( colorBySequence )
				{
					int colorID = residue.getSeqPropColorID();
					rgb = PDBDictionary.getInstance().getSeqProtocolColor( seqProtocol, colorID );
					color = new Color(rgb[0], rgb[1], rgb[2]);
				}
				else if( colorBySS )
				{
					NameID secondaryStructure = residue.getSecondaryStructure();
					// Helices of the listed kinds are yellow, sheets red, and turns, other and
					// unlisted types gray.
					if( secondaryStructure == SecondaryStructureType.SS_TURN || secondaryStructure == SecondaryStructureType.SS_OTHER)
						color = Color.gray;
					else if (secondaryStructure == SecondaryStructureType.SS_HELIX_LALPHA )
						color = Color.yellow;
					else if(secondaryStructure == SecondaryStructureType.SS_HELIX_RALPHA
							|| secondaryStructure == SecondaryStructureType.SS_HELIX_RPI 
							|| secondaryStructure == SecondaryStructureType.SS_HELIX_R310)
						color = Color.yellow;
					else if( secondaryStructure == SecondaryStructureType.SS_SHEET_PAR 
							|| secondaryStructure == SecondaryStructureType.SS_SHEET
							|| secondaryStructure == SecondaryStructureType.SS_SHEET_ANTI)
						color = Color.red;
					else
						color = Color.gray;
				}
				else if( colorByTemperature )
				{
					// Reads the groups and atoms of the active sample, not of the sample the
					// residue belongs to.
					Groups groupsTable = getChemSampSharedContainer().getChemicalSample().getGroups();
					Atoms atoms = getChemSampSharedContainer().getChemicalSample().getAtomsTable();
					PartRef resPartRef = residue.getGroupPartRef();
					PartRef []groupAtoms = groupsTable.getGroupAtoms( resPartRef);
					PartRef CAAtomID = groupsTable.getResidueAtombyName( groupAtoms, "CA" );
					int iTempColor = 0;
					if( CAAtomID != null )
					{
						double[] tempFactor = atoms.getTemperatureFactor( CAAtomID );
						// The CA temperature factor divided by 10 and clamped to 0..8 is the
						// rainbow index; for example 37.5 gives 3 and 120 gives 8. Residues
						// without a CA atom use index 0.
						iTempColor = (int)(tempFactor[0] / 10);
						if( iTempColor > 8 )
							iTempColor = 8;
						if( iTempColor < 0 )
							iTempColor = 0;
					}
					float[] rgb_float = DataDictionary.rainbowColor(iTempColor);
					color = new Color( rgb_float[0], rgb_float[1], rgb_float[2] );
				}
				else if( colorByChainNumber )
				{
					// Chain A maps to color index 2, B to 3, and so on up to J at 11; chain
					// characters whose index falls outside 0..11, such as K, leave the cell white.
					int colorID = residue.getChain().charAt(0) - 'A' + 2;
					if((colorID >= 0) && (colorID < 12 ))
					{
						float[] rgb_float = DataDictionary.indexedColor(colorID);
						color = new Color(rgb_float[0], rgb_float[1], rgb_float[2]);
					}
				}
		}
		else // residue is terminus or dummy
		{
			color = Color.white;
		}
		return color;
	}
	
	/**
	 * Rebuilds every column and resets the model's row count for the current width and display
	 * options; a selWidth of 0 or less keeps the cell width.
	 */
	public void updateSeqView( int selWidth)
	{
		if( selWidth > 0 )
			set_cellWidth( selWidth );
			
		int colCount = calculateColumnCount();
		int rowCount = calculateNumberOfRowsPerResidue()* m_dataModel.size();
				
		// With wrapping, the rows are multiplied by the number of wrapped lines; e.g. 3 rows per
		// block, 2 samples, a longest sequence of 100 and 40 columns give 6 * (100 / 40 + 1) = 18
		// rows.
		if( m_wrapLines )
			rowCount *= getLengthOfLongestSequence() / colCount + 1;
				
		// remove all current columns
		for ( int i =  m_seqView.getColumnCount(); i >  0; i--)
			m_seqView.removeColumn(m_seqView.getColumn( String.valueOf(i-1)) );

		String[] colNames = new String[colCount];
		for (int i = 0; i < colCount; i++)
		{
			colNames[i] = String.valueOf(i);
		}
		m_dataModel.setColNames( colNames );

		for (int i = 0; i < colCount; i++)
		{
			m_seqView.addColumn( new TableColumn( i ) );
		}
		m_dataModel.setColumnCount( colCount );

		
		m_dataModel.setRowCount(rowCount);
		// Equal minimum, maximum and preferred widths pin every column to the cell width, because
		// auto resize is off.
		for (int i=0; i<m_seqView.getColumnCount(); i++)
		{
			TableColumn colorColumn = m_seqView.getColumn( String.valueOf(i) );
			colorColumn.setMinWidth( get_cellWidth() );
			colorColumn.setMaxWidth( get_cellWidth() );
			colorColumn.setPreferredWidth(get_cellWidth());
			colorColumn.setCellRenderer( colorRenderer );
			colorColumn.setCellEditor( new DefaultCellEditor( new JTextField()) );
		}
		m_seqView.revalidate();
		m_seqView.repaint();
		
	}
	
	
	/**
	 * Creates the table, its row header, their listeners and the scroll pane. It runs once, when
	 * the first sample arrives, and starts with 18-pixel cells, a 120-pixel header column and
	 * wrapping on.
	 */
	private void addSeqView()
	{	
		set_cellWidth(18);
		m_headerRowCellWidth = 120;
		m_wrapLines = true;

		// The column count depends on the window size and the tool palette, so onCreate must
		// already have run.
		int colCount = calculateColumnCount();
		
		String[] colNames = new String[colCount];
		for (int i = 0; i < colCount; i++)
		{
			colNames[i] = String.valueOf(i);
		}
		m_dataModel = new SequenceTableModel(this, colNames);

		m_dataModel.setColumnCount( colCount );

		
		m_seqView 				= new JTable(m_dataModel);
		m_seqView.setSurrendersFocusOnKeystroke( false );
		m_seqView.setRowSelectionAllowed( false );
		m_seqView.setColumnSelectionAllowed( false );

		// Zero spacing and no table header let the fixed-width cells sit edge to edge.
		m_seqView.setIntercellSpacing( new Dimension( 0,0 ));
		m_seqView.setTableHeader( null );
		m_seqView.setGridColor( Color.white );
		m_seqView.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

		
		colorRenderer = new SequenceCellRenderer(this);
		
		JTable rowTable = m_seqView;
		for (int i=0; i<colCount; i++)
		{
			TableColumn colorColumn = rowTable.getColumn( String.valueOf(i) );
			colorColumn.setMinWidth( get_cellWidth() );
			colorColumn.setMaxWidth( get_cellWidth() );
			colorColumn.setPreferredWidth(get_cellWidth());
			colorColumn.setCellRenderer( colorRenderer );
			colorColumn.setCellEditor( new DefaultCellEditor( new JTextField()) );
		}
		
		ListModel lm = new SequenceRowHeaderModel();
		rowHeader = new JList( lm );
		rowHeader.setFixedCellWidth(m_headerRowCellWidth);
		rowHeader.addListSelectionListener( new ListSelectionListener()
			{
				public void valueChanged( ListSelectionEvent event )
				{
					// Maps the first changed row to a sample index; e.g. with 3 rows per block and
					// 2 samples, row 7 is in block 2, and 2 % 2 = 0 gives sample 0.
					int row = event.getFirstIndex();
					int numberOfSequences = getNumberOfSequences();
					int chemSampleIndex = row / m_numberOfRowsPerResidue % numberOfSequences;
					set_currentMolNo( chemSampleIndex );
				}
			} );

		// Header cells use the table's row height plus margin and spacing so that each label lines
		// up with its table row.
		rowHeader.setFixedCellHeight( 
				m_seqView.getRowHeight() 
				+ m_seqView.getRowMargin()
				+ (int) m_seqView.getIntercellSpacing().getHeight() ); 

		rowHeader.setCellRenderer(new SequenceHeaderRenderer(rowTable));

		m_seqView.addKeyListener( new SequenceKeyListener() );
		
		
		m_seqView.addMouseListener( new myMouseHandler() );

		// The arrow key actions fire only while the table itself has focus.
		m_seqView.registerKeyboardAction(new leftArrow(),
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
				JComponent.WHEN_FOCUSED);

		m_seqView.registerKeyboardAction(new rightArrow(),
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
				JComponent.WHEN_FOCUSED);
		
		m_seqView.registerKeyboardAction(new downArrow(),
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
				JComponent.WHEN_FOCUSED);
		
		m_seqView.registerKeyboardAction(new upArrow(),
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
				JComponent.WHEN_FOCUSED);
				
		scroll = new JScrollPane(m_seqView);
		scroll.setRowHeaderView( rowHeader );
		getContentPane().add(scroll);
		
	}
	
	/**
	 * With wrapping, fits cells of width plus one pixel into the width left after the palette and
	 * header; e.g. width 800, palette 23, header 120 and cell 18 give 657 / 19 = 34 columns.
	 * Without wrapping, it is the longest sequence plus 50 spare columns.
	 */
	private int calculateColumnCount()
	{
		int colCount;
		if(m_wrapLines)
			colCount =	(int)(getSize().getWidth() - m_toolPallette.getPreferredSize().getWidth() - m_headerRowCellWidth) / (get_cellWidth() + 1);
		else
			colCount = getLengthOfLongestSequence() + 50;
		return colCount;
	}
	
	public void lock()
	{
	}

	public void unLock()
	{
	}

	public void paintBorder(Graphics g)
	{
		super.paintBorder(g);
		m_log.trace("Paint border !!!");
	}
	
	/**
	 * Treats any code other than the break, cycle, gap and space symbols as a real residue; a null
	 * code also returns true, because equals is called on the literals.
	 */
	boolean isRealResidue(String resAACode)
	{
		// is this a real residue ???, yes if it is not one of the following
		if (!"@".equals(resAACode) &&
		    !"*".equals(resAACode) &&
		    !"-".equals(resAACode) &&
		    !" ".equals(resAACode))
			return true;
		return false;
	}
	
	/**
	 * Recomputes the block size from the static flags and stores it; the ruler and PDB number
	 * share one row, so the result is between 1 and 4.
	 */
	static int calculateNumberOfRowsPerResidue()
	{
		m_numberOfRowsPerResidue = 1;
		
		if( get_showRuler() || get_showPDBNum() )
			m_numberOfRowsPerResidue ++;
		if( get_showSecondaryStruct() )
			m_numberOfRowsPerResidue ++;
		if( get_showDivider() )
			m_numberOfRowsPerResidue ++;
			
		return m_numberOfRowsPerResidue;
	}
	
	/**
	 * Returns 0 when there is no model or no sample; null sequence vectors are skipped.
	 */
	public int getLengthOfLongestSequence()
	{
		int tempMax = 0;
		if (m_dataModel != null)
		{
			for (int i = 0; i < m_dataModel.size(); i++)
			{
				ChemSampSharedContainer   temp_ChemSampCont = m_dataModel.get( i );
				ResidueList         tempVec = temp_ChemSampCont.getChemicalSample().fetchSequence().getSequenceVector();
				if ( ((tempVec != null) ) && 
				     (tempVec.size() > tempMax) )
				{	
					tempMax = tempVec.size();
				}
			}
		}
		return tempMax;
	}
	
// returns the number of the highest PDB number in the alignment
	public int getGlobalMaxPDBNumber()
	{
		int 					tempMax = 0;
		// Its digit count sets the number width in getOptimalCellWidth.
		if( m_dataModel != null)
		{
			int n = m_dataModel.size();
			for (int i = 0; i < n; i++)
			{
				ChemSampSharedContainer   temp_ChemSampCont = m_dataModel.get( i );
				ResidueList         tempVec = temp_ChemSampCont.getChemicalSample().fetchSequence().getSequenceVector();
				if ( tempVec != null )
				{
					if( tempVec.getMaxPDBNum() > tempMax )
						tempMax = tempVec.getMaxPDBNum();
				}
			}
		}
		return tempMax;
	}	
		
	public static boolean get_showDivider() {
		return m_showDivider;
	}

	/**
	 * The static display setters recompute the block size but only revalidate and repaint; the row
	 * count and columns follow on the next updateLayout. set_showSecondaryStruct alone rebuilds
	 * the columns at once.
	 */
	public static void set_showDivider(boolean m_showDivider) {
		SequenceWindow.m_showDivider = m_showDivider;
		calculateNumberOfRowsPerResidue();
		if( m_seqView != null )
		{
			m_seqView.revalidate();
			m_seqView.repaint();
		}
	}

	public static boolean get_showRuler() {
		return m_showRuler;
	}

	public static void set_showRuler(boolean m_showRuler) {
		SequenceWindow.m_showRuler = m_showRuler;
		calculateNumberOfRowsPerResidue();
		if( m_seqView != null )
		{
			m_seqView.revalidate();
			m_seqView.repaint();
			rowHeader.repaint();
		}
	}

	public static boolean get_showPDBNum() {
		return m_showPDBNum;
	}

	public static void set_showPDBNum(boolean m_showPDBNum) {
		SequenceWindow.m_showPDBNum = m_showPDBNum;
		calculateNumberOfRowsPerResidue();
		if( m_seqView != null )
		{
			m_seqView.revalidate();
			m_seqView.repaint();
			rowHeader.repaint();
		}
	}

	public static boolean get_showSecondaryStruct() {
		return m_showSecondaryStruct;
	}

	/**
	 * Rebuilds the table immediately via updateSeqView, but only after the table exists.
	 */
	public void set_showSecondaryStruct(boolean showSecondaryStruct) {
		SequenceWindow.m_showSecondaryStruct = showSecondaryStruct;
		calculateNumberOfRowsPerResidue();		
		if( m_seqView != null )
		{
			updateSeqView(0);
			m_seqView.revalidate();
			m_seqView.repaint();
			rowHeader.repaint();
		}
	}

	public static JTable get_seqView() 
	{
		return m_seqView;
	}

	public static boolean isOneLetter() {
		return m_oneLetter;
	}

	/**
	 * Keeps the two letter flags opposite, then resizes the cells to the new optimal width; the
	 * table and row header must already exist.
	 */
	public void setOneLetter(boolean m_oneLetterIn) 
	{
		m_threeLetter = ! m_oneLetterIn;
		m_oneLetter = m_oneLetterIn;
		int optWidth = getOptimalCellWidth();
		updateSeqView( optWidth );
		rowHeader.repaint();
	}

	public static boolean isThreeLetter() {
		return m_threeLetter;
	}

	public void setThreeLetter(boolean m_threeLetterIn) 
	{
		m_oneLetter = ! m_threeLetterIn;
		m_threeLetter = m_threeLetterIn;
		int optWidth = getOptimalCellWidth();
		updateSeqView( optWidth );
		rowHeader.repaint();
	}

	/**
	 * Notifies the model, stops the blink timer and clears the shared instance, model and table,
	 * so the next getInstance with arguments builds a fresh window.
	 */
	public boolean close()
	{
		m_dataModel.sequenceWindowClosing();
		m_updateCursorActionTimer.stop();
		m_sequenceWindowInstance = null;
		m_dataModel = null;
		m_seqView = null;
		return super.close();
	}

	public static int get_cellWidth() {
		return m_cellWidth;
	}

	/**
	 * Takes the wider of the number width (digits of the highest PDB number times 9) and the name
	 * width (12 for one-letter codes, 31 for three-letter); e.g. a highest number of 1024 gives 4
	 * * 9 = 36 pixels.
	 */
	public int getOptimalCellWidth()
	{
		    int resNoWidth = 0;
		    int resNameWidth = 0;
		
		    Font resNoFont = new Font("Geneva", Font.PLAIN, 9);
		    Font regularFont = new Font("Lucida Grande", Font.PLAIN, 10);

		    resNoWidth = String.valueOf(getGlobalMaxPDBNumber()).length() * resNoFont.getSize();

		    resNameWidth = (isOneLetter()) ? regularFont.getSize() + 2 : 31;

		    return (resNoWidth >= resNameWidth) ? resNoWidth : resNameWidth;
	}

	public static void set_cellWidth(int cellWidth) {
		SequenceWindow.m_cellWidth = cellWidth;
	}
	
	/**
	 * Adds one row height, with margin and spacing, for each row in a block under the same
	 * conditions as calculateNumberOfRowsPerResidue, reading table rows 0 upward; the result is
	 * the pixel height of one sample's block.
	 */
	public int getSequenceRowsHeight()
	{
		int height = 0;
		int index = 0;
		
		if( get_showPDBNum()  ||  get_showRuler() )
		{
			height += m_seqView.getRowHeight(index) + m_seqView.getRowMargin()
					+ (int) m_seqView.getIntercellSpacing().getHeight();
			index ++;
		}

		height += m_seqView.getRowHeight(index) + m_seqView.getRowMargin()
				+ (int) m_seqView.getIntercellSpacing().getHeight();
		index ++;
		
		if( get_showSecondaryStruct() )
		{
			height += m_seqView.getRowHeight(index) + m_seqView.getRowMargin()
					+ (int) m_seqView.getIntercellSpacing().getHeight();
			index ++;
		}
		if( get_showDivider() )
		{
			height += m_seqView.getRowHeight(index) + m_seqView.getRowMargin()
					+ (int) m_seqView.getIntercellSpacing().getHeight();
			index ++;
		}
		return height;
	}

	/**
	 * Set by onCreate from the workspace singleton.
	 */
	private static Workspace m_ws;


	public Workspace getWorkspace()
	{
		return m_ws;
	}

	public ChemSampSharedContainer getChemSampSharedContainer(int i)
	{
		return m_dataModel.get( i );
	}
	
    /**
     * Any change in window size since the last layout rebuilds the table before painting; this is
     * how resizes reach the column count.
     */
    public void paint( Graphics g)
	{
		m_log.trace("painting...");

		if (m_seqView != null && ((int) getSize().getWidth() != m_oldWidth || (int) getSize().getHeight() != m_oldHeight))
		{
			updateLayout();
		}
		
		super.paint(g);

	}

	/**
	 * Records the size first, so the paint triggered by this rebuild does not start another one.
	 */
	public void updateLayout()
	{

		m_oldWidth = (int) getSize().getWidth();
		m_oldHeight = (int) getSize().getHeight();
		
		int selWidth = getOptimalCellWidth();
		updateSeqView(selWidth);
		m_seqView.doLayout();
		m_seqView.invalidate();
		rowHeader.repaint();
	}

	/**
	 * Method getChemicalSamples.
	 * 
	 * @return ChemicalSample[]
	 */
	public ChemicalSample[] getChemicalSamples()
	{
		// An empty array lets callers loop safely before any sample is added.
		if (m_dataModel == null)
			return new ChemicalSample[0];
		
		ChemicalSample[] results = new ChemicalSample[ m_dataModel.size() ];

		for ( int i = 0 ; i < m_dataModel.size(); i++ )
		{
			ChemSampSharedContainer chemSampSharedContainer = m_dataModel.get( i );
			
			if (chemSampSharedContainer != null)
				results[i] = chemSampSharedContainer.getChemicalSample();
			else
				results[i] = null;
		}
	
		return results;	
	}
	
	public ChemicalSample getChemicalSample()
	{
		ChemSampSharedContainer chemSampSharedContainer = getChemSampSharedContainer();
		if (chemSampSharedContainer != null)
			return chemSampSharedContainer.getChemicalSample();
		else
			return null;
	}
	
	/**
	 * Clamps the active index to the last sample when it has run past the end and stores the
	 * clamped value; the model must be non-null.
	 */
	public ChemSampSharedContainer getChemSampSharedContainer()
	{
		if ( m_currentActiveSequenceIndex >= m_dataModel.size() )
		{
			m_currentActiveSequenceIndex = m_dataModel.size() - 1;
		}
		ChemSampSharedContainer   chemSampSharedContainer = m_dataModel.get( m_currentActiveSequenceIndex );

		return chemSampSharedContainer;
	}

	public void updateStatusLine()
	{
		
		WorkspaceStatusBar statusLine = (WorkspaceStatusBar)getParentWindow().getStatusBar();
		if (statusLine != null)
		{
			ChemicalSample   chemicalSample = getChemSampSharedContainer().getChemicalSample();
			if ( chemicalSample != null )
			{
				statusLine.setNetCharge( chemicalSample.getNetCharge()  );
								
				StringBuffer molecularFormula=  new StringBuffer();
				// getMolecularFormula fills the buffer and its return value is shown as the atom
				// count.
				statusLine.setNumberOfAtoms( chemicalSample.getMolecularFormula( molecularFormula ) );
				statusLine.setMolecularFormula( molecularFormula  );
			}
		}

	}

	/**
	 * @return Returns the editingMode.
	 */
	public static int get_editingMode()
	{
		return m_activeToolbarButton;
	}
	/**
	 * @param m_editingMode
	 *            The editingMode to set.
	 */
	public static void set_editingMode(int m_editingMode)
	{
		SequenceWindow.m_activeToolbarButton = m_editingMode;
	}
	/**
	 * @return Returns the currentMolNo.
	 */
	public static int get_currentMolNo()
	{
		return m_currentActiveSequenceIndex;
	}
	/**
	 * @param currentMolNo
	 *            The currentMolNo to set.
	 */
	public static void set_currentMolNo(int currentMolNo)
	{
		SequenceWindow.m_currentActiveSequenceIndex = currentMolNo;
		rowHeader.repaint();		
	}

	public void windowOpened(WindowEvent windowEvent)
	{
		m_log.trace("windowOpened --> Start");
		m_log.trace("windowOpened --> End");

	}

	public void windowIconified(WindowEvent windowEvent)
	{
		m_log.trace("windowIconified --> Start");
		m_log.trace("windowIconified --> End");
	}

	public void windowDeiconified(WindowEvent windowEvent)
	{
		m_log.trace("windowDeiconified --> Start");
		m_log.trace("windowDeiconified --> End");
	}

	public void printPreview()
	{
		
	}
	
    /**
     * Uses the stored page format and prints only if the user confirms the print dialog; printer
     * errors are logged and not rethrown.
     */
    public void printData()
    {
        try
        {
        	PrinterJob prnJob = PrinterJob.getPrinterJob();
        	prnJob.setPrintable(this, getPageFormat());
        	if (!prnJob.printDialog())
        		return;
        	m_pageCount = 1;
        	prnJob.print();
        }
        catch (PrinterException e)
        {
        	e.printStackTrace();
        	this.m_log.error("Printing error: " + e.toString());
        }
    }
    
    /**
     * Stores the dialog result; PrinterJob.pageDialog returns the format passed in when the user
     * cancels.
     */
    public void printSetup()
    {
    	PrinterJob printerJob = PrinterJob.getPrinterJob();
    	m_pf = printerJob.pageDialog(getPageFormat());
    }

    /**
     * Synchronized so that the onCreate thread and a print request do not both create a default
     * page.
     */
    private synchronized PageFormat getPageFormat()
    {
    	if (m_pf == null)
    		m_pf = PrinterJob.getPrinterJob().defaultPage();
    	return m_pf;
    }

    /**
     * The printing system calls this per page index. The first call of a job builds the print
     * state, an index above m_maxNumPage ends the job, and other indices draw through printPage.
     * The index after the page on which every sequence finishes returns NO_SUCH_PAGE.
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException
    {
		// Moves the origin to the imageable area so that the margins are measured from it.
		g.translate((int) pageFormat.getImageableX(),
				(int) pageFormat.getImageableY());
		g.setFont(new java.awt.Font("courier", Font.PLAIN, 8));

		
		if (!m_printJobIsInitialized)
		{
			initPrintJob(g, pageFormat);
		}
		// Clearing the state makes the next job start again in initPrintJob.
		if (pageIndex > m_maxNumPage)
		{
			m_printJobIsInitialized = false;
			m_maxNumPage = 0;
			m_sequences = null;
			m_sequenceNames = null;
			m_end = null;
			m_mark = null;
			m_statuses = null;
			m_frame = 0;
			m_frameCount = 0;
			m_lastPageIndex = -1;
			
			return Printable.NO_SUCH_PAGE;
		}
		printPage(g, pageIndex);
		return Printable.PAGE_EXISTS;
	}

	/**
	 * Portrait width is the imageable width minus both margins, and landscape adds half again;
	 * e.g. 648 minus 108 gives 540 in portrait and 810 in landscape.
	 */
	private void initPrintJob(Graphics g, PageFormat pageFormat)
	{
		if (pageFormat.getOrientation() == PageFormat.PORTRAIT)
		{
			m_pageWidth = (int) (pageFormat.getImageableWidth() - 2 * m_hMargin);
			m_pageHeight = (int) (pageFormat.getImageableHeight() - 2 * m_vMargin);
		}
		else
		{
			m_pageWidth = (int) (pageFormat.getImageableWidth() - 2 * m_hMargin);
			m_pageWidth += m_pageWidth / 2;
			m_pageHeight = (int) (pageFormat.getImageableHeight() - 2 * m_vMargin);
		}
		
		m_verticalPosition = m_vMargin;
		m_maxRowHeaderWidth = 0;
		FontMetrics fm = g.getFontMetrics();
		int height = fm.getHeight();
		// At least 10 units per line, even for a small font.
		m_rowHeight = Math.max(height, 10);

		// Each sequence is spaced into groups of ten, and the widest name estimate sets the left
		// column where sequence text starts.
		m_sequenceNames = new String[getChemicalSamples().length];
		m_sequences = new String[getChemicalSamples().length];
		for (int i = 0; i < getChemicalSamples().length; i++)
		{
			SequenceInterface seq = getChemicalSamples()[i].fetchSequence();
			m_sequences[i] = formatSequence(seq.getSeqString());
			m_sequenceNames[i] = seq.toString();
			if (calculateRowHeader(fm, seq.toString()) > m_maxRowHeaderWidth)
				m_maxRowHeaderWidth = calculateRowHeader(fm, seq.toString());
		}
		// The chunk size is computed once per job from the page width left after the name column.
		m_frame = calculateFrame(m_maxRowHeaderWidth, g);
		m_frameCount = 1;
		m_end = new int[m_sequences.length];
		m_mark = new int[m_sequences.length];
		m_statuses = new boolean[m_sequences.length];
		m_printJobIsInitialized = true;
	}

	/**
	 * Prints the sequences interleaved: each pass draws the next chunk of every unfinished
	 * sequence on its own line, then adds two blank lines. m_mark, m_end and m_frameCount carry
	 * the progress from one page index to the next.
	 */
	private void printPage(Graphics g, int pageIndex)
	{
		// the first request for a page index draws nothing; the repeated request draws the page
		if (m_lastPageIndex != pageIndex)
		{
			m_lastPageIndex = pageIndex;
			m_log.debug("ignoring a duplicate page index");
			return;
		}
		m_lastPageIndex = pageIndex;
		while (!allFinished(m_statuses))
		{
			for (int i = 0; i < m_sequences.length; i++)
			{
				if (!m_statuses[i])
				{
					// The page-full check runs before each line, so a pass can split across pages;
					// the remaining sequences of that pass continue on the next page with the same
					// m_frameCount.
					if (m_verticalPosition > m_pageHeight)
					{
						m_maxNumPage++;
						m_verticalPosition = m_vMargin;
						return;
					}
					// Example: with m_frame 60, a 150-character string gives chunks ending at 60,
					// 120 and 150, and the last one marks the sequence finished.
					if (m_sequences[i].length() < m_frame * m_frameCount)
					{
						m_end[i] = m_sequences[i].length();
					}
					else
					{
						m_end[i] = m_frame * m_frameCount;
					}

					g.drawString(m_sequenceNames[i], m_hMargin, m_verticalPosition);
					g.drawString(m_sequences[i].substring(m_mark[i], m_end[i]),
							m_maxRowHeaderWidth + m_hMargin, m_verticalPosition);

					m_verticalPosition += m_rowHeight;
					// The next chunk starts where this one ended.
					m_mark[i] = m_end[i];
					if (m_end[i] == m_sequences[i].length())
						m_statuses[i] = true;
				}

			}
			m_frameCount++;
			// Each pass is followed by two extra line heights of space.
			m_verticalPosition += m_rowHeight * 2;
		}
	}

	/**
	 * Estimates a name's width as its length times the font's widest character advance.
	 */
	private int calculateRowHeader(FontMetrics fm, String s)
	{
		int charsPerLine;
		int maxCharWidth = fm.getMaxAdvance();
		charsPerLine = s.length() * maxCharWidth;
		return charsPerLine;
	}

	/**
	 * Fits as many whole 12-character groups (ten residues plus the two spaces from
	 * formatSequence) as the line allows; e.g. width 540, name column 100 and advance 5 give 88
	 * characters, 7 groups, 84.
	 */
	private int calculateFrame(int rowHeader, Graphics g)
	{
		int blocksPerLine;
		int charsPerLine;
		int maxCharWidth;
		FontMetrics fm = g.getFontMetrics();
		maxCharWidth = fm.getMaxAdvance();
		charsPerLine = (m_pageWidth - rowHeader) / maxCharWidth;
		blocksPerLine = (int) Math.floor(charsPerLine / 12);
		return blocksPerLine * 12;
	}

	/**
	 * Returns true for an empty array, so a job with no samples prints nothing.
	 */
	private boolean allFinished(boolean[] statuses)
	{
		for (int i = 0; i < statuses.length; i++)
		{
			if (!statuses[i])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Inserts two spaces before every character that follows a multiple of ten; e.g. 25 residues
	 * become ten, two spaces, ten, two spaces and five, 29 characters in all.
	 */
	private String formatSequence(String seq)
	{
		StringBuffer result = new StringBuffer();
		int counter = 0;
		for (int i = 0; i < seq.length(); i++)
		{
			if ((counter > 0) && ((counter % 10) == 0)) result.append("  ");
			result.append(seq.charAt(i));
			counter++;
		}
		return result.toString();
	}

	/**
	 * Removing the last sample asks the workspace to close this window's document; otherwise the
	 * layout is rebuilt for the smaller model.
	 */
	public void removeSample(ChemSampSharedContainer chemSampSharedContainer)
	{
		m_dataModel.remove(chemSampSharedContainer);

		if (m_dataModel.size() == 0)
		{
			Workspace.getInstance().closeDocument(getDocument());
		}
		else
		{
			updateLayout();
		}
	}
	
	/**
	 * Same as removeSample, but for the active sample.
	 */
	public void removeActiveChemicalSample()
	{
		ChemSampSharedContainer chemSampSharedContainer = getChemSampSharedContainer();
		m_dataModel.remove(chemSampSharedContainer);

		if (m_dataModel.size() == 0)
		{
			Workspace.getInstance().closeDocument(getDocument());
		}
		else
		{
			updateLayout();
		}
	}

	/**
	 * Builds a new set on each call, so the order of the model is not kept and repeated containers
	 * appear once.
	 */
	public Collection<ChemSampSharedContainer> getChemSampSharedContainers()
	{
		HashSet<ChemSampSharedContainer> temp = new HashSet<ChemSampSharedContainer>();
		if (m_dataModel != null)
		{
			for (int i = 0; i < m_dataModel.size(); i++)
			{
				temp.add(m_dataModel.get(i));
			}
		}
		return temp;
	}

	public boolean getWrapLines()
	{
		return m_wrapLines;
	}

	/**
	 * Only stores the flag; the layout changes on the next updateLayout.
	 */
	public void setWrapLines(boolean wrapLines)
	{
		this.m_wrapLines = wrapLines;
	}

	public static int getDividerHeight()
	{
		return m_dividerHeight;
	}

	public static void setDividerHeight(int m_dividerHeight)
	{
		SequenceWindow.m_dividerHeight = m_dividerHeight;
	}

	public SequenceRibbon getRibbon()
	{
		return m_ribbon;
	}

	public boolean getShowPDBNum()
	{
		return m_showPDBNum;
	}

	public boolean getShowRuler()
	{
		return m_showRuler;
	}

	public boolean getShowSecondaryStruct()
	{
		return m_showSecondaryStruct;
	}

	/**
	 * Returns the value from the last calculateNumberOfRowsPerResidue call.
	 */
	public int getResRows()
	{
		return m_numberOfRowsPerResidue;
	}

	// row header labels for the sequence table
	private class SequenceRowHeaderModel extends AbstractListModel
	{	
		/**
		 * Reused between calls and reset to "" for each row.
		 */
		String 			outStr;

		public int getSize()
		{
			return m_seqView.getRowCount();
		}
		/**
		 * Gives "PDB number" or "Ruler" on the first row of a block (Ruler wins when both are on),
		 * "SS" on the secondary structure row, and the sequence name on the sequence row. It gives
		 * "" elsewhere, including the divider row, and when the model is empty.
		 */
		public Object getElementAt(int row)
		{	
			int 		molCount 	= m_dataModel.size();
			if( molCount > 0 )
			{
				int 		whichMol 	= 0;
				int			resNo		= 0;
				outStr = "";
				Residue		outResidue = null;
				if( molCount > 0 )
					whichMol = row/m_numberOfRowsPerResidue % molCount;			

				if( m_showPDBNum && row % m_numberOfRowsPerResidue == 0 )
					outStr = "PDB number";

				if( m_showRuler && row % m_numberOfRowsPerResidue == 0 )
					outStr = "Ruler";
					
				int div = 0;
				if( m_showSecondaryStruct )
				{
					if( m_showPDBNum == false && m_showRuler == false )
						div = 1;
					else
						div = 2;
						
					if( row % m_numberOfRowsPerResidue == div  )
						outStr = "SS";
				}
								
				if( m_showPDBNum == false && m_showRuler == false )
					div = 0;
				else
					div = 1;
				if( row % m_numberOfRowsPerResidue == div )
				{
					ChemSampSharedContainer   temp_ChemSampCont = m_dataModel.get( whichMol );
					SequenceInterface m_sequenceInterface = temp_ChemSampCont.getChemicalSample().fetchSequence();
					m_sequenceInterface.getSequenceVector();
					outStr = m_sequenceInterface.toString();
				}
				
				return outStr;
			}
			else
				return "";
		}
	}
		
	/**
	 * Handles single clicks on the table: finds the sample and residue under the click and makes
	 * that sample active. On a sequence row it then selects according to the modifier keys and the
	 * editing mode.
	 */
	class myMouseHandler extends MouseAdapter
	{	
		public void mouseClicked(MouseEvent mouseEvent)
		{

			if( mouseEvent.getClickCount() == 1)
			{

				int 					row 		= SequenceWindow.m_seqView.rowAtPoint( mouseEvent.getPoint() );
				int 					col 		= SequenceWindow.m_seqView.columnAtPoint( mouseEvent.getPoint() );
		
				m_log.trace("clicking in the cell col: " + String.valueOf(SequenceWindow.m_seqView.columnAtPoint( mouseEvent.getPoint() )) + " row: " + 
						String.valueOf( SequenceWindow.m_seqView.rowAtPoint( mouseEvent.getPoint() ) ) );
						
				int 					whichMol 	= 0;
				int						resNo		= 0;

				int molCount = m_dataModel.size();
				if( molCount > 0 )
					whichMol = row/m_numberOfRowsPerResidue % molCount;
							
				
				ChemSampSharedContainer aChemSamp = m_dataModel.get( whichMol );
				set_currentMolNo( whichMol );
				
				SequenceInterface m_sequenceInterface = aChemSamp.getChemicalSample().fetchSequence();		

				if( m_wrapLines )
				{
					if( molCount > 0 )
						resNo = col + row/(m_numberOfRowsPerResidue*molCount) * m_dataModel.getColumnCount();
				}
				else
					resNo = col;
				
				// Clicks whose residue index is above the sequence size are ignored.
				if( resNo > m_sequenceInterface.size())
					return;
				
				if( m_showPDBNum && row % m_numberOfRowsPerResidue == 0 )
				{
				}

				if( m_showRuler && row % m_numberOfRowsPerResidue == 0 )
				{
				}
								
				int div = 0;
				if( m_showSecondaryStruct )
				{
					if( m_showPDBNum == false && m_showRuler == false )
						div = 1;
					else
						div = 2;
						
					if( row % m_numberOfRowsPerResidue == div  )
					{
					}
				}
								
				if( m_showPDBNum == false && m_showRuler == false )
					div = 0;
				else
					div = 1;
				
				if( row % m_numberOfRowsPerResidue == div )
				{
					// sequence row
					
					ChemSampSharedContainer   temp_ChemSampCont = m_dataModel.get( whichMol );
					m_sequenceInterface = temp_ChemSampCont.getChemicalSample().fetchSequence();		
					
					ChemicalSample m_tempChemSample = temp_ChemSampCont.getChemicalSample();
					
					PartRef selectedPartRef = m_sequenceInterface.get( resNo).getGroupPartRef();
					m_currentActiveSequenceIndex = whichMol;
					
					// Shift-click selects every residue from the stored anchor to the clicked one,
					// inclusive and in either order, skipping terminus and dummy residues. Without
					// an anchor it starts from 0, and the anchor is stored back unchanged.
					if( (mouseEvent.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK ) == MouseEvent.SHIFT_DOWN_MASK  )
					{
						m_log.trace("shift + left button pressed");
						Integer 			startPos 		= (Integer)m_openMolsCursorPosition.get( temp_ChemSampCont );
						int start = 0;
						int end = 0;
						if( startPos != null )
						{
							m_log.trace("start: " + startPos.toString() + "stop: " + String.valueOf(resNo));
						}
						else
						{
							startPos = 0;
							m_log.trace("cell's shift selection null !!!");
						}
					
						if( startPos > resNo )
						{
							start = resNo;
							end = startPos;
						}
						else
						{
							start =startPos;
							end = resNo;
						}
					
						m_tempChemSample.emptySelection();
						for (int i = start; i <= end; i++)
						{
							selectedPartRef = m_sequenceInterface.get( i ).getGroupPartRef();
							
							if (selectedPartRef != null && !m_sequenceInterface.get( i ).isTerminusOrDummy())
							{
								m_tempChemSample.getGroups().selectObjectsInGroup( selectedPartRef, SelFlag.USELECT, SelFlag.USELECT);
							}
						}
						m_openMolsCursorPosition.put(temp_ChemSampCont, startPos);
					}
					else if( (mouseEvent.getModifiersEx() & MouseEvent.META_DOWN_MASK ) == MouseEvent.META_DOWN_MASK ||
							 mouseEvent.getModifiersEx() == MouseEvent.CTRL_DOWN_MASK )
					{

						m_log.trace("meta + left button pressed");
						// toggle the selection of the clicked residue
						if( m_sequenceInterface.get( resNo ).isTerminusOrDummy() == false )
						{
							if (m_tempChemSample.getGroups().partIsSelected( selectedPartRef, SelFlag.USELECT ))
							{
								m_tempChemSample.getGroups().unSelectObjectsInGroup(selectedPartRef, SelFlag.USELECT, SelFlag.USELECT);
							}
							else
							{
								m_tempChemSample.getGroups().selectObjectsInGroup( selectedPartRef, SelFlag.USELECT, SelFlag.USELECT);
							}							
						}
					
					}
					else
					{
		
						// On a plain click outside insert mode, the selection is cleared and the
						// ribbon shows the residue's secondary structure and phi and psi. The
						// active mode then acts, and the clicked index becomes the new shift-click
						// anchor.
						if( m_sequenceInterface.get( resNo ).isTerminus() == false )
						{	
							
							if (m_activeToolbarButton != INSERT_RESIDUE_MODE){
							
								m_tempChemSample.emptySelection();
								
								// update ribbon ss menu
								NameID secStr = m_sequenceInterface.get(resNo).getSecondaryStructure();
								m_ribbon.adjustSSMenu( secStr );
								
								// update ribbon phi/psi values
		
								PartRef prevRes = ( resNo > 0 ) ?  m_sequenceInterface.get(resNo-1).getGroupPartRef() : null;
								PartRef currRes = ( resNo < m_sequenceInterface.size() ) ?  m_sequenceInterface.get(resNo).getGroupPartRef(): null;
								PartRef nextRes = ( resNo < m_sequenceInterface.size() - 1 ) ?  m_sequenceInterface.get(resNo+1).getGroupPartRef(): null;
		
								m_ribbon.setPhiPsiFromChemicalSample(m_tempChemSample, prevRes, currRes, nextRes, false);
						
							}
							
							Groups groups = m_tempChemSample.getGroups();
							if (groups != null)
							{
								switch ( SequenceWindow.m_activeToolbarButton )
								{
									case 0:
										groups.selectObjectsInGroup( selectedPartRef, SelFlag.USELECT, SelFlag.USELECT );
										break;
									case 1:
										groups.selectChain( selectedPartRef );
										break;
									case 2:
										groups.selectSimilar( selectedPartRef );
										break;
									case 3: // insert
										SequenceWindow.cursorPos.setLocation( m_tempChemSample.fetchSequence(), resNo );
										break;
									default:
										break;
								}
							}
							else
							{
								if (m_activeToolbarButton == INSERT_RESIDUE_MODE)
								{
									SequenceWindow.cursorPos.setLocation( m_tempChemSample.fetchSequence(), resNo );							
								}
								
							}
						}
						else
						{
							if (m_activeToolbarButton == INSERT_RESIDUE_MODE)
							{
								SequenceWindow.cursorPos.setLocation( m_tempChemSample.fetchSequence(), resNo );							
							}
						}
			
						m_openMolsCursorPosition.put( temp_ChemSampCont, resNo );
					}
					// Fired for every modifier case, so listeners see the new selection before the
					// ribbon's residue type is updated.
					m_tempChemSample.fireSelectionChanged();
					
					setRibbonResidueType(m_sequenceInterface);

			
				}
			
			}
		}
		
	}
	
    /**
     * Shows a residue type in the ribbon only when every counted residue shares one PDB name; with
     * none or mixed types it shows not applicable. Only non-terminus, non-dummy residues with
     * selection state 2 are counted.
     */
    private void setRibbonResidueType(SequenceInterface sequenceInterface)
    {
    	HashSet<String> selectedResidueTypes = new HashSet<>();
    	
    	for (int i = 0; i <= sequenceInterface.size(); ++i)
    	{
    		Residue res = sequenceInterface.get(i);
			if (! res.isTerminusOrDummy() && res.getselectionState() == 2 )
    			selectedResidueTypes.add(res.getPDBName());			
    	}
    	if (selectedResidueTypes.size() == 1)
    		m_ribbon.setResidueTypeCombo(selectedResidueTypes.iterator().next());
    	else
    		m_ribbon.setResidueTypeComboNotApplicable();
    }
	
	/**
	 * Turns typed characters into edits at the insert cursor, only in insert mode; every typed key
	 * is consumed, including those it ignores.
	 */
	private class SequenceKeyListener extends KeyAdapter
	{
	    public void keyTyped(KeyEvent e)
	    {
	    	int myID = 0;
	    	
	        if (get_editingMode() != INSERT_RESIDUE_MODE)
	        {
	        	e.consume();
	        	return;
	        }

			Residue cursorResidue = cursorPos.getCursorResidue();
			ChemicalSample chemicalSample = cursorPos.getCursorSequence().getChemicalSample(); 
			CACheUndoManager um = Workspace.getInstance().getUndoManager();
			char keyChar = e.getKeyChar();
			// A digit inserts the user residue bound to that key, unless the residue at the cursor
			// is locked; a digit with no binding does nothing.
			if ('0' <= keyChar && keyChar <= '9')
			{
				if (cursorResidue.isLocked())
				{
					JOptionPane.showMessageDialog(m_sequenceWindowInstance, ResourceManager.getResource("CANNOT_INSERT_BEFORE") + " " + cursorResidue.getPDBName() + " " + ResourceManager.getResource("BECAUSE_IT_IS_LOCKED"));
					e.consume();
					return;
				}
				ChemicalSample insertedResidue = AminoAcidRepository.getUserResidueByShortCut(keyChar);
				if (insertedResidue != null)
					insertResidue(insertedResidue, Residue.ResidueType.AMINO_ACID);                			

			}			
			else
			{
				switch (keyChar)
				{
					// Backspace deletes the residue before the cursor and moves the cursor back
					// one; the sample is copied before the change so that the undo edit can
					// restore it.
					case '\b':									// backspace
					{
						if (cursorPos.getResNo() > 0 && cursorPos.getCursorSequence().getSequenceVector().size() > 0)
						{
							Residue residueToDelete = cursorPos.getCursorSequence().getSequenceVector().get(cursorPos.getResNo() - 1);
							if (residueToDelete.isLocked())
							{
								JOptionPane.showMessageDialog(m_sequenceWindowInstance, ResourceManager.getResource("CANNOT_DELETE") + " " + residueToDelete.getPDBName() + " " + ResourceManager.getResource("BECAUSE_IT_IS_LOCKED"));
								e.consume();
								return;
								
							}
							else
							{
								ChemicalSample copyForUndo = CACheUndoManager.copyAll(chemicalSample);
								deleteResidue(chemicalSample, residueToDelete);
								cursorPos.setLocation(cursorPos.getCursorSequence(), cursorPos.getResNo() - 1);
								String label = ResourceManager.getResource("DELETE_RESIDUE");
								// The undo edit is tied to the 3D window of the active sample,
								// found by its path.
								Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(SequenceWindow.getInstance().getChemicalSample().getPath());
								um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(copyForUndo, label, window)));
							}
						}
						
						break;
					}
					case '*':				// break
					case '@':				// cycle
					{
						// A break or cycle is allowed only strictly inside the sequence and
						// between two real residues; it is inserted at the cursor index and the
						// cursor moves past it.
						if (cursorPos.getResNo() == 0 || cursorPos.getResNo() >= cursorPos.getCursorSequence().getSequenceVector().size())
						{
							e.consume();
							return;
						}
						Residue residuePrev = cursorPos.getCursorSequence().getSequenceVector().get(cursorPos.getResNo() - 1);
						Residue residueNext = cursorPos.getCursorSequence().getSequenceVector().get(cursorPos.getResNo());
						if (! residuePrev.isRealResidue() || ! residueNext.isRealResidue())
						{
							e.consume();
							return;
						}
						ChemicalSample copyForUndo = CACheUndoManager.copyAll(chemicalSample);
						cursorPos.getCursorSequence().insertBreak(keyChar, cursorPos.getResNo());
						cursorPos.setLocation(cursorPos.getCursorSequence(), cursorPos.getResNo() + 1);
						String label = ResourceManager.getResource("INSERT_ASTERISK");
						chemicalSample.fireAllTablesDataChanged();
						myID = 0;
						updateLayout();
						Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(SequenceWindow.getInstance().getChemicalSample().getPath());
						um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(copyForUndo, label, window)));

						break;    	    
					}
					case ' ': // space
					case '-':
					{
						ChemicalSample copyForUndo = CACheUndoManager.copyAll(chemicalSample);
						// Space and minus insert a gap at the cursor index minus one, with an undo
						// copy taken first.
						cursorPos.getCursorSequence().insertGap(cursorPos.getResNo() - 1);
						String label = ResourceManager.getResource("INSERT_GAP");
						chemicalSample.fireAllTablesDataChanged();
						myID = 0;
						updateLayout();
						Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(SequenceWindow.getInstance().getChemicalSample().getPath());
						um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(copyForUndo, label, window)));
						break;
					}
					// Lowercase letters fall through to getResidueID; a letter with no ID for the
					// current type, such as 'r' in DNA, leaves myID 0 and inserts nothing, as do
					// uppercase letters.
					case 'a':
					case 'c':
					case 'd':
					case 'e':
					case 'f':
					case 'g':
					case 'h':
					case 'i':
					case 'k':
					case 'l':
					case 'm':
					case 'n':
					case 'p':
					case 'q':
					case 'r':
					case 's':
					case 't':
					case 'u':
					case 'v':
					case 'w':
					case 'y':
						myID = getResidueID(keyChar);
					default:
						break;
				}
			}			

			// A positive ID inserts the residue named by its three-letter code at the cursor and
			// advances the cursor, with an undo copy taken first.
			if (myID > 0)
			{
				if (cursorResidue.isLocked())
				{
					JOptionPane.showMessageDialog(m_sequenceWindowInstance, ResourceManager.getResource("CANNOT_INSERT_BEFORE") + " " + cursorResidue.getPDBName() + " " + ResourceManager.getResource("BECAUSE_IT_IS_LOCKED"));
					e.consume();
					return;
				}			
				else
				{
					ChemicalSample copyForUndo = CACheUndoManager.copyAll(chemicalSample);
					insertResidue(myID);
					String label = ResourceManager.getResource("INSERT_RESIDUE");
					Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(SequenceWindow.getInstance().getChemicalSample().getPath());
					um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(copyForUndo, label, window)));
				}								
			}            	

	        e.consume();
	    }

		/**
		 * Maps a key to a residue type number for the current sequence type, or 0: protein keys
		 * give 1 to 20, DNA a, c, g, t give 25 to 28, and RNA a, c, g, u give 32 to 35.
		 */
		private int getResidueID(char key)
		{
			int myID = 0;
			if (seqType == SequenceType.DNA)
			{
				switch(key)
				{
					// DNA
					case 'a': 
						myID = 25; 
						break;
					case 'c': 
						myID = 26; 
						break;
					case 'g': 
						myID = 27; 
						break;
					case 't': 
						myID = 28; 
						break;
					default: 
						break;
				}					
			}
			else if (seqType == SequenceType.RNA)
			{
				switch(key)
				{
					// RNA
					case 'a': 
						myID = 32; 
						break;
					case 'c': 
						myID = 33; 
						break;
					case 'g': 
						myID = 34; 
						break;
					case 'u': 
						myID = 35; 
						break;
					default: 
						break;
				}										
			}
			else // PROTEIN
			{
				switch(key)
				{
					// Protein
					case 'a': 
						myID = 1; 
						break;
					case 'r': 
						myID = 2; 
						break;
					case 'n': 
						myID = 3; 
						break;
					case 'd': 
						myID = 4; 
						break;
					case 'c': 
						myID = 5; 
						break;
					case 'q': 
						myID = 6; 
						break;
					case 'e': 
						myID = 7; 
						break;
					case 'g': 
						myID = 8; 
						break;
					case 'h': 
						myID = 9; 
						break;
					case 'i': 
						myID = 10; 
						break;
					case 'l': 
						myID = 11; 
						break;
					case 'k': 
						myID = 12; 
						break;
					case 'm': 
						myID = 13; 
						break;
					case 'f': 
						myID = 14; 
						break;
					case 'p': 
						myID = 15; 
						break;
					case 's': 
						myID = 16; 
						break;
					case 't': 
						myID = 17; 
						break;
					case 'w': 
						myID = 18; 
						break;
					case 'y': 
						myID = 19; 
						break;
					case 'v': 
						myID = 20; 
						break;
					default: 
						break;
				}					
			}
			return myID;
		}	    
	}

	/**
	 * In insert mode, moves the cursor one residue left, stopping at index 0. In single-select
	 * mode, replaces the selection with the residue left of the leftmost selected one.
	 */
	class leftArrow implements ActionListener 
	{
		public void actionPerformed(ActionEvent e) 
		{
			if( m_activeToolbarButton == INSERT_RESIDUE_MODE )
			{
				ResidueList tempSI = cursorPos.getCursorSequence().getSequenceVector();
				Residue tempRes = cursorPos.getCursorResidue();
				int tmpInx = tempSI.getIndex( tempRes );
				
				if( tmpInx > 0 )
				{
					cursorPos.setLocation( cursorPos.getCursorSequence(), tmpInx -1 );
					repaint();
				}
			}
			else if (m_activeToolbarButton == SELECT_SINGLE_MODE)
			{
		        int i = getChemSampSharedContainer().getChemicalSample().fetchSequence().getIndexLeftMostSelectedResidue( SelFlag.USELECT );
		        
				// The leftmost index must be above 0 so that a residue exists to its left.
				if (i > 0)
				{
					getChemSampSharedContainer().getChemicalSample().emptySelection();
					getChemSampSharedContainer().getChemicalSample().getGroups().selectObjectsInGroup
				        (getChemSampSharedContainer().getChemicalSample().fetchSequence().get(i - 1).getGroupPartRef(), SelFlag.USELECT, SelFlag.USELECT);  
					NameID currentSS = getChemSampSharedContainer().getChemicalSample().fetchSequence().get(i).getSecondaryStructure();
					m_ribbon.adjustSSMenu( currentSS );
					getChemSampSharedContainer().getChemicalSample().fireAllTablesDataChanged();
				}
			}
		}
	}

	/**
	 * In insert mode, moves the cursor one residue right, stopping at the last index. In
	 * single-select mode, replaces the selection with the residue right of the rightmost selected
	 * one, if it has a group reference.
	 */
	class rightArrow implements ActionListener 
	{
		public void actionPerformed(ActionEvent e) 
		{
			if( m_activeToolbarButton == INSERT_RESIDUE_MODE )
			{
				ResidueList tempSI = cursorPos.getCursorSequence().getSequenceVector();
				Residue tempRes = cursorPos.getCursorResidue();
				int tmpInx = tempSI.getIndex( tempRes );
				
				if( tmpInx < tempSI.size() -1 )
				{
					cursorPos.setLocation( cursorPos.getCursorSequence(), tmpInx + 1 );
					repaint();
				}
			}
			else if (m_activeToolbarButton == SELECT_SINGLE_MODE)
			{
				ChemicalSample chemicalSample = getChemSampSharedContainer().getChemicalSample();
				SequenceInterface sequenceInterface = chemicalSample.fetchSequence();
		        int i = sequenceInterface.getIndexRightMostSelectedResidue( SelFlag.USELECT );
	    		if (i < sequenceInterface.size() - 1)
				{
	    			PartRef groupPartRef = sequenceInterface.get(i + 1).getGroupPartRef();
	    			if (groupPartRef != null)
	    			{
	    				chemicalSample.emptySelection();
	    				chemicalSample.getGroups().selectObjectsInGroup (groupPartRef, SelFlag.USELECT, SelFlag.USELECT );
						NameID currentSS = sequenceInterface.get(i).getSecondaryStructure();
						m_ribbon.adjustSSMenu( currentSS );
	    				chemicalSample.fireAllTablesDataChanged();
	    			}
				}												
			}
		}
	}

	class downArrow implements ActionListener 
	{
		public void actionPerformed(ActionEvent e) 
		{
			m_log.trace("down arrow key pressed !!! from class !!!");
		}
	}

	class upArrow implements ActionListener 
	{
		public void actionPerformed(ActionEvent e) 
		{
			m_log.trace("up arrow key pressed !!! from class !!!");
			
		}
	}
	
	/**
	 * Delegates to the model, which owns the list of samples.
	 */
	public ChemicalSample undoChemicalSample(ChemicalSample copyForUndo)
	{
		return m_dataModel.undoChemicalSample( copyForUndo );
	}
	
	/**
	 * Deletes the residue under the cursor in insert mode, unless it is locked. The cursor keeps
	 * its index, so the following residue moves under it.
	 */
	public void deleteResidue()
	{
        if (get_editingMode() != INSERT_RESIDUE_MODE)
        {
        	return;
        }
		Residue cursorResidue = cursorPos.getCursorResidue();
		ChemicalSample chemicalSample = cursorPos.getCursorSequence().getChemicalSample();			
		if (cursorResidue.isLocked())
		{
			JOptionPane.showMessageDialog(m_sequenceWindowInstance, ResourceManager.getResource("CANNOT_DELETE") + " " + cursorResidue.getPDBName() + " " + ResourceManager.getResource("BECAUSE_IT_IS_LOCKED"));
			return;
		}			
		else
		{
			deleteResidue(cursorPos.getCursorSequence().getChemicalSample(), cursorPos.getCursorResidue());
			cursorPos.setLocation(cursorPos.getCursorSequence(), cursorPos.getResNo());
		}						
	}

	/**
	 * Deletes by kind: a real residue by selecting it and deleting the selection, a gap through
	 * removeGap, and a terminus or cycle by joining its two neighbours, which requires both to
	 * exist. It always returns false.
	 */
	boolean deleteResidue(ChemicalSample chemSamp, Residue residueToDelete)
	{
		boolean pendingConfirmation = false;
		if (residueToDelete.isRealResidue())
		{
			// Clears the user's current selection as a side effect.
			chemSamp.emptySelection();
			chemSamp.getGroups().selectObjectsInGroup(residueToDelete.getGroupPartRef(), SelFlag.USELECT, SelFlag.USELECT);
			chemSamp.deleteSelectedObjects(SelFlag.USELECT);
			chemSamp.fireAllTablesDataChanged();
		}
		else if(residueToDelete.isGap())
		{
			chemSamp.fetchSequence().removeGap(residueToDelete);
			chemSamp.fireAllTablesDataChanged();
		}
		else if(residueToDelete.isTerminus() || residueToDelete.isCycle())
		{
			int resIndex = chemSamp.fetchSequence().getSequenceVector().getIndex(residueToDelete);
			if (resIndex > 0 && resIndex < chemSamp.fetchSequence().getSequenceVector().size() - 1)
			{
				SequenceInterface sequenceInterface = chemSamp.fetchSequence();
				ResidueList sequenceVector = sequenceInterface.getSequenceVector();
				chemSamp.getGroups().connectAminoAcidChains(sequenceVector.get(resIndex - 1).getGroupPartRef(), sequenceVector.get(resIndex + 1).getGroupPartRef());
				chemSamp.refreshSequenceInterface();
				chemSamp.fireAllTablesDataChanged();
			}
		}
		rowHeader.repaint();
		return pendingConfirmation;
	}
		
	/**
	 * Inserts the residue chosen in the ribbon at the cursor, then advances the cursor.
	 */
	public void insertResidue()
	{
		String residue3Code = m_ribbon.getSelectedResidueString();
		insertResidue(residue3Code, getChemSampSharedContainer(), cursorPos.getResNo());
		cursorPos.setLocation(cursorPos.getCursorSequence(), cursorPos.getResNo() + 1);		
	}
	
	private void insertResidue(int residueID)
	{
		insertResidue(ResiduesDB.getThreeLetterCodeByResType(residueID), getChemSampSharedContainer(), cursorPos.getResNo());
		cursorPos.setLocation(cursorPos.getCursorSequence(), cursorPos.getResNo() + 1);
	}

	public void insertResidue(String insertedResidue3Code)
	{
		insertResidue(insertedResidue3Code, getChemSampSharedContainer(), cursorPos.getResNo());
		cursorPos.setLocation(cursorPos.getCursorSequence(), cursorPos.getResNo() + 1);
	}
	
	/**
	 * Inserts a ready-made residue sample, as the digit shortcuts do, into the active sample. It
	 * does nothing outside insert mode or with null, and takes the residue type from the caller
	 * rather than from seqType.
	 */
	public void insertResidue(ChemicalSample insertedResidue, Residue.ResidueType residueType)
	{
        if (m_activeToolbarButton != INSERT_RESIDUE_MODE || insertedResidue == null) return;
 
        double[] BB_angle_values = getBackboneAngleValues();
        SequenceInterface.insertResidue2Groups( insertedResidue, getChemicalSample(), cursorPos.getResNo(), BB_angle_values, residueType);
        cursorPos.setLocation(cursorPos.getCursorSequence(), cursorPos.getResNo() + 1);        
        getChemicalSample().refreshSequenceInterface();
        getChemicalSample().fireAllTablesDataChanged();		
        rowHeader.repaint();
	}
	
	/** Inserts the residue at the given position of the sample; always returns false.
	 */
	private boolean insertResidue(String insertedResidue3Code, ChemSampSharedContainer chemSampCont, int insertPosition)
	{
		// The wait cursor is restored on each return path below.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		SequenceInterface activeSequence = chemSampCont.getChemicalSample().fetchSequence(); 
				
		// get the active sequence
		if (activeSequence == null)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return false;
		}
	
		Residue activeResidue = activeSequence.get(insertPosition);
		// get the active residue
		if (activeResidue == null)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return false;
		}
	
		double[] BB_angle_values = getBackboneAngleValues();
		// DNA and RNA both insert as nucleic acids.
		Residue.ResidueType residueType = (seqType == SequenceType.PROTEIN) ? Residue.ResidueType.AMINO_ACID : Residue.ResidueType.NUCLEIC_ACID;
		boolean result = insertResidue2Groups( insertedResidue3Code, chemSampCont, insertPosition, BB_angle_values, residueType);					
	
		chemSampCont.getChemicalSample().refreshSequenceInterface();
		chemSampCont.getChemicalSample().fireAllTablesDataChanged();
		rowHeader.repaint();
		
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		return false;
	}	

	/** Returns the backbone angles: phi and psi from the ribbon, omega = pi.
	 * @return
	 */
	private double[] getBackboneAngleValues()
	{
		// phi and psi are one-element arrays that the ribbon call writes into; omega is fixed at
		// pi.
		double[] BB_angle_values = {0, 0, 0};
		double[] phi = {0}, psi = {0};
		
		m_ribbon.getPhiAndPsi(phi, psi);
		BB_angle_values[0] = phi[0];
		BB_angle_values[1] = psi[0];
		BB_angle_values[2] = Math.PI;
		return BB_angle_values;
	}
	
	/**
	 * Loads the residue by three-letter code from the workspace repository and extracts its atom
	 * types before inserting it into the sample's groups.
	 */
	private static boolean insertResidue2Groups(String insertedResidue3Code, ChemSampSharedContainer chemSampCont, int insertPosition, double[] BB_angle_values, Residue.ResidueType residueType)
	{
		ChemicalSample fragment = Workspace.getResidueFromRepository(insertedResidue3Code);
		SequenceInterface.extractAtomTypes( fragment );						
		return SequenceInterface.insertResidue2Groups(fragment, chemSampCont.getChemicalSample(), insertPosition, BB_angle_values, residueType);
	}

	public int getSeqProtocol() {
		return m_seqProtocol;
	}
	
	public void setSeqProtocol(int seqProtocol) {
		this.m_seqProtocol = seqProtocol;
	}

	public int getSeqWindow() {
		return m_seqWindow;
	}

	public void setSeqWindow(int seqWindow) {
		this.m_seqWindow = seqWindow;
	}

	public int getResTypeMethod() {
		return m_resTypeMethod;
	}

	/**
	 * @return Returns the resBoxColor.
	 */
	public int getResBoxColor()
	{
		return m_resBoxColor;
	}

	void setResTypeMethod(int m_resTypeMethod) {
		this.m_resTypeMethod = m_resTypeMethod;
	}
	
	/**
	 * Returns evenly spaced legend values from the stored maximum down to the minimum; e.g.
	 * maximum 1, minimum -1 and 5 values give 1, 0.5, 0, -0.5 and -1.
	 */
	public double[] getProtocolThreshold(int nPropLegendValues)
	{
		double[] thresholdValues = new double[nPropLegendValues];
		double delta = (m_SeqPropMax - m_SeqPropMin) / (nPropLegendValues - 1);
		for (int i = 0; i < nPropLegendValues; i++)
		{
			thresholdValues[i] = m_SeqPropMax - i * delta;
		}
		return thresholdValues;
	}
	
	public void toggleShowRibbon() 
	{
		m_ribbon.setVisible(! m_ribbon.isVisible());
	}	
		
    /**
     * True only in insert mode, with a residue other than "N/A" chosen in the ribbon and an
     * unlocked residue at the cursor.
     */
    public static boolean canInsertResidue()
    {
    	if (m_activeToolbarButton == INSERT_RESIDUE_MODE)
    	{
    		if (m_ribbon.getSelectedResidueString().equalsIgnoreCase("N/A"))
    			return false;
			Residue tempRes = cursorPos.getCursorResidue();		
			
			return ! tempRes.isLocked();
    	}
		return false;
    }
	
	/**
	 * While the main toolbar is the standard one, shows it when this window is activated and hides
	 * it when deactivated.
	 */
	public void onActivated(boolean activated)
	{
		super.onActivated(activated);
		JMenuBar m = m_Parent.getMainToolBar();
		
		if (m instanceof WorkspaceStandardToolbar)
		{
			m_Parent.showToolbar(WorkspaceStandardToolbar.getToolbarName(), activated);
		}
	}
	
	/**
	 * Changes the key mapping used by getResidueID and the residue type list offered by the
	 * ribbon.
	 */
	public void setSequenceType(SequenceType seqType)
	{
		this.seqType = seqType;
		m_ribbon.setResidueType((seqType == SequenceType.PROTEIN) ? Residue.ResidueType.AMINO_ACID : Residue.ResidueType.NUCLEIC_ACID );
	}

	/**
	 * The model must exist; it is null before the first sample is added and after close.
	 */
	public static int getNumberOfSequences()
	{
		return m_dataModel.numberOfSequences();
	}

	public boolean isOpenOnChemSamp(ChemicalSample sample)
	{
		return false;
	}
}
