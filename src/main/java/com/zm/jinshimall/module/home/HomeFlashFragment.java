/*
 * Shows flash news items in a ScrollableListView and pages through them by time rather than by
 * page number. The view is inflated once and kept in rootView, so initViews and the first load run
 * only the first time onCreateView is called. reloadFirstPage and loadNextPage set pageIndex to 1
 * or 2 and call loadFlashes, which sends a start time as timeStr. Page 1 replaces the shared
 * flashes list and later pages append to it. After any request with pageIndex above 1, successful
 * or failed, the registered OnPageLoadedListener is notified.
 */
package com.zm.jinshimall.module.home;

import okhttp3.FormBody;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.base.BaseFragment;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.widget.minute_hour.loader.ChartMeasure;
import com.zm.jinshimall.auxiliary.widget.scrollable.ScrollableListView;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.home.adapter.HomeFlashAdapter;
import com.zm.jinshimall.module.home.entity.HomeFlash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFlashFragment extends BaseFragment {

    private View rootView;
    private ScrollableListView listView;
    private List<HomeFlash> flashes;
    private HomeFlashAdapter adapter;
    /**
     * Only 1 or 2 through the methods here; 2 means "continue after the last loaded item".
     */
    private int pageIndex = 1;
    private OnPageLoadedListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the inflated view keeps the list, the adapter and pageIndex across repeated
        // onCreateView calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_message, null);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        listView = (ScrollableListView) rootView.findViewById(R.id.new_message_lv);
        flashes = new ArrayList<>();
        // The adapter gets the application context rather than the activity.
        adapter = new HomeFlashAdapter(ApplicationEntrance.getInstance(), flashes, R.layout.activity_main_24kx_item);
        listView.setAdapter(adapter);
        loadFlashes();
    }

    public void loadFlashes() {
        // the first page starts from now, the next one from the time of the last loaded item
        String startTime = "";
        if (pageIndex == 1) {
            startTime = ScreenUtils.getCurrentTimeString();
        } else if (pageIndex == 2) {
            // With 20 items loaded, page 2 asks for items starting at the 20th item's newsTime;
            // with none loaded, timeStr is sent as an empty string.
            if (flashes.size() > 0) {
                HomeFlash flash = flashes.get(flashes.size() - 1);
                startTime = flash.time;
            }
        }
        FormBody requestParams = new FormBody.Builder().add("key", AppDataStore.getChannelId(rootView.getContext())).add("token", AppDataStore.getEncodedChannelId(rootView.getContext())).add("timeStr", "" + startTime).build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.newsUrl, requestParams, getActivity(), new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    JSONArray arr = resultObject.getJSONArray("data");
                    // An empty or missing array leaves the list untouched, so reaching the end of
                    // the data never clears what is shown.
                    if (arr != null && arr.length() > 0) {
                        List<HomeFlash> pageFlashes = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject object = arr.getJSONObject(i);
                            HomeFlash flash = new HomeFlash();
                            // timeStandard is the formatted display form, while time keeps the raw
                            // newsTime for use as the next page's start.
                            flash.timeStandard = ChartMeasure.formatTime(object.getString("newsTime"));
                            flash.content = object.getString("content");
                            flash.time = object.getString("newsTime");
                            pageFlashes.add(flash);
                        }
                        if (pageIndex == 1) {
                            flashes.clear();
                        }
                        flashes.addAll(pageFlashes);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A parse error is only logged, and the listener below is still notified.
                    e.printStackTrace();
                }
                // First-page loads notify no one; only load-more requests report back.
                if (pageIndex > 1 && listener != null) {
                    listener.onPageLoaded();
                }
            }

            @Override
            public void onFailure2(String code, String message) {
                // A failure changes neither the list nor pageIndex; it only reports the load-more
                // request as finished.
                if (pageIndex > 1) {
                    if (listener != null) {
                        listener.onPageLoaded();
                    }
                }
            }
        });
    }

    public void loadNextPage() {
        pageIndex = 2;
        loadFlashes();
    }

    public void reloadFirstPage() {
        pageIndex = 1;
        loadFlashes();
    }

    public void setLoadMoreListener(OnPageLoadedListener listener) {
        // Holds a single listener, so a later call replaces the earlier one; null is allowed
        // because every use checks for it.
        this.listener = listener;
    }

    public interface OnPageLoadedListener {
        void onPageLoaded();
    }
}
