package core.ui.nav;

import core.ui.SplashScreen;
import core.ui.ad.AdBanner;

/**
 * Um segundo aplicativo, só dos testes: uma tela com argumento e, quando pedido, um splash.
 */
public class AppProfile extends core.ui.AppProfile {

    public static SplashScreen splash;

    public AppProfile() {
        setSplash(splash);
    }

    @Override
    protected void onLoad() {
        setNavigator(new AdBanner().setEnabled(false));
    }

    @Override
    protected void onReady() {
    }

    public void callDetail(Integer id) {
        render("detail", id);
    }

}
