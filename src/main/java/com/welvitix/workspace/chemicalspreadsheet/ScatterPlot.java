/*
 * Displays one x column of a worksheet against one or more y columns as a scatter chart, with
 * chart drawing left to ScatterPlotBase. Each series index i ties together m_yColumns[i], its
 * point list m_points[i], a per-point style array m_pointStyles[i], a visibility flag and an
 * optional regression annotation. The point list holds only rows where both cells parse as
 * numbers. Both constructors fill the points, styles and bounds before initPlot builds the chart.
 * The XML constructor reads back what gutsToElement writes, and regression values are filled in on
 * the first paint. User edits of the title, axes or legend apply the change and then register an
 * undoable edit. Dropped files are opened on a background thread, and HTML export writes a page
 * plus a JPEG of the chart.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.welvitix.CACheFileType;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.jfreeproxy.OrderedPair;
import com.welvitix.jfreeproxy.ScatterPlotBase;
import com.welvitix.jfreeproxy.ScatterPlotSettings;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.PlotUndoableEditAxis;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.PlotUndoableEditLegendItem;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.PlotUndoableEditTitle;
import com.welvitix.workspace.chemicalspreadsheet.project.menus.PLScatterPlotMenuBar;
import com.welvitix.workspace.chemicalspreadsheet.project.menus.PLWorkbookMenuBar;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleCell;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleColumn;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The GUI widget that displays a plot. Typically the user creates a plot by selecting two columns from a worksheet.
 */
public class ScatterPlot extends ScatterPlotBase implements Printable, PLTab, MouseListener {
	private static Logger m_log = LogManager.getLogger( ScatterPlot.class );

	/**
	 * Taken from the Workspace singleton when the plot is constructed; used as the owner for the
	 * lazily built menu bar and for the microscope frame.
	 */
	private WorkspaceMainFrame m_mainFrame = Workspace.getInstance().getMainFrame();

	private PLScatterPlotMenuBar m_menuBar = null;

	/**
	 * Extra pixels added to the component size when the chart is rendered to an image in
	 * getBufferedImage.
	 */
	static final int sideMargin = 200;
	static final int topMargin = 200;
	private static Color testColor = Color.RED;

	/**
	 * Bounds start at opposite extremes so the first point always replaces them; findMinAndMax
	 * resets and recomputes them with padding.
	 */
	double m_minX = Double.MAX_VALUE, m_maxX = -Double.MAX_VALUE, m_minY = Double.MAX_VALUE, m_maxY = -Double.MAX_VALUE;
	/**
	 * Visibility flag per series, indexed like m_yColumns; stays null when an XML-loaded plot
	 * restores no series.
	 */
	boolean[] m_displayYColumn = null;

	ProjectWindow m_parentWindow = null;

	static Polygon triangle = null;
	static Polygon star = null;

	boolean m_displayLegend = true;
	boolean m_displayAxisLabels = true;
	boolean m_displayTitle = true;
	boolean m_displayRegression = false;
	int m_xOffset = 130;
	int m_yOffset = 90;

	String m_PrevTitleString = null;

	Rectangle m_graphTitleRect = null, m_xAxisTitleRect = null, m_yAxisTitleRect = null;
	PLWorksheet m_worksheet = null;

	static final int NUMBER = 0;
	static final int XVALUE = 1;
	static final int YVALUE = 2;

	static final int VALUEPAIRS = 3;
	static final int NAME = 4;
	static final int NONE = 5;

	Rectangle[] m_legendRects = null;
	Rectangle m_legendBox = null;

	private PLScatterPlotMenuBar menuBar = null;

	private static double MIN_DISTANCE_FROM_POINT = 3.0;

	// flag to determine the initial draw
	// which is when all calculations are done
	private boolean m_initialDraw = true;

	// data source
	protected Column m_xColumn = null;

	/**
	 * Index i here lines up with m_points[i], m_pointStyles[i], m_RegressionAnnotation[i] and
	 * m_displayYColumn[i].
	 */
	protected Column[] m_yColumns = null;

    /**
     * Stays null when the microscope preference is off, in which case displayItemInMicroscope does
     * nothing.
     */
    private ChemicalSampleMicroscopeFrame m_microscope;

