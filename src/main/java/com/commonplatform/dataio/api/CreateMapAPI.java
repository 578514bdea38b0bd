package com.commonplatform.dataio.api;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import com.commonplatform.dataio.WELVITIXMap;
import com.welvitix.CACheException;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.SamplePropertyHeader;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.datadictionary.TableID;
import com.welvitix.install.License;
import com.welvitix.procedure.WELVITIXMapMovieType;
import com.welvitix.window.ChemSampSharedContainer;

/**
 * Script functions that build a map from a sample and per-frame data (an MD trajectory read by a
 * script), and read values back. Frames hold the dependents in the order they were added.
 */
public final class CreateMapAPI {

	/** Units a script can give values in, with their factor to SI. */
	public enum SupportedUnits {
		/** Joule. */
		JOULE("J", 1.0),
		/** Rydberg. */
		RYDBERG("Ry", 2.1798723611035e-18),
		/** Hartree. */
		HARTREE("Eh", 4.3597447222071e-18),
		/** Electron volt. */
		EV("eV", 1.602176634e-19),
		/** kcal/mol (per molecule). */
		KCAL_MOL("kcal/mol", 4184.0 / 6.02214076e23),
		/** kJ/mol (per molecule). */
		KJ_MOL("kJ/mol", 1000.0 / 6.02214076e23);

		private final String m_unitName;
		private final double m_factorToSI;

		SupportedUnits(String unitName, double factorToSI) {
			m_unitName = unitName;
			m_factorToSI = factorToSI;
		}

		/** The unit name. */
		public String getUnitName() {
			return m_unitName;
		}

		/** The value of one unit in SI. */
		public double getFactorToSI() {
			return m_factorToSI;
		}
	}

	/** Where lattice coordinates have their origin. */
	public enum MDBoxOrigin {
		/** At the cell corner: fractional coordinates in [0, 1). */
		MAT_EXP,
		/** At the cell centre: fractional coordinates in [-0.5, 0.5). */
		CENTER
	}

	/** The cell matrix (a, b, c vectors, row by row) of the calculation. */
	public static final MapDependentCustomInfo H_MATRIX = new MapDependentCustomInfo("H_MATRIX", "Angstrom", null, null, "calculation", 9);

	/** The cell length a. */
	public static final MapDependentCustomInfo MDBOX_A = new MapDependentCustomInfo("MDBOX_A", "Angstrom", null, null, "calculation", 1);

	/** Atom positions in lattice (fractional) coordinates. */
	public static final MapDependentCustomInfo XYZ_COORDINATES_LATTICE = new MapDependentCustomInfo("xyz_coordinates_lattice", "noUnits", null,
			null, "atom", 3);

	/** Atom velocities. */
	public static final MapDependentCustomInfo ATOM_VELOCITY = new MapDependentCustomInfo("velocity", "Angstrom/ps", null, null, "atom", 3);

	/** Values of frames under construction. */
	private static final Map<MapFrame, double[]> s_pending = Collections.synchronizedMap(new WeakHashMap<MapFrame, double[]>());

	private CreateMapAPI() {
	}

	/**
	 * Makes an empty map of a sample.
	 *
	 * @param license the licence; scripting must be licensed
	 * @param cs the sample
	 * @param latticeCoordinates true when coordinates are given as lattice coordinates
	 * @param initialConfig true when the first frame is the initial configuration
	 */
	public static WELVITIXMap convert_to_map(License license, ChemicalSample cs, boolean latticeCoordinates, boolean initialConfig) {
		if (license == null || !license.isFeatureLicensed(License.Feature.PYTHON)) {
			throw new CACheException("This is not a valid license for scripting");
		}
		WELVITIXMap map = new WELVITIXMap(new ChemSampSharedContainer(cs), WELVITIXMapMovieType.FIXED_CONTENT);
		map.setSource(IMap.Source.SIM);
		map.setMeta(WELVITIXMap.META_LATTICE, Boolean.toString(latticeCoordinates));
		map.setMeta(WELVITIXMap.META_INITIAL_CONFIG, Boolean.toString(initialConfig));
		MDBox box = cs.getMDBox();
		if (box != null) {
			map.setMeta("H", flatten(get_h_matrix(box.getA(), box.getB(), box.getC(), box.getAlpha(), box.getBeta(), box.getGamma())));
		}
		return map;
	}

	private static double[] flatten(Double[] values) {
		double[] r = new double[values.length];
		for (int i = 0; i < r.length; i++) {
			r[i] = values[i];
		}
		return r;
	}

	/** Sets the time axis (ps) of a map: frames evenly spaced from start to end. */
	public static void set_time_axis(WELVITIXMap map, double start, double end, int frameCount) {
		map.setMapIndependentVariable(new MapIndependentVariable("Time", "ps", start, frameCount, end, false));
		if (frameCount > 1) {
			map.setMeta(WELVITIXMap.META_TIME_STEP, Double.toString((end - start) / (frameCount - 1) * 1000.0));
		}
	}

