package com.welvitix.fastdock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The docking engine: scores ligand poses (position, orientation and, for a flexible ligand,
 * the angles of its rotatable bonds) against a {@link Target} and searches the active-site box
 * for the best poses with a genetic algorithm plus local search.
 * <p>
 * The score (kcal/mol internally, reported in hartree) sums over ligand-target atom pairs
 * within 8 A: a steric term (an 8-4 pair potential, or a 12-6 AMBER-like one) around the sum
 * of the van der Waals radii, a hydrogen-bond term between N/O pairs near 2.9 A, a penalty for
 * ligand atoms outside the box and, for a flexible ligand, a penalty for its own atoms that
 * clash. With grids on, the target's potential for each
 * ligand element is tabulated on the box grid and interpolated.
 */
public class DockEngine {

	/** kcal/mol per hartree. */
	static final double KCAL_PER_HARTREE = 627.51;

	private static final double CUTOFF = 8.0;

	private final FastDockSettings m_settings;
	private final Target m_target;
	private final ArrayList m_listeners;
	private final Random m_random;
	private FastDockLogger m_logger;
	private volatile boolean m_killRequested;

	/** Box center and half sizes, in angstroms. */
	private final double[] m_center = new double[3];
	private final double[] m_half = new double[3];

	/** Target atoms near the box (angstroms) and their atomic numbers. */
	private final double[][] m_near;
	private final int[] m_nearZ;

	/** Tabulated potentials per ligand atomic number. */
	private final Map<Integer, float[]> m_grids = new HashMap<>();
	private double m_gridStep;
	private int[] m_gridN;
	private double[] m_gridOrigin;

	/**
	 * @param settings the settings (box center and size in bohr)
	 * @param target the receptor
	 * @param logger the calculation log (may be null)
	 * @param listeners the calculation listeners (may be null)
	 * @param random the random source (null: from the settings' seed, or a new one)
	 */
	DockEngine(FastDockSettings settings, Target target, FastDockLogger logger, ArrayList listeners, Random random) {
		m_settings = settings;
		m_target = target;
		m_logger = logger;
		m_listeners = listeners;
		m_random = random != null ? random
				: settings.getUseFixedSeed() ? new Random(settings.getFixedSeed()) : new Random();
		double[] c = new double[3];
		double[] s = new double[3];
		settings.getActiveSiteBoxCenter(c);
		settings.getActiveSiteBoxSize(s);
		for (int k = 0; k < 3; k++) {
			m_center[k] = c[k] / FastDockSettings.BOHR_PER_ANGSTROM;
			m_half[k] = Math.max(s[k] / FastDockSettings.BOHR_PER_ANGSTROM, 1.0) / 2;
		}
		List<double[]> near = new ArrayList<>();
		List<Integer> nearZ = new ArrayList<>();
		double[][] coords = target.getCoords();
		int[] z = target.getAtomicNumbers();
		boolean united = settings.getUnitedAtom();
		for (int i = 0; i < coords.length; i++) {
			if (united && z[i] == 1) {
				continue;
			}
			double[] p = new double[3];
			boolean inside = true;
			for (int k = 0; k < 3; k++) {
				p[k] = coords[i][k] / FastDockSettings.BOHR_PER_ANGSTROM;
				if (Math.abs(p[k] - m_center[k]) > m_half[k] + CUTOFF + 10) {
					inside = false;
				}
			}
			if (inside) {
				near.add(p);
				nearZ.add(z[i]);
			}
		}
		m_near = near.toArray(new double[near.size()][]);
		m_nearZ = new int[nearZ.size()];
		for (int i = 0; i < m_nearZ.length; i++) {
			m_nearZ[i] = nearZ.get(i);
		}
		log("Dock engine: box center " + Arrays.toString(m_center) + " A, half sizes " + Arrays.toString(m_half) + " A, "
				+ m_near.length + " target atoms near the box\n");
	}

	/** @return the receptor */
	public Target getTarget() {
		return m_target;
	}

