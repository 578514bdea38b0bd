/*
 * Shows an infrared spectrum window with a checkbox at the bottom that switches between animating
 * selected vibrational transitions and simply activating them. Selection changes are not applied
 * directly: activateSelectedTransition wraps a copy of each selection in an order and queues it on
 * a processor that runs on its own thread, started in the constructor. Stored selections are
 * looked up per sample container in m_selectedChemSampSharedContainerToSelectedTransitions. On
 * close, every stored selection is cleared and re-sent as a plain activation. After the superclass
 * close, a DONE order is queued.
 */
package com.welvitix.workspace.spectra;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.window.ChemSampSharedContainer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

public class SpectraViewIRWindow extends SpectraViewWindow {
	
	private static final long serialVersionUID = 1L;
	
	private JCheckBox m_animateCheckBox;
    /**
     * Takes every ANIMATE, ACTIVATE and DONE order from this window, so the work runs off the
     * Swing event thread.
     */
    private SpectraIROrderProcessor m_orderProcessor;

	@SuppressWarnings("rawtypes")
	public SpectraViewIRWindow(View view, MDIMainFrame parent) {
		super(view, parent);
		
		setTitle(ResourceManager.getResource("IR_TRANSITIONS"));
		
		m_animateCheckBox = new JCheckBox(ResourceManager.getResource("ANIMATE_IR_SELECTED"), true);
		m_animateCheckBox.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Animation is allowed only if no container has more than one selected transition.
				// For example, a selection {true, false, true} counts 2, so the box is unticked
				// again and a message is shown. The early return then skips the selection-mode
				// change and the re-activation below.
				if (m_animateCheckBox.isSelected()) {
					boolean anyMultipleSelection = false;
					for (ChemSampSharedContainer container : m_chemSampContainers) {
				
						// A key built with a null second argument looks the selection up by
						// container alone. Containers with no stored selection are skipped.
						SpectrumKeys spectrumKeys = new SpectrumKeys(container, null);
						boolean[] pointsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(spectrumKeys);
						if (pointsSelected == null) {
							continue;
						}
						
						int selectedCount = 0;
						for (int i=0; i<pointsSelected.length; i++) {
							if (pointsSelected[i]) {
								selectedCount++;
							}
						}
						
						if (selectedCount > 1) {
							anyMultipleSelection = true;
							break;
						}
					}
					
					if (anyMultipleSelection) {
						m_animateCheckBox.setSelected(false);
						
						String message = ResourceManager.getResource("ANIMATE_IR_MULTIPLE_SELECTION");
						String title = ResourceManager.getResource("ANIMATE_IR_TITLE");
						
						JOptionPane.showMessageDialog(SpectraViewIRWindow.this, message, title, JOptionPane.INFORMATION_MESSAGE);
						return;
					}
				}
				
				// While animating, the tables allow only one row at a time, which keeps the
				// at-most-one-selection rule checked above.
				m_tables.updateSelectionMode(isAnimate() ? ListSelectionModel.SINGLE_SELECTION : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				
				for (ChemSampSharedContainer container : m_chemSampContainers) {
				
					SpectrumKeys spectrumKeys = new SpectrumKeys(container, null);
					boolean[] pointsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(spectrumKeys);
					if (pointsSelected == null) {
						continue;
					}
					
					// Re-sends each container's current selection under the new checkbox state, so
					// a running animation turns into a plain activation and back.
					activateSelectedTransition(pointsSelected, spectrumKeys, m_animateCheckBox.isSelected());
				}
			}
		});
		
		getContentPane().add(m_animateCheckBox, BorderLayout.SOUTH);
		
		m_orderProcessor = new SpectraIROrderProcessor();
		
		// The processor thread is started here, so orders can be scheduled as soon as construction
		// finishes.
		Thread processorThread = new Thread(m_orderProcessor, "IR Order Processor");
		processorThread.start();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public SamplePart getSpectraSamplePart(ChemicalSample chemSamp) {
		return chemSamp.getSamplePart("vibrational_level");
	}

	@SuppressWarnings("rawtypes")
	@Override
	public SampleProperty getActivityProperty(SamplePart vibPart) {
		// IR_ACTIVITY is preferred and TRANSITION_DIPOLE is the fallback. If the part has neither,
		// null is returned.
		SampleProperty activityProp = vibPart.getProperty(DataDictionary.IR_ACTIVITY);
		if (activityProp == null) {
			activityProp = vibPart.getProperty(DataDictionary.TRANSITION_DIPOLE);
		}
		return activityProp;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean convertToPercent() {
		return true;
	}

	@Override
	public String xAxisLegend() {
		return "Wavenumber (cm-1)";
	}

	@Override
	public String yAxisLegend() {
		return "Transmittance (%)";
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void removeFromChemicalSample(ChemSampSharedContainer chemSamp) {
		chemSamp.getChemicalSample().setSelectedIRTransitions(null);
	}

	@Override
	protected double getYValue(double energy, boolean[] validPoints, double[] energies, double[] strengths, double[] linewidths) {
		double transitionSum = 0.0;
		
		// The curve height at this energy is the sum of the Gaussian bands of the valid
		// transitions, computed by computeAllGaussians.
		transitionSum = computeAllGaussians(energy, validPoints, energies, strengths, linewidths);
		
		return transitionSum;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void activateSelectedTransition(boolean[] pointIsSelected, SpectrumKeys spectrumKeys, boolean animate) {
		if (animate) {
			// The array is cloned so that later in-place edits, such as the Arrays.fill in close,
			// cannot change an order already waiting in the queue.
			m_orderProcessor.schedule(new SpectraIROrder(SpectraIROrder.Type.ANIMATE, spectrumKeys.container, pointIsSelected.clone()));
		}
		else {
			m_orderProcessor.schedule(new SpectraIROrder(SpectraIROrder.Type.ACTIVATE, spectrumKeys.container, pointIsSelected.clone()));
		}
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	protected boolean isVibrational() {
		return true;
	}

	@Override
	public boolean isXAxisReversed() {
		return true;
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
		return new String("IR Spectra");
	}

	@Override
	protected boolean isAnimate() {
		// Answers false while the checkbox field is still unassigned, which is the case for any
		// call made before this constructor sets it.
		return m_animateCheckBox != null ? m_animateCheckBox.isSelected() : false;
	}

	@Override
	public boolean close() {
		
		// gracefully stop running animations
		for (ChemSampSharedContainer container : m_chemSampContainers) {
			
			// Each stored selection is cleared in place and re-sent as a non-animated activation,
			// so any animation is replaced before the window closes.
			SpectrumKeys spectrumKeys = new SpectrumKeys(container, null);
			boolean[] pointsSelected = m_selectedChemSampSharedContainerToSelectedTransitions.get(spectrumKeys);
			if (pointsSelected != null) {
				Arrays.fill(pointsSelected, false);
				activateSelectedTransition(pointsSelected, spectrumKeys, false);
			}
		}
		
		boolean result =  super.close();
		
		// DONE carries no container and no selection, and it is queued only after the superclass
		// close has run.
		m_orderProcessor.schedule(new SpectraIROrder(SpectraIROrder.Type.DONE, null, null));
        
        return result;
    }
}
