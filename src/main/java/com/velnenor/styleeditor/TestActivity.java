/*
 * Shows a test screen with one full-width Start button. Pressing it starts a separate thread that
 * sends an explicit edit intent to a named component in another package, passing a fixed media
 * content URI, and then finishes this activity.
 */
package com.velnenor.styleeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Starting application for Photo Editor, only for testing.
 */
public class TestActivity extends Activity {


    private static final String PACKAGE_NAME = "com.velnenor.android.addoncamera.styleportrait";
    /**
     * setClassName uses PACKAGE_NAME to pick the application and this fully qualified name to pick
     * the activity inside it.
     */
    private static final String CLASS_NAME = "com.velnenor.styleeditor.filtershow.FilterShowActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("China Photo Editor");

        LinearLayout oLayout = new LinearLayout(this);
        // 1 is LinearLayout.VERTICAL.
        oLayout.setOrientation(1);
        View launchPEbtn = createButton("Start");
        oLayout.addView(launchPEbtn, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        setContentView(oLayout);
    }

    private View createButton(String sButtonText) {
        Button oButton = new Button(this);
        oButton.setText(sButtonText);
        // The size is in density-independent pixels, so it scales with screen density, unlike the
        // raw pixel height set below.
        oButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        oButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startApp();
            }
        });
        LinearLayout.LayoutParams oButtonLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        oButton.setLayoutParams(oButtonLayout);
        // TextView.setHeight sets an exact height in raw pixels, 150 on every density.
        oButton.setHeight(150);
        return oButton;
    }

    private void startApp() {
        new Thread() {
            @Override
            public void run() {

                Intent intent = new Intent();
                intent.setClassName(PACKAGE_NAME, CLASS_NAME);
                intent.setAction(Intent.ACTION_EDIT);
                intent.setData(Uri.parse("content://media/external/images/media/666"));
                startActivity(intent);
                // Finishing right after the launch closes this test screen once the editor has
                // been requested.
                finish();
            }
        }.start();
    }

}