	/** @param logger the log that receives the engine's messages */
	public void setLoggerStream(FastDockLogger logger) {
		m_logger = logger;
	}

	/** Asks a running {@link #dock} to stop; it then throws {@link KillCalculationException}. */
	public void requestKill() {
		m_killRequested = true;
	}

	private void checkKill() {
		if (m_killRequested) {
			throw new KillCalculationException("FastDock calculation has been killed");
		}
	}

	private void log(String text) {
		if (m_logger != null) {
			m_logger.write(text);
		}
	}

	private void status(String message) {
		if (m_listeners == null) {
			return;
		}
		for (Object l : m_listeners) {
			if (l instanceof CalculationListener) {
				((CalculationListener) l).updateStatusMessage(message);
			}
		}
	}

	// ------------------------------------------------------------------ scoring

	static double radius(int z) {
		switch (z) {
		case 1: return 1.1;
		case 6: return 1.7;
		case 7: return 1.55;
		case 8: return 1.52;
		case 9: return 1.47;
		case 15: return 1.8;
		case 16: return 1.8;
		case 17: return 1.75;
		case 35: return 1.85;
		case 53: return 1.98;
		default: return z > 18 ? 1.4 : 1.7;
		}
	}

	/**
	 * Energy (kcal/mol) of a ligand atom of element zi at distance r (A) from a target atom of
	 * element zj.
	 */
	double pairEnergy(int zi, int zj, double r) {
		if (r >= CUTOFF) {
			return 0;
		}
		r = Math.max(r, 0.5);
		double r0 = 0.89 * (radius(zi) + radius(zj));
		double e;
		if (m_settings.getPairPotentialVDW()) {
			double q = Math.pow(r0 / r, 4);
			e = 0.15 * (q * q - 2 * q);
		} else {
			double q = Math.pow(r0 / r, 6);
			e = 0.10 * (q * q - 2 * q);
		}
		e = Math.min(e, 10.0);
		boolean polarI = zi == 7 || zi == 8;
		boolean polarJ = zj == 7 || zj == 8;
		if (polarI && polarJ) {
			double d = (r - 2.9) / 0.35;
			e -= 2.0 * Math.exp(-d * d);
		}
		return e;
	}

	private double pointEnergy(int z, double x, double y, double zc) {
		double e = 0;
		for (int j = 0; j < m_near.length; j++) {
			double dx = m_near[j][0] - x, dy = m_near[j][1] - y, dz = m_near[j][2] - zc;
			double r2 = dx * dx + dy * dy + dz * dz;
			if (r2 < CUTOFF * CUTOFF) {
				e += pairEnergy(z, m_nearZ[j], Math.sqrt(r2));
			}
		}
		return e;
	}

	private double boxPenalty(double[] p) {
		double e = 0;
		for (int k = 0; k < 3; k++) {
			double out = Math.abs(p[k] - m_center[k]) - m_half[k];
			if (out > 0) {
				e += out * out;
			}
		}
		return e;
	}

	private void buildGrids(Ligand ligand) {
		m_gridStep = Math.max(m_settings.getGridSpacing() / FastDockSettings.BOHR_PER_ANGSTROM, 0.2);
		m_gridOrigin = new double[3];
		m_gridN = new int[3];
		for (int k = 0; k < 3; k++) {
			m_gridOrigin[k] = m_center[k] - m_half[k];
			m_gridN[k] = (int) Math.ceil(2 * m_half[k] / m_gridStep) + 1;
		}
		int[] z = ligand.getAtomicNumbers();
		for (int i = 0; i < z.length; i++) {
			if (!ligand.isScored(i) || m_grids.containsKey(z[i])) {
				continue;
			}
			checkKill();
			status("FastDock: grid for element " + z[i]);
			float[] grid = new float[m_gridN[0] * m_gridN[1] * m_gridN[2]];
			int idx = 0;
			for (int a = 0; a < m_gridN[0]; a++) {
				for (int b = 0; b < m_gridN[1]; b++) {
					for (int c = 0; c < m_gridN[2]; c++) {
						grid[idx++] = (float) pointEnergy(z[i], m_gridOrigin[0] + a * m_gridStep,
								m_gridOrigin[1] + b * m_gridStep, m_gridOrigin[2] + c * m_gridStep);
					}
				}
			}
			m_grids.put(z[i], grid);
		}
	}

