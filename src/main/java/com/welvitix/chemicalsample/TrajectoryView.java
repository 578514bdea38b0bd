package com.welvitix.chemicalsample;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.util.RangeInt;

/**
 * The trajectory display table: one row per (trajectory, window) with the trajectory's
 * visibility and the frame range drawn (all frames when no range is set). Trajectory colours
 * are kept per molecule list position for the whole application.
 */
public class TrajectoryView extends SamplePart {

	/** Column: 1 visible, 0 hidden. */
	public static final String VISIBLE = "Visible";

	private static final List<Color> s_moleculeColors = new ArrayList<>();

	private final WindowView.ObjectViewIndex m_index = new WindowView.ObjectViewIndex(this);
	private final Map<PartRef, RangeInt> m_frameRanges = new HashMap<>();

	/**
	 * @param name the table name
	 * @param cs the sample
	 */
	public TrajectoryView(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/**
	 * @param trajectoryRef a trajectory
	 * @param windowRef a window
	 * @return its view row in the window, made (visible) when missing
	 */
	public PartRef getView(PartRef trajectoryRef, PartRef windowRef) {
		PartRef ref = m_index.find(trajectoryRef.getPartIDasInt(), windowRef, false, null);
		if (ref == null) {
			ref = m_index.find(trajectoryRef.getPartIDasInt(), windowRef, true, null);
			getDFlagProperty().set(ref, 0);
			setVisible(ref, true);
		}
		return ref;
	}

	/**
	 * @param viewRef a view row
	 * @return the trajectory id of the row
	 */
	public int getTrajectoryID(PartRef viewRef) {
		return m_index.getObjectID(viewRef);
	}

	/**
	 * @param viewRef a view row
	 * @param visible true to draw the trajectory
	 */
	public void setVisible(PartRef viewRef, boolean visible) {
		WindowView.Columns.setInt(this, VISIBLE, viewRef, visible ? 1 : 0);
	}

	/**
	 * @param viewRef a view row
	 * @return true when the trajectory is drawn
	 */
	public boolean isVisible(PartRef viewRef) {
		return WindowView.Columns.getInt(this, VISIBLE, viewRef, 1) != 0;
	}

	/**
	 * @param row a view row index
	 * @param range the frames drawn, or null for all frames
	 */
	public void setFrameRange(int row, RangeInt range) {
		PartRef ref = getPartRef(row);
		if (ref == null) {
			return;
		}
		if (range == null) {
			m_frameRanges.remove(ref);
		} else {
			m_frameRanges.put(ref, range);
		}
	}

	/**
	 * @param viewRef a view row
	 * @return the frames drawn, or null for all frames
	 */
	public RangeInt getFrameRange(PartRef viewRef) {
		return m_frameRanges.get(viewRef);
	}

	/**
	 * @param index a molecule list position
	 * @return the trajectory colour of that position
	 */
	public static synchronized Color getColorByMolecule(int index) {
		while (s_moleculeColors.size() <= index) {
			int i = s_moleculeColors.size();
			s_moleculeColors.add(Color.getHSBColor((i * 0.13f) % 1f, 0.9f, 1f));
		}
		return s_moleculeColors.get(index);
	}

	/**
	 * @param color the new colour
	 * @param index a molecule list position
	 */
	public static synchronized void setColorByMolecule(Color color, int index) {
		getColorByMolecule(index);
		s_moleculeColors.set(index, color);
	}

	@Override
	protected void copyExtraInto(SamplePart copy) {
		((TrajectoryView) copy).m_frameRanges.putAll(m_frameRanges);
	}

	@Override
	public void deleteAll() {
		super.deleteAll();
		m_index.invalidate();
		m_frameRanges.clear();
	}
}
