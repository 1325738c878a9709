package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.j;

/**
 * Stand-in for SmartRefreshLayout's refresh + load-more listener (com.scwang.smartrefresh, obfuscated name d.d).
 * 刷新及加载更多监听
 */
public interface d {

    /** 下拉刷新 */
    void a_(j refreshLayout);

    /** 上拉加载更多 */
    void a(j refreshLayout);
}
