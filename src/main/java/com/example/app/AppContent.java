package com.example.app;

import core.ui.BaseScreen;

/**
 * As telas do aplicativo: navigateTo("main") chega a buildMain.
 */
public class AppContent extends BaseScreen {

    @Override
    public void buildMain() {
        setContentLayout(R.layout.main);
        getActionBarHelper().setTitleRes(R.string.app_name);
        getNavigation().show().invalidateMenu();
    }

}
