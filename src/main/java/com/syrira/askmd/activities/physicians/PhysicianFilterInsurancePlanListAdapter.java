/*
 * Adapter for a list of plan names that can be narrowed by a case-insensitive prefix. It copies
 * the plans it is given into two lists it owns, a full one and a filtered one. Rows, count and
 * items read the filtered list, and the filter rebuilds it from the full list.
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
import com.syrira.askmd.models.InsurancePlan;

import java.util.ArrayList;
import java.util.List;

class PhysicianFilterInsurancePlanListAdapter extends BaseAdapter implements Filterable {
    private static final int HEADER_TYPE = 0;
    private static final int INSURANCE_TYPE = 1;

    private LayoutInflater mInflater;
    /**
     * Both lists start empty and are never reassigned, and because the caller's list is copied in,
     * clearing them leaves a list the caller still holds, such as the activity's plan cache,
     * unchanged.
     */
    private ArrayList<InsurancePlan> mInsurancePlans = new ArrayList<InsurancePlan>();
    private ArrayList<InsurancePlan> mFilteredInsurancePlans = new ArrayList<InsurancePlan>();

    PhysicianFilterInsurancePlanListAdapter(Context context, List<InsurancePlan> insurancePlans) {
        mInflater = LayoutInflater.from(context);

        // A null list leaves the adapter empty instead of failing.
        if (insurancePlans != null) {
            mInsurancePlans.addAll(insurancePlans);
            mFilteredInsurancePlans.addAll(insurancePlans);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item, parent, false);
        }

        TextView text = (TextView) v.findViewById(R.id.text);
        text.setText(mFilteredInsurancePlans.get(position).name);

        return v;
    }

    /**
     * Replaces only the full list; the caller also sets the filtered list and calls
     * notifyDataSetChanged to change what is shown.
     */
    void setInsurancePlans(List<InsurancePlan> insurancePlans) {
        mInsurancePlans.clear();
        if (insurancePlans != null) {
            mInsurancePlans.addAll(insurancePlans);
        }
    }

    void setFilteredInsurancePlans(List<InsurancePlan> insurancePlans) {
        mFilteredInsurancePlans.clear();
        if (insurancePlans != null) {
            mFilteredInsurancePlans.addAll(insurancePlans);
        }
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
        return mFilteredInsurancePlans != null ? mFilteredInsurancePlans.size() : 0;
    }

    public Object getItem(int position) {
        return mFilteredInsurancePlans.get(position);
    }

    public long getItemId(int i) {
        // Each row's id is its position in the filtered list.
        return i;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The results are copied into mFilteredInsurancePlans through the setter, and then
                // the list redraws on the main thread.
                setFilteredInsurancePlans((ArrayList<InsurancePlan>) results.values);
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                ArrayList<InsurancePlan> filteredPlanList = new ArrayList<InsurancePlan>();

                // apply the filter
                String insuranceName;
                // A null constraint becomes empty text, which keeps every plan.
                String criteria = (constraint == null ? "" : constraint).toString();
                criteria = criteria.toLowerCase();

                for (InsurancePlan insurancePlan : mInsurancePlans) {
                    insuranceName = insurancePlan.name;

                    insuranceName = insuranceName.toLowerCase();
                    // For "PP" the criteria is "pp": "PPO Gold" lowercases to "ppo gold" and is
                    // kept, while "Gold PPO" is dropped.
                    if (insuranceName.startsWith(criteria)) {
                        // result of the filtering
                        filteredPlanList.add(insurancePlan);
                    } else if (criteria.isEmpty()) {
                        // filter to empty list, then show all insurance plans
                        filteredPlanList.add(insurancePlan);
                    }
                }
                // count of the filtered plans
                results.count = filteredPlanList.size();

                // Return the List of filtered object
                results.values = filteredPlanList;
                return results;
            }
        };
    }

}
