package com.telvanix.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvanix.android.R;
import com.telvanix.android.auth.Messages;

/**
 * Common methods for showing dialogs
 */
public class DialogHelper {

	// dialog instance
	static AlertDialog currentDialog;

	// shows alert message with OK positive
	public static void showMessage(Context context, CharSequence msg) {
		// A null title gives no title, and a null listener means OK, back and outside taps only
		// close the dialog.
		showTitledMessage(context, null, msg, null);
	}

	// shows alert message with OK positive
	public static void showMessageWithCancel(Context context, CharSequence msg, DialogInterface.OnCancelListener cancelListener) {
		showTitledMessage(context, null, msg, cancelListener);
	}

	// shows alert message with OK positive
	public static void showTitledMessage(Context context, String title, CharSequence msg, DialogInterface.OnCancelListener cancelListener) {
		// checking if dialogs enabled to display
		if (!Messages.passcodeVerified) {
			// When dialogs are disabled, nothing is shown and no listener ever runs. The caller
			// gets no sign of this.
			return;
		}
		// create base alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// setting title
		if (title != null) builder.setTitle(title);
		// set message and positive button
		builder.setCancelable(true).setMessage(msg).setPositiveButton(TelvanixUtils.getResources().getString(R.string.text_ok), new CancelClickListener());
		// Each show method overwrites currentDialog, so only the latest dialog is kept. OK goes
		// through CancelClickListener, which cancels, so cancelListener runs on OK as well as on
		// back or an outside tap.
		currentDialog = builder.create();
		// cancel when touch outside
		currentDialog.setCanceledOnTouchOutside(true);
		// set cancel if listener not null
		if (cancelListener != null) {
			currentDialog.setOnCancelListener(cancelListener);
		}
		// show dialog
		currentDialog.show();
	}

	// showing upgrade message, cancelling it leaves to the home page
	public static void showUpgradeRequired(final Context context) {
		// checking if dialogs enabled to display
		if (!Messages.passcodeVerified) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// set cancelable, message and upgrade button
		builder.setCancelable(true).setMessage(context.getString(R.string.message_error_update)).setPositiveButton(context.getString(R.string.text_upgrade), new UpgradeClickListener(context));
		// create dialog
		currentDialog = builder.create();
		// home cancel listener will close current activity
		// and go to home page
		currentDialog.setOnCancelListener(new HomeCancelListener(context));
		// cancel from outside
		currentDialog.setCanceledOnTouchOutside(true);
		// show dialog
		currentDialog.show();
	}

	/**
	 * Shows confirm dialog with two buttons
	 */
	public static void showConfirmDialog(final Context context, CharSequence title, final CharSequence msg, CharSequence cancelBtnText, final DialogInterface.OnClickListener cancelListener, final CharSequence confirmBtnTxt,
			final DialogInterface.OnClickListener confirmListener) {
		// checking if dialogs enabled to display
		if (!Messages.passcodeVerified) {
			return;
		}
		// create base dialog builder, set cancelable
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// set title if not null
		if (title != null) builder.setTitle(title);
		builder.setCancelable(true).setMessage(msg);
		// setting negative button text and action
		if (cancelBtnText != null) builder.setNegativeButton(cancelBtnText, cancelListener);
		// setting positive button text and action
		if (confirmBtnTxt != null) builder.setPositiveButton(Html.fromHtml("<b>" + confirmBtnTxt + "</b>"), confirmListener);
		// The confirm text is parsed as HTML to make it bold, so markup characters in it are
		// interpreted. currentDialog must be assigned before show(), because ButtonLayoutListener
		// reads it and not the dialog it is given.
		currentDialog = builder.create();
		// buttons are stretched to share the row equally
		currentDialog.setOnShowListener(new ButtonLayoutListener());
		// cancel from outside
		currentDialog.setCanceledOnTouchOutside(true);
		// show dialog
		currentDialog.show();
	}

	/**
	 * Shows confirm dialog with two buttons
	 */
	public static void showConfirmDialogWithCancel(final Context context, CharSequence title, final CharSequence msg, CharSequence cancelBtnText, final DialogInterface.OnClickListener cancelListener, final CharSequence confirmBtnTxt,
			final DialogInterface.OnClickListener confirmListener, final DialogInterface.OnCancelListener onCancelListener) {
		// checking if dialogs enabled to display
		if (!Messages.passcodeVerified) {
			return;
		}
		// create base dialog builder, set cancelable
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// set title if not null
		if (title != null) builder.setTitle(title);
		// set message
		builder.setCancelable(true).setMessage(msg);
		// setting negative button text and action
		if (cancelBtnText != null) builder.setNegativeButton(cancelBtnText, cancelListener);
		// setting positive button text and action
		if (confirmBtnTxt != null) builder.setPositiveButton(Html.fromHtml("<b>" + confirmBtnTxt + "</b>"), confirmListener);
		// cancel listener
		if (onCancelListener != null) builder.setOnCancelListener(onCancelListener);
		// cancelListener handles the negative button. onCancelListener handles only back and
		// outside taps, not button presses.
		currentDialog = builder.create();
		// show listener gets the button listeners
		currentDialog.setOnShowListener(new TwoButtonShowListener(confirmListener, cancelListener));
		// cancel from outside
		currentDialog.setCanceledOnTouchOutside(true);
		// show dialog
		currentDialog.show();
	}

