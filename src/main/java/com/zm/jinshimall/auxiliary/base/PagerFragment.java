/*
 * Turns the separate signals a ViewPager page gets, the user-visible hint and resume/pause, into
 * one visibility state. Each signal re-checks that state through updatePageVisible. The hooks run
 * only when the state changes, so onPageVisible and onPageInvisible always alternate, starting
 * with onPageVisible.
 */
package com.zm.jinshimall.auxiliary.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager 中的页面：页面对用户可见时调用 onPageVisible()，不可见时调用 onPageInvisible()
 */
public abstract class PagerFragment extends Fragment {

    protected View rootView;

    private boolean pageVisible;

    protected abstract int getLayoutId();

    protected abstract void initViews(View root);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        return rootView;
    }

    public View getContentView() {
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updatePageVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePageVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        updatePageVisible();
    }

    private void updatePageVisible() {
        // All three must hold. The hint can arrive before onCreateView, while rootView is still
        // null, and a page with the hint set can be paused. E.g. an off-screen page resumes with
        // hint false (no call), is swiped in (onPageVisible), then the activity pauses
        // (onPageInvisible).
        boolean visible = rootView != null && isResumed() && getUserVisibleHint();
        if (visible == pageVisible) {
            return;
        }
        pageVisible = visible;
        if (visible) {
            onPageVisible();
        } else {
            onPageInvisible();
        }
    }

    protected void onPageVisible() {
    }

    protected void onPageInvisible() {
    }
}