	/**
	 * Adds a dependent to a map: a column of the calculation table, or of the atom table with
	 * one element per atom.
	 */
	public static MapDependent add_map_dependent(WELVITIXMap map, MapDependentCustomInfo info) {
		ChemicalSample cs = map.getChemicalSample();
		DataDictionary dictionary = DataDictionary.getInstance();
		TableID tableID = dictionary.getTableID(info.getTableName());
		SamplePart part = cs.getOrMakeSamplePart(tableID);
		if (part.getProperty(info.getName()) == null) {
			dictionary.addProperty(new SamplePropertyHeader(info.getName(), info.getUnit(), 6, info.getVecLen(), DataType.FLOAT));
		}
		SampleProperty property = part.getOrMakeProperty(info.getName());
		PartRef[] ids;
		if (tableID == DataDictionary.ATOMID) {
			ids = new PartRef[part.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = part.getPartRef(i);
			}
		} else {
			ids = new PartRef[] { part.size() > 0 ? part.getPartRef(0) : part.addNewPart() };
		}
		MapDependent dependent = new MapDependent(tableID, property, ids);
		map.addMapDependent(dependent);
		return dependent;
	}

	/** A new frame with room for every value of the map's dependents. */
	public static MapFrame create_data_frame(WELVITIXMap map) {
		int size = map.getOffsetToElement(map.getMapDependents().size());
		MapFrame frame = new MapFrame(size);
		s_pending.put(frame, new double[size]);
		return frame;
	}

	private static double[] pending(WELVITIXMap map, MapFrame frame, MapDependent dependent, int count) {
		double[] values = s_pending.get(frame);
		if (values == null) {
			throw new CACheException("The frame was not made by create_data_frame");
		}
		int index = map.getMapDependents().indexOf(dependent);
		if (index < 0) {
			throw new CACheException("The dependent is not in the map");
		}
		if (count > dependent.getDependentCount() * dependent.getVecLen()) {
			throw new CACheException("Too many values for " + dependent.getDependentVariableName());
		}
		return values;
	}

	/** Sets the value of a scalar dependent in a frame. */
	public static void set_data(WELVITIXMap map, MapFrame frame, MapDependent dependent, Double value, MapDependentCustomInfo info) {
		double[] values = pending(map, frame, dependent, 1);
		values[map.getOffsetToElement(map.getMapDependents().indexOf(dependent))] = info.toStored(value);
	}

	/** Sets the vector of a one-element dependent (such as the cell matrix) in a frame. */
	public static void set_data(WELVITIXMap map, MapFrame frame, MapDependent dependent, Double[] value, MapDependentCustomInfo info) {
		double[] values = pending(map, frame, dependent, value.length);
		int offset = map.getOffsetToElement(map.getMapDependents().indexOf(dependent));
		for (int i = 0; i < value.length; i++) {
			values[offset + i] = info.toStored(value[i]);
		}
	}

	/** Sets the per-atom vectors of a dependent (coordinates, velocities) in a frame. */
	public static void set_data(WELVITIXMap map, MapFrame frame, MapDependent dependent, Double[][] value, MapDependentCustomInfo info) {
		int vecLen = dependent.getVecLen();
		double[] values = pending(map, frame, dependent, value.length * vecLen);
		int offset = map.getOffsetToElement(map.getMapDependents().indexOf(dependent));
		for (int i = 0; i < value.length; i++) {
			for (int j = 0; j < vecLen; j++) {
				values[offset + i * vecLen + j] = info.toStored(value[i][j]);
			}
		}
	}

	/** Adds a frame (filled by set_data) at the end of the map. */
	public static void add_data_frame(WELVITIXMap map, MapFrame frame) {
		double[] values = s_pending.remove(frame);
		if (values == null) {
			throw new CACheException("The frame was not made by create_data_frame");
		}
		MapFrame complete = new MapFrame(values.length);
		for (double v : values) {
			complete.addValue(v);
		}
		map.addCACheMapFrame(complete);
	}

	/** The number of frames. */
	public static Integer get_frame_count(WELVITIXMap map) {
		return map.getNumberOfFrames();
	}

	/** The time (ps) of a frame. */
	public static Double get_time_at_index(WELVITIXMap map, int index) {
		MapIndependentVariable time = map.getTimeVariable();
		return time == null ? Double.valueOf(index) : time.getValueOfTick(index);
	}

	/** The index of the frame nearest to a time (ps). */
	public static Integer get_frame_index_at(WELVITIXMap map, double time) {
		int best = 0;
		double distance = Double.MAX_VALUE;
		for (int i = 0; i < map.getNumberOfFrames(); i++) {
			double d = Math.abs(get_time_at_index(map, i) - time);
			if (d < distance) {
				distance = d;
				best = i;
			}
		}
		return best;
	}

	/** Puts the values of a frame into the map's sample. */
	public static void map_frame_at_index(WELVITIXMap map, Integer index) {
		map.setChemicalSampleToMapFrame(map.getFrame(index.intValue()));
	}

