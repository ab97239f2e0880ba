package com.example.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Inicia o aplicativo no Robolectric (o host aqui) e mostra o que a tela exibe; não é um teste.
 * mvn -B test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // o perfil carrega numa thread de fundo e entrega o resultado na principal
        for (int i = 0; i < 100 && activity.findViewById(R.id.coreViewGroupAd) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Título: " + activity.getSupportActionBar().getTitle());
        print(activity.findViewById(android.R.id.content), "");
        ViewGroup ad = activity.findViewById(R.id.coreViewGroupAd);
        System.out.println("Anúncio no container: " + (ad != null && ad.getChildCount() > 0 ? ad.getChildAt(0).getClass().getName() : "não"));
    }

    private void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

}
