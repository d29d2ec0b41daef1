/*
 * Shows one padded text view, filled from a format string with the app name and an SDK version.
 */
package com.alverio.um.modules.about;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alverio.um.R;
import com.syvonix.finochat.services.ServiceFactory;

/**
 * About the app: its name and version. Reached through the route /finoaboutus/aboutUsActivity.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_about);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        // The second argument comes from the options' SDK version field, which App sets to "1.0.4"
        // before init; it is not the package's version name.
        text.setText(getString(R.string.about_text, getString(R.string.app_name),
                ServiceFactory.getInstance().getOptions().getSdkVersion()));
        setContentView(text);
    }
}
