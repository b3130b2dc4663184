package com.velbevik.view.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.globaltravel.app.R;

import java.util.ArrayList;

/**
 * Floating action button with a menu: a tap on the button (R.id.fabParentID) shows the item
 * rows over the shadow, a tap on an item closes the menu and goes to clickListener, a tap on the
 * shadow closes it. Items are the rows added with addItem, plus the views of the given root whose
 * id names start with "fab" and end with "LL" or "TitleTV". With singleItem, the button clicks
 * the first item directly.
 */
public class FabMenuController {

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public final ArrayList<View> items = new ArrayList<>();
    public OnItemClickListener clickListener;
    public boolean singleItem;

    private View shadow;
    private View fab;
    private boolean open;
    private int mode;

    public FabMenuController(View shadow, View root, Context context) {
        this.shadow = shadow;
        this.fab = root == null ? null : root.findViewById(R.id.fabParentID);
        if (fab != null) fab.setOnClickListener(v -> onFabClick());
        if (shadow != null) shadow.setOnClickListener(v -> close());
        if (root != null && root != fab) collectItems(root, context);
        close();
    }

    private void collectItems(View v, Context context) {
        if (v.getId() != View.NO_ID && v != fab) {
            try {
                String name = context.getResources().getResourceEntryName(v.getId());
                if (name.startsWith("fab") && (name.endsWith("LL") || name.endsWith("TitleTV"))) addItem(v);
            } catch (Exception ignored) {
                // ids without a resource name (generated) are no menu items
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectItems(g.getChildAt(i), context);
        }
    }

    /** Adds the given views (an item's title and row) as menu items. */
    public void addItem(View... views) {
        for (View v : views) {
            if (v == null) continue;
            items.add(v);
            v.setOnClickListener(this::onItemClick);
            v.setVisibility(open ? View.VISIBLE : View.GONE);
        }
    }

    private void onFabClick() {
        if (singleItem && !items.isEmpty()) {
            onItemClick(items.get(0));
        } else if (open) {
            close();
        } else {
            show(true);
        }
    }

    private void onItemClick(View v) {
        close();
        if (clickListener != null) clickListener.onItemClick(v);
    }

    private void show(boolean visible) {
        open = visible;
        for (View v : items) v.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (shadow != null) shadow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void close() {
        show(false);
    }

    /** 0: the button is offered; 1 (edit mode): the menu is closed and the button hidden. */
    public void setMode(int mode) {
        this.mode = mode;
        close();
        if (fab != null) fab.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
    }

    public void setVisibility(int visibility) {
        close();
        if (fab != null) fab.setVisibility(mode == 0 ? visibility : View.GONE);
    }

    public void release() {
        for (View v : items) v.setOnClickListener(null);
        items.clear();
        if (fab != null) fab.setOnClickListener(null);
        if (shadow != null) shadow.setOnClickListener(null);
        fab = null;
        shadow = null;
        clickListener = null;
    }
}
