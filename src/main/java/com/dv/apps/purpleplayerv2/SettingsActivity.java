/*
 * Shows the names from primary_color_names as a plain list. Tapping row n hands the n-th entry of
 * primary_colors to Aesthetic and applies it.
 */
package com.dv.apps.purpleplayerv2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.afollestad.aesthetic.Aesthetic;

// The one setting that the app reads: the primary colour, which Aesthetic keeps.
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Aesthetic.attach(this);
        super.onCreate(savedInstanceState);
        // Rows index this array by position. The names array must be no longer than the colours
        // array, or a tap on a later row would go past its end.
        int[] colors = getResources().getIntArray(R.array.primary_colors);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.primary_color_names)));
        listView.setOnItemClickListener((parent, view, position, id) -> Aesthetic.get().colorPrimary(colors[position]).apply());
        setContentView(listView);
    }
}
