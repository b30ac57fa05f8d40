package com.telvanix.android;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanix.android.utils.DropboxHelper;

/**
 * Lists the share sources. Click handling and row icons both depend on the item order in
 * R.array.share_server: Dropbox, local storage, gallery, camera.
 */
public class ShareHomeFragment extends Fragment implements AdapterView.OnItemClickListener {

	private LayoutInflater inf;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inf = inflater;
		View v = inflater.inflate(R.layout.fragment_share_home, null);
		ServerListAdapter adapter = new ServerListAdapter(getActivity());

		ListView list = (ListView) v.findViewById(R.id.share_home_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		// Dropbox
		case 0:
			// isLinked() is checked again after linkDropbox(). The browser opens only if the link
			// is already in place by then; otherwise the click does nothing more.
			if (!DropboxHelper.isLinked())
				((UserActivity) getActivity()).linkDropbox();
			if (DropboxHelper.isLinked()) {
				ShareDropboxFragment newDropboxFragment = new ShareDropboxFragment();
				Bundle bundle = new Bundle();
				// The Dropbox browser starts at the root.
				bundle.putString("curDir", "/");
				newDropboxFragment.setArguments(bundle);
				((UserActivity) getActivity()).replaceFragment(
						newDropboxFragment, true);
			}
			break;
		// Local Storage
		case 1:
			((UserActivity) getActivity()).replaceFragment(
					new ShareLocalStorageFragment(), true);
			break;
		// Gallery
		case 2:
			((UserActivity) getActivity()).chooseFromGalerry();
			break;
		// Camera
		case 3:
			((UserActivity) getActivity()).captureImage();
			break;
		default:
			break;
		}
	}

	/**
	 * The base adapter is given no items. getCount() and getView() read the string array directly
	 * instead.
	 */
	private class ServerListAdapter extends ArrayAdapter<String> {
		private String[] mObjects;

		public ServerListAdapter(Context context) {
			super(context, R.layout.list_item_white_layout, android.R.id.text1);
			mObjects = getResources().getStringArray(R.array.share_server);
		}

		public int getCount() {
			return mObjects.length;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			// Reuses the recycled row when one is supplied and inflates a new one only otherwise.
			if (convertView == null)
				row = inf.inflate(R.layout.list_item_white_layout, parent,
						false);
			else
				row = convertView;
			((TextView) row.findViewById(R.id.white_itemName))
					.setText(mObjects[position]);
			// Only positions 0 to 3 get an icon, a black name and a visible arrow.
			switch (position) {
			case 0:
				((TextView) row.findViewById(R.id.white_itemName))
						.setTextColor(Color.BLACK);
				((ImageView) row.findViewById(R.id.white_image))
						.setImageDrawable(getActivity().getResources()
								.getDrawable(R.drawable.dropbox));
				((ImageView) row.findViewById(R.id.white_image))
						.setVisibility(View.VISIBLE);
				((ImageView) row.findViewById(R.id.white_itemArrow))
						.setVisibility(View.VISIBLE);
				break;
			case 1:
				((TextView) row.findViewById(R.id.white_itemName))
						.setTextColor(Color.BLACK);
				((ImageView) row.findViewById(R.id.white_image))
						.setImageDrawable(getActivity().getResources()
								.getDrawable(R.drawable.ic_action_sd_storage));
				((ImageView) row.findViewById(R.id.white_image))
						.setVisibility(View.VISIBLE);
				((ImageView) row.findViewById(R.id.white_itemArrow))
						.setVisibility(View.VISIBLE);
				break;
			case 2:
				((TextView) row.findViewById(R.id.white_itemName))
						.setTextColor(Color.BLACK);
				((ImageView) row.findViewById(R.id.white_image))
						.setImageDrawable(getActivity().getResources()
								.getDrawable(R.drawable.ic_action_picture));
				((ImageView) row.findViewById(R.id.white_image))
						.setVisibility(View.VISIBLE);
				((ImageView) row.findViewById(R.id.white_itemArrow))
						.setVisibility(View.VISIBLE);
				break;
			case 3:
				((TextView) row.findViewById(R.id.white_itemName))
						.setTextColor(Color.BLACK);
				((ImageView) row.findViewById(R.id.white_image))
						.setImageDrawable(getActivity().getResources()
								.getDrawable(R.drawable.ic_action_camera));
				((ImageView) row.findViewById(R.id.white_image))
						.setVisibility(View.VISIBLE);
				((ImageView) row.findViewById(R.id.white_itemArrow))
						.setVisibility(View.VISIBLE);
				break;
			}

			return row;
		}
	}
}
