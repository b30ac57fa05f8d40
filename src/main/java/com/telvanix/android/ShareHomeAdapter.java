/*
 * Supplies the rows of the share-source list, one per entry of the share_server string array. Each
 * row shows its label in black, an icon chosen by position and a visible arrow view; positions 0
 * to 5 each have an icon.
 */
package com.telvanix.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvanix.android.utils.TelvanixUtils;

class ShareHomeAdapter extends ArrayAdapter<String>
{
	final ShareHomeFragment fragment;
	/**
	 * Loaded once in the constructor; its length is the row count, so the array's size decides how
	 * many rows appear.
	 */
	private String labels[];

	public ShareHomeAdapter(ShareHomeFragment shareHomeFragment, Context context)
	{
		super(context, R.layout.list_item_white_layout, android.R.id.text1);
		fragment = shareHomeFragment;
		labels = TelvanixUtils.getResources().getStringArray(R.array.share_server);
	}

	@Override
	public int getCount()
	{
		return labels.length;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// A recycled row may be reused, so each property below is set again on every call.
		if(view == null)
			view = fragment.inflater.inflate(R.layout.list_item_white_layout, parent, false);
		((TextView)view.findViewById(R.id.white_itemName)).setText(labels[position]);
		((ImageView)view.findViewById(R.id.white_image)).setAlpha(1f);

		// Position 2, shown with the google_drive drawable, is the same array entry
		// DriveFileListFragment uses as its root title.
		switch (position){
			case 0:
				((TextView)view.findViewById(R.id.white_itemName)).setTextColor(Color.BLACK);
				((ImageView)view.findViewById(R.id.white_image)).setImageDrawable(TelvanixUtils.getResources().getDrawable(R.drawable.private_note));
				((ImageView)view.findViewById(R.id.white_image)).setVisibility(View.VISIBLE);
				((ImageView)view.findViewById(R.id.white_image)).setAlpha(0.5f);
				((ImageView)view.findViewById(R.id.white_itemArrow)).setVisibility(View.VISIBLE);
				break;
			case 1:
				((TextView)view.findViewById(R.id.white_itemName)).setTextColor(Color.BLACK);
				((ImageView)view.findViewById(R.id.white_image)).setImageDrawable(TelvanixUtils.getResources().getDrawable(R.drawable.dropbox));
				((ImageView)view.findViewById(R.id.white_image)).setVisibility(View.VISIBLE);
				((ImageView)view.findViewById(R.id.white_itemArrow)).setVisibility(View.VISIBLE);
				break;
            case 2:
                ((TextView)view.findViewById(R.id.white_itemName)).setTextColor(Color.BLACK);
                ((ImageView)view.findViewById(R.id.white_image)).setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.google_drive));
                ((ImageView)view.findViewById(R.id.white_image)).setVisibility(View.VISIBLE);
                ((ImageView)view.findViewById(R.id.white_itemArrow)).setVisibility(View.VISIBLE);
                break;
			case 3:
				((TextView)view.findViewById(R.id.white_itemName)).setTextColor(Color.BLACK);
				((ImageView)view.findViewById(R.id.white_image)).setImageDrawable(TelvanixUtils.getResources().getDrawable(R.drawable.ic_action_sd_storage));
				((ImageView)view.findViewById(R.id.white_image)).setVisibility(View.VISIBLE);
				((ImageView)view.findViewById(R.id.white_itemArrow)).setVisibility(View.VISIBLE);
				break;
			case 4:
				((TextView)view.findViewById(R.id.white_itemName)).setTextColor(Color.BLACK);
				((ImageView)view.findViewById(R.id.white_image)).setImageDrawable(TelvanixUtils.getResources().getDrawable(R.drawable.ic_action_picture));
				((ImageView)view.findViewById(R.id.white_image)).setVisibility(View.VISIBLE);
				((ImageView)view.findViewById(R.id.white_itemArrow)).setVisibility(View.VISIBLE);
				break;
			case 5:
				((TextView)view.findViewById(R.id.white_itemName)).setTextColor(Color.BLACK);
				((ImageView)view.findViewById(R.id.white_image)).setImageDrawable(TelvanixUtils.getResources().getDrawable(R.drawable.ic_action_camera));
				((ImageView)view.findViewById(R.id.white_image)).setVisibility(View.VISIBLE);
				((ImageView)view.findViewById(R.id.white_itemArrow)).setVisibility(View.VISIBLE);
				break;
		}

        return view;
	}

}
