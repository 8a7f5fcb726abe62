/*
 * Shows only the popular specialties as a multi-choice list sorted by name, and reports each check
 * or uncheck to the host activity. The host must implement OnSpecialtySelectedListener, because
 * onAttach casts the context to it. The host pushes the full specialty list in through
 * setSpecialties and can check or uncheck entries through selectSpecialty and deselectSpecialty.
 * Those three methods use the adapter and ListView built in onCreateView, so they only work after
 * the view exists. The checked state is held by the ListView, by position.
 */
package com.syrira.askmd.activities.physicians;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseFragment;
import com.syrira.askmd.models.Specialty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PopularSpecialtiesFragment
    extends BaseFragment
{
    //-------------------------------------------------------------------------
    // region Listener
    //-------------------------------------------------------------------------

    public interface OnSpecialtySelectedListener
    {
        void onPopularSpecialtySelected(Specialty specialty);
        void onPopularSpecialtyUnselected(Specialty specialty);
    }

    //endregion


    //-------------------------------------------------------------------------
    // region Fields
    //-------------------------------------------------------------------------

    private ListView mListView;
    private SelectableSpecialtiesListAdapter mListAdapter;
    private OnSpecialtySelectedListener mListener;

    //endregion


    //-------------------------------------------------------------------------
    // region Methods
    //-------------------------------------------------------------------------

    @Override
    public void onAttach(Context context)
    {
        // Throws ClassCastException if the host does not implement OnSpecialtySelectedListener.
        mListener = (OnSpecialtySelectedListener)context;
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        //-------------------------------------------------
        // Load view
        //-------------------------------------------------

        View view = inflater.inflate(R.layout.select_popular_specialties_fragment, container, false);


        //-------------------------------------------------
        // Configure ListView
        //-------------------------------------------------

        // setup ListView
        mListView = (ListView)view.findViewById(R.id.list);

        // setup ListView adapter
        mListAdapter = new SelectableSpecialtiesListAdapter(getActivity());
        // The adapter starts empty; rows appear once setSpecialties is called.
        mListView.setAdapter(mListAdapter);

        // setup ListView behavior
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setItemsCanFocus(false);

        // setup ListItem selection behavior
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // In CHOICE_MODE_MULTIPLE the ListView toggles the row's check before this runs, so
            // isItemChecked already gives the new state.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // acquire specialty
                Specialty specialty = (Specialty)mListAdapter.getItem(position);

                // notify listener
                if (mListView.isItemChecked(position))
                {
                    mListener.onPopularSpecialtySelected(specialty);
                }
                else
                {
                    mListener.onPopularSpecialtyUnselected(specialty);
                }
            }
        });


        //-------------------------------------------------
        // Return view
        //-------------------------------------------------

        return view;
    }


    /**
     * Sets the list of specialties in the list.
     *
     * @param specialties The list of specialties to use.
     */
    public void setSpecialties(List<Specialty> specialties)
    {
        // filter specialties
        List<Specialty> filteredSpecialties = new ArrayList<Specialty>();
        // The list passed in must not be null. Specialties that are not popular are dropped here.
        for(Specialty specialty : specialties)
        {
            if (specialty.isPopular())
            {
                filteredSpecialties.add(specialty);
            }
        }

        // sort specialties
        Collections.sort(filteredSpecialties, new Comparator<Specialty>()
        {
            @Override
            public int compare(Specialty lhs, Specialty rhs)
            {
                // String.compareTo is case-sensitive, so for example "cardiology" sorts after
                // "Urology"; names must not be null.
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        // bind specialties
        mListAdapter.setSpecialties(filteredSpecialties);
        // Redraws the list so it shows the filtered, sorted entries.
        mListAdapter.notifyDataSetChanged();
    }


    /**
     * Selects a specialty.
     *
     * @param specialty The specialty to be selected.
     */
    public void selectSpecialty(Specialty specialty)
    {
        // indexOfObject gives null when the specialty is not in the list (for example one that is
        // not popular), and then nothing happens.
        Integer index = mListAdapter.indexOfObject(specialty);
        if (index != null)
        {
            // The check changes only when the state differs. setItemChecked does not fire the item
            // click listener, so the host is not notified back.
            if (!mListView.isItemChecked(index))
            {
                mListView.setItemChecked(index, true);
                mListAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Deselects a specialty.
     *
     * @param specialty The specialty to be deselected.
     */
    public void deselectSpecialty(Specialty specialty)
    {
        // Mirror of selectSpecialty: a missing or already unchecked specialty is left alone.
        Integer index = mListAdapter.indexOfObject(specialty);
        if (index != null)
        {
            if (mListView.isItemChecked(index))
            {
                mListView.setItemChecked(index, false);
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    //endregion
}
