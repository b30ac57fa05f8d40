/*
 * Compares the device clock with an NTP server from Messages.timeServers, then starts the receive
 * sync. The fragment's serverIndex chooses the server and is shared across tasks: after a network
 * failure a new task is started with the index raised by one, until the last server has also
 * failed. The task writes serverTime and clockOffset on the fragment, and onItemClick later reads
 * clockOffset to refuse opening shares.
 */
package com.telvanix.android;

import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DebugLog;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.joda.time.DateTime;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Task for checking the time against the server time. The purpose is
 * to disallow the user from viewing shared files if the time that his phone
 * reports to be is incorrect. If a server can't be reached, the task is
 * run again with the next server in the list.
 *
 */
class TimeCheckTask extends AsyncTask<Integer, Integer, Boolean> {
	
	final ReceiveHomeFragment fragment;
	
	TimeCheckTask(ReceiveHomeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	protected Boolean doInBackground(Integer... params) {
		return checkServerTime(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		onTimeChecked(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		fragment.showLoading(true);
	}
	
	protected Boolean checkServerTime(Integer... params) {
		try {
			NTPUDPClient timeClient = new NTPUDPClient();
			// Each server gets at most 2000 ms, after which an IOException is thrown and the next
			// server is tried.
			timeClient.setDefaultTimeout(2000);
			InetAddress inetAddress = InetAddress.getByName(Messages.timeServers[fragment.serverIndex]);
			
			// Time checks
			long millis = timeClient.getTime(inetAddress).getMessage().getTransmitTimeStamp().getTime();
			fragment.serverTime = new DateTime(millis);
			
			DateTime localTime = new DateTime(System.currentTimeMillis());
			// Positive when the device runs ahead of the server; a local time of 1,045,000 ms
			// against a server time of 1,000,000 ms gives +45,000.
			fragment.clockOffset = localTime.getMillis() - fragment.serverTime.getMillis();
			DebugLog.d(fragment.clockOffset + "");
			
			if (TelvanixUtils.divideRounded(Math.abs(fragment.clockOffset)) > 30) {
				fragment.getActivity().runOnUiThread(new IncorrectTimeRunnable(this, localTime));
			}
			else {
				return true;
			}
			
			return false;
		}
		catch (UnknownHostException ue) {
			DebugLog.d("Receive tab: UnknownHostException.");
			ue.printStackTrace();
		}
		catch (IOException ioe) {
			DebugLog.d("Receive tab: IOException.");
			ioe.printStackTrace();
		}
		// null marks an unreachable server, while false means the server answered but the clock is
		// off.
		return null;
	}
	
	protected void onTimeChecked(Boolean result) {
		if (result == null) {
			if (fragment.serverIndex == Messages.timeServers.length - 1) {
				TelvanixUtils.showToastDefault(fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_error_verify_time), Toast.LENGTH_LONG);
				fragment.showLoading(false);
			}
			else {
				this.cancel(true);
				fragment.timeCheckTask = new TimeCheckTask(fragment);
				fragment.timeCheckTask.execute(++fragment.serverIndex);
			}
		}
		else {
			// Both true and false reach this branch, so the list is still fetched when the clock
			// is wrong; only opening shares is blocked.
			fragment.fetchingPage = true;
			fragment.syncTask = new FetchReceivesTask(fragment);
			fragment.syncTask.execute();
			super.onPostExecute(result);
		}
	}
}