	/**
	 * Constructor called when loading from a file. Implicity parses XML doc and sets up the ScatterPlot accordingly.
	 * 
	 * @param parent
	 *            The ProjectWindow (tab) that owns this ScatterPlot
	 * @param content
	 *            The XML representation of the ScatterPlot.
	 */
	public ScatterPlot( ProjectWindow parent, Element content ) {
		// The worksheet is found by matching this attribute against worksheet names. If none
		// matches, m_worksheet stays null and everything inside the following if block is skipped,
		// including chart creation.
		String workbookName = content.attributeValue( "workbookName" );
		m_parentWindow = parent;
		boolean[] regressionFlag = new boolean[0];

		// Linear search; the first worksheet whose name matches wins.
		List worksheets = parent.getAllWorksheets();
		for(Iterator it=worksheets.iterator(); it.hasNext(); ) { // find worksheet
			PLWorksheet worksheet = (PLWorksheet)it.next();
			if (worksheet.getName().equals( workbookName)) {
				m_worksheet = worksheet;
				break;
			}
		}

		if (m_worksheet != null) {
			DataModel dataModel = m_worksheet.getDataModel();
            if ( dataModel != null ) {
                // The x column index is required; Integer.parseInt throws if the attribute is
                // missing or not numeric.
                int xModelIndex = Integer.parseInt( content.attributeValue("xColumn") );
                m_xColumn = dataModel.getColumnByModelIndex( xModelIndex );

                List yColumns = content.elements( "yColumn" );
                // Every saved y index must resolve to a column. If any one is missing, the list is
                // emptied so that no series is restored, rather than a partial set.
                boolean allAvailable = true;
                for (int i = 0; i < yColumns.size(); i++) {
                    Element el = (Element) yColumns.get(i);
                    int yModelIndex = Integer.parseInt( el.attributeValue("index") );
                    allAvailable &= (dataModel.getColumnByModelIndex( yModelIndex ) != null);
                }
                if (!allAvailable)
                    yColumns.clear();
                int yColumnsSize = yColumns.size();
                m_yColumns = new Column[yColumnsSize];
                // Sized to the series count, so with no y columns this is an empty array rather
                // than null.
                m_points = new ArrayList[yColumnsSize];
                // Visibility flags, style arrays and regression flags are only allocated when at
                // least one series survives.
                if (yColumnsSize > 0) {
                    m_displayYColumn = new boolean[yColumnsSize];
                    for (int i = 0; i < m_displayYColumn.length; i++) {
                        m_displayYColumn[i] = true;
                    }
                    m_pointStyles = new ScatterPlotBase.PointAnnotation[m_yColumns.length][];
                    regressionFlag = new boolean[m_yColumns.length];
                    for (int i = 0; i < yColumns.size(); i++) {
                        Element el = (Element) yColumns.get(i);
                        int yModelIndex = Integer.parseInt( el.attributeValue("index") );
                        m_yColumns[i] = dataModel.getColumnByModelIndex( yModelIndex );
                        // Needs m_yColumns[i] assigned and m_points allocated first, which the two
                        // preceding steps guarantee.
                        getPointsForColumn( i );
                        regressionFlag[i] = getAttribute( el, "regression", false );
                        // The style array has one slot per extracted point, so a saved Point index
                        // is a position in m_points[i], not a table row.
                        ScatterPlotBase.PointAnnotation[] styles = m_pointStyles[i] = new ScatterPlotBase.PointAnnotation[m_points[i].size()];
                        List pointStylesIfAny = el.elements( "Point" );
                        for (int p = 0; p < pointStylesIfAny.size(); p++) {
                            Element point = (Element) pointStylesIfAny.get( p );
                            int index = Integer.parseInt( point.attributeValue("index") );
                            int style = Integer.parseInt( point.attributeValue("style") );
                            // Styles of zero or less leave the slot null, which matches
                            // gutsToElement writing only positive styles.
                            if (style > 0) {
                                ScatterPlotBase.DataPoint styledPoint = new ScatterPlotBase.DataPoint( this, i, index );
                                styles[index] = new ScatterPlotBase.PointAnnotation( this, style, styledPoint );
                            }
                        }
                    }
                }
            }
			// These attributes are optional; getAttribute falls back to the given default when one
			// is absent.
			m_displayDiagonal = getAttribute( content, "displayDiagonal", false );
			m_selectedSet = getAttribute( content, "selectedSet", -1 );
			m_graphTitleString = content.attributeValue( "graphTitleString" );
            setName(m_graphTitleString);
            // Unlike the optional attributes, qsarSD must be present, since Double.parseDouble
            // fails on a missing value.
            double sd = Double.parseDouble( content.attributeValue("qsarSD") );
            setQsarSD(sd);

			// Dereferences m_xColumn, so the saved x index must have resolved to a column in the
			// data model.
			String xColumnHeading = m_xColumn.getHeading(true);
			String[] yColumnsHeading = new String[m_yColumns.length];
			for (int i = 0; i < m_yColumns.length; i++) {
				yColumnsHeading[i] = m_yColumns[i].getHeading(true);
			}
			// Passing the XML content lets the settings object restore what settings.store wrote
			// in gutsToElement.
			ScatterPlotSettings settings = new ScatterPlotSettings( xColumnHeading, yColumnsHeading, content );
			findMinAndMax();
			initPlot( settings );
			// Flagged series get placeholder annotations with zero coefficients. paint later runs
			// calculateRegression for every non-null entry, which replaces these values with real
			// ones.
			m_RegressionAnnotation = new ScatterPlotBase.RegressionAnnotation[m_points.length];
			for (int i = 0; i < regressionFlag.length; i++) {
				if (regressionFlag[i]) {
					m_RegressionAnnotation[i] = new ScatterPlotBase.RegressionAnnotation( this, "", 0.0, 0.0, 0.0, 0.0, null, -1 );
				}
			}
		}

		// Runs whether or not the worksheet was found.
		displayMicroscope();
	}

	/**
	 * A missing attribute yields the default; Boolean.parseBoolean returns false for any text
	 * other than "true", ignoring case.
	 */
	private boolean getAttribute( Element element, String attribute, boolean defValue ) {
		String value = element.attributeValue( attribute );
		if (value != null)
			return Boolean.parseBoolean( value );
		return defValue;
	}

	/**
	 * A missing attribute yields the default, while a present but non-numeric value throws
	 * NumberFormatException.
	 */
	private int getAttribute( Element element, String attribute, int defValue ) {
		String value = element.attributeValue( attribute );
		if (value != null)
			return Integer.parseInt( value );
		return defValue;
	}

	/**
	 * Constructor called when we get data and are ready to plot.
	 * 
	 * @param xColumn
	 *            Column with numbers
	 * @param yColumns
	 *            Column with numbers
	 */
	public ScatterPlot( Column xColumn, Column[] yColumns, PLWorksheet worksheet ) {
		// The order of steps matters here. getPoints reads the columns, initializePointStyles
		// sizes arrays from the point lists, and findMinAndMax scans those points.
		m_xColumn = xColumn;
		m_yColumns = yColumns;
		
		m_worksheet = worksheet;
		// The worksheet must be non-null here, unlike in the XML constructor.
		m_parentWindow = worksheet.getProjectWindow();
		getPoints();
		initializePointStyles();
		findMinAndMax();
		
        setName(m_graphTitleString);

		m_displayYColumn = new boolean[yColumns.length];
		for (int i = 0; i < m_displayYColumn.length; i++) {
			m_displayYColumn[i] = true;
		}

		String xColumnHeading = m_xColumn.getHeading( true );
		String[] yColumnsHeading = new String[m_yColumns.length];
		for (int i = 0; i < m_yColumns.length; i++) {
			yColumnsHeading[i] = m_yColumns[i].getHeading(true);
		}

		// No stored settings exist for a new plot, so the settings are built from the column
		// headings alone.
		initPlot( new ScatterPlotSettings( xColumnHeading, yColumnsHeading ) );
		// Every entry starts null, so no regression is drawn until one is computed for a series.
		m_RegressionAnnotation = new ScatterPlotBase.RegressionAnnotation[m_points.length];

		displayMicroscope();
	}

	/** 
	 * Sets up the chart and sets up listeners for the mouse.
	 */
	@Override
	protected void initPlot( ScatterPlotSettings fonts ) {
		// The base class builds the chart and m_ChartPanel first, so the listeners below attach to
		// the panel it created.
		super.initPlot( fonts );

		// Listeners and the context menu are only attached when point lists exist.
		if (m_points != null) {
			m_ChartPanel.addMouseListener( this );
			m_ChartPanel.addMouseMotionListener( this );

			JPopupMenu contextMenu = m_ChartPanel.getPopupMenu();
			new ScatterPlotContextMenu( contextMenu, m_parentWindow );
			// Zooming starts off; mousePressed turns it on only while Control is held, and
			// mouseReleased turns it off again.
			m_ChartPanel.setMouseZoomable( false );
		}
	}

	/* (non-Javadoc)
	 * @see com.welvitix.workspace.chemicalspreadsheet.PLTab#updateMainFrame(com.commonplatform.framework.mdi.MDIMainFrame, boolean)
	 */
	@Override
	public void updateMainFrame( MDIMainFrame parentFrame, boolean enabled ) {
		// Delegates to the menu bar, which getMenuBar creates on first use.
		getMenuBar().updateMainFrame( parentFrame, enabled );
	}

