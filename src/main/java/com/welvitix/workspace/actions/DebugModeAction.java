/*
 * Switches the running application into debug diagnostics: it starts event dispatch thread hang
 * monitoring, raises configured Log4j loggers to DEBUG, records debug mode in preferences, and
 * routes JSch SSH library output into this class's logger. A dialog titled with the action's name
 * confirms the change. Nothing here turns debug mode off again.
 */
package com.welvitix.workspace.actions;

import com.jcraft.jsch.JSch;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.EventDispatchThreadHangMonitor;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

public class DebugModeAction extends CACheAction {
	
	private static final Logger log = LogManager.getLogger(DebugModeAction.class);
	
	private static final long serialVersionUID = 1L;

	public DebugModeAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
	}

	public void actionPerformed(ActionEvent e) {
		EventDispatchThreadHangMonitor.initMonitoring();
		
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		Configuration config = ctx.getConfiguration();
		// Only loggers with their own LoggerConfig entry, the root among them, are changed;
		// updateLoggers must follow so existing Logger instances take the new level.
		for (LoggerConfig logConfig : config.getLoggers().values())
			logConfig.setLevel(Level.DEBUG);
		ctx.updateLoggers();
		WELVITIXPreferences.setDebugModeEnabled(true);
		
		log.info("Debug Mode has been enabled");
		
		com.jcraft.jsch.Logger sshLogger = new com.jcraft.jsch.Logger() {
			
			@Override
			public boolean isEnabled(int level) {
				// Reporting every level as enabled makes JSch emit all its messages, debug-level
				// ones included.
				return true;
			}
			
			@Override
			public void log(int level, String message) {
				// INFO goes to info, and every other JSch level, ERROR and FATAL as well as DEBUG,
				// is logged as a warning.
				if (level==INFO) {
					log.info("SSH debug: " + message);
				} else { // TODO: deal with other levels
					log.warn("SSH debug: " + message);
				}
			}
		};
		// JSch.setLogger is static, so this logger serves every JSch session in the process from
		// now on.
		JSch.setLogger(sshLogger);
		
		// notification
		final String title = this.getValue(NAME).toString();
		final WorkspaceMainFrame parentComponent = Workspace.getInstance().getMainFrame();
		final String message = ResourceManager.getResource("DEBUG_MODE_ENABLED");
		JOptionPane.showMessageDialog(parentComponent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
	
}
