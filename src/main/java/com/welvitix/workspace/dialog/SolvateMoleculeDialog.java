/*
 * Modal dialog that gathers solvation settings for a chemical sample, previews the solute inside a
 * box or droplet, and hands the settings to a Solvator when OK is pressed. The constructor selects
 * every atom and computes a first box before any widget exists. initGUI then builds the solvent
 * panel, a shape panel only when the sample has no MDBox yet, an OpenGL preview and the buttons.
 * Widget changes write into one shared SolvateMoleculeSettings object; where geometry changes,
 * calculateBox and updateDisplay rebuild the sample's MDBox and recentre the atoms. okAction
 * copies the remaining text fields into the settings and starts the solvation.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.visualization.ChemicalSamplePreviewDisplay;
import com.commonplatform.visualization.GLDisplay;
import com.commonplatform.visualization.KeyEventHandler;
import com.commonplatform.visualization.MouseEventHandler;
import com.jogamp.opengl.GLCapabilities;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.Workspace3DChildWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.SortedMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Widgets are kept as fields because listeners built in one panel read widgets of another; for
 * example, the solvent-1 listener reads densityTextField and solvent2ComboBox.
 */
public class SolvateMoleculeDialog extends JDialog
{
    private static final long serialVersionUID = 2858579082676167180L;

    /**
     * Passed on to the Solvator in okAction; its parent window also owns this dialog.
     */
    private Workspace3DChildWindow chemicalSampleWindow;
    /**
     * Edited in place by the preview: updateDisplay replaces its MDBox part and moves its atoms.
     */
    private ChemicalSample chemicalSample;
    /**
     * True when the sample already had an MDBox at construction. In that case no shape panel is
     * built, and updateDisplay leaves the box and the atom positions untouched.
     */
    private boolean isAlreadyPeriodic;
    private Solvents solventsManager;
    /**
     * One settings object shared by all listeners. Each control writes its part here, and okAction
     * passes the whole object to the Solvator.
     */
    private SolvateMoleculeSettings settings;
    private Solvator solvator;

    /**
     * Set by the Cancel button and by closing the window; read through wasCancelled.
     */
    public boolean isCancelled = false;
    /**
     * Only stored and returned here, through setSampleReloaded and isSampleReloaded.
     */
    private boolean sampleReloaded = false;

    private JPanel displayHostPanel;
    private ChemicalSamplePreviewDisplay display;
    private JPanel solventPanel;
    private JPanel shapePanel;

    private JPanel modePanel;
    private JPanel controlPanel;
    
    private JPanel usePredefinedBoxPanel;
    private JPanel solventType;
    private JPanel solventDensity;
    private JPanel vanDerWaalsFractionPanel;

    private JComboBox<String> predefinedBoxComboBox;
    private JTextField deletionRangeTextField;    
    private JComboBox<String> solvent1ComboBox;
    private JComboBox<String> solvent2ComboBox;
    /**
     * Kept as fields so the edit-solvents handler can detach them while it refills the combo
     * boxes.
     */
    private ActionListener solvent1Listener;
    private ActionListener solvent2Listener;
    private JButton plusButton;
    private JButton xButton;
    private JSpinner fraction1Spinner;
    private JSpinner fraction2Spinner;
    private JPanel ratioPanel;
    private JRadioButton volumeRatio;
    private JRadioButton massRatio;
    private JTextField densityTextField;
    private JTextField vanDerWaalsFractionTextField;

    private JRadioButton usePredefinedBoxButton;
    private JRadioButton generateBoxButton;
    private JSpinner boxSizeSpinner;
    private JCheckBox cubicCheckBox;
    private JSpinner liquidSolventThicknessSpinner;
    private JSpinner frozenSolventThicknessSpinner;
    private JRadioButton boxShapeButton;
    private JRadioButton dropletShapeButton;
    private JCheckBox rotateMode;
    private JButton okButton;
    private JLabel thicknessLabel1;
    private JLabel thicknessLabel2;
    private JLabel thicknessLabel3;
    private JLabel angstroemLabel1;
    private JLabel angstroemLabel2;
    private JLabel angstroemLabel3;

    /**
     * The order of steps matters. Settings must exist before calculateBox uses them, and
     * solventsManager must exist before initGUI fills the solvent combo boxes from it.
     */
    public SolvateMoleculeDialog(Workspace3DChildWindow window, ChemicalSample chemicalSample)
    {
        super(
              window.getParentWindow(),
              com.welvitix.ResourceManager.getResource("SOLVATE_MOLECULE_DIALOG"),
              true);

        this.chemicalSample = chemicalSample;
        isAlreadyPeriodic = chemicalSample.getMDBox() != null;

        chemicalSampleWindow = window;
        settings = new SolvateMoleculeSettings();
        // The box is computed before initGUI, around every atom: all of them are the solute, and
        // shiftContentToCenter centres all of them.
        chemicalSample.selectAll();
        calculateBox();
        // Loads the solvent names and densities that both solvent combo boxes and calculateDensity
        // read, so it has to run before initGUI.
        solventsManager = new Solvents(this, Solvator.SOLVENTS_FOLDER_PATH);

        initGUI(chemicalSample);
    }

    /**
     * Lays out a two-column GridBag: controls on the left, the preview on the right spanning three
     * rows, then the rotate checkbox and the button row across the bottom.
     */
    private void initGUI(ChemicalSample cs)
    {
        setLayout(new GridBagLayout());

        solventPanel = createSolventPanel();
        add(solventPanel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.01, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));