	/* (non-Javadoc)
	 * @see com.welvitix.workspace.chemicalspreadsheet.PLTab#onActivated(com.commonplatform.framework.mdi.MDIMainFrame, boolean)
	 */
	@Override
	public void onActivated( MDIMainFrame parentFrame, boolean activated ) {
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#setBounds(int, int, int, int)
	 */
	@Override
	public void setBounds( int x, int y, int width, int height ) {
		super.setBounds( x, y, width, height );
		// Leaves a 40-pixel border in each dimension; for example, bounds of 800 by 600 give the
		// chart panel a preferred size of 760 by 560.
		m_ChartPanel.setPreferredSize( new Dimension( width - 40, height - 40 ) );
	}

	/**
	 * Get points.
	 */
	private void getPoints() {
		// Replaces any earlier point lists with one new list per y column.
		m_points = new ArrayList[m_yColumns.length];
		for (int column = 0; column < m_yColumns.length; column++) {
			getPointsForColumn( column );
		}
	}

	/**
	 * Get points for one column. A point consists of the x value as the one selected as the x value and the y value as the one selected as the
	 * y value.
	 */
	private void getPointsForColumn( int column ) {
		// The list is stored before it is filled, so m_points[column] is never null, even when a
		// column is missing and no points are added.
		ArrayList points = new ArrayList();
		m_points[column] = points;

		Column y = m_yColumns[column];
		if (y != null && m_xColumn != null) {
			// Rows are walked by the x column's size, and the y column is read at the same row
			// index.
			for (int i = 0; i < m_xColumn.getSize(); i++) {
				Cell xCell = m_xColumn.getCellAt(i);
				Cell yCell = y.getCellAt(i);
				if (xCell != null && yCell != null) {
					if (!xCell.isEmpty() && !yCell.isEmpty()) { // get points only when both
																// contain values

						try {
							double xVal = Util.parseDouble( xCell.toString() );
							double yVal = Util.parseDouble( yCell.toString() );
							// The label comes from the x cell's parent, or from its grandparent
							// when one exists; it falls back to "no name" when the x cell has no
							// parent.
							String name = "no name";
							Cell parent = xCell.getParent(); // hopefully, a SampleCell
							if (parent != null) {
                                Cell grandParentCell = parent.getParent();
                                if ( grandParentCell != null )
                                    parent = grandParentCell;
								name = parent.getText();
							}
							// The row is stored one-based (i + 1);
							// getChemicalSampleReferenceAt(int) subtracts 1 to get back to the
							// table row.
							OrderedPair op = new OrderedPair( xVal, yVal, i + 1, name );
							points.add( op );
						}
						catch (NumberFormatException e) {
							// Do nothing, ignore this point
						}
					}
				}
			}
		}
		else {
			m_log.error( "y or m_xColumn is null " );
		}
	}

	/**
	 * Initialize point styles using saved points.
	 */
	private void initializePointStyles() {
		// One array per series, each the same length as its point list and all slots null, so
		// style p belongs to m_points[i].get(p).
		m_pointStyles = new ScatterPlotBase.PointAnnotation[m_yColumns.length][];
		for (int i = 0; i < m_pointStyles.length; i++) {
			initializePointStylesForColumn( i );
		}
	}

	/**
	 * Initializes point styles for a column.
	 * 
	 * @param i
	 *            Column index.
	 */
	private void initializePointStylesForColumn( int i ) {
		// When no point lists exist, the slot is left null.
		if (m_points != null) {
			m_pointStyles[i] = new ScatterPlotBase.PointAnnotation[m_points[i].size()];
		}
	}

	/**
	 * Finds the min and max values for the chart.
	 */
	private void findMinAndMax() {
		// Reset so that repeated calls do not keep bounds left over from earlier data.
		m_minX = Double.MAX_VALUE;
		m_maxX = -Double.MAX_VALUE;
		m_minY = Double.MAX_VALUE;
		m_maxY = -Double.MAX_VALUE;
		if (m_points != null) {
			for (int pointSet = 0; pointSet < m_points.length; pointSet++) {
				for (Iterator it = m_points[pointSet].iterator(); it.hasNext();) {
					OrderedPair op = (OrderedPair) it.next();if (op.getX() < m_minX) {
						m_minX = op.getX();
					}if (op.getX() > m_maxX) {
						m_maxX = op.getX();
					}if (op.getY() < m_minY) {
						m_minY = op.getY();
					}if (op.getY() > m_maxY) {
						m_maxY = op.getY();
					}
				}
			}
		}
		// Pads each axis by 2% of its range. For example, x values from 0 to 50 give a pad of 1
		// and bounds of -1 to 51. A single point gets no padding. With no points at all, the
		// difference between the extremes overflows to infinity, so the bounds become infinite.
		double yPad = Math.abs( m_maxY - m_minY ) * 0.02;
		double xPad = Math.abs( m_maxX - m_minX ) * 0.02;
		m_maxY += yPad;
		m_minY -= yPad;
		m_maxX += xPad;
		m_minX -= xPad;
	}

	/* (non-Javadoc)
	 * @see com.welvitix.workspace.chemicalspreadsheet.PLTab#createNewTab()
	 */
	@Override
	public PLTab createNewTab() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.welvitix.workspace.chemicalspreadsheet.PLTab#canAcceptDrop(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public boolean canAcceptDrop( DropTargetDragEvent dropTargetDropEvent ) {
		return false;
	}

	/**
	 * Calculates distance between ticks on the axis.
	 */
	private double calculateKnife( double low_value, double high_value ) {
		// Starts at 10 and doubles while the range is more than twice the step, or halves while
		// the range is at most half the step. For example, a range of 45 goes 10, 20, 40 and
		// returns 40, while a range of 3 goes 10, 5 and returns 5. A range of zero or less keeps
		// halving until the step reaches 0, which the loop guard then stops.
		double diff = high_value - low_value;
		double knife = 10;
		if (diff > knife) {
			for (; diff / knife > 2; knife = knife * 2) {
			// increase knife size until appropriate
			}
		}
		else if (diff < knife) {
			for (; diff / knife <= .5 && knife != 0; knife = knife / 2)
				// decrease knife size until appropriate
				;
		}
		return knife;
	}

