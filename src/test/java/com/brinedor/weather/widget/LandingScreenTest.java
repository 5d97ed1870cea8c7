/*
 * Checks the landing screen with and without the weather app: the tip and download area, the
 * grid's entries and first-cell span, the store and how-to links, and the install broadcasts. Each
 * test opens MainActivity, after starting a local catalogue server only when asked. With the io
 * scheduler made immediate, the catalogue load has finished once the main looper idles, and
 * without a server the load fails. The hooks and the server are reset after every test.
 */
package com.brinedor.weather.widget;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.weather.widget.activity.MainActivity;
import com.brinedor.weather.widget.activity.WidgetActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import stubs.CatalogueServer;

public class LandingScreenTest extends AppTest {

    private HttpServer catalogue;

    @Before
    public void loadCatalogueOnSubscribe() {
        // The load has then ended when the main looper idles.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    @After
    public void tearDown() {
        // Restoring the default hooks keeps the immediate scheduler from leaking into later tests.
        RxJavaHooks.reset();
        if (catalogue != null) {
            catalogue.stop(0);
        }
    }

    private Activity open(boolean catalogueServed) throws Exception {
        if (catalogueServed) {
            catalogue = CatalogueServer.start(Paths.get("stubs/data/widgets.json"));
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during setup, including delivery of the loaded catalogue to the
        // grid.
        idle();
        return activity;
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.recyclerview);
    }

    private static List<String> gridEntries(Activity activity) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < grid(activity).getChildCount(); i++) {
            entries.add(((TextView) grid(activity).getChildAt(i)).getText().toString());
        }
        return entries;
    }

    private static int spanOfFirst(Activity activity) {
        // Returns the span size the grid gives position 0, whatever that cell holds.
        return ((GridLayoutManager) grid(activity).getLayoutManager()).getSpanSizeLookup().getSpanSize(0);
    }

    private static void assertVisibility(Activity activity, int successTip, int download) {
        assertEquals(successTip, activity.findViewById(R.id.tv_sucess).getVisibility());
        assertEquals(download, activity.findViewById(R.id.tv_down).getVisibility());
        // The download text and the button always share one visibility.
        assertEquals(download, activity.findViewById(R.id.bt).getVisibility());
    }

    @Test
    public void withoutWeatherAppOffersDownloadAndListsOtherWidgets() throws Exception {
        Activity activity = open(true);

        assertVisibility(activity, GONE, VISIBLE);
        // The header card comes first, then the three catalogue entries.
        assertEquals(Arrays.asList(activity.getString(R.string.main_app_name),
                "Clock Weather", "Glass Weather", "Minimal Weather"), gridEntries(activity));
        // Without the weather app, the header card spans 2 columns.
        assertEquals(2, spanOfFirst(activity));
    }

    @Test
    public void withWeatherAppShowsSuccessTip() throws Exception {
        installWeatherApp(0, 0);
        Activity activity = open(true);

        assertVisibility(activity, VISIBLE, GONE);
        Spanned tip = (Spanned) ((TextView) activity.findViewById(R.id.tv_sucess)).getText();
        // 21 is the length of The widget is active., and exactly one style span must cover it.
        assertEquals("The widget is active.", tip.subSequence(0, 21).toString());
        assertEquals(1, tip.getSpans(0, 21, StyleSpan.class).length);
        assertEquals(Arrays.asList("Clock Weather", "Glass Weather", "Minimal Weather"),
                gridEntries(activity));
        // With no header, position 0 is a catalogue entry and takes a single column.
        assertEquals(1, spanOfFirst(activity));
    }

    @Test
    public void downloadButtonOpensStorePage() throws Exception {
        // No server is needed, because the button works whether or not the catalogue loaded.
        Activity activity = open(false);
        activity.findViewById(R.id.bt).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(STORE_PAGE, store.getDataString());
    }

    @Test
    public void addOpensWidgetPage() throws Exception {
        Activity activity = open(false);
        activity.findViewById(R.id.tv_add).performClick();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), page.getComponent().getClassName());
        // MainActivity opens the page with anim entering and hold exiting, the reverse of the pair
        // WidgetActivity sets when it is destroyed.
        assertEquals(R.anim.anim, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.hold, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        Activity widgetPage = Robolectric.buildActivity(WidgetActivity.class, page).setup().get();
        TextView howTo = (TextView)
                ((ViewGroup) widgetPage.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(widgetPage.getString(R.string.how_to_add), howTo.getText().toString());
    }

    @Test
    public void installBroadcastsSwitchTipArea() throws Exception {
        Activity activity = open(false);

        broadcast(ACTION + "INSTALLED_MAINAPP");
        assertVisibility(activity, VISIBLE, GONE);
        broadcast(ACTION + "REMOVE_MAINAPP");
        assertVisibility(activity, GONE, VISIBLE);
        // A closed screen stops listening.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // Building and destroying a second screen must leave no receiver of its own behind, so the
        // count stays at 2.
        assertEquals(2, shadowOf(app).getReceiversForIntent(new Intent(ACTION + "INSTALLED_MAINAPP")).size());
    }

    @Test
    public void failedCatalogueLoadLeavesOnlyTheWeatherAppCard() throws Exception {
        Activity activity = open(false);

        // A failed load leaves the list empty, so only the header card remains.
        assertEquals(Arrays.asList(activity.getString(R.string.main_app_name)), gridEntries(activity));
    }

    @Test
    public void gridTapsOpenStorePages() throws Exception {
        Activity activity = open(true);

        // Child 1 is the first catalogue entry, because the header card takes child 0 when the
        // weather app is absent.
        grid(activity).getChildAt(1).performClick();
        assertEquals("market://details?id=com.brinedor.weather.widget.clock",
                shadowOf(activity).getNextStartedActivity().getDataString());
        grid(activity).getChildAt(0).performClick();
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
