/*
 * Builds and shows NMR spectra for one element, with one curve per chemical sample and shift type,
 * in a window that has a peak-width control. getValues gathers each sample's chemical shifts for
 * the chosen atom into the per-spectrum arrays of a SpectraValuesNMR. It then samples the summed
 * Gaussian curves to find the Y range and records the X and Y limits in the inherited m_minX,
 * m_maxX, m_minY and m_maxY fields. resetToInitialAxisValues, updateTables and sampleChanged call
 * getValues, so they rely on the atom given through setAtom. The peak width and the shared
 * normalisation factor gaussianAtOne are window state, and changing the width clears the factor so
 * the next getValues recomputes it.
 */
package com.welvitix.workspace.spectra;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DFlagProperty;
import com.welvitix.chemicalsample.NMRChemicalShiftType;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSelectionModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *  Transient class to show one set of NMR spectra of
 *  one type (H, C, F, etc.).  This is not a top-level
 *  class of the spectra views system. 
 *  SpectraViewNMR is a view
 *  that contains both a set of NMR spectra of one type, and a 
 *  SpectraViewNMRWindow.
 *
 */
public class SpectraViewNMRWindow extends SpectraViewWindow {

	/**
	 * Element whose shifts are plotted; getValues keeps only atoms whose atomic number equals its
	 * atomic number, and getSpectraType shows its pretty string.
	 */
	private SpectraViewNMRAtom atom;
	/**
	 * Divisor that scales every curve; it stays null until getValues sets it to the raw curve
	 * height at the centre of the first peak it processes, and only when peaks are not discrete.
	 */
	private Double gaussianAtOne;
	private JTextField peakWidthField;
	/**
	 * The initial width comes from preferences; a width of 0 switches to discrete peaks (see
	 * isDiscreteSpectraPeaks).
	 */
	private double peakWidth = WELVITIXPreferences.getNMRPeakWidth();
	private JCheckBox drawSumCheckBox;
	
	public SpectraViewNMRWindow(View view, MDIMainFrame parent) {
		super(view, parent);
		setTitle("NMR Spectra");
		
		// The peak-width panel sits at the south edge, below the inherited content.
		getContentPane().add(getPeakWidthPanel(), BorderLayout.SOUTH);
	}

