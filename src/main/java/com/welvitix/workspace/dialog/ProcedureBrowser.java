/*
 * Shows a modal dialog where the user picks a procedure through three linked lists: categories,
 * then properties, then procedures. All three list models read one dom4j index document that is
 * shared through m_doc and m_root. The first model built while m_doc is null loads the subsystem's
 * global index, merges in plugin and user procedures, and strips out procedures whose engines are
 * unavailable or unlicensed; later models reuse that document. Selecting a category rebuilds the
 * property model, whose listener rebuilds the procedure model, and each selection rewrites the
 * styled description pane. setAvailableEngines has to run before getInstance, because stripping
 * reads availableEngines.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.PluginManager;
import com.commonplatform.plugin.ProcedureData;
import com.commonplatform.plugin.ProcedureStep;
import com.commonplatform.plugin.Procedures;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.install.KnownEngines;
import com.welvitix.install.License;
import com.welvitix.install.PluginLicense;
import com.welvitix.procedure.IndexElement;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * One instance is normally shared through getInstance, so the parsed document and the list
 * selections persist between showings until reloadContent rebuilds them.
 */
public class ProcedureBrowser extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Preferred size applied to each of the three list scroll panes; the split panes and dividers
	 * set later may still change the final layout.
	 */
	protected static final Dimension listDimension = new Dimension(225, 250);
	/** property list */
	protected XMLJList m_propertyList;
	/** procedure list */
	protected XMLJList m_procedureList;
	/** category list */
	protected XMLJList m_categoryList;
	/** Logging interface */
	private static Logger m_log = LogManager.getLogger(ProcedureBrowser.class);

	/** Text pane for displaying procedure descriptions */
	private JTextPane m_description;
	/** Full path for procedure library */
	public static final String PROCEDURE_LIBRARY = WELVITIXPreferences.getCAChePath() + System.getProperty("file.separator")
			+ "Procedure Library" + System.getProperty("file.separator") + "Procedures.zip";
	/** Full path for plugin procedure library */
	public static final String PLUGIN_LIBRARY = WELVITIXPreferences.getCAChePath() + System.getProperty("file.separator")
			+ "Plugins";
	/** String that separates archive from ID in URLs */
	private static final String SEPARATOR = ":/";
	/**
	 * Starts false by default and is only written by the OK and Cancel handlers and the
	 * window-closing listener.
	 */
	public boolean m_cancelled;
	/** type of subsystem */
	protected int m_subSystem;
	/** table variable */
	private JTable table = new JTable();

	/** Document Holder variable */
	protected Document m_doc;
	/** Root Element of the global Index Loaded */
	protected Element m_root;
	
	/** ScrollBar of Description Pane */
	private JScrollBar m_descriptionScrollBar;
	/** Instance of the Procedure Browser Dialog */
	private static ProcedureBrowser m_instance;

	/** Available engines, keyed by engine name. */
	protected static Map<String, EngineInfo> availableEngines;

	/**
	 * Bold and underlined copy of the default style, used for the property and procedure names in
	 * the description pane.
	 */
	private MutableAttributeSet m_underlineStyle;

	/**
	 * Plain copy of the default style, used for all other description text.
	 */
	private SimpleAttributeSet m_normalStyle;

	/**
	 * Enabled or disabled by the procedure selection listener according to the selected
	 * procedure's id.
	 */
	protected JButton m_editButton;

	protected JButton m_delButton;

	/** LicenseInfo */
	private License			m_License				= null;

	/**
	 * Create a procedure browser.
	 * 
	 * @param frame
	 *            the parent frame
	 */
	protected ProcedureBrowser(JFrame frame) {
		// Only builds the two text styles; the private constructor chains here before it lays out
		// the lists.
		super(frame);
		// The attributes are copied so that setting underline and bold below changes only these
		// sets and leaves the shared default style untouched.
		Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		m_normalStyle = new SimpleAttributeSet(defaultStyle.copyAttributes());
		m_underlineStyle = new SimpleAttributeSet(defaultStyle.copyAttributes());
		StyleConstants.setUnderline(m_underlineStyle, true);
		StyleConstants.setBold(m_underlineStyle, true);
	}

	/**
	 * Later calls return the same dialog, always built for subsystem 0 under the workspace main
	 * frame.
	 */
	public static ProcedureBrowser getInstance() {
		if (m_instance == null) {
			// Only checked when assertions are enabled; otherwise construction continues with
			// availableEngines still null.
			assert availableEngines != null:
				"Taking instance of ProcedureBrowser before setting available engines!";
			m_instance = new ProcedureBrowser(0, Workspace.getInstance().getMainFrame());
		}
		return m_instance;
	}

	/**
	 * Keeps the caller's map by reference, so later changes to that map affect the next
	 * stripDocument run.
	 */
	public static void setAvailableEngines(Map<String, EngineInfo> availableEngines) {
		ProcedureBrowser.availableEngines = availableEngines;
	}

	/**
	 * Keys each engine by getEngineName; if two entries share a name, the later one in the array
	 * wins.
	 */
	public static void setAvailableEngines(EngineInfo[] availableEngines) {
		HashMap<String, EngineInfo> map = new HashMap<String, EngineInfo>();
		for (EngineInfo item: availableEngines) {
			map.put(item.getEngineName(), item);
		}
		ProcedureBrowser.availableEngines = map;
	}

	/**
	 * @return the availableEngines
	 */
	public static Map<String, EngineInfo> getAvailableEngines() {
		return availableEngines;
	}

	/**
	 * @param newEngines the engines to compare with
	 * @return whether the given engines equal the currently available engines
	 */
	public static boolean isSameSet(Map<String, EngineInfo> newEngines) {
		// Map.equals compares both keys and values, and the result is false whenever no engines
		// have been set yet.
		return availableEngines != null && newEngines.equals(availableEngines);
	}

	/**
	 * Create a procedure browser.
	 * 
	 * @param subSystem
	 *            the subsystem type
	 * @param frame
	 *            the parent frame
	 */
	private ProcedureBrowser(int subSystem, JFrame frame) {
		// Chaining first means the text styles exist before any selection listener writes to the
		// description pane.
		this(frame);

		m_subSystem = subSystem;
		setSize(700, 500);
		setResizable(true);
		setTitle(ResourceManager.getResource("PROCEDURE_BROWSER"));
		setModal(true);

		// create the categories and properties
		GriddedPanel mainPanel = new GriddedPanel();
		mainPanel.setPreferredSize(new Dimension(580, 320));

		// Order matters: the category list must exist first, because ProcedureListModel reads
		// m_categoryList's selection, and the first model created also parses the shared document.
		JScrollPane catSP = createCategoryList();
		JScrollPane propSP = createPropertyList();
		JScrollPane procSP = createProcedureList();

		// put the scroll panes in split panes
		JSplitPane innerSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, catSP, propSP);
		innerSplit.setDividerSize(5);
		innerSplit.setBorder(null);
		JSplitPane outerSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, innerSplit, procSP);
		outerSplit.setDividerSize(5);
		outerSplit.setBorder(null);

		// Creates m_description and m_descriptionScrollBar, which getProcedureText uses once the
		// first selection below fires.
		JScrollPane jsp = createDescriptionPane();

		// add panes to the main panel
		mainPanel.addComponent(outerSplit, 1, 1, 3, 3, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH);

		mainPanel.addComponent(jsp, 4, 1, 3, 3, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);

		// create the OK and cancel buttons
		ButtonPanel buttons = createButtonPanel();

		// fill in the description pane
		m_categoryList.setSelectedIndex(0);

		// add panes to dialog
		mainPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Closing the window counts as cancelling, just like the Cancel button.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				m_cancelled = true;
			}
		});
		// Divider positions are in pixels and are set after the split panes have their components.
		innerSplit.setDividerLocation(200);
		outerSplit.setDividerLocation(400);
	}

	/**
	 * Rebuilds every list from a freshly loaded and stripped index, for example after
	 * availableEngines has changed.
	 */
	public void reloadContent() {
		m_doc = null;

		// setModel clears the category selection, so the procedure model built two lines down
		// finds no selected category and queries properties across the whole document.
		m_categoryList.setModel(new CategoryListModel());
		m_propertyList.setModel(new PropertyListModel("chemical sample"));
		m_procedureList.setModel(new ProcedureListModel("optimized geometry"));
		// Prefers the entry named "standard procedure"; if there is none, nothing is selected and
		// no description update fires from this list.
		setValueByName(m_procedureList, "standard procedure");

		// Selecting index 0 is a change after setModel cleared the selection, so the listener
		// chain replaces the placeholder property and procedure models built above.
		if (m_categoryList.getModel().getSize() > 0) {
			m_categoryList.setSelectedIndex(0);
		} else {
			updateTextBox();
		}

	}

	/**
	 * Check if the interface licenses of the selected procedure's engines can be checked out.
	 */
	private void isIFCheckout() {

		// Still holds the license from an earlier step when a later step fails, and the catch
		// block below uses it to pick the error text.
		License license = null;
		License.Feature interfaceName = null;
		File sysdir = null;
		try {
			sysdir = new File(WELVITIXPreferences.getCAChePath());

			// With no procedure selected this throws, and the outer catch only prints the stack
			// trace.
			String id = getSelectedProcedureInfo().getId();
			// Determining the procedure path
			IndexElement procDesc = getSelectedProcedureInfo();
			File procfile = null;
			File tmpdir = null;
			// A custom procedure is read in place from its base path; a standard one is extracted
			// from the library into a temporary directory first.
			if (procDesc.getBasePath() != null) // Custom Procedure
			{
				procfile = new File(procDesc.getBasePath(), id + ".xml");
			} else // Standard Procedure
			{
				// The returned directory is the one deleted at the end of this method.
				tmpdir = Procedures.retrieveProcedure(id, null, sysdir, null);
				procfile = new File(tmpdir, id + ".xml");
			}
			if (procfile != null) {
				ProcedureData procdata = Procedures.parseProcedure(procfile);
				ProcedureStep[] steps = procdata.getSteps();
				// Steps are checked in order, and the first failing step shows one error dialog
				// and ends the check.
				for (int i = 0; i < steps.length; i++) {

					String engine = steps[i].getEngineName();
					System.out.println(engine);
					try {
						// These engine names need no interface license, so their steps are skipped
						// without calling PluginLicense.
						if (engine.equalsIgnoreCase("Dynamics") || engine.equalsIgnoreCase("EHT")
								|| engine.equalsIgnoreCase("GAMESS") || engine.equalsIgnoreCase("Gaussian")
								|| engine.equalsIgnoreCase("Mechanics") || engine.equalsIgnoreCase("DGauss")
								|| engine.equalsIgnoreCase("Tabulator") || engine.equalsIgnoreCase("ZINDO")
								|| engine.equalsIgnoreCase("LocalSCF") || engine.equalsIgnoreCase("AutoDock")
								|| engine.equalsIgnoreCase("FastDock") || engine.equalsIgnoreCase("Pubchem")) {
							continue;
						}

						// Maps the step's engine name to an interface feature; "Phase" and "ADF"
						// are compared case-sensitively, and all other names are compared ignoring
						// case.
						if (engine.equalsIgnoreCase(KnownEngines.CONFLEX.getName())) {
							interfaceName = License.Feature.CONFLEX_IF;
						} else if (engine.equalsIgnoreCase(KnownEngines.CONFLEX6.getName())) {
							interfaceName = License.Feature.CONFLEX6_IF;
						} else if (engine.equalsIgnoreCase("MD-ME")) {
							interfaceName = License.Feature.MD_IF;
						} else if (engine.equalsIgnoreCase("MO-G") || engine.equalsIgnoreCase("MO-S")
								|| engine.equalsIgnoreCase("MOPAC2012"))
							interfaceName = License.Feature.MO_IF;
						else if (engine.equals("Phase")) {
							interfaceName = License.Feature.PHASE_IF;
						} else if (engine.equals("ADF") || engine.equalsIgnoreCase("ADFBAND")) {
							interfaceName = License.Feature.ADF_IF;
						}

						// checkout the IF.
						license = PluginLicense.getInstance(interfaceName, true);
					} catch (RuntimeException e) {
						String errMessage;
						// With no license object yet, the message is built from the engine name;
						// otherwise the license supplies its own invalid-license text.
						if (license == null) {
							e.printStackTrace();
							errMessage = "Cannot use " + engine + " I/F .  " + engine + " I/F license is invalid.";
						} else {
							e.printStackTrace();

							errMessage = license.getInValidLicenseErrMsg();
						}

						JOptionPane.showMessageDialog(null, "Invalid license.\n" + errMessage,
								ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
						return;
					}
				}

			}
			// clean temp dir
			if (tmpdir != null) {
				// Deletes only the files directly inside the directory before the directory
				// itself, since File.delete cannot remove a directory that still has entries.
				File[] files = tmpdir.listFiles();
				for (int i = 0; i < files.length; i++)
					files[i].delete();
				tmpdir.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Create the panel containing the OK and cancel buttons.
	 * 
	 * @return the button panel
	 */
	protected ButtonPanel createButtonPanel() {
		ButtonPanel buttons = new ButtonPanel(3, 0, 6);

		// "Edit" procedure
		m_editButton = new JButton(ResourceManager.getResource("BUTTON_EDIT"));
		m_editButton.setToolTipText(ResourceManager.getResource("EDIT_PROCEDURE_TOOLTIP"));
		// Hides the browser while the modal editor runs, then repaints the procedure list once the
		// editor closes.
		m_editButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {

					// Code for IF checkout

					isIFCheckout();
					EditProcedureDialog dialog = new EditProcedureDialog(ProcedureBrowser.this, null, m_subSystem);
					// When init returns false the editor is never shown, but the finally block
					// still makes the browser visible and modal again.
					if (dialog.init()) {
						dialog.setLocationRelativeTo(m_instance);
						m_instance.setVisible(false);

						dialog.setModal(true);
						dialog.setVisible(true);

						// revalidate the procedure list
						m_procedureList.revalidate();
						m_procedureList.repaint();
					}
				} catch (Exception e1) {
					m_log.error("Caught an exception trying to edit procedure ", e1);
					JOptionPane.showMessageDialog(m_instance, ResourceManager.getResource("EDIT_PROCEDURE_ERROR"));
				} finally {
					// Runs on success, on error and when init fails, so the browser is always
					// shown again after an edit attempt.
					m_instance.setModal(true);
					m_instance.setVisible(true);
				}
			}
		});
		// "Delete" procedure
		m_delButton = new JButton(ResourceManager.getResource("BUTTON_DEL"));
		m_delButton.setToolTipText(ResourceManager.getResource("DEL_PROCEDURE_TOOLTIP"));

		m_delButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				try {

					IndexElement selectedProc = getSelectedProcedureInfo();

					// check if default procedure
					if (selectedProc.getBasePath() == null
							|| selectedProc.getBasePath().startsWith(PLUGIN_LIBRARY)) {
						JOptionPane.showMessageDialog(m_instance,
								ResourceManager.getResource("DEL_PROCEDURE_ERROR_DEFAULT"), "Information",
								JOptionPane.INFORMATION_MESSAGE);
					} else {
						final int answer = JOptionPane.showConfirmDialog(m_instance,
								ResourceManager.getResource("DEL_PROCEDURE_ASK"), "Are you sure?",
								JOptionPane.YES_NO_OPTION);

						if (answer == JOptionPane.YES_OPTION) {

							// User procedures live under the user path in
							// ExpEnvironment/Procedures, as a folder named by the id plus an index
							// file with the subsystem's suffix.
							String EXEC_ENV = "ExpEnvironment";
							File basePath = new File(WELVITIXPreferences.getCACheUserPath() + Util.FILE_SEPARATOR + EXEC_ENV);

							String procedures = "Procedures";
							File procPath = new File(basePath.getPath() + Util.FILE_SEPARATOR + procedures);

							// remove folder
							File newDir = new File(procPath + Util.FILE_SEPARATOR
									+ ((IndexElement) m_procedureList.getSelectedValue()).getId());
							// remove xml
							File newFile = new File(procPath + Util.FILE_SEPARATOR
									+ ((IndexElement) m_procedureList.getSelectedValue()).getId() + getIndexSuffix());

							// do actual delete!
							System.gc();
							// FileUtils.forceDelete throws when the target is missing or cannot be
							// removed, so the index file and list entry are then left in place and
							// the error dialog shows.
							FileUtils.forceDelete(newDir);
							FileUtils.forceDelete(newFile);

							// remove element from the model
							m_procedureList.getContents().remove(m_procedureList.getSelectedIndex());
							// Re-runs the procedure listener so the description and Edit and
							// Delete states follow the new selection.
							refreshProcedure();
							m_procedureList.repaint();
						}
					}
				} catch (Exception e1) {
					m_log.error("Caught an exception trying to delete procedure ", e1);
					JOptionPane.showMessageDialog(m_instance, ResourceManager.getResource("DEL_PROCEDURE_ERROR"));
				} finally {
					m_instance.setModal(true);
					m_instance.setVisible(true);
				}
			}
		});

		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Runs before closing, so any license error dialog appears while the browser is
				// still open.
				isIFCheckout();

				// m_cancelled is set by the OK and Cancel buttons and by closing the window. Callers
				// read it through wasCancelled() after the modal dialog closes.
				m_cancelled = false;
				// Disposing ends the modal setVisible call in the caller, which then reads
				// wasCancelled.
				dispose();
			}
		});
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				m_cancelled = true;
				dispose();
			}
		});

		// Pressing Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(ok);

		buttons.addButton(m_delButton);
		buttons.addButton(m_editButton);
		buttons.addButton(cancel);
		buttons.addButton(ok);
		buttons.setBorder(new EmptyBorder(new Insets(0, 10, 10, 10)));
		return buttons;
	}

	/**
	 * Create the text pane to display procedure descriptions.
	 * 
	 * @return the scroll pane containing the text pane
	 */
	protected JScrollPane createDescriptionPane() {
		m_description = new JTextPane();
		// Uses the dialog's font and a fresh panel's background so the read-only pane looks like
		// part of the dialog and not an input field.
		m_description.setFont(getFont());
		m_description.setEditable(false);
		m_description.setBackground(new JPanel().getBackground());
		JScrollPane jsp = new JScrollPane(m_description, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setBorder(new BevelBorder(BevelBorder.LOWERED));
		jsp.setPreferredSize(new Dimension(500, 125));
		// Kept so getProcedureText can scroll back to the top after each description change.
		m_descriptionScrollBar = jsp.getVerticalScrollBar();
		return jsp;
	}

	/**
	 * When created here, the scroll pane returned by createProcedureList is discarded and only the
	 * list is kept.
	 */
	protected XMLJList getProcedureList() {
		if (m_procedureList == null) {
			createProcedureList();
		}
		return m_procedureList;
	}

	protected JScrollPane createProcedureList() {
		// create the procedure list
		m_procedureList = new XMLJList(new ProcedureListModel("optimized geometry"));
		m_procedureList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_procedureList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Selection is empty while models are swapped, and returning then leaves the
				// description and buttons unchanged.
				if (m_procedureList.isSelectionEmpty()) {
					return;
				}
				updateTextBox();

				// enable or disable the Edit and Del buttons depending on whether or not it's a simple evaluation procedure.
				IndexElement selected = (IndexElement) m_procedureList.getSelectedValue();
				if (selected != null) {
					String id = selected.getId();
					// Procedures whose ids start with these prefixes cannot be edited or deleted,
					// so both buttons are disabled for them.
					if (id.startsWith("PLeval") || id.startsWith("ManualEntry") || id.startsWith("ExtractFromSample")) {
						m_editButton.setEnabled(false);
						m_delButton.setEnabled(false);
					} else {
						m_editButton.setEnabled(true);
						m_delButton.setEnabled(true);
					}
				}
			}
		});

		// Registration is required for Swing to ask the list's getToolTipText override for
		// per-item tooltips.
		ToolTipManager.sharedInstance().registerComponent(m_procedureList);
		JScrollPane procSP = new JScrollPane(m_procedureList);
		procSP.setBorder(null);
		procSP.setPreferredSize(listDimension);
		setHeading(procSP, ResourceManager.getResource("PROCEDURE_HEADER"));

		return procSP;
	}

	/**
	 * Re-run the property list's selection handling, reloading the procedure list.
	 */
	public void refresh() {
		// Calls the first registered selection listener directly, which is the one added in
		// createPropertyList; the event's fields are ignored by that listener.
		m_propertyList.getListSelectionListeners()[0].valueChanged(new ListSelectionEvent(this, 0, 0, false));
    }

	protected void refreshProcedure() {
		// Same pattern for the procedure list: updates the description and the Edit and Delete
		// buttons without changing the selection.
		m_procedureList.getListSelectionListeners()[0].valueChanged(new ListSelectionEvent(this, 0, 0, false));
	}

	/**
	 * Select the list entry with the given name.
	 * 
	 * @param list
	 * @param name
	 * @return whether an entry with that name was found
	 */
	private boolean setValueByName(XMLJList list, String name) {
		// Linear scan with an exact, case-sensitive name match; the first match is selected and
		// scrolled into view.
		XMLListModel model = (XMLListModel) list.getModel();
		for (int i = 0; i < model.getSize(); ++i) {
			IndexElement el = (IndexElement) model.getElementAt(i);
			if (el.getName().equals(name)) {
				// getElementAt builds a new IndexElement on every call, so this selection depends
				// on how IndexElement compares for equality.
				list.setSelectedValue(el, true);
				return true;
			}
		}
		return false;
	}

	/**
	 * Set the currently selected categories, property, and procedure.
	 * 
	 * @param categoryName
	 * @param propertyName
	 * @param procedureName
	 * @return whether desired procedure was selected
	 */
	public boolean setCurrentProcedure(String categoryName, String propertyName, String procedureName) {
		// Order matters because each selection fires the listener that rebuilds the next list. For
		// example, if the property name is not found, the procedure step never runs and the
		// procedure list keeps what the listener chose.
		return setValueByName(m_categoryList, categoryName) && setValueByName(m_propertyList, propertyName)
				&& setValueByName(m_procedureList, procedureName);
	}

	/**
	 * Create the property list from the categories.
	 * 
	 * @return the scroll pane containing the property list
	 */
	protected JScrollPane createPropertyList() {
		// Initial category name; the first category selection replaces this model.
		m_propertyList = new XMLJList(new PropertyListModel("chemical sample"));
		m_propertyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ToolTipManager.sharedInstance().registerComponent(m_propertyList);
		m_propertyList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (m_propertyList.isSelectionEmpty()) {
					return;
				}

				// swap out the procedure model when another property is
				// selected
				String newProperty = m_propertyList.getSelectedValue().toString();
				File orf = ((CategoryListModel) m_categoryList.getModel()).getOverrideFile();
				if (orf != null) {
					m_procedureList.setModel(new ProcedureListModel(newProperty));
				} else {
					m_procedureList.setModel(new ProcedureListModel(newProperty));
				}
				// Selects the first procedure, then moves to "standard procedure" when the
				// property has one.
				m_procedureList.setSelectedIndex(0);
				setValueByName(m_procedureList, "standard procedure");
				updateTextBox();
			}
		});
		JScrollPane propSP = new JScrollPane(m_propertyList);
		propSP.setBorder(null);
		propSP.setPreferredSize(listDimension);
		setHeading(propSP, ResourceManager.getResource("PROPERTY_HEADER"));

		return propSP;
	}

	/**
	 * Create the category list.
	 * 
	 * @return the scroll pane containing the category list
	 */
	protected JScrollPane createCategoryList() {
		// Filled with the top-level category elements of the shared document; this is the first
		// model created, so it also triggers loading of the index.
		m_categoryList = new XMLJList(new CategoryListModel());
		m_categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_categoryList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				
				if (m_categoryList.isSelectionEmpty()) {
					return;
				}

				// swap out the property model when another category is selected

				String newCategory = m_categoryList.getSelectedValue().toString();
				File orf = ((CategoryListModel) m_categoryList.getModel()).getOverrideFile();
				if (orf != null) {
					m_propertyList.setModel(new PropertyListModel(newCategory));
				} else {
					m_propertyList.setModel(new PropertyListModel(newCategory));
				}
				// Selecting the first property fires its listener, which in turn rebuilds the
				// procedure list.
				m_propertyList.setSelectedIndex(0);
				updateTextBox();
			}
		});

		JScrollPane catSP = new JScrollPane(m_categoryList);
		catSP.setBorder(null);
		catSP.setPreferredSize(listDimension);
		setHeading(catSP, ResourceManager.getResource("CATEGORY_HEADER"));
		ToolTipManager.sharedInstance().registerComponent(m_categoryList);
		return catSP;
	}

	public String getProcedureDescription() {
		return m_description.getText();
	}

	public javax.swing.text.Document getProcedureDescriptionDocument() {
		return m_description.getDocument();
	}

	/**
	 * Always shows property and procedure text together; getPropertyText is not called from this
	 * class.
	 */
	protected void updateTextBox() {
		getProcedureText();
	}

	/**
	 * Returns null while nothing is selected, for example during a model swap.
	 */
	public String getSelectedPropertyName() {
		Object obj = m_propertyList.getSelectedValue();
		if (obj == null) {
			return null;
		}
		return ((IndexElement) m_propertyList.getSelectedValue()).getName();
	}

	/**
	 * Replaces the pane's document with a new one and leaves it empty when no property is
	 * selected.
	 */
	public void getPropertyText() {
		IndexElement selectedProperty = (IndexElement) m_propertyList.getSelectedValue();

		StyledDocument document = new DefaultStyledDocument();
		if (selectedProperty != null) {
			try {
				document.insertString(document.getLength(), "Procedure Name:", m_normalStyle);
				document.insertString(document.getLength(), "\n", m_normalStyle);
				document.insertString(document.getLength(), selectedProperty.getDescription(), m_normalStyle);
				document.insertString(document.getLength(), "\n", m_normalStyle);
				document.insertString(document.getLength(), "\n", m_normalStyle);
				document.insertString(document.getLength(), "Short Description:", m_normalStyle);
				document.insertString(document.getLength(), "\n", m_normalStyle);
				document.insertString(document.getLength(), selectedProperty.getDescription(), m_normalStyle);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		m_description.setDocument(document);

	}

	/**
	 * Output is "property: description", a blank line, "procedure: description", a blank line,
	 * then the source in brackets. For a library procedure with id abc the source reads
	 * [PROCEDURE_LIBRARY:/abc].
	 */
	public void getProcedureText() {
		IndexElement selectedProcedure = (IndexElement) m_procedureList.getSelectedValue();
		IndexElement selectedProperty = (IndexElement) m_propertyList.getSelectedValue();
		StyledDocument document = new DefaultStyledDocument();

		try {

			if (selectedProperty != null) {
				// The document is still empty here, so inserting at 0 is the same as appending.
				document.insertString(0, selectedProperty.getName(), m_underlineStyle);
				document.insertString(document.getLength(), ": ", m_normalStyle);
				document.insertString(document.getLength(), selectedProperty.getDescription(), m_normalStyle);
				document.insertString(document.getLength(), "\n", m_normalStyle);
				document.insertString(document.getLength(), "\n", m_normalStyle);
			}

			if (selectedProcedure != null) {
				document.insertString(document.getLength(), selectedProcedure.getName(), m_underlineStyle);
				document.insertString(document.getLength(), ": ", m_normalStyle);
				document.insertString(document.getLength(), selectedProcedure.getDescription(), m_normalStyle);
				document.insertString(document.getLength(), "\n", m_normalStyle);
				document.insertString(document.getLength(), "\n", m_normalStyle);
				document.insertString(document.getLength(), "[", m_normalStyle);
				// A custom or plugin procedure shows its base path; a library procedure shows the
				// archive path joined to its id by SEPARATOR.
				if (selectedProcedure.getBasePath() != null) {
					document.insertString(document.getLength(), selectedProcedure.getBasePath(), m_normalStyle);
				} else {
					document.insertString(document.getLength(), PROCEDURE_LIBRARY, m_normalStyle);
					document.insertString(document.getLength(), SEPARATOR, m_normalStyle);
					document.insertString(document.getLength(), selectedProcedure.getId(), m_normalStyle);
				}
				document.insertString(document.getLength(), "]", m_normalStyle);
			}

			// Runs only when every insert succeeded; after a BadLocationException the pane keeps
			// its previous document.
			m_description.setDocument(document);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

		// Resets to the top so a long earlier description does not leave the new one scrolled
		// down.
		m_description.setCaretPosition(0);
		m_descriptionScrollBar.setValue(0);
	}

	/**
	 * Removes the entry from the model only; no files are touched. A procedure must be selected,
	 * since remove is given the selected index.
	 */
	public void deleteSelectedProcedure() {

		m_procedureList.getContents().remove(m_procedureList.getSelectedIndex());
		refreshProcedure();
		m_procedureList.repaint();
	}

	/**
	 * Returns null when the procedure list has no selection.
	 */
	public IndexElement getSelectedProcedureInfo() {

		IndexElement selectedProcedure = (IndexElement) m_procedureList.getSelectedValue();

		return selectedProcedure;
	}

	/**
	 * Main method for testing.
	 */
	public static void main(String[] args) {
		// Builds a standalone browser for subsystem 0 without going through getInstance.
		ProcedureBrowser dialog = new ProcedureBrowser(0, new JFrame());
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	/**
	 * Return true if the dialog was cancelled, false otherwise.
	 */
	public boolean wasCancelled() {
		// Meaningful only after the modal dialog has returned from setVisible.
		return m_cancelled;
	}

	// This is for Index.
	public Document getGlobalIndex() {
		// Returns the merged and stripped index that all list models read, or null right after
		// reloadContent clears it and before the lists are rebuilt.
		return m_doc;
	}

	protected void setHeading(JScrollPane scrollPane, String value) {
		// The two leading spaces indent the header text from the column edge.
		JLabel header = new JLabel("  " + value);
		header.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		header.setBackground(table.getTableHeader().getBackground());
		header.setForeground(table.getTableHeader().getForeground());
		scrollPane.setColumnHeaderView(header);
	}

	/**
	 * The delete handler appends this suffix to a procedure id to name its index file.
	 */
	public String getIndexSuffix() {
		return Util.getIndexSuffix(m_subSystem);
	}

	public int getSubSystem() {
		return m_subSystem;
	}

	/**
	 *
	 * Creates model of the category list.
	 *
	 */
	protected class CategoryListModel extends XMLListModel {
		private static final long serialVersionUID = 1L;
		private File m_overrideFile;

		/**
		 * super() first loads the global index when m_doc is null; this constructor then replaces
		 * the shared document with f's contents, which every later model reads.
		 */
		public CategoryListModel(File f) {
			super();
			try {
				m_doc = parse(f.toURI().toURL());
			} catch (DocumentException e) {
			} catch (MalformedURLException e) {
			}
			m_root = m_doc.getRootElement();
			elements = m_root.elements("category");
		}

		public CategoryListModel() {
			super();
			// Reads only direct category children of the root, unlike the property and procedure
			// queries, which search the whole document.
			elements = m_root.elements("category");
		}

		/**
		 * The selection listeners read this value, but nothing shown here sets it.
		 */
		public void setOverrideFile(File f) {
			m_overrideFile = f;
		}

		public File getOverrideFile() {
			return m_overrideFile;
		}
	}

	/**
	 * Creates model of the property list.
	 * 
	 *
	 */
	protected class PropertyListModel extends XMLListModel {
		private static final long serialVersionUID = 1L;

		public PropertyListModel(String category, File index) {
			// The parent constructor parses index only when no document is loaded yet; otherwise
			// the shared document is used and index is ignored.
			super(index);
			// For example, "chemical sample" gives //category[@name='chemical sample'], matched
			// anywhere in the document.
			String xpath = "//category[@name='" + category + "']";
			init(xpath);
		}

		public PropertyListModel(String category) {
			super();
			String xpath = "//category[@name='" + category + "']";
			init(xpath);
		}

		private void init(String xpath) {
			// selectSingleNode returns the first match; with no match elements stays null and
			// getSize reports 0.
			Element catElem = (Element) m_doc.selectSingleNode(xpath);
			if (catElem != null) {
				elements = catElem.elements("property");
			}
		}
	};

	protected class ProcedureListModel extends XMLListModel {
		private static final long serialVersionUID = 1L;

		public ProcedureListModel(String property) {
			super();
			
			property = Util.escapeJava(property);

			// determine if this needs to be restricted by category
			String xpath;
			// Limiting the query to the selected category picks the right property when several
			// categories use the same property name. With no category selected, the first property
			// of that name anywhere is used.
			IndexElement category = (IndexElement) m_categoryList.getSelectedValue();
			if (category != null) {
				xpath = "//category[@name=\"" + category.getName() + "\"]/property[@name=\"" + property + "\"]";
			} else {
				xpath = "//property[@name=\"" + property + "\"]";
			}
			// The first matching property wins; with no match the model is empty.
			Element propElem = (Element) m_doc.selectSingleNode(xpath);
			if (propElem != null) {
				elements = propElem.elements("procedure");
			}
		}
	};

	/**
	 * elements holds the dom4j element list for one level of the index, and each call to
	 * getElementAt wraps an entry in a new IndexElement.
	 */
	public abstract class XMLListModel extends AbstractListModel {
		protected List elements;

		public XMLListModel(File f) {
			if (m_doc == null) {
				try {
					m_doc = parse(f.toURI().toURL());
				} catch (DocumentException e1) {
				} catch (MalformedURLException e) {
				}
				m_root = m_doc.getRootElement();
			}
		}

		public XMLListModel() {
			File index = null;
			if (m_doc == null) {
				// Each load merges plugin and user procedures into the parsed index and then
				// strips it; the merge has to come first so that plugin and user procedures are
				// filtered too.
				index = Util.loadGlobalIndex(m_subSystem);
				try {
					m_doc = parse(index.toURI().toURL());
					// Add plugin nodes
					PluginManager.getInstance().loadPluginProcedures(m_subSystem, m_doc);
					Util.addUserProcs(m_subSystem, m_doc);
					stripDocument(m_doc.getRootElement(), true);
				} catch (Exception e) {
					m_log.error("Caught an exception trying to parse " + index.getPath(), e);
					// After any failure in parsing, merging or stripping, the index file is
					// deleted before loadGlobalIndex is asked for it again, and the whole load is
					// retried once.
					index.delete();
					index = Util.loadGlobalIndex(m_subSystem);
					try {
						m_doc = parse(index.toURI().toURL());
						// Add plugin nodes
						PluginManager.getInstance().loadPluginProcedures(m_subSystem, m_doc);
						Util.addUserProcs(m_subSystem, m_doc);
						stripDocument(m_doc.getRootElement(), true);
					} catch (Exception ee) {
						// A second failure is only logged, and the document keeps whatever value
						// it had.
						m_log.error("Caught an exception on the second try, reading " + index.getPath(), ee);
					}
				}
			}
			// Runs for every model, so m_root always follows the current shared document.
			m_root = m_doc.getRootElement();
		}

		@Override
		public Object getElementAt(int index) {
			// Out-of-range indexes, including the -1 that locationToIndex returns for an empty
			// list, give null and therefore no tooltip.
			if ((index >= elements.size()) || (index < 0))
				return null;

			Element current = (Element) elements.get(index);

			if (current != null) {
				return (new IndexElement(current));
			} else {
				return null;
			}
		}

		@Override
		public int getSize() {
			// Null when the model's query matched nothing.
			if (elements == null) {
				return 0;
			} else {
				return elements.size();
			}
		}

		public String getXPathAt(int index) {
			if (index >= elements.size())
				return null;

			Element current = (Element) elements.get(index);

			if (current != null) {
				// dom4j's unique path locates the node by element names, adding positional indexes
				// where siblings share a name.
				return current.getUniquePath();
			} else {
				return null;
			}
		}

		/**
		 * Fires no ListDataEvents, so callers refresh and repaint the list themselves.
		 */
		public void remove(int arg) {
			elements.remove(arg);
		}

	}

	/**
	 * Parse the given filename into a DOM document
	 */
	public static Document parse(URL url) throws DocumentException {
		// A new reader is created for each call, so parse holds no state between calls.
		SAXReader reader = new SAXReader();
		return reader.read(url);
	}
	
	/**
	 * Does nothing.
	 * @param root
	 * @param removeEmptyProcedures
	 */
	protected void stripProcedureStepsDocument(Element root, boolean removeEmptyProcedures) {
	}

	/**
	 * Strip procedures whose required engines are not available or not licensed,
	 * then properties with no procedures (if requested) and categories with no properties.
	 * @param root
	 * @param removeEmptyProcedures
	 */
	protected void stripDocument(Element root, boolean removeEmptyProcedures) {
		// Get all categories and iterate over them.
		List<Element> categories = root.elements("category");
		// Caches each engine's license state so each engine name is checked at most once per
		// strip.
		Map<String, Boolean> licensedEngines = new HashMap<>();
		ListIterator<Element> categoryIter = categories.listIterator();
		while (categoryIter.hasNext()) {
			Element category = categoryIter.next();

			// Get all properties and iterates over them.Each time we get a
			// category we get all properties.
			List<Element> properties = category.elements("property");
			ListIterator<Element> propertyIter = properties.listIterator();
			while (propertyIter.hasNext()) {
				Element property = propertyIter.next();

				// Get all procedures for property and iterate over them.
				List<Element> procedures = property.elements("procedure");
				ListIterator<Element> procedureIter = procedures.listIterator();
				while (procedureIter.hasNext()) {
					Element procedure = procedureIter.next();

					// check if procedure contains disabled modules.
					Attribute licencedProductsAttr = procedure.attribute("licensedProducts");
					// Procedures with no licensedProducts attribute are never removed.
					if (licencedProductsAttr == null) {
						// Then it is always allowed.
						continue;
					}

					// Names are split on commas exactly as written, so each one must match an
					// engine name exactly, including any spaces.
					String[] requiredEngines = licencedProductsAttr.getValue().split(",");
					for (String requiredEngine : requiredEngines) {
						Boolean engineLicensed = licensedEngines.get(requiredEngine);
						if (engineLicensed == null) {
							IComputeEngine engine = PluginManager.getInstance().getEngine(requiredEngine);
							// An engine name that PluginManager does not know counts as
							// unlicensed.
							engineLicensed = engine != null && engine.isLicensed(false);
							licensedEngines.put(requiredEngine, engineLicensed);
							m_log.info(requiredEngine+" is " + (engineLicensed ? "" : "not ") + "licensed");
						}

						// A procedure stays only if every listed engine is both available and
						// licensed. For example, with "A,B" where B is not a key of
						// availableEngines, the procedure is removed when B is checked.
						if (!availableEngines.keySet().contains(requiredEngine) || !engineLicensed) {
							// Removing through the iterator takes the element out of the list and
							// ends the check of this procedure.
							procedureIter.remove();
							break;
						}
					}
				}

				// eliminate empty properties
				if (removeEmptyProcedures && procedures.size() == 0) {
					propertyIter.remove();
				}
			}

			// eliminate empty categories
			if (properties.size() == 0) {
				categoryIter.remove();
			}
		}
	}

	public class XMLJList extends JList {

		private static final long serialVersionUID = 1L;

		public XMLJList(XMLListModel model) {
			super(model);
		}

		@Override
		public String getToolTipText(MouseEvent event) {
			// For a point below the last item, locationToIndex returns the nearest index, so the
			// last item's tooltip shows.
			IndexElement elem = (IndexElement) getModel().getElementAt(locationToIndex(event.getPoint()));
			String tttext = null;
			if (elem != null) {
				// Only elements with a description reach Util.getWrappedTooltip; off-list points
				// give null, which shows no tooltip.
				tttext = Util.getWrappedTooltip(elem.getDescription());
			}
			return tttext;
		}

		public String getSelectedXPath() {
			// Passes -1 to getXPathAt when nothing is selected.
			int selected = getSelectedIndex();
			return ((XMLListModel) getModel()).getXPathAt(selected);
		}

		public XMLListModel getContents() {
			return (XMLListModel) getModel();
		}
	}

	/**
	 * @param categoryID the category to select, or null/empty for the first one
	 * @param propertyID the property whose procedures are listed
	 * @return the procedure list model
	 */
	public AbstractListModel getProcedureListForProperty(final String categoryID, final String propertyID) {
		// StringUtils.isEmpty already treats null as empty, and either case selects the first
		// category. The list holds IndexElements, so the category is found by its name; an
		// unknown name leaves no category selected.
		if (categoryID == null || StringUtils.isEmpty(categoryID))
			m_categoryList.setSelectedIndex(0);
		else if (!setValueByName(m_categoryList, categoryID)) {
			// Selecting or clearing a category also fires the category listener, which rebuilds
			// the dialog's own property and procedure lists.
			m_categoryList.clearSelection();
		}

		// The new model uses the category selection set just above, so the property is looked up
		// inside that category when one is selected.
		return new ProcedureListModel(propertyID);
	}

	/**
	 * @param categoryID the category whose properties are listed
	 * @return the property list model
	 */
	public AbstractListModel getPropertyListForCategory(final String categoryID) {

		// Builds a model from the shared document without changing any list in the dialog.
		return new PropertyListModel(categoryID);
	}
	
	/**
	 * @param id A procedure ID
	 * @return Null or a procedure
	 */
	public IndexElement getIndexElement(String id) {
		// Matches the first procedure with this id whose name is not "standard procedure",
		// searched anywhere in the document.
		String xpath = "//procedure[(@id=\"" + id + "\") and not(@name=\"standard procedure\")]";
		Element propElem = (Element) m_doc.selectSingleNode(xpath);
		return propElem != null ? new IndexElement(propElem) : null;
	}

	/**
	 * @param id A procedure ID
	 * @return the licensed engine names of the procedure, or an empty array
	 */
	public String[] getEngineNames(String id) {
		// Procedures removed by stripDocument are no longer in the document, so their ids also
		// give an empty array.
		String[] engineNames = new String[0];
		// Unlike getIndexElement, this query also matches "standard procedure" entries and uses
		// the first procedure with the id.
		String xpath = "//procedure[(@id=\"" + id + "\")]";
		Element propElem = (Element) m_doc.selectSingleNode(xpath);
		if (propElem != null) {
			String engines = propElem.attributeValue("licensedProducts");
			if (engines != null) {
				// Split on commas as-is, in the same form that stripDocument checks.
				engineNames = engines.split(",");
			}
		}
		return engineNames;
	}

}