	private double gridEnergy(float[] grid, double x, double y, double z) {
		double fx = (x - m_gridOrigin[0]) / m_gridStep;
		double fy = (y - m_gridOrigin[1]) / m_gridStep;
		double fz = (z - m_gridOrigin[2]) / m_gridStep;
		int ix = (int) Math.floor(fx), iy = (int) Math.floor(fy), iz = (int) Math.floor(fz);
		if (ix < 0 || iy < 0 || iz < 0 || ix >= m_gridN[0] - 1 || iy >= m_gridN[1] - 1 || iz >= m_gridN[2] - 1) {
			return Double.NaN;
		}
		double tx = fx - ix, ty = fy - iy, tz = fz - iz;
		double e = 0;
		for (int a = 0; a < 2; a++) {
			for (int b = 0; b < 2; b++) {
				for (int c = 0; c < 2; c++) {
					double w = (a == 0 ? 1 - tx : tx) * (b == 0 ? 1 - ty : ty) * (c == 0 ? 1 - tz : tz);
					e += w * grid[((ix + a) * m_gridN[1] + (iy + b)) * m_gridN[2] + (iz + c)];
				}
			}
		}
		return e;
	}

	/**
	 * Scores placed ligand coordinates.
	 * @param ligand the ligand
	 * @param coords the atom coordinates in bohr
	 * @return the score in kcal/mol (lower is better)
	 */
	double score(Ligand ligand, double[][] coords) {
		int[] z = ligand.getAtomicNumbers();
		double e = 0;
		double[] p = new double[3];
		for (int i = 0; i < coords.length; i++) {
			if (!ligand.isScored(i)) {
				continue;
			}
			for (int k = 0; k < 3; k++) {
				p[k] = coords[i][k] / FastDockSettings.BOHR_PER_ANGSTROM;
			}
			float[] grid = m_grids.get(z[i]);
			double g = grid == null ? Double.NaN : gridEnergy(grid, p[0], p[1], p[2]);
			e += Double.isNaN(g) ? pointEnergy(z[i], p[0], p[1], p[2]) : g;
			e += boxPenalty(p);
		}
		return e + ligand.clashPenalty(coords);
	}

	// ------------------------------------------------------------------ search

	/** One pose and its score. */
	private static final class Pose {
		final double[] genes;
		double score;

		Pose(double[] genes) {
			this.genes = genes;
		}
	}

	private double evaluate(Ligand ligand, Pose pose, double[][] work) {
		ligand.place(pose.genes, work);
		pose.score = score(ligand, work);
		return pose.score;
	}

	private double[] randomPose(int torsions) {
		double[] g = new double[7 + torsions];
		for (int t = 0; t < torsions; t++) {
			g[7 + t] = (2 * m_random.nextDouble() - 1) * Math.PI;
		}
		for (int k = 0; k < 3; k++) {
			g[k] = (m_center[k] + (2 * m_random.nextDouble() - 1) * m_half[k]) * FastDockSettings.BOHR_PER_ANGSTROM;
		}
		double u1 = m_random.nextDouble(), u2 = m_random.nextDouble(), u3 = m_random.nextDouble();
		g[3] = Math.sqrt(1 - u1) * Math.sin(2 * Math.PI * u2);
		g[4] = Math.sqrt(1 - u1) * Math.cos(2 * Math.PI * u2);
		g[5] = Math.sqrt(u1) * Math.sin(2 * Math.PI * u3);
		g[6] = Math.sqrt(u1) * Math.cos(2 * Math.PI * u3);
		return g;
	}