	@Override
	public SpectraValues getValues() {
		m_validData = getSampleValidData();
		// One key per container and shift type pair, so a sample with two shift types yields two
		// separate spectra.
		ArrayList<SpectrumKeys> spectraKeys = new ArrayList<SpectrumKeys>();
		for (ChemSampSharedContainer container : m_chemSampContainers) {
			for (NMRChemicalShiftType shiftType : container.getChemicalSample().getAtomsTable().getShiftTypePresent()) {
				spectraKeys.add(new SpectrumKeys(container, shiftType));
			}
		}
		
		
		// Array slots are indexed by whichChemicalSample, which advances once per key below and
		// ends equal to the number of spectra filled.
		SpectraValuesNMR values = new SpectraValuesNMR(spectraKeys.size());
		for (SpectrumKeys spectrumKeys : spectraKeys) {
			ChemSampSharedContainer cont = spectrumKeys.container;
			ChemicalSample chemSamp = cont.getChemicalSample();
			values.chemicalSamplesInOrder[values.whichChemicalSample] = cont;
			values.chemicalSampleNames[values.whichChemicalSample] =
				chemSamp.getCSFName() + " " + spectrumKeys.shiftType.name();
			if (m_selectedChemSampContainers.contains(spectrumKeys)) {
				values.chemicalSampleIsSelected[values.whichChemicalSample] = true;
			}

			Atoms atomTable = chemSamp.getAtomsTable();
			ArrayList<SpectraValuesNMR.Shift> validValuesList = new ArrayList<SpectraValuesNMR.Shift>();

			// Collect shifts only for atoms of the chosen element that have a value for this shift
			// type; the list order fixes the index used by every per-point array and by the
			// selection array.
			for (int i = 0; i < atomTable.size(); i ++) {
				if (atomTable.getAtomicNumber(i) != atom.getAtomicNumber())
					continue; // Ignore atom

				Double shift = atomTable.getChemicalShift(i, spectrumKeys.shiftType);
				if (shift == null)
					continue;  // Ignore chemical shift

				validValuesList.add(new SpectraValuesNMR.Shift(shift, atomTable.getPartRef(i)));
			}
			boolean[] validPoints = new boolean[validValuesList.size()];
			double[] energyValues = new double[validValuesList.size()];
			double[] transitionValues = new double[validValuesList.size()];
			double[] lineWidths = new double[validValuesList.size()];
			
			// A stored selection is reused only when its length still matches the point count;
			// otherwise nothing starts selected, since the indices would no longer line up.
			boolean[] transitionSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(spectrumKeys);
			if (transitionSelected != null && transitionSelected.length == validValuesList.size()) {
				values.transitionSelected[values.whichChemicalSample] =
					transitionSelected.clone();
			} else {
				values.transitionSelected[values.whichChemicalSample] =
					new boolean[validValuesList.size()];
			}
			// These arrays are stored before they are filled, and the loop below writes into the
			// same arrays.
			values.validPointsGroup[values.whichChemicalSample] = validPoints;
			values.energyValuesGroup[values.whichChemicalSample] = energyValues;
			values.transitionValuesGroup[values.whichChemicalSample] = transitionValues;
			values.lineWidthsGroup[values.whichChemicalSample] = lineWidths;
			values.validValues[values.whichChemicalSample] =
				validValuesList.toArray(new SpectraValuesNMR.Shift[validValuesList.size()]);
			values.shiftType[values.whichChemicalSample] = spectrumKeys.shiftType;
			values.whichChemicalSample ++;
			
			int i = 0;
			for (SpectraValuesNMR.Shift shift : validValuesList) {
				validPoints[i] = true;
				double energy = shift.value;
				// Every NMR peak gets the same intensity of 1.
				double transitionDipole = 1;
				energyValues[i] = energy;
				transitionValues[i] = transitionDipole;
				lineWidths[i] = peakWidth;
				
				// The extremes are tracked in converted X units.
				double convertedEnergy = convertX(energy);
				if (values.totalMinEnergy == null || convertedEnergy < values.totalMinEnergy) {
					values.totalMinEnergy = convertedEnergy;
				}
				if (values.totalMaxEnergy == null || convertedEnergy > values.totalMaxEnergy) {
					values.totalMaxEnergy = convertedEnergy;
				}
				
				// The peak height at its own centre gives the normalisation factor
				// used by getYValue once gaussianAtOne is set.
				double gaussianTransitionDipole = getYValue(energy, validPoints, energyValues, transitionValues, lineWidths);
				
				// Only the first peak processed after the factor is cleared sets gaussianAtOne; at
				// that call the factor is still null, so getYValue returns the unscaled height,
				// and dividing by the dipole of 1 leaves it unchanged.
				if (!isDiscreteSpectraPeaks()) {
					if (gaussianAtOne == null)
						gaussianAtOne = gaussianTransitionDipole / transitionDipole;
				}
				i ++;
			}
		}
		
		// Sample the summed curve at 500 evenly spaced X positions to find the Y range; with a
		// minimum of 0 and a maximum of 10, pointSize is 0.02 and the last sample falls at 9.98,
		// so the right edge itself is not sampled.
		if (values.totalMinEnergy != null && values.totalMaxEnergy != null) {
			int pointCount = 500;
			double pointSize = (values.totalMaxEnergy - values.totalMinEnergy)/pointCount;
			for (int point = 0; point < pointCount; point ++) {
				double pointX = pointSize * point + values.totalMinEnergy;
				double totalY = 0;
				// Summing over all filled spectra makes the Y range cover the combined curve
				// rather than any single spectrum.
				for (int i = 0; i < values.whichChemicalSample; ++i) {
					boolean[] validPoints = values.validPointsGroup[i];
					double[] energyValues = values.energyValuesGroup[i];
					double[] transitionValues = values.transitionValuesGroup[i];
					double[] lineWidths = values.lineWidthsGroup[i];
					totalY += getYValue(
							convertX(pointX),
							validPoints,
							energyValues,
							transitionValues,
							lineWidths);
				}
				if (values.totalMinTransition == null || totalY < values.totalMinTransition){
					values.totalMinTransition = totalY;
				}
				if (values.totalMaxTransition == null || totalY > values.totalMaxTransition){
					values.totalMaxTransition = totalY;
				}
			}
		}
		m_minY = values.totalMinTransition;
		if (values.totalMaxTransition != null) {
			// This adds 20% headroom above the tallest summed value, so 5.0 becomes 6.0.
			values.totalMaxTransition *= 1.2;
		}
		m_maxY = values.totalMaxTransition;
		m_minX = values.totalMinEnergy;
		m_maxX = values.totalMaxEnergy;
		// The returned values carry the current display ranges, not the data extremes just stored
		// in the m_ fields.
		values.totalMinEnergy = currentXMinimum();
		values.totalMaxEnergy = currentXMaximum();
		values.totalMinTransition = currentYMinimum();
		values.totalMaxTransition = currentYMaximum();
		
		// Stored selections whose length no longer matches a spectrum's point count are set to
		// null, so stale indices are discarded.
		for (int i = 0; i < values.chemicalSamplesInOrder.length; i++) {
			SpectrumKeys spectrumKeys = values.getSpectrumKeys(i);
			boolean[] sampleSelectedPoints = m_selectedChemSampSharedContainerToSelectedTransitions.get(spectrumKeys);
			if (sampleSelectedPoints != null &&
				sampleSelectedPoints.length != values.energyValuesGroup[i].length) {
				// number of points in sample has changed.
				m_selectedChemSampSharedContainerToSelectedTransitions.put(spectrumKeys, null);
			}
		}

		return values;
	}

