/*
 * Chooses how to load by imageFormat, which must be non-null: a "protected" prefix asks for a
 * passkey, "PDF" in any case downloads a PDF, and anything else shows remote pages.
 */
package com.telvanix.android;

class ViewerLoadRunnable implements Runnable {
   final ViewerActivity activity;

   ViewerLoadRunnable(ViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      if (activity.imageFormat.startsWith("protected")) {
         activity.showPasskeyDialog(null);
      } else if (activity.imageFormat.equalsIgnoreCase("PDF")) {
         new PdfDownloadTask(activity).execute(new Void[0]);
      } else {
         activity.showRemotePages();
      }
   }
}
