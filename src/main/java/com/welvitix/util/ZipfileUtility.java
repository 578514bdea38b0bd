package com.welvitix.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ZipfileUtility reads items out of zip archives: single project items of an
 * archived project, and the procedure descriptions of the procedure library.
 */
public class ZipfileUtility {

	private static final Logger logger = LogManager.getLogger(ZipfileUtility.class);

	private ZipfileUtility() {
	}

	/**
	 * Extracts one item of an archive into a folder.
	 * 
	 * @param archivePath the archive
	 * @param itemName the item's path inside the archive ('/' separated)
	 * @param targetFolder the folder that receives it
	 * @return the extracted file
	 * @throws IOException when the archive or the item cannot be read
	 */
	public static File getCompressedFileItem(String archivePath, String itemName, String targetFolder) throws IOException {
		String wanted = itemName.replace('\\', '/');
		try (ZipFile zip = new ZipFile(archivePath)) {
			ZipEntry entry = zip.getEntry(wanted);
			if (entry == null) {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements() && entry == null) {
					ZipEntry e = entries.nextElement();
					String name = e.getName().replace('\\', '/');
					if (name.equals(wanted) || name.endsWith("/" + wanted)) {
						entry = e;
					}
				}
			}
			if (entry == null) {
				throw new IOException("No item " + itemName + " in " + archivePath);
			}
			File dir = new File(targetFolder);
			dir.mkdirs();
			File target = new File(dir, new File(wanted).getName());
			try (InputStream in = zip.getInputStream(entry)) {
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return target;
		}
	}

	/**
	 * Writes the procedure descriptions of the procedure library (every
	 * "&lt;id&gt;/&lt;id&gt;.xml" entry) without their XML declarations, so that they can be
	 * wrapped in one root element.
	 * 
	 * @param zipFile the procedure library
	 * @param pw the target
	 * @throws IOException when the library cannot be read
	 */
	public static void collectProcedureXML(File zipFile, PrintWriter pw) throws IOException {
		try (ZipFile zip = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry e = entries.nextElement();
				String name = e.getName().replace('\\', '/');
				if (e.isDirectory() || !name.toLowerCase().endsWith(".xml")) {
					continue;
				}
				String[] parts = name.split("/");
				if (parts.length < 2 || !parts[parts.length - 1].equals(parts[parts.length - 2] + ".xml")) {
					continue;
				}
				String text;
				try (InputStream in = zip.getInputStream(e)) {
					text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				text = text.replaceFirst("^\\uFEFF?\\s*<\\?xml[^>]*\\?>", "").trim();
				if (text.isEmpty()) {
					logger.warn("Empty procedure description " + name);
					continue;
				}
				pw.println(text);
			}
		}
	}
}
