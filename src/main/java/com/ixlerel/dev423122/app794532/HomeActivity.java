/*
 * Builds the home screen from the app's own manifest: every activity other than this one becomes a
 * list row titled with its label, and tapping a row starts that activity by class name. Rows and
 * pageClasses are filled in the same loop, so a row's position is also its class's index.
 */
package com.ixlerel.dev423122.app794532;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's home (activity 000): lists the audio pages of the manifest by their titles; choosing
 * one starts it.
 */
public class HomeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Class names in row order, parallel to the titles given to the adapter.
     */
    private final List<String> pageClasses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<CharSequence> titles = new ArrayList<>();
        try {
            PackageManager pm = getPackageManager();
            for (ActivityInfo page : pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                // Skips this activity so the home screen does not list itself.
                if (!page.name.equals(getClass().getName())) {
                    pageClasses.add(page.name);
                    titles.add(page.loadLabel(pm));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found, so a failed lookup is treated as a
            // broken state and stops onCreate.
            throw new IllegalStateException(e);
        }
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes pageClasses directly because both lists were filled in the
        // same order.
        startActivity(new Intent().setClassName(this, pageClasses.get(position)));
    }
}
