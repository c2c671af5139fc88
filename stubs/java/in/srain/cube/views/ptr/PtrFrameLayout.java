/*
 * Stand-in for the pull-to-refresh library (in.srain.cube.views.ptr, a fork with load-more).
 * Holds one content view, with a header above it and a footer below it. A finger dragging down
 * while the handler allows a refresh pulls the header in; dragging up while a PtrDefaultHandler2
 * allows it pulls the footer in. Released past the header's (or footer's) height, the handler's
 * onRefreshBegin (or onLoadMoreBegin) runs and the indicator stays shown until refreshComplete.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

public class PtrFrameLayout extends ViewGroup {
    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    private View content, header, footer;
    private PtrHandler handler;
    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();
    private final PtrIndicator indicator = new PtrIndicator();
    private boolean pullToRefresh, keepHeaderWhenRefresh;
    private byte status = PTR_STATUS_INIT;
    /** 1 while the header is pulled, -1 while the footer is, 0 otherwise */
    private int direction;
    private float downY;

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
    }

    public void setHeaderView(View view) {
        removeView(header);
        header = view;
        addView(view);
    }

    public void setFooterView(View view) {
        removeView(footer);
        footer = view;
        addView(view);
    }

    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    public boolean isPullToRefresh() {
        return pullToRefresh;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    public void addPtrUIHandler(PtrUIHandler uiHandler) {
        uiHandlers.add(uiHandler);
    }

    public void setPtrHandler(PtrHandler handler) {
        this.handler = handler;
    }

    /**
     * The refresh threshold here is the measured height of the header or footer, or 60 pixels when
     * it has none; the library's own default is 1.2 times the header's height.
     */
    public int getOffsetToRefresh() {
        View indicatorView = direction < 0 ? footer : header;
        return indicatorView == null || indicatorView.getMeasuredHeight() == 0 ? 60 : indicatorView.getMeasuredHeight();
    }

    /**
     * Ends a refresh or load-more: the indicator is told, then hidden again.
     */
    public void refreshComplete() {
        if (status == PTR_STATUS_LOADING) {
            status = PTR_STATUS_COMPLETE;
            for (PtrUIHandler uiHandler : uiHandlers) {
                uiHandler.onUIRefreshComplete(this, direction > 0);
            }
        }
        reset();
    }

    private void reset() {
        status = PTR_STATUS_INIT;
        direction = 0;
        moveTo(0, false);
        for (PtrUIHandler uiHandler : uiHandlers) {
            uiHandler.onUIReset(this);
        }
    }

    /**
     * Positions are set at once and laid out on the next pass, whereas the library scrolls the
     * header or footer back with an animation.
     */
    private void moveTo(int pos, boolean underTouch) {
        indicator.setCurrentPos(pos);
        for (PtrUIHandler uiHandler : uiHandlers) {
            uiHandler.onUIPositionChange(this, underTouch, status, indicator);
        }
        requestLayout();
    }

    private void begin() {
        status = PTR_STATUS_LOADING;
        for (PtrUIHandler uiHandler : uiHandlers) {
            uiHandler.onUIRefreshBegin(this);
        }
        moveTo(keepHeaderWhenRefresh ? getOffsetToRefresh() : 0, false);
        if (direction > 0) {
            handler.onRefreshBegin(this);
        } else {
            ((PtrDefaultHandler2) handler).onLoadMoreBegin(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (handler == null || content == null || status == PTR_STATUS_LOADING) {
            return super.dispatchTouchEvent(event);
        }
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (direction == 0 && Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    if (dy > 0 && handler.checkCanDoRefresh(this, content, header)) {
                        direction = 1;
                    } else if (dy < 0 && handler instanceof PtrDefaultHandler2
                            && ((PtrDefaultHandler2) handler).checkCanDoLoadMore(this, content, footer)) {
                        direction = -1;
                    }
                    if (direction != 0) {
                        status = PTR_STATUS_PREPARE;
                        for (PtrUIHandler uiHandler : uiHandlers) {
                            uiHandler.onUIRefreshPrepare(this);
                        }
                    }
                }
                if (direction != 0) {
                    // Half the finger's travel becomes the offset in this stub; the library
                    // divides the travel by its resistance factor, which defaults to 1.7.
                    moveTo(Math.max(0, (int) (dy * direction / 2)), true);
                    if (pullToRefresh && indicator.getCurrentPosY() >= getOffsetToRefresh()) {
                        begin();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (direction != 0) {
                    if (indicator.getCurrentPosY() >= getOffsetToRefresh()) {
                        begin();
                    } else {
                        reset();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), child == content
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = indicator.getCurrentPosY() * (direction < 0 ? -1 : 1);
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(0, offset, width, height + offset);
        }
        if (header != null) {
            header.layout(0, offset - header.getMeasuredHeight(), width, offset);
        }
        if (footer != null) {
            footer.layout(0, height + offset, width, height + offset + footer.getMeasuredHeight());
        }
    }
}
