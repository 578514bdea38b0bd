/*
 * Shows a modal dialog for editing how one sample is drawn in a spectra window: its symbol, its
 * color, whether its components are displayed, and a highlight flag. The constructor reads the
 * current values from the window for the first selected sample and fills the controls with them. A
 * color picked in the chooser is held in a local listener until OK. OK writes every value back to
 * the window for that same sample and repaints it, while Cancel only records the cancellation
 * before the dialog is disposed.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.spectra.SpectraViewIRWindow;
import com.welvitix.workspace.spectra.SpectraViewUVWindow;
import com.welvitix.workspace.spectra.SpectraViewWindow;
import com.welvitix.workspace.spectra.SpectrumKeys;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class ViewSpectralAttributes extends JDialog
{
    private static final long serialVersionUID = 7715806740572283507L;
    /**
     * Starts false and is set false again by OK; only the Cancel button sets it true.
     */
    private boolean m_cancelled;

    public ViewSpectralAttributes(final SpectraViewWindow spectraWindow) {
        super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("SPECTRAL_ATTRIBUTES_DIALOG"), true);

        // Every read and write in this dialog uses this one sample key, so any other selected
        // samples are left unchanged.
        SpectrumKeys selectedChemSamp = spectraWindow.firstSelectedChemSampSharedContainer();
        // Two rows: the plot-attributes panel on top and the transition-selection panel below.
        JPanel body = new JPanel(new GridLayout(2, 1, 10, 10));
        body.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        JPanel plotAttrs = new JPanel(new GridLayout(2, 2, 5, 5));
        plotAttrs.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("PLOT_ATTRIBUTES_BORDER")));

        plotAttrs.add(new JLabel(ResourceManager.getResource("SYMBOL_LABEL")));
        Dimension textField = new Dimension(120, 20);
        final JComboBox<Object> symbol = new JComboBox<>(ResourceManager.getResourceList("SYMBOL_OPTIONS", false));
        // The window's symbol value is used directly as a combo index, so the order of the
        // resource list must match the window's symbol numbering.
        symbol.setSelectedIndex(spectraWindow.symbolForSample(selectedChemSamp));
        symbol.setPreferredSize(textField);
        plotAttrs.add(symbol);

        // A label of blank spaces serves as a color swatch. Its background only paints because it
        // is made opaque further down.
        final JLabel colorLabel = new JLabel("      ");
        colorLabel.setBackground(spectraWindow.colorForSample(selectedChemSamp));
        colorLabel.setForeground(spectraWindow.colorForSample(selectedChemSamp));
        // Captured so the local listener class can parent the color chooser to this dialog.
        ViewSpectralAttributes thisDialog = this;

        class ColorMouseListener implements MouseListener {
            /**
             * Null means no new color has been picked, and OK then leaves the sample's color as it
             * was.
             */
            Color color = null;

            @Override
            public void mouseClicked(MouseEvent e) {
                // The chooser always opens at the sample's stored color, not at a color picked
                // earlier in this dialog.
                Color picked = JColorChooser.showDialog(thisDialog, ResourceManager.getResource("CHOOSE_COLOR"), spectraWindow.colorForSample(selectedChemSamp));
                // The chooser returns null when it is dismissed, which keeps any earlier pick.
                if (picked != null) {
                    color = picked;
                    colorLabel.setBackground(color);
                    colorLabel.setForeground(color);
                }

            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }

        }

        final ColorMouseListener colorListener = new ColorMouseListener();
        colorLabel.addMouseListener(colorListener);

        plotAttrs.add(new JLabel(ResourceManager.getResource("COLOR_LABEL")));
        colorLabel.setPreferredSize(textField);
        colorLabel.setSize(textField);
        colorLabel.setOpaque(true);
        plotAttrs.add(colorLabel);
        body.add(plotAttrs);

        JPanel tmpPanel = new JPanel(new GridLayout(2, 1));
        tmpPanel.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("TRANSITION_SELECTION_BORDER")));
        final JCheckBox selected = new JCheckBox(ResourceManager.getResource("DISPLAY_COMPONENTS"));
        selected.setSelected(spectraWindow.displaySelectedForSample(selectedChemSamp));
        tmpPanel.add(selected);
        JCheckBox highlight = null;
        // IR windows get a moving-atoms checkbox and UV windows an orbitals checkbox. Any other
        // window gets a checkbox that is never added to the panel and stays unselected, so OK
        // writes false as its highlight flag.
        if (spectraWindow instanceof SpectraViewIRWindow || spectraWindow instanceof SpectraViewUVWindow) {

            if (spectraWindow instanceof SpectraViewIRWindow)
                highlight = new JCheckBox(ResourceManager.getResource("HIGHLIGHT_MOVING_ATOMS"));
            else if (spectraWindow instanceof SpectraViewUVWindow)
                highlight = new JCheckBox(ResourceManager.getResource("HIGHLIGHT_ORBITALS"));
            highlight.setSelected(spectraWindow.highlightForSample(selectedChemSamp));
            tmpPanel.add(highlight);
        } else
            highlight = new JCheckBox();
        // Copies the reassigned local into a final variable so the OK listener can capture it.
        final JCheckBox finalHighlight = highlight;
        body.add(tmpPanel);

        JPanel vbp = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        JPanel buttonGridPanel = new JPanel(new GridLayout(1, 2, 10, 10));
        JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                m_cancelled = false;
                spectraWindow.setSymbolForSample(selectedChemSamp, symbol.getSelectedIndex());
                // The color is written only if one was picked. The other three values are always
                // written, even if they were not changed.
                if (colorListener.color != null)
                    spectraWindow.setColorForSample(selectedChemSamp, colorListener.color);
                spectraWindow.setDisplaySelectedForSample(selectedChemSamp, selected.isSelected());
                spectraWindow.setHighlightForSample(selectedChemSamp, finalHighlight.isSelected());
                spectraWindow.repaint();

                dispose();
            }
        });
        JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                m_cancelled = true;
                dispose();
            }
        });

        buttonGridPanel.add(ok);
        buttonGridPanel.add(cancel);
        vbp.add(buttonGridPanel);
        // Pressing Enter triggers OK.
        getRootPane().setDefaultButton(ok);

        getContentPane().add(body, BorderLayout.CENTER);
        getContentPane().add(vbp, BorderLayout.SOUTH);
        // The dialog is sized from the preferred sizes, including the 120x20 symbol and swatch
        // cells, then centered over the spectra window.
        pack();
        setLocationRelativeTo(spectraWindow);

    }

    /**
     * The dialog is modal, so this is meaningful once setVisible(true) has returned.
     */
    public boolean isCancelled() {
        return m_cancelled;
    }

    public static void main(String[] args) {
        JDialog dialog = new ViewSpectralAttributes(null);
        dialog.setVisible(true);
    }

}
