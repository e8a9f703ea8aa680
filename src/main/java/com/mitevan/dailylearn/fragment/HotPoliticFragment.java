/*
 * Hot politics fragment that, during initData, shows a progress bar over mDecorView and asks
 * HotPoliticModel for politics with argument 0. Once the views are set, it logs a HotSpot event
 * through mActivity.
 */
package com.mitevan.dailylearn.fragment;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.model.business.HotPoliticModel;
import com.mitevan.dailylearn.view.XListView;
import com.mitevan.lib_basic.ProgressBarManager;
import com.mitevan.lib_basic.UmengManager;

public class HotPoliticFragment extends BaseFragment {

    public XListView mXListView;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_hotpolitic;
    }

    @Override
    public void initData() {
        ProgressBarManager.showProgressBar(mDecorView);
        new HotPoliticModel(this).getPolitics(0);
    }

    @Override
    public void findViews() {
        mXListView = (XListView) findViewById(R.id.hotpolitic_xlv);
    }

    @Override
    public void setViewsValue() {
        UmengManager.onEvent(mActivity, "HotSpot");
    }
}
