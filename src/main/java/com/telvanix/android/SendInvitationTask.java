/*
 * Sends friend invitations on a background thread and reports the server's reply. A loading dialog
 * appears as soon as the task is constructed, and the API call runs in doInBackground.
 * onPostExecute closes the dialog, logs an analytics event counting the recipients, and then reads
 * which recipients were already registered, already invited or new. The message chosen depends on
 * how many recipients were sent and how many came back new. Each message dialog gets a cancel
 * listener that runs the activity's back action.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.os.AsyncTask;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.auth.UserSession;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SendInvitationTask extends AsyncTask<Void, Void, String> {
    final TellFriendsFragment fragment;
    /**
     * Created and shown in the constructor and cancelled first thing in onPostExecute, so it stays
     * up for the whole request.
     */
    private Dialog progressDialog;
    private List<String> recipients;
    private String message;

    public SendInvitationTask(TellFriendsFragment fragment, List<String> recipients, String message) {
        this.fragment = fragment;
        this.recipients = recipients;
        this.message = message;
        this.progressDialog = DialogHelper.createLoadingDialog(fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_sending));
        this.progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        // Any of the three caught failures leaves json null, which onPostExecute reports as having
        // no network.
        String json = null;
        try {
            json = TelvanixApi.inviteFriends(this.recipients, this.message);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected void onPostExecute(final String result) {
        this.progressDialog.cancel();
        // The event goes out before the isAdded check, so it is sent even when no dialog can be
        // shown.
        UserSession.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Settings").setAction("Invite Friends").setLabel("Invitation").setValue(this.recipients.size()).build());
        // A screen left while the request ran (the device turned, or it was closed) shows nothing.
        if (!this.fragment.isAdded()) {
            return;
        }
        if (result == null) {
            DialogHelper.showMessage(this.fragment.getActivity(), Messages.noNetworkMessage);
            return;
        }
        DebugLog.d(result);
        // A reply beginning with "Error" is shown to the user as it is, instead of being parsed.
        if (result.startsWith("Error")) {
            DialogHelper.showMessage(this.fragment.getActivity(), result);
            return;
        }
        try {
            JSONObject friends = new JSONObject(result).getJSONObject("Friends");
            // Each list arrives as a JSON string inside Friends and is parsed again as an array. A
            // missing key or bad text throws JSONException, which is caught below and shows
            // nothing.
            final JSONArray registered = new JSONArray(friends.getString("FriendsAlreadyRegistered"));
            final JSONArray invited = new JSONArray(friends.getString("FriendsAlreadyInvited"));
            final JSONArray newFriends = new JSONArray(friends.getString("FriendsNew"));
            String email;
            // With one recipient, the lists are checked in order registered, invited, new, and the
            // first match's email fills the message. If all three lists are empty, nothing is
            // shown.
            if (this.recipients.size() == 1) {
                if (registered.length() != 0) {
                    email = registered.getJSONObject(0).getString("email");
                    DialogHelper.showMessageWithCancel(this.fragment.getActivity(), String.format(TelvanixUtils.getResources().getString(R.string.message_tell_friends_registered_user), new Object[]{email}), new SingleRegisteredCancelListener(this));
                    return;
                } else if (invited.length() != 0) {
                    email = invited.getJSONObject(0).getString("email");
                    DialogHelper.showMessageWithCancel(this.fragment.getActivity(), String.format(TelvanixUtils.getResources().getString(R.string.message_tell_friends_invited_user), new Object[]{email}), new SingleInvitedCancelListener(this));
                    return;
                } else if (newFriends.length() != 0) {
                    email = newFriends.getJSONObject(0).getString("email");
                    DialogHelper.showMessageWithCancel(this.fragment.getActivity(), String.format(TelvanixUtils.getResources().getString(R.string.message_tell_friends_new_single_user), new Object[]{email}), new SingleNewCancelListener(this));
                    return;
                } else {
                    return;
                }
            } else if (newFriends.length() < this.recipients.size() - 1) {
                // With 5 recipients and 2 new, 2 < 4 picks this plural message, counting 5 - 2 = 3
                // not new. With 4 new the singular case applies, and with 5 new the last case
                // applies.
                DialogHelper.showMessageWithCancel(this.fragment.getActivity(), String.format(TelvanixUtils.getResources().getString(R.string.message_tell_friends_mixed_users_plurar), new Object[]{Integer.valueOf(this.recipients.size() - newFriends.length())}), new MixedPluralCancelListener(this));
                return;
            } else if (newFriends.length() == this.recipients.size() - 1) {
                DialogHelper.showMessageWithCancel(this.fragment.getActivity(), this.fragment.getString(R.string.message_tell_friends_mixed_users_singular), new MixedSingularCancelListener(this));
                return;
            } else {
                DialogHelper.showMessageWithCancel(this.fragment.getActivity(), this.fragment.getString(R.string.message_tell_friends_new_multiple_users), new NewMultipleCancelListener(this));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
