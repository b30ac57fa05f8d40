/*
 * Builds the screen where a file, link or note gets a security level, a self-destruct timer and
 * share options before it is sent. Arguments from the previous screen fill the fields. Saved
 * preferences restore the last timer, options and level, and the level buttons are clicked in code
 * so their listeners set the initial look. State lives in package-visible fields that the separate
 * listener classes read and change, and SubmitClickListener reads the same fields to decide what
 * happens next.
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
import android.widget.Switch;
import android.widget.TextView;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixUtils;

import net.simonvt.numberpicker.NumberPicker;

public class ShareSecurityFragment extends Fragment {

	private LayoutInflater mInflater;
	
	/**
	 * Which of these are set depends on the caller; SubmitClickListener picks its upload path by
	 * whether fileData, then fileUrl, is non-null.
	 */
	String filePath, fileUrl, fileName, fileInfo, source, fileMime, sourceToken, iconLink, noteContent, noteSubject;
	private long fileSize;
	byte[] fileData;
	
	View dummyView, desc1View, desc2View, desc3View;
	Switch limitRecipientSwitch, watermarkSwitch;
	TextView lowButton, mediumButton, highButton;
	Button submitButton;
	
	TextView descView;
	EditText timerInput;
	NumberPicker valuePicker, unitPicker;
	InputMethodManager imm;
	boolean previewable;

	/**
	 * 0 is low, 1 medium and 2 high; the level is a row index into levelColors and levelIcons,
	 * whose index 3 is the grey disabled look.
	 */
	int securityLevel = 1;
	int selectedTimerLabel;
	TextView[] timerLabels = new TextView[3];
	int[] levelColors = new int[4];
	/**
	 * Index 0 is the email lock, 1 the watermark and 2 the password lock, matching optionButtons
	 * and the levelIcons columns.
	 */
	boolean[] optionEnabled = new boolean[3];
	View[] optionButtons = new View[3];
	private int[][] levelIcons = {
			{ R.drawable.sharegreen_03, R.drawable.sharegreen_05, R.drawable.sharegreen_07 },
			{ R.drawable.shareblue_03, R.drawable.shareblue_05, R.drawable.shareblue_07 },
			{ R.drawable.sharered_03, R.drawable.sharered_05, R.drawable.sharered_07 },
			{ R.drawable.sharegrey_03, R.drawable.sharegrey_05, R.drawable.sharegrey_07 },
			};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mInflater = inflater;
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		if (getArguments() != null) {
			filePath = getArguments().getString("filePath");
			fileUrl = getArguments().getString("fileURL");
			fileData = getArguments().getByteArray("fileData");
			fileName = getArguments().getString("fileName");
			fileInfo = getArguments().getString("fileInfo");
			source = getArguments().getString("source");
			fileMime = getArguments().getString("fileMime");
			sourceToken = getArguments().getString("sourceToken");
			iconLink = getArguments().getString("iconLink");
			noteContent = getArguments().getString("noteContent");
			noteSubject = getArguments().getString("noteSubject");
			fileSize = getArguments().getLong("fileSize");
		}
		
		// Notes are never previewable, and the && short-circuit means fileName is not touched for
		// them. Other sources need a PDF or an image, judged by MIME type or by name, and a size
		// under 30,000,000 bytes. A name with no dot is passed whole to isImageType.
		previewable = !"Note".equals(source) && ((fileMime != null && (fileMime.equals("application/pdf") || fileMime.startsWith("image"))) || fileName.endsWith(".pdf") || TelvanixUtils.isImageType(fileName.substring(fileName.lastIndexOf(".") + 1))) && fileSize  < 30000000;

		View v = mInflater.inflate(R.layout.fragment_share_set_security, null);

		// View initialization
		
		dummyView = v.findViewById(R.id.share_security_dummy);
		
		lowButton = (TextView) v.findViewById(R.id.share_security_low_button);
		mediumButton = (TextView) v.findViewById(R.id.share_security_medium_button);
		highButton = (TextView) v.findViewById(R.id.share_security_high_button);
		
		descView = (TextView) v.findViewById(R.id.share_security_desc);
		desc1View = v.findViewById(R.id.desc1);
		desc2View = v.findViewById(R.id.desc2);
		desc3View = v.findViewById(R.id.desc3);
		timerInput = (EditText) v.findViewById(R.id.share_security_timer);
		
		timerLabels[0] = (TextView) v.findViewById(R.id.self_destruct_minute_text);
		timerLabels[1] = (TextView) v.findViewById(R.id.self_destruct_hour_text);
		timerLabels[2] = (TextView) v.findViewById(R.id.self_destruct_day_text);

		levelColors[0] = getResources().getColor(R.color.security_low_level);
		levelColors[1] = getResources().getColor(R.color.security_medium_level);
		levelColors[2] = getResources().getColor(R.color.security_high_level);
		levelColors[3] = getResources().getColor(R.color.grey);
		
		optionButtons[0] = v.findViewById(R.id.share_options_btn_1);
		optionButtons[1] = v.findViewById(R.id.share_options_btn_2);
		optionButtons[2] = v.findViewById(R.id.share_options_btn_3);
		
		submitButton = (Button) v.findViewById(R.id.share_security_submit_btn);
		limitRecipientSwitch = (Switch) v.findViewById(R.id.share_security_limit_recipient_switch);
		watermarkSwitch = (Switch) v.findViewById(R.id.share_security_watermark_switch);
		// Initialize UI
		
		((TextView) v.findViewById(R.id.share_security_fileName)).setText(fileName);
		((TextView) v
				.findViewById(R.id.share_security_fileInfo)).setText(fileInfo);
		
		// Icons are chosen in this order: a cached bitmap for iconLink, a MIME-based icon for
		// Drive files, an extension icon for other sources, and a faded note image for notes.
		if (iconLink != null) {
			((ImageView) v.findViewById(R.id.share_security_fileIcon)).setImageBitmap(AppPrefs.getCachedBitmap(iconLink));
			((ImageView) v.findViewById(R.id.share_security_fileIcon)).setAlpha(1.0f);
		}
		else if (source.equals("Google Drive")) {
			((ImageView) v.findViewById(R.id.share_security_fileIcon)).setImageDrawable(TelvanixUtils.getIconForMimeType(getActivity(), fileMime));
		}
		else if (!source.equals("Note")) {
			String fileType = null;
			if (fileName.contains(".")) {
				fileType = fileName.substring(fileName.lastIndexOf('.') + 1);
			}
			((ImageView) v.findViewById(R.id.share_security_fileIcon)).setImageDrawable(TelvanixUtils.getFileIcon(getActivity(), fileType));
			((ImageView) v.findViewById(R.id.share_security_fileIcon)).setAlpha(1.0f);
		}
		else if (source.equals("Note")) {
			((TextView) v.findViewById(R.id.share_security_fileName)).setText(noteSubject);
			((TextView) v.findViewById(R.id.share_security_fileInfo)).setVisibility(View.GONE);
			((ImageView) v.findViewById(R.id.share_security_fileIcon)).setImageResource(R.drawable.private_note);
			((ImageView) v.findViewById(R.id.share_security_fileIcon)).setAlpha(0.5f);
		}
		
		timerInput.setOnFocusChangeListener(new TimerFocusListener(this));
		timerLabels[0].setOnClickListener(new MinutesLabelClickListener(this));
		timerLabels[1].setOnClickListener(new HoursLabelClickListener(this));
		timerLabels[2].setOnClickListener(new DaysLabelClickListener(this));
		
		// The email lock and watermark come from preferences; the password option starts off each
		// time.
		optionEnabled[0] = AppPrefs.getRestrictForward();
		optionEnabled[1] = AppPrefs.getWatermark();
		
		if (Messages.watermarkEnabled) optionButtons[1].setVisibility(View.VISIBLE); else optionButtons[1].setVisibility(View.GONE);
		if (Messages.passwordEnabled) optionButtons[2].setVisibility(View.VISIBLE); else optionButtons[2].setVisibility(View.GONE);		

		// Each option is painted here while securityLevel is still its initial 1; the saved level
		// is applied further down.
		for (int i = 0; i < 3; i++) {
			optionButtons[i].setOnClickListener(new SecurityOptionToggleListener(this, i));
			updateOption(i);
		}
		
		// These unit indices must match SubmitClickListener: 0 is minutes, 1 hours, 2 days and 3
		// off.
		String[] timerUnits = { "mins", "hours", "days", "off" };
		
		valuePicker = (NumberPicker) v.findViewById(R.id.numberPicker);
		// Timer values run from 1 to 60 of the chosen unit.
		valuePicker.setMaxValue(60);
		valuePicker.setMinValue(1);
		valuePicker.setClickable(false);
		valuePicker.setLevelColor(securityLevel, levelColors[securityLevel]);
		valuePicker.setValue(AppPrefs.getTimerNumber());
		
		unitPicker = (NumberPicker) v.findViewById(R.id.unitPicker);
		unitPicker.setMaxValue(timerUnits.length - 1);
		unitPicker.setMinValue(0);
		unitPicker.setDisplayedValues(timerUnits);
		unitPicker.setClickable(false);
		unitPicker.setLevelColor(securityLevel, levelColors[securityLevel]);
		unitPicker.setOnValueChangedListener(new TimerUnitPickerListener(this, timerUnits));
		unitPicker.setValue(AppPrefs.getTimerUnit());
		// When the saved unit is off, the value picker is disabled and drawn grey.
		if (AppPrefs.getTimerUnit() == timerUnits.length - 1) {
			valuePicker.setEnabled(false);
			valuePicker.setLevelColor(-1, levelColors[3]);
		}
		
		lowButton.setOnClickListener(new LowSecurityClickListener(this, v));
		mediumButton.setOnClickListener(new MediumSecurityClickListener(this, v));
		highButton.setOnClickListener(new HighSecurityClickListener(this, v));

		limitRecipientSwitch.setOnCheckedChangeListener(new LimitRecipientCheckListener(this));
		
		// Clicking the saved level's button runs the same listener as a user tap; a stored value
		// outside 0 to 2 clicks nothing but keeps the level that was read.
		securityLevel = AppPrefs.getSecurityLevel();
		switch (securityLevel) {
		case 0: lowButton.performClick(); break;
		case 1: mediumButton.performClick(); break;
		case 2: highButton.performClick(); break;
		}

		submitButton.setOnClickListener(new SubmitClickListener(this));

		// This runs last so every view in the finished tree gets the listener.
		bindTouchListeners(v);
		return v;
	}

	/**
	 * The email lock wins over the password lock; with neither, the button shows the plain next
	 * label.
	 */
	final void updateSubmitText() {
		if (optionEnabled[0]) // email lock
			submitButton.setText(getString(R.string.text_share_security_button_enteremail));
		else
			if (optionEnabled[2]) // password lock
				submitButton.setText(getString(R.string.text_share_security_button_addpassword));
			else
				submitButton.setText(getString(R.string.text_next_uppercase));
	}

	/**
	 * Child 0 of the button is its icon and child 1 its label; an enabled option takes the current
	 * level's icon and color, and a disabled one takes the grey row.
	 */
	void updateOption(int i) {
		ViewGroup vg = (ViewGroup) optionButtons[i];
		((ImageView) vg.getChildAt(0)).setImageResource(optionEnabled[i] ? levelIcons[securityLevel][i] : levelIcons[3][i]);
		((TextView) vg.getChildAt(1)).setTextColor(optionEnabled[i] ? levelColors[securityLevel] : levelColors[3]);
	}
	
    /**
     * Walks the view tree depth first. Text inputs and scroll views are skipped so their own touch
     * handling keeps working, but their children are still visited.
     */
    private void bindTouchListeners(final View view) {
    	if (!(view instanceof EditText || view instanceof MultiAutoCompleteTextView || view instanceof ScrollView))
    		view.setOnTouchListener(new SecurityHideKeyboardListener(this));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                bindTouchListeners(innerView);
            }
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Refreshes the label after returning to this screen, for example from the email or
    	// password step.
    	updateSubmitText();
    }

}
