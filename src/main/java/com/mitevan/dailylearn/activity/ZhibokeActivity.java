package com.mitevan.dailylearn.activity;

import android.support.v7.app.ActionBarActivity;

/**
 * The live-course screen; a skeleton for now so that the splash can start it (written out in full
 * by the screens part).
 */
public class ZhibokeActivity extends ActionBarActivity {
}
