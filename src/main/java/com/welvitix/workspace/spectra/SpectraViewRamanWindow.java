/*
 * Shows Raman spectra for a set of chemical samples, using each sample's vibrational-level part
 * with Raman activity as the peak height. An "animate" check box switches the tables between
 * single and multiple row selection. The selected transitions are sent as ANIMATE or ACTIVATE
 * orders to an order processor that runs on its own thread. loadValues fills SpectraValues with
 * one set of arrays per usable sample and works out the axis extents. close first clears every
 * selection, then schedules a DONE order for the processor.
 */
package com.welvitix.workspace.spectra;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.window.ChemSampSharedContainer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public class SpectraViewRamanWindow extends SpectraViewWindow {
	private static final long serialVersionUID = 1L;
	
	private JCheckBox m_animateCheckBox;
	/**
	 * Receives every activation order from activateSelectedTransition and close; it runs on the
	 * thread started at the end of the constructor.
	 */
	private SpectraIROrderProcessor m_orderProcessor;

	public SpectraViewRamanWindow(View view, MDIMainFrame parent) {
		super(view, parent);
		setTitle(ResourceManager.getResource("RAMAN_SPECTRA"));
		
		// The box starts selected, so a new window opens in animate (single-selection) mode.
		m_animateCheckBox = new JCheckBox(ResourceManager.getResource("ANIMATE_IR_SELECTED"), true);
		m_animateCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only switching animation on is checked; switching it off is always allowed.
				if (m_animateCheckBox.isSelected()) {
					// Animation supports only one selected transition per sample
					boolean anyMultipleSelection = false;
					for (ChemSampSharedContainer container : m_chemSampContainers) { 
						// Every lookup in this window uses a key with a null second part, so the
						// key has to be built the same way to find the stored selection array.
						SpectrumKeys spectrumKeys = new SpectrumKeys(container, null);
						boolean[] pointsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(spectrumKeys);
						if (pointsSelected == null) { continue; }
						
						int selectedCount = 0;
						for (int i=0; i<pointsSelected.length; i++) {
							if (pointsSelected[i]) {
								selectedCount ++;
							}
						}
						// For example, a selection of {true, false, true} counts 2, which is too
						// many to animate, so the check stops at the first such sample.
						if (selectedCount > 1) {
							anyMultipleSelection = true;
							break;
						}
					}
					
					if (anyMultipleSelection) {
						// The box is turned back off and the handler returns before the selection
						// mode or any orders change, so the window stays in its previous state.
						m_animateCheckBox.setSelected(false);
						String message = ResourceManager.getResource("ANIMATE_IR_MULTIPLE_SELECTION");
						String title = ResourceManager.getResource("ANIMATE_IR_TITLE");
						JOptionPane.showMessageDialog(SpectraViewRamanWindow.this, message, title, JOptionPane.INFORMATION_MESSAGE);
						return;
					}
				}
				
				m_tables.updateSelectionMode(isAnimate() ? DefaultListSelectionModel.SINGLE_SELECTION 
						: DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				// Each sample's current selection is sent again, so the processor switches between
				// animating and plain activation right away.
				for (ChemSampSharedContainer container : m_chemSampContainers) { 
					SpectrumKeys spectrumKeys = new SpectrumKeys(container, null);
					boolean[] pointsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(spectrumKeys);
					if (pointsSelected == null) { continue; }
					activateSelectedTransition(pointsSelected, spectrumKeys, m_animateCheckBox.isSelected());
				}
			}
		});
		getContentPane().add(m_animateCheckBox, BorderLayout.SOUTH);
		
		m_orderProcessor = new SpectraIROrderProcessor();
		// The thread is started here, which is before any order can be scheduled; close later
		// schedules the DONE order for it.
		Thread processorThread = new Thread(m_orderProcessor, "IR Order Processor");
		processorThread.start();
	}

	@Override
	public SamplePart getSpectraSamplePart(ChemicalSample chemSamp) {
		// Returns null for samples without this part; getValues and loadValues skip those samples.
		return chemSamp.getSamplePart(DataDictionary.VIBRATIONALLEVELID);
	}

	@Override
	public SampleProperty getActivityProperty(SamplePart vibPart) {
		return vibPart.getProperty(DataDictionary.RAMAN_ACTIVITY);
	}

	@Override
	public boolean convertToPercent() {
		return false;
	}

	@Override
	public String xAxisLegend() {
		return "Raman shift (cm-1)";
	}

	@Override
	public String yAxisLegend() {
		return "Raman activity";
	}

	@Override
	public void removeFromChemicalSample(ChemSampSharedContainer chemSamp) {
		// Clears the sample's selected IR transitions, which is the same slot the Raman window
		// clears.
		chemSamp.getChemicalSample().setSelectedIRTransitions (null);
	}

	@Override
	protected double getYValue(double pointX, boolean[] validPoints, double[] energyValues, double[] transitionValues, double[] lineWidths) {
		double totalY = 0;

		// The y value at pointX is the sum of the Gaussians of all valid peaks, worked out by
		// computeAllGaussians.
		totalY = computeAllGaussians (pointX, validPoints, energyValues, transitionValues, lineWidths);

		return totalY;
	}
	
	@Override
	protected void activateSelectedTransition(boolean[] pointIsSelected, SpectrumKeys chemSampContainer, boolean animate) {
		if (animate) {
			// The array is cloned, so a change the caller makes afterwards, such as the
			// Arrays.fill in close, cannot alter an order that is already queued.
			m_orderProcessor.schedule(new SpectraIROrder(SpectraIROrder.Type.ANIMATE, chemSampContainer.container, pointIsSelected.clone()));
		} else {
			m_orderProcessor.schedule(new SpectraIROrder(SpectraIROrder.Type.ACTIVATE, chemSampContainer.container, pointIsSelected.clone()));
		}
	}

	@Override
	protected boolean isVibrational() {
		return true;
	}

	@Override
	public boolean isSpectraUpsideDown() {
		return false;
	}

	@Override
	public boolean isXAxisReversed() {
		return false;
	}

	@Override
	public String waveTitle() {
		return ResourceManager.getResource("WAVENUMBER_BORDER");
	}

	@Override
	public String waveRangeTitle() {
		return ResourceManager.getResource("WAVENUMBER_RANGE_BORDER");
	}

	@Override
	public String waveUnits() {
		return ResourceManager.getResource("CM-1");
	}
	
	@Override
	protected String getSpectraType() {
		return "Raman spectra";
	}

	@Override
	protected boolean isAnimate() {
		// While the superclass constructor runs, this field is still null, so animation reports
		// false until the box exists.
		return (m_animateCheckBox != null ? m_animateCheckBox.isSelected() : false);
	}
	
	@Override
	public boolean close() {
		// Before closing, every stored selection is cleared in place and sent as a non-animating
		// ACTIVATE order, so no transition stays active on the samples.
		for (ChemSampSharedContainer container : m_chemSampContainers) {					
			SpectrumKeys spectrumKeys = new SpectrumKeys(container, null);
			boolean[] pointsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(spectrumKeys);
			if (pointsSelected == null) { continue; }
			Arrays.fill(pointsSelected, false);
			activateSelectedTransition(pointsSelected, spectrumKeys, false);
		}
		boolean result = super.close();
		// DONE is scheduled after the superclass close, whatever that returns, and it goes after
		// the clearing orders queued above.
		m_orderProcessor.schedule(new SpectraIROrder(SpectraIROrder.Type.DONE, null, null));
		return result;
	}
	
	@Override
	public SpectraValues getValues() {
		m_validData = getSampleValidData();
		
		// Only samples that have a vibrational part are counted; loadValues skips the same
		// samples, so whichChemicalSample ends equal to this count.
		int chemicalSampleCount = 0;
		for (ChemSampSharedContainer container : m_chemSampContainers) {
			if (getSpectraSamplePart(container.getChemicalSample()) != null) {
				chemicalSampleCount ++;
			}
		}
		
		SpectraValues values = new SpectraValues(chemicalSampleCount); 
		loadValues(values);
		
		return values;
	}
	
	@Override
	protected void loadValues(SpectraValues values) {
		for (Iterator<ChemSampSharedContainer> iterator = m_chemSampContainers.iterator(); iterator.hasNext();) {
			ChemSampSharedContainer cont = iterator.next();
			SpectrumKeys spectrumKeys = new SpectrumKeys(cont, null);
			ChemicalSample chemSamp = cont.getChemicalSample();
			SamplePart spectraSamplePart = getSpectraSamplePart(chemSamp);
			if (spectraSamplePart == null) { continue; }
			// whichChemicalSample is the write cursor into the per-sample arrays, and it only
			// moves forward for samples that are kept.
			values.chemicalSamplesInOrder[values.whichChemicalSample] = cont;
			values.chemicalSampleNames[values.whichChemicalSample] = chemSamp.getCSFName();
			if (m_selectedChemSampContainers.contains (spectrumKeys)) {
				values.chemicalSampleIsSelected[values.whichChemicalSample] = true;
			}
			
			int rowCount = spectraSamplePart.size();
			boolean[] validPoints = new boolean[rowCount];
			double[] energyValues = new double[rowCount];
			double[] transitionValues = new double[rowCount];
			double[] lineWidths = new double[rowCount];
			// The stored selection is cloned, so the tables cannot change the window's map. A
			// sample with no stored selection gets an all-false array, one entry per row.
			boolean[] transitionSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(spectrumKeys);
			if (transitionSelected != null) {
				values.transitionSelected[values.whichChemicalSample] = transitionSelected.clone();
			} else {
				values.transitionSelected[values.whichChemicalSample] = new boolean[rowCount];
			}
			values.validPointsGroup[values.whichChemicalSample] = validPoints;
			values.energyValuesGroup[values.whichChemicalSample] = energyValues;
			values.transitionValuesGroup[values.whichChemicalSample] = transitionValues;
			values.lineWidthsGroup[values.whichChemicalSample] = lineWidths;
			
			// The cursor moves on before the arrays are filled, but they are already stored by
			// reference, so the loop below writes straight into the stored arrays.
			values.whichChemicalSample++;
			
			// Both properties are cast to DoubleProperty, so the energy and activity columns have
			// to hold doubles.
			DoubleProperty energyProperty = (DoubleProperty) spectraSamplePart.getProperty("Energy");
			
			DoubleProperty intensityProperty = (DoubleProperty) getActivityProperty(spectraSamplePart);			
			
			int n = spectraSamplePart.size();
			for (int i=0; i<n; i++) {
				// A row counts only when both energy and activity are valid; other rows keep zeros
				// and are marked invalid, so later sums and ranges ignore them.
				if (energyProperty.isValid(i) && intensityProperty.isValid(i)) {
					validPoints[i] = true;
					Double energyDouble = energyProperty.getAsDouble(i);
					double energy = energyDouble.doubleValue();
					Double transitionDipoleDouble = intensityProperty.getAsDouble(i);
					double transitionDipole = transitionDipoleDouble.doubleValue();
					energyValues[i] = energy;
					transitionValues[i] = transitionDipole;
					// The x range is kept in converted units, while energyValues keeps raw
					// energies for the Gaussian sums.
					double convertedEnergy = convertX (energy);
					if (values.totalMinEnergy == null || convertedEnergy < values.totalMinEnergy) {
						values.totalMinEnergy = convertedEnergy;
					}
					if (values.totalMaxEnergy == null || convertedEnergy > values.totalMaxEnergy) {
						values.totalMaxEnergy = convertedEnergy;
					}
					// With discrete peaks, the y maximum is the largest raw activity; otherwise it
					// comes from the summed curve in the loop below.
					if (isDiscreteSpectraPeaks()) {
						if (values.totalMaxTransition == null || transitionDipole > values.totalMaxTransition) {
							values.totalMaxTransition = transitionDipole;
						}
					}
				} else {
					validPoints[i] = false;
				}
			}
			if (!isDiscreteSpectraPeaks()) {
				for (int i=0; i<n; i++) {
					if (!validPoints[i]) { continue; }
					// The y maximum is sampled at each peak position once every row has been read,
					// so all valid peaks add to the sum.
					double gaussianTransitionDipole = getYValue (energyValues[i], validPoints, energyValues, transitionValues, lineWidths);
					if (values.totalMaxTransition == null || gaussianTransitionDipole > values.totalMaxTransition) {
						values.totalMaxTransition = gaussianTransitionDipole;
					}
				}
			}
		}
		
		// The y axis always starts at zero, because activities are plotted upward from the
		// baseline.
		values.totalMinTransition = 0.0;
		m_minY = values.totalMinTransition;
		
		// Leave 10% headroom above the highest peak
		if (values.totalMaxTransition != null) {
			// For example, a highest value of 50 becomes 55.
			values.totalMaxTransition = values.totalMaxTransition * 1.1;
		}

		// The raw extents are stored in the window before the values are rewritten below.
		m_maxY = values.totalMaxTransition;
		m_minX = values.totalMinEnergy;
		m_maxX = values.totalMaxEnergy;
		
		// The totals in values are replaced by the window's current axis limits, so callers get
		// the displayed range rather than the raw data extents.
		values.totalMinEnergy = currentXMinimum();
		values.totalMaxEnergy = currentXMaximum();
		values.totalMinTransition = currentYMinimum();
		values.totalMaxTransition = currentYMaximum();
	}
}
