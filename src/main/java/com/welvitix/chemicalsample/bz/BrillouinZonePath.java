package com.welvitix.chemicalsample.bz;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A path through the Brillouin zone for a band structure: branches of high-symmetry points;
 * the points of a branch are joined, the branches are not. As text, the points of a branch are
 * separated by "-" and the branches by "|", e.g. "gG-X-M-gG|R-X".
 */
public class BrillouinZonePath implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<List<HighSymmetryPoint>> m_branches = new ArrayList<>();

	/**
	 * @param branches the branches, each of two or more points
	 */
	public BrillouinZonePath(List<? extends List<HighSymmetryPoint>> branches) {
		for (List<HighSymmetryPoint> b : branches) {
			m_branches.add(new ArrayList<>(b));
		}
	}

	/**
	 * Reads a path from its text.
	 * @param path the text, e.g. "gG-X-M|R-gG"
	 * @param points the points by their Quantum ESPRESSO label
	 * @throws IllegalArgumentException when a label is unknown or a branch has fewer than two points
	 */
	public BrillouinZonePath(String path, Map<String, HighSymmetryPoint> points) {
		for (String branch : path.trim().split("\\|")) {
			List<HighSymmetryPoint> list = new ArrayList<>();
			for (String label : branch.trim().split("-")) {
				HighSymmetryPoint p = points.get(label.trim());
				if (p == null) {
					throw new IllegalArgumentException("K-point " + label.trim() + " is not present among available ones");
				}
				list.add(p);
			}
			if (list.size() < 2) {
				throw new IllegalArgumentException("There must be at least 2 points in each branch: " + branch);
			}
			m_branches.add(list);
		}
	}

	/** @return the branches (read only) */
	public List<List<HighSymmetryPoint>> getBranches() {
		return Collections.unmodifiableList(m_branches);
	}

	/** @return the path as text, e.g. "gG-X-M|R-gG" */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (List<HighSymmetryPoint> branch : m_branches) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			for (int i = 0; i < branch.size(); i++) {
				sb.append(i > 0 ? "-" : "").append(branch.get(i).getQECode());
			}
		}
		return sb.toString();
	}
}
