package com.welvitix.workspace.md.analysis;

import com.welvitix.CACheFileType;
import com.welvitix.ProgressListener;
import com.welvitix.Util;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.jfreeproxy.AnalysisXYResult;
import com.welvitix.workspace.md.ResourceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This calculates the density distribution along one axis of the periodic box, with separate results per atom type
 * and per molecule type.
 * 
 * This code (density distribution) is essentially a fancy histogram -- one which has results for multiple separate
 * categories. For each frame, each atom's fractional coordinate along the chosen axis is mapped onto the primary cell
 * and its mass is added to the matching bin.
 * 
 * The grid used for analysis is NOT necessarily constructed of equal-width bins (the last one may be smaller), so a
 * careful reading of this code is recommended.
 */

public class DensityDistributionFunc implements IAnalyzerXY {

	private static final String ANALYSIS_NAME = "Density Distribution";
	private static final String Y_LABEL = ResourceManager.getString("ANA_COND_DENS_LABEL");
	private static final String ANGSTROM_SUFFIX = " [\u212B]";
	private static final double NEGLIGIBLE = .001; // angstroms

	private IMap map;
	private DensityDistributionSettings settings;
	private Map<String, double[]> distribution;
	private double[] binCenterX;
	private int binCount;

	public DensityDistributionFunc(IMap map, DensityDistributionSettings settings) {
		this.map = map;
		this.settings = settings;
	}

	public void calc(ProgressListener listener) throws IOException {
		try {
			calcImpl(listener);
		} finally {
			// The map is closed even when the calculation throws or the listener cancels it.
			map.close();
		}
	}

	private void calcImpl(ProgressListener listener) throws IOException {
		// first let's find out what we need for the calcs
		// we need to know the bounding box size
		MDBox box = map.getChemicalSample().getMDBox();

		// next, we need to know the box size along our axis
		double edgeLength = 0;
		switch (settings.getAxis()) {
		case X:
			edgeLength = box.getA();
			break;
		case Y:
			edgeLength = box.getB();
			break;
		case Z:
			edgeLength = box.getC();
			break;
		default:
			// not reached: all axes are handled above
			break;
		}

		// we then break up the size of the bounding box by the sample length and make appropriate arrays to store the
		// densities
		int fixedWidthBinCount = (int) Math.floor(edgeLength / settings.getDivisionLength());
		// there will be an additional box if we have a fraction of a bin remaining
		boolean smallExtraBin = (edgeLength - fixedWidthBinCount * settings.getDivisionLength() > NEGLIGIBLE);
		// Example: a 10.5 Å edge with 0.2 Å divisions gives 52 full bins and a 0.1 Å remainder, so
		// there are 53 bins. A remainder of 0.001 Å or less gets no bin of its own, and atoms in
		// it fall into the last full bin.
		binCount = smallExtraBin ? fixedWidthBinCount + 1 : fixedWidthBinCount;
		distribution = new LinkedHashMap<>();
		// we track the midpoint of each bin as we go along, so we can return a map for graphing
		binCenterX = new double[binCount];
		// we keep track of the width of each bin because it's not necessarily fixed (small bin at the end)
		double[] binWidth = new double[binCount];
		for (int i = 0; i < fixedWidthBinCount; i++) {
			// start out each bin with the width of the default
			binWidth[i] = settings.getDivisionLength();
			// Bin i spans [i*w, (i+1)*w), so with w = 0.2, bin 3 is centred at 0.7.
			binCenterX[i] = i * binWidth[i] + binWidth[i] / 2;
		}
		if (smallExtraBin) {
			binWidth[binCount - 1] = edgeLength - fixedWidthBinCount * settings.getDivisionLength();
			// the center of the smaller last bin is its starting coordinate plus half its width
			binCenterX[binCount - 1] = fixedWidthBinCount * settings.getDivisionLength() + binWidth[binCount - 1] / 2;
		}

		int frameCount = settings.getEnd() - settings.getStart() + 1; // for % complete reportings
		for (int frame = settings.getStart(); frame <= settings.getEnd(); frame++) {
			// When no initial configuration is stored, frame numbers in the settings are one ahead
			// of the map's frame indices.
			map.getFrame(map.isInitialConfigPresent() ? frame : frame - 1);
			// scan the atoms
			for (int nkAtom = 0; nkAtom < map.getNKAtom(); nkAtom++) {
				// Bins are created for every atom type, even ones with no matching atom, so each
				// type gets a series (possibly all zeros). Insertion order here fixes the order of
				// series in the results.
				double[] atomBins = getOrMakeBins(getAtomName(nkAtom));
				// Coordinates are stored by molecule type, then molecule, then atom, so this
				// nesting must match that layout. The whole system is rescanned once for each atom
				// type.
				int coordIndex = 0;
				for (int i = 0; i < map.getKMol(); i++) {
					for (int j = 0; j < map.getNumMol()[i]; j++) {
						for (int k = 0; k < map.getNumAtm()[i]; k++) {
							int kinatm = map.getKinAtmAnal()[i][k];
							if (kinatm == nkAtom + 1) { // 1-based atom indices
								double atomCoord = getCoordinate(coordIndex);
								int bin = getBin(atomCoord, edgeLength, fixedWidthBinCount);
								atomBins[bin] += map.getCMass()[i][k];
							}
							coordIndex++;
						}
					}
				}
			}

			// scan the molecules
			int coordIndex = 0;
			for (int i = 0; i < map.getKMol(); i++) {
				// Types without bonds still count in the atom series. Their coordinates must be
				// skipped here to keep coordIndex aligned for the following types.
				if (map.getNumBon()[i] == 0) { // skip non-molecules
					coordIndex += map.getNumMol()[i] * map.getNumAtm()[i];
					continue;
				}
				double[] molBins = getOrMakeBins(getMoleculeName(i));
				for (int j = 0; j < map.getNumMol()[i]; j++) {
					for (int k = 0; k < map.getNumAtm()[i]; k++) {
						double atomCoord = getCoordinate(coordIndex);
						int bin = getBin(atomCoord, edgeLength, fixedWidthBinCount);
						molBins[bin] += map.getCMass()[i][k];
						coordIndex++;
					}
				}
			}

			if (listener != null) {
				// Returning false stops the scan after the current frame.
				boolean continueCalc = listener.calcProgressed(frame - settings.getStart() + 1, frameCount, null);
				if (!continueCalc) {
					break;
				}
			}
		}

		// we've finished scanning, now normalize by frame count
		// and convert the summed masses (amu) per bin into g/cm^3
		double ucVol = box.getVolume() * 1e-24; // cm^3
		for (double[] bins : distribution.values()) { // for each one (atom or molecule)
			for (int bin = 0; bin < binCount; bin++) {
				// The slab's share of the box volume, e.g. 0.2 / 10.5 ≈ 0.019. This keeps the
				// smaller last bin from reading low.
				double slice = binWidth[bin] / edgeLength;
				double sliceVol = ucVol*slice; 
				bins[bin] /= frameCount;
				// Dividing by Avogadro's number turns summed amu into grams.
				bins[bin] /= 6.022e23;
				bins[bin] /= sliceVol;
			}
		}
	}