	/**
	 * Dialog with three buttons, neutral button in center
	 */
	public static void showThreeButtonDialog(final Context context, CharSequence title, final CharSequence msg, CharSequence cancelBtnText, final DialogInterface.OnClickListener cancelListener, CharSequence neutralBtnText,
			final DialogInterface.OnClickListener neutralListener, final CharSequence confirmBtnTxt, final DialogInterface.OnClickListener confirmListener, final DialogInterface.OnCancelListener onCancelListener) {
		// checking if dialogs enabled to display
		if (!Messages.passcodeVerified) {
			return;
		}
		// create base dialog builder, set cancelable
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// set title if not null
		if (title != null) builder.setTitle(title);
		// set message
		builder.setCancelable(true).setMessage(msg);
		// setting negative button text and action
		if (cancelBtnText != null) builder.setNegativeButton(cancelBtnText, cancelListener);
		// setting neutral button text and action
		if (neutralBtnText != null) builder.setNeutralButton(neutralBtnText, neutralListener);
		// setting positive button text and action
		if (confirmBtnTxt != null) builder.setPositiveButton(Html.fromHtml("<b>" + confirmBtnTxt + "</b>"), confirmListener);
		// cancel listener
		if (onCancelListener != null) builder.setOnCancelListener(onCancelListener);
		// Each listener handles only its own button. onCancelListener runs only on back or an
		// outside tap.
		currentDialog = builder.create();
		// show listener gets the button listeners
		currentDialog.setOnShowListener(new ThreeButtonShowListener(confirmListener, neutralListener, cancelListener));
		// cancel from outside
		currentDialog.setCanceledOnTouchOutside(true);
		// show dialog
		currentDialog.show();
	}

	/**
	 * Creates a non-cancelable loading dialog without title and with an optional message
	 */
	public static Dialog createLoadingDialog(Context context, CharSequence text) {
		// inflate layout
		View loadingView = LayoutInflater.from(context).inflate(R.layout.dialog_loading_task, null);
		// create dialog with request window feature
		Dialog loadDialog = new Dialog(context);
		// Android throws unless the window feature is requested before setContentView.
		loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A null text keeps the message view's text from the layout.
		if (text != null) {
			// set text if not null
			TextView messageView = (TextView) loadingView.findViewById(R.id.dialog_loading_msg);
			messageView.setText(text);
		}
		// view content
		loadDialog.setContentView(loadingView);
		// cannot cancel
		loadDialog.setCancelable(false);
		// rounded background
		loadDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_dialog_background);
		// Not stored in currentDialog and not shown here; the caller shows and dismisses it.
		return loadDialog;
	}

	/**
	 * Show confirm dialog with custom view
	 */
	public static void showCustomViewDialog(final Context context, View layout, CharSequence title, final CharSequence msg, CharSequence cancelBtnText, final DialogInterface.OnClickListener cancelListener, final CharSequence confirmBtnTxt,
			final DialogInterface.OnClickListener confirmListener, final DialogInterface.OnCancelListener onCancelListener) {
		// checking if dialogs enabled to display
		if (!Messages.passcodeVerified) {
			return;
		}
		// create base dialog builder, add custom view
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		// set title if not null
		if (title != null) builder.setTitle(title);
		// set message
		builder.setCancelable(false).setMessage(msg);
		// setting negative button text and action
		if (cancelBtnText != null) builder.setNegativeButton(cancelBtnText, cancelListener);
		// setting positive button text and action
		if (confirmBtnTxt != null) builder.setPositiveButton(Html.fromHtml("<b>" + confirmBtnTxt + "</b>"), confirmListener);
		// cancel listener
		if (onCancelListener != null) builder.setOnCancelListener(onCancelListener);
		currentDialog = builder.create();
		// show listener gets the button listeners
		currentDialog.setOnShowListener(new TwoButtonDialogShowListener(confirmListener, cancelListener));
		// cancel from outside
		currentDialog.setCanceledOnTouchOutside(true);
		// show dialog
		currentDialog.show();
	}
}
