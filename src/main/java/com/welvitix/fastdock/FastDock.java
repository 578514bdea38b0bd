package com.welvitix.fastdock;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.awt.Component;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One FastDock calculation of a ligand group against the active-site group of a sample (the
 * ligand already pasted into it). {@link #start()} runs it in the background: it builds the
 * {@link Target} (every atom but the ligands) and the {@link Ligand}, sets the box from the
 * active site unless the settings give it, and runs a {@link DockEngine}. The listeners then
 * get the best pose's coordinates, a calculation-history entry, the map file of the poses
 * (when the settings name one) and the end of the calculation.
 */
public class FastDock {

	private static final Logger logger = LogManager.getLogger(FastDock.class);

	private final PartRef m_ligandRef;
	private final PartRef m_activeSiteRef;
	private final ChemicalSample m_sample;
	private final FastDockSettings m_settings;
	private final Component m_parent;
	private final boolean[] m_running;
	private final ArrayList<CalculationListener> m_listeners = new ArrayList<>();
	private volatile DockEngine m_engine;
	private volatile boolean m_killed;
	private Thread m_thread;

	/**
	 * @param ligandRef the ligand group (in the sample)
	 * @param activeSiteRef the active-site group
	 * @param activeSite the sample holding both
	 * @param settings the settings (atomic units)
	 * @param parent parent of error messages
	 * @param running element 0 is true while the calculation runs
	 */
	public FastDock(PartRef ligandRef, PartRef activeSiteRef, ChemicalSample activeSite, FastDockSettings settings,
			Component parent, boolean[] running) {
		m_ligandRef = ligandRef;
		m_activeSiteRef = activeSiteRef;
		m_sample = activeSite;
		m_settings = (FastDockSettings) settings.clone();
		m_parent = parent;
		m_running = running != null ? running : new boolean[1];
	}

	/** @param listener receives progress and results */
	public void addCalculationListener(CalculationListener listener) {
		m_listeners.add(listener);
	}

	/** Starts the calculation in the background. */
	public void start() {
		m_running[0] = true;
		m_thread = new Thread(this::run, "FastDock");
		m_thread.setDaemon(true);
		m_thread.start();
	}

	/** Stops a running calculation; its listeners get the end without results. */
	public void kill() {
		m_killed = true;
		DockEngine engine = m_engine;
		if (engine != null) {
			engine.requestKill();
		}
	}

	private void run() {
		FastDockLogger log = new FastDockLogger(m_settings.getLogging() ? m_settings.getLogFilePath() : null, false);
		File mapFile = null;
		try {
			status("FastDock: preparing the target");
			Groups groups = m_sample.getGroups();
			Atoms atoms = m_sample.getAtomsTable();
			PartRef[] ligandAtoms = groups.getGroupAtomsInOrder(m_ligandRef);
			PartRef[] ligandBonds = groups.getGroupBonds(m_ligandRef);
			PartRef[] siteAtoms = groups.getGroupAtomsInOrder(m_activeSiteRef);
			Set<PartRef> ligandSet = new HashSet<>();
			for (PartRef group : groups.getAllGroupsOfType(GroupType.LIG)) {
				for (PartRef a : groups.getGroupAtoms(group)) {
					ligandSet.add(a);
				}
			}
			for (PartRef a : ligandAtoms) {
				ligandSet.add(a);
			}
			List<PartRef> targetAtoms = new ArrayList<>();
			for (int i = 0; i < atoms.size(); i++) {
				PartRef a = atoms.getPartRef(i);
				if (a != null && !ligandSet.contains(a)) {
					targetAtoms.add(a);
				}
			}
			Bonds bonds = m_sample.getBondsTable();
			Set<PartRef> ligandBondSet = new HashSet<>(java.util.Arrays.asList(ligandBonds));
			List<PartRef> targetBonds = new ArrayList<>();
			for (int i = 0; i < bonds.size(); i++) {
				PartRef b = bonds.getPartRef(i);
				if (b != null && !ligandBondSet.contains(b)) {
					targetBonds.add(b);
				}
			}
			if (!m_settings.getSpecifyActiveSiteBox() || isZero()) {
				setBoxFromActiveSite(atoms, siteAtoms);
			} else {
				setBoxCenterFromActiveSite(atoms, siteAtoms);
			}
			ArrayList listeners = new ArrayList(m_listeners);
			Target target = new Target(m_sample, siteAtoms, targetAtoms.toArray(new PartRef[0]),
					targetBonds.toArray(new PartRef[0]), log, m_settings.isActiveSiteFlexible(), m_settings.getDebugPrinting(),
					listeners);
			Ligand ligand = new Ligand(m_sample, ligandAtoms, ligandBonds, log, m_settings.isLigandFlexible(),
					!m_settings.getUnitedAtom(), m_settings.getDebugPrinting(), listeners);
			m_engine = DockEngineFactory.createDockEngine(m_settings, target, log, listeners, null);
			if (m_killed) {
				throw new KillCalculationException("FastDock calculation has been killed");
			}
			ArrayList scores = new ArrayList();
			ArrayList coords = new ArrayList();
			long t0 = System.currentTimeMillis();
			m_engine.dock(ligand, scores, coords, false);
			log.write("FastDock calculation: elapsed time = " + (System.currentTimeMillis() - t0) / 1000 + " seconds\n");
			if (!scores.isEmpty()) {
				mapFile = deliver(ligandAtoms, scores, coords);
			} else {
				status("FastDock: no pose found");
			}
		} catch (KillCalculationException e) {
			DockEngineFactory.invalidateDockEngine();
			log.write("killed\n");
		} catch (RuntimeException e) {
			DockEngineFactory.invalidateDockEngine();
			logger.error("FastDock failed", e);
			final String message = e.getMessage();
			SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(m_parent, "FastDock failed: " + message,
					"FastDock", JOptionPane.ERROR_MESSAGE));
		} finally {
			log.close();
			final File result = mapFile;
			SwingUtilities.invokeLater(() -> {
				status("");
				for (CalculationListener l : m_listeners) {
					l.calcFinished(result);
				}
				m_running[0] = false;
			});
		}
	}

	private boolean isZero() {
		double[] size = new double[3];
		m_settings.getActiveSiteBoxSize(size);
		return size[0] <= 0 || size[1] <= 0 || size[2] <= 0;
	}

	/** Box center = mean of the active-site atoms; size = 0.75 of their extent (at least 5 A). */
	private void setBoxFromActiveSite(Atoms atoms, PartRef[] site) {
		double[] min = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
		double[] max = { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		double[] cent = centerOf(atoms, site, min, max);
		if (cent == null) {
			return;
		}
		double[] size = new double[3];
		for (int k = 0; k < 3; k++) {
			size[k] = Math.max(0.75 * (max[k] - min[k]), 5.0) * FastDockSettings.BOHR_PER_ANGSTROM;
			cent[k] *= FastDockSettings.BOHR_PER_ANGSTROM;
		}
		m_settings.setActiveSiteBoxCenter(cent);
		m_settings.setActiveSiteBoxSize(size);
	}

	private void setBoxCenterFromActiveSite(Atoms atoms, PartRef[] site) {
		double[] cent = centerOf(atoms, site, new double[3], new double[3]);
		if (cent != null) {
			for (int k = 0; k < 3; k++) {
				cent[k] *= FastDockSettings.BOHR_PER_ANGSTROM;
			}
			m_settings.setActiveSiteBoxCenter(cent);
		}
	}

	private static double[] centerOf(Atoms atoms, PartRef[] site, double[] min, double[] max) {
		if (site == null || site.length == 0) {
			return null;
		}
		double[] c = new double[3];
		for (PartRef a : site) {
			double[] p = atoms.getAtomXYZ(a);
			for (int k = 0; k < 3; k++) {
				c[k] += p[k] / site.length;
				min[k] = Math.min(min[k], p[k]);
				max[k] = Math.max(max[k], p[k]);
			}
		}
		return c;
	}

	@SuppressWarnings("unchecked")
	private File deliver(final PartRef[] ligandAtoms, ArrayList scores, ArrayList coords) {
		final double best = (Double) scores.get(0);
		final double[][] bestCoords = (double[][]) coords.get(0);
		final double[] scoreArray = new double[scores.size()];
		for (int i = 0; i < scoreArray.length; i++) {
			scoreArray[i] = (Double) scores.get(i);
		}
		final ArrayList<double[][]> poses = new ArrayList<>(coords);
		final String stamp = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date());
		final String comment = m_settings.getCalcType() + " " + String.format("%.2f", best * DockEngine.KCAL_PER_HARTREE)
				+ " kcal/mol";
		final String mapName = m_settings.isMapFile() ? m_settings.getMapFileName() : null;
		try {
			SwingUtilities.invokeAndWait(() -> {
				for (CalculationListener l : m_listeners) {
					l.updateCoords(ligandAtoms, bestCoords, 1.0);
					if (mapName != null && !mapName.isEmpty()) {
						l.makeMapFile(mapName, stamp, comment, ligandAtoms, scoreArray, poses);
					} else {
						l.updateCalcHistory(stamp, comment, best);
					}
				}
			});
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (java.lang.reflect.InvocationTargetException e) {
			logger.error("FastDock result delivery failed", e.getCause());
		}
		return mapName != null && !mapName.isEmpty() && new File(mapName).exists() ? new File(mapName) : null;
	}

	private void status(final String message) {
		SwingUtilities.invokeLater(() -> {
			for (CalculationListener l : m_listeners) {
				l.updateStatusMessage(message);
			}
		});
	}
}
