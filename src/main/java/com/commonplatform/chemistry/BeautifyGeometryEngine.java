package com.commonplatform.chemistry;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DFlagProperty;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.NameID;

/**
 * Geometry clean-up: places new atoms at ideal positions next to their bonded neighbours and
 * relaxes bond lengths, bond angles and close contacts with a simple valence force field
 * (harmonic 1-2 and 1-3 distances from standard bond lengths and hybridization angles, and a
 * repulsion between non-bonded atoms closer than their van der Waals contact). Also checks a
 * sample's geometry and reports unusual bond lengths, close contacts, square planar carbons and
 * centres that may be inverted.
 */
public class BeautifyGeometryEngine {

	private static final Logger logger = LogManager.getLogger(BeautifyGeometryEngine.class);

	/** Share of the van der Waals contact below which non-bonded atoms repel. */
	private static final double CONTACT_FRACTION = 0.75;
	/** Largest move of one atom in one step (angstrom). */
	private static final double MAX_STEP = 0.15;
	/** Number of warnings of one kind listed before the rest are only counted. */
	private static final int MAX_WARNINGS = 3;

	/** Makes an engine. */
	public BeautifyGeometryEngine() {
	}

	/**
	 * Cleans up the geometry of the atoms carrying a flag; every other atom stays where it is.
	 * @param cs the sample
	 * @param moveFlag the atoms that may move (NULL: every atom)
	 * @param workFlag a scratch flag; on return it marks the atoms moved
	 * @param iterations number of relaxation steps
	 * @param placeAtoms first put each moving atom at the ideal position next to a bonded atom
	 *            that does not move (atoms added on top of a neighbour)
	 * @param relaxValence relax bond lengths and angles
	 * @param avoidContacts also push apart non-bonded atoms that are too close
	 */
	public void beautifyGeometry(ChemicalSample cs, SelFlag moveFlag, SelFlag workFlag, int iterations,
			boolean placeAtoms, boolean relaxValence, boolean avoidContacts) {
		if (cs == null || cs.getAtomsTable() == null || cs.getAtomsTable().size() == 0) {
			return;
		}
		MolecularGraph g = new MolecularGraph();
		g.setUpStructure(cs, SelFlag.NULL);
		Atoms atoms = cs.getAtomsTable();
		DFlagProperty dflag = atoms.getDFlagProperty();
		boolean[] movable = new boolean[g.atomCount()];
		for (int i = 0; i < movable.length; i++) {
			movable[i] = (moveFlag == null || moveFlag == SelFlag.NULL || dflag.flagIsSet(atoms.IDtoIndex(g.m_atoms[i]), moveFlag))
					&& !atoms.isLocked(g.m_atoms[i]);
		}
		if (placeAtoms) {
			placeAtoms(cs, g, movable);
		}
		if (relaxValence || avoidContacts) {
			relax(cs, g, movable, iterations, relaxValence, avoidContacts);
		}
		if (workFlag != null && workFlag != SelFlag.NULL) {
			dflag.clearAllSelectionFlag(workFlag);
		}
		for (int i = 0; i < movable.length; i++) {
			if (movable[i]) {
				atoms.setAtomXYZ(g.m_atoms[i], g.m_xyz[i]);
				if (workFlag != null && workFlag != SelFlag.NULL) {
					dflag.setSelectionFlag(g.m_atoms[i], workFlag);
				}
			}
		}
		cs.setNeedsNewVerticesAndVisibleCaches(true);
	}

