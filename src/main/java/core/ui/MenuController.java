/*
 * Collects visibility changes for an options menu and applies them once, the next time prepareMenu
 * gets the Menu, then discards them. show and hide set whole-menu flags. setItemsVisible records
 * per-id overrides that are applied after those flags. A pending reset hides every item instead.
 * The class also keeps a list of item-id actions with listeners and helpers for a search item
 * identified by searchId.
 */
package core.ui;

import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

public class MenuController {

	/**
	 * One recorded override. setItemVisible keeps at most one per id.
	 */
	private class MenuItemState {
		private int id;
		private boolean visible;
		
		public MenuItemState(int id, boolean visible){
			setId(id);
			setVisible(visible);
		}

		private void setId(int id) {
			this.id = id;
		}

		private void setVisible(boolean visible) {
			this.visible = visible;
		}

		public int getId() {
			return id;
		}

		public boolean isVisible() {
			return visible;
		}
		
	}
	
	public class MenuAction {

		private int id;
		private MenuItemListener listener;
		
		public MenuAction(int id, MenuItemListener listener){
			setId(id);
			setListener(listener);
		}
		
		private void setId(int id) {
			this.id = id;
		}
		
		private void setListener(MenuItemListener listener) {
			this.listener = listener;
		}
		
		public int getId() {
			return id;
		}
		
		public MenuItemListener getListener() {
			return listener;
		}
		
	}
	
	private boolean visible;
	private MenuAction[] actions;
	private boolean hideItems;
	/**
	 * When set, the next prepareMenu hides every item and skips all other recorded changes.
	 */
	private boolean pendingReset;
	private Menu menu;
	/**
	 * 0 means no search item is set; getSearchView and collapseSearch throw in that case.
	 */
	private int searchId;

	private ArrayList<MenuItemState> itemStates;
	
	public MenuController(){
		setActions(new MenuAction[0]);
		setItemStates(new ArrayList<MenuItemState>());
		setPendingReset(false);
		setSearchId(0);
		reset();
	}
	
	private void setItemStates(ArrayList<MenuItemState> itemStates) {
		this.itemStates = itemStates;
	}

	private void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	private void setActions(MenuAction[] actions){
		this.actions = actions;
	}
	
	private void setHideItems(boolean hideItems){
		this.hideItems = hideItems;
	}
	
	private void setPendingReset(boolean pendingReset) {
		this.pendingReset = pendingReset;
	}

	/**
	 * Clears the per-call changes after they are applied. Actions and searchId are kept.
	 */
	private void reset(){
		getItemStates().clear();
		setHideItems(false);
		setVisible(false);
	}

	private boolean isPendingReset(){
		return pendingReset;
	}
	
	private ArrayList<MenuItemState> getItemStates(){
		return itemStates;
	}
	
	public MenuController setSearchId(int searchId){
		this.searchId = searchId;
		return this;
	}
	
	public MenuController addAction(int id, MenuItemListener listener){
		return addAction(new MenuAction(id,listener));
	}
	
	public MenuController setItemsVisible(int... itemIds){
		for(int id : itemIds){
			setItemVisible(id, true);
		}
		return this;
	}
	
	private void setItemVisible(int id, boolean visible){
		// Replaces the override for an existing id in place, otherwise appends one.
		for(int i = 0, n = getItemStates().size(); i != n; i++){
			if(getItemStates().get(i).getId() == id){
				getItemStates().set(i, new MenuItemState(id,visible));
				return;
			}
		}
		getItemStates().add(new MenuItemState(id,visible));
	}
	
	protected void prepareMenu(Menu menu){
		
		setMenu(menu);
		int sourceCount = menu.size();
		
		if(isPendingReset()){
			for(int i = 0; i != sourceCount; i++){
				menu.getItem(i).setVisible(false);
			}
			setPendingReset(false);
			reset();
			return;
		}
		
		// The order matters: show makes every item visible, hide then hides every item, and the
		// per-id overrides below win over both.
		if(isVisible()){
			for(int i = 0; i != sourceCount; i++){
				menu.getItem(i).setVisible(true);
			}
		}
		
		if(isHideItems()){
			for(int i = 0; i != sourceCount; i++){
				menu.getItem(i).setVisible(false);
			}
		}
		
		for(MenuItemState state : getItemStates()){
			// findItem returns null for an id not in this menu, so each recorded id must belong to
			// it.
			menu.findItem(state.getId()).setVisible(state.isVisible());
		}
		
		// Changes apply only once. Without new calls, later prepareMenu runs leave item visibility
		// as it is.
		reset();
	}
	
	/**
	 * Replaces any action with the same id and moves the new one to the end. For example, [A(1),
	 * B(2)] plus C(1) gives [B(2), C(1)].
	 */
	private MenuController addAction(MenuAction action){
		ArrayList<MenuAction> actions = new ArrayList<MenuAction>();
		for(MenuAction a : getActions()){
			if(a.getId() != action.getId()){
				actions.add(a);
			}
		}
		actions.add(action);
		setActions(actions.toArray(new MenuAction[0]));
		return this;
	}
	
	public MenuAction[] getActions(){
		return actions;
	}
	
	/**
	 * appContext must be the Activity, or the cast throws.
	 */
	public MenuController invalidateMenu(){
		((Activity)core.AppGlobals.appContext).invalidateOptionsMenu();
		return this;
	}
	
	public static interface MenuItemListener {
		void onItemSelected(Object sender, MenuItem item);
	}
	
	protected void setMenu(Menu menu){
		this.menu = menu;
	}
	
	public boolean isVisible(){
		return visible;
	}
	
	/**
	 * Clears earlier per-item overrides, so setItemsVisible must be called after show or hide to
	 * take effect.
	 */
	public MenuController show(){
		setVisible(true);
		setHideItems(false);
		getItemStates().clear();
		return this;
	}
	
	public MenuController hide(){
		setHideItems(true);
		setVisible(false);
		getItemStates().clear();
		return this;
	}

	public boolean isHideItems(){
		return hideItems;
	}
	
	public Menu getMenu(){
		return menu;
	}

	public int getSearchId(){
		return searchId;
	}
	
	public SearchView getSearchView(){
		if(getSearchId() == 0) throw new core.AppException("O resource não foi definido");
		return (SearchView)getMenu().findItem(getSearchId()).getActionView();
	}
	
	/**
	 * Clears focus and iconifies the search view before collapsing its menu item.
	 */
	public MenuController collapseSearch(){
		if(getSearchId() == 0) throw new core.AppException("O resource não foi definido");
		getSearchView().clearFocus();
		getSearchView().setIconified(true);
		getMenu().findItem(getSearchId()).collapseActionView();
		return this;
	}
	
}
