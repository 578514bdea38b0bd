package com.welvitix.workspace;

import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.dataio.SIMMap;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.util.GLArrayDataServer;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.PrintfFormat;
import com.welvitix.chemicalsample.CalculationHistory;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.StringProperty;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.WindowView;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.procedure.WELVITIXMapMovieType;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.map3d.Map3DAxisControl;
import com.welvitix.workspace.map3d.Map3DView;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * State is split between the wrapped map, which owns frames, variables, dependents and the
 * chemical sample, and per-processor view state: the current position, the pending input flags,
 * the color choice, the last minima search and the axis scale and translate values written by
 * generateGraphPoints.
 */
public class MapProcessor {
	private static Logger m_log = LogManager.getLogger(MapProcessor.class);
	/**
	 * Every frame, variable list, dependent list and the chemical sample are reached through this
	 * map; only the constructors assign it.
	 */
	private IMap map;
	/**
	 * Set from the given container or from the WELVITIX map; it stays null when the IMap
	 * constructor receives any other map type.
	 */
	private ChemSampSharedContainer chemSampContainer;
	/**
	 * Checks only that the lower-cased path ends in ".map"; the file-and-container constructor
	 * applies its own suffix test, so the two decisions are made independently.
	 */
	public boolean canRead(String path) {
		String lowerCasePath = path.toLowerCase();
		return lowerCasePath.endsWith(".map");
	}

	/**
	 * Current tick index per independent variable, in map order; null until a position is first
	 * set. updateChemicalSampleForMapPosition stores the caller's array itself, so later writes to
	 * that array change the position held here.
	 */
	private int[] m_independentVariablePositions = null;

	/**
	 * Window coordinates of the latest click, -1 until mouseClicked runs.
	 */
	private int m_lastClickX = -1;
	private int m_lastClickY = -1;
	/**
	 * Pending-input flags: mouseClicked and the move methods set them, processKeyMoves clears the
	 * move flags it acts on, and clearMouseClickToProcess clears the click flag.
	 */
	private boolean m_needsToProcessMouseClick = false;
	private boolean m_needsMoveDown = false;
	private boolean m_needsMoveUp = false;
	private boolean m_needsMoveLeft = false;
	private boolean m_needsMoveRight = false;

	/**
	 * Marks a window axis with no variable; the name lookups also return this value, -1, when
	 * nothing matches.
	 */
	public static final int CONSTANT_AXIS = -1;
	/**
	 * Multiplier on the loop counters in generateGraphPoints; with the value 1 the stored tick
	 * positions equal the counters.
	 */
	public static final int GLOBAL_AXIS_COUNT = 1;
	
	/**
	 * Index into the graphable dependents used for vertex colors and texture coordinates; a
	 * negative value leaves those buffers unfilled, and the default 0 uses the first graphable
	 * dependent.
	 */
	private int m_colorBy = 0;
	/**
	 * Result of the most recent findMinima call, sorted by value unless the map is a list of
	 * minima.
	 */
	private Vector<int[]> m_minima = null;
	/**
	 * Position of the lowest local minimum found by findMinima, copied into the current position
	 * by calculateIndependentVariableMinima.
	 */
	private int[] m_absoluteMinimaAxisPosition = null;
	public MapProcessor(File file, ChemSampSharedContainer container) throws Exception {
		
		IMap smap = null;
		// Files with a MAP-compatible suffix are read as WELVITIX maps, and anything else as SIM
		// maps. This constructor does not compute a start position, so possiblyReadFrames has to
		// follow.
		if (CACheFileType.endsWithMAPCompatibleSuffix(file.getPath().toLowerCase())) {
			smap = new WELVITIXMap(file, container);
			
		}
		else {
			smap = new SIMMap(file, container);
			
		}
		
		this.chemSampContainer=container;
		this.map = smap;
		
	}

	/**
	 * Reads the file only as a WELVITIX map with no container, then takes the container the map
	 * reports; no position is set here either.
	 */
	public MapProcessor(File file) throws Exception {
	
		WELVITIXMap smap = new WELVITIXMap(file,null);
		
		this.chemSampContainer=smap.getChemSampSharedContainer();
		this.map = smap;
	}
	
	/**
	 * Builds a WELVITIX map for the given container and movie type; like the file constructors it
	 * leaves the position unset.
	 */
	public MapProcessor(ChemSampSharedContainer container, WELVITIXMapMovieType movieType) {
		WELVITIXMap smap = new WELVITIXMap(container,movieType);
		this.chemSampContainer=smap.getChemSampSharedContainer();
		this.map = smap;
	}
	
	/**
	 * Unlike the other constructors this one sets mdMeMap and the start position at once, so the
	 * map passed in must already hold its frames; no window is attached yet, so only the chemical
	 * sample is moved to the start frame.
	 */
	public MapProcessor(IMap map) {
		this.map = map;
		if (map instanceof WELVITIXMap) {
			this.chemSampContainer= ((WELVITIXMap)map).getChemSampSharedContainer();
		}
		this.mdMeMap= map.getSource().isMDMap();
		calculateIndependentVariableMinima();
	}

		
	/**
	 * True when the map source reports an MD map; such maps start at position zero and
	 * calculateIndependentVariableMinima skips the minima search for them.
	 */
	private boolean mdMeMap=false;
	/**
	 * For non-MD maps all frames are read and the map is closed before the start position is
	 * computed; for MD maps nothing is read here and the map is left open.
	 */
	public void possiblyReadFrames() throws IOException {
		
		mdMeMap= map.getSource().isMDMap();
		if (!mdMeMap) {
			map.readFrames();
			map.close();
		}
		calculateIndependentVariableMinima();
	}
	
	/**
	 * Sizes the position array to the independent count, then fills it with zeros for MD maps or
	 * with the lowest minimum from findMinima(0) otherwise; findMinima hands that 0 to
	 * valueAtPosition, which reads frame element 0 directly.
	 */
	private void calculateIndependentVariableMinima() {
		
		m_independentVariablePositions = new int[map.getMapIndependentVariables().size()];
		if (mdMeMap) {
			for (int i=0; i<m_independentVariablePositions.length; i++) {
				m_independentVariablePositions[i] = 0;
			}
		}
		else {
			// Start at the absolute minimum of the first dependent.
			findMinima(0);
			
			for (int i=0; i<m_independentVariablePositions.length; i++) {
				m_independentVariablePositions[i] = m_absoluteMinimaAxisPosition[i];
			}
		}
		// The array passed here is the field itself, so the change check in
		// updateChemicalSampleForMapPosition finds no difference and never asks the window to
		// regenerate; the call only moves the sample to the start frame and updates a window if
		// one is set.
		updateChemicalSampleForMapPosition(m_independentVariablePositions, false);
	}
	
	/**
	 * Return the minimum and maximum values of the energy dependent for the
	 * whole map.
	 */
	
	private HashMap<Integer,double[]> m_computedMaxAndMin = new HashMap<Integer,double[]>();
	
	/**
	 * Results are cached per map dependent index and nothing here clears the cache, so frames
	 * added after the first call do not change the answer; the cached array itself is returned, so
	 * a caller that writes into it changes later results. With no frames the result is {0, 0}.
	 * Each frame contributes the element at the dependent's offset, and the smallest and largest
	 * are kept: values 3, -2 and 7 give {-2, 7}.
	 */
	public double[] getDependentMinAndMax(int mapDependentIndex) {
		
		Integer integerDependentNumber = mapDependentIndex;
		
		if (m_computedMaxAndMin.containsKey(integerDependentNumber)) {
			return m_computedMaxAndMin.get(integerDependentNumber);
		}
		
		double min = 0;
		double max = 0;
		boolean firstValue = true;
		
		// The offset locates this dependent's data inside a frame and is the same for every frame.
		int elementFrameOffset = map.getOffsetToElement(mapDependentIndex);
		for (int i=0; i<map.getNumberOfFrames(); i++) {
			MapFrame frame = map.getFrame(i);
			MapDependent dependent = map.getMapDependents().get(mapDependentIndex);
			for (int dependentNumber=0; dependentNumber < dependent.getDependentCount(); dependentNumber++) {
				for (int vectorPosition=0; vectorPosition<dependent.getVecLen(); vectorPosition++) {
					
					double value = frame.valueAt(elementFrameOffset);
					// The first value read sets both bounds.
					if (firstValue) {
						min = value;
						max = value;
						firstValue = false;
					}
					
					if (value < min) {
						min = value;
					}
					if (value > max) {
						max = value;
					}
				}
			}
		}
		double[] returned = new double[2];
		returned[0] = min;
		returned[1] = max;
		m_computedMaxAndMin.put(integerDependentNumber,returned);
		return returned;
	}
	
	
	/**
	 * Return the minimum and maximum values of the independent or dependent 
	 * variable in the whole map.
	 */
	
	public double[] getVariableMinAndMax(int mapVariableIndex) {
		// Takes an index in the space of independents followed by all map dependents. Negative
		// indices give {0, 0}, an independent gives its beginning and ending values, and a
		// dependent index is shifted down by the independent count, so with two independents index
		// 3 asks for map dependent 1.
		double[] minAndMax = new double[2];
		
		if (mapVariableIndex < 0)
			return minAndMax;
		if (mapVariableIndex >= map.getMapIndependentVariables().size()) {
			return getDependentMinAndMax(mapVariableIndex-map.getMapIndependentVariables().size());
		}
		MapIndependentVariable independentVariable = map.getMapIndependentVariables().get(mapVariableIndex);
		minAndMax[0] = independentVariable.getBeginningValue();
		minAndMax[1] = independentVariable.getEndingValue();
		
		return minAndMax;
	}

	/**
	 * Return the number of steps an axis has.
	 */
	
	public int getNumberOfStepsOnAxis(int mapVariableIndex) {
		// Vector.get throws for an index outside the list, so the zero return only covers a null
		// entry stored in it.
		MapIndependentVariable independentVariable = map.getMapIndependentVariables().get(mapVariableIndex);
		if (independentVariable == null) {
			return 0;
		}
		else {
			return independentVariable.getTickCount();
		}
	}

	/**
	 * Draws the text in opaque red, centred horizontally on the image using the string bounds'
	 * centre as offset, and vertically at y minus half the image height adjusted by that centre;
	 * returns the text width in pixels. Example: image width 256 and bounds centre x 40 put the
	 * text at x = 88.
	 */
	int renderText (
					final String text,
					final BufferedImage image,
					final Graphics2D gImg,
					final int x,
					final int y )
	{
		FontMetrics fontMetrics = gImg.getFontMetrics();
		Rectangle2D rectangle = fontMetrics.getStringBounds(text,gImg);
		double midX=(int)rectangle.getCenterX();
		double midY=(int)rectangle.getCenterY();
		int width = image.getWidth();
		int height = image.getHeight();
		// draw the text into your texture, with transparent or colored background etc.
		gImg.setColor(new Color(255,0,0,255));           // model the font colour
		gImg.drawString(text, (int)(width/2-midX),(int)(y-height/2-midY));
	
		return (int)rectangle.getWidth();
	}

	/**
	 * Describes a text label held as an OpenGL texture; textureName stays -1 until assigned, and
	 * clearLabels deletes the texture it names.
	 */
	public class StringTexture{
		public String text; // the string
		public int textWidth = -1; // the width in pixels, power of two
		public int textureName = -1; // the texture name in OpenGL

		// extra info, if you want it...
		public float width, height;
		public int imageWidth, imageHeight;
		Rectangle2D textRect;
	};

	/**
	 * Scale factors and translations per graph axis, written only by the two-axis branch of
	 * generateGraphPoints; every other case keeps the values set last, starting from 1 and 0.
	 */
	float xAxisScaleFactor = 1.0f;
	float yAxisScaleFactor = 1.0f;
	float zAxisScaleFactor = 1.0f;

	float xAxisTranslate=0;
	float yAxisTranslate=0;
	float zAxisTranslate=0;
	
	/**
	 * Check to see whether the map is 3D.
	 */

	public boolean is3D(int[] windowAxesUsed) {
		// Counts every assigned slot, dependent ones included, so {0, 1, 2} with two independents
		// counts as 3D because all three axes hold a variable; countAxes counts only independents
		// and would give 2 for the same array.
		int numberOfVariables = 0;
		for (int i=0; i<windowAxesUsed.length; i++) {
			if (windowAxesUsed[i] >= 0) {
				numberOfVariables++;
			}
		}
		return numberOfVariables >= 3;
	}

	/**
	 * Make a set of continuous (RGBA) color values.
	 */

	private float[] getContinuousColor(float value) {
		// Maps a value expected in 0 to 1 to an opaque color: red rises with the value, blue falls
		// and green follows sin(value·180°), peaking at 0.5. Example: 0.5 gives (0.5, 1.0, 0.5,
		// 1.0) and 0.25 gives (0.25, about 0.707, 0.75, 1.0); values outside the range are not
		// clamped.
		float[] color = new float[4];
		color[0] = value;
		color[1] = (float) Math.sin(Math.toRadians(value*180.0));
		color[2] = 1.0f-value;
		color[3] = 1.0f;
		return color;
	}

	/**
	 * Return a map variable
	 * 
	 * @param independentVariableIndex
	 * @return
	 */
	
	public MapIndependentVariable getIndependentVariableUsed(int independentVariableIndex) {
		// Returns null when the index is CONSTANT_AXIS or names a dependent, which
		// generateGraphPoints uses to treat that slot as a single step.
		MapIndependentVariable independentVariableUsed = null; 
		if (independentVariableIndex >= 0 && independentVariableIndex < map.getMapIndependentVariables().size()) {
			 independentVariableUsed = map.getMapIndependentVariables().elementAt(independentVariableIndex);
		}
		return independentVariableUsed;
	}
	
	/**
	 * Count the number of axes used to display the data.
	 * 
	 * @param windowAxesUsed
	 */
	
	public int countAxes(int[] windowAxesUsed) {
		// Counts only the X, Y and Z slots that hold an independent variable, so a slot showing a
		// dependent or CONSTANT_AXIS adds nothing; the array must have at least three entries.
		int axisCount = 0;
		if (windowAxesUsed[0] >= 0 && windowAxesUsed[0] < map.getMapIndependentVariables().size()) {
			axisCount++;
		}
		if (windowAxesUsed[1] >= 0 && windowAxesUsed[1] < map.getMapIndependentVariables().size()) {
			axisCount++;
		}
		if (windowAxesUsed[2] >= 0 && windowAxesUsed[2] < map.getMapIndependentVariables().size()) {
			axisCount++;
		}
		return axisCount;
	}

	/**
	 * Build the data to draw the grid.
	 * 
	 * @param gridData
	 * @param axisCount
	 * @param gl
	 * @param startGridFraction
	 * @param endGridFraction
	 * @param count
	 * @param variableIndexAssignedToAxis
	 */
	
