/*
 * Backs the condition picker's list with a searchable view of the conditions. It keeps the full
 * list it was given and a separate filtered list, and count, item and position lookups all go to
 * the filtered one. The Filter from getFilter matches the lowercased search text as a substring of
 * each fulltitle, then swaps the result in as the filtered list when results are published.
 * getView recycles rows through a ViewHolder and shows each title, plus the subtitle when one
 * exists.
 */
package com.syrira.askmd.activities.healthcheck;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.MedicalCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("InflateParams")
class AddConditionListAdapter extends ArrayAdapter<MedicalCondition> implements Filterable
{
    /**
     * The full list, held by reference as passed in; it is the same object as the activity's
     * sorted list.
     */
    private List<MedicalCondition> mConditions;
    /**
     * What the list view displays. It starts empty, so no rows show until a filter pass publishes
     * results.
     */
    private List<MedicalCondition> mFilteredConditions;
    private final LayoutInflater mInflater;

    public AddConditionListAdapter(Context context, int textViewResourceId, List<MedicalCondition> objects)
    {
        super(context, textViewResourceId, objects);

        mInflater = LayoutInflater.from(context);
        mConditions = objects;
        mFilteredConditions = new ArrayList<>();
    }

    @Override
    public void clear()
    {
        // Only the displayed list is emptied; the full list is kept, so a later filter pass can
        // refill the rows.
        mFilteredConditions = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFilteredConditions.size();
    }

    @Override
    public MedicalCondition getItem(int position)
    {
        return mFilteredConditions.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are indexes into the full list, so a condition keeps the same id however the list is
        // filtered; this is what hasStableIds relies on. indexOf uses equals, so duplicate
        // conditions share the id of the first match.
        return mConditions.indexOf(getItem(position));
    }

    @Override
    public int getPosition(MedicalCondition item)
    {
        return mFilteredConditions.indexOf(item);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }


    @Override
    public boolean isEnabled(int position)
    {
        return  true;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            // Rows are inflated without a parent, which the class-level InflateParams suppression
            // covers.
            convertView = mInflater.inflate(R.layout.healthcheck_condition_item, null);

            holder = new ViewHolder();
            holder.text = (TextView)convertView.findViewById(R.id.text);
            holder.subtext = (TextView)convertView.findViewById(R.id.subtext);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        MedicalCondition condition = getItem(position);
        // The row shows title while filtering matches on fulltitle, so a query can match text that
        // the row does not show.
        holder.text.setText(condition != null ? condition.title : "");


        if ((condition != null) && (condition.subtitle != null))
        {
            holder.subtext.setVisibility(View.VISIBLE);
            holder.subtext.setText(condition.subtitle);
        }
        else
        {
            holder.subtext.setVisibility(View.GONE);
        }

        return convertView;
    }

    @NonNull
    @Override
    public Filter getFilter()
    {
        // A new Filter object is built on every call.
        return new Filter()
        {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Runs on the UI thread after performFiltering finishes on a background thread.
                // Swapping the list and notifying redraws the rows.
                mFilteredConditions = (List<MedicalCondition>)results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults filterResults = new FilterResults();

                List<MedicalCondition> filteredConditionList = new ArrayList<MedicalCondition>();

                // A null or empty query returns the full list itself, not a copy. Once published,
                // the displayed list and the full list are the same object.
                if(constraint != null && constraint.length() > 0)
                {
                    String criteria = constraint.toString().toLowerCase(Locale.US);

                    for(MedicalCondition condition: mConditions)
                    {
                        String name = condition.fulltitle;
                        // Both sides are lowercased with Locale.US, so "DIAB" and "diab" both
                        // match "Type 2 Diabetes".
                        if(name.toLowerCase(Locale.US).contains(criteria))
                        {
                            filteredConditionList.add(condition);
                        }
                    }
                }
                else
                {
                    filteredConditionList = mConditions;
                }

                filterResults.count = filteredConditionList.size();
                filterResults.values = filteredConditionList;

                return filterResults;
            }
        };
    }

    private static class ViewHolder
    {
        TextView text;
        TextView subtext;
    }
}
