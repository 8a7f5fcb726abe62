/*
 * Backs a medication auto-complete list. The Filter's performFiltering keeps each medication whose
 * name contains the typed text, ignoring case, and publishResults swaps that list in and refreshes
 * the view. Count, item and position lookups all read the filtered list, which starts empty, so no
 * rows show until a filter has run. setMedications changes the source for later filters only.
 */
package com.syrira.askmd.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.Medication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("InflateParams")
public class FilterMedicationAdapter extends ArrayAdapter<Medication> implements
        Filterable {

  private List<Medication> _medications;
  private final LayoutInflater _inflater;
  private List<Medication> _filteredMedications;

  public FilterMedicationAdapter(Context context, int textViewResourceId, List<Medication>
      medications) {
    super(context, textViewResourceId, medications);
    _inflater = LayoutInflater.from(context);
    _medications = medications;
    _filteredMedications = new ArrayList<>();
  }

  /**
   * Empties only the filtered list; the full list and the superclass's list are kept, so the next
   * filter can bring items back.
   */
  @Override
  public void clear() {
    _filteredMedications.clear();
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return _filteredMedications.size();
  }

  @Override
  public Medication getItem(int position) {
    return _filteredMedications.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the medication's index in the full list, which filtering does not change, hence
    // hasStableIds returns true. If Aspirin is third in the full list and first in the results,
    // its id is 2.
    return _medications.indexOf(_filteredMedications.get(position));
  }

  @Override
  public int getPosition(Medication medication) {
    return _filteredMedications.indexOf(medication);
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return true;
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }

  @NonNull
  @Override
  public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    ViewHolder holder;
    // Reuses a recycled row and its cached TextView, inflating list_item only when no view is
    // given. Inflating with a null parent is why InflateParams is suppressed.
    if (convertView == null) {
      convertView = _inflater.inflate(R.layout.list_item, null);
      holder = new ViewHolder();
      holder.text = (TextView) convertView.findViewById(R.id.text);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    Medication medication = _filteredMedications.get(position);
    holder.text.setText(medication.getName());
    return convertView;
  }

  static class ViewHolder {
    TextView text;
  }

  @NonNull
  @Override
  public Filter getFilter() {
    return new Filter() {

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        _filteredMedications  = (ArrayList<Medication>) results.values;

        notifyDataSetChanged();
      }

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        List<Medication> tempFilteredMedList = new ArrayList<>();
        // Both sides are lowercased with Locale.US so matching does not depend on the device
        // locale. For "asp", both "Aspirin" and "Baby Aspirin" match.
        constraint = constraint.toString().toLowerCase(Locale.US);
        for (Medication medication : _medications) {
          String identifier = medication.getName();

          if (identifier.toLowerCase(Locale.US).contains(constraint)) {
            tempFilteredMedList.add(medication);
          }
        }

        filterResults.count = tempFilteredMedList.size();
        filterResults.values = tempFilteredMedList;

        return filterResults;
      }
    };

  }

  public void setMedications(List<Medication> medications) {
    this._medications = medications;
  }

}