	private void mutate(double[] g, double stepAngstrom, double angle) {
		for (int t = 7; t < g.length; t++) {
			if (m_random.nextBoolean()) {
				g[t] += m_random.nextGaussian() * angle;
			}
		}
		for (int k = 0; k < 3; k++) {
			g[k] += m_random.nextGaussian() * stepAngstrom * FastDockSettings.BOHR_PER_ANGSTROM;
		}
		double ax = m_random.nextGaussian(), ay = m_random.nextGaussian(), az = m_random.nextGaussian();
		double n = Math.sqrt(ax * ax + ay * ay + az * az);
		if (n < 1e-12) {
			return;
		}
		double half = m_random.nextGaussian() * angle / 2;
		double s = Math.sin(half) / n;
		double dw = Math.cos(half), dx = ax * s, dy = ay * s, dz = az * s;
		double w = g[3], x = g[4], y = g[5], z = g[6];
		g[3] = dw * w - dx * x - dy * y - dz * z;
		g[4] = dw * x + dx * w + dy * z - dz * y;
		g[5] = dw * y - dx * z + dy * w + dz * x;
		g[6] = dw * z + dx * y - dy * x + dz * w;
		double qn = Math.sqrt(g[3] * g[3] + g[4] * g[4] + g[5] * g[5] + g[6] * g[6]);
		for (int k = 3; k < 7; k++) {
			g[k] /= qn;
		}
	}

	private void localSearch(Ligand ligand, Pose pose, int steps, double[][] work) {
		double step = 0.5;
		double angle = Math.toRadians(15);
		for (int i = 0; i < steps && step > 0.01; i++) {
			double[] trial = pose.genes.clone();
			mutate(trial, step, angle);
			Pose t = new Pose(trial);
			if (evaluate(ligand, t, work) < pose.score) {
				System.arraycopy(trial, 0, pose.genes, 0, trial.length);
				pose.score = t.score;
			} else {
				step *= 0.85;
				angle *= 0.85;
			}
		}
	}

	private Pose tournament(List<Pose> population) {
		Pose a = population.get(m_random.nextInt(population.size()));
		Pose b = population.get(m_random.nextInt(population.size()));
		return a.score <= b.score ? a : b;
	}

	private double rmsd(double[][] a, double[][] b) {
		double s = 0;
		for (int i = 0; i < a.length; i++) {
			for (int k = 0; k < 3; k++) {
				double d = a[i][k] - b[i][k];
				s += d * d;
			}
		}
		return a.length == 0 ? 0 : Math.sqrt(s / a.length) / FastDockSettings.BOHR_PER_ANGSTROM;
	}

	/**
	 * Docks (or scores, or optimizes, by the settings' calculation type) a ligand.
	 * @param ligand the ligand (its current pose is the start for score, optimize and
	 *            dock-current)
	 * @param poseScores receives the pose scores (Double, hartree), best first
	 * @param poseCoords receives the pose coordinates (double[atoms][3], angstroms), in the
	 *            order of the scores
	 * @param quickCleanup true to skip the final local refinement of the best poses
	 */
	@SuppressWarnings("unchecked")
	public void dock(Ligand ligand, ArrayList poseScores, ArrayList poseCoords, boolean quickCleanup) {
		m_killRequested = false;
		int n = ligand.getAtomCount();
		double[][] work = new double[n][3];
		if (m_settings.getUseGrids()) {
			buildGrids(ligand);
		}
		CalcType type = m_settings.getCalcType();
		List<Pose> results = new ArrayList<>();
		Pose current = new Pose(ligand.getInitialPose());
		evaluate(ligand, current, work);
		log("Initial pose score = " + current.score + " kcal/mol\n");
		if (type == CalcType.eScore) {
			results.add(current);
		} else if (type == CalcType.eOptimize) {
			localSearch(ligand, current, Math.max(1, m_settings.getMaxIterLocalSrch()) * 20, work);
			results.add(current);
		} else {
			results.addAll(geneticSearch(ligand, type == CalcType.eDockCurrent ? current : null, work));
			if (!quickCleanup) {
				for (Pose p : results) {
					checkKill();
					localSearch(ligand, p, m_settings.getMaxIterLocalSrch() * 5, work);
				}
			}
		}
		results.sort(Comparator.comparingDouble(p -> p.score));
		List<double[][]> kept = new ArrayList<>();
		int maxPoses = Math.max(1, m_settings.getMaxPoses());
		for (Pose p : results) {
			double[][] placed = new double[n][3];
			ligand.place(p.genes, placed);
			boolean distinct = true;
			for (double[][] other : kept) {
				if (rmsd(placed, other) < 1.0) {
					distinct = false;
					break;
				}
			}
			if (!distinct) {
				continue;
			}
			kept.add(placed);
			double[][] angstrom = new double[n][3];
			for (int i = 0; i < n; i++) {
				for (int k = 0; k < 3; k++) {
					angstrom[i][k] = placed[i][k] / FastDockSettings.BOHR_PER_ANGSTROM;
				}
			}
			poseScores.add(p.score / KCAL_PER_HARTREE);
			poseCoords.add(angstrom);
			log("pose " + kept.size() + " score = " + p.score + " kcal/mol\n");
			if (kept.size() >= maxPoses) {
				break;
			}
		}
	}

