/*
 * Reports each plugin the loader starts on an optional progress status: first a message with the
 * plugin's name, then a bare progress step. With a null status, nothing is reported.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.framework.ui.ProgressStatus;
import com.commonplatform.iplugin.IPlugin;
import com.commonplatform.plugin.PluginLoaderListener;

public class PLPluginLoaderListener implements PluginLoaderListener {
	private ProgressStatus m_ProgressStatus;

	public PLPluginLoaderListener(ProgressStatus pm) {
		m_ProgressStatus = pm;
	}
	
	public void loadingPlugin(IPlugin plugin){
		if (m_ProgressStatus != null){
			m_ProgressStatus.processInProgress("Loading plugin - " + plugin.getName());    					

			m_ProgressStatus.processInProgress();
		}
	}
}
