/*
 * Holds one file's bookmarks in a list re-sorted by time on every put, with at most one stop item
 * after each put. Item equality and hashing use only the time, so removeItem drops an item at the
 * same time whatever its title or type.
 */
package org.galbetec.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Bookmarks {

	private List<Item> items = new ArrayList<Item>();

	/**
	 * Replaces a null list with an empty one, so every method works even if the field was left
	 * null, for example by deserialization.
	 */
	private List<Item> getItem() {
		if (items == null)
			items = new ArrayList<Item>();
		return items;
	}

	public boolean hasStopItem() {
		Iterator<Item> iter = getItem().iterator();
		while (iter.hasNext()) {
			Item itemIt = iter.next();
			if (itemIt.getType().equals(Item.TYPE_STOP))
				return true;
		}
		return false;
	}

	public boolean isEmpty() {
		return getItem().isEmpty();
	}

	public Iterator<Item> iterator() {
		return getItem().iterator();
	}

	public void removeItem(Item item) {
		getItem().remove(item);
	}

	/**
	 * A stop item first drops every existing stop, then the list is re-sorted; e.g. putting
	 * stop@90 into [normal@10, stop@30] gives [normal@10, stop@90]. Items at equal times are not
	 * merged.
	 */
	public void put(Item item) {
		if (item.getType().equals(Item.TYPE_STOP)) {
			Iterator<Item> iter = getItem().iterator();
			while (iter.hasNext()) {
				Item itemIt = iter.next();
				if (itemIt.getType().equals(Item.TYPE_STOP)) {
					iter.remove();
				}
			}
		}

		getItem().add(item);
		Collections.sort(getItem());
	}

	public int nbItem() {
		return getItem().size();
	}

	public static class Item implements Comparable {

		public static final String TYPE_NORMAL = "";
		public static final String TYPE_STOP = "stop";

		private String title;
		private int time;
		private String type;

		public Item(int time) {
			this(time, null, TYPE_NORMAL);
		}

		public Item(int time, String title, String type) {
			this.time = time;
			this.title = title;
			this.type = type;
		}

		public int getTime() {
			return time;
		}

		public String getTitle() {
			return title;
		}

		public String getType() {
			return this.type == null ? "" : this.type;
		}

		@Override
		public int compareTo(Object o) {
			Item other = (Item) o;
			// Ascending by time: an item at 30 against one at 90 gives -60.
			return getTime() - other.getTime();
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Item))
				return false;
			if (compareTo(o) == 0)
				return true;
			return false;
		}

		@Override
		public int hashCode() {
			return time;
		}

	}

}
