/*
 * Adapts an array of ArgsBuilder items to a ListView or GridView, handing each row's view to an
 * ItemRenderer. Callers chain addItems, setLayoutResId, setRenderer and attach. getView inflates a
 * row when none is recycled and gives the renderer an ItemContext. The same items are also kept in
 * an ArrayList, so the adapter can be iterated.
 */
package core.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import core.AppException;
import core.AppGlobals;
import core.ui.Activity;

import java.util.ArrayList;
import java.util.Iterator;

public class ItemAdapter extends BaseAdapter implements Iterable<ArgsBuilder> {
	/**
	 * Must be set through addItems before the list view queries the adapter, since getCount reads
	 * its length.
	 */
	private ArgsBuilder[] items;
	private LayoutInflater inflater;
	private AbsListView listView;
	private int layoutResId;
	private ItemRenderer renderer;
	private ArrayList<ArgsBuilder> itemList;
	private boolean ignoreErrors;
	
	public ItemAdapter(AbsListView listView) {
		setListView(listView);
		setInflater(((Activity)AppGlobals.appContext).getLayoutInflater());
	}
	
	public ArgsBuilder itemAt(int position) {
		return getItems()[position];
	}
	
	/**
	 * Only ListView and GridView are handled; for any other AbsListView both casts fail and the
	 * adapter is left unattached.
	 */
	public ItemAdapter attach() {
		try {
			((ListView)getListView()).setAdapter(this);
		} catch(Exception e1) {
			try {
				((GridView)getListView()).setAdapter(this);
			} catch(Exception e2) {
				
			}
		}
		return this;
	}

	private void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	private void setListView(AbsListView listView) {
		this.listView = listView;
	}

	private void setItemList(ArrayList<ArgsBuilder> itemList) {
		this.itemList = itemList;
	}

	private void setItems(ArgsBuilder[] items) {
		this.items = items;
		ArrayList<ArgsBuilder> list = new ArrayList<>();
		for(ArgsBuilder item : items) {
			list.add(item);
		}
		setItemList(list);
	}

	private ArgsBuilder[] getItems() {
		return items;
	}

	private LayoutInflater getInflater() {
		return inflater;
	}

	private ItemRenderer getRenderer() {
		return renderer;
	}

	private AbsListView getListView() {
		return listView;
	}

	private int getLayoutResId() {
		return layoutResId;
	}

	public ItemAdapter setRenderer(ItemRenderer renderer) {
		this.renderer = renderer;
		return this;
	}

	private ArrayList<ArgsBuilder> getItemList() {
		return itemList;
	}

	/**
	 * Replaces any earlier items rather than appending to them.
	 */
	public ItemAdapter addItems(ArgsBuilder ... items) {
		setItems(items);
		return this;
	}

	public ItemAdapter setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
		return this;
	}

	public ItemAdapter setIgnoreErrors(boolean ignoreErrors) {
		this.ignoreErrors = ignoreErrors;
		return this;
	}

	private boolean isIgnoreErrors() {
		return ignoreErrors;
	}

	@Override
	public int getCount() {
		return getItems().length;
	}

	@Override
	public Object getItem(int position) {
		return itemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Example: an item with id 42 at position 3 gives 42; without an id column, it gives 3.
		return getItems()[position].hasValues(new String[]{"id"}) ? getItems()[position].getColumn("id").intValue() : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(getRenderer() == null) {
			return null;
		}
		
		// A recycled row is reused as it is. With no layout id set, the renderer receives a null
		// convertView and must build the row itself.
		if(convertView == null && getLayoutResId() > 0) {
			convertView = getInflater().inflate(getLayoutResId(), parent, false);
		}
		
		try {
			return getRenderer().render(this, new ItemContext(getItems()[position], position, convertView, parent, getInflater()));
		} catch(Exception e) {
			// With ignoreErrors off, renderer failures surface as AppException; with it on, they
			// are printed and a blank View stands in for the row.
			if(!isIgnoreErrors()) {
				throw new AppException(e.getMessage(), e.getStackTrace());
			} else {
				e.printStackTrace();
			}
		}
		return new View(AppGlobals.appContext);
	}

	@Override
	public Iterator<ArgsBuilder> iterator() {
		return getItemList().iterator();
	}
}
