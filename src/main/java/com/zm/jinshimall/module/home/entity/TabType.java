/*
 * Maps each tab type string, "1" to "5", to a selector drawable resource. getEnum finds a constant
 * by a linear search over values(), comparing type strings with equals.
 */
package com.zm.jinshimall.module.home.entity;

import com.zm.jinshimall.R;

public enum TabType{
    TAB_HOME_TYPE("1", R.drawable.tab_home_selector),
    TAB_TRADE_TYPE("2", R.drawable.tab_trade_selector),
    TAB_LIVE_TYPE("3", R.drawable.tab_live_selector),
    TAB_H5_TYPE("4", R.drawable.tab_discovery_selector),
    TAB_MINE_TYPE("5", R.drawable.tab_mine_selector);

    public String type;
    public int resId;

    private TabType(String type, int resId) {
        this.type = type;
        this.resId = resId;
    }

    // Unknown types fall back to the home tab
    public static TabType getEnum(String type){
        for(TabType key : TabType.values()){
            // A null argument never matches because equals(null) is false, so getEnum(null) and
            // getEnum("9") both return TAB_HOME_TYPE, while getEnum("3") returns TAB_LIVE_TYPE.
            if (key.type.equals(type)){
                return key;
            }
        }
        return TAB_HOME_TYPE;
    }
}
