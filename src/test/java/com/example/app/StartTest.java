/*
 * Drives the example app end to end under Robolectric, starting each test from fresh static state
 * through Host.start. The tests cover the main screen and its ad banner, and reaching the about
 * screen from the menu. They check the about screen's store and share intents, and leaving it by
 * the up arrow or the back key. They also check MenuController against the real toolbar menu and
 * the cleanup that runs on destroy.
 */
package com.example.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import core.files.FileUtils;
import core.ui.ActionBarHelper;
import core.ui.MenuController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * waitFor with an always-true condition idles the main looper once, so a pending menu
     * invalidation is applied before the toolbar's menu is read.
     */
    private static Menu menu(AppActivity activity) throws Exception {
        Host.waitFor(() -> true);
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    private static String text(AppActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsMainWithAdBanner() throws Exception {
        // Host.start returns only after the ad container exists, which means the main screen has
        // been built.
        AppActivity activity = Host.start().get();
        assertEquals("Bem-vindo ao App Exemplo", text(activity, R.id.textView1));
        assertEquals("App Exemplo", activity.getSupportActionBar().getTitle());
        ViewGroup ad = activity.findViewById(R.id.coreViewGroupAd);
        assertEquals("AdView", ad.getChildAt(0).getClass().getSimpleName());
    }

    @Test
    public void aboutFromTheMenuAndBackByUpAndBackKey() throws Exception {
        AppActivity activity = Host.start().get();
        // The ad view is kept here so the test can later check that the same instance moved to the
        // about layout.
        View adView = ((ViewGroup) activity.findViewById(R.id.coreViewGroupAd)).getChildAt(0);
        // This goes through the about listener that AppProfile.onLoad registered, which navigates
        // to "about".
        menu(activity).performIdentifierAction(R.id.about, 0);

        assertEquals("Sobre", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getController().getContent().getActionBarHelper().isHomeAsUp());
        assertEquals("Versão 1.0", text(activity, R.id.textView1));
        assertEquals("© " + Calendar.getInstance().get(Calendar.YEAR), text(activity, R.id.textView2));
        // o ícone de 48 px ampliado a 130%
        assertEquals(62, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView1)).getDrawable()).getBitmap().getWidth());
        Menu menu = menu(activity);
        // The about item is hidden while the about screen is showing.
        assertFalse(menu.findItem(R.id.about).isVisible());
        // o mesmo anúncio passa para o container do novo layout
        assertSame(activity.findViewById(R.id.coreViewGroupAd), adView.getParent());

        // The first two buttons open store pages, for the app and then for the developer.
        activity.findViewById(R.id.button1).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.app", market.getDataString());
        activity.findViewById(R.id.button2).performClick();
        assertEquals("market://developer?id=Estúdio+Exemplo", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.button3).performClick();
        // The started intent carries the friend share inside EXTRA_INTENT, the way a chooser
        // intent does.
        Intent friend = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Conheça o App Exemplo", friend.getStringExtra(Intent.EXTRA_SUBJECT));

        // a seta de voltar (HOME) vai para a principal
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals("Bem-vindo ao App Exemplo", text(activity, R.id.textView1));
        assertFalse(activity.getController().getContent().getActionBarHelper().isHomeAsUp());

        // com BACK a seta vai ao BackHandler da tela, como a tecla voltar
        activity.getController().navigateTo("about");
        // With the nav target set to BACK, the up arrow acts like the back key instead of going
        // straight to main.
        activity.getController().getContent().getActionBarHelper().setNavigation(ActionBarHelper.NavTarget.BACK);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals("main", activity.getController().currentEntry().getName());
        activity.getController().navigateTo("about");
        activity.onBackPressed();
        assertEquals("Bem-vindo ao App Exemplo", text(activity, R.id.textView1));
        // Going back from about lands on main without finishing the Activity.
        assertFalse(activity.isFinishing());
        // na principal não há BackHandler: a tecla fecha a Activity
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuControllerActsOnTheRealMenu() throws Exception {
        AppActivity activity = Host.start().get();
        MenuController navigation = activity.getController().getContent().getNavigation();
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.search).isVisible());

        // hide turns every item off and setItemsVisible turns about back on; nothing changes in
        // the menu until invalidateMenu.
        navigation.hide().setItemsVisible(R.id.about).invalidateMenu();
        menu = menu(activity);
        assertFalse(menu.findItem(R.id.search).isVisible());
        assertTrue(menu.findItem(R.id.about).isVisible());

        // A one-element array lets the lambda record the clicked item.
        final MenuItem[] clicked = new MenuItem[1];
        navigation.addAction(R.id.search, (sender, item) -> clicked[0] = item);
        navigation.show().invalidateMenu();
        menu = menu(activity);
        menu.performIdentifierAction(R.id.search, 0);
        assertEquals(R.id.search, clicked[0].getItemId());

        MenuItem search = menu.findItem(R.id.search);
        search.expandActionView();
        SearchView view = (SearchView) search.getActionView();
        assertFalse(view.isIconified());
        // collapseSearch needs the search id set first; it closes the expanded action view and
        // iconifies the SearchView.
        navigation.setSearchId(R.id.search).collapseSearch();
        assertFalse(search.isActionViewExpanded());
        assertTrue(view.isIconified());
    }

    @Test
    public void adBannerFollowsTheActivityLifecycle() throws Exception {
        ActivityController<AppActivity> controller = Host.start();
        core.ui.AppProfile profile = controller.get().getController();
        // createNewFile returning true shows the temp file did not exist before, so its absence
        // afterwards is the cleanup's doing.
        File temp = FileUtils.createDefaultTempFile();
        assertTrue(temp.createNewFile());
        // pause and resume pass through the banner's pause2 and resume2; destroy runs the full
        // cleanup because nothing suppressed it.
        controller.pause().resume().pause().stop().destroy();
        // a limpeza do destroy: o perfil (e o anúncio) e os arquivos temporários
        assertNotSame(profile, core.ui.AppProfile.getInstance());
        assertFalse(temp.exists());
    }

}
