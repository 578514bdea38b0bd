package com.welvitix.workspace;

import com.commonplatform.dataio.bdl2ldt.UnitConv;
import com.commonplatform.framework.mdi.Document;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.KremerGrestPart;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.UnitConverter;
import com.welvitix.install.KnownEngines;
import com.welvitix.jfreeproxy.EnergyPanel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** This class processes output from engines to display integer step, gradient and energy
 * on the Procedure Status View for the duration of the compute.
 *
 */
public class EnergyScanner
{
	private static final Logger m_log = LogManager.getLogger(EnergyScanner.class);

	// The molecular mechanics compute engine

	// [3]         0    0.000000   28349.10255      99.83320
	private static final String NUMBER = "-?[\\d\\.]+";
	/**
	 * Adds an optional lowercase exponent group, e.g. "1.5e-03"; that group shifts the group
	 * numbers of any pattern using it.
	 */
	private static final String SCIENTIFIC_NUMBER = "-?[\\d\\.]+(e[-\\+]\\d+)?";
	/**
	 * Matches one bracketed digit, e.g. "[3]"; "[10]" does not match.
	 */
	private static final String CHANNEL = "\\[\\d\\]";
	/**
	 * Group 1 is the first decimal after the integer column and is taken as energy; group 2 is the
	 * last column and is taken as gradient.
	 */
	private static final Pattern MECHANICS_ENERGY_PATTERN =
			Pattern.compile(
					"^" + CHANNEL + "\\s+\\d+\\s+(" + NUMBER + ")\\s+" + NUMBER + "\\s+(" + NUMBER + ")$"
			);

	// Used for both the MO-G and the MOPAC compute engines.
	private static final Pattern MOG_ENERGY_PATTERN =
			Pattern.compile("^.*CYCLE:.*GRAD.:\\s*(\\S+) HEAT:\\s*(\\S+)\\s*$");

	// MD-ME line: temperature, pressure, volume, energy
	private static final Pattern MDME_ENERGY_PATTERN =
			Pattern.compile("^\\s+(" + NUMBER + ")\\s+(" + SCIENTIFIC_NUMBER + ")\\s+(" + SCIENTIFIC_NUMBER + ")\\s+(" + SCIENTIFIC_NUMBER + ")$");


	// [5] Step number        19 out of       2000
	private static final Pattern MDME_STEP_PATTERN =
			Pattern.compile("^" + CHANNEL + "\\s*Step number\\s+(\\d+)\\s+out of\\s+\\d+\\s*$");
	/**
	 * Matches only channel [3]; group 1 is ||Grad|| and group 2 is Heat, taken as energy.
	 */
	private static final Pattern LOCAL_SCF_ENERGY_PATTERN =
			Pattern.compile("^\\[3\\]#[\\d\\s]+\\|\\|Grad\\|\\|\\s*(" +
					NUMBER + ")\\s*\\|Grad\\|max\\s*" + NUMBER + "\\s*Heat\\s*(" + NUMBER + ")$");

	// [2]SCF iteration    7 Energy =        -4.9958736  Delta E =         0.0000014
	private static final Pattern DGAUSS_ENERGY_PATTERN =
			Pattern.compile("^" + CHANNEL + "SCF iteration\\s+\\d+\\s+Energy\\s+=\\s+(" +
			NUMBER + ")\\s+.*$");
	// [2] Gradient =       0.2029540649
	private static final Pattern DGAUSS_GRADIENT_PATTERN =
				Pattern.compile("^" + CHANNEL + "\\s+Gradient\\s+=\\s+(" + NUMBER+")$");

	// [5] NSERCH:    7 E=      -3.661081 GRAD. MAX=   0.152521  XMAX=   0.000740  FRACTION OF L.S.=  7.7
	private static final Pattern GAMESS_ENERGY_PATTERN =
			Pattern.compile("^" + CHANNEL + "\\s+NSERCH:\\s+\\d+\\s+E\\s*=\\s+(" +
			NUMBER + ")\\s+GRAD. MAX\\s*=\\s+(" + NUMBER + ")\\s+.*$");

