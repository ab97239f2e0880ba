/*
 * Shows a plain AlertDialog list whose rows are labels paired with View.OnClickListeners, in the
 * order they were added. addItem stores the pairs. show3 turns the labels into the builder's item
 * array, wires a click handler that looks the tapped index up in the same list, and shows the
 * dialog.
 */
package core.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;

import core.AppException;
import core.AppGlobals;
import core.files.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ListDialog {
	private AlertDialog.Builder builder;
	private List<Pair<String, View.OnClickListener>> items;
	
	{
		setBuilder(new AlertDialog.Builder(AppGlobals.appContext));
		setItems(new ArrayList<Pair<String, View.OnClickListener>>());
	}
	
	private void setBuilder(AlertDialog.Builder builder) {
		this.builder = builder;
	}
	
	private void setItems(List<Pair<String, View.OnClickListener>> items) {
		this.items = items;
	}

	private List<Pair<String, View.OnClickListener>> getItems() {
		return items;
	}

	public AlertDialog.Builder getBuilder() {
		return builder;
	}

	public ListDialog setTitle4(int title) {
		getBuilder().setTitle(title);
		return this;
	}

	public ListDialog addItem(int item, View.OnClickListener listener) {
		return addItem(StringUtils.getString(item), listener);
	}
	
	public ListDialog addItem(String item, View.OnClickListener listener) {
		getItems().add(new Pair<String, View.OnClickListener>(item, listener));
		return this;
	}

	public ListDialog show3() {
			buildItemsDialog();
			
			AlertDialog dialog = getBuilder().create();
			
			dialog.show();
			
			return this;
	}

	/**
	 * An empty list throws AppException instead of showing an empty dialog. The list is kept, so
	 * calling show3 again rebuilds from every item added so far.
	 */
	private void buildItemsDialog() {
		if(getItems().size() == 0) 
			throw new AppException("Nenhum item definido");
		
		List<CharSequence> chars = new ArrayList<>();
		for(Pair<String, View.OnClickListener> item : getItems()) {
			chars.add(item.first);
		}
		
		getBuilder().setItems(chars.toArray(new CharSequence[chars.size()]), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// which is the row index, so the second item added answers to which = 1; its
		    	// listener gets a new blank View, not the row.
		    	getItems().get(which).second.onClick(new View(AppGlobals.appContext));
		    }
		 });
	}

}
