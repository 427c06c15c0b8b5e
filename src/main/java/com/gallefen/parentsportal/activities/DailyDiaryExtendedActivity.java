package com.gallefen.parentsportal.activities;

/**
 * Opened by the home screen's extended diary button: the same diary screen.
 */
public class DailyDiaryExtendedActivity extends DailyDiaryActivity {
}
