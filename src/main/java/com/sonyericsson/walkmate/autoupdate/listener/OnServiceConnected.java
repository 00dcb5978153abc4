package com.sonyericsson.walkmate.autoupdate.listener;

/**
 * Enables classes to listen to bind events from Services.
 *
 */
public interface OnServiceConnected {

    /**
     * Triggered when the service has been connected.
     */
    void onConnected();

}
