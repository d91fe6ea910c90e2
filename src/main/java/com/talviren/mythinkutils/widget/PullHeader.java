/*
 * Builds a collapsing header that sits over a ListView: a cover image with a bottom divider, a
 * title bar with an optional back label, and a container for caller-supplied views. setUp
 * registers a scroll listener on the list and a one-shot global layout listener. On that layout
 * pass onGlobalLayout measures the title bar and custom area, fixes headerHeight and
 * minTranslation, and inserts a blank spacer row of that height at the top of the list so the rows
 * start below the header. Each scroll callback then derives a scroll distance and, depending on
 * type, stretches the header or slides it up until only minDisplayHeight remains, while fading the
 * cover and custom area and blending the title and back colors. Setters whose values are read in
 * onGlobalLayout take effect only if called before that pass.
 */
package com.talviren.mythinkutils.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.mythinkutils.demo.R;
import com.nineoldandroids.view.ViewHelper;

/**
 *给背景色
 *返回按钮背景色
 *返回按钮的点击事件
 *title字体颜色，返回颜色
 *setTitle
 */
public class PullHeader extends RelativeLayout implements
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Lets the host take over sizing: if isLayoutHandled returns true, onGlobalLayout returns at
     * once, and because it never reaches removeLayoutListener it is called again on every later
     * layout pass; onLayoutDone runs after the sizes and list spacer are in place.
     */
    public interface OnSetupListener {

        /**
         * 是否自己调整自己布局，如果return true，则表示自己调整自己的布局
         */
        public boolean isLayoutHandled();

        /**
         * view布局完成
         */
        public void onLayoutDone();
    }

    /**
     * Starting value only; initDimensions overwrites it with 150dp in pixels, and it is the floor
     * for headerHeight.
     */
    private int minHeaderHeight = 150;

    /**
     * Holds the cover image and divider; setHeaderHeight resizes it to follow the header height
     * while pulling.
     */
    private RelativeLayout headerContainer;
    private View divider;

    /**
     * Cover image; its alpha goes from 1 to 0 as the header collapses.
     */
    private ImageView foregroundView;

    // 标题bar
    private LinearLayout titleBar;
    private TextView titleView;// 标题文字
    private TextView backView;// 顶部返回文字
    private View.OnClickListener backClickListener;

    /**
     * Height in pixels left visible when fully collapsed, and the title bar height; onGlobalLayout
     * sets it to 0 when the title is hidden.
     */
    private int minDisplayHeight;// 最小显示高度

    private int defaultBackgroundColor = 0xF8F1F1F1;

    // 标题的颜色
    private int titleColor = 0xFFF1F1F1;
    private int titleColorEnd = 0xFF444444;

    private int backColor = 0xFFF1F1F1;
    private int backColorEnd = 0xFF2BC247;

    // 自定义区域
    private LinearLayout customContainer;

    /**
     * Set once in onGlobalLayout as max(custom area height + title bar height, minHeaderHeight);
     * zero before that, which the scroll code checks to skip resizing.
     */
    private int headerHeight;// 显示头视图的高度
    /**
     * Lowest translationY for this view, -headerHeight + minDisplayHeight; for example header 600
     * and min 150 give -300... rather -450, leaving 150px on screen.
     */
    private int minTranslation;// 最小移动到的位置

    // 当前滑动的类型
    private int type = 0;

    /**
     * Only set by setUp; onGlobalLayout adds a spacer to the list only when it is non-null.
     */
    private ListView listView;

    /**
     * Blank, disabled, unselectable list header whose height reserves room for this view above the
     * first row.
     */
    private View headerView;

    /**
     * 用户自定义视图
     */
    private View customerView;

    /**
     * onScroll handles 0 (resize, slide, fade) and 4 (slide only); any other value makes scrolling
     * do nothing.
     */
    public void setType(int type) {// 4 是后移
        this.type = type;
    }

    public int getType() {
        return type;
    }

    private OnSetupListener onSetupListener;

    public OnSetupListener getOnSetupListener() {
        return onSetupListener;
    }

    public void setOnSetupListener(OnSetupListener onSetupListener) {
        this.onSetupListener = onSetupListener;
    }

    /**
     * Every constructor ends in initLayout, so the child views exist before any setter can touch
     * them.
     */
    public PullHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public PullHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * Interpolates each ARGB channel on its own with truncation: volume 0.5 from 0xF1 (241) to
     * 0x44 (68) gives 241 + (int)(-86.5) = 155 for that channel; volume 0 returns startColor and 1
     * returns endColor.
     */
    private int blendColor(float volume, int startColor, int endColor) {
        int startA = startColor >> 24 & 0xff;
        int startR = startColor >> 16 & 0xff;
        int startG = startColor >> 8 & 0xff;
        int startB = startColor & 0xff;

        int endA = endColor >> 24 & 0xff;
        int endR = endColor >> 16 & 0xff;
        int endG = endColor >> 8 & 0xff;
        int endB = endColor & 0xff;
        startA += (int) ((endA - startA) * volume);
        startR += (int) ((endR - startR) * volume);
        startG += (int) ((endG - startG) * volume);
        startB += (int) ((endB - startB) * volume);
        return startA << 24 | startR << 16 | startG << 8 | startB;
    }

    /**
     * 自定义view滑动渐变效果
     */
    private void updateTitleColor(int movePull, float translationFloat) {
        // movePull is how far the header has moved up; shifting the title bar down by the same
        // amount keeps it pinned at the top of the screen.
        if (null != titleBar) {
            if (movePull >= 0) { // 上滑
                ViewHelper.setTranslationY(titleBar, movePull);
            }
        }
        if (null != titleView) {
            // Blending starts only in the last 2 × minDisplayHeight of header: with header 600 and
            // min 150, movePull 300 gives volume 1 - 150/150 = 0 and movePull 450 gives volume 1,
            // the end color.
            if (headerHeight - movePull <= minDisplayHeight * 2) {
                titleView.setTextColor(blendColor(1 - (headerHeight
                                - movePull - minDisplayHeight)
                                / (float) (minDisplayHeight), titleColor, titleColorEnd)
                );
                // The back label is recolored only while onGlobalLayout has made it visible, which
                // happens when a back click listener is set.
                if (backView.getVisibility() == VISIBLE) {
                    backView.setTextColor(blendColor(1 - (headerHeight
                                    - movePull - minDisplayHeight)
                                    / (float) (minDisplayHeight), backColor, backColorEnd)
                    );
                }

            } else {
                titleView.setTextColor(titleColor);
                if (backView.getVisibility() == VISIBLE) {
                    backView.setTextColor(backColor);
                }
            }
        }
    }

    /**
     * listview滚动增加空间,撑开空间
     */
    private void addHeaderSpace(int height) {
        // A fresh spacer is made on each call and replaces the field read by getListViewScrollY.
        headerView = new View(getContext());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        headerView.setLayoutParams(params);
        headerView.setEnabled(false);
        headerView.setClickable(false);
        headerView.setFocusable(false);
        headerView.setFocusableInTouchMode(false);
        // 添加到当前listview
        ListAdapter adapter = listView.getAdapter();
        // ListView on older platform versions refuses addHeaderView once an adapter is set, so the
        // adapter is detached, the spacer added, then the adapter restored.
        synchronized (listView) {
            listView.setAdapter((ListAdapter) null);
            listView.addHeaderView(headerView, null, false);
            if (adapter != null) {
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * 自定义的mTitleView(标题栏),移动块
     */
    private void initCustomArea() {
        // Added last in initLayout, so it draws above the cover and title bar.
        customContainer = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Outside the layout editor no BELOW rule is set; updateCustomArea instead offsets it by
        // minDisplayHeight to place it under the title bar.
        if (isInEditMode())
            params.addRule(BELOW, titleBar.getId());
        customContainer.setLayoutParams(params);
        if (isInEditMode()) {
            customContainer.setBackgroundColor(0x33F1F1F1);
            TextView textView = new TextView(getContext());
            textView.setText("这是自定义区域");
            textView.setTextSize(30);
            textView.setTextColor(0xFFFFFF00);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, dpToPx(getContext(), 120));
            layoutParams.setMargins(dpToPx(getContext(), 10), dpToPx(getContext(), 30),
                    dpToPx(getContext(), 10), dpToPx(getContext(), 30));
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            customContainer.addView(textView);
        }
        customContainer.setOrientation(LinearLayout.VERTICAL);
        addView(customContainer);
    }

    /**
     * 自定义区域  当头部区域最小高度大于listview滚动的距离，执行此方法
     * customContainer滑动块  movePull  >0
     */
    private void updateCustomArea(int movePull) {
        // With the title hidden onGlobalLayout sets this to 0, and the custom area and title
        // colors then stay as they are while scrolling.
        if (minDisplayHeight == 0) {
            return;
        }
        // 除差值
        float translationFloat = (movePull / ((float) (headerHeight - minDisplayHeight)));
        // header标题效果
        updateTitleColor(movePull, translationFloat);
        if (movePull >= 0) {
            // Keeps the area below the pinned title bar and lets it lag by up to half the bar
            // height; with the numbers above, 225 + 150 - 75 × 0.5 = 337.5 and alpha 0.5.
            // minDisplayHeight / 2 is integer division.
            float customTranslation = movePull + minDisplayHeight - minDisplayHeight / 2 * translationFloat;
            ViewHelper.setTranslationY(customContainer, customTranslation);
            ViewHelper.setAlpha(customContainer, 1 - translationFloat);
        }
    }

    /**
     * 头部背景色控件
     */
    private void initBackground() {
        // container
        headerContainer = new RelativeLayout(getContext());
        // Starts as MATCH_PARENT; setHeaderHeight later sets an exact pixel size.
        setHeaderContainerSize(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // divider
        divider = new View(getContext());
        RelativeLayout.LayoutParams dividerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, dpToPx(getContext(), 1));
        // Pins the divider to the bottom edge of the cover area, so it follows the header as it
        // stretches.
        dividerParams.addRule(ALIGN_PARENT_BOTTOM, 1);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(0xFF2BC247);
        headerContainer.addView(divider);
        // image
        foregroundView = new ImageView(getContext());
        RelativeLayout.LayoutParams imageParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        foregroundView.setLayoutParams(imageParams);
        if (isInEditMode()) {
            setDefaultForeground();
        }
        foregroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerContainer.addView(foregroundView);

        addView(headerContainer);
    }

    /**
     * Reuses existing params when present so their rules are kept and only the size changes.
     */
    private void setHeaderContainerSize(int width, int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        headerContainer.setLayoutParams(params);
    }

    /**
     * Read only in onGlobalLayout, so setShowTitle must be called before that pass.
     */
    private boolean showTitle = true;

    /**
     * 图片块头部高度
     */
    private void initDimensions() {
        // Converted to pixels here and read by initTitleBar, which is why initLayout calls this
        // first.
        minDisplayHeight = dpToPx(getContext(), 50);
        minHeaderHeight = dpToPx(getContext(), 150);
    }

    private void setTitleBarSize(int width, int height) {
        ViewGroup.LayoutParams params = titleBar.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        titleBar.setLayoutParams(params);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titleBar = new LinearLayout(getContext());
        titleBar.setGravity(Gravity.CENTER);
        if (isInEditMode()) {
            titleBar.setId(android.R.id.title);
        }
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        // Blocks focus on the children so the bar as a whole takes focus.
        titleBar.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Uses the default height; setUp sets it again so a value from setMinDisplayHeight given
        // before setUp is used.
        setTitleBarSize(LayoutParams.MATCH_PARENT, minDisplayHeight);

        backView = new TextView(getContext());
        backView.setId(R.id.loader_list_view_back);
        backView.setFocusable(true);
        backView.setText("返回");
        backView.setSingleLine(true);
        backView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        backView.setTextSize(pxToDp(getContext(), minDisplayHeight / 2.5f));
        backView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        titleBar.addView(backView, tvParams);

        titleView = new TextView(getContext());
        titleView.setText("我是标题");
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        titleView.setTextSize(pxToDp(getContext(), minDisplayHeight / 2.5f));
        titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleBar.addView(titleView, params);
        addView(titleBar);
    }

    public PullHeader(Context context) {
        super(context);
        initLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PullHeader(Context context, AttributeSet attrs, int defStyleAttr,
                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    /**
     * Order matters: dimensions first for the title bar, then children added cover, title bar,
     * custom area, which is also the drawing order from back to front.
     */
    private void initLayout() {
        RelativeLayout.LayoutParams selfParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(selfParams);
        initDimensions();
        // Keeps a background given from XML or a style, and uses the default only when none
        // exists.
        if (getBackground() == null) {
            setBackgroundColor(defaultBackgroundColor);
        }
        initBackground();
        initTitleBar();
        initCustomArea();
    }

    /**
     * API 16 renamed the removal method; the old name is used below that level.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void removeLayoutListener() {
        if (Build.VERSION.SDK_INT >= 16) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    /**
     * 设置默认的封面
     */
    private void setDefaultForeground() {
        ColorDrawable colorDrawable = new ColorDrawable(0xFF2BC247);
        foregroundView.setImageDrawable(colorDrawable);
    }

    /**
     * listview滚动的距离（y）
     */
    private int getListViewScrollY() {
        // Treats every row above as having the height of the first visible child, and adds the
        // spacer height once that spacer has scrolled off.
        View c = listView.getChildAt(0);// 获取可视区域
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();
        int headerSpaceHeight = 0;
        if (firstVisiblePosition >= 1) {
            try {
                headerSpaceHeight = headerView.getHeight();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Example: first visible position 2, child height 100, top -30 and spacer 600 give 30 +
        // 200 + 600 = 830.
        return -top + firstVisiblePosition * c.getHeight() + headerSpaceHeight;// 滑动距离y
    }

    /**
     * Sets this view's measured size and the cover container's size together, so the cover
     * stretches with a pull.
     */
    private void setHeaderHeight(int height) {
        setMeasuredDimension(getWidth(), height);
        setHeaderContainerSize(getWidth(), height);
    }

    /**
     * Rounds to nearest: 50dp at density 3.0 gives 150.5, truncated to 150px.
     */
    public int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public void setBackColors(int mBackColor, int mBackColorEnd) {
        this.backColor = mBackColor;
        this.backColorEnd = mBackColorEnd;
    }

    /**
     * Inverse of dpToPx with the same rounding: 60px at density 3.0 gives 20.
     */
    public int pxToDp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public void setTitleColors(int mTitleColor, int mTitleColorEnd) {
        this.titleColor = mTitleColor;
        this.titleColorEnd = mTitleColorEnd;
    }

    public TextView getmBackTextView() {
        return backView;
    }

    @Override
    public void onGlobalLayout() {
        // Returns before removeLayoutListener, so in this case the method keeps running on every
        // layout pass.
        if (getOnSetupListener() != null && getOnSetupListener().isLayoutHandled()) { // 自己调整自己
            return;
        }
        if (null == backClickListener) {
            backView.setVisibility(GONE);
        } else {
            backView.setVisibility(VISIBLE);
            backView.setOnClickListener(backClickListener);
            int padding = dpToPx(getContext(), 5);
            backView.setPadding(padding, 0, padding, 0);// 设置padding,就可以点击文字扩大区域
            // Right padding equal to the back label's width balances the left-side label so the
            // title text stays centred.
            titleView.setPadding(padding, 0, backView.getWidth() + padding, 0);// 防止title位置偏移
        }
        int customerViewHeight = customContainer.getHeight();// 自定义view高度 （wrap_content）
        int titleBarHeight = titleBar.getHeight();
        if (!showTitle) {
            minDisplayHeight = 0;
            titleBar.setVisibility(GONE);
            titleBarHeight = 0;
        }
        // Example at density 3: custom area 300 and title bar 150 give 450, equal to the 150dp
        // floor, so headerHeight is 450 and minTranslation -300.
        headerHeight = customerViewHeight + titleBarHeight;// 头部显示的高度
        headerHeight = Math.max(headerHeight, minHeaderHeight);
        minTranslation = -headerHeight + minDisplayHeight; // 负数 向上移动
        setHeaderHeight(headerHeight);
        if (null != listView) {// 第一次滑动时候加载
            // Spacer of the same height so the list's first row starts just under the expanded
            // header.
            addHeaderSpace(headerHeight);// header高度由minHeight变为headerHeight（弹回时候）
        }
        if (getOnSetupListener() != null) {
            getOnSetupListener().onLayoutDone();
        }
        // One-shot: the sizes above are computed from the first completed layout only.
        removeLayoutListener();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // In the layout editor the height is set to 240dp so the preview shows the header area.
        if (isInEditMode()) {
            setMeasuredDimension(widthMeasureSpec, dpToPx(getContext(), 240));
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackBackground(Drawable background) {
        backView.setBackground(background);
    }

    public void setBackBackgroundColor(int color) {
        backView.setBackgroundColor(color);
    }

    public void setBackBackgroundDrawable(Drawable d) {
        backView.setBackgroundDrawable(d);
    }

    public void setBackBackgroundResource(int resid) {
        backView.setBackgroundResource(resid);
    }

    public void setBackIconDrawable(Drawable icon) {
        backView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public void setBackIconResource(int resid) {
        // Loads the drawable through the context's resources, then places it left of the text like
        // setBackIconDrawable.
        Drawable d = getContext().getResources().getDrawable(resid);
        backView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }

    public void setBackText(CharSequence text) {
        backView.setText(text);
    }

    public void setBackTextSize(float size) {
        backView.setTextSize(size);
    }

    /**
     * inflate with attachToRoot true returns the root, so this field holds customContainer, not
     * the inflated view.
     */
    public void setCustomerView(int resId) {
        customerView = LayoutInflater.from(getContext()).inflate(resId,
                customContainer, true);
    }

    /**
     * Adds to the custom container with the view's own params when it has them.
     */
    public void setCustomerView(View customerView) {
        this.customerView = customerView;
        ViewGroup.LayoutParams params = customerView.getLayoutParams();
        if (params == null) {
            customContainer.addView(this.customerView);
        } else {
            customContainer.addView(this.customerView, params);
        }
    }

    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    public void setDividerDrawable(Drawable drawable) {
        divider.setBackgroundDrawable(drawable);
    }

    /**
     * divider already has RelativeLayout params from initBackground, so only the height changes
     * and the bottom-align rule stays.
     */
    public void setDividerHeight(int height) {
        ViewGroup.LayoutParams params = divider.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        divider.setLayoutParams(params);
    }

    public void setDividerResource(int resid) {
        divider.setBackgroundResource(resid);
    }

    /**
     * Overrides the View method to replace the cover image rather than draw a foreground drawable.
     */
    @Override
    public void setForeground(Drawable foreground) {
        foregroundView.setImageDrawable(foreground);
    }

    public void setForegroundBitmap(Bitmap bitmap) {
        foregroundView.setImageBitmap(bitmap);
    }

    public void setForegroundResource(int resid) {
        foregroundView.setImageResource(resid);
    }

    /**
     * Must be called before setUp to size the title bar, and before the first layout to affect
     * minTranslation.
     */
    public void setMinDisplayHeight(int minDisplayHeight) {
        this.minDisplayHeight = minDisplayHeight;
    }

    /**
     * Read in onGlobalLayout; a null listener hides the back label.
     */
    public void setOnBackOnClickListener(View.OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public void setTitleTextSize(float size) {
        titleView.setTextSize(size);
    }

    /**
     * Sets the list and registers the layout listener; call after the setters whose values
     * onGlobalLayout reads, such as the back listener, custom view and title visibility.
     */
    public void setUp(ListView listView) {
        this.listView = listView;
        setTitleBarSize(LayoutParams.MATCH_PARENT, minDisplayHeight);
        // Shows a solid-color cover when no image was set before setUp.
        if (foregroundView.getDrawable() == null) {
            setDefaultForeground();
        }
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                int scrollY = getListViewScrollY();// 滑动距离y
                // With no rows the estimate is forced to 0, the header's resting state.
                if (listView.getChildCount() == 0) {
                    scrollY = 0;
                }
                // Prints the scroll distance and lower bound to standard output on every callback.
                System.out.println(scrollY + "scrollY,mMinHeaderTranslation="
                        + minTranslation);
                if (getType() == 0) {
                    // Negative distance means a pull past the top: the header stays in place and
                    // grows, e.g. scrollY -40 on a 450 header gives 490.
                    if (scrollY < 0) {//当listview 滑动
                        ViewHelper.setTranslationY(PullHeader.this, 0);
                        if (headerHeight != 0) {
                            setHeaderHeight(headerHeight - scrollY);
                        }
                    } else {
                        // Restores the resting height after a pull, only when the current height
                        // differs.
                        if (headerHeight != 0 && PullHeader.this.getHeight() != headerHeight) {
                            setHeaderHeight(headerHeight);
                        }
                        // Moves the whole header up with the list but never past minTranslation,
                        // so minDisplayHeight stays on screen.
                        ViewHelper.setTranslationY(PullHeader.this, Math.max(-scrollY,
                                minTranslation));
                        // Cover fades over the last minDisplayHeight before full collapse: header
                        // 600, min 150, scrollY 375 leaves 225, so alpha (225 - 150) / 150 = 0.5.
                        if (headerHeight - scrollY <= minDisplayHeight * 2) {
                            ViewHelper
                                    .setAlpha(
                                            foregroundView,
                                            (headerHeight - scrollY - minDisplayHeight)
                                                    / (float) (1 * minDisplayHeight));
                        } else {
                            ViewHelper.setAlpha(foregroundView, 1);
                        }
                    }
                    // Passes the clamped upward distance, so movePull tops out at headerHeight -
                    // minDisplayHeight and is negative during a pull.
                    updateCustomArea(-Math.max(-scrollY,
                            minTranslation));
                } else if (getType() == 4) {
                    //下滑
                    ViewHelper.setTranslationY(PullHeader.this, Math.max(-scrollY,
                            minTranslation));
                }
            }
        });
    }

    /**
     * Sets the floor that onGlobalLayout applies to headerHeight, so it must be called before that
     * pass.
     */
    public void setmMinViewHeight(int currentheight) {
        this.minHeaderHeight = currentheight;
    }

}
