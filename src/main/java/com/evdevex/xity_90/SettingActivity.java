package com.evdevex.xity_90;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.evdevex.utils.AppState;
import com.evdevex.utils.NetworkHelper;
import com.evdevex.utils.Preferences;

/**
 * The settings the app reads: dark mode, the hidden bottom bar, the sleep timer's menu item, and
 * the sleep timer itself with its length.
 */
public class SettingActivity extends AppCompatActivity {
    private static final int[] TIMER_MINUTES = {5, 10, 15, 30, 60};

    private Preferences preferences;
    private SwitchCompat sleepTimerSwitch;
    private Spinner minutesSpinner;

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
        darkModeSwitch.setChecked(preferences.isDarkMode());
        darkModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setBoolean(Preferences.KEY_DARK_MODE, isChecked);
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
                AppState.showTimer = isChecked;
            }
        });

        sleepTimerSwitch = findViewById(R.id.switch_sleep_timer);
        sleepTimerSwitch.setChecked(preferences.isSleepTimerOn());

        String[] labels = new String[TIMER_MINUTES.length];
        int selected = 0;
        for (int i = 0; i < TIMER_MINUTES.length; i++) {
            labels[i] = getString(R.string.setting_timer_minutes, TIMER_MINUTES[i]);
            if (TIMER_MINUTES[i] == preferences.getLaunchCount())
                selected = i;
        }
        minutesSpinner = findViewById(R.id.spinner_timer_minutes);
        ArrayAdapter<String> minutesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        minutesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        minutesSpinner.setAdapter(minutesAdapter);
        minutesSpinner.setSelection(selected);
        minutesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports its first selection; only a new length is saved.
                if (TIMER_MINUTES[position] != preferences.getLaunchCount())
                    saveSleepTimer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        minutesSpinner.setEnabled(sleepTimerSwitch.isChecked());
        sleepTimerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                minutesSpinner.setEnabled(isChecked);
                saveSleepTimer();
            }
        });
    }

    /**
     * Stores the timer as the player reads it (AppState.isPremium, AppState.launchCount) and lets
     * a running player restart its countdown.
     */
    private void saveSleepTimer() {
        boolean on = sleepTimerSwitch.isChecked();
        int minutes = TIMER_MINUTES[minutesSpinner.getSelectedItemPosition()];
        preferences.setSleepTimer(on, minutes);
        AppState.isPremium = on;
        AppState.launchCount = minutes;
        if (PlayerService.player != null) {
            Intent intent = new Intent(this, PlayerService.class);
            intent.setAction("action.ACTION_UPDATE_TIMER");
            startService(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