	// [3]      9166       3000     -32.6052      48.6640     0.145890      3359.06      1.03802      72.3967      9.74741      2.8455      3.82291
	private static final Pattern LAMMPS_ENERGY_PATTERN =
			Pattern.compile("^" + CHANNEL + "\\s+(\\d+)\\s+" + NUMBER + "\\s+(" + NUMBER +
					")\\s+(" + NUMBER + ")\\s+(" + NUMBER + ")\\s+(" +
					NUMBER + ")\\s+.*$");

	// This is the compute engine detected that has processed Energy data
	private KnownEngines detectedEngine;

	// This panel displays the data from the most recent energy messages
	private EnergyPanel m_energyPanel;

	// This is the Procedure Status View object. The first embedded energy panel is stored
	// there.
	private ProcedureStatusView m_psv;

	// The current MD step number
	private Integer m_step;

	public EnergyScanner(ProcedureStatusView psv)
	{
		m_psv = psv;
	}


	/**
	 * Parses one output line. The engine is fixed by the first line that names a known engine, and
	 * lines before that are ignored. A point is recorded only when the line matches that engine's
	 * pattern.
	 */
	public void scanForEnergy(String msg)
	{
		if (msg == null || msg.length() == 0)
		{
			return;
		}


		// Determine the compute engine that is outputting energy.
		if (detectedEngine == null)
		{
			// Checked in order, and the first contained name wins.
			if (msg.contains("MD-MEComputeEngine"))
				detectedEngine = KnownEngines.MD_ME;
			else if (msg.contains("MechanicsComputeEngine"))
				detectedEngine = KnownEngines.MECHANICS;
			else if (msg.contains("MO-GComputeEngine"))
				detectedEngine = KnownEngines.MO_G;
			else if (msg.contains("MOPACComputeEngine"))
				detectedEngine = KnownEngines.MOPAC;
			else if (msg.contains("LocalSCF"))
				detectedEngine = KnownEngines.LOCALSCF;
			else if (msg.contains("DGaussComputeEngine"))
				detectedEngine = KnownEngines.DGAUSS;
			else if (msg.contains("GAMESS"))
				detectedEngine = KnownEngines.GAMESS;
			else if (msg.contains("Step") && msg.contains("TotEng"))
			{
				// If it has "Step" and "TotEng" in the line, it could be a LAMMPS header line
				// Still could be a stderr error though... so check the column order
				String parts[] = msg.split("\\s+");
				// parts[0] is the channel tag, e.g. "[3] Step CPU Temp Press Volume TotEng";
				// parts[2] is not checked, matching the column LAMMPS_ENERGY_PATTERN skips.
				if (parts.length > 6 &&
						parts[1].equals("Step") &&
						parts[3].equals("Temp") &&
						parts[4].equals("Press") &&
						parts[5].equals("Volume") &&
						parts[6].equals("TotEng")
				)
				{
					detectedEngine = KnownEngines.LAMMPS;
				}
				else
				{
					m_log.info(
							String.format(
									"Looks like LAMMPS progress header but order is unexpected and non-supported: '%s'",
									msg
							)
					);
				}
			}


			if (detectedEngine != null)
			{
				m_log.info("Detected " + detectedEngine + " that outputs energy");
			}
		}


		// No energy output for this compute engine? or undetected?
		if (detectedEngine == null) return;

		Document doc = m_psv.getDocument();

		// It is okay if there is no document, or a non-chemical sample document.
		ChemicalSample sample = null;
		// Without a chemical sample there is no molecular weight and no Kremer Grest unit
		// conversion.
		if (doc != null && doc instanceof ChemicalSampleDocument)
		{
			sample = ((ChemicalSampleDocument) doc).getChemicalSample();
		}

		Double gradient = null;
		Double energy = null;
		Double temperature = null;
		Double pressure = null;
		Double volume = null;


		// Determine whether the line matches a message that has energy data.
		if (detectedEngine == KnownEngines.MO_G || detectedEngine == KnownEngines.MOPAC)
		{
			Matcher mogMatcher = MOG_ENERGY_PATTERN.matcher(msg);
			if (mogMatcher.matches())
			{
				gradient = Double.parseDouble(mogMatcher.group(1));
				energy = Double.parseDouble(mogMatcher.group(2));
			}
		}  // if (detectedEngine == KnownEngines.MO_G || detectedEngine == KnownEngines.MOPAC)
		else if (detectedEngine == KnownEngines.MECHANICS)
		{
			Matcher matcher = MECHANICS_ENERGY_PATTERN.matcher(msg);
			if (matcher.matches())
			{
				// Mechanics lines give energy before gradient, the reverse of MO-G.
				gradient = Double.parseDouble(matcher.group(2));
				energy = Double.parseDouble(matcher.group(1));
			}
		}  // else if (detectedEngine == KnownEngines.MECHANICS)
		else if (detectedEngine == KnownEngines.MD_ME)
		{
			Matcher mdmeStepMatcher = MDME_STEP_PATTERN.matcher(msg);
			Matcher mdmeEnergyMatcher = MDME_ENERGY_PATTERN.matcher(msg);

			// A step line only updates m_step, which is attached to later energy points; the step
			// line itself records no point.
			if (mdmeStepMatcher.matches())
			{
				// step line matcher does not have the rest so it will be no energy lines.
				m_step = Integer.parseInt(mdmeStepMatcher.group(1));
			}
			else if (mdmeEnergyMatcher.matches())
			{
				// temperature pressure volume energy
				temperature = Double.parseDouble(mdmeEnergyMatcher.group(1));
				pressure = Double.parseDouble(mdmeEnergyMatcher.group(2));
				// Each SCIENTIFIC_NUMBER brings its own exponent group, so groups 3, 5 and 7 are
				// exponents, and volume and energy are groups 4 and 6.
				volume = Double.parseDouble(mdmeEnergyMatcher.group(4));
				energy = Double.parseDouble(mdmeEnergyMatcher.group(6));
			}
		}
		// LocalSCF Interface
		else if (detectedEngine == KnownEngines.LOCALSCF)
		{
			Matcher localSCFEnergyMatcher = LOCAL_SCF_ENERGY_PATTERN.matcher(msg);
			if (localSCFEnergyMatcher.matches())
			{
				gradient = Double.parseDouble(localSCFEnergyMatcher.group(1));
				energy = Double.parseDouble(localSCFEnergyMatcher.group(2));
			}
		}
		else if (detectedEngine == KnownEngines.DGAUSS)
		{
			Matcher dgaussEnergyMatcher = DGAUSS_ENERGY_PATTERN.matcher(msg);
			if (dgaussEnergyMatcher.matches())
			{
				energy = Double.parseDouble(dgaussEnergyMatcher.group(1));
			}
			else
			{
				// Energy and gradient come on separate lines, so each point carries one of them
				// and the other stays null.
				dgaussEnergyMatcher = DGAUSS_GRADIENT_PATTERN.matcher(msg);
				if (dgaussEnergyMatcher.matches())
				{
					gradient = Double.parseDouble(dgaussEnergyMatcher.group(1));
				}
			}
		}
		else if (detectedEngine == KnownEngines.GAMESS)
		{
			Matcher gamessEnergyMatcher = GAMESS_ENERGY_PATTERN.matcher(msg);
			if (gamessEnergyMatcher.matches())
			{
				energy = Double.parseDouble(gamessEnergyMatcher.group(1));
				gradient = Double.parseDouble(gamessEnergyMatcher.group(2));
			}
		}
		else if (detectedEngine == KnownEngines.LAMMPS)
		{
			Matcher matcher = LAMMPS_ENERGY_PATTERN.matcher(msg);
			if (matcher.matches())
			{
				// The step is column 1; column 2 is skipped by the pattern.
				m_step = Integer.parseInt(matcher.group(1));

				// temp press
				temperature = Double.parseDouble(matcher.group(2));
				pressure = Double.parseDouble(matcher.group(3));
				volume = Double.parseDouble(matcher.group(4));

				// NOTE: it is unitless still.
				energy = Double.parseDouble(matcher.group(5));

				KremerGrestPart kgPart = null;
				if (sample != null)
				{
					kgPart =
						(KremerGrestPart) (Object) sample.getSamplePart(DataDictionary.KREMER_GREST_DATAID);
				}

				// Assume if there is no Kremer Grest data,
				// then the sample is good even though
				// the data is in LJ units

				// Otherwise, convert back to our Matter Expert units based on the
				// Kremer Grest potential found in the input file
				if (kgPart != null)
				{
					// Epsilon is stored in atomic units and converted to joules for UnitConv,
					// together with sigma and bead mass.
					double epsilonAU = kgPart.getEnergyEpsilon();
					double epsilonJ =
						UnitConverter.getInstance().
							convertValue(UnitConverter.ENERGY_AU,
									    epsilonAU,
									    UnitConverter.JOULE);

					UnitConv conv = new UnitConv(kgPart.getLengthSigma(),
										         kgPart.getBeadMass(),
											     epsilonJ);



					// Map between units in log file and ME
					conv.setType(UnitConv.UL_TYPE.LJ, UnitConv.UL_TYPE.ME);
					temperature = temperature * conv.getTemperatureFactor();
					energy = energy * conv.getEnergyFactor();

					// Volume scales with length cubed, e.g. a length factor of 2 multiplies volume
					// by 8.
					volume = volume * Math.pow(conv.getLengthFactor(), 3);

					pressure = pressure * conv.getPressureFactor();
				}
			}
		}


		// Only record a point when the line carried a gradient or an energy value.
		if (gradient != null || energy != null)
		{


			// Lazily create the energy panel if necessary.
			if (m_energyPanel == null)
			{
				Double molecularWeight = null;
				if (sample != null)
				{
					molecularWeight = sample.getMolecularWeight();
				}

				// The engine flags and molecular weight are fixed when the panel is first created;
				// later points reuse it.
				m_energyPanel =
						new EnergyPanel(detectedEngine == KnownEngines.MD_ME,
										detectedEngine == KnownEngines.LAMMPS,
										molecularWeight);
			}
			m_energyPanel.add(m_step, gradient, energy, temperature, pressure, volume);

			// Embed the panel once it has enough data to display.
			if (m_energyPanel.isReadyToDisplay())
			{
				// Called for every recorded point once the panel is ready, not only the first
				// time.
				m_psv.embedEnergyPanel(m_energyPanel);
			}
		}

	}


	// This method clears the internal panel, so that the UI can reset whenever necessary.
	public void clearPanel()
	{
		// Only the data is cleared; the panel, the detected engine and the last step are kept.
		if (m_energyPanel != null)
		{
			m_energyPanel.clearData();
		}
	}

	/**
	 * Manual check of LAMMPS_ENERGY_PATTERN against one sample line; prints the match or the
	 * failing line.
	 */
	public static void main(String[] argv)
	{
		String testLine = "[3]        40   0.010705       259.28505      16.07364       6728.7898     -707.9061       7.2057729     -715.11187     -707.83859     -398.6796       302.95266      143.94786      35.805041     -130.0099      -66.921068    ";

		Matcher parser = EnergyScanner.LAMMPS_ENERGY_PATTERN.matcher(testLine);
		if (parser.matches())
		{
			System.out.println(String.format("LAMMPS_ENERGY_PATTERN matched TotEng %.6f at %d", Double.parseDouble(parser.group(5)), Integer.parseInt(parser.group(1))));
		}
		else
		{
			System.out.println(String.format("LAMMPS_ENERGY_PATTERN failed for '%s'", testLine));
		}
	}

}
