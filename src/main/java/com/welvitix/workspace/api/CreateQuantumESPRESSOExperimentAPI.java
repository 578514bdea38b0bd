package com.welvitix.workspace.api;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.qeif.CreateQEInputUtil;
import com.commonplatform.dataio.qeif.QECalcStatus;
import com.commonplatform.dataio.qeif.QEOutputUtil;
import com.welvitix.KnownProcedures;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.QEAtomicData;
import com.welvitix.chemicalsample.QECPSettings;
import com.welvitix.chemicalsample.QEMultiSettings;
import com.welvitix.chemicalsample.QESettings;
import com.welvitix.chemicalsample.bz.BrillouinZonePath;
import com.welvitix.chemicalsample.bz.HighSymmetryPoint;
import com.welvitix.chemicalsample.qe.QEBravaisLattice;
import com.welvitix.chemicalsample.qe.QEBrillouinZone;
import com.welvitix.chemicalsample.qe.QEKPathFactory;
import com.welvitix.chemicalsample.qe.QEPointLabelType;
import com.welvitix.chemicalsample.qe.QEPointLabels;
import com.welvitix.install.License;
import com.welvitix.install.PluginLicense;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.workspace.dialog.QuantumESPRESSOProcedure;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.DocumentException;

/**
 * Example usage of the API to create Quantum Espresso experiments.
 *
 */
public class CreateQuantumESPRESSOExperimentAPI
{
	/**
	 * Groups atoms in the sample to work with Quantum Espresso.
	 * 
	 * @param samplePath
	 * @throws IOException
	 */
	public static void ensureAtomsGrouped(String samplePath) throws IOException
	{
		ChemicalSample cs = MoleculeIO.createChemicalSample(samplePath);
		Groupper groupper = new Groupper(cs);
		// Grouping changes only the in-memory sample; the file is rewritten only when grouping
		// actually changed something, so an already grouped sample stays untouched on disk.
		groupper.groupAtoms();
		if (groupper.isCSModified()) // If the CS was not grouped, save the sample to ensure it is grouped
		{
			System.out.println(String.format("Sample %s is not grouped! Saving a grouped sample into a workdir.", samplePath));
			MoleculeIO.save(cs);	// Saving into a workdir
		}
	}
	
	/**
	 * Setups pseudo potentials for all atoms in the sample.
	 * 
	 * @param sampleFile
	 * @throws IOException
	 */
	public static void setupPotentials(String sampleFile, String potentialsDir) throws IOException
	{
		ChemicalSample cs = MoleculeIO.createChemicalSample(sampleFile);
		
		QEAtomicData atomicData = new QEAtomicData();
		// Coordinates are extracted first so the atomic data knows which elements need a potential
		// before the directory map is applied.
		CreateQEInputUtil.extractAtomicCoordinates(cs, atomicData);
		Map<String, Vector<String>> pp = QEAtomicData.getPseudoPotentials(new File(potentialsDir));
		atomicData.assignPotential(pp);
		QEAtomicData.PotentialStatus assignStatus = atomicData.getPotentialStatus();
		// Any status other than ALL_ASSIGNED aborts before saving, so the sample file only ever
		// receives a complete assignment.
		if (assignStatus != QEAtomicData.PotentialStatus.ALL_ASSIGNED)
			throw new IOException(String.format("Automatic potential assignement failed: %s", assignStatus.name()));

		// Save the sample with the populated atomic data
		CreateQEInputUtil.saveAtomicData(atomicData, new File(sampleFile));
	}
	
	/**
	 * Sets some PWSCF control namelist entries.
	 * 
	 * @param calcTypeSettings
	 * @param etot_conv_thr
	 * @param forc_conv_thr
	 * @param nstep
	 * @param dt
	 * @param additionalKeys
	 */
	public static void customizePWControlNamelist(QESettings calcTypeSettings, Double etot_conv_thr, Double forc_conv_thr, Number nstep, Double dt, String... additionalKeys)
	{
		// Each argument that is null leaves the existing value in the settings untouched, and an
		// empty additionalKeys leaves the extra control keys as they were.
		if (etot_conv_thr != null)
			calcTypeSettings.setTotalEnergyThreshold(etot_conv_thr);
		if (forc_conv_thr != null)
			calcTypeSettings.setForceThreshold(forc_conv_thr);
		if (nstep != null)
			calcTypeSettings.setNstep(nstep.intValue());
		if (dt != null)
			calcTypeSettings.setTimeStep(dt);
		if (additionalKeys.length > 0)
			calcTypeSettings.setAdditionalKeysControlNameList(additionalKeys);
	}
	
	/**
	 * Sets some CP control namelist entries.
	 * 
	 * @param calcTypeSettings
	 * @param restartMode
	 * @param etot_conv_thr
	 * @param forc_conv_thr
	 * @param ekin_conv_thr
	 * @param nstep
	 * @param dt
	 * @param additionalKeys
	 */
	public static void customizeCPControlNamelist(QESettings calcTypeSettings, QECPSettings.RestartMode restartMode, Double etot_conv_thr, Double forc_conv_thr, Double ekin_conv_thr,
			Number nstep, Double dt, String... additionalKeys)
	{
		// In the CP variant, restart mode, ekin_conv_thr and dt go to getCP(). Energy and force
		// thresholds and nstep go to the shared settings, as in the PW variant.
		if (restartMode != null)
			calcTypeSettings.getCP().setRestartMode(restartMode);
		if (etot_conv_thr != null)
			calcTypeSettings.setTotalEnergyThreshold(etot_conv_thr);
		if (forc_conv_thr != null)
			calcTypeSettings.setForceThreshold(forc_conv_thr);
		if (ekin_conv_thr != null)
			calcTypeSettings.getCP().setEkinConvThr(ekin_conv_thr);
		if (nstep != null)
			calcTypeSettings.setNstep(nstep.intValue());
		if (dt != null)
			calcTypeSettings.getCP().setTimeStep(dt);
		if (additionalKeys.length > 0)
			calcTypeSettings.setAdditionalKeysControlNameList(additionalKeys);
	}
	
