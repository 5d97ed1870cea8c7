/*
 * Shows the catalogue of widgets in a two-column grid together with a status block that either
 * confirms the main weather app is installed or offers a button to its store page. onCreate reads
 * the install state once and hands it to the adapter and the grid's span rule. It then starts the
 * widget load and registers a receiver that switches the status block when the install or removal
 * broadcast arrives. The loaded list passes through filterOutOwnWidgets before reaching the
 * adapter, and both the load subscription and the receiver are released in onDestroy.
 */
package com.brinedor.weather.widget.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.api.model.WidgetsBean;
import com.brinedor.weather.com.brinedor.rxkit.RxSchedulers;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.views.WidgetAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MainActivity extends Activity {

    /**
     * Status views looked up in onCreate; showInstalledState and showDownloadState dereference all
     * three, so neither may run before they are found.
     */
    TextView successTip;
    Button downloadButton;
    TextView downloadTip;

    private WidgetAdapter adapter;
    /**
     * Install state read once in onCreate; the broadcast handlers below change only the visible
     * status views, not this field, so the adapter and the span rule keep the value from creation.
     */
    private boolean mainAppInstalled;
    private BroadcastReceiver installReceiver;

    /**
     * Holds every subscription passed to addSubscription so onDestroy can cancel them together; a
     * subscription added after that unsubscribe is cancelled at once.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventLogger.logEvent("进入widget主app");
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 隐藏窗口标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Content is set after requestWindowFeature because requesting a window feature once
        // content exists throws.
        setContentView(R.layout.activity_main);

        mainAppInstalled = AppUtils.isMainAppInstalled(getApplication());

        NestedScrollView scrollView = findViewById(R.id.scrollview);
        // Starts the page at its top edge.
        scrollView.smoothScrollTo(0,0);

        downloadTip = findViewById(R.id.tv_down);
        successTip = findViewById(R.id.tv_sucess);

        // The adapter must exist before loadWidgets, since the result callback writes straight
        // into it.
        adapter = new WidgetAdapter(MainActivity.this, mainAppInstalled);
        loadWidgets();

        // Found before the branch below, which shows or hides this button.
        downloadButton = findViewById(R.id.bt);

        if (mainAppInstalled) {
            showInstalledState();
        }else {
            showDownloadState();
        }

        // Registered only after the views exist, because the receiver's handlers update them.
        registerInstallReceiver();

        findViewById(R.id.tv_add).setOnClickListener(this::openWidgetPage);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Without the main app, item 0 fills the whole row and the rest pair up: with five
                // items that gives one full row, then two rows of two. With the main app every
                // item takes one of the two columns.
                return !mainAppInstalled && position == 0 ? 2 : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off so the enclosing NestedScrollView does all the scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }


    private void openWidgetPage(View view) {
        Intent intent = new Intent(MainActivity.this, WidgetActivity.class);
        startActivity(intent);
        // Replaces the default transition; it has to follow startActivity to apply to that launch.
        overridePendingTransition(R.anim.anim, R.anim.hold);
    }


    public void showInstalledState(){
        successTip.setVisibility(View.VISIBLE);
        downloadTip.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        // The string resource holds HTML markup, so Html.fromHtml turns it into styled text before
        // display.
        successTip.setText(Html.fromHtml(getString(R.string.tip_actived_widget)));
    }

    public void showDownloadState() {
        successTip.setVisibility(View.GONE);
        downloadTip.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.VISIBLE);
        // Setting the listener each time this state is shown replaces any earlier one, so repeated
        // switches never stack handlers.
        downloadButton.setOnClickListener(this::goToGooglePlay);
    }

    private void goToGooglePlay(View view) {
        try {
            EventLogger.logEvent("点击下载按钮下载天气app");
            EventLogger.logEvent("跳到googleplay");
            // Any exception from opening the store page is swallowed, so a failed attempt leaves
            // the screen unchanged; the referrer value is URL-encoded inside the market URI.
            AppUtils.openMarketPage(this,
                    "market://details?id=com.brinedor.temperature.weather&referrer=utm_source%3DPlugin_mosaic");
        } catch (Exception e) {
        }
    }


    private void registerInstallReceiver() {
        // The null check keeps a second call from registering a second receiver, which onDestroy
        // would not unregister.
        if (installReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.brinedor.weather.widget.mosaic.INSTALLED_MAINAPP");
            filter.addAction("com.brinedor.weather.widget.mosaic.REMOVE_MAINAPP");

            installReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A null intent or an empty action leaves the screen unchanged.
                    if (intent == null) {
                        return;
                    }

                    String action = intent.getAction();
                    if (TextUtils.isEmpty(action)) {
                        return;
                    }

                    // Only the two actions in the filter are handled; any other action does
                    // nothing.
                    switch (action) {
                        case "com.brinedor.weather.widget.mosaic.INSTALLED_MAINAPP":
                            showInstalledState();
                            break;
                        case "com.brinedor.weather.widget.mosaic.REMOVE_MAINAPP":
                            showDownloadState();
                            break;
                    }
                }
            };
            // Registered without a handler, so onReceive runs on the main thread and may touch the
            // views directly.
            registerReceiver(installReceiver, filter);
        }
    }

    public void loadWidgets() {
        // Fetches the widget list, applies the shared schedulers, drops this plugin's own entry
        // and passes the result to the adapter. The subscription is kept so onDestroy can cancel a
        // load still in flight. On error onLoadError does nothing, so the grid keeps whatever it
        // showed before.
        addSubscription(
                WeatherDataManager.getInstance(this)
                        .getWidgets()
                        .compose(RxSchedulers.applySchedulers())
                        .map(MainActivity::filterOutOwnWidgets)
                        .subscribe(this::setWidgetList, MainActivity::onLoadError));
    }

    private void setWidgetList(List<WidgetsBean> list) {
        // Replaces the adapter's data with the filtered list.
        adapter.setListData(list);
    }

    // Load errors are ignored
    private static void onLoadError(Throwable t) {

    }

    // Leaves out this plugin's own entry
    static List<WidgetsBean> filterOutOwnWidgets(List<WidgetsBean> widgets) {
        // Builds a new list, leaving the input untouched and keeping its order; for [A, own, B]
        // the result is [A, B]. The constant is the receiver of equals, so entries with a null
        // package name are kept.
        List<WidgetsBean> results = new ArrayList<>();
        for (WidgetsBean widgetsBean : widgets) {
            if (!"com.brinedor.weather.widget.mosaic".equals(widgetsBean.getPackageName())) {
                results.add(widgetsBean);
            }
        }

        return results;
    }

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the closing transition, the reverse of the pair used when opening WidgetActivity.
        overridePendingTransition(R.anim.hold, R.anim.anim);
        // Cancels any widget load still running so its callback cannot reach the adapter of a
        // destroyed activity.
        subscriptions.unsubscribe();
        // installReceiver is always set by registerInstallReceiver in onCreate, so this pairs with
        // that single registration.
        unregisterReceiver(installReceiver);
    }
}
