package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/** An ordered list of part references. */
public class PartRefList implements Iterable<PartRef> {

	private final ArrayList<PartRef> m_list;

	/** Makes an empty list. */
	public PartRefList() {
		m_list = new ArrayList<>();
	}

	/** @param refs initial references (null entries skipped) */
	public PartRefList(PartRef[] refs) {
		m_list = new ArrayList<>(refs == null ? 0 : refs.length);
		if (refs != null) {
			for (PartRef r : refs) {
				if (r != null) {
					m_list.add(r);
				}
			}
		}
	}

	/** @param refs initial references */
	public PartRefList(Collection<PartRef> refs) {
		m_list = new ArrayList<>(refs);
	}

	/** @param ref a reference to append */
	public void add(PartRef ref) {
		m_list.add(ref);
	}

	/** @param refs references to append */
	public void addAll(PartRef[] refs) {
		for (PartRef r : refs) {
			m_list.add(r);
		}
	}

	/** @param ref a reference to append unless present @return true when appended */
	public boolean addUnique(PartRef ref) {
		if (m_list.contains(ref)) {
			return false;
		}
		return m_list.add(ref);
	}

	/** @param i index @return the reference */
	public PartRef get(int i) {
		return m_list.get(i);
	}

	/** @param ref a reference to remove @return true when it was present */
	public boolean remove(PartRef ref) {
		return m_list.remove(ref);
	}

	/** @return number of references */
	public int size() {
		return m_list.size();
	}

	/** @return true when empty */
	public boolean isEmpty() {
		return m_list.isEmpty();
	}

	/** @param ref a reference @return true when present */
	public boolean contains(PartRef ref) {
		return m_list.contains(ref);
	}

	/** Removes every reference. */
	public void clear() {
		m_list.clear();
	}

	/**
	 * @param table a table
	 * @param count how many references are wanted
	 * @return the first count references of that table, in list order (null entries when fewer)
	 */
	public PartRef[] peek(com.welvitix.chemicalsample.datadictionary.TableID table, int count) {
		PartRef[] out = new PartRef[count];
		int n = 0;
		for (PartRef r : m_list) {
			if (n < count && r.isTable(table)) {
				out[n++] = r;
			}
		}
		return out;
	}

	/** @return the references as an array */
	public PartRef[] toArray() {
		return m_list.toArray(new PartRef[0]);
	}

	@Override
	public Iterator<PartRef> iterator() {
		return m_list.iterator();
	}

	@Override
	public String toString() {
		return m_list.toString();
	}
}
