/*
 * Backs a list with one checkable text row per specialty, showing each name with its words
 * capitalized. It keeps its own copy of the specialties, filled by setSpecialties.
 */
package com.syrira.askmd.activities.physicians;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.Specialty;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

class SelectableSpecialtiesListAdapter extends BaseAdapter {

    private List<Specialty> mSpecialties = new ArrayList<>();
    private Context mContext;

    SelectableSpecialtiesListAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * Copies the given items into the adapter's own list; null just empties it. It does not call
     * notifyDataSetChanged.
     */
    public void setSpecialties(List<Specialty> specialties)
    {
        mSpecialties.clear();

        if(specialties != null)
        {
            mSpecialties.addAll(specialties);
        }
    }

    @Override
    public int getCount() {
        return mSpecialties.size();
    }

    @Override
    public Object getItem(int i) {
        return mSpecialties.get(i);
    }

    /**
     * contains matches by equality, but the loop compares by identity, so this returns the index
     * of that exact instance or null if it is not found.
     */
    Integer indexOfObject(Specialty specialty)
    {
        if(mSpecialties.contains(specialty))
        {
            Object item;
            for(int i=0;i<mSpecialties.size();i++) {
                item = getItem(i);
                if (item == specialty) {
                    return i;
                }
            }
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater lf = LayoutInflater.from(mContext);

        // A recycled row is reused as is; only its text is reset here, not its checked state.
        if(view == null)
        {
            view = lf.inflate(R.layout.checkable_list_item, viewGroup, false);
        }

        Specialty specialty = (Specialty)getItem(i);
        CheckedTextView textView = (CheckedTextView) view.findViewById(R.id.text);
        // capitalize upper-cases the first letter of each whitespace-separated word, so "family
        // medicine" shows as "Family Medicine".
        textView.setText(WordUtils.capitalize(specialty.getName()));

        return view;
    }
}
