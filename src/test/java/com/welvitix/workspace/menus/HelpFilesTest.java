package com.welvitix.workspace.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.welvitix.WELVITIXPreferences;

/**
 * Every guide the Help menu opens (its "Product Literature" and teaching PDFs, the help
 * topics page Help/intro.html and the HTML guides MO-G and ME-MD theory) is shipped in the install
 * folder, and the menu's own path lookup finds each one there, so no chooser for a missing file
 * opens.
 */
public class HelpFilesTest {

	@Test
	public void everyGuideOfTheMenuResolvesInTheInstallFolder() throws Exception {
		File install = new File("install").getAbsoluteFile();
		String before = WELVITIXPreferences.getCAChePath();
		WELVITIXPreferences.setCAChePath(install.getPath());
		try {
			List<String> pdfs = new ArrayList<String>();
			List<String> htmlFolders = new ArrayList<String>();
			htmlFolders.add("Help");
			for (Field f : CACheHelpMenu.class.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) || f.getType() != String.class) {
					continue;
				}
				f.setAccessible(true);
				String value = (String) f.get(null);
				if (value.startsWith("Product Literature") || value.equals("TeachingWithWELVITIX.pdf")) {
					(value.endsWith(".pdf") ? pdfs : htmlFolders).add(value);
				}
			}
			assertEquals("the twelve PDF guides of the Books menu", 12, pdfs.size());

			final CACheHelpMenu[] menu = new CACheHelpMenu[1];
			SwingUtilities.invokeAndWait(() -> menu[0] = new CACheHelpMenu());
			Method resolve = CACheHelpMenu.class.getDeclaredMethod("validateOrFixPath", String.class, String.class);
			resolve.setAccessible(true);
			for (String pdf : pdfs) {
				// the path the menu item builds before openFile
				String full = WELVITIXPreferences.getCAChePath() + File.separator + pdf;
				// checked first: a missing file would open the (modal) chooser
				assertTrue(full, new File(full).isFile());
				assertEquals(full, resolve.invoke(menu[0], "KEY", full));
				byte[] bytes = Files.readAllBytes(new File(full).toPath());
				String text = new String(bytes, "ISO-8859-1");
				assertTrue(pdf + " is a PDF", text.startsWith("%PDF-") && text.trim().endsWith("%%EOF"));
			}
			for (String folder : htmlFolders) {
				// HelpHTMLAction browses <install>/<folder>/intro.html
				File page = new File(new File(WELVITIXPreferences.getCAChePath(), folder), "intro.html");
				assertTrue(page.getPath(), page.isFile());
			}
			assertEquals("Help, MO-G and ME-MD theory pages", 3, htmlFolders.size());
		} finally {
			WELVITIXPreferences.setCAChePath(before);
		}
	}
}