	/**
	 * Sets some &SYSTEM namelist keys
	 * 
	 * @param calcTypeSettings
	 * @param calcType - the calculation for which settings are set
	 * @param ecutwfc
	 * @param ecutrho
	 * @param tot_charge
	 * @param occMethod
	 * @param spinPolarized
	 * @param nosym
	 * @param additionalKeys
	 */
	public static void customizeSystemNamelist(QESettings calcTypeSettings, KnownProcedures.QECalcType calcType, Double ecutwfc, Double ecutrho, Double tot_charge, OccupationMethod occMethod,
			Boolean spinPolarized, Boolean nosym, String... additionalKeys)
	{
		if (ecutwfc != null)
			calcTypeSettings.setEcutwfc(ecutwfc);
		if (ecutrho != null)
			calcTypeSettings.setEcutrho(ecutrho);
		if (tot_charge != null)
			calcTypeSettings.setTotalCharge(tot_charge);
		if (occMethod != null)
		{
			calcTypeSettings.setOccupations(occMethod.method);
			// Smearing and degauss are applied only for SMEARING, the only mode whose constructor
			// sets them.
			if (occMethod.method == QESettings.Occupations.SMEARING)
			{
				calcTypeSettings.setSmearing(occMethod.smearing);
				calcTypeSettings.setDegauss(occMethod.degauss);
			}
		}
		if (spinPolarized != null)
			calcTypeSettings.setSpinPolarized(spinPolarized);
		// For CP calc types nosym is silently ignored, even when given.
		if (nosym != null && !calcType.isCP())	// CP does not use nosym
			calcTypeSettings.setNosym(nosym);
		if (additionalKeys.length > 0)
			calcTypeSettings.setAdditionalKeysSystemNameList(additionalKeys);
	}
	
	/**
	 * Adjust kpoints sampling for PH, SCF, NSCF and DOS calculations.
	 * 
	 * @param calcTypeSettings
	 * @param nk1
	 * @param nk2
	 * @param nk3
	 * @param sk1
	 * @param sk2
	 * @param sk3
	 */
	public static void customizeAutoKPointsForNonBandCalculations(QESettings calcTypeSettings, Number nk1, Number nk2, Number nk3, Number sk1, Number sk2, Number sk3)
	{
		// All six values are required, since each is unboxed with intValue(). For example, 4, 4,
		// 4, 0, 0, 0 gives a 4×4×4 grid with no offset.
		calcTypeSettings.getAutoKpoints().nk1 = nk1.intValue();
		calcTypeSettings.getAutoKpoints().nk2 = nk2.intValue();
		calcTypeSettings.getAutoKpoints().nk3 = nk3.intValue();
		calcTypeSettings.getAutoKpoints().sk1 = sk1.intValue();
		calcTypeSettings.getAutoKpoints().sk2 = sk2.intValue();
		calcTypeSettings.getAutoKpoints().sk3 = sk3.intValue();
	}
	
	/**
	 * Sets manual k-points sampling for band calculations.
	 * 
	 * @param calcTypeSettings
	 * @param unit
	 * @param kpoints
	 */
	public static void setManualKPointsForBandCalculations(QESettings calcTypeSettings, QESettings.KpointsUnit unit, ManualKpoint... kpoints)
	{
		// Manual mode and the count are set before the loop, which then writes into
		// getManualKpoint(i) for every index below kpoints.length. An empty array gives manual
		// mode with zero points. The unit is set after the points.
		calcTypeSettings.setSetKpointsManually(true);
		calcTypeSettings.setManualKpointsCount(kpoints.length);
		for (int i = 0; i < kpoints.length; i++)
		{
			calcTypeSettings.getManualKpoint(i).xk_x = kpoints[i].xk_x;
			calcTypeSettings.getManualKpoint(i).xk_y = kpoints[i].xk_y;
			calcTypeSettings.getManualKpoint(i).xk_z = kpoints[i].xk_z;
			calcTypeSettings.getManualKpoint(i).wk = kpoints[i].wk;
		}
		calcTypeSettings.setKpointsUnit(unit);
	}
	
	/**
	 * Generates a predefined crystal k-path for band calculations.
	 * This method is suitable for crystal samples, since it relies on the cells data.
	 * 
	 * @param calcTypeSettings
	 * @param manualKpath
	 * @param inputSamplePath
	 * @param pointsPerSegment
	 * @throws IOException
	 */
	public static void setKPathForBandCalculations(QESettings calcTypeSettings, String manualKpath, String inputSamplePath, Number pointsPerSegment) throws IOException
	{
		// The manual flag is cleared before any checks, so even when this method throws, the
		// settings are already out of manual k-point mode.
		calcTypeSettings.setSetKpointsManually(false);
		
		// If pointsPerSegment is null, 10 points per segment are used; otherwise it is truncated
		// to int.
		int pps = pointsPerSegment != null ? pointsPerSegment.intValue() : 10;
		
		// Load the sample
		ChemicalSample cs = MoleculeIO.createChemicalSample(inputSamplePath);
		// With no smart MDBox the method throws, pointing the caller to the overload that takes
		// the QEBravaisLattice directly.
		MDBox smartBox = MDBoxTools.getSmartMDBox(cs);
		if (smartBox != null)
		{
			QEBravaisLattice qeLattice = QEBravaisLattice.forMDBox(smartBox);
			if (qeLattice == null)
				throw new RuntimeException(String.format("Detection of (Quantum ESPRESSO) Bravais lattice failed for %s", inputSamplePath));

			// A null manualKpath asks the factory for the predefined path of this lattice, and the
			// factory returns null for unsupported cases. Otherwise the string is resolved against
			// the labelled points of the matching zone.
			if (manualKpath == null)
			{
				BrillouinZonePath path = QEKPathFactory.getPath(qeLattice, smartBox);
				if (path == null)
					throw new RuntimeException(String.format("Auto k-path for this case is not supported: %s", inputSamplePath));
				else
					calcTypeSettings.setKPath(path, pps);
			}
			else
			{
				HighSymmetryPoint[] kpointLabels = null;
				// get a Brillouin zone of matching parameter-freedom degree
				QEBrillouinZone bz = QEBrillouinZone.forBravaisLattice(qeLattice, smartBox);
				if (bz == null)
					throw new RuntimeException(String.format("%s is not supported in this context", qeLattice.toString()));
				kpointLabels = QEPointLabels.getAvailablePoints(bz, QEPointLabelType.SC, smartBox, qeLattice);
				// Points are keyed by their QE code, which is what the letters in manualKpath such
				// as "gG-X-A-Y-D" are matched against; if two points share a code, the later one
				// wins.
				HashMap<String, HighSymmetryPoint> pointMap = new HashMap<>();
				for (HighSymmetryPoint point : kpointLabels)
					pointMap.put(point.getQECode(), point);
				BrillouinZonePath path = new BrillouinZonePath(manualKpath, pointMap); 
				calcTypeSettings.setKPath(path, pps);
			}
		}
		else
			throw new RuntimeException(String.format("Sample %s does not contain enough symmetry information to generate a Brillouin zone path automatically."
					+ " You can provide QEBravaisLattice explicitly.", inputSamplePath));
	}

