/*
 * Builds a modal Swing dialog for choosing a start and end frame of a trajectory map, and then
 * either runs the Voronoi analysis locally or submits it through a submit button. The constructor
 * counts the selectable frames and builds the widgets in initGUI. It then fills the labels through
 * sliderStateChanged and creates a VoronoiMoreDialog, seeded with the current frame span, which
 * supplies the remaining parameters. The sliders, text fields and time labels stay in step through
 * sliderStateChanged, which also keeps the start no later than the end. buildSettings merges the
 * slider values with the more dialog's values into one VoroFuncSettings object, and both the
 * execute path and the submit path use it.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.PrintfFormat;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.workspace.AnalysisHistResultDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.Method;
import com.welvitix.workspace.md.analysis.VoroFunc;
import com.welvitix.workspace.md.analysis.VoroFuncSettings;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingworker.SwingWorker;

/**
 * Each Swing field declared at the bottom is assigned only inside initGUI, so nothing may read
 * those widgets before the constructor has called it.
 */
public class VoronoiDialog extends JDialog {

	private static final long serialVersionUID = 5518014818002016965L;
	/**
	 * Also reused as the title of the error box shown when the result cannot be added to the
	 * project.
	 */
	private static final String TITLE_STRING = ResourceManager.getString("ANA_COND_VOR");
   
   private IMap map;
   
   /**
    * Number of output frames the sliders may reach; stays 0 when the map is null. For example, a
    * map reporting 101 frames with an initial configuration present yields 100, because that extra
    * frame is subtracted.
    */
   private int numberOfFrames;
   
   /**
    * Formats every time value shown in the dialog to four significant digits.
    */
   private PrintfFormat prettyFmt = new PrintfFormat("%.4g");
   
   /**
    * Created in the constructor only after initGUI and the first label refresh, so no code that
    * runs during GUI construction may touch it.
    */
   private VoronoiMoreDialog moreDialog;
   
   /**
    * Read only while the buttons are being built, to start execute and submit in the disabled
    * state.
    */
   private boolean readOnly;

