/*
 * Builds the Help menu: a help-topics item, a books submenu of product documents, an About item
 * unless the mrj.version system property is set, license deactivate and update items when license
 * data exists, a one-way debug-mode checkbox and a server-status download item. The anonymous book
 * actions each call openFile with a preference key and a path. openFile resolves that path through
 * validateOrFixPath, which may ask the user to locate the file and then stores the found base
 * directory under the key in SYSTEM scope. The resolved file is then opened with the desktop's
 * default application, or an error dialog is shown.
 */
package com.welvitix.workspace.menus;

import com.jidesoft.swing.JideMenu;
import com.welvitix.CACheException;
import com.welvitix.Edition;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.dialog.MissingFileChooser;
import com.welvitix.install.LicenseData;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.util.FileSystemUtility;
import com.welvitix.workspace.actions.CACheAboutAction;
import com.welvitix.workspace.actions.DebugModeAction;
import com.welvitix.workspace.actions.DownloadServerStatusAction;
import com.welvitix.workspace.actions.HelpDeactivateLicenseAction;
import com.welvitix.workspace.actions.HelpHTMLAction;
import com.welvitix.workspace.actions.HelpUpdateLicenseAction;

import java.awt.Desktop;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Menu structure for help menu */
public class CACheHelpMenu extends JideMenu {

    private static final long serialVersionUID = 1L;

    private static Logger m_log = LogManager.getLogger(CACheHelpMenu.class);

    /** Relative path to the teaching guide. */
    private static final String TEACHING_WITH_WELVITIX = "TeachingWithWELVITIX.pdf";

    /** Relative path to help topics document. */
    public static final String HELPTOPICS = "Help Topics.pdf";

    /** Relative path to using help document. */
    public static final String USINGHELP = "Using Help.pdf";

    /** Relative path to QSAR tutorial */
    public static final String QSAR_TUTORIAL = "Product Literature" + File.separator + "QSAR in WELVITIX.pdf";

    /** Relative path to MDME IF Help doc. */
    public static final String MD_ME_HELP = "Product Literature" + File.separator + "MD-ME User Manual.pdf";

    /** Relative path to MD/ME theory document */
    public static final String MD_ME_THEORY = "Product Literature" + File.separator + "MD-ME_Theory" + File.separator
            + "MD";

    /** Relative path to ADF IF Help doc. */
    public static final String ADF_HELP = "Product Literature" + File.separator + "ADF_IF_User_Manual.pdf";

    /** Relative path to MOS Help doc. */
    public static final String MOS_HELP = "Product Literature" + File.separator + "MO-S_User_Manual.pdf";

    /** Relative path to MOG Help doc. */
    public static final String MOG_HELP = "Product Literature" + File.separator + "MO-G_UserManual";

    /** Relative path to CONFLEX6 Help doc. */
    public static final String CONFLEX6_HELP = "Product Literature" + File.separator + "CONFLEX6_IF_User_Manual.pdf";

    /** Relative path to GAMESS Help doc. */
    public static final String GAMESS_HELP = "Product Literature" + File.separator + "GAMESS_IF_User_Manual.pdf";

    /** Relative path to MOPAC Help doc. */
    public static final String MOPAC2012_HELP = "Product Literature" + File.separator + "MOPAC2016_IF_User_Manual.pdf";

    /** Relative path to LAMMPS Help doc. */
    public static final String LAMMPS_HELP = "Product Literature" + File.separator + "LAMMPS_User_Manual.pdf";

    /** Relative path to AUTODOCK Help doc. */
    public static final String AUTODOCK_HELP = "Product Literature" + File.separator + "AutoDockVina_IF_User_Manual.pdf";

    /** Relative path to AMBERTOOLS Help doc. */
    public static final String AMBERTOOLS_HELP = "Product Literature" + File.separator + "Ambertools_IF_User_Manual.pdf";

