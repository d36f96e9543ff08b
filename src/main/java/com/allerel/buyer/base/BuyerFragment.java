/*
 * Base fragment that routes loading-dialog calls to its BuyerBaseActivity host and manages an
 * empty-data view added to the fragment's root refresh layout. The host must be a
 * BuyerBaseActivity, since onAttach and the loading methods cast it.
 */
package com.allerel.buyer.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.framework.gui.fragment.AbsFragment;
import com.allerel.buyer.R;
import com.allerel.buyer.gui.LoadingDialog;

public abstract class BuyerFragment extends AbsFragment {
    protected RefreshLoadLayout refreshLayout;
    private BuyerBaseActivity baseActivity;

    public LoadingDialog showLoading(boolean cancel) {
        return ((BuyerBaseActivity) getActivity()).showLoadingDialog(cancel);
    }

    public void dismissLoading() {
        ((BuyerBaseActivity) getActivity()).dismissLoadingDialog();
    }

    @Override
    protected void onContentReady() {
    }

    public void finishActivity() {
        this.getActivity().finish();
    }

    public Intent getActivityIntent() {
        return this.getActivity().getIntent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        baseActivity = (BuyerBaseActivity) activity;
    }

    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // The fragment's root view is taken as the refresh layout, so showEmptyView must not run
        // before the enter animation ends.
        refreshLayout = (RefreshLoadLayout) getView();
    }

    private View emptyView;

    /**
     * The empty view is inflated and added once, then reused; with click true, tapping it calls
     * onContentReady again, which does nothing here unless a subclass overrides it.
     */
    public void showEmptyView(boolean click) {
        if (emptyView == null) {
            emptyView = inflater.inflate(R.layout.layout_empty_data, null);
            refreshLayout.addContentView(emptyView);
        }
        if (click) {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContentReady();
                }
            });
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public BuyerBaseActivity getBaseActivity() {
        return baseActivity;
    }
}
