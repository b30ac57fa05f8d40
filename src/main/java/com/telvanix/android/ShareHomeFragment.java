package com.telvanix.android;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvanix.android.utils.DriveServiceHelper;
import com.telvanix.android.utils.DropboxSessionHelper;

/**
 * Lists the share sources. Click handling and the row icons of ShareHomeAdapter both depend on
 * the item order in R.array.share_server: private note, Dropbox, Google Drive, local storage,
 * gallery, camera.
 */
public class ShareHomeFragment extends Fragment implements AdapterView.OnItemClickListener {

	LayoutInflater inflater;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View v = inflater.inflate(R.layout.fragment_share_home, null);
		ShareHomeAdapter adapter = new ShareHomeAdapter(this, getActivity());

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
		// Private note
		case 0:
			((UserActivity) getActivity()).replaceFragmentWithBackStack(
					new PrivateNoteFragment(), true);
			break;
		// Dropbox
		case 1:
			// isLinked() is checked again after linkDropbox(), which links at once from a
			// stored token. Otherwise it starts the Dropbox sign-in, UserActivity.onStart finishes
			// it, and the next click opens the browser.
			if (!DropboxSessionHelper.isLinked())
				((UserActivity) getActivity()).linkDropbox();
			if (DropboxSessionHelper.isLinked()) {
				DropboxBrowserFragment newDropboxFragment = new DropboxBrowserFragment();
				Bundle bundle = new Bundle();
				// The Dropbox browser starts at the root.
				bundle.putString("curDir", "/");
				newDropboxFragment.setArguments(bundle);
				((UserActivity) getActivity()).replaceFragmentWithBackStack(
						newDropboxFragment, true);
			}
			break;
		// Google Drive
		case 2:
			// Without a usable account the picker runs first. Once AuthCheckTask has checked the
			// account, UserActivity.onDriveReady opens the Drive root.
			if (!DriveServiceHelper.isReady())
				((UserActivity) getActivity()).pickGoogleAccount();
			else
				((UserActivity) getActivity()).onDriveReady();
			break;
		// Local Storage
		case 3:
			((UserActivity) getActivity()).replaceFragmentWithBackStack(
					new LocalStorageFragment(), true);
			break;
		// Gallery
		case 4:
			((UserActivity) getActivity()).pickFromGallery();
			break;
		// Camera
		case 5:
			// captureFromCamera() launches the camera.
			((UserActivity) getActivity()).captureFromCamera();
			break;
		default:
			break;
		}
	}
}