	@Override
	public boolean isSpectraUpsideDown() { return false; }

	@Override
	public String xAxisLegend() { return ResourceManager.getResource("PPM_DELTA"); }

	@Override
	public String yAxisLegend() { return "Intensity"; }

	@Override
	public void removeFromChemicalSample(ChemSampSharedContainer chemSamp) {
	}


	@Override
	protected double getYValue(double pointX, boolean[] validPoints, double[] energyValues, double[] transitionValues,
			double[] lineWidths) {
		// Sums all peaks at pointX through the inherited Gaussian sum and divides by gaussianAtOne
		// when it is set; before that, the raw sum is returned.
		double totalY = computeAllGaussians(
				pointX, validPoints, energyValues, transitionValues,
				lineWidths);
		return (gaussianAtOne == null) ? totalY : (totalY / gaussianAtOne);
	}

	@Override
	protected double computeAllSelectedGaussians(double pointX, boolean[] validPoints, double[] energyValues,
			double[] transitionValues, double[] lineWidths, boolean[] selected) {
		// Applies the same normalisation as getYValue to the sum over selected peaks only, so
		// selected and full curves share one scale.
		double totalY = super.computeAllSelectedGaussians(pointX, validPoints, energyValues, transitionValues,
				lineWidths, selected);
		return (gaussianAtOne == null) ? totalY : (totalY / gaussianAtOne);
	}

	@Override
	public SamplePart getSpectraSamplePart(ChemicalSample chemSamp) {
		return null;
	}

	@Override
	public void resetToInitialAxisValues() {
		// Clearing the minimums before getValues lets the fresh data extremes replace the previous
		// ones.
		m_minX = null;
		m_minY = null;
		getValues();
		if (m_minX != null && m_maxX != null ) {
			// Special-case auto-scale for X-range here because we
			// want to show all of it, but with only a little
			// bit of space on either side.
			double distance = 
				m_maxX - m_minX;
			// The margin is the larger of a tenth of the range and five peak widths; for shifts of
			// 1.2 to 7.3 ppm with a width of 0.01 it is max(0.61, 0.05) = 0.61, which gives an X
			// range of 0.59 to 7.91.
			double margin = Math.max(
					distance/10,
					peakWidth * 5);
			currentXMinimum = m_minX-margin;
			currentXMaximum = m_maxX+margin;
			// The Y axis starts at zero and its maximum is left null.
			currentYMinimum = 0d;
			currentYMaximum = null;
		} else {
			// No shift values were found, so the base reset is used.
			super.resetToInitialAxisValues();
		}
	}

	@Override
	protected boolean isVibrational() {
		return false;
	}

	@Override
	public boolean isXAxisReversed() {
		// The X axis is reversed, so higher ppm values are drawn on the left.
		return true;
	}

	@Override
	public String waveRangeTitle() {
		return ResourceManager.getResource("CHEM_SHIFT_RANGE_BORDER");
	}

	@Override
	public String waveUnits() {
		return "PPM";
	}

	@Override
	public double defaultTransitionWidth() {
		return 0.01;
	}
	
	
	@Override
	protected boolean isDiscreteSpectraPeaks() {
		// A zero width means peaks are drawn as discrete lines, and getValues then leaves
		// gaussianAtOne unset.
		return peakWidth == 0;
	}

	@Override
	protected String getSpectraType() {
		return atom.getPrettyString();
	}

	@Override
	public void showTransitionAttributes() {
	}

	@Override
	public SpectraViewNMR getView() { return (SpectraViewNMR)super.getView(); }

	@Override
	public boolean close() {
		// The view's initial selection is restored before the base close runs.
		getView().restoreInitialSelection();
		return super.close();
	}

