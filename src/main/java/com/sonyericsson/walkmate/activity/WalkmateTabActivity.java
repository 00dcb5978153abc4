package com.sonyericsson.walkmate.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TextView;

import com.sonyericsson.walkmate.autoupdate.service.CheckForUpdateService;
import com.sonyericsson.walkmate.model.pedometer.UtilityPedometer;
import com.sonyericsson.walkmate.utils.DateUtils;
import com.sonyericsson.walkmate.utils.MarketHelper;
import com.sonyericsson.walkmate.utils.NotificationHelper;
import com.sonyericsson.walkmate.utils.ThemeSelector;
import com.sonyericsson.walkmate.utils.TimerUI;
import com.sonyericsson.walkmate.utils.WalkmateConstants;
import com.sonyericsson.walkmate.view.HistoryView;
import com.sonyericsson.walkmate.view.WeekView;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

/**
 * WalkmateTabActivity
 */
public class WalkmateTabActivity extends TabActivity implements
        OnTabChangeListener, TabContentFactory {

    // Constants
    private static final int MENU_DYNAMIC_OPTION = Menu.FIRST;
    private static final int MENU_UPGRADE_OPTION = Menu.FIRST + 1;
    private static final int MENU_INFO_OPTION    = Menu.FIRST + 2;
    private static final int MENU_PUBLISH_OPTION = Menu.FIRST + 3;
    /**
     * Same value as TelephonyManager.SIM_STATE_READY.
     */
    public static final int  SIM_STATE_READY    = 5;

    // Fields
    private WeekView          weekView;
    private HistoryView       historyView;
    private int               foregroundTab     = 0;
    private boolean           movementStatus    = false;
    private TimerUI           timerUI           = null;
    private SharedPreferences mSharedPreferences;
    private Dialog            mDisclaimerDialog;
    /**
     * showDisclaimer uses this separate instance, not MarketHelper.getInstance(), to decide text
     * direction.
     */
    MarketHelper              marketHelper      = new MarketHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set the theme before we set the view.
        ThemeSelector.setTheme(this);
        super.onCreate(savedInstanceState);

        WalkmateConstants.initializeViewCoordinates(this);
        // Load shared preferences
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // This runs off the UI thread, so mSharedPreferences stays null until the load
                // finishes. onPrepareOptionsMenu therefore reads the preferences itself.
                mSharedPreferences = getSharedPreferences(
                        WalkmateConstants.getSHARED_PREFERENCES_NAME(), Context.MODE_PRIVATE);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the UI thread. The pedometer service is started when
                // STEP_COUNTER_STATUS is true or has never been written, and the disclaimer is
                // shown on first launch.
                if (mSharedPreferences != null) {
                    if (mSharedPreferences.getBoolean(WalkmateConstants.getSTEP_COUNTER_STATUS(), true)) {
                        // Starts pedometer with the application life cycle.
                        Intent intent = new Intent(WalkmateTabActivity.this, UtilityPedometer.class);
                        startService(intent);
                    }
                    // Check if disclaimer should be displayed
                    if (mSharedPreferences.getBoolean(WalkmateConstants.SHOW_DISCLAIMER, true)) {
                        showDisclaimer();
                    }
                }
            }

        }.execute();

        // requestWindowFeature must be called before setContentView below; the framework rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set the layout for this activity
        setContentView(R.layout.main);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        Resources resources = getResources();
        String packageName = getPackageName();
        // Get the icons and add them to the tabs
        View hView = mInflater.inflate(resources.getIdentifier(resources.getString(R.string.tab_icon_left),
                "layout", getPackageName()), null);
        View wView = mInflater.inflate(resources.getIdentifier(resources.getString(R.string.tab_icon_right),
                "layout", packageName), null);

        /** Setup tabs. */
        TabHost tabHost = getTabHost();
        // The week tab is added first, so it is always index 0. Its content id is looked up by the
        // name stored in tab_order_left, so the resources decide which layout holder it shows.
        tabHost.addTab(tabHost
                .newTabSpec("weektab")
                .setIndicator(wView)
                .setContent(resources.getIdentifier(resources.getString(R.string.tab_order_left),
                        "id", packageName)));
        tabHost.addTab(tabHost
                .newTabSpec("historytab")
                .setIndicator(hView)
                .setContent(resources.getIdentifier(resources.getString(R.string.tab_order_right),
                        "id", packageName)));

        // Holds the index of the tab shown at start, taken from resources. Given the add order
        // above, 0 selects the week tab and 1 the history tab.
        foregroundTab = resources.getInteger(R.integer.foreground_tab);
        tabHost.setCurrentTab(foregroundTab);
        tabHost.setOnTabChangedListener(this);

        /* Init views */
        weekView = new WeekView(this);
        historyView = new HistoryView(this);

        // Add history view to the interface holder for history tab
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.l_historybars);
        // findViewById only finds these holders because setContentView has already installed
        // R.layout.main.
        rl.addView(historyView);
        // Add week view to the interface holder for week tab
        RelativeLayout rl1 = (RelativeLayout)findViewById(R.id.l_weekbars);
        rl1.addView(weekView);

        this.timerUI = new TimerUI(this);
        // Started here and again in every onResume, so startUiTimer is called twice on first
        // launch.
        this.timerUI.startUiTimer();

        MarketHelper.getInstance().init(this);

    }

    /**
     * On Destroy
     */
    @Override
    protected void onDestroy() {
        // After these are cleared, broadcast handlers can still run; updateMovement and
        // updateSteps catch the resulting NullPointerException.
        weekView = null;
        historyView = null;
        mSharedPreferences = null;
        timerUI = null;
        super.onDestroy();
    }

    /**
     * Sets the WalkmateTabActivity visible status
     * @param status
     * the app status.
     */
    private void setWalkmateTabActivityVisibleStatus(boolean status) {
        editPreferences(WalkmateConstants.getWALKMATETABACTIVITY_STATUS(), status);
    }

    /**
     * Shows the disclaimer dialog.
     */
    private void showDisclaimer() {
        // The dialog is built once and then reused. Show_Disclaimer is written false each time it
        // is shown.
        if (mDisclaimerDialog == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LinearLayout dialogLayout = (LinearLayout) mLayoutInflater
                    .inflate(R.layout.dialog_disclaimer, null);
            if (marketHelper.isReverseWriting()) {
                ((TextView)dialogLayout.findViewById(R.id.disclaimer_title))
                        .setGravity(Gravity.RIGHT);
                ((TextView)dialogLayout.findViewById(R.id.disclaimer_text))
                        .setGravity(Gravity.RIGHT);
            }
            builder.setView(dialogLayout);
            builder.setNegativeButton(R.string.walkma_ok_txt, null);
            mDisclaimerDialog = builder.create();
        }
        editPreferences(WalkmateConstants.SHOW_DISCLAIMER, false);
        mDisclaimerDialog.show();
    }

    /**
     * (Re-)start walk mate activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // Movement display is reset until the next movement broadcast arrives.
        weekView.updateMovement(false);

        // Registration for event of notification
        registerReceiver(receiver, new IntentFilter(
                WalkmateConstants.getNOTIFY_MOVEMENT_ACTION()));
        registerReceiver(receiver, new IntentFilter(
                WalkmateConstants.getNOTIFY_STEPS_ACTION()));

        registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

        registerReceiver(receiver, new IntentFilter(
                WalkmateConstants.NOTIFY_UPDATE_UI));

        if (weekView != null && historyView != null) {
            weekView.setWillNotDraw(false);
            historyView.setWillNotDraw(false);
            weekView.updateStepCounter();
            historyView.updateStepToday(weekView.getStepsToday());
            // If the activity is resumed, calculate the weekly average, just in
            // case the actual stats have changed while the app
            // was paused.
            weekView.calculateAndUpdateWeeklyAverage();
        }

        if (this.timerUI != null) {
            this.timerUI.startUiTimer();
        }
    }

    /**
     * When the activity is paused, this method notifies the widget and stops
     * the UI timer.
     */
    @Override
    public void onPause() {
        // The widget receives today's count and date each time the activity leaves the foreground.
        super.onPause();
        // Notify widget
        this.sendBroadcast(new Intent(
                WalkmateConstants.NOTIFY_STEPS_TO_WIDGET_ACTION).putExtra(
                "steps", weekView.getStepsToday()).putExtra("date",
                DateUtils.getDateToday()));
        // Unregister for notification
        unregisterReceiver(receiver);
        // Reset the flag in order to prevent peripheral update.
        weekView.setWillNotDraw(true);
        historyView.setWillNotDraw(true);

        // The timer is stopped in both onPause and onStop. The second call happens after the first
        // has already stopped it.
        if (this.timerUI != null) {
            this.timerUI.stopUiTimer();
        }
    }

    /**
     * When the activity is stopped, this method stops the UI timer.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.timerUI != null) {
            this.timerUI.stopUiTimer();
        }
    }

    /**
     * on Save instance state
     *
     * @param savedInstanceState
     *            The instance
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * on Restore instance state
     *
     * @param savedInstanceState
     *            The instance
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Create options menu
     *
     * @param menu
     *            The menu
     * @return If true, continue with default processing
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Resources resources = getApplicationContext().getResources();
        menu.add(0, MENU_DYNAMIC_OPTION, Menu.FIRST, resources.getString(R.string.walkma_select_start_menu));
        menu.add(0, MENU_UPGRADE_OPTION, Menu.FIRST + 1, resources.getString(R.string.walkma_select_check_updates_menu));
        menu.add(0, MENU_INFO_OPTION, Menu.FIRST + 2, resources.getString(R.string.walkma_info_txt));
        // Publish menu option is only shown for market 0
        if (MarketHelper.getInstance().getMarket() == 0)
            menu.add(0, MENU_PUBLISH_OPTION, Menu.FIRST + 3, resources.getString(R.string.walkma_publish_menu));
        return true;
    }

    /**
     * Prepare options menu
     *
     * @param menu
     *            The menu
     * @return If true, continue with default processing
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The start/stop item is removed and added again on every menu opening. Its title
        // therefore always follows STEP_COUNTER_STATUS, whatever startStopCounter set last time.
        if (menu.findItem(MENU_DYNAMIC_OPTION) != null) {

            menu.removeItem(MENU_DYNAMIC_OPTION);

        }

        // Check whether the pedometer is running.
        if (!getSharedPreferences(WalkmateConstants.getSHARED_PREFERENCES_NAME(), Context.MODE_PRIVATE)
                .getBoolean(WalkmateConstants.getSTEP_COUNTER_STATUS(), true)) {
            // Creates the Start Pedometer option.
            menu.add(0, MENU_DYNAMIC_OPTION, Menu.FIRST, getApplicationContext().getResources()
                    .getString(R.string.walkma_select_start_menu));
        } else {
            // Creates the Stop Pedometer option.
            menu.add(0, MENU_DYNAMIC_OPTION, Menu.FIRST, getApplicationContext().getResources()
                    .getString(R.string.walkma_select_stop_menu));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Options menu is selected
     *
     * @param item
     *            The item
     * @return If true, continue with default processing
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
        case MENU_DYNAMIC_OPTION:
            startStopCounter(item);
            break;

        case MENU_INFO_OPTION:
            // showDisclaimer writes the flag back to false after this.
            editPreferences(WalkmateConstants.SHOW_DISCLAIMER, true);
            showDisclaimer();
            break;

        case MENU_UPGRADE_OPTION:
            checkForNonCriticalUpdate();
            break;

        case MENU_PUBLISH_OPTION:
            launchBrowserToPublish();
            break;

        default:
            // Returning false for unknown ids lets the framework continue its default handling.
            result = false;
            break;
        }
        return result;

    }

    @Override
    public View createTabContent(String tag) {
        // Always inflates the whole main layout, whatever the tag.
        return View.inflate(this, R.layout.main, null);
    }

    /**
     * Edit this application's preferences.
     *
     * @param key
     * Name of the preference.
     * @param value
     * Value to be written into shared preferences.
     */
    private void editPreferences(final String key, final boolean value) {
        new AsyncTask<Void, Void, Void>() {

            /**
             * {@inheritDoc}
             */
            @Override
            protected Void doInBackground(Void... params) {
                // The write is skipped silently when preferences have not been loaded yet.
                // commit() blocks, which is why it runs in the background task.
                if (mSharedPreferences != null) {
                    // Add shared preference
                    final Editor spEditor = mSharedPreferences.edit();
                    spEditor.putBoolean(key, value);
                    spEditor.commit();
                }
                return null;
            }

        }.execute();

    }

    /**
     * Starts or stops the counter.
     *
     * @param item
     *            The menu item that was selected by the user
     */
    private void startStopCounter(MenuItem item) {
        // Check which item was selected
        if (item.getTitle().equals(
                getApplicationContext().getResources().getString(
                        R.string.walkma_select_stop_menu))) {
            // The option was "Stop Counter"
            // Stops walking on the bars
            weekView.updateMovement(false);

            // Changes option menu title
            item.setTitle(getApplicationContext().getResources().getString(
                    R.string.walkma_select_start_menu));
            // Notify the Pedometer to stop.
            sendBroadcast(new Intent(WalkmateConstants.getNOTIFY_STOP_COUNTER_ACTION()));
            // The stop branch changes no preference here. The title set above lasts only until
            // onPrepareOptionsMenu rebuilds the item from the stored status.
            NotificationHelper.notifyUserCanceled(getApplicationContext());
        } else {
            // Start the pedometer service to resume measurements.
            Intent intent = new Intent(this, UtilityPedometer.class);
            startService(intent);
            // Changes option menu title
            item.setTitle(getApplicationContext().getResources().getString(
                    R.string.walkma_select_stop_menu));
        }
    }

    /**
     * On change tab
     *
     * @param tabId
     *            The tab name
     */
    @Override
    public void onTabChanged(String tabId) {
    }

    /**
     * Updates the views according to the received broadcast.
     *
     * @param intent
     *            The received intent
     */
    private void updateUIAccordingToEvent(Intent intent) {
        final String action = intent.getAction();
        if (action
                .equals(WalkmateConstants.getNOTIFY_MOVEMENT_ACTION())) {
            updateMovement(intent);
        } else if (action
                .equals(WalkmateConstants.getNOTIFY_STEPS_ACTION())) {
            updateSteps(intent);
        } else if (action.equals(WalkmateConstants.NOTIFY_UPDATE_UI)) {
            weekView.changeHealthGoalWeeklyAverageVisibility();
            historyView.updateUI();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Views may only be touched on the UI thread. runOnUiThread runs the update at once
            // when onReceive is already on it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUIAccordingToEvent(intent);
                }
            });
        }
    };

    /**
     * Updates the movement status
     *
     * @param intent
     *            The intent that started this
     */
    private void updateMovement(Intent intent) {
        try {
            // A missing "movement" extra counts as not moving.
            this.movementStatus = intent.getBooleanExtra("movement", false);
            weekView.updateMovement(this.movementStatus);
        } catch (NullPointerException e) {
            // The views may already be released, no action required.
        }
    }

    /**
     * Updates the step count
     *
     * @param intent
     *            The intent that started this
     */
    private void updateSteps(Intent intent) {
        if (intent != null) {
            // A broadcast without a "steps" extra is shown as 0 steps today.
            final int stepsToday = intent.getIntExtra("steps", 0);
            final boolean isMoving = intent.getBooleanExtra("movement", false);
            try {
                weekView.updateStepToday(stepsToday);
                historyView.updateStepToday(stepsToday);
                weekView.updateMovement(isMoving);
            } catch (NullPointerException e) {
                // The views may already be released, no action required.
            }

        }
    }

    /**
     * Checks for non critical update.
     */
    private void checkForNonCriticalUpdate() {

        Intent intent = new Intent(this, CheckForUpdateService.class);
        intent.putExtra(WalkmateConstants.getURL_INTENT_NAME(), getUpdateURL());
        startService(intent);
    }

    /**
     * Returns the updating service url, so that the
     * {@link WalkmateTabActivity#checkForNonCriticalUpdate()} can reach it.
     *
     * @return The updating service address or an empty string if not found.
     */
    private String getUpdateURL() {
        // Stays empty if the properties asset cannot be opened or read. The update service is then
        // started with an empty address.
        String url = "";

        try {
            InputStream is = getAssets().open(
                    "update_service.properties");
            PropertyResourceBundle settings = new PropertyResourceBundle(
                    is);
            url = settings
                    .getString("updating.service.url");
        } catch (IOException e) {
        }
        return url;
    }

    /**
     * Opens the Facebook publish activity with today's steps.
     */
    private void launchBrowserToPublish() {
        // The extra key here is "Steps" with a capital S, unlike the "steps" key used in the
        // widget and step broadcasts.
        Intent fbPublish = new Intent(this, FacebookPublishActivity.class);
        final Bundle params = new Bundle();
        params.putInt("Steps", weekView.getStepsToday());
        fbPublish.putExtras(params);
        startActivity(fbPublish);

    }

    // ==================================================================
    /**
     * Framework callback function - invoked when the window focus has
     * changed.
     *
     * @param hasFocus
     *            Flag that indicates whether the window has focus or not
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // This fires on every focus change, not only on resume and pause. For example, showing the
        // disclaimer dialog takes focus and records false, and closing it records true again.
        setWalkmateTabActivityVisibleStatus(hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }
}
