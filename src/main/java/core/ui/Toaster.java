/*
 * Shows toasts on the app context. show defaults to LONG, showResource first resolves a string id,
 * and any duration other than SHORT, null included, maps to LENGTH_LONG.
 */
package core.ui;

import android.widget.Toast;

import core.AppGlobals;
import core.files.StringUtils;

public class Toaster {

	public static enum Duration {
		SHORT, LONG;
	}

	protected Toaster(){
	}

	public void showResource(int id){
		show(StringUtils.getString(id));
	}

	public void show(String message){
		showFor(message, Duration.LONG);
	}

	public void showFor(String message, Duration duration){

		Toast.makeText(
				AppGlobals.appContext,
				message,
				duration == Duration.SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG
				)
				.show();
	}

}
