/*
 * Dialog that animates the conformations of a conformation analysis view, using the buttons and
 * spinners inherited from Animate. The analysis view is taken from the inherited parent window
 * once and then receives every call: Done and Cancel stop playback and close, the spinners are
 * loaded from its conformation count and step size, and createButtonsPanel wires the transport
 * buttons to its start, stop, direction and jump methods. Step-size edits flow back to the view
 * through a change listener.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.workspace.conformationanalysis.ConformationAnalysisView;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysisWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Animates the conformations of a conformation analysis view.
 */
public class AnimateAnalyzedConformations
    extends Animate
{
    /**
     * Field initializers run after super(...) returns, so this reads the inherited m_parentWindow
     * only once the Animate constructor has finished, then casts its view to the analysis view.
     */
    private ConformationAnalysisView m_parentView = (ConformationAnalysisView) m_parentWindow.getView();

    public AnimateAnalyzedConformations(ConformationAnalysisWindow parentWindow, String title)
    {
        super(parentWindow, title);

       

        done.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                m_parentView.stopAnimationConformations();
                
                
                m_cancelled = false;
                
                dispose();
            }
        });

        // Cancel stops playback and closes without restoring an earlier conformation; it differs
        // from Done only in setting m_cancelled to true.
        cancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                m_parentView.stopAnimationConformations();

               
           
                m_cancelled = true;
                dispose();
            }
        });

        totalConfs.setText(Integer.toString(m_parentView.getTotalViewableConfs()));
        AnalyzedConformationSpinnerModel confNoNumberModel = new AnalyzedConformationSpinnerModel(m_parentView);
        confNo.setModel(confNoNumberModel);
        // The spinner starts at 1, the first conformation, rather than at a stored current
        // position.
        confNo.setValue(1);
        steps.setValue(m_parentView.getStepBy());
        SpinnerNumberModel stepsModel = (SpinnerNumberModel) steps.getModel();
        // The step may not reach the total: with 8 viewable conformations it can be at most 7.
        stepsModel.setMaximum(m_parentView.getTotalViewableConfs() - 1);
        
        // Added after the initial setValue so the stored step size is not written back; later
        // edits update the view's step size.
        steps.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                Integer stepBy = (Integer) steps.getValue();
                if (stepBy != null)
                    m_parentView.setStepBy(stepBy);
            }
        });
       

      
    }
  
//Button conect
    
    /**
     * @see com.welvitix.workspace.dialog.Animate#createButtonsPanel()
     */
    @Override
    JPanel createButtonsPanel()
   {

       JPanel result = super.createButtonsPanel();
       

       // Fast reverse and fast forward stop playback, set the direction and jump to the first or
       // last conformation; no table refresh is fired here.
       fastReverse.addActionListener(new ActionListener()
       {
           public void actionPerformed(ActionEvent evt){
               
               m_parentView.stopAnimationConformations();
               
               m_parentView.setAnimationDirection( false);
              
               m_parentView.setFirstConformation();
             
               
           }
       });

       // Setting direction before starting means the animation begins already heading backward.
       reverse.addActionListener(new ActionListener()
       {
           public void actionPerformed(ActionEvent evt){
               
               m_parentView.setAnimationDirection(false);
              
              
               m_parentView.startAnimateConformations();
               
               
           }
       });

       stop.addActionListener(new ActionListener()
       {
           public void actionPerformed(ActionEvent evt){
               
               m_parentView.stopAnimationConformations();
               
           }
       });

       forward.addActionListener(new ActionListener()
       {
           public void actionPerformed(ActionEvent evt){
               
               
               m_parentView.setAnimationDirection(true);
               
               m_parentView.startAnimateConformations();
           }
       });

       fastForward.addActionListener(new ActionListener()
       {
           public void actionPerformed(ActionEvent evt){
               
               m_parentView.stopAnimationConformations();
              
               m_parentView.setAnimationDirection(true);
               
               m_parentView.setLastConformation();
           }
       });

       return result;

   }

}
