/*
 * Wraps an AlertDialog.Builder, made on AppGlobals.appContext, to show a dialog with an optional
 * inflated layout and button callbacks. setView2 inflates the layout and stores a DialogListener.
 * show() creates the AlertDialog, calls that listener with a DialogHandle whose ViewFinder is
 * rooted at the layout, and then shows the dialog. Button callbacks receive a ButtonClick carrying
 * the same kind of ViewFinder. When cancelable is set, show() swaps in View click listeners once
 * the dialog appears, so taps reach the ButtonListener without the automatic dismiss, and dismiss2
 * closes the dialog explicitly.
 */
package core.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import core.AppGlobals;
import core.files.StringUtils;
import core.ui.Activity;
import core.ui.ViewFinder;
import core.ui.list.ArgsBuilder;

public class DialogBuilder {
	/**
	 * This is an inner class: its ViewFinder reads getView() of the enclosing builder, which is
	 * null unless setView2 ran.
	 */
	public class ButtonClick {
		public ViewFinder holder;
		private DialogInterface dialog;
		private int which;
		
		public ButtonClick(DialogInterface dialog, int which) {
			setDialog(dialog);
			setWhich(which);
			holder = new ViewFinder().setPersistRoot(true).withRoot(getView());
		}

		private void setWhich(int which) {
			this.which = which;
		}

		private void setDialog(DialogInterface dialog) {
			this.dialog = dialog;
		}
	}
	
	public class DialogHandle {
		public ViewFinder holder;
		
		public DialogHandle() {
			holder = new ViewFinder().setPersistRoot(true).withRoot(getView());
		}
		
		/**
		 * Closes the dialog through the enclosing builder, so a layout callback can end the dialog
		 * itself.
		 */
		public void dismiss3() {
			dismiss2();
		}
	}
	
	public interface DialogListener {
		public void onShow2(Object self, DialogHandle handle);
	}
	
	public interface ButtonListener {
		public void onClick2(Object self, ButtonClick buttonClick);
	}
	
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private DialogListener listener;
	private View view;
	private ArgsBuilder args;
	/**
	 * Starts false and is not handed to the builder; show() reads it only to decide whether to
	 * replace the button click handlers.
	 */
	private boolean cancelable;
	private ButtonListener positive;
	private ButtonListener negative;
	private ButtonListener neutral;
	
	{
		setBuilder(new AlertDialog.Builder(AppGlobals.appContext));
		setArgs(new ArgsBuilder());
		setCancelable(false);
	}
	

	private void setBuilder(AlertDialog.Builder builder) {
		this.builder = builder;
	}

	private void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	private void setView(View view) {
		this.view = view;
	}

	private void setNeutral(ButtonListener neutral) {
		this.neutral = neutral;
	}

	public DialogBuilder setTitle3(int title) {
		getBuilder().setTitle(title);
		return this;
	}

	public DialogBuilder setNeutralButton2(int text, ButtonListener listener) {
		return setNeutralButton3(StringUtils.getString(text), listener);
	}

	/**
	 * appContext must be a core.ui.Activity to supply the inflater. The layout is inflated with no
	 * parent, so its root element's layout attributes are not applied.
	 */
	public DialogBuilder setView2(int layoutId, DialogListener listener) {
		LayoutInflater inflater = ((Activity)AppGlobals.appContext).getLayoutInflater();
		View view = inflater.inflate(layoutId, null);
		getBuilder().setView(view);
		setView(view);
		setListener(listener);
		return this;
	}

	private void setListener(DialogListener listener) {
		this.listener = listener;
	}

	private DialogListener getListener() {
		return listener;
	}

	private boolean isCancelable() {
		return cancelable;
	}

	private ButtonListener getPositive() {
		return positive;
	}

	private ButtonListener getNegative() {
		return negative;
	}

	private ButtonListener getNeutral() {
		return neutral;
	}

	public DialogBuilder setArgs(ArgsBuilder args) {
		this.args = args;
		return this;
	}

	/**
	 * The listener is used in two ways: as the builder's normal click handler, which gets the real
	 * which value, passes the anonymous listener as self and auto-dismisses; and in the neutral
	 * field, which show() uses instead when cancelable is set.
	 */
	public DialogBuilder setNeutralButton3(String text, final ButtonListener listener) {
		getBuilder().setNeutralButton(text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick2(this, new ButtonClick(dialog, which));
			}
		});
		setNeutral(listener);
		return this;
	}
	
	public DialogBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	/**
	 * Works only after show(); before that, the dialog field is unset.
	 */
	public void dismiss2() {
		getDialog().dismiss();
	}
	
	public void show() {
		AlertDialog dialog = getBuilder().create();
		setDialog(dialog);
		
		if(getListener() != null) {
			// Runs after create() but before show(), so the inflated layout can be filled in
			// before the dialog appears.
			getListener().onShow2(this, new DialogHandle());
		}
		
		if(!isCancelable()) {
			dialog.show();
			return;
		}
		
		final AlertDialog alertDialog = dialog;
		// Buttons exist only once the dialog is shown, hence the OnShowListener. Each replacement
		// handler passes the builder as self and 0 as which, and leaves the dialog open.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				if(getPositive() != null) {
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	getPositive().onClick2(DialogBuilder.this, new ButtonClick(alertDialog, 0));
			            }
			        });
				}
				
				if(getNegative() != null) {
					alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	getNegative().onClick2(DialogBuilder.this, new ButtonClick(alertDialog, 0));
			            }
			        });
				}
				
				if(getNeutral() != null) {
					alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	getNeutral().onClick2(DialogBuilder.this, new ButtonClick(alertDialog, 0));
			            }
			        });
				}
			}
		});
		dialog.show();
	}


	public AlertDialog.Builder getBuilder() {
		return builder;
	}


	public View getView() {
		return view;
	}


	protected AlertDialog getDialog() {
		return dialog;
	}
	
}
