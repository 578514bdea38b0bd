/*
 * Lets the user browse and edit potential libraries in a modal dialog. Two trees show the common
 * and personal libraries under one library directory, and the lower half shows the description and
 * potential names of the library node last pressed. Pressing a tree node sets the shared
 * selectedLibrary field, which the description area, the potentials list, the add and save buttons
 * and the list's double-click editor all read. New potentials are written as .ppf files into the
 * selected library's folder, and descriptions as a text file beside that folder. Libraries dragged
 * into a folder of the personal tree are copied there, or moved when the drag starts in the
 * personal tree. Closing by either route reloads the shared library registry from the same
 * directory.
 */
package com.welvitix.workspace.md.potential.editor;

import com.commonplatform.dataio.FuncTypeDat;
import com.commonplatform.dataio.PotentialFunctionInfo;
import com.welvitix.workspace.md.Library;
import com.welvitix.workspace.md.LibraryFunction;
import com.welvitix.workspace.md.PersonalLibraryUtil;
import com.welvitix.workspace.md.PotentialLibraries;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.dialog.PotentialTreeModel;
import com.welvitix.workspace.md.dialog.PotentialTreeNode;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the dialog state shared by the nested handlers. The constructor must run initGUI before it
 * installs tree models and drag-and-drop, because the trees exist only once initGUI has built
 * them.
 */
public class PotentialManagerDialog extends javax.swing.JDialog {

    //#############################################################################
    // Constants

    private static final long serialVersionUID = 1L;
    /**
     * Used only by the personal tree's transfer handler, to log failures reading dragged data or
     * copying and moving libraries.
     */
    private static final Logger m_log = LogManager.getLogger(PotentialManagerDialog.class);

    //#############################################################################
    // Instance Data

    private Library  selectedLibrary;

    // GUI Components
    private JPanel manageLibPanel;
    private JLabel commonLibLabel;
    private JScrollPane commonLibScrollPane;
    private PotentialTree commonLibsTree;
    private JLabel personalLibLabel;
    private JScrollPane personalLibsScrollPane;
    private PotentialTree personalLibsTree;
    private JPanel editLibPanel;
    private JLabel descriptionLabel;
    private JScrollPane descriptionScrollPane;
    private JTextArea descriptionTextArea;
    private JLabel potentialsLabel;
    private JScrollPane potentialsScrollPane;
    private JList<String> potentialsList;
    private JButton addPotentialButton;
    private JButton saveDescriptionButton;
    private JButton closeButton;

    // Misc Attributes
    private PotentialTreeMouseAdapter mouseAdapter;
    /**
     * Function type data loaded from the library directory in the constructor and handed to the
     * new-potential chooser in addPotential.
     */
    private FuncTypeDat funcTypeData;

    /**
     * Root directory passed to both tree models, to the function type data and to the reload on
     * close.
     */
    private File potlibDirectory;

    //#############################################################################
    // Constructors

