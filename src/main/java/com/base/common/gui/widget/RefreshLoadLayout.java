/*
 * Pull-to-refresh and load-more wrapper that registers itself as its own state listener and turns
 * base-class events into page requests. onRefresh restarts paging at page 1 and onLoad asks for
 * the next page, both through OnRefreshLoadListener with a fixed page size of 20. The caller then
 * reports back through setOnLoadComplete. Header and footer views are inflated once and reused,
 * and translateView grows an animated image in the header as the pull deepens.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.common.R;
import com.base.common.tools.DisplayUtil;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.log.Logger;
import com.base.framework.log.LoggerImpl;

public class RefreshLoadLayout extends AbsRefreshLoadLayout implements AbsRefreshLoadLayout.OnStateChangeListener {

    private final Logger logger;
    private View loadView;
    private View refreshView;
    private ProgressBar loadProgressBar;
    /**
     * Only ever set to 1, by onRefresh, so refresh requests always ask for the first page.
     */
    private int refreshPage = 0;
    /**
     * Starts at 1, so a load before any refresh asks for page 2. Example: a refresh requests page
     * 1, then two loads request pages 2 and 3.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private OnMoveListener moveListener;
    /**
     * 90dp converted to pixels once when the class loads; it caps the header image height and sets
     * how far the pull must go before the image appears.
     */
    private static final int maxPullDistance = DisplayUtil.dpToPx(90.0F);
    private ImageView refreshImage;
    private OnRefreshLoadListener refreshLoadListener;

    public void setOnMoveListener(OnMoveListener listener) {
        this.moveListener = listener;
    }

    public interface OnMoveListener {

        void onMoveDown(float y);

        void onMoveUp(float y);
    }

    public RefreshLoadLayout(Context context, View stickView, View content, View header, View footer, OnRefreshLoadListener refreshListener) {
        super(context, stickView, content, header, footer);
        setOnStatChangeListener(this);
        // Called without a null check in onRefresh and onLoad, so a listener must be supplied.
        this.refreshLoadListener = refreshListener;
        logger = LoggerImpl.getInstance();
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onRefresh() {
        refreshPage = 1;
        pageIndex = 1;
        logger.debug("RefreshLoadLayout", "onRefresh.called");
        refreshLoadListener.onRefreshing(refreshPage, pageSize);
    }

    @Override
    public void onLoad() {
        // loadProgressBar comes from createFooterView, so the footer has to exist before a load
        // starts.
        loadProgressBar.setVisibility(View.VISIBLE);
        pageIndex++;
        refreshLoadListener.onLoading(pageIndex, pageSize);
        logger.debug("RefreshLoadLayout", "onLoad.called, mPageIdx: %d, mPageLoadingSize: %d", pageIndex, pageSize);
    }


    @Override
    public void setOnLoadComplete(boolean noMore) {
        loadProgressBar.setVisibility(View.INVISIBLE);
        // The no-more toast appears only after a later page; a first page that is also the last
        // completes silently.
        if (pageIndex > 1 && noMore) {
            ToastUtils.showResText(R.string.nomore);
        }
        super.setOnLoadComplete(noMore);
    }

    @Override
    protected View createHeaderView(Context context) {
        // Inflated only on the first call; later calls return the same view and keep the same
        // refreshImage.
        if (refreshView == null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(context);
            refreshView = mLayoutInflater.inflate(R.layout.refresh_anim, null, false);
            refreshImage = (ImageView) refreshView.findViewById(R.id.refreshImage);
        }
        return refreshView;
    }

    @Override
    protected View createFooterView(Context context) {
        if (loadView == null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(context);
            loadView = mLayoutInflater.inflate(R.layout.load_anim, null, false);
            loadProgressBar = (ProgressBar) loadView.findViewById(R.id.progress_bar);
            loadProgressBar.setVisibility(View.INVISIBLE);
        }
        return loadView;
    }

    @Override
    protected TextView createHeaderText(Context context) {
        // Reads refreshView, so createHeaderView must have run before this is called.
        return (TextView) refreshView.findViewById(R.id.refresh_anim_text);
    }

    @Override
    protected TextView createFooterText(Context context) {
        // Reads loadView, so createFooterView must have run first.
        return (TextView) loadView.findViewById(R.id.load_anim_text);
    }

    @Override
    public void reset() {
        super.reset();
        // Also hides the pull image, so it is not left showing after a reset.
        if (null != refreshImage) {
            refreshImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMoveUp(float deltaY) {
        if (null != moveListener)
            moveListener.onMoveUp(deltaY);
    }

    @Override
    public void onMoveDown(float deltaY) {
        if (null != moveListener) {
            moveListener.onMoveDown(deltaY);
        }
    }

    @Override
    public void onActionUp(int state) {

    }

    @Override
    protected void translateView(View view, float fromYDis, float toYDis, int duration, boolean isOver, boolean load) {
        super.translateView(view, fromYDis, toYDis, duration, isOver, load);
        if (toYDis > 0 && refreshImage != null) {
            refreshImage.setVisibility(View.VISIBLE);
            // Height is the pull distance minus two ninths of maxPullDistance, clamped to
            // 0..maxPullDistance, with the integer division done first. Example with
            // maxPullDistance 270: 270 / 9 * 2 = 60, so a pull of 100 gives h = 40, and any pull
            // of 60 or less gives 0.
            int h = (int) Math.max(Math.min(toYDis - maxPullDistance / 9 * 2, maxPullDistance), 0f);
            ViewGroup.LayoutParams params = refreshImage.getLayoutParams();
            params.height = h;
            // Width is two thirds of the height, truncated: h = 40 gives 26.
            params.width = (int) (h / 1.5);
            refreshImage.setLayoutParams(params);
            Drawable drawable = refreshImage.getDrawable();
            // An animated drawable runs while the header is pulled open.
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } else if (refreshImage != null) {
            // At a zero or upward offset the image is hidden and its animation stopped.
            refreshImage.setVisibility(View.INVISIBLE);
            Drawable drawable = refreshImage.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).stop();
            }
        }
    }

    public interface OnRefreshLoadListener {

        void onRefreshing(int refreshPage, int refreshPageSize);

        void onLoading(int page, int pageSize);
    }
}
