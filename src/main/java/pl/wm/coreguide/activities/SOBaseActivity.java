package pl.wm.coreguide.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the stand-alone screens opened on top of the main activity (login, gallery,
 * comments, photo upload, push message). They set up their own toolbar and transitions.
 */
public class SOBaseActivity extends AppCompatActivity {
}
