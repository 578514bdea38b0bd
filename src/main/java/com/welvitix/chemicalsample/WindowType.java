package com.welvitix.chemicalsample;

/**
 * The view classes stored in the WindowView table ("ViewClass" column) and their kinds.
 * Model windows show the structure in 3D; views are every window that shows the sample.
 */
public final class WindowType {

	/** View classes of model (3D structure) windows. */
	private static final String[] MODEL_CLASSES = { "CViewModel", "CViewMol", "CViewMolecule", "CView3D" };

	/** View classes of all windows that show a chemical sample. */
	private static final String[] VIEW_CLASSES = { "CViewModel", "CViewMol", "CViewMolecule", "CView3D",
			"CViewWorkbook", "CViewMapAnalysis", "CViewMapGraph", "CViewMapConformation", "CViewSequence" };

	private WindowType() {
	}

	/**
	 * @param viewClass a view class name
	 * @return true when it is a model (3D structure) window
	 */
	public static boolean isModel(String viewClass) {
		return contains(MODEL_CLASSES, viewClass);
	}

	/**
	 * @param viewClass a view class name
	 * @return true when it is a window showing the sample
	 */
	public static boolean isView(String viewClass) {
		return contains(VIEW_CLASSES, viewClass);
	}

	private static boolean contains(String[] list, String viewClass) {
		if (viewClass == null) {
			return false;
		}
		String name = viewClass.trim();
		for (String s : list) {
			if (s.equals(name)) {
				return true;
			}
		}
		return false;
	}
}