    /**
    * Main method to display this dialog in a JFrame.
    **/
    public static void main(String[] args) {
        // Standalone entry point that builds the dialog on the Swing event thread, with an owner
        // frame that is never shown.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // A failure to set this look and feel is swallowed, leaving the default one in
                    // place.
                    UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                } catch (Exception e) {
                }
                // Fixed library directory used only by this standalone launch.
                File potlibDirectory = new File("C:\\Program Files (x86)\\ExampleVendor\\ExampleSuite\\Plugins\\MD-ME\\PotLib");
                JFrame frame = new JFrame();
                PotentialManagerDialog inst = new PotentialManagerDialog(frame, potlibDirectory);
                // The dialog is modal, so this call returns only after the dialog closes, while
                // Swing keeps dispatching events in the meantime.
                inst.setVisible(true);
            }
        });
    }

    /**
     * Builds the GUI, loads the tree models and function type data from potlibDirectory, then
     * installs drag-and-drop and the reload-on-close listener.
     */
    public PotentialManagerDialog(JFrame frame, File potlibDirectory) {
        super(frame);

        this.potlibDirectory = potlibDirectory;

        // Created before initGUI because initGUI attaches it to both trees.
        this.mouseAdapter = new PotentialTreeMouseAdapter();

        initGUI();

        // An IOException from either tree model or the function type data shows an error and
        // returns early. The dialog then keeps JDialog's default close operation, has no
        // drag-and-drop handlers and does not reload when its window is closed.
        try {
            this.commonLibsTree.setModel(new PotentialTreeModel(potlibDirectory, PotentialTreeModel.Type.COMMON_ONLY));
            this.personalLibsTree.setModel(new PotentialTreeModel(potlibDirectory, PotentialTreeModel.Type.PERSONAL_ONLY));
            this.funcTypeData = FuncTypeDat.getInstance(potlibDirectory);
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(this,
                    com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_READ_ERROR"),
                    com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_TITLE"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Disposing on close releases the dialog; the windowClosing listener added below still
        // runs first and reloads the libraries.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setLocationRelativeTo(frame);
        // DropMode.ON makes each drop location resolve to an existing node, which the personal
        // handler then maps to a folder.
        this.personalLibsTree.setDragEnabled(true);
        this.personalLibsTree.setDropMode(DropMode.ON);
        this.personalLibsTree.setTransferHandler(new PersonalPotentialTransferHandler());
        this.commonLibsTree.setDragEnabled(true);
        this.commonLibsTree.setDropMode(DropMode.ON);
        // The common tree can act as a drag source, but its handler refuses every import, so
        // libraries only flow into the personal tree.
        this.commonLibsTree.setTransferHandler(new CommonPotentialTransferHandler());
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Only the window's close control reaches this. The Close button calls
                // reloadPotential itself before dispose, and dispose does not fire windowClosing,
                // so each route reloads exactly once.
                reloadPotential();
            }
        });
    }

    /**
    * Create the GUI components of this dialog.
    **/
    private void initGUI() {
        try {
          // Modal, so the caller's setVisible waits until this dialog is disposed.
          setModal(true);
          setTitle(ResourceManager.getString("POT_LIB_MANAGER_TITLE"));

          {
            // Two equal rows, with the library trees on top and the edit area below, separated by
            // 10 pixel gaps.
            JPanel mainPanel = new JPanel(new GridLayout(2, 1, 10, 10));
            mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
            {
              // Splits the top row into two equal columns: common libraries on the left, personal
              // libraries on the right.
              manageLibPanel = new JPanel(new GridLayout(1, 2));
              manageLibPanel.setBorder(BorderFactory.createTitledBorder(
                      ResourceManager.getString("POT_LIB_MANAGER_MANAGE_TITLE"))
              );
              {
                commonLibLabel = new JLabel(ResourceManager.getString("POT_LIB_MANAGER_COMMON_LIBS"));
              }
              {
                commonLibScrollPane = new JScrollPane();
                {
                  this.commonLibsTree = new PotentialTree();
                  commonLibScrollPane.setViewportView(this.commonLibsTree);
                  this.commonLibsTree.addMouseListener(this.mouseAdapter);
                  // Single selection lets the mouse handler and the drag sources treat
                  // getSelectionPath as the one chosen node.
                  DefaultTreeSelectionModel selModel = new DefaultTreeSelectionModel();
                  selModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
                  this.commonLibsTree.setSelectionModel(selModel);
                }
              }

              {
                JPanel commonLibPanel = new JPanel(new BorderLayout());
                // Inner edges get 5 pixels and outer edges 10, so with the personal panel's
                // mirrored border the two columns sit 10 pixels apart.
                commonLibPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 5));
                commonLibPanel.add(commonLibLabel, BorderLayout.NORTH);
                commonLibPanel.add(commonLibScrollPane, BorderLayout.CENTER);
                manageLibPanel.add(commonLibPanel);
              }
              {
                personalLibLabel = new JLabel(ResourceManager.getString("POT_LIB_MANAGER_PERSONAL_LIBS"));
              }
              {
                personalLibsScrollPane = new JScrollPane();
                {
                  this.personalLibsTree = new PotentialTree();
                  personalLibsScrollPane.setViewportView(this.personalLibsTree);
                  this.personalLibsTree.addMouseListener(this.mouseAdapter);
                  DefaultTreeSelectionModel selModel = new DefaultTreeSelectionModel();
                  selModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
                  this.personalLibsTree.setSelectionModel(selModel);
                }
              }

              {
                JPanel personalLibPanel = new JPanel(new BorderLayout());
                personalLibPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 10));
                personalLibPanel.add(personalLibLabel, BorderLayout.NORTH);
                personalLibPanel.add(personalLibsScrollPane, BorderLayout.CENTER);
                manageLibPanel.add(personalLibPanel);
              }
              mainPanel.add(manageLibPanel);
            }
            {
              editLibPanel = new JPanel(new GridLayout(1, 2));
              editLibPanel.setBorder(BorderFactory.createTitledBorder(
                      ResourceManager.getString("POT_LIB_MANAGER_EDIT_TITLE"))
              );
              {
                descriptionLabel = new JLabel("Description:");
              }
              {
                descriptionScrollPane = new JScrollPane();
                {
                  this.descriptionTextArea = new JTextArea();
                  descriptionScrollPane.setViewportView(this.descriptionTextArea);
                  this.descriptionTextArea.setFont(
                          new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 11)
                  );
                  // Wraps at word boundaries, so long descriptions need no horizontal scrolling.
                  this.descriptionTextArea.setWrapStyleWord(true);
                  this.descriptionTextArea.setLineWrap(true);
                }
              }
              {
                JPanel descriptionPanel = new JPanel(new BorderLayout());
                descriptionPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 5));
                descriptionPanel.add(descriptionLabel, BorderLayout.NORTH);
                descriptionPanel.add(descriptionScrollPane, BorderLayout.CENTER);
                editLibPanel.add(descriptionPanel);
              }
              {
                potentialsLabel = new JLabel(ResourceManager.getString("POT_LIB_MANAGER_POTENTIALS"));
              }
              {
                potentialsScrollPane = new JScrollPane();
                {
                  // Every model put on this list is a DefaultComboBoxModel, which addPotential
                  // relies on when it casts the model to append a name.
                  ListModel<String> potentialsListModel = new DefaultComboBoxModel<String>();
                  this.potentialsList = new JList<String>();
                  potentialsScrollPane.setViewportView(this.potentialsList);
                  this.potentialsList.setModel(potentialsListModel);
                  this.potentialsList.addMouseListener(new PotentialListMouseAdapter());
                }
              }
              {
                JPanel buttonPanel = new JPanel(new GridLayout(2, 1, 10, 10));
                {
                  this.addPotentialButton = new JButton(ResourceManager.getString("POT_LIB_MANAGER_ADD_POT"));
                  // Both buttons start disabled and are enabled only after a library node is
                  // pressed in a tree whose model is not read-only.
                  this.addPotentialButton.setEnabled(false);
                  this.addPotentialButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                      addPotential();
                    }
                  });
                }
                {
                  this.saveDescriptionButton = new JButton(ResourceManager.getString("POT_LIB_MANAGER_SAVE_DESC"));
                  this.saveDescriptionButton.setEnabled(false);
                  this.saveDescriptionButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                      saveDecription();
                    }
                  });
                }
                buttonPanel.add(this.addPotentialButton);
                buttonPanel.add(this.saveDescriptionButton);

                JPanel potentialsPanel = new JPanel(new GridBagLayout());
                GridBagConstraints constraints = new GridBagConstraints();
                // One constraints object is reused for all three cells, so each later cell
                // overrides only the fields it changes and inherits the rest, such as gridx 0.
                constraints.fill = GridBagConstraints.HORIZONTAL;
                constraints.weightx = 0.5;

                // Potentials Label
                constraints.gridx = 0;
                constraints.gridy = 0;
                constraints.insets = new Insets(10, 5, 0, 10);
                potentialsPanel.add(potentialsLabel, constraints);

                // Potentials List
                constraints.fill = GridBagConstraints.BOTH;
                constraints.gridy = 1;
                // Only the list gets vertical weight, so it takes the extra height while the label
                // and buttons keep their preferred heights.
                constraints.weighty = 0.5;
                constraints.insets = new Insets(0, 5, 0, 10);
                potentialsPanel.add(potentialsScrollPane, constraints);

                // Buttons Panel
                constraints.fill = GridBagConstraints.NONE;
                // NONE with zero weights keeps the button panel at its preferred size, centred in
                // its cell.
                constraints.weightx = 0.;
                constraints.weighty = 0.;
                constraints.gridy = 2;
                constraints.insets = new Insets(10, 10, 10, 10);
                potentialsPanel.add(buttonPanel, constraints);

                editLibPanel.add(potentialsPanel);
              }
              mainPanel.add(editLibPanel);
            }
            getContentPane().add(mainPanel, BorderLayout.CENTER);
          }

          {
            JPanel closeButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            closeButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            {
              this.closeButton = new JButton(ResourceManager.getString("POT_LIB_MANAGER_CLOSE"));
              this.closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                  // Reloads before dispose, because dispose does not trigger the windowClosing
                  // listener.
                  reloadPotential();
                  dispose();
                }
              });
            }
            closeButtonPanel.add(this.closeButton);

            getContentPane().add(closeButtonPanel, BorderLayout.SOUTH);
          }

          // Fixed size; no pack call follows.
          setSize(582, 608);
        } catch (Exception e) {
          // Any exception while building is printed and not rethrown.
          e.printStackTrace();
        }
    }

    //#############################################################################
    // Action Handlers

    /**
    * Mouse adapter used by the library trees.
    **/
    private class PotentialTreeMouseAdapter extends MouseAdapter {

        /**
         * Invoked when a mouse button has been released on a component.
         */
        public void mouseReleased(MouseEvent e) {

            // The library context menu opens only for popup triggers on the personal tree, and
            // only when the click lands on a node; the common tree gets no menu.
            if (e.isPopupTrigger() && e.getComponent() == personalLibsTree) {
                TreePath libraryPath = PotentialManagerDialog.this.personalLibsTree.getPathForLocation(e.getX(), e.getY());
                if (libraryPath != null) {
                    PersonalLibraryContextMenu menu = new PersonalLibraryContextMenu(
                            PotentialManagerDialog.this.personalLibsTree, libraryPath
                    );
                    menu.show(PotentialManagerDialog.this.personalLibsTree, e.getX(), e.getY());
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Some platforms signal the popup trigger on press, others on release.
            mouseReleased(e);
            // Both trees share this adapter, so the source component decides which tree's model is
            // tested for read-only below. The cast holds because the adapter is attached only to
            // the two PotentialTree instances.
            PotentialTree tree = (PotentialTree) e.getComponent();
            // Reads the tree's current selection rather than the clicked point; an empty selection
            // clears the edit panel.
            TreePath selPath = tree.getSelectionPath();
            if (selPath == null) {
                clear();
                return;
            }

            PotentialTreeNode currentNode = (PotentialTreeNode) selPath.getLastPathComponent();
            Object obj = currentNode.getUserObject();
            // Folder and other non-library nodes also clear the panel, so selectedLibrary is null
            // whenever no library is shown.
            if (obj == null || obj instanceof Library == false) {
                clear();
                return;
            }

            // Set before the try, so if reading the description or names throws, the error names
            // this library and it stays selected.
            PotentialManagerDialog.this.selectedLibrary = (Library) obj;
            try {
                PotentialManagerDialog.this.descriptionTextArea.setText(PotentialManagerDialog.this.selectedLibrary.getDescription());
                // Moving the caret to the start keeps the beginning of a long description in view.
                PotentialManagerDialog.this.descriptionTextArea.setCaretPosition(0);
                // A read-only model makes the description uneditable, disables the list and its
                // context menu, and disables the add button; the save button then follows the text
                // area's editability.
                PotentialManagerDialog.this.descriptionTextArea.setEditable(!((PotentialTreeModel) tree.getModel()).isReadOnly());
                PotentialManagerDialog.this.potentialsList.setEnabled(!((PotentialTreeModel) tree.getModel()).isReadOnly());
                PotentialManagerDialog.this.addPotentialButton.setEnabled(!((PotentialTreeModel) tree.getModel()).isReadOnly());
                PotentialManagerDialog.this.saveDescriptionButton.setEnabled(PotentialManagerDialog.this.descriptionTextArea.isEditable());

                PotentialManagerDialog.this.potentialsList.setModel(
                        new DefaultComboBoxModel<String>(PotentialManagerDialog.this.selectedLibrary.getItemNames())
                );
            } catch (IOException ioe) {
                JOptionPane.showMessageDialog(PotentialManagerDialog.this,
                        "Error occured while accessing library " + PotentialManagerDialog.this.selectedLibrary.toString() + ":\n" + ioe.getLocalizedMessage(),
                        "Potential Library Manager",
                        JOptionPane.ERROR_MESSAGE);
            }
        }

        /**
         * Resets the shared selection and the edit panel. The list gets a fresh empty model of the
         * same DefaultComboBoxModel type that addPotential casts to.
         */
        private void clear() {
            PotentialManagerDialog.this.selectedLibrary = null;
            PotentialManagerDialog.this.descriptionTextArea.setText("");
            PotentialManagerDialog.this.saveDescriptionButton.setEnabled(false);
            PotentialManagerDialog.this.addPotentialButton.setEnabled(false);
            PotentialManagerDialog.this.potentialsList.setModel(new DefaultComboBoxModel<String>());
        }
    }

    /**
    *  Mouse adapter for the list of potentials in a library.
    **/
    private class PotentialListMouseAdapter extends MouseAdapter {

      /**
       * Invoked when a mouse button has been released on a component.
       */
      public void mouseReleased(MouseEvent e) {
        // Runs on both press and release; only the event that is the platform's popup trigger goes
        // on.
        if (!e.isPopupTrigger()) {
          return;
        }

        // A disabled list, as set for read-only libraries, gets no context menu.
        if (PotentialManagerDialog.this.potentialsList.isEnabled()) {
          int selectedIndex = PotentialManagerDialog.this.potentialsList.getSelectedIndex();
          // locationToIndex returns the nearest row, or -1 only for an empty list, and a
          // right-click on another row first moves the selection there. For example, with row 2
          // selected and a right-click on row 4, the menu receives index 4; selectedIndex is -1
          // only when the list is empty.
          int clickedIndex = PotentialManagerDialog.this.potentialsList.locationToIndex(e.getPoint());
          if (clickedIndex >= 0 && clickedIndex != selectedIndex) {
            PotentialManagerDialog.this.potentialsList.setSelectedIndex(clickedIndex);
            selectedIndex = clickedIndex;
          }
          if (PotentialManagerDialog.this.selectedLibrary == null) {
            JOptionPane.showMessageDialog(PotentialManagerDialog.this,
                    com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_CANNOT_IDENTIFY_LIB"),
                    com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_TITLE"),
                    JOptionPane.ERROR_MESSAGE);
            return;
          }

          // The menu receives the list, the chosen index and the library, so its actions work on
          // the same selection this dialog shows.
          PotentialListContextMenu menu = new PotentialListContextMenu(
                  PotentialManagerDialog.this.potentialsList,
                  selectedIndex,
                  PotentialManagerDialog.this.selectedLibrary
          );
          menu.show(PotentialManagerDialog.this.potentialsList, e.getX(), e.getY());
        }
      }

      @Override
      public void mousePressed(MouseEvent e) {
        // Some platforms signal the popup trigger on press, others on release.
        mouseReleased(e);
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        // Only a double-click opens the editor; single clicks just change the list selection.
        if (e.getClickCount() != 2) {
          return;
        }
        if (PotentialManagerDialog.this.selectedLibrary == null) {
          return;
        }
        // Uses the selection left by the double-click; with no selection nothing happens.
        String itemName = PotentialManagerDialog.this.potentialsList.getSelectedValue();
        if (itemName == null) {
          return;
        }
        ArrayList<String> log = new ArrayList<String>();
        // Reloads the library's items on every double-click. Any logged read problem aborts, with
        // every log line appended under the header, one per line.
        PotentialManagerDialog.this.selectedLibrary.loadItems(log);
        if (log.size() > 0) {
          String errorMessage = com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_READ_ERRORS");
          for (String entry : log) {
            errorMessage = errorMessage + "\n" + entry;
          }
          JOptionPane.showMessageDialog(PotentialManagerDialog.this,
                  errorMessage,
                  com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_TITLE"),
                  JOptionPane.ERROR_MESSAGE);
          return;
        }

        LibraryFunction selectedFunction = null;
        // Linear search by name, in which the first item whose getName equals the list entry wins;
        // no match shows an error.
        for (LibraryFunction function : PotentialManagerDialog.this.selectedLibrary.getItems()) {
          if (function.getName().equals(itemName)) {
            selectedFunction = function;
            break;
          }
        }

        if (selectedFunction == null) {
          JOptionPane.showMessageDialog(PotentialManagerDialog.this,
                  com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_CANNOT_IDENTIFY_FUNC"),
                  com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_TITLE"),
                  JOptionPane.ERROR_MESSAGE);
          return;
        }
        log.clear();
        // Pattern parse problems are only warnings: once they are shown, the editor still opens.
        selectedFunction.parsePatternEntries(log);
        if (log.size() > 0) {
          String errorMessage = com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_PARSE_ERRORS");
          for (String entry : log) {
            errorMessage = errorMessage + "\n" + entry;
          }
          JOptionPane.showMessageDialog(PotentialManagerDialog.this,
                  errorMessage,
                  com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_TITLE"),
                  JOptionPane.WARNING_MESSAGE);
        }

        // The list entry is taken as the file name inside the library's folder.
        File location = new File(PotentialManagerDialog.this.selectedLibrary.getPath(), itemName);
        PotentialEditorDialog editor = new PotentialEditorDialog(PotentialManagerDialog.this, selectedFunction, location);
        editor.setVisible(true);
      }
    }

    /**
     * Creates an empty potential of a type the user picks, saves it as a new file in the selected
     * library, then appends it to the library and to the list.
     */
    private void addPotential() {
      if (this.selectedLibrary == null) {
        JOptionPane.showMessageDialog(this,
                com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_CANNOT_IDENTIFY_LIB"),
                com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_TITLE"),
                JOptionPane.ERROR_MESSAGE);
        return;
      }

      // Pick potential to edit
      SelectNewPotentialDialog dialog = new SelectNewPotentialDialog(this, this.funcTypeData);
      // The choice is read only after setVisible returns, and a cancelled choice adds nothing.
      dialog.setVisible(true);

      if (dialog.wasCancelled()) {
        return;
      }

      PotentialFunctionInfo info = dialog.getSelectedInfo();
      // New files are named after the chosen function type plus .ppf; for example, type name LJ
      // gives LJ.ppf in the library folder.
      File potentialFile = new File(this.selectedLibrary.getPath(), info.getName() + ".ppf");
      // On a name clash the user is asked once for another base name, pre-filled with the type
      // name, and Cancel returns null and stops.
      if (potentialFile.exists()) {
        String errorMessage = com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_POT_EXISTS",
                new String[]{info.getName(), PotentialManagerDialog.this.selectedLibrary.toString()});

        String newName = JOptionPane.showInputDialog(this, errorMessage, info.getName());
        if (newName == null) {
          return;
        }

        // The typed name also gets .ppf added, so entering LJ2 yields LJ2.ppf; if that file exists
        // too, the method returns without a message.
        potentialFile = new File(this.selectedLibrary.getPath(), newName + ".ppf");
        if (potentialFile.exists()) {
          return;
        }
      }

      // The file is written before the library and the list are updated, so a failed save leaves
      // both unchanged.
      LibraryFunction function = new LibraryFunction(info, potentialFile.getName());
      try {
        function.save(potentialFile);
      } catch (IOException ioe) {
        String errorMessage = com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_SAVE_ERROR",
                new String[]{ioe.getLocalizedMessage()});
        JOptionPane.showMessageDialog(this,
                errorMessage,
                com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_TITLE"),
                JOptionPane.ERROR_MESSAGE);
        return;
      }

      // The list shows the file name with its .ppf suffix, the same string that was given to the
      // LibraryFunction constructor.
      this.selectedLibrary.addItem(function);
      ((DefaultComboBoxModel<String>) this.potentialsList.getModel()).addElement(potentialFile.getName());
    }

    /**
     * Writes the text area to the library's description file and reports success or the
     * exception's message. The finally block closes the writer again in case write threw before
     * the first close.
     */
    private void saveDecription() {
      if (this.selectedLibrary == null) {
        JOptionPane.showMessageDialog(this,
                com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_CANNOT_IDENTIFY_LIB"),
                com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_TITLE"),
                JOptionPane.ERROR_MESSAGE);
        return;
      }
      // The description is stored next to the library folder, not inside it: a library at lib/Foo
      // whose toString is Foo is written to lib/Foo.txt.
      File descrFile = new File(this.selectedLibrary.getPath().getParentFile(), this.selectedLibrary.toString() + ".txt");
      FileWriter fw = null;
      try {
        // FileWriter replaces any existing content of the file and uses the platform's default
        // encoding.
        fw = new FileWriter(descrFile);
        fw.write(this.descriptionTextArea.getText());
        fw.close();
        // The in-memory description changes only if the write and close did not throw.
        this.selectedLibrary.setDescription(this.descriptionTextArea.getText());
        JOptionPane.showMessageDialog(this,
                com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_DESC_SAVED"),
                com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_TITLE"),
                JOptionPane.INFORMATION_MESSAGE);
      } catch (IOException ioe) {
        String errorMessage = com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_DESC_SAVE_FAILED",
                new String[]{ioe.getLocalizedMessage()});
        JOptionPane.showMessageDialog(this,
                errorMessage,
                com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_TITLE"),
                JOptionPane.ERROR_MESSAGE);
      } finally {
        if (fw != null) {
          try {
            // A failure while closing here is ignored; on success the writer was already closed
            // above.
            fw.close();
          } catch (IOException e) { /* Do nothing here */ }
        }
      }
    }

    /**
     * Reloads the shared PotentialLibraries instance for this directory from disk; a failure only
     * shows the read error.
     */
    private void reloadPotential() {
        try
        {
            PotentialLibraries.getInstance(this.potlibDirectory).reload(this.potlibDirectory);
        }
        catch (IOException ioe)
        {
            JOptionPane.showMessageDialog(this,
                    com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_READ_ERROR"),
                    com.welvitix.workspace.md.ResourceManager.getString("POT_LIB_MANAGER_TITLE"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Drag source for the common tree. It exports the single selected path, offers only copying,
     * and accepts no drops.
     */
    private class CommonPotentialTransferHandler extends TransferHandler {

        private static final long serialVersionUID = 1L;

        @Override
        protected Transferable createTransferable(JComponent c) {
            // Returning null cancels the drag when nothing is selected.
            if (commonLibsTree.getSelectionCount() == 0) {
                return null;
            }

            // Selection is single-node, so one path describes the whole drag.
            PotentialTreeTransferable transferable = new PotentialTreeTransferable(
                    new TreePath[] {commonLibsTree.getSelectionPath()}
            );
            return transferable;
        }

        @Override
        public int getSourceActions(JComponent c) {
            return TransferHandler.COPY;
        }

        @Override
        public boolean canImport(TransferSupport support) {
            // Refusing every import keeps drops off the common tree, including drags that start in
            // it.
            return false;
        }

    }

    //#############################################################################
    // Utilities

    private class PersonalPotentialTransferHandler extends TransferHandler {

        private static final long serialVersionUID = 1L;

        @Override
        protected Transferable createTransferable(JComponent c) {

            if (personalLibsTree.getSelectionCount() == 0) {
                return null;
            }
            PotentialTreeTransferable transferable = new PotentialTreeTransferable(
                    new TreePath[] {personalLibsTree.getSelectionPath()}
            );
            return transferable;
        }

        @Override
        public int getSourceActions(JComponent c) {
            return TransferHandler.COPY_OR_MOVE;
        }

        @Override
        public boolean canImport(TransferSupport support) {

            // Only real drops are accepted; clipboard pastes return false.
            if (!support.isDrop()) {
                return false;
            }

            if (!support.getTransferable().isDataFlavorSupported(PotentialTreeTransferable.INFO_FLAVOR)) {
                return false;
            }

            TreePath[] importedPaths = null;
            try {
                // The paths are read here and again in importData, because Swing may call
                // canImport many times during one drag and importData repeats the checks.
                importedPaths = (TreePath[]) support.getTransferable().getTransferData(PotentialTreeTransferable.INFO_FLAVOR);
            } catch (IOException ioe) {
                m_log.error("Cannot obtain transferrable paths", ioe);
                return false;
            } catch (UnsupportedFlavorException ufe) {
                m_log.error("Cannot obtain transferrable paths", ufe);
                return false;
            }

            if (importedPaths == null || importedPaths.length == 0) {
                return false;
            }

            // Only library nodes may be dropped; folder nodes are refused.
            PotentialTreeNode sourceNode = (PotentialTreeNode) importedPaths[0].getLastPathComponent();
            if (!(sourceNode.getUserObject() instanceof Library)) {
                return false;
            }
            // Resolves the drop location to a folder. No path means the tree's first visible row,
            // and a leaf is replaced by its parent, so dropping on an entry places the library
            // beside it.
            TreePath dropPath = ((JTree.DropLocation) support.getDropLocation()).getPath();
            if (dropPath == null) {
                // No drop path: use the root as drop folder
                dropPath = personalLibsTree.getPathForRow(0);
            }
            if (((TreeNode) dropPath.getLastPathComponent()).isLeaf()) {
                dropPath = dropPath.getParentPath();
            }
            PotentialTreeNode dropNode = (PotentialTreeNode) dropPath.getLastPathComponent();
            // Rejects the drop if the target folder already has a child whose user object prints
            // the same as the dragged library; for example, dragging Water onto a folder holding
            // Water fails. This also refuses dropping a library back into its own folder.
            for (int i = 0; i < dropNode.getChildCount(); i++) {
                PotentialTreeNode childNode = (PotentialTreeNode) dropNode.getChildAt(i);
                if (childNode.getUserObject().toString().equals(sourceNode.getUserObject().toString())) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public boolean importData(TransferSupport support) {

            // Repeats every canImport check, which also guarantees that the source node holds a
            // Library for the cast below.
            if (!canImport(support)) {
                return false;
            }

            // Only COPY and MOVE are handled; any other action, such as LINK, is refused.
            if (support.getDropAction() != COPY && support.getDropAction() != MOVE) {
                return false;
            }

            TreePath[] importedPaths = null;
            try {
                importedPaths = (TreePath[]) support.getTransferable().getTransferData(PotentialTreeTransferable.INFO_FLAVOR);
            } catch (IOException ioe) {
                m_log.error("Cannot obtain transferrable paths", ioe);
                return false;
            } catch (UnsupportedFlavorException ufe) {
                m_log.error("Cannot obtain transferrable paths", ufe);
                return false;
            }

            if (importedPaths == null || importedPaths.length == 0) {
                return false;
            }

            PotentialTreeNode sourceNode = (PotentialTreeNode) importedPaths[0].getLastPathComponent();
            TreePath dropPath = ((JTree.DropLocation) support.getDropLocation()).getPath();
            // Resolves the target folder exactly as canImport does, so the folder that was checked
            // is the folder that is used.
            if (dropPath == null) {
                // No drop path: use the root as drop folder
                dropPath = personalLibsTree.getPathForRow(0);
            }
            if (((TreeNode) dropPath.getLastPathComponent()).isLeaf()) {
                dropPath = dropPath.getParentPath();
            }
            PotentialTreeNode dropNode = (PotentialTreeNode) dropPath.getLastPathComponent();
            // The folder node's location on disk is where the library's files go.
            File targetFolder = dropNode.getLocation();

            Library sourceLibrary = (Library) sourceNode.getUserObject();

            if (support.getDropAction() == COPY) {
                try {
                    // The copy keeps the library's name and is added under the folder node; the
                    // name check in canImport means no sibling there already uses that name.
                    Library duplicate = PersonalLibraryUtil.duplicate(sourceLibrary, targetFolder, sourceLibrary.toString());

                    PotentialTreeModel personalLibsModel = (PotentialTreeModel) personalLibsTree.getModel();
                    personalLibsModel.addLibraryNode(dropNode, duplicate);
                } catch (IOException ioe) {
                    m_log.error("Error while duplicating a library", ioe);

                    String errorMessage = ResourceManager.getString("DND_DUPLICATE_LIBRARY_ERROR") + " " + ioe.getLocalizedMessage();
                    String title = ResourceManager.getString("DND_SUPPORT");
                    JOptionPane.showMessageDialog(personalLibsTree,
                            errorMessage,
                            title,
                            JOptionPane.ERROR_MESSAGE);
                }
            } else if (support.getDropAction() == MOVE) {
                try {
                    // The files are moved first; only when that succeeds is the old node removed
                    // and the same Library object added under the new folder.
                    PersonalLibraryUtil.move(sourceLibrary, targetFolder);

                    PotentialTreeModel personalLibsModel = (PotentialTreeModel) personalLibsTree.getModel();
                    personalLibsModel.removeNode(sourceNode);
                    personalLibsModel.addLibraryNode(dropNode, sourceLibrary);
                } catch (IOException ioe) {
                    m_log.error("Error while moving a library", ioe);

                    String errorMessage = ResourceManager.getString("DND_MOVE_LIBRARY_ERROR") + " " + ioe.getLocalizedMessage();
                    String title = ResourceManager.getString("DND_SUPPORT");
                    JOptionPane.showMessageDialog(personalLibsTree,
                            errorMessage,
                            title,
                            JOptionPane.ERROR_MESSAGE);
                }
            }

            return true;
        }

    }
}
