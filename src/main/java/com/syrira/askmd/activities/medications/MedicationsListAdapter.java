/*
 * Shows each medication as a row with its name and a checkbox, and keeps the public
 * selectedMedications list in step with the ticked boxes. The adapter listens to both the backing
 * list and selectedMedications, so a change to either, whether made by a checkbox or by outside
 * code, calls notifyDataSetChanged and the rows redraw. resetMedications swaps the backing list
 * and moves the listener from the old list to the new one.
 */
package com.syrira.askmd.activities.medications;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nascentdigital.util.observing.CollectionChange;
import com.nascentdigital.util.observing.ObservableArrayList;
import com.nascentdigital.util.observing.ObservableListListener;
import com.syrira.askmd.R;
import com.syrira.askmd.models.Medication;

import java.util.List;

public class MedicationsListAdapter extends ArrayAdapter<Medication>
{
    /**
     * The list that rows are read from; getCount and getItem both use it, and resetMedications
     * replaces it.
     */
    private ObservableArrayList<Medication> _medications;
    private LayoutInflater _inflater;

    /**
     * Holds the medications whose box is ticked; each add or remove here also refreshes the rows
     * through _onMedicationsListChanged.
     */
    public final ObservableArrayList<Medication> selectedMedications;


    public MedicationsListAdapter(Context context, ObservableArrayList<Medication> medications)
    {
        //call the super constructor
        super(context, 0, medications);

        //configure layout inflater
        _inflater = LayoutInflater.from(context);

        //create observable list
        selectedMedications = new ObservableArrayList<>();

        //reset the medications
        this.resetMedications(medications);
    }


    /**
     * Rows come from the list last given to resetMedications; the one given to the super
     * constructor is only the first.
     */
    @Override
    public int getCount()
    {
        return _medications.size();
    }


    @Override
    public Medication getItem(int position)
    {
        // Reads from _medications rather than ArrayAdapter's own storage, so it stays in step with
        // getCount after a reset.
        return _medications.get(position);
    }


    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        //get the medication for the specified position
        final Medication medication = this.getItem(position);

        //attempt to reuse an existing view
        ViewHolder viewHolder;
        // A row is inflated only when there is no recycled view; a recycled row already carries
        // its ViewHolder in its tag.
        if (convertView == null)
        {
            //define a view holder
            convertView = _inflater.inflate(R.layout.medication_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);
            viewHolder.text = (TextView)convertView.findViewById(R.id.text);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        //configure the text value
        viewHolder.text.setText(medication != null ? medication.name : "");

        //configure the checkbox
        viewHolder.checkbox.setOnCheckedChangeListener(null);
        // The old listener was cleared just before, so setting the checked state of a recycled row
        // cannot fire the listener left by the medication it last showed and add or remove the
        // wrong item.
        viewHolder.checkbox.setChecked(this.selectedMedications.contains(medication));
        viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The contains checks keep selectedMedications free of duplicates.
                if (isChecked && !selectedMedications.contains(medication))
                {
                    selectedMedications.add(medication);
                }
                else if (!isChecked && selectedMedications.contains(medication))
                {
                    selectedMedications.remove(medication);
                }
            }
        });

        //return the view
        return convertView;
    }

    /**
     * Detaches from the previous list before attaching to the new one, so edits to the old list no
     * longer refresh the rows. A null argument throws at the add-listener call.
     */
    public void resetMedications(ObservableArrayList<Medication> medications)
    {
        //check whether medications were already assigned
        boolean hadMedications = _medications != null;

        //check if we already have the medications (reassigning)
        if (hadMedications)
        {
            _medications.removeObservableCollectionListener(_onMedicationsListChanged);
        }

        //register listeners
        _medications = medications;
        _medications.addObservableCollectionListener(_onMedicationsListChanged);
        this.selectedMedications.addObservableCollectionListener(_onMedicationsListChanged);

        //lastly, update the UI
        if (hadMedications)
        {
            // Skipped on the first call from the constructor, when nothing has been shown yet.
            this.notifyDataSetChanged();
        }
    }


    /**
     * Ignores the kind, index and count of the change and redraws every row.
     */
    private ObservableListListener<Medication> _onMedicationsListChanged = new ObservableListListener<Medication>()
    {
        @Override
        public void onObservableCollectionChanged(List<Medication> medications, CollectionChange change, int startingIndex, int count)
        {
            MedicationsListAdapter.this.notifyDataSetChanged();
        }
    };


    /**
     * Caches the two child views of a row, so findViewById runs only when a row is inflated.
     */
    private static class ViewHolder
    {
        CheckBox checkbox;
        TextView text;
    }
}
