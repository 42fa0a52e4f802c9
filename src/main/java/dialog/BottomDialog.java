package dialog;

import android.content.Context;
import android.view.View;

/**
 * A {@link CustomDialog} that sits at the bottom of the screen, full width.
 */
public class BottomDialog extends CustomDialog {

    /** Fills in the inflated layout. */
    public interface DialogViewBinder {
        void onBind(BottomDialog dialog, View view);
    }

    private final DialogViewBinder bottomBinder;

    protected BottomDialog(Context context, int layoutRes, DialogViewBinder binder) {
        super(context, layoutRes, null);
        this.bottomBinder = binder;
        setAlign(Align.BOTTOM);
    }

    public static BottomDialog build(Context context, int layoutRes, DialogViewBinder binder) {
        return new BottomDialog(context, layoutRes, binder);
    }

    @Override
    protected void bindView(View view) {
        if (bottomBinder != null) {
            bottomBinder.onBind(this, view);
        }
    }
}
