package com.lcw.daodaopic;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The web view for tests: a WebView leaves its measuring and its frame to its web engine, which
 * Robolectric has not, so it stays 0x0 whatever its parent lays out. This one takes the size its
 * parent gives it, as on a phone (it still draws no page).
 */
@Implements(WebView.class)
public class WebViewFrameShadow extends ShadowWebView {

    /**
     * The WebView this shadow stands for. The reflector calls below act on it.
     */
    @RealObject
    private WebView view;

    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact or at-most spec the view takes the spec's size: match_parent in a
        // 1080-wide parent measures 1080. With an unspecified spec it takes 0.
        reflector(ViewReflector.class, view).setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec),
                View.getDefaultSize(0, heightMeasureSpec));
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // @Direct runs View's own setFrame, not this override again, so the frame is stored
        // without recursing.
        return reflector(ViewReflector.class, view).setFrame(left, top, right, bottom);
    }

    /**
     * Reaches View's setFrame and setMeasuredDimension, which the shadow cannot call as plain
     * methods.
     */
    @ForType(View.class)
    interface ViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);

        void setMeasuredDimension(int measuredWidth, int measuredHeight);
    }
}
