/*
 * Backs the specialty checklist with one checkable row per specialty, showing each name
 * word-capitalized. It also maps a specialty to its row position by identifier. The list passed to
 * the constructor is held as given and read on every call.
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

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

class PhysicianFilterSpecialtiesListAdapter extends BaseAdapter {

    private Context _context;
    private List<Specialty> mSpecialties;

    PhysicianFilterSpecialtiesListAdapter(Context context, List<Specialty> specialties) {
        this._context = context;
        this.mSpecialties = specialties;
    }

    @Override
    public int getCount() {
        return mSpecialties.size();
    }

    @Override
    public Object getItem(int i) {
        return mSpecialties.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so callers rely on position rather than id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this._context);
        // A recycled row is reused as is, and only its text is rebound for the new position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.checkable_list_item, parent, false);
        }

        CheckedTextView text = (CheckedTextView) convertView.findViewById(R.id.text);


        Specialty specialty = (Specialty)getItem(position);
        text.setText(WordUtils.capitalize(specialty.getName()));

        return convertView;
    }

    /**
     * This is a linear scan by identifier that returns the first matching index. It returns null
     * when nothing matches, which is why the return type is a boxed Integer. For example, with
     * rows [id 7, id 9], a specialty with id 9 gives 1.
     */
    Integer getSpecialtyPosition(Specialty specialtyToFind) {
        for(int i = 0; i < mSpecialties.size(); i++) {
            Specialty specialty = mSpecialties.get(i);
            if(specialty.getIdentifier().equals(specialtyToFind.getIdentifier())) {
                return i;
            }
        }

        return null;
    }
}
