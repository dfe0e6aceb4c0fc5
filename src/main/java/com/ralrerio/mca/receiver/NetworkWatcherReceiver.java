/*
 * Reacts to each broadcast by checking connectivity and relaying the result as an app broadcast.
 * It sends "action_offline" when no network is available and "action_online" otherwise, and both
 * carry -11 under "intent_key_1". Each relay runs through an AsyncTask whose background step
 * publishes progress at once and then sleeps ten seconds. Because of this, the broadcast is sent
 * from onProgressUpdate on the main thread. The two branches differ only in the action string and
 * the log text.
 */
package com.ralrerio.mca.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.lordetor.sdk.util.AsyncTaskTools;
import com.lordetor.sdk.util.NetworkUtil;

/**
 * create broadcast network status
 */
public class NetworkWatcherReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkWatcherReceiver.class.getSimpleName();

    /**
     * Set true on each receive and when a task ends, and false from a task's onPreExecute until
     * its onPostExecute.
     */
    private boolean isAboutTime = true;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Whatever NetworkUtil reports decides which of the two actions is relayed.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Log.d(TAG, "==========Offline mode");
            isAboutTime = true;
            AsyncTask waitingTime = new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    isAboutTime = false;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Progress is published before the sleep, so the broadcast goes out at
                        // once; the ten-second sleep only delays onPostExecute.
                        publishProgress();
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(Void... values) {
                    super.onProgressUpdate(values);
                    Log.e(TAG, "Send offline broadcast");
                    Intent i = new Intent("action_offline");
                    Bundle bundle = new Bundle();
                    // The online branch sends the same -11, so listeners must tell the two cases
                    // apart by the action string alone.
                    bundle.putInt("intent_key_1", -11);
                    i.putExtras(bundle);
                    context.sendBroadcast(i);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    isAboutTime = true;
                }

            };
            // onReceive returns without waiting for the task, so the sleep runs off the main
            // thread and does not hold up the receiver.
            AsyncTaskTools.execute(waitingTime);
        } else {
            Log.d(TAG, "==========Online mode");
            isAboutTime = true;

            AsyncTask waitingTime = new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    isAboutTime = false;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        publishProgress();
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(Void... values) {
                    super.onProgressUpdate(values);
                    Log.e(TAG, "Send online broadcast");
                    Intent i = new Intent("action_online");
                    Bundle bundle = new Bundle();
                    bundle.putInt("intent_key_1", -11);
                    i.putExtras(bundle);
                    context.sendBroadcast(i);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    isAboutTime = true;
                }
            };
            // Same hand-off as the offline branch; each broadcast starts its own task, even if an
            // earlier one is still sleeping.
            AsyncTaskTools.execute(waitingTime);
        }
    }
}
