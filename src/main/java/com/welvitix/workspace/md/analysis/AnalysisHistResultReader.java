/*
 * Loads saved histogram analysis results and their settings from a file, choosing the parser by
 * the file type matched against the file name. Voronoi files are parsed as XML into per-step
 * polyhedron and polygon counts. Internal-coordinate and radius-of-gyration files are read as
 * text: a settings block followed by one value per line. The parsed data is kept in fields that
 * callers read through the getters after read returns.
 */
package com.welvitix.workspace.md.analysis;

import com.welvitix.CACheFileType;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.jfreeproxy.AnalysisHistResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** Class to read in the histogram data from external file.  It reads both the settings
 * and the data so, it is just for VOR, RGH_NM and ICR file types.
 */
public class AnalysisHistResultReader {
	private AnalysisSettings settings;
	private SortedMap<Integer,int[]> polyhedronResult;
	private SortedMap<Integer,int[]> polygonResult;
	private double[] histogramData;
	/**
	 * NaN and Integer.MIN_VALUE mark values not yet read; only Voronoi and internal-coordinate
	 * files set them.
	 */
	private double timeStep = Double.NaN;
	private int stepIntervalForOutput = Integer.MIN_VALUE;
	
	public AnalysisHistResultReader( ) {
		
	}
	
	/** Read data from the specified source file.
	 * 
	 * @param source The source file.
	 * @return 
	 * @throws IOException
	 */
	public AnalysisHistResult read(File source) throws IOException {
		AnalysisHistResult result = null;
		
		// Each branch fills only its own fields. A name matching no type, or a different type on a
		// later call, leaves other fields as an earlier read set them.
		if ( CACheFileType.VOR.matches(source.getName())) {
			readVoronoi(source);
		} else if ( CACheFileType.ICR.matches(source.getName())){
			try (
					BufferedReader br = new BufferedReader( new FileReader(source));
				){
				// The settings parser reads from the same reader, so the histogram lines are
				// consumed right after the settings block.
				settings = InternalCoordinates.parseSettings(br);
				timeStep = ((InternalCoordinatesSettings)settings).getTimeStep();
				stepIntervalForOutput = 
						((InternalCoordinatesSettings)settings).getStepIntervalForOutput();
				readHistogramData(br);
			}
		} else if ( CACheFileType.RGH_NM.matches(source.getName())){
			try (
					BufferedReader br = new BufferedReader( new FileReader(source));
				){
				settings = RadiusOfGyration.parseSettings(br);
				readHistogramData(br);
			}			
		}
		
		return result;
	}
	
	/**
	 * Parses one number per line until a blank line or end of file. For example, the lines "1.5",
	 * "2" and "" give [1.5, 2.0]. A line that is not a number aborts the read with an IOException.
	 */
	private void readHistogramData( BufferedReader br ) throws IOException {
		ArrayList<Double> values = new ArrayList<>();
		String line = null;
		while ( (line = br.readLine()) != null ) {
			if ( line.trim().length() == 0 ) {
				break;
			}
			try {
				values.add( Util.parseDouble(line) );
			} catch (NumberFormatException nfe) {
				throw new IOException( line + " is not a valid number");
			}
		}

		histogramData = new double[values.size()];
		for (int i=0; i<histogramData.length; i++){
			histogramData[i] = values.get(i);
		}
	}
	