	public void generateGridData(
			GLArrayDataServer		gridData,
			int						axisCount,
			GL3						gl,
			double[]				startGridFraction,
			double[]				endGridFraction,
			int[]					count,
			int[]					variableIndexAssignedToAxis)
	{
		
		// Rebuilds the grid from scratch on each call: every quad is two triangles, six vertices,
		// and each vertex is five floats, a cube corner in 0 or 100 graph units followed by
		// texture coordinates in tick units.
		gridData.clear();

		// When not all three slots hold a variable, only the plane perpendicular to the first
		// CONSTANT_AXIS slot is drawn. Each texture range runs from just below the start fraction
		// to the end fraction plus the tick count: start fraction 0.3, count 4 and end fraction
		// 0.2 give u from 0.29 to 4.21.
		if (!is3D(variableIndexAssignedToAxis)) {
			double axisOneLow 	= startGridFraction[0]-.01;
			double axisOneHigh 	= endGridFraction[0]+count[0]+.01;
			double axisTwoLow 	= startGridFraction[1]-.01;
			double axisTwoHigh 	= endGridFraction[1]+count[1]+.01;
			double axisThreeLow 	= startGridFraction[2]-.01;
			double axisThreeHigh 	= endGridFraction[2]+count[2]+.01;

			// A start fraction near zero adds one tick to the high end and an end fraction near
			// zero removes one, so both fractions 0 with count 5 give 5.01 + 1 − 1 = 5.01.
			if (startGridFraction[0]<0.0001) {
				axisOneHigh+=1;
			}
			if (startGridFraction[1]<0.0001) {
				axisTwoHigh+=1;
			}
			if (startGridFraction[2]<0.0001) {
				axisThreeHigh+=1;
			}
			if (endGridFraction[0]<0.0001) {
				axisOneHigh-=1;
			}
			if (endGridFraction[1]<0.0001) {
				axisTwoHigh-=1;
			}
			if (endGridFraction[2]<0.0001) {
				axisThreeHigh-=1;
			}

			// X holds no variable, so the quad lies in the x = 0 plane with u along axis two and v
			// along axis three.
			if (variableIndexAssignedToAxis[0] == CONSTANT_AXIS) {
				loadTextureData(gridData, axisTwoLow, axisThreeLow,  0,0,0);
				loadTextureData(gridData, axisTwoHigh, axisThreeLow, 0, 100, 0);
				loadTextureData(gridData, axisTwoHigh, axisThreeHigh, 0, 100, 100);
				loadTextureData(gridData, axisTwoLow, axisThreeLow,  0,0,0);
				loadTextureData(gridData, axisTwoHigh, axisThreeHigh, 0, 100, 100);
				loadTextureData(gridData, axisTwoLow, axisThreeHigh, 0, 0, 100);
			}
			else if (variableIndexAssignedToAxis[1] == CONSTANT_AXIS) {
				// Y holds no variable, so the quad lies in the y = 0 plane with u along axis one
				// and v along axis three.
				loadTextureData(gridData, axisOneLow, axisThreeLow,  0,0,0);
				loadTextureData(gridData, axisOneHigh, axisThreeLow, 100, 0, 0);
				loadTextureData(gridData, axisOneHigh, axisThreeHigh, 100, 0, 100);
				loadTextureData(gridData, axisOneLow, axisThreeLow,  0,0,0);
				loadTextureData(gridData, axisOneHigh, axisThreeHigh, 100, 0, 100);
				loadTextureData(gridData, axisOneLow, axisThreeHigh, 0, 0, 100);
			}
			else if (variableIndexAssignedToAxis[2] == CONSTANT_AXIS) {
				// Z holds no variable, so the quad lies in the z = 0 plane with u along axis two
				// and v along axis one.
				loadTextureData(gridData, axisTwoLow, axisOneLow,  0,0,0);
				loadTextureData(gridData, axisTwoHigh, axisOneLow, 0, 100, 0);
				loadTextureData(gridData, axisTwoHigh, axisOneHigh, 100, 100, 0);
				loadTextureData(gridData, axisTwoLow, axisOneLow,  0,0,0);
				loadTextureData(gridData, axisTwoHigh, axisOneHigh, 100, 100, 0);
				loadTextureData(gridData, axisTwoLow, axisOneHigh, 100, 00, 0);
			}
		}

		/** Three-dimensional map */
		
		else {
			// With all three slots assigned, all six cube faces are drawn, and only the
			// start-fraction correction is applied to the high ends.
			double axisOneLow 	= startGridFraction[0]-.01;
			double axisOneHigh 	= endGridFraction[0]+count[0]+.01;
			double axisTwoLow 	= startGridFraction[1]-.01;
			double axisTwoHigh 	= endGridFraction[1]+count[1]+.01;
			double axisThreeLow 	= startGridFraction[2]-.01;
			double axisThreeHigh 	= endGridFraction[2]+count[2]+.01;

			if (startGridFraction[0]<0.0001 ) {
				axisOneHigh+=1;
			}
			if (startGridFraction[1]<0.0001) {
				axisTwoHigh+=1;
			}
			if (startGridFraction[2]<0.0001) {
				axisThreeHigh+=1;
			}

			// Face y = 0 with u on axis one and v on axis three; the following five blocks cover x
			// = 0, z = 0, y = 100, z = 100 and x = 100 in that order.
			loadTextureData(gridData, axisOneLow, axisThreeLow,  0,0,0);
			loadTextureData(gridData, axisOneHigh, axisThreeLow, 100, 0, 0);
			loadTextureData(gridData, axisOneHigh, axisThreeHigh, 100, 0, 100);
			loadTextureData(gridData, axisOneLow, axisThreeLow,  0,0,0);
			loadTextureData(gridData,  axisOneHigh, axisThreeHigh, 100, 0, 100);
			loadTextureData(gridData, axisOneLow, axisThreeHigh, 0, 0, 100);

			loadTextureData(gridData, axisThreeLow, axisTwoLow,  0,0,0);
			loadTextureData(gridData, axisThreeHigh, axisTwoLow, 0, 0, 100);
			loadTextureData(gridData, axisThreeHigh, axisTwoHigh, 0, 100, 100);
			loadTextureData(gridData, axisThreeLow, axisTwoLow,  0,0,0);
			loadTextureData(gridData,  axisThreeHigh, axisTwoHigh, 0, 100, 100);
			loadTextureData(gridData, axisThreeLow, axisTwoHigh, 0, 100, 0);

			loadTextureData(gridData, axisTwoLow, axisOneLow,  0,0,0);
			loadTextureData(gridData, axisTwoHigh, axisOneLow, 0, 100, 0);
			loadTextureData(gridData, axisTwoHigh, axisOneHigh, 100, 100, 0);
			loadTextureData(gridData,  axisTwoHigh, axisOneHigh, 100, 100, 0);
			loadTextureData(gridData, axisTwoLow, axisOneHigh, 100, 0, 0);
			loadTextureData(gridData, axisTwoLow, axisOneLow,  0,0,0);

			loadTextureData(gridData,  axisThreeLow, axisOneLow, 0, 100, 0);
			loadTextureData(gridData, axisThreeHigh, axisOneLow, 0, 100, 100);
			loadTextureData(gridData,  axisThreeHigh, axisOneHigh, 100, 100, 100);
			loadTextureData(gridData, axisThreeLow, axisOneLow, 0, 100, 0);
			loadTextureData(gridData, axisThreeHigh, axisOneHigh, 100, 100, 100);
			loadTextureData(gridData, axisThreeLow, axisOneHigh, 100, 100, 0);

			loadTextureData(gridData, axisOneLow, axisTwoLow,  0,0,100);
			loadTextureData(gridData, axisOneHigh, axisTwoLow, 100, 0, 100);
			loadTextureData(gridData, axisOneHigh, axisTwoHigh, 100, 100, 100);
			loadTextureData(gridData,  axisOneLow, axisTwoLow, 0,0,100);
			loadTextureData(gridData,  axisOneHigh, axisTwoHigh, 100, 100, 100);
			loadTextureData(gridData, axisOneLow, axisTwoHigh, 0, 100, 100);

			loadTextureData(gridData, axisTwoLow, axisThreeLow,  100, 0, 0);
			loadTextureData(gridData, axisTwoHigh, axisThreeLow, 100, 100, 0);
			loadTextureData(gridData, axisTwoHigh, axisThreeHigh, 100, 100, 100);
			loadTextureData(gridData, axisTwoLow, axisThreeLow,  100, 0, 0);
			loadTextureData(gridData,  axisTwoHigh, axisThreeHigh, 100, 100, 100);
			loadTextureData(gridData, axisTwoLow, axisThreeHigh, 100, 0, 100);
		}
	}

	/**
	 * Load the texture data.
	 * 
	 * @param gridData
	 * @param u
	 * @param v
	 * @param x
	 * @param y
	 * @param z
	 */
	
	private void loadTextureData(GLArrayDataServer gridData, double u, double v,
			float x, float y, float z) {
		// The writes produce x, y, z, u, v for each vertex, the interleaved layout any reader of
		// gridData must expect.
		gridData.putf(x);
		gridData.putf(y);
		gridData.putf(z);
		gridData.putf((float) u);
		gridData.putf((float) v);
	}
	

	/**
	 * Get the location of the appropriate marker.
	 */

	public float[] getLocationOfMarker(int[] currentAxisValues, int axisCount, int[] windowAxesUsed, PartRef windowPartRef) {

		// Returns the marker position in 0–100 graph units for each window slot, constant slots
		// staying at 0. An independent slot uses its tick times 100/(ticks − 1), so tick 4 of 11
		// gives 40; a dependent slot scales the frame value against the window range for that
		// slot, so values outside it land below 0 or above 100.
		float[] currentLocationOnSurface = new float[] { 0, 0, 0};
		int whichFrame = frameIndexForAxisValues(currentAxisValues);
		if (whichFrame < 0) {
			whichFrame = 0;
		}
		else if (whichFrame >= map.getNumberOfFrames()) {
			whichFrame = map.getNumberOfFrames()-1;
		}
		
		for (int i = 0; i < windowAxesUsed.length; i++) {
			if (windowAxesUsed[i] >= map.getMapIndependentVariables().size()) {
				// Window index n + k names graphable dependent k; it is converted to a map
				// dependent index so getOffsetToElement finds its data in the frame.
				int dependentIndex = map.getMapDependents().indexOf(map.getGraphableDependents().elementAt(windowAxesUsed[i] - map.getMapIndependentVariables().size()));
				double[] dependentMinAndMax = getAxisMinAndMaxInWindow(windowPartRef,i);
				double depMin = dependentMinAndMax[0];
				double depMax = dependentMinAndMax[1];
				float dependentIncrementSize = 100.0f / (float)(depMax - depMin);
				int whichValue = map.getOffsetToElement(dependentIndex);
				float energy = dependentIncrementSize * (float)(map.getFrame(whichFrame).valueAt(whichValue) - depMin);
				currentLocationOnSurface[i] = energy;

			}
			else if (windowAxesUsed[i] >= 0) {
				// This is the same tick spacing generateGraphPoints uses for vertices, so the
				// marker lands on a vertex of the surface.
				float increment = 100.0f / (map.getMapIndependentVariables().get(windowAxesUsed[i]).getTickCount() - 1.0f);
				float value = (currentAxisValues[windowAxesUsed[i]]) * increment;
				currentLocationOnSurface[i] = value;
			}
			// A zero divisor yields NaN, e.g. a one-tick axis gives 0 × 100/0, as does a window
			// range with equal ends when the value equals that bound; such slots are placed in the
			// middle, at 50.
			if (Float.isNaN(currentLocationOnSurface[i])) {		
				currentLocationOnSurface[i]=50;
			}
		}
		 
		return currentLocationOnSurface;
	}





	/**
	 * Set the tick spacing and count for the current graph.
	 */

	public void setAxisTickValues(PartRef windowViewRef, double[] start, double[] end, int[] count, double[] distancesBetweenTicks, double[] startGridFraction, double[] endGridFraction) {

		/** Be sure we count an arbitrary but limited number of iterations through the while loop coming up. */

		for (int xYOrZAxis = 0; xYOrZAxis < 3; xYOrZAxis++) {
			// For each of the three slots, tick marks are derived from the window range: about
			// five intervals, each rounded down to the leading digit of its power of ten. Example:
			// range 0 to 37 gives spacing 7.4 → 7, start 0, end 35, count 5, start fraction 0 and
			// end fraction 2/7 ≈ 0.29.
			double[] minMax = getAxisMinAndMaxInWindow(windowViewRef,xYOrZAxis);
			double diff = minMax[1] - minMax[0];
			diff = Math.abs(diff);
			// Five intervals is the target before rounding; rounding the spacing down can only
			// raise the count, which the loop below caps at 20.
			int numberOfTicksOnAxis = 5;
			double distanceBetweenTicks = diff / numberOfTicksOnAxis;
			double powerOfTen = Math.log(distanceBetweenTicks) / Math.log(10);

			/**
			 * Correct for 0.1 because this gives a negative and positive
			 * number -- -.99999 -- .003. These are obviously in very different 
			 * ranges and will require different graphical processing to display.
			 */
			
			if (powerOfTen < 0) {
				// Truncation toward zero would round a negative exponent the wrong way: range 0.37
				// gives spacing 0.074 and log10 −1.13, so without the extra −1 the multiplier
				// would be 0.1 and the spacing truncate to 0, while with it the multiplier is 0.01
				// and the spacing becomes 0.07.
				powerOfTen -= 1;
			}
			int powOfTen = (int) (powerOfTen);
			double tensMultiplier = Math.pow(10, powOfTen);
			int disBetweenTicks = (int) (distanceBetweenTicks / tensMultiplier);
			distanceBetweenTicks = disBetweenTicks * tensMultiplier;
			// A window whose minimum exceeds its maximum makes the spacing negative, so the
			// snapping and counting below walk downward.
			double directionOfAxis = 1.0;
			if (minMax[0] < minMax[1]) {
				directionOfAxis = 1.0;
			}
			else {
				directionOfAxis = -1.0;
			}
			distanceBetweenTicks = distanceBetweenTicks * directionOfAxis;
			// Start and end are the window ends snapped to whole multiples of the spacing through
			// the floor of the quotient.
			start[xYOrZAxis] = (Math.floor(minMax[0] / (distanceBetweenTicks)) * distanceBetweenTicks);
			end[xYOrZAxis] = (Math.floor(minMax[1] / (distanceBetweenTicks)) * distanceBetweenTicks);
			int thisCount = 0;

			// Counts ticks from one spacing past start until the running value passes the window
			// end, allowing a 0.01% tolerance and stopping at 20 so a very small spacing cannot
			// run long.
			double running = start[xYOrZAxis] + distanceBetweenTicks;
			thisCount = 0;
			if (minMax[0] < minMax[1]) {
				do {
					thisCount++;
					running += distanceBetweenTicks;
				} while (thisCount<20 && running - 0.0001*distanceBetweenTicks <= minMax[1]);
			}
			else {
				do {
					thisCount++;
					running += distanceBetweenTicks;
				} while (thisCount<20 && running - 0.0001*distanceBetweenTicks >= minMax[1]);

			}
			count[xYOrZAxis] = thisCount;
			distancesBetweenTicks[xYOrZAxis] = distanceBetweenTicks;

			// The fractions give how far the window ends lie past start and end in tick units;
			// generateGridData turns them into texture offsets.
			if (distanceBetweenTicks != 0) {
				startGridFraction[xYOrZAxis] = directionOfAxis * (minMax[0] - start[xYOrZAxis]) / distanceBetweenTicks;
				endGridFraction[xYOrZAxis] = directionOfAxis * ((minMax[1] - end[xYOrZAxis]) / distanceBetweenTicks);
			}
			else {
				// A zero spacing arises, for instance, from a zero-width range: with both ends
				// equal the axis runs from 0 to twice that value with that value as spacing, and
				// otherwise both fractions are set to zero.
				if (minMax[0] == minMax[1]) {
					start[xYOrZAxis]= 0;
					end[xYOrZAxis]= 2*minMax[0];
					distancesBetweenTicks[xYOrZAxis] = minMax[0];
					startGridFraction[xYOrZAxis] = directionOfAxis * (minMax[0] - start[xYOrZAxis]) / minMax[0];
					endGridFraction[xYOrZAxis] = directionOfAxis * ((minMax[0] - end[xYOrZAxis]) / minMax[0]);
				}
				else {
					startGridFraction[xYOrZAxis]= 0;
					endGridFraction[xYOrZAxis]= 0;
				}
			}
		}

	}

	/**
	 * Generate points for the monotone or multicolored graph.
	 */

