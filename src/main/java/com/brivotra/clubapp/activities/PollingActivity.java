package com.brivotra.clubapp.activities;

import androidx.appcompat.app.AppCompatActivity;

/** A screen that a push notification opens; its content is not part of this code. */
public class PollingActivity extends AppCompatActivity {
}
