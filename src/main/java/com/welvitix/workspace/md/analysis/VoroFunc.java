/*
 * Runs a Voronoi tessellation over sampled frames of a trajectory read through an IMap, and writes
 * the per-step distributions to an XML file while also keeping them in memory. calc wraps calcSub.
 * calcSub builds an atom-kind table, opens a result file beside the source and writes a header of
 * the settings. It then skips to the start frame and, for each sampled frame, builds points and
 * the cell matrix, constructs polyhedra and emits face-count, vertex-count and combined
 * distributions. writeSettings writes the same header alone, and extractSettings turns such a
 * header back into a VoroFuncSettings. The map is closed after calc whether it succeeds or fails.
 */
package com.welvitix.workspace.md.analysis;

import com.welvitix.ProgressListener;
import com.welvitix.Util;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.math.Matrix3D;
import com.welvitix.math.Vertex3D;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class VoroFunc implements IAnalyzer {
	private static Logger m_log = LogManager.getLogger(VoroFunc.class);
	/**
	 * Smallest face count that is tabulated; the nNumFace header stores maxNumFace minus this, and
	 * extractSettings adds 4 back.
	 */
	public static final int LOWEST_POLYHEDRON_VERTEX = 4;
	/**
	 * Smallest polygon vertex count that is tabulated; nNumVertex stores maxNumVertex minus this,
	 * and extractSettings adds 3 back.
	 */
	public static final int LOWEST_POLYGON_VERTEX = 3;
	
	private VoroFuncSettings settings;
	private IMap map;
	/**
	 * When true every atom becomes a Voronoi point; when false only atoms whose padded kind name
	 * equals AtomKindName do.
	 */
	private boolean allMode;
	/**
	 * When true, the coordinates of every face vertex of every polyhedron are written inside each
	 * step.
	 */
	private boolean verticesFlag;
	/**
	 * Compared with the 4-character space-padded names in aknTbl, so it must be padded the same
	 * way to match.
	 */
	private String AtomKindName;
	/**
	 * Keyed by step+1, a 1-based step number; entry k of each array is the count for polygons with
	 * k+3 vertices.
	 */
	private SortedMap<Integer, int[]> polygonResult;
	/**
	 * Keyed by step+1; entry k of each array is copied from the body distribution at index k+3 and
	 * is written under num k+4.
	 */
	private SortedMap<Integer, int[]> polyhedronResult;
	private File resultFile;
	
	public VoroFunc(IMap map, VoroFuncSettings settings) {
		this.map = map;
		this.settings = settings;
		polygonResult = new TreeMap<Integer, int[]>();
		polyhedronResult = new TreeMap<Integer, int[]>();
		allMode = true;
		verticesFlag = false;
		AtomKindName = "0";
	}
	
	/**
	 * Right-pads with spaces up to desiredLength, and returns a longer or equal string unchanged;
	 * for example "O" with 4 gives "O" followed by three spaces.
	 */
	private String padSpaces(String source, int desiredLength) {
		if(source.length() >= desiredLength) {
			return source;
		}
		StringBuffer sb = new StringBuffer(desiredLength);
		sb.append(source);
		for(int i=source.length(); i < desiredLength; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}
	
	@Override
	public void calc(ProgressListener listener) throws IOException {
		try {
			calcSub(listener);
		} catch(SAXException se) {
			throw new IOException(se.getLocalizedMessage());
		} catch(TransformerConfigurationException tce) {
			throw new IOException(tce.getLocalizedMessage());
		} finally {
			map.close();
		}
	}

	private void calcSub(ProgressListener listener)
			throws IOException, SAXException, TransformerConfigurationException {
		// Settings hold 1-based steps; these are 0-based frame indices, and they are the values
		// written as vInit and vEnd.
		int start = settings.getStart()-1;
		int end = settings.getEnd()-1;
		Matrix3D hMatrix = new Matrix3D();
		int ncnt=0;
		// Flattened molecule by molecule in the same order as the coordinate arrays, which
		// requires the numAtm entries to add up to getNAtom; ncnt ends as the total atom count and
		// later bounds the vertices loop.
		String[] aknTbl = new String[map.getNAtom()];
		for(int i=0; i < map.getKMol(); i++) {
			for(int j=0; j < map.getNumAtm()[i]; j++) {
				aknTbl[ncnt] = padSpaces(map.getChAtom()[i][j], 4);
				ncnt++;
			}
		}
		
		// Named from getDescription plus the source extension in the source's directory; the
		// actual file comes from Util.createUniqueFile.
		File renamedFile = new File(map.getSourceFile().getParentFile(), getDescription()+map.getSourceFileExtension());
		resultFile = Util.createUniqueFile(renamedFile, "vor");
		// The bytes are written as ISO-8859-1, which must match the ENCODING property declared to
		// the serializer below.
		Writer fw = new OutputStreamWriter(new FileOutputStream(resultFile), "ISO-8859-1");
		try{ 
			PrintWriter out = new PrintWriter(fw);
			StreamResult streamResult = new StreamResult(out);
			SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
			// A factory attribute that, together with INDENT yes, indents the output by two spaces
			// per level.
			tf.setAttribute("indent-number", new Integer(2));
			TransformerHandler hd = tf.newTransformerHandler();
			Transformer serializer = hd.getTransformer();
			serializer.setOutputProperty(OutputKeys.ENCODING,"ISO-8859-1");
			serializer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,"voronoi.dtd");
			serializer.setOutputProperty(OutputKeys.INDENT,"yes");
			hd.setResult(streamResult);
			hd.startDocument();
			hd.processingInstruction("xml-stylesheet", "type=\"text/xsl\" href=\"voronoi.xsl\"");
			AttributesImpl emptyAtts = new AttributesImpl();
			hd.startElement("","","voronoi",emptyAtts);
			hd.startElement("","","title",emptyAtts);
			hd.characters(map.getSourceFile().getName().toCharArray(),0,map.getSourceFile().getName().length());
			hd.endElement("","","title");
			hd.startElement("","","nNumFace",emptyAtts);
			// Stored offset by the lowest count; for example a maxNumFace of 30 is written as 26.
			String sNumFace = String.valueOf(settings.getMaxNumFace()-LOWEST_POLYHEDRON_VERTEX);
			hd.characters(sNumFace.toCharArray(),0,sNumFace.length());
			hd.endElement("","","nNumFace");
			hd.startElement("","","nNumVertex",emptyAtts);
			String sNumVertex = String.valueOf(settings.getMaxNumVertex()-LOWEST_POLYGON_VERTEX);
			hd.characters(sNumVertex.toCharArray(),0,sNumVertex.length());
			hd.endElement("","","nNumVertex");
			hd.startElement("","","nNumStep",emptyAtts);
			// Number of sampled steps; start 0, end 9 and interval 4 give 9/4+1 = 3 steps (0, 4,
			// 8). An interval of zero throws ArithmeticException here.
			String sNumStep = String.valueOf((end-start)/settings.getInterval() + 1);
			hd.characters(sNumStep.toCharArray(),0,sNumStep.length());
			hd.endElement("","","nNumStep");
			hd.startElement("","","mInit",emptyAtts);
			String sInit = String.valueOf(map.getStartStepForOutput());
			hd.characters(sInit.toCharArray(),0,sInit.length());
			hd.endElement("","","mInit");
			hd.startElement("","","mIntv",emptyAtts);
			String sIntv = String.valueOf(map.getStepIntervalForOutput());
			hd.characters(sIntv.toCharArray(),0,sIntv.length());
			hd.endElement("","","mIntv");
			hd.startElement("","","dT",emptyAtts);
			String sDT = String.valueOf(map.getTimeStep());
			hd.characters(sDT.toCharArray(),0,sDT.length());
			hd.endElement("","","dT");
			hd.startElement("","","vInit",emptyAtts);
			String sStart = String.valueOf(start);
			hd.characters(sStart.toCharArray(),0,sStart.length());
			hd.endElement("","","vInit");
			hd.startElement("","","vEnd",emptyAtts);
			String sEnd = String.valueOf(end);
			hd.characters(sEnd.toCharArray(),0,sEnd.length());
			hd.endElement("","","vEnd");
			hd.startElement("","","vIntv",emptyAtts);
			String sInterval = String.valueOf(settings.getInterval());
			hd.characters(sInterval.toCharArray(),0,sInterval.length());
			hd.endElement("","","vIntv");
			hd.startElement("","","rMax",emptyAtts);
			String sRMax = String.valueOf(settings.getRMax());
			hd.characters(sRMax.toCharArray(),0,sRMax.length());
			hd.endElement("","","rMax");
			hd.startElement("","","resolution",emptyAtts);
			String sResol = String.valueOf(settings.getResol());
			hd.characters(sResol.toCharArray(),0,sResol.length());
			hd.endElement("","","resolution");

			// Reads and discards frames 0 to start-1 so that the next readFrame returns frame
			// start.
			for(int skip=0; skip < start; skip++){
				// skip the frames before the start step
				map.readFrame();
			}

			int m_step = 0;
			// Same formula as nNumStep; this is the total reported to the listener.
			int m_maxStep = (end-start)/settings.getInterval() + 1;

			for(int step=start; step <= end; step+=settings.getInterval()) {
				// For interval 4, three frames are discarded here and the read below returns the
				// sampled frame; the first step needs no skipping.
				if(step > start) {
					// skip the frames between sampled steps
					for(int skip=1; skip < settings.getInterval(); skip++) {
						map.readFrame();
					}
				}
				map.readFrame();
				// Sized for all atoms; in kind mode only the first numPoint slots are filled, and
				// numPoint tells Voronoi how many to use.
				Vertex3D latticeR[] = new Vertex3D[map.getNAtom()];
				int numPoint;
				int i;
				if(allMode) {
					numPoint = map.getNAtom();
					for(i=0; i<map.getNAtom(); i++){
						latticeR[i] = new Vertex3D(map.getX()[i], map.getY()[i], map.getZ()[i]);
					}
				} else {
					// only atoms of the selected kind take part
					numPoint=0;
					for(i=0; i<map.getNAtom(); i++) {
						if(aknTbl[i].equals(AtomKindName)) {
							latticeR[numPoint] = new Vertex3D(map.getX()[i], map.getY()[i], map.getZ()[i]);
							numPoint ++;
						}
					}
				}

				// Copies getH() transposed, so that hMatrix(r,c) equals rowhMatrix[c][r]; it is
				// rebuilt every frame because the cell can change between frames.
				float rowhMatrix[][] = map.getH();
				hMatrix= new Matrix3D();
				hMatrix.m00 = rowhMatrix[0][0];
				hMatrix.m01 = rowhMatrix[1][0];
				hMatrix.m02 = rowhMatrix[2][0];
				hMatrix.m10 = rowhMatrix[0][1];
				hMatrix.m11 = rowhMatrix[1][1];
				hMatrix.m12 = rowhMatrix[2][1];
				hMatrix.m20 = rowhMatrix[0][2];
				hMatrix.m21 = rowhMatrix[1][2];
				hMatrix.m22 = rowhMatrix[2][2];

				Voronoi voronoi = new Voronoi(settings.getRMax(), settings.getResol(), numPoint,
					hMatrix, latticeR, settings.getMaxNumFace(), settings.getMaxNumVertex());

				voronoi.constructPolyhedra();
				// An ntflag of 1 ends the whole loop before this step is written, so the result
				// maps and the file hold only the earlier steps.
				if(voronoi.ntflag == 1) {
					break;
				}
				Polyhedron polyhedra[] = voronoi.getPolyhedra();

				voronoi.calculateDistribution();
				int[] bd = voronoi.getBodyDistribution();
				int[] fd = voronoi.getFaceDistribution();

				voronoi.calculateBFD();
				List<Map<String, Integer>> bfd = voronoi.getBFD();
			
				AttributesImpl stepAtts = new AttributesImpl();
				// The id attribute is the 0-based step, while the result maps use step+1.
				stepAtts.addAttribute("", "", "id", "CDATA", String.valueOf(step));
				hd.startElement("","","step",stepAtts);
				hd.startElement("","","polyhedron",emptyAtts);
				// Uses Voronoi's maxNumFace; with a value of 8, faces 4 to 7 are written and four
				// entries are copied from bd[3] to bd[6].
				int[] polyhedronContents = new int[voronoi.getMaxNumFace()-LOWEST_POLYHEDRON_VERTEX];
				for(i=LOWEST_POLYHEDRON_VERTEX; i<voronoi.getMaxNumFace(); i++) {
					AttributesImpl faceAtts = new AttributesImpl();
					faceAtts.addAttribute("", "", "num", "CDATA", String.valueOf(i) );
					hd.startElement("","","face",faceAtts);
					String faceChars = String.valueOf(bd[i-1]);
					hd.characters(faceChars.toCharArray(), 0, faceChars.length());
					hd.endElement("","","face");
					polyhedronContents[i-LOWEST_POLYHEDRON_VERTEX] = bd[i-1];
				}
				polyhedronResult.put(step+1, polyhedronContents);
				hd.endElement("","","polyhedron");
				hd.startElement("","","polygon",emptyAtts);
				int[] polygonContents = new int[voronoi.getMaxNumVertex()-LOWEST_POLYGON_VERTEX];
				for(i=LOWEST_POLYGON_VERTEX; i<voronoi.getMaxNumVertex(); i++) {
					AttributesImpl faceAtts = new AttributesImpl();
					faceAtts.addAttribute("","","num","CDATA",String.valueOf(i));
					hd.startElement("","","vertex",faceAtts);
					String vertexChars = String.valueOf(fd[i-1]);
					hd.characters(vertexChars.toCharArray(),0,vertexChars.length());
					hd.endElement("","","vertex");
					polygonContents[i-LOWEST_POLYGON_VERTEX] = fd[i-1];
				}
				polygonResult.put(step+1, polygonContents);
				hd.endElement("","","polygon");
				hd.startElement("","","polyhedron_polygon",emptyAtts);
				for(i=LOWEST_POLYHEDRON_VERTEX; i<voronoi.getMaxNumFace(); i++) {
					AttributesImpl faceAtts = new AttributesImpl();
					faceAtts.addAttribute("","","num","CDATA", String.valueOf(i));
					hd.startElement("","","index_face",faceAtts);
					// Uses the same i-1 indexing as bd; each key and its count are written as
					// sibling index and num elements, in the map's iteration order.
					Map<String, Integer> bfdElement = bfd.get(i-1);
					for(String sKey: bfdElement.keySet()) {
						hd.startElement("","","index",emptyAtts);
						hd.characters(sKey.toCharArray(),0,sKey.length());
						hd.endElement("","","index");
						hd.startElement("","","num",emptyAtts);
						String value = bfdElement.get(sKey).toString();
						hd.characters(value.toCharArray(),0,value.length());
						hd.endElement("","","num");
					}
					hd.endElement("","","index_face");
				}
				hd.endElement("","","polyhedron_polygon");

				if(verticesFlag) {
					hd.startElement("","","vertices_of_polyhedron",emptyAtts);
					// Walks ncnt, which is every atom, through the polyhedra array; a polyhedron
					// with under 4 faces or more than the maximum gets a warning and an empty
					// element.
					for(i=0; i<ncnt; i++) {
						AttributesImpl polyhedronAtts = new AttributesImpl();
						polyhedronAtts.addAttribute("", "", "id", "CDATA", String.valueOf(i));
						hd.startElement("","","polyhedron",polyhedronAtts);
						if(polyhedra[i].getFaceNumber() < 4) {
							m_log.warn("WARNING: Polyhedron Is Not Closed.");
						} else if(polyhedra[i].getFaceNumber() > voronoi.getMaxNumFace()) {
							m_log.warn("WARNING: Too Many Polygon.");
						} else {
							for(int j=0; j<polyhedra[i].getFaceNumber(); j++) {
								AttributesImpl polygonAtts = new AttributesImpl();
								polygonAtts.addAttribute("","","id","CDATA", String.valueOf(j));
								hd.startElement("","","polygon",polygonAtts);
								for(int k=0; k<polyhedra[i].getFace(j).getNumVertex(); k++) {
									AttributesImpl vertexAtts = new AttributesImpl();
									vertexAtts.addAttribute("","","id","CDATA",String.valueOf(k));
									hd.startElement("","","vertex",vertexAtts);
									hd.startElement("","","x",emptyAtts);
									String x = String.valueOf(polyhedra[i].getFace(j).vertex(k).x);
									hd.characters(x.toCharArray(),0,x.length());
									hd.endElement("","","x");
									hd.startElement("","","y",emptyAtts);
									String y = String.valueOf(polyhedra[i].getFace(j).vertex(k).y);
									hd.characters(y.toCharArray(),0,y.length());
									hd.endElement("","","y");
									hd.startElement("","","z",emptyAtts);
									String z = String.valueOf(polyhedra[i].getFace(j).vertex(k).z);
									hd.characters(z.toCharArray(),0,z.length());
									hd.endElement("","","z");
									hd.endElement("","","vertex");
								}
								hd.endElement("","","polygon");
							}
						}
						hd.endElement("","","polyhedron");
					}
					hd.endElement("","","vertices_of_polyhedron");
				}
				hd.endElement("","","step");
				m_step ++;
				if(listener!=null) {
					// Reports steps done against m_maxStep; a false return stops after the current
					// step has been fully written.
					boolean canContinue = listener.calcProgressed(m_step, m_maxStep, null);
					if(!canContinue) {
						break;
					}
				}
			}
			// Reached after a normal end, an ntflag break or a cancel, so the root element is
			// closed in each of these cases; an exception skips it and leaves the document
			// partial.
			hd.endElement("","","voronoi");
			hd.endDocument();
		} finally {
			// Closing the writer closes the underlying file stream even when writing fails.
			fw.close();
		}
	}

	@Override
	public String getDescription() {
		return "Voronoi";
	}

	/**
	 * Returns the field itself, which calc fills as steps are processed.
	 */
	public SortedMap<Integer, int[]> getPolyhedronResults() {
		return polyhedronResult;
	}

	public SortedMap<Integer, int[]> getPolygonResults() {
		return polygonResult;
	}

	/**
	 * Null until calcSub has created the file.
	 */
	public File getResultFile() {
		return resultFile;
	}

	/**
	 * Writes only the header to the given file, which hides the field of the same name; the
	 * literals 4 and 3 equal the lowest-count constants, and the layout must stay in step with
	 * calcSub and extractSettings.
	 */
	public void writeSettings(File resultFile) throws IOException, SAXException, TransformerConfigurationException {
		int start = settings.getStart()-1;
		int end = settings.getEnd()-1;
		Writer fw = new OutputStreamWriter(new FileOutputStream(resultFile), "ISO-8859-1");
		try {
			PrintWriter out = new PrintWriter(fw);
			StreamResult streamResult = new StreamResult(out);
			SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
			tf.setAttribute("indent-number", new Integer(2));
			TransformerHandler hd = tf.newTransformerHandler();
			Transformer serializer = hd.getTransformer();
			serializer.setOutputProperty(OutputKeys.ENCODING,"ISO-8859-1");
			serializer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,"voronoi.dtd");
			serializer.setOutputProperty(OutputKeys.INDENT,"yes");
			hd.setResult(streamResult);
			hd.startDocument();
			hd.processingInstruction("xml-stylesheet", "type=\"text/xsl\" href=\"voronoi.xsl\"");
			AttributesImpl emptyAtts = new AttributesImpl();
			hd.startElement("","","voronoi",emptyAtts);
			hd.startElement("","","title",emptyAtts);
			hd.characters(map.getSourceFile().getName().toCharArray(),0,map.getSourceFile().getName().length());
			hd.endElement("","","title");
			hd.startElement("","","nNumFace",emptyAtts);
			String sNumFace = String.valueOf(settings.getMaxNumFace()-4);
			hd.characters(sNumFace.toCharArray(),0,sNumFace.length());
			hd.endElement("","","nNumFace");
			hd.startElement("","","nNumVertex",emptyAtts);
			String sNumVertex = String.valueOf(settings.getMaxNumVertex()-3);
			hd.characters(sNumVertex.toCharArray(),0,sNumVertex.length());
			hd.endElement("","","nNumVertex");
			hd.startElement("","","nNumStep",emptyAtts);
			String sNumStep = String.valueOf((end-start)/settings.getInterval() + 1);
			hd.characters(sNumStep.toCharArray(),0,sNumStep.length());
			hd.endElement("","","nNumStep");
			hd.startElement("","","mInit",emptyAtts);
			String sInit = String.valueOf(map.getStartStepForOutput());
			hd.characters(sInit.toCharArray(),0,sInit.length());
			hd.endElement("","","mInit");
			hd.startElement("","","mIntv",emptyAtts);
			String sIntv = String.valueOf(map.getStepIntervalForOutput());
			hd.characters(sIntv.toCharArray(),0,sIntv.length());
			hd.endElement("","","mIntv");
			hd.startElement("","","dT",emptyAtts);
			String sDT = String.valueOf(map.getTimeStep());
			hd.characters(sDT.toCharArray(),0,sDT.length());
			hd.endElement("","","dT");
			hd.startElement("","","vInit",emptyAtts);
			String sStart = String.valueOf(start);
			hd.characters(sStart.toCharArray(),0,sStart.length());
			hd.endElement("","","vInit");
			hd.startElement("","","vEnd",emptyAtts);
			String sEnd = String.valueOf(end);
			hd.characters(sEnd.toCharArray(),0,sEnd.length());
			hd.endElement("","","vEnd");
			hd.startElement("","","vIntv",emptyAtts);
			String sInterval = String.valueOf(settings.getInterval());
			hd.characters(sInterval.toCharArray(),0,sInterval.length());
			hd.endElement("","","vIntv");
			hd.startElement("","","rMax",emptyAtts);
			String sRMax = String.valueOf(settings.getRMax());
			hd.characters(sRMax.toCharArray(),0,sRMax.length());
			hd.endElement("","","rMax");
			hd.startElement("","","resolution",emptyAtts);
			String sResol = String.valueOf(settings.getResol());
			hd.characters(sResol.toCharArray(),0,sResol.length());
			hd.endElement("","","resolution");
			hd.endElement("","","voronoi");
			hd.endDocument();
		} finally {
			fw.close();
		}
	}

	/**
	 * Reverses the header: vInit 0 becomes start 1, and nNumFace 26 becomes maxNumFace 30. Step
	 * elements are ignored, and a repeated name keeps its last node. A missing element gives a
	 * NullPointerException, and a non-numeric value gives a NumberFormatException.
	 */
	public static VoroFuncSettings extractSettings(Document document) {
		NodeList outputElements = document.getChildNodes();
		Node voronoiOut = null;
		for(int i=0; i < outputElements.getLength(); i++) {
			// If several top-level elements exist, the last one is used as the root; if none
			// exists, the next loop throws NullPointerException.
			if(outputElements.item(i).getNodeType() == Node.ELEMENT_NODE)
			voronoiOut = outputElements.item(i);
		}
		HashMap<String, Node> nonStepOut= new HashMap<String, Node>();
		NodeList voronoiChildrenOut = voronoiOut.getChildNodes();
		for(int i=0; i < voronoiChildrenOut.getLength(); i++) {
			Node child = voronoiChildrenOut.item(i);
			if(!child.getNodeName().equals("step")) {
				nonStepOut.put(child.getNodeName(), child);
			}
		}
		
		int start = Integer.parseInt(nonStepOut.get("vInit").getTextContent().trim()) + 1;
		int end = Integer.parseInt(nonStepOut.get("vEnd").getTextContent().trim()) + 1;
		int interval = Integer.parseInt(nonStepOut.get("vIntv").getTextContent().trim());
		double rMax = Util.parseDouble(nonStepOut.get("rMax").getTextContent().trim());
		double resol = Util.parseDouble(nonStepOut.get("resolution").getTextContent().trim());
		int maxNumFace = Integer.parseInt(nonStepOut.get("nNumFace").getTextContent().trim()) + 4;
		int maxNumVertex = Integer.parseInt(nonStepOut.get("nNumVertex").getTextContent().trim()) + 3;

		return new VoroFuncSettings(start, end, interval, rMax, resol, maxNumFace, maxNumVertex);		
	}
}