	public void generateGraphPoints(
			MapGraphData			data, 
			int[] 					variableIndexForAxis, 
			PartRef 				windowViewRef, 
			int 					axisCount)
	{

		// Samples the map over every combination of ticks on the independents assigned to X, Y and
		// Z, X outermost and Z innermost, so vertex k for ticks (p1, p2, p3) is (p1·n2 + p2)·n3 +
		// p3; independents not on an axis stay at the current position. Each vertex gets three
		// position floats, three color floats and one texture float, after which indices, normals,
		// on-screen flags and, with two axes, scale and translate values are derived and handed to
		// data.
		MapIndependentVariable independentVariableOne= getIndependentVariableUsed(variableIndexForAxis[0]); 
		MapIndependentVariable independentVariableTwo= getIndependentVariableUsed(variableIndexForAxis[1]); 
		MapIndependentVariable independentVariableThree= getIndependentVariableUsed(variableIndexForAxis[2]); 
		// Slots without an independent, constant or dependent, keep one step and increment 1, so
		// their loop runs once at position 0.
		float axisOneIncrement = 1;
		float axisTwoIncrement = 1;
		float axisThreeIncrement = 1;
		int axisOneStepCount = 1;
		int axisTwoStepCount = 1;
		int axisThreeStepCount = 1;
		if (independentVariableOne != null) {
			axisOneStepCount = independentVariableOne.getTickCount();
			// An independent slot spans 0–100 graph units: 21 ticks give an increment of 5.
			axisOneIncrement = 100.0f/(axisOneStepCount-1);
		}
		if (independentVariableTwo != null) {
			axisTwoStepCount = independentVariableTwo.getTickCount();
			axisTwoIncrement = 100.0f/(axisTwoStepCount-1);
		}
		if (independentVariableThree != null) {
			axisThreeStepCount = independentVariableThree.getTickCount();
			axisThreeIncrement = 100.0f/(axisThreeStepCount-1);
		}

		
		// Number of vertices generated; it equals the map's frame count only when every
		// independent is on an axis.
		int frameCount = axisOneStepCount * axisTwoStepCount
				* axisThreeStepCount;
		// Direct buffers in native byte order for OpenGL: 12 bytes per vertex for positions and
		// for colors, 4 for the texture coordinate.
		ByteBuffer verticesBuffer = ByteBuffer.allocateDirect(frameCount * 3 * 4);
		verticesBuffer.order(ByteOrder.nativeOrder());
		verticesBuffer.rewind();
		ByteBuffer colorBuffer = ByteBuffer.allocateDirect(frameCount * 3 * 4);
		colorBuffer.order(ByteOrder.nativeOrder());
		ByteBuffer texCoordBuffer = ByteBuffer.allocateDirect(frameCount * 1 * 4);
		texCoordBuffer.order(ByteOrder.nativeOrder());

		// Stays null unless the two-axis branch below fills it.
		boolean[] positionIsOnScreen=null;
		
		int mapIndependentVariablesSize = map.getMapIndependentVariables().size();

		int[] positions = new int[mapIndependentVariablesSize];
		// Scratch vectors handed to makeNormalBuffer so no new vectors are created per vertex.
		double[] normala = new double[3];
		double[] normalb = new double[3];
		double[] normalc = new double[3];
		double[] normald = new double[3];
		double[] normal = new double[3];
		for (int axisOnePosition=0; axisOnePosition < axisOneStepCount; axisOnePosition++) {
			float axisOneValue = axisOnePosition * axisOneIncrement;
			for (int axisTwoPosition=0; axisTwoPosition < axisTwoStepCount; axisTwoPosition++) {
				float axisTwoValue = axisTwoPosition * axisTwoIncrement;
				for (int axisThreePosition=0; axisThreePosition < axisThreeStepCount; axisThreePosition++) {
					float axisThreeValue = axisThreePosition * axisThreeIncrement;

					// Each sample starts from the current position so hidden independents keep
					// their ticks; only the displayed ones are overwritten below.
					System.arraycopy(m_independentVariablePositions, 0, positions, 0, positions.length);

					if (variableIndexForAxis[0] >= 0 && variableIndexForAxis[0] < mapIndependentVariablesSize) {
						positions[variableIndexForAxis[0]] = axisOnePosition * GLOBAL_AXIS_COUNT;
					}
					if (variableIndexForAxis[1] >= 0 && variableIndexForAxis[1] < mapIndependentVariablesSize) {
						positions[variableIndexForAxis[1]] = axisTwoPosition * GLOBAL_AXIS_COUNT;
					}
					if (variableIndexForAxis[2] >= 0 && variableIndexForAxis[2] < mapIndependentVariablesSize) {
						positions[variableIndexForAxis[2]] = axisThreePosition * GLOBAL_AXIS_COUNT;
					}

					int whichFrame = frameIndexForAxisValues(positions);
					
					 
					// A dependent on X is scaled against its full range over the map, e.g. range
					// −5 to 15 puts 0 at 25 units; the Z slot does the same, while the Y slot uses
					// the window range instead.
					if (variableIndexForAxis[0] >= mapIndependentVariablesSize) {
						int dependentIndex = map.getMapDependents().indexOf(map.getGraphableDependents().elementAt(variableIndexForAxis[0] - mapIndependentVariablesSize));
						double[] dependentMinAndMax = getDependentMinAndMax(dependentIndex);				
						double depMin = dependentMinAndMax[0];
						double depMax = dependentMinAndMax[1];
						float dependentIncrementSize = 100.0f / (float)(depMax - depMin);
						if (whichFrame >= map.getNumberOfFrames()) {
							verticesBuffer.putFloat(0);
						}
						else {
							float energy = dependentIncrementSize * (float)(map.getFrame(whichFrame).valueAt(map.getOffsetToElement(dependentIndex)) - depMin);
							verticesBuffer.putFloat(energy);
						}
					}
					else {
						verticesBuffer.putFloat(axisOneValue); 
					}
					if (variableIndexForAxis[1] >= mapIndependentVariablesSize) {
						int dependentIndex = map.getMapDependents().indexOf(map.getGraphableDependents().elementAt(variableIndexForAxis[1] - mapIndependentVariablesSize));
						MapIndependentVariable independentVariable = null;
						if (variableIndexForAxis[0]>=0) {
							independentVariable = map.getMapIndependentVariables().elementAt(variableIndexForAxis[0]);
						}
						else if (variableIndexForAxis[1]>=0 && variableIndexForAxis[1] < mapIndependentVariablesSize) {
							independentVariable =  map.getMapIndependentVariables().elementAt(variableIndexForAxis[1]);
						}
						else if (variableIndexForAxis[2]>=0 && variableIndexForAxis[2] < mapIndependentVariablesSize) {
							independentVariable = map.getMapIndependentVariables().elementAt(variableIndexForAxis[2]);
						}
						
						int axisStepCount=1;
						if (independentVariable != null) {
							axisStepCount = independentVariable.getTickCount();
						}
						ByteBuffer indices = ByteBuffer.allocateDirect(axisStepCount*4);
						indices.order(ByteOrder.nativeOrder());
						// The Y dependent is scaled against the window's Y range and clamped to
						// 0.001–99.999, so values beyond the window sit on its floor or ceiling:
						// window −10 to 10 puts 5 at 75 and 30 at 99.999.
						double[] minAndMaxInWindow = getAxisMinAndMaxInWindow(windowViewRef,1);
						
						float dependentIncrementSize = 100.0f / (float)(minAndMaxInWindow[1] - minAndMaxInWindow[0]);
						
						if (whichFrame >= map.getNumberOfFrames()) {
							verticesBuffer.putFloat(0);
						}
						else {
							float energy = dependentIncrementSize * (float)(map.getFrame(whichFrame).valueAt(map.getOffsetToElement(dependentIndex)) - (float)(minAndMaxInWindow[0]));
							if (energy>99.999) {
								energy=99.999f;
							}
							if (energy<0.001) {
								energy=0.001f;
							}
							verticesBuffer.putFloat(energy);
						}
					}
					else {
						verticesBuffer.putFloat(axisTwoValue);
					}
					if (variableIndexForAxis[2] >= mapIndependentVariablesSize) {
						int dependentIndex = map.getMapDependents().indexOf(map.getGraphableDependents().elementAt(variableIndexForAxis[2] - mapIndependentVariablesSize));
						double[] dependentMinAndMax = getDependentMinAndMax(dependentIndex);				
						double depMin = dependentMinAndMax[0];
						double depMax = dependentMinAndMax[1];				
						float dependentIncrementSize = 100.0f / (float)(depMax - depMin);
						if (whichFrame >= map.getNumberOfFrames()) {
							verticesBuffer.putFloat(0);
						}
						else {
							float energy = dependentIncrementSize * (float)(map.getFrame(whichFrame).valueAt(map.getOffsetToElement(dependentIndex)) - depMin);
							verticesBuffer.putFloat(energy);
						}
					}
					else {
						verticesBuffer.putFloat(axisThreeValue);
					}

					/**
					 * Calculate the color information.
					 */

					if (m_colorBy > -1) {
						// Colors use the full range of the chosen graphable dependent: with range
						// −5 to 15 a value of 0 gives texture coordinate 0.25 and color (0.25,
						// about 0.707, 0.75). When m_colorBy is negative nothing is written, and
						// allocateDirect leaves those buffers zeroed.
						int dependentIndex = map.getMapDependents().indexOf(map.getGraphableDependents().elementAt(m_colorBy));

						double[] dependentMinAndMax = getDependentMinAndMax(dependentIndex);				
						double depMin = dependentMinAndMax[0];
						double depMax = dependentMinAndMax[1];
						
						if (whichFrame >= map.getNumberOfFrames()) {
							colorBuffer.putFloat(0);
							colorBuffer.putFloat(0);
							colorBuffer.putFloat(0);
							texCoordBuffer.putFloat(0);
						}
						else {
							float texCoord = (float) (map.getFrame(whichFrame).valueAt(map.getOffsetToElement(dependentIndex)) - depMin)
									/ (float)(depMax - depMin);
							texCoordBuffer.putFloat(texCoord);
							float[] color = getContinuousColor(texCoord);
							colorBuffer.putFloat(color[0]);
							colorBuffer.putFloat(color[1]);
							colorBuffer.putFloat(color[2]);
						}
					}
				}
			}
		}
	   
		// duplicate shares the vertex bytes but starts with big-endian byte order, hence the
		// explicit native order; its position is copied from verticesBuffer, which at this point
		// sits at the end of the written data.
		data.setOriginalVertices(verticesBuffer.duplicate().order(ByteOrder.nativeOrder()));
		
		ByteBuffer indices=null;
		int	 indexCount = 0;
		int clippedCount=0;
		ByteBuffer normalBuffer=null;
		MapIndependentVariable independentVariableA=null;
		MapIndependentVariable independentVariableB=null;
		// Three independents give a point list with one index per vertex; all three slots must
		// hold an independent, otherwise a null variable is dereferenced here.
		if (axisCount==3) { 
			indexCount= independentVariableOne.getTickCount()*independentVariableTwo.getTickCount()*independentVariableThree.getTickCount() ;
			indices = ByteBuffer.allocateDirect(indexCount *4);
			indices.order(ByteOrder.nativeOrder());
		
			for (int i=0; i<indexCount; i++) {
				indices.putInt(i); 
			}
			indices.rewind();
		}
	
		else if(axisCount==2) {
			// Two triangles per grid cell, with rows of meshColumns vertices, the tick count of the
			// later displayed independent. Example: with 4 vertices per row, the cell at 0,0 gives
			// triangles 0,1,4 and 1,5,4.
			int meshColumns = (independentVariableThree != null) ? axisThreeStepCount : axisTwoStepCount;
			// Rows are what remains after dividing out the columns: 20 vertices in rows of 4 give
			// 5 rows, 12 cells and 72 indices of 4 bytes each.
			int meshRows = frameCount / meshColumns;
			indices = ByteBuffer.allocateDirect((meshRows-1) * (meshColumns-1) * 3 *2 * 4);
			indices.order(ByteOrder.nativeOrder());
			
			for (int i=0; i< meshRows-1; i++) {
				for (int j=0; j< meshColumns-1; j++) {
					indices.putInt(j+0+i*meshColumns);
					indices.putInt(j+1+i*meshColumns);
					indices.putInt(j+0+(i+1)*meshColumns);
					indices.putInt(j+1+i*meshColumns);
					indices.putInt(j+1+(i+1)*meshColumns);
					indices.putInt(j+0+(i+1)*meshColumns);
				}
			}

			indices.rewind();

			// A is the first slot holding an independent and B the second, in X, Y, Z order; the
			// remaining slot is then taken as the dependent axis.
			int axisAIndex = -1;
			int axisBIndex = -1;
			int axisADirection = -1;
			int axisBDirection = -1;
			int dependentAxisDirection = -1;

			if (variableIndexForAxis[0] >= 0 && variableIndexForAxis[0] < mapIndependentVariablesSize) {
				axisAIndex = variableIndexForAxis[0];
				axisADirection = 0;
			}
			if (variableIndexForAxis[1] >= 0 && variableIndexForAxis[1] < mapIndependentVariablesSize) {
				if (axisAIndex == -1) { 
					axisAIndex = variableIndexForAxis[1];
					axisADirection = 1;
				}
				else { 
					axisBIndex = variableIndexForAxis[1];
					axisBDirection = 1;
				}
			}
			if (variableIndexForAxis[2] >= 0 && variableIndexForAxis[2] < mapIndependentVariablesSize) {
				if (axisAIndex == -1) { 
					axisAIndex = variableIndexForAxis[2];
					axisADirection = 2;
				}
				else { 
					axisBIndex = variableIndexForAxis[2];
					axisBDirection = 2;
				}
			}

			// The dependent slot is the one neither A nor B uses, so A on X and B on Z leave Y; it
			// stays −1 when fewer than two independents are found, and indexing
			// variableIndexForAxis with it then throws.
			if (axisADirection == 0) {
				if (axisBDirection == 1) {
					dependentAxisDirection = 2; 
				}
				else if (axisBDirection == 2) {
					dependentAxisDirection = 1; 
				}
			}
			else if (axisADirection == 1) {
				if (axisBDirection == 0) {
					dependentAxisDirection = 2; 
				}
				else if (axisBDirection == 2) {
					dependentAxisDirection = 0; 
				}
			}
			else if (axisADirection == 2) {
				if (axisBDirection == 0) {
					dependentAxisDirection = 1; 
				}
				else if (axisBDirection == 1) {
					dependentAxisDirection = 0; 
				}
			}

			// For A, the start tick is the first tick at or above the window minimum and the end
			// tick the last at or below the window maximum, within 0.001; a window wider than the
			// ticks stretches these by the overshoot divided by the tick increment. If no tick
			// qualifies, the start search ends on the last tick and the end tick stays 0.
			int axisAStartTick=0;
			int axisBStartTick=0;
			int axisAEndTick=0;
			int axisBEndTick=0;
			if (axisAIndex != -1) {
				independentVariableA = map.getMapIndependentVariables().elementAt(axisAIndex);
				double[] minAndMax = getAxisMinAndMaxInWindow(windowViewRef,axisADirection);
				for (int count=0; count<independentVariableA.getTickCount(); count++) {
					double axisValue = independentVariableA.getValueOfTick(count);
					axisAStartTick=count;
					if( (axisValue>minAndMax[0]) || (Math.abs(axisValue-minAndMax[0])<0.001)) {
						break;
					}
				}
				for (int endTick=0; endTick<independentVariableA.getTickCount(); endTick++) {
					double axisValue=independentVariableA.getValueOfTick(independentVariableA.getTickCount()-endTick-1);
					if ((axisValue<minAndMax[1]) || (Math.abs(axisValue-minAndMax[1])<0.001)) {
						axisAEndTick=independentVariableA.getTickCount()-endTick-1;
						break;
					}
				}
				double axisStartValue= independentVariableA.getValueOfTick(axisAStartTick);
				double axisEndValue= independentVariableA.getValueOfTick(axisAEndTick);
				float axisAStartScale=axisAStartTick;
				float axisAEndScale=axisAEndTick;
				double increment=(independentVariableA.getValueOfTick(independentVariableA.getTickCount()-1)-independentVariableA.getValueOfTick(0))/(independentVariableA.getTickCount()-1);

				if( minAndMax[0]<axisStartValue) {
					double diff=axisStartValue-minAndMax[0];
					axisAStartScale-=(diff/increment);
				}
				if (minAndMax[1]>axisEndValue) {
					double diff=minAndMax[1]-axisEndValue;
					axisAEndScale+=(diff/increment);
				}
				// The scale stretches the visible tick span over the full axis and the translate
				// moves its start to zero. Example: 11 ticks valued 0 to 10 with window 2 to 6
				// give start 2, end 6, scale 10/4 = 2.5 and translate 2/10·100·2.5 = 50, so graph
				// units 20 and 60 give 20·2.5 − 50 = 0 and 60·2.5 − 50 = 100.
				float scale=(independentVariableA.getTickCount()-1.f)/(axisAEndScale-axisAStartScale);
				if (variableIndexForAxis[0]==axisAIndex) {
					xAxisTranslate= (axisAStartScale/(independentVariableA.getTickCount()-1))*100.0f*scale;
					xAxisScaleFactor=scale;
				}else if (variableIndexForAxis[1]==axisAIndex) {
					yAxisTranslate= (axisAStartScale/(independentVariableA.getTickCount()-1))*100.0f*scale;
					yAxisScaleFactor=scale;
				}else if (variableIndexForAxis[2]==axisAIndex) {
					zAxisTranslate = (axisAStartScale/(independentVariableA.getTickCount()-1))*100.0f*scale;
					zAxisScaleFactor=scale;
				}
			}
			// B is handled exactly like A, writing the scale and translate of the slot it
			// occupies.
			if (axisBIndex != -1) {
				independentVariableB = map.getMapIndependentVariables().elementAt(axisBIndex);
				double[] minAndMax = getAxisMinAndMaxInWindow(windowViewRef,axisBDirection);
				for (int count=0; count<independentVariableB.getTickCount(); count++) {
					double axisValue = independentVariableB.getValueOfTick(count);
					axisBStartTick=count;
					if( (axisValue>minAndMax[0]) || (Math.abs(axisValue-minAndMax[0])<0.001))  {
						break;
					}
				}
				for (int endTick=0; endTick<independentVariableB.getTickCount(); endTick++) {
					double axisValue=independentVariableB.getValueOfTick(independentVariableB.getTickCount()-endTick-1);
					if ((axisValue<minAndMax[1]) || (Math.abs(axisValue-minAndMax[1])<0.001)) {
						axisBEndTick=independentVariableB.getTickCount()-endTick-1;
						break;
					}
				}
				double axisStartValue= independentVariableB.getValueOfTick(axisBStartTick);
				double axisEndValue= independentVariableB.getValueOfTick(axisBEndTick);
				float axisBStartScale=axisBStartTick;
				float axisBEndScale=axisBEndTick;
				double increment=(independentVariableB.getValueOfTick(independentVariableB.getTickCount()-1)-independentVariableB.getValueOfTick(0)) /(independentVariableB.getTickCount()-1);

				if(minAndMax[0]<axisStartValue) {
					double diff= axisStartValue-minAndMax[0];
					axisBStartScale-=(diff/increment);
				}
				if(minAndMax[1]>axisEndValue) {
					double diff=minAndMax[1]-axisEndValue;
					axisBEndScale+=(diff/increment);
				}
				float scale=(independentVariableB.getTickCount()-1.f)/(axisBEndScale-axisBStartScale);
				if (variableIndexForAxis[0]==axisBIndex) {
					xAxisTranslate= (axisBStartScale/(independentVariableB.getTickCount()-1))*100.0f*scale;
					xAxisScaleFactor=scale;
				}else if (variableIndexForAxis[1]==axisBIndex) {
					yAxisTranslate= (axisBStartScale/(independentVariableB.getTickCount()-1))*100.0f*scale;
					yAxisScaleFactor=scale;
				}else if (variableIndexForAxis[2]==axisBIndex) {
					zAxisTranslate = (axisBStartScale/(independentVariableB.getTickCount()-1))*100.0f*scale;
					zAxisScaleFactor=scale;
				}
			}
		
			// For the dependent slot the scale is the full range over the window range, and the
			// translate is the scaled offset of the window minimum: full range 0 to 100 with
			// window 20 to 60 gives scale 2.5 and translate 2.5·20 = 50.
			int dependentIndex=variableIndexForAxis[dependentAxisDirection];
			if (dependentIndex >= mapIndependentVariablesSize) {
				int scaleDependentIndex = map.getMapDependents().indexOf(map.getGraphableDependents().elementAt(dependentIndex - mapIndependentVariablesSize));
				if (variableIndexForAxis[0]== dependentIndex) {
					double[] minAndMax = getDependentMinAndMax(scaleDependentIndex);
					double[] rangeInWindow = getAxisMinAndMaxInWindow(windowViewRef,0);
					double diff=minAndMax[1]-minAndMax[0];
					double dependentIncrementSize= 100.0/diff;
					xAxisScaleFactor=(float)(diff/(rangeInWindow[1]-rangeInWindow[0]));
					xAxisTranslate=xAxisScaleFactor*(float)((rangeInWindow[0]-minAndMax[0])*dependentIncrementSize);
				}
				else if (variableIndexForAxis[1]== dependentIndex) {
					double[] minAndMax = getDependentMinAndMax(scaleDependentIndex);
					double[] rangeInWindow = getAxisMinAndMaxInWindow(windowViewRef,1);
					double diff=minAndMax[1]-minAndMax[0];
					double dependentIncrementSize= 100.0/diff;
					yAxisScaleFactor=(float)(diff/(rangeInWindow[1]-rangeInWindow[0]));
					yAxisTranslate=yAxisScaleFactor*(float)((rangeInWindow[0]-minAndMax[0])*dependentIncrementSize);	
				}
				else if (variableIndexForAxis[2] == dependentIndex) {
					double[] minAndMax = getDependentMinAndMax(scaleDependentIndex);
					double[] rangeInWindow = getAxisMinAndMaxInWindow(windowViewRef,2);
					double diff=minAndMax[1]-minAndMax[0];
					double dependentIncrementSize= 100.0/diff;
					zAxisScaleFactor=(float)(diff/(rangeInWindow[1]-rangeInWindow[0]));
					zAxisTranslate=zAxisScaleFactor*(float)((rangeInWindow[0]-minAndMax[0])*dependentIncrementSize);
				}
			}
  
			/**
			 * Calculate normals to each point on the mesh by averaging the normals of the adjacent faces.
			 */

			normalBuffer = makeNormalBuffer(frameCount, independentVariableB, verticesBuffer, normala, normalb, normalc, normald, normal);

			// On-screen flags are per map frame, not per vertex: a frame counts as on screen when
			// its dependent value lies within the window range widened by 0.1% of its width, e.g.
			// 0.05 for a 0–50 window. An independent in that slot marks every frame on screen;
			// processKeyMoves keeps stepping past frames flagged false.
			double[] minAndMaxInWindow = getAxisMinAndMaxInWindow(windowViewRef, dependentAxisDirection);
			double dependentDifference = minAndMaxInWindow[1]-minAndMaxInWindow[0];
			double fuzz=dependentDifference*0.001;
			positionIsOnScreen = new boolean[map.getNumberOfFrames()];
			if (dependentIndex >= mapIndependentVariablesSize) {
				for (int i=0; i<map.getNumberOfFrames(); i++) {
					int dependentIndx = map.getMapDependents().indexOf(map.getGraphableDependents().elementAt(dependentIndex - mapIndependentVariablesSize));
					double val = map.getFrame(i).valueAt(map.getOffsetToElement(dependentIndx));
					positionIsOnScreen[i] = (val+fuzz >= minAndMaxInWindow[0] && val-fuzz <= minAndMaxInWindow[1]);
				}
			}
			else {
				for (int i=0; i<map.getNumberOfFrames(); i++) {
					positionIsOnScreen[i] = true;
				} 
			}
		}
		// Rewind so readers start at the first element, since the relative puts above advanced
		// every position.
		verticesBuffer.rewind();
		colorBuffer.rewind();
		texCoordBuffer.rewind();
		if (normalBuffer != null) {
			normalBuffer.rewind();
		}
		if (indices != null) {
			indices.rewind();
		}
		
		data.setVerticesBuffer(verticesBuffer);
		data.setColorBuffer(colorBuffer);
		data.setTexCoordBuffer(texCoordBuffer);
		data.setNormalsBuffer(normalBuffer);
		// indexCount is nonzero only in the three-axis case, and the triangle count handed over is
		// always zero here.
		data.setIndexCount(indexCount);
		data.setIndices(indices);
		data.setTriCount(clippedCount);
		data.setPositionOnScreen(positionIsOnScreen);	
		

	}

