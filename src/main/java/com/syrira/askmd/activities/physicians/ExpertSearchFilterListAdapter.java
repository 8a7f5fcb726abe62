/*
 * Builds the rows of a physician search filter list. There are four fixed header and selector
 * pairs, for location, doctor name, insurance and specialties, followed by one removable row for
 * each chosen specialty. The adapter holds the current filter values: callers seed them through
 * the constructor or setters and read them back through the getters. getView picks a row builder
 * by position, using the fixed offsets in LayoutInfo. The remove and clear buttons change the held
 * state and then call notifyDataSetChanged, which rebuilds LayoutInfo so the row count follows the
 * specialty list.
 */
package com.syrira.askmd.activities.physicians;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.City;
import com.syrira.askmd.models.InsurancePlanAndCarrier;
import com.syrira.askmd.models.Specialty;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that creates header views and item views for the physician search filters
 */
class ExpertSearchFilterListAdapter extends BaseAdapter {

    /**
     * Used both to inflate every row and to look up every string resource.
     */
    private Context mContext = null;
    private City mCity = null;
    private String mDoctorName = null;
    private InsurancePlanAndCarrier mInsurancePlanAndCarrier = null;
    /**
     * The adapter's own list. The constructor and setSpecialties copy into it and getSpecialties
     * hands out a copy, so outside lists never share it; only the specialty remove buttons change
     * it in place.
     */
    private List<Specialty> mSpecialties = new ArrayList<>();
    /**
     * Caches the row count from the specialty list size at the last rebuild, so it can lag behind
     * mSpecialties until notifyDataSetChanged runs.
     */
    private LayoutInfo mLayoutInfo;
    /**
     * Has an effect only while mCity is null, because only the unset location row shows the error
     * label.
     */
    private boolean mDisplayLocationError = false;
    /**
     * These listeners may stay null, in which case the rows they are attached to get a null click
     * listener.
     */
    private OnClickListener mSelectLocationListener = null;
    private OnClickListener mSelectDoctorListener = null;
    private OnClickListener mSelectInsuranceListener = null;
    private OnClickListener mSelectSpecialtiesListener = null;

    /**
     * Create a simple adapter with the specified data set and a header view
     *
     *
     * @param context a reference to a valid context
     */
    ExpertSearchFilterListAdapter(Context context, City city, String doctorName,
                                  InsurancePlanAndCarrier insurancePlanAndCarrier,
                                  List<Specialty> specialties) {
        mContext = context;
        mCity = city;
        mDoctorName = doctorName;
        mInsurancePlanAndCarrier = insurancePlanAndCarrier;
        // A null list leaves mSpecialties empty, giving a count of 8 fixed rows.
        if(specialties != null) {
            mSpecialties.addAll(specialties);
        }

        // Built after the copy so the initial count includes the supplied specialties.
        mLayoutInfo = new LayoutInfo(mSpecialties);
    }

    City getCity() {
        return mCity;
    }
    void setCity(City city) {
        mCity = city;
    }

    String getDoctorName() {
        return mDoctorName;
    }
    void setDoctorName(String name) {
        mDoctorName = name;
    }

    InsurancePlanAndCarrier getInsurancePlanAndCarrier() {
        return mInsurancePlanAndCarrier;
    }
    void setInsurancePlanAndCarrier(InsurancePlanAndCarrier planAndCarrier) {
        mInsurancePlanAndCarrier = planAndCarrier;
    }

    List<Specialty> getSpecialties() {
        // Returns a copy so callers cannot change the adapter's list without going through
        // notifyDataSetChanged.
        return new ArrayList<>(mSpecialties);
    }
    void setSpecialties(List<Specialty> specialties) {
        // Replaces the contents but not mLayoutInfo, so getCount reports the old size until
        // notifyDataSetChanged is called.
        mSpecialties.clear();
        if(specialties != null) {
            mSpecialties.addAll(specialties);
        }
    }

    /**
     * Read only when the location row is next built, so callers must refresh the list for it to
     * show.
     */
    void setDisplayLocationError(boolean display) {
        mDisplayLocationError = display;
    }

    void setSelectLocationListener(OnClickListener listener) {
        mSelectLocationListener = listener;
    }

    void setSelectDoctorListener(OnClickListener listener) {
        mSelectDoctorListener = listener;
    }

