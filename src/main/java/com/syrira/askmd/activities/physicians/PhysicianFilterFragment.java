package com.syrira.askmd.activities.physicians;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseFragment;
import com.syrira.askmd.models.PhysicianFilter;
import com.syrira.askmd.utilities.TrackingHelper;

/**
 * The filter list of PhysicianFilterActivity. Its rows lead to the location, insurance and
 * specialties pickers, which replace the activity's mFilter. Apply returns mFilter to the caller
 * under "PHYSICIAN_FILTER"; leaving any other way returns RESULT_CANCELED.
 */
public class PhysicianFilterFragment extends BaseFragment {

    private PhysicianFilterListAdapter mListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the apply action in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.physician_filter_fragment, container, false);
        TrackingHelper.trackCustomAppState("Filter Physicians");

        // The adapter reads the activity's mFilter whenever it draws, and the view is built again
        // each time a picker pops back here, so the rows show the latest filter.
        mListAdapter = new PhysicianFilterListAdapter(getActivity());
        ListView filterListView = (ListView) view.findViewById(R.id.list);
        filterListView.setAdapter(mListAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pickers set their own subtitle, and the insurance pickers hide the menu; both are
        // undone on return.
        PhysicianFilterActivity activity = (PhysicianFilterActivity) getActivity();
        activity.setActionBarSubtitle(null);
        activity.showOverflow(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.physician_filter_specialties_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_apply) {
            PhysicianFilterFragmentContainerActivity activity = (PhysicianFilterFragmentContainerActivity) getActivity();
            Intent returnIntent = new Intent();
            returnIntent.putExtra(PhysicianFilter.PHYSICIAN_FILTER_ID, activity.mFilter);
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