	/**
	 * Generate normals from vertices 
	 */
	
	private ByteBuffer makeNormalBuffer(int frameCount, MapIndependentVariable independentVariableB, ByteBuffer verticesBuffer, double[] normala,
			double[] normalb, double[] normalc, double[] normald,
			double[] normal) {
		// Estimates a normal per vertex from its four grid neighbours; stride is the row length,
		// B's tick count, because B is the later slot and therefore the inner loop. Reads use
		// absolute getFloat, so the vertex buffer's position is untouched until the final rewind.
		ByteBuffer normalBuffer = ByteBuffer.allocateDirect(frameCount * 3 * 4);
		normalBuffer.order(ByteOrder.nativeOrder());
		int stride = independentVariableB.getTickCount();
		double[] thisVert 	= new double[3];
		double[] verta 	= new double[3];
		double[] vertb 	= new double[3];
		double[] vertc 	= new double[3];
		double[] vertd 	= new double[3];
		
		for (int i = 0; i < frameCount; i++) {
			int index = i;
			thisVert[0] = verticesBuffer.getFloat(index * 3 * 4 + 0*4);
			thisVert[1] = verticesBuffer.getFloat(index * 3 * 4 + 1*4);
			thisVert[2] = verticesBuffer.getFloat(index * 3 * 4 + 2*4);

			// The next row exists only for vertices before the last row; for vertex 5 with stride
			// 4 it is vertex 9, and a missing neighbour is replaced by the vertex itself, giving a
			// zero edge vector.
			if (index < (frameCount - stride)) {
				verta[0] =  verticesBuffer.getFloat ((index + stride) * 3 * 4 + 0*4);		
				verta[1] =  verticesBuffer.getFloat ((index + stride) * 3 * 4 + 1*4);
				verta[2] =  verticesBuffer.getFloat ((index + stride) * 3 * 4 + 2*4);
			} 
			else {
				System.arraycopy(thisVert, 0, verta, 0, 3);
			}

			// The next vertex in the row counts only when this one is not the last in its row,
			// (index + 1) % stride ≠ 0; vertex 7 with stride 4 uses itself.
			if ((index < (frameCount - 1)) && ((index + 1) % stride) != 0) {
				vertb[0] =  verticesBuffer.getFloat ((index + 1) * 3 * 4 + 0*4);
				vertb[1] =  verticesBuffer.getFloat ((index + 1) * 3 * 4 + 1*4);
				vertb[2] =  verticesBuffer.getFloat ((index + 1) * 3 * 4 + 2*4);
			} 
			else {
				System.arraycopy(thisVert, 0, vertb, 0, 3);
			}

			if (index >= stride) {
				vertc[0] =  verticesBuffer.getFloat ((index - stride) * 3 * 4 + 0*4);
				vertc[1] =  verticesBuffer.getFloat ((index - stride) * 3 * 4 + 1*4);
				vertc[2] =  verticesBuffer.getFloat ((index - stride) * 3 * 4 + 2*4);
			} 
			else {
				System.arraycopy(thisVert, 0, vertc, 0, 3);
			}

			// The previous vertex in the row counts only when this one is not at a row start,
			// index % stride ≠ 0; the previous row above needs index ≥ stride.
			if ((index > 0) && (index % stride) != 0) {
				vertd[0] =  verticesBuffer.getFloat ((index - 1) * 3 * 4 + 0*4);
				vertd[1] =  verticesBuffer.getFloat ((index - 1) * 3 * 4 + 1*4);
				vertd[2] =  verticesBuffer.getFloat ((index - 1) * 3 * 4 + 2*4);
			} 
			else {
				System.arraycopy(thisVert, 0, vertd, 0, 3);
			}

			// Edge vectors are made relative to the vertex, then the cross products of
			// neighbouring pairs a×b, b×c, c×d and d×a are normalized, summed and normalized again
			// to average the surrounding faces.
			for (int j = 0; j < 3; j++) {
				verta[j] -= thisVert[j];
				vertb[j] -= thisVert[j];
				vertc[j] -= thisVert[j];
				vertd[j] -= thisVert[j];
			}

			Cmu.vCross(verta, vertb, normala);
			Cmu.vNormal(normala);
			Cmu.vCross(vertb, vertc, normalb);
			Cmu.vNormal(normalb);
			Cmu.vCross(vertc, vertd, normalc);
			Cmu.vNormal(normalc);
			Cmu.vCross(vertd, verta, normald);
			Cmu.vNormal(normald);
			Cmu.vAdd(normala, normalb, normal);
			Cmu.vAdd(normalc, normal, normal);
			Cmu.vAdd(normald, normal, normal);
			Cmu.vNormal(normal);

			normalBuffer.putFloat((float) (normal[0]));
			normalBuffer.putFloat((float) (normal[1]));
			normalBuffer.putFloat((float) (normal[2]));
			
		}
		// Leaves the vertex buffer at its start for the caller.
		verticesBuffer.rewind();
		return normalBuffer;
	}
	

	/**
	 * Return the number of independent variables.
	 * @return
	 */
	
	public int numberOfIndependentVariables() {
		return map.getMapIndependentVariables().size();
	}
	
		
	/**
	 * Update the global CACheSampleReadable object for a given set of 
	 * position indices on the various independent variables of the map.
	 * 
	 * @param independentVariablePositions
	 */
	
	public void updateChemicalSampleForMapPosition(int[] independentVariablePositions, boolean silent) {
		
		// With a window attached and an array of the same length, a change in any independent not
		// shown on a window axis asks the window to regenerate its graph points, because
		// generateGraphPoints holds hidden independents at the current position; changes along
		// shown axes do not trigger it.
		if (m_independentVariablePositions != null && m_independentVariablePositions.length == independentVariablePositions.length && m_mapWindow != null) {
			int[] axesForWindow = getIndicesOfVariablesAssignedToXYZAxesInWindow(m_mapWindow.getWindowPartRef());
			for (int i=0; i<independentVariablePositions.length; i++) {
				if (m_independentVariablePositions[i] != independentVariablePositions[i]) {
					boolean variableIsMapAxis = false;
					for (int j=0; j<3; j++) {
						if(axesForWindow[j] == i) {
							variableIsMapAxis = true;
							break;
						}
					}
					
					if (!variableIsMapAxis) {
						m_mapWindow.setRegenerateGraphPoints(true);
					}
				}
			}
		}		
		// The caller's array becomes the current position without copying.
		m_independentVariablePositions = independentVariablePositions;

		int whichFrame = getCurrentFrame();
		// A position that computes to a frame outside the map leaves the sample where it was,
		// while the position and the window are still updated.
		if (whichFrame >= 0 && whichFrame < map.getNumberOfFrames()) {			
			setChemicalSampleToMapFrame(whichFrame);
		}

		if (m_mapWindow != null) {
			m_mapWindow.setAxisPositions(independentVariablePositions, silent);
		}	}

	/**
	 * Set the global CACheSampleReadable object for a given frame number.
	 * 
	 * @param whichFrame
	 */
	
	public void setChemicalSampleToMapFrame(int whichFrame) {
		// A negative frame is logged as a CACheException rather than thrown; an index past the
		// last frame goes to getFrame unchecked.
		if (whichFrame >= 0) {
			MapFrame caCheMapFrame = map.getFrame(whichFrame);
			map.setChemicalSampleToMapFrame(caCheMapFrame);
		} else {
			m_log.error(new CACheException("whichFrame is negative: "+whichFrame));
		}
	}

	
	/**
	 * Given an array of independent variable values, compute a map frame
	 * number.
	 * 
	 * @param variablePositions
	 * @return
	 */
	
	public int calculateFrame(int[] variablePositions) {
		// Row-major index with the last independent varying fastest: ticks (3, 4, 5) and position
		// (1, 2, 3) give 1·20 + 2·5 + 3 = 33. Unlike frameIndexForAxisValues the result is not
		// wrapped into range.
		int currentPosition = 0;
		for (int i=0; i<variablePositions.length; i++) {
			int axisStride = 1;
			for (int j=i+1; j<variablePositions.length; j++) {
				axisStride *= getNumberOfStepsOnAxis(j);
			}
			currentPosition += axisStride*variablePositions[i];
		}
		return currentPosition;
	}

