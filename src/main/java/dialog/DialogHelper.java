package dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listener.ChoiceListener;

/**
 * A list of choices at the bottom of the screen, with an optional title. Tapping an item closes
 * the dialog and hands the item's text and position to the {@link ChoiceListener}.
 */
public class DialogHelper extends BaseDialog<DialogHelper> {

    private final List<CharSequence> items = new ArrayList<>();
    private ChoiceListener choiceListener;

    protected DialogHelper(Context context) {
        super(context);
        setAlign(Align.BOTTOM);
    }

    public static DialogHelper build(Context context) {
        return new DialogHelper(context);
    }

    public static DialogHelper showListDialog(Context context, List<? extends CharSequence> items,
                                              ChoiceListener listener) {
        return showListDialog(context, null, items, listener);
    }

    public static DialogHelper showListDialog(Context context, CharSequence[] items, ChoiceListener listener) {
        return showListDialog(context, null, Arrays.asList(items), listener);
    }

    public static DialogHelper showListDialog(Context context, CharSequence title, CharSequence[] items,
                                              ChoiceListener listener) {
        return showListDialog(context, title, Arrays.asList(items), listener);
    }

    public static DialogHelper showListDialog(Context context, CharSequence title,
                                              List<? extends CharSequence> items, ChoiceListener listener) {
        DialogHelper dialog = build(context).setTitle(title).setMenuList(items).setOnChoiceListener(listener);
        dialog.show();
        return dialog;
    }

    public DialogHelper setMenuList(List<? extends CharSequence> menuItems) {
        items.clear();
        items.addAll(menuItems);
        return this;
    }

    public DialogHelper setOnChoiceListener(ChoiceListener listener) {
        this.choiceListener = listener;
        return this;
    }

    @Override
    protected View onCreateBody(TextView messageView) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.addView(messageView, new LinearLayout.LayoutParams(-1, -2));
        TypedValue ripple = new TypedValue();
        boolean hasRipple = context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final CharSequence text = items.get(i);
            TextView item = new TextView(context);
            item.setText(text);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setTextColor(0xFF222222);
            item.setPadding(0, dp(14), 0, dp(14));
            if (hasRipple) {
                item.setBackgroundResource(ripple.resourceId);
            }
            item.setOnClickListener(v -> {
                dismiss();
                if (choiceListener != null) {
                    choiceListener.onChoice(text == null ? null : text.toString(), position);
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(-1, -2));
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        return scroll;
    }
}
