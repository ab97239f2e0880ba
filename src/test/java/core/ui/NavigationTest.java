/*
 * Robolectric tests for AppProfile navigation, using the nav test app from the core.ui.nav package
 * shown inside the sample AppActivity. startNavApp starts the activity, hands the splash to
 * core.ui.nav.AppProfile, switches AppGlobals.packageName, resets AppProfile and returns its new
 * instance. The tests then navigate and read textView1 to see which screen is shown.
 */
package core.ui;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.example.app.AppActivity;
import com.example.app.Host;
import com.example.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.AppException;
import core.AppGlobals;

/**
 * Navegação com argumentos e splash, pelo aplicativo de teste core.ui.nav na Activity do
 * aplicativo de exemplo.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private AppActivity activity;

    private AppProfile startNavApp(SplashScreen splash) throws Exception {
        activity = Host.start().get();
        // The splash and the package name are set before reset and getInstance so that the profile
        // built there sees them.
        core.ui.nav.AppProfile.splash = splash;
        AppGlobals.packageName = "core.ui.nav";
        AppProfile.reset();
        return AppProfile.getInstance();
    }

    private String shown() {
        TextView text = activity.findViewById(R.id.textView1);
        // Returns null when the current screen has no textView1.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void navigateToPassesArgumentsAndKeepsTheBackStack() throws Exception {
        AppProfile profile = startNavApp(null);
        profile.navigateTo("detail", 7);
        // The first navigation is waited for; later ones are checked right away.
        Host.waitFor(() -> "Item 7".equals(shown()));
        profile.navigateTo("detail", 8);
        assertEquals("Item 8", shown());
        profile.goBack();
        assertEquals("Item 7", shown());
        // Going back returns to the earlier entry with its own argument 7, not the newer 8.
        assertEquals("detail", profile.currentEntry().getName());
        assertArrayEquals(new Object[] {7}, profile.currentEntry().getArgs());
        // reload shows the current entry again with the same arguments.
        profile.reload();
        assertEquals("Item 7", shown());
        profile.goBack();
        assertEquals("main", profile.currentEntry().getName());
        assertNotNull(activity.findViewById(R.id.coreViewGroupRoot));
        // um destino sem call<Nome> no perfil é recusado
        assertThrows(AppException.class, () -> profile.navigateTo("missing"));
    }

    @Test
    public void splashShowsDuringLoadForItsMinimumTime() throws Exception {
        // Index 0 records that the splash layout replaced the content and index 1 that the action
        // bar was hidden, both observed during display.
        final boolean[] splashShown = new boolean[2];
        AppProfile profile = startNavApp(new SplashScreen() {
            @Override
            protected void display() {
                super.display();
                // While the splash is displayed, the root view group is absent and the item
                // layout's textView1 is empty.
                splashShown[0] = activity.findViewById(R.id.coreViewGroupRoot) == null && "".equals(shown());
                splashShown[1] = !activity.getSupportActionBar().isShowing();
            }
        }.setLayoutId(R.layout.item).setMinimumDuration(300).setHideActionBar(true));
        long start = System.currentTimeMillis();
        profile.navigateTo("main");
        Host.waitFor(() -> activity.findViewById(R.id.coreViewGroupRoot) != null);
        // The elapsed time covers at least the 300 ms minimum duration.
        assertTrue(System.currentTimeMillis() - start >= 300);
        assertTrue(splashShown[0]);
        assertTrue(splashShown[1]);
        // Once the splash is gone, the action bar is shown again.
        assertTrue(activity.getSupportActionBar().isShowing());
        // um splash que nunca foi mostrado não espera
        Thread wait = new Thread(new SplashScreen().setMinimumDuration(600)::waitMinimumTime);
        // A daemon thread and a bounded join keep a blocked wait from hanging the test run.
        wait.setDaemon(true);
        wait.start();
        wait.join(2000);
        assertFalse(wait.isAlive());
    }

}
