package com.renvito.slingPlayer.Activities;

import android.app.Activity;

/**
 * Common base of the app's screens.
 */
public class SBBaseActivity extends Activity
{
}
