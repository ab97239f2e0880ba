/*
 * Holds the options-menu resource id and the icon id. The icon defaults to the application's icon,
 * so AppGlobals.appContext must be set before construction. validate treats 0 as "unset" for both.
 */
package core.ui;

import core.AppGlobals;

public class MenuSettings {
	
	private int menuResource;
	private int iconResource;
	
	protected MenuSettings(){
		int iconId = AppGlobals.appContext.getApplicationInfo().icon;
		setIconResource(iconId);
	}
	
	private void setIconResource(int iconId){
		this.iconResource = iconId;
	}

	public int getMenuResource(){
		return menuResource;
	}
	
	public MenuSettings setMenuResource(int id){
		this.menuResource = id;
		return this;
	}
	
	public int getIconResource(){
		return iconResource;
	}
	
	protected void validate(){
		if(getMenuResource() == 0) throw new core.AppException("Menu não definido");
		if(getIconResource() == 0) throw new core.AppException("Icon não definido");
	}
	
}
