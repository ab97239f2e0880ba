/*
 * Base for app screens: binds to the Activity held in AppGlobals, pairs itself with a BaseFragment
 * found by class name, and lazily creates its progress dialog, action bar helper, menu controller
 * and menu state. setContentLayout swaps the activity layout and detaches and reloads the app bar
 * around the swap. Back presses reach performBack, which forwards to the handler a fragment sets
 * with setOnBack. Subclasses supply buildMain, and buildAbout delegates to the fragment's
 * AboutScreen.
 */
package core.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import core.AppException;
import core.AppGlobals;
import core.AsyncRequest;
import core.ui.ad.AdBanner;
import core.ui.dialog.ConfirmDialog;
import core.ui.dialog.DialogBuilder;
import core.ui.dialog.ProgressDialogBuilder;

public abstract class BaseScreen {

    public interface Callback {

        void onCallback(Object sender);

    }

    public interface BackHandler {

        void onBack(Object sender);

    }

    private Activity activity;

    private ProgressDialogBuilder dialog;

    private ActionBarHelper actionbarHelper;

    private MenuController navigation;

    private Callback callback;

    private MenuState menuState;

    private BackHandler onBack, backTarget;

    private BaseFragment fragment;

    private List<AsyncRequest> items;

    public ViewFinder utils;

