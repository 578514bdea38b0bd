/*
 * Builds the Swing control panel that lets the user pick up to four graphable dependents, shows
 * each one's value at the current frame, and drives frame stepping and animation for a MapVarView.
 * The constructor fills the four combo models from the view's MapProcessor and binds the x-axis
 * spinner to a Map3DPropertySpinnerModel, whose changes call view.frameChanged(). Combo and
 * checkbox events pass through actionPerformed, which checks that no dependent is picked twice,
 * refreshes the value label and then hands getSelection() to the view as either an axis update or
 * a chart update. The animation buttons and the speed slider call the view's animation methods,
 * and setFrameTime turns the slider position into a per-frame time.
 */
package com.welvitix.workspace.chart2d;

import com.welvitix.PrintfFormat;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.images.IconUtil;
import com.welvitix.jfreeproxy.MapVarViewBase;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.dialog.Map3DPropertySpinnerModel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * JPanel with dependent variable 1,2,3,4 selectors + x axis spinner
 */
public class MapVarControlPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1856444165728457496L;

	private static Logger m_log = LogManager.getLogger(MapVarControlPanel.class);
    /**
     * Assigned in the constructor only after the combo models are set, so while those initial
     * selection events fire this is still null.
     */
    private MapVarView view;
    /**
     * Model of the frame spinner, taken from the map processor at index 0; any change to it
     * notifies the view that the frame changed.
     */
    private Map3DPropertySpinnerModel xAxisModel;
    private JSlider movieTimeSlider;
    private JPanel timePanel;
    private JPanel xPanel;
    private JPanel speedPanel;
    private JPanel animatePanel;

    /**
     * printf general format: field width 10 with 3 significant digits, followed by the unit text
     * in the value labels.
     */
    private static final PrintfFormat FORMATTER = new PrintfFormat("%10.3g");
    /**
     * Sentinel for "no dependent" in combos 2 to 4. It is always compared by identity, so its own
     * contents never matter.
     */
    private static final Dependent NONE = new Dependent();
    /**
     * Placeholder label text used when a combo shows NONE, the view has no value, or the frame is
     * the initial configuration frame.
     */
    private static final String NO_VALUE = "--------";

    /**
     * select+display
     * @param view the view whose dependents are selected and displayed
     */
    public MapVarControlPanel(MapVarView view) {
        super();
        initGUI();
        MapProcessor mapProcessor = view.getDocument().getMapProcessor();

        //create browse datas with extra none option
        Dependent[] vars = new Dependent[mapProcessor.graphableDependentCount()];
        for (int i = 0; i < mapProcessor.graphableDependentCount(); i++) {
            vars[i] = new Dependent(mapProcessor.getGraphableDependent(i));
        }
        // NONE is prepended at index 0, so in combos 2 to 4 a selected index greater than 0 means
        // a real dependent.
        Dependent[] varsWithNone = new Dependent[vars.length + 1];
        varsWithNone[0] = NONE;
        System.arraycopy(vars, 0, varsWithNone, 1, vars.length);

        // Combo 1 gets no NONE entry, so it always holds a dependent whenever the processor offers
        // one.
        var1ComboBoxModel = new DefaultComboBoxModel<Dependent>(vars);
        var1ComboBox.setModel(var1ComboBoxModel);
        var1ComboBox.setSelectedIndex(0);

        var2ComboBoxModel = new DefaultComboBoxModel<Dependent>(varsWithNone);
        var2ComboBox.setModel(var2ComboBoxModel);
        var2ComboBox.setSelectedIndex(0);

        var3ComboBoxModel = new DefaultComboBoxModel<Dependent>(varsWithNone);
        var3ComboBox.setModel(var3ComboBoxModel);
        var3ComboBox.setSelectedIndex(0);

        var4ComboBoxModel = new DefaultComboBoxModel<Dependent>(varsWithNone);
        var4ComboBox.setModel(var4ComboBoxModel);
        var4ComboBox.setSelectedIndex(0);

        // Because the selection events fired above ran while view was null, they only updated
        // labels and validation state and never reached the chart.
        this.view = view;
        // Spinner changes, including arrow-key moves from move(), reach the view through this
        // listener as frameChanged().
        xAxisModel = new Map3DPropertySpinnerModel(mapProcessor, 0);
        xAxisModel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                MapVarControlPanel.this.view.frameChanged();
            }
        });
        // Replaces the list model installed by getXPanel, so the spinner steps through the
        // processor's frames.
        xAxisSpinner.setModel(xAxisModel);
        // Hides rows 3 and 4 now that combos 2 to 4 start on NONE.
        updateVisibility();
    }

    /**
     * Lays the panel out as a grid. Row 0 holds the time panel across four columns, and rows 1 to
     * 4 each hold a combo in column 0, a "Show Axis" checkbox in column 1 and a value label in
     * column 2. Combos and checkboxes use this panel as their ActionListener.
     */
    private void initGUI() {
        {
            GridBagLayout thisLayout = new GridBagLayout();
            setLayout(thisLayout);
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            {
				axis4CheckBox = new JCheckBox();
				add(axis4CheckBox,
                        new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
                                0, 3, 0, 3), 0, 0));
                axis4CheckBox.setText("Show Axis");
                axis4CheckBox.addActionListener(this);
				DefaultComboBoxModel<Dependent> var4ComboBoxModel = new DefaultComboBoxModel<Dependent>(
					new Dependent[0]);
				var4ComboBox = new JComboBox<Dependent>();
                var4ComboBox.addActionListener(this);
                var4ComboBox.setModel(var4ComboBoxModel);
            }
            {
				axis3CheckBox = new JCheckBox();
				add(axis3CheckBox,
                        new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
                                0, 3, 0, 3), 0, 0));
                axis3CheckBox.setText("Show Axis");
                axis3CheckBox.addActionListener(this);
				DefaultComboBoxModel<Dependent> var3ComboBoxModel = new DefaultComboBoxModel<Dependent>(
					new Dependent[0]);
				var3ComboBox = new JComboBox<Dependent>();
                var3ComboBox.addActionListener(this);
                var3ComboBox.setModel(var3ComboBoxModel);
            }
            {
				//checkBox
				axis2CheckBox = new JCheckBox();
				add(axis2CheckBox,
                        new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
                                0, 3, 0, 3), 0, 0));
                axis2CheckBox.setText("Show Axis");
                axis2CheckBox.addActionListener(this);
				DefaultComboBoxModel<Dependent> var2ComboBoxModel = new DefaultComboBoxModel<Dependent>(
					new Dependent[0]);
				var2ComboBox = new JComboBox<Dependent>();
                var2ComboBox.addActionListener(this);
                var2ComboBox.setModel(var2ComboBoxModel);
            }
            {
				//checkBox
				axis1CheckBox = new JCheckBox();
				add(axis1CheckBox,
                        new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
                                0, 3, 0, 3), 0, 0));
                axis1CheckBox.setText("Show Axis");
                axis1CheckBox.addActionListener(this);
				DefaultComboBoxModel<Dependent> var1ComboBoxModel = new DefaultComboBoxModel<Dependent>(
					new Dependent[0]);
				var1ComboBox = new JComboBox<Dependent>();
                var1ComboBox.addActionListener(this);
                var1ComboBox.setModel(var1ComboBoxModel);
            }
            {
				var1Label = new JLabel();
				add(var1Label, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                var1Label.setText(NO_VALUE);
                // Label colours come from the view base's item colours 0 to 3, so each value label
                // matches its series colour in order.
                var1Label.setForeground(MapVarViewBase.getItemColor(0));
            }
            {
                var2Label = new JLabel();
                var2Label.setText(NO_VALUE);
                var2Label.setForeground(MapVarViewBase.getItemColor(1));
            }
            {
                var3Label = new JLabel();
                var3Label.setText(NO_VALUE);
                var3Label.setForeground(MapVarViewBase.getItemColor(2));
            }
            {
				var4Label = new JLabel();
				var4Label.setText(NO_VALUE);
				var4Label.setForeground(MapVarViewBase.getItemColor(3));
				add(var4Label, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				add(var3Label, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				add(var2Label, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				add(var4ComboBox, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				add(var3ComboBox, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				add(var2ComboBox, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				add(var1ComboBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			}
			add(getTimePanel(), new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));
            // Column 3 has weight 1.0 and holds no row component of its own, so it takes the spare
            // width and keeps columns 0 to 2 packed to the left.
            thisLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1};
            thisLayout.rowHeights = new int[] {7, 7, 7, 7, 7};
            thisLayout.columnWeights = new double[] {0.01, 0.01, 0.01, 1.0};
            thisLayout.columnWidths = new int[] {7, 7, 7, 7};
        }
    }

    /**
     * Returns dependents in combo order 1 to 4, each mapped to its axis-checkbox state. Combo 1 is
     * always included, while combos 2 to 4 count only when their index is above 0, meaning not
     * NONE. The LinkedHashMap keeps that order for the view. For example, with var1=A, var2=NONE
     * and var3=B, the result is {A:axis1, B:axis3}.
     */
    public Map<Dependent, Boolean> getSelection() {
        Map<Dependent, Boolean> selection = new LinkedHashMap<Dependent, Boolean>();
        selection.put((Dependent) var1ComboBox.getSelectedItem(), axis1CheckBox.isSelected());
        if (var2ComboBox.getSelectedIndex() > 0) {
            selection.put((Dependent) var2ComboBox.getSelectedItem(), axis2CheckBox.isSelected());
        }
        if (var3ComboBox.getSelectedIndex() > 0) {
            selection.put((Dependent) var3ComboBox.getSelectedItem(), axis3CheckBox.isSelected());
        }
        if (var4ComboBox.getSelectedIndex() > 0) {
            selection.put((Dependent) var4ComboBox.getSelectedItem(), axis4CheckBox.isSelected());
        }
        return selection;
    }

    private JLabel var1Label;
	private JLabel var2Label;
	private JLabel var3Label;
	private JLabel var4Label;
    private JCheckBox axis1CheckBox;
    private JCheckBox axis2CheckBox;
    private JCheckBox axis3CheckBox;
    private JCheckBox axis4CheckBox;
    private JComboBox<Dependent> var1ComboBox;
    private JComboBox<Dependent> var2ComboBox;
    private JComboBox<Dependent> var3ComboBox;
    private JComboBox<Dependent> var4ComboBox;
    private JSpinner xAxisSpinner;

    /**
     * A combo event is first validated, then its label is refreshed and row visibility updated.
     * After that, a checkbox event only redraws axes, while every other event, which here means a
     * combo, rebuilds the chart from the full selection. Any exception is logged and shown in an
     * error dialog rather than escaping the Swing event thread.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() instanceof JComboBox) {
                JComboBox<Dependent> source = (JComboBox<Dependent>) e.getSource();
                // A rejected duplicate has already reset the combo, which fires a fresh event, so
                // this event stops here without touching labels or the chart.
                if (!validateDependentSelection(source)) {
                    return;
                }
                String t = NO_VALUE;
                // The value is looked up only for a real dependent on a frame other than the
                // initial configuration frame. Otherwise, or when the view returns null, the label
                // shows NO_VALUE.
                if (source.getSelectedItem() != NONE && view != null && !view.isInitialConfigurationFrame()) {
                    Dependent d = (Dependent) source.getSelectedItem();
                    Double v = view.getValueAt(d);
                    if (v != null) {
                        t = FORMATTER.sprintf(v)
                                + view.helper.getDependentUnitFormated(d.toString());
                    }
                }
                if (source == var1ComboBox) {
                    var1Label.setText(t);
                }
                else if (source == var2ComboBox) {
                    var2Label.setText(t);
                }
                else if (source == var3ComboBox) {
                    var3Label.setText(t);
                }
                else if (source == var4ComboBox) {
                    var4Label.setText(t);
                }
                else {
                    assert false;
                }
                updateVisibility();
            }
            // A null view occurs only during construction, when the initial selections fire events
            // before the view is stored.
            if (view != null) {
                if (e.getSource() instanceof JCheckBox) {
                    view.updateAxes(getSelection());
                }
                else {
                    view.updateChart(getSelection(), false, false, false, false);
                }
            }
        }
        catch (Exception ex) {
        	// The error is printed, logged, and shown in a modal dialog with no parent component.
        	ex.printStackTrace();
            m_log.error(ex.toString());
            JOptionPane.showMessageDialog(null, ex.toString(), "WELVITIX",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Refreshes all four value labels for the current frame. Combo 1 is always refreshed, while
     * combos 2 to 4 only when a real dependent is picked.
     */
    public void updateLabels() {
        updateLabel(var1ComboBox, var1Label, true);
        updateLabel(var2ComboBox, var2Label,
                var2ComboBox.getSelectedIndex() > 0);
        updateLabel(var3ComboBox, var3Label,
                var3ComboBox.getSelectedIndex() > 0);
        updateLabel(var4ComboBox, var4Label,
                var4ComboBox.getSelectedIndex() > 0);
    }

    /**
     * When it is disabled or has no view, the label is left as it is rather than reset. A null
     * value from the view shows NO_VALUE. For example, a value of 0.012345 is formatted by
     * FORMATTER as three significant digits padded to width 10, then the unit text is appended.
     */
    private void updateLabel(JComboBox<Dependent> varCbox, JLabel varLabel, boolean enabled) {
        if (enabled && view != null) {
            Dependent var = (Dependent) varCbox.getSelectedItem();
            Double val = view.getValueAt(var);
            if (val != null) {
                String txt = FORMATTER.sprintf(val);
                varLabel.setText(txt
                        + view.helper.getDependentUnitFormated(var.toString()));
            }
            else {
                varLabel.setText(NO_VALUE);
            }
        }
    }

    /**
     * Enables or disables the four combos and four checkboxes together. The frame spinner is
     * included only when asked, so a caller can lock the selection while still leaving frame
     * stepping usable.
     */
    public void setItemsEnabled(boolean enabled, boolean includeXAxisSpinner) {
        if (includeXAxisSpinner) {
            xAxisSpinner.setEnabled(enabled);
        }
        var1ComboBox.setEnabled(enabled);
        var2ComboBox.setEnabled(enabled);
        var3ComboBox.setEnabled(enabled);
        var4ComboBox.setEnabled(enabled);
        axis1CheckBox.setEnabled(enabled);
        axis2CheckBox.setEnabled(enabled);
        axis3CheckBox.setEnabled(enabled);
        axis4CheckBox.setEnabled(enabled);
    }

    /**
     * Appends the same instance to all four models so that identity checks elsewhere, such as in
     * removeDependent, match across combos. With autoSelect, it is placed in the first combo, in
     * order 1 to 4, that currently shows NONE.
     */
    public void addDependent(Dependent dep, boolean autoSelect) {
        var1ComboBoxModel.addElement(dep);
        var2ComboBoxModel.addElement(dep);
        var3ComboBoxModel.addElement(dep);
        var4ComboBoxModel.addElement(dep);
        // Tracks whether a combo was actually changed. When none is, for example because
        // autoSelect is false or all four are filled, the chart is not redrawn.
        boolean selected = true;
        if (autoSelect && var1ComboBox.getSelectedItem()==NONE) {
            var1ComboBox.setSelectedItem(dep);
        }
        else if (autoSelect && var2ComboBox.getSelectedItem()==NONE) {
            var2ComboBox.setSelectedItem(dep);
        }
        else if (autoSelect && var3ComboBox.getSelectedItem()==NONE) {
            var3ComboBox.setSelectedItem(dep);
        }
        else if (autoSelect && var4ComboBox.getSelectedItem()==NONE) {
            var4ComboBox.setSelectedItem(dep);
        }
        else {
            selected = false;
        }
        // setSelectedItem has already fired actionPerformed, which validates the choice and
        // updates the label. This call redraws the chart from the resulting selection.
        if (selected) {
            view.updateChart(getSelection(), false, false, false, false);
        }
    }

    /**
     * Finds the dependent whose PartRef is the same instance as labelRef, searching combo 1's
     * model, which holds every dependent. If nothing matches, it returns without changing
     * anything.
     */
    public void removeDependent(PartRef labelRef) {
        // find dependent
        Dependent dep = null;
        for (int i = 0; i < var1ComboBoxModel.getSize(); i++) {
            Dependent checked = var1ComboBoxModel.getElementAt(i);
            // This uses reference comparison, not equals, so only the exact PartRef object held by
            // the dependent matches.
            if (checked.getPartRef()==labelRef) {
                dep = checked;
                break;
            }            
        }
        if (dep == null) {
            return;
        }
        // remove dependent from any selection.
        if (var1ComboBox.getSelectedItem() == dep) {
            // The combo is moved off the dependent before removal. For combos 2 to 4, index 0 is
            // NONE, and the resulting event drops the entry from the duplicate-tracking map.
            var1ComboBox.setSelectedIndex(0);
        }
        // removeElement matches with equals, so the same Dependent instance shared by all four
        // models is removed from each.
        var1ComboBoxModel.removeElement(dep);
        if (var2ComboBox.getSelectedItem() == dep) {
            var2ComboBox.setSelectedIndex(0);
        }
        var2ComboBoxModel.removeElement(dep);
        if (var3ComboBox.getSelectedItem() == dep) {
            var3ComboBox.setSelectedIndex(0);
        }
        var3ComboBoxModel.removeElement(dep);
        if (var4ComboBox.getSelectedItem() == dep) {
            var4ComboBox.setSelectedIndex(0);
        }
        var4ComboBoxModel.removeElement(dep);
        // update chart
        view.updateChart(getSelection(), false, false, false, false);
    }


    private DefaultComboBoxModel<Dependent> var1ComboBoxModel;
    private DefaultComboBoxModel<Dependent> var2ComboBoxModel;
    private DefaultComboBoxModel<Dependent> var3ComboBoxModel;
    private DefaultComboBoxModel<Dependent> var4ComboBoxModel;
    
    /**
     * Maps each combo to the dependent it currently holds. validateDependentSelection uses it to
     * stop the same dependent being shown in two combos.
     */
    private Map<JComboBox<Dependent>, Dependent> selected 
    	= new HashMap<JComboBox<Dependent>, Dependent>();

    /**
     * Returns false when the chosen dependent is already held by a different combo. In that case
     * the source is reset to its previous choice, or to NONE if it had none. Choosing NONE or null
     * releases the source's entry.
     */
    private boolean validateDependentSelection(JComboBox<Dependent> source) {
        Object dependent =source.getSelectedItem();
        if (dependent == NONE || dependent == null) {
            selected.remove(source);
        }
        else {
            Dependent d=(Dependent)dependent;
            // Re-selecting the combo's own current dependent passes, because the stored value for
            // this source is that same instance.
            if (selected.containsValue(d)) {
                if (selected.get(source)!=d) {
                    // The reset fires another action event. With the previous item, that event
                    // passes validation and refreshes the label. With NONE, it releases the entry.
                    source.setSelectedItem(selected.containsKey(source)?selected.get(source):NONE);
                    return false;
                }
            }
            else {
                selected.put(source, d);
            }
        }
        return true;
    }

    public Map3DPropertySpinnerModel getXAxisModel() {
        return xAxisModel;
    }

    /**
     * The right arrow steps the frame spinner forward and the left arrow steps it back. The
     * spinner model's change listener then notifies the view. Other keys are ignored.
     */
    public void move(KeyEvent e) {
        if (e.getKeyCode()==KeyEvent.VK_RIGHT) {
            xAxisSpinner.setValue(xAxisSpinner.getNextValue());
        }
        else if (e.getKeyCode()==KeyEvent.VK_LEFT) {
            xAxisSpinner.setValue(xAxisSpinner.getPreviousValue());
        }
    }

    /**
     * Shows rows progressively. Row 4 is hidden only while both combos 3 and 4 are NONE, and row 3
     * only while combos 2, 3 and 4 are all NONE. Row 2 is never hidden, and a row is never
     * re-hidden while combo 4 holds a dependent.
     */
    private void updateVisibility() {
        // Picking a dependent in combo 2 makes row 3 visible, and picking one in combo 3 makes row
        // 4 visible, so the user can add one more series at a time.
        if (var4ComboBox.getSelectedItem() == NONE) {
            if (var3ComboBox.getSelectedItem() == NONE) {
                var4ComboBox.setVisible(false);
                var4Label.setVisible(false);
                axis4CheckBox.setVisible(false);
                if (var2ComboBox.getSelectedItem() == NONE) {
                    var3ComboBox.setVisible(false);
                    var3Label.setVisible(false);
                    axis3CheckBox.setVisible(false);
                }
                else {
                    var3ComboBox.setVisible(true);
                    var3Label.setVisible(true);
                    axis3CheckBox.setVisible(true);
                }
            }
            else {
                var4ComboBox.setVisible(true);
                var4Label.setVisible(true);
                axis4CheckBox.setVisible(true);
            }
        }
    }

    /**
     * Built once, on first call. The five toggle buttons share a ButtonGroup, so exactly one stays
     * pressed, and stop starts pressed.
     */
    private JPanel getAnimatePanel() {
        if (animatePanel == null) {
            animatePanel = new JPanel();
            GridLayout animatePanelLayout = new GridLayout(1, 5);
            animatePanelLayout.setHgap(5);
            animatePanelLayout.setVgap(5);
            animatePanelLayout.setColumns(5);
            animatePanel.setLayout(animatePanelLayout);
            
            JToggleButton fastReverse = new JToggleButton(IconUtil.loadImage("smallRewind.gif"));
            fastReverse.setSelectedIcon(IconUtil.loadImage("smallRewindPressed.gif"));
            JToggleButton reverse = new JToggleButton(IconUtil.loadImage("smallLeft.gif"));
            reverse.setSelectedIcon(IconUtil.loadImage("smallLeftPressed.gif"));
            JToggleButton stop = new JToggleButton(IconUtil.loadImage("smallStop.gif"));
            stop.setSelectedIcon(IconUtil.loadImage("smallStopPressed.gif"));
            JToggleButton forward = new JToggleButton(IconUtil.loadImage("smallRight.gif"));
            forward.setSelectedIcon(IconUtil.loadImage("smallRightPressed.gif"));
            JToggleButton fastForward = new JToggleButton(IconUtil.loadImage("smallFastForward.gif"));
            fastForward.setSelectedIcon(IconUtil.loadImage("smallFastForwardPressed.gif"));
            
            ButtonGroup bg = new ButtonGroup();
            bg.add(fastReverse);
            bg.add(reverse);
            bg.add(stop);
            bg.add(forward);
            bg.add(fastForward);
            stop.setSelected(true);
            
            animatePanel.add(fastReverse);
            animatePanel.add(reverse);
            animatePanel.add(stop);
            animatePanel.add(forward);
            animatePanel.add(fastForward);
            
            // Actions on buttons
            fastReverse.addActionListener(new ActionListener() {
                // Jumps to the first position moving backward, with animation stopped. Firing the
                // table change makes listeners redraw at the new position.
                public void actionPerformed(ActionEvent evt) {
                    view.stopAnimationAxis();
                    view.setAnimationDirection(false);
                    // Position 0 is the first frame on the current axis.
                    view.setCurrentPositionOnCurrentAxis(0);
                    view.getChemicalSample().fireAllTablesDataChanged();
                }
            });
            
            reverse.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    view.setAnimationDirection(false);
                    setFrameTime();
                    view.startAnimateAxis();
                }
            });
            
            stop.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    view.stopAnimationAxis();
                }
            });
            
            forward.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    view.setAnimationDirection(true);
                    setFrameTime();
                    view.startAnimateAxis();
                }
            });
            
            fastForward.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    view.stopAnimationAxis();
                    view.setAnimationDirection(true);
                    // The last valid position is size minus 1. For example, on an axis of 50
                    // frames it is 49.
                    view.setCurrentPositionOnCurrentAxis(view.getCurrentAxisSize()-1);
                    view.getChemicalSample().fireAllTablesDataChanged();
                }
            });
        }
        return animatePanel;
    }

    /**
     * Built once. The spinner created here is the field that move() and setItemsEnabled use, and
     * its model is replaced in the constructor.
     */
    private JPanel getXPanel() {
        if (xPanel == null) {
            xPanel = new JPanel();
            FlowLayout xPanelLayout = new FlowLayout();
            xPanel.setLayout(xPanelLayout);
            
            SpinnerListModel xAxisSpinnerModel = new SpinnerListModel(new String[] {
                    "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" });
            xAxisSpinner = new JSpinner();
            xPanel.add(xAxisSpinner);
            xAxisSpinner.setMaximumSize(new Dimension(29, 32767));
            xAxisSpinner.setModel(xAxisSpinnerModel);
        }
        return xPanel;
    }

    /**
     * Holds only the "Play speed:" caption. The slider sits in the next column of the time panel.
     */
    private JPanel getSpeedPanel() {
        if (speedPanel == null) {
            speedPanel = new JPanel();
            FlowLayout xPanelLayout = new FlowLayout();
            speedPanel.setLayout(xPanelLayout);           
            JLabel speedLabel = new JLabel();
            speedPanel.add(speedLabel);
            speedLabel.setText("Play speed:");
        }
        return speedPanel;
    }

    /**
     * One row with four columns: the animation buttons, the frame spinner with a 15-pixel left
     * inset, the speed caption, and the slider. The slider column gets weight 0.97 and 80 pixels
     * of internal padding, so it takes most of the extra width.
     */
    private JPanel getTimePanel() {
        if (timePanel == null) {
            timePanel = new JPanel();
            GridBagLayout timePanelLayout = new GridBagLayout();
            timePanelLayout.rowWeights = new double[] {0.1};
            timePanelLayout.rowHeights = new int[] {7};
            timePanelLayout.columnWeights = new double[] {0.01, 0.01, 0.01, 0.97};
            timePanelLayout.columnWidths = new int[] {7, 7, 7, 7};
            timePanel.setLayout(timePanelLayout);
            timePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
            timePanel.add(getAnimatePanel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            timePanel.add(getXPanel(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
            timePanel.add(new JLabel(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            timePanel.add(getSpeedPanel(), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            timePanel.add(getFrameTimeSlider(), new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 80, 0));
        }
        return timePanel;
    }

    /**
     * The slider covers 3 to 30 and starts at 15. Each move recomputes the frame time at once, so
     * speed changes apply while playing.
     */
    private JSlider getFrameTimeSlider() {
        if(movieTimeSlider == null) {
            movieTimeSlider = new JSlider();
            movieTimeSlider.setMinimum(3);
            movieTimeSlider.setMaximum(30);
            movieTimeSlider.setValue(15);
            movieTimeSlider.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    setFrameTime();
                }
            });
        }
        return movieTimeSlider;
    }
    
    private void setFrameTime() {
        // slider is inverted: a higher value gives a shorter total movie time
        int movieTime = (movieTimeSlider.getMaximum()+movieTimeSlider.getMinimum()-movieTimeSlider.getValue())*1000;
        // For example, with the slider at 15 the total movie time is (30+3-15)*1000 = 18000. At
        // the maximum of 30 it is 3000, and at the minimum of 3 it is 30000.
        MapProcessor mapProcessor = view.getDocument().getMapProcessor();
        int frameCount = mapProcessor.getNumberOfFrames();
        // The total is spread evenly over the frames, so 18000 over 100 frames gives 180 per
        // frame. A frame count of 0 yields Infinity rather than an exception, because the division
        // is done in double.
        double frameTime = movieTime/(double)frameCount;
        view.setFrameTime(frameTime);
    }
}
