/*
 * Stand-in for org.RDKit.DistanceGeom of the RDKit Java wrapper (native, not served by any
 * registry). Part of the project's RDKit replacement: 3D coordinates come from CDK 2's
 * template-based ModelBuilder3D.
 */
package org.RDKit;

import java.util.HashMap;
import java.util.Map;

import javax.vecmath.Point3d;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomContainerSet;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;
import org.openscience.cdk.modeling.builder3d.TemplateHandler3D;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

/**
 * Generation of 3D coordinates.
 */
public final class DistanceGeom {
	private static final Logger logger = LogManager.getLogger(DistanceGeom.class);

	private DistanceGeom() {
	}

	/**
	 * Gives every atom of the molecule 3D coordinates. Returns the coordinate set id 0, or -1 if no
	 * coordinates could be made (the molecule is then unchanged).
	 */
	public static int EmbedMolecule(ROMol mol) {
		return EmbedMolecule(mol, 0, -1);
	}

	/**
	 * Gives every atom 3D coordinates; maxIterations and seed are accepted for the callers of the
	 * RDKit API (the CDK builder is deterministic). Returns 0, or -1 on failure.
	 */
	public static int EmbedMolecule(ROMol mol, long maxIterations, int seed) {
		IAtomContainer target = mol.getAtomContainer();
		if (target.isEmpty())
			return -1;
		try {
			ModelBuilder3D mb = ModelBuilder3D.getInstance(TemplateHandler3D.getInstance(), "mm2",
					SilentChemObjectBuilder.getInstance());
			// the builder handles one connected fragment at a time; fragments are set side by side
			IAtomContainerSet parts = ConnectivityChecker.partitionIntoMolecules(target);
			Map<IAtom, Point3d> placed = new HashMap<IAtom, Point3d>();
			double offset = 0;
			for (IAtomContainer part : parts.atomContainers()) {
				Point3d[] pts = new Point3d[part.getAtomCount()];
				if (part.getAtomCount() == 1) {
					pts[0] = new Point3d(0, 0, 0);
				} else {
					IAtomContainer built = mb.generate3DCoordinates(part.clone(), false);
					for (int i = 0; i < pts.length; i++) {
						if (built.getAtom(i).getPoint3d() == null)
							return -1;
						pts[i] = new Point3d(built.getAtom(i).getPoint3d());
					}
				}
				double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
				for (Point3d p : pts) {
					minX = Math.min(minX, p.x);
					maxX = Math.max(maxX, p.x);
				}
				for (int i = 0; i < pts.length; i++) {
					pts[i].x += offset - minX;
					placed.put(part.getAtom(i), pts[i]);
				}
				offset += (maxX - minX) + 3.0;
			}
			for (IAtom a : target.atoms())
				a.setPoint3d(placed.get(a));
			return 0;
		} catch (Exception e) {
			logger.info("3D embedding failed: " + e);
			return -1;
		}
	}
}
