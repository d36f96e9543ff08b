/*
 * Implements a stretchy container in which dragging down past the header height triggers a refresh
 * and dragging up past the footer height, or reaching the end in auto-load mode, triggers a load.
 * The constructor inflates the layout, places the title, center and footer views, and asks the
 * subclass for the header and footer views and their hint TextViews. dispatchTouchEvent tracks
 * vertical drags, asks the content view through CanMoveListener whether it is at its top or end,
 * and moves the center container by a third of the finger travel with translateView. On release it
 * either settles the center container at the refresh or load offset and calls
 * OnStateChangeListener, or animates it back to zero. After a refresh the caller must call reset,
 * and after a load setOnLoadComplete, to return to IDLE.
 */
package com.base.framework.gui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.framework.R;

/**
 * 这是一个弹性滑动布局，可以往下拉刷新，往上拉加载的布局。
 * 继承此类，必须实现createHeaderView、createFooterView、createHeaderText、createFooterText函数,布局会调用这些函数，用户代码可以自行更新header/footer里面View的显示。
 * 其中重要的是，在刷新/加载完成后，调用setOnLoadComplete函数
 * 此类提供了AbsRefreshLoadLayout.CanMoveListener类来帮助实现。
 *
 */
public abstract class AbsRefreshLoadLayout extends RelativeLayout {

    /**
     * Unspecified measure specs let the header and footer report their natural height before
     * layout; these heights become refreshHeight and loadHeight.
     */
    final int measureWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    final int measureHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    // 空闲状态
    private static final int IDLE = 0;
    // 开始状态
    private static final int PULL_TOP = 1;
    // 下拉刷新状态
    private static final int PULL_TOP_TO_REFRESH = 2;
    // 上拉状态
    private static final int PULL_BOT = 3;

    /**
     * Queried through CanMoveListener to decide whether a drag may pull; when it is null the
     * constructor turns touch handling off.
     */
    private View contentView;

    // 刷新view距离顶部的距离
    private int refreshHeight;

    // 向下滑动状态标记
    private int state;
    // 标记是否正在加载
    private volatile boolean loading;

    // 开始触摸的位置
    private float downY;
    /**
     * Target Y offset of the last translateView call: positive when pulled down, negative when
     * pulled up. It is the start point of the release animations.
     */
    private float pullDistance;
    /**
     * Upward offset as a positive number, set to -toYDis by translateView while state is PULL_BOT.
     */
    private float loadDistance;
    /**
     * deltaY of the previous MOVE. It is zero after DOWN, so the first MOVE only records it, and
     * the sign of lastDeltaY - deltaY gives the direction of each later move.
     */
    private float lastDeltaY;

    // 下拉刷新文字
    private String pullRefreshText;
    // 正在刷新文字
    private String refreshingText;
    // 释放刷新文字
    private String releaseRefreshText;

    /**
     * Footer hint texts, replaced through setLoadTexts.
     */
    private String pullLoadText;
    private String loadingText;
    private String releaseLoadText;

    // 刷新回调接口
    private OnStateChangeListener stateChangeListener;

    /**
     * Finger travel is divided by this, so a 300px drag moves the content 100px.
     */
    final protected static float OFFSET_RADIO = 3.0f;
    // 动画效果执行标记
    private boolean animating;

    /**
     * 记录最后执行state，用户操作
     */
    private int pendingAction = 0;

    /**
     * Set from alldone in setOnLoadComplete; while true, upward drags neither auto-load nor enter
     * PULL_BOT, until reset clears it.
     */
    private boolean loadFinished = false;

    /**
     * Updated on DOWN and on every MOVE, and exposed through the getters.
     */
    private float lastTouchY;
    private float lastTouchX;
    /**
     * Sums of the absolute per-move travel on each axis since DOWN; a drag is treated as a pull
     * only when the Y sum exceeds the X sum.
     */
    private float accumulatedY, accumulatedX;

    /**
     * 标记是否向上移动被阻止了
     */
    private boolean moveUpBlocked = false;


    /**
     * Measured footer height in manual-load mode; it stays 0 in auto-load mode, where the footer
     * is not placed in footerAnimLayout.
     */
    private int loadHeight;

