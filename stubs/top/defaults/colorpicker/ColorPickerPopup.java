// Stand-in for top.defaults.colorpicker: a small replacement written from this app's calls, not the maker's code.
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A popup for picking a color: a hue/saturation wheel, an optional brightness slider and an
 * optional alpha slider, a preview of the color, and cancel and OK buttons. OK hands the color to
 * the {@link ColorPickerObserver} given to {@link #show}. Made with {@link Builder}.
 */
public class ColorPickerPopup {

    /** Receives the color chosen in the popup when the user presses OK. */
    public interface ColorPickerObserver {
        void onColorPicked(int color);
    }

    /** Collects the popup's options; {@link #build()} makes the popup. */
    public static class Builder {
        private final Context context;
        private int initialColor = Color.MAGENTA;
        private boolean enableBrightness = true;
        private boolean enableAlpha = false;
        private String okTitle;
        private String cancelTitle;
        private boolean showIndicator = true;
        private boolean showValue = true;

        public Builder(Context context) {
            this.context = context;
            okTitle = context.getString(android.R.string.ok);
            cancelTitle = context.getString(android.R.string.cancel);
        }

        public Builder initialColor(int color) {
            initialColor = color;
            return this;
        }

        public Builder enableBrightness(boolean enable) {
            enableBrightness = enable;
            return this;
        }

        public Builder enableAlpha(boolean enable) {
            enableAlpha = enable;
            return this;
        }

        public Builder okTitle(String title) {
            okTitle = title;
            return this;
        }

        public Builder cancelTitle(String title) {
            cancelTitle = title;
            return this;
        }

        /** Whether the color preview swatch is shown. */
        public Builder showIndicator(boolean show) {
            showIndicator = show;
            return this;
        }

        /** Whether the color's hex value is shown. */
        public Builder showValue(boolean show) {
            showValue = show;
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }

    private final Builder options;
    private PopupWindow popupWindow;

    private ColorPickerPopup(Builder builder) {
        this.options = builder;
    }

    /** Shows the popup centered over the window of {@code parent}. */
    public void show(View parent, ColorPickerObserver observer) {
        Context context = options.context;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        float[] hsv = new float[3];
        Color.colorToHSV(options.initialColor, hsv);
        int[] alpha = {options.enableAlpha ? Color.alpha(options.initialColor) : 255};
        if (!options.enableBrightness) {
            hsv[2] = 1f;
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable panel = new GradientDrawable();
        panel.setColor(Color.WHITE);
        panel.setCornerRadius(8 * density);
        root.setBackground(panel);

        ColorWheelView wheel = new ColorWheelView(context);
        int wheelSize = (int) (240 * density);
        LinearLayout.LayoutParams wheelParams = new LinearLayout.LayoutParams(wheelSize, wheelSize);
        wheelParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(wheel, wheelParams);

        SeekBar brightnessBar = new SeekBar(context);
        brightnessBar.setMax(100);
        brightnessBar.setProgress(Math.round(hsv[2] * 100));
        if (options.enableBrightness) {
            root.addView(brightnessBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        SeekBar alphaBar = new SeekBar(context);
        alphaBar.setMax(255);
        alphaBar.setProgress(alpha[0]);
        if (options.enableAlpha) {
            root.addView(alphaBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        View swatch = new View(context);
        int swatchSize = (int) (28 * density);
        LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(swatchSize, swatchSize);
        swatchParams.rightMargin = pad / 2;
        if (options.showIndicator) {
            bottom.addView(swatch, swatchParams);
        }
        TextView valueText = new TextView(context);
        valueText.setTextColor(0xFF333333);
        if (options.showValue) {
            bottom.addView(valueText);
        }
        bottom.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        TextView cancelButton = makeButton(context, options.cancelTitle, pad);
        TextView okButton = makeButton(context, options.okTitle, pad);
        bottom.addView(cancelButton);
        bottom.addView(okButton);
        root.addView(bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Runnable refresh = () -> {
            int color = currentColor(hsv, alpha[0]);
            wheel.setSelection(hsv[0], hsv[1], hsv[2]);
            GradientDrawable preview = new GradientDrawable();
            preview.setShape(GradientDrawable.OVAL);
            preview.setColor(color);
            preview.setStroke((int) density, 0xFFCCCCCC);
            swatch.setBackground(preview);
            valueText.setText(options.enableAlpha ? String.format("#%08X", color)
                    : String.format("#%06X", color & 0xFFFFFF));
        };
        wheel.setListener((hue, saturation) -> {
            hsv[0] = hue;
            hsv[1] = saturation;
            refresh.run();
        });
        brightnessBar.setOnSeekBarChangeListener(new SimpleSeekListener(value -> {
            hsv[2] = value / 100f;
            refresh.run();
        }));
        alphaBar.setOnSeekBarChangeListener(new SimpleSeekListener(value -> {
            alpha[0] = value;
            refresh.run();
        }));
        refresh.run();

        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        cancelButton.setOnClickListener(v -> dismiss());
        okButton.setOnClickListener(v -> {
            dismiss();
            if (observer != null) {
                observer.onColorPicked(currentColor(hsv, alpha[0]));
            }
        });
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private static int currentColor(float[] hsv, int alpha) {
        return Color.HSVToColor(alpha, hsv);
    }

    private static TextView makeButton(Context context, String title, int pad) {
        TextView button = new TextView(context);
        button.setText(title);
        button.setTextColor(0xFF3F51B5);
        button.setPadding(pad, pad / 2, pad / 2, pad / 2);
        button.setClickable(true);
        return button;
    }

    /** A seek bar listener that passes only user changes on. */
    private static class SimpleSeekListener implements SeekBar.OnSeekBarChangeListener {
        interface OnValue {
            void onValue(int value);
        }

        private final OnValue onValue;

        SimpleSeekListener(OnValue onValue) {
            this.onValue = onValue;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                onValue.onValue(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * The hue/saturation wheel: hue goes round the circle, saturation grows from the center to
     * the edge. Touching it moves the selection and reports the new hue and saturation.
     */
    private static class ColorWheelView extends View {
        interface OnSelect {
            void onSelect(float hue, float saturation);
        }

        private static final int[] HUES = {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
                0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};

        private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint darkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float hue;
        private float saturation;
        private OnSelect listener;

        ColorWheelView(Context context) {
            super(context);
            markPaint.setStyle(Paint.Style.STROKE);
            markPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            markPaint.setColor(Color.WHITE);
        }

        void setListener(OnSelect listener) {
            this.listener = listener;
        }

        void setSelection(float hue, float saturation, float value) {
            this.hue = hue;
            this.saturation = saturation;
            darkPaint.setColor(Color.argb(Math.round((1 - value) * 255), 0, 0, 0));
            invalidate();
        }

        private float radius() {
            return Math.min(getWidth(), getHeight()) / 2f - markPaint.getStrokeWidth() * 4;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            float cx = w / 2f;
            float cy = h / 2f;
            float r = Math.max(1, radius());
            // The sweep runs clockwise on screen, so hue (counter-clockwise) is mirrored here.
            Shader sweep = new SweepGradient(cx, cy, HUES, null);
            Shader radial = new RadialGradient(cx, cy, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
            wheelPaint.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float r = radius();
            canvas.drawCircle(cx, cy, r, wheelPaint);
            canvas.drawCircle(cx, cy, r, darkPaint);
            double angle = Math.toRadians(hue);
            float x = cx + (float) (Math.cos(angle) * saturation * r);
            float y = cy - (float) (Math.sin(angle) * saturation * r);
            canvas.drawCircle(x, y, markPaint.getStrokeWidth() * 4, markPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                float dx = event.getX() - getWidth() / 2f;
                float dy = getHeight() / 2f - event.getY();
                float r = Math.max(1, radius());
                float h = (float) Math.toDegrees(Math.atan2(dy, dx));
                if (h < 0) {
                    h += 360;
                }
                float s = Math.min(1f, (float) Math.hypot(dx, dy) / r);
                if (listener != null) {
                    listener.onSelect(h, s);
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
