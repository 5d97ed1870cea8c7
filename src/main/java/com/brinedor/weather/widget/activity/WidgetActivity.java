/*
 * Shows the how-to-add page full screen without a title bar, and picks its closing animation when
 * destroyed.
 */
package com.brinedor.weather.widget.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.brinedor.weather.widget.R;

/**
 * Tells how to add the widget to the home screen.
 */
public class WidgetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_widget);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the reverse of the pair MainActivity uses when it opens this page.
        overridePendingTransition(R.anim.hold, R.anim.anim);
    }
}
