package com.velbevik.view.component.selector;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Pages through a list with a previous and a next button, showing the current item in a
 * TextView. The buttons are greyed at the ends of the list.
 */
public abstract class ItemSelector<T> {

    protected final TextView textView;
    private final List<T> items;
    private final View previousButton;
    private final View nextButton;
    private int index;

    public ItemSelector(List<T> items, View previousButton, View nextButton, int index, TextView textView) {
        this.items = items;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
        this.index = index;
        this.textView = textView;
        previousButton.setOnClickListener(v -> select(this.index - 1));
        nextButton.setOnClickListener(v -> select(this.index + 1));
        show();
    }

    /** Index of the item shown; -1 while none is. */
    public int getCurrentIndex() {
        return index;
    }

    public void displayItem(T item) {
        if (textView != null && item != null) {
            textView.setText(item.toString());
        }
    }

    public abstract int getEnabledColor(Context context);

    public abstract int getDisabledColor(Context context);

    private void select(int newIndex) {
        if (newIndex < 0 || newIndex >= items.size() || newIndex == index) {
            return;
        }
        index = newIndex;
        show();
    }

    private void show() {
        if (index >= 0 && index < items.size()) {
            displayItem(items.get(index));
        }
        final Context context = textView.getContext();
        tint(previousButton, index > 0 ? getEnabledColor(context) : getDisabledColor(context));
        tint(nextButton, index < items.size() - 1 ? getEnabledColor(context) : getDisabledColor(context));
    }

    private static void tint(View button, int color) {
        if (button instanceof TextView) {
            ((TextView) button).setTextColor(color);
        }
    }
}