	/**
	 * Generates a predefined k path for band calculations. This method is suitable for crystal and functional samples.
	 * 
	 * @param calcTypeSettings
	 * @param qeLattice - (inportant) QE crystallographic lattice type to be used for automatic k-path generation
	 * @param manualKpath - if null the automatic kpath will be generated.
	 * @param inputSamplePath
	 * @param pointsPerSegment - if null, 10 points per k-point segment will be set.
	 * @throws IOException
	 */
	public static void setKPathForBandCalculations(QESettings calcTypeSettings, QEBravaisLattice qeLattice, String manualKpath, String inputSamplePath, Number pointsPerSegment) throws IOException
	{
		calcTypeSettings.setSetKpointsManually(false);
		
		int pps = pointsPerSegment != null ? pointsPerSegment.intValue() : 10;
		
		// Load the sample
		ChemicalSample cs = MoleculeIO.createChemicalSample(inputSamplePath);

		if (manualKpath == null)
		{
			// Unlike the cell-based overload, the box here is the sample's plain MDBox and the
			// lattice comes from the caller, so a sample without a smart box can still get a path.
			BrillouinZonePath path = QEKPathFactory.getPath(qeLattice, cs.getMDBox());
			if (path == null)
				throw new RuntimeException(String.format("Auto k-path for this case is not supported: %s", inputSamplePath));
			else
				calcTypeSettings.setKPath(path, pps);
		}
		else
		{
			HighSymmetryPoint[] kpointLabels = null;
			// get a Brillouin zone of matching parameter-freedom degree
			QEBrillouinZone bz = QEBrillouinZone.forBravaisLattice(qeLattice, cs.getMDBox());
			if (bz == null)
				throw new RuntimeException(String.format("%s is not supported in this context", qeLattice.toString()));
			kpointLabels = QEPointLabels.getAvailablePoints(bz, QEPointLabelType.SC, cs.getMDBox(), qeLattice);
			HashMap<String, HighSymmetryPoint> pointMap = new HashMap<>();
			for (HighSymmetryPoint point : kpointLabels)
				pointMap.put(point.getQECode(), point);
			BrillouinZonePath path = new BrillouinZonePath(manualKpath, pointMap); 
			calcTypeSettings.setKPath(path, pps);
		}
	}
	
	/**
	 * Sets some &ELECTRONS namelist keys
	 * 
	 * @param calcTypeSettings
	 * @param electron_maxstep
	 * @param conv_thr
	 * @param mixing_mode
	 * @param diagonalization
	 * @param additionalKeys
	 */
	public static void customizePWElectronsNamelist(QESettings calcTypeSettings, Number electron_maxstep, Double conv_thr, MixingMode mixing_mode, QESettings.DiagonalizationMethod diagonalization, String... additionalKeys)
	{
		if (electron_maxstep != null)
			calcTypeSettings.setElectronMaxstep(electron_maxstep.intValue());
		if (conv_thr != null)
			calcTypeSettings.setConvergenceThreshold(conv_thr);
		if (mixing_mode != null)
		{
			calcTypeSettings.setMixingMode(mixing_mode.mixing_mode);
			// Each optional mixing value is applied only when set; the mixing mode itself is
			// always applied once a MixingMode is given.
			if (mixing_mode.mixing_beta != null)
				calcTypeSettings.setMixingBeta(mixing_mode.mixing_beta);
			if (mixing_mode.mixing_ndim != null)
				calcTypeSettings.setMixingNdim(mixing_mode.mixing_ndim.intValue());
			if (mixing_mode.mixing_fixed_ns != null)
				calcTypeSettings.setMixingFixedNS(mixing_mode.mixing_fixed_ns.intValue());
		}
		if (diagonalization != null)
			calcTypeSettings.setDiagonalizationMethod(diagonalization);
		if (additionalKeys.length > 0)
			calcTypeSettings.setAdditionalKeysElectronsNameList(additionalKeys);
	}
	
	/**
	 * Sets some &ELECTRONS namelist keys
	 * 
	 * @param calcTypeSettings
	 * @param conv_thr
	 * @param electronDynamics
	 * @param electronVelocities
	 * @param additionalKeys
	 */
	public static void customizeCPElectronsNamelist(QESettings calcTypeSettings, Double conv_thr, CPElectronDynamicsParametrized electronDynamics, QECPSettings.ElectronVelocities electronVelocities, String... additionalKeys)
	{
		if (conv_thr != null)
			calcTypeSettings.setConvergenceThreshold(conv_thr);
		if (electronDynamics != null)
		{
			calcTypeSettings.getCP().setElectronDynamics(electronDynamics.electronDynamics);
			// Damping is written only for DAMP, which matches the constructor pairing in
			// CPElectronDynamicsParametrized.
			if (electronDynamics.electronDynamics == QECPSettings.ElectronDynamics.DAMP)
				calcTypeSettings.getCP().setElectronDamping(electronDynamics.electronDamping);
		}
		if (electronVelocities != null)
			calcTypeSettings.getCP().setElectronVelocities(electronVelocities);
		if (additionalKeys.length > 0)
			calcTypeSettings.setAdditionalKeysElectronsNameList(additionalKeys);
	}	
	
