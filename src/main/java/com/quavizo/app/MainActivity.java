package com.quavizo.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quavizo.app.newproject.R;

/** The launcher activity: opens the main page; the pages opened from it stack in its container. */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start; after recreation the fragment manager restores MainFragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, new MainFragment())
                    .commit();
        }
    }
}
