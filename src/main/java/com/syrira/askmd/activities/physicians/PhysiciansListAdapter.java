/*
 * Backs a list of physicians with recycled row views, showing each one's full name, capitalized
 * specialty and clinic. Each row can have a call button, and tapping the row opens a physician
 * detail screen. The adapter keeps its own list, filled by copying the given elements with addAll
 * in the constructor and in setPhysicians. getView reuses a ViewHolder kept in each row's tag. The
 * click listeners it binds capture the Physician for that position, so the physician is re-read on
 * every bind.
 */
package com.syrira.askmd.activities.physicians;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.consultation.Physician;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

class PhysiciansListAdapter
    extends BaseAdapter
{
    /**
     * Owned copy of the physicians; a null input list leaves it empty rather than null.
     */
    private final List<Physician> mPhysicians = new ArrayList<>();
    private final Context mContext;
    private final String mProfileId;
    private final boolean mCallEnabled;


    PhysiciansListAdapter(Context context, List<Physician> physicians, String profileId, boolean callEnabled)
    {
        mContext = context;
        if (physicians != null)
        {
            mPhysicians.addAll(physicians);
        }
        mProfileId = profileId;
        mCallEnabled = callEnabled;
    }


    /**
     * Replaces the contents but does not notify the list, so callers must call
     * notifyDataSetChanged afterwards for the rows to redraw.
     */
    public void setPhysicians(List<Physician> physicians)
    {
        mPhysicians.clear();
        if (physicians != null)
        {
            mPhysicians.addAll(physicians);
        }
    }


    /**
     * The id is just the position, so ids do not follow a physician after setPhysicians reorders
     * or replaces the list.
     */
    public long getItemId(int position)
    {
        return position;
    }


    public Object getItem(int position)
    {
        return mPhysicians.get(position);
    }


    public int getCount()
    {
        return mPhysicians.size();
    }


    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        //-------------------------------------------------
        // Acquire view holder
        //-------------------------------------------------

        ViewHolder holder;
        // A recycled row already carries its ViewHolder in the tag set below, so the child views
        // are not looked up again.
        if (convertView != null)
        {
            holder = (ViewHolder)convertView.getTag();
        }
        else
        {
            convertView = LayoutInflater.from(mContext)
                .inflate(R.layout.consultation_details_findphysician_list_item,
                         parent,
                         false);

            holder = new ViewHolder();
            holder.physicianNameTextView = (TextView)convertView.findViewById(R.id.physicianName);
            holder.specialtiesTextView = (TextView)convertView.findViewById(R.id.specialties);
            holder.clinicTextView = (TextView)convertView.findViewById(R.id.clinic);
            holder.callButton = (ImageButton) convertView.findViewById(R.id.callButton);

            // Stores the holder on the row so later recycles of this view can skip findViewById.
            convertView.setTag(holder);
        }

        //-------------------------------------------------
        // Bind view
        //-------------------------------------------------

        final Physician physician = (Physician)getItem(position);

        holder.physicianNameTextView.setText(physician.getFullName());
        holder.specialtiesTextView.setText(WordUtils.capitalize(physician.specialty));
        holder.clinicTextView.setText(physician.clinic);

        // The listener is replaced on every bind, so a recycled row always calls the physician it
        // currently shows.
        if (this.mCallEnabled)
        {
            holder.callButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Calling needs an Activity, so with any other kind of Context a tap on the
                    // call button does nothing.
                    if ( PhysiciansListAdapter.this.mContext instanceof Activity )
                    {
                        PhysicianCaller.callPhysician(physician, (Activity) PhysiciansListAdapter.this.mContext, false);
                    }
                }
            });
        }
        else
        {
            holder.callButton.setVisibility(View.GONE);
        }

        // Tapping a row opens PhysicianInfoActivity with the physician and an "is-sponsored" flag
        // that is always true.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(PhysiciansListAdapter.this.mContext, PhysicianInfoActivity.class);
                intent.putExtra("PHYSICIAN", physician);
                intent.putExtra("is-sponsored", true);

                // A null or empty profile id is left out, so the detail screen gets no "profileId"
                // extra at all in that case.
                if (!TextUtils.isEmpty(PhysiciansListAdapter.this.mProfileId))
                {
                    intent.putExtra("profileId", PhysiciansListAdapter.this.mProfileId);
                }

                PhysiciansListAdapter.this.mContext.startActivity(intent);
            }
        });
        
        //-------------------------------------------------
        // Return view
        //-------------------------------------------------

        return convertView;
    }


    /**
     * View holder.
     */
    private static class ViewHolder
    {
        TextView physicianNameTextView;
        TextView specialtiesTextView;
        TextView clinicTextView;
        ImageButton callButton;
    }
}
