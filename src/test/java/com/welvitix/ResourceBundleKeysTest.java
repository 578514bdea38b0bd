package com.welvitix;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Lists the literal keys that the sources pass to the four ResourceManager classes (and the
 * label and tooltip keys of the actions and menus) and finds each in the bundle of its manager.
 */
public class ResourceBundleKeysTest {

	/** Bundle base name of each ResourceManager, by its package. */
	private static final Map<String, String> BUNDLES = Map.of(
			"com.welvitix", "com.welvitix.resources.Resources",
			"com.welvitix.workspace.md", "com.welvitix.workspace.md.resources.Resources",
			"com.welvitix.Explorers.ui", "com.welvitix.Explorers.ui.resources.Resources",
			"com.welvitix.modelbuilders", "com.welvitix.modelbuilders.resources.Resources");

	private static final Pattern CALL = Pattern.compile("(?:([\\w.]+)\\.)?ResourceManager\\s*\\.\\s*"
			+ "(getResource|getString|getMessage|getMnemonicChar|getResourceList)\\s*\\(\\s*\"(\\w+)\"\\s*([,)])");

	/** Keys given to action and menu constructors and to assignMnemonic (the main bundle). */
	private static final Pattern ACTION = Pattern.compile(
			"(?:\\bsuper|\\bnew\\s+\\w*(?:Action|Menu)|\\bassignMnemonic)\\s*\\(([^;{]*?)\\)\\s*[;{]");

	private static final Pattern KEY_LITERAL = Pattern.compile("\"([A-Z][A-Z0-9]*(?:_[A-Z0-9]+)+)\"");

	@Test
	public void everyLiteralKeyHasAValue() throws IOException {
		Map<String, TreeSet<String>> used = new TreeMap<>();
		TreeSet<String> messageKeys = new TreeSet<>();
		List<Path> files;
		try (Stream<Path> s = Files.walk(Paths.get("src/main/java"))) {
			files = s.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
		}
		for (Path file : files) {
			String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replaceAll("(?s)/\\*.*?\\*/", "");
			String own = ownManager(text);
			Matcher m = CALL.matcher(text);
			while (m.find()) {
				String manager = m.group(1) != null ? m.group(1) : own;
				if (BUNDLES.containsKey(manager)) {
					used.computeIfAbsent(manager, k -> new TreeSet<>()).add(m.group(3));
					if (m.group(2).equals("getMessage") && m.group(4).equals(",")) {
						messageKeys.add(m.group(3));
					}
				}
			}
			boolean actions = text.contains("CACheAction") || text.contains("PLAction") || text.contains("assignMnemonic");
			Matcher a = ACTION.matcher(text);
			while (actions && a.find()) {
				Matcher k = KEY_LITERAL.matcher(a.group(1).replaceAll("ResourceManager\\s*\\.\\s*\\w+\\s*\\([^)]*\\)", ""));
				while (k.find()) {
					used.computeIfAbsent("com.welvitix", x -> new TreeSet<>()).add(k.group(1));
				}
			}
		}
		StringBuilder missing = new StringBuilder();
		int count = 0;
		for (Map.Entry<String, TreeSet<String>> e : used.entrySet()) {
			ResourceBundle bundle = ResourceBundle.getBundle(BUNDLES.get(e.getKey()), Locale.ROOT);
			for (String key : e.getValue()) {
				count++;
				if (!bundle.containsKey(key)) {
					missing.append(' ').append(BUNDLES.get(e.getKey())).append(':').append(key);
				}
			}
		}
		assertTrue("about 3,000 keys expected, found " + count, count > 2500);
		assertTrue("keys without a value:" + missing, missing.length() == 0);

		ResourceBundle main = ResourceBundle.getBundle(BUNDLES.get("com.welvitix"), Locale.ROOT);
		for (String key : messageKeys) {
			String value = main.getString(key);
			assertTrue(key + " should take arguments: " + value, new MessageFormat(value).getFormats().length > 0);
		}
	}

	/** The ResourceManager that a file names without a package: its import, else its own package. */
	private static String ownManager(String text) {
		Matcher imp = Pattern.compile("import\\s+([\\w.]+)\\.ResourceManager\\s*;").matcher(text);
		if (imp.find()) {
			return imp.group(1);
		}
		Matcher pkg = Pattern.compile("package\\s+([\\w.]+)\\s*;").matcher(text);
		return pkg.find() ? pkg.group(1) : "";
	}
}