    private LinearLayout titleContainer;
    /**
     * The container that translateView moves; title and footer containers stay put.
     */
    private FrameLayout centerContainer;
    private LinearLayout footerContainer;

    private RelativeLayout topAnimLayout, footerAnimLayout;

    private View titleView;
    protected View centerView;
    private View footerView;
    private View titleLine;

    /**
     * When true, downward drags never enter PULL_TOP.
     */
    private boolean refreshDisabled = false;
    private boolean touchable = true;
    /**
     * When true, dispatchTouchEvent skips all pull handling.
     */
    private boolean outLoading;

    private RelativeLayout rootView;

    private View headerView;
    private View footerLoadView;
    private TextView headerTextView;
    private TextView footerTextView;

    /**
     * 构造函数
     *
     * @param context
     * @param contentView 滑动的内容View
     */
    public AbsRefreshLoadLayout(Context context, View titleView, View centerView,
                                View footerView, View contentView) {
        super(context);

        this.contentView = contentView;
        // 根据喜好，设置刷新显示的文字
        setRefreshTexts("下拉刷新", "正在刷新", "释放刷新");
        setLoadTexts("上拉加载", "正在加载...", "释放加载");

        // Inflating with this as the root attaches the layout's children to this layout and
        // returns this layout itself, so every view below is looked up among its own children.
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pull_load_layout, this);
        titleContainer = (LinearLayout) rootView.findViewById(R.id.layout_pl_title);
        centerContainer = (FrameLayout) rootView.findViewById(R.id.layout_pl_center);
        footerContainer = (LinearLayout) rootView.findViewById(R.id.layout_pl_footer);

        topAnimLayout = (RelativeLayout) rootView.findViewById(R.id.layout_anim_top);
        footerAnimLayout = (RelativeLayout) rootView.findViewById(R.id.layout_anim_footer);

        this.titleView = titleView;
        addTitleView();
        this.centerView = centerView;
        addCenterView();
        this.footerView = footerView;
        addFooterView();
        titleLine = rootView.findViewById(R.id.line_title);

        // Header, footer and hint views are created only when there is a center view; otherwise
        // they stay null, which setHintText and the setup methods tolerate.
        if (centerView != null) {
            headerView = createHeaderView(context);
            // setupHeader must run after createHeaderView, because it measures the returned view
            // to get refreshHeight.
            setupHeader();
            footerLoadView = createFooterView(context);
            setupFooter();
            headerTextView = createHeaderText(context);
            footerTextView = createFooterText(context);
        }

        // Without a center view or a content view, dispatchTouchEvent hands events straight to the
        // children.
        if (centerView == null || contentView == null) {
            setTouchable(false);
        }

