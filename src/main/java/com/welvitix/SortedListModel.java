package com.welvitix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * SortedListModel shows the elements of another list model sorted by their
 * text (ignoring case); it follows the changes of the wrapped model.
 * 
 * @param <E> the element type
 */
public class SortedListModel<E> extends AbstractListModel<E> {

	private static final long serialVersionUID = 1L;

	private final ListModel<E> m_model;

	private final List<Integer> m_order = new ArrayList<>();

	/**
	 * @param model the wrapped model
	 */
	public SortedListModel(ListModel<E> model) {
		m_model = model;
		sort();
		m_model.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
				resort();
			}

			public void intervalRemoved(ListDataEvent e) {
				resort();
			}

			public void contentsChanged(ListDataEvent e) {
				resort();
			}
		});
	}

	private void sort() {
		m_order.clear();
		for (int i = 0; i < m_model.getSize(); i++) {
			m_order.add(i);
		}
		Comparator<Integer> byText = Comparator.comparing(i -> String.valueOf(m_model.getElementAt(i)), String.CASE_INSENSITIVE_ORDER);
		Collections.sort(m_order, byText);
	}

	private void resort() {
		int oldSize = m_order.size();
		sort();
		fireContentsChanged(this, 0, Math.max(oldSize, m_order.size()) - 1);
	}

	@Override
	public int getSize() {
		return m_order.size();
	}

	@Override
	public E getElementAt(int index) {
		if (index < 0 || index >= m_order.size()) {
			return null;
		}
		return m_model.getElementAt(m_order.get(index));
	}
}
