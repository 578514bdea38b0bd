/*
 * Builds a map file from a sample and a molecular dynamics output text file, then reads it back as
 * a check. A sample is loaded from a CSF file and converted to a map, which gets a time axis and
 * six map-dependents: kinetic energy, temperature, h-matrix, box length A, lattice coordinates and
 * velocities. The output file is parsed in one forward pass, first the header and then one block
 * per step, and each block becomes a frame. The map is saved and reloaded, and temperatures per
 * frame plus the velocities of one molecule are written to a text file.
 */
package com.welvitix.workspace.api;

import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.dataio.api.CreateMapAPI;
import com.commonplatform.dataio.api.MapDependentCustomInfo;
import com.commonplatform.dataio.api.MoleculeIOAPI;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.api.CreateSampleAPI;
import com.welvitix.install.License;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Test tool which converts Quantum Espresso simulation output into a WELVITIX
 * Map file.
 */
public class TestMapAPI {

    public static void main(String[] argv) throws IOException {
        if (argv.length < 1) {
            System.err.println("You need to specify a valid license file.");
            System.exit(1);
        }

        String licenseFile = argv[0];
        // Only existence is checked before the license is read, so a directory path also passes
        // this test.
        if (!new File(licenseFile).exists()) {
            System.err.println(String.format("The specified license file does not exist: %s", licenseFile));
            System.exit(1);
        }

        License license = WorkspaceAPI.getLicense(licenseFile);
        // With initConfig true an extra frame at time 0 is written before the stepped frames,
        // which changes startTime, frameCount and how the first velocities are found.
        boolean initConfig = true;

        // Load the sample from a CSF file.
        ChemicalSample sample = MoleculeIOAPI.load_sample("j:\\SCIGRESS Projects\\SCIG-313 CSF and Map by Python\\Si_md.csf");

        // The box taken here is reused for every frame's h-matrix and A value, so all frames share
        // the starting cell.
        MDBox startingBox = CreateMapAPI.set_mdbox_origin(sample, CreateMapAPI.MDBoxOrigin.MAT_EXP);

        WELVITIXMap map = CreateMapAPI.convert_to_map(license, sample, true, initConfig);

        File qeOutputFile = new File("j:\\SCIGRESS Projects\\SCIG-313 CSF and Map by Python\\Si_md.io\\Si_md.md.out");

        try (BufferedReader reader = new BufferedReader(new FileReader(qeOutputFile))) {

            // A null value means the header field has not been found yet.
            Double timeStep = null;
            Integer stepCount = null;

            // Extract information
            String line = null;
            Integer atomCount = null;

            // Process the header information; it ends with the time step line
            while ((line = reader.readLine()) != null) {
                // The header loop stops at the time step line, so nstep and the atom count must
                // appear before it or they stay null. The value is the second-to-last token
                // divided by 1000; a token of 20.0 gives a timeStep of 0.02.
                if (timeStep == null && line.contains("Time step")) {
                    // Extract time step
                    String[] tokens = line.split("\\s+");
                    timeStep = Double.valueOf(tokens[tokens.length - 2])/1000.0;
                    break;
                }
                // The continue skips the atom count test for this line, so one line can't set both
                // values.
                if (stepCount == null && line.contains("nstep")) {
                    String[] tokens = line.split("\\s+");
                    stepCount = Integer.valueOf(tokens[tokens.length - 1]);
                    continue;
                }
                // Extract number of atoms
                if (atomCount == null && line.contains("number of atoms/cell")) {
                    String[] tokens = line.split("\\s+");
                    atomCount = Integer.valueOf(tokens[tokens.length - 1]);
                }
            }

            // The atom count is not part of this check.
            if (stepCount == null || timeStep == null) {
                throw new IOException(String.format("Invalid content of %s, either nstep or Time step could not be detected", qeOutputFile));
            }

            // For example, stepCount 100 and timeStep 0.02 give startTime 0, endTime 2.0 and 101
            // frames. Without the initial frame they give startTime 0.02 and 100 frames, so the
            // spacing stays 0.02 either way.
            double startTime = (initConfig) ? 0 : timeStep;
            double endTime = stepCount * timeStep;
            int frameCount = (initConfig) ? stepCount + 1 : stepCount;

            CreateMapAPI.set_time_axis(map, startTime, endTime, frameCount);

            // Define map-dependents
            MapDependentCustomInfo ekinInfo = new MapDependentCustomInfo("Kinetic Energy", CreateMapAPI.SupportedUnits.RYDBERG, CreateMapAPI.SupportedUnits.JOULE);
            // All dependents are registered before any frame is created, because every frame's
            // data is set against these handles.
            MapDependent eKinDependent = CreateMapAPI.add_map_dependent(map, ekinInfo);

            MapDependentCustomInfo tempInfo = new MapDependentCustomInfo("Temperature", "K");
            MapDependent tempDependent = CreateMapAPI.add_map_dependent(map, tempInfo);

            MapDependent hMatrixDependent = CreateMapAPI.add_map_dependent(map, CreateMapAPI.H_MATRIX);
            MapDependent aBoxDependent = CreateMapAPI.add_map_dependent(map, CreateMapAPI.MDBOX_A);
            MapDependent coordDependent = CreateMapAPI.add_map_dependent(map, CreateMapAPI.XYZ_COORDINATES_LATTICE);
            MapDependent velocityDependent = CreateMapAPI.add_map_dependent(map, CreateMapAPI.ATOM_VELOCITY);

            // Save the initial state
            Double[][] previousCoords = null;
            // The initial frame has zero energy, temperature and velocities, and its lattice
            // coordinates are read from the sample. Those coordinates also seed previousCoords, so
            // step 1 gets finite-difference velocities rather than zeros.
            if (initConfig) {
                MapFrame frame = CreateMapAPI.create_data_frame(map);

                CreateMapAPI.set_data(map, frame, eKinDependent, 0.0, ekinInfo);
                CreateMapAPI.set_data(map, frame, tempDependent, 0.0, tempInfo);

                Double[] hMatrix = CreateMapAPI.get_h_matrix(startingBox.getA(), startingBox.getB(), startingBox.getC(),
                        startingBox.getAlpha(), startingBox.getBeta(), startingBox.getGamma());
                CreateMapAPI.set_data(map, frame, hMatrixDependent, hMatrix, CreateMapAPI.H_MATRIX);
                CreateMapAPI.set_data(map, frame, aBoxDependent, startingBox.getA(), CreateMapAPI.MDBOX_A);
                previousCoords = CreateMapAPI.read_coordinates(sample, true);
                CreateMapAPI.set_data(map, frame, coordDependent, previousCoords, CreateMapAPI.XYZ_COORDINATES_LATTICE);

                Double[][] velocities = getZeroVelocities(previousCoords.length);
                CreateMapAPI.set_data(map, frame, velocityDependent, velocities, CreateMapAPI.ATOM_VELOCITY);

                CreateMapAPI.add_data_frame(map, frame);
            }
            // Read positions
            for (int step = 1; step <= stepCount; step++) {
                MapFrame frame = CreateMapAPI.create_data_frame(map);

                // Skip lines until ATOMIC_POSITIONS
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("ATOMIC_POSITIONS")) {
                        break;
                    }
                }

                // Read atomic positions
                Double[][] coords = new Double[atomCount][3];

                for (int i = 0; i < atomCount; i++) {
                    String[] atomTokens = reader.readLine().split("\\s+");
                    for (int j = 0; j < 3; j++) {
                        coords[i][j] = Double.valueOf(atomTokens[j + 1]);
                    }
                }
                // The coordinates are adjusted with the same MAT_EXP origin that was used for the
                // starting box, so they match the initial frame's frame of reference.
                coords = CreateMapAPI.adjust_coordinates(coords, CreateMapAPI.MDBoxOrigin.MAT_EXP);
                CreateMapAPI.set_data(map, frame, coordDependent, coords, CreateMapAPI.XYZ_COORDINATES_LATTICE);

                // Calculate velocities
                Double[][] velocities = null;
                // previousCoords is null only at step 1 when no initial frame was written, and
                // that step gets zero velocities.
                if (previousCoords != null) {
                    velocities = CreateMapAPI.calculate_velocities(previousCoords, coords, timeStep);
                } else {
                    velocities = getZeroVelocities(coords.length);
                }

                CreateMapAPI.set_data(map, frame, velocityDependent, velocities, CreateMapAPI.ATOM_VELOCITY);

                // Update previous coordinates
                previousCoords = coords;

                // The h-matrix is rebuilt from the unchanged starting box on every step, so the
                // cell stays constant across frames.
                Double[] hMatrix = CreateMapAPI.get_h_matrix(startingBox.getA(), startingBox.getB(), startingBox.getC(),
                        startingBox.getAlpha(), startingBox.getBeta(), startingBox.getGamma());
                CreateMapAPI.set_data(map, frame, hMatrixDependent, hMatrix, CreateMapAPI.H_MATRIX);
                CreateMapAPI.set_data(map, frame, aBoxDependent, startingBox.getA(), CreateMapAPI.MDBOX_A);

                // Skip two lines
                reader.readLine();
                reader.readLine();

                // Read kinetic energy
                String[] ekinTokens = reader.readLine().split("\\s+");
                Double kineticEnergy = Double.valueOf(ekinTokens[ekinTokens.length - 2]);
                CreateMapAPI.set_data(map, frame, eKinDependent, kineticEnergy, ekinInfo);
                // Read temperature
                String[] temperatureTokens = reader.readLine().split("\\s+");
                Double temperature = Double.valueOf(temperatureTokens[temperatureTokens.length - 2]);
                CreateMapAPI.set_data(map, frame, tempDependent, temperature, tempInfo);

                CreateMapAPI.add_data_frame(map, frame);
            }
        }
        // Saving and then reloading tests the saved file rather than the in-memory map.
        MoleculeIOAPI.save_map(map, "j:\\SCIGRESS Projects\\SCIG-313 CSF and Map by Python\\Si_md.io\\Si_md_API_initial.map");
        System.out.println("Map created and saved.");

        try (WELVITIXMap reloadedMap = MoleculeIOAPI.load_map("j:\\SCIGRESS Projects\\SCIG-313 CSF and Map by Python\\Si_md.io\\Si_md_API_initial.map");
             PrintWriter pw = new PrintWriter(new File("j:\\SCIGRESS Projects\\SCIG-313 CSF and Map by Python\\Si_md.io\\Si_md_API_initial.txt"))) {
            pw.println("Let's extract temperature for an XY chart.");
            MapDependentCustomInfo tempInfo = new MapDependentCustomInfo("Temperature", "K");
            // Times and temperatures are looked up by frame index, so the initial frame, when
            // present, prints as step 0 at time 0.
            Integer frameCount = CreateMapAPI.get_frame_count(reloadedMap);
            for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) {
                Double time = CreateMapAPI.get_time_at_index(reloadedMap, frameIndex);
                Double temperature = CreateMapAPI.get_data_scalar(reloadedMap, frameIndex, tempInfo);
                pw.println(String.format("Step %d, time %.4f, temperature %.4f", frameIndex, time, temperature));
            }
            pw.println();
            pw.println();
            pw.println("Let's extract atomic velocity of all atoms of the third molecule of the first compound at t=0.01");
            // The frame nearest time 0.01 is mapped onto the sample, so the next call returns the
            // sample as it is at that frame.
            Integer frameIndex = CreateMapAPI.get_frame_index_at(reloadedMap, 0.01);
            CreateMapAPI.map_frame_at_index(reloadedMap, frameIndex);
            ChemicalSample mappedSample = reloadedMap.getChemicalSample();

            // The IDs are zero-based: compound 0 is the first and molecule 2 the third, as the
            // printed line says.
            Integer compoundID = 0;
            Integer moleculeID = 2;
            String[] elements = CreateSampleAPI.get_elements(mappedSample, compoundID, moleculeID);
            Double[][] velocity = CreateSampleAPI.get_velocity(mappedSample, compoundID, moleculeID);

            // The atom count is taken per compound, and the loop indexes the molecule's element
            // and velocity arrays with it.
            Integer atomCount = CreateSampleAPI.get_atom_count(mappedSample, compoundID);
            for (int atomID = 0; atomID < atomCount; atomID++) {
                pw.println(String.format("%s: [%.6f, %.6f, %.6f]", elements[atomID], velocity[atomID][0],
                        velocity[atomID][1], velocity[atomID][2]));
            }
        }

        System.out.println("Extracted info saved");
    }

    /**
     * Entries of a new Double array start as null, so each one is filled with 0.0 before the array
     * is stored as velocity data.
     */
    private static Double[][] getZeroVelocities(int atomCount) {
        Double[][] velocities = new Double[atomCount][3];
        for (int i = 0; i < velocities.length; i++) {
            for (int j = 0; j < 3; j++) {
                velocities[i][j] = 0.0;
            }
        }

        return velocities;
    }
}
