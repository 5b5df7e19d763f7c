package com.dv.apps.purpleplayerv2;

import android.support.v7.app.AppCompatActivity;

// Declared in the manifest; no drawer item reaches it yet.
public class StoreActivity extends AppCompatActivity {
}