    /** Relative path to Quantum ESPRESSO Help doc. */
    private static final String QE_HELP = "Product Literature" + File.separator + "QuantumESPRESSO_User_Manual.pdf";

    /** Preference scope used to store help file locations. */
    public static final int SYSTEM = 0;

    /**
     * Reads the stored help location for the given key from the SYSTEM preference scope;
     * validateOrFixPath prepends it as its third lookup.
     */
    private String getHelpFilePath(String key) {
        return WELVITIXPreferences.getPreference(key, SYSTEM);
    }

    /**
     * Stores the directory found when the user locates a help file, so later lookups under the
     * same key can succeed at the third step of validateOrFixPath.
     */
    private void setHelpFilePath(String key, String path) {
        WELVITIXPreferences.setPreference(key, path, SYSTEM);
    }

    /** Action to show help topics */
    private HelpHTMLAction helpTopicsAction = new HelpHTMLAction("HELP_TOPICS", "Help.png", "", "HELP_TOPICS_TOOLTIP",
            "Help");

    /**
     * Create help menu object
     */
    public CACheHelpMenu() {
        super(ResourceManager.getResource("MENU_HELP"));
        setMnemonic('h');
        // loadChildren must run before the listener below can fire, because menuSelected
        // dereferences debugModeItem, which loadChildren assigns.
        loadChildren();
        // Each time the menu opens, the debug checkbox is synced from the preference, so debug
        // mode enabled elsewhere also shows here as checked and locked.
        addMenuListener(new MenuListener() {

            /*
             * Locks the debug mode item once debug mode is enabled.
             */
            @Override
            public void menuSelected(MenuEvent e) {

                if (WELVITIXPreferences.isDebugModeEnabled()) {

                    // Checked and disabled together, matching what the checkbox's own listener
                    // does after a click.
                    debugModeItem.setSelected(true);
                    debugModeItem.setEnabled(false);
                }

            }

            @Override
            public void menuDeselected(MenuEvent e) {

            }

            @Override
            public void menuCanceled(MenuEvent e) {

            }
        });
    }

    public void destroy() {
    }

    /**
     * Kept as a field so both the menu listener and the checkbox's action listener can lock it
     * once debug mode is on.
     */
    private JCheckBoxMenuItem debugModeItem;