	/**
	 * Puts each movable atom bonded to a fixed atom at the ideal position for the fixed atom's
	 * hybridization, one at a time, so that later atoms see the earlier ones.
	 */
	void placeAtoms(ChemicalSample cs, MolecularGraph g, boolean[] movable) {
		boolean[] placed = new boolean[movable.length];
		for (int i = 0; i < movable.length; i++) {
			placed[i] = !movable[i];
		}
		boolean progress = true;
		while (progress) {
			progress = false;
			for (int i = 0; i < movable.length; i++) {
				if (placed[i]) {
					continue;
				}
				int anchor = -1;
				for (int b : g.m_neighbors[i]) {
					if (placed[b]) {
						anchor = b;
						break;
					}
				}
				if (anchor < 0) {
					continue;
				}
				List<double[]> existing = new ArrayList<>();
				for (int b : g.m_neighbors[anchor]) {
					if (b != i && placed[b]) {
						existing.add(g.m_xyz[b]);
					}
				}
				NameID hybrid = hybridOf(g, anchor);
				double[] dir = substituentDirections(g.m_xyz[anchor], existing, hybrid, 1, referenceAtom(g, anchor, placed, i))
						.get(0);
				int k = g.bondIndex(anchor, i);
				double len = PeriodicTable.standardBondLength(cs, g.m_bondType[k], g.m_anum[anchor], g.m_anum[i], hybrid,
						hybridOf(g, i), g.m_charge[anchor], g.m_charge[i]);
				g.m_xyz[i] = MolecularGraph.add(g.m_xyz[anchor], MolecularGraph.scale(dir, len));
				placed[i] = true;
				progress = true;
			}
		}
	}

	/** @return a placed atom two bonds away from a new atom (through the anchor), or null */
	private static double[] referenceAtom(MolecularGraph g, int anchor, boolean[] placed, int exclude) {
		for (int b : g.m_neighbors[anchor]) {
			if (b != exclude && placed[b]) {
				for (int c : g.m_neighbors[b]) {
					if (c != anchor && c != exclude && placed[c]) {
						return g.m_xyz[c];
					}
				}
			}
		}
		return null;
	}

	/** @return the stored hybridization of an atom, or the one its bonds imply */
	static NameID hybridOf(MolecularGraph g, int a) {
		NameID h = g.m_hybrid[a];
		if (h == null || h == AtomHybrid.Unknown_Hybrid) {
			h = g.hybridFromBonds(a);
		}
		return h;
	}

