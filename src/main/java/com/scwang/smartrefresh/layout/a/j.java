/*
 * Declares an interface whose setters return the interface type, plus getLayout and a boolean
 * query.
 */
package com.scwang.smartrefresh.layout.a;

import android.view.ViewGroup;

/**
 * 刷新布局
 */
public interface j {



    j b(boolean value);
    j d(boolean value);


    j e(int value);
    j f(int value);

    ViewGroup getLayout();

    boolean j();
}