	/** The value of a scalar dependent in a frame. */
	public static Double get_data_scalar(WELVITIXMap map, int frameIndex, MapDependentCustomInfo info) {
		int offset = map.getOffsetToElement(info.getName());
		if (offset < 0) {
			throw new CACheException("No dependent " + info.getName() + " in the map");
		}
		return map.getFrame(frameIndex).valueAt(offset);
	}

	/**
	 * The cell matrix of cell parameters: a along x, b in the xy plane, row by row (ax ay az bx by
	 * bz cx cy cz), lengths in Angstrom and angles in degrees.
	 */
	public static Double[] get_h_matrix(double a, double b, double c, Double alpha, Double beta, Double gamma) {
		double ca = Math.cos(Math.toRadians(alpha));
		double cb = Math.cos(Math.toRadians(beta));
		double cg = Math.cos(Math.toRadians(gamma));
		double sg = Math.sin(Math.toRadians(gamma));
		double cx = c * cb;
		double cy = c * (ca - cb * cg) / sg;
		double cz = Math.sqrt(Math.max(0, c * c - cx * cx - cy * cy));
		return new Double[] { a, 0.0, 0.0, b * cg, b * sg, 0.0, cx, cy, cz };
	}

	private static double[][] matrix(MDBox box) {
		Double[] h = get_h_matrix(box.getA(), box.getB(), box.getC(), box.getAlpha(), box.getBeta(), box.getGamma());
		return new double[][] { { h[0], h[1], h[2] }, { h[3], h[4], h[5] }, { h[6], h[7], h[8] } };
	}

	/**
	 * The atom coordinates of a sample, Cartesian or lattice (fractional, relative to the cell).
	 */
	public static Double[][] read_coordinates(ChemicalSample cs, boolean lattice) {
		Atoms atoms = cs.getAtomsTable();
		Double[][] coords = new Double[atoms.size()][3];
		double[][] inverse = null;
		if (lattice) {
			MDBox box = cs.getMDBox();
			if (box == null) {
				throw new CACheException("The sample has no cell");
			}
			inverse = invert(matrix(box));
		}
		for (int i = 0; i < coords.length; i++) {
			double[] xyz = atoms.getAtomXYZ(i);
			for (int j = 0; j < 3; j++) {
				coords[i][j] = inverse == null ? xyz[j] : xyz[0] * inverse[0][j] + xyz[1] * inverse[1][j] + xyz[2] * inverse[2][j];
			}
		}
		return coords;
	}

	private static double[][] invert(double[][] m) {
		double det = m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1]) - m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
				+ m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
		if (det == 0) {
			throw new CACheException("The cell is degenerate");
		}
		double[][] r = new double[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				int i1 = (j + 1) % 3, i2 = (j + 2) % 3, j1 = (i + 1) % 3, j2 = (i + 2) % 3;
				r[i][j] = (m[i1][j1] * m[i2][j2] - m[i1][j2] * m[i2][j1]) / det;
			}
		}
		return r;
	}

	/** Lattice coordinates wrapped into the cell for an origin convention. */
	public static Double[][] adjust_coordinates(Double[][] coords, MDBoxOrigin origin) {
		Double[][] r = new Double[coords.length][];
		for (int i = 0; i < coords.length; i++) {
			r[i] = new Double[coords[i].length];
			for (int j = 0; j < coords[i].length; j++) {
				double v = coords[i][j] - Math.floor(coords[i][j]);
				if (origin == MDBoxOrigin.CENTER && v >= 0.5) {
					v -= 1.0;
				}
				r[i][j] = v;
			}
		}
		return r;
	}

	/**
	 * Velocities from two successive lattice positions: the shortest periodic displacement
	 * divided by the time step.
	 */
	public static Double[][] calculate_velocities(Double[][] previous, Double[][] current, Double timeStep) {
		Double[][] v = new Double[current.length][3];
		for (int i = 0; i < current.length; i++) {
			for (int j = 0; j < 3; j++) {
				double d = current[i][j] - previous[i][j];
				d -= Math.rint(d);
				v[i][j] = d / timeStep;
			}
		}
		return v;
	}

	/**
	 * Places the sample's cell for an origin convention (MAT_EXP: the cell corner at the origin)
	 * and returns the cell.
	 */
	public static MDBox set_mdbox_origin(ChemicalSample cs, MDBoxOrigin origin) {
		MDBox box = cs.getMDBox();
		if (box == null) {
			throw new CACheException("The sample has no cell");
		}
		if (origin == MDBoxOrigin.MAT_EXP) {
			box.setOrigin(new double[3], false);
		} else {
			double[][] h = matrix(box);
			box.setOrigin(new double[] { -(h[0][0] + h[1][0] + h[2][0]) / 2, -(h[0][1] + h[1][1] + h[2][1]) / 2,
					-(h[0][2] + h[1][2] + h[2][2]) / 2 }, true);
		}
		cs.getMDBoxPart().setBox(box);
		return box;
	}
}
