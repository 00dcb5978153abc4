/*
 * Builds the share-page address with the app name and today's step count as its t parameter. It
 * opens that address through a VIEW intent and closes straight away, so no screen of its own stays
 * up.
 */
package com.sonyericsson.walkmate.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the browser on the social site's share page with today's steps, then closes.
 */
public class FacebookPublishActivity extends Activity {

    private static final String SHARE_PAGE = "https://www.facebook.com/sharer.php";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "Steps" extra shares 0 steps.
        int steps = getIntent().getIntExtra("Steps", 0);
        String text = getString(R.string.walkma_application_name_txt) + " - "
                + getString(R.string.walkma_steps_today_txt) + ": " + steps;
        // appendQueryParameter percent-encodes the text, so its spaces and colon reach the site as
        // part of the value.
        Uri page = Uri.parse(SHARE_PAGE).buildUpon().appendQueryParameter("t", text).build();
        startActivity(new Intent(Intent.ACTION_VIEW, page));
        finish();
    }
}
