/*
 * Finds views by id, either in the Activity held by AppGlobals.appContext or under a root view
 * given to withRoot. The root applies to one lookup only unless setPersistRoot(true) is set. Typed
 * finders cast the result, so they return null for a missing id and throw ClassCastException for a
 * view of another type.
 */
package core.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import core.AppGlobals;

public class ViewFinder {

	private boolean persistRoot;
	private View root;
	/**
	 * Taken once at construction, so a ViewFinder keeps the Activity that was current when it was
	 * created.
	 */
	private android.app.Activity activity;

	public ViewFinder(){
		setActivity((android.app.Activity)AppGlobals.appContext);
		setPersistRoot(false);
	}
	
	private android.app.Activity getActivity(){
		return activity;
	}
	
	private void setActivity(android.app.Activity activity){
		this.activity = activity;
	}
	
	private View getRoot(){
		return root;
	}
	
	private void setRootView(View rootView){
		this.root = rootView;
	}
	
	private boolean isPersistRoot(){
		return persistRoot;
	}
	
	private Object findView(int resId){
		View view = getRoot() == null ? getActivity().findViewById(resId) : getRoot().findViewById(resId);
		// For example, withRoot(v).findButton(a) searches v, but a following findButton(b)
		// searches the Activity again.
		if(!isPersistRoot()) setRootView(null);
		return view;
	}
	
	public ViewFinder withRoot(View view){
		setRootView(view);
		return this;
	}
	
	public ViewFinder setPersistRoot(boolean persist){
		this.persistRoot = persist;
		return this;
	}
	
	/**
	 * Like the typed finders, this lookup consumes a one-shot root.
	 */
	public boolean hasView(int id){
		return findView(id) != null;
	}
	
	public Button findButton(int id){
		return (Button)findView(id);
	}
	
	public ListView findListView(int id){
		return (ListView)findView(id);
	}
	
	public TextView findTextView(int id){
		return (TextView)findView(id);
	}
	
	public EditText findEditText(int id){
		return (EditText)findView(id);
	}
	
	public ImageView findImageView(int id){
		return (ImageView)findView(id);
	}
	
	public View findAnyView(int id){
		return (View)findView(id);
	}
	
	public ViewGroup findViewGroup(int id){
		return (ViewGroup)findView(id);
	}
	
}