	/**
	 * Sets some &IONS namelist entries
	 * 
	 * @param calcTypeSettings
	 * @param calcType
	 * @param ionDynamics
	 * @param ionTempParam
	 * @param potExtrapolation
	 * @param wfcExtrapolation
	 * @param additionalKeys
	 */
	public static void customizePWIonsNamelist(QESettings calcTypeSettings, KnownProcedures.QECalcType calcType, QESettings.IonDynamics ionDynamics, PWIonTemperatureParametrized ionTempParam,
			QESettings.PotentialExtrapolation potExtrapolation, QESettings.WavefunctionsExtrapolation wfcExtrapolation, String... additionalKeys)
	{
		if (ionDynamics != null)
		{
			// An ion dynamics value that is not valid for calcType is rejected before anything in
			// this call is changed.
			if (ionDynamics.isValidFor(calcType))
				calcTypeSettings.setIonDynamics(ionDynamics);
			else
				throw new IllegalArgumentException(String.format("%s is not intended for %s, see QE documentation", ionDynamics.toString(), calcType.toString()));
		}
		// The checks run in order, so a rejected ionTempParam throws after an ion dynamics value
		// from this same call has already been set, and the settings are left partly updated.
		if (ionTempParam != null)
		{
			// Tempw, tolp, delta_t and nraise are applied only once the temperature mode passes
			// the check, and each one only when it is non-null.
			if (ionTempParam.ionTemperature.isValidFor(calcType))
			{
				calcTypeSettings.setIonTemperature(ionTempParam.ionTemperature);
				if (ionTempParam.tempw != null)
					calcTypeSettings.setTempw(ionTempParam.tempw);
				if (ionTempParam.tolp != null)
					calcTypeSettings.setTolp(ionTempParam.tolp);
				if (ionTempParam.delta_t != null)
					calcTypeSettings.setDeltaT(ionTempParam.delta_t);
				if (ionTempParam.nraise != null)
					calcTypeSettings.setNraise(ionTempParam.nraise.intValue());
			}
			else
				throw new IllegalArgumentException(String.format("%s is not intended for %s, see QE documentation", ionTempParam.ionTemperature.toString(), calcType.toString()));
		}
		if (potExtrapolation != null)
			calcTypeSettings.setPotentialExtrapolation(potExtrapolation);
		if (wfcExtrapolation != null)
			calcTypeSettings.setWavefunctionsExtrapolation(wfcExtrapolation);
		if (additionalKeys.length > 0)
			calcTypeSettings.setAdditionalKeysIonsNameList(additionalKeys);
	}
	
	/**
	 * Sets some &IONS namelist entries
	 * 
	 * @param calcTypeSettings
	 * @param ionDynParam
	 * @param ionVelocities
	 * @param ionTempParam
	 * @param forcedIonicMass
	 * @param randomizeAmplitude
	 * @param additionalKeys
	 */
	public static void customizeCPIonsNamelist(QESettings calcTypeSettings, CPIonDynamicsParametrized ionDynParam, QECPSettings.IonVelocities ionVelocities,
			CPIonTemperatureParametrized ionTempParam, Double forcedIonicMass, Double randomizeAmplitude, String... additionalKeys)
	{
		if (ionDynParam != null)
		{
			calcTypeSettings.getCP().setIonDynamics(ionDynParam.ionDynamics);
			if (ionDynParam.ionDynamics == QECPSettings.IonDynamics.DAMP)
				calcTypeSettings.getCP().setIonDamping(ionDynParam.ionDamping);
		}
		if (ionVelocities != null)
			calcTypeSettings.getCP().setIonVelocities(ionVelocities);
		if (ionTempParam != null)
		{
			// The CP ion temperature mode goes to getCP(), but tempw and tolp use the shared
			// QESettings setters, the same ones the PW variant uses.
			calcTypeSettings.getCP().setIonTemperature(ionTempParam.ionTemperature);
			if (ionTempParam.tempw != null)
				calcTypeSettings.setTempw(ionTempParam.tempw);
			if (ionTempParam.tolp != null)
				calcTypeSettings.setTolp(ionTempParam.tolp);
		}
		if (forcedIonicMass != null)
			calcTypeSettings.getCP().setForcedIonicMass(forcedIonicMass);
		if (randomizeAmplitude != null)
			calcTypeSettings.getCP().setRandomizeAmplitude(randomizeAmplitude);
		if (additionalKeys.length > 0)
			calcTypeSettings.setAdditionalKeysIonsNameList(additionalKeys);
	}
	
	/**
	 * Sets some &CELL namelist entries
	 * 
	 * @param calcTypeSettings
	 * @param calcType
	 * @param cellDynamics
	 * @param cellDoFree
	 * @param press
	 * @param additionalKeys
	 */
	public static void customizePWCellNamelist(QESettings calcTypeSettings, KnownProcedures.QECalcType calcType, QESettings.CellDynamics cellDynamics, QESettings.CellDoFree cellDoFree, Double press, String... additionalKeys)
	{
		if (cellDynamics != null)
		{
			// The cell dynamics value must be valid for calcType; cellDoFree and press are applied
			// without that check.
			if (cellDynamics.isValidFor(calcType))
				calcTypeSettings.setCellDynamics(cellDynamics);
			else
				throw new IllegalArgumentException(String.format("%s is not intended for %s, see QE documentation", cellDynamics.toString(), calcType.toString()));
		}
		if (cellDoFree != null)
			calcTypeSettings.setCellDoFree(cellDoFree);
		if (press != null)
			calcTypeSettings.setPress(press);
		if (additionalKeys.length > 0)
			calcTypeSettings.setAdditionalKeysCellNameList(additionalKeys);
	}
	
