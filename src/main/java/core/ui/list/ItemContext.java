/*
 * Bundles what an ItemRenderer needs for one row: the item, its position, the row view, the parent
 * and the inflater, plus a ViewFinder rooted at the row view.
 */
package core.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core.AppGlobals;
import core.ui.Activity;
import core.ui.ViewFinder;

public class ItemContext {
	public ViewFinder holder;
	private ArgsBuilder item;
	private int position;
	private View convertView;
	private LayoutInflater inflater;
	private ViewGroup parent;
	private Activity activity;
	
	public ItemContext(ArgsBuilder item, int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		setItem(item);
		setPosition(position);
		setParent(parent);
		setInflater(inflater);
		setActivity((Activity)AppGlobals.appContext);
		// holder must exist before setView runs, because setView re-roots it.
		holder = new ViewFinder().setPersistRoot(true).withRoot(convertView);
		setView(convertView);
	}

	private void setPosition(int position) {
		this.position = position;
	}

	private void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	private void setParent(ViewGroup parent) {
		this.parent = parent;
	}

	private void setActivity(Activity activity) {
		this.activity = activity;
	}

	public View getView() {
		return convertView;
	}
	
	/**
	 * Keeps the row view, the holder's root and the item's "view" value in step, so a renderer
	 * that builds its own row should pass it here.
	 */
	public void setView(View v) {
		convertView = v;
		holder.withRoot(v);
		getItem().putValue("view", v);
	}
	
	private void setItem(ArgsBuilder item) {
		this.item = item;
	}

	public ArgsBuilder getItem() {
		return item;
	}
	
}
