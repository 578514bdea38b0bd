/*
 * Stops the running batch of calculations from a menu or toolbar action. The kill flag, fixed at
 * construction, selects one of two stop modes and its dialog title. The handler looks up the
 * current processor for the application frame. If there is none, or it reports that stopping is
 * not available, an information message is shown instead. Remote use cases need a master password
 * first, and any exception from the lookup or the stop goes to the shared AWT exception handler
 * under the same title.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.CPApplication;
import com.welvitix.MasterPassword;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.procedure.MassiveProcedureProcessor;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StopBatchAction extends CACheAction{

	private static final long serialVersionUID = 1L;
	private Logger m_log=LogManager.getLogger(StopBatchAction.class);
	/**
	 * Passed straight to stopCalculations; true also picks the STOP_BATCH_KILL title, false the
	 * STOP_BATCH_FINISH one.
	 */
	private boolean kill;
	
	public StopBatchAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip, boolean kill) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		this.setDisableWhenLocked(true);
		this.kill=kill;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		JFrame frame = CPApplication.getInstance().getFrame();
		final String stopTitle = kill ? ResourceManager.getResource("STOP_BATCH_KILL") 
				: ResourceManager.getResource("STOP_BATCH_FINISH");
		try{
		   MassiveProcedureProcessor processor = MassiveProcedureProcessor.getCurrentInstance(frame); 
		   if (processor != null 
				   && processor.isStopAvailable()){
		     // remote calculations need the master password before they can be stopped
		     if (processor.getUseCase().isRemotely()){
		    	 // The prompt appears only when no password is held yet; if the password is still
		    	 // null afterwards, the next check skips the stop with no message.
		    	 if (MasterPassword.getPassword()==null){
		    		MasterPassword.collectMasterPassword(frame);
		    	 }
		    	 if (MasterPassword.getPassword()!=null){	 
		    	   processor.stopCalculations(kill);
		    	 }		    	
		     }else{		    	 
		       processor.stopCalculations(kill);
		     }
		   }else{
			   JOptionPane.showMessageDialog(frame, ResourceManager.getResource("STOP_BATCH_EMPTY"),
	       			stopTitle, JOptionPane.INFORMATION_MESSAGE);
		   }
		}catch(Exception ex){
			AWTExceptionHandler exHandler = new AWTExceptionHandler();
			exHandler.handle(frame, ex, stopTitle);
		}
		m_log.trace("actionPerformed() --> End");
	}
}
