package com.commonplatform.dataio.deepmd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.commonplatform.dataio.qeif.CreateQEInputUtil;
import com.welvitix.CACheFileType;
import com.welvitix.Util;

/**
 * Archives of DeePMD training data calculations done elsewhere. compress packs the QE SCF input of
 * every sample (inputs/NAME.scf.in), the pseudopotentials they name (pseudo/) and the scripts of
 * the DeePMD plug-in (scripts/) into a zip; the outputs come back in a zip whose entries
 * (any folder)/NAME.scf.out are handed over as {@link ScfFiles}.
 */
public final class DeePMDArchiveUtil {

	private static final Logger logger = LogManager.getLogger(DeePMDArchiveUtil.class);

	private static final Pattern PSEUDO = Pattern.compile("\\s*\\S+\\s+[-+0-9.eEdD]+\\s+(\\S+\\.(?i:upf|psp8|psml))\\s*");

	/** Follows compress. */
	public interface ProgressListener {
		/** A sample was archived; progress is 0-100. */
		void processed(File sample, int progress);

		/** True to stop. */
		boolean isCancelled();
	}

	/** Follows uncompress. */
	public interface UncompressListener {
		/** An output was read; progress is 0-100. */
		void processed(ScfFiles scf, int progress);

		/** True to stop. */
		boolean isCancelled();

		/** A note about an entry that was skipped. */
		void addMessage(String message);
	}

	/** The SCF output of one sample. */
	public static class ScfFiles {
		/** The sample name without extension. */
		public final String sampleNameCore;
		/** The output text. */
		public final String scfOutContent;

		/**
		 * @param sampleNameCore the sample name without extension
		 * @param scfOutContent the output text
		 */
		public ScfFiles(String sampleNameCore, String scfOutContent) {
			this.sampleNameCore = sampleNameCore;
			this.scfOutContent = scfOutContent;
		}
	}

	private DeePMDArchiveUtil() {
	}

	/**
	 * Archives the SCF inputs of samples with their pseudopotentials and the scripts.
	 *
	 * @throws IOException when a file cannot be read or the archive written
	 */
	public static void compress(ProgressListener listener, File archive, ArrayList<File> samples, String potentialsDir,
			File scriptsFolder) throws IOException {
		Set<String> pseudos = new LinkedHashSet<String>();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
			for (int i = 0; i < samples.size(); i++) {
				if (listener.isCancelled()) {
					break;
				}
				File sample = samples.get(i);
				File input = CreateQEInputUtil.getQEInput(sample, CACheFileType.QE_SCF_IN);
				if (!input.exists()) {
					throw new IOException("Missing SCF input " + input);
				}
				for (String line : Files.readAllLines(input.toPath(), StandardCharsets.ISO_8859_1)) {
					Matcher m = PSEUDO.matcher(line);
					if (m.matches()) {
						pseudos.add(m.group(1));
					}
				}
				add(zip, "inputs/" + input.getName(), input);
				listener.processed(sample, (int) Math.round((i + 1) * 90.0 / samples.size()));
			}
			if (potentialsDir != null) {
				for (String pseudo : pseudos) {
					File file = new File(potentialsDir, pseudo);
					if (file.exists()) {
						add(zip, "pseudo/" + pseudo, file);
					}
				}
			}
			File[] scripts = scriptsFolder == null ? null : scriptsFolder.listFiles(File::isFile);
			if (scripts != null) {
				for (File script : scripts) {
					add(zip, "scripts/" + script.getName(), script);
				}
			}
		}
		logger.info("{} samples archived in {}", samples.size(), archive);
	}

	private static void add(ZipOutputStream zip, String name, File file) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		Files.copy(file.toPath(), zip);
		zip.closeEntry();
	}

	/**
	 * Reads the SCF outputs of an archive.
	 *
	 * @throws IOException when the archive cannot be read
	 */
	public static void uncompress(UncompressListener listener, File archive) throws IOException {
		List<String> names = new ArrayList<String>();
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				names.add(entry.getName());
			}
		}
		long total = names.stream().filter(n -> n.endsWith(CACheFileType.QE_SCF_OUT.getDotSuffix())).count();
		int done = 0;
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null && !listener.isCancelled()) {
				String name = new File(entry.getName()).getName();
				if (entry.isDirectory()) {
					continue;
				}
				String suffix = CACheFileType.QE_SCF_OUT.getDotSuffix();
				if (!name.endsWith(suffix)) {
					listener.addMessage("Skipped " + entry.getName());
					continue;
				}
				String content = new String(read(zip), StandardCharsets.UTF_8);
				done++;
				listener.processed(new ScfFiles(name.substring(0, name.length() - suffix.length()), content),
						(int) Math.round(done * 100.0 / Math.max(1, total)));
			}
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The I/O folder of a sample (where its SCF files are). */
	static File ioDir(File sample) {
		return Util.getIODir(sample, false);
	}
}
