package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.framework.ui.ApplicationFrame;
import com.commonplatform.framework.ui.JStatusBar;
import com.commonplatform.framework.ui.ProgressStatus;
import com.commonplatform.framework.ui.WindowManager;
import com.welvitix.CACheApplication;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Frame whose ApplicationFrame methods all do nothing. Boolean methods return false and object
 * getters return null, so callers get no menu bar, status bar or window manager from it.
 */
public class ProjectLeaderMainFrame extends CACheApplication implements ApplicationFrame {
    /**
     * Our logging object.
     */
    private static Logger m_log = LogManager.getLogger(ProjectLeaderMainFrame.class);

    protected void tileWindows(Vector openWindows, JFrame selected) {
        // This method does nothing
    }

    public void about() {
        // This method does nothing
    }

    /**
     * Returning false reports that no quit was handled.
     */
    public boolean handleQuit() {
        // This method does nothing
        return false;
    }

    public void handleOpenFile(String path) {
        // This method does nothing
    }

    public void openFile(String fileName) throws Exception {
        // This method does nothing
    }

    public void openFiles(File[] file) throws Exception {
        // This method does nothing
    }

    public boolean bringProjectToFront(String fileName) {
        // This method does nothing
        return false;
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents) {
        // This method does nothing
    }

    /**
     * Both initialize overloads return false without doing any setup.
     */
    public boolean initialize() {
        // This method does nothing
        return false;
    }

    public boolean initialize(ProgressStatus pm) {
        // This method does nothing
        return false;
    }

    @Override
    public JMenuBar getMainMenuBar() {
        // This method does nothing
        return null;
    }

    public JMenuBar getMainToolBar() {
        // This method does nothing
        return null;
    }

    public JMenuBar getToolbar(String toolbar) {
        // This method does nothing
        return null;
    }

    public void addToolbar(JMenuBar toolbar) {
        // This method does nothing
    }

    public void removeToolbar(String toolbar) {
        // This method does nothing
    }

    public void removeToolbar(JMenuBar toolbar) {
        // This method does nothing
    }

    public JStatusBar getStatusBar() {
        // This method does nothing
        return null;
    }

    public WindowManager getWindowManager() {
        // This method does nothing
        return null;
    }

    public void setStatusMessage(String message) {
        // This method does nothing
    }

    public void updateFrame() {
        // This method does nothing
    }

    public MouseListener getMouseOverActionHandler() {
        // This method does nothing
        return null;
    }

    public boolean close() {
        // This method does nothing
        return false;
    }
}