	/**
	 * Returns an array of reasonable values to label the axis given the min and max values that are found real. The min and max SHOULD be a
	 * part of the array.
	 * 
	 * @param low
	 *            The minimum of the data (real) for the axis.
	 * @param high
	 *            The maximum of the dat (real) for the axis.
	 * @return a reasonable number of multiples of something to space the ticks.
	 */
	double[] getReasonableTicks( double low, double high ) {
		double[] results = null;

		// An empty or inverted range yields a single tick at low.
		if (low >= high) {
			double[] kindOfBogus = new double[1];
			kindOfBogus[0] = low;
			return kindOfBogus;
		}

		double diff = high - low;
		double diffMag = 1; // = 'represemttative' magnitude of difference bt high and low

		if (diff > 1) {
			for (; diff / diffMag > 1; diffMag *= 10)
				// increase magnitude until appropriate
				;
		}
		else {
			for (; diff / diffMag < 1; diffMag /= 10)
				// decrease magnitude until appropriate
				;
		}

		// Ticks are spaced 2 * twoSize apart. numberOfTwos is scaled by powers of ten into the
		// range 1 to 10, with twoSize tracking that scale.
		double numberOfTwos = (diff) / 2;
		double twoSize = 1;

		if (numberOfTwos > 10) { // too many values for axis marks

			for (; numberOfTwos > 10; numberOfTwos /= 10, twoSize *= 10)
				// increase tick size until appropriate
				;
		}
		else if (numberOfTwos < 1) { // too few values for axis marks
			for (; numberOfTwos < 1; numberOfTwos *= 10, twoSize /= 10)
				// decrease tick size until appropriate
				;
		}

		numberOfTwos = Math.ceil( numberOfTwos );

		// The first tick is low divided by twoSize, truncated toward zero by the int cast, lowered
		// to an even count, then scaled back up.
		double st = (low / twoSize);
		int stint = (int) st;
		stint = stint - (stint % 2);
		st = stint * twoSize;

		// Worked example: low 3 and high 47 give a range of 44, so 22 twos scale to 2.2 with
		// twoSize 10, ceil gives 3, and the start is 0. Because 0 + 2 * 20 = 40 is below 47, one
		// more tick is added, giving 0, 20, 40, 60.
		if (((numberOfTwos - 1) * twoSize * 2) + st < high) { // if highest is
																// below the max,
																// make space for one
																// more two.
			numberOfTwos++;
		}

		results = new double[(int) numberOfTwos];
		results[0] = st;
		for (int i = 1; i < numberOfTwos; i++) {
			results[i] = (i * twoSize * 2) + st;
		}

		return results;
	}

