package com.telvanix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.DebugLog;

/**
 * Four-digit passcode screen. The "REQUEST" extra picks the mode: 1 sets a new code with a
 * confirmation step, 2 checks the stored code, and 3 checks it and then removes it. Each mode
 * returns RESULT_OK once done; mode 2 hands a pending "CUSTOMURL GUID" or "PARSE DATA" extra back
 * in the result. It stays a plain Activity, so that it shows no lock screen of its own.
 */
public class PasscodeLockActivity extends Activity implements OnClickListener {

	private TextView titleText;
	TextView[] digit;
	private int mode;
	int currentDigit;
	private String setupCode;
	private InputMethodManager imm;
	private String dot = "\u2022";
	/**
	 * A space marks an empty slot. A code is accepted only when none of the four slots still holds
	 * a space.
	 */
	private char[] enteredCode = new char[]{' ',' ',' ',' '};
	private Button digitButton0;
	private Button digitButton1;
	private Button digitButton2;
	private Button digitButton3;
	private Button digitButton4;
	private Button digitButton5;
	private Button digitButton6;
	private Button digitButton7;
	private Button digitButton8;
	private Button digitButton9;
	private Button deleteButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.d("Passcode");
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_passcode_lock);
		
		this.imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.mode = this.getIntent().getIntExtra("REQUEST", 0);
		this.currentDigit = 0;
				
		this.titleText = (TextView) this.findViewById(R.id.passcode_text);
		
		this.digit = new TextView[4];
		this.digit[0] = (TextView) this.findViewById(R.id.digit1);
		this.digit[1] = (TextView) this.findViewById(R.id.digit2);
		this.digit[2] = (TextView) this.findViewById(R.id.digit3);
		this.digit[3] = (TextView) this.findViewById(R.id.digit4);
		
		for(int i=0; i <this.digit.length; i++) {
			// Tapping a box clears its text and moves input there, but leaves its slot in
			// enteredCode unchanged. Boxes can therefore be skipped, and the space check in
			// onClick catches that.
			this.digit[i].setOnFocusChangeListener(new PasscodeFocusListener(this, i));
		}
		digitButton0 = (Button) this.findViewById(R.id.passcode_btn0);
		digitButton1 = (Button) this.findViewById(R.id.passcode_btn1);
		digitButton2 = (Button) this.findViewById(R.id.passcode_btn2);
		digitButton3 = (Button) this.findViewById(R.id.passcode_btn3);
		digitButton4 = (Button) this.findViewById(R.id.passcode_btn4);
		digitButton5 = (Button) this.findViewById(R.id.passcode_btn5);
		digitButton6 = (Button) this.findViewById(R.id.passcode_btn6);
		digitButton7 = (Button) this.findViewById(R.id.passcode_btn7);
		digitButton8 = (Button) this.findViewById(R.id.passcode_btn8);
		digitButton9 = (Button) this.findViewById(R.id.passcode_btn9);
		deleteButton = (Button) this.findViewById(R.id.passcode_btn_back);
		
		
		digitButton0.setOnClickListener (this);
		digitButton1.setOnClickListener (this);
		digitButton2.setOnClickListener (this);
		digitButton3.setOnClickListener (this);
		digitButton4.setOnClickListener (this);
		digitButton5.setOnClickListener (this);
		digitButton6.setOnClickListener (this);
		digitButton7.setOnClickListener (this);
		digitButton8.setOnClickListener (this);
		digitButton9.setOnClickListener (this);
		deleteButton.setOnClickListener (this);
		
	}
	
	@Override
	public void onBackPressed() {
		// In check mode back is ignored, so this screen closes only through a correct code with
		// RESULT_OK.
		if(mode != 2) {
			super.onBackPressed();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// The keyboard is hidden after finishing so it is not left showing.
		this.imm.hideSoftInputFromWindow(this.digit[0].getWindowToken(), 0);
	}
	
	private void resetFields() {
		this.digit[0].setText("");
		this.digit[1].setText("");
		this.digit[2].setText("");
		this.digit[3].setText("");
		// A fresh array, so no digit from a failed attempt carries into the next one.
		this.enteredCode = new char[]{' ',' ',' ',' '};
		this.currentDigit = 0;
		// Focusing the first box also runs its focus listener, which sets currentDigit to 0 again.
		this.digit[0].requestFocus();
	}
	
	// Enter digits; the code is checked once the last digit is entered
	@Override
	public void onClick(View v) {
		// Delete steps back one box and empties it. At the first box it does nothing.
		if(v == deleteButton) {
			//clear one digit
			if(currentDigit > 0) {
				currentDigit--;
				digit[currentDigit].setText("");
				digit[currentDigit].requestFocus();
				enteredCode[currentDigit] = ' ';
			}
			return;
		}
		
		// The digit is read from the button label, so each digit button's text must start with its
		// digit.
		char digitChar = ((Button)v).getText().charAt(0);
		
		// At the fourth box the digit is stored, the index stays at 3, and the code is built.
		// Example: slots '1','2',' ','4' show the empty-character toast and start over.
		if(currentDigit >= 3) {
			digit[currentDigit].setText(dot);
			this.enteredCode[currentDigit] = digitChar;
			String code = "";
			for(int i=0; i<this.enteredCode.length; i++) {
				if(this.enteredCode[i] == ' ') {
					// a digit is still missing
					Toast.makeText(PasscodeLockActivity.this, this.getResources().getString(R.string.message_passcode_empty_char), Toast.LENGTH_SHORT).show();
					this.resetFields();
					return;
				} 
				code += this.enteredCode[i];
			}
			this.finalizeCode(code);
		} else {
			this.digit[currentDigit].setText(dot);
			this.enteredCode[currentDigit] = digitChar;
			// Moving focus to the next box also triggers its listener, which clears that box.
			currentDigit++;
			this.digit[currentDigit].requestFocus();
		}
	}
	
	private void finalizeCode(String code) {
		switch(this.mode) {
			case 1:
				// set up: enter the code, then confirm it
				if(this.setupCode == null) {
					this.setupCode = code;
					this.titleText.setText(this.getResources().getString(R.string.text_passcode_confirm));
					this.resetFields();
				} else {
					if(code.equals(this.setupCode)) {
						// set Passcode
						AppPrefs.setPasscode(code);
						Messages.passcode = code;
						Messages.passcodeSet = true;
						Toast.makeText(PasscodeLockActivity.this, this.getResources().getString(R.string.message_passcode_setup_success), Toast.LENGTH_SHORT).show();
						this.setResult(Activity.RESULT_OK);
						this.finish();
					} else {
						// reset
						this.setupCode = null;
						Toast toast = Toast.makeText(PasscodeLockActivity.this, this.getResources().getString(R.string.message_passcode_error_wrong_confirm), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP, 0, -100);
						toast.show();
						this.titleText.setText(this.getString(R.string.text_passcode_title));
						this.resetFields();
					}
				}
				break;
			case 2:
				// check code
				if(code.equals(Messages.passcode)) {
					// The pending link or push payload goes back to the screen that was locked.
					Intent data = new Intent();
					if (this.getIntent().getExtras() != null)
						data.putExtras(this.getIntent().getExtras());
					this.setResult(Activity.RESULT_OK, data);
					this.finish();
				} else {
					this.resetFields();
					Toast toast = Toast.makeText(PasscodeLockActivity.this, this.getResources().getString(R.string.message_passcode_error_wrong), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, -100);
					toast.show();
				}
				break;
			case 3:
				// check code and clear code
				if(code.equals(Messages.passcode)) {
					// clear code
					// Both the stored copy and the in-memory values are cleared.
					AppPrefs.clearPasscode();
					Toast.makeText(PasscodeLockActivity.this, this.getResources().getString(R.string.message_passcode_clear_success), Toast.LENGTH_SHORT).show();
					this.setResult(Activity.RESULT_OK);
					this.finish();
				} else {
					this.resetFields();
					Toast toast = Toast.makeText(PasscodeLockActivity.this, this.getResources().getString(R.string.message_passcode_error_wrong), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, -100);
					toast.show();
				}
				break;
		}
	}
	
}
