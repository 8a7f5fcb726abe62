/*
 * Builds a fixed six-row filter list in which a header sits above each of three selection rows:
 * location, insurance and specialties. Each selection row reads the PhysicianFilter held in the
 * hosting activity's mFilter field. If that criterion is set, the row shows it with a remove
 * button; otherwise it shows a prompt row. Removing a criterion puts a new PhysicianFilter on the
 * activity with only that criterion emptied, then calls notifyDataSetChanged so every row is
 * rebuilt from the replaced filter. Tapping a selection row swaps the activity's filter_container
 * for the matching picker fragment and pushes it on the back stack.
 */
package com.syrira.askmd.activities.physicians;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.InsurancePlanAndCarrier;
import com.syrira.askmd.models.PhysicianFilter;
import com.syrira.askmd.models.Specialty;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class PhysicianFilterListAdapter extends BaseAdapter {

    /**
     * These constants fix the row order. getCount returns 6 to match them, so adding a row needs a
     * new constant, a new case in getView and a higher count.
     */
    private static final int LOCATION_HEADER_POSITION = 0;
    private static final int LOCATION_SELECT_POSITION = 1;
    private static final int INSURANCE_HEADER_POSITION = 2;
    private static final int INSURANCE_SELECT_POSITION = 3;
    private static final int SPECIALTIES_HEADER_POSITION = 4;
    private static final int SPECIALTIES_SELECT_POSITION = 5;

    private final LayoutInflater mInflater;
    private Context mContext;

    public PhysicianFilterListAdapter(Context context) {
        super();
        this.mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return 6;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object, because each row reads its state straight from the activity's
        // filter at build time.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated for each position and the recycled convertView is overwritten,
        // so a row always reflects the current filter. A position outside 0 to 5 falls through and
        // returns the convertView that was passed in.
        switch (position) {
            case LOCATION_HEADER_POSITION:
                // headerText is declared in this first case and reused by the later cases, because
                // all cases of a switch share one scope.
                String headerText = mContext.getString(R.string.physician_location_header);
                convertView = getHeaderView(parent, headerText);
                break;
            case LOCATION_SELECT_POSITION:
                convertView = getLocationView(parent);
                break;
            case INSURANCE_HEADER_POSITION:
                headerText = mContext.getString(R.string.physician_insurance_header);
                convertView = getHeaderView(parent, headerText);
                break;
            case INSURANCE_SELECT_POSITION:
                convertView = getInsuranceView(parent);
                break;
            case SPECIALTIES_HEADER_POSITION:
                headerText = mContext.getString(R.string.physician_specialties_header);
                convertView = getHeaderView(parent, headerText);
                break;
            case SPECIALTIES_SELECT_POSITION:
                convertView = getSpecialtiesView(parent);
                break;
        }
        return convertView;
    }

    @NonNull
    private View getSpecialtiesView(ViewGroup parent) {
        // The context is cast, so this row only works when the adapter was built with a
        // PhysicianFilterActivity. The filter read here is the one the click handlers below
        // capture and copy from.
        final PhysicianFilterActivity activity = (PhysicianFilterActivity) mContext;
        final PhysicianFilter filter = activity.mFilter;
        View convertView;

        // A null filter or an empty specialty list falls to the prompt row in the else branch.
        if (filter != null && !filter.getSpecialties().isEmpty()) {

            View view = mInflater.inflate(R.layout.filter_physicians_set_item, parent, false);
            TextView header = (TextView) view.findViewById(R.id.filter_selected_header);
            TextView specialtiesTextView = (TextView) view.findViewById(R.id.filter_selection);
            ImageButton removeContent = (ImageButton) view.findViewById(R.id.remove_filter);

            header.setText(mContext.getString(R.string.physician_filter_title_specialties));
            List<Specialty> specialties = filter.getSpecialties();

            // WordUtils.capitalize upper-cases the first letter of each whitespace-separated word.
            // For example, "cardiology" and "family medicine" are joined as "Cardiology, Family
            // Medicine".
            List<String> capitals = new ArrayList<>(specialties.size());
            for(Specialty specialty : specialties) {
                capitals.add(WordUtils.capitalize(specialty.getName()));
            }

            specialtiesTextView.setText(TextUtils.join(", ", capitals));
            removeContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // City, physician name and insurance are kept. The specialties become an empty
                    // list rather than null, so after the refresh the isEmpty check above shows
                    // the prompt row.
                    activity.mFilter = new PhysicianFilter(filter.getCity(),
                        filter.getPhysicianName(),
                        filter.getInsurancePlanAndCarrier(),
                        new ArrayList<Specialty>());
                    // This refresh makes the ListView call getView again, which now reads the
                    // replaced activity.mFilter.
                    notifyDataSetChanged();
                }
            });
            convertView = view;
        } else {
            String itemText = mContext.getString(R.string.physician_specialties_select);
            convertView = getUnsetItemView(parent, itemText);
        }

        // The listener is set on both the set and the unset row, so a tap anywhere on the row
        // opens the picker. The remove button handles its own taps.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.filter_container, new PhysicianFilterSpecialtiesFragment());
                // This back-stack entry has no name, unlike the location and insurance entries
                // named "base_filter". The specialties fragment returns with a plain
                // popBackStackImmediate.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        return convertView;
    }

    @NonNull
    private View getInsuranceView(ViewGroup parent) {
        final PhysicianFilterActivity activity = (PhysicianFilterActivity) mContext;
        final PhysicianFilter filter = activity.mFilter;
        View convertView;
        // Insurance counts as set only when the plan-and-carrier object is non-null. The remove
        // handler below clears it by passing null.
        if (filter != null && filter.getInsurancePlanAndCarrier() != null) {
            View view = mInflater.inflate(R.layout.filter_physicians_set_item, parent, false);
            TextView header = (TextView) view.findViewById(R.id.filter_selected_header);
            TextView insurance = (TextView) view.findViewById(R.id.filter_selection);
            ImageButton removeContent = (ImageButton) view.findViewById(R.id.remove_filter);

            InsurancePlanAndCarrier insurancePlanAndCarrier = filter.getInsurancePlanAndCarrier();

            header.setText(mContext.getString(R.string.insurance));
            // The carrier name and the plan name fill the insurance_carrier_plan string resource,
            // in that order.
            insurance.setText(activity.getString(R.string.insurance_carrier_plan, insurancePlanAndCarrier.getCarrierName(), insurancePlanAndCarrier.getPlanName()));

            removeContent.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // City, physician name and specialties are kept, and insurance is replaced
                        // with null.
                        activity.mFilter = new PhysicianFilter(filter.getCity(),
                            filter.getPhysicianName(),
                            null,
                            filter.getSpecialties());
                        notifyDataSetChanged();
                    }
                }
            );
            convertView = view;
        } else {
            String itemText = mContext.getString(R.string.physician_insurance_select);
            convertView = getUnsetItemView(parent, itemText);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.filter_container, new PhysicianFilterInsuranceCarrierFragment());
                // The location fragment pops back to "base_filter" inclusively, which removes the
                // picker and anything pushed after it and returns to this list.
                fragmentTransaction.addToBackStack("base_filter");
                fragmentTransaction.commit();
            }
        });

        return convertView;
    }

    @NonNull
    private View getLocationView(ViewGroup parent) {
        final PhysicianFilterActivity activity = (PhysicianFilterActivity) mContext;
        final PhysicianFilter filter = activity.mFilter;
        View convertView;
        // Location counts as set only when the filter has a non-null City.
        if (filter != null && filter.getCity() != null) {
            View view = mInflater.inflate(R.layout.filter_physicians_set_item, parent, false);
            TextView header = (TextView) view.findViewById(R.id.filter_selected_header);
            TextView location = (TextView) view.findViewById(R.id.filter_selection);
            ImageButton removeContent = (ImageButton) view.findViewById(R.id.remove_filter);
            header.setText(mContext.getString(R.string.physician_filter_title_location));
            // The city name and state fill the address_city_state string resource.
            location.setText(mContext.getString(R.string.address_city_state, activity.mFilter.getCity().getName(), activity.mFilter.getCity().getState()));

            removeContent.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the city is dropped. Name, insurance and specialties carry over
                        // unchanged.
                        activity.mFilter = new PhysicianFilter(null,
                            filter.getPhysicianName(),
                            filter.getInsurancePlanAndCarrier(),
                            filter.getSpecialties());
                        notifyDataSetChanged();
                    }
                }
            );
            convertView = view;
        } else {
            String itemText = mContext.getString(R.string.physician_location_select);
            convertView = getUnsetItemView(parent, itemText);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.filter_container, new PhysicianFilterLocationFragment());
                fragmentTransaction.addToBackStack("base_filter");
                fragmentTransaction.commit();
            }
        });
        return convertView;
    }

    @NonNull
    private View getHeaderView(ViewGroup parent, String headerText) {
        View view = mInflater.inflate(R.layout.heading_list_item, parent, false);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(headerText);
        // The header is disabled and given no click listener, so tapping a header does nothing.
        view.setEnabled(false);
        view.setOnClickListener(null);
        return view;
    }

    @NonNull
    private View getUnsetItemView(ViewGroup parent, String itemText) {
        View view = mInflater.inflate(R.layout.filter_physicians_unset_item, parent, false);
        TextView selectLocationTextView = (TextView) view.findViewById(R.id.selectionText);
        TextView errorTextView = (TextView) view.findViewById(R.id.errorLabel);
        selectLocationTextView.setText(itemText);
        // The error label in the unset layout is always hidden for these prompt rows.
        errorTextView.setVisibility(View.GONE);
        return view;
    }
}
