package com.telvanix.android;

import android.content.DialogInterface;

class FragmentBackCancelListener implements DialogInterface.OnCancelListener {
   final ChangePasswordTask task;

   FragmentBackCancelListener(ChangePasswordTask task) {
      this.task = task;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      // Cancelling the dialog acts as Back in the activity that hosts the task's fragment.
      task.fragment.getActivity().onBackPressed();
   }
}
