/*
 * Dialog that animates conformations along the current axis of a conformation window's animated
 * view, using the buttons and spinners inherited from Animate. The constructor saves the starting
 * axis position, wires Done and Cancel, and sizes the total label, step spinner and one-based
 * position spinner from the current axis length. createButtonsPanel attaches transport buttons
 * that start, stop or jump the axis animation, with the jump buttons and Done/Cancel refreshing
 * the active sample's tables. Each dispose runs destroy, which stops the axis animation and
 * releases the axis spinner model before base cleanup.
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
 * Animates the conformations along the current axis.
 */
public class AnimateAlongAxis extends Animate
{

    private static final long serialVersionUID = 3831090597216480796L;
    private Conformation3DChildWindow m_parentWindow;
    
    
    /**
     * Position along the current axis when the dialog opened; Cancel restores it and the position
     * spinner starts from it.
     */
    private int initialPositionOnCurrentAxis;

    public AnimateAlongAxis(Conformation3DChildWindow parentWindow)
    {
        super(parentWindow, ResourceManager.getResource("EDIT_ANIMATE_AXIS_TITLE"));
        
        this.m_parentWindow = parentWindow;
        initialPositionOnCurrentAxis = m_parentWindow.getAnimatedView().getCurrentPositionOnCurrentAxis();
      
       
        // Done stops the axis animation and refreshes all tables of the active sample so they
        // match wherever the animation stopped, then records acceptance.
        done.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt){
                
                m_parentWindow.getAnimatedView().stopAnimationAxis();
               
                
                m_parentWindow.getActiveChemicalSampleView().getChemicalSample().fireAllTablesDataChanged();
               
                
                m_cancelled = false;
                
                dispose();
            }
        });

        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt){
                
                m_parentWindow.getAnimatedView().stopAnimationAxis();
               
                // The axis position goes back to its opening value before the refresh, so the
                // tables show the original conformation.
                m_parentWindow.getAnimatedView().setCurrentPositionOnCurrentAxis(initialPositionOnCurrentAxis);
               
                m_parentWindow.getActiveChemicalSampleView().getChemicalSample().fireAllTablesDataChanged();
               
                
                m_cancelled = true;
                
                dispose();
            }
        });


        // Counts and limits come from the current axis, not from all conformations: an axis of 20
        // positions shows 20 and caps the step at 19.
        totalConfs.setText(Integer.toString(m_parentWindow.getAnimatedView().getCurrentAxisSize()));
        SpinnerNumberModel stepsModel = (SpinnerNumberModel) steps.getModel();
        
        stepsModel.setMaximum(m_parentWindow.getAnimatedView().getCurrentAxisSize() - 1);
        steps.setValue( m_parentWindow.getAnimatedView().getStepBy());
        
        // Added after the initial setValue so loading the stored step size is not written back;
        // each later change goes to the animated view.
        steps.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                Integer stepBy = (Integer) steps.getValue();
                if (stepBy != null)
                     m_parentWindow.getAnimatedView().setStepBy(stepBy);
            }
        });

        AxisConformationSpinnerModel confNoNumberModel = new AxisConformationSpinnerModel(m_parentWindow.getAnimatedView());
        confNo.setModel(confNoNumberModel);
        // The spinner is one-based while axis positions start at 0, hence the +1.
        confNo.setValue(initialPositionOnCurrentAxis + 1);
        
    }
  
    
 //Button connect
    
    /**
     * @see com.welvitix.workspace.dialog.Animate#createButtonsPanel()
     */
    @Override
    JPanel createButtonsPanel()
   {

       JPanel result = super.createButtonsPanel();
       

       // Fast reverse halts playback, sets backward direction and jumps to position 0, refreshing
       // tables for the newly shown conformation.
       fastReverse.addActionListener(new ActionListener()
       {
           public void actionPerformed(ActionEvent evt){
               
               m_parentWindow.getAnimatedView().stopAnimationAxis();
               
               m_parentWindow.getAnimatedView().setAnimationDirection( false);
              
               m_parentWindow.getAnimatedView().setCurrentPositionOnCurrentAxis(0);
               
               m_parentWindow.getActiveChemicalSampleView().getChemicalSample().fireAllTablesDataChanged();
             
               
           }
       });

       // Reverse and Forward only set direction and start the axis animation; unlike the jump
       // buttons they fire no table refresh here.
       reverse.addActionListener(new ActionListener()
       {
           public void actionPerformed(ActionEvent evt){
               
               m_parentWindow.getAnimatedView().setAnimationDirection(false);
              
              
               m_parentWindow.getAnimatedView().startAnimateAxis();
               
               
           }
       });

       stop.addActionListener(new ActionListener()
       {
           public void actionPerformed(ActionEvent evt){
               
               m_parentWindow.getAnimatedView().stopAnimationAxis();
               
           }
       });

       forward.addActionListener(new ActionListener()
       {
           public void actionPerformed(ActionEvent evt){
               
               
               m_parentWindow.getAnimatedView().setAnimationDirection(true);
               
               m_parentWindow.getAnimatedView().startAnimateAxis();
           }
       });

       fastForward.addActionListener(new ActionListener()
       {
           public void actionPerformed(ActionEvent evt){
               
               m_parentWindow.getAnimatedView().stopAnimationAxis();
              
               m_parentWindow.getAnimatedView().setAnimationDirection(true);
               
               // The last valid position is size minus one: for an axis of 20 positions this jumps
               // to 19.
               m_parentWindow.getAnimatedView().setCurrentPositionOnCurrentAxis(m_parentWindow.getAnimatedView().getCurrentAxisSize() - 1);
              
               m_parentWindow.getActiveChemicalSampleView().getChemicalSample().fireAllTablesDataChanged();
              
           }
       });

       return result;

   }




/**
 * @see com.welvitix.workspace.dialog.Animate#stopAnimating()
 */
@Override
public void stopAnimating() {
    m_parentWindow.getAnimatedView().stopAnimationAxis() ;
    
}

/**
 * @see com.welvitix.workspace.dialog.Animate#dispose()
 */
@Override
public void dispose() {
    // Every dispose runs destroy afterwards, stopping the axis animation and releasing the axis
    // spinner model.
    super.dispose();
    this.destroy();
}

/**
 * @see com.welvitix.workspace.dialog.Animate#destroy()
 */
@Override
public void destroy() {
    m_parentWindow.getAnimatedView().stopAnimationAxis();
    
    if (confNo != null) {
        SpinnerModel spinnerModel = confNo.getModel();
        // Only the AxisConformationSpinnerModel type installed by the constructor is destroyed
        // here.
        if (spinnerModel instanceof AxisConformationSpinnerModel) {
            AxisConformationSpinnerModel model = (AxisConformationSpinnerModel) spinnerModel;
            if (model != null)
                model.destroy();
        }
        
    }
    super.destroy();
}



/**
 * Builds the dialog with no parent window and shows it.
 */
public static void main(String [] args)
{
    AnimateAlongAxis aca2 = new AnimateAlongAxis(null);
    aca2.setVisible(true);
}


}