	/**
	 * Directions for new substituents of a centre.
	 * @param center the centre
	 * @param existing positions of the bonded atoms already there
	 * @param hybrid the centre's hybridization
	 * @param count number of directions wanted
	 * @param reference an atom bonded to the first existing neighbour (sets the dihedral; may be
	 *            null)
	 * @return count unit vectors
	 */
	static List<double[]> substituentDirections(double[] center, List<double[]> existing, NameID hybrid, int count,
			double[] reference) {
		List<double[]> out = new ArrayList<>();
		List<double[]> u = new ArrayList<>();
		for (double[] p : existing) {
			double[] d = MolecularGraph.unit(MolecularGraph.sub(p, center));
			if (d != null) {
				u.add(d);
			}
		}
		double theta = Math.toRadians(MolecularGraph.idealAngle(hybrid));
		while (out.size() < count) {
			List<double[]> all = new ArrayList<>(u);
			all.addAll(out);
			int need = count - out.size();
			if (all.isEmpty()) {
				double[][] set = hybrid == AtomHybrid.SP_Hybrid ? new double[][] { { 1, 0, 0 }, { -1, 0, 0 } }
						: hybrid == AtomHybrid.SP2_Hybrid ? new double[][] { { 1, 0, 0 }, { -0.5, 0.8660, 0 }, { -0.5, -0.8660, 0 } }
								: new double[][] { { 0, 0, 1 }, { 0.9428, 0, -0.3333 }, { -0.4714, 0.8165, -0.3333 },
										{ -0.4714, -0.8165, -0.3333 } };
				for (int i = 0; i < need && i < set.length; i++) {
					out.add(set[i]);
				}
				if (need > set.length) {
					break;
				}
			} else if (all.size() == 1) {
				double[] a = all.get(0);
				double[] p = null;
				if (reference != null && existing.size() > 0) {
					// trans / staggered to the reference atom
					double[] w = MolecularGraph.sub(reference, existing.get(0));
					p = MolecularGraph.unit(MolecularGraph.sub(w, MolecularGraph.scale(a, MolecularGraph.dot(w, a))));
					if (p != null) {
						p = MolecularGraph.scale(p, -1);
					}
				}
				if (p == null) {
					p = MolecularGraph.perpendicular(a);
				}
				double[] q = MolecularGraph.cross(a, p);
				if (hybrid == AtomHybrid.SP_Hybrid) {
					out.add(MolecularGraph.scale(a, -1));
				} else if (hybrid == AtomHybrid.SP2_Hybrid) {
					double c = Math.cos(theta);
					double s = Math.sin(theta);
					out.add(MolecularGraph.add(MolecularGraph.scale(a, c), MolecularGraph.scale(p, s)));
					if (need > 1) {
						out.add(MolecularGraph.add(MolecularGraph.scale(a, c), MolecularGraph.scale(p, -s)));
					}
				} else {
					double c = Math.cos(theta);
					double s = Math.sin(theta);
					for (int k = 0; k < 3 && k < need; k++) {
						double phi = Math.toRadians(120.0 * k);
						double[] r = MolecularGraph.add(MolecularGraph.scale(p, Math.cos(phi)), MolecularGraph.scale(q, Math.sin(phi)));
						out.add(MolecularGraph.add(MolecularGraph.scale(a, c), MolecularGraph.scale(r, s)));
					}
				}
			} else if (all.size() == 2 && hybrid != AtomHybrid.SP2_Hybrid && hybrid != AtomHybrid.SP_Hybrid) {
				double[] bis = MolecularGraph.unit(MolecularGraph.scale(MolecularGraph.add(all.get(0), all.get(1)), -1));
				double[] n = MolecularGraph.unit(MolecularGraph.cross(all.get(0), all.get(1)));
				if (bis == null) {
					bis = MolecularGraph.perpendicular(all.get(0));
				}
				if (n == null) {
					n = MolecularGraph.unit(MolecularGraph.cross(bis, all.get(0)));
					if (n == null) {
						n = MolecularGraph.perpendicular(bis);
					}
				}
				double half = Math.toRadians(54.74);
				out.add(MolecularGraph.add(MolecularGraph.scale(bis, Math.cos(half)), MolecularGraph.scale(n, Math.sin(half))));
				if (need > 1) {
					out.add(MolecularGraph.add(MolecularGraph.scale(bis, Math.cos(half)), MolecularGraph.scale(n, -Math.sin(half))));
				}
			} else {
				double[] sum = new double[3];
				for (double[] d : all) {
					sum = MolecularGraph.add(sum, d);
				}
				double[] d = MolecularGraph.unit(MolecularGraph.scale(sum, -1));
				if (d == null || MolecularGraph.norm(sum) < 0.3 * all.size() && all.size() >= 3) {
					// neighbours around the centre in a plane: go out of the plane
					double[] n = MolecularGraph.unit(MolecularGraph.cross(all.get(0), all.get(1)));
					if (n == null) {
						n = MolecularGraph.perpendicular(all.get(0));
					}
					if (MolecularGraph.dot(n, sum) > 0) {
						// the side away from neighbours that lean out of the plane
						n = MolecularGraph.scale(n, -1);
					}
					for (double[] o : out) {
						if (MolecularGraph.dot(o, n) > 0.9) {
							n = MolecularGraph.scale(n, -1);
						}
					}
					d = n;
				}
				out.add(d);
			}
		}
		while (out.size() > count) {
			out.remove(out.size() - 1);
		}
		return out;
	}

	// ---------------------------------------------------------------------------------------
	// force field

	/** One harmonic distance term between atoms i and j. */
	private static final class Term {
		final int i;
		final int j;
		final double d0;
		final double k;
		final boolean repulsiveOnly;

		Term(int i, int j, double d0, double k, boolean repulsiveOnly) {
			this.i = i;
			this.j = j;
			this.d0 = d0;
			this.k = k;
			this.repulsiveOnly = repulsiveOnly;
		}
	}