    void setSelectInsuranceListener(OnClickListener listener) {
        mSelectInsuranceListener = listener;
    }

    void setSelectSpecialtiesListener(OnClickListener listener) {
        mSelectSpecialtiesListener = listener;
    }

    @Override
    public int getCount() {
        return mLayoutInfo.count;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data object; callers read the selected filters through the getters
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is never reused: every call inflates a fresh row, which keeps each row's
        // bindings matched to its position.
        View view = null;

        switch(position) {
            case LayoutInfo.LOCATION_HEADER_POSITION : {
                String header = mContext.getString(R.string.fad_location_header);
                view = getHeaderView(parent, header);
                break;
            }

            case LayoutInfo.LOCATION_SELECT_POSITION : {
                view = getLocationView(parent);
                break;
            }

            case LayoutInfo.NAME_HEADER_POSITION : {
                String header = mContext.getString(R.string.fad_doctor_name_header);
                view = getHeaderView(parent, header);
                break;
            }

            case LayoutInfo.NAME_SELECT_POSITION : {
                view = getNameView(parent);
                break;
            }

            case LayoutInfo.INSURANCE_HEADER_POSITION : {
                String header = mContext.getString(R.string.fad_insurance_header);
                view = getHeaderView(parent, header);
                break;
            }

            case LayoutInfo.INSURANCE_SELECT_POSITION : {
                view = getInsuranceView(parent);
                break;
            }

            case LayoutInfo.SPECIALTIES_HEADER_POSITION : {
                String header = mContext.getString(R.string.fad_specialty_header);
                view = getHeaderView(parent, header);
                break;
            }

            case LayoutInfo.SPECIALTIES_SELECT_POSITION : {
                view = getSpecialtySelectView(parent);
                break;
            }

            default: {
                // Any position past the specialty selector maps into mSpecialties. With two
                // specialties the count is 10, and positions 8 and 9 give 8-7-1=0 and 9-7-1=1.
                view = getSpecialtyView(parent, position - LayoutInfo.SPECIALTIES_SELECT_POSITION - 1);
                break;
            }
        }

        return view;
    }

    @NonNull
    private View getSpecialtySelectView(ViewGroup parent) {
        View view;
        String text = mContext.getString(R.string.physician_specialties_select);
        view = getUnsetItemView(parent, text, null);
        view.setOnClickListener(mSelectSpecialtiesListener);
        return view;
    }

    @NonNull
    private View getSpecialtyView(ViewGroup parent, int i) {
        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.filter_physicians_set_item, parent, false);
        TextView header = (TextView) view.findViewById(R.id.filter_selected_header);
        TextView city = (TextView) view.findViewById(R.id.filter_selection);
        ImageButton removeContent = (ImageButton) view.findViewById(R.id.remove_filter);
        header.setVisibility(View.GONE);

        // Index i stays in range only while mLayoutInfo was rebuilt after the last change to
        // mSpecialties.
        final Specialty specialty = mSpecialties.get(i);
        city.setText(specialty.getName());
        removeContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the first element equal to this specialty; the notify then shrinks the
                // count by one and rebuilds the rows.
                mSpecialties.remove(specialty);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    @NonNull
    private View getNameView(ViewGroup parent) {
        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.filter_physicians_name_search_item, parent, false);
        EditText nameText = (EditText) view.findViewById(R.id.filter_by_name_edit_text);
        ImageButton clearButton = (ImageButton) view.findViewById(R.id.clear_filter_button);

        nameText.setText(mDoctorName);
        // A tap on the field goes to the outside listener; this adapter does not copy typed text
        // back into mDoctorName.
        nameText.setOnClickListener(mSelectDoctorListener);