	private double getCoordinate(int index) {
		// coordinates are fractional; they are shifted by half a cell, separate from the bin logic
		switch (settings.getAxis()) {
		case X:
			// Subtracting -0.5 adds half a cell, e.g. -0.5 becomes 0 and 0.3 becomes 0.8.
			return map.getX()[index] - (-.5);
		case Y:
			return map.getY()[index] - (-.5);
		case Z:
			return map.getZ()[index] - (-.5);
		default:
			return Double.NaN;
		}
	}

	private int getBin(double atomCoord, double edgeLength, int fixedWidthBinCount) {
		// from a fractional value to a unit-box coordinate in angstroms
		atomCoord -= Math.floor(atomCoord); // so we can map results onto the primary cell
		atomCoord *= edgeLength;

		// depending on where edgeLength, fixedWidthBinCount and divisionSize relate, we may be off the edge of the
		// fixed-width bins
		int bin = (atomCoord > (fixedWidthBinCount * settings.getDivisionLength())) ? binCount - 1
				: (int) Math.floor(atomCoord / settings.getDivisionLength());

		return bin;
	}

	public String getDescription() {
		return ANALYSIS_NAME;
	}

	public List<AnalysisXYResult> getResults() {
		// The map is copied, but the bin arrays are shared with this analyzer.
		Map<String, double[]> yLabelData=new LinkedHashMap<>(distribution);

		String xLabel = settings.getAxis().name().toLowerCase() + ANGSTROM_SUFFIX;

		AnalysisXYResult result = new AnalysisXYResult(yLabelData, binCenterX, xLabel, Y_LABEL, CACheFileType.DD.getSuffix(), getDescription());
		ArrayList<AnalysisXYResult> results = new ArrayList<AnalysisXYResult>();
		results.add(result);
		return results;
	}

	private String getMoleculeName(int kmol) {
		return map.getChaMol()[kmol];
	}

	private String getAtomName(int nkatom) {
		char[][] lchatom = map.getLChAtom();
		int[] idmol = map.getIDMol();
		// Uses the first two characters of the atom label. An idmol of 0 means no molecule suffix;
		// positive values are 1-based molecule types.
		String label = new String(lchatom[nkatom]).substring(0, 2);

		if (idmol[nkatom] > 0) {
			label += "(" + map.getChaMol()[idmol[nkatom] - 1] + ")";
		}
		return label;
	}

	/**
	 * Returns an existing set of bin values for this atom or molecule, or creates it if necessary
	 * 
	 * @param molAtomName
	 *            the molecule or atom name
	 * @return an array of doubles based on the number of bins
	 */
	private double[] getOrMakeBins(String molAtomName) {
		double[] molAtomBins = distribution.get(molAtomName);
		if (molAtomBins == null) {
			molAtomBins = new double[binCount];
			distribution.put(molAtomName, molAtomBins);
		}
		return molAtomBins;
	}

	@Override
	public void writeSettings(PrintWriter pw) {
		pw.println(settings.getStart());
		pw.println(settings.getEnd());
		pw.println(settings.getAxis().name());
		// parseSettings reads these four lines back in this same order.
		pw.println(String.format("%.6f", settings.getDivisionLength()));
	}

	public static DensityDistributionSettings parseSettings(BufferedReader br) throws IOException,
			NumberFormatException {
		// Lines are read in writeSettings order: start, end, axis name, division length.
		int start = Integer.parseInt(br.readLine().trim());
		int end = Integer.parseInt(br.readLine().trim());
		String axisLine = br.readLine().trim();
		DensityDistributionSettings.Axis axis = DensityDistributionSettings.Axis.valueOf(axisLine);
		if (axis == null) {
			throw new IOException(ResourceManager.getString("ANA_COND_INVALID_AXIS") + " " + axisLine);
		}
		double divisionLength = Util.parseDouble(br.readLine().trim());

		return new DensityDistributionSettings(start, end, axis, divisionLength);
	}

	public static AnalysisXYResult parseResult(BufferedReader br, DensityDistributionSettings settings)
			throws IOException, NumberFormatException {
		String xLabel = settings.getAxis().name().toLowerCase() + ANGSTROM_SUFFIX;
		return AnalysisXYResult.parseResult(br, xLabel, Y_LABEL, CACheFileType.DD.getSuffix(),ANALYSIS_NAME);
	}
}
