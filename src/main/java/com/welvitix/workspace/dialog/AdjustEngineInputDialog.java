/*
 * Shows the text of one or more input files in editable monospaced areas, using one tab per file
 * when there is more than one. The dialog waits for Start, Batch or Cancel. The buttons record the
 * choice in two flags, which the caller reads after the modal dialog closes. save then writes each
 * edited document back over its file, pairing files and documents by list index.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AdjustEngineInputDialog extends JDialog
{
    private static final Logger log = LogManager.getLogger(AdjustEngineInputDialog.class);

    private List<File> inputFiles;
    /**
     * Filled by getTextComponents in the same order as inputFiles; save relies on that index
     * pairing.
     */
    private List<PlainDocument> inputDocuments;
    /**
     * accepted is set by Start and Batch, and justBatch only by Batch. Both stay false after
     * Cancel or after closing the window.
     */
    private boolean accepted;
    private boolean justBatch;

    public AdjustEngineInputDialog(Window parent, List<File> inputFiles) throws IOException
    {
        super(parent);
        this.inputFiles = inputFiles;
        initGUI();
        setLocationRelativeTo(parent);
    }

    public boolean isAccepted()
    {
        return accepted;
    }

    public boolean isJustBatch()
    {
        return justBatch;
    }

    private void initGUI() throws IOException
    {
        // Application modality makes setVisible(true) block until dispose, after which the caller
        // can read isAccepted and isJustBatch.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setTitle(ResourceManager.getResource("ADJ_INP_TITLE"));
        setLayout(new BorderLayout());

        // Create text components. For a single file, the text area is shown directly,
        // but for more files they are placed in a tabbed pane
        List<JTextArea> textComponents = getTextComponents();
        JPanel emptyEdgePanel = new JPanel(new BorderLayout());
        emptyEdgePanel.setBorder(new EmptyBorder(10, 10, 0, 10));

        // An empty file list takes the else branch, where get(0) throws IndexOutOfBoundsException.
        if (textComponents.size() > 1) {
            JTabbedPane tabs = new JTabbedPane();
            for (int i = 0; i < inputFiles.size(); i++) {
                JScrollPane scrollPane = new JScrollPane(textComponents.get(i));
                scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                // Tabs show only the file name, so files with the same name in different
                // directories get identical tab titles.
                tabs.add(inputFiles.get(i).getName(), scrollPane);
            }
            emptyEdgePanel.add(tabs);
        } else {
            JScrollPane scrollPane = new JScrollPane(textComponents.get(0));
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            emptyEdgePanel.add(scrollPane);
        }
        getContentPane().add(emptyEdgePanel, BorderLayout.CENTER);

        // Start/Batch/Cancel buttons
        JPanel buttonGridPanel = new JPanel(new GridLayout(1, 3, 10, 10));

        JButton startButton = new JButton(ResourceManager.getResource("BUTTON_START"));
        buttonGridPanel.add(startButton);
        startButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                accepted = true;
                dispose();
            }
        });

        JButton batchButton = new JButton(ResourceManager.getResource("BUTTON_BATCH"));
        buttonGridPanel.add(batchButton);
        batchButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                accepted = true;
                justBatch = true;
                dispose();
            }
        });

        JButton cancelButton = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
        buttonGridPanel.add(cancelButton);
        cancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttonPanel.add(buttonGridPanel);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        setSize(new Dimension(500, 400));
    }

    /**
     * Reads each file line by line into a new PlainDocument and wraps it in a text area. It also
     * rebuilds inputDocuments, which save depends on, so a read failure throws IOException out of
     * the constructor.
     */
    private List<JTextArea> getTextComponents() throws IOException
    {
        ArrayList<JTextArea> textComponents = new ArrayList<JTextArea>();
        inputDocuments = new ArrayList<PlainDocument>();

        for (File inputFile : inputFiles) {
            PlainDocument textDocument = new PlainDocument();
            try (BufferedReader br = new BufferedReader(new FileReader(inputFile))) {
                String line = null;
                while ((line = br.readLine()) != null) {
                    // readLine drops line terminators, so each line is re-ended with \n. A file
                    // with CRLF endings is saved back with LF, and a last line without a newline
                    // gains one.
                    textDocument.insertString(textDocument.getLength(), line + "\n", null);
                }
            } catch (BadLocationException ble) {
                // This is not expected to happen because new content is simply appended
                log.error("This is not expected to happen because new content is simply appended", ble);
            }
            inputDocuments.add(textDocument);
            JTextArea textArea = new JTextArea(textDocument);
            textArea.setLineWrap(false);
            textArea.setWrapStyleWord(false);
            // The text area edits the PlainDocument directly, so save writes whatever the user
            // typed.
            textArea.setEditable(true);
            textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            textComponents.add(textArea);
        }

        return textComponents;

    }

    /**
     * Overwrites every input file with its document's current text. It does not look at accepted,
     * so the caller decides when to call it. An IOException on one file stops the loop and leaves
     * later files unwritten.
     */
    public void save() throws IOException
    {
        // Overwrite the file

        for (int i = 0; i < inputFiles.size(); i++) {
            File inputFile = inputFiles.get(i);
            PlainDocument textDocument = inputDocuments.get(i);
            try (FileWriter fw = new FileWriter(inputFile)) {
                fw.write(textDocument.getText(0, textDocument.getLength()));
            } catch (BadLocationException ble) {
                // This is not expected to happen because all content is simply taken
                log.error("This is not expected to happen because all content is simply taken", ble);
            }
        }

    }
}