        // The clear button appears only when a name is set, hiding for both null and the empty
        // string.
        clearButton.setVisibility(TextUtils.isEmpty(mDoctorName) ? View.GONE : View.VISIBLE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the reset the rebuilt row shows an empty field with the clear button
                // hidden.
                mDoctorName = null;
                notifyDataSetChanged();
            }
        });

        return view;
    }

    @NonNull
    private View getInsuranceView(ViewGroup parent) {
        View view;
        // With no plan chosen the row is a prompt that opens the picker; once chosen it shows the
        // selection with a remove button. That set row gets no whole-row click listener.
        if (mInsurancePlanAndCarrier == null) {
            String text = mContext.getString(R.string.physician_insurance_select);
            view = getUnsetItemView(parent, text, null);
            view.setOnClickListener(mSelectInsuranceListener);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.filter_physicians_set_item, parent, false);
            TextView header = (TextView) view.findViewById(R.id.filter_selected_header);
            TextView city = (TextView) view.findViewById(R.id.filter_selection);
            ImageButton removeContent = (ImageButton) view.findViewById(R.id.remove_filter);
            header.setVisibility(View.GONE);

            // Formats carrier and plan names, in that order, into one resource string.
            city.setText(mContext.getString(R.string.insurance_carrier_plan, mInsurancePlanAndCarrier.getCarrierName(),
                    mInsurancePlanAndCarrier.getPlanName()));
            removeContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mInsurancePlanAndCarrier = null;
                    notifyDataSetChanged();
                }
            });
        }
        return view;
    }

    @NonNull
    private View getLocationView(ViewGroup parent) {
        View view;
        if (mCity == null) {
            String text = mContext.getString(R.string.physician_location_select);
            // The error shows only when no city is chosen and the flag was raised through
            // setDisplayLocationError.
            String error = mDisplayLocationError ? mContext.getString(R.string.physician_location_required_error) : null;
            view = getUnsetItemView(parent, text, error);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.filter_physicians_set_item, parent, false);
            TextView header = (TextView) view.findViewById(R.id.filter_selected_header);
            TextView city = (TextView) view.findViewById(R.id.filter_selection);
            ImageButton removeContent = (ImageButton) view.findViewById(R.id.remove_filter);
            header.setVisibility(View.GONE);

            city.setText(mContext.getString(R.string.address_city_state, mCity.getName(), mCity.getState()));
            removeContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCity = null;
                    notifyDataSetChanged();
                }
            });
        }
        // Attached in both branches, so tapping a location row that is already set still opens the
        // location selector.
        view.setOnClickListener(mSelectLocationListener);
        return view;
    }

    @NonNull
    private View getHeaderView(ViewGroup parent, String headerText) {
        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.heading_list_item, parent, false);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(headerText);
        // Headers are disabled and have their click listener cleared, so they act as section
        // labels only.
        view.setEnabled(false);
        view.setOnClickListener(null);
        return view;
    }

    @NonNull
    private View getUnsetItemView(ViewGroup parent, String selectLocationText, String errorText) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.filter_physicians_unset_item, parent, false);
        TextView selectLocationTextView = (TextView) view.findViewById(R.id.selectionText);
        TextView errorTextView = (TextView) view.findViewById(R.id.errorLabel);
        selectLocationTextView.setText(selectLocationText);

        // Visibility is set in both branches so the label's state never depends on the inflated
        // layout's default.
        if(errorText != null) {
            errorTextView.setText(errorText);
            errorTextView.setVisibility(View.VISIBLE);
        }
        else {
            errorTextView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recomputed before super so the ListView sees the new count when it queries the adapter
        // again.
        mLayoutInfo = new LayoutInfo(mSpecialties);
        super.notifyDataSetChanged();
    }

    /**
     * Fixes the layout as eight leading rows at positions 0 to 7, with one row per specialty from
     * position 8 on.
     */
    private static class LayoutInfo {
        static final int LOCATION_HEADER_POSITION = 0;
        static final int LOCATION_SELECT_POSITION = LOCATION_HEADER_POSITION + 1;
        static final int NAME_HEADER_POSITION = LOCATION_SELECT_POSITION + 1;
        static final int NAME_SELECT_POSITION = NAME_HEADER_POSITION + 1;
        static final int INSURANCE_HEADER_POSITION = NAME_SELECT_POSITION + 1;
        static final int INSURANCE_SELECT_POSITION = INSURANCE_HEADER_POSITION + 1;
        static final int SPECIALTIES_HEADER_POSITION = INSURANCE_SELECT_POSITION + 1;
        static final int SPECIALTIES_SELECT_POSITION = SPECIALTIES_HEADER_POSITION + 1;

        public final int count;

        LayoutInfo(List<Specialty> specialties) {
            // Eight fixed rows plus one per specialty: three specialties give 7+1+3=11.
            count = SPECIALTIES_SELECT_POSITION + 1 + specialties.size();
        }
    }
}