	private List<Pose> geneticSearch(Ligand ligand, Pose seed, double[][] work) {
		int popSize = Math.max(4, m_settings.getPopSize());
		int elitism = Math.max(0, Math.min(m_settings.getElitism(), popSize));
		int maxGen = m_settings.getMaxGen() * (m_settings.getDockPrecision() == eDockPrecision.eHighPrecision ? 2 : 1);
		int localSteps = m_settings.getMaxIterLocalSrch()
				* (m_settings.getDockPrecision() == eDockPrecision.eHighPrecision ? 2 : 1);
		double conv = m_settings.getConvDock() * KCAL_PER_HARTREE;
		List<Pose> population = new ArrayList<>();
		if (seed != null) {
			population.add(new Pose(seed.genes.clone()));
		}
		while (population.size() < popSize) {
			population.add(new Pose(randomPose(ligand.getTorsionCount())));
		}
		for (Pose p : population) {
			evaluate(ligand, p, work);
		}
		double lastBest = Double.MAX_VALUE;
		int stall = 0;
		for (int gen = 0; gen < maxGen; gen++) {
			checkKill();
			population.sort(Comparator.comparingDouble(p -> p.score));
			double best = population.get(0).score;
			if (gen % 10 == 0) {
				status("FastDock: generation " + gen + ", best " + String.format("%.2f", best) + " kcal/mol");
				log("generation " + gen + " best score = " + best + " kcal/mol\n");
			}
			stall = (lastBest - best < conv) ? stall + 1 : 0;
			lastBest = Math.min(lastBest, best);
			if (stall >= 10) {
				log("converged at generation " + gen + "\n");
				break;
			}
			List<Pose> next = new ArrayList<>();
			for (int i = 0; i < elitism; i++) {
				Pose e = population.get(i);
				Pose copy = new Pose(e.genes.clone());
				copy.score = e.score;
				next.add(copy);
			}
			while (next.size() < popSize) {
				Pose a = tournament(population);
				double[] child = a.genes.clone();
				if (m_random.nextDouble() < m_settings.getRateXO()) {
					Pose b = tournament(population);
					double t = m_random.nextDouble();
					for (int k = 0; k < child.length; k++) {
						child[k] = t * a.genes[k] + (1 - t) * b.genes[k];
					}
				}
				if (m_random.nextDouble() < m_settings.getRateMut()) {
					mutate(child, 1.0, Math.toRadians(30));
				}
				Pose c = new Pose(child);
				evaluate(ligand, c, work);
				if (m_random.nextDouble() < m_settings.getRateLocalSearch()) {
					localSearch(ligand, c, localSteps, work);
				}
				next.add(c);
			}
			population = next;
		}
		population.sort(Comparator.comparingDouble(p -> p.score));
		return population;
	}
}
