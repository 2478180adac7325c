/*
 * Edit text that shows a clear icon in its right compound-drawable slot while it has focus and
 * holds text, and empties itself when that icon is tapped. Focus and text callbacks both recompute
 * whether the icon shows. The touch handler treats a tap as a delete only when the delete icon is
 * the drawable currently shown. A focus listener hears each focus change, and a delete listener is
 * told after the text is cleared.
 */
package com.sina.jr.newshare.lib.ui.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sina.jr.newshare.lib.R;

public class JREditText extends AppCompatEditText {

    private OnDeleteListener deleteListener;
    private OnFocusChangeListener focusChangeListener;
    /**
     * Swapped with transparentIcon in the right slot, so the slot stays filled when the delete
     * icon is hidden.
     */
    private Drawable deleteIcon;
    private Drawable transparentIcon;
    /**
     * Gates icon updates and delete-tap handling; it stays false until initIcons runs.
     */
    private boolean clearEnabled;

    public JREditText(Context context) {
        super(context);
        initIcons();
    }

    public JREditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIcons();
    }

    public JREditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initIcons();
    }

    /**
     * Each constructor calls this after super, so text callbacks fired during the super
     * constructor see clearEnabled false and skip the icon update while the drawables are still
     * null.
     */
    private void initIcons() {
        clearEnabled = true;
        deleteIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_input_delete);
        transparentIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_input_transparent);
    }

    /**
     * Keeps the left, top and bottom drawables and replaces only index 2. The intrinsic-bounds
     * setter gives the icon the bounds whose width inDeleteZone reads.
     */
    private void setDeleteIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], visible ? deleteIcon : transparentIcon, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The listener runs on every focus change, before the icon is updated.
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChanged(focused);
        }
        if (clearEnabled) {
            // Focus callbacks carry no text, so the current length() is used.
            final boolean show = hasFocus() && length() > 0;
            setDeleteIconVisible(show);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (clearEnabled) {
            // Requiring focus means text set on an unfocused field leaves the icon hidden.
            final boolean show = hasFocus() && text.length() > 0;
            setDeleteIconVisible(show);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!clearEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (inDeleteZone(event)) {
                    // Clearing re-enters onTextChanged, where the length is now 0, so the icon
                    // hides before the listener runs.
                    setText("");
                    if (deleteListener != null) {
                        deleteListener.onDelete();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Runs on every DOWN while clearing is enabled, before the zone check.
                performClick();
                // Consuming DOWN inside the shown icon's zone keeps the base class from handling
                // this press, and the matching UP is handled above.
                if (inDeleteZone(event)) {
                    return true;
                }
                break;
            default:
                break;
        }

        // Touches outside the icon fall through to normal editing.
        return super.onTouchEvent(event);
    }

    /**
     * The hit zone runs from the right padding edge inward by the icon's width, while the icon
     * shows. For example, width 300, right padding 20 and icon 40 give x from 240 to 280. Only x is
     * tested.
     */
    private boolean inDeleteZone(MotionEvent event) {
        return deleteIcon != null && getCompoundDrawables()[2] == deleteIcon && event.getX() <= (getWidth() - getPaddingRight()) && event.getX() >= (getWidth() - getPaddingRight() - deleteIcon.getBounds().width());
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }


    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * This overload takes the nested one-argument interface rather than View's. It stores the
     * listener that onFocusChanged calls.
     */
    public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    public interface OnDeleteListener {
        void onDelete();
    }

    public interface OnFocusChangeListener {
        void onFocusChanged(boolean hasFocus);
    }
}
