package com.brivotra.clubapp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivotra.clubapp.util.AppUpdate;

/**
 * The screen after login. Its content is not part of this code; it starts the app-update check.
 */
public class NewDashboard2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppUpdate().getAppUpdate(this);
    }
}
