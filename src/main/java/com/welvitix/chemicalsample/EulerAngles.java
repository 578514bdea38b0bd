package com.welvitix.chemicalsample;

import java.util.Random;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.math.Matrix3D;

/**
 * Euler angles (z-x-z convention, degrees) of sets of atoms: the orientation of the principal
 * axes of inertia of the atoms, read and set.
 */
public class EulerAngles {

	private static final Random s_random = new Random();

	private final ChemicalSample m_cs;

	/** @param cs the sample holding the atoms */
	public EulerAngles(ChemicalSample cs) {
		m_cs = cs;
	}

	/** @return the rotation of Euler angles phi, theta, psi (degrees, z-x-z) */
	public static Matrix3D createRotationMatrix(double phi, double theta, double psi) {
		return toMatrix3D(rotation(Math.toRadians(phi), Math.toRadians(theta), Math.toRadians(psi)));
	}

	/** @return a uniformly random rotation */
	public static Matrix3D createRandomRotationMatrix() {
		double u1 = s_random.nextDouble(), u2 = s_random.nextDouble(), u3 = s_random.nextDouble();
		double q1 = Math.sqrt(1 - u1) * Math.sin(2 * Math.PI * u2);
		double q2 = Math.sqrt(1 - u1) * Math.cos(2 * Math.PI * u2);
		double q3 = Math.sqrt(u1) * Math.sin(2 * Math.PI * u3);
		double q0 = Math.sqrt(u1) * Math.cos(2 * Math.PI * u3);
		double[][] r = { { 1 - 2 * (q2 * q2 + q3 * q3), 2 * (q1 * q2 - q0 * q3), 2 * (q1 * q3 + q0 * q2) },
				{ 2 * (q1 * q2 + q0 * q3), 1 - 2 * (q1 * q1 + q3 * q3), 2 * (q2 * q3 - q0 * q1) },
				{ 2 * (q1 * q3 - q0 * q2), 2 * (q2 * q3 + q0 * q1), 1 - 2 * (q1 * q1 + q2 * q2) } };
		return toMatrix3D(r);
	}

	private static Matrix3D toMatrix3D(double[][] r) {
		Matrix3D m = new Matrix3D();
		m.m00 = r[0][0];
		m.m01 = r[0][1];
		m.m02 = r[0][2];
		m.m10 = r[1][0];
		m.m11 = r[1][1];
		m.m12 = r[1][2];
		m.m20 = r[2][0];
		m.m21 = r[2][1];
		m.m22 = r[2][2];
		return m;
	}

	private static double[][] rotation(double phi, double theta, double psi) {
		double c1 = Math.cos(phi), s1 = Math.sin(phi);
		double c2 = Math.cos(theta), s2 = Math.sin(theta);
		double c3 = Math.cos(psi), s3 = Math.sin(psi);
		return new double[][] { { c1 * c3 - s1 * c2 * s3, -c1 * s3 - s1 * c2 * c3, s1 * s2 },
				{ s1 * c3 + c1 * c2 * s3, -s1 * s3 + c1 * c2 * c3, -c1 * s2 },
				{ s2 * s3, s2 * c3, c2 } };
	}

	private static double[] angles(double[][] r) {
		double theta = Math.acos(Math.max(-1, Math.min(1, r[2][2])));
		double phi, psi;
		if (Math.abs(Math.sin(theta)) > 1e-9) {
			phi = Math.atan2(r[0][2], -r[1][2]);
			psi = Math.atan2(r[2][0], r[2][1]);
		} else {
			phi = Math.atan2(r[1][0], r[0][0]);
			psi = 0;
		}
		return new double[] { Math.toDegrees(phi), Math.toDegrees(theta), Math.toDegrees(psi) };
	}

	/** @return the principal axes (columns) of the atoms, a proper rotation */
	private double[][] principalAxes(PartRefList atoms, double[] center) {
		Atoms a = m_cs.getAtomsTable();
		Matrix inertia = new Matrix(3, 3);
		for (PartRef x : atoms) {
			double[] p = a.getAtomXYZ(x);
			Double m = a.getMass(x, true);
			double w = m == null ? 1 : m;
			double[] d = { p[0] - center[0], p[1] - center[1], p[2] - center[2] };
			double r2 = Cmu.aDot(d, d);
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					inertia.set(i, j, inertia.get(i, j) + w * ((i == j ? r2 : 0) - d[i] * d[j]));
				}
			}
		}
		EigenvalueDecomposition e = inertia.eig();
		double[][] v = e.getV().getArray();
		if (new Matrix(v).det() < 0) {
			for (int i = 0; i < 3; i++) {
				v[i][2] = -v[i][2];
			}
		}
		return v;
	}

	/**
	 * @param atoms the atoms
	 * @return phi, theta, psi (degrees) of the atoms' principal axes
	 */
	public double[] getEulerAngles(PartRefList atoms) {
		double[] c = m_cs.getAtomsTable().getCenterOfMass(atoms.toArray());
		return angles(principalAxes(atoms, c));
	}

	/**
	 * Turns atoms about their centre of mass so their principal axes get the given angles.
	 * @param atoms the atoms
	 * @param phi degrees
	 * @param theta degrees
	 * @param psi degrees
	 */
	public void setEulerAngles(PartRefList atoms, double phi, double theta, double psi) {
		Atoms a = m_cs.getAtomsTable();
		double[] c = a.getCenterOfMass(atoms.toArray());
		Matrix current = new Matrix(principalAxes(atoms, c));
		Matrix wanted = new Matrix(rotation(Math.toRadians(phi), Math.toRadians(theta), Math.toRadians(psi)));
		double[][] r = wanted.times(current.transpose()).getArray();
		for (PartRef x : atoms) {
			double[] p = a.getAtomXYZ(x);
			double[] d = { p[0] - c[0], p[1] - c[1], p[2] - c[2] };
			double[] q = new double[3];
			for (int i = 0; i < 3; i++) {
				q[i] = c[i] + r[i][0] * d[0] + r[i][1] * d[1] + r[i][2] * d[2];
			}
			a.setAtomXYZ(x, q);
		}
	}
}
