package dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import listener.OnDialogButtonListener;
import listener.OnInputConfirmListener;

/**
 * A dialog with an edit text under its message. The button listeners get the typed text; ok and
 * cancel return true to keep the dialog open, false to close it. {@link #build} makes one to fill
 * in and show later; the show methods show it at once.
 */
public class InputDialog extends BaseDialog<InputDialog> {

    private EditText editText;
    private final OnInputConfirmListener[] inputListeners = new OnInputConfirmListener[3];

    protected InputDialog(Context context) {
        super(context);
    }

    public static InputDialog build(Context context) {
        return new InputDialog(context);
    }

    public static InputDialog show(Context context, CharSequence title, CharSequence message) {
        InputDialog dialog = build(context).setTitle(title).setMessage(message);
        dialog.show();
        return dialog;
    }

    public static InputDialog show(Context context, CharSequence title, CharSequence message,
                                   CharSequence okText, CharSequence cancelText) {
        InputDialog dialog = build(context).setTitle(title).setMessage(message)
                .setOkButton(okText).setCancelButton(cancelText);
        dialog.show();
        return dialog;
    }

    public EditText getEditText() {
        if (editText == null) {
            editText = new EditText(context);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        return editText;
    }

    /** The text typed so far, never null. */
    public String getInputText() {
        return getEditText().getText().toString();
    }

    public InputDialog setInputText(CharSequence text) {
        getEditText().setText(text);
        return this;
    }

    public InputDialog setHintText(CharSequence hint) {
        getEditText().setHint(hint);
        return this;
    }

    public InputDialog setInputOptions(InputOptions options) {
        EditText edit = getEditText();
        if (options.isMultiLine()) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            edit.setInputType(InputType.TYPE_CLASS_TEXT);
            edit.setSingleLine(true);
        }
        if (options.getMaxLength() > 0) {
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(options.getMaxLength())});
        } else {
            edit.setFilters(new InputFilter[0]);
        }
        return this;
    }

    public InputDialog setOkButton(CharSequence text, OnInputConfirmListener listener) {
        setOnOkButtonClickListener(listener);
        return setOkButton(text);
    }

    public InputDialog setCancelButton(CharSequence text, OnInputConfirmListener listener) {
        setInputListener(BUTTON_CANCEL, listener);
        return setCancelButton(text);
    }

    public InputDialog setOnOkButtonClickListener(OnInputConfirmListener listener) {
        return setInputListener(BUTTON_OK, listener);
    }

    /** Listener of the button set with {@link #setOtherButton}. */
    public InputDialog setOnOtherButtonClickListener(OnInputConfirmListener listener) {
        return setInputListener(BUTTON_OTHER, listener);
    }

    @Override
    protected InputDialog setButtonListener(int which, OnDialogButtonListener listener) {
        inputListeners[which] = null;
        return super.setButtonListener(which, listener);
    }

    private InputDialog setInputListener(int which, OnInputConfirmListener listener) {
        inputListeners[which] = listener;
        return super.setButtonListener(which, null);
    }

    @Override
    protected boolean onButtonClick(int which, View v) {
        OnInputConfirmListener listener = inputListeners[which];
        if (listener != null) {
            return listener.onInputConfirm(this, v, getInputText());
        }
        return super.onButtonClick(which, v);
    }

    @Override
    protected boolean hasButton(int which) {
        return super.hasButton(which) || (which != BUTTON_OTHER && inputListeners[which] != null);
    }

    @Override
    protected View onCreateBody(TextView messageView) {
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.addView(messageView, new LinearLayout.LayoutParams(-1, -2));
        EditText edit = getEditText();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(8);
        body.addView(edit, params);
        return body;
    }
}
