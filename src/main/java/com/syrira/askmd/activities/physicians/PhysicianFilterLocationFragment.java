/*
 * Lets the user search for a city by typing and pick one as the filter location. Each text change
 * sets the clear button's visibility. At three or more characters, it also starts a GeoNameService
 * lookup whose cities are fed into CityListAdapter; shorter text empties the list. Picking a city
 * writes a new PhysicianFilter to the host activity that keeps the other criteria. It then hides
 * the keyboard and pops back to the "base_filter" entry pushed by the filter list.
 */
package com.syrira.askmd.activities.physicians;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.BaseFragment;
import com.syrira.askmd.models.City;
import com.syrira.askmd.models.InsurancePlanAndCarrier;
import com.syrira.askmd.models.PhysicianFilter;
import com.syrira.askmd.models.Specialty;
import com.syrira.askmd.services.geonames.GeoNameService;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.ArrayList;
import java.util.List;

public class PhysicianFilterLocationFragment extends BaseFragment {

    private EditText searchCityText;
    private ImageButton clearCities;
    private CityListAdapter mListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The action-bar subtitle is set through a cast to PhysicianFilterActivity, so the host
        // activity must be of that type.
        super.onCreate(savedInstanceState);
        ((PhysicianFilterActivity)getActivity()).setActionBarSubtitle(getResources().getString(R.string.physician_filter_title_location));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_list_fragment, container, false);
        TrackingHelper.trackCustomAppState("Select Location");
        // A new adapter is created each time the view is built. The text watcher and the
        // item-click handler below both go through this field.
        mListAdapter = new CityListAdapter(this.getActivity());

        searchCityText = (EditText)view.findViewById(R.id.searchBox);
        searchCityText.setHint("Enter a location");
        // The watcher is attached before clearCities is assigned further down, which is why it
        // null-checks clearCities.
        searchCityText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Typing one character shows the clear button, and deleting back to empty hides it
                // again.
                if(editable.length()>=1 && clearCities != null){
                    clearCities.setVisibility(View.VISIBLE);
                }else if(clearCities != null){

                    clearCities.setVisibility(View.GONE);
                }

                // Only query the city service once at least three characters are entered
                if(editable.length()>=3) {
                    ((BaseActivity) getActivity()).showProgress();
                    // Each edit at three or more characters starts its own request and shows
                    // progress. If the result lacks a "cities" entry, the list is emptied; if the
                    // result or its parameters are null, the list is left as it was.
                    GeoNameService.getSharedInstance().getCitiesMatchingInput(editable.toString(), new ServiceClientCompletion<ResponseResult>() {
                        @Override
                        public void onCompletion(ServiceResultStatus serviceResultStatus, int code, ResponseResult resultValue) {
                            if(resultValue!=null&&resultValue.parameters!=null) {
                                if(resultValue.parameters.get("cities") == null) {
                                    mListAdapter.updateCities(new ArrayList<City>());
                                }
                                else {
                                    mListAdapter.updateCities((ArrayList<City>) resultValue.parameters.get("cities"));
                                }
                            }
                            // When the callback arrives after the fragment has left its activity,
                            // getActivity is null and hiding the progress indicator is skipped.
                            BaseActivity baseAct = (BaseActivity) getActivity();
                            if(baseAct != null) {
                                ((BaseActivity) getActivity()).hideProgress();
                            }
                        }
                    });
                }
                else {
                    // For text under three characters, such as "To", no request is made and the
                    // list is cleared.
                    mListAdapter.updateCities(new ArrayList<City>());
                }
            }
        });

        clearCities = (ImageButton)view.findViewById(R.id.clear_filter_button);
        clearCities.setVisibility(View.GONE);
        clearCities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this button and empties
                // the city list.
                searchCityText.setText("");
            }
        });

        ListView citiesListView= (ListView)view.findViewById(R.id.list);
        citiesListView.setAdapter(mListAdapter);
        citiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Name, insurance and specialties are copied from the current filter when one
                // exists, and are null otherwise, so a pick changes only the location.
                PhysicianFilterFragmentContainerActivity activity = (PhysicianFilterFragmentContainerActivity) getActivity();
                String doctorName = null;
                if(activity.mFilter != null) {
                    doctorName = activity.mFilter.getPhysicianName();
                }

                InsurancePlanAndCarrier insurance = null;
                if(activity.mFilter != null) {
                    insurance = activity.mFilter.getInsurancePlanAndCarrier();
                }

                List<Specialty> specialties = null;
                if(activity.mFilter != null) {
                    specialties = activity.mFilter.getSpecialties();
                }

                // The tapped row's adapter item is cast to City and becomes the new filter's
                // location.
                activity.mFilter = new PhysicianFilter((City) mListAdapter.getItem(position), doctorName, insurance, specialties);
                activity.hideKeyboard();
                // This pops every entry down to and including the one named "base_filter", which
                // the filter list pushes when it opens this picker.
                activity.getSupportFragmentManager().popBackStackImmediate("base_filter", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        return view;
    }

}
