/*
 * Sets up the app when its profile loads: an ad banner with the app's ad unit id, the options menu
 * from R.menu.main, and a listener for the about item. Activity.onOptionsItemSelected passes a
 * tapped menu item to the listener registered here for its id.
 */
package com.example.app;

import android.view.MenuItem;

import core.ui.MenuController;
import core.ui.MenuSettings;
import core.ui.ad.AdBanner;

/**
 * O perfil do aplicativo: o anúncio, o menu e a ação do item "Sobre".
 */
public class AppProfile extends core.ui.AppProfile {

    @Override
    protected void onLoad() {
        setNavigator(new AdBanner().setAdUnitId(getContent().getResources().getString(R.string.app_ad_unit_id)));
        setMenuSettings(new MenuSettings() { }.setMenuResource(R.menu.main));
        getContent().getNavigation().addAction(R.id.about, new MenuController.MenuItemListener() {
            @Override
            public void onItemSelected(Object sender, MenuItem item) {
                navigateTo("about");
            }
        });
    }

    @Override
    protected void onReady() {
    }

}
