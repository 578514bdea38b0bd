/*
 * Gathers throwables in two lists and shows their running total in the workspace status bar. One
 * list is fed by a monitored error stream; the other is fed by callers that pass logged
 * throwables. addException is the shared entry point: it is synchronized and hands the label text
 * to the Swing event thread. A double-click on the status bar's exceptions area builds a text
 * report from both lists, under the same lock, and shows it in a modal dialog with copy and close
 * buttons. The most recently constructed monitor is kept as a static instance for global access.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.ui.Application;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExceptionMonitor {

    private final static Logger log = LogManager.getLogger(ExceptionMonitor.class);
    
    /**
     * Both lists are kept newest first, because addException uses addFirst, so index 0 is the
     * latest throwable. Both lists are guarded by this monitor's lock.
     */
    private LinkedList<Throwable> stdErrExceptionList;
    private LinkedList<Throwable> logExceptionList;
    private JFrame parent;
    private WorkspaceStatusBar statusBar;
    /**
     * Set only by the constructor, so it is null until a monitor is built, and it refers to the
     * latest one if several are built.
     */
    private static ExceptionMonitor instance;
    

    public ExceptionMonitor(JFrame parent, WorkspaceStatusBar statusBar) {
        this.parent = parent;
        this.statusBar = statusBar;
        // Registers the double-click report handler, so statusBar must be non-null or construction
        // fails here.
        this.statusBar.addExceptionsMouseListener(new DoubleClickMouseAdapter());
        stdErrExceptionList = new LinkedList<>();
        logExceptionList = new LinkedList<>();
        instance = this;
    }

    public static ExceptionMonitor getInstance() {
        return instance;
    }
    
    /**
     * Each call opens a new FileOutputStream on WELVITIX.err, which truncates the file. The caller
     * owns the returned stream. Autoflush is on, so each println reaches the file at once.
     */
    public PrintStream getStdErrPrintStream() throws FileNotFoundException {
        File logDir = WELVITIXPreferences.getCACheUserMessagesFolder();
        File errFile = new File(logDir, "WELVITIX.err");
        return new MonitoredPrintStream(new FileOutputStream(errFile), true);
    }
    
    /**
     * Either argument may be null and is then skipped. The count covers both lists: one stderr
     * throwable plus one log throwable gives "2 exceptions", and a single throwable gives "1
     * exception". The lists grow without bound; only the report limits what is shown.
     */
    public synchronized void addException(Throwable stdErrThr, Throwable logThr) {
        if (stdErrThr != null) {
            stdErrExceptionList.addFirst(stdErrThr);
        }
        if (logThr != null) {
            logExceptionList.addFirst(logThr);
        }
        int count = stdErrExceptionList.size() + logExceptionList.size();
        String excString = (count == 1) ? "exception" : "exceptions";
        final String paneString = String.format("%d %s", count, excString);
        // The label change is queued on the event thread because this method may be called from
        // any thread, such as one writing to the monitored stream.
        SwingUtilities.invokeLater(() -> statusBar.setExceptionsInfo(paneString));
    }
    
    /**
     * A PrintStream that also records any Throwable passed to println(Object). Other print and
     * println overloads write text without being counted.
     */
    public class MonitoredPrintStream extends PrintStream {

        public MonitoredPrintStream(OutputStream os, boolean autoFlush) {
            super(os, autoFlush);
        }

        public void println(Object o) {
            super.println(o);
            if (o instanceof Throwable) {
                // Records into the stderr list only; the log list is filled by direct addException
                // calls.
                addException((Throwable) o, null);
            }
        }
    }

    private class DoubleClickMouseAdapter extends MouseAdapter {

        public void mouseClicked(MouseEvent me) {
            // Only a click count of exactly 2 opens the report; a triple click does not.
            if (me.getClickCount() == 2) {
                StringBuffer toolTip = new StringBuffer();
                // Locks the monitor so addException cannot change the lists while they are being
                // read.
                synchronized (ExceptionMonitor.this) {
                    appendExceptions(toolTip, stdErrExceptionList, "WELVITIX.err");
                    appendExceptions(toolTip, logExceptionList, "WELVITIX.0.log");
                }
                // The dialog is modal, so setVisible blocks until the user closes it.
                ExceptionsDialog excDialog = new ExceptionsDialog(parent, toolTip.toString());
                excDialog.setVisible(true);
            }
        }

        /**
         * Appends a header that states the list's full size, then at most the five newest stack
         * traces. With 7 entries, the header says 7 but only entries 0 to 4 are printed. An empty
         * list adds nothing, and the dashed separator appears only when text already precedes this
         * section.
         */
        private void appendExceptions(StringBuffer sb, List<Throwable> exceptions, String listName) {
            if (exceptions.size() > 0) {
                if (sb.length() > 0) {
                    sb.append("\n-----------------------------\n");
                }
                String excString = (exceptions.size() == 1) ? "exception" : "exceptions";
                sb.append(String.format("Detected following %d %s in %s:", exceptions.size(), excString, listName));
                for (int i = 0; i < exceptions.size() && i < 5; i++) {
                    Throwable thr = exceptions.get(i);
                    StringWriter sw = new StringWriter(2 * 1024);
                    thr.printStackTrace(new PrintWriter(sw));
                    sb.append("\n");
                    sb.append(sw);
                }
            }
        }
    }

    private class ExceptionsDialog extends JDialog {

        public ExceptionsDialog(JFrame parent, String message) {
            super(parent);
            getContentPane().setLayout(new BorderLayout());
            setTitle(ResourceManager.getResource("EXC_MONITOR_TITLE"));
            setModal(true);
            PlainDocument doc = new PlainDocument();
            try {
                // Inserts at offset 0 of a new, empty document.
                doc.insertString(0, message, null);
            } catch (BadLocationException ble) {
                // IMPOSSIBLE !
                log.error("I thought it was impossible :(", ble);
            }
            JTextArea textArea = new JTextArea(doc);
            textArea.setLineWrap(false);
            textArea.setWrapStyleWord(false);
            textArea.setEditable(false);
            // A monospaced font keeps stack-trace indentation aligned.
            textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
            JScrollPane scrollPane = new JScrollPane(textArea);
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setPreferredSize(new Dimension(600, 400));
            getContentPane().add(scrollPane, BorderLayout.CENTER);
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 10));
            JButton copyButton = new JButton(ResourceManager.getResource("EXC_MONITOR_COPY"));
            copyButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    // Copies the whole report text to the system clipboard, not just a selection,
                    // and passes the application instance as the clipboard owner.
                    Transferable transferableString = new StringSelection(message);
                    clipBoard.setContents(transferableString, Application.getInstance());
                }
            });
            buttonPanel.add(copyButton);
            JButton closeButton = new JButton(ResourceManager.getResource("BUTTON_CLOSE"));
            closeButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ExceptionsDialog.this.dispose();
                }
            });
            buttonPanel.add(closeButton);
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            pack();
            setLocationRelativeTo(parent);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        }

    }

}
