package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DFlagProperty;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.GeometryLabel;
import com.welvitix.chemicalsample.IDSampleProperty;
import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemicalSampleClosedEvent;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;

/**
 * Animates the flagged geometry labels of the parent window's sample. Positions run from 0 to
 * m_totalConfs. Each entry of animate_frames owns a consecutive run of its Steps, and the entries
 * are stepped through one after another.
 */
public class AnimateGeometryLabels extends Animate implements Runnable {

	@Override
	public void destroy() {
		animate_frames = null;
		m_actionEvent = null;
		m_animatorThread=null;
		m_copyForUndo = null;
		super.destroy();
	}

	private boolean m_pendingInvocation;
	private boolean m_animatingGeometryLabels;
	protected Thread m_animatorThread = null;
	GeometryLabelFrame[] animate_frames;;
	private  int   m_stepBy = 1;
	private  int   m_currentLabel = 0;
	private  int   m_currentStepInCurrentLabel = 0;
	private  int   m_totalConfs = 0;
	private  int   m_currentPosition = 0;
	private ChemicalSample m_copyForUndo;
	private ActionEvent m_actionEvent;
	private boolean m_modifiedState;
	private static HashMap sharedAnimates = new HashMap();

	/**
	 * Create the dialog
	 */
	public AnimateGeometryLabels(ChemicalSampleChildWindow parentWindow, ActionEvent actionEvent) {
		super(parentWindow,ResourceManager.getResource("ANIMATE_GEOMETRY_LABELS"));
		m_actionEvent = actionEvent;
		final ChemicalSample chemsamp = m_parentWindow.getChemicalSample();
		// Snapshot taken before any label moves. Cancel restores it, and Done hands it to the undo
		// manager as the state to return to.
		m_copyForUndo = CACheUndoManager.copyAll(chemsamp);
		// Cancel restores this flag, so a cancelled animation leaves the document's modified
		// status as it was.
		m_modifiedState = m_parentWindow.getDocument().isModified();
		
		done.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				// Stop first so that no queued tick moves a label after the edit is recorded.
				AnimateGeometryLabels.this.stopAnimationGeometryLabels();
				m_cancelled=false;
				CACheUndoManager um = Workspace.getInstance().getUndoManager();
				um.undoableEditHappened(new UndoableEditEvent(m_actionEvent.getSource(),
						new WorkspaceUndoableEdit(m_copyForUndo, m_actionEvent.getActionCommand(), m_parentWindow)));
				m_copyForUndo = null;
				AnimateGeometryLabels.this.removeFromSharedWindowList();
				dispose();
			}
		});
		getRootPane().setDefaultButton(done);

		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				AnimateGeometryLabels.this.stopAnimationGeometryLabels();
				m_cancelled=true;
				m_parentWindow.getDocument().undoChemicalSample(m_copyForUndo);
				m_parentWindow.getDocument().setModified(m_modifiedState);
				m_copyForUndo =null;
				AnimateGeometryLabels.this.removeFromSharedWindowList();
				dispose();
			}
		});

		/**
		 * add listener to the stepby spinner
		 */
		steps.setValue(m_stepBy);
		steps.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				final Integer stepBy = (Integer) steps.getValue();;
				if (stepBy != null){
					m_stepBy = stepBy;
					if (validateStep()) {
						// stepBy is ok
					} else {
						m_stepBy = stepBy;
					}
					// set the new value (could have been modified
					steps.setValue(m_stepBy);
				} 
			}
		});

		JFormattedTextField jft = ((JSpinner.NumberEditor)steps.getEditor()).getTextField();
		jft.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) { }
			public void keyPressed(KeyEvent e) { }
			// A typed step is taken only if it validates. Either way, the current m_stepBy is
			// written back into both the text field and the model.
			public void keyReleased(KeyEvent e) { 
				SpinnerNumberModel spinner = (SpinnerNumberModel)steps.getModel();
				if (validateStep()) {
					final String value = ((JSpinner.NumberEditor)steps.getEditor()).getTextField().getText();
					m_stepBy = Integer.parseInt(value);
				}
				((JSpinner.NumberEditor)steps.getEditor()).getTextField().setText(Integer.toString(m_stepBy));
				spinner.setValue(m_stepBy);
			}
		});

		/** 
		 * add listener  to the confno field
		 */
		confNo.setValue(1);
		confNo.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The spinner is 1-based and positions are 0-based. The loop finds the label and
				// the offset within it: with frames of 3 and 4, position 5 gives label 1, step 2.
				// Because the test is >, position 3 stays at the end of label 0.
				m_currentPosition = (Integer) confNo.getValue()-1;
				// we change the set values in the chemicalsample based on current position
				m_currentLabel = 0;
				m_currentStepInCurrentLabel = m_currentPosition;
				if (animate_frames != null) {
					for (int i=0; i<animate_frames.length;i++){
						if (m_currentStepInCurrentLabel > animate_frames[i].num_frames) {
							m_currentStepInCurrentLabel -= animate_frames[i].num_frames;
							m_currentLabel++;
						}		
					}
					setInChemicalSample();
				}
			}});
		jft = ((JSpinner.NumberEditor)confNo.getEditor()).getTextField();
		jft.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
				m_currentPosition = (Integer) confNo.getValue()-1;
			}
			public void keyPressed(KeyEvent e) { }
			public void keyReleased(KeyEvent e) { 
				// Typed text is applied only when it lies in 1..m_totalConfs+1, using the same
				// mapping as the change listener.
				if (validateConformation()) {
					final String value = ((JSpinner.NumberEditor)confNo.getEditor()).getTextField().getText();
					final int position = Integer.parseInt(value) - 1;
					m_currentPosition = position;
					// we change the set values in the chemicalsample based on current position
					m_currentLabel = 0;
					m_currentStepInCurrentLabel = m_currentPosition;
					if (animate_frames != null) {
						for (int i=0; i<animate_frames.length;i++){
							if (m_currentStepInCurrentLabel > animate_frames[i].num_frames) {
								m_currentStepInCurrentLabel -= animate_frames[i].num_frames;
								m_currentLabel++;
							}		
						}
						setInChemicalSample();
					}
				}
			}
		});

		/**
		 * start putting together the geometry labels table that defines the 
		 * starting values, ending values and number of steps in each animation
		 */
		makeGeometryLabelAnimationList();

		// Position 0 is the starting geometry, so there are m_totalConfs+1 conformations to show,
		// and a step can be at most m_totalConfs.
		confNo.setEnabled(m_totalConfs > 0);
		steps.setEnabled(m_totalConfs > 0);
		fastReverse.setEnabled(m_totalConfs > 0);
		reverse.setEnabled(m_totalConfs > 0);
		stop.setEnabled(m_totalConfs > 0);
		forward.setEnabled(m_totalConfs > 0);
		fastForward.setEnabled(m_totalConfs > 0);
		totalConfs.setText(Integer.toString(m_totalConfs + 1));
		SpinnerNumberModel spinner = (SpinnerNumberModel)confNo.getModel();
		spinner.setMaximum(m_totalConfs + 1);
		spinner = (SpinnerNumberModel)steps.getModel();
		spinner.setMaximum(m_totalConfs);
		parentWindow.getView().fitInWindow(ViewSettings.ResetViewStyle.FIT);
	}

	@Override
	JPanel createButtonsPanel() {
		final JPanel result = super.createButtonsPanel();
		fastReverse.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				stopAnimationGeometryLabels();
				setAnimationDirection(false);
				setFirstConformation();
				m_parentWindow.getChemicalSample().fireAllTablesDataChanged();
			}
		});
		reverse.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				setAnimationDirection(false);
				startAnimationGeometryLabels();
				m_parentWindow.getChemicalSample().fireAllTablesDataChanged();
			}
		});
		stop.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				stopAnimationGeometryLabels();	
			}
		});
		forward.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				setAnimationDirection(true);
				startAnimationGeometryLabels();
				m_parentWindow.getChemicalSample().fireAllTablesDataChanged();
			}
		});
		fastForward.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				stopAnimationGeometryLabels();
				setAnimationDirection(true);
				setLastConformation();
				m_parentWindow.getChemicalSample().fireAllTablesDataChanged();
			}
		});


		return result;
	}

	private void removeFromSharedWindowList() {
		Iterator parentWindows = sharedAnimates.keySet().iterator();
		while (parentWindows.hasNext()) {
			Object key = parentWindows.next();
			// Removes every key that maps to this dialog.
			if (this.equals(sharedAnimates.get(key))) {
				sharedAnimates.remove(key);
			}
		}
	}
	/**
	 * @param args
	 */
	public static void main(final String[] args) {
		final AnimateGeometryLabels dialog = new AnimateGeometryLabels(null,null);
		dialog.setVisible(true);
	}

	public void sampleChanged(ChemSampModifiedEvent e) {
		if (e instanceof ChemicalSampleClosedEvent) {
			ChemSampSharedContainer csc = (ChemSampSharedContainer)e.getSource();
			// Once the sample is closed, stop listening to its container.
			csc.removeChemSampSharedContainerListener(this);
		}		
	}
	public void makeGeometryLabelAnimationList()
	{
		/* 
		 * we gather information specific to the animation
		 * based on the information supplied in the geometry label tables
		 * for each label that has -d- flag set
		 *    add an entry to the animate_frames array for each step setting
		 *                                [ the order is important:
		 *                                  dihedrals first, then angles,
		 *                                  then improper torsions, then distances ]
		 *    then increment an overall counter based on the value 
		 *    of the distances or dihedral/angle specific table
		 */
		int i;
		int dfcount = 0;
		int num_blocks = 0;
		int[] conformationIDs = null;
		final ChemicalSample chemicalSample = m_parentWindow.getChemicalSample();
		GeometryLabel dl = null;
		DoubleProperty measurements = null;
		DoubleProperty ranges = null;
		int num_labels;
		int num_frames;
		DFlagProperty dFlagProperty;
		IntProperty stepsProperty;
		IDSampleProperty idProperty;
		PartRef labelPartRef;
		double[] range;
		
		/* initially run through ALL the tables and 
		 * then set some default values
		 * the TOTAL number of "frames" can be a sum of the number of steps (which may be 
		 *      0's) specified throughout the labels
		 * the number of animate_frames will be the number of labels that
		 *      take part in the animation.
		 */		
		for (int t = 0; t<4; t++){
			// Table order is 0 dihedrals, 1 angles, 2 improper torsions, 3 distances. This order
			// fixes the order of animate_frames and therefore which label each position moves. The
			// filling pass below must use the same order and the same filter.
			if (t == 3) {
				dl = chemicalSample.getDistanceLabelTable();
				if (dl == null)
					continue;
				measurements = (DoubleProperty)dl.get("distance");
				ranges = (DoubleProperty)dl.get("DistanceRange");
			} else {
				if (t == 1) {
					dl = chemicalSample.getAngleLabelTable();
				} else if (t == 0){
					dl = chemicalSample.getDihedralLabelTable();
				} else {
					dl = chemicalSample.getImproperTorsionLabelTable();
				}
				if (dl == null)
					continue;
				measurements = (DoubleProperty)dl.get("angle");
				ranges = (DoubleProperty)dl.get("AngleRange");
			}
			num_labels = dl.size();
			if (num_labels<1 ||  measurements == null || ranges == null)
				continue;
			dFlagProperty = dl.getDFlagProperty();
			stepsProperty = (IntProperty)dl.get("Steps");
			for (i = 0; i < num_labels; i++) {
				// A label takes part only if its measurement is valid and unlocked, its D flag has
				// USELECT set and its Steps value is positive. The filling pass repeats this test,
				// so it creates exactly num_blocks entries.
				if (!measurements.isValid(i) || measurements.isLocked(i) || !dFlagProperty.flagIsSet(i, SelFlag.USELECT) 
						|| stepsProperty.getAsInt(i) <= 0) 
					continue;
				{
					dfcount += stepsProperty.getAsInt(i);
					num_blocks++;
				}
			}
		}
		/* number of animation "frames" or conformations is whatever the sum of the
		 * steps tells us the number of overall steps should be + 1
		 * as there is where we are now (no extra steps specified) */
		m_totalConfs = dfcount;
		dfcount++;
		// With no steps, animate_frames stays null; the conformation listeners check for that, and
		// the constructor disables the controls.
		if (dfcount < 2) {
			return;
		}
		
		/* Once we have the total number of conformations, we first set up
		 * the array that keeps track of where we are in each of the groups
		 * then as we then know the number of blocks and
		 * the total number of "frames" we can create the animate arrays
		 */
		this.animate_frames = new GeometryLabelFrame[num_blocks];
		num_blocks = 0;
		dfcount = 0;

		/* make the list of animation frames */
		for (int t = 0; t<4; t++){
			if (t == 3) {
				dl = chemicalSample.getDistanceLabelTable();
				if (dl == null)
					continue;
				measurements = (DoubleProperty)dl.get("distance");
				ranges = (DoubleProperty)dl.get("DistanceRange");
			} else {
				if (t == 1) {
					dl = chemicalSample.getAngleLabelTable();
				} else if (t == 0){
					dl = chemicalSample.getDihedralLabelTable();
				} else {
					dl = chemicalSample.getImproperTorsionLabelTable();
				}
				if (dl == null)
					continue;
				measurements = (DoubleProperty)dl.get("angle");
				ranges = (DoubleProperty)dl.get("AngleRange");
			}
			num_labels = dl.size();
			if (num_labels<1 || measurements == null || ranges == null)
				continue;
			dFlagProperty = dl.getDFlagProperty();
			stepsProperty = (IntProperty)dl.get("Steps");
			idProperty = dl.getIDProperty();
			for (i = 0; i < num_labels; i++) {
				if (!measurements.isValid(i) || measurements.isLocked(i) || !dFlagProperty.flagIsSet(i, SelFlag.USELECT)) 
					continue;
				num_frames = stepsProperty.getAsInt(i);
				if (num_frames <= 0) 
					continue;
				
				{
					dfcount += num_frames;
					range = ranges.getAsDoubles(i);
					labelPartRef = idProperty.getPartRef(i);
					// Only distances keep their range as given. 0.017453292519943295 is pi/180, so
					// a range end of 180 degrees becomes pi.
					if (t != 3) {
						// this is a dihedral or angle, so convert the range from degrees to radians
						range[0] *= 0.017453292519943295;
						range[1] *= 0.017453292519943295;
					}
					this.animate_frames[num_blocks] = new GeometryLabelFrame(labelPartRef, num_frames, range[0],range[1]);  
					num_blocks++;
				}
			}

			/*
			 * make and populate confs list using the sum calculated above
			 */
			dfcount++;
			conformationIDs = new int[dfcount];
			for (i=0; i<dfcount;i++){
				conformationIDs[i] = i;
			}

		}
	}

	/**
	 * Interpolation for one label: position k within it sets low_value + k*delta, which reaches
	 * hi_value at k = num_frames.
	 */
	class GeometryLabelFrame
	{
		PartRef geometryLabel = null;
		int    num_frames =   0;
		double low_value  =   0.0;
		double hi_value   =   0.0;
		double value      =   0.0;
		double delta      =   0.0;
		private GeometryLabelFrame() { }
		public GeometryLabelFrame(PartRef geometryLabel, int num_frames,double low_value,double hi_value) { 
			this.geometryLabel = geometryLabel;
			this.num_frames = num_frames;
			this.low_value = low_value;
			this.hi_value = hi_value;
			this.value = low_value;
			// This class passes only positive num_frames, because non-positive Steps are filtered
			// out. A range of 0 to pi/2 over 3 frames gives delta pi/6, or 30 degrees per step.
			this.delta = (hi_value - low_value) / num_frames;
		}
	}

	public void run(){
		m_pendingInvocation = false;
		try {
			// Priority 3 is below Thread.NORM_PRIORITY (5), which keeps the event thread ahead of
			// the animator.
			Thread.currentThread().setPriority(3);
			// The 50 ms sleep sets the pace between conformations.
			while (!Thread.interrupted()) {
				//  This controls how quickly the window transitions
				//  between conformations. Larger values will slow the animation. 
				Thread.sleep(50);
				// Want this "if" block to run promptly, not bunched up,
				// so only invoke if pending invocations have been cleared:
				if (!m_pendingInvocation) {
					// The flag is cleared at thread start and in the finally of the queued task,
					// so at most one update waits on the event thread and ticks are skipped rather
					// than queued.
					m_pendingInvocation = true;
					SwingUtilities.invokeLater( new Runnable() {
						public void run(){
							try{
								// Stopping only clears m_animatingGeometryLabels. The next queued
								// task sees this and drops m_animatorThread, so a later start
								// creates a new thread.
								if (!m_animatingGeometryLabels)
								{
									m_animatingGeometryLabels = false;
									m_animatorThread = null;
									m_pendingInvocation = false;
									return;
								}
								if (m_animatingGeometryLabels)
								{
									// With m_totalConfs 10 and a step of 3, positions go 0, 3, 6,
									// 9, then 12 becomes 0. In reverse, a value below 0 jumps to
									// 10, the last conformation.
									m_currentPosition += m_stepBy;
									if (m_currentPosition > m_totalConfs){
										m_currentPosition = 0;
									}    // Sends it back around to the beginning
									if (m_currentPosition < 0) {
										m_currentPosition = m_totalConfs;
									}
									// Setting the 1-based spinner fires its change listener, which
									// applies the geometry on the event thread.
									confNo.setValue(m_currentPosition+1);
								}
							} catch (final Exception e){
								e.printStackTrace();			
							} finally {
								m_pendingInvocation = false;
							}
						}
					});
				}
			}
		} catch (InterruptedException e) {
			if (m_animatorThread == Thread.currentThread()) {
				m_animatingGeometryLabels = false;
				m_animatorThread = null;
			}
		}
	}
	/**
	 * Rebuilds every flagged label from m_currentPosition alone; m_currentLabel is not used here.
	 * Each label gets min(stepsLeft, num_frames) steps, so earlier labels finish before later ones
	 * move, and later ones stay at low_value. With frames of 3 and 4 steps at position 5, the
	 * first label is at low+3*delta (its high value) and the second at low+2*delta.
	 */
	private void setInChemicalSample()
	{
		PartRef labelPartRef;
		GeometryLabel geometryLabel;
		int stepsLeft, amountToSet;
		double value;
		ChemicalSample chemicalSample = m_parentWindow.getChemicalSample();

		m_currentLabel = 0;
		stepsLeft =  m_currentPosition;

		for (int i=0; i<animate_frames.length;i++){
			labelPartRef = animate_frames[i].geometryLabel;
			geometryLabel = (GeometryLabel)chemicalSample.getSamplePart(labelPartRef);
			amountToSet = stepsLeft;
			if (stepsLeft > animate_frames[i].num_frames){
				amountToSet = animate_frames[i].num_frames;
			}  
			value = animate_frames[i].low_value + animate_frames[i].delta*amountToSet;
			geometryLabel.adjust(labelPartRef, value);
			stepsLeft = stepsLeft-animate_frames[i].num_frames;
			if (stepsLeft < 0){
				stepsLeft = 0;
			}
		}
		m_parentWindow.getChemicalSample().fireAllTablesDataChanged();
		m_parentWindow.repaint();
	}
	public void startAnimationGeometryLabels() {  
		m_animatingGeometryLabels = true;
		if (m_animatorThread == null){
			m_animatorThread = new Thread(this);
			m_animatorThread.start();
		}
	}
	public void setLastConformation()  {
		m_currentLabel = this.animate_frames.length-1;
		// Reached only from fastForward, which is enabled only when m_totalConfs > 0, so
		// animate_frames has at least one entry here.
		m_currentStepInCurrentLabel = this.animate_frames[m_currentLabel].num_frames-1;
		m_currentPosition = this.m_totalConfs;
		confNo.setValue(m_currentPosition+1);
	}
	public void setFirstConformation()  {   
		m_currentLabel = 0;
		m_currentStepInCurrentLabel = 0;
		m_currentPosition = 0;
		confNo.setValue(m_currentPosition+1);
	}
	public void stopAnimationGeometryLabels()  {    
		if (m_animatorThread != null) {
			m_animatorThread.interrupt();
		}
		m_animatorThread = null;
		m_animatingGeometryLabels = false;
	}
	public void setAnimationDirection(boolean forward)  {   
		// The sign of m_stepBy carries the direction; its size is kept.
		m_stepBy = Math.abs(m_stepBy);
		if (!forward)  {
			m_stepBy = -m_stepBy;
		}
	}

	/**
	 * stop animating any animations
	 */
	public void stopAnimating() {
		stopAnimationGeometryLabels();
	}

	private boolean validateStep() {
		final String value = ((JSpinner.NumberEditor)steps.getEditor()).getTextField().getText();
		// Non-numeric text makes Integer.parseInt throw NumberFormatException. When m_totalConfs
		// is 0, any number passes.
		final int stepby = Integer.parseInt(value);
		if (m_totalConfs > 0 && (stepby < 1 || stepby > m_totalConfs)) {
			final String msg = "The step size needs to be between 1 and "+m_totalConfs;
			JOptionPane.showMessageDialog(this, msg, "Input Error", JOptionPane.ERROR_MESSAGE );
			return false;
		}
		return true;
	}

	private boolean validateConformation() {
		final String value = ((JSpinner.NumberEditor)confNo.getEditor()).getTextField().getText();
		// The text is 1-based, so valid entries are 1 to m_totalConfs+1. When m_totalConfs is 0,
		// any number passes.
		final int position = Integer.parseInt(value) - 1;
		if (m_totalConfs > 0 && (position < 0 || position > m_totalConfs)) {
			final String msg = "The selected conformation needs to be between 1 and "+(m_totalConfs+1);
			JOptionPane.showMessageDialog(this, msg, "Input Error", JOptionPane.ERROR_MESSAGE );
			return false;
		}
		return true;
	}
}
