/*
 * Tells the section header decoration where headers begin and what they say. It compares each
 * journal item's headerTitle with the item just before it in the fragment's current
 * JournalAdapter.
 */
package com.velbevik.view.fragment.journal.list;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevik.tools.StringUtils2;
import com.velbevik.view.adapter.decorator.SectionHeaderDecoration;
import com.velbevik.view.fragment.journal.list.adapter.JournalAdapter;
import com.velbevik.view.fragment.journal.model.JournalItem;

final class JournalSectionCallback implements SectionHeaderDecoration.SectionCallback {

    final JournalListFragment2 fragment;

    /*
    Init
     */
    JournalSectionCallback(final JournalListFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean isSection(final int position) {
        final RecyclerView.Adapter adapter = fragment.recyclerView.getAdapter();
        if (adapter==null) return false;

        // With an adapter attached, position 0 or below always starts a section.
        if (position<=0) return true;
        
        final JournalAdapter journalAdapter = (JournalAdapter)adapter;        
        final JournalItem journals = journalAdapter.getItem(position);
        if (journals==null) return false;

        final JournalItem journalsPrevious = journalAdapter.getItem(position-1);
        // A section starts when the previous item is missing, or when its title is non-empty and
        // differs ignoring case. Previous May with current June gives true, May with may gives
        // false, and an empty previous title gives false whatever the current one is.
        return (journalsPrevious==null) || (!StringUtils2.isEmpty(journalsPrevious.headerTitle) && !journalsPrevious.headerTitle.equalsIgnoreCase(journals.headerTitle));
    }

    @Override
    public final CharSequence getSectionHeader(final int position) {
        final RecyclerView.Adapter adapter = fragment.recyclerView.getAdapter();

        // Empty text when no adapter is attached or the position has no item; otherwise the item's
        // headerTitle unchanged.
        if (adapter==null) return "";

        final JournalAdapter journalAdapter = (JournalAdapter)adapter;
        final JournalItem journals = journalAdapter.getItem(position);
        
        if (journals==null) return "";
        
        return journals.headerTitle;
    }
}
