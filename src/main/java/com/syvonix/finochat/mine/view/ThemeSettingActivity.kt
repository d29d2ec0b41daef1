/*
 * Shows ThemeKit's themes as a single-choice list with the saved one checked, and stores the
 * tapped position as the new theme.
 */
package com.syvonix.finochat.mine.view

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.Preferences
import com.syvonix.finochat.repository.ThemeKit

/**
 * Lists the colour themes; choosing one saves it and tells the open screens to redraw in it.
 */
class ThemeSettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.setting_theme)
        val list = ListView(this)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, ThemeKit.themes.map { getString(it.first) })
        // The saved value is a position in ThemeKit.themes, so the list order and the stored index
        // must match.
        list.setItemChecked(Preferences.theme, true)
        list.setOnItemClickListener { _, _, position, _ ->
            Preferences.theme = position
            // This is sent through LocalBroadcastManager, so only receivers in this process
            // registered for "THEME_CHANGED" hear it.
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("THEME_CHANGED"))
            finish()
        }
        setContentView(list)
    }
}
