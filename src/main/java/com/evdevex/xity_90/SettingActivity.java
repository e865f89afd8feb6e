/*
 * Shows three switches, each set from its stored preference and writing back to it as soon as it
 * is toggled. The dark mode switch also runs the window setup again right away. The timer switch
 * also updates AppState.showTimer, which other screens read when they build their menus. The
 * bottom-bar switch only stores its value.
 */
package com.evdevex.xity_90;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.evdevex.utils.AppState;
import com.evdevex.utils.NetworkHelper;
import com.evdevex.utils.Preferences;

/**
 * The settings the app reads: dark mode, the hidden bottom bar and the sleep timer's menu item.
 */
public class SettingActivity extends AppCompatActivity {
    private Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        preferences = new Preferences(this);
        new NetworkHelper(this).setupWindow(getWindow());

        Toolbar toolbar = findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getString(R.string.settings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SwitchCompat darkModeSwitch = findViewById(R.id.switch_dark_mode);
        // setChecked runs before the listener is attached, so loading the stored value does not
        // write it back.
        darkModeSwitch.setChecked(preferences.isDarkMode());
        darkModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setBoolean(Preferences.KEY_DARK_MODE, isChecked);
                // The preference is written before the window is set up again, so setupWindow runs
                // after the new choice is stored.
                new NetworkHelper(SettingActivity.this).setupWindow(getWindow());
            }
        });

        SwitchCompat hideBottomSwitch = findViewById(R.id.switch_hide_bottom);
        hideBottomSwitch.setChecked(preferences.isBottomViewHidden());
        hideBottomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setBoolean(Preferences.KEY_HIDE_BOTTOM, isChecked);
            }
        });

        SwitchCompat showTimerSwitch = findViewById(R.id.switch_show_timer);
        showTimerSwitch.setChecked(preferences.isTimerShown());
        showTimerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setBoolean(Preferences.KEY_SHOW_TIMER, isChecked);
                // The in-memory flag changes along with the stored one. SongByOFFPlaylistActivity
                // reads AppState.showTimer when it creates its menu, so menus built after this
                // follow the new choice.
                AppState.showTimer = isChecked;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
