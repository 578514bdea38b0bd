/*
 * Dialog that plays through all viewable conformations of a 3D conformation window, using the
 * buttons and spinners inherited from Animate. The constructor records the starting conformation,
 * wires Done and Cancel, and loads the one-based conformation spinner, total count and step size
 * from the window's views. createButtonsPanel attaches the transport buttons, which drive the map
 * view's animation and the conformation view's position. Closing through dispose runs destroy,
 * which stops the animation and releases the spinner model before the base cleanup.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Animate 3D Conformations
 */
public class AnimateAllConformations extends Animate {

    
    /**
     * Window whose map view, conformation view and chemical sample every handler drives; listeners
     * read it when clicked, not when registered.
     */
    private Conformation3DChildWindow m_parentWindow;
    
    
 
    /**
     * Zero-based conformation index shown when the dialog opened, kept so Cancel can return the
     * view to it.
     */
    private int startConformation;

    public AnimateAllConformations(Conformation3DChildWindow parentWindow) {
    super(parentWindow, ResourceManager.getResource("ANIMATE_ALL_CONFORMATIONS"));
    
    this.m_parentWindow = parentWindow;
    this.startConformation = parentWindow.getConformation3DView().getCurrentPosition();
   
    
  
    // Done stops playback and closes, leaving the view on whatever conformation the animation
    // reached; m_cancelled false marks the result as accepted.
    done.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt)  {
            
        	m_parentWindow.getMap3DView().stopAnimationAllConformations();
            
            
            
            m_cancelled = false;
            
            dispose();
        }
    });

    cancel.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            
        	m_parentWindow.getMap3DView().stopAnimationAllConformations();
            
            // Restoring the opening conformation and then firing a full table change makes the
            // tables show the original conformation again.
            m_parentWindow.getConformation3DView().setCurrentPosition(startConformation);
             m_parentWindow.getChemicalSample().fireAllTablesDataChanged();
            m_cancelled = true;
            dispose();
        }
    });

    
    ConformationSpinnerModel confNoNumberModel = new ConformationSpinnerModel(m_parentWindow);
    confNo.setModel(confNoNumberModel);
    // The spinner is one-based: a view at index 0 shows 1, index 4 shows 5.
    confNo.setValue(this.startConformation + 1);
    totalConfs.setText(Integer.toString(m_parentWindow.getConformation3DView().getTotalViewableConfs()));
    steps.setValue(m_parentWindow.getMap3DView().getStepBy());
    SpinnerNumberModel stepsModel = (SpinnerNumberModel) steps.getModel();
    // The step may not reach the total: with 10 viewable conformations the largest step is 9.
    stepsModel.setMaximum(m_parentWindow.getConformation3DView().getTotalViewableConfs() - 1);
    
    // Registered after the initial setValue, so loading the current step size does not echo back
    // into the view; each later edit pushes the new step size to the map view.
    steps.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            Integer stepBy = (Integer) steps.getValue();
            if (stepBy != null)
            	m_parentWindow.getMap3DView().setStepBy(stepBy);
        }
    });
}

/**
 * @see com.welvitix.workspace.dialog.Animate#createButtonsPanel()
 */
@Override
  JPanel createButtonsPanel() {
    JPanel result = super.createButtonsPanel();
    // Fast reverse halts playback, sets backward direction for the next run and jumps to the first
    // conformation, then refreshes all tables because the shown conformation changed.
    fastReverse.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
        	m_parentWindow.getMap3DView().stopAnimationAllConformations();
            
            m_parentWindow.getMap3DView().setAnimationDirection( false);
            m_parentWindow.getConformation3DView().setFirstConformation();
            m_parentWindow.getChemicalSample().fireAllTablesDataChanged();
        }
    });

    // Direction is set before starting, so the animation begins already running backward; this
    // path signals a selection change rather than a full table refresh.
    reverse.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt)  {
            
            m_parentWindow.getMap3DView().setAnimationDirection(false);
            
            m_parentWindow.getMap3DView().startAnimateAllConformations();
            
            m_parentWindow.getChemicalSample().fireSelectionChanged();
        }
    });

    stop.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt)   {
            
            m_parentWindow.getMap3DView().stopAnimationAllConformations();
            
          
        }
    });

    forward.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            
            m_parentWindow.getMap3DView().setAnimationDirection(true);
            
            m_parentWindow.getMap3DView().startAnimateAllConformations();
            
            m_parentWindow.getChemicalSample().fireSelectionChanged();
           
        }
    });

    fastForward.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt)  {
            
            m_parentWindow.getMap3DView().stopAnimationAllConformations();
            
            m_parentWindow.getMap3DView().setAnimationDirection( true);
            m_parentWindow.getConformation3DView().setLastConformation();
            
            m_parentWindow.getChemicalSample().fireAllTablesDataChanged();
        }
    });
    
    return result;
}


   
  /**
   * @see com.welvitix.workspace.dialog.Animate#dispose()
   */
  @Override
  public void dispose() {
      // Disposing always goes through destroy, so closing the dialog this way also stops the
      // animation and releases the spinner model.
      super.dispose();
      this.destroy();
  }
   
 
  @Override
  public void destroy() {
      m_parentWindow.getMap3DView().stopAnimationAllConformations();
      if (confNo != null) {
        SpinnerModel spinnerModel = confNo.getModel();
        // Only a ConformationSpinnerModel, the type the constructor installs, is destroyed; any
        // other model on confNo is left untouched.
        if (spinnerModel instanceof ConformationSpinnerModel) {
            ConformationSpinnerModel model = (ConformationSpinnerModel) spinnerModel;
            if (model != null)
                model.destroy();
        }
        
      }
      super.destroy();
  }



/**
 * @see com.welvitix.workspace.dialog.Animate#stopAnimating()
 */
@Override
public void stopAnimating() {
	m_parentWindow.getMap3DView().stopAnimationAllConformations();
}

}
