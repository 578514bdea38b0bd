/*
 * Lets the user pick a script file and starts it against the active project's path. An active
 * project is required before the chooser opens. Only the first selected file is parsed into a
 * Script, which is handed to a ScriptWorker and started with execute(). A parse failure reported
 * as an IOException is shown in a dialog rather than propagated.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.scripting.Script;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.scripting.ScriptWorker;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class RunScriptAction extends CACheAction
{
	/**
	 * class serial id
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Class constructor
	 * 
	 * @param name
	 *            name of procedure
	 * @param unSelectedIconName
	 *            the unselected icon
	 * @param selectedIconName
	 *            the selected icon
	 * @param toolTip
	 *            the hint
	 */
	public RunScriptAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip)
	{
		super(name, unSelectedIconName, selectedIconName, toolTip);
		setDisableWhenLocked(true);
	}

	@Override
	public void actionPerformed(ActionEvent arg0)
	{
		
		WorkspaceMainFrame frame = Workspace.getInstance().getMainFrame();
		
		Project selectedProject = ProjectExplorer.getInstance().getActiveProject(); 
		if (selectedProject == null)
		{
			JOptionPane.showMessageDialog(frame, "WELVITIX scripting requires an active project", "Run Script", 
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		CACheFileChooser chooser = new CACheFileChooser(frame,false, false);
		chooser.setCurrentDirectory(WELVITIXPreferences.getCACheOpenFromPath());
		
		int result = chooser.showOpenDialog();
		if (result != JFileChooser.APPROVE_OPTION) 
			return;
		
		// The chosen directory is remembered only after an approved choice, so the next chooser
		// starts where this one ended.
		WELVITIXPreferences.setCACheOpenFromPath(chooser.getCurrentDirectory());

		File[] files = chooser.getSelectedFiles();
		if (files == null || files.length == 0)
			return;
		
		try
		{
			Script script = new Script();
			// Any further selected files are ignored; only the first is parsed.
			script.parseScript(files[0]);
			
			// The worker receives the project's path, which was read before the chooser opened.
			ScriptWorker worker = new ScriptWorker(frame, script, selectedProject.getPath());
			worker.execute();
		}
		catch (IOException ioe)
		{
			// Only IOException is caught here; other exceptions from parsing or starting the
			// worker propagate to the caller.
			JOptionPane.showMessageDialog(frame, "Script parsing error: " + ioe.getMessage(),
					"Run Script", JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
