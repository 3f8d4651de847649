/*
 * Shows one of four tab content views chosen through a RadioGroup. Each check change runs
 * switchFragment, which caches that tab's content view in mViews on first use, hides the current
 * view, moves mCurrentViewId to the new tab and shows it. initData and changeTab both start a
 * switch by checking a radio button, and changeTab can hand a Bundle to the next view shown.
 * Resume, view destruction and activity results are passed on to the cached views.
 */
package com.obvivan.salehelper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cc.zhipu.library.utils.L;

import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.fragment.abstracts.ISubTabView;
import com.obvivan.salehelper.manage.R;

import java.util.HashMap;
import java.util.Map;

public class TabHostFragment extends IFragment {

    private Map<Integer, ISubTabView> mViews = new HashMap<>(4);

    /**
     * Starts at tab_home, so the first switch must be to tab_home: hide() runs on the view cached
     * under this id, and only that switch caches it.
     */
    private int mCurrentViewId = R.id.tab_home;

    private RadioGroup tabs;

    /**
     * Set on the first pause and never cleared, so every later resume shows the current view
     * again.
     */
    private boolean pause = false;

    private Bundle mChildBundle;


    @Override
    protected int getLayoutId() {
        return R.layout.tab_host_layout;
    }

    @Override
    protected void initView() {


        tabs = (RadioGroup) $(R.id.tabs);

        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                L.d(TAG, "tab = " + checkedId);
                switchFragment(checkedId);

            }
        });
    }

    /**
     * id must be one of the four tab ids; any other id leaves no cached view for the calls that
     * follow.
     */
    private void switchFragment(int id) {
        if (R.id.tab_home == id) {

            if (!mViews.containsKey(R.id.tab_home)) {
                mViews.put(R.id.tab_home, (ISubTabView) $(R.id.tab_content_home));
            }

        } else if (R.id.tab_customer == id) {

            if (!mViews.containsKey(R.id.tab_customer)) {
                mViews.put(R.id.tab_customer, (ISubTabView) $(R.id.tab_content_customer));
            }

        } else if (R.id.tab_call == id) {

            if (!mViews.containsKey(R.id.tab_call)) {
                mViews.put(R.id.tab_call, (ISubTabView) $(R.id.tab_content_call));
            }

        } else if (R.id.tab_person == id) {

            if (!mViews.containsKey(R.id.tab_person)) {
                mViews.put(R.id.tab_person, (ISubTabView) $(R.id.tab_content_person));
            }

        }

        mViews.get(mCurrentViewId).hide();

        mCurrentViewId = id;
        if (mViews.get(mCurrentViewId).getTabView() == null) {
            mViews.get(mCurrentViewId).setTabView(this);
        }
        // The bundle is delivered once and then cleared, so later switches don't send it again.
        if (mChildBundle != null) {
            mViews.get(mCurrentViewId).switchBundle(mChildBundle);
            mChildBundle = null;
        }
        mViews.get(mCurrentViewId).show();
    }


    @Override
    protected void initData() {
        ((RadioButton) $(mCurrentViewId)).setChecked(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pause) {
            mViews.get(mCurrentViewId).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pause = true;
    }


    /**
     * The bundle is stored before setChecked because the check change runs switchFragment
     * synchronously; if tabId is already checked, no event fires and the bundle waits for the next
     * switch.
     */
    public void changeTab(int tabId, Bundle bundle) {
        this.mChildBundle = bundle;
        ((RadioButton) $(tabId)).setChecked(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mViews.containsKey(R.id.tab_home)) {
            mViews.get(R.id.tab_home).onDestroy();
        }

        if (mViews.containsKey(R.id.tab_customer)) {
            mViews.get(R.id.tab_customer).onDestroy();
        }

        if (mViews.containsKey(R.id.tab_call)) {
            mViews.get(R.id.tab_call).onDestroy();
        }

        if (mViews.containsKey(R.id.tab_person)) {
            mViews.get(R.id.tab_person).onDestroy();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (mViews.containsKey(mCurrentViewId)) {
            mViews.get(mCurrentViewId).onActivityResult(requestCode, resultCode, data);
        }

    }
}
