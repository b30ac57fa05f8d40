/*
 * Builds the settings screen for the signed-in user and wires each row to an action on the host
 * UserActivity. onCreateView fills in the user's email, name and app version and attaches click
 * listeners. The rows open sub-screens or web pages, confirm sign-out, or link and unlink the
 * Dropbox account. The linked field is set from the cached access token when the view is created
 * and is then updated by the link row's handler. onResume runs after onCreateView and restores the
 * passcode switch from Messages.passcodeSet each time the screen is shown.
 */
package com.telvanix.android;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.TelvanixCache;
import com.telvanix.android.utils.TelvanixDialog;
import com.telvanix.android.utils.TelvanixWebService;
import com.telvanix.android.utils.DropboxHelper;
import com.telvanix.android.utils.DropboxSessionHelper;

/**
 * Every handler casts getActivity() to UserActivity, so this fragment must be hosted by that
 * activity or a click throws ClassCastException.
 */
public class SettingFragment extends Fragment {
    private LayoutInflater inf;
    private View changeNameBtn, changePWBtn, logoutBtn, unlinkDropboxBtn, usePolicyBtn, useTermBtn, privacyBtn, feedbackBtn, tellFriendsBtn;
/**
 * Read by the link row's click handler to choose between the unlink dialog and the link flow, and
 * written by both branches of that handler.
 */
private boolean linked;
    /**
     * Mirrors the static Messages.showInactive flag and writes it back on every toggle.
     */
    private Switch showInactive;
    /**
     * Reflects Messages.passcodeSet; its listener is rebuilt in onResume rather than in
     * onCreateView.
     */
    private Switch passcodeSwitch;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inf = inflater;
        View v = inf.inflate(R.layout.fragment_settings, null);

        // Link state comes only from whether a token is cached for the current email, not from the
        // helper's live session; a null token gives linked = false.
        if (TelvanixCache.getDropboxAccessToken(TelvanixWebService.getCurEmail()) != null) {
            linked = true;
        } else {
            linked = false;
        }
        ((TextView) v.findViewById(R.id.setting_email)).setText(TelvanixWebService.getCurEmail());
        ((TextView) v.findViewById(R.id.setting_name)).setText(TelvanixWebService.getCurName());
        changeNameBtn = v.findViewById(R.id.setting_change_name);
        changePWBtn = v.findViewById(R.id.setting_change_pw);
        logoutBtn = v.findViewById(R.id.setting_logout);
        unlinkDropboxBtn = v.findViewById(R.id.setting_unlink_dropbox);
        usePolicyBtn = v.findViewById(R.id.setting_use);
        useTermBtn = v.findViewById(R.id.setting_terms);
        privacyBtn = v.findViewById(R.id.setting_policy);
        feedbackBtn = v.findViewById(R.id.setting_feedback);
        tellFriendsBtn = v.findViewById(R.id.setting_tell_friends);

        showInactive = (Switch) v.findViewById(R.id.setting_show_inactive_switch);
        passcodeSwitch = (Switch) v.findViewById(R.id.setting_passcode_switch);

