/*
 * Shows one Google Drive folder as a list and handles taps on it. onCreateView reads the folder id
 * and name from the arguments, binds an empty list to a DriveFileAdapter and starts
 * FileListLoadTask. That task calls setLoading around the fetch, then updateList, which adds a top
 * placeholder row, drops trashed items and rebinds the adapter. Tapping the top row below the root
 * goes back, tapping a folder pushes a new instance of this fragment for it, and tapping a
 * supported file starts OpenFileTask, after a CAD warning when that preference is set.
 */
package com.telvanix.android;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;
import com.google.api.services.drive.model.File;

import java.text.DateFormat;
import java.util.ArrayList;

public class DriveFileListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private DriveFileAdapter adapter;
    LayoutInflater inflater;
    ListView listView;

    /**
     * Id of the folder being shown; the string "root" marks the top level, which changes the
     * title, the top row and tap handling.
     */
    String currentId;
    private String currentName;

    /**
     * Replaced by FileListLoadTask with the fetched list, then edited in place by updateList.
     */
    ArrayList<File> files;

    private View fullLoadingView;
    private View cachedLoadingView;
    /**
     * Picks which indicator setLoading shows; when true, the list stays visible during a load.
     */
    private boolean cached;

    /**
     * Medium date style for the default locale, used by the adapter for each file's modified date.
     */
    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        Bundle args = getArguments();
        // Expects the curID and curName keys that onItemClick sets when opening a subfolder.
        currentId = args.getString("curID");
        currentName = args.getString("curName");

        files = new ArrayList<File>();
        adapter = new DriveFileAdapter(this, getActivity(), files);
        View view = inflater.inflate(R.layout.fragment_share_dropbox, null);

        // At the top level the title is the share_server array's third entry, the same label
        // ShareHomeAdapter shows at position 2.
        if (!currentId.equals("root"))
            ((TextView) view.findViewById(R.id.share_dropbox_title)).setText(currentName);
        else
            ((TextView) view.findViewById(R.id.share_dropbox_title)).setText(getResources().getStringArray(R.array.share_server)[2]);

        fullLoadingView = view.findViewById(R.id.share_dropbox_loading_full);
        cachedLoadingView = view.findViewById(R.id.share_dropbox_loading_cached);
        listView = (ListView) view.findViewById(R.id.share_dropbox_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        if (currentId.equals("root"))
            onRootOpened();

        new FileListLoadTask(this).execute();

        return view;
    }

    private void onRootOpened() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Below the root, row 0 is the up entry and is handled as a back press rather than as a
        // file.
        if (position == 0 && !currentId.equals("root")) {
            getActivity().onBackPressed();
        }
        else {

            // Takes the info text already drawn in the tapped row so the opening step can pass it
            // along.
            String fileInformation = ((TextView) view.findViewById(R.id.white_itemInfo)).getText().toString();

            // only folders and supported or known document types can be opened
            File file = (File) parent.getAdapter().getItem(position);

            // Files that are neither folders, supported types nor known documents only get a
            // message.
            if (!isFolder(file) && (!TelvanixUtils.isSupportedMimeType(file.getMimeType()) && !TelvanixUtils.isKnownDocumentType(file.getMimeType()))) {
                DialogHelper.showMessage(getActivity(), getResources().getString(R.string.message_file_not_supported));
            } else {

                if (!isFolder(file)) {

                    // CAD files first show a warning when the per-account preference asks for it;
                    // the dialog's buttons then open the file, so the return prevents a second
                    // open here.
                    if (TelvanixUtils.isCadType(file.getMimeType()) && AppPrefs.getAutocadWarning(TelvanixApi.getEmail())) {
                        String message = TelvanixUtils.getResources().getString(R.string.message_autocad);
                        String dontRemindAgain = TelvanixUtils.getResources().getString(R.string.text_dont_remind_again);
                        String okButtonText = TelvanixUtils.getResources().getString(R.string.text_ok);
                        android.content.DialogInterface.OnClickListener dontRemindAgainListener = new DriveDontRemindClickListener(this, file, fileInformation);
                        android.content.DialogInterface.OnClickListener okButtonListener = new ContinueClickListener(this, file, fileInformation);
                        DialogHelper.showConfirmDialog(getActivity(), null, message, dontRemindAgain, dontRemindAgainListener, okButtonText, okButtonListener);
                        return;
                    }

                    // open file
                    new OpenFileTask(this, file, fileInformation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    // open the fragment again with this new ID
                    DriveFileListFragment newFrag = new DriveFileListFragment();
                    // The child fragment gets the folder's id and title, which its onCreateView
                    // reads back as curID and curName.
                    Bundle b = new Bundle();
                    b.putString("curID", file.getId());
                    b.putString("curName", file.getTitle());
                    newFrag.setArguments(b);
                    ((UserActivity)getActivity()).replaceFragmentWithBackStack(newFrag, true);
                }
            }
        }
    }

    /**
     * Loading with nothing cached hides the list behind the full spinner, loading with cached data
     * keeps the list and shows the smaller indicator, and not loading shows only the list.
     */
    void setLoading(boolean loading) {

        if (loading && !cached) {
            fullLoadingView.setVisibility(View.VISIBLE);
            cachedLoadingView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else if (loading && cached) {
            fullLoadingView.setVisibility(View.GONE);
            cachedLoadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        } else {
            fullLoadingView.setVisibility(View.GONE);
            cachedLoadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from FileListLoadTask.onFilesLoaded after a successful load, on the main thread.
     */
    final void updateList(){

        // The placeholder is inserted before filtering and, having no labels, stays; below the
        // root it is an empty File that the adapter draws as the up row.
        if (!currentId.equals("root")) {
            DebugLog.d("not root");
            File up = new File();
            files.add(0, up);
        }
        else{
            // At the root the top row is a synthetic folder with id "Shared", so tapping it opens
            // another instance of this fragment for that id.
            File shared = new File();
            shared.setMimeType("application/vnd.google-apps.folder");
            shared.setId("Shared");
            shared.setTitle(TelvanixUtils.getResources().getString(R.string.text_incoming));
            files.add(0, shared);
        }

        // remove deleted items
        for (int i = 0; i < files.size(); i++){
            File f = files.get(i);
            if (f.getLabels() != null && f.getLabels().getTrashed()) {
                files.remove(f);
                i--;
            }
        }

        adapter.setFiles(files);
        DebugLog.d(adapter.getCount() + " items");
    }

    /**
     * Compares against Drive's folder MIME type, so the file's MIME type must not be null.
     */
    boolean isFolder(File file){
        return file.getMimeType().equals("application/vnd.google-apps.folder");
    }
}