	/**
	 * Sets some &CELL namelist entries
	 * 
	 * @param calcTypeSettings
	 * @param cellDynamics
	 * @param cellVelocities
	 * @param cellTemperature
	 * @param press
	 * @param additionalKeys
	 */
	public static void customizeCPCellNamelist(QESettings calcTypeSettings, QECPSettings.CellDynamics cellDynamics, QECPSettings.CellVelocities cellVelocities,
			QECPSettings.CellTemperature cellTemperature, Double press, String... additionalKeys)
	{
		if (cellDynamics != null)
			calcTypeSettings.getCP().setCellDynamics(cellDynamics);
		if (cellVelocities != null)
			calcTypeSettings.getCP().setCellVelocities(cellVelocities);
		if (cellTemperature != null)
			calcTypeSettings.getCP().setCellTemperature(cellTemperature);
		if (press != null)
			calcTypeSettings.setPress(press);
		if (additionalKeys.length > 0)
			calcTypeSettings.setAdditionalKeysCellNameList(additionalKeys);
	}
	
	/**
	 * Null arguments leave the epsilon settings unchanged; nw is truncated to int.
	 */
	public static void customizeEpsilon(QESettings calcTypeSettings, QESettings.EpsilonSmeartype smeartype, Double intersmear, Double intrasmear,
			Double wmin, Double wmax, Number nw, Double shift)
	{
		if (smeartype != null)
			calcTypeSettings.setEpsilonSmeartype(smeartype);
		if (intersmear != null)
			calcTypeSettings.setEpsilonIntersmear(intersmear);
		if (intrasmear != null)
			calcTypeSettings.setEpsilonIntrasmear(intrasmear);
		if (wmin != null)
			calcTypeSettings.setEpsilonWMin(wmin);
		if (wmax != null)
			calcTypeSettings.setEpsilonWMax(wmax);
		if (nw != null)
			calcTypeSettings.setEpsilonNW(nw.intValue());
		if (shift != null)
			calcTypeSettings.setEpsilonImgShift(shift);
	}

	/**
	 * Null arguments leave the path settings unchanged; both counts are truncated to int.
	 */
	public static void customizePathNamelist(QESettings calcTypeSettings, Number num_of_images, Number nstep_path, Double path_thr, 
			QESettings.OptScheme opt_scheme, Double ds, QESettings.ClimbingImageScheme ci_scheme, Double k_min, Double k_max, Boolean first_last_opt)
	{
		if (num_of_images != null)
			calcTypeSettings.setNum_images(num_of_images.intValue());
		if (nstep_path != null)
			calcTypeSettings.setNstepPath(nstep_path.intValue());
		if (path_thr != null)
			calcTypeSettings.setPathThr(path_thr);
		if (opt_scheme != null)
			calcTypeSettings.setOptScheme(opt_scheme);
		if (ds != null)
			calcTypeSettings.setOptStepLength(ds);
		if (ci_scheme != null)
			calcTypeSettings.setCiScheme(ci_scheme);
		if (k_min != null)
			calcTypeSettings.setkMin(k_min);
		if (k_max != null)
			calcTypeSettings.setkMax(k_max);
		if (first_last_opt != null)
			calcTypeSettings.setFirstLastOpt(first_last_opt);
	}
	
	/**
	 * Examines if Quantum ESPRESSO self consistency procedure for Car-Parinello calculation achieved SCF convergence
	 * 
	 * @param inputFile
	 * @return
	 * @throws IOException 
	 */
	public static boolean isCPGSConvergenceAchieved(String inputFile) throws IOException
	{
		// The output file is derived from the input file with the CP_GS suffix and must already
		// exist.
		File outFile = Util.getAssociatedFile(new File(inputFile), KnownProcedures.QE.CP_GS.getOutSuffix());
		if (!outFile.exists())
			throw new IOException(String.format("Something went wrong, expected file %s does not exist.", outFile.getAbsolutePath()));
		QEOutputUtil.CPOutData outData = QEOutputUtil.readCPOutData(outFile);
		return outData.isConvergenceAchievedForSystemRelaxation();
	}
	
	/**
	 * Finds the first "STOP" line of the output, analyses its code.
	 * 
	 * @param inputFile
	 * @param calculation
	 * @return
	 * @throws IOException 
	 */
	public static QECalcStatus getPWOutputStop(String inputFile, KnownProcedures.QE calculation) throws IOException
	{
		File outFile = Util.getAssociatedFile(new File(inputFile), calculation.getOutSuffix());
		if (!outFile.exists())
			throw new IOException(String.format("Something went wrong, expected file %s does not exist.", outFile.getAbsolutePath()));
		QECalcStatus status = null;

		// The whole line must be "STOP", whitespace, then digits, with nothing before or after:
		// "STOP 1" matches, while " STOP 1" or "STOP 1 done" do not. Only the first matching line
		// is used, and a file with no such line gives null.
		Pattern stopPattern = Pattern.compile("^STOP\\s+(\\d+)$");
		try (BufferedReader br = new BufferedReader(new FileReader(outFile)))
		{
			String line = null;
			while ((line = br.readLine()) != null)
			{
				Matcher matcher = stopPattern.matcher(line);
				if (matcher.matches())
				{
					int exitCode = Integer.parseInt(matcher.group(1));
					status = QECalcStatus.forExitCode(exitCode);
					break;
				}
			}
		}
		return status;
	}
	
	/**
	 * Examines if Quantum ESPRESSO achieved SCF convergence
	 * 
	 * @param inputFile
	 * @return
	 * @throws IOException 
	 */
	public static boolean isPWConvergenceAchieved(String inputFile) throws IOException
	{
		QECalcStatus calcStatus = getPWOutputStop(inputFile, KnownProcedures.QE.RELAX);
		// A missing STOP line (null status) counts as converged, so only a STOP code that
		// QECalcStatus reports as a convergence error gives false. The output file is always found
		// through the RELAX suffix, whatever step produced it.
		return (calcStatus == null || !calcStatus.isConvergenceError());
	}
	
	/**
	 * User defined structure for the occupations options
	 *
	 */
	public static class OccupationMethod
	{
		private QESettings.Occupations method;
		private QESettings.Smearing smearing;
		private double degauss;
		
		public OccupationMethod(QESettings.Smearing smearing, double degauss)
		{
			// This is the only way to get SMEARING, so a smearing method and degauss are always
			// present with it.
			this.method = QESettings.Occupations.SMEARING;
			this.smearing = smearing;
			this.degauss = degauss;
		}
		