	/**
	 * Given a frame number, compute array of independent variable values.
	 * 
	 * @param whichFrame
	 * @return
	 */
	
	public int[] calculateVariablePositions(int whichFrame) {
		// Inverse of calculateFrame: 33 with ticks (3, 4, 5) gives 1 (20 per step, remainder 13),
		// then 2 (5 per step, remainder 3), then 3. The array length comes from the current
		// position, so a position must already be set.
		int[] positions = new int[m_independentVariablePositions.length];
		for (int i=0; i<positions.length; i++) {
			int multiplier = 1;
			for (int j=i+1; j<positions.length; j++) {
				multiplier*=getNumberOfStepsOnAxis(j);
			}
			int mod = whichFrame%multiplier;
			positions[i] = (whichFrame - mod)/multiplier;
       	    whichFrame -= positions[i]*multiplier;			
		}    
		return positions;
	}
	
	/**
	 * Return the current map positions as a frame number.
	 * 
	 * @return
	 */
	
	public int getCurrentFrame() {
		// Not range-checked; updateChemicalSampleForMapPosition tests the result against the frame
		// count itself.
		return calculateFrame(m_independentVariablePositions);
	}

	/**
	 * Return the frame by index.
	 * 
	 * @param index
	 * @return
	 */
	
	public MapFrame getFrame(int index) {
		return map.getFrame(index);
	}

	public int getNumberOfFrames() {
		return map.getNumberOfFrames();
	}
		

	/**
	 * Update a user control panel when changes are made to the currently 
	 * graphed axes of the map.
	 * 
	 * @param axisControl
	 */
	
	public void updateAxisControl(Map3DAxisControl axisControl, int[] currentAxes, int[] currentAxisValues, boolean silent) {
	
		/** Exit if axisValues is null, i.e. no current frame, and hence variable values. */
		
		if (currentAxisValues == null) {
			return;
		}
		
		// The control receives names for the combined index space, independents first and
		// graphable dependents after them, plus one unit per entry of currentAxes. For the first
		// two axes it is given the axis index whenever that index is not CONSTANT_AXIS, dependent
		// and independent alike; the third axis is not passed on.
		Vector<String> totalAxes = new Vector<String>();
		for(int i=0; i<map.getMapIndependentVariables().size(); i++) {
			totalAxes.add(map.getMapIndependentVariables().elementAt(i).toString());
		}
		for(int i=0; i<map.getGraphableDependents().size(); i++) {
			totalAxes.add(map.getGraphableDependents().elementAt(i).toString());
		}
		
		axisControl.setAxes(totalAxes, currentAxes, silent);
		String[] units = new String[currentAxes.length];
		for (int i=0; i<units.length; i++) {
			units[i] = graphableVariableUnit(currentAxes[i]);
		}
		axisControl.setSelectedAxesUnits(units);
		int axisOneToUse=currentAxes[0];
		int axisTwoToUse=currentAxes[1];
		if (axisOneToUse >= map.getMapIndependentVariables().size()) {
			axisControl.setValueAxisOne(axisOneToUse,silent);
		}
		else if (axisOneToUse != CONSTANT_AXIS) {
			axisControl.setValueAxisOne(axisOneToUse,silent);
		}
		if (axisTwoToUse >= map.getMapIndependentVariables().size()) {
			axisControl.setValueAxisTwo(axisTwoToUse,silent);
		}
		else if (axisTwoToUse != CONSTANT_AXIS) {
			axisControl.setValueAxisTwo(axisTwoToUse,silent);
		}
		axisControl.setDependentLabels(silent);
	}
	

	
	public void init(GLAutoDrawable drawable) {
		
	}
	/**
	 * This window is the one upon which the 3D plot is drawn. There is 
	 * code in this object to set up that plot and to compute data on mouse
	 * motion and clicks.
	 */
	
	private Map3DView m_mapWindow = null;
	
	/**
	 * Set the map window. If non null, it is possible to talk to it about the
	 * histogram of the currently graphed dependent variable.
	 * 
	 * @param mapWindow
	 */
	
	public void setMapWindow(Map3DView mapWindow) {
		// Until this is called the window is null and updateChemicalSampleForMapPosition skips all
		// window work.
		m_mapWindow = mapWindow;
	}
	
	/**
	 * Return the window.
	 */
	
	public Map3DView getMapWindow() {
		return m_mapWindow;
	}
	
	/**
	 * Return the array of current axis positions.
	 * 
	 * @return
	 */
	
	public int[] axisPositions() {
		// Returns the live array, unlike getAxisValues, which copies it; writes through it change
		// the current position.
		return m_independentVariablePositions;
	}
	
	/**
	 * Might return CONSTANT_AXIS (-1) or a legitimate independent or dependent variable (possibly not graphable).
	 * 
	 * @param mapVariableIndex
	 * @return
	 */
	
	public String getMapVariableName(int mapVariableIndex) {
		// Dependents here are counted over all map dependents, not only graphable ones, unlike
		// graphableVariableName; any negative index gives "Constant".
		if (mapVariableIndex < 0) {
			return "Constant";
		}
		if (mapVariableIndex >= map.getMapIndependentVariables().size()) {
			return map.getMapDependents().elementAt(mapVariableIndex - map.getMapIndependentVariables().size()).getDependentVariableName();
		}
		return (map.getMapIndependentVariables().elementAt(mapVariableIndex)).getVariableDisplayName();
	}
	
	/**
	 * Same index space as getMapVariableName; negative indices give an empty unit.
	 */
	public String getMapVariableUnit(int mapVariableIndex) {
		if (mapVariableIndex < 0) {
			return "";
		}
		if (mapVariableIndex >= map.getMapIndependentVariables().size()) {
			return (map.getMapDependents().elementAt(mapVariableIndex - map.getMapIndependentVariables().size())).getUnit(false);
		}
		return (map.getMapIndependentVariables().elementAt(mapVariableIndex)).getVariableUnit();
	}
	
	/**
	 * Return the part refs for the graph axes in the window in X Y and Z order.
	 */
	
	public PartRef[] getAxisPartRefsInWindowInXYZOrder(PartRef windowPartRef) {
		// Reads the graph-axis parts connected to the window and returns them by direction, X, Y,
		// Z; slots with no part stay null and any direction other than X, Y or Z throws. When the
		// window has no axis parts yet, defaults are created and connected first, so the first
		// query writes to the sample; without a chemical sample an empty array is returned.
		ChemicalSample sample = map.getChemicalSample();
		PartRef[] orderedAxesInWindow = new PartRef[0];
		if (sample != null) {
			Connectors connectors = sample.getConnectorsTable();
			PartRef[] axesInWindow = connectors.getConnectedObjects(windowPartRef,
					DataDictionary.GRAPHAXISID);
			SamplePart graphAxisTable = sample
					.getOrMakeSamplePart(DataDictionary.GRAPHAXISID);
			SampleProperty axisXYZOrConstantProperty = graphAxisTable.getOrMakeProperty("Direction");
			SampleProperty varNameProperty = graphAxisTable.getOrMakeProperty("VarName");
			// Visibility flags are stored as integers, 1 meaning visible.
			IntProperty axisVisibleProperty = (IntProperty) graphAxisTable.getOrMakeProperty("AxisVisible");
			IntProperty rangeVisibleProperty = (IntProperty) graphAxisTable.getOrMakeProperty("RangeVisible");
			IntProperty titleVisibleProperty = (IntProperty) graphAxisTable.getOrMakeProperty("TitleVisible");
			DoubleProperty minimumProperty = (DoubleProperty) graphAxisTable.getOrMakeProperty("Minimum");
			DoubleProperty maximumProperty = (DoubleProperty) graphAxisTable.getOrMakeProperty("Maximum");
			int trueInteger = 1;
			if (axesInWindow.length == 0) {
				int independentVariablesSize = map.getMapIndependentVariables().size();
				if (independentVariablesSize > 2) {
					independentVariablesSize = 2; // Ensure that first y graph
													// axis is dependent
				}
				// Defaults: up to two independents on X and Y with their full ranges, the first
				// dependent on the next axis, Y with one independent and Z with two, using the
				// first graphable dependent's range, and with a single independent a Constant Z
				// axis spanning 0 to 0.
				axesInWindow = new PartRef[3];
				for (int independentVariableIndex = 0; independentVariableIndex < independentVariablesSize; independentVariableIndex++) {
					axesInWindow[independentVariableIndex] = graphAxisTable.addNewPart();
					if (independentVariableIndex == 0) {
						axisXYZOrConstantProperty.put(axesInWindow[independentVariableIndex], "X");
					} else if (independentVariableIndex == 1) {
						axisXYZOrConstantProperty.put(axesInWindow[independentVariableIndex], "Y");
					}
					varNameProperty.put(axesInWindow[independentVariableIndex],getMapVariableName(independentVariableIndex));
					axisVisibleProperty.set(axesInWindow[independentVariableIndex],trueInteger);
					rangeVisibleProperty.set(axesInWindow[independentVariableIndex],trueInteger);
					titleVisibleProperty.set(axesInWindow[independentVariableIndex],trueInteger);
					 
					double min = map.getMapIndependentVariables().get(independentVariableIndex).getBeginningValue(); 
					double max = map.getMapIndependentVariables().get(independentVariableIndex).getEndingValue();
					minimumProperty.set(axesInWindow[independentVariableIndex], min);
					maximumProperty.set(axesInWindow[independentVariableIndex], max);
					connectors.connect(windowPartRef,axesInWindow[independentVariableIndex],160);
				}
				axesInWindow[independentVariablesSize] = graphAxisTable.addNewPart();
				if (independentVariablesSize == 1) {
					axisXYZOrConstantProperty.put(
							axesInWindow[independentVariablesSize], "Y");
				} else if (independentVariablesSize == 2) {
					axisXYZOrConstantProperty.put(
							axesInWindow[independentVariablesSize], "Z");
				}
				varNameProperty.put(
						axesInWindow[independentVariablesSize],
						map.getMapDependents().elementAt(0)
								.getDependentVariableName());
				axisVisibleProperty.set(axesInWindow[independentVariablesSize],
						trueInteger);
				rangeVisibleProperty.set(axesInWindow[independentVariablesSize],
						trueInteger);
				titleVisibleProperty.set(axesInWindow[independentVariablesSize],
						trueInteger);
				double[] minAndMax = getDependentMinAndMax(map
						.getMapDependents().indexOf(
								map.getGraphableDependents().elementAt(0)));
				minimumProperty.set(axesInWindow[independentVariablesSize],
						minAndMax[0]);
				maximumProperty.set(axesInWindow[independentVariablesSize],
						minAndMax[1]);
				connectors.connect(windowPartRef,
						axesInWindow[independentVariablesSize],
						160);

				if (independentVariablesSize == 1) {
					axesInWindow[2] = graphAxisTable.addNewPart();
					axisXYZOrConstantProperty.put(axesInWindow[2], "Z");
					varNameProperty.put(axesInWindow[2], "Constant");
					axisVisibleProperty.set(axesInWindow[2], trueInteger);
					rangeVisibleProperty.set(axesInWindow[2], trueInteger);
					titleVisibleProperty.set(axesInWindow[2], trueInteger);
					minimumProperty.set(axesInWindow[2], 0.0);
					maximumProperty.set(axesInWindow[2], 0.0);

					connectors.connect(windowPartRef, axesInWindow[2],
							160);

				}

			}
			
			orderedAxesInWindow = new PartRef[3];

			// First put the parts into the correct slots. Must handle the case
			// in which only some are present
			for (int i = 0; i < axesInWindow.length; i++) {
				// Iterates over however many axis parts exist; a later part with the same
				// direction replaces an earlier one.
				PartRef axis = axesInWindow[i];
				String whichGraphAxis = axisXYZOrConstantProperty.getAsString(axis);
				if (whichGraphAxis.equals("X")) {
					orderedAxesInWindow[0] = axis;
				} else if (whichGraphAxis.equals("Y")) {
					orderedAxesInWindow[1] = axis;
				} else if (whichGraphAxis.equals("Z")) {
					orderedAxesInWindow[2] = axis;
				} else {
					throw new CACheException(
							"Ungraphable graph window axis name");
				}
			}

		}
		return orderedAxesInWindow;
	}
	
	/**
	 * Return an array or three ints, whose values are the indices of the map variables currently assigned to the X, Y and Z axes 
	 * of the current map window.
	 */
	
	public int[] getIndicesOfVariablesAssignedToXYZAxesInWindow(PartRef windowViewRef) {
		PartRef[] parts = getAxisPartRefsInWindowInXYZOrder(windowViewRef);
		return getAxisIndicesUsedInWindowFromPartRefs(parts);
	}
	
	
	/**
	 * Return an array or three ints, whose values are the indices of the map variables currently assigned to the X, Y and Z axes 
	 * of the current map window.
	 */
	
	public int[] getAxisIndicesUsedInWindowFromPartRefs(PartRef[] axesInWindow) {
		// Turns axis parts into combined indices: independents by position, graphable dependents
		// after them, and CONSTANT_AXIS for an unassigned slot, an unmatched name or a dependent
		// that is not graphable. Parts missing a direction or name are skipped, and at most three
		// parts are read.
		int[] windowAxesUsed = new int[3];
		windowAxesUsed[0] = CONSTANT_AXIS;
		windowAxesUsed[1] = CONSTANT_AXIS;
		windowAxesUsed[2] = CONSTANT_AXIS;
		int top = 3;
		if (axesInWindow.length < 3) {
			top = axesInWindow.length;
		}
		ChemicalSample chemicalSample = map.getChemicalSample();
		if (chemicalSample != null) {
			SamplePart graphAxisTable = chemicalSample
					.getOrMakeSamplePart(DataDictionary.GRAPHAXISID);
			SampleProperty axisXYZProperty = graphAxisTable.getOrMakeProperty("Direction");
			SampleProperty varNameProperty = graphAxisTable.getOrMakeProperty("VarName");
			for (int i = 0; i < top; i++) {
				PartRef axis = axesInWindow[i]; 
				String whichGraphAxis = axisXYZProperty.getAsString(axis);
				String whichMapVariable = varNameProperty.getAsString(axis);
				if (whichGraphAxis == null || whichMapVariable == null) {
					continue;
				}
				// Spaces in the stored name become underscores before matching, so "Bond Length"
				// is compared as "Bond_Length".
				whichMapVariable = whichMapVariable.replace(' ', '_');
				int graphAxisIndex = -1;
				if (whichGraphAxis.equals("X")) {
					graphAxisIndex = 0;
				} else if (whichGraphAxis.equals("Y")) {
					graphAxisIndex = 1;
				} else if (whichGraphAxis.equals("Z")) {
					graphAxisIndex = 2;
				} else {
					throw new CACheException("Ungraphable graph window axis name");
				}
				int variableIndexFromName = independentVariableIndexFromVariableName(whichMapVariable);
				// The above returns CONSTANT_AXIS when no independent variable has this name
				if (variableIndexFromName == CONSTANT_AXIS) {
					// The name is matched among all map dependents and then re-indexed among
					// graphable ones; indexOf returns −1, equal to CONSTANT_AXIS, for a dependent
					// that is not graphable.
					int dep = dependentVariableIndexFromDependentName(whichMapVariable);
					if (dep != CONSTANT_AXIS) {
						dep = map.getGraphableDependents().indexOf(map.getMapDependents().elementAt(dep));
					}
					if (dep != CONSTANT_AXIS) {
						// Combined index space: independent variables are 0 to n−1 and dependents
						// start at n. Here the dependent part is an index into graphable dependents.
						variableIndexFromName = dep + numberOfIndependentVariables();
					}
				}
				windowAxesUsed[graphAxisIndex] = variableIndexFromName;
			}
		}
		return windowAxesUsed;

	}

	
	/**
	 * Set an axis to a named map variable and configure for that variable reasonable axis parameters.
	 */
	
