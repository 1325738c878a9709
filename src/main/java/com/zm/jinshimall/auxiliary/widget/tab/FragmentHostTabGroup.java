/*
 * Hosts one support Fragment per tab inside this view, using three lists kept parallel by index:
 * fragment class, arguments and instance. The instance stays null until the tab is first shown.
 * setup chooses the fragment manager and, in mode 0, binds the window's tab strip. onTabSwitched
 * then hides the last fragment and finds, makes or reuses the new one in a single transaction, so
 * setup must run before any tab switch.
 */
package com.zm.jinshimall.auxiliary.widget.tab;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab group that hosts one support Fragment per tab inside itself (it needs an id). A tab's
 * fragment is made the first time the tab is shown; switching hides the last tab's fragment and
 * shows the new one, so each keeps its state.
 * <p>
 * The mode given to setup: 0 = the window holds a tab strip, a ViewGroup with id
 * {@code android.R.id.tabs} whose children are already added, and a tap on its i-th child selects
 * tab i; 1 = no tab strip, tabs are switched from code only.
 */
public class FragmentHostTabGroup extends BaseTabGroup {
    private FragmentManager fragmentManager;
    /**
     * Index i in this list, tabArgs and fragments all describe tab i, so addTab appends to all
     * three together.
     */
    private final List<Class<? extends Fragment>> tabClasses = new ArrayList<>();
    private final List<Bundle> tabArgs = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentHostTabGroup(Context context) {
        super(context);
    }

    public FragmentHostTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets up with the host activity's fragment manager. */
    public void setup(int mode) {
        setup(((FragmentActivity) getContext()).getSupportFragmentManager(), mode);
    }

    /** Sets up inside the fragment parent (whose view holds this group), with its child fragment manager. */
    public void setup(Fragment parent, int mode) {
        setup(parent.getChildFragmentManager(), mode);
    }

    private void setup(FragmentManager fragmentManager, int mode) {
        this.fragmentManager = fragmentManager;
        if (mode == 0) {
            // Looked up from the root view, so the strip may sit anywhere in the window; no such
            // view, or one that is not a ViewGroup, leaves the strip unbound.
            View tabStrip = getRootView().findViewById(android.R.id.tabs);
            if (tabStrip instanceof ViewGroup) {
                bindTabStrip((ViewGroup) tabStrip);
            }
        }
    }

    public void addTab(Class<? extends Fragment> fragmentClass, Bundle args) {
        tabClasses.add(fragmentClass);
        tabArgs.add(args);
        fragments.add(null);
        // -1 means no tab is selected yet, so the first tab added is selected at once.
        if (currentTab == -1) {
            setCurrentTab(0);
        }
    }

    @Override
    public int getCount() {
        return tabClasses.size();
    }

    public Fragment getCurrentFragment() {
        return currentTab >= 0 ? fragments.get(currentTab) : null;
    }

    @Override
    protected void onTabSwitched(int lastIndex, int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // lastIndex is negative on the first switch, and a tab never shown has no fragment to
        // hide.
        if (lastIndex >= 0 && fragments.get(lastIndex) != null) {
            transaction.hide(fragments.get(lastIndex));
        }
        Fragment fragment = fragments.get(index);
        if (fragment == null) {
            // After the activity is re-created its fragment manager already holds the tab's fragment.
            String tag = "tab:" + getId() + ":" + index;
            fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = Fragment.instantiate(getContext(), tabClasses.get(index).getName(), tabArgs.get(index));
                // Added into this group's own view, which is why the group needs an id.
                transaction.add(getId(), fragment, tag);
            }
            fragments.set(index, fragment);
        }
        transaction.show(fragment);
        // Allowing state loss lets a switch made after the state is saved go through instead of
        // throwing.
        transaction.commitAllowingStateLoss();
    }
}
