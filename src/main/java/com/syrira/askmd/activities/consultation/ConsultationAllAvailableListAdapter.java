/*
 * Lays out one flat list: an optional heading and the diagnostic topics, an optional heading and
 * the management topics, then one closing item. getCount, getItem and getItemViewType each
 * recompute the same position ranges from the two array lengths, and getView picks a layout by
 * view type and fills it from getItem. Headings report as disabled, so only topics and the closing
 * item respond to taps.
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

class ConsultationAllAvailableListAdapter extends BaseAdapter {

    /**
     * View type ids returned by getItemViewType, which uses -1 for positions outside the list.
     */
    private static final int HEADING_TYPE = 0;
    private static final int FOOTER_TYPE = 1;
    private static final int CONSULT_TYPE = 2;

    private static final int TYPE_COUNT = 4;

    private Topic[] _diagnosticTopics;
    private Topic[] _managementTopics;

    private Context _context = null;

    /**
     * Both arrays are kept as given and must not be null, since every count reads their length.
     */
    ConsultationAllAvailableListAdapter(Context context, Topic[] diagnosticTopics, Topic[] managementTopics) {
        _context = context;
        _diagnosticTopics = diagnosticTopics;
        _managementTopics = managementTopics;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Headings and out-of-range positions, whose type is -1, report false.
     */
    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        return (type == FOOTER_TYPE || type == CONSULT_TYPE);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        int count = 0;

        // count symptom label
        int diagnosticHeaderCount = (_diagnosticTopics.length == 0) ? 0 : 1;

        // add consultation topics
        count += _diagnosticTopics.length + diagnosticHeaderCount;

        // count management label
        int managementHeaderCount = (_managementTopics.length == 0) ? 0 : 1;

        // add consultation topics
        count += _managementTopics.length + managementHeaderCount;

        // count SELF department
        // add the count to the overall count
        count++;

        return count;
    }

    @Override
    public Object getItem(int i) {

        // count symptom label
        int diagnosticTitleCount = (_diagnosticTopics.length == 0) ? 0 : 1;

        // diagnosticInfos list length
        int diagnosticInfosCount = _diagnosticTopics.length;

        // count management label
        int managementTitleCount = (_managementTopics.length == 0) ? 0 : 1;

        int itemsCount = diagnosticTitleCount +
                diagnosticInfosCount +
                managementTitleCount;

        // Tests run from the end of the list backwards. With 2 diagnostic and 3 management topics,
        // itemsCount is 4: position 7 is the closing item, 4 to 6 management topics (position 5
        // gives index 1), 3 the management heading, 1 and 2 diagnostic topics, 0 the diagnostic
        // heading. With no diagnostic topics and 2 management ones, position 0 falls to the
        // management heading branch.
        if ((i < 0) || (i >= getCount()))
            return null;

        else if (i == (itemsCount + _managementTopics.length))    // SELF item
            return _context.getResources().getString(R.string.noguidance_consultation_start);

        else if (i + 1 > (diagnosticTitleCount + diagnosticInfosCount
                + managementTitleCount))    // management topics list
            return _managementTopics[i - (diagnosticTitleCount + diagnosticInfosCount + managementTitleCount)];

        else if (i + 1 > (diagnosticTitleCount + diagnosticInfosCount))   // management title
            return _context.getResources().getString(R.string.management_consultations_title);

        else if (i + 1 > diagnosticTitleCount) // diagnostic info
            return _diagnosticTopics[i - diagnosticTitleCount];

        else if (i == 0)    // diagnostic title
            return _context.getResources().getString(R.string.symptoms_consultations_title);

        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // count symptom label
        int diagnosticTitleCount = (_diagnosticTopics.length == 0) ? 0 : 1;

        // diagnosticInfos list length
        int diagnosticInfosCount = _diagnosticTopics.length;

        // count management label
        int managementTitleCount = (_managementTopics.length == 0) ? 0 : 1;

        int itemsCount = diagnosticTitleCount +
                diagnosticInfosCount +
                managementTitleCount;

        // Keeps the same branch order as getItem so each position's type matches the object
        // getView casts.
        if ((position < 0) || (position >= getCount()))
            return -1;

        else if (position == (itemsCount + _managementTopics.length))  // SELF item
            return FOOTER_TYPE;

        else if (position + 1 > (diagnosticTitleCount + diagnosticInfosCount
                + managementTitleCount))    // management topics list
            return CONSULT_TYPE;

        else if (position + 1 > (diagnosticTitleCount + diagnosticInfosCount))   // management title
            return HEADING_TYPE;

        else if (position + 1 > diagnosticTitleCount) // diagnostic info
            return CONSULT_TYPE;

        else if (position == 0)    // diagnostic title
            return HEADING_TYPE;

        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        LayoutInflater inflater = LayoutInflater.from(_context);

        TextView text;

        // Closing and heading items are Strings and topic items are Topic objects; the casts below
        // rely on getItem and getItemViewType agreeing.
        Object item = getItem(position);

        int type = getItemViewType(position);
        switch (type) {
            case FOOTER_TYPE:
                // A recycled view is reused as it is; only its text is replaced.
                if (v == null) {
                    v = inflater.inflate(R.layout.alternate_list_item, parent, false);
                }
                text = (TextView) v.findViewById(R.id.text);
                if (text != null) {
                    text.setText((String) item);
                }
                break;
            case HEADING_TYPE:
                if (v == null) {
                    v = inflater.inflate(R.layout.heading_list_item, parent, false);
                }
                text = (TextView) v.findViewById(R.id.text);
                if (text != null) {
                    text.setText((String) item);
                }
                break;
            case CONSULT_TYPE:

                if ((v == null) ||
                        (convertView.getTag() != "consultation")) {

                    v = inflater.inflate(R.layout.consultation_list_item, parent, false);
                }
                text = (TextView) v.findViewById(R.id.title);
                Topic info = (Topic) getItem(position);
                if (text != null) {
                    // The row shows the name from the topic's coupleInfo.
                    text.setText(info.coupleInfo.name);
                }
                break;
        }
        return v;
    }
}