	/**
	 * Relaxes the movable atoms on bond (1-2), angle (1-3) and contact terms by conjugate
	 * gradients (Polak-Ribiere) with a backtracking line search.
	 * @return the final energy
	 */
	double relax(ChemicalSample cs, MolecularGraph g, boolean[] movable, int iterations, boolean valence,
			boolean contacts) {
		List<Term> terms = buildTerms(cs, g, movable, valence, contacts);
		if (terms.isEmpty()) {
			return 0;
		}
		int n = g.atomCount();
		double[][] grad = new double[n][3];
		double energy = energy(g.m_xyz, terms, grad);
		double[][] dir = new double[n][3];
		for (int i = 0; i < n; i++) {
			if (movable[i]) {
				dir[i] = MolecularGraph.scale(grad[i], -1);
			}
		}
		double alpha = 0.01;
		for (int it = 0; it < Math.max(1, iterations); it++) {
			double slope = 0;
			double gg = 0;
			double dmax = 0;
			for (int i = 0; i < n; i++) {
				if (movable[i]) {
					slope += MolecularGraph.dot(grad[i], dir[i]);
					gg += MolecularGraph.dot(grad[i], grad[i]);
					dmax = Math.max(dmax, MolecularGraph.norm(dir[i]));
				}
			}
			if (gg < 1e-10 || dmax == 0) {
				break;
			}
			if (slope >= 0) {
				// not a descent direction: restart along the gradient
				for (int i = 0; i < n; i++) {
					if (movable[i]) {
						dir[i] = MolecularGraph.scale(grad[i], -1);
					}
				}
				slope = -gg;
				dmax = 0;
				for (int i = 0; i < n; i++) {
					if (movable[i]) {
						dmax = Math.max(dmax, MolecularGraph.norm(dir[i]));
					}
				}
			}
			alpha = Math.min(alpha * 2, MAX_STEP / dmax);
			double[][] trial = null;
			double[][] trialGrad = new double[n][3];
			double e = energy;
			boolean accepted = false;
			for (int tries = 0; tries < 30; tries++) {
				trial = new double[n][];
				for (int i = 0; i < n; i++) {
					trial[i] = movable[i] ? MolecularGraph.add(g.m_xyz[i], MolecularGraph.scale(dir[i], alpha)) : g.m_xyz[i];
				}
				e = energy(trial, terms, trialGrad);
				if (e <= energy + 1e-4 * alpha * slope) {
					accepted = true;
					break;
				}
				alpha *= 0.5;
			}
			if (!accepted) {
				break;
			}
			double num = 0;
			for (int i = 0; i < n; i++) {
				if (movable[i]) {
					num += MolecularGraph.dot(trialGrad[i], MolecularGraph.sub(trialGrad[i], grad[i]));
				}
			}
			double beta = Math.max(0, num / gg);
			for (int i = 0; i < n; i++) {
				if (movable[i]) {
					dir[i] = MolecularGraph.add(MolecularGraph.scale(trialGrad[i], -1), MolecularGraph.scale(dir[i], beta));
				}
			}
			boolean converged = energy - e < 1e-9 * Math.max(1, Math.abs(energy));
			g.m_xyz = trial;
			grad = trialGrad;
			energy = e;
			if (converged && gg < 1e-6) {
				break;
			}
		}
		logger.debug("geometry relaxed, energy " + energy);
		return energy;
	}

	private static double energy(double[][] xyz, List<Term> terms, double[][] grad) {
		double e = 0;
		for (double[] gr : grad) {
			gr[0] = gr[1] = gr[2] = 0;
		}
		for (Term t : terms) {
			double[] d = MolecularGraph.sub(xyz[t.i], xyz[t.j]);
			double r = MolecularGraph.norm(d);
			if (t.repulsiveOnly && r >= t.d0) {
				continue;
			}
			if (r < 1e-6) {
				// coincident atoms: push apart along a fixed direction
				d = new double[] { 1e-3 * (t.i - t.j), 1e-3, 0 };
				r = MolecularGraph.norm(d);
			}
			double diff = r - t.d0;
			e += t.k * diff * diff;
			double f = 2 * t.k * diff / r;
			for (int c = 0; c < 3; c++) {
				grad[t.i][c] += f * d[c];
				grad[t.j][c] -= f * d[c];
			}
		}
		return e;
	}

