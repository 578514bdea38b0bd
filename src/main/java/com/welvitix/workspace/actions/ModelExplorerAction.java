/*
 * Toggles the Model Explorer frame, taking the action's label and tooltip text from resources.
 */
package com.welvitix.workspace.actions;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.Explorers.ui.ModelExplorer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModelExplorerAction extends AbstractAction {

	/** The m log. */
	private static Logger m_log = LogManager.getLogger(ModelExplorerAction.class);

	/**
	 * Instantiates a new model explorer action.
	 */
	public ModelExplorerAction() {
		super(ResourceManager.getResource("MODEL_EXPLORER_ITEM"));
		putValue(AbstractAction.SHORT_DESCRIPTION, ResourceManager.getResource("MODEL_EXPLORER_ITEM_TT"));
	}

	/**
	 * Action performed.
	 * 
	 * @param e the e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			boolean visible = !ModelExplorer.getInstance().isHidden();
			// Because visible is the inverse of isHidden, showFrame receives isHidden's value,
			// which flips the current state.
			ModelExplorer.getInstance().showFrame(!visible);
		} catch (Exception ex) {
			ex.printStackTrace();
			m_log.error(ex.toString());
			JOptionPane.showMessageDialog(null, ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
		}

	}

}
