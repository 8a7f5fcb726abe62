/*
 * Binds insurance profiles to list rows that show carrier, plan, and optional ID and group
 * numbers, and tracks which row positions are checked. Checking the first box asks the hosting
 * EditActivity to start edit mode with the listeners set beforehand, unchecking the last one
 * finishes it, and the edit-mode title shows how many rows are checked. Tapping a row opens
 * InsuranceProfileActivity for that insurance, carrying the profile id when one was set. The
 * context passed in must be an EditActivity, because the checkbox handler casts it to one.
 */
package com.syrira.askmd.activities.insurance;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.EditActivity;
import com.syrira.askmd.activities.profile.InsuranceProfileActivity;
import com.syrira.askmd.models.InsuranceProfile;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for the list of insurances
 */
public class InsurancesListAdapter extends ArrayAdapter<InsuranceProfile>
{
    //region Fields

    /**
     * Context used for creating the views.
     */
    private final Context mContext;
    /**
     * Null or empty means the main profile; any other value is forwarded to the detail screen when
     * a row is tapped.
     */
    private String mProfileId = null;

    /**
     * Holds positions, not items, of checked rows; clear() and clearSelection() reset it so stale
     * positions don't outlive a reload.
     */
    private Set<Integer> mSelectedRows = new HashSet<>();
    /**
     * Both listeners should be set before any checkbox is ticked, since they are handed to
     * startEditMode when the first row is checked.
     */
    private EditActivity.EditModeListener mEditModeListener;
    private MenuItem.OnMenuItemClickListener mMenuItemClickListener;

    //endregion


    //region Constructor

    /**
     * Instantiate an adapter for insurance list.
     *
     * @param context        Context used for inflating views.
     * @param resource       The resource ID for a layout file containing a TextView to use when instantiating
     *                       views.
     * @param insuranceItems Objects to represent insurances in the list.
     */
    public InsurancesListAdapter(Context context, int resource, List<InsuranceProfile> insuranceItems)
    {
        super(context, resource, insuranceItems);

        mContext = context;
    }

    //endregion


    //region Public Methods

    public void setProfileId(final String profileId)
    {
        mProfileId = profileId;
    }

    public void setEditModeListener(final EditActivity.EditModeListener listener)
    {
        mEditModeListener = listener;
    }

    public void setMenuItemClickListener(final MenuItem.OnMenuItemClickListener listener)
    {
        mMenuItemClickListener = listener;
    }

    @NonNull
    @Override
    public View getView(final int position, final View convertView, @NonNull final ViewGroup parent)
    {
        final ViewHolder holder;

        View rowView = convertView;

        // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
        // happen only once per inflated row.
        if (rowView != null)
        {
            holder = (ViewHolder) rowView.getTag();
        }
        else
        {
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            rowView = inflater.inflate(R.layout.insurance_list_item, parent, false);

            holder = new ViewHolder();
            holder.checkbox = (CheckBox) rowView.findViewById(R.id.checkbox);
            holder.carrierTextView = (TextView) rowView.findViewById(R.id.carrier_text_view);
            holder.planTextView = (TextView) rowView.findViewById(R.id.plan_text_view);
            holder.identificationTextView = (TextView) rowView.findViewById(R.id.identification_text_view);
            holder.groupTextView = (TextView) rowView.findViewById(R.id.group_text_view);

            rowView.setTag(holder);
        }

        final InsuranceProfile insuranceProfile = getItem(position);
        if (insuranceProfile != null)
        {
            holder.carrierTextView.setText(insuranceProfile.getInsurancePlanAndCarrier().getCarrierName());
            holder.planTextView.setText(insuranceProfile.getInsurancePlanAndCarrier().getPlanName());

            // An empty ID or group hides its line entirely, so a recycled row never keeps showing
            // the previous item's number.
            if (!TextUtils.isEmpty(insuranceProfile.getIdentification()))
            {
                holder.identificationTextView
                    .setText(mContext
                        .getString(R.string.insurance_id_number_with_value, insuranceProfile.getIdentification()));
                holder.identificationTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.identificationTextView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(insuranceProfile.getGroup()))
            {
                holder.groupTextView
                    .setText(mContext
                        .getString(R.string.insurance_group_number_with_value, insuranceProfile.getGroup()));
                holder.groupTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.groupTextView.setVisibility(View.GONE);
            }
        }

        // The listener is detached before setChecked; otherwise restoring a recycled row's checked
        // state would fire the old listener and add or remove a selection as if the user had
        // tapped it.
        holder.checkbox.setOnCheckedChangeListener(null);
        // The callback reads its row position back from this tag.
        holder.checkbox.setTag(position);
        holder.checkbox.setChecked(mSelectedRows.contains(position));
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                final EditActivity activity = (EditActivity) mContext;
                int position = (int) buttonView.getTag();
                if (isChecked)
                {
                    mSelectedRows.add(position);

                    // Example: with one box already ticked, ticking a second makes the size 2, so
                    // edit mode is not started again and the title becomes "2".
                    if (mSelectedRows.size() == 1)
                        activity.startEditMode(mEditModeListener, mMenuItemClickListener);
                }
                else
                {
                    mSelectedRows.remove(position);

                    // Edit mode ends only when the last checked row is unchecked.
                    if (mSelectedRows.isEmpty())
                        activity.finishEditMode();
                }

                activity.setEditModeTitle(String.valueOf(mSelectedRows.size()));
            }
        });

        rowView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final Intent intent = new Intent(mContext, InsuranceProfileActivity.class);
                intent.putExtra("insurance-profile", insuranceProfile);
                if (!TextUtils.isEmpty(mProfileId))
                    intent.putExtra("profileId", mProfileId);
                mContext.startActivity(intent);
            }
        });

        return rowView;
    }

    @Override
    public void clear()
    {
        // Dropping the items also drops the selection, since the stored positions would otherwise
        // point at whatever items are added next.
        super.clear();
        mSelectedRows.clear();
    }

    public void clearSelection()
    {
        // Unlike clear(), the items stay; notifyDataSetChanged rebinds the rows so every checkbox
        // redraws unchecked.
        mSelectedRows.clear();
        notifyDataSetChanged();
    }

    //endregion


    //region Inner Classes

    /**
     * Holder for the insurance row views.
     */
    private static class ViewHolder
    {
        CheckBox checkbox;
        TextView carrierTextView;
        TextView planTextView;
        TextView identificationTextView;
        TextView groupTextView;
    }

    //endregion
}
