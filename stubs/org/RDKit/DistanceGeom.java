/*
 * Stand-in for org.RDKit.DistanceGeom of the RDKit Java wrapper (native, not served by any
 * registry). Part of the project's RDKit replacement: a first 3D structure comes from CDK 2's
 * template-based ModelBuilder3D (or, where it fails, from a 2D layout lifted off the plane), its
 * rotatable bonds are turned at random, and the force field of ConformerRefiner relaxes it.
 */
package org.RDKit;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.vecmath.Point3d;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomContainerSet;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;
import org.openscience.cdk.layout.StructureDiagramGenerator;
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
	 * Gives every atom 3D coordinates: a conformer with the usual bond lengths and angles.
	 * maxIterations bounds the force field steps (0: the default); seed -1 gives a new random
	 * conformer at each call, another seed always the same one. Returns 0, or -1 on failure
	 * (the molecule is then unchanged).
	 */
	public static int EmbedMolecule(ROMol mol, long maxIterations, int seed) {
		IAtomContainer target = mol.getAtomContainer();
		if (target.isEmpty())
			return -1;
		Random random = seed == -1 ? new Random() : new Random(seed);
		try {
			Map<IAtom, Point3d> placed = firstStructure(target, random);
			IAtomContainer work = target.clone();
			for (int i = 0; i < work.getAtomCount(); i++)
				work.getAtom(i).setPoint3d(new Point3d(placed.get(target.getAtom(i))));
			ConformerRefiner refiner = new ConformerRefiner(work);
			double[][] x = refiner.coordinates();
			refiner.randomizeTorsions(x, random);
			refiner.minimize(x, maxIterations > 0 ? (int) maxIterations : 5000);
			for (int i = 0; i < x.length; i++)
				target.getAtom(i).setPoint3d(new Point3d(x[i][0], x[i][1], x[i][2]));
			return 0;
		} catch (Exception e) {
			logger.info("3D embedding failed: " + e);
			return -1;
		}
	}

	/** A first 3D structure, connected fragments side by side. */
	private static Map<IAtom, Point3d> firstStructure(IAtomContainer target, Random random) throws Exception {
		ModelBuilder3D mb = ModelBuilder3D.getInstance(TemplateHandler3D.getInstance(), "mm2",
				SilentChemObjectBuilder.getInstance());
		IAtomContainerSet parts = ConnectivityChecker.partitionIntoMolecules(target);
		Map<IAtom, Point3d> placed = new HashMap<IAtom, Point3d>();
		double offset = 0;
		for (IAtomContainer part : parts.atomContainers()) {
			Point3d[] pts = new Point3d[part.getAtomCount()];
			if (part.getAtomCount() == 1) {
				pts[0] = new Point3d(0, 0, 0);
			} else {
				try {
					IAtomContainer built = mb.generate3DCoordinates(part.clone(), false);
					for (int i = 0; i < pts.length; i++) {
						if (built.getAtom(i).getPoint3d() == null)
							throw new IllegalStateException("atom " + i + " not placed");
						pts[i] = new Point3d(built.getAtom(i).getPoint3d());
					}
				} catch (Exception e) {
					// a 2D layout with the atoms moved a little off its plane
					logger.debug("3D model builder failed, starting from 2D: " + e);
					IAtomContainer flat = part.clone();
					StructureDiagramGenerator sdg = new StructureDiagramGenerator();
					sdg.generateCoordinates(flat);
					for (int i = 0; i < pts.length; i++)
						pts[i] = new Point3d(flat.getAtom(i).getPoint2d().x, flat.getAtom(i).getPoint2d().y,
								0.3 * (random.nextDouble() - 0.5));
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
		return placed;
	}
}