	private List<Term> buildTerms(ChemicalSample cs, MolecularGraph g, boolean[] movable, boolean valence,
			boolean contacts) {
		List<Term> terms = new ArrayList<>();
		int n = g.atomCount();
		double[][] r0 = new double[g.m_bondEnds.length][];
		for (int k = 0; k < g.m_bondEnds.length; k++) {
			int a = g.m_bondEnds[k][0];
			int b = g.m_bondEnds[k][1];
			// a bond of an aromatic ring drawn in a Kekule form takes the aromatic length
			NameID type = inAromaticRing(g, a, b) ? BondType.Aromatic : g.m_bondType[k];
			double len = PeriodicTable.standardBondLength(cs, type, g.m_anum[a], g.m_anum[b], hybridOf(g, a),
					hybridOf(g, b), g.m_charge[a], g.m_charge[b]);
			r0[k] = new double[] { len };
			if (valence && (movable[a] || movable[b])) {
				terms.add(new Term(a, b, len, 1.0, false));
			}
		}
		boolean[][] close = null;
		if (valence) {
			for (int b = 0; b < n; b++) {
				int[] nb = g.m_neighbors[b];
				if (nb.length < 2 || nb.length > 4) {
					continue;
				}
				double theta = MolecularGraph.idealAngle(hybridOf(g, b));
				for (int x = 0; x < nb.length; x++) {
					for (int y = x + 1; y < nb.length; y++) {
						int a = nb[x];
						int c = nb[y];
						if (!movable[a] && !movable[b] && !movable[c]) {
							continue;
						}
						double th = ringAngle(g, a, b, c, theta);
						double ra = r0[g.m_neighborBonds[b][x]][0];
						double rc = r0[g.m_neighborBonds[b][y]][0];
						double d13 = Math.sqrt(ra * ra + rc * rc - 2 * ra * rc * Math.cos(Math.toRadians(th)));
						terms.add(new Term(a, c, d13, 0.5, false));
					}
				}
			}
		}
		if (contacts) {
			for (int i = 0; i < n; i++) {
				for (int j = i + 1; j < n; j++) {
					if (!movable[i] && !movable[j]) {
						continue;
					}
					if (MolecularGraph.dist(g.m_xyz[i], g.m_xyz[j]) > 4.0 || withinTwoBonds(g, i, j)) {
						continue;
					}
					double contact = CONTACT_FRACTION
							* (PeriodicTable.getVDWRadius(g.m_anum[i], 0) + PeriodicTable.getVDWRadius(g.m_anum[j], 0));
					terms.add(new Term(i, j, contact, 0.3, true));
				}
			}
		}
		return terms;
	}

	/** @return true when a and b are neighbours in an aromatic ring */
	private static boolean inAromaticRing(MolecularGraph g, int a, int b) {
		List<int[]> rings = g.getRings();
		for (int r = 0; r < rings.size(); r++) {
			int[] ring = rings.get(r);
			for (int i = 0; i < ring.length; i++) {
				int x = ring[i], y = ring[(i + 1) % ring.length];
				if (((x == a && y == b) || (x == b && y == a)) && g.isRingAromatic(r)) {
					return true;
				}
			}
		}
		return false;
	}

	/** @return the ideal angle a-b-c, smaller inside 3, 4 and 5 membered rings */
	private static double ringAngle(MolecularGraph g, int a, int b, int c, double theta) {
		if (g.bondIndex(a, c) >= 0) {
			return 60.0;
		}
		for (int[] ring : g.getRings()) {
			if (ring.length > 5) {
				continue;
			}
			boolean hasA = false;
			boolean hasB = false;
			boolean hasC = false;
			for (int x : ring) {
				hasA |= x == a;
				hasB |= x == b;
				hasC |= x == c;
			}
			if (hasA && hasB && hasC) {
				return ring.length == 4 ? 90.0 : 108.0;
			}
		}
		return theta;
	}

