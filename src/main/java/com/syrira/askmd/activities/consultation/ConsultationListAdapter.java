/*
 * Feeds a ListView of consultation topics, where each position maps to one of four view types.
 * Position 0 is the title. Position 1 is a "select" heading, present only when there are topics.
 * The topics follow in array order, and a no-guidance footer comes last. getItem and
 * getItemViewType share the same position arithmetic, and getView builds each row from the type
 * and the item for that position. Only topic rows and the footer are enabled, so the heading and
 * title cannot be clicked.
 */
package com.syrira.askmd.activities.consultation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.questionnaire.Topic;

/**
 * Shows a title, a heading, the consultation topics and a no-guidance footer
 */
class ConsultationListAdapter extends BaseAdapter {
    /**
     * Must equal the number of distinct type constants (0 to 3), since the ListView recycles views
     * per type.
     */
    private static final int TYPE_COUNT = 4;
    private static final int HEADING_TYPE = 0;
    private static final int FOOTER_TYPE = 1;
    private static final int CONSULT_TYPE = 2;
    private static final int MSG_TYPE = 3;

    private Topic [] _topics;
    private Context _context;
    private String _title;

    ConsultationListAdapter(Context context, Topic [] topics, String title) {
        _context = context;
        _topics = topics;
        _title = title;
    }

    @Override
    public int getCount() {
        // Worked counts: 3 topics give 3 + 2 + 1 = 6 rows (title, heading, three topics, footer);
        // no topics give 2 rows (title, footer).
        int count = _topics.length + 2 + (_topics.length == 0 ? 0 : 1);
        return count;
    }

    @Override
    public Object getItem(int position) {
        // headerCount is 1 without topics and 2 with them; with 3 topics, positions 2 to 4 map to
        // _topics[0] to _topics[2] and position 5 is the footer.
        int headerCount = 1 + (_topics.length == 0 ? 0 : 1);
        if(position >= 0 && position < getCount()) {
            if (position == 0) {
                return _title;
            } else if (position == _topics.length + headerCount) {
                return _context.getResources().getString(R.string.noguidance_consultation_start);
            } else if (position + 1 > headerCount) {
                return _topics[position - headerCount];
            } else if (position == 1) {
                return _context.getResources().getString(R.string.select_consultation);
            }
        }

        return null;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside 0 to getCount() - 1 keep -1.
        int type = -1;
        int headerCount = 1 + (_topics.length == 0 ? 0 : 1);
        if(position >= 0 && position < getCount()) {
            if (position == 0) {
                type = MSG_TYPE;
            } else if (position == _topics.length + headerCount) {
                type = FOOTER_TYPE;
            } else if (position + 1 > headerCount) {
                type = CONSULT_TYPE;
            } else if (position == 1) {
                type = HEADING_TYPE;
            }
        }

        return type;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only topic rows and the footer respond to clicks.
        int type = this.getItemViewType(position);
        return type == FOOTER_TYPE || type == CONSULT_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater inflater = LayoutInflater.from(_context);

        Object value = getItem(position);
        int type = this.getItemViewType(position);

        switch(type) {
            case HEADING_TYPE:
            case FOOTER_TYPE:
                if (v == null) {
                    // Footer and heading share the TextView binding below but use different
                    // layouts; a recycled view is reused only for the same type, so the layout
                    // stays consistent.
                    int layout = (type == FOOTER_TYPE ? R.layout.alternate_list_item : R.layout.heading_list_item);
                    v = inflater.inflate(layout, parent, false);
                }

                TextView textView = (TextView)v.findViewById(R.id.text);
                if (textView != null) {
                    textView.setText((String) value);
                }
                break;
            case CONSULT_TYPE:
                if (v == null || convertView.getTag() != "consultation") {
                    v = inflater.inflate(R.layout.list_item, parent, false);
                }

                TextView tv = (TextView)v.findViewById(R.id.text);
                Topic topic = (Topic) getItem(position);
                if (tv != null) {
                    // The row text comes from the topic's coupleInfo name, not from its topicName.
                    tv.setText(topic.coupleInfo.name);
                }
                break;
            case MSG_TYPE:
                if (v == null) {
                    v = inflater.inflate(R.layout.consultation_list_header_item, parent, false);
                }

                TextView title = (TextView)v.findViewById(R.id.title);
                if (title != null) {
                    title.setText((String) value);
                }
                break;
        }

        return v;
    }
}
