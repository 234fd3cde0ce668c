/*
 * Asks the server whether the app must be updated and, if so, shows a dialog whose only button
 * opens the store link. getAppUpdate returns at once, because AndroidNetworking runs the request
 * asynchronously and later delivers the result to onResponse or onError. A dialog appears only
 * when the code, the data block, a differing version and the force flag all line up. Any parse
 * failure shows a retry toast instead.
 */
package com.brivotra.clubapp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

public class AppUpdate {
    /**
     * Fetches BASE_GET_APP_UPDATE with the bearer token stored in "userDetails". A blocking dialog
     * appears only when the response meets every check below.
     */
    public void getAppUpdate(final Context mContext){

        // A missing token becomes "", which still sends the header, as "Bearer " with nothing
        // after it.
        SharedPreferences prefs = mContext.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        String token = prefs.getString("token", "");

        AndroidNetworking.get(ApiUtil.BASE_GET_APP_UPDATE)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            Log.e("Response HERE", response.toString());
                            // The code arrives as a string and is parsed here. A missing or
                            // non-numeric code throws and lands in the catch below, which shows
                            // "Please try again later.".
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                if (response.has("data")) {
                                    // Each getString throws JSONException if its key is absent, so
                                    // all three keys must be present or the user sees the same
                                    // retry toast.
                                    String appVersionFromApi = response.getJSONObject("data").getString("Version");
                                    String isForceUpdateFromApi = response.getJSONObject("data").getString("ForceUpdate");
                                    final String appUrl = response.getJSONObject("data").getString("PlayStoreLink");

                                    // The check below is plain string inequality, not an ordering,
                                    // so a server value of "5.11.0" or "5.13.0" differs from
                                    // "5.12.0" and passes.
                                    String appVersionFromApp = "5.12.0";

                                    if (!appVersionFromApi.equals(appVersionFromApp)) {
                                        // Only the exact string "1" shows the dialog; any other
                                        // value, such as "true", does nothing.
                                        if (isForceUpdateFromApi.equals("1")) {

                                            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                                            alert.setTitle("Alert");
                                            alert.setMessage("Please update your app to continue.");
                                            // Back presses and outside taps cannot close the
                                            // dialog. Only Ok closes it, since AlertDialog buttons
                                            // dismiss on click, and Ok then opens appUrl through
                                            // ACTION_VIEW.
                                            alert.setCancelable(false);

                                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Intent browserIntent = new Intent();
                                                    browserIntent.setAction(Intent.ACTION_VIEW);
                                                    browserIntent.setData(Uri.parse(appUrl));
                                                    mContext.startActivity(browserIntent);
                                                }
                                            });

                                            // show() needs a context that can host a window, such
                                            // as an Activity, so the caller must pass one.
                                            alert.show();
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            Utility.ShowLongNotification(mContext, "Please try again later.");
                            Log.e("Except", e.getMessage());
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Network failures are only logged; unlike the parse failures above, the
                        // user sees no message.
                        Log.e("Error HERE", error.getMessage());
                    }
                });
    }
}
