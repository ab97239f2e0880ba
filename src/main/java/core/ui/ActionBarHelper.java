/*
 * Wraps the screen's support action bar and sets what its home (up) button does. The constructor
 * and setNavigation each call applyNavigation, which replaces the listener filed under
 * android.R.id.home in the current screen's MenuController. HOME goes to the "main" destination,
 * and BACK runs the screen's back handler. When pressed, both listeners read homeAsUp from the
 * current screen's helper and do nothing while it is false, so setHomeAsUp(true) is what makes the
 * button act. Setters return this for chaining.
 */
package core.ui;

import android.annotation.SuppressLint;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import core.files.StringUtils;

public class ActionBarHelper  {

    public enum NavTarget { BACK, HOME }

    public ActionBarHelper() {

        setEnabled(true);

        setNavigation(NavTarget.HOME);

        applyNavigation();

    }

    private NavTarget navigation;

    private boolean enabled, homeAsUp;

    private NavTarget getNavigation() {
        return navigation;
    }

    public ActionBarHelper setLogoRes(int logo) {

        getActionBar().setLogo(logo);

        return this;
    }

    public ActionBarHelper setNavigation(NavTarget target) {

        this.navigation = target;

        applyNavigation();

        return this;

    }

    /**
     * Builds at most one listener. For HOME, back falls through to the home listener; for BACK,
     * home stays null. With navigation unset, both are null and null is registered.
     */
    protected void applyNavigation() {

        MenuController.MenuItemListener home = getNavigation() == NavTarget.HOME ? new MenuController.MenuItemListener() {

            @Override
            public void onItemSelected(Object sender, MenuItem item) {

                boolean isHomeAsUp = AppProfile.getInstance().getContent().getActionBarHelper().isHomeAsUp();

                if(!isHomeAsUp) {
                    return;
                }

                AppProfile.getInstance().navigateTo("main");

            }

        } : null;

        MenuController.MenuItemListener back = getNavigation() == NavTarget.BACK ? new MenuController.MenuItemListener() {
            @Override
            public void onItemSelected(Object sender, MenuItem item) {

                boolean isHomeAsUp = AppProfile.getInstance().getContent().getActionBarHelper().isHomeAsUp();

                if(!isHomeAsUp) {
                    return;
                }

                AppProfile.getInstance().getContent().performBack();
            }
        } : home;

        AppProfile.getInstance().getContent().getNavigation().addAction(homeId(), back);

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @SuppressLint("InlinedApi")
    public int homeId() {

        return android.R.id.home;

    }

    /**
     * Clears the subtitle so only the new title shows.
     */
    public ActionBarHelper setTitleRes(int res) {

        getActionBar().setTitle(StringUtils.getString(res));

        getActionBar().setSubtitle(null);

        return this;

    }

    /**
     * Updates the bar and the flag together; the home listeners read this flag at the moment of
     * the press.
     */
    public ActionBarHelper setHomeAsUp(boolean home) {

        getActionBar().setDisplayHomeAsUpEnabled(home);

        this.homeAsUp = home;

        return this;

    }

    /**
     * Returns the bar to what a new screen starts from: enabled, the up button going HOME and not
     * shown.
     */
    public ActionBarHelper reset() {

        setEnabled(true);

        setNavigation(NavTarget.HOME);

        return setHomeAsUp(false);

    }

    public ActionBar getActionBar() {

        return AppProfile.getInstance().getContent().getActivity().getSupportActionBar();

    }

    public boolean isHomeAsUp() {
        return homeAsUp;
    }
}