	/**
	 * Previews the dialog with a null map: slider maximums keep their JSlider defaults, the output
	 * labels show "???", and sliderStateChanged returns early.
	 */
	public static void main(String[] args) {
				 SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JFrame frame = new JFrame();
						VoronoiDialog inst = new VoronoiDialog(frame,
								null, false);
						inst.setVisible(true);
					}
				});
	}
   /**
    * Order matters: initGUI must create the sliders before sliderStateChanged reads them, and the
    * more dialog needs the slider span. With the initial values 1 and 2, that span is 1.
    */
   public VoronoiDialog(JFrame frame, IMap map, boolean readOnly) {
      super(frame);
      this.map = map;
      this.readOnly = readOnly;
      if ( map != null ) {
         numberOfFrames = map.getNumberOfFrames();
         // When the map holds an initial configuration in addition to its output frames, that
         // configuration is excluded from the selectable range.
         if ( map.isInitialConfigPresent() )
            numberOfFrames--;
      }
      initGUI();
      // With a null event, neither clamp branch runs; the call only writes the current slider
      // values into the text fields and time labels.
      sliderStateChanged(null);
      moreDialog = new VoronoiMoreDialog(VoronoiDialog.this, 
            endTimeSlider.getValue() - startTimeSlider.getValue());
      if ( frame != null ) {
   		setLocationRelativeTo(frame);
   	}
   }
   
   /**
    * The start value is set before the end value. If the new start passes the current end, the
    * listener first drags the end up, and the second call then places the end at its target. The
    * interval range is refreshed from the new span before the settings are handed to the more
    * dialog.
    */
   public void setSettings(VoroFuncSettings settings) {
      startTimeSlider.setValue(settings.getStart());
      endTimeSlider.setValue(settings.getEnd());
      moreDialog.adjustIntervalRange(endTimeSlider.getValue() - startTimeSlider.getValue());
      moreDialog.setSettings(settings);
   }
   
   /**
    * Places the simulation, start and end panels down column 0 and the buttons in column 1. Any
    * exception while building is printed and swallowed, so the dialog may come up incomplete.
    */
   private void initGUI() {
      String closeString = ResourceManager.getString("CLOSE_BUTTON");
      String moreString = ResourceManager.getString("ANA_COND_MORE") + "...";
      String executeString = ResourceManager.getString("ANA_COND_EXECUTE");
      String simulationString = ResourceManager.getString("ANA_COND_SIMULATION");
      String outputLengthString = ResourceManager.getString("ANA_COND_OUT_LEN") + ":";
      String timeStepString = ResourceManager.getString("ANA_COND_TIME_STEP") + ":";
      String startTimeString = ResourceManager.getString("ANA_COND_START_TIME");
      String startTimeValueString = ResourceManager.getString("ANA_COND_START_TIME_VALUE") + ":";
      String endTimeString = ResourceManager.getString("ANA_COND_END_TIME");
      String endTimeValueString = ResourceManager.getString("ANA_COND_END_TIME_VALUE") + ":";
      try {
         this.setTitle(TITLE_STRING);
         this.setModal(true);
         this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
         getContentPane().setLayout(new GridBagLayout());
         
         {
            GridBagLayout simulationPanelLayout = new GridBagLayout();
            simulationPanelLayout.rowWeights = new double[] {0.1, 0.1};
            simulationPanelLayout.columnWeights = new double[] {0.1};
            simulationPanel = new JPanel(simulationPanelLayout);
            simulationPanel.setBorder(BorderFactory.createTitledBorder(simulationString));
            
            outputLengthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            outputLengthStatLabel = new JLabel(outputLengthString);
            outputLengthPanel.add(outputLengthStatLabel);
            outputLengthLabel = new JLabel();
            // Placeholder shown when no map is available to count frames.
            String outputLengthText = "???";
            if ( map != null )
               outputLengthText = String.valueOf(numberOfFrames);
            outputLengthLabel.setText(outputLengthText);
            outputLengthPanel.add(outputLengthLabel);
            
            outputTimePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            outputTimeStatLabel = new JLabel(timeStepString);
            outputTimePanel.add(outputTimeStatLabel);
            outputTimeLabel = new JLabel();
            String outputTimeText = "???";
            if ( map != null )
               outputTimeText = prettyFmt.
                  sprintf(map.getTimeStep()*map.getStepIntervalForOutput()*1e15);
            outputTimeLabel.setText(outputTimeText);
            outputTimePanel.add(outputTimeLabel);
            
            GridBagConstraints simulationPanelConstraints = new GridBagConstraints();
            simulationPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
            simulationPanelConstraints.gridx = 0;
            simulationPanelConstraints.gridy = GridBagConstraints.RELATIVE;
            simulationPanel.add(outputLengthPanel, simulationPanelConstraints);
            simulationPanel.add(outputTimePanel, simulationPanelConstraints);
         }
         
         {
            GridBagLayout startTimePanelLayout = new GridBagLayout();
            startTimePanelLayout.rowWeights = new double[] {0.1, 0.1};
            startTimePanelLayout.columnWeights = new double[] {0.99, 0.01};
            startTimePanel = new JPanel(startTimePanelLayout);
            startTimePanel.setBorder(BorderFactory.createTitledBorder(startTimeString));
      
            startTimeSlider = new JSlider();
            startTimeSlider.setValueIsAdjusting(true);
            // The start slider may go down to frame 1, while the end slider's minimum is 2. The
            // start may still reach the end, because sliderStateChanged moves one slider onto the
            // other.
            startTimeSlider.setMinimum(1);
            // The value is set before the maximum is applied, so it is checked only against the
            // JSlider default range at this point.
            startTimeSlider.setValue(1);
            if ( map != null )
               startTimeSlider.setMaximum(numberOfFrames);
            // The listener is attached after the initial values are set, because
            // sliderStateChanged reads endTimeSlider and the text fields, which do not exist yet
            // at this point.
            startTimeSlider.addChangeListener(new ChangeListener() {
               public void stateChanged(ChangeEvent evt) {
                  sliderStateChanged(evt);
               }
            });

            startTimeTextField = new JTextField();
            startTimeTextField.setText(String.valueOf(startTimeSlider.getValue()));
            startTimeTextField.setColumns(6);
            startTimeTextField.setEnabled(true);
            startTimeTextField.setEditable(true);
            // Commits a typed frame when the field loses focus. Values outside the slider range,
            // equal to the current value, or not numeric are ignored. In that case the typed text
            // stays until the next slider change rewrites it; with a maximum of 100, typing 150
            // leaves the slider where it was.
            startTimeTextField.addFocusListener(new FocusListener() {
               public void focusLost(FocusEvent e) {
                  try {
                     int value = Integer.parseInt(startTimeTextField.getText());
                     if ( value >= startTimeSlider.getMinimum() &&
                           value <= startTimeSlider.getMaximum() &&
                           value != startTimeSlider.getValue() ) {
                        startTimeSlider.setValue(value);
                     }
                  } catch ( NumberFormatException e1 ) {}
               }

               public void focusGained(FocusEvent e) {}
            });
            // Pressing Enter applies the same range check as losing focus, so both ways of
            // confirming input behave alike.
            startTimeTextField.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  try {
                     int value = Integer.parseInt(startTimeTextField.getText());
                     if ( value >= startTimeSlider.getMinimum() &&
                           value <= startTimeSlider.getMaximum() &&
                           value != startTimeSlider.getValue() ) {
                        startTimeSlider.setValue(value);
                     }
                  } catch ( NumberFormatException e1 ) {}
               }
            });
            
            startTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            startTimeStatLabel = new JLabel(startTimeValueString);
            startTimeLabelPanel.add(startTimeStatLabel);
            // Placeholder until sliderStateChanged replaces it with the formatted time of the
            // start frame; without a map it stays "1".
            startTimeLabel = new JLabel("1");
            startTimeLabelPanel.add(startTimeLabel);
          
            GridBagConstraints startTimePanelConstraints = new GridBagConstraints();
            startTimePanelConstraints.gridx = 0;
            startTimePanelConstraints.gridy = 0;
            startTimePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
            // The slider fills the wide column, the text field keeps its natural size in the
            // narrow column, and the time label row below spans both columns.
            startTimePanel.add(startTimeSlider, startTimePanelConstraints);
            startTimePanelConstraints.gridx = 1;
            startTimePanelConstraints.gridy = 0;
            startTimePanelConstraints.fill = GridBagConstraints.NONE;
            startTimePanel.add(startTimeTextField, startTimePanelConstraints);
            startTimePanelConstraints.gridx = 0;
            startTimePanelConstraints.gridy = 1;
            startTimePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
            startTimePanelConstraints.gridwidth = 2;
            startTimePanel.add(startTimeLabelPanel, startTimePanelConstraints);
         }

         {
            GridBagLayout endTimePanelLayout = new GridBagLayout();
            endTimePanelLayout.rowWeights = new double[] {0.1, 0.1};
            endTimePanelLayout.columnWeights = new double[] {0.99, 0.01};
            endTimePanel = new JPanel(endTimePanelLayout);
            endTimePanel.setBorder(BorderFactory.createTitledBorder(endTimeString));
            
            endTimeSlider = new JSlider();
            // The end slider starts at frame 2, so a fresh dialog covers at least one frame of
            // span.
            endTimeSlider.setMinimum(2);
            endTimeSlider.setValue(2);
            if ( map != null )
               endTimeSlider.setMaximum(numberOfFrames);
            endTimeSlider.setValueIsAdjusting(true);
            // As for the start slider, the listener is attached only after the minimum, value and
            // maximum are in place, so the setup steps cannot trigger sliderStateChanged.
            endTimeSlider.addChangeListener(new ChangeListener() {
               public void stateChanged(ChangeEvent evt) {
                  sliderStateChanged(evt);
               }
            });

            endTimeTextField = new JTextField();
            endTimeTextField.setText(String.valueOf(endTimeSlider.getValue()));
            endTimeTextField.setColumns(6);
            endTimeTextField.setEditable(true);
            endTimeTextField.setEnabled(true);
            endTimeTextField.addFocusListener(new FocusListener() {
               public void focusLost(FocusEvent e) {
                  try {
                     int value = Integer.parseInt(endTimeTextField.getText());
                     if ( value >= endTimeSlider.getMinimum() &&
                           value <= endTimeSlider.getMaximum() &&
                           value != endTimeSlider.getValue() ) {
                        endTimeSlider.setValue(value);
                     }
                  } catch ( NumberFormatException e1 ) {}
               }

               public void focusGained(FocusEvent e) {}
            });
            endTimeTextField.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  try {
                     int value = Integer.parseInt(endTimeTextField.getText());
                     if ( value >= endTimeSlider.getMinimum() &&
                           value <= endTimeSlider.getMaximum() &&
                           value != endTimeSlider.getValue() ) {
                        endTimeSlider.setValue(value);
                     }
                  } catch ( NumberFormatException e1 ) {}
               }
            });

            endTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            endTimeStatLabel = new JLabel(endTimeValueString);
            endTimeLabelPanel.add(endTimeStatLabel);
            // Placeholder until sliderStateChanged shows the formatted time of the end frame;
            // without a map it stays "2".
            endTimeLabel = new JLabel("2");
            endTimeLabelPanel.add(endTimeLabel);
            
            GridBagConstraints endTimePanelConstraints = new GridBagConstraints();
            endTimePanelConstraints.gridx = 0;
            endTimePanelConstraints.gridy = 0;
            endTimePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
            endTimePanel.add(endTimeSlider, endTimePanelConstraints);
            endTimePanelConstraints.gridx = 1;
            endTimePanelConstraints.gridy = 0;
            endTimePanelConstraints.fill = GridBagConstraints.NONE;
            endTimePanel.add(endTimeTextField, endTimePanelConstraints);
            endTimePanelConstraints.gridx = 0;
            endTimePanelConstraints.gridy = 1;
            endTimePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
            endTimePanelConstraints.gridwidth = 2;
            endTimePanel.add(endTimeLabelPanel, endTimePanelConstraints);
         }

         {
            buttonPanel = new JPanel();
            // Four rows, one for each of the close, more, execute and submit buttons, stacked with
            // 5-pixel gaps.
            JPanel buttons = new JPanel(new GridLayout(4, 1, 5, 5));
            closeButton = new JButton(closeString);
            closeButton.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent evt) {
                  VoronoiDialog.this.setVisible(false);
                  // The more dialog is disposed as well, because it is owned by this dialog and
                  // would otherwise remain alive after closing.
                  VoronoiDialog.this.dispose();
                  moreDialog.dispose();
               }
            });
            buttons.add(closeButton);
            moreButton = new JButton(moreString);
            moreButton.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent evt) {
                  // The interval range is re-synced with the current span before showing, because
                  // the sliders may have moved since the more dialog was created.
                  moreDialog.adjustIntervalRange(
                        endTimeSlider.getValue() - startTimeSlider.getValue());
                  moreDialog.setVisible(true);
               }
            });
            buttons.add(moreButton);
            executeButton = new JButton(executeString);
            executeButton.setEnabled(!readOnly);
            executeButton.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent evt) {
                  executeButtonActionPerformed(evt);
               }
            });
            buttons.add(executeButton);
            submitButton = new SubmitButton();
            // Submission needs a WELVITIXMap, and a null map fails this check, so the preview in
            // main cannot submit.
            submitButton.setEnabled(!readOnly && map instanceof WELVITIXMap);
            submitButton.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  try {
                     // Builds the same settings and analyzer as the execute path. The dialog is
                     // disposed only if submitProcedure returns normally; any exception goes to
                     // the handler together with the localized failure message, and the dialog
                     // stays open.
                     VoroFuncSettings settings = buildSettings();
                     VoroFunc analyzer = new VoroFunc(map, settings);
                     submitButton.submitProcedure(
                           Method.VOR, 
                           map.getSourceFile(), 
                           analyzer);
                     VoronoiDialog.this.dispose();
                  } catch ( Exception exc ) {
                     String messageLead = ResourceManager
                        .getString("ANA_COND_CREATE_EXP_FAILED");
                     new AWTExceptionHandler().
                        handle(VoronoiDialog.this, exc, messageLead);
                  }
               }
            });
            buttons.add(submitButton);
            buttonPanel.add(buttons);
         }
         
         GridBagConstraints mainConstraints = new GridBagConstraints();
         // The three stacked panels share the width of column 0 and stretch in both directions.
         mainConstraints.insets = new Insets(5, 5, 5, 5);
         mainConstraints.weightx = 1;
         mainConstraints.weighty = 0.1;
         mainConstraints.fill = GridBagConstraints.BOTH;
         mainConstraints.gridx = 0; mainConstraints.gridy = 0;
         getContentPane().add(simulationPanel, mainConstraints);
         mainConstraints.gridy = 1;
         getContentPane().add(startTimePanel, mainConstraints);
         mainConstraints.gridy = 2;
         getContentPane().add(endTimePanel, mainConstraints);
         // The button column is pinned to the top-right corner and is not stretched.
         mainConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
         mainConstraints.fill = GridBagConstraints.NONE;
         mainConstraints.gridx = 1; mainConstraints.gridy = 0;
         mainConstraints.weightx = 0; mainConstraints.weighty = 0;
         getContentPane().add(buttonPanel, mainConstraints);

         this.pack();

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Keeps start ≤ end by pulling the other slider along. The setValue call re-enters this method
    * through that slider's listener, and in the nested call the condition is already false, so it
    * only refreshes the labels. For example, moving the start to 30 while the end is 20 sets the
    * end to 30; the nested call sees 30 not < 30 and just updates the text, and then this call
    * finishes the same update.
    */
   private void sliderStateChanged(ChangeEvent evt) {
      // Without a map there is no time variable, so the labels and text fields are left as they
      // are.
      if ( map == null )
         return;
      if ( evt != null && evt.getSource() == startTimeSlider && 
            startTimeSlider.getValue() > endTimeSlider.getValue() ) {
         endTimeSlider.setValue(startTimeSlider.getValue());
      }
      if ( evt != null && evt.getSource() == endTimeSlider && 
            endTimeSlider.getValue() < startTimeSlider.getValue() ) {
         startTimeSlider.setValue(endTimeSlider.getValue());
      }
      int startFrame = startTimeSlider.getValue();
      startTimeTextField.setText(String.valueOf(startFrame));
      MapIndependentVariable timeVar = map.getTimeVariable();
      // Converts the frame index to a physical time through the map's time variable, for display
      // in the label.
      double startTime = timeVar.getValueOfTick(startFrame);
      startTimeLabel.setText(prettyFmt.sprintf(startTime));
      int endFrame = endTimeSlider.getValue();
      endTimeTextField.setText(String.valueOf(endFrame));
      double endTime = timeVar.getValueOfTick(endFrame);
      endTimeLabel.setText(prettyFmt.sprintf(endTime));
   }

   /**
    * Builds the analyzer from the current settings and wraps it in a background worker. The dialog
    * is hidden and its buttons are disabled before the worker starts. When the worker finishes,
    * the buttons are enabled again in every case, but the results are registered and displayed
    * only if the run was neither cancelled nor failed. The dialog is hidden, not disposed, so it
    * can be shown again.
    */
   private void executeButtonActionPerformed(ActionEvent evt) {
      final VoroFuncSettings settings = buildSettings();
      final VoroFunc analyzer = new VoroFunc(map, settings);
      final AnalysisWorker worker = 
         new AnalysisWorker(analyzer, map, VoronoiDialog.this);
      worker.addPropertyChangeListener(new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
            // The worker reports several property changes, for example its state moving to
            // STARTED; only the transition to DONE is acted on here.
            if ( evt.getNewValue() == SwingWorker.StateValue.DONE ) {
               setButtonsEnabled(true);
               if ( worker.wasCancelled() || worker.wasError() )
                  return;
               // Registering the result file comes first, and its failure only shows a message, so
               // the result document still opens afterwards.
               addResultsToProjectExplorer(map.getSourceFile().getAbsolutePath(), 
                     analyzer.getResultFile());
               AnalysisHistResultDocument doc = new AnalysisHistResultDocument(
                     analyzer.getPolyhedronResults(), 
                     analyzer.getPolygonResults(), 
                     analyzer.getResultFile(), 
                     settings, 
                     map.getTimeStep(), 
                     map.getStepIntervalForOutput());
					Workspace.getInstance().displayAnalysisDocument(doc);
            }
         }
      });
      // Hiding a modal dialog returns control to the caller that showed it, while the worker keeps
      // running in the background.
      VoronoiDialog.this.setVisible(false);
      setButtonsEnabled(false);
      worker.execute();
   }
   
   /**
    * The sampling interval is the smaller of the frame span and the more dialog's interval, raised
    * to at least 1. For example, start 10, end 50 and interval 100 give 40, and equal start and
    * end give 0, which is raised to 1.
    */
   private VoroFuncSettings buildSettings() {
      int startFrame = startTimeSlider.getValue();
      int endFrame = endTimeSlider.getValue();
      int interval = Math.min(endFrame - startFrame, moreDialog.getIntervalValue());
      if ( interval < 1 )
         interval = 1;
      VoroFuncSettings settings = new VoroFuncSettings(startFrame, endFrame, 
            interval, moreDialog.getRMax(), 
            moreDialog.getResolution(), 
            moreDialog.getMaxNumFace(), 
            moreDialog.getNumVertex());
      return settings;
   }
   
   /**
    * The submit button is enabled only when the map is a WELVITIXMap, the same condition used when
    * the button was built.
    */
   private void setButtonsEnabled(boolean enabled) {
      executeButton.setEnabled(enabled);
      moreButton.setEnabled(enabled);
      closeButton.setEnabled(enabled);
      if ( submitButton != null )
         submitButton.setEnabled(enabled && map instanceof WELVITIXMap);
   }
   
   /**
    * An IOException is turned into an error message box rather than propagated, so a failure to
    * save into the project does not stop the analysis result from being displayed.
    */
   private void addResultsToProjectExplorer(String csPath, File result) {
      try {
         ProjectExplorer.getInstance().addItemToProject(csPath, result, false);
      } catch ( IOException ioe ) {
         String errorMsg = ResourceManager.getString("ANA_COND_PROJECT_SAVE_ERR");
         JOptionPane.showMessageDialog(VoronoiDialog.this, 
               errorMsg + " " + ioe.getLocalizedMessage(), 
               TITLE_STRING, 
               JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Every widget below is assigned in initGUI and read by the listeners and helper methods above.
    */
   private JPanel simulationPanel;
   private JPanel outputLengthPanel;
   private JLabel outputLengthStatLabel;
   private JLabel outputLengthLabel;
   private JPanel outputTimePanel;
   private JLabel outputTimeStatLabel;
   private JLabel outputTimeLabel;
   private JPanel startTimePanel;
   private JLabel startTimeStatLabel;
   private JSlider startTimeSlider;
   private JTextField startTimeTextField;
   private JLabel startTimeLabel;
   private JPanel startTimeLabelPanel;
   private JPanel endTimePanel;
   private JLabel endTimeStatLabel;
   private JSlider endTimeSlider;
   private JTextField endTimeTextField;
   private JLabel endTimeLabel;
   private JPanel endTimeLabelPanel;
   private JPanel buttonPanel;
   private JButton closeButton;
   private JButton moreButton;
   private JButton executeButton;
   private SubmitButton submitButton;

}
