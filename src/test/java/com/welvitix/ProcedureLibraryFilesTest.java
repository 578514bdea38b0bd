package com.welvitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.welvitix.util.ZipfileUtility;

/**
 * The procedure library: global index, procedure files and the user's own
 * procedures merged into the index.
 */
public class ProcedureLibraryFilesTest {

	private String m_zip;
	private String m_expEnv;
	private String m_procPath;
	private File m_dir;

	private static void put(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	@Before
	public void makeLibrary() throws Exception {
		m_zip = Util.PROCEDURES_ZIP;
		m_expEnv = Util.EXP_ENV_PATH;
		m_procPath = Util.PROC_PATH;
		m_dir = Files.createTempDirectory("p03lib").toFile();
		File library = new File(m_dir, "Procedure Library");
		library.mkdirs();
		File zipFile = new File(library, "Procedures.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
			put(zip, "Procedures/index.xml", "<?xml version=\"1.0\"?><PropertyIndex><category name=\"Optimized Geometry\">"
					+ "<property name=\"Energy\"><procedure id=\"P1\" name=\"MM3\"/></property></category></PropertyIndex>");
			put(zip, "Procedures/QSAR_pl.xml", "<PropertyIndex/>");
			put(zip, "Procedures/P1/P1.xml", "<?xml version=\"1.0\"?>\n<procedure id=\"P1\"><step engine=\"MM\"/></procedure>");
			put(zip, "Procedures/P1/P1.set", "x=1");
		}
		Util.PROCEDURES_ZIP = zipFile.getPath();
		Util.EXP_ENV_PATH = new File(m_dir, "ExpEnvironment").getPath();
		Util.PROC_PATH = new File(Util.EXP_ENV_PATH, "Procedures").getPath();
	}

	@After
	public void restore() {
		Util.PROCEDURES_ZIP = m_zip;
		Util.EXP_ENV_PATH = m_expEnv;
		Util.PROC_PATH = m_procPath;
		Util.deleteDirectory(m_dir);
	}

	@Test
	public void indexAndProcedureFiles() throws Exception {
		File index = Util.loadGlobalIndex(0);
		assertNotNull(index);
		Document doc = Util.parse(index.toURI().toURL());
		assertEquals("PropertyIndex", doc.getRootElement().getName());
		assertTrue(Util.hasIndex("QSAR_pl.xml"));
		assertFalse(Util.hasIndex("analysis_pl.xml"));

		File copy = new File(m_dir, "copy");
		Util.extractProcedureFilesToDirectory("Procedures" + Util.FILE_SEPARATOR + "P1", copy.getPath());
		assertTrue(new File(copy, "P1.set").isFile());

		StringWriter sw = new StringWriter();
		try (PrintWriter pw = new PrintWriter(sw)) {
			ZipfileUtility.collectProcedureXML(new File(Util.PROCEDURES_ZIP), pw);
		}
		assertTrue(sw.toString().trim().startsWith("<procedure id=\"P1\""));
	}

	@Test
	public void userProceduresJoinTheIndex() throws Exception {
		File procDir = new File(Util.PROC_PATH);
		procDir.mkdirs();
		Files.write(new File(procDir, "Mine" + Util.getIndexSuffix(0)).toPath(),
				("<PropertyIndex><category name=\"Optimized Geometry\"><property name=\"Energy\">"
						+ "<procedure id=\"Mine\" name=\"My MM3\"/></property></category></PropertyIndex>").getBytes(StandardCharsets.UTF_8));
		Document doc = Util.parse(Util.loadGlobalIndex(0).toURI().toURL());
		Util.addUserProcs(0, doc);
		Element property = (Element) doc.selectSingleNode("//category[@name='Optimized Geometry']/property[@name='Energy']");
		assertEquals(2, property.elements("procedure").size());
		Element mine = (Element) doc.selectSingleNode("//procedure[@id='Mine']");
		assertEquals(new File(procDir, "Mine").getPath(), mine.attributeValue("basePath"));
	}
}
