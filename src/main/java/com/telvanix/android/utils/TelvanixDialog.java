/*
 * Builds and shows alert dialogs for messages, a forced update prompt and two-way choices, and
 * builds loading dialogs that callers show themselves. Every alert helper makes its dialog
 * cancelable and lets a touch outside cancel it. The two loading builders share one layout: one is
 * an AlertDialog that back cannot cancel, the other a titleless Dialog with an optional message.
 */
package com.telvanix.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvanix.android.HomePage;
import com.telvanix.android.R;
import com.telvanix.android.auth.Messages;

/**
 * Static dialog helpers. The alert helpers show nothing while Messages.passcodeVerified is false;
 * the last alert built is kept in dialog.
 */
public class TelvanixDialog {
	
	private static AlertDialog dialog;
	

	public static void showMsgDialog(Context context, String msg) {
		// A null title and a null listener leave the dialog untitled and with no cancel callback.
		showMsgDialog(context, null, msg, null);
	}
	
	public static void showMsgDialog(Context context, String msg, DialogInterface.OnCancelListener listener) {
		showMsgDialog(context, null, msg, listener);
	}

	public static void showMsgDialog(Context context, String title, String msg, DialogInterface.OnCancelListener listener) {
		
		if (Messages.passcodeVerified) {
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (title != null) {
				builder.setTitle(title);				
			}
			
			builder.setCancelable(true)
				.setMessage(msg)
				.setPositiveButton(context.getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// OK cancels rather than dismisses, so a listener set below also runs when
						// OK is pressed.
						dialog.cancel();
					}
				});
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			
			// Without a listener, cancelling only closes the dialog.
			if (listener != null) {
				dialog.setOnCancelListener(listener);
			}
			
			dialog.show();			
		}
	}
	
	public static void showUpdateDialog(final Context context) {
		if (Messages.passcodeVerified) {
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
			builder.setCancelable(true)
				.setMessage(context.getString(R.string.message_error_update))
				.setPositiveButton(context.getString(R.string.text_upgrade), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Upgrade opens the download page through an ACTION_VIEW intent for a
						// browser to handle.
						final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-downloads.example/download.html"));
						context.startActivity(browserIntent);
					}
				});
			
			dialog = builder.create();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface cancelledDialog) {
					// Exit the app through the home activity when the dialog is cancelled.
					if(!(context instanceof HomePage)) {
						final Intent intent = new Intent(context, HomePage.class);
						// Clear-top removes the activities above an existing HomePage and hands it
						// the EXITING extra; if the context already is HomePage, it finishes
						// directly.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("EXITING", true);
						context.startActivity(intent); 
					} else {
						((HomePage) context).finish();
					}
				}
			});
			
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
	
	public static void show2ChoiceDialog(Context context, String title, final String msg, final String choice1, 
			DialogInterface.OnClickListener listener1, final String choice2, 
			DialogInterface.OnClickListener listener2) {
		
		if (Messages.passcodeVerified) {		
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (title != null) {
				builder.setTitle(title);				
			}		
			
			builder.setCancelable(true).setMessage(msg);
			
			// Choice one becomes the negative button and choice two the positive one; a null label
			// leaves that button out and its listener unused.
			if (choice1 != null) {
				builder.setNegativeButton(choice1,listener1);
			}
			
			if (choice2 != null) {
				builder.setPositiveButton(choice2,listener2);
			}
			
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			
		}

		
	}
	
	/**
	 * The returned dialog is not shown and is not stored in the shared field, and back presses
	 * cannot close it.
	 */
	public static AlertDialog createLoadingDialog(Context context, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_loading_task, null);
		builder.setView(view).setCancelable(false);
		if (title != null) {
			builder.setTitle(title);
		}
		AlertDialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
		 
		return dialog;
	}
	
	public static Dialog createDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_loading_task, null);
		
		// Unlike createLoadingDialog, this dialog stays cancelable, has no title feature, and is
		// likewise returned unshown.
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// A null message keeps whatever text the layout already holds in its message view.
		if (msg != null) {
			TextView messageView = (TextView) view.findViewById(R.id.dialog_loading_msg);
			messageView.setText(msg);
		}
		
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_dialog_background);
		
		return dialog;
	}
}
