/*
 * Keeps the chosen colour and pattern in two fields shared by show, refresh and writeTile, so they
 * persist across show calls on the same instance. Typing updates the colour, tapping a preview
 * updates the pattern, and each change redraws all five previews through refresh. Confirm parses
 * the text again and writes a tile, and only on success dismisses and passes the path on.
 */
package com.lcw.daodaopic.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import util.CacheDirUtil;
import util.ToastUtil;

/**
 * Makes a texture from a typed hex colour: the user types the colour (e.g. #FF5722) and picks one
 * of the patterns (plain, stripes, dots, grid, checks), previewed in that colour on white. Confirm
 * writes one repeatable tile of the texture as a PNG in the image cache folder and hands its path
 * to the callback (the border screen tiles it, the mosaic screen paints with it). A colour that is
 * not hex keeps the dialog open with a warning.
 */
public class HexColorDialog {

    /** Receives the texture tile written. */
    public interface HexColorCallback {
        void onSelected(String path);
    }

    /**
     * Side of one tile in pixels; previews draw it 2 by 2, so they are 96 px square before
     * scaling.
     */
    private static final int TILE = 48;
    /**
     * Number of previews; tile draws indices 1 to 4 as patterns and 0 through its default branch.
     */
    private static final int PATTERNS = 5;

    private final Activity activity;
    private final HexColorCallback callback;
    private int color = Color.BLACK;
    private int pattern = 0;

