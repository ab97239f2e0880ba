/*
 * Shows an indeterminate ProgressDialog on AppGlobals.appContext and keeps it so that dismiss4 can
 * close it later. Title, message and an optional AsyncRequest are set by chained calls and apply
 * to the next show() only. show() copies them and then restores the defaults: an empty title and
 * the resource progress message.
 */
package core.ui.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.outfall.core.resources.DialogStringIds;

import core.AppGlobals;
import core.AsyncRequest;
import core.files.StringUtils;

public class ProgressDialogBuilder {
	private ProgressDialog dialog;
	private String title;
	private String message;
	private AsyncRequest cancelListener;

	

	{
		reset();
	}
	
	private void setDialog(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	private void reset() {
		setTitle("");
		setMessageRes(DialogStringIds.coreDialogProgressMessage);
		setCancelListener(null);
	}
	
	private String getTitle() {
		return title;
	}

	private String getMessage() {
		return message;
	}

	private AsyncRequest getCancelListener() {
		return cancelListener;
	}

	public ProgressDialogBuilder setMessageRes(int messageRes) {
		return setMessage(StringUtils.getString(messageRes));
	}
	
	public ProgressDialogBuilder setCancelListener(AsyncRequest cancelListener) {
		this.cancelListener = cancelListener;
		return this;
	}
	
	public ProgressDialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public void show() {
		// Values are copied before reset(), so this show uses them while the next one starts from
		// the defaults.
		String title = getTitle(), message = getMessage();
		final AsyncRequest cancelListener = getCancelListener();
		
		reset();
		// A dialog still held from an earlier show is closed first.
		dismiss4();
		
		try {
			ProgressDialog dialog = ProgressDialog.show(AppGlobals.appContext, title, message, true);
			// With a cancel listener, the back key cancels the dialog and calls cancel2, but
			// touches outside do not. Without one, the dialog cannot be cancelled by the user.
			if(cancelListener != null) {
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancelListener.cancel2();
					}
				});
			}
			
			setDialog(dialog);
			
		} catch(Exception e) {
			// If showing fails, the error is printed and no dialog is stored, so dismiss4 does
			// nothing.
			e.printStackTrace();
		}
	}

	public ProgressDialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}
	
	/**
	 * Does nothing when no dialog is held; dismiss errors are ignored and the reference is cleared
	 * afterwards.
	 */
	public void dismiss4() {
		if(getDialog() == null) {
			return;
		}
		
		try {
			getDialog().dismiss();
		} catch(Exception e) {
			
		}
		
		setDialog(null);
	}

	protected ProgressDialog getDialog() {
		return dialog;
	}

}
