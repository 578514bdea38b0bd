/*
 * Keeps a set of chemical-sample containers drawn together in one spectrum window, with drawing
 * attributes (symbol, color, highlight flags) per sample and one boolean array per sample marking
 * which transitions are selected. A mouse click finds the nearest drawn peak in
 * m_transitionPoints, or a legend rectangle, and updates those arrays; activateSelectedTransition
 * is then called only for highlighted samples. The selected-transition getters and setters read
 * and write the "Energy", "lineWidth" and "transitionDipole" properties of the part returned by
 * getSpectraSamplePart, which throws in this class. Axis bounds live in the current* fields, where
 * positive infinity means the getter computes and stores the bound on its next call. Adding or
 * dropping a sample updates the sample set, the selection set, the selection map and the attribute
 * map together.
 */
package com.welvitix.workspace.spectra;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.window.ChemicalSampleClosedEvent;
import com.welvitix.workspace.WorkspaceWindow;
import com.welvitix.workspace.spectra.menus.SpectraMenuBar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Spectra manages a group of ChemicalSamples shown in a spectral visualization.
 */
public class Spectra extends WorkspaceWindow
    implements MouseListener, ContainerListener, ChemSampSharedContainerListener {

  private static final long serialVersionUID = 1L;
  protected SpectraMenuBar  m_menuBar;
  
  protected int m_maxNumPag;

  //The attributes of the spectra window bar.
  private SpectraToolPallette m_toolPallette;
  
  // The collection of chemical samples in this visualization
  protected HashSet<ChemSampSharedContainer> m_chemicalSamples = new HashSet<ChemSampSharedContainer>();
      
  /**
   * A map from a chemical sample to the drawn positions of its 
   * transition peaks 
   */
  private HashMap m_transitionPoints = new HashMap();

  /**
   * Containers picked by a click or by selectAll. The firstSelected* methods answer only while
   * this set holds exactly one entry, and deselectAll and dropChemicalSample empty or shrink it.
   */
  private HashSet                                     m_selectedChemicalSamples                           = new HashSet();
  /**
   * One flag per transition for each container. A click creates the array sized from the count of
   * drawn points, while selectAll and setHighlightForSample size it from the row count of the
   * spectra sample part. deselectAll clears the flags in place and keeps the arrays.
   */
  private HashMap<ChemSampSharedContainer, boolean[]> m_selectedChemSampSharedContainerToSelectedTransitions      = new HashMap();
  
  private static Logger m_log= LogManager.getLogger(Spectra.class);

  /**
   * Marker outlines in pixel offsets around the origin; drawShape translates to the data point and
   * scales them by 1.7 before filling.
   */
  private static Polygon triangle = null;
  private static Polygon star = null;

  /**
   * Extents of the plotted data; the currentX/Y getters fall back to these when their bound is
   * unset.
   */
  private double m_minX,  m_maxX,  m_minY,  m_maxY;
  
  /**
   * Positive infinity marks a bound as unset, so the matching getter derives it on its next call
   * and stores the result.
   */
  protected double currentXMinimum = Double.POSITIVE_INFINITY,  
                   currentXMaximum = Double.POSITIVE_INFINITY,  
                   currentYMinimum = Double.POSITIVE_INFINITY,
                   currentYMaximum = Double.POSITIVE_INFINITY;
  
  private boolean m_showLegend = true;  
  /**
   * When true, set by setSelectMoleculeTool, a click selects every transition of the nearest
   * sample instead of only the nearest peak.
   */
  private boolean m_selectWholeSample = false; 
  
  static {
    // Initialize all of the polygon shapes.
    
    triangle = new Polygon();
    // Apex at (0,-4) and base from (-2,0) to (2,0). After translating to (x, y+5) and scaling by
    // 1.7, the apex lands near y-1.8 and the base at y+5.
    triangle.addPoint( 0, -4);
    triangle.addPoint(-2, 0);
    triangle.addPoint( 2, 0);

    // Eleven points that start and end at the origin, spanning -3..3 horizontally and -4..3
    // vertically before scaling.
    star = new Polygon();
    star.addPoint( 0, 0);//center point
    star.addPoint( 2, 3);//bottom right
    star.addPoint( 1, 0);//right fork center
    star.addPoint( 3,-2);//right wing
    star.addPoint( 1,-2);//right fork upper
    star.addPoint( 0,-4);//top point
    star.addPoint(-1,-2);//left fork upper
    star.addPoint(-3,-2);//left wing
    star.addPoint(-1, 0);//left fork center
    star.addPoint(-2, 3);//bottom left
    star.addPoint( 0, 0);//center point
  }

  // One symbol per sample.
  class SpectralAttributes {
    /**
     * The field initializer runs before the constructor body, so each sample takes the counter's
     * current value before it advances: the first six samples get symbols 0 to 5, and the seventh
     * wraps back to 0.
     */
    int symbol = lastSymbolUsed;
    Color color;
    boolean displaySelectedComponents;
    boolean highlight;
    
    /**
     * New samples start black, with both display flags on, so a click on them triggers
     * activateSelectedTransition by default.
     */
    public SpectralAttributes() {
      lastSymbolUsed++;
      if (lastSymbolUsed >= 6) 
        lastSymbolUsed = 0;
      
      color = Color.black;
      displaySelectedComponents = true;
      highlight = true;
    }
  }
  
  /**
   * Static, so the symbol sequence continues across every Spectra window instead of restarting per
   * window.
   */
  static int lastSymbolUsed = 0;
  /**
   * Container to SpectralAttributes. The accessors below return -1, null or false, and the setters
   * do nothing, when a container has no entry here.
   */
  private HashMap m_sampleToSpectrumAttributes = new HashMap();
  
  /**
   * Constructor for Spectra. 
   */
  protected Spectra(String title) {
    // The window's own container wraps a new empty ChemicalSample; windowClosed later unregisters
    // from that container.
    super(null,new ChemSampSharedContainer(new ChemicalSample()), true, true, true, true);
    init();
  }

  /**
   * init must run before the window is used, because it builds the menu bar and tool palette and
   * sets the axis bounds.
   */
  public void init() {
    // Fetch the default page format on a separate thread.
    Thread t = new Thread(new Runnable() { 
      public void run() {
        // The default page is fetched on a background thread, so m_pf can still be null for a
        // short time after init returns.
        m_pf = PrinterJob.getPrinterJob().defaultPage();
      }
    });    
    t.start();    
    
    // Create the menubar.
    createMenuBar();
    
    // Create the tool pallette
    m_toolPallette = new SpectraToolPallette(this);
    
    // The tool palette gets a fixed size of 23 by 200 pixels.
    m_toolPallette.setSize(23,200);
    
    Border b1 = new BevelBorder(BevelBorder.RAISED);
    m_toolPallette.setBorder(b1);

    // Sets the X maximum to 3500 and marks the other bounds unset.
    resetToInitialAxisValues();        
  }

  public void createMenuBar() {
    m_menuBar = new SpectraMenuBar(this);
  }

  
  /**
   * Drops every sample whose ChemicalSample is not destroyed, then forgets all drawn peak
   * positions.
   */
  public void windowClosing(WindowEvent event) {
    m_log.trace("windowClosing --> Start");
    // Iterates over a copy, because dropChemicalSample removes entries from m_chemicalSamples
    // during the loop.
    Iterator it = new HashSet(m_chemicalSamples).iterator();
    try {
      while (it.hasNext()) {
        ChemSampSharedContainer chemSamp = (ChemSampSharedContainer) it.next();
        if (!chemSamp.getChemicalSample().isDestroyed())
          dropChemicalSample(chemSamp);
      }
    }
    catch (ConcurrentModificationException e) {
      // A ConcurrentModificationException only ends the loop and is logged, so m_transitionPoints
      // is still cleared.
      m_log.error(e);
    }

    m_transitionPoints.clear();
    
    m_log.trace("windowClosing --> End");
  }

  public void setSelectTool() {
    // Back to single-transition selection: a click marks only the nearest peak.
    m_selectWholeSample = false;
  }

  public void setSelectMoleculeTool() {
    m_selectWholeSample = true;
  }
      
  public void setSelectSimilarTool() {
  }

  public void setSelectGroupTool() {
  }    
  
  public void setPencilTool() {
  }    
  
  public void setRotateTool() {
  }
  
  public void setTranslateTool() {
  }
  
  public void setScaleTool() {
  }
  
    
  /**
   * Adds a ChemicalSample to the group of current objects in a Spectral Visualization.
   */
  public void addChemSampSharedContainer(ChemSampSharedContainer chemSampSharedContainer) {
    // Null and repeated containers are ignored. This keeps the listener registered once and stops
    // a repeat from taking another symbol from the shared counter.
    if (chemSampSharedContainer == null || m_chemicalSamples.contains(chemSampSharedContainer))
            return;             
      
    m_chemicalSamples.add(chemSampSharedContainer);
    chemSampSharedContainer.addChemSampSharedContainerListener(this);
    // Clears the cached bounds, so the next reads recompute them with the new sample present.
    resetToInitialAxisValues();
    m_sampleToSpectrumAttributes.put(chemSampSharedContainer, new SpectralAttributes());
  }

  /**
   * dropChemicalSample removes a chemical sample from the spectra visualization.
   * 
   * @param chemSampSharedContainer the chemical sample to be removed
   */
  public void dropChemicalSample(ChemSampSharedContainer chemSampSharedContainer) {
    // A null argument skips the removals but still reaches the empty-set check below.
    if (chemSampSharedContainer != null) {
      // removeFromChemicalSample is called first, while the sample is still in every collection;
      // it is empty in this class.
      removeFromChemicalSample(chemSampSharedContainer);
      m_chemicalSamples.remove(chemSampSharedContainer);
      m_selectedChemicalSamples.remove(chemSampSharedContainer);      
      m_selectedChemSampSharedContainerToSelectedTransitions.remove(chemSampSharedContainer);
      m_sampleToSpectrumAttributes.remove(chemSampSharedContainer);
      chemSampSharedContainer.removeChemSampSharedContainerListener(this);
      ChemicalSample chemicalSample=chemSampSharedContainer.getChemicalSample();
      if(chemicalSample!=null) {
        // Fires a table change on the sample, so its tables refresh after leaving this window.
        chemicalSample.fireAllTablesDataChanged();
      }
    }
    
    // Once the last sample is gone, the axes go back to their initial state.
    if (m_chemicalSamples.size() == 0)
      resetToInitialAxisValues();
    
  }

 /**
 * Get the chemical sample table for the sample.
 */
  public  SamplePart getSpectraSamplePart(ChemicalSample chemSamp) {
	  // Throws for any argument, so in this class selectAll, setHighlightForSample and every
	  // selected-transition getter or setter that reaches this call propagate the exception.
	  throw new CACheException("No default spectra table");
 
  }

  /***
   * Draws shapes centered on the point (x,y)
   * 
   * @param g
   * @param whichShape
   * @param x
   * @param y
   */
  private void drawShape(Graphics g, int whichShape, int x, int y) {
    // Draws at the default scale of 1.
    drawShape(g, whichShape, x, y, 1);
  }

  /****
   * Draws the shape centered on the point (x,y)
   * 
   * @param g
   * @param whichShape
   * @param x
   * @param y
   * @param scale
   */
  private void drawShape(Graphics g, int whichShape, int x, int y, int scale) {
    // The original transform is saved and restored at the end, because the triangle and star cases
    // translate and scale g.
    AffineTransform tx = ((Graphics2D) g).getTransform();
    // Corner of a box 8*scale wide centred on (x,y). For example, x=100, y=50, scale=1 gives a box
    // from 96 to 104 horizontally; the variable right holds the top edge, 46.
    int left = x-4*scale;
    int right = y-4*scale;
    int width = 8*scale;
    int height = 8*scale;

    // Symbol codes: 0 is a triangle, 1 an outlined square, 2 and 3 filled circles, 4 a filled
    // square and 5 a star. Any other value draws nothing, but the transform is still restored.
    switch (whichShape) {
      case 0 : // Triangle
        // The triangle is anchored 5 pixels below the point, so its scaled body sits roughly
        // centred on y.
        g.translate(x,y+5);
        ((Graphics2D)g).scale(1.7*scale, 1.7*scale);        
        g.fillPolygon(triangle);
        break;
      case 1 : // Square
        g.drawRect(left, right, width, height);
        break;
      case 2 : // Circle
        g.fillOval(left, right, width, height);
        break;
      case 3 :
        g.fillOval(left, right, width, height);
        break;
      case 4 : // Fat Square
        g.fillRect(left, right, width, height);
        break;
      case 5 : // Star
        g.translate(x,y);
        ((Graphics2D)g).scale(1.7*scale, 1.7*scale);
        g.fillPolygon(star);
        break;
    }
    
    ((Graphics2D) g).setTransform(tx);
  }

  /**
   * SpectraValues
   */
  public class SpectraValues {
    /**
     * Holds per-sample arrays; the outer index is the position of the sample in
     * chemicalSamplesInOrder.
     */
    boolean validPointsGroup[][] = null;
    double energyValuesGroup[][] = null, 
             transitionValuesGroup[][] = null, 
             lineWidthsGroup[][] = null;
    int whichChemicalSample = 0;
    /**
     * The totals start at opposite extremes, so the first real value replaces each of them.
     */
    double totalMaxEnergy = -Double.MAX_VALUE, 
             totalMinEnergy = Double.MAX_VALUE;
    double totalMaxTransition = -Double.MAX_VALUE, 
             totalMinTransition = Double.MAX_VALUE;
    boolean chemicalSampleIsSelected[] = null;
    ChemSampSharedContainer chemicalSamplesInOrder[] = null;
    String chemicalSampleNames[] = null;
    
    /**
     * Only the outer arrays are allocated here; each inner row stays null until filled.
     */
    public SpectraValues(int chemicalSampleCount) {
      validPointsGroup = new boolean[chemicalSampleCount][];
      energyValuesGroup= new double[chemicalSampleCount][];
      transitionValuesGroup= new double[chemicalSampleCount][];
      lineWidthsGroup= new double[chemicalSampleCount][];
      
      chemicalSampleIsSelected = new boolean[chemicalSampleCount]; 
      chemicalSamplesInOrder = new ChemSampSharedContainer[chemicalSampleCount]; 
      chemicalSampleNames = new String[m_chemicalSamples.size()]; 
    }
  }

  /**
   * xAxisLegend provides a String label for the x axis.
   */
  public String xAxisLegend() { return null; }

  /**
   * yAxisLegend provides a String label for the y axis.
   */
  public String yAxisLegend() { return null; }

  /**
   * Returns true if we want to flip the axes upside down so that left
   * is to the right and right is to the left.  False, otherwise.
   */
  public boolean upsideDown() { return true; }

  /**
   * Returns true if we want the y axis values converted to percent
   * false, otherwise.
   */
  public boolean convertToPercent() { return false; }

  /**
   * Called when the mouse has been clicked.
   */
  public void mouseClicked(MouseEvent event) {
    int x = event.getX(), y = event.getY();

    if (event.getClickCount() == 2) {
    }

    // Find the point, if any, that was clicked.
    int closestPoint = -1;
    float distance = Float.MAX_VALUE;
    ChemSampSharedContainer whichSample = null;
    // Find the closest spectral peak 

     for (Iterator it = m_transitionPoints.keySet().iterator(); it.hasNext(); ) {
      // Each value is an array of {x, y} pixel positions, one per transition; null entries are
      // skipped.
      ChemSampSharedContainer chemSamp = (ChemSampSharedContainer) it.next();
      float[][] transitionPoints = (float[][]) m_transitionPoints.get(chemSamp);

      for (int point = 0; point < transitionPoints.length; point++) {
        // Get the closest point in distance from the mouse click
        // to the peak transition point.
        if (transitionPoints[point] != null) {  
          float [] thisPoint = transitionPoints[point];
          float dist_x =  thisPoint[0] - x;
          float dist_y =  thisPoint[1] - y;
          // Straight-line pixel distance; for example, a peak at (110,50) and a click at (100,50)
          // give 10.
          float thisDistance = (float) Math.sqrt(dist_x*dist_x + dist_y*dist_y);
          // The strict comparison keeps the first point found when distances tie.
          if( thisDistance< distance) {
           closestPoint = point;
           distance = thisDistance;
           whichSample = chemSamp;
          }
        }          
      }
     }

    // A local copy, so a legend hit forces whole-sample selection without changing the current
    // tool.
    boolean selectWholeSample = m_selectWholeSample;
    // m_legendRects and m_chemicalSamplesInOrder share their index. A hit sets the distance to 0
    // so the threshold check below passes.
    for (int i=0; m_legendRects != null && i<m_legendRects.length; i++) {
      Rectangle r = m_legendRects[i];
      if (r.contains(x,y)) {
        distance = 0;
        whichSample = m_chemicalSamplesInOrder[i];
        selectWholeSample = true;
        break;
      }
    }
    
    // Clicks more than 20 pixels from every peak, and clicks when no peaks are drawn (the distance
    // stays at Float.MAX_VALUE), are ignored.
    if (distance > 20)
      return;

    // Now go select the transition.
    if (event.getClickCount() == 1) {
      boolean[] pointsAreSelected = null;
      
      // Reuses this sample's flag array if it has one; otherwise creates one sized to its drawn
      // points.
      pointsAreSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(whichSample);
      if (pointsAreSelected == null) {
        pointsAreSelected = new boolean[((float[][])m_transitionPoints.get(whichSample)).length];
        m_selectedChemSampSharedContainerToSelectedTransitions.put(whichSample, pointsAreSelected);
      }

      // Without Shift, a whole-sample pick first clears every other selection, then marks all of
      // this sample's transitions.
      if (selectWholeSample) {
        // Ok, care about shift key downs
        if (!event.isShiftDown())   
          // Deselect all other transitions if the user is not using SHIFT
          deselectAll();
        for (int i=0; i<pointsAreSelected.length; i++) {
          pointsAreSelected[i] = true;
        }
      }
      else {
        // Ok, care about shift key downs
        if (!event.isShiftDown()) {
          // Deselect all other transitions if the user is not using SHIFT
          deselectAll();    
          for (int i=0; i<pointsAreSelected.length; i++) {
            pointsAreSelected[i] = false;
          }
        }
        // Only the nearest peak found above is added. With Shift held, the earlier flags stay set.
        pointsAreSelected[closestPoint] = true;
      }
      m_selectedChemicalSamples.add(whichSample);
     
      if (m_selectedChemicalSamples.size() > 0) {
        // The activation hook runs only when the sample's highlight attribute is on, which is the
        // default.
        if ( highlightForSample(whichSample) ) 
          activateSelectedTransition(pointsAreSelected, whichSample.getChemicalSample());
      }
      
    }
    else if (event.getClickCount() == 2) {
      // User clicked on transition they want details on.
      showTransitionAttributes();
    }
  }

  public void showTransitionAttributes() {
  }
  
  public void showAxisAttributes() {
  }  

  /**
  * Called when the mouse has been pressed.
  */
  public void mousePressed(MouseEvent event) {}

  /**
  * Called when the mouse has been released.
  */
  public void mouseReleased(MouseEvent event) {}

  /**
  * Called when the mouse has entered the area of the component.
  */
  public void mouseEntered(MouseEvent event) {}

  /**
  * Called when the mouse has exited from the area of the component.
  */
  public void mouseExited(MouseEvent event) {}

  /**
   * Legend hit areas, parallel to m_chemicalSamplesInOrder; mouseClicked tolerates a null array.
   */
  private Rectangle [] m_legendRects = null;
  private ChemSampSharedContainer [] m_chemicalSamplesInOrder = null;
  private  PageFormat m_pf;

  private double maxY = -Double.MAX_VALUE;

  /**
   * Both start on and are flipped by toggleShowForbidden and toggleShowAllowed.
   */
  private boolean m_showForbidden = true, 
                  m_showAllowed = true;

  // SubClasses override!
  protected double getYValue(double x,
                              boolean[] validPoints,
                              double[] energyValues,
                              double[] transitionValues,
                              double[] lineWidths
                              ) {
    // Returns 0 for every x in this class.
    return 0;
  }

  protected double computeAllGaussians(double x, 
  boolean[] validPoints,
  double[] energyValues,
  double[] transitionValues,
  double[] lineWidths) {
  // Sums one Gaussian per valid transition at x; validPoints must be at least as long as
  // energyValues.
  double totalY = 0;
  for (int transition = 0; transition < energyValues.length; transition++) {
    if (validPoints[transition]) {
      totalY += computeGaussian(transition, x,
                         validPoints,
                         energyValues,
                         transitionValues,
                         lineWidths);
    }
  }
  return totalY;
  }
  
  protected  double computeAllSelectedGaussians(double x, 
                                             boolean[] validPoints,
                                             double[] energyValues,
                                             double[] transitionValues,
                                             double[] lineWidths, 
                                             boolean[] selected) {
    double totalY = 0;
    // Any null input yields 0 instead of throwing.
    if (energyValues == null || validPoints == null || selected == null)
      return totalY;

    for (int transition = 0; transition < energyValues.length; transition++) {
      // A transition counts only when it is both valid and selected.
      if (validPoints[transition] && selected[transition]) {
        totalY += computeGaussian(transition, x,
                           validPoints,
                           energyValues,
                           transitionValues,
                           lineWidths);
      }
    }
    return totalY;
  }                                     

  protected  double computeGaussian(int transition, double x,
                                 boolean[] validPoints,
                                 double[] energyValues,
                                 double[] transitionValues,
                                 double[] lineWidths) {
    // A stored width of exactly 0 is replaced by defaultTransitionWidth, 100 here.
    double transitionWidth = lineWidths[transition];
    if (transitionWidth == 0)
      transitionWidth = defaultTransitionWidth();
    // Evaluated with the transition's energy as the centre, its transition value and its width.
    return Cmu.gaussianWidth(x,
                              energyValues[transition],
                              transitionValues[transition],
                              transitionWidth);         
  }
  protected double convertX(double rawXValue) {
    // Identity in this class, so wavenumbers are read and written unchanged.
    return rawXValue;
  }

  protected double optimalXTickDivisor() {
    return 500.0;
  }

  protected double optimalYTickDivisor() {
    return  2500f;
  }

  protected boolean isVibrational() {
    return false;
  }

  public String waveTitle() {
    return ResourceManager.getResource("WAVENUMBER_BORDER");
  }

  public String waveUnits() {
    return ResourceManager.getResource("CM-1");    
  }
  
  /**
   * Used wherever a transition has no usable lineWidth value, and to detect unchanged widths in
   * the setters.
   */
  public double defaultTransitionWidth() {
    return 100.0;
  }

  public boolean hasMultipleTransitionsSelected() {
    // Returns false unless exactly one sample is selected, then returns true on finding a second
    // set flag. For example, the flags {false,true,true} return true at index 2.
    if (firstSelectedChemicalSample() == null)
      return false;
    
    boolean alreadyFoundOne = false;
    for (Iterator it = m_selectedChemicalSamples.iterator(); it.hasNext(); ) {
      ChemSampSharedContainer cs = (ChemSampSharedContainer) it.next();
      boolean[] pointIsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(cs);
      for (int i=0; i<pointIsSelected.length; i++) {
        if (pointIsSelected[i]) {
          if (alreadyFoundOne)
            return true;
          alreadyFoundOne = true;
        }    
      }
    }
    return false;
  }
    
  /**
   * Marks every transition of every sample and adds each sample to the selection, notifying the
   * hook for highlighted samples. Missing flag arrays are sized through getSpectraSamplePart.
   */
  public void selectAll() {
    for (Iterator it = m_chemicalSamples.iterator(); it.hasNext(); ) {
      // Creates the selection flags for samples that have none yet, one per row of the sample's
      // spectra table.
      ChemSampSharedContainer whichSample = (ChemSampSharedContainer) it.next();
      boolean[] pointsAreSelected = null;
      
      pointsAreSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(whichSample);
      if (pointsAreSelected == null) {
        pointsAreSelected = new boolean[getSpectraSamplePart(whichSample.getChemicalSample()).size()];
        m_selectedChemSampSharedContainerToSelectedTransitions.put(whichSample, pointsAreSelected);
      }
      for (int i=0; i<pointsAreSelected.length; i++) {
        pointsAreSelected[i] = true;
      }
      m_selectedChemicalSamples.add(whichSample);
     
      if ( highlightForSample(whichSample) ) 
        activateSelectedTransition(pointsAreSelected, whichSample.getChemicalSample());
        
    }
  }  
  
  /**
   * Clears the flags in place and keeps the arrays, so a later click or selectAll reuses them; no
   * activation hook is called.
   */
  public void deselectAll() {
    for (Iterator it = m_chemicalSamples.iterator(); it.hasNext(); ) {
      ChemSampSharedContainer whichSample = (ChemSampSharedContainer) it.next();
      boolean[] pointsAreSelected = null;
      
      pointsAreSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(whichSample);
      if (pointsAreSelected != null)
        for (int i=0; i<pointsAreSelected.length; i++) {
          pointsAreSelected[i] = false;
        }
    }
    m_selectedChemicalSamples.clear();
  }  
  
  public void deleteSelected() {
    // Iterate over a copy, since dropChemicalSample removes from the selection.
    for (Iterator it = new HashSet(m_selectedChemicalSamples).iterator(); it.hasNext(); ) {
      // Each selected sample is removed through dropChemicalSample, so every map and set loses it
      // too.
      ChemSampSharedContainer whichSample = (ChemSampSharedContainer) it.next();
      dropChemicalSample(whichSample);
    }
  }  
  
  /**
   * -1 means the container has no attributes in this window.
   */
  public int symbolForSample(ChemSampSharedContainer samp) {
    SpectralAttributes att = (SpectralAttributes)m_sampleToSpectrumAttributes.get(samp);
    if (att == null)
      return -1;
    return att.symbol;
  }
  
  /**
   * The new symbol is stored as is; no range check is made against the six codes drawShape knows.
   */
  public void setSymbolForSample(ChemSampSharedContainer samp, int symbol) {
    SpectralAttributes att = (SpectralAttributes)m_sampleToSpectrumAttributes.get(samp);
    if (att == null)
      return;
    att.symbol = symbol;
  } 
  
  public Color colorForSample(ChemSampSharedContainer samp) {
    SpectralAttributes att = (SpectralAttributes)m_sampleToSpectrumAttributes.get(samp);
    if (att == null)
      return null;
    return att.color;
  }
  
  public void setColorForSample(ChemSampSharedContainer samp, Color color) {
    SpectralAttributes att = (SpectralAttributes)m_sampleToSpectrumAttributes.get(samp);
    if (att == null)
      return;
    att.color = color;
  } 
  
  public boolean displaySelectedForSample(ChemSampSharedContainer samp) {
    SpectralAttributes att = (SpectralAttributes)m_sampleToSpectrumAttributes.get(samp);
    if (att == null)
      return false;
    return att.displaySelectedComponents;
  }
  
  public void setDisplaySelectedForSample(ChemSampSharedContainer samp, boolean displaySelected) {
    SpectralAttributes att = (SpectralAttributes)m_sampleToSpectrumAttributes.get(samp);
    if (att == null)
      return;
    att.displaySelectedComponents = displaySelected;
  } 
  
  /**
   * Returns false for unknown containers, so mouseClicked skips the activation hook for them.
   */
  public boolean highlightForSample(ChemSampSharedContainer samp) {
    SpectralAttributes att = (SpectralAttributes)m_sampleToSpectrumAttributes.get(samp);
    if (att == null)
      return false;
    return att.highlight;
  }
  
  /**
   * With highlight on, the stored selection (created if missing) is passed to the hook. With it
   * off, a fresh all-false array is passed, so the hook sees nothing selected while the stored
   * flags are kept.
   */
  public void setHighlightForSample(ChemSampSharedContainer samp, boolean highlight) {
    SpectralAttributes att = (SpectralAttributes)m_sampleToSpectrumAttributes.get(samp);
    if (att == null) return;
    
    att.highlight = highlight;
    
    boolean[] pointsAreSelected = null;
    if (highlight) {
      pointsAreSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(samp);
      if (pointsAreSelected == null) {
        pointsAreSelected = new boolean[getSpectraSamplePart(samp.getChemicalSample()).size()];
        m_selectedChemSampSharedContainerToSelectedTransitions.put(samp, pointsAreSelected);
      }
    }
    else {
      // This array is not stored, so turning highlight back on restores the earlier selection.
      pointsAreSelected = new boolean[getSpectraSamplePart(samp.getChemicalSample()).size()];
    }
    
    activateSelectedTransition(pointsAreSelected, samp.getChemicalSample());        
    
  }
  

  public void componentAdded(ContainerEvent event) {}
  public void componentRemoved(ContainerEvent event) {}


  /**
   * Unregisters only from the window's own container; samples added later are dropped in
   * windowClosing.
   */
  public void windowClosed(WindowEvent event) {
    getChemSampSharedContainer().removeChemSampSharedContainerListener(this);
  }
  
  
  @Override
  public void sampleChanged(ChemSampModifiedEvent event) {
      // Only close events matter here: the closed sample is dropped, and this window is removed
      // from its listeners.
      if(event instanceof ChemicalSampleClosedEvent) {
      dropChemicalSample((ChemSampSharedContainer)event.getSource());
      ((ChemSampSharedContainer)event.getSource()).removeChemSampSharedContainerListener(this);
    }   
    
  }

  public void removeFromChemicalSample(ChemSampSharedContainer chemSamp) {}

  public ChemSampSharedContainer firstSelectedChemSampSharedContainer() {
    // Null unless exactly one sample is selected; the other single-selection methods depend on
    // this.
    if (m_selectedChemicalSamples.size() != 1)
      return null;
    
    return (ChemSampSharedContainer)m_selectedChemicalSamples.iterator().next();
  }

  public ChemicalSample firstSelectedChemicalSample() {
    ChemSampSharedContainer container = firstSelectedChemSampSharedContainer();
    if (container == null)
      return null;
    return container.getChemicalSample();
  }

  public int firstSelectedTransition() {
    // Returns the lowest index whose flag is set, or -1 if none is set; for example,
    // {false,true,true} gives 1.
    if (m_selectedChemicalSamples.size() == 0)
      return -1;

    int selectedTransition = -1;
    boolean [] pointIsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(firstSelectedChemSampSharedContainer());
    for (int i = 0; i < pointIsSelected.length; i++) {
      if (pointIsSelected[i]) {
        selectedTransition = i;
        break;
      }
    }

    return selectedTransition;
  }

  /**
   * Reads the "Energy" value of the single selected transition and passes it through convertX.
   * Returns 0 when there is no single selected sample, no selected transition or no sample part.
   */
  public double selectedTransitionWavenumber() {
    if (firstSelectedChemicalSample() != null) {
      int selectedTransition = firstSelectedTransition();
      if (selectedTransition == -1)
        return 0.0f;

      SamplePart spectraSamplePart = getSpectraSamplePart(firstSelectedChemicalSample());
      if (spectraSamplePart == null)
        return 0.0f;
      
      DoubleProperty energyProperty = (DoubleProperty) spectraSamplePart.getProperty("Energy");
      Double energyDouble = energyProperty.getAsDouble(selectedTransition);
      
      double energy = convertX(energyDouble);
      
      return energy;
    }
    else
      return 0.0f;
  }

  /**
   * Uses the stored lineWidth when the property exists and the row is valid; otherwise returns the
   * default of 100.
   */
  public double selectedTransitionWidth() {
    if (firstSelectedChemicalSample() != null) {
      int selectedTransition = firstSelectedTransition();
      if (selectedTransition == -1)
        return 0.0f;

      SamplePart spectraSamplePart = getSpectraSamplePart(firstSelectedChemicalSample());
      if (spectraSamplePart == null)
        return 0.0f;

      DoubleProperty lineWidthProperty = (DoubleProperty) spectraSamplePart.getProperty("lineWidth");
      if (lineWidthProperty != null 
          && lineWidthProperty.isValid(selectedTransition) ) {
        Double lineWidthDouble = lineWidthProperty.getAsDouble(selectedTransition);
        return lineWidthDouble.doubleValue();
      }
      else
        return defaultTransitionWidth();
    }
    else
      return 0.0f;
  }

  /**
   * Averages over every selected transition in every selected sample, each using its own lineWidth
   * or the default. For example, 80 and a default 100 give 90; a null sample part returns 0 at
   * once.
   */
  public double averageSelectedTransitionWidth() {

    int selectedCount = 0;
    double total = 0.0;
    
    
    for (Iterator it = m_selectedChemicalSamples.iterator(); it.hasNext(); ) {
      ChemSampSharedContainer cs = (ChemSampSharedContainer) it.next();
      boolean[] pointIsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(cs);
      for (int i=0; i<pointIsSelected.length; i++) { 
        if (pointIsSelected[i]) {
          selectedCount++;

          SamplePart spectraSamplePart = getSpectraSamplePart(cs.getChemicalSample());
          if (spectraSamplePart == null)
            return 0.0f;

          DoubleProperty lineWidthProperty = (DoubleProperty) spectraSamplePart.getProperty("lineWidth");
          if (lineWidthProperty != null 
              && lineWidthProperty.isValid(i) ) {
            Double lineWidthDouble = lineWidthProperty.getAsDouble(i);
            total += lineWidthDouble.doubleValue();
          }
          else         
            total += defaultTransitionWidth();
        }    
      }
    }
    
    return total/selectedCount;
  }

  /**
   * For non-vibrational spectra, the area is the dipole squared times the raw energy times
   * 108.8583. For example, a dipole of 0.5 at 20000 gives 0.25*20000*108.8583 = 544291.5;
   * vibrational spectra return the dipole unchanged.
   */
  public double selectedTransitionArea() {
    if (firstSelectedChemicalSample() != null) {
      int selectedTransition = firstSelectedTransition();
      if (selectedTransition == -1)
        return 0.0f;

      SamplePart spectraSamplePart = getSpectraSamplePart(firstSelectedChemicalSample());
      if (spectraSamplePart == null)
        return 0.0f;

      DoubleProperty transitionDipoleProperty = (DoubleProperty) spectraSamplePart.getProperty("transitionDipole");
      Double transitionDipoleDouble = transitionDipoleProperty.getAsDouble(selectedTransition);
      double transitionDipole = transitionDipoleDouble.doubleValue();
      
      if (!isVibrational() ) {
        DoubleProperty energyProperty = (DoubleProperty) spectraSamplePart.getProperty("Energy");
        Double energyDouble = energyProperty.getAsDouble(selectedTransition);
        double wavenum = energyDouble.doubleValue();
        
        double area = transitionDipole; 
        area = area * area * (wavenum * 108.8583);      
        transitionDipole = area;
      }
      return transitionDipole;
    }
    else
      return 0.0f;
  }

  /**
   * Writes convertX(wavenumber) into the selected row's "Energy" value, using the same conversion
   * as the getter.
   */
  public void setSelectedTransitionWavenumber( double wavenumber ) {
    if (firstSelectedChemicalSample() != null) {      
      int selectedTransition = firstSelectedTransition();
      if (selectedTransition == -1)
        return;
      
      SamplePart spectraSamplePart = getSpectraSamplePart(firstSelectedChemicalSample());
      if (spectraSamplePart == null)
        return;

      DoubleProperty energyProperty = (DoubleProperty) spectraSamplePart.getProperty("Energy");
      double [] newValue = { convertX(wavenumber) };
      energyProperty.setDoubleValue(selectedTransition, newValue);
    }
    
  }

  public void setSelectedTransitionWidth( double width ) {
    if (firstSelectedChemicalSample() != null) {               
      int selectedTransition = firstSelectedTransition();
      if (selectedTransition == -1)
        return;

      SamplePart spectraSamplePart = getSpectraSamplePart(firstSelectedChemicalSample());
      if (spectraSamplePart == null)
        return;

      DoubleProperty lineWidthProperty = (DoubleProperty) spectraSamplePart.getProperty("lineWidth");
      // When the width equals the default and no explicit value exists, nothing is written, so the
      // row keeps falling back to the default. Otherwise getOrMakeProperty creates the column if
      // needed.
      if (width == defaultTransitionWidth() &&
          (lineWidthProperty == null || !lineWidthProperty.isValid(selectedTransition) )) {
        // The user tried to change the lineWidth to the default.  That value is
        // the value we use unless we have previously set it to something else.
        // Since we have not set it to something else before, leave it.
      }
      else {
        lineWidthProperty = (DoubleProperty) spectraSamplePart.getOrMakeProperty("lineWidth");
        double [] newValue = { width };
        lineWidthProperty.setDoubleValue(selectedTransition, newValue);
      }
    }
    
  }

  /**
   * Applies the same default-width rule to each selected transition of every selected sample. A
   * null sample part returns at once, leaving the remaining transitions unchanged.
   */
  public void setSelectedTransitionWidthOnAllSelectedTransitions( double width ) {
    for (Iterator it = m_selectedChemicalSamples.iterator(); it.hasNext(); ) {
      ChemSampSharedContainer cs = (ChemSampSharedContainer) it.next();
      boolean[] pointIsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(cs);
      for (int i=0; i<pointIsSelected.length; i++) { 
        if (pointIsSelected[i]) {
      SamplePart spectraSamplePart = getSpectraSamplePart(cs.getChemicalSample());
      if (spectraSamplePart == null)
        return;

      DoubleProperty lineWidthProperty = (DoubleProperty) spectraSamplePart.getProperty("lineWidth");
      if (width == defaultTransitionWidth() &&
          (lineWidthProperty == null || !lineWidthProperty.isValid(i) )) {
        // The user tried to change the lineWidth to the default.  That value is
        // the value we use unless we have previously set it to something else.
        // Since we have not set it to something else before, leave it.
      }
      else {
        lineWidthProperty = (DoubleProperty) spectraSamplePart.getOrMakeProperty("lineWidth");
        double [] newValue = { width };
        lineWidthProperty.setDoubleValue(i, newValue);
      }
        }
      }
    }    
  }
  
  /**
   * Reverses selectedTransitionArea: for non-vibrational spectra, it stores
   * sqrt(area/(energy*108.8583)). For example, 544291.5 at energy 20000 stores 0.5; vibrational
   * spectra store the area as given.
   */
  public void setSelectedTransitionArea( double area ) {
    if (firstSelectedChemicalSample() != null) {               
      int selectedTransition = firstSelectedTransition();
      if (selectedTransition == -1)
        return;

      SamplePart spectraSamplePart = getSpectraSamplePart(firstSelectedChemicalSample());
      if (spectraSamplePart == null)
        return;      

      DoubleProperty dipoleProperty = (DoubleProperty) spectraSamplePart.getProperty("transitionDipole");
      double [] newValue = { area };
      
      if (!isVibrational()) {            
        DoubleProperty energyProperty = (DoubleProperty) spectraSamplePart.getProperty("Energy");
        Double energyDouble = energyProperty.getAsDouble(selectedTransition);
        double wavenum = energyDouble.doubleValue();
        
        area = area / (wavenum * 108.8583);
        area = Math.sqrt(area);
        newValue[0] = area;
      }
      dipoleProperty.setDoubleValue(selectedTransition, newValue);
    }
    
  }

@Override
public boolean isOpenOnChemSamp(ChemicalSample sample) {
	// Always reports the window as not open on any sample.
	return false;
}

/**
 * The X maximum is fixed at 3500 rather than marked unset, so currentXMaximum returns 3500 and not
 * m_maxX until setXMaxAndMin changes it.
 */
public void resetToInitialAxisValues() {        	
  currentXMinimum = Double.POSITIVE_INFINITY;
  currentXMaximum = 3500.0;
  currentYMinimum = Double.POSITIVE_INFINITY;
  currentYMaximum = Double.POSITIVE_INFINITY;
}

public double currentXMinimum() {
  // For a non-negative data minimum, the bound is 0. Otherwise it steps down from 0 in 500s until
  // at or below m_minX, then one step more; for example, m_minX=-730 goes 0, -500, -1000, then
  // -1500.
  if (currentXMinimum == Double.POSITIVE_INFINITY)
    if (m_minX >= 0.0)
      currentXMinimum = 0.0d;
    else {
      currentXMinimum = 0.0d;
      while (currentXMinimum > m_minX)
        currentXMinimum -= 500.0;
      currentXMinimum -= 500.0;
    }
    
  return currentXMinimum;
}

public double currentXMaximum() {
  // Falls back to the data maximum only while the bound is unset.
  if (currentXMaximum == Double.POSITIVE_INFINITY)
    currentXMaximum = m_maxX;
  return currentXMaximum;
}

public double currentYMinimum() {
  // In percent mode the Y range is 0 to 100; otherwise it uses the data extents. Each bound is
  // stored on first read.
  if (currentYMinimum == Double.POSITIVE_INFINITY)
    if (convertToPercent())
      currentYMinimum = 0.0;
    else
      currentYMinimum = m_minY;
  
  return currentYMinimum;
}

public double currentYMaximum() {
  if (currentYMaximum == Double.POSITIVE_INFINITY)
    if (convertToPercent())
      currentYMaximum = 100.0;
    else
      currentYMaximum = m_maxY;
  
  return currentYMaximum;
}

  /**
   * Stores both bounds directly, so passing positive infinity makes the getter recompute that
   * bound on its next call.
   */
  public void setXMaxAndMin(double min, double max) {    
    currentXMinimum = min;
    currentXMaximum = max;
	}   
     
	public void setYMaxAndMin(double min, double max) {
		currentYMinimum = min;
		currentYMaximum = max;
	}  
  
  public void toggleShowLegend() {
    // Flips the legend flag; isShowingLegend reports it.
    m_showLegend = !m_showLegend;
  }
  
  public boolean isShowingLegend() {
    return m_showLegend;
  }  

  /**
   * Hook called by mouseClicked, selectAll and setHighlightForSample with a sample's flag array;
   * empty in this class.
   */
  protected void activateSelectedTransition(boolean [] pointIsSelected, final ChemicalSample chemSamp) {
  }

  public void toggleShowForbidden() {
    m_showForbidden = !m_showForbidden;
  }
    
  public void toggleShowAllowed() {
    m_showAllowed = !m_showAllowed;
  } 
  
  public boolean showForbidden() {
    return m_showForbidden;
  }
    
  public boolean showAllowed() {
    return m_showAllowed;
  } 
  
  
}
