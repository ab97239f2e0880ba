/*
 * Shows or hides the soft keyboard for whichever view has focus in the Activity held in
 * AppGlobals.appContext, asking InputMethodManager on each call.
 */
package core.ui;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import core.AppGlobals;

public class KeyboardHelper {

    private boolean debug;

    private void setDebug(boolean value) {

        debug = value;

    }

    /**
     * Only called after getFocusedView has returned non-null, since getCurrentFocus is
     * dereferenced here.
     */
    private IBinder getWindowToken() {

        return (((android.app.Activity)AppGlobals.appContext).getCurrentFocus()).getWindowToken();

    }

    private View getFocusedView() {

        return ((android.app.Activity)AppGlobals.appContext).getCurrentFocus();

    }

    private boolean isDebug() {

        return debug;

    }

    /**
     * Does nothing when no view has focus; otherwise it asks for the keyboard with SHOW_IMPLICIT,
     * an implicit request rather than a direct one from the user.
     */
    public void show() {

        if(getFocusedView() == null) {
            if(isDebug()) {
                Log.d("core.layout.Keyboard", "Método show invocado, mas não há um view com foco");
            }
            return;
        }

        ((InputMethodManager) AppGlobals.appContext
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(((android.app.Activity)AppGlobals.appContext).getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Returns before hiding when nothing has focus or the focused view has no window token, since
     * hideSoftInputFromWindow needs that token.
     */
    public void hide() {

        if(getFocusedView() == null) {
            if(isDebug()) {
                Log.d("core.layout.Keyboard", "Método hide invocado, mas não há um view com foco");
            }
            return;
        }

        if(getWindowToken() == null) return;

        ((InputMethodManager) AppGlobals.appContext
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindowToken(), 0);

    }

    public KeyboardHelper() {

        setDebug(false);

    }

}