		public OccupationMethod(QESettings.Occupations method)
		{
			// SMEARING is refused here so it cannot be chosen without its parameters; for other
			// methods smearing and degauss stay unset.
			if (method == QESettings.Occupations.SMEARING)
				throw new RuntimeException("Use the other entry to specify SMEARING and its parameters.");
			else
				this.method = method;
		}
		
	}
	
	/**
	 * A non-static inner class, so instances need an enclosing instance, for example api.new
	 * ManualKpoint(0, 0, 0, 1). The outer class reads its private fields directly.
	 */
	public class ManualKpoint
	{
		private double xk_x, xk_y, xk_z, wk;

		public ManualKpoint(double xk_x, double xk_y, double xk_z, double wk)
		{
			this.xk_x = xk_x;
			this.xk_y = xk_y;
			this.xk_z = xk_z;
			this.wk = wk;
		}
		
	}
	
	/**
	 * These are the optional mixing settings; any of the last three left null is not applied.
	 */
	public static class MixingMode
	{
		private QESettings.MixingMode mixing_mode;
		private Double mixing_beta;
		private Number mixing_ndim;
		private Number mixing_fixed_ns;

		public MixingMode(QESettings.MixingMode mixing_mode, Double mixing_beta, Number mixing_ndim, Number mixing_fixed_ns)
		{
			this.mixing_mode = mixing_mode;
			this.mixing_beta = mixing_beta;
			this.mixing_ndim = mixing_ndim;
			this.mixing_fixed_ns = mixing_fixed_ns;
		}
		
	}
	
	/**
	 * Holds the PW ion temperature mode and its optional parameters; a null parameter is not
	 * applied.
	 */
	public static class PWIonTemperatureParametrized
	{
		private QESettings.IonTemperature ionTemperature;

		private Double tempw;
		private Double tolp;
		private Double delta_t;
		private Number nraise;

		public PWIonTemperatureParametrized(QESettings.IonTemperature ionTemperature, Double tempw, Double tolp, Double delta_t, Number nraise)
		{
			this.ionTemperature = ionTemperature;
			this.tempw = tempw;
			this.tolp = tolp;
			this.delta_t = delta_t;
			this.nraise = nraise;
		}
		
	}
	
	public static class CPIonTemperatureParametrized
	{
		private QECPSettings.IonTemperature ionTemperature;

		private Double tempw;
		private Double tolp;
		
		public CPIonTemperatureParametrized(QECPSettings.IonTemperature ionTemperature, Double tempw, Double tolp)
		{
			this.ionTemperature = ionTemperature;
			this.tempw = tempw;
			this.tolp = tolp;
		}
		
	}
	
	/**
	 * The two constructors split DAMP from the rest, so a damping value can only accompany DAMP.
	 */
	public static class CPIonDynamicsParametrized
	{
		private QECPSettings.IonDynamics ionDynamics;
		private Double ionDamping;
		
		public CPIonDynamicsParametrized(QECPSettings.IonDynamics ionDynamics, Double ionDamping)
		{
			if (ionDynamics == QECPSettings.IonDynamics.DAMP)
			{
				// The argument is only checked; DAMP is stored whatever identity the caller
				// passed.
				this.ionDynamics = QECPSettings.IonDynamics.DAMP;
				this.ionDamping = ionDamping;
			}
			else
				throw new IllegalArgumentException("This entry is applicable to 'ion_dynamics = damp' only");
		}
		
		public CPIonDynamicsParametrized(QECPSettings.IonDynamics ionDynamics)
		{
			if (ionDynamics != QECPSettings.IonDynamics.DAMP)
				this.ionDynamics = ionDynamics;
			else
				throw new IllegalArgumentException("This entry is not applicable to 'ion_dynamics = damp'");
		}
	}
	
	/**
	 * Same split as for ion dynamics: damping only goes with DAMP.
	 */
	public static class CPElectronDynamicsParametrized
	{
		private QECPSettings.ElectronDynamics electronDynamics;
		private Double electronDamping;
		
		public CPElectronDynamicsParametrized(QECPSettings.ElectronDynamics electronDynamics, Double electronDamping)
		{
			if (electronDynamics == QECPSettings.ElectronDynamics.DAMP)
			{
				this.electronDynamics = QECPSettings.ElectronDynamics.DAMP;
				this.electronDamping = electronDamping;
			}
			else
				throw new IllegalArgumentException("This entry is applicable to 'electron_dynamics = damp' only");
		}
		
		public CPElectronDynamicsParametrized(QECPSettings.ElectronDynamics electronDynamics)
		{
			if (electronDynamics != QECPSettings.ElectronDynamics.DAMP)
				this.electronDynamics = electronDynamics;
			else
				throw new IllegalArgumentException("This entry is not applicable to 'electron_dynamics = damp'");
		}
	}
	
	/**
	 * Called once per step of a multistep procedure, each time with a fresh QESettings for that
	 * step.
	 */
	public static interface CustomizeExperiment
	{
		/**
		 * Customizes the specified QESettings object: sets the input parameters according to the calculation type intended to it.
		 * 
		 * @param calcTypeSettings
		 * @param calcType
		 * @param inputSamplePath
		 * @throws IOException 
		 */
		public void customizeSettings(QESettings calcTypeSettings, KnownProcedures.QECalcType calcType, String inputSamplePath) throws IOException;
	}
	