    /**
     * Load menu items.
     */
    private void loadChildren() {
        CACheAction tmpAction;
        JMenuItem jmi;

        // helpTopicsAction is this menu's own instance from a field initializer;
        // getHelpTopicsAction hands out separate new instances.
        tmpAction = helpTopicsAction;
        jmi = add(tmpAction);
        jmi.setMnemonic('h');
        // The action's icon is dropped for the menu item; the About and server-status items get
        // the same treatment.
        jmi.setIcon(null);

        // Every entry in this submenu except the two HelpHTMLAction fields opens a PDF through
        // openFile.
        JMenu docsMenu = new JMenu(ResourceManager.getResource("HELP_BOOKS"));
        docsMenu.setMnemonic('B');

        // TEACHING WITH WELVITIX part 1
        jmi = docsMenu.add(new AbstractAction(ResourceManager.getResource("BOOKS_TEACHING_WITH_WELVITIX")) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent actionEvent) {

                // The path is built from the install directory and handed to openFile, where
                // validateOrFixPath receives it as relativePath, so its first existence check
                // tests this full path as it is.
                String filePath = WELVITIXPreferences.getCAChePath() + File.separator + TEACHING_WITH_WELVITIX;
                try {
                    // The key names the preference under which a user-located copy of the file is
                    // remembered.
                    openFile("GETTING_STARTED", filePath);
                } catch (CACheException e) {
                    // Only the stack trace is printed; no dialog is shown for this exception.
                    e.printStackTrace();
                }
            }
        });
        // Only the teaching guide entry is given a mnemonic.
        jmi.setMnemonic('S');

        // QSAR TUTORIAL
        docsMenu.addSeparator();
        jmi = docsMenu.add(new AbstractAction("QSAR in WELVITIX") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent actionEvent) {

                String filePath = WELVITIXPreferences.getCAChePath() + File.separator + QSAR_TUTORIAL;
                try {
                    openFile("QSAR_TUTORIAL", filePath);
                } catch (CACheException e) {
                    e.printStackTrace();
                }
            }
        });

        docsMenu.addSeparator();

        // MD-ME
        jmi = docsMenu.add(new AbstractAction("ME-MD User Guide") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent actionEvent) {

                String filePath = WELVITIXPreferences.getCAChePath() + File.separator + MD_ME_HELP;
                try {
                    // This entry passes the same GETTING_STARTED key as the teaching guide, so the
                    // two read and write one stored help location.
                    openFile("GETTING_STARTED", filePath);
                } catch (CACheException e) {
                    e.printStackTrace();
                }
            }
        });

        // ME-MD Theory Action
        tmpAction = helpMDMETheoryAction;
        // helpMDMETheoryAction and helpMOGAction are declared after the constructor, but field
        // initializers run before the constructor body, so both are set when loadChildren uses
        // them.
        jmi = docsMenu.add(tmpAction);

        // MO-G Help Action
        tmpAction = helpMOGAction;
        // Unlike the anonymous entries, this action is given the relative MOG_HELP path directly
        // and does not go through openFile.
        jmi = docsMenu.add(tmpAction);

        // MO-S Help
        jmi = docsMenu.add(new AbstractAction("MO-S User Guide") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent actionEvent) {

                String filePath = WELVITIXPreferences.getCAChePath() + File.separator + MOS_HELP;
                try {
                    openFile("MOS_HELP", filePath);
                } catch (CACheException e) {
                    e.printStackTrace();
                }
            }
        });

        // ADF IF Help
        jmi = docsMenu.add(new AbstractAction("ADF I/F User Guide") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent actionEvent) {

                String filePath = WELVITIXPreferences.getCAChePath() + File.separator + ADF_HELP;
                try {
                    openFile("ADF_HELP", filePath);
                } catch (CACheException e) {
                    e.printStackTrace();
                }
            }
        });

        // CONFLEX6 IF Help
        jmi = docsMenu.add(new AbstractAction("CONFLEX6 I/F User Guide") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent actionEvent) {

                String filePath = WELVITIXPreferences.getCAChePath() + File.separator + CONFLEX6_HELP;
                try {
                    openFile("CONFLEX6_HELP", filePath);
                } catch (CACheException e) {
                    e.printStackTrace();
                }
            }
        });

        // GAMESS IF Help
        jmi = docsMenu.add(new AbstractAction("GAMESS I/F User Guide") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent actionEvent) {

                String filePath = WELVITIXPreferences.getCAChePath() + File.separator + GAMESS_HELP;
                try {
                    openFile("GAMESS_HELP", filePath);
                } catch (CACheException e) {
                    e.printStackTrace();
                }
            }
        });

        // MOPAC IF Help
        jmi = docsMenu.add(new AbstractAction("MOPAC2016 I/F User Guide") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent actionEvent) {

                String filePath = WELVITIXPreferences.getCAChePath() + File.separator + MOPAC2012_HELP;
                try {
                    openFile("MOPAC2012_HELP", filePath);
                } catch (CACheException e) {
                    e.printStackTrace();
                }
            }
        });

        // LAMMPS IF Help
        jmi = docsMenu.add(new AbstractAction("LAMMPS I/F User Guide") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent actionEvent) {

                String filePath = WELVITIXPreferences.getCAChePath() + File.separator + LAMMPS_HELP;
                try {
                    openFile("LAMMPS_HELP", filePath);
                } catch (CACheException e) {
                    e.printStackTrace();
                }
            }
        });

        // AUTODOCK IF Help
        if (WELVITIXPreferences.getEdition() != Edition.JP) {
            // Added only when the edition is not JP; all other book entries are added in every
            // edition.
            jmi = docsMenu.add(new AbstractAction("AutoDock Vina I/F User Guide") {

                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent actionEvent) {

                    String filePath = WELVITIXPreferences.getCAChePath() + File.separator + AUTODOCK_HELP;
                    try {
                        openFile("AUTODOCK_HELP", filePath);
                    } catch (CACheException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Quantum ESPRESSO Help
        jmi = docsMenu.add(new AbstractAction("Quantum ESPRESSO I/F User Guide") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent actionEvent) {

                String filePath = WELVITIXPreferences.getCAChePath() + File.separator + QE_HELP;
                try {
                    openFile("QE_HELP", filePath);
                } catch (CACheException e) {
                    e.printStackTrace();
                }
            }
        });

        // AMBERTOOLS IF Help
        jmi = docsMenu.add(new AbstractAction("Ambertools I/F User Guide") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent actionEvent) {

                String filePath = WELVITIXPreferences.getCAChePath() + File.separator + AMBERTOOLS_HELP;
                try {
                    openFile("AMBERTOOLS_HELP", filePath);
                } catch (CACheException e) {
                    e.printStackTrace();
                }

            }
        });

        // The submenu is attached after all its entries exist, placing it between the help topics
        // item and the About item.
        add(docsMenu);

        // The About item and its separator are added only when the mrj.version system property is
        // unset.
        if (System.getProperty("mrj.version") == null) {
            addSeparator();
            tmpAction = new CACheAboutAction("ABOUT_CACHE", "", "", "ABOUT_CACHE_TOOLTIP");
            add(tmpAction).setIcon(null);
        }

        LicenseData licenseData = WELVITIXLicense.getLicenseData();
        // The deactivate and update items are added only when WELVITIXLicense returns license data
        // while the menu is being built.
        if (licenseData != null) {
            // Deactivate License Action

            tmpAction = new HelpDeactivateLicenseAction("DEACTIVATE_LICENSE", null, null, "DEACTIVATE_LICENSE_TT");
            add(tmpAction);

            tmpAction = new HelpUpdateLicenseAction("UPDATE_LICENSE", null, null, "UPDATE_LICENSE_TT");
            add(tmpAction);
        }

        // DEBUG MODE ACTION
        tmpAction = new DebugModeAction("ENABLE_DEBUG_MODE", null, null, "ENABLE_DEBUG_MODE_TT");

        // The checkbox wraps DebugModeAction, so a click runs that action as well as the listener
        // added below.
        debugModeItem = new JCheckBoxMenuItem(tmpAction);
        debugModeItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Once clicked, the item is forced checked and disabled, so debug mode cannot be
                // switched off from this menu.
                debugModeItem.setSelected(true);
                debugModeItem.setEnabled(false);
            }

        });
        add(debugModeItem);

        // DOWNLOAD SERVER STATUS ACTION
        tmpAction = new DownloadServerStatusAction("DOWNLOAD_SERVER_STATUS", "", "", "DOWNLOAD_SERVER_STATUS_TOOLTIP");
        add(tmpAction).setIcon(null);
    }

    public static HelpHTMLAction getHelpTopicsAction() {
        // Returns a new action on each call, with the same arguments as the menu's own
        // helpTopicsAction, so callers do not share its enabled state with this menu.
        return new HelpHTMLAction("HELP_TOPICS", "Help.png", "", "HELP_TOPICS_TOOLTIP", "Help");
    }

    /**
     * Gets an existing file path for a given path. The path is tried as given, then relative to the installation path,
     * then relative to the help location stored under the key. If none exists, the user is asked to locate the file and
     * the chosen location is remembered.
     * 
     * @param key the preference key for the stored help location
     * @param relativePath the relative path
     * 
     * @return the file path found, or an empty string if none was chosen.
     */
    private String validateOrFixPath(String key, String relativePath) {
        // Resolution order: the path as given, then the install path prepended to it, then the
        // stored help location prepended to it, then a file chooser.
        String basePath = WELVITIXPreferences.getCAChePath();
        String helpPath = getHelpFilePath(key);
        // Plain concatenation with no separator added between the two parts.
        String testPath = basePath + relativePath;
        String finalPath = "";
        try {
            // With the callers in this class, relativePath already holds a full path built from
            // the install directory.
            if (FileSystemUtility.fileExists(relativePath)) {

                finalPath = relativePath;
            } else if (FileSystemUtility.fileExists(testPath)) {
                finalPath = testPath;
            } else if (FileSystemUtility.fileExists(helpPath + relativePath)) {
                finalPath = helpPath + relativePath;
            } else {
                // Reached only when all three candidates are missing; the chooser is given the
                // install path and the expected location.
                MissingFileChooser chooser = new MissingFileChooser(basePath, testPath);
                chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
                // Modal with no parent window; returns once the user picks a file or cancels.
                chooser.showOpenDialog(null);
                File chosenOne = chooser.getSelectedFile();
                try {
                    // A null selection means the user cancelled, leaving finalPath empty.
                    if (chosenOne != null) {// user wasn't canceled
                        finalPath = chosenOne.getAbsolutePath();
                        // Example: relativePath Docs/A.pdf and a chosen /opt/app/Docs/A.pdf give
                        // split 9, so /opt/app/ is stored as the help location.
                        int split = finalPath.indexOf(relativePath);
                        // A split of -1 (relativePath not found in the chosen path) or 0 stores
                        // nothing, but the chosen path is still returned.
                        if (split > 0) {// we found help file location again
                            basePath = finalPath.substring(0, split);
                            setHelpFilePath(key, basePath);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (HeadlessException e) {
            e.printStackTrace();

        }

        return finalPath;
    }

    /**
     * Opens a file with the desktop's default application, showing an error dialog if it cannot be found or opened.
     * 
     * @param key the preference key for the stored help location
     * @param fullPath the full path to the file (including name and extension).
     */
    private void openFile(String key, String fullPath) throws CACheException {
        // The guard skips building the message string when debug logging is off.
        if (m_log.isDebugEnabled()) { // debug
            m_log.debug("Trying to open file at " + fullPath);
        }

        // This call may block on the file chooser dialog when the file is not found.
        String pathToFile = validateOrFixPath(key, fullPath);

        // The resolved path is checked again, since validateOrFixPath returns the chooser's
        // selection without checking that it exists.
        if (FileSystemUtility.fileExists(pathToFile)) {
            try {

                // Without Desktop support nothing is opened and no message is shown.
                if (Desktop.isDesktopSupported()) {
                    Desktop desktop = Desktop.getDesktop();

                    // Opens with the platform's default application for the file type.
                    desktop.open(new File(pathToFile));

                }
            } catch (IOException e) {
                // An IOException from Desktop.open is logged with the resolved path and reported
                // to the user in an error dialog.
                m_log.error("failed loading file " + pathToFile, e);
                JOptionPane.showMessageDialog(null, ResourceManager.getResource("FILE_CANNOT_BE_OPENED"),
                        ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);

            }
        } else {
            // The log records the path as passed in, not the resolved one.
            m_log.error("Path " + fullPath + " was not valid.");
            JOptionPane.showMessageDialog(null, ResourceManager.getResource("FILE_NOT_FOUND_MSG"),
                    ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        }
    }

    // MO-G Help
    private HelpHTMLAction helpMOGAction = new HelpHTMLAction("MO-G User Guide", "", "", "", MOG_HELP);

    // ME-MD Theory
    private HelpHTMLAction helpMDMETheoryAction = new HelpHTMLAction("ME-MD Theory", "", "", "", MD_ME_THEORY);

}
