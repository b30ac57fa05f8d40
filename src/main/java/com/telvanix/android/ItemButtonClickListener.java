/*
 * Click listener the file list adapter attaches to the row buttons of supported files.
 */
package com.telvanix.android;

import android.view.View;

class ItemButtonClickListener implements View.OnClickListener {
	final FileListAdapter adapter; ItemButtonClickListener(FileListAdapter adapter) { this.adapter = adapter; }

	@Override
	public void onClick(View v) {
	}
}