	/**
	 * Main method, takes 5 files and directories as arguments: 
	 * 1. The license file
	 * 2. The silica MD sample
	 * 3. The silica crystal sample
	 * 4. The directory with potentials
	 * 5. The script working directory
	 * 
	 * @param argv
	 * @throws IOException
	 * @throws DocumentException
	 */
	public static void main(String[] argv) throws IOException, DocumentException, ClassNotFoundException
	{

		// Exactly the first five arguments are used; any extra ones are ignored.
		if (argv.length < 5)
		{
			System.err.println("There must be at least 4 files specified: license file, silica MD sample, silica crystal sample, potentials directory and a script working directory.");
			System.exit(1);
		}
		
		String licenseFile = argv[0];	// Specify path to the license file
		if (!new File(licenseFile).exists())
		{
			System.err.println(String.format("The specified license file does not exist: %s", licenseFile));
			System.exit(1);
		}
		String silicaMDFile = argv[1];	// Specify path to the silica MD sample
		if (!new File(silicaMDFile).exists())
		{
			System.err.println(String.format("Silica MD sample file %s does not exist.", silicaMDFile));
			System.exit(1);
		}
		String silicaCrystalFile = argv[2];	// Specify path to the silica crystal sample
		if (!new File(silicaCrystalFile).exists())
		{
			System.err.println(String.format("Silica crystal sample file %s does not exist.", silicaCrystalFile));
			System.exit(1);
		}
		String potentialsDirectory = argv[3];
		if (!new File(potentialsDirectory).exists())
		{
			System.err.println(String.format("Potentials directory %s does not exist.", potentialsDirectory));
			System.exit(1);
		}
		// The working directory to create the Quantum ESPRESSO experiments in
		String scriptWorkdir = argv[4];
		// A missing work directory is created. An existing one must be an empty directory, so
		// copies from earlier runs cannot be mixed in.
		if (!new File(scriptWorkdir).exists())
		{
			// If it does not exist, create it
			new File(scriptWorkdir).mkdirs();
		}
		else
		{
			// Otherwise ensure it is a directory
			if (!new File(scriptWorkdir).isDirectory())
			{
				System.err.println(String.format("Specified script working directory %s is not a directory.", scriptWorkdir));
				System.exit(1);
			}
			else
			{
				// If it is not empty, complain
				if (new File(scriptWorkdir).list().length > 0)
				{
					System.err.println(String.format("Specified script working directory %s is not empty.", scriptWorkdir));
					System.exit(1);
				}
			}
		}

		// Only the SCF and DOS steps are customized; any other step keeps its default settings.
		// The PW control values set etot_conv_thr 0.00015, forc_conv_thr 0.0015 and dt 30.0, and
		// the DOS step sets ecutwfc 40 and ecutrho 155.
		CustomizeExperiment basicDOSExperiment = new CustomizeExperiment()
		{
			@Override
			public void customizeSettings(QESettings calcTypeSettings, KnownProcedures.QECalcType calcType, String inputSamplePath) throws IOException
			{
				if (calcType == KnownProcedures.QECalcType.SCF)
				{
					// Customize &CONTROL namelist
					CreateQuantumESPRESSOExperimentAPI.customizePWControlNamelist(calcTypeSettings, 0.00015, 0.0015, null, 30.0);
					// Customize &SYSTEM namelist
					CreateQuantumESPRESSOExperimentAPI.customizeSystemNamelist(calcTypeSettings, calcType, null, null, null, null, null, null, "vdw_corr = 'none'");
				}
				else if (calcType == KnownProcedures.QECalcType.DOS)
				{
					// Customize &CONTROL namelist
					CreateQuantumESPRESSOExperimentAPI.customizePWControlNamelist(calcTypeSettings, 0.00015, 0.0015, null, 30.0);
					// Customize &SYSTEM namelist
					CreateQuantumESPRESSOExperimentAPI.customizeSystemNamelist(calcTypeSettings, calcType, 40., 155., null, null, null, null);
				}
			}
		};

		// The license and plugins are loaded before any experiment is created, since the
		// experiment step requests the QE_IF plugin license.
		License license = WorkspaceAPI.getLicense(licenseFile);
		WorkspaceAPI.loadPlugins(license);

		// A multistep QE experiment
		createExperiment(scriptWorkdir, KnownProcedures.MultiStepQE.SCF_DOS.getProcedureID(), basicDOSExperiment, potentialsDirectory, silicaMDFile);
		
		// A multistep QE experiment
		createExperiment(scriptWorkdir, KnownProcedures.MultiStepQE.SCF_BAND.getProcedureID(), new BANDExperiment(null), potentialsDirectory, silicaCrystalFile);

		// A multistep QE experiment
		createExperiment(scriptWorkdir, KnownProcedures.MultiStepQE.SCF_BAND.getProcedureID(), new BANDExperiment("gG-X-A-Y-D"), potentialsDirectory, silicaMDFile);

		// Clear the experiments
		CreateExperimentAPI.clearExperiments(scriptWorkdir);
	
		// Release the API  license token
		license.release();
		
	}

	/**
	 * Copies the samples into the working directory if needed and creates a multistep experiment with restarts.
	 * 
	 * @param scriptWorkdir
	 * @param procID
	 * @param customization
	 * @param potentialsDir
	 * @param originalSamplePaths
	 * @return
	 * @throws IOException
	 * @throws DocumentException 
	 * @throws ClassNotFoundException 
	 */
	public static String createExperiment(String scriptWorkdir, String procID, CustomizeExperiment customization, String potentialsDir, String... originalSamplePaths) throws IOException, DocumentException, ClassNotFoundException
	{
		String[] workdirSamplePaths = new String[originalSamplePaths.length];
		for (int i = 0; i < originalSamplePaths.length; i++)
		{
			File originalSample = new File(originalSamplePaths[i]);
			
			// File.equals compares path names as written, not canonical paths, so a relative and
			// an absolute spelling of the work directory differ here and the sample is copied.
			if (!new File(scriptWorkdir).equals(originalSample.getParentFile()))
				workdirSamplePaths[i] = CreateExperimentAPI.copySample(originalSamplePaths[i], scriptWorkdir);
			else
				workdirSamplePaths[i] = originalSamplePaths[i];
			
			// Grouping and potentials are written into the work-directory copy, never into the
			// original sample unless it already lives there.
			ensureAtomsGrouped(workdirSamplePaths[i]);
			setupPotentials(workdirSamplePaths[i], potentialsDir);
		}
		
		createRestartExperiment(procID, customization, potentialsDir, workdirSamplePaths);

		return workdirSamplePaths[0];
	}
	
