/*
 * Shows a full-screen introduction to the main weather app; a tap anywhere on the root view logs
 * two events and opens that app's store page through the same market URI MainActivity uses.
 */
package com.brinedor.weather.widget.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.EventLogger;

public class MainActivity3 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 隐藏窗口标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set after the title feature is requested, which must precede content.
        setContentView(R.layout.activity_main3);

        EventLogger.logEvent("进入天气介绍界面");
        EventLogger.logEvent("引导", "引导比例", "进入天气介绍界面");
        findViewById(R.id.view_root).setOnClickListener(this::onIntroClick);
    }

    /**
     * Called for any click on the root view; unlike the download handler in MainActivity,
     * exceptions from openMarketPage are not caught here.
     */
    final void onIntroClick(View view){
        EventLogger.logEvent("引导","引导比例","2点击天气介绍界面google play");
        EventLogger.logEvent("跳到googleplay");
        AppUtils.openMarketPage(this,
                "market://details?id=com.brinedor.temperature.weather&referrer=utm_source%3DPlugin_mosaic");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(R.anim.hold, R.anim.anim);
    }
}
