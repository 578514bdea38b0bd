/*
 * Computes velocity autocorrelation curves for each atom kind and for the center of mass of each
 * bonded molecule type, then cosine-transforms them into spectra. calc reads frames one at a time
 * from the map and always closes it afterwards. It converts the lattice velocities of each sampled
 * frame to Cartesian velocities and stores them at several time origins. It then adds each
 * origin-to-current correlation into the lag bins of the output arrays. The getters and getResults
 * only see data after calc has run. writeSettings and parseSettings share one eleven-line text
 * layout.
 */
package com.welvitix.workspace.md.analysis;

import com.welvitix.CACheFileType;
import com.welvitix.ProgressListener;
import com.welvitix.Util;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.datadictionary.UnitConverter;
import com.welvitix.jfreeproxy.AnalysisXYResult;
import com.welvitix.math.Vertex3D;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VacfFunc implements IAnalyzerXY {

	private IMap map;
	private static final double C0 = 2.99792458E-5; /* cm/fs */
	// converting unit for SD spectra
	private static final double UNITCON = 0.0001883651567308853;
	private VacfFuncSettings settings;

	private int endStep;
	private double vecx, vecy, vecz;
	    
	private double[][] out_vacfA;
	private double[][] out_vacfM;
	private double[][] vsd_vasdA;
	private double[][] vsd_vasdM;

	public VacfFunc(IMap map, VacfFuncSettings settings) {
		this.map = map;
		this.settings = settings;
				
		vecx = settings.getVecX();
		vecy = settings.getVecY();
		vecz = settings.getVecZ();
		
		// Number of sampled frames read: the last origin starts at shift*(number-1) and still
		// needs length lags, e.g. length 100, shift 10, number 5 gives 140.
		endStep = settings.getLength() + settings.getShift() * (settings.getNumber() - 1);
	}
	
	public double[][] getAtomVacf() {
		return out_vacfA;
	}

	public double[][] getMoleculeVacf() {
		return out_vacfM;
	}

	public double[][] getAtomVsd() {
		return vsd_vasdA;
	}

	public double[][] getMoleculeVsd() {
		return vsd_vasdM;
	}

	@Override
	public void calc(ProgressListener listener) throws IOException {
		try {
			calcImpl(listener);
		} finally {
			map.close();
		}
	}

	private void calcImpl(ProgressListener listener) throws IOException {
		boolean continueCalc = true;		
		double[][] hmat = new double[3][3];
		// Spectrum point count, truncated, e.g. sMax 4000 and deltaS 2 give 2000; getSDX uses the
		// same formula.
		int nsMax = (int)(settings.getSMax() / settings.getDeltaS());
		// Time step converted from seconds to fs; every velocity below is divided by it.
		float dt = (float)(map.getTimeStep() / 1.0E-15);
		double convFactor = UnitConverter.getInstance().getCoefficient(
				UnitConverter.METRE_SECOND, UnitConverter.ANGSTROM_FS);
		
		out_vacfA = new double[map.getNKAtom()][settings.getLength()];
		out_vacfM = new double[map.getKMolB()][settings.getLength()];

		vsd_vasdA = new double[map.getNKAtom()][nsMax];
		vsd_vasdM = new double[map.getKMolB()][nsMax];

		// Scales the projection direction to unit length so the projected calcSub returns the
		// component along it; this rewrites the fields in place.
		double vecsize = Math.sqrt(vecx * vecx + vecy * vecy + vecz * vecz);
		vecx /= vecsize;
		vecy /= vecsize;
		vecz /= vecsize;

		// Velocities captured at each origin, indexed [origin][atom kind][atom of that kind].
		Vertex3D[][][] vertex0A = new Vertex3D[settings.getNumber()][][];
		int i, j, k;
		for (i = 0; i < settings.getNumber(); i++) {
			vertex0A[i] = new Vertex3D[map.getNKAtom()][];
			for (j = 0; j < map.getNKAtom(); j++) {
				vertex0A[i][j] = new Vertex3D[map.getNEAtom()[j]];
				for (k = 0; k < map.getNEAtom()[j]; k++)
					vertex0A[i][j][k] = new Vertex3D();
			}
		}

		Vertex3D[][] vertexA = new Vertex3D[map.getNKAtom()][];
		for (j = 0; j < map.getNKAtom(); j++) {
			vertexA[j] = new Vertex3D[map.getNEAtom()[j]];
			for (k = 0; k < map.getNEAtom()[j]; k++)
				vertexA[j][k] = new Vertex3D();
		}

		// Only molecule types with bonds get a slot, packed by the counter J, so the first index
		// runs to getKMolB rather than getKMol.
		Vertex3D[][][] vertex0M = new Vertex3D[settings.getNumber()][][];
		for (i = 0; i < settings.getNumber(); i++) {
			vertex0M[i] = new Vertex3D[map.getKMolB()][];
			int J = 0;
			for (j = 0; j < map.getKMol(); j++) {
				if (map.getNumBon()[j] > 0) {
					vertex0M[i][J] = new Vertex3D[map.getNumMol()[j]];
					for (k = 0; k < vertex0M[i][J].length; k++)
						vertex0M[i][J][k] = new Vertex3D();
					J++;
				}
			}
		}

		Vertex3D[][] vertexM = new Vertex3D[map.getKMolB()][];
		int I = 0;
		for (j = 0; j < map.getKMol(); j++) {
			if (map.getNumBon()[j] > 0) {
				vertexM[I] = new Vertex3D[map.getNumMol()[j]];
				for (k = 0; k < vertexM[I].length; k++) {
					vertexM[I][k] = new Vertex3D();
				}
				I++;
			}
		}

		// Skips start-1 frames, so the first frame read in the main loop is frame number start.
		for (i = 1; i < settings.getStart(); i++) {
			map.readFrame();
		}

		int currentStep = settings.getStart();
				
		// One pass per sampled frame; i is the sample index used for origins and lags, not the raw
		// frame number.
		for (i = 0; i < endStep; i++) {
			map.readFrame();

			for (j = 0; j < 3; j++) {
				for (k = 0; k < 3; k++) {
					hmat[j][k] = map.getH()[j][k];
				}
			}

			// Atom velocities from the lattice velocities, grouped by atom kind
			for (int I1 = 0; I1 < map.getNKAtom(); I1++) {
				// J numbers the atoms of kind I1+1 in the order met; l is the flat atom index over
				// all molecules and is walked again for each kind.
				int J = 0;
				int l = 0;
				for (j = 0; j < map.getKMol(); j++) {
					for (int l1 = 0; l1 < map.getNumMol()[j]; l1++) {
						for (k = 0; k < map.getNumAtm()[j]; k++) {
							int mm = map.getKinAtmAnal()[j][k];
							if (mm == I1 + 1) {
								// Maps the scaled lattice velocity through the cell matrix H into
								// Cartesian components, then divides by dt; y and z use the next
								// rows of H.
								vertexA[I1][J].x = (hmat[0][0]
										* (map.getLatticeVelocityX()[l] * convFactor)
										+ hmat[0][1]
										* (map.getLatticeVelocityY()[l] * convFactor) + hmat[0][2]
										* map.getLatticeVelocityZ()[l]
										* convFactor)
										/ dt;
								vertexA[I1][J].y = (hmat[1][0]
										* (map.getLatticeVelocityX()[l] * convFactor)
										+ hmat[1][1]
										* (map.getLatticeVelocityY()[l] * convFactor) + hmat[1][2]
										* map.getLatticeVelocityZ()[l]
										* convFactor)
										/ dt;
								vertexA[I1][J].z = (hmat[2][0]
										* (map.getLatticeVelocityX()[l] * convFactor)
										+ hmat[2][1]
										* (map.getLatticeVelocityY()[l] * convFactor) + hmat[2][2]
										* map.getLatticeVelocityZ()[l]
										* convFactor)
										/ dt;
								J++;
							}
							l++;
						}
					}
				}
			}

			int I1 = 0;
			// l must stay aligned with the flat atom arrays, so unbonded types still advance it
			// (see the else branch).
			int l = 0;
			for (j = 0; j < map.getKMol(); j++) {
				if (map.getNumBon()[j] > 0) {
					for (int l1 = 0; l1 < map.getNumMol()[j]; l1++) {
						// Mass-weighted mean of the lattice velocities; because H is linear,
						// transforming this mean equals averaging the transformed atom velocities.
						double total_cmass = 0.0;
						double wk_x = 0.0;
						double wk_y = 0.0;
						double wk_z = 0.0;
						for (k = 0; k < map.getNumAtm()[j]; k++) {
							wk_x += map.getCMass()[j][k]
									* map.getLatticeVelocityX()[l] * convFactor;
							wk_y += map.getCMass()[j][k]
									* map.getLatticeVelocityY()[l] * convFactor;
							wk_z += map.getCMass()[j][k]
									* map.getLatticeVelocityZ()[l] * convFactor;
							total_cmass += map.getCMass()[j][k];
							l++;
						}
						wk_x /= total_cmass;
						wk_y /= total_cmass;
						wk_z /= total_cmass;

						vertexM[I1][l1].x = (hmat[0][0] * wk_x + hmat[0][1]
								* wk_y + hmat[0][2] * wk_z)
								/ dt;
						vertexM[I1][l1].y = (hmat[1][0] * wk_x + hmat[1][1]
								* wk_y + hmat[1][2] * wk_z)
								/ dt;
						vertexM[I1][l1].z = (hmat[2][0] * wk_x + hmat[2][1]
								* wk_y + hmat[2][2] * wk_z)
								/ dt;
					}
					I1++;
				} else {
					l += map.getNumMol()[j] * map.getNumAtm()[j];
				}
			}

			// Captures an origin when i is a multiple of shift and fewer than number origins
			// exist, e.g. shift 10, number 5 stores i = 0, 10, 20, 30, 40 but not 50.
			if ((i % settings.getShift()) == 0) {
				// initialize Start point
				int i0 = i / settings.getShift();
				if (i0 < settings.getNumber()) {
					for (I1 = 0; I1 < map.getNKAtom(); I1++) {
						int k1 = 0;
						for (j = 0; j < map.getKMol(); j++) {
							for (int l1 = 0; l1 < map.getNumMol()[j]; l1++) {
								for (k = 0; k < map.getNumAtm()[j]; k++) {
									int mm = map.getKinAtmAnal()[j][k];
									if (mm == I1 + 1) {

										vertex0A[i0][I1][k1].x = vertexA[I1][k1].x;
										vertex0A[i0][I1][k1].y = vertexA[I1][k1].y;
										vertex0A[i0][I1][k1].z = vertexA[I1][k1].z;
										k1++;
									}
								}
							}
						}
					}

					// molecule velocities (center of mass)
					I1 = 0;
					for (j = 0; j < map.getKMol(); j++) {
						if (map.getNumBon()[j] > 0) {
							for (int l1 = 0; l1 < map.getNumMol()[j]; l1++) {

								vertex0M[i0][I1][l1].x = vertexM[I1][l1].x;
								vertex0M[i0][I1][l1].y = vertexM[I1][l1].y;
								vertex0M[i0][I1][l1].z = vertexM[I1][l1].z;
							}
							I1++;
						}
					}
				}
			}

			// main loop
			for (j = 0; j < settings.getNumber(); j++) {
				int istart = j * settings.getShift();
				for (k = 0; k < settings.getLength(); k++) {
					// Frame i is lag k of origin j exactly when i - j*shift lies in [0, length),
					// e.g. i=25, shift 10 feeds origin 0 at lag 25, origin 1 at lag 15 and origin
					// 2 at lag 5.
					if ((istart + k) == i) {
						double tmp_vacfA;
						// vacf : atoms
						for (int k1 = 0; k1 < map.getNKAtom(); k1++) {
							// vflag selects the full 3D dot product; otherwise only the component
							// along the unit vector is correlated.
							if (settings.isVflag()) {
								tmp_vacfA = calcSub(map.getNEAtom()[k1],
										vertex0A[j][k1], vertexA[k1]);
							} else {
								tmp_vacfA = calcSub(map.getNEAtom()[k1],
										vertex0A[j][k1], vertexA[k1], vecx, vecy,
										vecz);
							}
							out_vacfA[k1][k] += tmp_vacfA;
						}
						// vacf : molecules
						double tmp_vacfM;
						l = 0;
						for (int m = 0; m < map.getKMol(); m++) {
							if (map.getNumBon()[m] > 0) {
								if (settings.isVflag()) {
									tmp_vacfM = calcSub(map.getNumMol()[m],
											vertex0M[j][l], vertexM[l]);
								} else {
									tmp_vacfM = calcSub(map.getNumMol()[m],
											vertex0M[j][l], vertexM[l], vecx,
											vecy, vecz);
								}
								out_vacfM[l][k] += tmp_vacfM;
								l += 1;
							}
						}
					}
				}
			}

			// A false return stops the loop; the averaging and spectrum steps are then skipped, so
			// the outputs keep partial, unaveraged sums.
			if (listener != null) {
				continueCalc = listener.calcProgressed(i + 1, endStep, null);
				if (!continueCalc)
					break;
			}
			currentStep++;
			// Reads the interval-1 frames between samples without using them.
			for (j = 1; j < settings.getInterval(); j++) {
				currentStep++;
				map.readFrame();
			}
		}

		// Each lag bin got one term from every origin, so dividing by number gives the mean over
		// origins.
		if (continueCalc) {
			// average setting
			for (i = 0; i < map.getNKAtom(); i++) {
				for (j = 0; j < settings.getLength(); j++) {
					out_vacfA[i][j] /= settings.getNumber();
				}
			}
			for (i = 0; i < settings.getLength(); i++) {
				int l = 0;
				for (j = 0; j < map.getKMol(); j++) {
					if (map.getNumBon()[j] > 0) {
						out_vacfM[l][i] /= settings.getNumber();
						l++;
					}
				}
			}

			// VSD
			for (i = 0; i < nsMax; i++) {
				for (j = 0; j < settings.getLength(); j++) {
					// Cosine transform by a rectangle sum over lag time dt*outputInterval*j*interval
					// fs (the time axis of getVACFX), weighted by that spacing over PI.
					double cosdt = Math.cos(UNITCON * settings.getDeltaS() * i
							* dt * map.getStepIntervalForOutput() * j * settings.getInterval())
							* dt * map.getStepIntervalForOutput() * settings.getInterval()
							/ Math.PI;
					for (k = 0; k < map.getNKAtom(); k++) {
						vsd_vasdA[k][i] += out_vacfA[k][j] * cosdt;
					}
					int l = 0;
					for (k = 0; k < map.getKMol(); k++) {
						if (map.getNumBon()[k] > 0) {
							vsd_vasdM[l][i] += out_vacfM[l][j] * cosdt;
							l++;
						}
					}
				}
			}
		}
	}

	/**
	 * Averages over the first number particles the product of origin and current velocity
	 * projected on (vecx, vecy, vecz).
	 */
	private double calcSub(int number, Vertex3D[] vertex0, Vertex3D[] vertex, double vecx, double vecy, double vecz) {
		double vdumx = 0.0;
		double coeff0,coeff;
		for (int i = 0; i < number; i++) {
			coeff0 = vertex0[i].x * vecx + vertex0[i].y * vecy + vertex0[i].z * vecz;
			coeff = vertex[i].x * vecx + vertex[i].y * vecy + vertex[i].z * vecz;
			vdumx += coeff * coeff0;
		}
		vdumx /= number;
		return vdumx;
	}
	
	/**
	 * Mean full dot product, e.g. origins (1,0,0),(0,2,0) and currents (1,0,0),(0,1,0) give
	 * (1+2)/2 = 1.5.
	 */
	private double calcSub(int number, Vertex3D[] vertex0, Vertex3D[] vertex) {
		double vdumx = 0.0;
		for (int i = 0; i < number; i++) {
			vdumx += (vertex[i].x * vertex0[i].x + vertex[i].y * vertex0[i].y + vertex[i].z * vertex0[i].z);
		}
		vdumx /= number;
		return vdumx;
	}
	
	/**
	 * Labels are the first two characters of the atom name, plus the molecule name when idmol is
	 * positive, with idmol 1-based into getChaMol. Because LinkedHashMap keeps insertion order,
	 * equal labels replace earlier curves. Atom curves are copied, while molecule curves and
	 * spectra share calc's arrays.
	 */
	@Override
	public List<AnalysisXYResult> getResults() {

		Map<String, double[]> vacfYResults = new LinkedHashMap<String, double[]>();
		char[][] lchatom = map.getLChAtom();
		int[] idmol = map.getIDMol();
		int out_vacfFinalLength = settings.getLength();
		
		String label = null;
		double[] out_vacfAfinal;
		for (int j = 0; j < map.getNKAtom(); j++) {
			label = new String(lchatom[j]).substring(0, 2);
			out_vacfAfinal = new double[out_vacfFinalLength];
			System.arraycopy(out_vacfA[j], 0, out_vacfAfinal, 0, out_vacfFinalLength);
			if (idmol[j] > 0) {
				label = label + "(" + map.getChaMol()[idmol[j] - 1] + ")";
			}
			vacfYResults.put(label, out_vacfAfinal);
		}
		
		int nbonded = 0;
		for (int j = 0; j < map.getKMol(); j++) {
			if (map.getNumBon()[j] > 0) {
				label = "Center of Mass(" + map.getChaMol()[j] + ")";
				vacfYResults.put(label, out_vacfM[nbonded]);
				nbonded++;
			}
		}
		
		AnalysisXYResult vacfResult = new AnalysisXYResult(vacfYResults, getVACFX(out_vacfFinalLength), "t[ps]", "g(t)", CACheFileType.VCF.getSuffix(), "Velocity Autocorrelation Function");

		
		Map<String, double[]> sdYResults = new LinkedHashMap<String, double[]>();
		for (int k = 0; k < map.getNKAtom(); k++) {
			label = new String(lchatom[k]).substring(0, 2);
			if (idmol[k] > 0) {
				label = label + "(" + map.getChaMol()[idmol[k] - 1] + ")";
			}
			sdYResults.put(label, vsd_vasdA[k]);
		}
		
		nbonded = 0;
		for (int j = 0; j < map.getKMol(); j++) {
			if (map.getNumBon()[j] > 0) {
				label = "Center of Mass(" + map.getChaMol()[j] + ")";
				sdYResults.put(label, vsd_vasdM[nbonded]);
				nbonded++;
			}
		}
		
		AnalysisXYResult sdResult = new AnalysisXYResult(sdYResults, getSDX(), "f[1/cm]", "I(f)", CACheFileType.VSD.getSuffix(), "Velocity Autocorrelation Function - Spectrum");
		
		List<AnalysisXYResult> allResults = new ArrayList<AnalysisXYResult>();
		allResults.add(vacfResult);
		allResults.add(sdResult);
		return allResults;
	}

	/**
	 * X axis in ps: seconds times 1e12, times the output step interval and the sampling interval,
	 * e.g. 1e-15 s, 10 and 2 give 0.02 ps per point.
	 */
	private double[] getVACFX(int l) {
		double[] x = new double[l];
		double dt = map.getTimeStep();
		dt = dt * 1e12 * map.getStepIntervalForOutput();
		for (int i = 0; i < l; i++)
			x[i] = i * dt * settings.getInterval();
		return x;
	}

	private double[] getSDX() {
		int length = (int)(settings.getSMax()/settings.getDeltaS());
		double[] x = new double[length];
		for (int i = 0; i < length; i++)
			x[i] = i * settings.getDeltaS();
		return x;
	}

	@Override
	public String getDescription() {
		return "Velocity Autocorrelation Function";
	}

	/**
	 * Writes one value per line in the order parseSettings reads; doubles use six decimals and
	 * vflag is written as 1 or 0.
	 */
	@Override
	public void writeSettings(PrintWriter pw) {
	    pw.println(settings.getStart());
	    pw.println(settings.getLength());
	    pw.println(settings.getInterval());
	    pw.println(settings.getShift());
	    pw.println(settings.getNumber());
	    pw.println(String.format("%.6f", settings.getSMax()));
	    pw.println(String.format("%.6f", settings.getDeltaS()));
	    pw.println(settings.isVflag() ? "1" : "0");
	    pw.println(String.format("%.6f", settings.getVecX()));
	    pw.println(String.format("%.6f", settings.getVecY()));
	    pw.println(String.format("%.6f", settings.getVecZ()));
	}
	
	public static VacfFuncSettings parseSettings(BufferedReader br) throws IOException, NumberFormatException {
		int start = Integer.parseInt(br.readLine().trim());
		int length = Integer.parseInt(br.readLine().trim());
		int interval = Integer.parseInt(br.readLine().trim());
		int shift = Integer.parseInt(br.readLine().trim());
		int number = Integer.parseInt(br.readLine().trim());
	    double sMax = Util.parseDouble(br.readLine().trim());
	    double deltaS = Util.parseDouble(br.readLine().trim());
	    // Any positive integer reads as true.
	    boolean vflag =Integer.parseInt(br.readLine().trim())>0;
		double vecx = Util.parseDouble(br.readLine().trim());
		double vecy = Util.parseDouble(br.readLine().trim());
		double vecz = Util.parseDouble(br.readLine().trim());
		
		return new VacfFuncSettings(start, interval, number, shift, length, vecx, vecy, vecz, vflag, deltaS, sMax);
	}
	
	public static AnalysisXYResult parseResult(BufferedReader br, String fileName) throws IOException, NumberFormatException {
    	// Only names ending in the VCF suffix get time axes; any other name is read as a spectrum.
    	if (fileName.endsWith(CACheFileType.VCF.getDotSuffix())) {
    		return AnalysisXYResult.parseResult(br, "t[ps]", "g(t)", CACheFileType.VCF.getSuffix(), "Velocity Autocorrelation Function");
    	} else {
    		return AnalysisXYResult.parseResult(br, "f[1/cm]", "I(f)", CACheFileType.VSD.getSuffix(), "Velocity Autocorrelation Function - Spectrum");
    	}
	}
}
