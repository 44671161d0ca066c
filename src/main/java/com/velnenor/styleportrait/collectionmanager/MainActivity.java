/*
 * Hosts the main layout and fixes the screen orientation according to the screen layout type. It
 * routes the back key through the event bus so that subscribers can stop it. It also exposes
 * through getBus a static Otto bus that enforces main-thread use.
 */
package com.velnenor.styleportrait.collectionmanager;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.velnenor.styleportrait.collectionmanager.utils.BusUtils;
import com.velnenor.styleportrait.collectionmanager.utils.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class MainActivity extends Activity {

    private static Bus sBus = new Bus(ThreadEnforcer.MAIN);

    public static Bus getBus() {
        return sBus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int type = Utils.getLayoutType(this);
        // Normal layouts are locked to portrait and sw800dp layouts follow the sensor. Any other
        // layout type keeps the default orientation.
        if (type == Utils.LAYOUT_TYPE_NORMAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else if (type == Utils.LAYOUT_TYPE_SW800DP
                || type == Utils.LAYOUT_TYPE_SW800DP_LAND) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        getActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        setContentView(R.layout.activity_main);

    }

    /* Subscribers set retCode to 1 to let the back press proceed. */
    @Override
    public void onBackPressed() {
        BusUtils.Event event = new BusUtils.Event(BusUtils.Event.EVT_ACT_ON_BACK_PRESS);
        BusUtils.getBus().post(event);
        // Otto delivers a post synchronously on the posting thread, so every subscriber has
        // already run before retCode is checked here.
        if (event.retCode == BusUtils.Event.EVT_RET_CONTINUE) {
            super.onBackPressed();
        }
    }
}