        // The shape panel exists only for non-periodic samples. Every later read of its spinners
        // in updateDisplay sits behind the same isAlreadyPeriodic check, so those fields are never
        // touched when they are null.
        if (!isAlreadyPeriodic)
        {
            shapePanel = createShapePanel();
            add(shapePanel, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.01, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));
            // Empty filler whose weighty of 0.999 takes the spare height, keeping the panels above
            // packed at the top. In the periodic branch the filler spans two rows and takes the
            // shape panel's place.
            add(new JPanel(), new GridBagConstraints(0, 2, 1, 1, 0.5, 0.999, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(10, 10, 0, 0), 0, 0));
        }
        else
        {
            add(new JPanel(), new GridBagConstraints(0, 1, 1, 2, 0.5, 0.999, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(10, 10, 0, 0), 0, 0));
        }

        // Empty host for the GL canvas; createDisplay adds the canvas on the first updateDisplay
        // call.
        displayHostPanel = new JPanel(new BorderLayout());
        displayHostPanel.setBorder(new LineBorder(new Color(0, 0, 0), 1, false));
        displayHostPanel.setPreferredSize(new Dimension(480, 480));
        add(displayHostPanel, new GridBagConstraints(1, 0, 1, 3, 0.5, 0.1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15, 5, 0, 10), 0, 0));

        modePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        rotateMode = new JCheckBox(com.welvitix.ResourceManager.getResource("SOLVATE_MOLECULE_ROTATE"));
        rotateMode.setSelected(false);
        rotateMode.setFocusable(false);
        modePanel.add(rotateMode);
        rotateMode.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // Hands the checkbox state to the preview as its move-selected flag. When the
                // checkbox is switched on, the display's axes are also reset to their initial
                // orientation.
                display.setMoveSelected(rotateMode.isSelected());
                if (rotateMode.isSelected())
                {
                    display.setAxesToInitial();
                }
            }
        });
        add(modePanel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

        controlPanel = new JPanel();
        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 0));

        okButton = new JButton(com.welvitix.ResourceManager.getResource("BUTTON_OK"));
        okButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                okAction();
            }
        });
        // Enter triggers OK. updateOkButton dereferences okButton, so the first call can only come
        // after the button exists.
        getRootPane().setDefaultButton(okButton);
        updateOkButton();
        
        JButton cancelButton = new JButton(com.welvitix.ResourceManager.getResource("BUTTON_CANCEL"));
        cancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // The flag is set before dispose so that wasCancelled reports it once the modal
                // dialog returns to its caller.
                isCancelled = true;
                dispose();
            }
        });

        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        controlPanel.add(buttonPanel);
        add(controlPanel, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 10, 0), 0, 0));

        // Closing through the window frame counts as cancelling too.
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent windowEvent)
            {
                isCancelled = true;
            }
        });

        // The first updateDisplay call creates the preview and, for non-periodic samples, builds
        // the box from the spinners' initial values.
        updateDisplay();
        pack();
        // pack runs while the second-solvent row is still visible. The dialog size therefore
        // already leaves room for that row when the + button shows it later.
        showSecondSolvent(false);
    }

    /**
     * Offers two sources of solvent: a predefined box file with a deletion range, or a generated
     * box made from one or two solvents with a density and a minimum-distance fraction. The two
     * radio buttons are kept exclusive by their own listeners rather than a ButtonGroup.
     * updateSolventPanel enables only the rows of the chosen source.
     */
    private JPanel createSolventPanel()
    {
        solventPanel = new JPanel(new GridBagLayout());
        solventPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(com.welvitix.ResourceManager.getResource("SOLVATE_MOLECULE_SOLVENT")), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        solventPanel.setName("solventPanel");

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.anchor = GridBagConstraints.LINE_START;
        
        // leftInsets indents nested rows by 25 pixels under their radio button.
        Insets regularInsets = new Insets(5, 5, 5, 5);
        Insets smallInsets = new Insets(1, 1, 1, 1);
        Insets leftInsets = new Insets(5, 25, 5, 5);

        usePredefinedBoxButton = new JRadioButton(com.welvitix.ResourceManager.getResource("SOLVATE_MOLECULE_USE_PREDEFINED"));
        generateBoxButton = new JRadioButton(com.welvitix.ResourceManager.getResource("SOLVATE_MOLECULE_GENERATE_BOX"));

        String[] solventBoxes = getSolventBoxes(Solvator.SOLVENT_BOXES_FOLDER_PATH);
        // The predefined option starts selected only when at least one .csf file was found. With
        // none, it is disabled and generation is chosen instead.
        if (solventBoxes.length > 0)
        {
            usePredefinedBoxButton.setSelected(true);
            generateBoxButton.setSelected(false);
        }
        else
        {
            generateBoxButton.setSelected(true);
            usePredefinedBoxButton.setSelected(false);
            usePredefinedBoxButton.setEnabled(false);
        }

        constraints.insets = regularInsets;
        solventPanel.add(usePredefinedBoxButton, constraints);

        usePredefinedBoxPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = regularInsets;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_START;

        JLabel solvateLabel = new JLabel(com.welvitix.ResourceManager.getResource("SOLVATE_MOLECULE_SELECT_SOLVENT"));        
        usePredefinedBoxPanel.add(solvateLabel, c);

        predefinedBoxComboBox = new JComboBox<String>(solventBoxes);
        // Preselects this name when it is in the list. If it is absent, the combo box keeps its
        // default first item. If the list is empty, nothing is selected and updateOkButton
        // disables OK.
        predefinedBoxComboBox.setSelectedItem("water_ORGANIC");
        c.insets = smallInsets;
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.99;
        c.gridwidth = 2;        
        usePredefinedBoxPanel.add(predefinedBoxComboBox, c);
        
        c.insets = regularInsets;
        c.gridy = 1;
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.gridwidth = 1;
        usePredefinedBoxPanel.add(new JLabel(com.welvitix.ResourceManager.getResource("SOLVATE_MOLECULE_DEL_RANGE")), c);

        deletionRangeTextField = new JTextField();
        deletionRangeTextField.setColumns(4);
        // Shows the default from settings. okAction parses the text back and keeps it only when it
        // is positive.
        deletionRangeTextField.setText(String.valueOf(settings.getDeletionRange()));
        c.gridx = 1;
        usePredefinedBoxPanel.add(deletionRangeTextField, c);
        
        c.gridx = 2;
        c.weightx = 0.99;        
        usePredefinedBoxPanel.add(new JLabel(com.welvitix.ResourceManager.getResource("ANGSTROM_LABEL")), c);

        constraints.insets = leftInsets;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.99;
        solventPanel.add(usePredefinedBoxPanel, constraints);

        constraints.insets = regularInsets;
        solventPanel.add(generateBoxButton, constraints);

        solventType = new JPanel(new GridBagLayout());
        GridBagConstraints c1 = new GridBagConstraints();
        c1.insets = regularInsets;
        c1.gridx = 0;
        c1.gridy = 0;
        c1.anchor = GridBagConstraints.LINE_START;

        JLabel solvateLabel1 = new JLabel(com.welvitix.ResourceManager.getResource("SOLVATE_MOLECULE_SELECT_SOLVENT"));
        
        solventType.add(solvateLabel1, c1);

        solvent1ComboBox = new JComboBox<String>(solventsManager.getSolventNames());
        // The initial selection is made before solvent1Listener is added, so no event reaches the
        // listener while densityTextField and okButton are still null.
        solvent1ComboBox.setSelectedItem("water");
        // With a single solvent, the density field shows that solvent's default density. With the
        // second row visible, the density is recomputed as a mixture. The OK state is refreshed on
        // every event, including one with a null selection.
        solvent1Listener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                @SuppressWarnings("unchecked")
                JComboBox<String> cb = (JComboBox<String>) e.getSource();
                String solventName = (String) cb.getSelectedItem();
                if (solventName != null)
                {
                    if (!solvent2ComboBox.isVisible())
                    {
                        densityTextField.setText(String.valueOf(solventsManager.getDefaultDensity(solventName)));
                    }
                    else
                    {
                        calculateDensity();
                    }
                }
                updateOkButton();
            }
        };
        solvent1ComboBox.addActionListener(solvent1Listener);

        c1.insets = smallInsets;
        c1.gridx = 1;
        c1.fill = GridBagConstraints.HORIZONTAL;
        c1.weightx = 0.99;
        solventType.add(solvent1ComboBox, c1);
        plusButton = new JButton("+");
        plusButton.setToolTipText(ResourceManager.getString("SOLVATE_MOLECULE_ADD_SECOND"));
        // Shows the second row once and disables itself until the x button hides the row again.
        // calculateDensity then fills in the mixture density and stores the fractions in settings.
        plusButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (!solvent2ComboBox.isVisible())
                {
                    showSecondSolvent(true);
                    plusButton.setEnabled(false);
                    calculateDensity();
                }
            }
        });
        c1.gridx = 3;
        c1.weightx = 0;

        solventType.add(plusButton, c1);

        // Both fraction spinners run from 0.0 to 1.0 in steps of 0.1 and start at 0.5, so the
        // initial mixture is half and half.
        SpinnerModel percent1Model = new SpinnerNumberModel(0.5, 0.0, 1.0, 0.1);
        fraction1Spinner = new JSpinner(percent1Model);
        fraction1Spinner.setEditor(new JSpinner.NumberEditor(fraction1Spinner, "0.0##"));
        JFormattedTextField ftf = getTextField(fraction1Spinner);
        if (ftf != null)
        {
            ftf.setColumns(4);
        }

        fraction1Spinner.addChangeListener(new NegativeValueChangeListener());

        c1.gridx = 2;
        solventType.add(fraction1Spinner, c1);

        // No preset selection here, so the second solvent starts on the first name in the list.
        solvent2ComboBox = new JComboBox<String>(solventsManager.getSolventNames());
        solvent2Listener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                @SuppressWarnings("unchecked")
                JComboBox<String> cb = (JComboBox<String>) e.getSource();
                String solventName = (String) cb.getSelectedItem();
                if (solventName != null)
                {
                    calculateDensity();
                }
                updateOkButton();
            }
        };
        solvent2ComboBox.addActionListener(solvent2Listener);

        c1.gridx = 1;
        c1.gridy = 1;
        c1.weightx = 0.99;
        solventType.add(solvent2ComboBox, c1);
        xButton = new JButton("x");
        xButton.setToolTipText(ResourceManager.getString("SOLVATE_MOLECULE_DEL_SECOND"));
        // Hides the mixture row, re-enables + and restores the first solvent's own default density
        // in the field.
        xButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {                
                showSecondSolvent(false);
                plusButton.setEnabled(true);
                densityTextField.setText(String.valueOf(solventsManager.getDefaultDensity((String) solvent1ComboBox.getSelectedItem())));
            }
        });

        c1.gridx = 3;
        c1.weightx = 0;
        solventType.add(xButton, c1);

        SpinnerModel percent2Model = new SpinnerNumberModel(0.5, 0.0, 1.0, 0.1);
        fraction2Spinner = new JSpinner(percent2Model);
        fraction2Spinner.setEditor(new JSpinner.NumberEditor(fraction2Spinner, "0.0##"));
        ftf = getTextField(fraction2Spinner);
        if (ftf != null)
        {
            ftf.setColumns(4);
        }
        
        fraction2Spinner.addChangeListener(new NegativeValueChangeListener());

        c1.gridx = 2;
        solventType.add(fraction2Spinner, c1);

        // Cross-links the spinners so that changing one fraction sets the other to its complement.
        fraction1Spinner.addChangeListener(new FractionChangeListener(fraction2Spinner));
        fraction2Spinner.addChangeListener(new FractionChangeListener(fraction1Spinner));

        ratioPanel = new JPanel();

        ratioPanel.add(new JLabel(com.welvitix.ResourceManager.getString("SOLVATE_MOLECULE_RATIO")));

        volumeRatio = new JRadioButton("V/V");
        volumeRatio.setToolTipText(ResourceManager.getString("SOLVATE_MOLECULE_VOL_RATIO"));
        massRatio = new JRadioButton("m/m");
        massRatio.setToolTipText(ResourceManager.getString("SOLVATE_MOLECULE_MASS_RATIO"));
        // V/V and m/m are kept exclusive by hand: clicking one sets the other to the opposite
        // state, then the density is recomputed with the newly chosen formula.
        volumeRatio.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                massRatio.setSelected(!volumeRatio.isSelected());
                calculateDensity();
            }
        });

        massRatio.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                volumeRatio.setSelected(!massRatio.isSelected());
                calculateDensity();
            }
        });
        // setSelected fires no action event, so calculateDensity does not run during construction.
        volumeRatio.setSelected(true);

        ratioPanel.add(volumeRatio);
        ratioPanel.add(massRatio);
        c1.gridx = 1;
        c1.gridy = 2;
        c1.gridwidth = 2;
        c1.fill = GridBagConstraints.NONE;
        solventType.add(ratioPanel, c1);

        constraints.insets = leftInsets;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.99;
        solventPanel.add(solventType, constraints);

        solventDensity = new JPanel();
        solventDensity.add(new JLabel(com.welvitix.ResourceManager.getString("SOLVATE_MOLECULE_DENSITY")));

        densityTextField = new JTextField();
        densityTextField.setColumns(6);
        // Guarded because an empty solvent list leaves no selection to look up.
        if (solvent1ComboBox.getSelectedItem() != null)
        {
            densityTextField.setText(String.valueOf(solventsManager.getDefaultDensity((String) solvent1ComboBox.getSelectedItem())));
        }
        // Read-only. Its text is set only by the solvent listeners, the x button and
        // calculateDensity, and okAction parses it into settings.
        densityTextField.setEditable(false);

        solventDensity.add(densityTextField);
        solventDensity.add(new JLabel("[g/cm\u00B3]"));
        constraints.insets = leftInsets;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        solventPanel.add(solventDensity, constraints);

        vanDerWaalsFractionPanel = new JPanel();
        vanDerWaalsFractionPanel.add(new JLabel(com.welvitix.ResourceManager.getString("SOLVATE_MOLECULE_MIN_DIST")));

        vanDerWaalsFractionTextField = new JTextField();
        vanDerWaalsFractionTextField.setColumns(4);
        // Shows the default minimum-distance fraction. okAction keeps a typed value only when it
        // is positive.
        vanDerWaalsFractionTextField.setText(String.valueOf(settings.getVanDerWaalsFraction()));
        vanDerWaalsFractionPanel.add(vanDerWaalsFractionTextField);

        vanDerWaalsFractionPanel.add(new JLabel(com.welvitix.ResourceManager.getString("SOLVATE_MOLECULE_VDW_RADIUS")));
        solventPanel.add(vanDerWaalsFractionPanel, constraints);

        // A source switch updates settings and the enabled rows, recomputes the box and preview,
        // and refreshes OK, whose rule differs between the two sources.
        usePredefinedBoxButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                generateBoxButton.setSelected(!usePredefinedBoxButton.isSelected());
                updateSolventPanel();
                calculateBox();
                updateDisplay();
                updateOkButton();
            }
        });
        generateBoxButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                usePredefinedBoxButton.setSelected(!generateBoxButton.isSelected());
                updateSolventPanel();
                calculateBox();
                updateDisplay();
                updateOkButton();
            }
        });

        JPanel editSolventsPanel = new JPanel();
        JButton editSolventsButton = new JButton(ResourceManager.getString("SOLVATE_MOLECULE_EDIT_SOLVENTS"));
        // Opens the modal solvent editor on the manager's solvent map, saves the result, then
        // refills both combo boxes from the updated names.
        editSolventsButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                SortedMap<String, Double> solvents = solventsManager.getSolvents();
                EditSolventsDialog dialog = new EditSolventsDialog(SolvateMoleculeDialog.this, solvents);
                dialog.setLocationRelativeTo(SolvateMoleculeDialog.this);
                dialog.setVisible(true);
                solventsManager.saveSolvents();
                String[] solventNames = solventsManager.getSolventNames();

                // Listeners are detached while the model is emptied and refilled. The passing null
                // and first-item selections therefore never reach the density field or the OK
                // button.
                solvent1ComboBox.removeActionListener(solvent1Listener);
                DefaultComboBoxModel<String> comboBoxModel = (DefaultComboBoxModel<String>) solvent1ComboBox.getModel();
                comboBoxModel.removeAllElements();
                for (String solvent : solventNames)
                {
                    comboBoxModel.addElement(solvent);
                }
                
                String currentSolvent = dialog.getCurrentSolvent();                
                // Reattached before the restore, so selecting the editor's current solvent updates
                // the density as a user pick would. If that name is null or no longer present, the
                // first list entry stays selected and no listener runs.
                solvent1ComboBox.addActionListener(solvent1Listener);
                if (currentSolvent != null && solvents.containsKey(currentSolvent))
                {
                    solvent1ComboBox.setSelectedItem(currentSolvent);
                }
                
                solvent2ComboBox.removeActionListener(solvent2Listener);
                comboBoxModel = (DefaultComboBoxModel<String>) solvent2ComboBox.getModel();
                comboBoxModel.removeAllElements();
                for (String solvent : solventNames)
                {
                    comboBoxModel.addElement(solvent);
                }
                solvent2ComboBox.addActionListener(solvent2Listener);
                if (currentSolvent != null && solvents.containsKey(currentSolvent))
                {
                    solvent2ComboBox.setSelectedItem(currentSolvent);
                }
                
                // The mixture density is recomputed only while the second row is shown.
                if (solvent2ComboBox.isVisible())
                {
                    calculateDensity();
                }
            }
        });
        editSolventsPanel.add(editSolventsButton);

        constraints.insets = regularInsets;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        solventPanel.add(editSolventsPanel, constraints);

        updateSolventPanel();

        return solventPanel;
    }

    /**
     * Stores the chosen source in settings, then enables one side and disables the other: the
     * predefined-box rows, or the solvent, density and minimum-distance rows. Only each panel's
     * direct children are toggled.
     */
    private void updateSolventPanel()
    {        
        boolean generateSolventBox = generateBoxButton.isSelected();
        settings.setGenerateSolventBox(generateSolventBox);
        
        for (Component comp: usePredefinedBoxPanel.getComponents())
        {
            comp.setEnabled(!generateSolventBox);
        }

        for (Component comp: solventType.getComponents())
        {
            comp.setEnabled(generateSolventBox);
        }
                
        for (Component comp: solventDensity.getComponents())
        {
            comp.setEnabled(generateSolventBox);
        }

        for (Component comp: vanDerWaalsFractionPanel.getComponents())
        {
            comp.setEnabled(generateSolventBox);
        }

    }
    
    /**
     * Lists the .csf files in the folder with the extension removed; for example,
     * water_ORGANIC.csf gives water_ORGANIC. Subfolders and other files are skipped, a missing
     * folder gives an empty array, and the order is whatever File.listFiles returns.
     */
    private String[] getSolventBoxes(String solventBoxesFolderPath)
    {
        ArrayList<String> solventBoxesFilenames = new ArrayList<String>();        
        File solventBoxesFolder = new File(solventBoxesFolderPath);
        if (solventBoxesFolder.exists() && solventBoxesFolder.isDirectory())
        {            
            for (File file: solventBoxesFolder.listFiles())
            {
                if (file.isFile() && file.getName().endsWith(".csf"))
                {
                    String fileName = file.getName();
                    // lastIndexOf keeps inner dots in the name: a.b.csf gives a.b.
                    int dotPos = fileName.lastIndexOf(".");
                    String solventBoxName = fileName.substring(0, dotPos);
                    solventBoxesFilenames.add(solventBoxName);
                }
            }
        }
        
        return solventBoxesFilenames.toArray(new String[solventBoxesFilenames.size()]);
    }

    /**
     * The fractions and the ratio choice only matter for a mixture, so they hide together with the
     * second solvent. The + button is not part of this set; callers manage its enabled state.
     */
    private void showSecondSolvent(boolean visible)
    {
        solvent2ComboBox.setVisible(visible);
        xButton.setVisible(visible);
        fraction1Spinner.setVisible(visible);
        fraction2Spinner.setVisible(visible);
        ratioPanel.setVisible(visible);
    }

    /**
     * Offers two exclusive shapes: a box with one solvent thickness and an optional cubic flag, or
     * a droplet with liquid and frozen layer thicknesses. Each thickness spinner starts from
     * settings and gets the same three listeners: flip negative values, warn at 100 or more, and
     * rebuild the preview.
     */
    private JPanel createShapePanel()
    {
        String angstroemSign = com.welvitix.ResourceManager.getResource("ANGSTROM_LABEL");
        shapePanel = new JPanel(new GridBagLayout());
        shapePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(ResourceManager.getString("SOLVATE_MOLECULE_SHAPE")), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        shapePanel.setName("shapePanel");
        
        GridBagConstraints constraints = new GridBagConstraints();
        Insets regularInsets = new Insets(5, 5, 5, 5);
        Insets leftInsets = new Insets(5, 25, 5, 5);

        boxShapeButton = new JRadioButton(ResourceManager.getString("SOLVATE_MOLECULE_BOX"));
        dropletShapeButton = new JRadioButton(ResourceManager.getString("SOLVATE_MOLECULE_DROPLET"));
        
        boxShapeButton.setSelected(true);
        dropletShapeButton.setSelected(false);

        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.insets = regularInsets;
        constraints.anchor = GridBagConstraints.LINE_START;
        shapePanel.add(boxShapeButton, constraints);

        // No maximum is set on this model, so large values are accepted and only trigger
        // BigValueChangeListener's warning.
        SpinnerNumberModel boxSizemodel = new SpinnerNumberModel();
        boxSizemodel.setMinimum(0.0);
        boxSizemodel.setValue(settings.getLayerThickness());
        boxSizeSpinner = new JSpinner(boxSizemodel);
        boxSizeSpinner.setEditor(new JSpinner.NumberEditor(boxSizeSpinner, "###0.0#"));
        JFormattedTextField ftf = getTextField(boxSizeSpinner);
        if (ftf != null)
        {
            ftf.setColumns(5);
        }
        boxSizeSpinner.addChangeListener(new NegativeValueChangeListener());
        boxSizeSpinner.addChangeListener(new BigValueChangeListener());
        boxSizeSpinner.addChangeListener(new BoxChangeListener());

        constraints.gridy = 1;
        constraints.gridx = 0;
        constraints.insets = leftInsets;
        thicknessLabel1 = new JLabel(ResourceManager.getString("SOLVATE_MOLECULE_SOLVENT_THICKNESS"));
        shapePanel.add(thicknessLabel1, constraints);

        constraints.gridx = 1;
        constraints.insets = regularInsets;
        constraints.anchor = GridBagConstraints.LINE_END;
        shapePanel.add(boxSizeSpinner, constraints);

        constraints.gridx = 2;
        angstroemLabel1 = new JLabel(angstroemSign);
        shapePanel.add(angstroemLabel1, constraints);

        // Invisible filler with weightx 0.99 absorbs extra width, keeping the label, spinner and
        // angstrom sign at the left.
        shapePanel.add(new JLabel(), new GridBagConstraints(3, 1, 1, 1, 0.99, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        cubicCheckBox = new JCheckBox(ResourceManager.getString("SOLVATE_MOLECULE_CUBIC_BOX"));
        cubicCheckBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Only stores the flag and rebuilds the preview; calculateBox is not rerun for
                // this change.
                settings.setCubicBox(cubicCheckBox.isSelected());
                updateDisplay();
            }
        });
        constraints.gridy = 2;
        constraints.gridx = 0;
        constraints.insets = leftInsets;
        constraints.anchor = GridBagConstraints.LINE_START;
        shapePanel.add(cubicCheckBox, constraints);

        constraints.gridy = 3;
        constraints.gridx = 0;
        constraints.insets = regularInsets;
        shapePanel.add(dropletShapeButton, constraints);

        SpinnerNumberModel liquidSolventThicknessModel = new SpinnerNumberModel();
        liquidSolventThicknessModel.setMinimum(0.0);
        liquidSolventThicknessModel.setValue(settings.getLiquidLayerThickness());
        liquidSolventThicknessSpinner = new JSpinner(liquidSolventThicknessModel);
        liquidSolventThicknessSpinner.setEditor(new JSpinner.NumberEditor(liquidSolventThicknessSpinner, "###0.0#"));
        JFormattedTextField ftf1 = getTextField(liquidSolventThicknessSpinner);
        if (ftf1 != null)
        {
            ftf1.setColumns(5);
        }
        liquidSolventThicknessSpinner.addChangeListener(new NegativeValueChangeListener());
        liquidSolventThicknessSpinner.addChangeListener(new BigValueChangeListener());
        liquidSolventThicknessSpinner.addChangeListener(new BoxChangeListener());

        constraints.gridy = 4;
        constraints.gridx = 0;
        constraints.insets = leftInsets;
        thicknessLabel2 = new JLabel(ResourceManager.getString("SOLVATE_MOLECULE_LIQ_SOLVENT_THICKNESS"));
        shapePanel.add(thicknessLabel2, constraints);

        constraints.gridx = 1;
        constraints.insets = regularInsets;
        constraints.anchor = GridBagConstraints.LINE_END;
        shapePanel.add(liquidSolventThicknessSpinner, constraints);

        constraints.gridx = 2;
        angstroemLabel2 = new JLabel(angstroemSign);
        shapePanel.add(angstroemLabel2, constraints);

        shapePanel.add(new JLabel(), new GridBagConstraints(3, 4, 1, 1, 0.99, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        SpinnerNumberModel frozenSolventThicknessModel = new SpinnerNumberModel();
        frozenSolventThicknessModel.setMinimum(0.0);
        frozenSolventThicknessModel.setValue(settings.getFrozenLayerThickness());
        frozenSolventThicknessSpinner = new JSpinner(frozenSolventThicknessModel);
        frozenSolventThicknessSpinner.setEditor(new JSpinner.NumberEditor(frozenSolventThicknessSpinner, "###0.0#"));
        JFormattedTextField ftf2 = getTextField(frozenSolventThicknessSpinner);
        if (ftf2 != null)
        {
            ftf2.setColumns(5);
        }
        frozenSolventThicknessSpinner.addChangeListener(new NegativeValueChangeListener());
        frozenSolventThicknessSpinner.addChangeListener(new BigValueChangeListener());
        frozenSolventThicknessSpinner.addChangeListener(new BoxChangeListener());

        constraints.gridy = 5;
        constraints.gridx = 0;
        constraints.insets = leftInsets;
        constraints.anchor = GridBagConstraints.LINE_START;
        thicknessLabel3 = new JLabel(ResourceManager.getString("SOLVATE_MOLECULE_FROZEN_SOLVENT_THICKNESS"));
        shapePanel.add(thicknessLabel3, constraints);

        constraints.gridx = 1;
        constraints.insets = regularInsets;
        constraints.anchor = GridBagConstraints.LINE_END;
        shapePanel.add(frozenSolventThicknessSpinner, constraints);

        constraints.gridx = 2;
        angstroemLabel3 = new JLabel(angstroemSign);
        shapePanel.add(angstroemLabel3, constraints);
        shapePanel.add(new JLabel(), new GridBagConstraints(3, 5, 1, 1, 0.99, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));


        // A shape switch updates settings and the enabled controls, then recomputes the box and
        // rebuilds the preview for the new shape.
        boxShapeButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                dropletShapeButton.setSelected(!boxShapeButton.isSelected());
                updateShapePanel();
                calculateBox();
                updateDisplay();
            }
        });

        dropletShapeButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                boxShapeButton.setSelected(!dropletShapeButton.isSelected());
                updateShapePanel();
                calculateBox();
                updateDisplay();
            }
        });

        updateShapePanel();

        return shapePanel;
    }
    
    /**
     * Stores the shape in settings and enables only the matching controls: the thickness spinner
     * and cubic checkbox for a box, or the liquid and frozen spinners for a droplet.
     */
    private void updateShapePanel()
    {
        boolean isDropletShape = dropletShapeButton.isSelected();
        settings.setDropletShape(isDropletShape);

        thicknessLabel1.setEnabled(!isDropletShape);
        boxSizeSpinner.setEnabled(!isDropletShape);
        angstroemLabel1.setEnabled(!isDropletShape);
        cubicCheckBox.setEnabled(!isDropletShape);

        thicknessLabel2.setEnabled(isDropletShape);
        liquidSolventThicknessSpinner.setEnabled(isDropletShape);
        angstroemLabel2.setEnabled(isDropletShape);

        thicknessLabel3.setEnabled(isDropletShape);
        frozenSolventThicknessSpinner.setEnabled(isDropletShape);
        angstroemLabel3.setEnabled(isDropletShape);
    }

    /**
     * OK needs a predefined box name, or else a first solvent plus a second one whenever the
     * second row is shown.
     */
    private void updateOkButton()
    {
        if (usePredefinedBoxButton.isSelected())
        {
            okButton.setEnabled(predefinedBoxComboBox.getSelectedItem() != null);
        }
        else
        {
            okButton.setEnabled(solvent1ComboBox.getSelectedItem() != null && (!solvent2ComboBox.isVisible() || solvent2ComboBox.getSelectedItem() != null));
        }
    }
    
    /**
     * Passes the atom table, the selected atoms and their centre to settings, which compute the
     * box; callers ignore the returned flag. The selection is the solute input, so the constructor
     * selects every atom first and updateDisplay reselects them all at its end.
     */
    private boolean calculateBox()
    {
        return settings.calculateBox(
                    chemicalSample.getAtomsTable(),
                    chemicalSample.getSelectedAtoms().toArray(),
                    chemicalSample.getCenterOfSelectedAtoms());        

    }

    private void calculateDensity()
    {
        // Spinner values are parsed through their string form with Util.parseDouble.
        double fraction1 = Util.parseDouble(fraction1Spinner.getValue().toString());
        double fraction2 = Util.parseDouble(fraction2Spinner.getValue().toString());
        double den1 = solventsManager.getDefaultDensity((String) solvent1ComboBox.getSelectedItem());
        double den2 = solventsManager.getDefaultDensity((String) solvent2ComboBox.getSelectedItem());
        double density = 1.0;
        if (volumeRatio.isSelected())
        {
            // Volume-based mixing: rho = (V1*rho1 + V2*rho2) / (V1 + V2).
            // Example: den1 1.0, den2 0.8, fractions 0.5/0.5 give (0.5 + 0.4) / 1.0 =
            // 0.9.
            density = (den1 * fraction1 + den2 * fraction2) / (fraction1 + fraction2);
        }
        else // mass ratio
        {
            // Mass-based mixing: rho = (m1 + m2) / (m1/rho1 + m2/rho2), multiplied through by
            // rho1*rho2. With the same inputs: 1.0 * 0.8 * 1.0 / (0.5 + 0.4) = 0.8889, which is
            // lower than the volume result.
            density = den1 * den2 * (fraction1 + fraction2) / (den1 * fraction2 + den2 * fraction1);
        }
        // Rounded to four decimals, e.g. 0.8889. okAction later parses this rounded text as the
        // final density.
        densityTextField.setText(String.format("%.4f", density));

        // These fractions, the ratio mode and both solvent densities reach settings only here.
        settings.setFraction1(fraction1);
        settings.setFraction2(fraction2);
        settings.setVolumeRatio(volumeRatio.isSelected());
        settings.setSelectedSolventDensities(new double[] {den1, den2});
    }

    /**
     * Returns the formatted text field of a default spinner editor so callers can set its width.
     * Any other editor type gives null after a message on stderr, and callers then skip the
     * resize.
     */
    private JFormattedTextField getTextField(JSpinner spinner)
    {
        JComponent editor = spinner.getEditor();
        if (editor instanceof JSpinner.DefaultEditor)
        {
            return ((JSpinner.DefaultEditor) editor).getTextField();
        }
        else
        {
            System.err.println("Unexpected editor type: " + spinner.getEditor().getClass() + " isn't a descendant of DefaultEditor");
            return null;
        }
    }

    /**
     * Creates the GL preview for the sample, registers the preview as its own canvas listener and
     * places the canvas in the host panel.
     */
    private void createDisplay(ChemicalSample cs)
    {
        GLCapabilities glCapabilities = GLDisplay.getGLCapabilities();
        // Local subclass that ties mouse handling in the preview back to this dialog's box and
        // rotate state.
        class PreviewDisplay extends ChemicalSamplePreviewDisplay
        {
            public PreviewDisplay(MouseEventHandler mouseCommMed, KeyEventHandler keyCommMed, ChemicalSample initialChemicalSample, GLCapabilities glCapabilities)
            {
                super(mouseCommMed, initialChemicalSample, glCapabilities);
            }

            @Override
            public void mouseReleased(MouseEvent mouseEvent)
            {
                super.mouseReleased(mouseEvent);
                // After a drag in rotate mode the atoms have moved, so the box is recomputed and
                // the preview rebuilt around their new positions.
                if (SolvateMoleculeDialog.this.rotateMode.isSelected())
                {
                    SolvateMoleculeDialog.this.calculateBox();
                    SolvateMoleculeDialog.this.updateDisplay();
                }
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent mouseEvent)
            {
                super.mouseWheelMoved(mouseEvent);
                // Re-applies the move-selected flag from the checkbox after the base class has
                // handled the wheel.
                SolvateMoleculeDialog.this.display.setMoveSelected(SolvateMoleculeDialog.this.rotateMode.isSelected());
            }
        }
        // No mouse or key handler is passed to the preview.
        display = new PreviewDisplay(null, null, cs, glCapabilities);
        display.getGLCanvas().addGLEventListener(display);
        displayHostPanel.add(display.getGLCanvas(), BorderLayout.CENTER);
        // Selects every atom again after the preview is set up.
        cs.selectAll();
    }

    /**
     * Creates the preview on first use. For non-periodic samples it copies the thickness spinners
     * into settings and lets settings derive the box size. It then removes any MDBox and, for the
     * box shape, installs a new box and centres the atoms in it; a droplet is left with no box.
     * Finally every atom is reselected and the view is fitted.
     */
    private void updateDisplay()
    {
        if (display == null)
        {
            createDisplay(chemicalSample);
            display.setChemicalSample(chemicalSample, true);
        }

        if (!isAlreadyPeriodic)
        {
            if (settings.isDropletShape())
            {
                settings.setLiquidLayerThickness(Util.parseDouble(liquidSolventThicknessSpinner.getValue().toString()));
                settings.setFrozenLayerThickness(Util.parseDouble(frozenSolventThicknessSpinner.getValue().toString()));
                // Droplet thickness is the sum of both layers; e.g. liquid 5.0 and frozen 3.0 give
                // 8.0.
                settings.setLayerThickness(settings.getLiquidLayerThickness() + settings.getFrozenLayerThickness());
            }
            else
            {
                settings.setLayerThickness(Util.parseDouble(boxSizeSpinner.getValue().toString()));
            }
            settings.updateBoxSize();

            // Cleared on every call, so switching to the droplet shape removes a box built
            // earlier.
            chemicalSample.getMDBoxPart().deleteAll();
            if (!settings.isDropletShape())
            {
                // Origin at zero and all angles at 90 degrees give an orthogonal box with the
                // computed edge lengths.
                double[] origin = new double[3];
                double[] boxSize = settings.getBoxSize();
                
                MDBox box = new MDBox(origin, false,
                                       boxSize[0], boxSize[1], boxSize[2],
                                       90.0, 90.0, 90.0);
                chemicalSample.getMDBoxPart().setBox(box);
                
                // The shift is computed from the current centre of mass on every call, so repeated
                // rebuilds keep the atoms centred rather than adding up offsets.
                shiftContentToCenter(box);
            }
        }
        // Reselects every atom, so later calls to calculateBox see the whole solute again.
        chemicalSample.selectAll();
        display.fitInWindow(ViewSettings.ResetViewStyle.FIT, true);        
    }

    /**
     * Moves every atom by the Cartesian center of the box less the atoms' center of mass, so the
     * atoms' center of mass lands on the box center.
     */
    private void shiftContentToCenter(MDBox box)
    {
        Atoms atomTable = chemicalSample.getAtomsTable();
        //Convert fractional box center coordinates to cartesian coordinates
        double[] boxCenter = new double[] {0.5, 0.5, 0.5};
        box.toCartesian(boxCenter);
        double[] atomsCenter = atomTable.getCenterOfMass();
        double[] shift = new double[3];
        // Example: a box centre of (10, 10, 10) and a centre of mass of (2, 3, 4) give a shift of
        // (8, 7, 6), which is added to each atom.
        Cmu.vSub(boxCenter, atomsCenter, shift);
        for(int i = 0; i < atomTable.size(); i++)
        {
            atomTable.moveAtom(atomTable.getPartRef(i), shift[0], shift[1], shift[2]);
        }
    }

    public boolean isSampleReloaded()
    {
        return sampleReloaded;
    }

    public void setSampleReloaded(boolean reloaded)
    {
        this.sampleReloaded = reloaded;
    }

    public boolean wasCancelled()
    {
        return isCancelled;
    }

    /**
     * Enables or disables every control panel recursively, plus the host panel and the preview.
     * shapePanel is null for periodic samples, so it is skipped then. Disabling also unticks
     * rotate mode.
     */
    public void setAllEnabled(boolean enabled)
    {
        setComponentEnabled(enabled, solventPanel);
        if (shapePanel != null)
        {
            setComponentEnabled(enabled, shapePanel);
        }
        setComponentEnabled(enabled, modePanel);
        setComponentEnabled(enabled, controlPanel);
        if (!enabled)
        {
            rotateMode.setSelected(false);
        }
        displayHostPanel.setEnabled(enabled);
        display.setEnabled(enabled);
    }

    /**
     * Depth-first walk: sets the component, then every descendant, so nested panels such as
     * ratioPanel and their buttons are reached too.
     */
    private void setComponentEnabled(boolean enabled, Component component)
    {
        component.setEnabled(enabled);
        if(component instanceof Container)
        {
            Component[] components = ((Container)component).getComponents();
            if(components != null && components.length > 0)
            {
                for(Component heldComponent : components)
                {
                    setComponentEnabled(enabled, heldComponent);
                }
            }
        }
    }

    /**
     * Refreshes the preview first so the thickness and box settings match the spinners. It then
     * copies the chosen source's fields into settings and runs a new Solvator with this dialog,
     * the sample and the window.
     */
    private void okAction()
    {
        updateDisplay();

        if (generateBoxButton.isSelected())
        {
            ArrayList<String> names = new ArrayList<String>();
            names.add((String) solvent1ComboBox.getSelectedItem());
            if (solvent2ComboBox.isVisible())
            {
                names.add((String) solvent2ComboBox.getSelectedItem());
            }
            // Holds one name, or two when the mixture row is shown. The order matches the den1,
            // den2 pair stored by calculateDensity.
            settings.setSelectedSolventNames(names.toArray(new String[names.size()]));
            settings.setDensity(Util.parseDouble(densityTextField.getText()));

            double fraction = Util.parseDouble(vanDerWaalsFractionTextField.getText());
            // Zero or negative entries leave the earlier fraction in settings.
            if (0.0 < fraction)
            {
                settings.setVanDerWaalsFraction(fraction);
            }
        }
        else
        {
            settings.setSolventBoxName((String) predefinedBoxComboBox.getSelectedItem());
            double deletionRange = Util.parseDouble(deletionRangeTextField.getText());
            // Zero or negative entries leave the earlier deletion range in settings.
            if (0.0 < deletionRange)
            {
                settings.setDeletionRange(deletionRange);
            }
        }
        
        solvator = new Solvator(this, chemicalSample, chemicalSampleWindow);
        solvator.doSolvation(settings);
    }

    /**
     * Keeps the two fractions summing to 1: a new value v in one spinner sets the other to 1 - v,
     * e.g. 0.7 gives 0.3, and the density is recomputed. The partner's own listener then sets this
     * spinner back. A number model fires only when its value actually changes, so the exchange
     * stops once the values settle.
     */
    public class FractionChangeListener implements ChangeListener
    {
        private JSpinner other;

        public FractionChangeListener(JSpinner other)
        {
            this.other = other;
        }

        @Override
        public void stateChanged(ChangeEvent e)
        {
            if (e.getSource() instanceof JSpinner)
            {
                JSpinner source = (JSpinner) e.getSource();
                Object oval = source.getValue();
                // Values that are not Double are ignored.
                if (oval instanceof Double)
                {
                    double val = (Double) oval;
                    other.setValue(1.0 - val);
                    calculateDensity();
                }
            }
        }

    }

    /**
     * Shows a warning, without changing the value, when a thickness reaches 100.0 or more; e.g.
     * 100.0 warns and 99.9 does not. The warning appears again on each further change while the
     * value stays that high.
     */
    public class BigValueChangeListener implements ChangeListener
    {
        @Override
        public void stateChanged(ChangeEvent e)
        {   
            if (e.getSource() instanceof JSpinner)
            {
                JSpinner source = (JSpinner) e.getSource();
                Object oval = source.getValue();                
                if (oval instanceof Double)
                {
                    if (((Double) oval) >= 100.0)
                    {
                        JOptionPane.showMessageDialog(
                                SolvateMoleculeDialog.this,
                                com.welvitix.ResourceManager.getResource("SOLVATE_MOLECULE_BIG_BOX_WARNING"),
                                ResourceManager.getString("SOLVATE_MOLECULE_WARNING"),
                                JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
        }
    }

    /**
     * Replaces a negative value with its absolute value, e.g. -5.0 becomes 5.0. That setValue
     * fires one more change event, which then passes this check.
     */
    public class NegativeValueChangeListener implements ChangeListener
    {
        @Override
        public void stateChanged(ChangeEvent e)
        {
            if (e.getSource() instanceof JSpinner)
            {
                JSpinner source = (JSpinner) e.getSource();
                Object oval = source.getValue();
                if (oval instanceof Double)
                {
                    if (((Double) oval).doubleValue() < 0)
                    {
                        source.setValue(Math.abs(((Double) oval).doubleValue()));                        
                    }
                }
            }
        }
    }
    
    /**
     * Rebuilds the preview on any thickness spinner change. calculateBox is not rerun; the new
     * thickness reaches the box through updateDisplay and settings.updateBoxSize.
     */
    public class BoxChangeListener implements ChangeListener
    {
        @Override
        public void stateChanged(ChangeEvent e)
        {
            if (e.getSource() instanceof JSpinner)
            {
                updateDisplay();
            }
        }
    }
}
