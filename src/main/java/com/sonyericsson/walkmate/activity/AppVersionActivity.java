/*
 * Shows the update question as a pop-up over a translucent screen, for the url passed in the
 * starting intent. Without a url the screen closes at once. Otherwise one listener serves both the
 * yes and the no button, and the runnable set on it finishes this activity.
 */
package com.sonyericsson.walkmate.activity;

import android.app.Activity;
import android.os.Bundle;

import com.sonyericsson.walkmate.autoupdate.service.SelfUpdateOnClickListener;
import com.sonyericsson.walkmate.utils.WalkmateConstants;
import com.sonyericsson.walkmate.view.PopUpDialog;

/**
 * The update dialog: asks whether the new version at the given url is to be installed.
 */
public class AppVersionActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translucent_background);

        String url = getIntent().getStringExtra(WalkmateConstants.getURL_INTENT_NAME());
        // finish() does not end onCreate, so the return is what stops the listener and dialog from
        // being built with a null url.
        if (url == null) {
            finish();
            return;
        }
        SelfUpdateOnClickListener listener = new SelfUpdateOnClickListener(this, url);
        listener.runnable = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        // The message is the fixed new-version text; the url itself is never shown to the user.
        PopUpDialog.PopUpBuilder builder = new PopUpDialog.PopUpBuilder(this);
        builder.setTitle(R.string.walkma_application_name_txt);
        builder.setView(R.layout.popup_update);
        builder.setMessage(R.string.walkma_new_version_txt);
        builder.setButton(R.id.button_update_yes, R.string.walkma_yes_txt, listener);
        builder.setButton(R.id.button_update_no, R.string.walkma_no_txt, listener);
        builder.create().show();
    }
}