	public void assignMapVariableToGraphAxis(Map3DView inWindow, int axisXYOrZ, int varibleIndexForXYZ) {
		// axisXYOrZ is 1-based here (1 = X, 2 = Y, 3 = Z), unlike the 0-based slots elsewhere, and
		// any other value matches no axis. The variable index arrives in the graphable space and
		// is converted so the name, unit and range lookups, which count all map dependents, find
		// it: with two independents, graphable dependent 0 stored as map dependent 3 turns index 2
		// into 5.
		PartRef windowPartRef = inWindow.getWindowPartRef();
		ChemicalSample sample = map.getChemicalSample();
		if (sample != null) {
			PartRef[] axesInWindow = sample.getConnectorsTable()
					.getConnectedObjects(windowPartRef, DataDictionary.GRAPHAXISID);
			SamplePart graphAxisTable = sample
					.getOrMakeSamplePart(DataDictionary.GRAPHAXISID);
			StringProperty axisXYOrZProperty = (StringProperty)graphAxisTable.getOrMakeProperty("Direction");
			StringProperty varNameProperty = (StringProperty)graphAxisTable.getOrMakeProperty("VarName");
			StringProperty titleProperty = (StringProperty)graphAxisTable.getOrMakeProperty("Title");
			StringProperty unitsProperty = (StringProperty)graphAxisTable.getOrMakeProperty("Units");
			DoubleProperty minimumProperty = (DoubleProperty) graphAxisTable.getOrMakeProperty("Minimum");
			DoubleProperty maximumProperty = (DoubleProperty) graphAxisTable.getOrMakeProperty("Maximum");
			
			String axisString = "";
			switch (axisXYOrZ) {
			case 1:
				axisString = "X";
				break;
			case 2:
				axisString = "Y";
				break;
			case 3:
				axisString = "Z";
				break;
			default:
				break;
			}

			// Find the existing axis part ref.
			PartRef currentAxis = null;
			for (int i = 0; i < axesInWindow.length; i++) {
				PartRef axis = axesInWindow[i];
				String whichGraphAxis = axisXYOrZProperty.getAsString(axis);
				if (whichGraphAxis.equals(axisString)) {
					currentAxis = axis;
					break;
				}
			}

			// The index counts graphable dependents; the lookups below count all map dependents.
			if (varibleIndexForXYZ >= map.getMapIndependentVariables().size())
				varibleIndexForXYZ = map.getMapDependents().indexOf(map.getGraphableDependents().elementAt(varibleIndexForXYZ - map.getMapIndependentVariables().size())) + map.getMapIndependentVariables().size();
			varNameProperty.set(currentAxis, getMapVariableName(varibleIndexForXYZ)); 
			titleProperty.set(currentAxis, getMapVariableName(varibleIndexForXYZ));
			unitsProperty.set(currentAxis, getMapVariableUnit(varibleIndexForXYZ));
			double[] minAndMax = getVariableMinAndMax(varibleIndexForXYZ);
			minimumProperty.set(currentAxis, minAndMax[0]); 
			maximumProperty.set(currentAxis, minAndMax[1]);
			
			// The window is told to rebuild its graph points because the axis content changed.
			inWindow.setRegenerateGraphPoints(true);
		}
	}
	
	/**
	 * Given a set of positions in the map, return a frame number.
	 * 
	 * @param axisValues
	 * @return
	 */
	
	public int frameIndexForAxisValues(int axisValues[]) {
		// Same row-major order as calculateFrame, but wrapped: a result at or past the frame count
		// becomes 0 and a negative one the last frame. Example: ticks (3, 4) and position (2, 4)
		// give 2·4 + 4 = 12, one past the 12 frames, so frame 0 is returned. Only as many entries
		// as there are independents are read.
		int whichFrame = 0;
		for (int i = 0; i < map.getMapIndependentVariables().size(); i++) {    
			if (i<map.getMapIndependentVariables().size()-1) {
				int offset = 1;
				for(int j=i+1; j<map.getMapIndependentVariables().size(); j++) {
					offset *= map.getMapIndependentVariables().elementAt(j).getTickCount();
				}
				whichFrame+=axisValues[i]*offset;
			}
			else {
				whichFrame+=axisValues[i];
			}
		}
		if (whichFrame >= getNumberOfFrames()) {
			whichFrame = 0;
		}
		else if (whichFrame < 0) {
			whichFrame = getNumberOfFrames()-1;
		}
		return whichFrame;
	}

	/**
	 * Return whether there's a keypad click still pending.
	 * 
	 * @return
	 */
	
	public boolean isKeyToProcess() {
		// True while any keypad move is waiting for processKeyMoves.
		return m_needsMoveDown || m_needsMoveUp ||
		m_needsMoveLeft || m_needsMoveRight;
	}

	/**
	 * Return whether there's a mouse click still pending.
	 * 
	 * @return
	 */
	
	public boolean isMouseClickToProcess() {
		return m_needsToProcessMouseClick;
	}

	/**
	 * Clear the mouse click pending flag.
	 */
	
	public void clearMouseClickToProcess() {
		m_needsToProcessMouseClick = false;
	}
	
	/**
	 * Get the x and y location of the most recent mouse click applied to the
	 * window.
	 */
	public int getMouseClickX() {
		return m_lastClickX;
	}
	
	public int getMouseClickY() {
		return m_lastClickY;
	}
	
	/**
	 * Process the motion requested by the graphics keypad. All of the logic of  
	 * translating keyboard motion into this motion considering the perspective view is here.
	 */

	public int[] processKeyMoves(
			ViewSettings viewSet, 
			float[] currentLocationOnSurface, 
			int axisCount,
			int[] windowAxes, 
			boolean[] positionOnScreen)
	{
		// Computes, but does not apply, the position a pending keypad move leads to, working on a
		// copy of the current position that the caller applies. With one axis only left and right
		// act, with two the move follows screen direction, and any other axis count returns the
		// copy unchanged and leaves the flags set.
		int[] currentToModify = new int[m_independentVariablePositions.length];
		System.arraycopy(m_independentVariablePositions,0,currentToModify,0,currentToModify.length);

		// One axis: the first slot holding an independent steps down for left and up for right,
		// wrapping at its ends; a pending up or down with no left or right stays set, and with no
		// independent slot get(−1) throws.
		if (axisCount == 1) {
			if (m_needsMoveLeft || m_needsMoveRight) {
				int axisToChange = -1;
				if (windowAxes[0] >= 0 && windowAxes[0] < map.getMapIndependentVariables().size()) {
					axisToChange = windowAxes[0];
				}
				else if (windowAxes[1] >= 0 && windowAxes[1] < map.getMapIndependentVariables().size()) {
					axisToChange = windowAxes[1];
				}
				else if (windowAxes[2] >= 0 && windowAxes[2] < map.getMapIndependentVariables().size()) {
					axisToChange = windowAxes[2];
				}

				// Left takes priority: when both are pending only the left flag is cleared here,
				// leaving right for a later call.
				if (m_needsMoveLeft) {
					m_needsMoveLeft = false;
					MapIndependentVariable mapIndependentVariable = map.getMapIndependentVariables().get(axisToChange);
					if (currentToModify[axisToChange] > 0) {
						currentToModify[axisToChange]--;
					}
					else {
						currentToModify[axisToChange] = mapIndependentVariable.getTickCount()-1;
					}
				}
				else if (m_needsMoveRight) {
					m_needsMoveRight = false;
					m_needsMoveLeft = false;
					MapIndependentVariable mapIndependentVariable = map.getMapIndependentVariables().get(axisToChange);
					if (currentToModify[axisToChange] < (mapIndependentVariable.getTickCount()-1)) {
						currentToModify[axisToChange]++;
					}
					else {
						currentToModify[axisToChange] = 0;
					}
				}
				return currentToModify;
			}
		}
		else if (axisCount == 2) {
			int lowestVertex = -1;
			int highestVertex = -1;
			int leftmostVertex = -1;
			int rightmostVertex = -1;
			int axisOneIndex = -1;
			int axisTwoIndex = -1;

			if (m_needsMoveDown || m_needsMoveUp || m_needsMoveLeft || m_needsMoveRight) {
				// Scans slots 0 to 2 for the first two holding independents; axisOneIndex and
				// axisTwoIndex are slot numbers, not variable indices.
				for (int i = 0; i <= axisCount; i++) {
					if (windowAxes[i] >= 0 && windowAxes[i] < map.getMapIndependentVariables().size()) {
						if (axisOneIndex == -1) {
							axisOneIndex = i;
						}
						else if (axisTwoIndex == -1) {
							axisTwoIndex = i;
						}
					}
				}
				
				/**
				 *  This section of code examines all four vertices adjacent to the current one through 
				 *  axis one or two. The Open GL (normal mathematical) y coordinate is computed for each of these. 
				 *  This means that the highest and lowest ones will always be along the vertical axis. Thus,
				 *  the user can specify up and down motion easily just by considering this axis (if the motion
				 *  is up (OpenGl y = +1) and the axis is rising, then the motion is towards increasing values.
				 *  Similar computations can be made for the left and right vector, which depend on the x axis 
				 *  within Open GL.
				 *  
				 *  Because of floating point rounding error problems, the code looks for the lowest (for example) y
				 *  value and ignores all that are higher. This means that there must be one lowest value, and this 
				 *  may Not be so. All of the code dealing with the associated vertex index must check therefore
				 *  that this could be -1.
				 *  
				 */
				
				double[] checkVertex = new double[3];
				// Probes one graph unit each way along both axes and projects with OpenGL's upward
				// y: probe 0 is +axis one, 1 is −axis one, 2 is +axis two and 3 is −axis two. The
				// probes only establish screen direction; the actual move is one tick.
				checkVertex[0] = currentLocationOnSurface[0];
				checkVertex[1] = currentLocationOnSurface[1];
				checkVertex[2] = currentLocationOnSurface[2];
				checkVertex[axisOneIndex] += 1;
				double[] firstAdjacentVertex = viewSet.project(checkVertex, ViewSettings.ScreenYStyle.OPENGL);
				checkVertex[axisOneIndex] -= 2;
				double[] secondAdjacentVertex = viewSet.project(checkVertex, ViewSettings.ScreenYStyle.OPENGL);
				checkVertex[axisOneIndex] += 1;
				checkVertex[axisTwoIndex] += 1;
				double[] thirdAdjacentVertex = viewSet.project(checkVertex, ViewSettings.ScreenYStyle.OPENGL);
				checkVertex[axisTwoIndex] -= 2;
				double[] fourthAdjacentVertex = viewSet.project(checkVertex, ViewSettings.ScreenYStyle.OPENGL);

				double lowY = 99999999;
				double highY = -99999999;
				double lowX = 99999999;
				double highX = -99999999;

				double[][] adjacent = new double[4][];
				adjacent[0] = firstAdjacentVertex;
				adjacent[1] = secondAdjacentVertex;
				adjacent[2] = thirdAdjacentVertex;
				adjacent[3] = fourthAdjacentVertex;
				// Strict comparisons keep the first probe among equal coordinates, and a NaN
				// coordinate never wins, so projections that are all NaN leave the vertex indices
				// at −1.
				for (int i=0; i<4; i++) {
					if (adjacent[i][1] < lowY) {
						lowestVertex = i;
						lowY=adjacent[i][1];
					}
					if (adjacent[i][1] > highY) {
						highestVertex = i;
						highY=adjacent[i][1];
					}
					if (adjacent[i][0] < lowX) {
						leftmostVertex = i;
						lowX=adjacent[i][0];
					}
					if (adjacent[i][0] > highX) {
						rightmostVertex = i;
						highX=adjacent[i][0];
					}
				}
			}

			// Returns null when either axis or any extreme probe is missing, which also happens
			// when no move flag is set, because the probing is skipped and the vertices stay −1.
			if (axisOneIndex == -1 || axisTwoIndex	 == -1 || lowestVertex==-1 || highestVertex == -1 || 
					leftmostVertex == -1 || rightmostVertex == -1) {
				return null;
			}


			int direction=0;
			int axisToModify=0;
			int vertexToCheck=lowestVertex;

			// All flags are cleared, and when several are pending the last check wins: right over
			// left over up over down.
			if (m_needsMoveDown) {
				m_needsMoveDown = false;
				vertexToCheck=lowestVertex;
			}
			if (m_needsMoveUp) {
				m_needsMoveUp = false;
				vertexToCheck=highestVertex;
			}
			if (m_needsMoveLeft) {
				m_needsMoveLeft = false;
				vertexToCheck=leftmostVertex;
			}
			if (m_needsMoveRight) {
				m_needsMoveRight = false;
				vertexToCheck=rightmostVertex;
			}

			// Even probes step +1 and odd ones −1; probes 0 and 1 belong to axis one and 2 and 3
			// to axis two, so a lowest probe of 3 steps axis two down by one tick.
			if (vertexToCheck % 2 == 0) {
				direction=1;
			}
			else {
				direction =-1;
			}
			if (vertexToCheck < 2) {
				axisToModify = windowAxes[axisOneIndex];
			}
			else {
				axisToModify = windowAxes[axisTwoIndex];
			}

			int stepCount = (map.getMapIndependentVariables().elementAt(axisToModify)).getTickCount();
			int  count =0;


			// Steps with wrap-around until the frame's on-screen flag from generateGraphPoints is
			// true, giving up after at most 1001 steps so a fully hidden surface still ends.
			do {
				currentToModify[axisToModify] += direction; 
				if (currentToModify[axisToModify] >= stepCount) {
					currentToModify[axisToModify] = 0;
				}
				else if (currentToModify[axisToModify] < 0) {
					currentToModify[axisToModify] = stepCount-1;
				}
			} while (count++ < 1000 && !positionOnScreen[frameIndexForAxisValues(currentToModify)]);    
			return currentToModify;
		}
		return currentToModify;
	}
	



	
	/**
	 * Handle a mouse click on the window.
	 */

	public void mouseClicked(MouseEvent event) {

		// Only records the click and marks it pending; nothing here maps it to a map position.
		m_lastClickX = event.getX();
		m_lastClickY = event.getY();
		m_needsToProcessMouseClick = true;
	}


	/**
	 * User requested motions through graphics keypad.
	 */
	
	public void moveDown() {
		// Sets a flag for processKeyMoves; repeated calls before it runs collapse into one move.
		m_needsMoveDown = true;	
	}
	
	public void moveUp() {
		m_needsMoveUp = true;		
	}

	public void moveLeft() {
		m_needsMoveLeft = true;		
	}

	public void moveRight() {
		m_needsMoveRight = true;		
	}
	
	/**
	 * indexOfDependent goes straight to valueAt, so it is an element offset within the frame
	 * rather than a dependent index. With no frames the index wraps to 0 and the method returns
	 * 0.0.
	 */
	public double valueAtPosition(int[] positions, int indexOfDependent) {
		int whichFrame = frameIndexForAxisValues(positions);

		if (whichFrame < map.getNumberOfFrames()) {
			return map.getFrame(whichFrame).valueAt(indexOfDependent);
		}
		else {
			return 0.0;
		}

	}
	
 	/**
 	 * Return the count of independent and dependent variables.
 	 * @return
 	 */
 	
 	public int mapGraphableVariableCount() {
 		// Size of the combined index space used by window axes.
 		return (map.getMapIndependentVariables().size() + map.getGraphableDependents().size());
 	}
	
 	
	/**
	 * Return the name of a variable as identified by an index. Independent variables come first.
	 * @param i
	 * @return
	 */
 	
	public String graphableVariableName(int i) {
		// Uses the combined window space with graphable dependents; only −1 maps to "Constant",
		// and other negative indices reach the dependent lookup with a negative index and throw.
		if (i == -1) {
			return "Constant";
		}
		if (i < map.getMapIndependentVariables().size()) {
			return map.getMapIndependentVariables().elementAt(i).getVariableDisplayName();
		}
		else {
			return (map.getGraphableDependents().elementAt(i-map.getMapIndependentVariables().size())).getDependentVariableName();
		}
	}
	
