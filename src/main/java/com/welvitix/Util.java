package com.welvitix;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;


/**
 * Util gathers the static helpers of the workspace: number parsing, files and
 * their associated files and folders, toolbars and menus, windows, the
 * procedure library and its indexes, XML and small text helpers.
 */
public class Util {

	private static final Logger logger = LogManager.getLogger(Util.class);

	/** The platform's file separator. */
	public static final String FILE_SEPARATOR = File.separator;

	/** The user's experiment environment: &lt;user path&gt;/ExpEnvironment (follows the user path). */
	public static String EXP_ENV_PATH;

	/** The user's own procedures: &lt;user path&gt;/ExpEnvironment/Procedures (follows the user path). */
	public static String PROC_PATH;

	/** The installed procedure library: &lt;install path&gt;/Procedure Library/Procedures.zip. */
	public static String PROCEDURES_ZIP;

	/** The installed plug-in folder, base of the plug-in procedures: &lt;install path&gt;/Plugins. */
	public static String PLUGIN_LIBRARY;

	static {
		updatePaths();
	}

	/** Suffix of the folder of a sample's engine input and output files. */
	private static final String IO_SUFFIX = "io";

	/** Width at which tool tips are wrapped. */
	private static final int TOOLTIP_WIDTH = 60;

	/** Index suffixes by procedure subsystem (0 sample, 1 map, 2 spreadsheet, 3 MD, 4 tabulator). */
	private static final String[] INDEX_SUFFIXES = { ".xml", "_map.xml", "_pl.xml", "_md.xml", "_tab.xml" };

	private static final char[] SUPERSCRIPT_DIGITS = { '\u2070', '\u00B9', '\u00B2', '\u00B3', '\u2074', '\u2075',
			'\u2076', '\u2077', '\u2078', '\u2079' };

	/**
	 * Recomputes the path fields from the install and user folders; called when
	 * either changes.
	 */
	static void updatePaths() {
		EXP_ENV_PATH = WELVITIXPreferences.getCACheUserPath() + FILE_SEPARATOR + "ExpEnvironment";
		PROC_PATH = EXP_ENV_PATH + FILE_SEPARATOR + "Procedures";
		PROCEDURES_ZIP = WELVITIXPreferences.getCAChePath() + FILE_SEPARATOR + "Procedure Library" + FILE_SEPARATOR
				+ "Procedures.zip";
		PLUGIN_LIBRARY = WELVITIXPreferences.getCAChePath() + FILE_SEPARATOR + "Plugins";
	}

	private Util() {
	}

	// ------------------------------------------------------------------ numbers and text

