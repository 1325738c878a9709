/*
 * Shows a list of calendar entries fetched from a server for a chosen day. A week strip and a date
 * picker change the day, and public refresh and loadMore calls let a host drive paging. Every load
 * goes through loadCalendar, which posts the day string. When the response arrives it either
 * replaces the list (refresh) or appends to it (load more). pageType is set before each call and
 * captured per request, and listVersion lets a refresh invalidate load-more requests still in
 * flight.
 */
package com.zm.jinshimall.module.home;

import okhttp3.FormBody;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseFragment;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.widget.scrollable.ScrollableListView;
import com.zm.jinshimall.auxiliary.widget.ui.DatePopupWindow;
import com.zm.jinshimall.auxiliary.widget.ui.WeekSelect;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.home.adapter.CalendarAdapter;
import com.zm.jinshimall.module.home.entity.HomeCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFragment extends BaseFragment {

    private View rootView;
    private ScrollableListView listView;
    private List<HomeCalendar> calendarList;
    private CalendarAdapter adapter;
    private HashMap<Integer, Integer> starValueMap;

    private WeekSelect weekSelect;
    private DatePopupWindow weekPicker;
    private String[] weekTexts;

    /**
     * loadCalendar reads this at send time, so every caller sets it first: the week strip, the
     * date picker and refresh set 1, and loadMore sets 2.
     */
    private int pageType = 1; // 1：下拉刷新，2：上拉加载更多
    private int listVersion; // 每次刷新替换列表后加一，之前发出的加载更多结果不再追加
    /**
     * Told only when a load-more request ends, whether it succeeded or failed, never for a
     * refresh.
     */
    private OnLoadFinishedListener loadListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across calls, so the layout is inflated, wired and first loaded only
        // once per fragment instance; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_calendar, null);
            // setupListView creates calendarList and the adapter and fires the first load with the
            // default page type 1.
            setupListView();
            setupWeekSelect();
        }
        return rootView;
    }

    private void setupWeekSelect() {
        weekSelect = (WeekSelect)rootView.findViewById(R.id.weekSelect_home);

        weekPicker = new DatePopupWindow(getActivity());
        // One label per day of the current week; clicks on the strip index into this array.
        weekTexts = DateUtils.getWeekLabels();
        weekSelect.setData(weekTexts);
        weekPicker.setDateSelectListener(new DatePopupWindow.DateSelectListener() {
            @Override
            public void onDateSelected(String year, String date) {
                // The year string sets which week the strip shows, while the date string picks the
                // day to load. weekTexts is replaced so that later strip clicks index the new
                // week.
                long dayMillis = DateUtils.parseDayMillis(year);
                weekTexts = DateUtils.getWeekLabels(dayMillis);
                weekSelect.setData(weekTexts);

                pageType = 1;
                loadCalendar(DateUtils.toFullDateTime(date));
                weekPicker.dismiss();
            }
        });

        weekSelect.setWeekListener(new WeekSelect.WeekClickListener() {
            @Override
            public void onWeekClick(int index, View v) {
                // Index 0 of the strip opens the picker. Index i loads the day of label i - 1,
                // with its first three characters dropped before conversion, so index 2 reads
                // weekTexts[1].
                if (index == 0) {
                    weekPicker.showAtAnchor(weekSelect);
                } else {
                    pageType = 1;
                    loadCalendar(DateUtils.toFullDateTime(weekTexts[index - 1].substring(3)));
                }
            }
        });
    }

    private void setupListView() {
        listView = (ScrollableListView)rootView.findViewById(R.id.lv_home_calendar);

        // Maps the server's star score to a 1 to 5 rating, so a score of 60 becomes 3; a score
        // that is not among these five keys gets null from the map.
        starValueMap = new HashMap<>();
        starValueMap.put(20, 1);
        starValueMap.put(40, 2);
        starValueMap.put(60, 3);
        starValueMap.put(80, 4);
        starValueMap.put(100, 5);

        calendarList = new ArrayList<>();
        // The adapter is given calendarList itself, so the list is changed in place and
        // notifyDataSetChanged is called instead of replacing it.
        adapter = new CalendarAdapter(ApplicationEntrance.getInstance(), calendarList, R.layout.activity_main_cjrl_item);
        listView.setAdapter(adapter);

        loadCalendar("");
    }

    public void loadCalendar(String date) {
        // An empty or null date is derived: a refresh uses the current time, and a load more uses
        // the time of the last loaded entry as its cursor. A load more on an empty list keeps the
        // date as passed.
        if (date == null || "".equals(date)) {
            if (pageType == 1) {
                date = ScreenUtils.getCurrentTimeString();
            } else if (pageType == 2 && calendarList.size() > 0) {
                date = calendarList.get(calendarList.size() - 1).time;
            }
        }

        // Captured at send time, because pageType and listVersion may change before the response
        // arrives.
        final int type = pageType, version = listVersion;
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(getContext()))
                .add("token", AppDataStore.getEncodedChannelId(getContext()))
                .add("timeStr", date + "").build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.calendarUrl, params, getActivity(), new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray array = json.getJSONArray("data");
                    List<HomeCalendar> homeCalendars = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            HomeCalendar item = new HomeCalendar();
                            // timeStandard is the display form, while time keeps the raw value
                            // that a later load more uses as its cursor.
                            item.timeStandard = DateUtils.formatRelative(data.getString("calendarTime"));
                            item.time = data.getString("calendarTime");
                            item.starValue = starValueMap.get(data.getInt("star"));
                            item.photoUrl = data.getString("country");
                            item.title = data.getString("title");
                            item.front = data.getString("preValue");
                            item.forecast = data.getString("predictValue");
                            item.publish = data.getString("publishValue");

                            // Either of the two listed influence values gets the suffix appended;
                            // any other value is shown as received.
                            if (data.getString("influence").equals("利空") || data.getString("influence").equals("利多")) {
                                item.influence = data.getString("influence") + "金银";
                            } else {
                                item.influence = data.getString("influence");
                            }

                            homeCalendars.add(item);
                        }
                    }

                    // The page type is the one this request was sent with. A refresh replaces the
                    // list; a load-more sent for a list that a refresh has replaced since is dropped.
                    if (type == 1) {
                        calendarList.clear();
                        listVersion++;
                    }
                    // Example: a load more is sent at version 3, then a refresh succeeds and
                    // raises the version to 4. When the load more answers, 3 differs from 4 and
                    // its items are dropped, though the adapter is still notified.
                    if (type == 1 || version == listVersion) calendarList.addAll(homeCalendars);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 加载更多完成
                if (type > 1 && loadListener != null) {
                    // This sits after the try, so a load more whose response fails to parse still
                    // ends the host's loading state.
                    loadListener.onLoadFinished();
                }
            }

            @Override
            public void onFailure2(String code, String errorMsg) {
                // 加载更多失败
                if (type > 1 && loadListener != null) {
                    loadListener.onLoadFinished();
                }
            }
        });
    }

    public void loadMore() {
        pageType = 2;
        loadCalendar("");
    }

    public void refresh() {
        pageType = 1;
        loadCalendar("");
    }

    public void setLoadListener(OnLoadFinishedListener listener) {
        this.loadListener = listener;
    }

    public interface OnLoadFinishedListener {
        void onLoadFinished();
    }
}
