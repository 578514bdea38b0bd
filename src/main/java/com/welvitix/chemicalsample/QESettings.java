package com.welvitix.chemicalsample;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import com.welvitix.KnownProcedures;
import com.welvitix.chemicalsample.bz.BrillouinZonePath;
import com.welvitix.chemicalsample.qe.QEBravaisLattice;

/**
 * The settings of one Quantum ESPRESSO calculation type (pw.x, with the cp.x extras in
 * {@link #getCP()}, the NEB path and the epsilon.x dielectric function): the CONTROL, SYSTEM,
 * ELECTRONS, IONS and CELL namelists with extra keys per namelist, the k-points (automatic grid,
 * manual list or a Brillouin-zone path), the path (NEB) and epsilon settings. Every enum's text
 * is the value of its input keyword; the rules of which values suit which calculation are here
 * too.
 */
public class QESettings implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** A choice that explains itself in the settings dialog. */
	public interface HasDescription {
		/** @return what the choice does */
		String getDescription();
	}

	/** How the electronic states are occupied (occupations). */
	public enum Occupations implements QESettings.HasDescription {
		/** Fixed occupations, for insulators with a gap. */
		FIXED("fixed", "Fixed occupations, for insulators with a gap."),
		/** Smeared occupations, for metals (smearing and degauss apply). */
		SMEARING("smearing", "Smeared occupations, for metals (smearing and degauss apply)."),
		/** Tetrahedron method (Bloechl), for DOS calculations. */
		TETRAHEDRA("tetrahedra", "Tetrahedron method (Bloechl), for DOS calculations."),
		/** Optimized tetrahedron method. */
		TETRAHEDRA_OPT("tetrahedra_opt", "Optimized tetrahedron method."),
		/** Occupations given in the OCCUPATIONS card. */
		FROM_INPUT("from_input", "Occupations given in the OCCUPATIONS card.");

		private final String m_keyword;
		private final String m_description;

		Occupations(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** The kind of smearing (smearing). */
	public enum Smearing implements QESettings.HasDescription {
		/** Ordinary Gaussian smearing. */
		GAUSSIAN("gaussian", "Ordinary Gaussian smearing."),
		/** Methfessel-Paxton first-order spreading. */
		M_P("m-p", "Methfessel-Paxton first-order spreading."),
		/** Marzari-Vanderbilt cold smearing. */
		M_V("m-v", "Marzari-Vanderbilt cold smearing."),
		/** Fermi-Dirac smearing. */
		F_D("f-d", "Fermi-Dirac smearing.");

		private final String m_keyword;
		private final String m_description;

		Smearing(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** How the charge density is mixed (mixing_mode). */
	public enum MixingMode implements QESettings.HasDescription {
		/** Charge density Broyden mixing. */
		PLAIN("plain", "Charge density Broyden mixing."),
		/** Mixing with a simple Thomas-Fermi screening, for highly homogeneous systems. */
		TF("TF", "Mixing with a simple Thomas-Fermi screening, for highly homogeneous systems."),
		/** Mixing with local-density-dependent Thomas-Fermi screening, for inhomogeneous systems. */
		LOCAL_TF("local-TF", "Mixing with local-density-dependent Thomas-Fermi screening, for inhomogeneous systems.");

		private final String m_keyword;
		private final String m_description;

		MixingMode(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** The diagonalization of the Hamiltonian (diagonalization). */
	public enum DiagonalizationMethod implements QESettings.HasDescription {
		/** Davidson iterative diagonalization with overlap matrix. */
		DAVID("david", "Davidson iterative diagonalization with overlap matrix."),
		/** Conjugate-gradient band-by-band diagonalization: slower, uses little memory. */
		CG("cg", "Conjugate-gradient band-by-band diagonalization: slower, uses little memory."),
		/** Projected preconditioned conjugate-gradient block diagonalization. */
		PPCG("ppcg", "Projected preconditioned conjugate-gradient block diagonalization."),
		/** ParO iterative diagonalization. */
		PARO("paro", "ParO iterative diagonalization.");

		private final String m_keyword;
		private final String m_description;

		DiagonalizationMethod(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** The dynamics of the ions (ion_dynamics). */
	public enum IonDynamics implements QESettings.HasDescription {
		/** BFGS quasi-Newton relaxation (relax, vc-relax). */
		BFGS("bfgs", "BFGS quasi-Newton relaxation (relax, vc-relax)."),
		/** Damped (quick-min Verlet) dynamics for relaxation (relax, vc-relax). */
		DAMP("damp", "Damped (quick-min Verlet) dynamics for relaxation (relax, vc-relax)."),
		/** Verlet molecular dynamics (md). */
		VERLET("verlet", "Verlet molecular dynamics (md)."),
		/** Langevin molecular dynamics (md). */
		LANGEVIN("langevin", "Langevin molecular dynamics (md)."),
		/** Langevin dynamics with Smart Monte Carlo (md). */
		LANGEVIN_SMC("langevin-smc", "Langevin dynamics with Smart Monte Carlo (md)."),
		/** Beeman algorithm for variable-cell molecular dynamics (vc-md). */
		BEEMAN("beeman", "Beeman algorithm for variable-cell molecular dynamics (vc-md).");

		private final String m_keyword;
		private final String m_description;

		IonDynamics(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/**
		 * @param calcType a calculation type
		 * @return true when the value suits the calculation type
		 */
		public boolean isValidFor(KnownProcedures.QECalcType calcType) {
			return calcType != null && validFor(this).contains(calcType);
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** The control of the ionic temperature in molecular dynamics (ion_temperature). */
	public enum IonTemperature implements QESettings.HasDescription {
		/** The ionic temperature is not controlled. */
		NOT_CONTROLLED("not_controlled", "The ionic temperature is not controlled."),
		/** The velocities are rescaled to tempw when the temperature leaves it by more than tolp. */
		RESCALING("rescaling", "The velocities are rescaled to tempw when the temperature leaves it by more than tolp."),
		/** The velocities are rescaled to tempw every nraise steps. */
		RESCALE_V("rescale-v", "The velocities are rescaled to tempw every nraise steps."),
		/** The target temperature is multiplied by delta_t every nraise steps. */
		RESCALE_T("rescale-T", "The target temperature is multiplied by delta_t every nraise steps."),
		/** The target temperature is lowered by delta_t every nraise steps. */
		REDUCE_T("reduce-T", "The target temperature is lowered by delta_t every nraise steps."),
		/** Berendsen thermostat (rise time nraise*dt/delta_t). */
		BERENDSEN("berendsen", "Berendsen thermostat (rise time nraise*dt/delta_t)."),
		/** Andersen thermostat (collision rate delta_t/nraise). */
		ANDERSEN("andersen", "Andersen thermostat (collision rate delta_t/nraise)."),
		/** Stochastic velocity rescaling thermostat. */
		SVR("svr", "Stochastic velocity rescaling thermostat."),
		/** The ions start at tempw; the temperature is not controlled afterwards. */
		INITIAL("initial", "The ions start at tempw; the temperature is not controlled afterwards.");

		private final String m_keyword;
		private final String m_description;

		IonTemperature(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/**
		 * @param calcType a calculation type
		 * @return true when the value suits the calculation type
		 */
		public boolean isValidFor(KnownProcedures.QECalcType calcType) {
			return calcType != null && validFor(this).contains(calcType);
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** How the charge density is extrapolated to a new ionic step (pot_extrapolation). */
	public enum PotentialExtrapolation implements QESettings.HasDescription {
		/** No extrapolation. */
		NONE("none", "No extrapolation."),
		/** Extrapolation from superposed atomic charges. */
		ATOMIC("atomic", "Extrapolation from superposed atomic charges."),
		/** First-order extrapolation of the potential. */
		FIRST_ORDER("first_order", "First-order extrapolation of the potential."),
		/** Second-order extrapolation of the potential. */
		SECOND_ORDER("second_order", "Second-order extrapolation of the potential.");

		private final String m_keyword;
		private final String m_description;

		PotentialExtrapolation(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** How the wavefunctions are extrapolated to a new ionic step (wfc_extrapolation). */
	public enum WavefunctionsExtrapolation implements QESettings.HasDescription {
		/** No extrapolation. */
		NONE("none", "No extrapolation."),
		/** First-order extrapolation of the wavefunctions. */
		FIRST_ORDER("first_order", "First-order extrapolation of the wavefunctions."),
		/** Second-order extrapolation of the wavefunctions. */
		SECOND_ORDER("second_order", "Second-order extrapolation of the wavefunctions.");

		private final String m_keyword;
		private final String m_description;

		WavefunctionsExtrapolation(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** The dynamics of the cell (cell_dynamics). */
	public enum CellDynamics implements QESettings.HasDescription {
		/** The cell does not change. */
		NONE("none", "The cell does not change."),
		/** Steepest-descent relaxation of the cell (vc-relax). */
		SD("sd", "Steepest-descent relaxation of the cell (vc-relax)."),
		/** Damped Parrinello-Rahman dynamics (vc-relax). */
		DAMP_PR("damp-pr", "Damped Parrinello-Rahman dynamics (vc-relax)."),
		/** Damped Wentzcovitch dynamics (vc-relax). */
		DAMP_W("damp-w", "Damped Wentzcovitch dynamics (vc-relax)."),
		/** BFGS quasi-Newton relaxation of ions and cell (vc-relax). */
		BFGS("bfgs", "BFGS quasi-Newton relaxation of ions and cell (vc-relax)."),
		/** Parrinello-Rahman molecular dynamics (vc-md). */
		PR("pr", "Parrinello-Rahman molecular dynamics (vc-md)."),
		/** Wentzcovitch molecular dynamics (vc-md). */
		W("w", "Wentzcovitch molecular dynamics (vc-md).");

		private final String m_keyword;
		private final String m_description;

		CellDynamics(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/**
		 * @param calcType a calculation type
		 * @return true when the value suits the calculation type
		 */
		public boolean isValidFor(KnownProcedures.QECalcType calcType) {
			return calcType != null && validFor(this).contains(calcType);
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** Which cell parameters may change (cell_dofree). */
	public enum CellDoFree implements QESettings.HasDescription {
		/** All axes and angles move. */
		ALL("all", "All axes and angles move."),
		/** All axes and angles move, keeping the Bravais lattice. */
		IBRAV("ibrav", "All axes and angles move, keeping the Bravais lattice."),
		/** Only the x component of axis 1 moves. */
		X("x", "Only the x component of axis 1 moves."),
		/** Only the y component of axis 2 moves. */
		Y("y", "Only the y component of axis 2 moves."),
		/** Only the z component of axis 3 moves. */
		Z("z", "Only the z component of axis 3 moves."),
		/** Only the x and y components move. */
		XY("xy", "Only the x and y components move."),
		/** Only the x and z components move. */
		XZ("xz", "Only the x and z components move."),
		/** Only the y and z components move. */
		YZ("yz", "Only the y and z components move."),
		/** Only the x, y and z components move: the angles stay. */
		XYZ("xyz", "Only the x, y and z components move: the angles stay."),
		/** All axes and angles move at constant volume. */
		SHAPE("shape", "All axes and angles move at constant volume."),
		/** The cell is scaled uniformly: only the volume changes. */
		VOLUME("volume", "The cell is scaled uniformly: only the volume changes.");

		private final String m_keyword;
		private final String m_description;

		CellDoFree(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** The units of manually given k-points (K_POINTS option). */
	public enum KpointsUnit implements QESettings.HasDescription {
		/** Cartesian coordinates in units of 2 pi / a. */
		TPIBA("tpiba", "Cartesian coordinates in units of 2 pi / a."),
		/** Crystal coordinates, in units of the reciprocal lattice vectors. */
		CRYSTAL("crystal", "Crystal coordinates, in units of the reciprocal lattice vectors."),
		/** Cartesian path corners (2 pi / a) with points per segment given as weights. */
		TPIBA_B("tpiba_b", "Cartesian path corners (2 pi / a) with points per segment given as weights."),
		/** Crystal path corners with points per segment given as weights. */
		CRYSTAL_B("crystal_b", "Crystal path corners with points per segment given as weights.");

		private final String m_keyword;
		private final String m_description;

		KpointsUnit(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** The optimization scheme of the path (opt_scheme). */
	public enum OptScheme implements QESettings.HasDescription {
		/** Quasi-Newton Broyden's second method (suggested). */
		BROYDEN("broyden", "Quasi-Newton Broyden's second method (suggested)."),
		/** Broyden's method with fewer saved iterations. */
		BROYDEN2("broyden2", "Broyden's method with fewer saved iterations."),
		/** Steepest descent. */
		SD("sd", "Steepest descent."),
		/** Quick-min Verlet dynamics. */
		QUICK_MIN("quick-min", "Quick-min Verlet dynamics."),
		/** Finite-temperature Langevin dynamics of the path. */
		LANGEVIN("langevin", "Finite-temperature Langevin dynamics of the path.");

		private final String m_keyword;
		private final String m_description;

		OptScheme(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** The climbing-image scheme of the path (CI_scheme). */
	public enum ClimbingImageScheme implements QESettings.HasDescription {
		/** No climbing image. */
		NO_CI("no-CI", "No climbing image."),
		/** The image with the highest energy climbs. */
		AUTO("auto", "The image with the highest energy climbs."),
		/** The climbing images are given in the CLIMBING_IMAGES card. */
		MANUAL("manual", "The climbing images are given in the CLIMBING_IMAGES card.");

		private final String m_keyword;
		private final String m_description;

		ClimbingImageScheme(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** The quantity epsilon.x computes (calculation). */
	public enum EpsilonCalcType implements QESettings.HasDescription {
		/** The complex dielectric function (real and imaginary parts). */
		EPS("eps", "The complex dielectric function (real and imaginary parts)."),
		/** The optical joint density of states. */
		JDOS("jdos", "The optical joint density of states."),
		/** The off-diagonal components of the dielectric tensor. */
		OFFDIAG("offdiag", "The off-diagonal components of the dielectric tensor."),
		/** The occupations and their derivatives. */
		OCC("occ", "The occupations and their derivatives.");

		private final String m_keyword;
		private final String m_description;

		EpsilonCalcType(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** The broadening of the dielectric function (smeartype). */
	public enum EpsilonSmeartype implements QESettings.HasDescription {
		/** Gaussian broadening. */
		GAUSS("gauss", "Gaussian broadening."),
		/** Lorentzian broadening. */
		LORENTZ("lorentz", "Lorentzian broadening.");

		private final String m_keyword;
		private final String m_description;

		EpsilonSmeartype(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** How much pw.x writes to disk (disk_io). */
	public enum DiskIO implements QESettings.HasDescription {
		/** Wavefunctions are saved at each k-point; the most disk, the least memory. */
		HIGH("high", "Wavefunctions are saved at each k-point; the most disk, the least memory."),
		/** Wavefunctions are saved when they do not fit in memory. */
		MEDIUM("medium", "Wavefunctions are saved when they do not fit in memory."),
		/** Wavefunctions are kept in memory and written at the end. */
		LOW("low", "Wavefunctions are kept in memory and written at the end."),
		/** No wavefunction files are written; the charge density is saved. */
		NOWF("nowf", "No wavefunction files are written; the charge density is saved."),
		/** Only the data for a restart of the charge density are written. */
		MINIMAL("minimal", "Only the data for a restart of the charge density are written."),
		/** As little as possible is written to disk. */
		NONE("none", "As little as possible is written to disk.");

		private final String m_keyword;
		private final String m_description;

		DiskIO(String keyword, String description) {
			m_keyword = keyword;
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		/** @return the value of the Quantum ESPRESSO input keyword */
		@Override
		public String toString() {
			return m_keyword;
		}
	}

	/** A manually given k-point: coordinates and weight (null until set). */
	public static class KpointsManually implements Serializable {
		private static final long serialVersionUID = 1L;
		/** x coordinate. */
		public Double xk_x;
		/** y coordinate. */
		public Double xk_y;
		/** z coordinate. */
		public Double xk_z;
		/** Weight (the points of the segment for a path unit). */
		public Double wk;

		@Override
		public String toString() {
			return xk_x + " " + xk_y + " " + xk_z + " " + wk;
		}
	}

	/** The automatic Monkhorst-Pack grid: the number of points and the offsets (0 or 1). */
	public static class KpointsAutomatic implements Serializable {
		private static final long serialVersionUID = 1L;
		/** Points along b1. */
		public int nk1 = 1;
		/** Points along b2. */
		public int nk2 = 1;
		/** Points along b3. */
		public int nk3 = 1;
		/** Offset along b1. */
		public int sk1;
		/** Offset along b2. */
		public int sk2;
		/** Offset along b3. */
		public int sk3;

		/** @return "nk1 nk2 nk3 sk1 sk2 sk3", as the K_POINTS automatic card reads it */
		@Override
		public String toString() {
			return nk1 + " " + nk2 + " " + nk3 + " " + sk1 + " " + sk2 + " " + sk3;
		}
	}

	/** A band-structure path through the Brillouin zone and the points on each segment. */
	public static class KPath implements Serializable {
		private static final long serialVersionUID = 1L;
		/** The path. */
		public final BrillouinZonePath bzPath;
		/** The number of k-points on each segment. */
		public final int wk;

		/**
		 * @param bzPath the path
		 * @param wk the number of k-points on each segment
		 */
		public KPath(BrillouinZonePath bzPath, int wk) {
			this.bzPath = bzPath;
			this.wk = wk;
		}

		/** @return the path as labels, e.g. "gG-X-M|R-gG" */
		@Override
		public String toString() {
			return bzPath.toString();
		}
	}

	/** The calculation types that move the ions as molecular dynamics. */
	private static final Set<KnownProcedures.QECalcType> PW_MD = EnumSet.of(KnownProcedures.QECalcType.MD, KnownProcedures.QECalcType.VC_MD);

	private static Set<KnownProcedures.QECalcType> validFor(IonDynamics d) {
		switch (d) {
		case BFGS:
		case DAMP:
			return EnumSet.of(KnownProcedures.QECalcType.RELAX, KnownProcedures.QECalcType.VC_RELAX);
		case BEEMAN:
			return EnumSet.of(KnownProcedures.QECalcType.VC_MD);
		default:
			return EnumSet.of(KnownProcedures.QECalcType.MD);
		}
	}

	private static Set<KnownProcedures.QECalcType> validFor(IonTemperature t) {
		return t == IonTemperature.NOT_CONTROLLED ? EnumSet.allOf(KnownProcedures.QECalcType.class) : PW_MD;
	}

	private static Set<KnownProcedures.QECalcType> validFor(CellDynamics c) {
		switch (c) {
		case NONE:
			return EnumSet.of(KnownProcedures.QECalcType.VC_RELAX, KnownProcedures.QECalcType.VC_MD);
		case PR:
		case W:
			return EnumSet.of(KnownProcedures.QECalcType.VC_MD);
		default:
			return EnumSet.of(KnownProcedures.QECalcType.VC_RELAX);
		}
	}

	/**
	 * @param calcType the calculation type
	 * @param pw the ionic temperature control of pw.x
	 * @param cp the ionic temperature control of cp.x
	 * @return true when the target temperature tempw is read
	 */
	public static boolean isTempwRelevant(KnownProcedures.QECalcType calcType, IonTemperature pw, QECPSettings.IonTemperature cp) {
		if (calcType == null) {
			return false;
		}
		if (calcType.isCP()) {
			return cp != null && cp != QECPSettings.IonTemperature.NOT_CONTROLLED;
		}
		return PW_MD.contains(calcType) && pw != null && pw != IonTemperature.NOT_CONTROLLED && pw != IonTemperature.RESCALE_T
				&& pw != IonTemperature.REDUCE_T;
	}

	/**
	 * @param calcType the calculation type
	 * @param pw the ionic temperature control of pw.x
	 * @param cp the ionic temperature control of cp.x
	 * @return true when the tolerance tolp is read
	 */
	public static boolean isTolpRelevant(KnownProcedures.QECalcType calcType, IonTemperature pw, QECPSettings.IonTemperature cp) {
		if (calcType == null) {
			return false;
		}
		if (calcType.isCP()) {
			return cp == QECPSettings.IonTemperature.RESCALING || cp == QECPSettings.IonTemperature.NOSE;
		}
		return PW_MD.contains(calcType) && pw == IonTemperature.RESCALING;
	}

	/**
	 * @param calcType the calculation type
	 * @param pw the ionic temperature control of pw.x
	 * @return true when delta_t is read
	 */
	public static boolean isDeltaTRelevant(KnownProcedures.QECalcType calcType, IonTemperature pw) {
		return calcType != null && !calcType.isCP() && PW_MD.contains(calcType)
				&& (pw == IonTemperature.RESCALE_T || pw == IonTemperature.REDUCE_T || pw == IonTemperature.BERENDSEN
						|| pw == IonTemperature.ANDERSEN || pw == IonTemperature.SVR);
	}

	/**
	 * @param calcType the calculation type
	 * @param pw the ionic temperature control of pw.x
	 * @return true when nraise is read
	 */
	public static boolean isNRaiseRelevant(KnownProcedures.QECalcType calcType, IonTemperature pw) {
		return calcType != null && !calcType.isCP() && PW_MD.contains(calcType)
				&& (pw == IonTemperature.RESCALE_V || pw == IonTemperature.RESCALE_T || pw == IonTemperature.REDUCE_T
						|| pw == IonTemperature.BERENDSEN || pw == IonTemperature.ANDERSEN || pw == IonTemperature.SVR);
	}

	private final KnownProcedures.QECalcType m_calcType;
	private QECPSettings m_cp = new QECPSettings();
	private KpointsAutomatic m_autoKpoints = new KpointsAutomatic();
	private ArrayList<KpointsManually> m_manualKpoints = new ArrayList<>();
	private KPath m_kPath;
	private String[] m_additionalKeysControlNameList = new String[0];
	private String[] m_additionalKeysSystemNameList = new String[0];
	private String[] m_additionalKeysElectronsNameList = new String[0];
	private String[] m_additionalKeysIonsNameList = new String[0];
	private String[] m_additionalKeysCellNameList = new String[0];
	private double m_totalEnergyThreshold;
	private double m_forceThreshold;
	private int m_nstep;
	private double m_timeStep;
	private boolean m_tprnfor;
	private boolean m_tstress;
	private DiskIO m_diskIO;
	private double m_ecutwfc;
	private double m_ecutrho;
	private double m_totalCharge;
	private Occupations m_occupations;
	private Smearing m_smearing;
	private double m_degauss;
	private boolean m_spinPolarized;
	private boolean m_nosym;
	private double m_convergenceThreshold;
	private int m_electronMaxstep;
	private MixingMode m_mixingMode;
	private double m_mixingBeta;
	private int m_mixingNdim;
	private int m_mixingFixedNS;
	private DiagonalizationMethod m_diagonalizationMethod;
	private IonDynamics m_ionDynamics;
	private IonTemperature m_ionTemperature;
	private double m_tempw;
	private double m_tolp;
	private double m_deltaT;
	private int m_nraise;
	private PotentialExtrapolation m_potentialExtrapolation;
	private WavefunctionsExtrapolation m_wavefunctionsExtrapolation;
	private CellDynamics m_cellDynamics;
	private CellDoFree m_cellDoFree;
	private double m_press;
	private boolean m_setKpointsManually;
	private KpointsUnit m_kpointsUnit;
	private QEBravaisLattice m_manualBravaisLattice;
	private int m_num_images;
	private int m_nstepPath;
	private double m_pathThr;
	private OptScheme m_optScheme;
	private double m_optStepLength;
	private ClimbingImageScheme m_ciScheme;
	private double m_kMin;
	private double m_kMax;
	private boolean m_firstLastOpt;
	private EpsilonSmeartype m_epsilonSmeartype;
	private double m_epsilonIntersmear;
	private double m_epsilonIntrasmear;
	private double m_epsilonWMin;
	private double m_epsilonWMax;
	private int m_epsilonNW;
	private double m_epsilonImgShift;

	/**
	 * Makes the default settings of a calculation type.
	 * @param calcType the calculation type
	 */
	public QESettings(KnownProcedures.QECalcType calcType) {
		m_calcType = calcType;
		setDefaults(calcType);
	}

	/** @return the calculation type the settings were made for */
	public KnownProcedures.QECalcType getCalcType() {
		return m_calcType;
	}

	/**
	 * Restores the defaults of a calculation type (the k-path and manual k-points are cleared).
	 * @param calcType the calculation type
	 */
	public void setDefaults(KnownProcedures.QECalcType calcType) {
		boolean md = calcType == KnownProcedures.QECalcType.MD || calcType == KnownProcedures.QECalcType.VC_MD;
		m_totalEnergyThreshold = 1.0E-4;
		m_forceThreshold = 1.0E-3;
		m_nstep = md || (calcType != null && calcType.isCP()) ? 100 : 50;
		m_timeStep = 20.0;
		m_tprnfor = false;
		m_tstress = false;
		m_diskIO = DiskIO.LOW;
		m_ecutwfc = 30.0;
		m_ecutrho = 240.0;
		m_totalCharge = 0.0;
		m_occupations = calcType == KnownProcedures.QECalcType.DOS ? Occupations.TETRAHEDRA : Occupations.FIXED;
		m_smearing = Smearing.GAUSSIAN;
		m_degauss = 0.02;
		m_spinPolarized = false;
		m_nosym = false;
		m_convergenceThreshold = 1.0E-6;
		m_electronMaxstep = 100;
		m_mixingMode = MixingMode.PLAIN;
		m_mixingBeta = 0.7;
		m_mixingNdim = 8;
		m_mixingFixedNS = 0;
		m_diagonalizationMethod = DiagonalizationMethod.DAVID;
		m_ionDynamics = calcType == KnownProcedures.QECalcType.VC_MD ? IonDynamics.BEEMAN : md ? IonDynamics.VERLET : IonDynamics.BFGS;
		m_ionTemperature = IonTemperature.NOT_CONTROLLED;
		m_tempw = 300.0;
		m_tolp = 100.0;
		m_deltaT = 1.0;
		m_nraise = 1;
		m_potentialExtrapolation = PotentialExtrapolation.ATOMIC;
		m_wavefunctionsExtrapolation = WavefunctionsExtrapolation.NONE;
		m_cellDynamics = calcType == KnownProcedures.QECalcType.VC_MD ? CellDynamics.PR
				: calcType == KnownProcedures.QECalcType.VC_RELAX ? CellDynamics.BFGS : CellDynamics.NONE;
		m_cellDoFree = CellDoFree.ALL;
		m_press = 0.0;
		m_setKpointsManually = false;
		m_kpointsUnit = KpointsUnit.TPIBA;
		m_manualBravaisLattice = null;
		m_autoKpoints = new KpointsAutomatic();
		if (calcType == KnownProcedures.QECalcType.DOS || calcType == KnownProcedures.QECalcType.REFRACTION) {
			m_autoKpoints.nk1 = m_autoKpoints.nk2 = m_autoKpoints.nk3 = 4;
		}
		m_manualKpoints = new ArrayList<>();
		m_kPath = null;
		m_num_images = 7;
		m_nstepPath = 50;
		m_pathThr = 0.05;
		m_optScheme = OptScheme.BROYDEN;
		m_optStepLength = 1.0;
		m_ciScheme = ClimbingImageScheme.NO_CI;
		m_kMin = 0.1;
		m_kMax = 0.1;
		m_firstLastOpt = false;
		m_epsilonSmeartype = EpsilonSmeartype.GAUSS;
		m_epsilonIntersmear = 0.136;
		m_epsilonIntrasmear = 0.0;
		m_epsilonWMin = 0.0;
		m_epsilonWMax = 30.0;
		m_epsilonNW = 500;
		m_epsilonImgShift = 0.0;
		m_additionalKeysControlNameList = new String[0];
		m_additionalKeysSystemNameList = new String[0];
		m_additionalKeysElectronsNameList = new String[0];
		m_additionalKeysIonsNameList = new String[0];
		m_additionalKeysCellNameList = new String[0];
		m_cp = new QECPSettings();
		m_cp.setDefaults(calcType);
	}

	/** @return the cp.x settings (live) */
	public QECPSettings getCP() {
		return m_cp;
	}

	/** @return the automatic k-point grid (live; its fields are set directly) */
	public KpointsAutomatic getAutoKpoints() {
		return m_autoKpoints;
	}

	/** @return the number of manual k-points */
	public int getManualKpointsCount() {
		return m_manualKpoints.size();
	}

	/**
	 * Sets the number of manual k-points: existing points stay, new ones are empty.
	 * @param count the number
	 */
	public void setManualKpointsCount(int count) {
		while (m_manualKpoints.size() > Math.max(0, count)) {
			m_manualKpoints.remove(m_manualKpoints.size() - 1);
		}
		while (m_manualKpoints.size() < count) {
			m_manualKpoints.add(new KpointsManually());
		}
	}

	/** @param i an index @return the i-th manual k-point (live; its fields are set directly) */
	public KpointsManually getManualKpoint(int i) {
		return m_manualKpoints.get(i);
	}

	/** @return the band-structure path, or null */
	public KPath getKPath() {
		return m_kPath;
	}

	/**
	 * @param path the band-structure path; null removes it
	 * @param wk the number of k-points on each segment
	 */
	public void setKPath(BrillouinZonePath path, int wk) {
		m_kPath = path == null ? null : new KPath(path, wk);
	}

	/** @return the extra "key = value" lines of the CONTROL namelist (never null) */
	public String[] getAdditionalKeysControlNameList() {
		return m_additionalKeysControlNameList.clone();
	}

	/** @param keys the extra "key = value" lines of the CONTROL namelist (one or several) */
	public void setAdditionalKeysControlNameList(String... keys) {
		m_additionalKeysControlNameList = keys(keys);
	}

	/** @return the extra "key = value" lines of the SYSTEM namelist (never null) */
	public String[] getAdditionalKeysSystemNameList() {
		return m_additionalKeysSystemNameList.clone();
	}

	/** @param keys the extra "key = value" lines of the SYSTEM namelist (one or several) */
	public void setAdditionalKeysSystemNameList(String... keys) {
		m_additionalKeysSystemNameList = keys(keys);
	}

	/** @return the extra "key = value" lines of the ELECTRONS namelist (never null) */
	public String[] getAdditionalKeysElectronsNameList() {
		return m_additionalKeysElectronsNameList.clone();
	}

	/** @param keys the extra "key = value" lines of the ELECTRONS namelist (one or several) */
	public void setAdditionalKeysElectronsNameList(String... keys) {
		m_additionalKeysElectronsNameList = keys(keys);
	}

	/** @return the extra "key = value" lines of the IONS namelist (never null) */
	public String[] getAdditionalKeysIonsNameList() {
		return m_additionalKeysIonsNameList.clone();
	}

	/** @param keys the extra "key = value" lines of the IONS namelist (one or several) */
	public void setAdditionalKeysIonsNameList(String... keys) {
		m_additionalKeysIonsNameList = keys(keys);
	}

	/** @return the extra "key = value" lines of the CELL namelist (never null) */
	public String[] getAdditionalKeysCellNameList() {
		return m_additionalKeysCellNameList.clone();
	}

	/** @param keys the extra "key = value" lines of the CELL namelist (one or several) */
	public void setAdditionalKeysCellNameList(String... keys) {
		m_additionalKeysCellNameList = keys(keys);
	}

	private static String[] keys(String[] keys) {
		ArrayList<String> list = new ArrayList<>();
		if (keys != null) {
			for (String k : keys) {
				if (k == null) {
					continue;
				}
				for (String line : k.split("\\R")) {
					if (!line.trim().isEmpty()) {
						list.add(line.trim());
					}
				}
			}
		}
		return list.toArray(new String[0]);
	}

	/** @return the convergence threshold of the total energy between ionic steps (Ry) */
	public double getTotalEnergyThreshold() {
		return m_totalEnergyThreshold;
	}

	/** @param v the convergence threshold of the total energy between ionic steps (Ry) */
	public void setTotalEnergyThreshold(double v) {
		m_totalEnergyThreshold = v;
	}

	/** @return the convergence threshold of the forces (Ry/bohr) */
	public double getForceThreshold() {
		return m_forceThreshold;
	}

	/** @param v the convergence threshold of the forces (Ry/bohr) */
	public void setForceThreshold(double v) {
		m_forceThreshold = v;
	}

	/** @return the number of ionic (or CP) steps */
	public int getNstep() {
		return m_nstep;
	}

	/** @param v the number of ionic (or CP) steps */
	public void setNstep(int v) {
		m_nstep = v;
	}

	/** @return the time step of molecular dynamics (Rydberg atomic units) */
	public double getTimeStep() {
		return m_timeStep;
	}

	/** @param v the time step of molecular dynamics (Rydberg atomic units) */
	public void setTimeStep(double v) {
		m_timeStep = v;
	}

	/** @return true when the forces are computed and printed */
	public boolean isTprnfor() {
		return m_tprnfor;
	}

	/** @param v true when the forces are computed and printed */
	public void setTprnfor(boolean v) {
		m_tprnfor = v;
	}

	/** @return true when the stress is computed and printed */
	public boolean isTstress() {
		return m_tstress;
	}

	/** @param v true when the stress is computed and printed */
	public void setTstress(boolean v) {
		m_tstress = v;
	}

	/** @return how much is written to disk */
	public DiskIO getDiskIO() {
		return m_diskIO;
	}

	/** @param v how much is written to disk */
	public void setDiskIO(DiskIO v) {
		m_diskIO = v;
	}

	/** @return the kinetic energy cutoff of the wavefunctions (Ry) */
	public double getEcutwfc() {
		return m_ecutwfc;
	}

	/** @param v the kinetic energy cutoff of the wavefunctions (Ry) */
	public void setEcutwfc(double v) {
		m_ecutwfc = v;
	}

	/** @return the kinetic energy cutoff of the charge density (Ry) */
	public double getEcutrho() {
		return m_ecutrho;
	}

	/** @param v the kinetic energy cutoff of the charge density (Ry) */
	public void setEcutrho(double v) {
		m_ecutrho = v;
	}

	/** @return the total charge of the system */
	public double getTotalCharge() {
		return m_totalCharge;
	}

	/** @param v the total charge of the system */
	public void setTotalCharge(double v) {
		m_totalCharge = v;
	}

	/** @return how the states are occupied */
	public Occupations getOccupations() {
		return m_occupations;
	}

	/** @param v how the states are occupied */
	public void setOccupations(Occupations v) {
		m_occupations = v;
	}

	/** @return the kind of smearing */
	public Smearing getSmearing() {
		return m_smearing;
	}

	/** @param v the kind of smearing */
	public void setSmearing(Smearing v) {
		m_smearing = v;
	}

	/** @return the smearing width (Ry) */
	public double getDegauss() {
		return m_degauss;
	}

	/** @param v the smearing width (Ry) */
	public void setDegauss(double v) {
		m_degauss = v;
	}

	/** @return true for a spin-polarized calculation */
	public boolean isSpinPolarized() {
		return m_spinPolarized;
	}

	/** @param v true for a spin-polarized calculation */
	public void setSpinPolarized(boolean v) {
		m_spinPolarized = v;
	}

	/** @return true when symmetry is not used */
	public boolean isNosym() {
		return m_nosym;
	}

	/** @param v true when symmetry is not used */
	public void setNosym(boolean v) {
		m_nosym = v;
	}

	/** @return the convergence threshold of self-consistency (Ry) */
	public double getConvergenceThreshold() {
		return m_convergenceThreshold;
	}

	/** @param v the convergence threshold of self-consistency (Ry) */
	public void setConvergenceThreshold(double v) {
		m_convergenceThreshold = v;
	}

	/** @return the largest number of self-consistency iterations */
	public int getElectronMaxstep() {
		return m_electronMaxstep;
	}

	/** @param v the largest number of self-consistency iterations */
	public void setElectronMaxstep(int v) {
		m_electronMaxstep = v;
	}

	/** @return how the charge density is mixed */
	public MixingMode getMixingMode() {
		return m_mixingMode;
	}

	/** @param v how the charge density is mixed */
	public void setMixingMode(MixingMode v) {
		m_mixingMode = v;
	}

	/** @return the mixing factor of self-consistency */
	public double getMixingBeta() {
		return m_mixingBeta;
	}

	/** @param v the mixing factor of self-consistency */
	public void setMixingBeta(double v) {
		m_mixingBeta = v;
	}

	/** @return the number of iterations used in the mixing */
	public int getMixingNdim() {
		return m_mixingNdim;
	}

	/** @param v the number of iterations used in the mixing */
	public void setMixingNdim(int v) {
		m_mixingNdim = v;
	}

	/** @return the iterations with fixed Hubbard occupations */
	public int getMixingFixedNS() {
		return m_mixingFixedNS;
	}

	/** @param v the iterations with fixed Hubbard occupations */
	public void setMixingFixedNS(int v) {
		m_mixingFixedNS = v;
	}

	/** @return the diagonalization method */
	public DiagonalizationMethod getDiagonalizationMethod() {
		return m_diagonalizationMethod;
	}

	/** @param v the diagonalization method */
	public void setDiagonalizationMethod(DiagonalizationMethod v) {
		m_diagonalizationMethod = v;
	}

	/** @return the dynamics of the ions */
	public IonDynamics getIonDynamics() {
		return m_ionDynamics;
	}

	/** @param v the dynamics of the ions */
	public void setIonDynamics(IonDynamics v) {
		m_ionDynamics = v;
	}

	/** @return the control of the ionic temperature */
	public IonTemperature getIonTemperature() {
		return m_ionTemperature;
	}

	/** @param v the control of the ionic temperature */
	public void setIonTemperature(IonTemperature v) {
		m_ionTemperature = v;
	}

	/** @return the target ionic temperature (K) */
	public double getTempw() {
		return m_tempw;
	}

	/** @param v the target ionic temperature (K) */
	public void setTempw(double v) {
		m_tempw = v;
	}

	/** @return the tolerance of the temperature rescaling (K) */
	public double getTolp() {
		return m_tolp;
	}

	/** @param v the tolerance of the temperature rescaling (K) */
	public void setTolp(double v) {
		m_tolp = v;
	}

	/** @return the temperature change factor or step of the thermostat */
	public double getDeltaT() {
		return m_deltaT;
	}

	/** @param v the temperature change factor or step of the thermostat */
	public void setDeltaT(double v) {
		m_deltaT = v;
	}

	/** @return the step interval of the thermostat */
	public int getNraise() {
		return m_nraise;
	}

	/** @param v the step interval of the thermostat */
	public void setNraise(int v) {
		m_nraise = v;
	}

	/** @return how the charge density is extrapolated */
	public PotentialExtrapolation getPotentialExtrapolation() {
		return m_potentialExtrapolation;
	}

	/** @param v how the charge density is extrapolated */
	public void setPotentialExtrapolation(PotentialExtrapolation v) {
		m_potentialExtrapolation = v;
	}

	/** @return how the wavefunctions are extrapolated */
	public WavefunctionsExtrapolation getWavefunctionsExtrapolation() {
		return m_wavefunctionsExtrapolation;
	}

	/** @param v how the wavefunctions are extrapolated */
	public void setWavefunctionsExtrapolation(WavefunctionsExtrapolation v) {
		m_wavefunctionsExtrapolation = v;
	}

	/** @return the dynamics of the cell */
	public CellDynamics getCellDynamics() {
		return m_cellDynamics;
	}

	/** @param v the dynamics of the cell */
	public void setCellDynamics(CellDynamics v) {
		m_cellDynamics = v;
	}

	/** @return which cell parameters may change */
	public CellDoFree getCellDoFree() {
		return m_cellDoFree;
	}

	/** @param v which cell parameters may change */
	public void setCellDoFree(CellDoFree v) {
		m_cellDoFree = v;
	}

	/** @return the target pressure (kbar) */
	public double getPress() {
		return m_press;
	}

	/** @param v the target pressure (kbar) */
	public void setPress(double v) {
		m_press = v;
	}

	/** @return true when the k-points are given manually (false: grid or path) */
	public boolean isSetKpointsManually() {
		return m_setKpointsManually;
	}

	/** @param v true when the k-points are given manually (false: grid or path) */
	public void setSetKpointsManually(boolean v) {
		m_setKpointsManually = v;
	}

	/** @return the units of manual k-points */
	public KpointsUnit getKpointsUnit() {
		return m_kpointsUnit;
	}

	/** @param v the units of manual k-points */
	public void setKpointsUnit(KpointsUnit v) {
		m_kpointsUnit = v;
	}

	/** @return the Bravais lattice the user chose for the k-path, or null */
	public QEBravaisLattice getManualBravaisLattice() {
		return m_manualBravaisLattice;
	}

	/** @param v the Bravais lattice the user chose for the k-path, or null */
	public void setManualBravaisLattice(QEBravaisLattice v) {
		m_manualBravaisLattice = v;
	}

	/** @return the number of images of the path */
	public int getNum_images() {
		return m_num_images;
	}

	/** @param v the number of images of the path */
	public void setNum_images(int v) {
		m_num_images = v;
	}

	/** @return the largest number of path optimization steps */
	public int getNstepPath() {
		return m_nstepPath;
	}

	/** @param v the largest number of path optimization steps */
	public void setNstepPath(int v) {
		m_nstepPath = v;
	}

	/** @return the convergence threshold of the path (eV/A) */
	public double getPathThr() {
		return m_pathThr;
	}

	/** @param v the convergence threshold of the path (eV/A) */
	public void setPathThr(double v) {
		m_pathThr = v;
	}

	/** @return the optimization scheme of the path */
	public OptScheme getOptScheme() {
		return m_optScheme;
	}

	/** @param v the optimization scheme of the path */
	public void setOptScheme(OptScheme v) {
		m_optScheme = v;
	}

	/** @return the optimization step length of the path (ds) */
	public double getOptStepLength() {
		return m_optStepLength;
	}

	/** @param v the optimization step length of the path (ds) */
	public void setOptStepLength(double v) {
		m_optStepLength = v;
	}

	/** @return the climbing-image scheme */
	public ClimbingImageScheme getCiScheme() {
		return m_ciScheme;
	}

	/** @param v the climbing-image scheme */
	public void setCiScheme(ClimbingImageScheme v) {
		m_ciScheme = v;
	}

	/** @return the smallest elastic constant of the path (k_min) */
	public double getkMin() {
		return m_kMin;
	}

	/** @param v the smallest elastic constant of the path (k_min) */
	public void setkMin(double v) {
		m_kMin = v;
	}

	/** @return the largest elastic constant of the path (k_max) */
	public double getkMax() {
		return m_kMax;
	}

	/** @param v the largest elastic constant of the path (k_max) */
	public void setkMax(double v) {
		m_kMax = v;
	}

	/** @return true when the first and last images are optimized too */
	public boolean isFirstLastOpt() {
		return m_firstLastOpt;
	}

	/** @param v true when the first and last images are optimized too */
	public void setFirstLastOpt(boolean v) {
		m_firstLastOpt = v;
	}

	/** @return the broadening of the dielectric function */
	public EpsilonSmeartype getEpsilonSmeartype() {
		return m_epsilonSmeartype;
	}

	/** @param v the broadening of the dielectric function */
	public void setEpsilonSmeartype(EpsilonSmeartype v) {
		m_epsilonSmeartype = v;
	}

	/** @return the broadening of interband transitions (eV) */
	public double getEpsilonIntersmear() {
		return m_epsilonIntersmear;
	}

	/** @param v the broadening of interband transitions (eV) */
	public void setEpsilonIntersmear(double v) {
		m_epsilonIntersmear = v;
	}

	/** @return the broadening of the Drude (intraband) term (eV) */
	public double getEpsilonIntrasmear() {
		return m_epsilonIntrasmear;
	}

	/** @param v the broadening of the Drude (intraband) term (eV) */
	public void setEpsilonIntrasmear(double v) {
		m_epsilonIntrasmear = v;
	}

	/** @return the lowest frequency (eV) */
	public double getEpsilonWMin() {
		return m_epsilonWMin;
	}

	/** @param v the lowest frequency (eV) */
	public void setEpsilonWMin(double v) {
		m_epsilonWMin = v;
	}

	/** @return the highest frequency (eV) */
	public double getEpsilonWMax() {
		return m_epsilonWMax;
	}

	/** @param v the highest frequency (eV) */
	public void setEpsilonWMax(double v) {
		m_epsilonWMax = v;
	}

	/** @return the number of frequencies */
	public int getEpsilonNW() {
		return m_epsilonNW;
	}

	/** @param v the number of frequencies */
	public void setEpsilonNW(int v) {
		m_epsilonNW = v;
	}

	/** @return the imaginary shift of the frequencies (eV) */
	public double getEpsilonImgShift() {
		return m_epsilonImgShift;
	}

	/** @param v the imaginary shift of the frequencies (eV) */
	public void setEpsilonImgShift(double v) {
		m_epsilonImgShift = v;
	}

	/** @return a deep copy */
	@Override
	public QESettings clone() {
		try {
			QESettings c = (QESettings) super.clone();
			c.m_cp = m_cp.clone();
			KpointsAutomatic a = new KpointsAutomatic();
			a.nk1 = m_autoKpoints.nk1;
			a.nk2 = m_autoKpoints.nk2;
			a.nk3 = m_autoKpoints.nk3;
			a.sk1 = m_autoKpoints.sk1;
			a.sk2 = m_autoKpoints.sk2;
			a.sk3 = m_autoKpoints.sk3;
			c.m_autoKpoints = a;
			c.m_manualKpoints = new ArrayList<>();
			for (KpointsManually k : m_manualKpoints) {
				KpointsManually n = new KpointsManually();
				n.xk_x = k.xk_x;
				n.xk_y = k.xk_y;
				n.xk_z = k.xk_z;
				n.wk = k.wk;
				c.m_manualKpoints.add(n);
			}
			return c;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return "QESettings[" + m_calcType + ", ecutwfc=" + m_ecutwfc + ", k=" + (m_setKpointsManually ? m_manualKpoints.size() + " manual"
				: m_kPath != null ? m_kPath.toString() : m_autoKpoints.toString()) + ", control+" + Arrays.toString(m_additionalKeysControlNameList) + "]";
	}
}
