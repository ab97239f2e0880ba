package core.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import core.AppGlobals;
import core.database.Database;
import core.files.FileUtils;
import core.ui.ad.AdBanner;

/**
 * A Activity do aplicativo. Cada criação monta um novo AppProfile sobre esta Activity e o inicia
 * na tela principal; menu, voltar e o ciclo de vida do anúncio passam pela tela atual.
 */
public class Activity extends AppCompatActivity {

    private boolean suppressCleanup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppGlobals.appContext = this;
        AppGlobals.packageName = getPackageName();
        // As telas guardam a Activity em que foram criadas, então um perfil de outra Activity (ou
        // criado por um Receiver) é descartado.
        AppProfile.reset();
        getController().navigateTo("main");
    }

    public AppProfile getController() {
        return AppProfile.getInstance();
    }

    public Activity setSuppressCleanup(boolean suppressCleanup) {
        this.suppressCleanup = suppressCleanup;
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuSettings settings = getController().getMenuSettings();
        if (settings == null) {
            return false;
        }
        settings.validate();
        getMenuInflater().inflate(settings.getMenuResource(), menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        getController().getContent().getNavigation().prepareMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        for (MenuController.MenuAction action : getController().getContent().getNavigation().getActions()) {
            if (action.getId() == item.getItemId() && action.getListener() != null) {
                action.getListener().onItemSelected(this, item);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!getController().getContent().performBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdBanner banner = getController().getNavigator();
        if (banner != null) {
            banner.resume2();
        }
    }

    @Override
    protected void onPause() {
        AdBanner banner = getController().getNavigator();
        if (banner != null) {
            banner.pause2();
        }
        super.onPause();
    }

    /**
     * A limpeza (que também destrói o anúncio) é pulada quando suprimida, como faz o Receiver ao
     * trocar esta Activity por outra.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (suppressCleanup) {
            return;
        }
        AppProfile.reset();
        Database.closeInstance(false);
        FileUtils.deleteTempFiles();
    }

}
