/*
 * Shows a screen for setting a password after Google+ sign-in. It keeps the intent's token, builds
 * a greeting from the signed-in person's display name and account email, shows the HTML agreement
 * text, and hands submit clicks to a SetPasswordGooglePlusClickListener given this activity.
 */
package com.telvanix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvanix.android.utils.TelvanixUtils;

public class SetPasswordGooglePlusActivity extends Activity {
    EditText passwordField;
    String token;
    private Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_google_plus);

        Intent intent = getIntent();
        // token stays null when the intent carries no "TOKEN" extra.
        token = intent.getStringExtra("TOKEN");
        // Both lookups go through the shared HomePage.googleApiClient, so that client must already
        // be connected to a signed-in account when this screen opens.
        String username = com.google.android.gms.plus.Plus.PeopleApi.getCurrentPerson(HomePage.googleApiClient).getDisplayName();
        String email = com.google.android.gms.plus.Plus.AccountApi.getAccountName(HomePage.googleApiClient);
        // username and email fill the resource's format arguments in that order. Html.fromHtml
        // then turns any markup in the text into styled spans.
        Spanned message = Html.fromHtml(String.format(TelvanixUtils.getResources().getString(R.string.text_set_password_google_plus), username, email));
        TextView textView = (TextView)findViewById(R.id.set_password_text);
        textView.setText(message);
        Spanned agreement = Html.fromHtml(TelvanixUtils.getResources().getString(R.string.text_register_agreement));
        TextView agreementText = (TextView)findViewById(R.id.set_password_agreement_text);
        agreementText.setText(agreement);
        passwordField = (EditText)findViewById(R.id.set_password_edittext);
        submitButton = (Button)findViewById(R.id.set_password_btn);
        submitButton.setOnClickListener(new SetPasswordGooglePlusClickListener(this));
    }


}
