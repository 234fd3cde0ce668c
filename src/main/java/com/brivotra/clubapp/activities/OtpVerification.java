/*
 * Runs the one-time-code step of sign-in. A full pin box posts the username and code to the login
 * endpoint, and the resend link posts the username alone to the same endpoint to request a new
 * code. Both paths put their body in the shared jsonObj field and run SubmitForm. Its reply
 * handler branches on the response code and on the resend flag set before the request. After a
 * successful verification it stores the session details, starts a separate fetch of club settings
 * into the same preferences file, and opens the dashboard.
 */
package com.brivotra.clubapp.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.goodiebag.pinview.Pinview;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brivotra.clubapp.R;
import com.brivotra.clubapp.util.ApiUtil;
import com.brivotra.clubapp.util.NetworkCalls;
import com.brivotra.clubapp.util.Utility;

import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpVerification extends AppCompatActivity {
    /**
     * Request body shared by submitOtp, resend and SubmitForm; the background task reads it, so it
     * must be set before execute() is called.
     */
    JSONObject jsonObj;
    @BindView(R.id.logo) ImageView ivImage;
    SharedPreferences sharedPreferences;
    Pinview pinview;
    TextView resendOtp;
    /**
     * Tells onPostExecute whether a code-10 reply answers a resend, which only shows a notice, or
     * a verification, which signs the user in.
     */
    Boolean resend = false;
    /**
     * Taken from the "username" extra in onCreate and sent in both request bodies.
     */
    String username;
    /**
     * Shown before each request and dismissed in onPostExecute on every outcome.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);
        ButterKnife.bind(this);

        Intent i = getIntent();
        username = i.getStringExtra("username");
        // Same preferences file that SubmitForm reads the bearer token from and that a successful
        // verification clears and refills.
        sharedPreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);

        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");

        // getIdentifier returns 0 when no drawable of that name exists, so the else branch loads
        // the mipmap launcher icon instead; error() covers a failed load in either branch.
        int appLogo = getResources().getIdentifier("ic_launcher_playstore", "drawable", getPackageName());
        if (appLogo != 0) {
            Glide.with(this).load(appLogo).error(R.mipmap.ic_launcher).into(ivImage);
        } else {
            Glide.with(this).load(getResources().getIdentifier("ic_launcher", "mipmap", getPackageName())).error(R.mipmap.ic_launcher).into(ivImage);
        }

        pinview = findViewById(R.id.input_otp);
        pinview.setInputType( Pinview.InputType.NUMBER );
        pinview.requestFocus();
        resendOtp = findViewById(R.id.resend_otp);

        // Submits the entered value straight from the listener, with no separate submit button;
        // the boolean argument is ignored.
        pinview.setPinViewEventListener(new Pinview.PinViewEventListener() {
            @Override
            public void onDataEntered(Pinview pinView, boolean b) {
                submitOtp(pinView.getValue());
            }
        });
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resend();
            }
        });
    }

    /**
     * Leaves this screen by starting LoginActivity and finishing, rather than returning to
     * whatever is below on the back stack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(OtpVerification.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the verification body and starts SubmitForm; it leaves resend untouched, so it relies
     * on onPostExecute having cleared the flag after any earlier resend.
     */
    public void submitOtp(String otp) {
        pd.show();
        jsonObj = new JSONObject();
        try {
            jsonObj.put("username", username);
            jsonObj.put("otp", otp);
            // The type field and the otp are what separate this body from the resend body, which
            // carries type 1 and no otp.
            jsonObj.put("type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new SubmitForm().execute();
    }

    /**
     * Sends only the username with type 1, raises the resend flag so a code-10 reply just shows a
     * notice, then reuses SubmitForm.
     */
    public void resend() {
        pd.show();
        JSONObject obj = new JSONObject();
        try {
            obj.put("username", username);
            obj.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set before execute() so that onPostExecute, which runs later on the main thread, sees
        // it.
        resend = true;
        jsonObj = obj;
        new SubmitForm().execute();
    }

    /**
     * Takes the token from the verification reply as an argument, so the request does not depend
     * on the preferences write that follows the call in onPostExecute.
     */
    public void getAdditionalData(String jwtToken) {
        AndroidNetworking.get(ApiUtil.BASE_ADDITIONAL_DETAILS)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer "+jwtToken)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            Log.e("Response", jsonObject.toString());
                            // An empty object writes nothing and shows no notice.
                            if (jsonObject.length() > 0) {
                                String clubYear;
                                String whatsAppComplaintNumber;
                                String whatsAppBday;
                                String whatsAppAnni;
                                String fbUrl;
                                String memberListType;
                                String memberListGroupBy;
                                String memberListGroupTitle;
                                // Reading the club settings, with defaults for missing fields.
                                clubYear = (jsonObject.has("clubYear")) ? jsonObject.getString("clubYear") : "04/01";
                                whatsAppComplaintNumber = (jsonObject.has("whatsAppComplaint")) ? jsonObject.getString("whatsAppComplaint") : "";
                                // whatsApp is read as a nested object; if it exists without a bday
                                // or anni key, getString throws, and the catch shows the retry
                                // notice before any setting is saved, because the editor is
                                // created only after all reads.
                                whatsAppBday = (jsonObject.has("whatsApp")) ? jsonObject.getJSONObject("whatsApp").getString("bday") : "";
                                whatsAppAnni = (jsonObject.has("whatsApp")) ? jsonObject.getJSONObject("whatsApp").getString("anni") : "";
                                memberListType = (jsonObject.has("memberListType")) ? jsonObject.getString("memberListType") : "";
                                memberListGroupBy = (jsonObject.has("memberListGroupBy")) ? jsonObject.getString("memberListGroupBy") : "";
                                memberListGroupTitle = (jsonObject.has("memberListGroupTitle")) ? jsonObject.getString("memberListGroupTitle") : "";
                                fbUrl = (jsonObject.has("facebookUrl")) ? jsonObject.getString("facebookUrl") : "";

                                // Initializing an instance of SharedPreferences editor.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // Adding respective values to each editor key.
                                editor.putString("clubYear", clubYear);
                                editor.putString("complaintNumber", whatsAppComplaintNumber);
                                editor.putString("bday", whatsAppBday);
                                editor.putString("anni", whatsAppAnni);
                                editor.putString("fb_url", fbUrl);
                                editor.putString("memberListType", memberListType);
                                editor.putString("memberListGroupBy", memberListGroupBy);
                                editor.putString("memberListGroupTitle", memberListGroupTitle);
                                // apply() saves in the background, so the call returns before the
                                // values reach disk.
                                editor.apply();
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(OtpVerification.this, "Please try again later.");
                            Log.e("Except", e.getMessage() + ", " + e.getStackTrace()[0].getLineNumber());
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        // A failed request saves nothing and only shows a connectivity notice.
                        Log.e("Except", ", " + anError.getStackTrace()[0].getLineNumber());
                        Utility.ShowLongNotification(OtpVerification.this, "Check your internet connection.");
                    }
                });
    }

    /**
     * Posts jsonObj to the login endpoint off the main thread and handles the reply on it; both
     * verification and resend requests go through this task.
     */
    private class SubmitForm extends AsyncTask<URL, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(URL... urls) {
            NetworkCalls network = new NetworkCalls();
            HashMap<String, String> headers = new HashMap<>();
            // With no stored token the default empty string is used, so the header carries only
            // the "Bearer " prefix.
            String jwtToken = sharedPreferences.getString("token","");
            headers.put("Content-Type", "application/json; charset=utf-8");
            headers.put("Authorization", "Bearer "+jwtToken);

            // The result goes straight to onPostExecute; a null result makes the first optString
            // call throw, which ends in the generic retry dialog.
            return network.networkCall(1, ApiUtil.BASE_LOGIN, jsonObj, headers, null, OtpVerification.this, null, true);
        }

        @Override
        protected void onPostExecute(final JSONObject obj) {
            // What to do after background task is completed
            try {
                SharedPreferences.Editor ed;
                // The response carries the session token, so only the code is logged.
                Log.e("Response", "code " + obj.optString("code"));
                if (pd != null)
                    pd.dismiss();
                // A missing or non-numeric code makes getString or parseInt throw, which also
                // lands in the catch's retry dialog.
                switch (Integer.parseInt(obj.getString("code"))) {
                    case 10:
                        if (resend) {
                            Utility.ShowLongNotification(OtpVerification.this, "An OTP has been sent to your mobile and email.");
                        } else {
                            getAdditionalData(obj.getString("token"));
                            // Only logs whether the messaging token could be fetched; the token
                            // value itself is not stored or sent here.
                            FirebaseMessaging.getInstance().getToken()
                                    .addOnCompleteListener(new OnCompleteListener<String>() {
                                        @Override
                                        public void onComplete(@NonNull Task<String> task) {
                                            if (!task.isSuccessful()) {
                                                Log.w("OTP Verification", "Fetching FCM registration token failed", task.getException());
                                                return;
                                            }

                                            Log.d("OTP", "FCM registration token fetched");
                                        }
                                    });

                            // Deleting previously stored values.
                            ed = sharedPreferences.edit();
                            // The clear is applied on its own, so every key from an earlier
                            // session, including the old token, is dropped before the new values
                            // are written.
                            ed.clear();
                            ed.apply();
                            // Storing details in shared preference
                            ed.putString("username", obj.getString("name"));
                            ed.putString("token", obj.getString("token"));
                            ed.putString("familyId", obj.getString("familyId"));
                            ed.putString("memberId", obj.getString("memberId"));
                            ed.putBoolean("isAdmin", obj.getBoolean("admin"));
                            Log.e("isAdmin", obj.getBoolean("admin") + "");
                            ed.putBoolean("flag", true);
                            ed.apply();
                            pd.dismiss();

                            View focus;
                            // hideSoftInputFromWindow needs a view; when nothing has focus a new
                            // detached View stands in, and its window token is null.
                            if ((focus = getCurrentFocus()) == null)
                                focus = new View(OtpVerification.this);

                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(OtpVerification.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                            Intent intent = new Intent(OtpVerification.this, NewDashboard2.class);
                            // CLEAR_TOP together with finish() removes this screen, so going back
                            // from the dashboard does not return to the code entry.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    // Codes 3 and 6 show the reply's message in a dialog, fall back to its
                    // description, and use empty text if neither field exists.
                    case 3:
                    case 6:
                        if (obj.has("message")) {
                            Utility.dialog((obj.has("message")) ? obj.getString("message") : "", OtpVerification.this, null);
                        } else
                            Utility.dialog((obj.has("description")) ? obj.getString("description") : "", OtpVerification.this, null);

                        break;
                    // Any other code shows the message field as a notice; without that field
                    // getString throws and the catch shows the retry dialog instead.
                    default:
                        Utility.ShowLongNotification(OtpVerification.this, obj.getString("message"));
                }
            } catch (Exception e) {
                Log.e("Except", e.getMessage());
                pd.dismiss();
                Utility.dialog("Please try again later!", OtpVerification.this, null);
            } finally {
                // Every resend reply, whatever its code, ends the resend.
                resend = false;
            }
        }
    }
}
