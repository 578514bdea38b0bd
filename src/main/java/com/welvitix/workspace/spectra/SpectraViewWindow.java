/*
 * Shows the spectra of one or more chemical samples in an MDI child window, with a custom-painted
 * plot on the left of a split pane and SpectraViewTables plus visibility checkboxes on the right.
 * Each paint calls getValues, which reads the energy, activity and optional line-width rows of
 * every added sample into a SpectraValues and fixes the axis limits. SpectraPanel then draws
 * either discrete peaks or curves sampled from getYValue and records where each peak landed on
 * screen, and clicks and drags turn those positions into per-row selection flags. The flags live
 * in maps keyed by SpectrumKeys, and the tables, dialogs, CSV export and the view's
 * activateSelectedTransition all read them. Subclass hooks such as getSpectraSamplePart,
 * getActivityProperty, getYValue, convertX and the axis titles supply the spectrum type, and
 * addDocument and dropChemicalSample keep containers, attributes, selections and checkboxes in
 * step.
 */
package com.welvitix.workspace.spectra;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.jidesoft.swing.JideMenu;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.NMRChemicalShiftType;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.dialog.PrintPreview;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.WorkspaceStandardToolbar;
import com.welvitix.workspace.dialog.AxisAttributes;
import com.welvitix.workspace.dialog.ViewTransitionAttributes;
import com.welvitix.workspace.menus.CACheHelpMenu;
import com.welvitix.workspace.spectra.menus.SPECEditMenu;
import com.welvitix.workspace.spectra.menus.SPECFileMenu;
import com.welvitix.workspace.spectra.menus.SPECViewMenu;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**  
 * "abstract" class for viewing molecular spectra.
 */
public class SpectraViewWindow extends ChemicalSampleChildWindow implements Printable, ContainerListener, ChemSampSharedContainerListener
{
    private static final long serialVersionUID = 1L;

    private static Logger m_log = LogManager.getLogger(SpectraViewWindow.class);
    
    /**
     * Small marker shapes in pixel units around the origin, with negative y pointing up on screen;
     * the static block below builds them once per class load.
     */
    private static Polygon triangle = null, star = null;
    
    /**
     * The toolbar for the frame.
     */
    private JToolBar m_tools = new JToolBar();
    
	/**
	 * Set to 1 just before each print job is started; print itself renders only page index 0.
	 */
	protected int m_maxNumPag;
       
    static
    {
        // Triangle with its tip 4 pixels above the origin and a 4-pixel-wide base lying on the
        // origin's row.
        triangle = new Polygon();
        triangle.addPoint(0, -4);
        triangle.addPoint(-2, 0);
        triangle.addPoint(2, 0);
        
        // Star outline of ten vertices that starts and ends at the origin, so the polygon closes
        // on itself.
        star = new Polygon();
        star.addPoint(0,0);
        star.addPoint(2,3);
        star.addPoint(1,0);
        star.addPoint(3,-2);
        star.addPoint(1,-2);
        star.addPoint(0,-4);
        star.addPoint(-1,-2);
        star.addPoint(-3,-2);
        star.addPoint(-1,0);
        star.addPoint(-2,3);
        star.addPoint(0,0);
    }
    
    /**
     * Containers added through addDocument, in the order added; that order fixes the sample
     * indexes in SpectraValues and so the legend rows, the checkbox order and which sample gets
     * which default attributes.
     */
    protected LinkedHashSet<ChemSampSharedContainer> m_chemSampContainers = new LinkedHashSet<ChemSampSharedContainer>();
    
    /**
     * Screen position of each row's peak per spectrum, in panel coordinates (plot offsets already
     * added back), or null for rows that were not drawn; drawDiscretePeaks and drawGaussianValues
     * replace a spectrum's entry on each paint that draws it, and clicks and drags hit-test
     * against it.
     */
    private HashMap<SpectrumKeys,float[][]> m_transitionPoints = new HashMap<SpectrumKeys,float[][]>();
    
    /**
     * Spectra that currently have something selected, in the order they were added;
     * firstSelectedChemSampSharedContainer takes the first one, so that order decides which
     * transition the attribute dialogs edit.
     */
    protected LinkedHashSet<SpectrumKeys>m_selectedChemSampContainers = new LinkedHashSet <SpectrumKeys>();
    
    /**
     * One checkbox per spectrum on the visiblePanel; isSpectrumVisible treats a spectrum without a
     * checkbox as hidden.
     */
    private LinkedHashMap<SpectrumKeys,JCheckBox>m_visibleSpectra = new LinkedHashMap<SpectrumKeys,JCheckBox>();
    
    /**
     * Per-spectrum selection flags, one per row of the spectra sample part at the time the array
     * was created; drawing code checks the index against the array length because rows can change
     * afterwards.
     */
    protected HashMap<SpectrumKeys, boolean[]> m_selectedChemSampSharedContainerToSelectedTransitions = new HashMap<SpectrumKeys,boolean[]>();
    
    /**
     * Snapshot of which containers had a non-empty spectra part when getValues last ran;
     * sampleChanged compares a fresh snapshot against it to decide whether to redraw.
     */
    protected LinkedHashMap<ChemSampSharedContainer,Boolean> m_validData = new LinkedHashMap<ChemSampSharedContainer,Boolean>();
    
    /**
     * m_minX..m_maxY hold the data extents found by the last loadValues; the current* fields hold
     * the axis limits actually drawn, which stay null until first asked for and are then derived
     * from the extents, or are set directly by the axis dialog.
     */
    protected Double m_minX, m_maxX, m_minY, m_maxY, currentXMinimum, currentXMaximum, currentYMinimum, currentYMaximum;
    
    /**
     * Starts from the stored preference; toggleShowLegend writes each change back to it.
     */
    private boolean m_showLegend = WELVITIXPreferences.isShowSpectraLegend();
    
    /**
     * Default for mouseClicked: false means a click picks peaks, and only a click on a legend
     * entry selects a whole spectrum.
     */
    private boolean m_selectWholeSample = false;
    
    /**
     * Palette for new spectra; its length (six) is also the number of distinct symbol and dash
     * indexes handed out before they repeat.
     */
    private final Color[] SPECTRA_COLORS = { Color.BLACK, Color.BLUE, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.ORANGE };
    
    /**
     * Shared counter for SpectralAttributes, cycling 0..5 so consecutive spectra get different
     * colours.
     */
    private int lastAttributesUsed = 0;

    /**
     * Per-spectrum display settings; instances are made only in addDocument, one per SpectrumKeys
     * without an entry yet, and the getters and setters below return defaults or do nothing for
     * spectra without one.
     */
    private class SpectralAttributes
    {
        /**
         * Index of the symbol shape.
         */
        int symbol;
        
        /**
         * Index of the dash pattern.
         */
        int dashPattern;
        
        Color color;
        
        /**
         * Display peaks for selected fragments.
         */
        boolean displaySelectedComponents;
        
        boolean highlight;
        
        public SpectralAttributes()
        {
            // Symbol, dash pattern and colour all take the same counter value, so the first
            // spectrum gets index 0 and black, the second index 1 and blue, and the seventh starts
            // over at 0 and black.
            this.symbol = lastAttributesUsed;
            
            this.dashPattern = lastAttributesUsed;
            
            this.color = SPECTRA_COLORS[lastAttributesUsed];

            // start over; there are only so many unique attributes
            lastAttributesUsed++;
            // Wrapping at the palette length keeps the colour lookup above in range.
            if (lastAttributesUsed >= SPECTRA_COLORS.length)
                lastAttributesUsed = 0;
            
            // New spectra show their selected-peak curve and pass their selection on to the view
            // until the user turns these off.
            displaySelectedComponents = true;
            
            highlight = true;
        }
    }
    
    /**
     * Attributes per spectrum; dropChemicalSample removes every entry of the dropped container.
     */
    private HashMap<SpectrumKeys,SpectralAttributes> m_sampleToSpectrumAttributes = new HashMap<SpectrumKeys,SpectralAttributes>();
    
    /**
     * Null until the legend is first drawn; drawGraph rebuilds it on each paint with the legend
     * shown, holding each visible entry's text box in panel coordinates for mouse hit tests.
     */
    private HashMap<SpectrumKeys,Rectangle> m_legendRects = null;

    /**
     * Page format for printing and preview; the constructor stores the default page once it is
     * known, and printSetup replaces it.
     */
    private PageFormat m_pf;

    /**
     * Largest sampled curve value of the last paint. Each paint sets it back to null first.
     */
    private Double maxY;
    
    /**
     * Whether rows whose activity value is exactly zero get their peak line and marker drawn; such
     * rows still get a recorded position and can be clicked.
     */
    private boolean m_showForbidden = true;
    
    /**
     * Whether rows with a non-zero activity get their peak line and marker drawn; in curve mode it
     * also controls whether the curves themselves are drawn.
     */
    private boolean m_showAllowed = true;
    
