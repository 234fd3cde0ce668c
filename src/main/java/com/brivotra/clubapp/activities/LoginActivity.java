/*
 * Asks the server to send an OTP for the typed username and, on a reply whose code is 10, opens
 * the OTP screen with that username. A click shows a non-cancelable progress dialog, builds the
 * request JSON on the main thread and starts SubmitForm, which posts it in the background and
 * handles the reply back on the main thread; jsonObj, username and pd carry state between those
 * steps.
 */
package com.brivotra.clubapp.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivotra.clubapp.R;
import com.brivotra.clubapp.util.ApiUtil;
import com.brivotra.clubapp.util.NetworkCalls;
import com.brivotra.clubapp.util.Utility;

import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. Sends the username with type 1, which has the server send an OTP, and on code 10
 * opens OtpVerification for that username.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Built by login() before the task starts and read in doInBackground, so the request carries
     * the username typed at that click.
     */
    JSONObject jsonObj;
    @BindView(R.id.username) EditText etUsername;
    @BindView(R.id.login) Button btnLogin;
    String username;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // Not cancelable, so while a request is out the user cannot dismiss it and tap login
        // again; onPostExecute dismisses it first on every path.
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    public void login() {
        pd.show();
        // Trimmed, so surrounding spaces are neither sent nor passed to the OTP screen.
        username = etUsername.getText().toString().trim();
        jsonObj = new JSONObject();
        try {
            jsonObj.put("username", username);
            jsonObj.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new SubmitForm().execute();
    }

    private class SubmitForm extends AsyncTask<URL, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(URL... urls) {
            NetworkCalls network = new NetworkCalls();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=utf-8");

            // Runs off the main thread because the call blocks, and BASE_LOGIN is read only now; a
            // failed call or a reply that is not a JSON object gives null.
            return network.networkCall(1, ApiUtil.BASE_LOGIN, jsonObj, headers, null, LoginActivity.this, null, true);
        }

        @Override
        protected void onPostExecute(final JSONObject obj) {
            try {
                pd.dismiss();
                // A null reply or one without a code throws here and ends in the generic message
                // below; any other code shows the server's own message.
                if (Integer.parseInt(obj.getString("code")) == 10) {
                    Intent intent = new Intent(LoginActivity.this, OtpVerification.class);
                    intent.putExtra("username", username);
                    startActivity(intent);
                    // Finishing takes login off the back stack, so the OTP screen does not sit on
                    // top of it.
                    finish();
                } else
                    Utility.dialog(obj.getString("message"), LoginActivity.this, null);
            } catch (Exception e) {
                Log.e("Except", e.getMessage() + "");
                Utility.dialog("Please try again later!", LoginActivity.this, null);
            }
        }
    }
}