    public HexColorDialog(Activity activity, HexColorCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show() {
        int padding = dp(20);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, 0);

        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint(R.string.example_hex);
        // Nine characters fit the longest accepted form, "#AARRGGBB".
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        // Masking drops the alpha, so the start value Color.BLACK (0xFF000000) shows as "#000000".
        input.setText(String.format("#%06X", 0xFFFFFF & color));
        layout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, padding / 2, 0, 0);
        final ImageView[] previews = new ImageView[PATTERNS];
        for (int i = 0; i < PATTERNS; i++) {
            final int index = i;
            ImageView preview = new ImageView(activity);
            preview.setScaleType(ImageView.ScaleType.FIT_XY);
            int inset = dp(3);
            preview.setPadding(inset, inset, inset, inset);
            // All previews are redrawn, not just this one, so the border moves off the previously
            // chosen pattern.
            preview.setOnClickListener(v -> {
                pattern = index;
                refresh(previews);
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(52), 1);
            params.setMargins(dp(3), 0, dp(3), 0);
            row.addView(preview, params);
            previews[i] = preview;
        }
        layout.addView(row);
        refresh(previews);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Integer parsed = parseColor(s.toString());
                // Text that does not parse yet, e.g. "#FF57" while typing, leaves the last valid
                // colour and the previews as they were.
                if (parsed != null) {
                    color = parsed;
                    refresh(previews);
                }
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.hex_color)
                .setView(layout)
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
        // getButton only returns the button once the dialog is shown, and replacing its click
        // listener stops AlertDialog from closing on every click, so rejected input keeps the
        // dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The text is parsed again because color holds the last valid value, which may differ
            // from what is typed now.
            Integer parsed = parseColor(input.getText().toString());
            if (parsed == null) {
                ToastUtil.showWarning(MApplication.getInstance(), activity.getString(R.string.tips_invalid_hex_color));
                return;
            }
            color = parsed;
            String path = writeTile();
            if (path == null) {
                ToastUtil.showError(MApplication.getInstance(), activity.getString(R.string.failed_operate));
                return;
            }
            // The dialog closes before the callback runs, and only after a tile was written.
            dialog.dismiss();
            callback.onSelected(path);
        });
    }

    /** Redraws the previews in the current colour and marks the chosen pattern. */
    private void refresh(ImageView[] previews) {
        for (int i = 0; i < previews.length; i++) {
            Bitmap preview = Bitmap.createBitmap(TILE * 2, TILE * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(preview);
            // Each preview is a new bitmap with the tile drawn at (0,0), (48,0), (0,48) and
            // (48,48), showing how the pattern repeats across edges.
            Bitmap tile = tile(i, color);
            for (int x = 0; x < 2; x++) {
                for (int y = 0; y < 2; y++) {
                    canvas.drawBitmap(tile, x * TILE, y * TILE, null);
                }
            }
            tile.recycle();
            previews[i].setImageBitmap(preview);
            GradientDrawable frame = new GradientDrawable();
            frame.setColor(Color.TRANSPARENT);
            frame.setStroke(dp(2), i == pattern ? Color.parseColor("#108EE9") : Color.LTGRAY);
            previews[i].setBackground(frame);
        }
    }

    /** @return the path of the chosen texture's tile, written to the image cache, or null */
    private String writeTile() {
        // The timestamp name gives each confirm its own file; two confirms within the same
        // millisecond would write to the same name.
        File file = new File(CacheDirUtil.getImageCacheDir(), "texture_" + System.currentTimeMillis() + ".png");
        Bitmap tile = tile(pattern, color);
        try (OutputStream out = new FileOutputStream(file)) {
            return tile.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The tile is freed whether the write succeeded or not; the file, not the bitmap, is
            // what is handed on.
            tile.recycle();
        }
    }

    /** @return one repeatable TILE x TILE tile of the pattern in the colour, on white */
    private static Bitmap tile(int pattern, int color) {
        Bitmap bitmap = Bitmap.createBitmap(TILE, TILE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        int half = TILE / 2;
        switch (pattern) {
            case 1:
                // Diagonal stripes that meet across tile edges.
                canvas.drawColor(Color.WHITE);
                paint.setStrokeWidth(TILE / 6f);
                // With half at 24 the offsets are -48, -24, 0, 24 and 48; each 8 px line runs from
                // (offset, 48) to (offset+48, 0), so stripes repeat every 24 px, which divides the
                // 48 px tile.
                for (int offset = -TILE; offset <= TILE; offset += half) {
                    canvas.drawLine(offset, TILE, offset + TILE, 0, paint);
                }
                break;
            case 2:
                canvas.drawColor(Color.WHITE);
                // Dots of radius 6 at (12,12) and (36,36), one in the top-left and one in the
                // bottom-right quarter.
                canvas.drawCircle(half / 2f, half / 2f, TILE / 8f, paint);
                canvas.drawCircle(half + half / 2f, half + half / 2f, TILE / 8f, paint);
                break;
            case 3:
                canvas.drawColor(Color.WHITE);
                paint.setStrokeWidth(2);
                canvas.drawLine(0, 1, TILE, 1, paint);
                canvas.drawLine(1, 0, 1, TILE, paint);
                canvas.drawLine(0, half + 1, TILE, half + 1, paint);
                canvas.drawLine(half + 1, 0, half + 1, TILE, paint);
                break;
            case 4:
                canvas.drawColor(Color.WHITE);
                // Fills the top-left and bottom-right 24 px quarters, giving a checkerboard when
                // tiles are placed side by side.
                canvas.drawRect(0, 0, half, half, paint);
                canvas.drawRect(half, half, TILE, TILE, paint);
                break;
            default:
                // Pattern 0 and any other value give a plain fill of the colour.
                canvas.drawColor(color);
                break;
        }
        return bitmap;
    }

    /** @return the colour of "#RRGGBB", "#AARRGGBB" or the same without "#", or null */
    private static Integer parseColor(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Trimming comes after the emptiness check, so blank text like "  " becomes "#" and fails
        // the length test below.
        String hex = text.trim();
        if (!hex.startsWith("#")) {
            hex = "#" + hex;
        }
        // Only the 6- and 8-digit forms pass; e.g. "FFF" becomes "#FFF" of length 4 and is
        // rejected, so the short form and colour names never reach parseColor.
        if (hex.length() != 7 && hex.length() != 9) {
            return null;
        }
        try {
            // Color.parseColor throws IllegalArgumentException for non-hex digits, e.g. "#GGGGGG",
            // which becomes null here.
            return Color.parseColor(hex);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics()));
    }
}