	private void readVoronoi(File vorFile) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The DTD is still loaded, but external general and parameter entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setXIncludeAware(false);
			DocumentBuilder parser = factory.newDocumentBuilder();
			// The CAChe path is passed as the parse's system ID, so relative DTD references
			// resolve against that directory.
			String dtdBasePath = WELVITIXPreferences.getCAChePath() + File.separator;
			Document reference;
			try (FileInputStream in = new FileInputStream(vorFile)) {
				reference = parser.parse(in, dtdBasePath);
			}
			VoroFuncSettings voroSettings = VoroFunc.extractSettings(reference);
			settings = voroSettings;
			NodeList referenceElements = reference.getChildNodes();
			Node voronoiRoot = null;
			// The last element child of the document becomes the root.
			for (int i = 0; i < referenceElements.getLength(); i++) {
				if (referenceElements.item(i).getNodeType() == Node.ELEMENT_NODE) {
					voronoiRoot = referenceElements.item(i);
				}
			}
			// First, create a map of all the steps, indexed by the reported step ID, and incremented
			// by 1
			HashMap<Integer,Node> steps = new HashMap<>();
			NodeList voronoiChildrenRef = voronoiRoot.getChildNodes();
			for (int i = 0; i < voronoiChildrenRef.getLength(); i++) {
				Node child = voronoiChildrenRef.item(i);
				if (child.getNodeName().equals("step")) {
					int id = Integer.parseInt(child.getAttributes().getNamedItem("id").getNodeValue());
					steps.put(id + 1, child);
				}else if ( child.getNodeName().equals("dT")){
					// The dT and mIntv elements supply the time step and the output interval for
					// Voronoi files.
					timeStep = Util.parseDouble(child.getTextContent().trim());
				} else if ( child.getNodeName().equals("mIntv")){
					stepIntervalForOutput = Integer.parseInt(child.getTextContent().trim());
				}
			}
			polyhedronResult = new TreeMap<>();
			polygonResult = new TreeMap<>();
			// The steps come from a HashMap in no set order, but the TreeMaps store the results in
			// ascending step order.
			for ( Integer stepID : steps.keySet()) {
				int[] count;
				// Polyhedron histogram
				count = new int[voroSettings.getMaxNumFace() - 4];
				Node polyhedronNode = getChildNode(steps.get(stepID),"polyhedron");
				NodeList faceNodes = polyhedronNode.getChildNodes();
				for (int i = 0; i < faceNodes.getLength(); i++) {
					Node faceNodeRef = faceNodes.item(i);
					// Whitespace text between elements is skipped, and counts for face numbers
					// with no element stay 0.
					if (faceNodeRef.getNodeType() == Node.TEXT_NODE) {
						continue;
					}
					int num = Integer.parseInt(faceNodeRef.getAttributes().getNamedItem("num").getNodeValue());
					int value = Integer.parseInt(faceNodeRef.getTextContent().trim());
					count[num - 4] = value;
				}
				polyhedronResult.put(stepID, count);

				// Polygon histogram
				count = new int[voroSettings.getMaxNumVertex() - 3];
				Node polygonNode = getChildNode(steps.get(stepID),"polygon");
				NodeList vertexNodes = polygonNode.getChildNodes();
				for (int i = 0; i < vertexNodes.getLength(); i++) {
					Node vertexNodeRef = vertexNodes.item(i);
					if (vertexNodeRef.getNodeType() == Node.TEXT_NODE) {
						continue;
					}
					int num = Integer.parseInt(vertexNodeRef.getAttributes().getNamedItem("num").getNodeValue());
					int value = Integer.parseInt(vertexNodeRef.getTextContent().trim());
					count[num - 3] = value;
				}
				polygonResult.put(stepID, count);							
			}

		} catch (ParserConfigurationException pce) {
			throw new IOException(pce);
		} catch (SAXException se) {
			throw new IOException(se);
		}		
	}
	
	public AnalysisSettings getSettings() {
		return settings;
	}

	/**
	 * The polygon and polyhedron maps are null until a Voronoi file has been read.
	 */
	public SortedMap<Integer, int[]> getPolyhedronResult() {
		return polyhedronResult;
	}

	public SortedMap<Integer, int[]> getPolygonResult() {
		return polygonResult;
	}

	public double[] getHistogramData() {
		return histogramData;
	}

	public double getTimeStep() {
		return timeStep;
	}

	public int getStepIntervalForOutput() {
		return stepIntervalForOutput;
	}

	/**
	 * Returns the first direct child with the given node name, or null when there is none.
	 */
	private Node getChildNode(Node stepNode, String childName) {
		NodeList children = stepNode.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			if ( children.item(i).getNodeName().equals(childName)) {
				return children.item(i);
			}
		}
		return null;
	}
}
