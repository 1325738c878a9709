/*
 * Turns a chart JSON response into MinuteRecord objects and a list of time strings. Both lists are
 * cleared and rebuilt only when errorCode is "200"; any other code leaves the previous data in
 * place. Each entry's "last" string becomes the price, and changeRatio is (price - close) / close.
 * For example, a close of 10 and a price of 10.5 give 0.05. A second pass fills the running sum
 * and average.
 */
package com.zm.jinshimall.auxiliary.widget.minute_hour.loader;

import android.util.Log;

import com.zm.jinshimall.auxiliary.widget.minute_hour.model.MinuteRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MinuteDataLoader {
    /**
     * Both lists are replaced in place, never reassigned, and the getters return them directly.
     */
    private volatile ArrayList<MinuteRecord> records = new ArrayList<>();
    private volatile ArrayList<String> times = new ArrayList<>();

    public MinuteDataLoader() {
    }

    public synchronized void parseResponse(JSONObject response,String productId, double closePrice) {
        try {
            if (response.getString("errorCode").equals("200")) {
                records.clear();
                times.clear();
                JSONArray jsonArray = (JSONArray) response.get("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String time = jsonObject.getString("time");
                    // Every time is added, even one whose record is dropped below, so times can be
                    // longer than records.
                    times.add(time);
                    double price = Double.parseDouble(jsonObject.getString("last"));
                    MinuteRecord record = new MinuteRecord();
                    record.price = price;
                    record.time = time;
                    record.changeRatio = (record.getPrice() - closePrice) / closePrice;
                    // Entries with a price of -1 are skipped, so indexes in the later pass count
                    // kept records only.
                    if (record.price!=-1)
                    this.records.add(record);
                }
                // Runs after every record is kept, because each sum builds on the previous kept
                // record.
                for (int i = 0; i < records.size(); i++) {
                    MinuteRecord record = records.get(i);
                    if (i != 0) {
                        record.cumulativeSum = record.getPrice() + records.get(i - 1).cumulativeSum;
                        // The mean of the prices so far, e.g. prices 10.5 and 11.2 give 21.7 / 2 = 10.85.
                        record.average = record.cumulativeSum / (i + 1);
                    } else {
                        record.cumulativeSum = record.getPrice();
                        record.average = record.cumulativeSum / (i + 1);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("", "");
        }
    }

    public synchronized ArrayList<String> getTimes() {
        return times;
    }

    public synchronized ArrayList<MinuteRecord> getRecords() {
        return records;
    }
}
