/*
 * Adapts a list of physicians for a ListView, headed by one row that reads "sponsored by" with the
 * sponsor name. Position 0 is always that heading and position n shows physician n-1, so getCount
 * is one more than the list size and an empty list still shows the heading. Each physician row
 * shows the name, capitalized specialty and clinic. Tapping a row opens PhysicianInfoActivity
 * marked as sponsored, and a call button is offered unless calling is disabled.
 */
package com.syrira.askmd.activities.consultation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.physicians.PhysicianCaller;
import com.syrira.askmd.activities.physicians.PhysicianInfoActivity;
import com.syrira.askmd.models.consultation.Physician;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

class SponsoredPhysiciansListAdapter extends BaseAdapter {

    private final Context mContext;
    private final String mSponsor;
    /**
     * The adapter's own list: the constructor and setPhysicians copy elements into it rather than
     * keeping the caller's list.
     */
    private final List<Physician> mPhysicians = new ArrayList<>();
    private final boolean mCallEnabled;

    SponsoredPhysiciansListAdapter(Context context, String sponsor, List<Physician> physicians,
                                   boolean callEnabled) {
        mContext = context;
        mSponsor = sponsor;
        if (physicians != null) {
            mPhysicians.addAll(physicians);
        }
        mCallEnabled = callEnabled;
    }

    /**
     * Replaces the contents, and a null list just empties it. The caller must call
     * notifyDataSetChanged afterwards for the list to redraw.
     */
    public void setPhysicians(final List<Physician> physicians) {
        mPhysicians.clear();
        if (physicians != null) {
            mPhysicians.addAll(physicians);
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, heading included.
        return i;
    }

    @Override
    public Object getItem(int i) {
        // Position 0 is the heading and has no item; the others shift down by one, so position 3
        // returns the physician at index 2.
        return i != 0 ? mPhysicians.get(i - 1) : null;
    }

    @Override
    public int getCount() {
        return mPhysicians.size() + 1;
    }

    @NonNull
    @Override
    public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
        // convertView is not reused: each call inflates a fresh row, so a heading view is never
        // handed a physician position or the reverse.
        return position == 0 ? getHeaderView(parent) : getPhysicianView(position, parent);
    }

    @NonNull
    private View getHeaderView(final ViewGroup parent) {
        final View convertView = LayoutInflater.from(mContext)
                .inflate(R.layout.heading_list_item, parent, false);

        final TextView headerTextView = (TextView) convertView.findViewById(R.id.text);

        headerTextView.setText(mContext.getString(R.string.sponsored_by, mSponsor));

        return convertView;
    }

    private View getPhysicianView(final int position, @NonNull final ViewGroup parent) {
        final View view = LayoutInflater.from(mContext)
                .inflate(R.layout.consultation_details_findphysician_list_item, parent, false);

        final TextView physicianNameTextView = (TextView) view.findViewById(R.id.physicianName);
        final TextView specialtiesTextView = (TextView) view.findViewById(R.id.specialties);
        final TextView clinicTextView = (TextView) view.findViewById(R.id.clinic);
        final ImageButton callButton = (ImageButton) view.findViewById(R.id.callButton);

        final Physician physician = (Physician) getItem(position);

        physicianNameTextView.setText(physician.getFullName());
        // WordUtils.capitalize upper-cases the first letter of each whitespace-separated word, so
        // "family medicine" becomes "Family Medicine".
        specialtiesTextView.setText(WordUtils.capitalize(physician.specialty));
        clinicTextView.setText(physician.clinic);

        if (mCallEnabled) {
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calling needs an Activity; with any other Context the tap does nothing.
                    if (mContext instanceof Activity) {
                        PhysicianCaller.callPhysician(physician, (Activity) mContext, false);
                    }
                }
            });
        } else {
            // When calling is disabled, the button is removed from the layout rather than just
            // made invisible.
            callButton.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(mContext, PhysicianInfoActivity.class);
                intent.putExtra("PHYSICIAN", physician);
                intent.putExtra("is-sponsored", true);
                mContext.startActivity(intent);
            }
        });

        return view;
    }
}
