/*
 * Shows a multi-select checklist of the specialties from the current consultation and edits a
 * working selection. The working list is seeded from the host filter, and matching rows are
 * pre-checked by identifier. Taps then add a specialty or remove it by identifier. Only the Apply
 * menu action writes the de-duplicated selection back as a new PhysicianFilter and pops the back
 * stack. Leaving any other way discards the changes.
 */
package com.syrira.askmd.activities.physicians;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrira.askmd.R;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.models.PhysicianFilter;
import com.syrira.askmd.models.Specialty;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhysicianFilterSpecialtiesFragment extends Fragment {

    /**
     * The consultation taken from ConsultationManager supplies the full list of rows shown.
     */
    private Consultation mConsultation;
    /**
     * This working selection can hold the same specialty more than once. Removal drops every copy
     * by identifier, and getSelectedSpecialties de-duplicates on apply.
     */
    private List<Specialty> mLocalSelectedSpecialties;

    public PhysicianFilterSpecialtiesFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        this.mConsultation = ConsultationManager.consultManagerInstance.consultation;
        // The filter's specialties are copied into a new list, so taps never touch the activity's
        // filter before Apply.
        mLocalSelectedSpecialties = new ArrayList<>();

        if(((PhysicianFilterFragmentContainerActivity)getActivity()).mFilter != null) {
            mLocalSelectedSpecialties.addAll(((PhysicianFilterFragmentContainerActivity) getActivity()).mFilter.getSpecialties());
        }

        ((PhysicianFilterActivity)getActivity()).setActionBarSubtitle(getResources().getString(R.string.physician_filter_title_specialties));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.physician_filter_specialties_fragment, container, false);
        TrackingHelper.trackCustomAppState("Select Specialty");
        ListView specialtiesListView = (ListView)view.findViewById(R.id.specialties);

        final PhysicianFilterSpecialtiesListAdapter adapter = new PhysicianFilterSpecialtiesListAdapter(getActivity(), this.mConsultation.specialties);
        specialtiesListView.setAdapter(adapter);
        specialtiesListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Selected specialties missing from the consultation list get a null position and are not
        // checked, but they stay in the working selection.
        for(Specialty specialty: mLocalSelectedSpecialties) {
            Integer position = adapter.getSpecialtyPosition(specialty);
            if(position != null) {
                specialtiesListView.setItemChecked(position, true);
            }
        }

        specialtiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Specialty specialty = (Specialty) adapter.getItem(position);

                // In CHOICE_MODE_MULTIPLE, the ListView toggles the row's checked state before
                // calling this listener, so isItemChecked already gives the new state.
                if (specialtiesListView.isItemChecked(position)) {
                    mLocalSelectedSpecialties.add(specialty);
                } else {
                    PhysicianFilterSpecialtiesFragment.this.removeSpecialtyFromSelected(specialty);
                }
            }
        });
        return view;
    }

    private void removeSpecialtyFromSelected(Specialty specialtyToRemove) {
        // Iterator.remove allows deleting while looping, so every entry with a matching identifier
        // is removed, not just the first.
        for(Iterator<Specialty> i = mLocalSelectedSpecialties.iterator(); i.hasNext();) {
            Specialty specialty = i.next();
            if(specialty.getIdentifier().equals(specialtyToRemove.getIdentifier())) {
                i.remove();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.physician_filter_specialties_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_apply) {

            PhysicianFilterFragmentContainerActivity activity = (PhysicianFilterFragmentContainerActivity) getActivity();
            List<Specialty> selectedSpecialties = getSelectedSpecialties();

            // An existing filter keeps its city, name and insurance. Without one, a filter is
            // created that holds only the specialties.
            if(activity.mFilter != null) {
                activity.mFilter = new PhysicianFilter(
                    activity.mFilter.getCity(),
                    activity.mFilter.getPhysicianName(),
                    activity.mFilter.getInsurancePlanAndCarrier(),
                    selectedSpecialties);
            } else {
                activity.mFilter = new PhysicianFilter(null, null, null, selectedSpecialties);
            }
            // The plain pop removes the unnamed back-stack entry that the filter list adds when it
            // opens this picker.
            activity.getSupportFragmentManager().popBackStackImmediate();
        }

        return super.onOptionsItemSelected(item);
    }

    // Selected specialties without duplicates, compared by identifier
    private List<Specialty> getSelectedSpecialties() {
        List<Specialty> selected = new ArrayList<>(this.mLocalSelectedSpecialties.size());
        List<String> identifiers = new ArrayList<>(this.mLocalSelectedSpecialties.size());
        // The first occurrence of each identifier is kept and order is preserved. For example,
        // A(1), B(2), A(1) gives A, B.
        for(Specialty s: this.mLocalSelectedSpecialties) {
            if(!identifiers.contains(s.getIdentifier())) {
                selected.add(s);
                identifiers.add(s.getIdentifier());
            }
        }
        return selected;
    }
}
