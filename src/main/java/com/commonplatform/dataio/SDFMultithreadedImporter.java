package com.commonplatform.dataio;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ProgressMonitor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.commonplatform.chemistry.Beautifier;
import com.welvitix.CACheFileType;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;

/**
 * Imports every record of an SD file as its own CSF sample in a folder. Records are read in order
 * and converted (bonds formed, 2D to 3D, hydrogens) by a pool of worker threads; a progress
 * monitor over the frame can cancel the import.
 */
public class SDFMultithreadedImporter {

	private static final Logger logger = LogManager.getLogger(SDFMultithreadedImporter.class);

	private final Frame m_frame;
	private final File m_sdFile;
	private final boolean m_convert2Dto3D;
	private final SDFSlice.NameSampleBy m_nameBy;
	private final File m_outFolder;
	private final String m_nameByString;
	private final boolean m_addMissingHydrogens;
	private final boolean m_formBonds;
	private final List<SDFSlice> m_importedSamples = Collections.synchronizedList(new ArrayList<SDFSlice>());
	private final HashMap<String, Integer> m_filesAdded = new HashMap<String, Integer>();
	private final Set<String> m_usedNames = new HashSet<String>();
	private volatile boolean m_cancelled;

	/**
	 * @param frame the parent of the progress monitor, may be null
	 * @param sdFile the SD file
	 * @param convert2Dto3D true to extend 2D structures to 3D
	 * @param nameBy how samples are named
	 * @param outFolder the folder that receives the CSF files
	 * @param nameByString the data field that names the samples (PROPERTY)
	 * @param addMissingHydrogens true to complete valences with hydrogens
	 * @param formBonds true to form bonds from distances when a record has none
	 */
	public SDFMultithreadedImporter(Frame frame, File sdFile, boolean convert2Dto3D, SDFSlice.NameSampleBy nameBy,
			File outFolder, String nameByString, boolean addMissingHydrogens, boolean formBonds) {
		m_frame = frame;
		m_sdFile = sdFile;
		m_convert2Dto3D = convert2Dto3D;
		m_nameBy = nameBy;
		m_outFolder = outFolder;
		m_nameByString = nameByString;
		m_addMissingHydrogens = addMissingHydrogens;
		m_formBonds = formBonds;
	}