	/** Does initial calculation of regression presentation. **/
	@Override
	public void paint( Graphics g ) {
		super.paint( g );
		// Regression is deferred to the first paint, after the chart exists. This is what turns
		// the XML constructor's placeholder annotations into real lines. The flag is only cleared
		// once the annotation array exists.
		if (m_initialDraw && m_RegressionAnnotation != null) {
			for (int i = 0; i < m_RegressionAnnotation.length; i++) {
				if (m_RegressionAnnotation[i] != null) {
					calculateRegression( i );
				}
			}
			m_initialDraw = false;
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked( MouseEvent event ) {
	}

	/**
	 * Selects the given y axis series and recalculates its regression.
	 * 
	 * @param axisNumber
	 *            Index of the series to select.
	 */
	public void selectYaxis( int axisNumber ) {
		// calculateRegression ignores negative indices, so passing -1 only clears the selection.
		m_selectedSet = axisNumber;
	    calculateRegression( m_selectedSet );
	}

	/**
	 * The meat of the regression analysis. Uses a RegressionCalculator to solve the regression problem.
	 */
	private void calculateRegression( int series ) {
		RegressionQuality quality;
		double[] coefficients;
		double yValue;
		double rSquare;
		RegressionCalculator regressionCalculator;
		java.util.ArrayList dataAndDescriptorColumns = new java.util.ArrayList();

		// Runs only with at least one series and a non-negative series index; any larger index
		// must be valid for m_yColumns.
		if ((m_yColumns.length > 0) && (m_points.length > 0) && (series > -1)) {
			// The column list holds the dependent y column first and the x descriptor second;
			// RegressionCalculator and RegressionQuality receive it in this order.
			dataAndDescriptorColumns.add( m_yColumns[series] );
			dataAndDescriptorColumns.add( m_xColumn );

			int count = m_points[series].size();

			for (int i = 0; i < count; i++) {
				Cell xcell = m_xColumn.getCellAt( i );
				if (xcell == null || xcell.isEmpty())
					continue;
				Cell ycell = m_yColumns[series].getCellAt( i );
				if ((ycell == null) || ycell.isEmpty())
					continue;

			} // i

			Cell xcell, ycell;
			Object aCellContents;
			int i;
			// rows collects the table row of each usable point, in order, until it holds as many
			// rows as the series has points. A row is skipped when either cell is empty, or when a
			// String value fails Double.parseDouble.
			int[] rows = new int[count];
			int currentRow = 0;
			for (i = 0; currentRow < count; i++) {
				xcell = m_xColumn.getCellAt( i );
				if ((xcell == null) || xcell.isEmpty()) {
					continue;
				}
				aCellContents = xcell.getValue();
				if (aCellContents instanceof String) {
					try {
						Double.parseDouble( (String) xcell.getValue() );
					}
					catch (NumberFormatException nfe) {
						continue;
					}
				}
				ycell = m_yColumns[series].getCellAt( i );
				if ((ycell == null) || ycell.isEmpty()) {
					continue;
				}

				aCellContents = ycell.getValue();
				if (aCellContents instanceof String) {
					try {
						Double.parseDouble( (String) ycell.getValue() );
					}
					catch (NumberFormatException nfe) {
						continue;
					}
				}

				rows[currentRow++] = i;
			} // i

			coefficients = new double[dataAndDescriptorColumns.size()];

			regressionCalculator = new RegressionCalculator();
			regressionCalculator.solveTheReducedEquation( dataAndDescriptorColumns, rows, coefficients );

			if (coefficients.length == 0) {
				coefficients = new double[2];
				coefficients[0] = 0;
				yValue = ((OrderedPair) m_points[series].get( 0 )).getY();
				coefficients[1] = yValue;
			}

			// The r-squared value and the coefficients are handed to
			// calculateRegressionAnnotation, which updates this series' annotation.
			quality = RegressionQuality.calculateRegressionQuality( dataAndDescriptorColumns, coefficients, rows );
			rSquare = quality.rSquare;

			calculateRegressionAnnotation( series, coefficients, rSquare );

		} // if
	} // end of calculateRegression

	/** Records the presence of a mouse button being pushed. */
	@Override
	public void mousePressed( MouseEvent event ) {
		// The press point is stored for the base class. Zoom is enabled only when Control is down,
		// and the zoom rectangle is drawn as an outline rather than filled.
		m_MouseDownPoint = event.getPoint();
		m_ChartPanel.setMouseZoomable( event.isControlDown() );
		m_ChartPanel.setFillZoomRectangle( false );
	}

	/** Records that a mouse button is no longer down. */
	@Override
	public void mouseReleased( MouseEvent event ) {
		// Turns zoom off after every release, so a later plain drag never zooms.
		m_ChartPanel.setMouseZoomable( false );
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered( MouseEvent event ) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited( MouseEvent event ) {
	}

	/* (non-Javadoc)
	 * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
	 */
	@Override
	public int print( Graphics graphics, PageFormat pageFormat, int pageIndex )
		throws PrinterException {
		// Printing is delegated entirely to the chart panel.
		return m_ChartPanel.print( graphics, pageFormat, pageIndex );
	}

	/* (non-Javadoc)
	 * @see com.welvitix.workspace.chemicalspreadsheet.PLTab#toElement()
	 */
	@Override
	public Element toElement() {
		// The tab element is created by ProjectLeader, and gutsToElement adds the plot state.
		Element element = ProjectLeader.createPLTabElement( 2 );
		gutsToElement( element );
		return element;
	}

    /**
     * Adds a number of properties to an Element that describes this ScatterPlot.
     * 
     * @param result The Element being built.
     */
	void gutsToElement( Element result ) {

		// Each attribute and child written here is read back by the XML constructor: workbook
		// name, x model index, one yColumn per series, and the chart-level flags.
		result.addAttribute( "workbookName", m_worksheet.getName() );
		result.addAttribute( "xColumn", String.valueOf( m_xColumn.getModelIndex() ) );
		for (int i = 0; i < m_yColumns.length; i++) {
			Column column = m_yColumns[i];
			// A null y column writes no element at all, so later series move down one index when
			// the file is reloaded.
			if (column != null) {
				Element columnIndexElement = DocumentHelper.createElement( "yColumn" );
				columnIndexElement.addAttribute( "index", String.valueOf( column.getModelIndex() ) );
				columnIndexElement.addAttribute( "name", String.valueOf( column.getHeading( true ) ) );
				if (m_pointStyles[i] != null) {
					ScatterPlotBase.PointAnnotation[] styles = m_pointStyles[i];
					for (int p = 0; p < styles.length; p++) {
						if (styles[p] != null) {
							int style = styles[p].getStyle();
							if (style > 0) {
								Element styledPoint = DocumentHelper.createElement( "Point" );
								// p is the point's position in the series list, matching how the
								// XML constructor sizes and fills its style arrays.
								styledPoint.addAttribute( "index", String.valueOf( p ) );
								styledPoint.addAttribute( "style", String.valueOf( style ) );
								columnIndexElement.add( styledPoint );
							}
						}
					}
				}
				// Records whether the regression line is showing, not the coefficients, which
				// paint recomputes after loading.
				boolean regression = false;
				if (m_RegressionAnnotation != null && m_RegressionAnnotation[i] != null) {
					regression = m_RegressionAnnotation[i].isShowRegression();
				}
				columnIndexElement.addAttribute( "regression", String.valueOf( regression ) );

				result.add( columnIndexElement );
			}
		}
		result.addAttribute( "displayDiagonal", String.valueOf( m_displayDiagonal ) );
		result.addAttribute( "graphTitleString", m_graphTitleString );
		
		ScatterPlotSettings settings = getSettings();
		settings.store( result );
        result.addAttribute( "qsarSD", String.valueOf( qsarSD ) );
	}

	public boolean getShouldShowRegression() {
		// True only when a series is selected and its annotation exists and shows its line.
		if (m_RegressionAnnotation != null && m_selectedSet >= 0 && m_RegressionAnnotation[m_selectedSet] != null) {
			return m_RegressionAnnotation[m_selectedSet].isShowRegression();
		}
		return false;
	}

	/** Toggles whether the regression line will be shown. **/
	public void setShouldShowRegression( boolean shouldDoIt ) {
		// With no chart yet, only the flag is stored.
		m_displayRegression = shouldDoIt;
		if (m_Chart != null) {
			if (m_displayRegression) {
				// Enabling recomputes the regression for the selected series only; with no
				// selection (-1), calculateRegression does nothing.
				calculateRegression( m_selectedSet );
			}
			else if (m_selectedSet >= 0 && m_RegressionAnnotation[m_selectedSet] != null) {
				// Disabling hides the line of the selected series only; the other series keep
				// their lines.
				m_RegressionAnnotation[m_selectedSet].showRegressionLine( false );
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.welvitix.workspace.chemicalspreadsheet.PLTab#findNext(java.lang.String, java.lang.String, int, boolean, boolean)
	 */
	@Override
	public int findNext( String findString, String replaceString, int startOfToBeSearched, boolean searchUp, boolean caseInsensitive ) {
		// Always returns -1, so a search never finds a match inside a plot tab.
		return -1;
	}

	/**
	 * Rebuilds the currently selected tab of the worksheet's tabbed pane under the new name, so it
	 * only renames this plot while this plot is the selected tab.
	 */
	private void setTabName( String name ) {

		// Update the name of the tab
		Container tabs = m_worksheet.getParent();

		if (tabs instanceof JTabbedPane) {
			JTabbedPane tabbedPanes = (JTabbedPane) tabs;
			setName( name );
			int index = tabbedPanes.getSelectedIndex();
			tabbedPanes.remove( index );
			tabbedPanes.insertTab( getName(), null, this, null, index );
			tabbedPanes.setSelectedComponent( this );
			tabbedPanes.repaint();
		}

	}

	/**
	 * Returns the Style for the selected point(s) and -1 if no point is selected.
	 * 
	 * @return the type of style for the selected point
	 */
	public int selectedPointStyle() {
		return m_lastSelectedPoint != null ? m_lastSelectedPoint.getStyle() : -1;
	}

	/**
	 * Returns true if a specific series has been chosen.
	 * 
	 * @return true if a series is selected
	 */
	public boolean hasSetSelected() {
		// -1 is the value meaning that no series is selected.
		return m_selectedSet != -1;
	}

	/**
	 * Are labels displayed for this scatterplot?
	 * 
	 */
	public boolean isDisplayLabels() {
		return m_displayLabels;
	}

	public boolean isDisplayAxisLabels() {
		return m_displayAxisLabels;
	}

	/** Toggles whether the labels will be shown. **/
	public void setDisplayAxisLabels( boolean displayLabels ) {
		// Turning labels off sets them to empty strings on the chart; the titles stay in their
		// fields, so turning labels back on restores them.
		m_displayAxisLabels = displayLabels;

		if (m_Chart != null) {
			m_Chart.getXYPlot().getDomainAxis().setLabel( m_displayAxisLabels ? m_xAxisTitleString : "" );
			m_Chart.getXYPlot().getRangeAxis().setLabel( m_displayAxisLabels ? m_yAxisTitleString : "" );
		}
	}

	public void setDisplayLabels( boolean displayLabels ) {
		// Applies to every series that has a regression annotation.
		m_displayLabels = displayLabels;

		if (m_RegressionAnnotation != null) {
			for (int i = 0; i < m_RegressionAnnotation.length; i++) {
				if (m_RegressionAnnotation[i] != null) {
					m_RegressionAnnotation[i].showRegressionText( displayLabels );
				}
			}
		}
	}

	/** 
	 * Is the legend displayed for this scatterplot?
	 */
	public boolean isDisplayLegend() {
		return m_displayLegend;
	}

	public void setDisplayLegend( boolean displayLegend ) {
		m_displayLegend = displayLegend;
		if (m_Chart != null) {
			// Sets legend visibility for the renderer as a whole, not for a single series.
			m_Chart.getXYPlot().getRenderer().setSeriesVisibleInLegend( m_displayLegend );
		}
	}

	public boolean isDisplayTitle() {
		return m_displayTitle;
	}

	public void setDisplayTitle( boolean displayTitle ) {
		m_displayTitle = displayTitle;
		if (m_Chart != null) {
			// An empty string hides the title while m_graphTitleString keeps the text.
			m_Chart.setTitle( m_displayTitle ? m_graphTitleString : "" );
		}
	}

	/**
	 * grid is indexed [x][y]. This returns true only when every cell from xLow to xHigh inclusive
	 * in row y is free. A negative y counts as occupied, while out-of-range x indices throw.
	 */
	private boolean noXCellIsOccuppied( boolean[][] grid, int xLow, int xHigh, int y ) {
		if (y < 0) {
			return false;
		}
		for (int i = xLow; i <= xHigh; i++) {
			if (grid[i][y]) {
				return false;
			}
		}
		return true;
	}

	public Column[] getYColumns() {
		return m_yColumns;
	}

	/** 
	 * Specify if the column at index is displayed.
	 */
	public void setDisplayYs( int index, boolean b ) {
		// The index must be a valid series. The chart must already exist, since m_Chart is
		// dereferenced without a check.
		m_displayYColumn[index] = b;
		m_Chart.getXYPlot().getRenderer().setSeriesVisible( index, b );
		if (m_RegressionAnnotation[index] != null) {
			m_RegressionAnnotation[index].showRegressionLine( b );
			// Regression text stays hidden unless the series is visible and labels are enabled.
			m_RegressionAnnotation[index].showRegressionText( b && m_displayLabels );
		}
	}

	/**
	 * Is the column at index displayed?
	 */
	public boolean isDisplayYs( int index ) {
		return m_displayYColumn[index];
	}

	/* (non-Javadoc)
	 * @see com.welvitix.workspace.chemicalspreadsheet.PLTab#getProjectWindow()
	 */
	@Override
	public ProjectWindow getProjectWindow() {
		return m_parentWindow;
	}

	/**
	 * Display an element of a column in the microscope
	 * 
	 * @param item
	 */
	protected void displayItemInMicroscope( Integer item ) {
		if (m_microscope == null)
			return;
		// item is a position in the first series' point list. A null item, or a point with no
		// sample reference, clears the microscope.
		if (item != null) {
			ChemicalSampleReference ref = getChemicalSampleReferenceAt( item.intValue() );
			if (ref != null) {
				ChemicalSample cs = ChemicalSamplePool.getInstance().getChemicalSample( ref );
				m_microscope.display( cs );
			}
			else {
				m_microscope.clearDisplay();
			}
		}
		else {
			m_microscope.clearDisplay();
		}
	}

	/**
	 * Get the ChemicalSample at the given index of the tableview
	 * 
	 * @param row
	 *            - row in CacheTableView [0,tableview.getRowCount()>
	 * 
	 * @return the ChemicalSample
	 */
	public ChemicalSample getChemicalSampleAt( int row ) {

		// The sample column is looked for at the x column's parent, then at its grandparent when
		// the parent is not a SampleColumn. Null is returned if neither is one.
		Column parentColumn = m_xColumn.getParentColumn();
		if (parentColumn != null && !(parentColumn instanceof SampleColumn)) { // see if the parent is the sample column
			Column grandParentColumn = parentColumn.getParentColumn();
			if (grandParentColumn != null)
				parentColumn = grandParentColumn;
		}
		if (parentColumn instanceof SampleColumn) {
			SampleColumn sampleColumn = (SampleColumn) parentColumn;
			// Cells of a SampleColumn are cast to SampleCell.
			SampleCell sampleCell = (SampleCell) sampleColumn.getCellAt( row );

			if (sampleCell != null) {
				return (sampleCell.getChemicalSample());
			}
		}
		return (null);
	}

	/**
	 * Tries to find the ChemicalSampleReference in the sample column at the given row. If this is possible, pointNumber[0] is set to
	 * that row.
	 * 
	 * @param row
	 *            The row in the sample column
	 * @param pointNumber
	 *            Size 1: pointNumber[0] = set to the real row in the column
	 * @return the ChemicalSampleReference, or null if none was found
	 */
	public ChemicalSampleReference getChemicalSampleReferenceAt( int row, int[] pointNumber ) {

		Column parentColumn = m_xColumn.getParentColumn();
		if (parentColumn != null && !(parentColumn instanceof SampleColumn)) { // see if the parent is the sample column
			Column grandParentColumn = parentColumn.getParentColumn();
			if (grandParentColumn != null)
				parentColumn = grandParentColumn;
		}
		if (parentColumn instanceof SampleColumn) {
			SampleColumn sampleColumn = (SampleColumn) parentColumn;
			SampleCell sampleCell = (SampleCell) sampleColumn.getCellAt( row );

			if (sampleCell != null) {
				// pointNumber must have at least one element and is written only on success, so
				// callers should preset it.
				pointNumber[0] = row;
				return (sampleCell.getChemicalSampleReference());
			}
		}
		return (null);
	}

	public ChemicalSampleReference getChemicalSampleReferenceAt( int pointNumber ) {
		// Always reads the first series, so pointNumber is a position in m_points[0]. A position
		// at or past its size returns null.
		ArrayList points = m_points[0];
		if (pointNumber < points.size()) {
			OrderedPair op = (OrderedPair) points.get( pointNumber );
			// we are looking for something to do with the Column on the left
			int row = op.getRow() - 1;

			// Only the direct parent of the x column is used here, without the grandparent step of
			// the two-argument version.
			Column parentColumn = m_xColumn.getParentColumn();

			Cell sampleCell = parentColumn != null ? parentColumn.getCellAt( row ) : null;
			if (sampleCell != null) {
				return (sampleCell.getChemicalSampleReference());
			}
		}
		return (null);
	}

	/**
	 * Return an Java image object that you can call image.getGraphics().drawImage(chartImage, destX, destY, thisApplet) on
	 * 
	 * @return a BufferedImage object
	 */
	public BufferedImage getBufferedImage() {
		// Renders the chart larger than the component; for example, a 600 by 400 component gives
		// an 800 by 600 image.
		return m_Chart.createBufferedImage( getWidth() + topMargin, getHeight() + sideMargin, BufferedImage.TYPE_INT_RGB, null );
	}

	/**
	 * Written by both handleDrop and the background reader thread, so it is volatile to keep the
	 * threads' views consistent.
	 */
	volatile boolean somethingDropped = false;

	@Override
	public boolean handleDrop( DropTargetDropEvent dropTargetDropEvent ) {
		// Only the first file-list flavor is handled. If there is none, the method returns the
		// field's current value without accepting the drop.
		Transferable tr = dropTargetDropEvent.getTransferable();
		DataFlavor[] flavors = tr.getTransferDataFlavors();
		for (int i = 0; i < flavors.length; i++) {
			m_log.debug( "Possible flavor: " + flavors[i].getMimeType() );
			if (flavors[i].isFlavorJavaFileListType()) {
				dropTargetDropEvent.acceptDrop( DnDConstants.ACTION_COPY );
				// Reset so a previous drop's result does not carry over into this one.
				somethingDropped = false;

				try {
					final List list = (List) tr.getTransferData( flavors[i] );
					final ProgressMonitor monitor = new ProgressMonitor( this, "Reading files", "", 0, list.size() );
					monitor.setMillisToPopup( 1000 );
					// Files are opened off the event thread so the progress monitor can update.
					// Note tabs are created on the event thread through invokeAndWait, and the
					// monitor is always closed through invokeLater.
					Thread writer = new Thread( new Runnable() {

						@Override
						public void run() {
							try {
								for (int j = 0; j < list.size(); ++j) {
									monitor.setProgress( j );
									File file = (File) list.get( j );
									String fileName = file.getName();
									monitor.setNote( fileName );
									// Matched case-sensitively, while the HTML checks below
									// lower-case the name first.
									if (fileName.endsWith( ".plf" )) {
										Workspace.getInstance().openFile( file.getPath(), false );
										somethingDropped = true;
									}
									else if (CACheFileType.endsWithSDF( fileName )) {
										Workspace.getInstance().openFile( file.getPath(), false );
										somethingDropped = true;
									}
									else if (fileName.toLowerCase().endsWith( ".htm" ) ||
										fileName.toLowerCase().endsWith( ".html" )) {
										somethingDropped = true;
										// Strips the last extension, so "notes.html" becomes
										// "notes", which is passed along with the file to
										// newNoteTabFromFile.
										String cleanedFileName = fileName.substring( 0, fileName.lastIndexOf( "." ) );
										SwingUtilities.invokeAndWait( new Runnable() {

											@Override
											public void run() {
												m_parentWindow.newNoteTabFromFile( cleanedFileName, file );
											}
										} );
									}
									// Checked after each file, so cancelling stops before the next
									// one, while the current file is still processed.
									if (monitor.isCanceled()) {
										SwingUtilities.invokeLater( new Runnable() {

											@Override
											public void run() {
												monitor.close();
											}
										} );
										return;
									}
								}
								SwingUtilities.invokeLater( new Runnable() {

									@Override
									public void run() {
										monitor.close();
									}
								} );

							}
							catch (Exception e) {
								// Any failure is printed and ends the thread, leaving the
								// remaining files unopened.
								e.printStackTrace();
							}
						}
					} );

					// Acceptance is decided here from the file names alone, before the thread
					// starts. This way the result does not depend on how far the thread has got.
					for (int j = 0; j < list.size(); ++j) {
						somethingDropped |= isDroppableFile( ((File) list.get( j )).getName() );
					}

					writer.start();

					if (somethingDropped) {
						dropTargetDropEvent.dropComplete( true );
					}
					else {
						dropTargetDropEvent.rejectDrop();
					}
					return somethingDropped;
				}
				catch (UnsupportedFlavorException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		return somethingDropped;
	}

	private static boolean isDroppableFile( String fileName ) {
		// Uses the same name rules as the reader thread: ".plf" exact-case, SDF as judged by
		// CACheFileType, and ".htm" or ".html" in any case.
		return fileName.endsWith( ".plf" ) || CACheFileType.endsWithSDF( fileName ) ||
			fileName.toLowerCase().endsWith( ".htm" ) || fileName.toLowerCase().endsWith( ".html" );
	}

	@Override
	public void exportHTML( File exportDirectory ) {
		String name = getName();
		// For example, a plot named "My Plot" exports "My_Plot.htm" and "My_Plot.jpg".
		name = name.replace( ' ', '_' );
		String fileName = name + ".htm";

		CACheFileChooser chooser = null;
		int result = JFileChooser.APPROVE_OPTION;
		// With no directory given, a save dialog opens at the preferred path; with one, the file
		// is written there without prompting.
		if (exportDirectory == null) {
			chooser = new CACheFileChooser( Workspace.getInstance().getMainFrame() );
			File preferredDir = new File(WELVITIXPreferences.getCACheOpenFromPath());
			chooser.setCurrentDirectory( preferredDir );
			chooser.setFile( fileName );
			result = chooser.showSaveDialog( CACheFileChooser.UseCase.EXPORT_HTML );
		}
		if (result == JFileChooser.APPROVE_OPTION) {
			File file = null;

			if (exportDirectory == null) {
				file = chooser.getSelectedFile();
			}
			else {
				file = new File( exportDirectory, fileName );
			}

			if (file != null) {
				try {
					FileOutputStream htmlOutputStream = new FileOutputStream( file );
					htmlOutputStream.write( "<html>\n".getBytes() );
					// The page points to the image by relative name, so the JPEG is written beside
					// the HTML file, even if the user renamed the HTML file in the dialog.
					htmlOutputStream.write( ("<body>\n<img src=\"" + name + ".jpg\">\n</body>\n").getBytes() );
					htmlOutputStream.close();
				}
				catch (IOException e) {
					// Failures are only printed, and the JPEG is still attempted after a failed
					// HTML write.
					e.printStackTrace();
				}

				BufferedImage image = getBufferedImage();
				File jpegFile = new File( file.getParentFile(), name + ".jpg" );
				try {
					m_log.debug( "Writing jpeg to " + jpegFile.getPath() );
					ImageIO.write( image, "jpeg", jpegFile );
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.welvitix.workspace.chemicalspreadsheet.PLTab#getMenuBar()
	 */
	@Override
	public PLWorkbookMenuBar getMenuBar() {
		// Created once per plot, on first use.
		if (m_menuBar == null) {
			m_menuBar = PLScatterPlotMenuBar.create( m_mainFrame, this );
		}

		return m_menuBar;
	}

	/** Returns the title of the scatter plot */
	public String getTitle() {
		return m_graphTitleString;
	}

	public void setTitle( String title ) {
        setName(title);
        repaint();
		
        // Renames whichever tab is selected in the project window, which assumes this plot is the
        // selected tab.
        Component tab = m_parentWindow.getPanes().getSelectedComponent();
		m_parentWindow.renameTab( tab, title );
	}

	/** Returns the x axis title of the scatter plot */
	public String getXAxisLabel() {
		String existingTitle = m_xAxisTitleString;
		if (existingTitle == null) {
			// Falls back to the x column's heading when no custom label has been set.
			existingTitle = m_xColumn.getHeading( true );
		}
		return existingTitle;
	}

	public void setXAxisLabel( String title ) {
		m_xAxisTitleString = title;
		m_Chart.getXYPlot().getDomainAxis().setLabel( m_xAxisTitleString );
		// Also becomes the x column's user-defined heading, so the worksheet column takes the same
		// name.
		m_xColumn.setUserDefinedHeading( title );
		repaint();
	}

	/** Returns the y axis title of the scatter plot */
	public String getYAxisLabel() {
		String existingTitle = m_yAxisTitleString;
		if (existingTitle == null) {
			// Without a custom label, the heading comes from the selected series, or from the
			// first one when none is selected; this requires at least one y column.
			int setToTitleFrom = (m_selectedSet == -1) ? 0 : m_selectedSet;
			existingTitle = m_yColumns[setToTitleFrom].getHeading( true );

		}
		return existingTitle;
	}

	public void setYAxisLabel( String title ) {
		// Unlike the x label, this is not written back to any column.
		m_yAxisTitleString = title;
		m_Chart.getXYPlot().getRangeAxis().setLabel( m_yAxisTitleString );
		repaint();
	}
	
	public void doChangeTitle( Object source ) {
        String oldString = getTitle();
		String newString = JOptionPane.showInputDialog( "Set Graph Title", oldString );
		// A cancelled dialog returns null; both null and empty input leave the title and the undo
		// history unchanged.
		if (!StringUtils.isEmpty(newString)) {
			setTitle( newString );
			m_parentWindow.setModified( true );
			CACheUndoManager um = Workspace.getInstance().getUndoManager();
			um.undoableEditHappened( new UndoableEditEvent( source, new PlotUndoableEditTitle( this, newString, oldString ) ) );
		}
	}
	
	public void doChangeXAxisLabel( Object source ) {
        String oldString = getXAxisLabel();
		String newString = JOptionPane.showInputDialog( "Set X Axis Title", oldString );
		if (!StringUtils.isEmpty(newString)) {
			setXAxisLabel( newString );
			CACheUndoManager um = Workspace.getInstance().getUndoManager();
			// Passes 0 for the x axis here and 1 in the y-axis version, along with the new and old
			// text for undo.
			um.undoableEditHappened( new UndoableEditEvent( source, new PlotUndoableEditAxis( "Set X Axis Title", this, 0, newString, oldString ) ) );
		}
	}

	public void doChangeYAxisLabel( Object source ) {
        String oldString = getYAxisLabel();
		String newString = JOptionPane.showInputDialog( "Set Y Axis Title", oldString );
		if (!StringUtils.isEmpty(newString)) {
			setYAxisLabel( newString );
			CACheUndoManager um = Workspace.getInstance().getUndoManager();
			um.undoableEditHappened( new UndoableEditEvent( source, new PlotUndoableEditAxis( "Set Y Axis Title", this, 1, newString, oldString ) ) );
		}
	}

	public void doChangeLegendItem( Object source, int item ) {
        String oldString = getLegendItem(item);
		String newString = JOptionPane.showInputDialog( "Set Legend Item Title", oldString );
		if (!StringUtils.isEmpty(newString)) {
			setLegendItem( newString, item );
			CACheUndoManager um = Workspace.getInstance().getUndoManager();
			um.undoableEditHappened( new UndoableEditEvent( source, new PlotUndoableEditLegendItem( this, newString, oldString, item ) ) );
		}
	}
	
	public void propertiesChanged() {
		m_parentWindow.setModified( true );
	}
	
	@Override
	public void setLegendItem( String title, int item ) {
		// The new name also becomes the series column's user-defined heading, and the y-axis title
		// is then rebuilt from the headings, replacing any custom one.
		super.setLegendItem( title, item );
		m_yColumns[item].setUserDefinedHeading( title );

		String yAxisTitle = m_yAxisTitleString;
		if (m_yColumns.length == 1) {
			yAxisTitle = m_yColumns[0].getHeading( true );
			m_yAxisTitleString = yAxisTitle;

		}
		else if (m_yColumns.length > 1) {
			// synth either the first or first two with elissions.
			String str = new String();
			int maxNum = 2;
			for (int i = 0; i < m_yColumns.length && i < maxNum; ++i) {
				// With two series A and B the title is "A, B"; with more than two, only the first
				// two headings appear, followed by " ...".
				str += m_yColumns[i].getHeading( true ) + (i < m_yColumns.length - 1 ? ", " : "");
			}
			if (m_yColumns.length > maxNum)
				str += " ...";
			yAxisTitle = str;
			m_yAxisTitleString = yAxisTitle;
		}

		// Reapplies the current label setting so the chart axes pick up the rebuilt strings, while
		// hidden labels stay hidden.
		setDisplayAxisLabels( isDisplayAxisLabels() );
		repaint();
	}

	/**
	 * Indicates that the user clicked on a legend item and records the change.
	 * 
	 * @param series
	 */
	protected void seriesSelectedInLegend( int series ) {

		// Runs before the selection changes, so a regression that is showing is recomputed for the
		// previously selected series.
		if (getShouldShowRegression()) {
			setShouldShowRegression( true );
		}
		// clearSelection resets m_selectedSet to -1, so the new series is assigned only
		// afterwards.
		clearSelection();
		m_entireSetSelected = true;
		m_selectedSet = series;

		repaint(); // necessary so that as soon as a new set is selected, the previous selection's regession, if any, disappears

	}

	protected void clearSelection() {
		// Clears the plot's selection state and the worksheet's table selection together, keeping
		// the two views in step.
		m_selectedSet = -1;
		m_Selected.clear();
		m_entireSetSelected = false;
		m_lastSelectedPoint = null;
		m_worksheet.clearAllSelection();
	}

	/**
	 * Marks table selection for the given row.
	 * 
	 * @param row
	 *            Row in a DataModel
	 */
	protected void syncTableWithSelection( int row, boolean select ) {
		// Selecting adds the row to both table views, selects all columns on the right and the
		// first column on the left, and records the row as fully selected. Deselecting only
		// removes that record.
		if (select) {
			m_worksheet.getRightTableView().addRowSelectionInterval( row, row );
			m_worksheet.getLeftTableView().addRowSelectionInterval( row, row );
			m_worksheet.getRightTableView().setColumnSelectionInterval( 0, m_worksheet.getDataModel().getColumnModel().getColumnCount() - 1 );
			m_worksheet.getLeftTableView().setColumnSelectionInterval( 0, 0 );
			m_worksheet.addFullySelectedRow( row );
			m_worksheet.resizeAndRepaint();
		}
		else {
			m_worksheet.removeFullySelectedRow( row );
			m_worksheet.resizeAndRepaint();
		}
	}

	/**
	 * Return the column heading for specified y axis.
	 * 
	 * @param index
	 *            y axis index.
	 */
	protected String getYColumnHeading( int index ) {
		return m_yColumns[index].getHeading( true );
	}

	/**
	 * Returns the default graph title.
	 * 
	 * @return the default graph title
	 */
	protected String getDefaultGraphTitle() {
		// Looks up a localized string from the resource manager.
		return ResourceManager.getResource( "SCATTERPLOT" );
	}

    /**
     * Create the ChemicalSampleMicroscopeFrame, if it should be showing.
     */
    public void displayMicroscope() {
        // When the preference is off, m_microscope is left as it was, which is null for a new
        // plot.
        if ( WELVITIXPreferences.isShowMicroscope() )
            m_microscope = ChemicalSampleMicroscopeFrame.displayInstance( m_mainFrame );
    }

    public void setQsarSD( double sd ) {
        // Stored in the base-class field and saved as the qsarSD attribute by gutsToElement.
        qsarSD = sd;
    }

}
