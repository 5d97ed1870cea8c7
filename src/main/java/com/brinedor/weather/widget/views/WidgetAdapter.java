/*
 * Fills the landing screen's grid from the catalogue list, with a leading card for the weather app
 * when it is not installed. Positions are shifted by headerCount: with a 3-entry catalogue and no
 * weather app there are 4 items and position 2 shows catalogue entry 1, while with the app
 * installed, position 2 shows entry 2.
 */
package com.brinedor.weather.widget.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.weather.api.model.WidgetsBean;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The landing screen's grid: a tap opens an entry's store page. Without the weather app, item 0
 * is a card for the weather app's.
 */
public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.Holder> {

    private static final String MAIN_APP_MARKET_URL =
            "market://details?id=com.brinedor.temperature.weather&referrer=utm_source%3DPlugin_mosaic";

    private final Context context;
    /**
     * Fixed at construction, so the header count never changes for this adapter.
     */
    private final boolean mainAppInstalled;
    private List<WidgetsBean> widgets = new ArrayList<>();

    public WidgetAdapter(Context context, boolean mainAppInstalled) {
        this.context = context;
        this.mainAppInstalled = mainAppInstalled;
    }

    public void setListData(List<WidgetsBean> widgets) {
        // The list is kept as given and must not be null, since getItemCount calls size() on it.
        this.widgets = widgets;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return mainAppInstalled ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return headerCount() + widgets.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_widget, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TextView view = (TextView) holder.itemView;
        if (position < headerCount()) {
            view.setText(R.string.main_app_name);
            view.setOnClickListener(v -> openStorePage(MAIN_APP_MARKET_URL));
        } else {
            WidgetsBean widget = widgets.get(position - headerCount());
            view.setText(widget.getName());
            // The listener captures this entry, so a recycled view gets its new target when it is
            // rebound.
            view.setOnClickListener(v -> openStorePage("market://details?id=" + widget.getPackageName()));
        }
    }

    private void openStorePage(String url) {
        try {
            // Only ActivityNotFoundException is swallowed below; any other exception from starting
            // the activity still reaches the caller.
            AppUtils.openMarketPage(context, url);
        } catch (ActivityNotFoundException e) {
            // No store: nothing happens, as with the download button.
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
