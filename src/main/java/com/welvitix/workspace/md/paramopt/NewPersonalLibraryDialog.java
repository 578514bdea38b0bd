/*
 * Modal dialog that asks for the name and description of a new personal library, prefilled from a
 * base library. The caller constructs it and calls setVisible, which returns once the dialog is
 * disposed. The caller then checks isCancelled before reading getNewName and getNewDescription.
 * Save disposes the dialog only when verifyInput accepts the name; Cancel and the window close
 * button dispose it with isCancelled left true.
 */
package com.welvitix.workspace.md.paramopt;

import com.welvitix.workspace.md.PotentialLibraries;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class NewPersonalLibraryDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private JTextField libNameTextField;
    private JTextArea libDescrTextArea;
    /**
     * Starts true, so closing the window any way other than Save reports a cancel.
     */
    private boolean isCancelled = true;

    /**
     * Source of existing names for the duplicate check; it may be null, which disables that check.
     */
    private PotentialLibraries libraries;

    public NewPersonalLibraryDialog(JDialog owner, String baseName, String baseDescr, PotentialLibraries libraries) {

        // The dialog is modal, so setVisible(true) blocks the caller until dispose.
        super(owner, true);

        this.libraries = libraries;

        setTitle(ResourceManager.getString("PARAM_OPT_NEW_LIB"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel mainPanel = new JPanel();
        BoxLayout layout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
        mainPanel.setLayout(layout);
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        JLabel stat1Label = new JLabel(ResourceManager.getString("PARAM_OPT_NEW_LIB_NAME"));
        stat1Label.setAlignmentX(LEFT_ALIGNMENT);
        mainPanel.add(stat1Label);
        // Suggests a name by appending "_1" to the base name, so "Argon" becomes "Argon_1"; the
        // user can edit it freely.
        libNameTextField = new JTextField(baseName + "_1");
        libNameTextField.setAlignmentX(LEFT_ALIGNMENT);
        mainPanel.add(libNameTextField);
        mainPanel.add(Box.createVerticalStrut(10));
        JLabel stat2Label = new JLabel(ResourceManager.getString("PARAM_OPT_NEW_LIB_DESCR"));
        stat2Label.setAlignmentX(LEFT_ALIGNMENT);
        mainPanel.add(stat2Label);
        // The text area is 15 rows by 40 columns and wraps at word boundaries. For that reason the
        // horizontal scrollbar is never shown.
        libDescrTextArea = new JTextArea(baseDescr, 15, 40);
        libDescrTextArea.setFont(new Font("Monospaced", Font.PLAIN, 11));
        libDescrTextArea.setLineWrap(true);
        libDescrTextArea.setWrapStyleWord(true);
        JScrollPane descrScrollPane = new JScrollPane(libDescrTextArea,
                                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        descrScrollPane.setAlignmentX(LEFT_ALIGNMENT);
        mainPanel.add(descrScrollPane);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        BoxLayout buttonLayout = new BoxLayout(buttonPanel, BoxLayout.X_AXIS);
        buttonPanel.setLayout(buttonLayout);
        buttonPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        // Glue pushes both buttons to the right edge.
        buttonPanel.add(Box.createHorizontalGlue());

        JButton saveButton = new JButton(ResourceManager.getString("SAVE_BUTTON"));
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (verifyInput()) {
                    isCancelled = false;
                    dispose();
                }
            }
        });
        buttonPanel.add(saveButton);

        buttonPanel.add(Box.createHorizontalStrut(10));

        JButton cancelButton = new JButton(ResourceManager.getString("CANCEL_BUTTON"));
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                isCancelled = true;
                dispose();
            }
        });
        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Sizing happens before positioning, so centring on the owner uses the final size; with no
        // owner, the default position is kept.
        pack();

        if (owner != null) {
            setLocationRelativeTo(owner);
        }
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public String getNewName() {
        return libNameTextField.getText();
    }

    public String getNewDescription() {
        return libDescrTextArea.getText();
    }

    /**
     * Rejects a name for which libraries returns a standard library, showing a warning with that
     * name and keeping the dialog open. When libraries is null, every name is accepted.
     */
    private boolean verifyInput() {

        if (libraries != null && libraries.getStandardLibrary(libNameTextField.getText()) != null) {
            String message = ResourceManager.getString("PARAM_OPT_NAME_EXISTS", new String[] {libNameTextField.getText()});
            String title = ResourceManager.getString("PARAM_OPT_NEW_LIB");
            JOptionPane.showMessageDialog(this, message, title, JOptionPane.WARNING_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Standalone preview with no owner and no libraries, so the duplicate check is skipped.
     */
    public static void main(String[] argv) {
        NewPersonalLibraryDialog dialog = new NewPersonalLibraryDialog(null,
                                                "Argon",
                                                "Library description with multiple lines of nothing particularly useful.",
                                                null);
        dialog.setVisible(true);
    }

}
