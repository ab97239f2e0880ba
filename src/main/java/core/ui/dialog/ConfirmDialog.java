/*
 * Shows a two-button confirmation AlertDialog on AppGlobals.appContext, with the yes/no labels
 * resolved from string resources when the object is created. Callers chain setTitle2/setMessage2
 * (or setMessageRes) and onPositive/onNegative, then call show2. show2 builds a fresh
 * AlertDialog.Builder from the current fields each time. A tap on either button calls the matching
 * ConfirmListener, if any, and the dialog closes through the usual AlertDialog button handling.
 */
package core.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.outfall.core.resources.DialogStringIds;

import core.AppException;
import core.AppGlobals;
import core.files.StringUtils;

public class ConfirmDialog {
	/**
	 * self is the anonymous click listener that received the tap, not the ConfirmDialog; which is
	 * the AlertDialog button constant.
	 */
	public interface ConfirmListener {
		public abstract void onConfirm(Object self, DialogInterface dialog, int which);
	}
	
	private AlertDialog.Builder builder;
	private ConfirmListener positiveListener;
	private ConfirmListener negativeListener;
	private String message;
	private String positiveLabel;
	private String negativeLabel;
	private String title;
	
	{
		setPositiveLabel(StringUtils.getString(DialogStringIds.coreDialogConfirmYes));
		setNegativeLabel(StringUtils.getString(DialogStringIds.coreDialogConfirmNo));
		setPositiveListener(null);
		setNegativeListener(null);
		setTitle2(null);
		setMessage2(null);
	}
	
	private void setBuilder(AlertDialog.Builder builder) {
		this.builder = builder;
	}

	private AlertDialog.Builder getBuilder() {
		return builder;
	}

	public ConfirmDialog setTitle2(String title) {
		this.title = title;
		return this;
	}

	public ConfirmDialog setMessage2(String message) {
		this.message = message;
		return this;
	}

	public ConfirmDialog onPositive(ConfirmListener listener) {
		setPositiveListener(listener);
		return this;
	}
	
	public ConfirmDialog onNegative(ConfirmListener listener) {
		setNegativeListener(listener);
		return this;
	}
	
	private void setPositiveListener(ConfirmListener positiveListener) {
		this.positiveListener = positiveListener;
	}

	private ConfirmListener getPositiveListener() {
		return positiveListener;
	}

	private void setNegativeListener(ConfirmListener negativeListener) {
		this.negativeListener = negativeListener;
	}

	private ConfirmListener getNegativeListener() {
		return negativeListener;
	}
	
	private String getMessage() {
		return message;
	}
	
	private String getPositiveLabel() {
		return positiveLabel;
	}
	
	private void setPositiveLabel(String positiveLabel) {
		this.positiveLabel = positiveLabel;
	}

	private void setNegativeLabel(String negativeLabel) {
		this.negativeLabel = negativeLabel;
	}
	
	private String getNegativeLabel() {
		return negativeLabel;
	}
	
	public ConfirmDialog show2() {
		
		// A message is required: without one, show2 throws AppException before anything is built.
		// A null title only leaves the dialog untitled.
		if(getMessage() == null) {
			throw new AppException();
		}
		
		// A new builder per call means show2 can be called again, and each dialog reflects the
		// settings at that time.
		setBuilder(new AlertDialog.Builder(AppGlobals.appContext));
		
		if(getTitle() != null) {
			getBuilder().setTitle(getTitle());
		}
		
		getBuilder().setMessage(getMessage()).setPositiveButton(getPositiveLabel(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no listener set, the button only closes the dialog.
				if(getPositiveListener() == null) {
					return;
				}
				getPositiveListener().onConfirm(this, dialog, which);
			}
			
		}).setNegativeButton(getNegativeLabel(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(getNegativeListener() == null) {
					return;
				}
				getNegativeListener().onConfirm(this, dialog, which);
			}
		}).show();
		
		return this;
	}

	private String getTitle() {
		return title;
	}
	
	/**
	 * The resource is resolved at this call, so the text stays fixed from here on.
	 */
	public ConfirmDialog setMessageRes(int messageRes) {
		return setMessage2(StringUtils.getString(messageRes));
	}
}
