// Stand-in for one of the survey SDK's UI-thread tasks for a survey event: there is no survey to show, so it does nothing.
package com.pollfish.internal;

import android.app.Activity;

import app.survey.SurveyManager;

public class l implements Runnable {

    private final Activity activity;
    private final SurveyManager manager;

    public l(Activity activity, SurveyManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public void run() {
    }
}