	/** @return true when i and j are bonded or share a bonded neighbour */
	static boolean withinTwoBonds(MolecularGraph g, int i, int j) {
		for (int b : g.m_neighbors[i]) {
			if (b == j) {
				return true;
			}
			for (int c : g.m_neighbors[b]) {
				if (c == j) {
					return true;
				}
			}
		}
		return false;
	}

	// ---------------------------------------------------------------------------------------
	// checks

	/**
	 * Checks a sample's geometry.
	 * @param cs the sample
	 * @return warnings, one sentence each ("... is very different from the standard of ...",
	 *         "... are too close.", "... is square planar.", "... may be inverted."), or an empty
	 *         string when the geometry looks right
	 */
	public String checkSampleGeometry(ChemicalSample cs) {
		if (cs == null || cs.getAtomsTable() == null || cs.getAtomsTable().size() == 0) {
			return "";
		}
		MolecularGraph g = new MolecularGraph();
		g.setUpStructure(cs, SelFlag.NULL);
		Atoms atoms = cs.getAtomsTable();
		StringBuilder sb = new StringBuilder();
		if (cs.is2DinZ()) {
			// a flat drawing has no 3D geometry to check
			return "";
		}
		int count = 0;
		for (int k = 0; k < g.m_bondEnds.length; k++) {
			int a = g.m_bondEnds[k][0];
			int b = g.m_bondEnds[k][1];
			double len = MolecularGraph.dist(g.m_xyz[a], g.m_xyz[b]);
			double std = PeriodicTable.standardBondLength(cs, g.m_bondType[k], g.m_anum[a], g.m_anum[b], hybridOf(g, a),
					hybridOf(g, b), g.m_charge[a], g.m_charge[b]);
			if (std > 0 && (len > std * 1.3 || len < std * 0.7) && g.m_anum[a] > 0 && g.m_anum[b] > 0) {
				if (count++ < MAX_WARNINGS) {
					sb.append(String.format("The %s-%s bond length of %.2f A is very different from the standard of %.2f A. ",
							atoms.getAtomName(g.m_atoms[a]), atoms.getAtomName(g.m_atoms[b]), len, std));
				}
			}
		}
		count = 0;
		int n = g.atomCount();
		for (int i = 0; i < n && count <= MAX_WARNINGS; i++) {
			for (int j = i + 1; j < n; j++) {
				double d = MolecularGraph.dist(g.m_xyz[i], g.m_xyz[j]);
				if (d > 2.0 || withinTwoBonds(g, i, j)) {
					continue;
				}
				double contact = 0.5 * (PeriodicTable.getVDWRadius(g.m_anum[i], 0) + PeriodicTable.getVDWRadius(g.m_anum[j], 0));
				if (d < contact && count++ < MAX_WARNINGS) {
					sb.append("Atoms ").append(atoms.getAtomName(g.m_atoms[i])).append(" and ")
							.append(atoms.getAtomName(g.m_atoms[j])).append(" are too close. ");
				}
			}
		}
		ChiralEngine chiral = new ChiralEngine(cs);
		for (int i = 0; i < n; i++) {
			if (g.m_anum[i] != 6 || g.m_neighbors[i].length != 4) {
				continue;
			}
			double maxAngle = 0;
			for (int x = 0; x < 4; x++) {
				for (int y = x + 1; y < 4; y++) {
					maxAngle = Math.max(maxAngle,
							MolecularGraph.angle(g.m_xyz[g.m_neighbors[i][x]], g.m_xyz[i], g.m_xyz[g.m_neighbors[i][y]]));
				}
			}
			String name = atoms.getAtomName(g.m_atoms[i]);
			if (maxAngle > 160) {
				sb.append("Atom ").append(name).append(" is square planar. ");
				continue;
			}
			Character stored = atoms.getConfiguration(g.m_atoms[i]);
			if (stored != null && (stored == 'R' || stored == 'S')) {
				Character now = chiral.label(g, i);
				if (now != null && now.charValue() != stored.charValue()) {
					sb.append("Atom ").append(name).append(" may be inverted. ");
				}
			}
		}
		return sb.toString().trim();
	}
}
