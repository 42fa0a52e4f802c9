package dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A dialog whose whole content is a layout resource. The binder gets the inflated view when the
 * dialog is first shown, to fill it in and wire its buttons.
 */
public class CustomDialog extends BaseDialog<CustomDialog> {

    /** Fills in the inflated layout. */
    public interface DialogViewBinder {
        void onBind(CustomDialog dialog, View view);
    }

    private final int layoutRes;
    private final DialogViewBinder binder;

    protected CustomDialog(Context context, int layoutRes, DialogViewBinder binder) {
        super(context);
        this.layoutRes = layoutRes;
        this.binder = binder;
    }

    public static CustomDialog build(Context context, int layoutRes, DialogViewBinder binder) {
        return new CustomDialog(context, layoutRes, binder);
    }

    /** Size of the window, for example (-1, -2) for full width and the layout's own height. */
    public CustomDialog setLayoutParams(ViewGroup.LayoutParams params) {
        setWindowSize(params);
        return this;
    }

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(context).inflate(layoutRes, new FrameLayout(context), false);
        bindView(view);
        return view;
    }

    /** Hands the inflated view to the binder. */
    protected void bindView(View view) {
        if (binder != null) {
            binder.onBind(this, view);
        }
    }
}