    /**
     * Builds the preview on a separate thread so the wait cursor can be shown while the page image
     * is rendered, and turns it off once PrintPreview returns.
     */
    public void printPreview()
    {
    	final SpectraViewWindow spectra = this;
    	Thread runner = new Thread() 
        {
    		@Override
    		public void run()
    		{
                Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);

                new PrintPreview(spectra, "preview", m_pf);
                
                Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
    		}
        };
        runner.start();
	}
    
    /**
     * Shows the page setup dialog starting from the stored format, or from the printer's default
     * page when none is stored yet.
     */
    public void printSetup() 
    {
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        // PrinterJob.pageDialog returns the page passed in when the user cancels, so a cancel
        // keeps the previous format.
        m_pf = printerJob.pageDialog(m_pf != null ? m_pf : printerJob.defaultPage());
	}
    
    /**
     * Prints the plot with the stored page format; a failed print is logged and not reported in a
     * dialog.
     */
    public void printData() 
    {
    	try 
    	{
    		PrinterJob prnJob = PrinterJob.getPrinterJob();
    		prnJob.setPrintable(this, m_pf);
    		// Printing starts only if the user confirms the print dialog.
    		if (prnJob.printDialog()) 
    		{
    			m_maxNumPag = 1;
    			prnJob.print();
    		}
    	} 
    	catch (PrinterException e) 
    	{
    		e.printStackTrace();
    		m_log.error("Printing error: " + e.toString());
    	}
	}

    /**
     * Renders the current plot into an image and draws it scaled into the page's imageable area;
     * only page 0 exists.
     */
    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException
    {
        if (pageIndex > 0)
        {
            return NO_SUCH_PAGE;
        }
        else
        {
            double destinationWidth = pageFormat.getImageableWidth();
            double destinationHeight = pageFormat.getImageableHeight();
            
            double sourceWidth = spectraPanel.getWidth();
            double sourceHeight = spectraPanel.getHeight();
            
            // A plot larger than the page in either direction is shrunk to keep its aspect ratio,
            // fitting the longer side. Example: a 800x600 panel on a 500x700 area is landscape,
            // aspect 0.75, so it is drawn 500 wide and 375 high.
            if (sourceWidth > destinationWidth || sourceHeight > destinationHeight)
            {
                if (sourceWidth > sourceHeight)
                {
                    double aspect = sourceHeight / sourceWidth;
                    
                    destinationHeight = destinationWidth * aspect; 
                }
                else if (sourceWidth < sourceHeight)
                {
                    double aspect = sourceWidth / sourceHeight;
                    
                    // Portrait case: height keeps the imageable height and width follows, e.g.
                    // 300x600 on a 500x400 area gives 200x400.
                    destinationWidth = destinationHeight * aspect;
                }
                else
                {
                    // A square plot takes the imageable width for both sides.
                    destinationHeight = destinationWidth; 
                }
            }
            else
            {
                // A plot that fits is printed at its on-screen pixel size rather than enlarged.
                destinationWidth = sourceWidth;
                destinationHeight = sourceHeight;
            }
            
            // The image has the panel's current size, so the scaling above and the image agree;
            // getBufferedImage also repaints the panel so its click positions match the screen
            // again.
            BufferedImage image = getBufferedImage();

            // drawImage with source and destination corners scales the whole image into the
            // destination box anchored at the imageable origin.
            graphics.drawImage(
                image,
                (int)pageFormat.getImageableX(), (int)pageFormat.getImageableY(),
                (int)(pageFormat.getImageableX() + destinationWidth), (int)(pageFormat.getImageableY() + destinationHeight),
                0, 0, image.getWidth(), image.getHeight(), this);

            return PAGE_EXISTS;
        }
    }
    
    /**
     * Plot area that paints axes, legend and spectra and turns mouse clicks and drags into
     * selections; it listens to its own mouse events, registered in the window constructor.
     */
    private class SpectraPanel extends JPanel implements MouseListener, MouseMotionListener
    {
    	private static final long serialVersionUID = 1L;

		/**
		 * Height in pixels of the band between the plot box and the curve area where the peak
		 * markers sit; it is placed above the curves when isSpectraUpsideDown is true and below
		 * them otherwise.
		 */
		private static final int TICKER_MARGIN = 20;
        
        /**
         * Candidate steps between labeled ticks, largest first.
         */
        private double[] labeledTickStepCandidates = {20000, 10000, 5000, 2500, 2000, 1000, 500, 250, 200, 100, 50, 20, 10, 5, 2, 1, 0.5, 0.2, 0.1};
        
        /**
         * Axis labels always show two decimals, e.g. 2500 is labelled "2500.00".
         */
        private PrintfFormat axisValueFormat = new PrintfFormat("%.2f");
        
        /**
         * Samples per horizontal pixel for curves; with a 600-pixel plot each curve is evaluated
         * at 3000 x values so narrow peaks are not missed between pixels.
         */
        private int SHARP_PEAKS_FACTOR = 5;
        
        /**
         * Minor ticks use this length, labelled ticks twice it, so labelled ticks stand 20 pixels
         * out from the box.
         */
        private int TICK_LENGTH = 10;
        
        /**
         * Gap in pixels between a y tick label's right edge and the labelled tick.
         */
        private int Y_LABEL_TICK_SPACE = 5;
        
        /**
         * Derived from the first Graphics font seen in paintComponent; drawGraph needs them, so
         * getBufferedImage must not run before the panel has painted once.
         */
        private Font normalFont, boldFont, titleFont;
        
        /**
         * Bounds of the y axis title in the bold font, refreshed on every paint; its height sets
         * the left margin and its size centres the rotated title.
         */
        private Rectangle2D yAxisLabelRect;
        
        /**
         * Hit areas in panel coordinates, set by each drawGraph; a double click inside either
         * opens the axis dialog.
         */
        private Rectangle xAxisArea;
        
        private Rectangle yAxisArea;
        
        /**
         * Panel point where the current mouse press began, or null when no press is in progress;
         * mouseReleased clears it.
         */
        private Point areaSelectionStart;
        
        /**
         * Rubber-band rectangle in panel coordinates while dragging; drawGraph draws it and
         * mouseReleased clears it.
         */
        private Rectangle areaSelection;
        
        @Override
        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);

            // Fonts are made on the first paint only, so later changes to the Graphics font do not
            // affect them.
            if (normalFont == null)
            {
                normalFont = g.getFont();
                
                boldFont = new Font(normalFont.getName(),Font.BOLD,normalFont.getSize());

                titleFont = new Font(normalFont.getName(), Font.BOLD, normalFont.getSize() + 2);
            }

            Graphics2D g2d = (Graphics2D)g;
            
            // The size of the y axis label determines the space left for the axes.
            yAxisLabelRect = boldFont.getStringBounds(yAxisLegend(), g2d.getFontRenderContext());
            
            int yOffset = 0;
            
            // The top margin is twice the title height, or twice the y axis title height when
            // there is no title; e.g. a 16-pixel title gives a 32-pixel margin.
            if (getSpectraType() != null)
            {
                Rectangle2D titleRect = titleFont.getStringBounds(getSpectraType(), g2d.getFontRenderContext());
                
                yOffset = (int)titleRect.getHeight() * 2;
            }
            else
            {
                yOffset = (int)yAxisLabelRect.getHeight() * 2;
            }

            // The left margin starts at twice the y axis title height, room for the rotated title;
            // drawGraph adds the tick label width to it.
            int xOffset = 2 * (int)yAxisLabelRect.getHeight();
            
            int toolPaletteOffset = 0;
            
            drawGraph(g, xOffset, yOffset, toolPaletteOffset, 0, false);
        }

        /**
         * Decides what to select, if anything.
         */
        @Override
        public void mouseClicked(MouseEvent e)
        {
            // The click is checked in order against the axis areas, then the recorded peak
            // positions, then the legend, which overrides any peak hit.
            int x = e.getX();
            int y = e.getY();
            
            // Handle axes
            if (e.getClickCount() == 2 && (xAxisArea.contains(x, y) || yAxisArea.contains(x, y)))
            {
                // Swing reports a double click as a click with count 1 followed by one with count
                // 2, so the first click has already run the selection code below.
                showAxisAttributes();
                return;
            }

            // A click within 20 pixels of a peak selects it
            final float distanceThreshold = 20;
            
            // Start at Float.MAX_VALUE so the first visible point always becomes the nearest.
            float distance = Float.MAX_VALUE;
            
            // Stays null only if no visible spectrum has a recorded point; the distance then stays
            // at Float.MAX_VALUE and the click counts as a miss.
            SpectrumKeys whichSample = null;
            
            // Row indexes in whichSample that share the nearest position; all of them get selected
            // or toggled together.
            ArrayList<Integer> closestPoints = new ArrayList<Integer>();
            
            // m_transitionPoints is a HashMap, so when two spectra are equally close the one met
            // first in hash order wins.
            Iterator<SpectrumKeys> it = m_transitionPoints.keySet().iterator();
            while (it.hasNext())
            {
                SpectrumKeys chemSamp = it.next();
                JCheckBox visibleCheckBox = m_visibleSpectra.get(chemSamp);
                // Hidden or removed spectra keep old hit positions and cannot be hit
                if (visibleCheckBox == null || !visibleCheckBox.isSelected())
                    continue;
                float[][]transitionPoints = m_transitionPoints.get(chemSamp);
                
                // The array has one entry per row of the sample part, so the index found here is
                // also the row index used for the selection flags.
                for (int point = 0; point < transitionPoints.length; point++)
                {
                    if (transitionPoints[point] == null)
                        continue;
                    
                    float[]thisPoint = transitionPoints[point];
                    
                    // Only the horizontal distance is used; the vertical position
                    // of a click says little about which peak is meant.
                    float dist_x = thisPoint[0] - x;

                    // The square root of a square is the absolute horizontal distance; e.g. a peak
                    // at x=310 and a click at x=300 give 10, inside the 20-pixel threshold.
                    float thisDistance = (float)Math.sqrt(dist_x * dist_x);
                    // Strictly less, so among points at equal distance the first one found is
                    // kept.
                    if (thisDistance < distance)
                    {
                        distance = thisDistance;
                        
                        whichSample = chemSamp;
                        
                        closestPoints.clear();
                        
                        // Animation allows one selected peak, so only this row is taken and
                        // coinciding peaks are ignored.
                        if (isAnimate())
                            closestPoints.add(point);
                        else
                        {
                            // Ok, so how many peaks have the exact same coordinate?
                            for (int p = 0; p < transitionPoints.length; p++)
                            {
                                if (transitionPoints[p] == null)
                                    continue;
                                
                                float[]thatPoint = transitionPoints[p];
                             
                                // Peaks with identical screen x and y, e.g. rows with the same
                                // energy and activity, are stacked on one pixel and are taken
                                // together so a click can reach all of them.
                                if (thisPoint[0] == thatPoint[0] && thisPoint[1] == thatPoint[1])
                                {
                                    closestPoints.add(p);
                                }
                            }
                        }
                    }
                }
            }
            
            // multipleSelection is only set in the peak branch below.
            boolean selectWholeSample = m_selectWholeSample, multipleSelection;

            SpectraValues values = getValues();
            // A hit on a legend entry sets distance 0, which always passes the threshold, and
            // turns the click into a whole-spectrum selection.
            if (m_showLegend && m_legendRects != null)
            {
                // Only visible spectra have a legend entry, so hidden ones are skipped before
                // looking up their rectangle.
                for (int k = 0; k < values.whichChemicalSample; k++)
                {
                	if (!isSpectrumVisible(values, k))
                		continue;

                    Rectangle r = m_legendRects.get(values.getSpectrumKeys(k));

                    if (r != null && r.contains(x, y))
                    {
                        // Pretend the user clicked inside the whole spectrum.
                        distance = 0;
                        whichSample = values.getSpectrumKeys(k);
                        selectWholeSample = true;
                        break;
                    }
                }
            }
            
            // A single click changes the selection; a double click only opens the transition
            // dialog when something is already selected.
            if (e.getClickCount() == 1)
            {
	            // Mouse click is too far away; just deselect and do nothing else.
	            if (distance > distanceThreshold)
	            {
                    // A miss clears every selection and tells the view about the cleared flags.
                    deselectAll(values,true);
	            }
	            else
	            {
	            	// whichSample is the spectrum being clicked.
	                boolean[]pointIsSelected = null;
	                
	            	// Flags are made on first use with the length of the spectrum's recorded
	            	// points, which equals its row count.
	            	pointIsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(whichSample);
	            	if (pointIsSelected == null)
	            	{
	            		pointIsSelected = new boolean[m_transitionPoints.get(whichSample).length];
	            		m_selectedChemSampSharedContainerToSelectedTransitions.put(whichSample, pointIsSelected);
	            	}
	
	                // When animating, a whole-spectrum click sets no flags; it only marks the
	                // spectrum as selected below.
	                if (selectWholeSample && !isAnimate())
	                {
	                    // Select the whole sample; shift or control adds it
	                    // to the current selection.
	                    if (!e.isShiftDown() && !e.isControlDown())
	                    {
                            deselectAll(values,false);
	                    }

	                    // Every row is flagged, including rows with no valid data, which are never
	                    // drawn.
	                    for (int i = 0; i < pointIsSelected.length; i++)
	                    {
	                        pointIsSelected[i] = true;
	                    }
	                }
	                else if (!selectWholeSample)
	                {
	                    multipleSelection = e.isShiftDown() || e.isControlDown();

	                    // Without Shift or Ctrl, or when animating, the old selection is cleared
	                    // in every spectrum first, so the click replaces it.
	                    if (!multipleSelection || isAnimate())
	                    {
                            deselectAll(values,false);
	
	                        for (int i = 0; i < pointIsSelected.length; i++)
	                        {
	                            pointIsSelected[i] = false;
	                        }
	                    }
	                    
	                    // closestPoints belongs to whichSample, because it is cleared whenever a
	                    // nearer point in another spectrum is found.
	                    for (Integer point: closestPoints)
	                    {
	                        if (multipleSelection)
	                        {
	                            // With Shift or Ctrl, each peak at the clicked spot flips, so
	                            // clicking a selected peak removes it from the selection.
	                            pointIsSelected[point] = !pointIsSelected[point];
	                        }
	                        else
	                        {
	                            pointIsSelected[point] = true;
	                        }
	                    }
	                }
	            
	                // Something is now selected
	                m_selectedChemSampContainers.add(whichSample);
	
	                repaint();
	                
	                if (m_selectedChemSampContainers.size() > 0)
	                {
	                	// The view is told about peak selections only for spectra whose highlight
	                	// setting is on; whole-spectrum selections are not passed on here.
	                	if (highlightForSample(whichSample))
	                	{
		                	// Sample may be highlighted. Select the appropriate transition:
		                    if (!selectWholeSample)
		                    {
		                        activateSelectedTransition(pointIsSelected, whichSample, isAnimate());
		                    }
	                	}
	                }
	            }
            }
            else if (e.getClickCount() == 2)
            {
            	// selectedTransitionWavenumber returns null when no transition is selected, so a
            	// double click on empty space opens nothing.
            	if (selectedTransitionWavenumber() != null)
            		showTransitionAttributes();
            }

            // tab index: 0 when animating, 2 otherwise
            m_tables.updateSelection(getValues(), isAnimate() ? 0 : 2);
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            // Remembered for both the drag rectangle and the release test; a press outside the
            // panel leaves it null, and then dragging does nothing.
            areaSelectionStart = e.getPoint();
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {            
            // Clearing the rectangle first means the repaint after a drag no longer shows it.
            areaSelection = null;
            
            // Extend the selection if we have the control key down.
            boolean singleSelection = isAnimate(); // animation has only one selectable item
            // Ctrl extends a drag selection only outside animation; otherwise the drag replaces
            // the selection in each spectrum.
            boolean extendSelection = !singleSelection && (e.getModifiersEx() &InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK;
            
            Point areaSelectionEnd = e.getPoint();

            // A movement of 2 pixels or less in either direction is treated as a click and handled
            // by mouseClicked alone.
            if (areaSelectionStart != null && 
                    Math.abs(areaSelectionEnd.x - areaSelectionStart.x) > 2 &&
                    Math.abs(areaSelectionEnd.y - areaSelectionStart.y) > 2)
            {
                // Only the horizontal extent matters; a peak is picked whenever its x lies between
                // the two ends, whatever the drag's height.
                int startX = Math.min(areaSelectionStart.x, areaSelectionEnd.x);
                int endX = Math.max(areaSelectionStart.x, areaSelectionEnd.x);
                
                // Check each spectrum to see if there are any peaks in the x
                // dimension. These indicate selection.
                boolean globalAnythingSelected = false;
                
                // Every spectrum with recorded points is checked, whether or not its checkbox is
                // ticked.
                for (SpectrumKeys cont: m_transitionPoints.keySet())
                {
                    boolean sampleAnythingSelected = false;
                    
                    float[][]transitionPoints = m_transitionPoints.get(cont);
                    boolean[]pointsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(cont);
                    
                    // Flags are created on demand, one per recorded point, as in mouseClicked.
                    if (pointsSelected == null)
                    {
                        pointsSelected = new boolean[transitionPoints.length];
                        m_selectedChemSampSharedContainerToSelectedTransitions.put(cont, pointsSelected);
                    }
                    
                    // Are any peaks in the right region? If so, select that one.
                    for (int i = 0; i < transitionPoints.length; i++)
                    {
                        // In animation mode, once one peak anywhere has been selected, every later
                        // row in this and later spectra is cleared, leaving a single selection.
                        if (singleSelection && globalAnythingSelected)
                        {
                            // only one item may be selected
                            pointsSelected[i] = false;
                         
                            continue;
                        }
                        
                        // Peaks that were not drawn have no position
                        boolean inRange = transitionPoints[i] != null && transitionPoints[i][0] >= startX && transitionPoints[i][0] <= endX;
                        
                        if (extendSelection)
                        {
                            // Add to existing selection
                            pointsSelected[i] |= inRange;
                        }
                        else
                        {
                            pointsSelected[i] = inRange;
                        }
                        
                        // sampleAnythingSelected decides this spectrum's membership in the
                        // selected set; globalAnythingSelected drives the single-selection rule.
                        sampleAnythingSelected            |= pointsSelected[i];
                        globalAnythingSelected |= pointsSelected[i];
                    }
                    
                    // A spectrum whose flags end up all false leaves the selected set, so
                    // firstSelectedChemSampSharedContainer never returns a spectrum with nothing
                    // flagged by a drag.
                    if (sampleAnythingSelected)
                    {
                        // Update selected containers
                        m_selectedChemSampContainers.add(cont);
                    }
                    else
                    {
                        m_selectedChemSampContainers.remove(cont);
                    }
                    
                    // Pass the selection on to the view
                    activateSelectedTransition(pointsSelected, cont, isAnimate());
                }

                // The tables follow the new flags before the plot repaints.
                m_tables.updateSelection(getValues(), isAnimate() ? 0 : 2);
                
                spectraPanel.repaint();
            }

            // Cleared on every release so a later drag must start with a fresh press.
            areaSelectionStart = null;
        }

        @Override
        public void mouseEntered(MouseEvent e)
        {
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
        }
        
        /**
         * Lays out and draws the whole plot, in this order: background, legend, spectra, box, y
         * ticks, x ticks, axis titles, title and drag rectangle. It also records the peak
         * positions, legend rectangles and axis hit areas, all in panel coordinates. xOffset and
         * yOffset are the outer margins; the Graphics is translated by the final plot origin, so
         * everything from the legend on is drawn relative to the plot's top-left corner.
         */
        private void drawGraph(Graphics g, int xOffset, int yOffset, int toolPaletteOffset, int heightToFillFrom, boolean image)
        {
            // Reads fresh values on every paint, which also refreshes m_validData and the axis
            // extents.
            SpectraValues values = getValues();
            
            Graphics2D g2d = (Graphics2D)g;

            // Since it may have to scale a lot of points, we want the antialiasing
            // on, or otherwise the plot looks very bad.
            g2d.setRenderingHint(
                        RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

            // width and height start as the panel size and shrink below to the plot box size.
            int width = getWidth();
            int height = getHeight();
           
            g.setColor(Color.white);
            g.fillRect(0,0,width, height);

            // Example: a 500-pixel panel with a 32-pixel top margin leaves 388 pixels for the y
            // tick layout, then 368 after the marker band is taken off below.
            height -= 80 + yOffset; // leaves room for the title and the x axis labels
            
            // Without a y range the default label data has zero ticks and zero label width, so no
            // y ticks are drawn.
            YAxisLabelData yAxisData = new YAxisLabelData();
            if (values.totalMaxTransition != null)
            {
            	yAxisData = getYAxisLabelData(g2d, values.totalMinTransition, values.totalMaxTransition, height);
            }
            
            // The left margin grows by the widest y label plus 20 pixels of ticks; e.g. a 24-pixel
            // margin with 40-pixel labels becomes 84.
            xOffset += yAxisData.maxLabelWidth + 2 * TICK_LENGTH;
            
            // Example: a 700-pixel panel with an 84-pixel left margin leaves a 586-pixel plot.
            width -= 30 + xOffset; // 30 is the right margin
            
            // The marker band is taken out of the curve height so curves and markers do not
            // overlap.
            height -= TICKER_MARGIN;
            
            // When upside down, the box starts 20 pixels above the curve area (the marker band)
            // and the origin moves down by 20 to keep that band on screen; otherwise the band sits
            // below the curves and the box reaches 20 pixels further down.
            int topTickerMargin = isSpectraUpsideDown() ? TICKER_MARGIN : 0;
            
            int boxTop = isSpectraUpsideDown() ? -TICKER_MARGIN : 0;
            
            int boxBottom = isSpectraUpsideDown() ? height : height + TICKER_MARGIN;
            
            yOffset += topTickerMargin;
            
            // From here on, coordinates are relative to the top-left of the curve area.
            g.translate(xOffset, yOffset);
            
            // The legend sits inside the plot at the right; its width is taken off the plot so
            // curves do not run under it.
            if (m_showLegend)
            {
                // The widest name counts hidden spectra too, so the legend keeps its width when
                // checkboxes change.
                int longestSampleName = 0, visibleSampleCount = 0;
                
                for (int pointSet = 0; pointSet < values.whichChemicalSample; pointSet++)
                {
                    if (isSpectrumVisible(values,pointSet))
                    {
                        visibleSampleCount++;
                    }

                    String dataSetName = values.chemicalSampleNames[pointSet];

                    Rectangle2D rect = normalFont.getStringBounds(dataSetName, g2d.getFontRenderContext());
                    if ((int)rect.getWidth() > longestSampleName)
                    {
                        longestSampleName = (int)rect.getWidth();
                    }
                }

                // Draw a box to frame the legend to keep
                // it uncluttered and organized.

                width -= longestSampleName + 10; 

                // The legend box starts 10 pixels right of the shortened plot and is 25 pixels
                // tall per visible entry; entries start 20 pixels in with their first baseline 14
                // pixels down, then every 24 pixels.
                int legendx = width, legendy = boxTop;
                
                g.setColor(Color.black);
                // With every spectrum hidden no frame is drawn, but the space stays reserved.
                if (visibleSampleCount > 0)
                {
                    g.drawRect(legendx + 10, legendy, longestSampleName + 20, 
                        visibleSampleCount * 25);
                }
                
                legendx += 20;
                legendy += 10;

                // Draw the legend entries and remember where they are for mouse clicks.
                m_legendRects = new HashMap<SpectrumKeys,Rectangle>();
                for (int pointSet = 0; pointSet < values.whichChemicalSample; pointSet++)
                {
                    if (isSpectrumVisible(values,pointSet))
                    {
                        String legendString = values.chemicalSampleNames[pointSet];

                        Rectangle2D rect = normalFont.getStringBounds(legendString, g2d.getFontRenderContext());

                        // The text bounds are shifted back by the translation offsets so the
                        // stored rectangle can be compared with raw mouse coordinates; each box is
                        // 24 pixels tall, the entry spacing.
                        Rectangle rectForLegend = new Rectangle((int)rect.getX() +
                            legendx + xOffset, (int)rect.getY() + legendy + yOffset, (int) rect.getWidth(), 24);
                        m_legendRects.put(values.getSpectrumKeys(pointSet), rectForLegend);

                        // Entries of selected spectra are drawn in red, the same colour as
                        // selected peaks.
                        if (values.chemicalSampleIsSelected[pointSet])
                        {
                            g.setColor(Color.red);
                        }
                        else
                        {
                            g.setColor(colorForSample(values.getSpectrumKeys(pointSet)));
                        }

                        legendy += 4;
                        g.drawString(legendString, legendx, legendy);

                        legendy += 20;
                    }
                }
            }
            
            // maxY is rebuilt by the curve drawing below; in discrete mode it stays null and
            // export falls back to m_maxY.
            maxY = null;
            // Without all four axis limits no spectrum is drawn and the recorded peak positions
            // are left as they were.
            if (values.totalMinEnergy == null || values.totalMaxEnergy == null || values.totalMinTransition == null || values.totalMaxTransition == null)
            {
                // Without axis limits there is nothing to plot
            }
            else if (isDiscreteSpectraPeaks())
            {
            	drawDiscretePeaks(values, xOffset, yOffset, width, height, g2d);
            }
            else
            {
            	drawGaussianValues(values, xOffset, yOffset, width, height, g2d);
            }
            
            // The box is drawn after the spectra so its edges stay on top of any curve running
            // along them.
            g2d.setColor(Color.black);
            g2d.drawLine(0, boxBottom, width, boxBottom);
            g2d.drawLine(0, boxTop, 0, boxBottom);
            g2d.drawLine(0, boxTop, width, boxTop);
            g2d.drawLine(width, boxTop, width, boxBottom);
            
            // draw y ticks
            g2d.setColor(Color.black);

            // The percent ticks follow getYAxisLabelData's percent branch, so yAxisData holds five
            // ticks there.
            if (convertToPercent())
            {
                // With the percent conversion we know there are five
                // ticks (0,25,50,75,100); they're evenly spaced.
                for (int i = 0; i < yAxisData.numberOfTicks; i++)
                {
                    String valueString = axisValueFormat.sprintf(values.totalMaxTransition - (yAxisData.increment*i));

                    Rectangle2D rect = normalFont.getStringBounds(valueString, g2d.getFontRenderContext());

                    // Labelled ticks split the curve height into quarters from the top; e.g.
                    // height 400 gives ticks at 0, 100, 200, 300 and 400, labelled from the axis
                    // maximum downwards.
                    int heightPoint = 0 + i * height / 4;
                    int lineHeight = heightPoint + (int)rect.getHeight() / 2;
                    
                    g2d.drawString(valueString, -(int)rect.getWidth() - (2 * TICK_LENGTH + Y_LABEL_TICK_SPACE), lineHeight);
                    
                    g.drawLine(-2 * TICK_LENGTH, heightPoint, 0, heightPoint);
                    
                    // Five minor ticks per quarter, 20 pixels apart for height 400; the first one
                    // falls on the labelled tick itself.
                    double subIncrement = height / 20.0;
                    if (i < 4)
                    {
                        for (int subTick = 0; subTick < 5; subTick++)
                        {               
                            int subHeightPoint = heightPoint + (int)Math.ceil(subTick * subIncrement);     
                            
                            g.drawLine(-TICK_LENGTH, subHeightPoint, 0, subHeightPoint);
                        }
                    }
                }
            }
            else
            {
                // Labels count upwards from the y minimum; the tick count may be fractional, and
                // the loop then draws one more tick, at the last whole step below the top.
                for (int i = 0; i < yAxisData.numberOfTicks; i++)
                {                    
                    String curString = axisValueFormat.sprintf(currentYMinimum() + yAxisData.increment*i);
                    
                    Rectangle2D rect = normalFont.getStringBounds(curString, g2d.getFontRenderContext());

                    // Example: range 0..37 with increment 5 gives 7.4 ticks; for height 370 the
                    // tick for 35 (i=7) lands at 370 - 350 = 20 pixels below the top.
                    double heightPoint = height - (0 + i * height / yAxisData.numberOfTicks);
                    
                    // Only draw inside the graph
                    if (heightPoint > 0)
                    {                    
                    	g2d.drawString(curString, -(int)rect.getWidth() - (2 * TICK_LENGTH + Y_LABEL_TICK_SPACE), (int)heightPoint);
                    	
                    	g.drawLine(0, (int)heightPoint, -2 * TICK_LENGTH, (int)heightPoint);
                    }

                    // Four minor ticks split each labelled interval into fifths.
                    double subIncrement = height / yAxisData.numberOfTicks / 5;
                    if (i < yAxisData.numberOfTicks)
                    {
                        for (int subTick = 1; subTick < 5; subTick++)
                        {
                            // heightChunk is the spacing found when the tick count was chosen, so
                            // subtracting it places these minor ticks in the interval above the
                            // current labelled tick; ticks above the top are skipped.
                            double subheightPoint = heightPoint + Math.ceil(subTick * subIncrement) - yAxisData.heightChunk;
                            
                            // Only draw inside the graph
                            if (subheightPoint > 0)
                            {                    
                                g.drawLine(0, (int)subheightPoint, -TICK_LENGTH, (int)subheightPoint);
                            }
                        }
                    }
                }
            }
            
            // draw x ticks
            int widthPoint;
            
            // Pick the largest step from labeledTickStepCandidates that gives
            // at least 5 labeled ticks.
            double xLabelStep = 0;
            // Without x limits no x ticks are drawn, and the x title then sits just below the box.
            boolean xLimitsSet = currentXMinimum() != null && currentXMaximum() != null;
            // Picks the largest candidate step giving at least 5 labelled intervals. Example:
            // range 0..4000 tries 20000 (0.2), 10000 (0.4), 5000, 2500, 2000 and 1000 (4) before
            // 500 gives 8, so labels fall every 500; if no candidate reaches 5, the last one, 0.1,
            // is used.
            for (int i = 0; xLimitsSet && i < labeledTickStepCandidates.length; i++)
            {
                xLabelStep = labeledTickStepCandidates[i];
                
                // Counting intervals rather than labels, so a range of exactly five steps, e.g.
                // 0..2500 with step 500, qualifies.
                double numberOfTicks = (currentXMaximum() - currentXMinimum()) / xLabelStep;
                
                if (numberOfTicks >= 5)
                {
                    break;
                }
            }
                    
            // Find floor for the range we need to cover
            double currXMin = xLimitsSet ? currentXMinimum() : 0;
            // Rounding down to a step multiple puts labels on round values; e.g. a minimum of -500
            // with step 1000 starts at -1000, whose label is outside the plot and skipped.
            double startX = Math.floor(currXMin / xLabelStep) * xLabelStep;
            
            double currXMax = xLimitsSet ? currentXMaximum() : 0;
            // Starts at the box bottom so the x title still has a baseline when no label is drawn.
            int xAxisValueBase = boxBottom;
            
            for (double x = startX; xLimitsSet && x <= currXMax; x += xLabelStep)
            {
                String valueString = "";
                
                double val = x;
                
                valueString = axisValueFormat.sprintf(val);

                Rectangle2D rect = normalFont.getStringBounds(valueString, g2d.getFontRenderContext());

                widthPoint = 0;

                // Maps the value linearly onto the plot width; with a reversed axis, values grow
                // from right to left.
                if (!isXAxisReversed())
                    widthPoint = (int)((val - currXMin) / (currXMax - currXMin) * width);
                else
                {
                    widthPoint = width - (int)((val - currXMin) / (currXMax - currXMin) * width);
                }
                
                // Labels outside the graph area are skipped.
                if (widthPoint >= 0 && widthPoint <= width)
                {
	                // Labels are centred under their tick and their baseline sits one text height
	                // below the 20-pixel tick.
	                int textStartX = widthPoint - (int)rect.getWidth() / 2;
	                
	                // Every drawn label sets the same baseline, since all labels share the font
	                // height; the x title is placed below it.
	                xAxisValueBase  = boxBottom + (int)rect.getHeight() + TICK_LENGTH * 2;
	                
	                g2d.drawString(valueString, textStartX, xAxisValueBase);

	                g.drawLine(widthPoint, boxBottom + TICK_LENGTH * 2, widthPoint, boxBottom);
                }

                if (x <= currXMax)
                {
                    // How many subintervals get drawn?
                    int numberOfSubIntervals = 10;
                    
                    // Spacing of the minor ticks in pixels
                    double subIncrement = xLabelStep / numberOfSubIntervals / (currXMax - currXMin) * width;
                    
                    // Draw minor ticks only when they are far enough apart
                    if (subIncrement > 2)
                    {
                        // Minor ticks start from the labelled position even when that label was
                        // skipped, so the partial interval at the left edge still gets its ticks.
                        // Example: range -500..4500, step 1000, width 600: the -1000 tick is at
                        // -60, minor ticks every 12 pixels, and only the fifth, at 0, is inside.
                        double subWidthPoint = widthPoint;

                        for (int subTick = 1; subTick < numberOfSubIntervals; subTick++)
                        {
                            if (!isXAxisReversed())
                            {
                                subWidthPoint += subIncrement;
                            }
                            else
                            {
                                subWidthPoint -= subIncrement;
                            }

                            // Skip minor ticks outside the graph
                            if (subWidthPoint < 0 || subWidthPoint > width)
                            {
                                continue;
                            }
                            
                            // The middle minor tick of each interval is 5 pixels longer than the
                            // others.
                            if (subTick == 5)
                            {
                                g.drawLine((int)subWidthPoint, boxBottom + TICK_LENGTH + 5, (int)subWidthPoint, boxBottom);
                            }
                            else
                            {
                            	g.drawLine((int)subWidthPoint, boxBottom + TICK_LENGTH, (int)subWidthPoint, boxBottom);
                            }
                        }
                    }
                }
            }
            
            // The axis titles and the chart title use bold fonts, which stay set on the Graphics
            // after this method.
            g.setFont(boldFont);

            // Draw x title            
            String xAxisLegend = xAxisLegend();
            final Rectangle2D xAxisRect = boldFont.getStringBounds(xAxisLegend, g2d.getFontRenderContext());
            
            // The x title baseline sits 1.5 title heights below the tick label baseline, centred
            // on the plot width.
            int xAxisNameBase = xAxisValueBase + (int)(1.5 * xAxisRect.getHeight());
            g2d.drawString(xAxisLegend(), (width / 2 - (int)xAxisRect.getWidth() / 2), xAxisNameBase);
            
            AffineTransform currentTransform = g2d.getTransform();
            
            AffineTransform yAxisLabelTransform = (AffineTransform)currentTransform.clone();
            // Three quarter-turns make text read from bottom to top; in the rotated frame the
            // first drawString coordinate is minus the screen y and the second is the screen x.
            yAxisLabelTransform.concatenate(AffineTransform.getQuadrantRotateInstance(3));
            
            // Rotate for the vertical y axis title
            g2d.setTransform(yAxisLabelTransform);
            
            // shiftLeft puts the title left of the tick labels and ticks; shiftDown is minus the
            // screen y of the title's start, half the plot height plus half the title width, so
            // the title is centred along the y axis.
            int shiftLeft = (int)(-yAxisData.maxLabelWidth - (2 * TICK_LENGTH + Y_LABEL_TICK_SPACE) - yAxisLabelRect.getHeight() / 2), 
            	shiftDown = (int)-(height / 2 + yAxisLabelRect.getWidth() / 2);
            g2d.drawString(yAxisLegend(), shiftDown, shiftLeft);
            
            // The saved transform is restored so the rest is drawn upright again.
            g2d.setTransform(currentTransform);

            // Hit areas for axis double clicks, in panel coordinates: the x area runs from the top
            // of the marker band below the curves down to the x title baseline, the y area covers
            // the whole left margin.
            xAxisArea = new Rectangle(xOffset, yOffset + height, width, xAxisNameBase - boxBottom);
            yAxisArea = new Rectangle(0, yOffset, xOffset, height);

            if (getSpectraType() != null)
            {
                // The chart title is centred over the plot above the box, lifted further by the
                // marker band when it is on top.
                final Rectangle2D titleRect = titleFont.getStringBounds(getSpectraType(), g2d.getFontRenderContext());

                g.setFont(titleFont);
                
                // We want the title to be roughly centered
                g2d.drawString(getSpectraType(), width / 2 - (int)titleRect.getWidth() / 2,
                               (int)(-titleRect.getHeight() * 0.75) - topTickerMargin);
            }
            
            if (areaSelection != null)
            {
                // The drag rectangle is kept in panel coordinates, so the plot origin is
                // subtracted before drawing on the translated Graphics.
                drawSelectionRectangle(g2d, new Rectangle(areaSelection.x - xOffset, areaSelection.y - yOffset, areaSelection.width, areaSelection.height));
            }
        }
        
        /**
         * Draws each visible spectrum as vertical lines from the zero line to each row's value,
         * then tick markers in the marker band, and records each drawn row's line tip in
         * m_transitionPoints. Selected rows are drawn last in red with a thicker stroke so they
         * appear on top of the others.
         */
        private void drawDiscretePeaks(SpectraValues values, int xOffset, int yOffset, int width, int height, Graphics2D g2d)
        {
            // show peaks in discrete format
            Stroke currentStroke = g2d.getStroke();
            
            for (int i = 0; i < values.whichChemicalSample; i++)
            {
                if (isSpectrumVisible(values,i))
                {
                    double[] energyValues = values.energyValuesGroup[i];
                    double[] transitionValues = values.transitionValuesGroup[i];
                    
                    // May be null when nothing was ever selected in this spectrum; every use below
                    // checks for that.
                    boolean[] pointIsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(values.getSpectrumKeys(i));
                    
                    boolean[] validPoints = values.validPointsGroup[i];

                    // Rows skipped as outside the x limits stay null here, so they cannot be
                    // clicked.
                    float[][]transitionPoints = new float[validPoints.length][];
                    
                    // screen0 is the screen y of the value 0. Example: height 300 and range 0..50
                    // put it at 300, the bottom; with percent conversion zero becomes 100, which
                    // sits at the top when the axis runs 0..100.
                    double zeroTransitionValue = 0, screen0;
                    
                    // Adjust the y value if we convert to percentages
                    if (convertToPercent())
                    {
                        // Maps a value v to 10 to the power (2 - v / m_maxY): v = 0 gives 100 and
                        // v = m_maxY gives 10; m_maxY already includes the 20% headroom added in
                        // loadValues.
                        double newTransitionValue = 2 - (1 / m_maxY) * zeroTransitionValue; 
                        
                        newTransitionValue = Math.pow(10, newTransitionValue);
                        
                        zeroTransitionValue = newTransitionValue;
                    }
                    
                    screen0  = height - ((zeroTransitionValue - values.totalMinTransition) / (values.totalMaxTransition - 
                    		values.totalMinTransition)) * height;
                    
                    // One stroke pair per spectrum; selected lines get the thicker one.
                    BasicStroke sampleStroke = new BasicStroke(1), thickerStroke = new BasicStroke(1.5f);
                    
                    // Selected lines are queued here and drawn after all other lines of this
                    // spectrum.
                    ArrayList<SpectraPathElement> redPaths = new ArrayList<SpectraPathElement>();
                    
                    for (int point = 0; point < validPoints.length; point++)
                    {
                        if (validPoints[point])
                        {
                            // The limits are in converted units, so the row's energy is converted
                            // before the range check and the mapping to the screen.
                            double convEnergy = convertX(energyValues[point]);
                            if (convEnergy < values.totalMinEnergy || convEnergy > values.totalMaxEnergy)
                            {
                                continue;
                            }

                            // Example: energy 1500 with limits 0..4000 on a 600-pixel plot lands
                            // at x = 225, or 375 when the axis is reversed.
                            double screenX = ((convEnergy - values.totalMinEnergy) /
                                (values.totalMaxEnergy - values.totalMinEnergy)) * width;

                            if (isXAxisReversed())
                            {
                                screenX = width - screenX;
                            }

                            double transitionValue = transitionValues[point];

                            // Adjust the y value if we convert to percentages
                            if (convertToPercent())
                            {
                                double newTransitionValue = 2 - (1 / m_maxY) * transitionValue; 
                                
                                newTransitionValue = Math.pow(10, newTransitionValue);
                                
                                transitionValue = newTransitionValue;
                            }
                            
                            double screenY = ((transitionValue - values.totalMinTransition) /
                                (values.totalMaxTransition - values.totalMinTransition)) * height;
                            
                            // Screen y grows downwards
                            screenY = height - screenY;

                            Color pointColor = null;
                            
                            // The length check covers flag arrays made when the sample had fewer
                            // rows.
                            boolean peakSelected = pointIsSelected != null && point < pointIsSelected.length && pointIsSelected[point];
                            if (peakSelected)
                            {
                                pointColor = Color.RED;
                            }
                            else
                            {
                                pointColor = colorForSample(values.getSpectrumKeys(i));
                            }
                            
                            GeneralPath path = new GeneralPath();
                            
                            path.moveTo(screenX, screen0);
                            path.lineTo(screenX, screenY);

                            // Zero-activity rows follow the forbidden setting and the rest the
                            // allowed setting; the position below is recorded either way.
                            if (transitionValues[point] == 0 && m_showForbidden || 
                           	    transitionValues[point] != 0 && m_showAllowed)
                            {  
                            	if (pointColor == Color.RED)
                            	{
                            		// Always draw red last so that it appears on top
                            		redPaths.add(new SpectraPathElement(path, thickerStroke, Color.RED));
                            	}
                            	else
                            	{
	                                g2d.setStroke(sampleStroke);
	                                g2d.setColor(pointColor);
	
	                                g2d.draw(path);
                            	}
                            }
                            
                            // The stored position is the line tip, with the plot origin added back
                            // for mouse hit tests.
                            transitionPoints[point] = new float[2];
                            transitionPoints[point][0] = (float)(screenX + xOffset);
                            transitionPoints[point][1] = (float)(screenY + yOffset);
                        }
                        else
                            transitionPoints[point] = null;
                    }
                    
                    // Now draw the selected peaks on top:
                    for (SpectraPathElement redPath : redPaths)
                    {
                    	g2d.setColor(redPath.color);
                    	g2d.setStroke(redPath.stroke);
	                    g2d.draw(redPath.path);
                    }

		            g2d.setStroke(new BasicStroke(1));
                    
                    // Markers of unselected rows go first, in the spectrum's colour;
                    // drawPeakMarker's returned positions are ignored in this mode because the
                    // line tips were already recorded.
                    for (int point = 0; point < validPoints.length; point++)
                    {
                        if (pointIsSelected != null && point < pointIsSelected.length && pointIsSelected[point])
                        {
                            // This item is selected and will be drawn in red.
                            continue;
                        }
                        
                        if (validPoints[point])
                        {
                            g2d.setColor(colorForSample(values.getSpectrumKeys(i)));
                            
                            drawPeakMarker(values, i, point, xOffset, yOffset, width, height, g2d);
                        }
                    }

		            // Selected markers are drawn last, in red and thicker, over any unselected
		            // marker at the same x.
		            g2d.setStroke(new BasicStroke(1.5f));
                    
                    // Now draw the markers of the selected points:
                    for (int point = 0; point < validPoints.length; point++)
                    {
                        if (pointIsSelected != null && point < pointIsSelected.length && pointIsSelected[point])
                        {
                            if (validPoints[point])
                            {
                                g2d.setColor(Color.red);

                                drawPeakMarker(values, i, point, xOffset, yOffset, width, height, g2d);
                            }
                        }
                    }

		            g2d.setStroke(new BasicStroke(1));

		            // Replaces the spectrum's previous positions; rows drawn with a different
		            // layout, e.g. for printing, are corrected by the next screen paint.
		            m_transitionPoints.put(values.getSpectrumKeys(i), transitionPoints);
                }
            }
            
            // The caller's stroke is restored because drawGraph draws the box and ticks after
            // this.
            g2d.setStroke(currentStroke);
        }
        
        /**
         * Draws smooth curves sampled from getYValue, either one black sum over all samples or one
         * curve per visible spectrum with peak markers and a red curve of the selected peaks. It
         * sets maxY to the largest sampled value of this paint, which is the divisor for the
         * percent conversion. Marker tips, not curve points, are recorded as the clickable
         * positions.
         */
        private void drawGaussianValues(SpectraValues values, int xOffset, int yOffset, int width, int height, Graphics2D g2d)
        {
	        // drawSumOnly is a protected field; when set, no markers are drawn and
	        // m_transitionPoints is not updated, so clicks use the last positions recorded.
	        if (drawSumOnly)
	        {
	            // Just draw the sum of all molecules

	            // Several points per pixel keep sharp peaks smooth.
	            int pointCount = width * SHARP_PEAKS_FACTOR;
	            if (pointCount > 0)
	            {
		            // Example: limits 1000..4000 on a 600-pixel plot give 3000 samples 1.0 apart.
		            double pointSize = (values.totalMaxEnergy - values.totalMinEnergy) / pointCount;
		            
		            double yPoints[] = new double[pointCount];
		            
		            for (int point = 0; point < pointCount; point++)
		            {
		                double pointX = pointSize * point + values.totalMinEnergy;
		                
		                double totalY = 0;
		                
		                // The sum includes every sample, whether or not its checkbox is ticked.
		                for (int i = 0; i < values.whichChemicalSample; i++)
		                {
		                    boolean[] validPoints = values.validPointsGroup[i];
		                    double[] energyValues = values.energyValuesGroup[i];
		                    double[] transitionValues = values.transitionValuesGroup[i];
		                    double[] lineWidths = values.lineWidthsGroup[i];
		
		                    // Each sample's x is converted before getYValue, matching the
		                    // converted axis limits.
		                    totalY += getYValue(convertX(pointX), validPoints, energyValues,
		                        transitionValues, lineWidths);
		                }
		                yPoints[point] = totalY;
		                
		                // maxY keeps the largest sampled value of this paint. It is the divisor
		                // for the percent conversion here and in export.
		                if (maxY == null || maxY < totalY)
		                {
		                    maxY = totalY;
		                }
		            }
		
		            GeneralPath path = new GeneralPath();
		            // This starting point never draws: the first sample starts a new subpath with
		            // its own moveTo.
		            path.moveTo(100 + xOffset, 100 + yOffset);
		
		            boolean first = true;
		
		            int startPoint = 0, endPoint = yPoints.length;
		            if (endPoint > pointCount)
		            {
		                endPoint = pointCount;
		            }
		            
		            for (int point = startPoint; point < endPoint; point++)
		            {
		            	double totalY = yPoints[point];
		            	
		                // Samples are spaced evenly over the width, so the last one stops just
		                // short of the right edge, e.g. 599.8 of 600.
		                float screenX = (float)point / pointCount * width;
		
		                if (isXAxisReversed())
		                {
		                    screenX = width - screenX;
		                }
		
		                // Adjust the y value if we convert to percentages
		                float screenY = 0;
		                if (convertToPercent())
		                {
		                    // Example with maxY 8: a sum of 8 maps to 10, 4 to about 31.6 and 0 to
		                    // 100, which is then placed on the axis like any other value.
		                    double newTotalY = 2 - (1 / maxY) * totalY;
		                    
		                    newTotalY = Math.pow(10, newTotalY);
		                    
		                    totalY = newTotalY;
		                    
		                    screenY  = (float)((totalY - values.totalMinTransition) /
		                        (values.totalMaxTransition - values.totalMinTransition) * height);
		                }
		                else
		                {
		                    screenY  = (float)((totalY - values.totalMinTransition) /
		                        (values.totalMaxTransition - values.totalMinTransition) * height);
		                }
		                
		                screenY = height - screenY;
		
		                // The first sample starts the path and the rest are joined with straight
		                // segments.
		                if (first)
		                {
		                    first = false;
		                    path.moveTo(screenX, screenY);
		                }
		                else
		                {
		                    path.lineTo(screenX, screenY);
		                }
		            }
		
		            g2d.setColor(Color.BLACK);
	                g2d.draw(path);
	            }
	            else
	            {
	            	// Reached when the plot width is zero or negative, so there is nothing to
	            	// sample.
	            	m_log.debug("pointSize is negative");
	            }
	        }
	        else
	        {
		        // Percent curves are all divided by the largest value of this paint, so it is
		        // sampled over every visible curve before the first one is drawn.
		        for (int i = 0; convertToPercent() && i < values.whichChemicalSample; i++)
		        {
		            // Runs only with percent conversion, before any curve is drawn, so every curve
		            // is divided by the same maximum over all visible spectra.
		            int pointCount = width * SHARP_PEAKS_FACTOR;
		            double pointSize = (values.totalMaxEnergy - values.totalMinEnergy) / pointCount;
		            // Hidden spectra end the inner loop at once and add nothing to maxY.
		            for (int point = 0; isSpectrumVisible(values,i) && point < pointCount; point++)
		            {
		                double totalY = getYValue(convertX(pointSize * point + values.totalMinEnergy), values.validPointsGroup[i],
		                    values.energyValuesGroup[i], values.transitionValuesGroup[i], values.lineWidthsGroup[i]);
		                if (maxY == null || maxY < totalY)
		                {
		                    maxY = totalY;
		                }
		            }
		        }
		        
		        // Each visible spectrum is drawn in its own colour: markers first, then the curve.
		        for (int i = 0; i < values.whichChemicalSample; i++)
		        {
		            if (isSpectrumVisible(values,i))
		            {        
		                boolean[] validPoints = values.validPointsGroup[i];
		                double[] energyValues = values.energyValuesGroup[i];
		                double[] transitionValues = values.transitionValuesGroup[i];
		                double[] lineWidths = values.lineWidthsGroup[i];
		
		                boolean[] pointIsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(values.getSpectrumKeys(i));
		
		                GeneralPath path = new GeneralPath();
		                path.moveTo(100 + xOffset, 100 + yOffset);
		                
		                // Same sampling as the summed curve: five samples per pixel over the
		                // current x limits.
		                int pointCount = width * SHARP_PEAKS_FACTOR;
		                if (pointCount > 0)
		                {
			                double pointSize = (values.totalMaxEnergy - values.totalMinEnergy) / pointCount;
			
			                boolean first = true;
			
			                double yPoints[] = new double[pointCount];
			                for (int point = 0; point < pointCount; point++)
			                {
			                    double pointX = pointSize * point + values.totalMinEnergy;
			                    
			                    double totalY = 0; 
			                    
			                    totalY = getYValue(convertX(pointX), validPoints, energyValues, transitionValues, lineWidths);
			                    
			                    yPoints[point] = totalY;
			                    
			                    // Also updated without percent conversion, so CSV export can use
			                    // the maximum of the last paint.
			                    if (maxY == null || maxY < totalY)
			                    {
			                        maxY = totalY;
			                    }
			                }
			
			                int startPoint = 0, endPoint = yPoints.length;
			                if (endPoint > pointCount)
			                {
			                    endPoint = pointCount;
			                }
			                
			                for (int point = startPoint; point < endPoint; point++)
			                {
			                	double totalY = yPoints[point]; 
			                    
			                    float screenX = (float)point / pointCount * width;
			
			                    if (isXAxisReversed())
			                    {
			                        screenX = width - screenX;
			                    }
			
			                    // Adjust the y value if we convert to percentages
			                    float screenY = 0;
			                    if (convertToPercent())
			                    {
			                        double newTotalY = 2 - (1 / maxY) * totalY;
			                        
			                        newTotalY = Math.pow(10, newTotalY);
			                        
			                        totalY = newTotalY;
			                        
			                        screenY = (float)((totalY - values.totalMinTransition) /
			                            (values.totalMaxTransition - values.totalMinTransition) * height);
			                    }
			                    else
			                    {
			                        screenY = (float)((totalY - values.totalMinTransition) /
			                            (values.totalMaxTransition - values.totalMinTransition) * height);
			                    }
			                    
			                    screenY = height - screenY;
		
			                    if (first)
			                    {
			                        first = false;
			                        path.moveTo(screenX, screenY);
			                    }
			                    else
			                    {
			                        path.lineTo(screenX, screenY);
			                    }
			                }
		                }
		                else
		                {
		                	m_log.debug("pointSize is negative");
		                }
		                
		                // To draw the selected point indicator.
		
		                float[][]transitionPoints = new float[validPoints.length][];
		                
		                // One pass at the beginning to draw the unselected points
		                for (int point = 0; point < validPoints.length; point++)
		                {
		                    if (pointIsSelected != null && point < pointIsSelected.length && pointIsSelected[point])
		                    {
		                        // This item is selected and will be drawn in red.
		                        continue;
		                    }
		                    
		                    if (validPoints[point])
		                    {
		                        g2d.setColor(colorForSample(values.getSpectrumKeys(i)));
		                        
		                        // In curve mode the marker tip is the clickable position, and
		                        // drawPeakMarker returns null for rows outside the x limits.
		                        transitionPoints[point] = drawPeakMarker(values, i, point, xOffset, yOffset, width, height, g2d);
		                    }
		                    else
		                        transitionPoints[point] = null;
		                }
		
		                // And another pass for those that are selected so they're on top
		                g2d.setStroke(new BasicStroke(1.5f));
		                for (int point = 0; point < validPoints.length; point++)
		                {
		                    if (pointIsSelected != null && point < pointIsSelected.length && pointIsSelected[point])
		                    {
		                        if (validPoints[point])
		                        {
		                            g2d.setColor(Color.red);
		
		                            transitionPoints[point] = drawPeakMarker(values, i, point, xOffset, yOffset, width, height, g2d);
		                        }
		                        else
		                            transitionPoints[point] = null;
		                    }
		                }
		
		                g2d.setStroke(new BasicStroke(1));
		                
		                // Stored after both marker passes, so selected rows keep the positions
		                // from their red markers.
		                m_transitionPoints.put(values.getSpectrumKeys(i), transitionPoints);
		                
		                g2d.setColor(colorForSample(values.getSpectrumKeys(i)));
		
		                // Hiding allowed rows also hides the curve, while zero-activity markers
		                // still follow the forbidden setting.
		                if (m_showAllowed)
		                {
		                    g2d.draw(path);
		                }
		            }
		        }
	          
	            // Advances in both branches, so it always equals i and indexes the same sample.
	            int currentSample = 0;
	            
	            // We want to draw the selected molecules
	            if (m_selectedChemSampContainers.size() > 0)
	            {
	                // Draw the selected lines on top
	                g2d.setStroke(new BasicStroke(1.5f));
	                for (int i = 0; i < values.whichChemicalSample; i++)
	                {
	                    SpectrumKeys spectrumKeys = values.getSpectrumKeys(i);
	                    // Only visible spectra with a selection get the red overlay.
	                    if (m_selectedChemSampContainers.contains(spectrumKeys) && 
	                    	isSpectrumVisible(values,i))
	                    {
	                        boolean[] pointIsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(spectrumKeys);
	                    
	                        boolean[] validPoints = values.validPointsGroup[currentSample];
	                        double[] energyValues = values.energyValuesGroup[currentSample];
	                        double[] transitionValues = values.transitionValuesGroup[currentSample];
	                        double[] lineWidths = values.lineWidthsGroup[currentSample];
	                
	                        GeneralPath path = new GeneralPath();
	                        path.moveTo(100 + xOffset, 100 + yOffset);

	                        int pointCount = width * SHARP_PEAKS_FACTOR;
	                        if (pointCount > 0)
	                        {
		                        double pointSize = (values.totalMaxEnergy - values.totalMinEnergy) / pointCount;
		                        
		                        boolean first = true;
		
		                        double yPoints[] = new double[pointCount];
		                        for (int point = 0; point < pointCount; point++)
		                        {
		                            // The converted x goes straight to
		                            // computeAllSelectedGaussians, so the red curve is the plain
		                            // sum of Gaussians for the selected rows, independent of any
		                            // getYValue override.
		                            double pointX = convertX(pointSize * point + values.totalMinEnergy);
		                            double totalY = 0; 
		                            totalY = computeAllSelectedGaussians(pointX, validPoints, energyValues, transitionValues, lineWidths, pointIsSelected);
		                            yPoints[point] = totalY;
		                        }
		                        for (int point = 0; point < pointCount; point++)
		                        {
		                        	double totalY = yPoints[point];
		                        	
		                            // Same x spacing as the main curves, so the red curve lines up
		                            // with them.
		                            float screenX = point * ((float)width / pointCount);
		
		                            if (isXAxisReversed())
		                            {
		                                screenX = width - screenX;
		                            }
		
		                            // Adjust the y value if we convert to percentages
		                            float screenY = 0;
		                            if (convertToPercent())
		                            {
		                                double newTotalY = 2 - (1 / maxY) * totalY;
		                                
		                                newTotalY = Math.pow(10, newTotalY);
		                                
		                                totalY = newTotalY;
		                                
		                                screenY = (float)((totalY - values.totalMinTransition) /
		                                    (values.totalMaxTransition - values.totalMinTransition) * height);
		                            }
		                            else
		                            {
		                                screenY = (float)((totalY - values.totalMinTransition) /
		                                    (values.totalMaxTransition - values.totalMinTransition) * height);
		                            }
		                            
		                            screenY = height - screenY;
	
		                            if (first)
		                            {
		                                first = false;
		                                path.moveTo(screenX, screenY);
		                            }
		                            else
		                            {
		                                path.lineTo(screenX, screenY);
		                            }
		                        }
	
		                        g2d.setColor(Color.red);
		                        
		                        // The overlay also needs the spectrum's display-selected setting,
		                        // which addDocument turns on by default.
		                        if (m_showAllowed && displaySelectedForSample(values.getSpectrumKeys(currentSample)))
		                        {
		                            g2d.draw(path);
		                        }
	                        }
	                        else
	                        {
	                        	m_log.debug("pointSize is negative");
	                        }
	                        
	                        currentSample++;
	                    }
	                    else
	                    {
	                        ++currentSample;
	                    }
	                }
	                
	                g2d.setStroke(new BasicStroke(1));
	            }
	        }
        }
        
        /**
         * Draws one row's 10-pixel tick marker in the marker band and returns its tip in panel
         * coordinates, or null when the row's converted energy lies outside the x limits. The
         * caller sets the colour and stroke.
         */
        private float[] drawPeakMarker(SpectraValues values, int sample, int point, int xOffset, int yOffset, int width, int height, Graphics2D g2d)
        {
        	float[] transitionPoints = null;
        	
            double[] energyValues = values.energyValuesGroup[sample];
            double[] transitionValues = values.transitionValuesGroup[sample];
		
            double totalX = convertX(energyValues[point]);

		    // Out-of-range rows get no marker and no position, so they cannot be clicked.
		    if (totalX > values.totalMaxEnergy || totalX < values.totalMinEnergy)
            {
                return transitionPoints;
            }

		    double screenX = ((totalX - values.totalMinEnergy) /
                (values.totalMaxEnergy - values.totalMinEnergy)) * width;
		
		    if (isXAxisReversed())
		    {
		        screenX = width - screenX;
		    }

		    if (screenX > width || screenX < 0)
            {
                return transitionPoints;
            }

            final int tickerLength = 10;
		    // Upside down, the base is the box top and the tick reaches 10 pixels down into the
		    // band; otherwise the base is the box bottom and the tick reaches up. Example: height
		    // 400 gives a base at 420 and a tip at 410.
		    int screenYBase = isSpectraUpsideDown() ? -TICKER_MARGIN : height + TICKER_MARGIN;
		    int screenYTop = isSpectraUpsideDown() ? screenYBase + tickerLength : screenYBase - tickerLength;
		    
		    // The visibility rule matches the discrete peak lines; a hidden marker still returns
		    // its position.
		    if (transitionValues[point] == 0 && m_showForbidden || 
		    	transitionValues[point] != 0 && m_showAllowed)
            {
                GeneralPath path = new GeneralPath();

                path.moveTo(screenX, screenYBase);
                path.lineTo(screenX, screenYTop);

                g2d.draw(path);
            }
		    
		    transitionPoints = new float[2];
		    
		    // The plot origin is added back so the point can be compared with raw mouse
		    // coordinates.
		    transitionPoints[0] = (float)(screenX + xOffset);
		    transitionPoints[1] = screenYTop + yOffset;
		    
		    return transitionPoints;
        }
        
        /**
         * Chooses the y tick count and step for the given plot height and measures the widest
         * label, which sets the left margin. The label values use the same formulas as the tick
         * drawing in drawGraph, so the widths match the drawn labels.
         */
        private YAxisLabelData getYAxisLabelData(Graphics2D g2d, double totalMinTransition, double totalMaxTransition, int height)
        {
        	YAxisLabelData data = new YAxisLabelData();
        	
        	if (convertToPercent())
            {
                // With the percent conversion we know there are five
                // ticks (0,25,50,75,100); they're evenly spaced.
                data.numberOfTicks = 5;
                // Four equal intervals; e.g. limits 0..100 give increment 25 and labels 100, 75,
                // 50, 25 and 0.
                data.increment = ((totalMaxTransition - totalMinTransition) / 4);
                
                for (int i = 0; i < data.numberOfTicks; i++)
                {
                    String valueString = axisValueFormat.sprintf(totalMaxTransition - (data.increment*i));

                    Rectangle2D rect = normalFont.getStringBounds(valueString, g2d.getFontRenderContext());

                    data.maxLabelWidth = Math.max(data.maxLabelWidth, rect.getWidth());
                }
            }
            else
            {
            	// As many ticks as is comfortable. See comments in the drawGraph method.
                for (int i = 0; i < labeledTickStepCandidates.length; i++)
                {
                    // Largest candidate step with at least 5 intervals over the current y limits;
                    // e.g. a range of 37 gives step 5 and 7.4 intervals, since 10 gives only 3.7.
                    data.increment = labeledTickStepCandidates[i]; 
                    data.numberOfTicks = (currentYMaximum() - currentYMinimum()) / data.increment;
                    if (5 <= data.numberOfTicks)
                    {
                        break;
                    }
                }

                // Only a range under 0.1 leaves fewer than one interval even at the smallest step;
                // e.g. 0.05 becomes one tick with increment 0.05.
                if (data.numberOfTicks < 1)
                {
                    data.numberOfTicks = 1;
                    data.increment = currentYMaximum() - currentYMinimum();
                }
                
                // Make sure the ticker space is fine. If it's too small, halve the
                // number of ticks, but keep at least two.
                data.heightChunk = height / data.numberOfTicks;
                
                // Ticks closer than 30 pixels are halved and the step spread over the range again.
                // Example: height 120 with 6 ticks gives 20 pixels, so it becomes 3 ticks with
                // step 4 for a range of 12, 40 pixels apart.
                while (data.heightChunk < 30)
                {
                    // Two ticks is the floor; the loop stops there even if they are still closer
                    // than 30 pixels.
                    if (data.numberOfTicks <= 2)
                    {
                        data.numberOfTicks = 2; // draw the top and bottom in that case
                        break;
                    }
                    
                    data.numberOfTicks /= 2;
                    
                    data.increment = (currentYMaximum() - currentYMinimum()) / data.numberOfTicks;
                    
                    data.heightChunk = height / data.numberOfTicks;
                }
                
                // The width is measured on the same label values drawGraph draws.
                for (int i = 0; i < data.numberOfTicks; i++)
                {
                    String curString = axisValueFormat.sprintf(currentYMinimum() + data.increment*i);

                    Rectangle2D rect = normalFont.getStringBounds(curString, g2d.getFontRenderContext());

                    data.maxLabelWidth = Math.max(data.maxLabelWidth, rect.getWidth());
                }
            }
        	
        	return data;
        }

        @Override
        public void mouseDragged(MouseEvent e)
        {
            // A drag that did not start with a press on this panel has no anchor and is ignored.
            if (areaSelectionStart == null)
            {
                // We're starting to drag a selection from outside the region covered by this object
                return;
            }

            // The rectangle is normalised so it works whichever way the mouse moves from the
            // anchor.
            Point selectionOrigin = new Point(Math.min(e.getX(), areaSelectionStart.x), Math.min(e.getY(), areaSelectionStart.y));
            Dimension selectionDimension = new Dimension(Math.abs(e.getX() - areaSelectionStart.x), Math.abs(e.getY() - areaSelectionStart.y));

            // Once the rectangle exists it keeps following the mouse even if it shrinks back under
            // the 2-pixel threshold.
            if ((selectionDimension.getWidth() > 2 && selectionDimension.getHeight() > 2) || 
                areaSelection != null)
            {
                // Don't bother until the mouse is dragged a bit
                areaSelection = new Rectangle(selectionOrigin, selectionDimension);

                spectraPanel.repaint();
            }
        }
        
        /**
         * Draws the area selection rectangle in XOR mode.
         * 
         * @param g2d
         * @param rectangle
         */
        private void drawSelectionRectangle(Graphics2D g2d, Rectangle rectangle)
        {
            //save the current stroke to restore later
            Stroke savedStroke = g2d.getStroke();
            
            // In XOR mode the outline contrasts with both the white background and the drawn lines
            // beneath it.
            g2d.setXORMode(Color.RED);
            g2d.setStroke(new BasicStroke(2));
            
            g2d.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);

            //undo g2d "xor" mode and restore the stroke
            g2d.setPaintMode();
            g2d.setStroke(savedStroke);
        }

        @Override
        public void mouseMoved(MouseEvent e)
        {
        }
    }
    
    /**
     * numberOfTicks is a double because the range divided by the step can be fractional;
     * heightChunk is the pixel spacing for the chosen count.
     */
    private static class YAxisLabelData
    {
    	private double numberOfTicks, increment, heightChunk, maxLabelWidth;
    }
    
    /**
     * A line held back so it can be drawn after the unselected lines of the same spectrum.
     */
    private static class SpectraPathElement
    {
    	private SpectraPathElement(GeneralPath path, BasicStroke stroke, Color color)
    	{
    		this.path  = path;
    		this.stroke = stroke;
    		this.color = color;
    	}
    	
    	private GeneralPath path;
    	private BasicStroke stroke;
    	private Color color;
    }
    
    protected LinkedHashMap<ChemSampSharedContainer,Boolean> getSampleValidData()
    {
    	LinkedHashMap<ChemSampSharedContainer,Boolean> validData = new LinkedHashMap<ChemSampSharedContainer,Boolean>();
    	for (ChemSampSharedContainer container : this.m_chemSampContainers)
    	{
    		// True only for containers whose spectra part exists and has rows;
    		// getSpectraSamplePart throws in this class, so subclasses must override it.
    		validData.put(container, (this.getSpectraSamplePart(container.getChemicalSample()) != null
    				&& this.getSpectraSamplePart(container.getChemicalSample()).size() > 0));
    	}
    	return validData;
    }
    
    public SpectraValues getValues()
    {
    	// Refreshing the snapshot here means sampleChanged compares against the state of the last
    	// read, which may come from a paint or any other getValues call.
    	this.m_validData = this.getSampleValidData();
    	
    	int chemicalSampleCount = 0;
    	
    	// Only containers with a spectra part get a slot; loadValues skips the same ones, so the
    	// slots are filled without gaps.
    	for (ChemSampSharedContainer container : this.m_chemSampContainers)
    	{
    		if (this.getSpectraSamplePart(container.getChemicalSample()) != null)
    		    chemicalSampleCount++;
    	}
    	
        SpectraValues values = new SpectraValues(chemicalSampleCount);
        
        this.loadValues(values);
        
        return values;
    }
    
    /**
     * Fills the sample arrays of values from each container's spectra part and derives the energy
     * and activity ranges over all samples. It then stores the extents in m_minX..m_maxY and
     * replaces the totals with the current axis limits, so callers see the drawn range rather than
     * the data range.
     */
    protected void loadValues(SpectraValues values)
    {
    	for (Iterator<ChemSampSharedContainer> iterator = this.m_chemSampContainers.iterator(); iterator.hasNext();)
        {
    		ChemSampSharedContainer cont = iterator.next();
    		
    		// A fresh key built with null as its second argument; map lookups with it find stored
    		// entries through SpectrumKeys equality.
    		SpectrumKeys spectrumKeys = new SpectrumKeys(cont,null);
    		
    		ChemicalSample chemSamp = cont.getChemicalSample();
            
            SamplePart spectraSamplePart = this.getSpectraSamplePart(chemSamp);
            // Containers without a spectra part are skipped and leave no slot.
            if (spectraSamplePart == null)
            	continue;
            
            // whichChemicalSample is the fill cursor; once all containers are read it equals the
            // number of filled slots.
            values.chemicalSamplesInOrder[values.whichChemicalSample] = cont;
            values.chemicalSampleNames[values.whichChemicalSample] = chemSamp.getCSFName();
            if (this.m_selectedChemSampContainers.contains(spectrumKeys))
            {
                values.chemicalSampleIsSelected[values.whichChemicalSample] = true;
            }
	        
            int rowCount = spectraSamplePart.size();
            
	        boolean validPoints[] = new boolean[rowCount];
	        double[] energyValues = new double[rowCount];
	        double[] transitionValues = new double[rowCount];
	        double[] lineWidths = new double[rowCount];
	        
	        // SpectraValues gets a copy of the flags, so changes to the stored flags do not reach
	        // values already handed out.
	        boolean[] transitionSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(spectrumKeys);
	        if (transitionSelected != null)
	        {
	            values.transitionSelected[values.whichChemicalSample] = transitionSelected.clone();
	        }
	        else
            {
                values.transitionSelected[values.whichChemicalSample] = new boolean[rowCount];
            }
            
	        values.validPointsGroup[values.whichChemicalSample] = validPoints;
	        values.energyValuesGroup[values.whichChemicalSample] = energyValues;
	        values.transitionValuesGroup[values.whichChemicalSample] = transitionValues;
	        values.lineWidthsGroup[values.whichChemicalSample] = lineWidths;
            
	        // The cursor moves on before the rows are read; the row arrays are already stored in
	        // their slot and are filled in place below.
	        values.whichChemicalSample++;
      
	        // Energy and activity must exist as DoubleProperty parts; line width is optional.
	        DoubleProperty energyProperty = (DoubleProperty)spectraSamplePart.getProperty("Energy");
	        DoubleProperty activityProperty = (DoubleProperty)getActivityProperty(spectraSamplePart);
	        DoubleProperty lineWidthProperty = (DoubleProperty)spectraSamplePart.getProperty("lineWidth");
        	
	        int n = spectraSamplePart.size();
	        for (int i = 0; i < n; i++)
	        {
                // Rows lacking an energy or activity value are marked invalid and keep zero
                // values; drawing, hit testing and Gaussian sums skip them.
                if (!energyProperty.isValid(i) || !activityProperty.isValid(i))
                {
                    // Property not set for this row
                    validPoints[i] = false;
	                continue;
                }

                validPoints[i] = true;

                Double energyDouble = energyProperty.getAsDouble(i);
                double energy = energyDouble;
                
	            Double transitionDipoleDouble = activityProperty.getAsDouble(i);
	            double transitionDipole = transitionDipoleDouble; 
                
	            double lineWidth = 0;
                // A missing width stays 0, which computeGaussian replaces with
                // defaultTransitionWidth.
                Double lineWidthDouble = (lineWidthProperty != null) ? lineWidthProperty.getAsDouble(i) : null;
                if (lineWidthDouble != null)
	            {
	                lineWidth = (double)(lineWidthDouble);
	            }
	            
	            if (!isVibrational())
	            {
	                // Convert the transition dipole to an area
	            	double wavenum = (double)energyDouble;
	            	double area = transitionDipole;
	            	area *= area;
	            	// Area = dipole squared times energy times 108.8583; e.g. a dipole of 0.5 at
	            	// energy 1000 gives 0.25 x 1000 x 108.8583 = 27214.575.
	            	// setSelectedTransitionArea reverses this.
	            	area *= wavenum * 108.8583;
	            	transitionDipole = area;
	            }
	            
	            energyValues[i] = (energy);
				transitionValues[i] = (transitionDipole);
		        lineWidths[i] = lineWidth;
	        
		        // The energy range is kept in converted units, matching convertX in the drawing
		        // code.
		        double convertedEnergy = convertX(energy);
		        if (values.totalMinEnergy == null || convertedEnergy < values.totalMinEnergy)
		        {
		            values.totalMinEnergy = convertedEnergy;
		        }
		        if (values.totalMaxEnergy == null || convertedEnergy > values.totalMaxEnergy)
		        {
		            values.totalMaxEnergy = convertedEnergy;
		        }

		        // For line spectra the y range comes from the row values themselves.
		        if (isVibrational() || isDiscreteSpectraPeaks())
		        {
		        	if (values.totalMinTransition == null || transitionDipole < values.totalMinTransition)
			        {
			        	values.totalMinTransition = transitionDipole;
			        }
			        if (values.totalMaxTransition == null || transitionDipole > values.totalMaxTransition)
			        {
			        	values.totalMaxTransition = transitionDipole;
			        }
		        }
	        }
	        
	        // The Gaussian value at each peak is taken once every row has been read, so it sums
	        // the whole spectrum.
	        for (int i = 0; !isVibrational() && !isDiscreteSpectraPeaks() && i < n; i++)
	        {
	        	if (!validPoints[i])
	        		continue;
	        	
	        	// For curves the range comes from the sampled curve at each peak position, which
	        	// includes overlapping neighbours; e.g. two peaks of height 1 at the same energy
	        	// give 2.
	        	double gaussianTransitionDipole = getYValue(energyValues[i], validPoints, energyValues, transitionValues, lineWidths);
	        	
		        if (values.totalMinTransition == null || gaussianTransitionDipole < values.totalMinTransition)
		        {
		        	values.totalMinTransition = gaussianTransitionDipole;
		        }
		        if (values.totalMaxTransition == null || gaussianTransitionDipole > values.totalMaxTransition)
		        {
		        	values.totalMaxTransition = gaussianTransitionDipole;
		        }
	        }
        }
        
        // The minimum is stored before the headroom is added to the maximum.
        m_minY = values.totalMinTransition;
        // Non-vibrational spectra get 20% room above the highest value, e.g. 50 becomes 60.
        if (values.totalMaxTransition != null && !isVibrational())
        {
            values.totalMaxTransition *= 1.2;
        }
        // m_maxY therefore includes the headroom, and the percent conversion of discrete peaks
        // divides by it.
        m_maxY = values.totalMaxTransition;

        m_minX = values.totalMinEnergy;
        m_maxX = values.totalMaxEnergy;
        
        // The current limits are computed only while null, so a range set in the axis dialog
        // survives later reads. Example: data from 400 to 3600 first gives x limits 0 to 4100.
        values.totalMinEnergy = currentXMinimum();
        values.totalMaxEnergy = currentXMaximum();
        values.totalMinTransition = currentYMinimum();
        values.totalMaxTransition = currentYMaximum();
    }
    
    /**
     * Subclasses supply the x axis title; drawGraph and CSV export use it.
     */
    public String xAxisLegend()
    {
    	return null;
    }
    
    /**
     * Subclasses supply the y axis title; drawGraph measures it on every paint.
     */
    public String yAxisLegend()
    {
    	return null;
    }

    /**
     * Whether the peak markers are drawn along the top edge of the graph rather than the bottom.
     */
    public boolean isSpectraUpsideDown()
    {
    	// Markers are placed above the curves unless a subclass returns false.
    	return true;
    }
    
    /**
     * When true, values are shown on a 0..100 scale through 10 to the power (2 - v / max), with
     * the y limits defaulting to 0 and 100.
     */
    public boolean convertToPercent()
    {
    	return false;
    }
    
    /**
     * The dialog edits the first selected transition through the selectedTransition* getters and
     * setters.
     */
    public void showTransitionAttributes() 
    {
    	ViewTransitionAttributes dialog = new ViewTransitionAttributes(this);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
	}

	public void showAxisAttributes() 
    {
		AxisAttributes dialog = new AxisAttributes(this);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
	}

    /**
     * Selects the given transitions of one sample and clears every other selection.
     * @param sampleIndex
     * @param sampleIsSelected
     */
    public void selectionChanged(int sampleIndex, boolean[] sampleIsSelected)
    {
        // Fresh values give the index-to-key mapping the tables use.
        SpectraValues values = getValues();
        
        deselectAll(values,false);

        SpectrumKeys spectrumKeys = values.getSpectrumKeys(sampleIndex);
        // The caller's array is stored itself, so later changes to it by the caller also change
        // the plot's selection.
        m_selectedChemSampSharedContainerToSelectedTransitions.put(spectrumKeys, sampleIsSelected);

        boolean anythingSelected = false;
        for (int i = 0; i < sampleIsSelected.length; i++)
            anythingSelected |= sampleIsSelected[i];
        
        // An all-false array removes the spectrum from the selected set, so the first-selected
        // lookups skip it.
        if (anythingSelected)
            m_selectedChemSampContainers.add(spectrumKeys);
        else
            m_selectedChemSampContainers.remove(spectrumKeys);
        
        // Unlike mouse clicks, this informs the view whatever the spectrum's highlight setting.
        activateSelectedTransition(sampleIsSelected, spectrumKeys, isAnimate());

        spectraPanel.repaint();
    }
    
    /**
     * Passes the selection on to the view.
     */
    protected void activateSelectedTransition(boolean[] pointIsSelected, SpectrumKeys spectrumKeys, boolean animate)
    {
    	// The animate flag is not passed on here; subclasses can override this to use it.
    	this.getView().activateSelectedTransition(pointIsSelected, spectrumKeys);
    }
    
    /**
     * Get X axis minimum.
     */
    public Double currentXMinimum()
    {
    	// Computed once from the data minimum and then kept until reset or set by the dialog.
    	if (currentXMinimum == null && this.m_minX != null)
        {
            // Data with no negative values starts the axis at 0, e.g. data from 400 gives a
            // minimum of 0.
            if (this.m_minX >= 0)
            {
                currentXMinimum = 0D;
            }
            else
            {
                // Step down in units of 500 below the smallest value,
                // with one extra step as margin.
                currentXMinimum = 0D;

                // Example: a minimum of -1200 steps to -500, -1000 and -1500, stops since -1500 is
                // below -1200, and gets one more step to -2000.
                while (currentXMinimum > this.m_minX)
                {
                    currentXMinimum = currentXMinimum - 500;
                }
                currentXMinimum = currentXMinimum - 500;
            }
        }

        return currentXMinimum;
    }
    
    public Double currentXMaximum()
    {
        // The maximum is the data maximum plus a fixed 500 margin, e.g. 3600 gives 4100, without
        // rounding.
        if (currentXMaximum == null && this.m_maxX != null)
        {
            currentXMaximum = this.m_maxX;
            
            currentXMaximum = currentXMaximum + 500;
        }

        return currentXMaximum;
    }
    
    public Double currentYMinimum()
    {
        // The choice between 0 and the data minimum is made once, so toggling percent mode later
        // takes effect only after the limits are reset.
        if (currentYMinimum == null && this.m_minY != null)
        {
	    		if (this.convertToPercent())
	        {
	            currentYMinimum = 0D;
	        }
	        else
	        {
	            currentYMinimum = this.m_minY;
	        }
        }

        return currentYMinimum;
    }
    
    public Double currentYMaximum()
    {
        if (currentYMaximum == null && this.m_maxY != null)
        {
            // Percent mode fixes the top at 100; otherwise it is the data maximum including
            // loadValues' headroom.
            if (this.convertToPercent())
            {
                currentYMaximum = 100D;
            }
            else
            {
                currentYMaximum = this.m_maxY;
            }
        }

        return currentYMaximum;
    }
    
    /**
     * Either value may be null; a null limit is derived again from the data on the next read.
     */
    public void setXMaxAndMin(Double min, Double max)
    {
    	this.currentXMinimum = min;
    	this.currentXMaximum = max;
    }
    
    public void setYMaxAndMin(Double min, Double max)
    {
    	this.currentYMinimum = min;
    	this.currentYMaximum = max;
    }
    
    /**
     * The choice is stored in the preferences, so new windows start with it.
     */
    public void toggleShowLegend()
    {
    	this.m_showLegend = !this.m_showLegend;
    	
    	WELVITIXPreferences.setShowSpectraLegend(this.m_showLegend);

    	this.repaint();
    }
    
    public boolean isShowingLegend()
    {
    	return this.m_showLegend;
    }
    
    /**
     * Adding or removing a content pane child repaints the window; onCreate registers this
     * listener.
     */
    @Override
    public void componentAdded(ContainerEvent e)
    {
    	this.repaint();
    }

    @Override
    public void componentRemoved(ContainerEvent e) 
    {
    	this.repaint();
	}
    
    /**
     * Called by dropChemicalSample before the container is removed; empty here.
     */
    public void removeFromChemicalSample(ChemSampSharedContainer chemSamp)
    {    	
    }
    
    /**
     * The first spectrum in the ordered selection set, or null when nothing is selected.
     */
    public SpectrumKeys firstSelectedChemSampSharedContainer()
    {
        if (this.m_selectedChemSampContainers.size() > 0)
        {
            return this.m_selectedChemSampContainers.iterator().next();
        }
        else
        {
            return null;
        }
    }
    
    public ChemicalSample firstSelectedChemicalSample()
    {
    	SpectrumKeys spectrumKeys = firstSelectedChemSampSharedContainer();
    	if (spectrumKeys != null)
    	{
    		return spectrumKeys.container.getChemicalSample();
    	}
    	return null;
    }
    
    /**
     * Returns the lowest flagged row of the first selected spectrum, or -1 when no spectrum is in
     * the selected set or its flags are all false.
     */
    public int firstSelectedTransition()
    {        
        if (this.m_selectedChemSampContainers.size() == 0)
        {
            return -1;
        }
        
        int selectedTransition = -1;

        boolean[]pointIsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(firstSelectedChemSampSharedContainer());
        
        for (int i = 0; i < pointIsSelected.length; i++)
        {
            if (pointIsSelected[i])
            {
                selectedTransition = i;
                break;
            }
        }
        
        return selectedTransition;
    }
    
    /**
     * Energy of the first selected transition, converted with convertX; null when nothing is
     * selected or the sample has no spectra part.
     */
    public Double selectedTransitionWavenumber()
    {
        if (this.firstSelectedChemicalSample() != null)
        {
            int selectedTransition = firstSelectedTransition();
            if (selectedTransition == -1)
            {
                return null;
            }

            SamplePart spectraSamplePart = this.getSpectraSamplePart(this.firstSelectedChemicalSample());
            if (spectraSamplePart == null)
            {
                return null;
            }

            DoubleProperty energyProperty = (DoubleProperty)spectraSamplePart.getProperty("Energy");
            Double energyDouble = energyProperty.getAsDouble(selectedTransition);
            return convertX(energyDouble);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * A row without a width of its own reports defaultTransitionWidth, the width the curves use
     * for it.
     */
    public Double selectedTransitionWidth()
    {
        if (this.firstSelectedChemicalSample() != null)
        {
            int selectedTransition = firstSelectedTransition();
            if (selectedTransition == -1)
            {
                return null;
            }

            SamplePart spectraSamplePart = this.getSpectraSamplePart(this.firstSelectedChemicalSample());
            if (spectraSamplePart == null)
                return null;

            DoubleProperty lineWidthProperty = (DoubleProperty)spectraSamplePart.getProperty("lineWidth");
            if (lineWidthProperty != null && lineWidthProperty.isValid(selectedTransition))
            {
                Double lineWidthDouble = lineWidthProperty.getAsDouble(selectedTransition);
                return (double)(lineWidthDouble);
            }

            return defaultTransitionWidth();
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Averages the widths of every flagged row over all spectra, using the default width for rows
     * without one. With nothing flagged this is 0.0 divided by 0, which is NaN in Java double
     * arithmetic.
     */
    public double averageSelectedTransitionWidth()
    {
        int selectedCount = 0;
        
        double total = 0;

        SpectraValues values = this.getValues();
        
        for (int k = 0; k < values.whichChemicalSample; k++)
        {
            SpectrumKeys spectrumKeys = values.getSpectrumKeys(k);
            boolean[] pointIsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(spectrumKeys);
            if (pointIsSelected == null)
                continue;
        
            for (int i = 0; i < pointIsSelected.length; i++)
            {
                if (pointIsSelected[i])
                {
                    selectedCount++;

                    SamplePart spectraSamplePart = this.getSpectraSamplePart(spectrumKeys.container.getChemicalSample());
                    if (spectraSamplePart == null)
                    {
                        // A selected spectrum without a spectra part ends the calculation with 0.
                        return 0;
                    }

                    DoubleProperty lineWidthProperty = (DoubleProperty)spectraSamplePart.getProperty("lineWidth");
                    if (lineWidthProperty != null && lineWidthProperty.isValid(i))
                    {
                        Double lineWidthDouble = lineWidthProperty.getAsDouble(i);

                        total += (double)(lineWidthDouble);
                    }
                    else
                    {
                        total += defaultTransitionWidth();
                    }
                }
            }
        }
        
        return total / selectedCount;
    }
    
    /**
     * Area of the first selected transition, computed as in loadValues for non-vibrational
     * spectra; vibrational spectra report the activity value unchanged.
     */
    public Double selectedTransitionArea()
    {
        if (this.firstSelectedChemicalSample() != null)
        {
            int selectedTransition = firstSelectedTransition();
            if (selectedTransition == -1)
            {
                return null;
            }

            SamplePart spectraSamplePart = this.getSpectraSamplePart(this.firstSelectedChemicalSample());
            if (spectraSamplePart == null)
            {
                return null;
            }

            DoubleProperty transitionDipoleProperty =  (DoubleProperty)getActivityProperty(spectraSamplePart);
            Double transitionDipoleDouble = transitionDipoleProperty.getAsDouble(selectedTransition);
            double transitionDipole = (double)(transitionDipoleDouble);
            
            if (!isVibrational())
            {
                // Convert the transition dipole to an area
            	DoubleProperty energyProperty = (DoubleProperty)spectraSamplePart.getProperty("Energy");
                Double energyDouble = energyProperty.getAsDouble(selectedTransition);
                double wavenum = (double)(energyDouble);
            	double area = transitionDipole;
            	area *= area;
            	area *= wavenum * 108.8583;
            	transitionDipole = area;
            }
            
            return transitionDipole;
        }
        else
        {
            return null;
        }
    }

    /**
     * Stores convertX of the given value as the raw energy of the first selected transition.
     */
    public void setSelectedTransitionWavenumber(double d)
    {
        if (this.firstSelectedChemicalSample() != null)
        {
            int selectedTransition = firstSelectedTransition();
            if (selectedTransition == -1)
            {
                return;
            }

            SamplePart spectraSamplePart = this.getSpectraSamplePart(this.firstSelectedChemicalSample());
            if (spectraSamplePart == null)
            {
                return;
            }

           DoubleProperty energyProperty = (DoubleProperty)spectraSamplePart.getProperty("Energy");
           
           double[] newValue = new double[1];
           
           newValue[0] = convertX(d);

           energyProperty.setDoubleValue(selectedTransition, newValue);
        }
    }
    
    /**
     * Writes a width for the first selected transition only.
     */
    public void setSelectedTransitionWidth(double d)
    {
        if (this.firstSelectedChemicalSample() != null)
        {
            int selectedTransition = firstSelectedTransition();
            
            if (selectedTransition == -1)
            {
                return;
            }

            SamplePart spectraSamplePart = this.getSpectraSamplePart(this.firstSelectedChemicalSample());
            if (spectraSamplePart == null)
                return;

            DoubleProperty lineWidthProperty = (DoubleProperty)spectraSamplePart.getProperty("lineWidth");

            // Setting the default width on a row that has no width of its own is skipped, so no
            // line-width property is created just to hold the default.
            if (d == defaultTransitionWidth() && (lineWidthProperty == null || !lineWidthProperty.isValid(selectedTransition)))
            {
                // Nothing changed
                return;
            }

        	// The property is created on first use, so rows without a stored width keep relying on
        	// the default.
        	lineWidthProperty = (DoubleProperty)spectraSamplePart.getOrMakeProperty("lineWidth");
        	
 	        double[] newValue = new double[1];
 	        
 	        newValue[0] = d;

            lineWidthProperty.setDoubleValue(selectedTransition, newValue);
        }
    }
    
    /**
     * Applies one width to every flagged row of every spectrum, with the same default-width rule
     * as setSelectedTransitionWidth.
     */
    public void setSelectedTransitionWidthOnAllSelectedTransitions(double d)
    {
        SpectraValues values = this.getValues();
        
        for (int k = 0; k < values.whichChemicalSample; k++)
        {
            SpectrumKeys spectrumKeys = values.getSpectrumKeys(k);
            boolean[] pointIsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(spectrumKeys);
            if (pointIsSelected == null)
                continue;
        
            for (int i = 0; i < pointIsSelected.length; i++)
            {
                if (pointIsSelected[i])
                {
		            SamplePart spectraSamplePart = this.getSpectraSamplePart(spectrumKeys.container.getChemicalSample());
		            if (spectraSamplePart == null)
		            {
		                // A flagged spectrum without a spectra part stops the whole update,
		                // leaving later spectra unchanged.
		                return;
		            }
				
					DoubleProperty lineWidthProperty = (DoubleProperty)spectraSamplePart.getProperty("lineWidth");
					
					// This transition is skipped and later selected transitions are still
					// updated.
					if (d == defaultTransitionWidth() && (lineWidthProperty == null || !lineWidthProperty.isValid(i)))
					{
					    // Nothing changed
					    continue;
					}
		            
		        	lineWidthProperty = (DoubleProperty)spectraSamplePart.getOrMakeProperty("lineWidth");
		
					double[] newValue = new double[1];
					
					newValue[0] = d;
					
					lineWidthProperty.setDoubleValue(i, newValue);
                }
            }
        }
    }

    /**
     * Stores a new area for the first selected transition, as the activity value itself for
     * vibrational spectra, otherwise as a dipole.
     */
    public void setSelectedTransitionArea(double d)
    {
        if (this.firstSelectedChemicalSample() != null)
        {
            int selectedTransition = firstSelectedTransition();
            if (selectedTransition == -1)
            {
                return;
            }

            SamplePart spectraSamplePart = this.getSpectraSamplePart(this.firstSelectedChemicalSample());
            if (spectraSamplePart == null)
            {
                return;
            }

            DoubleProperty dipoleProperty = (DoubleProperty)getActivityProperty(spectraSamplePart);
   	        double[] newValue = new double[1];
   	        
   	        newValue[0] = d;
	                    
            if (!isVibrational())
            {
                // Convert the area back to a transition dipole
            	DoubleProperty energyProperty = (DoubleProperty)spectraSamplePart.getProperty("Energy");
                Double energyDouble = energyProperty.getAsDouble(selectedTransition);
                double wavenum = (double)(energyDouble);
            	// Reverses the area formula: dipole = square root of area / (energy x 108.8583);
            	// e.g. area 27214.575 at energy 1000 gives 0.25 and then 0.5.
            	d /= wavenum * 108.8583; 
            	
            	double newDipole = Math.sqrt(d);
            	newValue[0] = newDipole;
            }

            dipoleProperty.setDoubleValue(selectedTransition, newValue);
        }
    }
    
    /**
     * Redraws the spectra and tables when the set of samples with valid data changed.
     */
    public void sampleChanged(ChemSampModifiedEvent e)
    {
        // The frame is updated on every change, even when the plot is left alone.
        m_Parent.updateFrame();
    	
    	boolean validSetChanged = false;
    	// Only a change in which containers have valid data triggers a redraw here; value edits
    	// within an unchanged set do not.
    	LinkedHashMap<ChemSampSharedContainer,Boolean> validData = getSampleValidData();
    	// A differing size is enough; otherwise both maps are walked in step, in insertion order.
    	if (m_validData.size() != validData.size())
    	{
    		validSetChanged = true;
    	}
    	else
    	{
    		Iterator<ChemSampSharedContainer> iter1 = m_validData.keySet().iterator();
    		Iterator<ChemSampSharedContainer> iter2 = validData.keySet().iterator();
		
    		for (int i = 0; i < m_validData.size(); i++)
    		{
	    		// Containers are compared by identity, position by position.
	    		ChemSampSharedContainer cont1 = iter1.next(), cont2 = iter2.next();
	    		
	    		validSetChanged |= cont1 != cont2;
	    		// The Boolean values come from autoboxing, which yields the shared TRUE and FALSE
	    		// instances, so != compares their values.
	    		validSetChanged |= m_validData.get(cont1) != validData.get(cont2); 
	    	}
    	}
    	
    	if (validSetChanged)
    	{
	        this.spectraPanel.repaint();
	        
	        this.updateTables();
    	}
    }
    
    /**
     * The extents are rebuilt by the next loadValues, and the cleared limits are then derived from
     * them again.
     */
    public void resetToInitialAxisValues()
    {
        m_minX = null;
        m_minY = null;
        currentXMinimum = null;
        currentXMaximum = null;
        currentYMinimum = null;
        currentYMaximum = null;
    }
    
    /**
     * Only the y limits are cleared, so a chosen x range is kept.
     */
    public void resetToInitialYAxisValues()
    {
        currentYMinimum = null;
        currentYMaximum = null;
    }
    
    /**
     * Returns the curve value at pointX; subclasses define it, and this version gives a flat line
     * at 0.
     */
    protected double getYValue(double pointX, boolean[] validPoints, double[] energyValues, double[] transitionValues, double[] lineWidths)
    {
        // Overridden by each spectrum type.
    	return 0;
    }
    
    /**
     * Sums the gaussians of all valid transitions at pointX.
     */
    protected double computeAllGaussians(double pointX, boolean[] validPoints, double[] energyValues, double[] transitionValues, double[] lineWidths)
    {
    	// Adds each valid row's Gaussian at pointX; invalid rows contribute nothing.
    	double totalY = 0;

        for (int transition = 0; transition < energyValues.length; transition++)
        {
            if (!validPoints[transition])
                continue;

            totalY += computeGaussian(transition, pointX, energyValues, transitionValues, lineWidths);
        }
        
        return totalY;
    }
    
    protected double computeAllSelectedGaussians(double pointX,
        boolean[] validPoints, double[] energyValues, double[] transitionValues,
        double[] lineWidths, boolean[] selected)
    {
        double totalY = 0;

        // Returns 0 when any array is missing, e.g. a spectrum whose selection flags were never
        // created.
        if (energyValues == null || validPoints == null || selected == null)
        {
            return totalY;
        }
        
        for (int transition = 0; transition < energyValues.length; transition++)
        {
            if (!validPoints[transition] || !selected[transition])
                continue;

            totalY += computeGaussian(transition, pointX, energyValues, transitionValues, lineWidths);
        }
        
        return totalY;
    }

    protected double computeGaussian(int transition, double pointX,
        double[] energyValues, double[] transitionValues,
        double[] lineWidths)
    {
        double transitionWidth = lineWidths[transition];

        // A width of 0, the value loadValues uses when a row has none, is replaced by the default
        // width.
        if (transitionWidth == 0.0)
        {
            transitionWidth = defaultTransitionWidth();
        }

        return Cmu.gaussianWidth(pointX, energyValues[transition], transitionValues[transition], transitionWidth);
    }
    
    /**
     * Converts an x value; the default leaves it unchanged.
     * @param x
     * @return the converted value
     */
    protected double convertX(double x)
    {
    	// Subclasses override this to change units; the x limits, drawing, hit testing and export
    	// all go through it.
    	return x;
    }
    
    protected boolean isVibrational()
    {
    	return false;
    }
    
    public boolean isXAxisReversed()
    {
    	return false;
    }
    
    /**
     * Placeholder texts "???" that subclasses replace.
     */
    public String waveTitle()
    {
    	return "???";
    }
    
    public String waveRangeTitle()
    {
    	return "???";
    }
    
    public String waveUnits()
    {
    	return "???";
    }
    
    protected String getSpectraType()
    {
    	// Non-null by default, so drawGraph reserves room for a title unless a subclass returns
    	// null.
    	return new String("Spectra");
    }
    
    /**
     * Whether peaks are drawn as discrete lines instead of Gaussian curves; read from the preferences.
     */
    protected boolean isDiscreteSpectraPeaks()
    {
	    // The preference is read each time, so a change applies to the next getValues and paint.
	    return WELVITIXPreferences.isDiscreteSpectraPeaks();
	}

    /**
     * Overridden by subclasses.
     * @param chemSamp
     * @return the sample part containing the spectral information
     */
    public SamplePart getSpectraSamplePart(ChemicalSample chemSamp)
    {
        // Subclasses must override this, as getValues and many other methods call it for every
        // container.
        throw new CACheException("No default spectra table");
    }
    
    /**
     * Overridden by subclasses.
     * @param vibPart
     * @return the property that gives the activity associated with a peak
     */
    public SampleProperty getActivityProperty(SamplePart vibPart)
    {
        throw new CACheException("No default activity property");
    }
    
    public BufferedImage getBufferedImage()
    {
        int width = spectraPanel.getWidth();
        int height = spectraPanel.getHeight();
        // These fixed 100-pixel margins replace the font-based ones of paintComponent, so images
        // get wider margins than the screen.
        int xOffset = 100, yOffset = 100;
        
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        
        Graphics g = image.getGraphics();
        
        // drawGraph also overwrites the stored peak and legend positions with the image layout,
        // which the repaint below puts right.
        spectraPanel.drawGraph(g, xOffset, yOffset, 0, 0, true);
        
        // Repaint so the stored click positions match the screen again
        spectraPanel.repaint();
        
        return image;
    }
    
    /**
     * Width used for transitions that have no line width of their own.
     */
    public double defaultTransitionWidth()
    {
    	// Used for any row without its own width, in both drawing and the attribute dialogs.
    	return 10;
    }
    
    /**
     * True when at least two rows are flagged across all spectra; it stops at the second one.
     */
    public boolean hasMultipleTransitionsSelected()
    {
        if (this.firstSelectedChemicalSample() == null)
        {
            return false;
        }
        
        boolean alreadyFoundOne = false;

        SpectraValues values = this.getValues();
        
        for (int k = 0; k < values.whichChemicalSample; k++)
        {
            SpectrumKeys spectrumKeys = values.getSpectrumKeys(k);
            boolean[] pointIsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(spectrumKeys);
            if (pointIsSelected == null)
                continue;
        
            for (int i = 0; i < pointIsSelected.length; i++)
            {
                if (pointIsSelected[i])
                {
                    if (alreadyFoundOne)
                    {
                        return true;
                    }
                    else
                    {
                        alreadyFoundOne = true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Flags every row of every sample, including hidden ones, and informs the view only for
     * spectra whose highlight setting is on.
     */
    public void selectAll()
    {
        SpectraValues values = this.getValues();

        for (int k = 0; k < values.whichChemicalSample; k++)
        {
        	// Select every transition of the sample
            
            SpectrumKeys whichSample = values.getSpectrumKeys(k);
            
            boolean[] pointsAreSelected = null;
            
            pointsAreSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(whichSample);
            // Flags are made with the sample's row count when missing, like the mouse code does.
            if (pointsAreSelected == null)
            {
                // One flag per row of the sample part.
                pointsAreSelected = new boolean[values.validPointsGroup[k].length];
                m_selectedChemSampSharedContainerToSelectedTransitions.put(whichSample, pointsAreSelected);
            }
            
            for (int i = 0; i < pointsAreSelected.length; i++)
            {
                pointsAreSelected[i] = true;
            }
            
            // Something is now selected
            m_selectedChemSampContainers.add(whichSample);
            
            if (highlightForSample(whichSample))
            {
                activateSelectedTransition(pointsAreSelected, whichSample, isAnimate());
            }
        }
        
        this.repaint();
    }
    
    public void deselectAll(SpectraValues values, boolean visualize)
    {
    	// A null argument makes the method read fresh values itself.
    	if (values == null)
    	{
    		values = this.getValues();
    	}
    	
        for (int i = 0; i < values.whichChemicalSample; i++)
        {
            SpectrumKeys spectrumKeys = values.getSpectrumKeys(i);
            
            boolean[] pointsAreSelected = null;
            
            pointsAreSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(spectrumKeys);
            if (pointsAreSelected != null)
            {
            	// Flags are cleared in place, so arrays already handed to the view or tables see
            	// the change too.
            	Arrays.fill(pointsAreSelected, false);
            	
            	// With visualize false the view is not told; callers set new flags right after and
            	// inform it then.
            	if (visualize)
                {
	            	// Pass the cleared selection on to the view
	        		activateSelectedTransition(pointsAreSelected, spectrumKeys, isAnimate());
                }
            }

            m_selectedChemSampContainers.remove(spectrumKeys);
        }
        
        // Clearing the whole set also drops spectra that are no longer in the sample list.
        m_selectedChemSampContainers.clear();
        
        if (visualize)
        	repaint();
    }

    /**
     * The getters return -1, null or false for spectra that have no attributes, i.e. spectra never
     * added or already dropped; the setters then do nothing.
     */
    public int dashPatternForSample(SpectrumKeys samp)
    {
        SpectralAttributes att = m_sampleToSpectrumAttributes.get(samp);
        
        if (att == null)
            return -1;
        
        return att.dashPattern;
    }
    
    public int symbolForSample(SpectrumKeys samp)
    {
        SpectralAttributes att = m_sampleToSpectrumAttributes.get(samp);
        
        if (att == null)
            return -1;
        
        return att.symbol;
    }
    
    public void setSymbolForSample(SpectrumKeys samp, int symbol)
    {
        SpectralAttributes att = m_sampleToSpectrumAttributes.get(samp);
        
        if (att == null)
            return;
        
        att.symbol = symbol;
    }
    
    public Color colorForSample(SpectrumKeys samp)
    {
        SpectralAttributes att = m_sampleToSpectrumAttributes.get(samp);
        
        if (att == null)
            return null;

        return att.color;
    }
    
    public void setColorForSample(SpectrumKeys samp, Color color)
    {
        SpectralAttributes att = m_sampleToSpectrumAttributes.get(samp);
        
        if (att == null)
            return;
        
        att.color = color;
    }
    
    public boolean displaySelectedForSample(SpectrumKeys samp)
    {
        SpectralAttributes att = m_sampleToSpectrumAttributes.get(samp);
        
        if (att == null)
            return false;
        
        return att.displaySelectedComponents;
    }
    
    public void setDisplaySelectedForSample(SpectrumKeys samp, boolean displaySelected)
    {
        SpectralAttributes att = m_sampleToSpectrumAttributes.get(samp);
        
        if (att == null)
            return;

        att.displaySelectedComponents = displaySelected;
    }

    public boolean highlightForSample(SpectrumKeys samp)
    {
        SpectralAttributes att = m_sampleToSpectrumAttributes.get(samp);
        
        if (att == null)
            return false;
        
        return att.highlight;
    }
    
    /**
     * Turning highlighting off sends an all-false array to the view but leaves the stored
     * selection flags unchanged; turning it on sends the stored flags, creating them if needed.
     */
    public void setHighlightForSample(SpectrumKeys samp, boolean highlight)
    {
    	SpectralAttributes att = m_sampleToSpectrumAttributes.get(samp);
        
        if (att == null)
            return;
        
        att.highlight = highlight;
        
        boolean[] pointsAreSelected = null;

        if (highlight)
        {
            pointsAreSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(samp);
            if (pointsAreSelected == null)
            {
                pointsAreSelected = new boolean[rowCountForSample(samp)];
                m_selectedChemSampSharedContainerToSelectedTransitions.put(samp, pointsAreSelected);
            }
        }
        else
        {
            pointsAreSelected = new boolean[rowCountForSample(samp)];
        }
        
        // Pass the selection on to the view
        activateSelectedTransition(pointsAreSelected, samp, isAnimate());
    }
    
    /**
     * Row count of the given spectrum in fresh values, or 0 when it is not among them.
     */
    private int rowCountForSample(SpectrumKeys samp)
    {
        SpectraValues values = getValues();
        for (int k = 0; k < values.whichChemicalSample; k++)
        {
            if (samp.equals(values.getSpectrumKeys(k)))
                return values.validPointsGroup[k].length;
        }
        return 0;
    }
    
    /**
     * Writes one header row of the x axis title plus each visible spectrum's name, then 1000 rows
     * sampling the curves over the current x limits. Each row holds the x value and one curve
     * value per visible spectrum, all with four decimals.
     */
    private void export(CSVPrinter csv, SpectraValues values) throws IOException
    {
        ArrayList<String> csvHeader = new ArrayList<>();
        // The header uses xAxisLegend, so subclasses must supply a title.
        csvHeader.add(xAxisLegend());
        
        for (int i = 0; i < values.whichChemicalSample; i++)
        {
            if (!isSpectrumVisible(values, i))
            	continue;
            
            csvHeader.add(values.chemicalSampleNames[i]);
        }
        csv.printRecord(csvHeader);
        
        // Sample the spectra at a fixed number of points.
        int pointCount = 1000;
        // Example: limits 0..4000 give rows at 0, 4, 8 and so on up to 3996; the upper limit
        // itself is not written.
        double pointSize = (values.totalMaxEnergy - values.totalMinEnergy) / pointCount;
        
        PrintfFormat outputFormat = new PrintfFormat("%.4f");
        
        for (int point = 0; point < pointCount; point++)
        {
            ArrayList<String> csvRecord = new ArrayList<>();
            
            // The x column is written before convertX while the curve is evaluated after it,
            // matching the screen drawing.
            double pointX = pointSize * point + values.totalMinEnergy;
            csvRecord.add(outputFormat.sprintf(pointX));

            for (int i = 0; i < values.whichChemicalSample; i++)
            {
                if (!isSpectrumVisible(values,i))
                	continue;
            	
                boolean[] validPoints = values.validPointsGroup[i];
                double[] energyValues = values.energyValuesGroup[i];
                double[] transitionValues = values.transitionValuesGroup[i];
                double[] lineWidths = values.lineWidthsGroup[i];

                double totalY = 0;
                
                // Export always samples getYValue, even when the plot shows discrete peaks.
                totalY = getYValue(convertX(pointX), validPoints, energyValues, transitionValues, lineWidths);
                
                // Adjust the y value if we convert to percentages
                if (convertToPercent())
                {
                    // maxY comes from the last Gaussian paint, so percent export matches what is on
                    // screen; a window drawn only as discrete peaks scales by m_maxY as those do.
                    double newTotalY = 2 - (1 / (maxY != null ? maxY : m_maxY)) * totalY;
                    
                    newTotalY = Math.pow(10, newTotalY);
                   
                    totalY = newTotalY;
                }
                
                csvRecord.add(outputFormat.sprintf(totalY));
            }
            
            csv.printRecord(csvRecord);
        }
    }
    
    /**
     * Exports the visible spectra to a CSV file the user picks, named after them by default.
     */
    public void saveAsCSV()
    {
        SpectraValues values = this.getValues();
        
        StringBuffer sampleName = new StringBuffer();
        
        // The default file name is the visible sample names separated by spaces, plus the CSV
        // suffix.
        for (int i = 0; i < values.whichChemicalSample; i++)
        {
            if (!isSpectrumVisible(values, i))
                continue;

            if (sampleName.length() > 0)
                sampleName.append(' ');
            
            sampleName.append(values.chemicalSampleNames[i]);
        }
        
        // With every spectrum hidden nothing is exported and the user is told why.
        if (sampleName.length() == 0)
        {
            final String title = ResourceManager.getResource("FILE_SAVE_SPECTRA_AS_TEXT");
            
            final String message = ResourceManager.getResource("EXPORT_SPECTRA_EMPTY_SELECTION");
            
            JOptionPane.showMessageDialog(this.m_Parent, message, title, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        sampleName.append(CACheFileType.CSV.getDotSuffix());
        
        CACheFileChooser chooser = new CACheFileChooser(m_Parent);
        
        chooser.setCurrentDirectory(WELVITIXPreferences.getCACheOpenFromPath());
		chooser.setFile(sampleName.toString());
		
		int result = chooser.showSaveDialog(CACheFileChooser.UseCase.EXPORT_CSV);
		if (result == JFileChooser.APPROVE_OPTION) 
		{
		    final File csvFile = chooser.getSelectedFile();
		    
		    if (csvFile != null) 
		    {
		        // try-with-resources closes the writer even if export throws, and an IOException
		        // is shown to the user through the exception handler.
		        try (CSVPrinter csv = new CSVPrinter(new FileWriter(csvFile), CSVFormat.EXCEL)) 
		        {
		            export(csv, values);
		        } 
		        catch (IOException e)
		        {
		            AWTExceptionHandler cacheExceptionHandler = new AWTExceptionHandler();
		            cacheExceptionHandler.handle(this.m_Parent,e,ResourceManager.getResource("EXPORT_SPECTRA_ERROR"));
		        }
		    }
		}
    }
    
    /**
     * Each toggle only flips the flag and repaints; neither is stored in the preferences.
     */
    public void toggleShowForbidden()
    {
    	this.m_showForbidden = !this.m_showForbidden;

    	this.repaint();
    }
    
    public void toggleShowAllowed()
    {
    	this.m_showAllowed = !this.m_showAllowed;

    	this.repaint();
    }
    
    public boolean showForbidden()
    {
    	return this.m_showForbidden;
    }
    
    public boolean showAllowed()
    {
    	return this.m_showAllowed;
    }
    
    /**
     * Returns false for every sample here.
     */
    public boolean isOpenOnChemSamp(ChemicalSample sample)
    {
        return false;
    }
    
    /**
     * Holds the plot on the left and the tables on the right; the divider is placed on the first
     * show.
     */
    private JSplitPane m_splitPane;
    
    private SpectraPanel spectraPanel;
    
    /**
     * Tables of the transitions; the visibility checkboxes are added to their top.
     */
    protected SpectraViewTables m_tables;
    
    /**
     * Creates new spectra view window
     */
    public SpectraViewWindow(View view, MDIMainFrame parent)
    {
    	// The content pane has the split pane as its only central child.
    	super(view, parent);
    	
    	getContentPane().setLayout(new BorderLayout());
    	
    	m_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
    	
        getContentPane().add(m_splitPane, BorderLayout.CENTER);
    	
        // The panel is its own mouse and motion listener.
        spectraPanel = new SpectraPanel();
        spectraPanel.addMouseListener(spectraPanel);
        spectraPanel.addMouseMotionListener(spectraPanel);
        
    	m_splitPane.setLeftComponent(spectraPanel);
    	
    	m_tables = new SpectraViewTables(this);

    	// Runs before visiblePanel exists, which is fine because updateTables does not touch the
    	// checkboxes.
    	this.updateTables();
    	
    	// Holds the checkboxes in a vertical stack; updateCheckBoxes fills it as samples are
    	// added.
    	visiblePanel = new JPanel();
    	visiblePanel.setLayout(new BoxLayout(visiblePanel,BoxLayout.PAGE_AXIS));
    	
	    m_tables.add(visiblePanel, BorderLayout.NORTH);
	    
    	m_splitPane.setRightComponent(m_tables);
    	
    	// The divider is placed when the window is first shown, when the split pane has a real
    	// size.
    	this.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentShown(ComponentEvent e)
            {
                // The plot gets 80% of the width.
                m_splitPane.setDividerLocation(0.8);
                // The listener removes itself, so later hide and show cycles keep the user's
                // divider position.
                SpectraViewWindow.this.removeComponentListener(this);
            }
        });

        // The default page is fetched on a separate thread and stored on the event thread, so it
        // does not replace a page format the user has already chosen.
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // m_pf stays null until the default page is stored on the event thread, unless
                // page setup has stored one first.
                final PageFormat defaultPage = PrinterJob.getPrinterJob().defaultPage();
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Assigned on the event thread, like printSetup's assignment, so the null
                        // check and the store happen on one thread.
                        if (m_pf == null)
                            m_pf = defaultPage;
                    }
                });
            }
            
        });
        t.start();
    }
    
	/**
	 * Adds the file, edit and view menus, a Window menu with no items added here, and the help
	 * menu when the window is activated; deactivation adds nothing.
	 */
	@Override
	public void updateMainFrame(MDIMainFrame parentFrame, boolean activated)
	{
		JMenuBar menuBar = parentFrame.getMainMenuBar();
		
		if(activated)
		{
			m_log.trace("loadMenuItems() --> Start");
			
			JMenu tmpMenu;
			
			tmpMenu = new SPECFileMenu((WorkspaceMainFrame)parentFrame, "MENU_FILE",new HashMap<>());
			menuBar.add(tmpMenu);
			
			tmpMenu = new SPECEditMenu((WorkspaceMainFrame)parentFrame, "MENU_EDIT",m_tools);
			menuBar.add(tmpMenu);
			
			tmpMenu = new SPECViewMenu(this, "MENU_VIEW",m_tools);
			menuBar.add(tmpMenu);
	
	        // Window menu

	        JideMenu windowMenu = new JideMenu(ResourceManager.getResource("MENU_WINDOW"));

	        windowMenu.setMnemonic('W');
	        menuBar.add(windowMenu);
	       
	        CACheHelpMenu helpMenu = new CACheHelpMenu();
	        menuBar.add(helpMenu);
	        m_log.trace("loadMenuItems() --> End");
		}
	}
	
    @Override
    public SpectraView getView()
    {
        return (SpectraView)super.getView();
    }
    
    @Override
    public void onCreate()
    {
    	// From now on, adding or removing content pane children repaints the window.
    	this.getContentPane().addContainerListener(this);
    }
    
    @Override
    public void onActivated(boolean activated) 
    {
    	super.onActivated(activated);
    	
		JMenuBar toolbar = m_Parent.getMainToolBar();
		
		// The standard toolbar is shown on activation and hidden on deactivation, but only when
		// the main toolbar is a WorkspaceStandardToolbar.
		if(toolbar instanceof WorkspaceStandardToolbar)
		{
			m_Parent.showToolbar(WorkspaceStandardToolbar.getToolbarName(),activated);
		}
    }
    
    /**
     * Override for infrared animation, which has only one peak selected. The UI needs to reflect this.
     */
    protected boolean isAnimate()
    {
        // When true, mouse and drag selection allow one peak at a time, and the tables show tab 0.
        return false;
    }
    
    protected void updateTables()
    {
        // tab index: 0 when animating, 2 otherwise
        m_tables.updateTables(this.getValues(), isAnimate() ? 0 : 2);
    }

    /**
     * Adds a document's sample to the plot; a container already present is ignored.
     */
    void addDocument(ChemicalSampleDocument csDoc)
    {
        final ChemSampSharedContainer chemSampSharedContainer = csDoc.getChemSampSharedContainer();
        if (m_chemSampContainers.contains(chemSampSharedContainer))
            return;

        m_chemSampContainers.add(chemSampSharedContainer);
        
        // The window then hears about changes to the sample through sampleChanged.
        chemSampSharedContainer.addChemSampSharedContainerListener(this);
        
        // All axis limits are derived again so the new sample's data fits.
        this.resetToInitialAxisValues();
        this.updateTables();
        // Checkboxes are synced before the attributes are created; both are keyed by the same
        // SpectrumKeys.
        updateCheckBoxes();
        
        SpectraValues values = getValues();
        for (int i = 0; i < values.whichChemicalSample; i++) 
        {
            SpectrumKeys specKeys = values.getSpectrumKeys(i);
            // Existing spectra keep their attributes, so only new ones take the next palette
            // entry.
            if (m_sampleToSpectrumAttributes.get(specKeys) == null) 
            {
                final SpectralAttributes attributes = new SpectralAttributes();
                m_sampleToSpectrumAttributes.put(specKeys, attributes);
            }
        }
    }
    
    /**
     * updates the checkbox panel which controls which spectra are visible
     */
    private void updateCheckBoxes() 
    {
    	// Brings the checkbox set in line with the current spectra: stale boxes are removed, new
    	// ones added, and existing boxes keep their state.
    	final SpectraValues values = getValues();
    	final LinkedHashMap<SpectrumKeys, Integer> currentSet = new LinkedHashMap<SpectrumKeys, Integer>();
        for (int i = 0; i < values.whichChemicalSample; i++) 
        {
        	currentSet.put(values.getSpectrumKeys(i), i);
        }

        // Removing through the iterator keeps the map iteration valid.
        for (Iterator<SpectrumKeys> specIter = m_visibleSpectra.keySet().iterator(); specIter.hasNext();) 
        {
            final SpectrumKeys specKeys = specIter.next();
            if (!currentSet.keySet().contains(specKeys)) 
            {
                JCheckBox specCheckBox = m_visibleSpectra.get(specKeys);
                if (specCheckBox != null) 
                {
                    visiblePanel.remove(specCheckBox);
                }
                specIter.remove();
            }
        }
        
        // currentSet is a LinkedHashMap, so new boxes are added in sample order.
        for (SpectrumKeys specKeys : currentSet.keySet()) 
        {
            if (!m_visibleSpectra.keySet().contains(specKeys)) 
            {
                final String spectrumName = values.chemicalSampleNames[currentSet.get(specKeys)];
                // New spectra start visible unless their key's shift type is LORG.
                JCheckBox spectraVisibleCheckBox = new JCheckBox(spectrumName, (specKeys.shiftType != NMRChemicalShiftType.LORG));
                // Toggling a box only repaints; getValues still reads hidden spectra.
                spectraVisibleCheckBox.addActionListener(new ActionListener() 
                {
                    @Override
                    public void actionPerformed(ActionEvent e) 
                    {
                    	spectraPanel.repaint();
                    }
                });
                visiblePanel.add(spectraVisibleCheckBox);
                m_visibleSpectra.put(specKeys, spectraVisibleCheckBox);
            }
        }
    }

	/**
	 * Removes a document's sample and every piece of window state keyed by its container, then
	 * refreshes the plot, tables and checkboxes.
	 */
	void dropChemicalSample(ChemicalSampleDocument document)
    {
        final ChemSampSharedContainer chemSampSharedContainer = document.getChemSampSharedContainer();
        removeFromChemicalSample(chemSampSharedContainer);
        
        m_chemSampContainers.remove(chemSampSharedContainer);
        // Selections, flags and attributes are matched by container identity, so every key of the
        // container is removed.
        Iterator<SpectrumKeys> spectrumIter = m_selectedChemSampContainers.iterator();
        while (spectrumIter.hasNext())
            if (spectrumIter.next().container == chemSampSharedContainer)
                spectrumIter.remove();
        
        Iterator<SpectrumKeys> spectrumIterTransitions = m_selectedChemSampSharedContainerToSelectedTransitions.keySet().iterator();
        while (spectrumIterTransitions.hasNext())
            if (spectrumIterTransitions.next().container == chemSampSharedContainer)
                spectrumIterTransitions.remove();
        
        Iterator<SpectrumKeys> spectrumIterAttributes = m_sampleToSpectrumAttributes.keySet().iterator();
        while (spectrumIterAttributes.hasNext())
            if (spectrumIterAttributes.next().container == chemSampSharedContainer)
                spectrumIterAttributes.remove();
        
    	chemSampSharedContainer.removeChemSampSharedContainerListener(this);
        
        ChemicalSample chemicalSample = chemSampSharedContainer.getChemicalSample();
        if (chemicalSample != null) 
        {
            // Fired after the listener has been removed, so this window does not receive the
            // resulting change.
            chemicalSample.fireAllTablesDataChanged();
        }
        
        // With no samples left the axis limits are reset, so the next sample starts with its own
        // range.
        if (m_chemSampContainers.size() == 0)
        {
            resetToInitialAxisValues();
        }
        
        this.repaint();
        
        // The tables and checkboxes are refreshed after the container is gone, so the dropped
        // spectrum's checkbox is removed.
        this.updateTables();
        updateCheckBoxes();
    }
    
    /**
     * Returns a new set, so callers can change it without touching the window's list.
     */
    public HashSet<ChemSampSharedContainer> getChemSampSharedContainers()
    {
    	HashSet<ChemSampSharedContainer> copy = new HashSet<ChemSampSharedContainer>();
    	copy.addAll(this.m_chemSampContainers);
    	return copy;
    }
    
    /**
     * When set, drawGaussianValues draws only one summed curve.
     */
    protected boolean drawSumOnly;
    
    private JPanel visiblePanel;
    
    /**
     * A spectrum is visible only when it has a checkbox and that box is ticked.
     */
    protected boolean isSpectrumVisible(SpectraValues values, int i)
    {
    	SpectrumKeys specKeys = values.getSpectrumKeys(i);
    	
    	JCheckBox specVisibleCheckBox = this.m_visibleSpectra.get(specKeys);
    	
        return specVisibleCheckBox != null && specVisibleCheckBox.isSelected();
    }
}
