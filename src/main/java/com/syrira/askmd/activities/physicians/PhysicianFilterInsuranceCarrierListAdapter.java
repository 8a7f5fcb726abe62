/*
 * Adapter that shows carrier names in a list and narrows them by a name prefix. It holds the full
 * carrier list and a filtered list; rows, count and items all read the filtered list, and each
 * search rebuilds that list from the full one.
 */
package com.syrira.askmd.activities.physicians;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.InsuranceCarrier;

import java.util.ArrayList;
import java.util.List;

public class PhysicianFilterInsuranceCarrierListAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater _inflater;

    private final int HEADER_TYPE = 0;
    private final int INSURANCE_TYPE = 1;
    /**
     * Public so the fragment can replace both lists directly when carriers arrive;
     * notifyDataSetChanged has to be called afterwards for the list to redraw.
     */
    public List<InsuranceCarrier> insuranceCarriers;
    public List<InsuranceCarrier> filteredInsuranceCarriers;

    public PhysicianFilterInsuranceCarrierListAdapter(Context context, List<InsuranceCarrier> insuranceCarriers) {
        _inflater = LayoutInflater.from(context);

        this.insuranceCarriers = insuranceCarriers;
        // Both fields start as the same list, so before any search the rows show every carrier in
        // the order given.
        this.filteredInsuranceCarriers = insuranceCarriers;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // A recycled row view is reused as is, and only its text is reset.
        if (v == null) {
            v = _inflater.inflate(R.layout.list_item, parent, false);
        }


        TextView text = (TextView) v.findViewById(R.id.text);
        text.setText((filteredInsuranceCarriers.get(position).name));

        return v;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_TYPE;
        } else {
            return INSURANCE_TYPE;
        }
    }

    public int getCount() {
        return filteredInsuranceCarriers.size();
    }

    public Object getItem(int position) {
        return filteredInsuranceCarriers.get(position);
    }

    public long getItemId(int i) {
        return 0;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread after performFiltering and swaps in the new list,
                // leaving insuranceCarriers untouched.
                filteredInsuranceCarriers = (ArrayList<InsuranceCarrier>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                ArrayList<InsuranceCarrier> filteredCarrierList = new ArrayList<InsuranceCarrier>();

                // apply the filter
                String carrierName;
                // A null constraint counts as empty text, and lowercasing both sides makes the
                // match case-insensitive.
                String criteria = constraint == null ? "" : constraint.toString();
                criteria = criteria.toLowerCase();
                String carrierNameLowerCase;
                for (InsuranceCarrier carrier : insuranceCarriers) {
                    carrierName = carrier.name;
                    carrierNameLowerCase = carrierName.toLowerCase();

                    // A carrier is kept when its lowercased name starts with the criteria: for
                    // "ae", "Aetna" becomes "aetna" and matches, while "Blue Aetna" does not;
                    // empty criteria matches every name.
                    if (carrierNameLowerCase.startsWith(criteria)) {
                        // result of the filtering
                        filteredCarrierList.add(carrier);
                    } else if (criteria.isEmpty()) {
                        // result of the filtering
                        filteredCarrierList.add(carrier);
                    }
                }
                // count of the filtered carriers
                results.count = filteredCarrierList.size();


                // Return the List of filtered object
                results.values = filteredCarrierList;
                return results;
            }
        };
    }

}