    /**
     * Failures in the first block are swallowed, and getActivity retries the AppGlobals lookup
     * later. A failed fragment lookup is printed and leaves the fragment null, so getFragment and
     * buildAbout rely on a matching fragment class.
     */
    protected BaseScreen() {

        try {

            setActivity((Activity) AppGlobals.appContext);

            utils = new ViewFinder();

            setItems(new ArrayList<AsyncRequest>());

        } catch(Exception e) { }

        try {

        initFragment();

        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the fragment class name from this class's own name: the package is kept and the last
     * 7 characters become Fragment, so com.x.LoginHandler yields com.x.LoginFragment. The fragment
     * needs a public no-argument constructor for newInstance. A simple name shorter than 7
     * characters throws from substring.
     */
    private void initFragment() {

        String className = getClass().getName();

        int indexName = className.lastIndexOf(".");

        if(indexName == -1) {
            throw new AppException();
        }

        int pos = indexName + 1;

        String packageName = className.substring(0, pos);

        String screenClassName = className.substring(pos);

        // troca os 7 últimos caracteres do nome da classe por "Fragment"

        String fragmentClassName = screenClassName.substring(0, screenClassName.length() - 7) + "Fragment";

        try {
            Class<?> clz = Class.forName(packageName + fragmentClassName);
            setFragment((BaseFragment) clz.newInstance());
        } catch(Exception e) {

            throw new AppException(e.getMessage());

        }

    }

    private void setActivity(Activity value) {
        activity = value;
    }

    private void setDialog(ProgressDialogBuilder value) {
        dialog = value;
    }

    private void setFragment(BaseFragment value) {
        fragment = value;
    }

    /**
     * The app bar is detached before setContentView replaces the views and loaded again afterward,
     * so it attaches to the new layout.
     */
    public BaseScreen setContentLayout(int layoutRes) {

        if(requireAppBar() != null) {
            requireAppBar().detach();
        }

        getActivity().setContentView(layoutRes);

        if(requireAppBar() != null) {
            requireAppBar().load();
        }

        return this;

    }

    public BaseScreen setOnBack(BackHandler value) {

        onBack = value;

        return this;

    }

    public BaseScreen setCallback(Callback callback) {

        this.callback = callback;

        return this;

    }

    public BaseScreen openMarketApp(String compId) {

        try {

            getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + compId)));
        } catch (ActivityNotFoundException anf) {
            getActivity()
                .startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                        + compId)));
        }

        return this;

    }

    protected void setItems(List<AsyncRequest> values) {

        items = values;

    }

    public BaseScreen openDeveloperPage(String compName) {

        // Spaces become plus signs for the query, so Foo Bar becomes Foo+Bar.
        compName = compName.replaceAll(" ", "+");

        try {

            getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://developer?id=" + compName)));
        } catch (ActivityNotFoundException e) {
            getActivity()
                    .startActivity(
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/developer?id="
                                            + compName)));
        }

        return this;

    }

    protected void onContentLoaded() { }

    protected void setBackTarget(BackHandler value) {

        backTarget = value;

    }

    public void buildAbout() {

        getFragment().getAboutScreen().show();

    }

    public abstract void buildMain();

    public BaseFragment getFragment() {
        return fragment;
    }

    protected Callback getCallback() {
        return callback;
    }

    /**
     * Re-reads AppGlobals only while the field is null, so the first Activity found stays bound to
     * this screen.
     */
    protected Activity getActivity() {

        if(activity == null) {
            setActivity((Activity) AppGlobals.appContext);
        }

        return activity;

    }

    protected void onPrepare() { }

    /**
     * One progress dialog builder per screen, made on the first request.
     */
    public ProgressDialogBuilder getDialog() {

        if(dialog == null) {
            setDialog(new ProgressDialogBuilder());
        }

        return dialog;

    }

    public DialogBuilder createDialogHelper() {

        return new DialogBuilder();

    }

    /**
     * Never returns null: when AppProfile has no navigator, it calls onLoad once and retries, then
     * throws AppException if there is still none.
     */
    protected AdBanner requireAppBar() {

        AdBanner result = getAppHost().getNavigator();

        if(result != null) {
            return result;
        }

        getAppHost().onLoad();

        result = getAppHost().getNavigator();

        if(result == null) {
            throw new AppException();
        }

        return result;
    }

    public Toaster createNotifier() {

        return new Toaster();

    }

    /**
     * Created on the first call; its construction registers the home listener on the current
     * screen's menu controller through AppProfile.
     */
    public ActionBarHelper getActionBarHelper() {

        if(actionbarHelper == null) {
            actionbarHelper = new ActionBarHelper();
        }

        return actionbarHelper;

    }

    public MenuController getNavigation() {

        if(navigation == null) {
            navigation = new MenuController();
        }

        return navigation;

    }

    public MenuState getMenuState() {

        if(menuState == null) {
            menuState = new MenuState();
        }

        return menuState;

    }

    public ConfirmDialog createAboutDialog() {

        return new ConfirmDialog();

    }

    public Resources getResources() {

        return AppGlobals.appContext.getResources();

    }

    public KeyboardHelper createKeyboard() {

        return new KeyboardHelper();

    }

    /**
     * Reads the installed version name and returns 1.0 if the lookup throws.
     */
    protected String getVersionName() {

        String version = "1.0";

        try {

            version = AppGlobals.appContext.getPackageManager()
                    .getPackageInfo(AppGlobals.appContext.getPackageName(), 0).versionName;

        } catch (Exception e) {

        }

        return version;

    }

    protected BackHandler getBackHandler() {
        return onBack;
    }

    protected List<AsyncRequest> getItems() { return items; }

    /**
     * Returns false when no handler is set, and true after the handler has run.
     */
    protected boolean performBack() {

        if(getBackHandler() == null) return false;

        getBackHandler().onBack(this);

        return true;

    }

    public AppProfile getAppHost() {

        return AppProfile.getInstance();

    }

    /**
     * Finishes whatever activity AppGlobals holds, which may differ from the one getActivity
     * returns; a failed cast or call is ignored.
     */
    public BaseScreen finishActivity() {

        try {

            ((Activity) AppGlobals.appContext).finish();

        } catch (Exception e) { }

        return this;

    }

    /**
     * Uses the package name as the store id. MessagingManager fills it with the package name when
     * it is unset.
     */
    public BaseScreen shareApp() {

        return openMarketApp(AppGlobals.packageName);

    }

}