	/**
	 * Parses a double leniently: surrounding blanks are ignored, a decimal comma is
	 * read as a point, Fortran exponents (1.0D+02) are accepted, and "inf" / "nan"
	 * are understood.
	 * 
	 * @param text the text
	 * @return the value
	 * @throws NumberFormatException when the text is no number
	 */
	public static double parseDouble(String text) throws NumberFormatException {
		if (text == null) {
			throw new NumberFormatException("null");
		}
		String s = text.trim();
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException nfe) {
			if (s.isEmpty()) {
				throw nfe;
			}
		}
		String t = s.replace('D', 'E').replace('d', 'e');
		if (t.indexOf(',') >= 0 && t.indexOf('.') < 0 && t.indexOf(',') == t.lastIndexOf(',')) {
			t = t.replace(',', '.');
		}
		String lower = t.toLowerCase(Locale.ROOT);
		if (lower.equals("nan")) {
			return Double.NaN;
		}
		if (lower.equals("inf") || lower.equals("+inf") || lower.equals("infinity")) {
			return Double.POSITIVE_INFINITY;
		}
		if (lower.equals("-inf") || lower.equals("-infinity")) {
			return Double.NEGATIVE_INFINITY;
		}
		try {
			return Double.parseDouble(t);
		} catch (NumberFormatException nfe) {
			throw new NumberFormatException("For input string: \"" + text + "\"");
		}
	}

	/**
	 * Wraps a tool tip into HTML lines of about 60 characters. A text that is
	 * already HTML is returned unchanged.
	 * 
	 * @param text the tool tip
	 * @return the wrapped tool tip
	 */
	public static String getWrappedTooltip(String text) {
		if (text == null || text.length() <= TOOLTIP_WIDTH || text.trim().toLowerCase(Locale.ROOT).startsWith("<html")) {
			return text;
		}
		StringBuilder sb = new StringBuilder("<html>");
		int lineLength = 0;
		for (String word : text.split("\\s+")) {
			if (lineLength > 0 && lineLength + word.length() + 1 > TOOLTIP_WIDTH) {
				sb.append("<br>");
				lineLength = 0;
			} else if (lineLength > 0) {
				sb.append(' ');
				lineLength++;
			}
			sb.append(word.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			lineLength += word.length();
		}
		return sb.append("</html>").toString();
	}

	/**
	 * Turns exponents written as "^2", "^-1" or "^{10}" into HTML superscripts.
	 * 
	 * @param text the text
	 * @return the text with &lt;sup&gt; tags
	 */
	public static String superScriptHtml(String text) {
		if (text == null || text.indexOf('^') < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end = (c == '^') ? exponentEnd(text, i + 1) : -1;
			if (end > i + 1) {
				String exp = text.substring(i + 1, end);
				if (exp.startsWith("{") && exp.endsWith("}")) {
					exp = exp.substring(1, exp.length() - 1);
				}
				sb.append("<sup>").append(exp).append("</sup>");
				i = end;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	/**
	 * Turns exponents written as "^2" or "^-1" into Unicode superscript characters.
	 * 
	 * @param text the text
	 * @return the text with superscript characters
	 */
	public static String superScriptExponents(String text) {
		if (text == null || text.indexOf('^') < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end = (c == '^') ? exponentEnd(text, i + 1) : -1;
			if (end > i + 1) {
				for (char e : text.substring(i + 1, end).toCharArray()) {
					if (e >= '0' && e <= '9') {
						sb.append(SUPERSCRIPT_DIGITS[e - '0']);
					} else if (e == '-') {
						sb.append('\u207B');
					} else if (e == '+') {
						sb.append('\u207A');
					} else if (e != '{' && e != '}') {
						sb.append(e);
					}
				}
				i = end;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	/** Returns the end of an exponent starting at start, or start when there is none. */
	private static int exponentEnd(String text, int start) {
		if (start >= text.length()) {
			return start;
		}
		if (text.charAt(start) == '{') {
			int close = text.indexOf('}', start);
			return close < 0 ? start : close + 1;
		}
		int i = start;
		if (text.charAt(i) == '-' || text.charAt(i) == '+') {
			i++;
		}
		int digitsStart = i;
		while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
			i++;
		}
		return i > digitsStart ? i : start;
	}

	/**
	 * Escapes a text as a Java string literal would (quotes, backslashes and
	 * control characters).
	 * 
	 * @param text the text
	 * @return the escaped text
	 */
	@SuppressWarnings("deprecation")
	public static String escapeJava(String text) {
		return StringEscapeUtils.escapeJava(text);
	}

	/**
	 * Returns the text of a throwable with at most depth stack frames.
	 * 
	 * @param t the throwable
	 * @param depth the number of frames
	 * @return the text
	 */
	public static String getStackTraceString(Throwable t, int depth) {
		if (t == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(t.toString());
		StackTraceElement[] trace = t.getStackTrace();
		for (int i = 0; i < Math.min(depth, trace.length); i++) {
			sb.append("\n\tat ").append(trace[i]);
		}
		if (trace.length > depth) {
			sb.append("\n\t...");
		}
		return sb.toString();
	}

	/**
	 * Replaces the characters that are not allowed in file names (\ / : * ? " &lt; &gt; |
	 * and control characters) by '_'.
	 * 
	 * @param name the name
	 * @return the cleaned name
	 */
	public static String cleanupFileNameString(String name) {
		if (name == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(name.length());
		for (char c : name.toCharArray()) {
			if (c < 32 || "\\/:*?\"<>|".indexOf(c) >= 0) {
				sb.append('_');
			} else {
				sb.append(c);
			}
		}
		return sb.toString().trim();
	}

	// ------------------------------------------------------------------ platform, network

	/** @return true on Windows */
	public static boolean isWindowsPlatform() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
	}

	/** @return true on macOS */
	public static boolean isMacOSXPlatform() {
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		return os.startsWith("mac");
	}

	/** @return true on Linux */
	public static boolean isLinuxPlatform() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("linux");
	}

	/**
	 * Tells whether a mouse event asks for a popup menu (the popup trigger, the
	 * right button, or control-click on the Mac).
	 * 
	 * @param e the event
	 * @return true for a popup request
	 */
	public static boolean isPopupButton(MouseEvent e) {
		if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
			return true;
		}
		return isMacOSXPlatform() && SwingUtilities.isLeftMouseButton(e) && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0;
	}

	/**
	 * Tells whether a server address is this machine: empty, "localhost", a
	 * loopback address, or one of this machine's names or addresses. A port is
	 * ignored; an address with a protocol (ssh://, http://) is a server reached
	 * through that protocol, never this machine.
	 * 
	 * @param address the server address
	 * @return true for the local machine
	 */
	public static boolean isLocalAddress(String address) {
		if (address == null || address.trim().isEmpty()) {
			return true;
		}
		if (address.contains("://")) {
			return false;
		}
		String host = hostOf(address.trim());
		if (host.isEmpty() || host.equalsIgnoreCase("localhost")) {
			return true;
		}
		try {
			InetAddress local = InetAddress.getLocalHost();
			if (host.equalsIgnoreCase(local.getHostName()) || host.equalsIgnoreCase(local.getCanonicalHostName())
					|| host.equals(local.getHostAddress())) {
				return true;
			}
		} catch (IOException e) {
			logger.debug("No local host name", e);
		}
		if (!looksLikeAddress(host)) {
			return false;
		}
		try {
			InetAddress inetAddress = InetAddress.getByName(host);
			return inetAddress.isLoopbackAddress() || inetAddress.isAnyLocalAddress()
					|| NetworkInterface.getByInetAddress(inetAddress) != null;
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean looksLikeAddress(String host) {
		return host.matches("[0-9.]+") || host.contains(":");
	}

	private static String hostOf(String address) {
		String s = address;
		int at = s.lastIndexOf('@');
		if (at >= 0) {
			s = s.substring(at + 1);
		}
		int slash = s.indexOf('/');
		if (slash >= 0) {
			s = s.substring(0, slash);
		}
		int colon = s.indexOf(':');
		if (colon >= 0 && s.indexOf(':', colon + 1) < 0) {
			s = s.substring(0, colon);
		}
		return s;
	}

	/**
	 * Tells whether a service address belongs to the PLGrid infrastructure.
	 * 
	 * @param address the address
	 * @return true for a PLGrid address
	 */
	public static boolean isPLGridAddress(String address) {
		return address != null && address.toLowerCase(Locale.ROOT).contains("plgrid");
	}

	// ------------------------------------------------------------------ Swing helpers

	/**
	 * Shows or hides the wait cursor on a component (on its root pane for frames
	 * and dialogs).
	 * 
	 * @param component the component
	 * @param on true for the wait cursor
	 */
	public static void setWaitCursor(Component component, boolean on) {
		if (component == null) {
			return;
		}
		Cursor cursor = on ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor();
		component.setCursor(cursor);
		if (component instanceof RootPaneContainer && ((RootPaneContainer) component).getRootPane() != null) {
			((RootPaneContainer) component).getRootPane().setCursor(cursor);
		}
	}

	/**
	 * Adds a button for an action to a toolbar: icon only, with the action's tool
	 * tip.
	 * 
	 * @param toolBar the toolbar
	 * @param action the action
	 * @return the new button
	 */
	public static JButton addActionToToolBar(JToolBar toolBar, Action action) {
		JButton button = toolBar.add(action);
		if (button.getIcon() != null) {
			button.setText(null);
			button.setHideActionText(true);
		}
		Object tip = action.getValue(Action.SHORT_DESCRIPTION);
		if (tip != null) {
			button.setToolTipText(getWrappedTooltip(tip.toString()));
		}
		button.setFocusable(false);
		return button;
	}

	/**
	 * Adds a button to a toolbar.
	 * 
	 * @param toolBar the toolbar
	 * @param button the button
	 */
	public static void addButtonToToolBar(JToolBar toolBar, JButton button) {
		button.setFocusable(false);
		toolBar.add(button);
	}

	/**
	 * Adds a separator to a toolbar.
	 * 
	 * @param toolBar the toolbar
	 */
	public static void addSeparator(JToolBar toolBar) {
		toolBar.addSeparator();
	}

	/**
	 * Gives a menu item the mnemonic of a resource key (see
	 * {@link ResourceManager#getMnemonicChar(String)}); a key without one leaves
	 * the item unchanged.
	 * 
	 * @param item the menu item
	 * @param labelKey the resource key
	 */
	public static void assignMnemonic(JMenuItem item, String labelKey) {
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			item.setMnemonic(mne.charValue());
		}
	}

	/**
	 * Cascades the windows of a list (frames or internal frames) from the top left
	 * corner of the screen.
	 * 
	 * @param windows the windows
	 */
	public static void cascadeWindows(List<?> windows) {
		if (windows == null || windows.isEmpty()) {
			return;
		}
		Rectangle bounds = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		int step = 24;
		int width = Math.max(200, bounds.width * 2 / 3);
		int height = Math.max(150, bounds.height * 2 / 3);
		int x = bounds.x;
		int y = bounds.y;
		for (Object o : windows) {
			if (!(o instanceof Component)) {
				continue;
			}
			Component c = (Component) o;
			c.setBounds(x, y, width, height);
			bringToFront(c);
			x += step;
			y += step;
			if (x + width > bounds.x + bounds.width || y + height > bounds.y + bounds.height) {
				x = bounds.x;
				y = bounds.y;
			}
		}
	}

	private static void bringToFront(Component c) {
		if (c instanceof java.awt.Window) {
			((java.awt.Window) c).toFront();
		} else if (c instanceof JInternalFrame) {
			((JInternalFrame) c).toFront();
		}
	}

	/**
	 * Returns the windows of a list whose centre lies in the given screen bounds.
	 * 
	 * @param windows the windows
	 * @param screenBounds the bounds of one screen
	 * @return the windows on that screen
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Vector getLocalWindows(Vector windows, Rectangle screenBounds) {
		Vector local = new Vector();
		if (windows == null) {
			return local;
		}
		for (Object o : windows) {
			if (o instanceof Component) {
				Rectangle r = ((Component) o).getBounds();
				if (screenBounds.contains(r.getCenterX(), r.getCenterY())) {
					local.add(o);
				}
			}
		}
		return local;
	}

	/**
	 * Returns the window of a list that has the focus (or is active), or the last
	 * one, or null for an empty list.
	 * 
	 * @param windows the windows
	 * @return the selected window
	 */
	@SuppressWarnings("rawtypes")
	public static Component getSelectedWindow(Vector windows) {
		if (windows == null || windows.isEmpty()) {
			return null;
		}
		for (Object o : windows) {
			if (o instanceof java.awt.Window && ((java.awt.Window) o).isActive()) {
				return (Component) o;
			}
			if (o instanceof JInternalFrame && ((JInternalFrame) o).isSelected()) {
				return (Component) o;
			}
		}
		Object last = windows.lastElement();
		return (last instanceof Component) ? (Component) last : null;
	}

	/**
	 * Tiles the windows of a list in a grid over the given bounds; the selected
	 * window (which may be shared between screens) is left where it is.
	 * 
	 * @param windows the windows
	 * @param bounds the area to fill
	 * @param shared the window not to move (may be null)
	 */
	@SuppressWarnings("rawtypes")
	public static void tileWithoutSharedWindow(Vector windows, Rectangle bounds, Object shared) {
		if (windows == null) {
			return;
		}
		List<Component> tiles = new ArrayList<>();
		for (Object o : windows) {
			if (o instanceof Component && o != shared && ((Component) o).isVisible()) {
				tiles.add((Component) o);
			}
		}
		int n = tiles.size();
		if (n == 0) {
			return;
		}
		int cols = (int) Math.ceil(Math.sqrt(n));
		int rows = (int) Math.ceil(n / (double) cols);
		int w = bounds.width / cols;
		int h = bounds.height / rows;
		for (int i = 0; i < n; i++) {
			int r = i / cols;
			int c = i % cols;
			tiles.get(i).setBounds(bounds.x + c * w, bounds.y + r * h, w, h);
			if (tiles.get(i) instanceof JFrame) {
				((JFrame) tiles.get(i)).setExtendedState(JFrame.NORMAL);
			}
		}
	}

	// ------------------------------------------------------------------ files

	/**
	 * Returns the name of a file without its last extension.
	 */
	private static String coreName(String name) {
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private static String dotted(String suffix) {
		if (suffix == null || suffix.isEmpty()) {
			return "";
		}
		return suffix.startsWith(".") ? suffix : "." + suffix;
	}

	/**
	 * Returns the file of a sample that has the sample's name with another
	 * suffix: "run.csf" and "lco" (or ".lco") give "run.lco" beside it. The input
	 * or output of a run step ("scf.in", "scf.out"), which the procedures write
	 * into and bring back to the sample's input/output folder, is in that folder:
	 * "run.csf" and "scf.out" give "run.io/run.scf.out".
	 * 
	 * @param sampleFile the sample file
	 * @param suffix the suffix, with or without the dot
	 * @return the associated file
	 */
	public static File getAssociatedFile(File sampleFile, String suffix) {
		String name = coreName(sampleFile.getName()) + dotted(suffix);
		if (dotted(suffix).matches("\\.[^.]+\\.(in|out)")) {
			return new File(getIODir(sampleFile, false), name);
		}
		return new File(sampleFile.getAbsoluteFile().getParentFile(), name);
	}

	/**
	 * Returns the sub folder of a sample named after it with another suffix:
	 * "run.csf" and "io" give the folder "run.io" beside it.
	 * 
	 * @param sampleFile the sample file
	 * @param suffix the suffix of the folder
	 * @param create true to create the folder when it is missing
	 * @return the folder
	 */
	public static File getSampleSubdirectory(File sampleFile, String suffix, boolean create) {
		File dir = getAssociatedFile(sampleFile, suffix);
		if (create && !dir.isDirectory() && !dir.mkdirs()) {
			logger.warn("Could not create folder " + dir);
		}
		return dir;
	}

	/**
	 * Returns the input/output folder of a sample: "run.csf" gives "run.io".
	 * 
	 * @param sampleFile the sample file
	 * @param create true to create the folder when it is missing
	 * @return the folder
	 */
	public static File getIODir(File sampleFile, boolean create) {
		return getSampleSubdirectory(sampleFile, IO_SUFFIX, create);
	}

	/**
	 * Tells whether a file exists under any letter case of its name.
	 * 
	 * @param file the file
	 * @return true when it exists
	 */
	public static boolean fileExistsIgnoreCase(File file) {
		if (file == null) {
			return false;
		}
		if (file.exists()) {
			return true;
		}
		File parent = file.getAbsoluteFile().getParentFile();
		String[] names = (parent == null) ? null : parent.list();
		if (names == null) {
			return false;
		}
		for (String name : names) {
			if (name.equalsIgnoreCase(file.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a file that does not exist yet: the file itself, or its name with
	 * "_1", "_2", ... before the extension.
	 * 
	 * @param file the wanted file
	 * @return a free file
	 */
	public static File createUniqueFile(File file) {
		if (!fileExistsIgnoreCase(file)) {
			return file;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String core = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot + 1) : "";
		return createUniqueFile(file.getAbsoluteFile().getParentFile(), core, ext, 1);
	}

	/**
	 * Returns a free file beside the given one with its name and another suffix:
	 * "run.csf" and "tmp" give "run.tmp", or "run_1.tmp", ...
	 * 
	 * @param file the file
	 * @param suffix the suffix, with or without the dot
	 * @return a free file
	 */
	public static File createUniqueFile(File file, String suffix) {
		return createUniqueFile(getAssociatedFile(file, suffix));
	}

	/**
	 * Returns a free file name+"."+suffix in a folder, numbered from 1 when taken.
	 * 
	 * @param folder the folder
	 * @param name the name without suffix
	 * @param suffix the suffix, with or without the dot
	 * @return a free file
	 */
	public static File createUniqueFile(File folder, String name, String suffix) {
		return createUniqueFile(folder, name, suffix, 1);
	}

	/**
	 * Returns a free file in a folder: name+"."+suffix, or when it exists
	 * name_N.suffix with N counting up from startIndex.
	 * 
	 * @param folder the folder
	 * @param name the name without suffix
	 * @param suffix the suffix, with or without the dot
	 * @param startIndex the first number tried
	 * @return a free file
	 */
	public static File createUniqueFile(File folder, String name, String suffix, int startIndex) {
		String ext = dotted(suffix);
		File candidate = new File(folder, name + ext);
		int index = startIndex;
		while (fileExistsIgnoreCase(candidate)) {
			candidate = new File(folder, name + "_" + index + ext);
			index++;
		}
		return candidate;
	}

	/**
	 * Replaces the extension of a path by a type's suffix.
	 * 
	 * @param path the path
	 * @param type the new type
	 * @return the new path
	 */
	public static String changeExtension(String path, CACheFileType type) {
		File f = new File(path);
		String name = coreName(f.getName()) + type.getDotSuffix();
		String parent = f.getParent();
		return parent == null ? name : parent + FILE_SEPARATOR + name;
	}

	/**
	 * Replaces the extension of a file by a type's suffix.
	 * 
	 * @param file the file
	 * @param type the new type
	 * @return the new file
	 */
	public static File changeExtension(File file, CACheFileType type) {
		return new File(file.getParentFile(), coreName(file.getName()) + type.getDotSuffix());
	}

	/**
	 * Replaces one type's suffix (which may contain dots) by another's; a file
	 * without the old suffix loses its last extension.
	 * 
	 * @param file the file
	 * @param oldType the current type
	 * @param newType the new type
	 * @return the new file
	 */
	public static File changeExtension(File file, CACheFileType oldType, CACheFileType newType) {
		String name = file.getName();
		String core = oldType.matches(name) ? name.substring(0, name.length() - oldType.getDotSuffix().length())
				: coreName(name);
		return new File(file.getParentFile(), core + newType.getDotSuffix());
	}

	/**
	 * Replaces the extension of a file.
	 * 
	 * @param file the file
	 * @param extension the new extension, with or without the dot
	 * @return the new file
	 */
	public static File replaceExtension(File file, String extension) {
		return new File(file.getParentFile(), coreName(file.getName()) + dotted(extension));
	}

	/**
	 * Deletes a folder with its contents (or a single file).
	 * 
	 * @param dir the folder
	 * @return true when it is gone
	 */
	public static boolean deleteDirectory(File dir) {
		if (dir == null || !dir.exists()) {
			return true;
		}
		try {
			FileUtils.forceDelete(dir);
			return true;
		} catch (IOException e) {
			logger.warn("Could not delete " + dir + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Deletes a folder with its contents (or a single file).
	 * 
	 * @param path the path of the folder
	 * @return true when it is gone
	 */
	public static boolean deleteDirectory(String path) {
		return path != null && deleteDirectory(new File(path));
	}

	/**
	 * Moves a file or folder, replacing the target.
	 * 
	 * @param source the source
	 * @param target the target
	 * @throws IOException when the move fails
	 */
	public static void moveFile(File source, File target) throws IOException {
		if (target.getAbsoluteFile().getParentFile() != null) {
			target.getAbsoluteFile().getParentFile().mkdirs();
		}
		if (target.isDirectory()) {
			FileUtils.deleteDirectory(target);
		}
		if (source.isDirectory()) {
			FileUtils.moveDirectory(source, target);
		} else {
			Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Returns the path of a file relative to a base folder, with the platform's
	 * separator; a file on another root keeps its absolute path.
	 * 
	 * @param basePath the base folder
	 * @param filePath the file
	 * @return the relative path
	 */
	public static String convertToRelativePath(String basePath, String filePath) {
		try {
			java.nio.file.Path base = new File(basePath).getAbsoluteFile().toPath().normalize();
			java.nio.file.Path target = new File(filePath).getAbsoluteFile().toPath().normalize();
			if (base.getRoot() != null && !base.getRoot().equals(target.getRoot())) {
				return target.toString();
			}
			return base.relativize(target).toString();
		} catch (IllegalArgumentException e) {
			return new File(filePath).getAbsolutePath();
		}
	}

	/**
	 * Extracts an entry that lives inside an archive: the path is
	 * "&lt;archive.zip&gt;/&lt;entry&gt;". The entry is written to the temporary folder.
	 * 
	 * @param file the path of the archived entry
	 * @param deleteOnExit true to delete the extracted copy when the program ends
	 * @return the extracted file
	 * @throws IOException when there is no such archive or entry
	 */
	public static File extractArchived(File file, boolean deleteOnExit) throws IOException {
		File archive = file.getAbsoluteFile();
		List<String> parts = new ArrayList<>();
		while (archive != null && !archive.isFile()) {
			parts.add(0, archive.getName());
			archive = archive.getParentFile();
		}
		if (archive == null || parts.isEmpty()) {
			throw new IOException("Not an archived file: " + file);
		}
		String entryName = String.join("/", parts);
		File tmpDir = new File(WELVITIXPreferences.getCACheTmp(), "archived");
		tmpDir.mkdirs();
		try (ZipFile zip = new ZipFile(archive)) {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null) {
				entry = zip.getEntry(entryName.replace('/', '\\'));
			}
			if (entry == null) {
				throw new IOException("No entry " + entryName + " in " + archive);
			}
			File target = new File(tmpDir, new File(entryName).getName());
			try (InputStream in = zip.getInputStream(entry)) {
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			if (deleteOnExit) {
				target.deleteOnExit();
			}
			return target;
		}
	}

	/**
	 * Returns the newest map a run wrote into the map folder of a sample, or null:
	 * "run.csf" gives the newest of "run.map/run.map", "run.map/run_1.map", ...
	 * (a selection saved there under another name is no run's map).
	 * 
	 * @param sampleFile the sample
	 * @return the previous map or null
	 */
	public static File getPreviousMap(File sampleFile) {
		String runMap = "(?i)" + Pattern.quote(coreName(sampleFile.getName())) + "(_\\d+)?" + Pattern.quote(CACheFileType.MAP.getDotSuffix());
		File[] maps = getSampleSubdirectory(sampleFile, "map", false).listFiles((d, name) -> name.matches(runMap));
		if (maps == null || maps.length == 0) {
			return null;
		}
		File newest = null;
		for (File m : maps) {
			if (newest == null || m.lastModified() > newest.lastModified()) {
				newest = m;
			}
		}
		return newest;
	}

	/**
	 * Returns the restart file that belongs to a map in a sample's map folder:
	 * "run.rst" beside "run.map", or the newest ".rst" inside the map folder or
	 * the sample's io folder ("run.map/run_1.map" gives "run.io"), or null.
	 * 
	 * @param mapFile the map
	 * @return the restart file or null
	 */
	public static File getMatchingRst(File mapFile) {
		File beside = getAssociatedFile(mapFile, "rst");
		if (beside.isFile()) {
			return beside;
		}
		File mapDir = mapFile.getAbsoluteFile().getParentFile();
		File[] folders = { mapDir, getIODir(mapDir, false) };
		File newest = null;
		for (File folder : folders) {
			File[] rst = folder.isDirectory() ? folder.listFiles((d, name) -> name.toLowerCase(Locale.ROOT).endsWith(".rst")) : null;
			if (rst != null) {
				for (File f : rst) {
					if (newest == null || f.lastModified() > newest.lastModified()) {
						newest = f;
					}
				}
			}
		}
		return newest;
	}

	/**
	 * Returns the sample a map was made from: "run.csf" beside "run.map" (or
	 * beside "run_2.map"), also for a map in that sample's map folder
	 * ("run.map/run_1.map"), or null when it is not there.
	 * 
	 * @param mapFile the map
	 * @return the source sample or null
	 */
	public static File getSourceSample(File mapFile) {
		if (CACheFileType.MAP.matches(mapFile.getAbsoluteFile().getParentFile())) {
			mapFile = mapFile.getAbsoluteFile().getParentFile();
		}
		String core = CACheFileType.MAP.stripSuffix(CACheFileType.SIM.stripSuffix(mapFile.getName()));
		if (core.equals(mapFile.getName())) {
			core = coreName(core);
		}
		File dir = mapFile.getAbsoluteFile().getParentFile();
		File sample = new File(dir, core + CACheFileType.CSFsuffix);
		if (sample.isFile()) {
			return sample;
		}
		int underscore = core.lastIndexOf('_');
		if (underscore > 0 && core.substring(underscore + 1).matches("\\d+")) {
			sample = new File(dir, core.substring(0, underscore) + CACheFileType.CSFsuffix);
			if (sample.isFile()) {
				return sample;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ XML

	/**
	 * Reads an XML document.
	 * 
	 * @param url the location
	 * @return the document
	 * @throws DocumentException when it cannot be read
	 */
	public static Document parse(URL url) throws DocumentException {
		SAXReader reader = new SAXReader();
		return reader.read(url);
	}

	/**
	 * Writes an XML document, indented, in UTF-8.
	 * 
	 * @param doc the document
	 * @param file the target
	 * @throws IOException when it cannot be written
	 */
	public static void write(Document doc, File file) throws IOException {
		if (file.getAbsoluteFile().getParentFile() != null) {
			file.getAbsoluteFile().getParentFile().mkdirs();
		}
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		try (OutputStream out = new FileOutputStream(file)) {
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(doc);
			writer.flush();
		}
	}

	// ------------------------------------------------------------------ procedure library

	/**
	 * Returns the suffix of the index files of a procedure subsystem (0 sample
	 * procedures ".xml", 2 spreadsheet "_pl.xml", 4 tabulator "_tab.xml").
	 * 
	 * @param subSystem the subsystem
	 * @return the suffix
	 */
	public static String getIndexSuffix(int subSystem) {
		if (subSystem < 0 || subSystem >= INDEX_SUFFIXES.length) {
			return INDEX_SUFFIXES[0];
		}
		return INDEX_SUFFIXES[subSystem];
	}

	/**
	 * Returns the name of the global index of a subsystem: "index.xml",
	 * "index_pl.xml", ...; the spreadsheet's analysis (7) and QSAR (8) kinds have
	 * "analysis_pl.xml" and "QSAR_pl.xml".
	 */
	private static String getGlobalIndexName(int subSystem) {
		if (subSystem == 7) {
			return "analysis_pl.xml";
		}
		if (subSystem == 8) {
			return "QSAR_pl.xml";
		}
		return "index" + getIndexSuffix(subSystem);
	}

	/**
	 * Finds an entry of the procedure library by its name (any folder, any case
	 * of the separators).
	 */
	private static ZipEntry findEntry(ZipFile zip, String name) {
		String wanted = name.replace('\\', '/');
		ZipEntry entry = zip.getEntry(wanted);
		if (entry != null) {
			return entry;
		}
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while (entries.hasMoreElements()) {
			ZipEntry e = entries.nextElement();
			String n = e.getName().replace('\\', '/');
			if (!e.isDirectory() && (n.equalsIgnoreCase(wanted) || n.toLowerCase(Locale.ROOT).endsWith("/" + wanted.toLowerCase(Locale.ROOT)))) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Returns a file of the unpacked procedure library (the folder that holds
	 * Procedures.zip, or its Procedures sub folder), or null when it is not there.
	 */
	private static File unpackedLibraryFile(String name) {
		File library = new File(PROCEDURES_ZIP).getParentFile();
		if (library == null) {
			return null;
		}
		String relative = name.replace('/', File.separatorChar).replace('\\', File.separatorChar);
		File direct = new File(library, relative);
		if (direct.exists()) {
			return direct;
		}
		File inProcedures = new File(new File(library, "Procedures"), relative);
		return inProcedures.exists() ? inProcedures : null;
	}

	/**
	 * Tells whether the procedure library (unpacked or Procedures.zip) holds the
	 * given index file.
	 * 
	 * @param indexName the index file name, e.g. "QSAR_pl.xml"
	 * @return true when it is there
	 */
	public static boolean hasIndex(String indexName) {
		if (unpackedLibraryFile(indexName) != null) {
			return true;
		}
		File zipFile = new File(PROCEDURES_ZIP);
		if (!zipFile.isFile()) {
			return false;
		}
		try (ZipFile zip = new ZipFile(zipFile)) {
			return findEntry(zip, indexName) != null;
		} catch (IOException e) {
			logger.warn("Cannot read " + zipFile + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Returns the global procedure index of a subsystem ("index.xml",
	 * "index_pl.xml", ...): the file of the unpacked procedure library, or a copy
	 * extracted from Procedures.zip into the experiment environment (a copy already there is
	 * reused while it is newer than the library). Returns null when the library
	 * has no such index.
	 * 
	 * @param subSystem the subsystem
	 * @return the index file or null
	 */
	public static File loadGlobalIndex(int subSystem) {
		String name = getGlobalIndexName(subSystem);
		File unpacked = unpackedLibraryFile(name);
		if (unpacked != null && unpacked.isFile()) {
			return unpacked;
		}
		File zipFile = new File(PROCEDURES_ZIP);
		File target = new File(EXP_ENV_PATH, name);
		if (target.isFile() && (!zipFile.isFile() || target.lastModified() >= zipFile.lastModified())) {
			return target;
		}
		if (!zipFile.isFile()) {
			logger.warn("No procedure library at " + zipFile);
			return null;
		}
		try (ZipFile zip = new ZipFile(zipFile)) {
			ZipEntry entry = findEntry(zip, name);
			if (entry == null) {
				return null;
			}
			target.getParentFile().mkdirs();
			try (InputStream in = zip.getInputStream(entry)) {
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return target;
		} catch (IOException e) {
			logger.error("Cannot extract " + name + " from " + zipFile, e);
			return null;
		}
	}

	/**
	 * Merges the user's own procedures of a subsystem into an index. Each user
	 * procedure has an index file &lt;id&gt;&lt;suffix&gt; in {@link #PROC_PATH} holding
	 * PropertyIndex &gt; category &gt; property &gt; procedure; the procedure is added under
	 * the same category and property (created when missing) with its folder as
	 * "basePath".
	 * 
	 * @param subSystem the subsystem
	 * @param doc the global index
	 */
	@SuppressWarnings("unchecked")
	public static void addUserProcs(int subSystem, Document doc) {
		File procDir = new File(PROC_PATH);
		final String suffix = getIndexSuffix(subSystem);
		File[] files = procDir.listFiles((d, name) -> name.endsWith(suffix) && isOfSubsystem(name, suffix));
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		Element root = doc.getRootElement();
		for (File file : files) {
			try {
				Document userDoc = parse(file.toURI().toURL());
				for (Element category : userDoc.getRootElement().elements("category")) {
					Element targetCategory = findNamed(root, "category", category.attributeValue("name"));
					if (targetCategory == null) {
						targetCategory = root.addElement("category");
						targetCategory.addAttribute("name", category.attributeValue("name"));
					}
					for (Element property : category.elements("property")) {
						Element targetProperty = findNamed(targetCategory, "property", property.attributeValue("name"));
						if (targetProperty == null) {
							targetProperty = targetCategory.addElement("property");
							targetProperty.addAttribute("name", property.attributeValue("name"));
						}
						for (Element proc : property.elements()) {
							Element copy = proc.createCopy();
							if (copy.attributeValue("basePath") == null) {
								String id = copy.attributeValue("id") != null ? copy.attributeValue("id")
										: file.getName().substring(0, file.getName().length() - suffix.length());
								copy.addAttribute("basePath", new File(procDir, id).getPath());
							}
							targetProperty.add(copy);
						}
					}
				}
			} catch (Exception e) {
				logger.warn("Skipping user procedure index " + file + ": " + e.getMessage());
			}
		}
	}

	/** Keeps the ".xml" subsystem from taking the index files of the others. */
	private static boolean isOfSubsystem(String name, String suffix) {
		if (!suffix.equals(INDEX_SUFFIXES[0])) {
			return true;
		}
		for (int i = 1; i < INDEX_SUFFIXES.length; i++) {
			if (name.endsWith(INDEX_SUFFIXES[i])) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private static Element findNamed(Element parent, String tag, String name) {
		for (Element e : parent.elements(tag)) {
			if (name != null && name.equals(e.attributeValue("name"))) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Copies the files of one procedure out of the procedure library into a
	 * folder: the files of the unpacked folder, or every entry of Procedures.zip
	 * under "&lt;entryFolder&gt;/" (e.g. "Procedures/MyProc/"), written flat into the
	 * folder.
	 * 
	 * @param entryFolder the folder inside the library
	 * @param targetDir the target folder
	 * @throws IOException when the library cannot be read or a file not written
	 */
	public static void extractProcedureFilesToDirectory(String entryFolder, String targetDir) throws IOException {
		File zipFile = new File(PROCEDURES_ZIP);
		String prefix = entryFolder.replace('\\', '/');
		if (!prefix.endsWith("/")) {
			prefix += "/";
		}
		String shortPrefix = prefix.startsWith("Procedures/") ? prefix.substring("Procedures/".length()) : prefix;
		File target = new File(targetDir);
		target.mkdirs();
		File unpacked = unpackedLibraryFile(shortPrefix);
		if (unpacked == null) {
			unpacked = unpackedLibraryFile(prefix);
		}
		if (unpacked != null && unpacked.isDirectory()) {
			File[] files = unpacked.listFiles(File::isFile);
			for (File f : files == null ? new File[0] : files) {
				Files.copy(f.toPath(), new File(target, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return;
		}
		int count = 0;
		try (ZipFile zip = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry e = entries.nextElement();
				String n = e.getName().replace('\\', '/');
				if (e.isDirectory() || !(n.startsWith(prefix) || n.startsWith(shortPrefix))) {
					continue;
				}
				File out = new File(target, n.substring(n.lastIndexOf('/') + 1));
				try (InputStream in = zip.getInputStream(e)) {
					Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				count++;
			}
		}
		if (count == 0) {
			throw new IOException("No procedure files under " + entryFolder + " in " + zipFile);
		}
	}
}