	public void setAtom(SpectraViewNMRAtom atom) {
		// Setting the same atom again is a no-op; in either case nothing is recomputed here.
		if (this.atom == atom)
			return;
		this.atom = atom;
	}

	public SpectraViewNMRAtom getAtom() { return atom; }

	private JPanel getPeakWidthPanel() {
		JPanel peakWidthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		JLabel peakWidthLabel = new JLabel("Peak width:");
		peakWidthPanel.add(peakWidthLabel);
		peakWidthField = new JTextField(6);
		peakWidthField.setText(String.valueOf(peakWidth));
		peakWidthPanel.add(peakWidthField);
		// Pressing Enter in the field applies the width the same way the Update button does.
		peakWidthField.addKeyListener(
				new KeyAdapter() {
					@Override
					public void keyTyped(KeyEvent e) {
						if (e.getKeyChar() == '\n')
							updatePeakWidthAction();
					}					
				});
		JButton peakWidthButton = new JButton("Update");
		peakWidthPanel.add(peakWidthButton);
		peakWidthButton.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					updatePeakWidthAction();
				}
			});

		drawSumCheckBox = new JCheckBox("Show sum");
		peakWidthPanel.add(drawSumCheckBox);
		drawSumCheckBox.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Toggles the inherited drawSumOnly flag and repaints without recomputing
						// any data.
						drawSumOnly = drawSumCheckBox.isSelected();
						repaint();
					}
				});

		return peakWidthPanel;
	}

	/**
	 * Accepts the typed width only if it parses and lies between 0 and 100 inclusive, otherwise it
	 * shows a message and keeps the old width. A valid value is stored, saved to preferences and
	 * the Y range is reset to start at 0. gaussianAtOne is also cleared so the next getValues
	 * rebuilds the normalisation for the new width.
	 */
	private void updatePeakWidthAction() {
		double newValue = 0;
		try {
			newValue = Util.parseDouble(
					peakWidthField.getText());
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
					this,
					"Peak width is not a valid number.",
					"Peak width",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if (newValue < 0) {
			JOptionPane.showMessageDialog(
					this,
					"Peak width cannot be negative.",
					"Peak width",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (newValue > 100) {
			JOptionPane.showMessageDialog(
					this,
					"Peak width cannot be greater than 100.",
					"Peak width",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		peakWidth = newValue;
		WELVITIXPreferences.setNMRPeakWidth(newValue);
		setYMaxAndMin(0d, null);
		gaussianAtOne = null;
		repaint();
	}

	@Override
	protected void updateTables() {
		m_tables.updateTables(getValues(), 2, atom);
	}

	@Override
	public void sampleChanged(ChemSampModifiedEvent e) {
		// Only selection changes matter here, and other sample edits are ignored.
		if (!(e instanceof ChemSampSelectionModifiedEvent))
			return;
		ChemSampSharedContainer cont = (ChemSampSharedContainer) e.getSource();
		SpectraValuesNMR values = (SpectraValuesNMR) getValues();
		// A sample can appear several times, once per shift type, so every matching index is
		// updated.
		for (int i = 0; i < values.chemicalSamplesInOrder.length; i++) {
			// See if it's this sample
			if (values.chemicalSamplesInOrder[i] != cont)
				continue;
			SpectrumKeys spectrumKeys = values.getSpectrumKeys(i);
			boolean[] transitionSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(spectrumKeys);
			// The selection array is created and stored on first use, sized to this spectrum's
			// point count.
			if (transitionSelected == null) {
				transitionSelected = new boolean[values.validValues[i].length];
				m_selectedChemSampSharedContainerToSelectedTransitions.put(spectrumKeys, transitionSelected);
			}
			DFlagProperty atoms = cont.getChemicalSample().getAtomsTable().getDFlagProperty();
			boolean anythingSelected = false;
			// Each point mirrors the selection state of the atom it came from, found through the
			// atomRef stored by getValues; the key joins the selected set only if at least one
			// point is selected.
			for (int j = 0; j < transitionSelected.length; j ++) {
				transitionSelected[j] = atoms.isSelected(values.validValues[i][j].atomRef);
				anythingSelected |= transitionSelected[j];
			}
			if (anythingSelected) 
				m_selectedChemSampContainers.add(spectrumKeys);
			else
				m_selectedChemSampContainers.remove(spectrumKeys);
			// getValues is run again so the tables see the updated selection.
			m_tables.updateSelection(getValues(), 2);
		}
		repaint();
	}
}
