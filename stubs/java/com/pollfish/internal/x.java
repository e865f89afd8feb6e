// Stand-in for one of the survey SDK's UI-thread tasks for a survey event: there is no survey to show, so it does nothing.
package com.pollfish.internal;

import android.app.Activity;

import app.survey.SurveyManager;

import e.c.c.h_2;

public class x implements Runnable {

    private final Activity activity;
    private final SurveyManager manager;
    private final h_2 survey;

    public x(Activity activity, SurveyManager manager, h_2 survey) {
        this.activity = activity;
        this.manager = manager;
        this.survey = survey;
    }

    @Override
    public void run() {
    }
}