        ((TextView) v.findViewById(R.id.settings_version)).setText(String.format(getResources().getString(R.string.text_version), Messages.appVersion));
        changeNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserActivity) getActivity()).replaceFragment(new ChangeNameFragment(), true);
            }
        });

        changePWBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserActivity) getActivity()).replaceFragment(new ChangePWFragment(), true);
            }
        });

        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no user is logged in the click does nothing: no dialog is shown.
                if (TelvanixWebService.isLogin()) {
                    // Choosing no just cancels the dialog; choosing yes hands off to goToHome, and
                    // nothing else happens in this method.
                    TelvanixDialog.show2ChoiceDialog(getActivity(), getResources().getString(R.string.text_sign_out),
                            getResources().getString(R.string.message_sign_out_confirm), getResources().getString(R.string.text_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }, getResources().getString(R.string.text_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((UserActivity) getActivity()).goToHome();
                                }
                            });

                }
            }
        });

        // The row title is chosen once here from the initial state; only the unlink branch below
        // changes it afterwards.
        if (linked) {
            ((TextView) v.findViewById(R.id.setting_unlink_title)).setText(getResources().getString(R.string.text_unlink_dropbox));
        } else {
            ((TextView) v.findViewById(R.id.setting_unlink_title)).setText(getResources().getString(R.string.text_link_dropbox));
        }
        unlinkDropboxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch follows the current value of linked, so after a successful unlink the
                // next click starts the link flow instead.
                if (linked) {
                    TelvanixDialog.show2ChoiceDialog(getActivity(), null, getResources().getString(R.string.message_unlink_dropbox_confirm),
                            getResources().getString(R.string.text_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }, getResources().getString(R.string.text_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The cached token is removed first, so the next onCreateView
                                    // sees the account as unlinked even if the helper reports no
                                    // live session to unlink.
                                    TelvanixCache.removeDropboxAccessToken(TelvanixWebService.getCurEmail());
                                    if (DropboxHelper.isLinked()) {
                                        DropboxHelper.unlink();
                                    }
                                    ((TextView) v.findViewById(R.id.setting_unlink_title)).setText
                                            (getResources().getString(R.string.text_link_dropbox));
                                    // Cleared only when the user confirms; answering no leaves
                                    // both the title and linked as they were.
                                    linked = false;
                                }
                            });
                } else {
                    ((UserActivity) getActivity()).linkDropbox();
                    // linked holds only once a session is linked: a link flow that is cancelled or
                    // fails leaves it false. The row title is not changed here.
                    linked = DropboxSessionHelper.isLinked();
                }
            }
        });
        // Each legal-page row builds a WebViewFragment whose page address is passed in the
        // arguments Bundle under the key "URL"; the three handlers differ only in that address.
        usePolicyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewFragment webViewFragment = new WebViewFragment();
                Bundle args = new Bundle();
                args.putString("URL", "https://app.product.example/Home/AcceptableUse");
                webViewFragment.setArguments(args);
                ((UserActivity) getActivity()).replaceFragment(webViewFragment, true);
            }
        });
        useTermBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewFragment webViewFragment = new WebViewFragment();
                Bundle args = new Bundle();
                args.putString("URL", "https://app.product.example/Home/TermsOfUsage");
                webViewFragment.setArguments(args);
                ((UserActivity) getActivity()).replaceFragment(webViewFragment, true);
            }
        });

        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewFragment webViewFragment = new WebViewFragment();
                Bundle args = new Bundle();
                args.putString("URL", "https://app.product.example/Home/PrivacyPolicy");
                webViewFragment.setArguments(args);
                ((UserActivity) getActivity()).replaceFragment(webViewFragment, true);
            }
        });


        // Feedback and tell-friends open plain fragments with no arguments, through the same
        // replaceFragment call as the other rows.
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserActivity) getActivity()).replaceFragment(new FeedbackFragment(), true);
            }
        });


        tellFriendsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserActivity) getActivity()).replaceFragment(new TellFriendsFragment(), true);
            }
        });

        // The saved value is applied before the listener is attached, so the initial setChecked
        // does not write back to Messages.
        showInactive.setChecked(Messages.showInactive);
        // Any later toggle, from the user or from setChecked, runs this listener.
        showInactive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This writes a static Messages field, so the change takes effect app-wide for
                // the rest of the process.
                Messages.showInactive = isChecked;
            }
        });
        // The listeners hold references to the fields set above, so they stay live for as long as
        // this view does.
        return v;
    }

    /**
     * Only delegates to the superclass; it does no setup of its own.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Detach the listener before restoring the switch from Messages, otherwise setChecked
        // would fire it and call openPasscodeSet or openPasscodeVerify without any user action. It is
        // attached again only after the state is set.
        passcodeSwitch.setOnCheckedChangeListener(null);
        // This is re-read on every resume, so the switch shows the current passcodeSet value
        // each time the user returns to this screen.
        passcodeSwitch.setChecked(Messages.passcodeSet);
        // A fresh listener is attached on each resume, replacing the one set before, so only one
        // listener is ever registered on the switch.
        passcodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch is not reverted here, so it keeps showing the user's choice until the
                // next onResume reads Messages.passcodeSet again. For example, if the passcode
                // screen leaves the flag false, the switch returns to off on the next resume.
                if (isChecked) {
                    // setup passcode
                    ((UserActivity) getActivity()).openPasscodeSet();
                } else {
                    ((UserActivity) getActivity()).openPasscodeVerify();
                }
            }
        });
    }
}
