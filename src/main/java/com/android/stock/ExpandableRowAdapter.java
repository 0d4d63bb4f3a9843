package com.android.stock;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * An adapter that maps static group and child data (lists of maps) to views
 * inflated from layout resources. Values starting with "-" are shown in red,
 * values starting with "+" in green.
 */
public class ExpandableRowAdapter extends BaseExpandableListAdapter {
    private static final int[] EMPTY_STATE = new int[]{};
    private static final int[] EXPANDED_STATE =
            new int[]{android.R.attr.state_expanded};
    private static final int[][] STATE_SETS =
            new int[][]{EMPTY_STATE, EXPANDED_STATE};
    private List<? extends Map<String, ?>> groupData;
    private int expandedGroupLayout;
    private int collapsedGroupLayout;
    private String[] groupFrom;
    private int[] groupTo;
    private List<? extends List<? extends Map<String, ?>>> childData;
    private int collapsedChildLayout;
    private int expandedChildLayout;
    private String[] childFrom;
    private int[] childTo;
    private LayoutInflater inflater;

    /**
     * Constructor
     *
     * @param context               The context where the View associated with this
     *                              adapter is running
     * @param groupData             A List of Maps; each entry holds the data of one group
     * @param expandedGroupLayout   The layout file that defines the views for a group
     *                              when it is expanded. The layout file should include at least
     *                              those named views defined in "groupTo"
     * @param collapsedGroupLayout  The layout file that defines the views for a group
     *                              when it is collapsed. The layout file should include at least
     *                              those named views defined in "groupTo"
     * @param groupFrom             A list of names that defines the fields in the group item
     *                              Map that are to be bound to views
     * @param groupTo               The views that should display column in the "groupFrom"
     *                              parameter. These should all be TextViews. The first N views in this
     *                              list are given the values of the first N columns
     * @param childData             A List of Lists that contains the child items for each
     *                              group. Each outer list contains the mapping of child items for a
     *                              group, so the inner lists are defined by childFrom
     * @param collapsedChildLayout  The layout file that defines the views for a child
     *                              when it is collapsed. The layout file should include at least
     *                              those named views defined in "childTo"
     * @param expandedChildLayout   The layout file that defines the views for a child
     *                              when it is expanded. The layout file should include at least
     *                              those named views defined in "childTo"
     * @param childFrom             A list of names that defines the fields in the child item
     *                              Map that are to be bound to views
     * @param childTo               The views that should display column in the "childFrom"
     *                              parameter. These should all be TextViews. The first N views in this
     *                              list are given the values of the first N columns
     */
    public ExpandableRowAdapter(Context context,
                                List<? extends Map<String, ?>> groupData,
                                int expandedGroupLayout, int collapsedGroupLayout,
                                String[] groupFrom, int[] groupTo,
                                List<? extends List<? extends Map<String, ?>>> childData,
                                int collapsedChildLayout, int expandedChildLayout,
                                String[] childFrom, int[] childTo) {
        this.groupData = groupData;
        this.expandedGroupLayout = expandedGroupLayout;
        this.collapsedGroupLayout = collapsedGroupLayout;
        this.groupFrom = groupFrom;
        this.groupTo = groupTo;

        this.childData = childData;
        this.collapsedChildLayout = collapsedChildLayout;
        this.expandedChildLayout = expandedChildLayout;
        this.childFrom = childFrom;
        this.childTo = childTo;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ExpandableRowAdapter(Context context,
                                List<? extends Map<String, ?>> groupData, int groupLayout,
                                String[] groupFrom, int[] groupTo,
                                List<? extends List<? extends Map<String, ?>>> childData,
                                int childLayout, String[] childFrom, int[] childTo) {
        this(context, groupData, groupLayout, groupLayout, groupFrom, groupTo,
                childData, childLayout, childLayout, childFrom, childTo);
    }

    private void bindRow(View view, Map<String, ?> data, String[] from, int[] to) {
        for (int i = 0, size = to.length; i < size; i++) {
            TextView v = (TextView) view.findViewById(to[i]);
            if (v != null) {
                v.setText((String) data.get(from[i]));
                String dd = (String) data.get(from[i]);
                if (v.getTag() == null)
                    v.setTag(v.getTextColors());
                if (v.getTag() instanceof ColorStateList)
                    v.setTextColor((ColorStateList) v.getTag());
                if (dd != null) {
                    if (dd.startsWith("-"))
                        v.setTextColor(Color.RED);
                    if (dd.startsWith("+"))
                        v.setTextColor(0xFF088A08);
                }
            }

        }
    }

    /**
     * Inflates a new child view.
     */
    public View newChildView(boolean isExpanded, ViewGroup parent) {
        return inflater.inflate(isExpanded ? expandedChildLayout
                : collapsedChildLayout, parent, false);
    }

    /**
     * Inflates a new group view.
     */
    public View newGroupView(boolean isExpanded, ViewGroup parent) {
        return inflater.inflate(isExpanded ? expandedGroupLayout
                : collapsedGroupLayout, parent, false);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return childData.get(groupPosition).get(childPosition);
    }


    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newChildView(isLastChild, parent);
        }
        bindRow(convertView, childData.get(groupPosition).get(childPosition),
                childFrom, childTo);
        return convertView;
    }


    public int getChildrenCount(int groupPosition) {
        return childData.get(groupPosition).size();
    }


    public Object getGroup(int groupPosition) {
        return groupData.get(groupPosition);
    }


    public int getGroupCount() {
        return groupData.size();
    }


    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newGroupView(isExpanded, parent);
        }
        bindRow(convertView, groupData.get(groupPosition), groupFrom, groupTo);
        final ImageView indicator = (ImageView) convertView
                .findViewById(R.id.explist_indicator);
        if (indicator != null) {
            if (getChildrenCount(groupPosition) == 0) {
                indicator.setVisibility(View.INVISIBLE);
            } else {
                indicator.setVisibility(View.VISIBLE);
                indicator.getDrawable().setState(
                        STATE_SETS[isExpanded ? 1 : 0]);
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
}
