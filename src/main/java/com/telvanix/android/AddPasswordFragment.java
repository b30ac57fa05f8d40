/*
 * Builds the password-entry screen for a file that is about to be shared. onCreateView copies the
 * file and share details from the arguments Bundle into fields, appends a missing PDF suffix,
 * shows the file name, info and an icon, and wires the submit button. The submit button's
 * PasskeyButtonClickListener and every HideKeyboardOnTouchListener are given this fragment itself.
 * setupTouchListeners walks the whole view tree from the root and attaches a touch listener to
 * each view except text-entry and scroll views.
 */
package com.telvanix.android;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixUtils;

import java.util.List;

public class AddPasswordFragment extends Fragment{
    private Button submitButton;
    private LayoutInflater inflater;
    //received arguments
    String fileUrl, fileName, source, sourceToken, message;
    private String fileInfo, iconLink;
    byte[] fileData;
    EditText passwordField;
    long destructTime;
    InputMethodManager inputMethodManager;
    boolean isWebView;
    List<String> shareOptions;
    List<String> recipients;

    private String fileMime;

    /**
     * The platform re-creates fragments through this no-argument constructor, so all inputs come
     * from the arguments Bundle rather than constructor parameters.
     */
    public AddPasswordFragment() {
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        this.inflater = inflater;
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // With a null root, the layout_ attributes on the XML root are not applied at inflation;
        // the view is attached later, when it is returned from onCreateView.
        final View addPasswordView = this.inflater.inflate(R.layout.fragment_add_password, null);

        // Without arguments, every field keeps its default: null, 0 or false. A missing key has
        // the same effect, because getLong returns 0, getBoolean returns false and the getters for
        // strings and lists return null.
        if(this.getArguments()!=null){
            fileUrl = this.getArguments().getString("fileURL");
            fileData = this.getArguments().getByteArray("fileData");
            fileName = this.getArguments().getString("fileName");
            fileInfo = this.getArguments().getString("fileInfo");
            source = this.getArguments().getString("source");
            fileMime = this.getArguments().getString("fileMime");
            sourceToken = this.getArguments().getString("sourceToken");
            iconLink = this.getArguments().getString("iconLink");
            destructTime = this.getArguments().getLong("destructTime");
            isWebView = this.getArguments().getBoolean("isWebView");
            shareOptions = this.getArguments().getStringArrayList("shareOptions");
            recipients = this.getArguments().getStringArrayList("recipients");
            message = this.getArguments().getString("message");
        }

        // Only a PDF MIME type changes the name, and the name is trimmed only when the suffix is
        // appended: "Report " becomes "Report.pdf", while "Report.pdf" is left as it is.
        if(fileMime!=null) {
            if(fileMime.equals("application/pdf") && !fileName.endsWith(".pdf"))
                fileName = fileName.trim() + ".pdf";
        }

        TextView fileNameTV = (TextView) addPasswordView.findViewById(R.id.add_password_fileName);
        fileNameTV.setText(fileName);

        TextView fileInfoTV = (TextView) addPasswordView.findViewById(R.id.add_password_fileInfo);
        fileInfoTV.setText(fileInfo);

        // Icon precedence: a cached bitmap from iconLink comes first, then a MIME-based icon for
        // Google Drive, then an icon chosen by file extension. Only the first and last branches
        // force the alpha to fully opaque.
        if (iconLink != null) {
            ( (ImageView) addPasswordView.findViewById(R.id.add_password_fileIcon)).setImageBitmap(AppPrefs.getCachedBitmap(iconLink));
            ( (ImageView) addPasswordView.findViewById(R.id.add_password_fileIcon)).setAlpha(1f);
        }else if (source.equals("Google Drive")) {
            ((ImageView) addPasswordView.findViewById(R.id.add_password_fileIcon)).setImageDrawable(TelvanixUtils.getIconForMimeType(getActivity(), fileMime));
        } else {
            //deliver fileName to determine file type to get Drawable
            String extension = null;
            // The extension is taken after the last dot, so "archive.tar.gz" gives "gz". A name
            // without a dot passes a null extension to getFileIcon.
            if (fileName.contains( ".")) {
                extension = fileName.substring(fileName.lastIndexOf( '.') + 1);
            }
            ( (ImageView) addPasswordView.findViewById(R.id.add_password_fileIcon)).setImageDrawable(TelvanixUtils.getFileIcon(getActivity(), extension));
            ( (ImageView) addPasswordView.findViewById(R.id.add_password_fileIcon)).setAlpha(1f);
        }

        passwordField = (EditText) addPasswordView.findViewById( R.id.add_password);

        //Submit button
        submitButton = (Button)addPasswordView.findViewById(R.id.add_password_submit_btn);
        // isWebView selects the medium button background; otherwise the high one is used.
        submitButton.setBackgroundResource(isWebView ? R.drawable.medium_button  : R.drawable.high_button);
        submitButton.setOnClickListener(new PasskeyButtonClickListener(this));
        setupTouchListeners(addPasswordView);

        return addPasswordView;
    }


    /**
     * Recursion is depth-first and starts with the view passed in, so the root receives a listener
     * too. The excluded types keep their own touch handling.
     */
    private void setupTouchListeners(View v) {

        if (!(v instanceof EditText || v instanceof MultiAutoCompleteTextView || v instanceof ScrollView)) {
            v.setOnTouchListener(new HideKeyboardOnTouchListener(this));
        }

        // Exclusion does not stop the descent, so the children of a ScrollView still get
        // listeners.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View innerView = ((ViewGroup) v).getChildAt(i);
                setupTouchListeners(innerView);
            }
        }
    }
}