	/**
	 * Creates a multistep experiment with restarts
	 * and a passed procID, over one or many samples, according to the QE plugin settings.
	 * 
	 * @param procID
	 * @param customization
	 * @param potentialsDir
	 * @param workdirSamplePaths
	 * @throws IOException
	 * @throws DocumentException
	 * @throws ClassNotFoundException
	 */
	public static void createRestartExperiment(String procID, CustomizeExperiment customization, String potentialsDir, String... workdirSamplePaths) throws IOException, DocumentException, ClassNotFoundException
	{
		// Every step is customized with the first sample path only, and the settings are saved
		// into that first sample; the other samples are passed only to the procedure.
		String workdirSamplePath = workdirSamplePaths[0];
		
		KnownProcedures.QECalcType[] steps = KnownProcedures.MultiStepQE.getSteps(procID);
		
		// The multi settings start from the first step, then each step gets its own settings
		// object.
		QEMultiSettings multiSettings = new QEMultiSettings(steps[0]);
		for (KnownProcedures.QECalcType step : steps)
		{
			QESettings stepSettings = new QESettings(step);
			customization.customizeSettings(stepSettings, step, workdirSamplePath);
			multiSettings.setSettings(step, stepSettings);
		}
		
		// The settings are saved before the experiment is created over the same sample paths.
		CreateQEInputUtil.saveSettings(multiSettings, new File(workdirSamplePath));
		
		createExperiment(procID, potentialsDir, workdirSamplePaths);
	}
	
	/**
	 * Creates an experiment with a passed procID,
	 * over one or many samples, according to the QE plugin settings.
	 * 
	 * @param procID
	 * @param potentialsDir
	 * @param inputSamplePaths
	 * @return
	 * @throws IOException
	 * @throws DocumentException
	 */
	private static CACheProcedure createExperiment(String procID, String potentialsDir, String... inputSamplePaths) throws IOException, DocumentException
	{
		PluginLicense.getInstance(License.Feature.QE_IF, false);
		
		ProcedureLibrary procLibrary = ProcedureLibrary.getCopy(0, true);
		IndexElement requestedProcedure = procLibrary.getIndexElement(procID);
		// An unknown procID throws here, before the potentials directory is set or a procedure is
		// built.
		if (requestedProcedure == null)
			throw new IOException(String.format("Failed to locate the requested procedure: %s", procID));
		
		ProcedureParams params = new ProcedureParams(inputSamplePaths, requestedProcedure, "localhost");
		// This is a static setter, so the directory is set for the class, not just for the
		// procedure built on the next line.
		QuantumESPRESSOProcedure.setPseudoPotentialDirectory(potentialsDir);
		CACheProcedure proc = new QuantumESPRESSOProcedure(params, true);
		// Store the experiment
		CreateExperimentAPI.storeExperiment(proc);
		
		return proc;
	}
	
	/**
	 * Prepares a single sample the same way createExperiment does, but writes the calculation
	 * input bundle instead of storing an experiment.
	 */
	public static void createInput(String scriptWorkdir, String procID, CustomizeExperiment customization, String potentialsDir, String originalSamplePath) throws IOException
	{
		String workdirSamplePath = null;
		File originalSample = new File(originalSamplePath);
		if (!new File(scriptWorkdir).equals(originalSample.getParentFile()))
			workdirSamplePath = CreateExperimentAPI.copySample(originalSamplePath, scriptWorkdir);
		else
			workdirSamplePath = originalSamplePath;
		
		ensureAtomsGrouped(workdirSamplePath);

		setupPotentials(workdirSamplePath, potentialsDir);
		
		KnownProcedures.QECalcType[] steps = KnownProcedures.MultiStepQE.getSteps(procID);
		
		QEMultiSettings multiSettings = new QEMultiSettings(steps[0]);
		for (KnownProcedures.QECalcType step : steps)
		{
			QESettings stepSettings = new QESettings(step);
			customization.customizeSettings(stepSettings, step, workdirSamplePath);
			multiSettings.setSettings(step, stepSettings);
		}

		CreateQEInputUtil.saveSettings(multiSettings, new File(workdirSamplePath));
		
		// Create input bundle for the calculation
		ArrayList<ChemicalSample> cs = new ArrayList<>();
		cs.add(MoleculeIO.createChemicalSample(workdirSamplePath));
		// The calc type for the bundle comes from procID, not from the steps customized above.
		KnownProcedures.QECalcType calcType = KnownProcedures.QECalcType.forProcID(procID);
		CreateQEInputUtil.createInput(cs, calcType, potentialsDir, true);
	}
	
	/**
	 * Customizer for BAND calculation on the sample from the SCF calculation.
	 * 
	 *
	 */
	private static class BANDExperiment implements CustomizeExperiment
	{
		/**
		 * A string of HSPs Quantum Espresso codes like "gG-X-A-Y-D". if null, automatic path will be used.
		 */
		private String manualKPath;
		
		private BANDExperiment(String manualKPath)
		{
			this.manualKPath = manualKPath;
		}
		
		@Override
		public void customizeSettings(QESettings calcTypeSettings, KnownProcedures.QECalcType calcType, String inputSamplePath) throws IOException
		{
			// Both the SCF and BAND steps get the same F_D smearing with degauss 0.01.
			OccupationMethod occMethod = new OccupationMethod(QESettings.Smearing.F_D, 0.01);
			if (calcType == KnownProcedures.QECalcType.SCF)
			{
				// Customize &SYSTEM namelist
				CreateQuantumESPRESSOExperimentAPI.customizeSystemNamelist(calcTypeSettings, calcType, null, null, null, occMethod, null, null);
			}
			else if (calcType == KnownProcedures.QECalcType.BAND)
			{
				// Customize &SYSTEM namelist
				CreateQuantumESPRESSOExperimentAPI.customizeSystemNamelist(calcTypeSettings, calcType, null, null, null, occMethod, null, null);
				// This uses the cell-based overload, so the sample must yield a smart MDBox, with
				// 10 points per segment.
				CreateQuantumESPRESSOExperimentAPI.setKPathForBandCalculations(calcTypeSettings, manualKPath, inputSamplePath, 10);
			}
		}
	}
	
}