	/**
	 * Return the unit of a variable as identified by an index. Independent variables come first.
	 * @param i
	 * @return
	 */
 	
	public String graphableVariableUnit(int i) {
		// Same index space as graphableVariableName; any negative index gives an empty unit.
		if (i>=0) {
			if (i < map.getMapIndependentVariables().size()) {
				return map.getMapIndependentVariables().elementAt(i).getVariableUnit();
			}
			else {
				return map.getGraphableDependents().elementAt(i-map.getMapIndependentVariables().size()).getUnit(false);
			}
		}
		return "";
	}
	
	/**
	 * Return the number of graphable dependents.
	 */
 	
	public int graphableDependentCount() {
		return map.getGraphableDependents().size();
	}
	
	/**
	 * Return the name of a graphable dependent.
	 */
 	
	public String graphableDependentName(int i) {
		return (map.getGraphableDependents().elementAt(i)).getDependentVariableName();
	}
	
	/**
	 * Pick a color palette by variable.
	 * 
	 * @param i -- negative value means flat-tone colored.
	 */
 	
	public void colorBy(int i) {
		// Index into the graphable dependents; a negative value disables color and texture values
		// in generateGraphPoints.
		m_colorBy = i;
	}
	
	/**
	 * Return the variable by which color has been picked.
	 */
 	
	public int getColorBy() {
		return m_colorBy;
	}

	/**
	 * Return a tab delimited set of table data.
	 * 
	 * @return
	 */
	
	public String tabDelimitedRepresentation(Map3DView window) {
		// The header row lists name and unit per assigned slot; each following row is one
		// combination of ticks on the independent slots, X outermost, with hidden independents at
		// the current position. Independent columns show tick values and dependent columns the
		// frame value cast to float, each with six decimals and followed by a tab; X with 3 ticks,
		// Y a dependent and Z constant give 3 rows of two columns.
		int[] windowAxesUsed = getIndicesOfVariablesAssignedToXYZAxesInWindow(window.getWindowPartRef());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i <  3; i++) {
			if (windowAxesUsed[i] != CONSTANT_AXIS) {
				sb.append(graphableVariableName(windowAxesUsed[i]));
				sb.append(" (");
				sb.append(graphableVariableUnit(windowAxesUsed[i]));
				sb.append(")\t");
			}
		}
		sb.append("\n");
		
		PrintfFormat format = new PrintfFormat("%.6f");
		// Works on a copy so the export never moves the current position.
		int[] currentAxisPosition = new int[m_independentVariablePositions.length];
		System.arraycopy(m_independentVariablePositions,0,currentAxisPosition,0,m_independentVariablePositions.length);
		
		int axisOneSize = 1;
		if (windowAxesUsed[0] != CONSTANT_AXIS && windowAxesUsed[0] < numberOfIndependentVariables()) {
			axisOneSize = getNumberOfStepsOnAxis(windowAxesUsed[0]);
		}
		int axisTwoSize=1;
		if (windowAxesUsed[1] != CONSTANT_AXIS && windowAxesUsed[1] < numberOfIndependentVariables()) {
			axisTwoSize = getNumberOfStepsOnAxis(windowAxesUsed[1]);
		}
		int axisThreeSize=1;
		if (windowAxesUsed[2] != CONSTANT_AXIS && windowAxesUsed[2] < numberOfIndependentVariables()) {
			axisThreeSize = getNumberOfStepsOnAxis(windowAxesUsed[2]);
		}
		
		for (int axisOnePosition=0; axisOnePosition < axisOneSize; axisOnePosition++) {
			if (windowAxesUsed[0] != CONSTANT_AXIS && windowAxesUsed[0] < numberOfIndependentVariables()) {
				currentAxisPosition[windowAxesUsed[0]] = axisOnePosition;
			}
			for (int axisTwoPosition = 0; axisTwoPosition < axisTwoSize; axisTwoPosition++) {
				if (windowAxesUsed[1] != CONSTANT_AXIS && windowAxesUsed[1] < numberOfIndependentVariables()) {
					currentAxisPosition[windowAxesUsed[1]] = axisTwoPosition;
				}
				for (int axisThreePosition = 0; axisThreePosition < axisThreeSize; axisThreePosition++) {
					if (windowAxesUsed[2] != CONSTANT_AXIS && windowAxesUsed[2] < numberOfIndependentVariables()) {
						currentAxisPosition[windowAxesUsed[2]] = axisThreePosition;
					}

					for (int i = 0; i <  3; i++) {
						if (windowAxesUsed[i] != CONSTANT_AXIS) {
							if (windowAxesUsed[i] < numberOfIndependentVariables()) {
								MapIndependentVariable independentVariable = map.getMapIndependentVariables().elementAt(windowAxesUsed[i]);
								
								sb.append(format.sprintf(independentVariable.getValueOfTick(currentAxisPosition[windowAxesUsed[i]])));
								sb.append("\t");
							}
							else if (windowAxesUsed[i] >= numberOfIndependentVariables()) {
								int dependentIndex = map.getMapDependents().indexOf(map.getGraphableDependents().elementAt(windowAxesUsed[i]  - map.getMapIndependentVariables().size()));
								MapFrame frame = map.getFrame(frameIndexForAxisValues(currentAxisPosition));
								float energy = (float)(frame.valueAt(map.getOffsetToElement(dependentIndex)));
								sb.append(format.sprintf(energy));
								sb.append("\t");
							}
						}
					}

					sb.append("\n");
				}
			}
		}
		
