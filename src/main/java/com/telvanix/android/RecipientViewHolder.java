package com.telvanix.android;

import android.widget.TextView;

/**
 * Holds a recipient row's label, which EnableRecipientAccessTask hides on success.
 */
class RecipientViewHolder {
	final TrackInfoFragment fragment;

	RecipientViewHolder(TrackInfoFragment fragment) {
		this.fragment = fragment;
	}

	public TextView label;
}
