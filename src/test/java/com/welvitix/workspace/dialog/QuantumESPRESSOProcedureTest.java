package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The pseudopotential files that travel with a Quantum ESPRESSO input are the ones its
 * ATOMIC_SPECIES card names.
 */
public class QuantumESPRESSOProcedureTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pseudoPotentialsOfTheSpeciesCard() throws Exception {
		File input = folder.newFile("water.scf.in");
		String text = "&CONTROL\n  calculation = 'scf'\n/\n&SYSTEM\n  ibrav = 0\n/\n"
				+ "ATOMIC_SPECIES\n  O  15.999  O.pbe-n-kjpaw_psl.1.0.0.UPF\n  H  1.008  H.pbe-kjpaw_psl.1.0.0.UPF\n"
				+ "ATOMIC_POSITIONS angstrom\n  O 0.0 0.0 0.0\n";
		Files.write(input.toPath(), text.getBytes(StandardCharsets.US_ASCII));
		assertEquals(Arrays.asList("O.pbe-n-kjpaw_psl.1.0.0.UPF", "H.pbe-kjpaw_psl.1.0.0.UPF"),
				QuantumESPRESSOProcedure.readPseudoPotentials(input));
	}
}
