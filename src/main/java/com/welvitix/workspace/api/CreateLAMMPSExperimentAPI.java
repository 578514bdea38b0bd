package com.welvitix.workspace.api;

import com.commonplatform.dataio.LAMMPSExternalPotentialsLibrary;
import com.commonplatform.dataio.LAMMPSPotentialResources;
import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.CACheFileType;
import com.welvitix.KnownProcedures;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LAMMPSConditions;
import com.welvitix.chemicalsample.LAMMPSPotential;
import com.welvitix.install.KnownEngines;
import com.welvitix.install.License;
import com.welvitix.install.PluginLicense;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.workspace.dialog.LAMMPSProcedure;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentException;

/**
 * The API for creating LAMMPS experiments.
 *
 */
public class CreateLAMMPSExperimentAPI {

    /**
     * Pre-processes a given ChemicalSample by assigning the corresponding LAMMPS potential.
     * This is a necessary pre-requisite for running any LAMMPS procedure (MD, optimization, etc)
     *
     * @param cs the ChemicalSample to which the potential will be assigned
     * @param type the type of the LAMMPS potential
     * @param name the name of the LAMMPS potential
     * @param generateIntramolecularInteractions flag to indicate whether or not the
     * intramolecular interactions (angle, dihedral, etc) are generated and used in the
     * simulation (with the force field indicated by the 'name' parameter).
     * @return the LAMMPS potential file that can be used to run the LAMMPS simulation
     * @throws IOException when there is a problem reading or writing data to a potential file
     */
    public static File assignPotential(ChemicalSample cs, LAMMPSPotential.Type type, String name,
                                       boolean generateIntramolecularInteractions) throws IOException {
        List<String> errorLog = new ArrayList<>();
        LAMMPSPotential potential = null;
        if (type == LAMMPSPotential.Type.INTERNAL_LAMMPS) {
            File lammpsFolder = KnownEngines.LAMMPS.getPluginFolder();
            File potentialsFolder = new File(lammpsFolder, "Potentials");
            File lammpsPotentialsCSV = new File(potentialsFolder, "pot_type.csv");
            Vector<String> knownLAMMPSInternalPotentials = LAMMPSPotentialResources.getLAMMPSPotentials(lammpsPotentialsCSV);
            if (knownLAMMPSInternalPotentials.contains(name)) {
                potential = new LAMMPSPotential(name, generateIntramolecularInteractions);
            } else {
                errorLog.add(String.format("pot_type.csv does not contain %s, WELVITIX API does not know how it should be used.", name));
            }
        } else if (type == LAMMPSPotential.Type.INTERNAL_WELVITIX) {
            File lammpsFolder = KnownEngines.LAMMPS.getPluginFolder();
            File potentialsFolder = new File(lammpsFolder, "Potentials");
            Vector<LAMMPSPotentialResources.PotentialFolder> welvitixPotentialFolders = LAMMPSPotentialResources.getWELVITIXPotentials(potentialsFolder);
            // There is no break here, so if several folders share the name, the last match wins.
            // Names must match exactly, including case.
            for (LAMMPSPotentialResources.PotentialFolder candidate : welvitixPotentialFolders) {
                if (candidate.getName().equals(name)) {
                    potential = new LAMMPSPotential(candidate, generateIntramolecularInteractions);
                }
            }
            if (potential == null) {
                errorLog.add(String.format("Cannot locate %s among available WELVITIX potentials.", name));
            }
        } else if (type == LAMMPSPotential.Type.EXTERNAL) {
            LAMMPSExternalPotentialsLibrary externalPotentialsLibrary = LAMMPSExternalPotentialsLibrary.getInstance();
            for (LAMMPSPotential candidate : externalPotentialsLibrary.getPotentials()) {
                if (candidate.getExternalPotential().getName().equals(name)) {
                    // The library's own instance is the one serialized.
                    // generateIntramolecularInteractions is not applied on this branch.
                    potential = candidate;
                }
            }
            if (potential == null) {
                errorLog.add(String.format("Cannot locate %s among available external potentials.", name));
            }
        } else {
            // Any other type is reported rather than thrown, so the caller only sees a null
            // return.
            errorLog.add(String.format("%s potential type is not supported.", type.toString()));
        }

        File potentialFile = null;
        if (potential != null) {
            File sampleFile = new File(cs.getPath());
            // The potential file sits next to the sample and its path is derived from the sample's
            // path. An existing file is overwritten. Every branch above either sets potential or
            // logs an error, so exactly one of this write and an error report happens.
            potentialFile = Util.getAssociatedFile(sampleFile, CACheFileType.LAMMPS_LPO.getSuffix());
            try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(potentialFile))) {
                oos.writeObject(potential);
            }
        }

        // Lookup failures surface only on standard error. To the caller they appear as a null
        // return value.
        if (errorLog.size() > 0) {
            System.err.println(String.format("Problem(s) detected during pre-processing of %s:", cs.getName()));
            for (String entry : errorLog) {
                System.err.println(entry);
            }
        }

        return potentialFile;
    }

    /**
     * Customizes a LAMMPS experiment for the case where the conditions are constant N, E and V.
     *
     * @param cs the ChemicalSample for which the LAMMPS experiment is to be created.
     * @param lengthOfRun the number of MD simulation steps over which the simulation is to run.
     * @param timeStep the size of the molecular dynamics time step in picoseconds.
     * @param stepIntervalForOutput how frequently to output system info to the data file.
     * @param mdCell the configuration of the cell for this NEV experiment (can be null to use default)
     * @param boundaryCond the boundary conditions for this NEV experiment (can be null to use default)
     * @throws IOException when there is a problem reading or writing data
     * @throws ClassNotFoundException should not happen
     */
    public static void customizeGeneralNEV(ChemicalSample cs, int lengthOfRun, double timeStep,
                                           int stepIntervalForOutput, MDCell mdCell,
                                           BoundaryConditions boundaryCond) throws IOException, ClassNotFoundException {
        // NEV passes no temperature or pressure, so the stored values for both are kept.
        customizeGeneral(cs, lengthOfRun, timeStep, stepIntervalForOutput, LAMMPSConditions.Ensamble.NEV,
                null, null, mdCell, boundaryCond);
    }

    /**
     * Customizes a LAMMPS experiment for the case where the conditions are constant N, T and V.
     *
     * @param cs The ChemicalSample for which the LAMMPS experiment is to be created.
     * @param lengthOfRun The number of MD simulation steps over which the simulation is to run.
     * @param timeStep The size of the molecular dynamics time step in picoseconds.
     * @param stepIntervalForOutput How frequently to output system info to the data file.
     * @param temperature The temperature object containing all temperature-related data (if null, only default temperature values will be used)
     * @param mdCell The configuration of the cell for this NTV experiment (can be null to use default)
     * @param boundaryCond The boundary conditions for this NTV experiment (can be null to use default)
     * @throws IOException when there is a problem reading or writing data
     * @throws ClassNotFoundException should not happen
     */
    public static void customizeGeneralNTV(ChemicalSample cs, int lengthOfRun, double timeStep,
                                           int stepIntervalForOutput, Temperature temperature, MDCell mdCell,
                                           BoundaryConditions boundaryCond) throws IOException, ClassNotFoundException {
        customizeGeneral(cs, lengthOfRun, timeStep, stepIntervalForOutput, LAMMPSConditions.Ensamble.NTV,
                temperature, null, mdCell, boundaryCond);
    }

    /**
     * Customizes a LAMMPS experiment for the case where the conditions are constant N, P and H.
     *
     * @param cs the ChemicalSample for which the LAMMPS experiment is to be created.
     * @param lengthOfRun the number of MD simulation steps over which the simulation is to run.
     * @param timeStep the size of the molecular dynamics time step in picoseconds.
     * @param stepIntervalForOutput how frequently to output system info to the data file.
     * @param pressure the pressure object containing all pressure-related data
     * @param boundaryCond the boundary conditions for this NPH experiment (can be null to use default)
     * @throws IOException when there is a problem reading or writing data
     * @throws ClassNotFoundException should not happen
     */
    public static void customizeGeneralNPH(ChemicalSample cs, int lengthOfRun, double timeStep,
                                           int stepIntervalForOutput, Pressure pressure,
                                           BoundaryConditions boundaryCond) throws IOException, ClassNotFoundException {
        // NPH passes a null cell, which forces a constant cell as well.
        customizeGeneral(cs, lengthOfRun, timeStep, stepIntervalForOutput, LAMMPSConditions.Ensamble.NPH,
                null, pressure, null, boundaryCond);
    }

    /**
     * Customizes a LAMMPS experiment for the case where the conditions are constant N, T and P.
     *
     * @param cs the ChemicalSample for which the LAMMPS experiment is to be created.
     * @param lengthOfRun the number of MD simulation steps over which the simulation is to run.
     * @param timeStep the size of the molecular dynamics time step in picoseconds.
     * @param stepIntervalForOutput how frequently to output system info to the data file.
     * @param temperature the temperature object containing all temperature-related data (if null, only default temperature values will be used)
     * @param pressure the pressure object containing all pressure-related data
     * @param boundaryCond the boundary conditions for this NTP experiment (can be null to use default)
     * @throws IOException when there is a problem reading or writing data
     * @throws ClassNotFoundException should not happen
     */
    public static void customizeGeneralNTP(ChemicalSample cs, int lengthOfRun, double timeStep,
                                           int stepIntervalForOutput, Temperature temperature, Pressure pressure,
                                           BoundaryConditions boundaryCond) throws IOException, ClassNotFoundException {
        customizeGeneral(cs, lengthOfRun, timeStep, stepIntervalForOutput, LAMMPSConditions.Ensamble.NTP,
                temperature, pressure, null, boundaryCond);
    }

    /**
     * Customizes the external field characteristics for all LAMMPS experiments
     * (e.g., the MD, the minimization). The user can skip either or both fields by passing null.
     *
     * @param cs the ChemicalSample for which the LAMMPS experiment is to be created.
     * @param electrostaticField three values signifying the components of the strength vector
     * along the x, y and z axis respectively or null to skip this field
     * @param gravFieldMagnitude the magnitude of the gravitational field
     * @param gravFieldDirection three values signifying the components of the gravitational
     * force direction vector along the x, y and z axis respectively or null to skip this field
     * @throws IOException when there is a problem reading or writing data
     * @throws ClassNotFoundException should not happen
     */
    public static void customizeExternalField(ChemicalSample cs, double[] electrostaticField,
                                              double gravFieldMagnitude, double[] gravFieldDirection) throws IOException, ClassNotFoundException {
        LAMMPSConditions conditions = getConditions(cs);
        if (electrostaticField != null) {
            if (electrostaticField.length != 3) {
                // These checks throw before saveConditions runs, so a bad vector leaves the stored
                // conditions untouched. This includes electrostatic components already copied into
                // the in-memory object.
                throw new RuntimeException(String.format("Electrostatic field vector has length %d but 3 is expected",
                        electrostaticField.length));
            } else {
                conditions.setElectrostaticField(Axis.X.code, electrostaticField[0]);
                conditions.setElectrostaticField(Axis.Y.code, electrostaticField[1]);
                conditions.setElectrostaticField(Axis.Z.code, electrostaticField[2]);
            }
        }
        if (gravFieldDirection != null) {
            if (gravFieldDirection.length != 3) {
                throw new RuntimeException(String.format("Gravitational field vector has length %d but 3 is expected",
                        gravFieldDirection.length));
            } else {
                // The magnitude is stored only together with a valid direction. When the direction
                // is null, gravFieldMagnitude is ignored.
                conditions.setGravitationalFieldMagnitude(gravFieldMagnitude);
                conditions.setGravitationalFieldDirection(Axis.X.code, gravFieldDirection[0]);
                conditions.setGravitationalFieldDirection(Axis.Y.code, gravFieldDirection[1]);
                conditions.setGravitationalFieldDirection(Axis.Z.code, gravFieldDirection[2]);
            }
        }
        saveConditions(cs, conditions);
    }

    /**
     * Customizes the various options.
     *
     * @param cs the ChemicalSample for which the LAMMPS experiment is to be created.
     * @param integrator the type of integrator to use or null to use default
     * @param respa this parameter won't be used unless the integrator parameter is set to
     * RESPA. However, even then it is possible to use the respa = null (to use the default
     * values for the integrator or explicitly set the RESPA parameters this way.
     * @param randomNumberSeed if set, indicates which random number seed to use in the LAMMPS
     * simulation. Otherwise, the random number seed is not fixed.
     * @param atomSortingStepInterval if set, indicates how frequently to renumber all atoms by
     * bins
     * @param atomSortingCutoffRadius if set, indicates the cutoff radius used for sorting atoms
     * @throws IOException when there is a problem reading or writing data
     * @throws ClassNotFoundException should not happen
     */
    public static void customizeOptions(ChemicalSample cs, LAMMPSConditions.Integrator integrator,
                                        LAMMPSConditions.Respa respa, Integer randomNumberSeed,
                                        Integer atomSortingStepInterval, Double atomSortingCutoffRadius) throws IOException, ClassNotFoundException {
        LAMMPSConditions conditions = getConditions(cs);
        if (integrator != null) {
            conditions.setIntegrator(integrator);
            if (integrator == LAMMPSConditions.Integrator.RESPA) {
                if (respa == null) {
                    System.out.println("Requested Respa integrator without any details. Using default values");
                    // A RESPA request with null details gets a fresh Respa bound to this
                    // conditions object. respa is ignored for any other integrator, and a null
                    // integrator leaves both stored values alone.
                    respa = conditions.new Respa();
                }
                conditions.setRespa(respa);
            }
        }
        // Passing a null seed also clears the fixed-seed flag, so a seed fixed by an earlier call
        // stops being used. Only the stored number itself is kept.
        conditions.setFixedRandomNumberSeed(randomNumberSeed != null);
        if (randomNumberSeed != null) {
            conditions.setRandomNumberSeed(randomNumberSeed);
        }
        if (atomSortingStepInterval != null) {
            conditions.setAtomSortingStepInterval(atomSortingStepInterval);
        }
        if (atomSortingCutoffRadius != null) {
            conditions.setAtomSortingCutoffRadius(atomSortingCutoffRadius);
        }
        saveConditions(cs, conditions);
    }

    /**
     * Customizes the upper bound for optimization experiments. If there is no need to modify
     * a tolerance, set the corresponding field to null.
     *
     * @param cs the ChemicalSample for which the LAMMPS experiment is to be created.
     * @param energyTolerance the energy tolerance value as a non-negative real
     * @param forceTolerance the force tolerance value for the maximum force a single atom can feel
     * @param maxIterations the maximum number of iterations
     * @param maxEvaluations the maximum number of force/energy evaluations
     * @throws IOException when there is a problem reading or writing data
     * @throws ClassNotFoundException should not happen
     */
    public static void customizeMinimizationUpperBound(ChemicalSample cs, Double energyTolerance,
                                                       Double forceTolerance, int maxIterations,
                                                       int maxEvaluations) throws IOException, ClassNotFoundException {
        LAMMPSConditions conditions = getConditions(cs);
        if (energyTolerance != null) {
            conditions.setEtol(energyTolerance);
        }
        if (forceTolerance != null) {
            conditions.setFtol(forceTolerance);
        }
        // Unlike the tolerances, these two ints are always written. A caller cannot keep the
        // stored iteration and evaluation limits.
        conditions.setMaxIter(maxIterations);
        conditions.setMaxEval(maxEvaluations);
        saveConditions(cs, conditions);
    }

    /**
     * Customizes the minimization style. If there is no need to modify a parameter, set the corresponding field
     * to null.
     *
     * @param cs the ChemicalSample for which the LAMMPS experiment is to be created.
     * @param style the style to be used as minimization engine
     * @param searchStyle the line search style to be used for gradient descent algorithms
     * @param searchDistance the maximum distance for line searches in gradient descent algorithms
     * @throws IOException when there is a problem reading or writing data
     * @throws ClassNotFoundException should not happen
     */
    public static void customizeMinimizationStyle(ChemicalSample cs, LAMMPSConditions.MinimizationStyle style,
                                                  LAMMPSConditions.LineSearchStyle searchStyle, Double searchDistance) throws IOException, ClassNotFoundException {
        LAMMPSConditions conditions = getConditions(cs);
        if (style != null) {
            conditions.setMinStyle(style);
        }
        if (searchStyle != null) {
            conditions.setLine(searchStyle);
        }
        if (searchDistance != null) {
            conditions.setDmax(searchDistance);
        }
        saveConditions(cs, conditions);
    }

    /**
     * Customizes the minimization engine pressure. If required pressure type
     * is TRI, ANISO or ISO, then pressure needs to be specified. If the STRESS type pressure is selected, the
     * directional pressure values that are set are applied. If changeRate or dilate parameters are
     * set to null, then the values from the stored conditions are left unchanged.
     *
     * @param cs the ChemicalSample for which the LAMMPS experiment is to be created.
     * @param pressure the MinimizationPressure object to set the pressure related parameters of minimization
     * @throws IOException when there is a problem reading or writing data
     * @throws ClassNotFoundException should not happen
     */
    public static void customizeMinimizationPressure(ChemicalSample cs, MinimizationPressure pressure) throws IOException, ClassNotFoundException {
        LAMMPSConditions conditions = getConditions(cs);
        // pressure must not be null. With NOT_APPLY only the type is stored, and every other
        // minimization pressure value is left as it was.
        conditions.setMinPressType(pressure.type);
        if (pressure.type != LAMMPSConditions.PressureType.NOT_APPLY) {
            if (pressure.type == LAMMPSConditions.PressureType.STRESS) {
                /* values are applied in the order of x,y,z,xy,xz,yz */
                for (Axis axis : Axis.values()) {
                    // Each axis's enabled flag follows whether a value was given. Axes never set
                    // through setPressure(Axis, double) are therefore switched off, even if an
                    // earlier call enabled them.
                    conditions.setMinStrs(pressure.directionalPressure[axis.code] != null, axis.code);
                    if (pressure.directionalPressure[axis.code] != null) {
                        conditions.setMinStrs(pressure.directionalPressure[axis.code], axis.code);
                    }
                }
            } else if (pressure.scalarPressure != null) {
                // A null scalar pressure, i.e. setPressure(double) never called, keeps the stored
                // value.
                conditions.setMinPress(pressure.scalarPressure);
            }
            if (pressure.changeRate != null) {
                conditions.setMinVMax(pressure.changeRate);
            }
            if (pressure.nreset != null) {
                conditions.setMinNReset(pressure.nreset);
            }
            if (pressure.dilate != null) {
                conditions.setMinDilate(pressure.dilate);
            }
        }
        saveConditions(cs, conditions);
    }

    /**
     * Generates a LAMMPS experiment for the provided sample file.
     *
     * @param calcType The type of the calculation to be executed
     * @param inputSamplePath The absolute path of the sample file for which this experiment
     * should be generated.
     * @throws IOException when there is a problem reading or writing data
     * @throws DocumentException if there is a problem reading the ProcedureLibrary XML
     * @return CACheProcedure the created experiment object
     */
    public static CACheProcedure createLAMMPSExperiment(KnownProcedures.LAMMPS calcType,
                                                        String inputSamplePath) throws IOException, DocumentException {
        /* Initialize LAMMPS licensing */
        PluginLicense.getInstance(License.Feature.LAMMPS_IF, false);

        /* Find the requested procedure in the templates and create an experiment corresponding to it */
        ProcedureLibrary procLibrary = ProcedureLibrary.getCopy(0, true);
        IndexElement requestedProcedure = procLibrary.getIndexElement(calcType.getProcedureID());
        // An unknown procedure ID fails here, before any experiment is stored.
        if (requestedProcedure == null) {
            throw new IOException(String.format("Failed to locate the requested procedure: %s", calcType.getProcedureID()));
        }

        ProcedureParams params = new ProcedureParams(new String[]{inputSamplePath}, requestedProcedure, "localhost");
        CACheProcedure proc = new LAMMPSProcedure(params, true);
        CreateExperimentAPI.storeExperiment(proc);

        return proc;
    }

    /**
     * Every customize method does a read-modify-write through this method and saveConditions, so
     * successive calls accumulate in one .lco file per sample. A missing file starts from
     * LAMMPSConditions defaults. A file holding another class fails with ClassNotFoundException or
     * ClassCastException.
     */
    private static LAMMPSConditions getConditions(ChemicalSample cs) throws IOException, ClassNotFoundException {
        LAMMPSConditions conditions = null;
        File sampleFile = new File(cs.getPath());
        File conditionsFile = Util.getAssociatedFile(sampleFile, CACheFileType.LAMMPS_LCO.getSuffix());
        if (conditionsFile.exists()) {
            try (FileInputStream fis = new FileInputStream(conditionsFile); ObjectInputStream ois = new ObjectInputStream(fis)) {
                conditions = (LAMMPSConditions) ois.readObject();
            }
        } else {
            conditions = new LAMMPSConditions();
        }
        return conditions;
    }

    /**
     * Replaces the whole .lco file. Callers must pass the object obtained from getConditions, or
     * earlier settings are lost.
     */
    private static void saveConditions(ChemicalSample cs, LAMMPSConditions conditions) throws IOException {
        File sampleFile = new File(cs.getPath());
        File conditionsFile = Util.getAssociatedFile(sampleFile, CACheFileType.LAMMPS_LCO.getSuffix());
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(conditionsFile))) {
            oos.writeObject(conditions);
        }
    }

    /**
     * Customizes the general conditions of the LAMMPS experiment.
     *
     * @param cs the ChemicalSample for which the LAMMPS experiment is to be created.
     * @param lengthOfRun the number of MD simulation steps over which the simulation is to run.
     * @param timeStep the size of the molecular dynamics time step in picoseconds.
     * @param stepIntervalForOutput how frequently to output system info to the data file.
     * @param ensamble the ensamble used in the experiment
     * @param temperature optional temperature properties
     * @param pressure optional pressure properties
     * @param cell optional cell style properties
     * @param boundaryConditions optional boundary conditions
     * @throws IOException when there is a problem reading or writing data
     * @throws ClassNotFoundException should not happen
     */
    private static void customizeGeneral(ChemicalSample cs, int lengthOfRun, double timeStep, int stepIntervalForOutput,
                                         LAMMPSConditions.Ensamble ensamble, Temperature temperature, Pressure pressure,
                                         MDCell cell, BoundaryConditions boundaryConditions) throws IOException, ClassNotFoundException {
        // Ensemble, run length, time step and output interval are always overwritten, whatever was
        // stored.
        LAMMPSConditions conditions = getConditions(cs);
        conditions.setEnsamble(ensamble);
        conditions.setLengthOfRun(lengthOfRun);
        conditions.setTimeStep(timeStep);
        conditions.setStepIntervalForOutput(stepIntervalForOutput);

        // set temperature related conditions
        if (temperature != null) {
            conditions.setStartTemperature(temperature.start);
            conditions.setEndTemperature(temperature.end);
            conditions.setDampTemperature(temperature.damp);
        }

        // set stress and pressure related conditions
        if (pressure != null) {
            // STRESS can only come from the Pressure(Stress) constructor, so stress must be
            // non-null on that path. The other types always carry start, end and damp.
            conditions.setPressure(pressure.type);
            if (pressure.type == LAMMPSConditions.Pressure.STRESS) {
                /* values are applied in the order of x,y,z,xy,xz,yz */
                for (Axis axis : Axis.values()) {
                    conditions.setStartStress(axis.code, pressure.stress.start[axis.code]);
                    conditions.setEndStress(axis.code, pressure.stress.end[axis.code]);
                    conditions.setDampStress(axis.code, pressure.stress.damp[axis.code]);
                }
            } else {
                conditions.setStartPressure(pressure.start);
                conditions.setEndPressure(pressure.end);
                conditions.setDampPressure(pressure.damp);
            }
        }

        // set cell style related conditions
        if (cell != null) {
            conditions.setVariableCellStyle(cell.variable);
            // Only a variable MDCell carries per-axis data. The constant one leaves data null, and
            // it is never read on that path.
            if (cell.variable) {
                conditions.setCellStyleStepInterval(cell.stepInterval);
                conditions.setCellStyleRemap(cell.cellRemap);
                for (Axis axis : Axis.values()) {
                    setCellStyle(conditions, axis.code, cell.data[axis.code]);
                }
            }
        } else {
            // A null cell does not leave the stored cell settings alone. It switches the
            // experiment back to a constant cell. A null temperature or pressure, by contrast,
            // leaves the stored values unchanged.
            conditions.setVariableCellStyle(false);
        }

        // set boundary conditions
        if (boundaryConditions == null) {
            // A null argument also resets all six boundaries to the periodic defaults of
            // BoundaryConditions instead of keeping the stored ones.
            boundaryConditions = new BoundaryConditions();
        }
        conditions.setLowerBoundaryCondition(0, boundaryConditions.lower[0]);
        conditions.setUpperBoundaryCondition(0, boundaryConditions.upper[0]);
        conditions.setLowerBoundaryCondition(1, boundaryConditions.lower[1]);
        conditions.setUpperBoundaryCondition(1, boundaryConditions.upper[1]);
        conditions.setLowerBoundaryCondition(2, boundaryConditions.lower[2]);
        conditions.setUpperBoundaryCondition(2, boundaryConditions.upper[2]);

        saveConditions(cs, conditions);
    }

    private static void setCellStyle(LAMMPSConditions conditions, int index, CellStyleData data) {
        conditions.setCellStyle(index, data.style);
        // NONE and VOLUME store the style only. Values left behind by an earlier CellStyleData
        // setter are ignored unless they match the current style.
        switch (data.style) {
            case ERATE -> conditions.setEngStrainRate(index, data.erate);
            case TRATE -> conditions.setTrueStrainRate(index, data.trate);
            case WIGGLE -> {
                conditions.setOscillationAmplitude(index, data.amplitude);
                conditions.setOscillationPeriod(index, data.period);
            }
        }
    }

    /**
     * Enum for axis. Allows for a simpler way to handle stress and cell related variables.
     */
    public enum Axis {
        /**
         * code equals the declaration order. X, Y and Z (0 to 2) also index the three-element
         * boundary and field arrays. All six index arrays sized Axis.values().length.
         */
        X(0), Y(1), Z(2), XY(3), XZ(4), YZ(5);

        private int code;

        Axis(int code) {
            this.code = code;
        }
    }

    /**
     * Bundle class for temperature related variables. Makes the API easier to use.
     */
    public static class Temperature {
        private double start;
        private double end;
        private double damp;

        public Temperature(double start, double end, double damp) {
            this.start = start;
            this.end = end;
            this.damp = damp;
        }
    }

    /**
     * Bundle class for cell style data. Makes the API easier to use.
     */
    public static class CellStyleData {
        private LAMMPSConditions.CellStyle style;
        private Double erate;
        private Double trate;
        private Double amplitude;
        private Double period;

        /**
         * Each setter below overwrites the style, so the last setter called decides which data is
         * used.
         */
        public CellStyleData() {
            this.style = LAMMPSConditions.CellStyle.NONE;
        }

        public void setEngineeringStrainRate(double erate) {
            this.style = LAMMPSConditions.CellStyle.ERATE;
            this.erate = erate;
        }

        public void setTrueStrainRate(double trate) {
            this.style = LAMMPSConditions.CellStyle.TRATE;
            this.trate = trate;
        }

        public void setVolume() {
            this.style = LAMMPSConditions.CellStyle.VOLUME;
        }

        public void setOscillation(double amplitude, double period) {
            this.style = LAMMPSConditions.CellStyle.WIGGLE;
            this.amplitude = amplitude;
            this.period = period;
        }
    }

    /**
     * Bundle class for cell related variables. Makes the API easier to use.
     */
    public static class MDCell {
        private boolean variable;
        private int stepInterval;
        private LAMMPSConditions.Remap cellRemap;
        private CellStyleData[] data;

        /**
         * Creates a constant MDCell config (i.e., not a variable one).
         */
        public MDCell() {
            // data stays null here, so setAxisStyle may only be used on a cell built with the
            // variable constructor.
            this.variable = false;
        }

        /**
         * Creates a variable MDCell config (i.e., not a constant one). Each axis will need
         * a cell style config associated with it using the setAxisStyle method.
         *
         * @param stepInterval how often the style data are changed
         * @param remap fix style to use
         */
        public MDCell(int stepInterval, LAMMPSConditions.Remap remap) {
            this.variable = true;
            this.stepInterval = stepInterval;
            this.cellRemap = remap;
            // One entry per Axis, six in all, each starting as NONE. Axes never passed to
            // setAxisStyle keep that style.
            this.data = new CellStyleData[Axis.values().length];
            for (int i = 0; i < this.data.length; i++) {
                this.data[i] = new CellStyleData();
            }
        }

        /**
         * Sets the style and corresponding data to a given axis.
         *
         * @param axis the axis to set
         * @param data the data to use
         */
        public void setAxisStyle(Axis axis, CellStyleData data) {
            this.data[axis.code] = data;
        }
    }

    /**
     * Bundle class for boundary conditions. Makes the API easier to use.
     *
     */
    public static class BoundaryConditions {
        private LAMMPSConditions.Periodicity[] lower;
        private LAMMPSConditions.Periodicity[] upper;

        /**
         * Every axis defaults to periodic (P) at both its lower and upper end.
         */
        public BoundaryConditions() {
            this.lower = new LAMMPSConditions.Periodicity[3];
            Arrays.fill(this.lower, LAMMPSConditions.Periodicity.P);

            this.upper = new LAMMPSConditions.Periodicity[3];
            Arrays.fill(this.upper, LAMMPSConditions.Periodicity.P);
        }

        /**
         * Set a given axis to use the given condition.
         */
        public void setAxis(Axis axis, LAMMPSConditions.Periodicity lower, LAMMPSConditions.Periodicity upper) {
            // Only X, Y and Z fit here. XY, XZ or YZ (codes 3 to 5) are past the end of the
            // three-element arrays and throw.
            this.lower[axis.code] = lower;
            this.upper[axis.code] = upper;
        }
    }

    /**
     * Bundle class for stress. Makes the API easier to use.
     *
     */
    public static class Stress {
        private double[] start;
        private double[] end;
        private double[] damp;

        public Stress() {
            // Start and end default to 0 on every axis. For example, setting only X to 1.2, 1.7,
            // 1200 leaves the other five axes at 0, 0, damp 1000.
            this.start = new double[Axis.values().length];
            this.end = new double[Axis.values().length];
            this.damp = new double[Axis.values().length];

            // damping defaults to 1000 on every axis
            Arrays.fill(damp, 1000);
        }

        /**
         * Sets the stress on a given axis. Only applicable for when the Pressure type of the conditions
         * is set to Stress.
         */
        public void setAxis(Axis axis, double start, double end, double damp) {
            this.start[axis.code] = start;
            this.end[axis.code] = end;
            this.damp[axis.code] = damp;
        }
    }

    /**
     * Bundle class for pressure/stress. Makes the API easier to use.
     */
    public static class Pressure {
        private LAMMPSConditions.Pressure type;
        private Double start;
        private Double end;
        private Double damp;
        private Stress stress;

        /**
         * Constructor for setting the Stress case.
         */
        public Pressure(Stress stress) {
            this.type = LAMMPSConditions.Pressure.STRESS;
            this.stress = stress;
        }

        /**
         * Constructor for use with value-specifiable types of pressure (TRI, ANISO, ISO).
         */
        public Pressure(LAMMPSConditions.Pressure type, double start, double end, double damp) {
            // STRESS is rejected here too, since it must go through Pressure(Stress). Any other
            // type throws.
            if (type == LAMMPSConditions.Pressure.TRI
                    || type == LAMMPSConditions.Pressure.ANISO
                    || type == LAMMPSConditions.Pressure.ISO) {
                this.type = type;
                this.start = start;
                this.end = end;
                this.damp = damp;
            } else {
                throw new IllegalArgumentException("Only TRI, ANISO or ISO are allowed.");
            }
        }
    }

    /**
     * Bundle class for pressure/stress in minimization cases.
     *
     */
    public static class MinimizationPressure {
        private LAMMPSConditions.PressureType type;
        private Double scalarPressure;
        private Double[] directionalPressure;
        private Double changeRate;
        private Integer nreset;
        private LAMMPSConditions.Dilate dilate;

        /**
         * Constructor for setting the pressure case. Only one pressure needs to be specified
         * per calculation, but instead of having multiple fields to set that call them, a type
         * is specified to allow knowing when and how the pressure should be specified.
         */
        public MinimizationPressure(LAMMPSConditions.PressureType type) {
            this.type = type;
            // All six entries start null, meaning no value for that axis.
            // customizeMinimizationPressure disables such axes.
            this.directionalPressure = new Double[Axis.values().length];
        }

        /**
         * Sets the pressure value for the TRI, ANISO or ISO types of pressure. All other types
         * will end up with an error if this method is called.
         */
        public void setPressure(double scalarPressure) {
            // The type is fixed at construction, so calling this on a STRESS or NOT_APPLY instance
            // always throws.
            if (type == LAMMPSConditions.PressureType.TRI
                    || type == LAMMPSConditions.PressureType.ANISO
                    || type == LAMMPSConditions.PressureType.ISO) {
                this.scalarPressure = scalarPressure;
            } else {
                throw new RuntimeException("Scalar pressure value applicable only for TRI, ANISO and ISO types.");
            }
        }

        /**
         * Sets the pressure value for the STRESS type of pressure. All other types will
         * end up with an error if this method is called.
         */
        public void setPressure(Axis axis, double pressure) {
            // Only a STRESS instance accepts per-axis values. Unset axes stay null.
            if (type == LAMMPSConditions.PressureType.STRESS) {
                this.directionalPressure[axis.code] = pressure;
            } else {
                throw new RuntimeException("Directional pressure applicable only STRESS type.");
            }
        }

        /**
         * Sets the change rate (vmax).
         */
        public void setChangeRate(double changeRate) {
            this.changeRate = changeRate;
        }

        /**
         * Sets details regarding the execution of the pressure/stress scheme.
         */
        public void setDetails(int nreset, LAMMPSConditions.Dilate dilate) {
            this.nreset = nreset;
            this.dilate = dilate;
        }
    }

    private interface CustomizeExperiment {
        /**
         * Customizes the conditions of the experiment.
         */
        void customizeConditions(ChemicalSample cs) throws IOException, ClassNotFoundException;

        /**
         * Assigns a potential to a ChemicalSample.
         */
        File assignPotential(ChemicalSample cs) throws IOException, ClassNotFoundException;
    }

    /**
     * The license is released after the run whether or not calculations happened, but not when an
     * exception escapes.
     */
    public static void main(String[] argv) throws IOException, DocumentException, ClassNotFoundException {
        // At least four arguments are required; any beyond the fourth are ignored.
        if (argv.length < 4) {
            System.err.println("There must be at least 4 files specified: license file, organic sample, KCl sample and a script working directory.");
            System.exit(1);
        }

        /* check the license file */
        String licenseFile = argv[0];
        if (!new File(licenseFile).exists()) {
            System.err.println(String.format("The specified license file does not exist: %s", licenseFile));
            System.exit(1);
        }

        /* check the existence of the sample files */
        String organicSampleFile = argv[1];
        if (!new File(organicSampleFile).exists()) {
            System.err.println(String.format("Organic sample file %s does not exist.", organicSampleFile));
            System.exit(1);
        }
        String kclSampleFile = argv[2];
        if (!new File(kclSampleFile).exists()) {
            System.err.println(String.format("KCl sample file %s does not exist.", kclSampleFile));
            System.exit(1);
        }

        /* check the work directory */
        String scriptWorkdir = argv[3];
        // The work directory must be new or empty. Calculations are submitted and polled by this
        // folder, so it should hold only what this run creates.
        if (!new File(scriptWorkdir).exists()) {
            new File(scriptWorkdir).mkdirs();
        } else if (!new File(scriptWorkdir).isDirectory()) {
            System.err.println(String.format("Specified script working directory %s is not a directory.", scriptWorkdir));
            System.exit(1);
        } else if (new File(scriptWorkdir).list().length > 0) {
            System.err.println(String.format("Specified script working directory %s is not empty.", scriptWorkdir));
            System.exit(1);
        }

        /* load the license file */
        License license = WorkspaceAPI.getLicense(licenseFile);
        WorkspaceAPI.loadPlugins(license);

        /* create the requested experiments */
        CustomizeExperiment basicMinimizeOrganic = new CustomizeExperiment() {
            @Override
            public void customizeConditions(ChemicalSample cs) throws IOException, ClassNotFoundException {
                // Null tolerances keep the stored or default values. Iterations are capped at 2000
                // and force/energy evaluations at 20,000.
                CreateLAMMPSExperimentAPI.customizeMinimizationUpperBound(cs, null, null, 2000, 20_000);
                MinimizationPressure pressure = new MinimizationPressure(LAMMPSConditions.PressureType.ISO);
                pressure.setPressure(1.5);
                pressure.setChangeRate(0.0005);
                CreateLAMMPSExperimentAPI.customizeMinimizationPressure(cs, pressure);
            }

            @Override
            public File assignPotential(ChemicalSample cs) throws IOException, ClassNotFoundException {
                return CreateLAMMPSExperimentAPI.assignPotential(cs, LAMMPSPotential.Type.INTERNAL_LAMMPS,
                        "ffield.reax.Fe_O_C_H", true);
            }
        };
        CustomizeExperiment basicMinimizeDreiding = new CustomizeExperiment() {
            @Override
            public void customizeConditions(ChemicalSample cs) throws IOException, ClassNotFoundException {
                CreateLAMMPSExperimentAPI.customizeMinimizationUpperBound(cs, null, null, 2000, 20_000);
                CreateLAMMPSExperimentAPI.customizeMinimizationStyle(cs, LAMMPSConditions.MinimizationStyle.SD,
                        LAMMPSConditions.LineSearchStyle.BACKTRACK, 0.2);
            }

            @Override
            public File assignPotential(ChemicalSample cs) throws IOException, ClassNotFoundException {
                return CreateLAMMPSExperimentAPI.assignPotential(cs, LAMMPSPotential.Type.INTERNAL_WELVITIX,
                        "LJDreiding", true);
            }
        };
        CustomizeExperiment basicNTVCase = new CustomizeExperiment() {
            @Override
            public void customizeConditions(ChemicalSample cs) throws IOException, ClassNotFoundException {
                // 1000 steps of 0.1 ps give 100 ps in total, with output every 10 steps (100
                // outputs). Temperature ramps from 100 to 298 with damping 100.
                CreateLAMMPSExperimentAPI.customizeGeneralNTV(cs, 1000, 0.1, 10,
                        new Temperature(100, 298, 100), null, null);
            }

            @Override
            public File assignPotential(ChemicalSample cs) throws IOException, ClassNotFoundException {
                return CreateLAMMPSExperimentAPI.assignPotential(cs, LAMMPSPotential.Type.INTERNAL_LAMMPS, "ffield.eim", false);
            }
        };
        CustomizeExperiment varCellNTVCase = new CustomizeExperiment() {
            @Override
            public void customizeConditions(ChemicalSample cs) throws IOException, ClassNotFoundException {
                // The cell is updated every step and only X is strained, at an engineering rate of
                // 0.002. The other five axes keep style NONE.
                MDCell cell = new MDCell(1, LAMMPSConditions.Remap.NONE);
                CellStyleData styleData = new CellStyleData();
                styleData.setEngineeringStrainRate(0.002);
                cell.setAxisStyle(Axis.X, styleData);
                CreateLAMMPSExperimentAPI.customizeGeneralNTV(cs, 1000, 0.1, 10,
                        new Temperature(100, 298, 100), cell, null);
            }

            @Override
            public File assignPotential(ChemicalSample cs) throws IOException, ClassNotFoundException {
                return CreateLAMMPSExperimentAPI.assignPotential(cs, LAMMPSPotential.Type.INTERNAL_LAMMPS, "ffield.eim", false);
            }
        };
        CustomizeExperiment pressureStress = new CustomizeExperiment() {
            @Override
            public void customizeConditions(ChemicalSample cs) throws IOException, ClassNotFoundException {
                Stress stress = new Stress();
                stress.setAxis(Axis.X, 1.2, 1.7, 1200);
                Pressure pressure = new Pressure(stress);
                CreateLAMMPSExperimentAPI.customizeGeneralNPH(cs, 1000, 0.1, 10, pressure, null);
            }

            @Override
            public File assignPotential(ChemicalSample cs) throws IOException, ClassNotFoundException {
                return CreateLAMMPSExperimentAPI.assignPotential(cs, LAMMPSPotential.Type.INTERNAL_WELVITIX, "LJDreiding", true);
            }
        };

        /* stop creating experiments at the first one that fails */
        if (createExperiment(organicSampleFile, scriptWorkdir, KnownProcedures.LAMMPS.MINIMIZE, basicMinimizeOrganic)
                && createExperiment(organicSampleFile, scriptWorkdir, KnownProcedures.LAMMPS.MINIMIZE, basicMinimizeDreiding)
                && createExperiment(kclSampleFile, scriptWorkdir, KnownProcedures.LAMMPS.GENERAL_MD, basicNTVCase)
                && createExperiment(kclSampleFile, scriptWorkdir, KnownProcedures.LAMMPS.GENERAL_MD, varCellNTVCase)
                && createExperiment(organicSampleFile, scriptWorkdir, KnownProcedures.LAMMPS.GENERAL_MD, pressureStress)) {
            // Reached only when all five experiments were created. The && chain stops at the first
            // failure, which skips the remaining experiments and all calculations.
            calculateExperiments(license, scriptWorkdir);
        }

        /* release the license */
        license.release();
    }

    private static boolean createExperiment(String originalSamplePath, String scriptWorkdir,
                                            KnownProcedures.LAMMPS calcType, CustomizeExperiment customization) throws IOException, DocumentException, ClassNotFoundException {
        /* create another copy of sample */
        File originalSampleFile = new File(originalSamplePath);
        // Each experiment works on its own copy in the work directory, because its .lco and .lpo
        // files are derived from the sample's path. The organic sample is used by three
        // experiments.
        File workdirSampleFile = new File(scriptWorkdir, originalSampleFile.getName());
        workdirSampleFile = Util.createUniqueFile(workdirSampleFile);
        FileUtils.copyFile(originalSampleFile, workdirSampleFile);

        /* create another experiment */
        boolean created = false;
        File lpoFile;
        ChemicalSample cs = MoleculeIO.createChemicalSample(workdirSampleFile.getAbsolutePath());
        // Conditions are saved before the potential is looked up. A sample whose potential cannot
        // be found still gets its .lco file but no experiment, and this method then returns false.
        customization.customizeConditions(cs);
        lpoFile = customization.assignPotential(cs);
        // The experiment is created only when a potential file was written.
        if (lpoFile != null) {
            createLAMMPSExperiment(calcType, workdirSampleFile.getAbsolutePath());
            created = true;
        }
        return created;
    }

    private static boolean calculateExperiments(License license, String scriptWorkdir) throws IOException {
        CalculationsAPI.submitLocally(license, scriptWorkdir);
        // This polls at most 500 times at 2 s intervals, about 1000 s (roughly 16.7 minutes),
        // before the final check. An interrupt is swallowed and polling continues.
        for (int i = 0; i < 500; i++) {
            if (!CalculationsAPI.checkLocalStatus(scriptWorkdir, false)) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ignore) {
                }
            } else {
                break;
            }
        }

        // The final status is returned even if polling ran out. main discards it.
        return CalculationsAPI.checkLocalStatus(scriptWorkdir, true);
    }
}
