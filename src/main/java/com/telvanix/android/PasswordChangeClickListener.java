/*
 * Validates the old and new password fields when the change button is clicked, then either shows
 * one titled error dialog listing every failed check or passes both strings to the fragment's
 * changePassword.
 */
package com.telvanix.android;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixUtils;

class PasswordChangeClickListener implements View.OnClickListener
{
  final ChangePasswordFragment fragment;
  final InputMethodManager imm;

  PasswordChangeClickListener( ChangePasswordFragment fragment,
      InputMethodManager imm )
  {
    this.fragment = fragment;
    this.imm = imm;
  }

  @Override
  public void onClick( final View btnChange )
  {
    // The keyboard is hidden before validation, whatever the outcome.
    imm.hideSoftInputFromWindow( btnChange
        .getWindowToken(), 0);
    String oldPassword = fragment.oldPassword.getText().toString();
    final String newPassword = fragment.newPassword.getText().toString();

    String errorMessage = "";
    boolean validationError = false;
    // An old password that is empty or equal to the text_old_password resource string counts as
    // missing.
    if ( oldPassword.length() == 0
        || oldPassword.equals( TelvanixUtils.getResources().getString(
            R.string.text_old_password ) ) )
    {
      validationError = true;
      if ( errorMessage.length() > 0 )
      {
        errorMessage += "\n";
      }

      errorMessage += " - "
          + TelvanixUtils.getResources().getString(
              R.string.message_change_password_error_empty );
    }

    // The new password is checked even if the old one failed, so two failures give two lines, each
    // prefixed with " - " and separated by a newline.
    if ( !TelvanixUtils.isStrongPassword( newPassword ) )
    {
      validationError = true;
      if ( errorMessage.length() > 0 )
      {
        errorMessage += "\n";
      }
      errorMessage += " - "
          + TelvanixUtils
              .getResources()
              .getString(
                  R.string.message_register_error_invalid_password );
    }

    // While any check fails, nothing is passed to changePassword.
    if ( validationError )
    {
      DialogHelper.showTitledMessage( fragment.getActivity(),
          TelvanixUtils.getResources().getString( R.string.text_error ),
          errorMessage, null );
    }
    else
    {
      fragment.changePassword( oldPassword, newPassword );
    }
  }
}