	/**
	 * Runs the import; returns when every record is written or the user cancelled.
	 *
	 * @throws IOException when the SD file cannot be read
	 */
	public void importSDF() throws IOException {
		m_outFolder.mkdirs();
		ProgressMonitor monitor = m_frame == null ? null
				: new ProgressMonitor(m_frame, "Importing " + m_sdFile.getName(), "", 0, (int) Math.max(1, m_sdFile.length()));
		int threads = Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors()));
		ExecutorService pool = Executors.newFixedThreadPool(threads);
		List<Future<?>> futures = new ArrayList<Future<?>>();
		AtomicInteger done = new AtomicInteger();
		try (BufferedReader reader = new BufferedReader(new FileReader(m_sdFile))) {
			StringBuilder record = new StringBuilder();
			long bytes = 0;
			int number = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				bytes += line.length() + 1;
				record.append(line).append('\n');
				if (line.trim().equals("$$$$")) {
					final SDFSlice slice = new SDFSlice(number++, record.toString());
					record.setLength(0);
					m_importedSamples.add(slice);
					futures.add(pool.submit(() -> {
						process(slice);
						done.incrementAndGet();
					}));
					if (monitor != null) {
						monitor.setProgress((int) Math.min(Integer.MAX_VALUE, bytes));
						monitor.setNote(done.get() + " samples");
						if (monitor.isCanceled()) {
							m_cancelled = true;
							break;
						}
					}
				}
			}
			if (!m_cancelled && record.toString().trim().length() > 0) {
				SDFSlice slice = new SDFSlice(number, record.toString());
				m_importedSamples.add(slice);
				futures.add(pool.submit(() -> process(slice)));
			}
			for (Future<?> future : futures) {
				if (m_cancelled) {
					future.cancel(true);
				} else {
					future.get();
				}
			}
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			m_cancelled = true;
		} catch (java.util.concurrent.ExecutionException ee) {
			throw new IOException(ee.getCause());
		} finally {
			pool.shutdownNow();
			if (monitor != null) {
				monitor.close();
			}
		}
		m_importedSamples.sort(Comparator.comparingInt(SDFSlice::getSampleNumber));
		logger.info("Imported {} records of {}", m_importedSamples.size(), m_sdFile);
	}

	private void process(SDFSlice slice) {
		try {
			ChemicalSample cs = new ChemicalSample();
			MDLReader.Record record = new MDLReader.Record();
			MDLReader.Location location = MDLReader.readRecord(cs, new BufferedReader(new StringReader(slice.getRecordText())), record);
			slice.setSDFLocation(location);
			slice.setMolName(record.name);
			slice.setProperties(record.properties);
			if (location == MDLReader.Location.EOF) {
				return;
			}
			if (location == MDLReader.Location.INVALID) {
				slice.setErrorMessage("Record " + (slice.getSampleNumber() + 1) + " of " + m_sdFile.getName()
						+ " is not a valid MDL molecule");
				return;
			}
			if (record.atomCount == 0) {
				slice.addStructureWarning("The record has no atoms.");
			}
			beautify(cs, slice, record.is2D && record.atomCount > 1);
			File csf = uniqueFile(sampleName(slice));
			cs.setPath(csf.getAbsolutePath(), CACheFileType.CSF);
			MoleculeIO.writeCSF(cs, csf);
			slice.setCSFFile(csf);
			slice.setChemicalSample(cs);
			synchronized (m_filesAdded) {
				m_filesAdded.put(csf.getName(), slice.getSampleNumber());
			}
		} catch (Exception e) {
			logger.warn("SDF record {} failed", slice.getSampleNumber(), e);
			slice.setErrorMessage("Record " + (slice.getSampleNumber() + 1) + " of " + m_sdFile.getName() + ": " + e.getMessage());
		}
	}

	private void beautify(ChemicalSample cs, SDFSlice slice, boolean is2D) {
		cs.selectAll();
		if (m_formBonds) {
			Bonds bonds = cs.getBondsTable();
			if (bonds.size() == 0) {
				bonds.formBonds(cs.getAtomsTable(), 0);
			}
		}
		if (m_addMissingHydrogens) {
			Beautifier.beautifyValence(cs, false);
		}
		if (m_convert2Dto3D && is2D) {
			Beautifier.extendGeometry(cs);
		} else if (is2D) {
			slice.set2DStructure(true);
			slice.addStructureWarning("2D structure.");
		}
	}

	private String sampleName(SDFSlice slice) {
		String name = null;
		if (m_nameBy == SDFSlice.NameSampleBy.MDL_MOL_NAME) {
			name = slice.getMolName();
		} else if (m_nameBy == SDFSlice.NameSampleBy.PROPERTY && m_nameByString != null) {
			name = slice.getProperties().get(m_nameByString);
		}
		if (name == null || name.trim().isEmpty()) {
			name = String.format("Sample_%04d", slice.getSampleNumber() + 1);
		}
		return name.trim().replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
	}

	private File uniqueFile(String name) {
		synchronized (m_usedNames) {
			String candidate = name;
			int n = 2;
			while (m_usedNames.contains(candidate.toLowerCase()) || new File(m_outFolder, candidate + CACheFileType.CSFsuffix).exists()) {
				candidate = name + "_" + n++;
			}
			m_usedNames.add(candidate.toLowerCase());
			return new File(m_outFolder, candidate + CACheFileType.CSFsuffix);
		}
	}

	/** True when the user cancelled the import. */
	public boolean isCancelled() {
		return m_cancelled;
	}

	/** The records in file order. */
	public List<SDFSlice> getImportedSamples() {
		return m_importedSamples;
	}

	/** The CSF files written: path relative to the folder, and the record number. */
	public HashMap<String, Integer> getFilesAdded() {
		return m_filesAdded;
	}
}
