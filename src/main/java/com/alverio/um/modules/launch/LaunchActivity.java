package com.alverio.um.modules.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alverio.um.modules.home.HomeActivity;

/**
 * The launcher: leads on to the screen the app starts with and closes itself.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
