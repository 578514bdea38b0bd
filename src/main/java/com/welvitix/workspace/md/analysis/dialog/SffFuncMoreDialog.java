/*
 * Modal dialog for choosing an output start step, an output interval and one of ten crystal-system
 * codes (0 to 9). Two sliders, each mirrored by a text field, share the bound intervalRange, and
 * adjustSliders keeps start plus interval minus one within it whenever either slider moves.
 * Callers load values with setSettings, show the dialog, and once it is hidden read
 * getOutputStartValue, getIntervalValue and getCrystalSystem. Showing the dialog snapshots both
 * slider values in a Data object; Cancel or the close control restores them, while OK only hides
 * the dialog and keeps the edits. The crystal radio button is not part of that snapshot.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.SffFuncSettings;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SffFuncMoreDialog extends javax.swing.JDialog
{
	private static final long serialVersionUID = 7732358396041235477L;
  /**
   * Snapshot of the slider values taken each time the dialog is shown; it is null until the first
   * showing, which is why the Cancel listener checks it.
   */
  private Data copy;
  /**
   * Largest value either slider may reach on its own. The second constructor raises anything below
   * 1 to 1, and the JFrame constructor leaves it at 0.
   */
  private int intervalRange;
private JButton okButton;
private JButton cancelButton;
private JTextField intervalTextField;
private JSlider intervalSlider;
private JPanel intervalPanel;
private JPanel startPanel;
private JSlider startSlider;
private JTextField startTextField;
private JPanel crystalPanel;
private JRadioButton triclinicRadioButton;
private JRadioButton monoclinicRadioButton;
private JRadioButton orthorhombicRadioButton;
private JRadioButton trigonalRadioButton1;
private JRadioButton trigonalRadioButton2;
private JRadioButton tetragonalRadioButton1;
private JRadioButton tetragonalRadioButton2;
private JRadioButton hexagonalRadioButton;
private JRadioButton cubicRadioButton;
private JRadioButton isotropicRadioButton;
private ButtonGroup crystalButtonGroup;
private JPanel buttonGridPanel;
private JPanel buttonPanel;

  
  /**
  * Displays this JDialog on its own.
  */
  public static void main(String[] args)
  {
   // Builds and shows the dialog on the Swing event thread, parented to a new frame that is never
   // shown.
   javax.swing.SwingUtilities.invokeLater(new Runnable() {
   public void run()
    {
    javax.swing.JFrame frame = new javax.swing.JFrame();
    SffFuncMoreDialog inst = new SffFuncMoreDialog(frame);
    inst.setVisible(true);
    }});
  }
  
  public SffFuncMoreDialog(javax.swing.JFrame frame)
  {
    super(frame);
    initGUI();
  }
  
  /**
   * intervalRange must be set before initGUI, because the slider maxima are taken from it there.
   * For example, an intervalRange of 0 or -5 becomes 1, giving both sliders the range 1..1.
   */
  public SffFuncMoreDialog(javax.swing.JDialog frame, int intervalRange)
   {
    super(frame);
    this.intervalRange=Math.max(intervalRange, 1);
    initGUI();
    // Runs after initGUI, because the pack call there sets the size used to centre the dialog over
    // the parent.
    setLocationRelativeTo(frame);
   }
    
    public int getIntervalValue()
    {
      return intervalSlider.getValue();
    }
    
    public int getOutputStartValue()
    {
      return startSlider.getValue();
    }
    
    
    
    /**
     * Maps the selected radio button to its code, in the same order as the switch in setSettings:
     * 0 is triclinic and 9 is isotropic. If no button were selected, the result would stay 0, the
     * triclinic code.
     */
    public int getCrystalSystem()
    { int crystalSystem=0;
    
    if(triclinicRadioButton.isSelected()) crystalSystem=0;
    
    else if(monoclinicRadioButton.isSelected()) crystalSystem=1;
    
    else if(orthorhombicRadioButton.isSelected()) crystalSystem=2;
    
    else if(trigonalRadioButton1.isSelected()) crystalSystem=3;
    
    else if(trigonalRadioButton2.isSelected()) crystalSystem=4;
    
    else if(tetragonalRadioButton1.isSelected()) crystalSystem=5;
    
    else if(tetragonalRadioButton2.isSelected()) crystalSystem=6;
    
    else if(hexagonalRadioButton.isSelected()) crystalSystem=7;
    
    else if(cubicRadioButton.isSelected()) crystalSystem=8;
     
    else if(isotropicRadioButton.isSelected()) crystalSystem=9;
     
     return crystalSystem;
    }
    
    /**
     * The sliders are snapshotted only on showing. Because the dialog is modal,
     * super.setVisible(true) does not return until OK, Cancel or the close control hides it.
     */
    @Override
    public void setVisible(boolean visible)
    {
      if(visible) copy=new Data();
    
      super.setVisible(visible);    
    }
    
    /**
     * Start is dropped to 1 first so that adjustSliders, run from its change listener, opens the
     * interval slider to the full intervalRange before the saved interval is applied. Example with
     * intervalRange 10 and a current start of 8: without the reset the interval maximum is 3, and
     * a saved interval of 5 would be cut to 3. With the reset, interval 5 is accepted, the start
     * maximum becomes 6, and a saved start above 6 is then clamped to 6.
     */
    public void setSettings(SffFuncSettings settings)
    { startSlider.setValue(1);
    
      intervalSlider.setValue(settings.getOutputInterval());
      startSlider.setValue(settings.getOutputStart());
      
    
     // A crystal code outside 0..9 matches no case and leaves the current selection unchanged.
     // doClick selects the button through its ButtonGroup, which deselects the previous one.
     switch(settings.getCrystal())
    {
    case 0:
    triclinicRadioButton.doClick();
    break;
    case 1:
    monoclinicRadioButton.doClick();
    break;
    case 2:
    orthorhombicRadioButton.doClick();
    break;
    case 3:
    trigonalRadioButton1.doClick();
    break;
    case 4:
    trigonalRadioButton2.doClick();
    break;
    case 5:
    tetragonalRadioButton1.doClick();
    break;
    case 6:
    tetragonalRadioButton2.doClick();
    break;
   case 7:
    hexagonalRadioButton.doClick();
    break;
   case 8:
    cubicRadioButton.doClick();
    break;
   case 9:
    isotropicRadioButton.doClick();
    break;
    }
   }
   
  /**
   * All labels come from ResourceManager keys. Three titled panels are stacked in one column, with
   * OK and Cancel right-aligned below them.
   */
  private void initGUI()
  {  
  
   final String titleString=ResourceManager.getString("ANA_COND_MORE");
   final String okString=ResourceManager.getString("OK_BUTTON");
   final String cancelString=ResourceManager.getString("CANCEL_BUTTON");

   final String outStartString=ResourceManager.getString("ANA_COND_OUT_START");
   final String outIntvString=ResourceManager.getString("ANA_COND_OUT_INTV"); 
    
   final String crySystemString=ResourceManager.getString("ANA_COND_CRY_SYSTEM");
   final String triclinicString=ResourceManager.getString("ANA_COND_TRICLINIC");
   final String monoclinicString=ResourceManager.getString("ANA_COND_MONOCLINIC");
   final String orthorhombicString=ResourceManager.getString("ANA_COND_ORTHORHOMBIC");
   final String trigonal1String=ResourceManager.getString("ANA_COND_TRIGONAL1");
   final String trigonal2String=ResourceManager.getString("ANA_COND_TRIGONAL2");
   final String tetragonal1String=ResourceManager.getString("ANA_COND_TETRAGONAL1");
   final String tetragonal2String=ResourceManager.getString("ANA_COND_TETRAGONAL2");
   final String hexagonalString=ResourceManager.getString("ANA_COND_HEXAGONAL");
   final String cubicString=ResourceManager.getString("ANA_COND_CUBIC");
   final String isotropicString=ResourceManager.getString("ANA_COND_ISOTROPIC");
      
   try
    { setTitle(titleString);
      setModal(true);
      // Closing with the window's close control is the same as Cancel.
      addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent evt) {
          cancelButton.doClick();
        }
      });

    {
      GridBagLayout thisLayout = new GridBagLayout();
      
      getContentPane().setLayout(thisLayout);
      {

       startPanel = new JPanel();
      
       GridBagLayout startPanelLayout = new GridBagLayout();
       
       startPanel.setLayout(startPanelLayout);
       startPanel.setBorder(BorderFactory.createTitledBorder(outStartString));
               
       {
      
        startSlider = new JSlider();
        startPanel.add(startSlider, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
           GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // Minimum, value and maximum are all set before the listener is attached, because
        // startSliderStateChanged reaches startTextField and intervalSlider, which are not created
        // until further down.
        startSlider.setMinimum(1);
        startSlider.setValue(1);
        startSlider.setMaximum(intervalRange);
        startSlider.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent evt)
        {
        startSliderStateChanged(evt);
        }
        });
       }    
       {
        startTextField = new JTextField();
        startPanel.add(startTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // The text starts at the slider's initial value of 1; after that it is rewritten only by
        // the slider's change listener.
        startTextField.setText(String.valueOf(startSlider.getValue()));
      
        startTextField.setColumns(6);
        startTextField.setEnabled(true);
        startTextField.setEditable(true);
       
        // Typed text is applied when the field loses focus or Enter is pressed. Text that is not
        // an integer, or that lies outside the slider's current minimum..maximum, is ignored and
        // left in the field as typed. A value equal to the current one is skipped, so no change
        // event fires.
        startTextField.addFocusListener(new FocusListener()
        { public void focusLost(final FocusEvent e)
         { try
           { int value=Integer.parseInt(startTextField.getText());
           // The maximum here is the one adjustSliders last set. For example, with intervalRange
           // 10 and interval 4, a typed start of 8 is rejected because the maximum is 7.
           if(value>=startSlider.getMinimum() &&
           value<=startSlider.getMaximum() &&
           value!=startSlider.getValue())
          startSlider.setValue(value);
           }
          
          catch(NumberFormatException e1){}
         }
          
         public void focusGained(final FocusEvent e){}
        });
  
        startTextField.addActionListener(new ActionListener()
        { public void actionPerformed(final ActionEvent e)
          { try
            { int value=Integer.parseInt(startTextField.getText());
              if(value>=startSlider.getMinimum() &&
              value<=startSlider.getMaximum() &&
              value!=startSlider.getValue())
              startSlider.setValue(value);
            }
          
          catch(NumberFormatException e1){}
         }
        });
       }
       startPanelLayout.rowWeights = new double[] {0.1};
       startPanelLayout.rowHeights = new int[] {7};
       // These column weights give almost all extra width to the slider column, leaving the text
       // field at its preferred width.
       startPanelLayout.columnWeights = new double[] {0.99, 0.01};
       startPanelLayout.columnWidths = new int[] {7, 7};
      }
      {
       intervalPanel = new JPanel();
      
       GridBagLayout intervalPanelLayout = new GridBagLayout();
       
       intervalPanel.setLayout(intervalPanelLayout);
       intervalPanel.setBorder(BorderFactory.createTitledBorder(outIntvString));
               
       {
      
        intervalSlider = new JSlider();
        intervalPanel.add(intervalSlider, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
             GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
  
        // As with the start slider, the listener is attached only after the value and maximum are
        // in place, because sliderStateChanged reaches intervalTextField, which is created just
        // below.
        intervalSlider.setMinimum(1);
        intervalSlider.setValue(1);
        intervalSlider.setMaximum(intervalRange);
        intervalSlider.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent evt)
        {
         sliderStateChanged(evt);
        }
       });
       }    
       {
        intervalTextField = new JTextField();
        intervalPanel.add(intervalTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        intervalTextField.setText(String.valueOf(intervalSlider.getValue()));
      
        intervalTextField.setColumns(6);
        intervalTextField.setEditable(true);
        intervalTextField.setEnabled(true);
        // The same rules as for the start field apply here, checked against the interval slider's
        // current bounds.
        intervalTextField.addFocusListener(new FocusListener()
        { public void focusLost(final FocusEvent e)
          { try
            { int value=Integer.parseInt(intervalTextField.getText());
              if(value>=intervalSlider.getMinimum() &&
              value<=intervalSlider.getMaximum() &&
              value!=intervalSlider.getValue())
              intervalSlider.setValue(value);
            }
          
          catch(NumberFormatException e1){}
         }
          
         public void focusGained(final FocusEvent e){}
        });
  
        intervalTextField.addActionListener(new ActionListener()
        { public void actionPerformed(final ActionEvent e)
          { try
            { int value=Integer.parseInt(intervalTextField.getText());
              if(value>=intervalSlider.getMinimum() &&
              value<=intervalSlider.getMaximum() &&
              value!=intervalSlider.getValue())
              intervalSlider.setValue(value);
            }
          
           catch(NumberFormatException e1){}
          }
         });
        }
        intervalPanelLayout.rowWeights = new double[] {0.1};
        intervalPanelLayout.rowHeights = new int[] {7};
        intervalPanelLayout.columnWeights = new double[] {0.99, 0.01};
        intervalPanelLayout.columnWidths = new int[] {7, 7};
      }
      
     {
      // The ten radio buttons sit in a 2x5 grid. Codes 0-4 (triclinic to trigonal 2) fill the left
      // column top to bottom, and codes 5-9 (tetragonal 1 to isotropic) fill the right column.
      // They are added in a different order, but grid position comes only from the constraints.
      crystalPanel= new JPanel();
      GridBagLayout crystalPanelLayout = new GridBagLayout();
      
      crystalPanel.setLayout(crystalPanelLayout);
      crystalPanel.setBorder(BorderFactory.createTitledBorder(crySystemString));
      
      
       triclinicRadioButton = new JRadioButton(triclinicString);

       // Triclinic, code 0, is the initial choice.
       triclinicRadioButton.setSelected(true);
 
       monoclinicRadioButton = new JRadioButton(monoclinicString);
       orthorhombicRadioButton = new JRadioButton(orthorhombicString);
       trigonalRadioButton1 = new JRadioButton(trigonal1String);
       trigonalRadioButton2= new JRadioButton(trigonal2String); 
       tetragonalRadioButton1 = new JRadioButton(tetragonal1String);
       tetragonalRadioButton2 = new JRadioButton(tetragonal2String);
       hexagonalRadioButton = new JRadioButton(hexagonalString);
       cubicRadioButton = new JRadioButton(cubicString);
       isotropicRadioButton = new JRadioButton(isotropicString);
       
       
       int crystInsY=3;
       int crystInsX=7;
       
       crystalPanel.add(trigonalRadioButton2, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
       GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(crystInsY, crystInsX, crystInsY, crystInsX), 0, 0));
       
       crystalPanel.add(isotropicRadioButton, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
       GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(crystInsY, crystInsX, crystInsY, crystInsX), 0, 0));
       
       
       crystalPanel.add(trigonalRadioButton1, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
       GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(crystInsY, crystInsX, crystInsY, crystInsX), 0, 0));
       
       
       
       crystalPanel.add(cubicRadioButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
       GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(crystInsY, crystInsX, crystInsY, crystInsX), 0, 0));
       
       
       
       crystalPanel.add(orthorhombicRadioButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
       GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(crystInsY, crystInsX, crystInsY, crystInsX), 0, 0));
       
       
       
       crystalPanel.add(hexagonalRadioButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
       GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(crystInsY, crystInsX, crystInsY, crystInsX), 0, 0));
       
       
       crystalPanel.add(monoclinicRadioButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
       GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(crystInsY, crystInsX, crystInsY, crystInsX), 0, 0));
       
       
       
       crystalPanel.add(tetragonalRadioButton2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
       GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(crystInsY, crystInsX, crystInsY, crystInsX), 0, 0));
       
       
       crystalPanel.add(triclinicRadioButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
       GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(crystInsY, crystInsX, crystInsY, crystInsX), 0, 0));

       
       
       crystalPanel.add(tetragonalRadioButton1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
       GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(crystInsY, crystInsX, crystInsY, crystInsX), 0, 0));
       
       
       crystalPanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1};
       crystalPanelLayout.rowHeights = new int[] {7, 7, 7, 7, 7};
       crystalPanelLayout.columnWeights = new double[] {0.1, 0.1};
       crystalPanelLayout.columnWidths = new int[] {7, 7};
      }
      
      getContentPane().add(startPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      getContentPane().add(intervalPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      getContentPane().add(crystalPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
      GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
      
      
        
        {
         buttonPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT));
    
        
         buttonGridPanel= new JPanel(new GridLayout(1,2,5,5));
        { 
         okButton = new JButton(okString);
         // OK only hides the dialog; the slider values and crystal choice stay as edited for the
         // caller to read.
         okButton.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent evt)
         { setVisible(false);
          }
          });
          
          buttonGridPanel.add(okButton);
         }
         
         {
          cancelButton = new JButton(cancelString);
          cancelButton.addActionListener(new ActionListener() {
          public void actionPerformed(final ActionEvent evt)
          { setVisible(false);
            // The dialog is hidden first, then the snapshot from setVisible(true) is restored.
            // apply goes through setValue, so the listeners also update the text fields and slider
            // maxima. The crystal selection is not restored.
            if(copy!=null)
            copy.apply();
          }
          });
           
           buttonGridPanel.add(cancelButton);
         }
         
         buttonPanel.add(buttonGridPanel);
        }
    
      // The top inset of 20 separates the buttons from the panels above.
      getContentPane().add(buttonPanel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 5, 5, 5), 0, 0));


    
      thisLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
      thisLayout.rowHeights = new int[] {7, 7, 7, 7};
      thisLayout.columnWeights = new double[] {0.1};
      thisLayout.columnWidths = new int[] {7};
    }
    // pack sizes the dialog to the preferred sizes of the panels just added.
    pack();
    
    // The group makes the ten buttons mutually exclusive, so doClick in setSettings deselects the
    // previous choice. Triclinic, already selected and added first, becomes the group's selection.
    crystalButtonGroup= new ButtonGroup();
    crystalButtonGroup.add(triclinicRadioButton);
    crystalButtonGroup.add(monoclinicRadioButton);
    crystalButtonGroup.add(orthorhombicRadioButton);
    crystalButtonGroup.add(trigonalRadioButton1);
    crystalButtonGroup.add(trigonalRadioButton2);
    crystalButtonGroup.add(tetragonalRadioButton1);
    crystalButtonGroup.add(tetragonalRadioButton2);
    crystalButtonGroup.add(hexagonalRadioButton);
    crystalButtonGroup.add(cubicRadioButton);
    crystalButtonGroup.add(isotropicRadioButton);

   } catch (Exception e)
   { e.printStackTrace();}
 }
       
  
  /**
   * Lets a caller change intervalRange after construction and reclamps both sliders to it at once.
   * newIntervalRange is stored as given, but adjustSliders still keeps each maximum at 1 or more.
   */
  public void adjustSliders(int newIntervalRange)
  { intervalRange=newIntervalRange;
    adjustSliders();
  }
  
  /**
   * Keeps the text field in step with the slider, then reclamps the start slider against the new
   * interval.
   */
  private void sliderStateChanged(ChangeEvent evt)
  {
   intervalTextField.setText(String.valueOf(intervalSlider.getValue()));
   adjustSliders();
  }
 
  /**
   * Keeps the start field in step with its slider, then reclamps the interval slider against the
   * new start.
   */
  private void startSliderStateChanged(ChangeEvent evt)
  {
   startTextField.setText(String.valueOf(startSlider.getValue()));
   adjustSliders();
  }

  
  // Keeps start step plus interval within the available range.
  private void adjustSliders()
  {
   // Invariant: start + interval <= intervalRange + 1. Example with intervalRange 10, interval 4
   // and start 3: the start maximum is 10 - 4 + 1 = 7, so start 3 stays; the interval maximum is
   // 10 - 3 + 1 = 8, so interval 4 stays. Each maximum is at least 1, matching the sliders'
   // minimum.
   int maxStartStep=Math.max(1,intervalRange-intervalSlider.getValue()+1);
   if(startSlider.getValue()>maxStartStep)
   startSlider.setValue(maxStartStep);
      
   // setValue and setMaximum fire the change listeners, which call this method again. The nested
   // calls find both values already in range and stop once the maxima no longer change.
   startSlider.setMaximum(maxStartStep);
      
   // This is computed from the start value after any clamp above, so both limits reflect the final
   // start.
   int maxInterval=Math.max(1,intervalRange-startSlider.getValue()+1);
   if(intervalSlider.getValue()>maxInterval)
   intervalSlider.setValue(maxInterval);
      
   intervalSlider.setMaximum(maxInterval);
   }
  
 
 // Slider values saved when the dialog is shown, restored on cancel.
 private class Data
 { private int interval;
   private int startTime;
 
   /**
    * Reads the sliders at construction, so it can only be created once initGUI has built them;
    * setVisible creates a new one on each showing.
    */
   public Data()
   { startTime=startSlider.getValue();
     interval=intervalSlider.getValue();
    }
 
   /**
    * Uses the same order as setSettings: start drops to 1 so the interval slider regains its full
    * maximum, then interval and start are restored. Example with intervalRange 10, saved as start
    * 2 and interval 5, then edited to start 9 and interval 1: setting interval 5 directly would be
    * cut to 2. After the reset it is accepted, and start 2 then fits under the new start maximum
    * of 6.
    */
   public void apply()
   { startSlider.setValue(1);
     intervalSlider.setValue(interval);
     startSlider.setValue(startTime);
    }
  }
}