        setClickable(true);
    }

    public boolean isTouchable() {
        return touchable;
    }

    public void setOutLoding(boolean loading) {
        outLoading = loading;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    private void setupHeader() {
        if (headerView != null) {
            topAnimLayout.addView(headerView);
            headerView.measure(measureWidthSpec, measureHeightSpec);
            // refreshHeight is the refresh threshold; it stays 0 when the subclass returns no
            // header.
            refreshHeight = headerView.getMeasuredHeight();
        }
    }

    private void setupFooter() {
        // The footer is set up only when the content view implements CanMoveListener; in auto-load
        // mode it is handed to the content view instead of footerAnimLayout.
        if (contentView instanceof CanMoveListener && footerLoadView != null) {
            if (((CanMoveListener) contentView).isAutoLoadMore()) {
                ((CanMoveListener) contentView).addAutoLoadingView(footerLoadView);
                ((CanMoveListener) contentView).removeAutoLoadingView(footerLoadView);
            } else {
                footerAnimLayout.addView(footerLoadView);
                footerLoadView.measure(measureWidthSpec, measureHeightSpec);
                loadHeight = footerLoadView.getMeasuredHeight();
            }
        }
    }

    /**
     * 设置刷新回调接口
     *
     * @param listener
     */
    public void setOnStatChangeListener(OnStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /**
     * 设置下拉刷新、上拉加载文字描述
     *
     * @param pullText 下拉刷新文案
     * @param refreshingText 刷新中文案
     * @param releaseText 松开刷新文案
     */
    public void setRefreshTexts(String pullText, String refreshingText,
                                String releaseText) {
        this.pullRefreshText = pullText;
        this.refreshingText = refreshingText;
        this.releaseRefreshText = releaseText;
    }

    public void setLoadTexts(String pullText, String loadingText,
                             String releaseText) {
        this.pullLoadText = pullText;
        this.loadingText = loadingText;
        this.releaseLoadText = releaseText;
    }

    /**
     * Hides the header area as well as blocking downward pulls.
     */
    public void setRefDisable(boolean disable) {
        refreshDisabled = disable;
        topAnimLayout.setVisibility(disable ? GONE : VISIBLE);
    }

    /**
     * Returns this so calls can be chained.
     */
    public AbsRefreshLoadLayout setTitleLineVisible(boolean visible) {
        titleLine.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public float getLastTouchX() {
        return lastTouchX;
    }

    public float getLastTouchY() {
        return lastTouchY;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // In these cases the children's result is returned as is.
        if (!isTouchable() || outLoading) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getAction()) {
            // Clearing lastDeltaY makes the next MOVE a recording-only step for the new gesture.
            case MotionEvent.ACTION_DOWN:
                accumulatedY = 0;
                accumulatedX = 0;
                lastDeltaY = 0;
                downY = event.getY();
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            // 手指放开时触发事件
            case MotionEvent.ACTION_UP:
                if (state != IDLE) {
                    if (state == PULL_TOP) {
                        // With refreshHeight 100, a release at pullDistance 115 is above 110, so
                        // the content animates to 120 and stays there (fill-after) until reset.
                        if (pullDistance > refreshHeight + 10) {
                            state = PULL_TOP_TO_REFRESH;
                            translateView(centerContainer, pullDistance,
                                    refreshHeight + 20, 50, true, false);
                            showRefreshing();
                            if (stateChangeListener != null) {
                                stateChangeListener.onRefresh();
                            }
                        } else {
                            // 没有显示刷新回到顶部
                            translateView(centerContainer, pullDistance, 0, 50,
                                    true, false);
                            state = IDLE;
                        }
                    } else if (state == PULL_BOT && !loading) {
                        // With loadHeight 80, a release at loadDistance 95 is above 90, so the
                        // content settles at -80 and state stays PULL_BOT while loading runs.
                        if (loadDistance > loadHeight + 10) {
                            translateView(centerContainer, pullDistance, -loadHeight, 50, true, true);
                            showLoading();
                            if (stateChangeListener != null) {
                                stateChangeListener.onLoad();
                            }
                        } else {
                            // 没有显示刷新回到顶部
                            translateView(centerContainer, pullDistance, 0, 50, true, false);
                            state = IDLE;
                        }
                    }
                } else {
                    // 既不是下拉刷新也不是上拉加载
                    if (animating) {
                        // Any earlier translateView set animating, which only reset and
                        // setOnLoadComplete clear, so an idle release returns the content to zero.
                        translateView(centerContainer, pullDistance, 0, 50, true,
                                false);
                    }
                }
                // Passes 4 after an upward move reported through onMoveUp, 5 after a downward move
                // reported through onMoveDown, and otherwise 0; the code is cleared only when a
                // listener is set.
                if (stateChangeListener != null) {
                    stateChangeListener.onActionUp(pendingAction);
                    pendingAction = 0;
                }
                break;
            // 手指移动时
            case MotionEvent.ACTION_MOVE:
                float moveY = event.getY();
                float moveX = event.getX();
                // Measured from the DOWN point: positive while the finger is below where it
                // started.
                float deltaY = moveY - downY;

                accumulatedX += Math.abs(moveX - lastTouchX);
                accumulatedY += Math.abs(moveY - lastTouchY);


                // The first MOVE of each gesture only records lastDeltaY, and no pull is handled
                // while a refresh is showing.
                if (lastDeltaY != 0 && contentView != null && state != PULL_TOP_TO_REFRESH) {
                    // Touches in the top band as tall as the header never pull; with refreshHeight
                    // 100, a drag at y 50 is ignored.
                    if (accumulatedX < accumulatedY
                            && moveY > refreshHeight) {
                        // A positive difference means the finger moved up since the previous MOVE.
                        if ((lastDeltaY - deltaY) > 0) {//负向 手指上移
                            // Auto-load mode starts loading as soon as the content cannot scroll
                            // further up, without a drag past a threshold.
                            if (!loading && !loadFinished && contentView instanceof CanMoveListener &&
                                    ((CanMoveListener) contentView).isAutoLoadMore()
                                    && ((CanMoveListener) contentView).cantMoveUp()) {
                                showLoading();
                                if (stateChangeListener != null) {
                                    stateChangeListener.onLoad();
                                }
                            } else {
                                // Manual pull-up enters PULL_BOT only when a listener is set;
                                // deltaY is negative here, so the content moves up.
                                if (contentView instanceof CanMoveListener &&
                                        ((CanMoveListener) contentView).cantMoveUp() && !moveUpBlocked && !loading && !loadFinished) {
                                    if (stateChangeListener != null) {
                                        state = PULL_BOT;
                                        translateView(centerContainer, deltaY / OFFSET_RADIO, deltaY / OFFSET_RADIO, 0, false, false);
                                    }
                                }
                                // While a pull-down is still under way, moving the finger back up
                                // shrinks the offset, and returning false keeps the event from the
                                // children so the content does not scroll.
                                if (state == PULL_TOP) {
                                    translateView(centerContainer, deltaY / OFFSET_RADIO,
                                            deltaY / OFFSET_RADIO, 0, false, false);
                                    return false;
                                }

                                if (contentView instanceof CanMoveListener && stateChangeListener != null) {
                                    if (((CanMoveListener) contentView).onMove()) {
                                        pendingAction = 4;
                                        stateChangeListener.onMoveUp(deltaY);
                                    }
                                }
                            }
                        } else if ((lastDeltaY - deltaY) == 0) {//拖住不放手，一直往下拽
                        } else {//正向  手指在往下拉

                            // Content at its top: a drag of 360px moves it to 120, and since 120 >
                            // refreshHeight + 10 with refreshHeight 100, translateView shows the
                            // release text.
                            if (deltaY > 0 && contentView instanceof CanMoveListener
                                    && ((CanMoveListener) contentView).cantMoveDown()
                                    && !refreshDisabled) {
                                translateView(centerContainer, deltaY / OFFSET_RADIO, deltaY / OFFSET_RADIO, 0,
                                        false, false);
                                state = PULL_TOP;
                            }
                            if (contentView instanceof CanMoveListener && stateChangeListener != null) {
                                if (((CanMoveListener) contentView).onMove()) {
                                    pendingAction = 5;
                                    stateChangeListener.onMoveDown(deltaY);
                                }
                            }
                        }
                    }
                }

                // Stored after the branches so the next MOVE compares against this one.
                lastDeltaY = deltaY;
                lastTouchX = moveX;
                lastTouchY = moveY;
                break;
            default:

                break;
        }
        // Apart from the early return above, the children always get the event; their exceptions
        // are printed and swallowed, and returning true keeps this layout receiving the rest of
        // the gesture.
        try {
            super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 布局动画
     *
     * @param v        要进行动画布局文件
     * @param fromYDis y轴开始的位置
     * @param toYDis   y轴结束的位置
     * @param duration 动画执行的时间
     * @param isOver   动画执行结束标记 true 代表
     */
    protected void translateView(View v, float fromYDis, float toYDis,
                                 int duration, final boolean isOver, final boolean load) {
        animating = true;
        // Recording the target here lets the next animation or release start from where this one
        // ends.
        pullDistance = toYDis;
        if (state == PULL_TOP) {
            // Same threshold as the release check in ACTION_UP, so the hint text matches what a
            // release would do.
            if (pullDistance > refreshHeight + 10) {
                setHintText(headerTextView, releaseRefreshText);
            } else {
                setHintText(headerTextView, pullRefreshText);
            }
        }
        if (state == PULL_BOT) {
            // toYDis is negative while pulling up, so the sign is flipped to compare it with
            // loadHeight.
            loadDistance = -toYDis;
            if (loadDistance > loadHeight + 10) {
                setHintText(footerTextView, releaseLoadText);
            } else {
                setHintText(footerTextView, pullLoadText);
            }
        }

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                fromYDis, toYDis);
        // Fill-after keeps the view drawn at toYDis once the animation ends; with duration 0
        // during a drag, the view jumps straight to the finger position.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(duration);
        v.startAnimation(translateAnimation);
        Log.d("toy:", toYDis + "  " + fromYDis + "  " + duration + "  " + isOver);
    }

    /**
     * 重置
     */
    protected void reset() {
        // Ignored while loading is true; otherwise it ends a refresh by returning the content to
        // zero and clearing the state flags.
        if (!loading) {
            setHintText(headerTextView, pullRefreshText);
            translateView(centerContainer, 0, 0, 50, true, false);
            state = IDLE;
            loadFinished = false;
            animating = false;
        }
    }

    /**
     * 设置刷新/加载结束
     *
     * @param alldone 所有的都已经加载完成
     */
    protected void setOnLoadComplete(boolean alldone) {
        // Acts only after a load has started; alldone true stops further loads until reset.
        if (loading) {
            loading = false;
            this.loadFinished = alldone;
            setHintText(footerTextView, pullLoadText);
            translateView(centerContainer, 0, 0, 50, true, false);
            state = IDLE;
            animating = false;

            if (((CanMoveListener) contentView).isAutoLoadMore()) {
                ((CanMoveListener) contentView).removeAutoLoadingView(footerLoadView);
            }
        }
    }

    /**
     * 显示刷新
     */
    public void showRefreshing() {
        // Clears the loading flag so that reset can later end the refresh.
        loading = false;
        setHintText(headerTextView, refreshingText);
    }

    private void showLoading() {
        // Blocks reset and new loads until setOnLoadComplete clears it.
        loading = true;
        setHintText(footerTextView, loadingText);
        ((CanMoveListener) contentView).addAutoLoadingView(footerLoadView);
    }

    private void setHintText(TextView tv, String text) {
        // Null when the subclass supplied no hint view or there is no center view.
        if (tv != null) {
            tv.setText(text);
        }
    }

    /**
     * 增加标题布局
     */
    private void addTitleView() {
        if (titleView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            titleContainer.addView(titleView, params);
        }
    }

    /**
     * 增加主内容布局
     */
    public void addCenterView() {
        if (centerView != null) {
            // Replaces any previous center content with centerView.
            centerContainer.removeAllViews();
            centerContainer.addView(centerView);
            // A light grey background is given only when the center view has none.
            if (centerView.getBackground() == null)
                centerView.setBackgroundColor(Color.parseColor("#efefef"));
        }
    }

    public void addContentView(View contentView) {
        // Adds beside the existing center content without removing it.
        centerContainer.addView(contentView);
    }

    /**
     * 增加底部布局
     */
    private void addFooterView() {
        if (footerView != null) {
            footerContainer.addView(footerView);
        }
    }

    // 刷新回调接口
    public interface OnStateChangeListener {
        public void onRefresh();

        public void onLoad();

        public void onMoveUp(float deltaY);

        public void onMoveDown(float deltaY);

        /**
         * Receives the pending action code 4, 5 or 0 described in ACTION_UP.
         */
        public void onActionUp(int state);
    }

    /**
     * Called once from the constructor, and only when a center view is given; a null result leaves
     * refreshHeight at 0.
     */
    protected abstract View createHeaderView(Context context);

    protected abstract View createFooterView(Context context);

    protected abstract TextView createHeaderText(Context context);

    protected abstract TextView createFooterText(Context context);

    /**
     * Implemented by the content view: cantMoveUp means it cannot scroll further toward its end,
     * cantMoveDown means it is at its top, and onMove decides whether move callbacks are sent.
     */
    public static interface CanMoveListener {
        boolean cantMoveUp();

        boolean cantMoveDown();

        boolean isAutoLoadMore();

        void addAutoLoadingView(View footerLoadView);

        void removeAutoLoadingView(View footerLoadView);

        boolean onMove();
    }


}