		return sb.toString();
	}
	
	public MapDependent getGraphableDependent(int i) {
		return map.getGraphableDependents().elementAt(i);
	}
	
	/**
	 * −1 when the dependent is not in the map.
	 */
	public int elementNumberForDependent(MapDependent dep) {
		return map.getMapDependents().indexOf(dep);
	}

	/**
	 * The current position array keeps its old length, so a position of the new length skips the
	 * change check in updateChemicalSampleForMapPosition.
	 */
	public void addCACheMapAxis(MapIndependentVariable newIndependentVariable) {
		map.getMapIndependentVariables().add(newIndependentVariable);
	}

	/**
	 * Every dependent joins the full list, but only one with a dependent count of exactly one also
	 * joins the graphable list, so graphable and map indices can differ from here on.
	 */
	public void addCACheMapDependent(MapDependent newDependent) {
		map.getMapDependents().add(newDependent);
		if(newDependent.getDependentCount() == 1) {
			map.getGraphableDependents().add(newDependent);
		}
	}

	/**
	 * Only a WELVITIX map accepts added frames. Any other map fails the cast.
	 */
	public void addCACheMapFrame(MapFrame newFrame) {
		((WELVITIXMap)map).addCACheMapFrame(newFrame);		
	}

	public int independentCount() {
		return map.getMapIndependentVariables().size();
	}

	public MapIndependentVariable getIndependent(int i) {
		return map.getMapIndependentVariables().elementAt(i);
	}

	public int dependentCount() {
		return map.getMapDependents().size();
	}

	public MapDependent getDependent(int i) {
		return map.getMapDependents().elementAt(i);
	}

	public ChemSampSharedContainer getChemSampSharedContainer() {
		return chemSampContainer;
	}

	/**
	 * Returns the local minima of the frame element at indexOfDependent as tick positions and
	 * records the lowest. A single list-of-minima independent makes every tick a minimum, the
	 * first counted as lowest and nothing sorted; otherwise every grid position is tested against
	 * its neighbours one step down and up on each axis.
	 */
	public Vector<int[]> findMinima(int indexOfDependent) {
		   
		Vector<MapIndependentVariable> independent = map.getMapIndependentVariables();
		if (independent.size() == 1  && independent.get(0).isListOfMinima()) {
			m_minima = new Vector<int[]>();
			MapIndependentVariable listOfMinima = independent.get(0);
			for (int i=0; i<listOfMinima.getTickCount(); i++) {
				m_minima.add(new int[] { i });
			}
			m_absoluteMinimaAxisPosition = new int[] { 0 } ;
		}
		else {
			double minimumEnergy = Double.POSITIVE_INFINITY;
			int axisCount = numberOfIndependentVariables();
			int[] frameAxisValues = new int[axisCount];
			m_absoluteMinimaAxisPosition = new int[axisCount];
			// For MD maps with an initial configuration, or non-MD maps whose latest calculation
			// came from MD, the scan starts at tick 1 on the first axis, and since that axis is
			// never reset, its tick 0 is never tested.
			if (mdMeMap && map.isInitialConfigPresent()) {
				frameAxisValues[0]=1;
			}
			else if (!mdMeMap) {
				CalculationHistory calHist = (CalculationHistory) map.getChemicalSample().getSamplePart(DataDictionary.CALCULATIONID);
				// A missing calculation history or no recent entry leaves the scan starting at
				// tick 0.
				PartRef mostRecentRef = calHist!=null ? calHist.getMostRecent() : null;
				String calcSource = mostRecentRef!=null ? calHist.getCalcSource(mostRecentRef) : null;
				if (calcSource!=null && calcSource.equals(DataDictionary.MD.toString())) {
					frameAxisValues[0]=1;
				}
			}
			
			m_minima = new Vector<int[]>();
			boolean moreFramesAvailable = true;
			while  (moreFramesAvailable) {
				double valueAtThisFrame = valueAtPosition(frameAxisValues, indexOfDependent);
				// A position counts as a minimum unless some neighbour is strictly lower, so ties
				// qualify and a flat stretch yields several minima.
				boolean isMinima = true;
				for (int i=0; i<axisCount; i++) {
					int originalAxisPosition = frameAxisValues[i];
					
					// down
					if (originalAxisPosition > 0) {
						frameAxisValues[i] = originalAxisPosition - 1;
						double adjacentValue = valueAtPosition(frameAxisValues, indexOfDependent);
						if (adjacentValue < valueAtThisFrame) {
							isMinima = false;
						}
					}
					
					// up
					if (originalAxisPosition < getNumberOfStepsOnAxis(i)-1) {
						frameAxisValues[i] = originalAxisPosition + 1;
						double adjacentValue = valueAtPosition(frameAxisValues, indexOfDependent);
						if (adjacentValue < valueAtThisFrame) {
							isMinima = false;
						}
					}
					
					// Restore the probed axis before moving on so the next axis is tested from the
					// same position.
					frameAxisValues[i] = originalAxisPosition;
					if (!isMinima) {
						break;
					}
				}
				
				if (isMinima) {
					int[] foundFrameAxisValues = new int[frameAxisValues.length];
					System.arraycopy(frameAxisValues,0,foundFrameAxisValues,0,frameAxisValues.length);
					m_minima.add(foundFrameAxisValues);
					double energyForFrame = valueAtPosition(frameAxisValues,indexOfDependent);
					// Only a strictly lower value replaces the absolute minimum, so among equal
					// lowest values the first in scan order wins.
					if (energyForFrame < minimumEnergy) {
						System.arraycopy(frameAxisValues,0,m_absoluteMinimaAxisPosition,0,frameAxisValues.length);
						minimumEnergy = energyForFrame;
					}
				}
				
				/**
				 * This complex piece of code walks through all of the frames. 
				 */
				
				for (int i=axisCount-1; i>=0; i--) {
					// Odometer step: the last axis advances first and carries into earlier ones.
					// With ticks (2, 3), (0, 2) becomes (1, 0), and (1, 2) ends the scan.
					if (frameAxisValues[i] < getNumberOfStepsOnAxis(i)-1) {
						frameAxisValues[i]++;
						break;
					}
					else {
						if (i==0) {
							moreFramesAvailable = false;
						}
						else {
							frameAxisValues[i] = 0;
						}
					}
				}
			}
			
			// Sorted by float energy in ascending order, so element 0 is the lowest minimum; minima
			// with equal float values are all kept, in the order found.
			m_minima.sort(Comparator.comparingDouble(minimaAxisValues -> (float) valueAtPosition(minimaAxisValues, indexOfDependent)));
		}
		return m_minima;
	}

	/**
	 * Returns the first independent whose display name matches exactly, or −1, equal to
	 * CONSTANT_AXIS.
	 */
	public int independentVariableIndexFromVariableName(String name) {
		for (int independentVariable = 0; independentVariable < numberOfIndependentVariables(); independentVariable++) {
			String independentVariableName = getMapVariableName(independentVariable);
			if (independentVariableName.equals(name)) {
				return independentVariable;
			}
		}
		return -1;
	}

	/**
	 * Index among all map dependents, or −1 when none matches.
	 */
	public int dependentVariableIndexFromDependentName(String name) {
		for (int depNumber = 0; depNumber < map.getMapDependents().size(); depNumber++) {
			String depName = map.getMapDependents().elementAt(depNumber).getDependentVariableName();
			if (depName.equals(name)) {
				return depNumber;
			}
		}
		return -1;
	}

	/**
	 * CONSTANT_AXIS gives {0, 0}; the dependent part is passed on to getDependentMinAndMax as a
	 * map dependent index.
	 */
	public double[] graphableAxisMinAndMax(int whichAxis) {
		if (whichAxis == CONSTANT_AXIS) {
			return new double[2];
		}
		else if (whichAxis < map.getMapIndependentVariables().size()) {
			MapIndependentVariable independentVariable = map.getMapIndependentVariables().elementAt(whichAxis);
			double[] minandmax = new double[2];
			minandmax[0] = independentVariable.getBeginningValue();
			minandmax[1] = independentVariable.getEndingValue();
			return minandmax;
		}
		else {
			return getDependentMinAndMax(whichAxis - map.getMapIndependentVariables().size());
		}
	}

	/**
	 * Get the axis settings from the chemical sample.
	 * Axis settings are boolean - axis, range and title.
	 * @param windowPartRef -- part ref of the visible axes
	 * @param axisXYOrZ -- OK to be CONSTANT_AXIS
	 * @return boolean[]
	 */
	
	public boolean[] getAxisSettings(PartRef windowPartRef, int axisXYOrZ) {
		// Returns axis, range and title visibility for the 0-based slot; values never set are
		// first written as visible, so reading can change the sample. A negative slot or a slot
		// without a part gives all false.
		boolean[] state = new boolean[3];

		if (axisXYOrZ>=0) {
			PartRef axisPartRef = getAxisPartRefsInWindowInXYZOrder(windowPartRef)[axisXYOrZ];
			ChemicalSample sample = map.getChemicalSample();
			if (sample != null) {
				SamplePart graphAxisTable = sample
						.getOrMakeSamplePart(DataDictionary.GRAPHAXISID);
				IntProperty axisVisibleProperty = (IntProperty) graphAxisTable.getOrMakeProperty("AxisVisible");
				IntProperty rangeVisibleProperty = (IntProperty) graphAxisTable.getOrMakeProperty("RangeVisible");
				IntProperty titleVisibleProperty = (IntProperty) graphAxisTable.getOrMakeProperty("TitleVisible");
				state = new boolean[3];
				if (axisPartRef != null) {
					int visible;
					if (!axisVisibleProperty.isValid(axisPartRef)) {
						axisVisibleProperty.set(axisPartRef, 1);
					}
					visible = axisVisibleProperty.getAsInt(axisPartRef);
					state[0] =  visible == 1;
					if (!rangeVisibleProperty.isValid(axisPartRef)) {
						rangeVisibleProperty.set(axisPartRef, 1);
					}
					visible = rangeVisibleProperty.getAsInt(axisPartRef);
					state[1] =  visible == 1;
					if (!titleVisibleProperty.isValid(axisPartRef)) {
						titleVisibleProperty.set(axisPartRef, 1);
					}
					visible = titleVisibleProperty.getAsInt(axisPartRef);
					state[2] =  visible == 1;
				}
			}
		}
		return state;
	}

	/**
	 * Record the axis settings in the chemical sample.
	 * Axis settings are boolean - axis, range and title.
	 * @param window -- window holding the visible axes
	 * @param axis -- index of the X, Y or Z axis
	 * @param newAxisSettings -- settings regarding visibility
	 */
	
	public void setAxisSettings(Map3DView window, int axis, boolean[] newAxisSettings) {
		// Stores 1 or 0 per flag on the axis part at the 0-based slot.
		PartRef axisPartRef = getAxisPartRefsInWindowInXYZOrder(window.getWindowPartRef())[axis];
		ChemicalSample sample = map.getChemicalSample();
		if (sample != null) {
			SamplePart graphAxisTable = sample
					.getOrMakeSamplePart(DataDictionary.GRAPHAXISID);
			IntProperty axisVisibleProperty = (IntProperty)graphAxisTable.getOrMakeProperty("AxisVisible");
			IntProperty rangeVisibleProperty = (IntProperty)graphAxisTable.getOrMakeProperty("RangeVisible");
			IntProperty titleVisibleProperty = (IntProperty)graphAxisTable.getOrMakeProperty("TitleVisible");
			axisVisibleProperty.set(axisPartRef,newAxisSettings[0]?1:0);
			rangeVisibleProperty.set(axisPartRef,newAxisSettings[1]?1:0);
			titleVisibleProperty.set(axisPartRef,newAxisSettings[2]?1:0);
		}
	}
	
	/**
	 * Return the title of a graph axis in the currently graphed view window.
	 */
	
	public String axisNameInWindow(PartRef windowPartRef, int axisXYOrZ) {
		// Returns the stored title, or, when it is empty, derives it from the assigned variable's
		// graphable name and stores it; a missing sample or negative slot gives "".
		PartRef[] axisPartRefs = getAxisPartRefsInWindowInXYZOrder(windowPartRef);
		String title = "";
		ChemicalSample chemicalSample = map.getChemicalSample();
		if (chemicalSample != null) {
			SamplePart graphAxisTable = chemicalSample
					.getOrMakeSamplePart(DataDictionary.GRAPHAXISID);
			StringProperty titleProperty = (StringProperty)graphAxisTable.getOrMakeProperty("Title");

			if (axisXYOrZ>=0) {
				title = titleProperty.getAsString(axisPartRefs[axisXYOrZ]);
				if(title == null || title.length() == 0) {
					int[] axisIndices = getAxisIndicesUsedInWindowFromPartRefs(axisPartRefs);
					title = graphableVariableName(axisIndices[axisXYOrZ]);
					titleProperty.set(axisPartRefs[axisXYOrZ],title);
				}
			}
		}
		return title;
	}
	
	/**
	 * Set the title of a graph axis in the currently graphed view window.
	 */
	
	public void setAxisNameInWindow(Map3DView inWindow, int axisXYOrZ, String name) {
		PartRef windowPartRef = inWindow.getWindowPartRef();
		PartRef[] axisPartRefs = getAxisPartRefsInWindowInXYZOrder(windowPartRef);
		ChemicalSample chemicalSample = map.getChemicalSample();
		if (chemicalSample != null) {
			SamplePart graphAxisTable = chemicalSample
					.getOrMakeSamplePart(DataDictionary.GRAPHAXISID);
			StringProperty titleProperty = (StringProperty)graphAxisTable.getOrMakeProperty("Title");
			titleProperty.set(axisPartRefs[axisXYOrZ],name);
		}
	}

	/**
	 * Return the unit of a graph axis in the currently graphed view window.
	 */
	
	public String axisUnitInWindow(PartRef windowViewRef, int axisXYOrZ) {
		// Works like axisNameInWindow but for units, except that a missing sample or negative slot
		// gives null rather than an empty string.
		PartRef[] axisPartRefs = getAxisPartRefsInWindowInXYZOrder(windowViewRef);
		ChemicalSample chemicalSample = map.getChemicalSample();
		String units = null;
		if (chemicalSample != null) {
			SamplePart graphAxisTable = chemicalSample
					.getOrMakeSamplePart(DataDictionary.GRAPHAXISID);
			StringProperty unitsProperty = (StringProperty)graphAxisTable.getOrMakeProperty("Units");
			if (axisXYOrZ >=0) {
				units = unitsProperty.getAsString(axisPartRefs[axisXYOrZ]);
				if (units==null || units.length()==0) {
					int[] axisIndices = getAxisIndicesUsedInWindowFromPartRefs(axisPartRefs);					
					units = graphableVariableUnit(axisIndices[axisXYOrZ]);
					unitsProperty.set(axisPartRefs[axisXYOrZ],units);
				}
			}
		}
		return units;
	}

	/**
	 * Return the default minimum and maximum values of an independent variable.
	 */
		
	public double[] getAxisDefaultMinAndMax(int xYOrZAxis) {
		// The argument indexes the map's independent variables, not a window slot.
		double min = map.getMapIndependentVariables().get(xYOrZAxis).getBeginningValue(); 
		double max = map.getMapIndependentVariables().get(xYOrZAxis).getEndingValue();
		double[] range = new double[2];
		range[0] = min;
		range[1] = max;
		return range;
	}

	/**
	 * Return the minimum and maximum values of a graph axis in the currently graphed view window.
	 */

	public double[] getAxisMinAndMaxInWindow(PartRef windowViewRef, int xYOrZAxis) {
		// Reads the stored range by the part's row index; an unset (NaN) minimum, a negative slot
		// or a missing sample gives {0, 0}, so callers dividing by the width then meet a zero
		// range. Only the minimum is tested for NaN.
		PartRef[] axisPartRefsInXYZOrder = getAxisPartRefsInWindowInXYZOrder(windowViewRef);
		ChemicalSample chemicalSample = map.getChemicalSample();
		if (chemicalSample != null) {
			SamplePart graphAxisTable = chemicalSample
					.getOrMakeSamplePart(DataDictionary.GRAPHAXISID);
			DoubleProperty minimumProperty = (DoubleProperty) graphAxisTable.getOrMakeProperty("Minimum");
			DoubleProperty maximumProperty = (DoubleProperty) graphAxisTable.getOrMakeProperty("Maximum");
			if (xYOrZAxis>=0) {
				int axisIndex = graphAxisTable.getIDProperty().IDtoIndex(axisPartRefsInXYZOrder[xYOrZAxis]);
				double minData = minimumProperty.getAsDoubleValue(axisIndex);
				if(!Double.isNaN(minData)) {
					double[] range = new double[2];
					range[0] = minData;
					double maxData = maximumProperty.getAsDoubleValue(axisIndex);
					range[1] = maxData;
					return range;
				}
			}
		}		
		double[] zeroes = {0,0};
		return zeroes;
	}

	/**
	 * Store the minimum and maximum values of a graph axis in the currently graphed view window.
	 */
		
	public void setAxisMinAndMaxInWindow(Map3DView inWindow, int xYOrZAxis, float[] minAndMax) {
		// Writes float values widened to double on the axis part at the 0-based slot.
		PartRef[] axisPartRefsInWindowInXYZOrder = getAxisPartRefsInWindowInXYZOrder(inWindow.getWindowPartRef());
		ChemicalSample chemicalSample = map.getChemicalSample();
		if (chemicalSample != null) {
			SamplePart graphAxisTable = chemicalSample
					.getOrMakeSamplePart(DataDictionary.GRAPHAXISID);
			DoubleProperty minimumProperty = (DoubleProperty) graphAxisTable.getOrMakeProperty("Minimum");
			DoubleProperty maximumProperty = (DoubleProperty) graphAxisTable.getOrMakeProperty("Maximum");
			minimumProperty.set(axisPartRefsInWindowInXYZOrder[xYOrZAxis], (double)minAndMax[0]); 
			maximumProperty.set(axisPartRefsInWindowInXYZOrder[xYOrZAxis], (double)minAndMax[1]);
		}
		
	}

	/**
	 * Return whether or not the mathematical function is visible in the view window.
	 */
	
	public boolean functionVisibleInWindow(Map3DView inWindow) {
		// The function is always reported as visible.
		boolean state = true;
		map.getChemicalSample();
		return state;
	}

	/**
	 * Set whether or not the mathematical function is visible in the view window.
	 */
	
	public void setFunctionVisibleInWindow(Map3DView inWindow, int axisXYOrZ, String name) {
		// Writes name into the axis part's Title property, the same effect as setAxisNameInWindow.
		PartRef[] axisPartRefs = getAxisPartRefsInWindowInXYZOrder(inWindow.getWindowPartRef());
		ChemicalSample chemicalSample = map.getChemicalSample();
		if (chemicalSample != null) {
			SamplePart graphAxisTable = chemicalSample
					.getOrMakeSamplePart(DataDictionary.GRAPHAXISID);
			StringProperty titleProperty = (StringProperty)graphAxisTable.getOrMakeProperty("Title");
			titleProperty.set(axisPartRefs[axisXYOrZ],name);
		}
	}

	/**
	 * Return map axis values -- current position in map.
	 * @return
	 */
	
	public int[] getAxisValues() {
		
		// Returns a copy, so callers can change it without moving the current position.
		int[] axisValues = new int[m_independentVariablePositions.length];
		System.arraycopy(m_independentVariablePositions,0,axisValues,0,m_independentVariablePositions.length);

		return axisValues;
		
	}

	/**
	 * Return a spinner value corresponding to an independent or dependent variable (or constant) that is used in a map view window.
	 * The frame is that which corresponds to the current value of the indices for the independent variables.
	 * 
	 * @param whichIndependentOrDependent
	 * @return
	 */
	
	public CACheMapVariableSpinnerValue getSpinnerValueForVariable(int whichIndependentOrDependent) {
		// Packs the current position, the index and a value: a tick value for an independent, the
		// frame element for a dependent, treated as a map dependent index after subtracting the
		// independent count, or 0 for CONSTANT_AXIS.
		int[] axisValues = getAxisValues();
		
		MapFrame frame = map.getFrame(frameIndexForAxisValues(axisValues)); 
		double value=0;
		if (whichIndependentOrDependent > MapProcessor.CONSTANT_AXIS) {
			if (whichIndependentOrDependent >= map.getMapIndependentVariables().size()) {
				// for dependent variable only first chars is retrieved.
				value = frame.valueAt(map.getOffsetToElement(whichIndependentOrDependent-map.getMapIndependentVariables().size()));
			}
			else {
				MapIndependentVariable independentVariable = map.getMapIndependentVariables().elementAt(whichIndependentOrDependent);
				value = independentVariable.getValueOfTick(axisValues[whichIndependentOrDependent]);

			}
		}
		
		CACheMapVariableSpinnerValue newValue =
			new CACheMapVariableSpinnerValue(axisValues,whichIndependentOrDependent, value);

		return newValue;
	}
	/**
	 * Return the spinner value for the next frame.
	 * 
	 * @return
	 */
	
	public CACheMapVariableSpinnerValue getNextFrameValueForIndependentVariable(int whichIndependent) {
		
		// Builds the position one tick further on a chosen independent, wrapping past the last
		// tick to 0, without applying it; an index at or beyond the independent count leaves the
		// position unchanged. The value is the element of map dependent 0.
		int[] axisValues = getAxisValues();
	    
		if (whichIndependent < axisValues.length) {
			axisValues[whichIndependent]++; 
			int stepNumber = getNumberOfStepsOnAxis(whichIndependent);
			if (axisValues[whichIndependent] >= stepNumber) {
				axisValues[whichIndependent] = 0;
			}
		}
		
		MapFrame frame = map.getFrame(frameIndexForAxisValues(axisValues)); 
		
		// for dependent variable only first chars is retrieved. This is not satisfactory. 
		double value = frame.valueAt(map.getOffsetToElement(0));

		CACheMapVariableSpinnerValue newValue =
			new CACheMapVariableSpinnerValue(axisValues,whichIndependent,value);

		return newValue;
		
	}


	/**
	 * Return the spinner value for the previous frame.
	 * 
	 * @return
	 */
	
	public CACheMapVariableSpinnerValue getPreviousFrameValueForIndependentVariable(int whichIndependent) {
		
		// Same as the next-frame variant but one tick back, wrapping below 0 to the last tick.
		int[] axisValues = getAxisValues();
	    
		if (whichIndependent < axisValues.length) {
			axisValues[whichIndependent]--; 
			int stepNumber = getNumberOfStepsOnAxis(whichIndependent);
			if (axisValues[whichIndependent] < 0) {
				axisValues[whichIndependent] = stepNumber-1;
			}
		}
		
		MapFrame frame = map.getFrame(frameIndexForAxisValues(axisValues)); 
		
		// for dependent variable only first chars is retrieved. This is not satisfactory.
		double value = frame.valueAt(map.getOffsetToElement(0));

		CACheMapVariableSpinnerValue newValue =
			new CACheMapVariableSpinnerValue(axisValues,whichIndependent,value);

		return newValue;
		
	}


	/**
	 * Set map position from a spinner value.
	 */
	
	public void setPosition(CACheMapVariableSpinnerValue cacheMapVariableSpinnerValue) {
		// The spinner's array becomes the current position by reference, through the same path as
		// any other position change.
		int[] axisPositions = cacheMapVariableSpinnerValue.getIndependentVariableValues();
		updateChemicalSampleForMapPosition(axisPositions, false);
	}

	/**
	 * Any index below the independent count qualifies, CONSTANT_AXIS included.
	 */
	public boolean isIndependentVariable(int whichAxis) {
		return whichAxis < map.getMapIndependentVariables().size();
	}

	/**
	 * True when at least two window slots hold independents; is3D instead counts every assigned
	 * slot.
	 */
	public boolean is3DGraph(Map3DView mapWindow) {
		int[] windowAxesUsed = getIndicesOfVariablesAssignedToXYZAxesInWindow(mapWindow.getWindowPartRef());
		int axisCount = countAxes(windowAxesUsed);
		return (axisCount > 1);
	}

	/**
	 * Clear the labels.
	 * @param drawable 
	 */
	
	public void clearLabels(Map3DView mapWindow, GLAutoDrawable drawable) {
		// Deletes every cached label texture through GL2 and empties the map; GL calls need the
		// drawable's context current on the calling thread.
		HashMap<String,StringTexture> textToStringTextureMap = mapWindow.getTextToStringTextureMap();
		Iterator<StringTexture> it = textToStringTextureMap.values().iterator();
		while (it.hasNext()) {
			StringTexture texture = it.next();
			int[] textureName = { texture.textureName };
			drawable.getGL().getGL2().glDeleteTextures(1, textureName, 0);
		}
		textToStringTextureMap.clear();
	}

	/**
	 * Non-MD maps move to the first entry from findMinima, the lowest minimum after sorting, while
	 * MD maps move to the one-element position {0}; either way all sample tables are then told
	 * their data changed.
	 */
	public void selectInitialMinima(int index) {
		if (!mdMeMap) {
			Vector<int[]> minima = findMinima(0);
			if (minima.size() > 0) {
				int[] selectedAxisValues = minima.elementAt(0);
				updateChemicalSampleForMapPosition(selectedAxisValues, false);
				map.getChemicalSample().fireAllTablesDataChanged();
			}
		}
		else {
			int[] selectedAxisValues = new int[] { 0 };
			updateChemicalSampleForMapPosition(selectedAxisValues, false);
			map.getChemicalSample().fireAllTablesDataChanged();
		}
	}

	/**
	 * Does what the non-MD branch of selectInitialMinima does, for every kind of map, so MD maps
	 * are searched too.
	 */
	public void selectMinima(int index) {
			Vector<int[]> minima = findMinima(0);
			if (minima.size() > 0) {
				int[] selectedAxisValues = minima.elementAt(0);
				updateChemicalSampleForMapPosition(selectedAxisValues, false);
				map.getChemicalSample().fireAllTablesDataChanged();
			}
	}

	/**
	 * Returns the first non-negative special point among the window-view parts, or
	 * Integer.MIN_VALUE when there is none or the sample has no window-view part.
	 */
	public int getSpecialPoint() {

		ChemicalSample cs = map.getChemicalSample();
		WindowView viewPart = (WindowView) cs.getSamplePart(DataDictionary.WINDOWVIEWID);
		if (viewPart !=null) {
			for (int i=0; i<viewPart.size(); i++) {
				int specialPoint = viewPart.getSpecialPoint(viewPart.getPartRef(i));
				if (specialPoint >= 0) {
					return specialPoint;
				}
			}
		}
		
		return Integer.MIN_VALUE;
	}

}
