// Stand-in for SectionedRecyclerViewAdapter (io.github.luizgrp.sectionedrecyclerviewadapter is not served by the
// package registries here); a RecyclerView adapter whose rows are the sections' headers and items, in the order the sections were added.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** A view type is sectionIndex * VIEW_TYPE_COUNT plus VIEW_TYPE_HEADER or VIEW_TYPE_ITEM. */
    private static final int VIEW_TYPE_COUNT = 2;
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private final List<Section> sections = new ArrayList<>();

    /**
     * Unlike the library, whose addSection returns the generated key string of the added section,
     * this stub returns nothing.
     */
    public void addSection(Section section) {
        sections.add(section);
    }

    public void removeAllSections() {
        sections.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int index = sections.indexOf(getSectionForPosition(position));
        return index * VIEW_TYPE_COUNT + (getPositionInSection(position) < 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only header and item rows are built here, while the library also gives footer, loading,
        // failed and empty rows view types of their own.
        Section section = sections.get(viewType / VIEW_TYPE_COUNT);
        boolean header = viewType % VIEW_TYPE_COUNT == VIEW_TYPE_HEADER;
        int layout = header ? section.sectionParameters.headerResourceId : section.sectionParameters.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = getSectionForPosition(position);
        int positionInSection = getPositionInSection(position);
        if (positionInSection < 0) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, positionInSection);
        }
    }

    public Section getSectionForPosition(int position) {
        int start = 0;
        for (Section section : sections) {
            start += section.getSectionItemsTotal();
            if (position < start) return section;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    /** The item's position within its section, not counting the header; -1 for a header. */
    public int getPositionInSection(int position) {
        int start = 0;
        for (Section section : sections) {
            if (position < start + section.getSectionItemsTotal()) {
                return position - start - (section.hasHeader() ? 1 : 0);
            }
            start += section.getSectionItemsTotal();
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }
}
