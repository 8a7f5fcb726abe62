/*
 * Shows consultations as checkable rows with a title, a date and two status icons, and keeps the
 * selection in two stores that must agree: a per-position boolean array that restores checkbox
 * state on recycled rows, and an observable list of the checked consultations that callers read or
 * watch. getView binds each row and attaches a checkbox listener that routes to toggleCheck, which
 * updates both stores. updateConsultations, deleteSelectedConsultations and clearSelection each
 * reset selection state and then call notifyDataSetChanged so the list redraws.
 */
package com.syrira.askmd.activities.consultation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nascentdigital.util.observing.ObservableArrayList;
import com.syrira.askmd.R;
import com.syrira.askmd.models.consultation.Consultation;

import java.util.List;

public class ConsultationsListAdapter extends ArrayAdapter<Consultation> {

    /**
     * Holds each checked consultation at most once, in the order checked, because toggleCheck
     * checks contains before adding.
     */
    public final ObservableArrayList<Consultation> selectedConsultations;
    private final int layoutResourceId;
    private final Context context;
    private List<Consultation> consultations = null;
    /**
     * Indexed by row position; rebuilt to the list's size whenever the list is replaced or shrunk,
     * so a checked index always points at a current row.
     */
    private boolean[] selectedRows;

    public ConsultationsListAdapter(Context context, int layoutResourceId, List<Consultation> consultations) {
        super(context, layoutResourceId, consultations);

        // set the internal members
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.consultations = consultations;
        // Sized from the first list, so consultations must not be null when the adapter is built.
        this.selectedRows = new boolean[consultations.size()];
        this.selectedConsultations = new ObservableArrayList<>(consultations.size());
    }

    @Override
    public int getCount() {
        // Reads the field rather than the superclass's storage, because updateConsultations swaps
        // the field without telling ArrayAdapter, and count and items must follow the newest list.
        return this.consultations.size();
    }

    @Override
    public Consultation getItem(int position) {
        return this.consultations.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;

        final ConsultationHolder holder;

        // A recycled row already carries its holder as the view tag, set when the row was first
        // inflated.
        if (row == null) {
            holder = new ConsultationHolder();
        } else {
            holder = (ConsultationHolder) row.getTag();
        }

        // A position past the end gives null, which leaves the recycled row's old title, date and
        // icons on screen.
        Consultation consultation = (position < this.consultations.size()) ? this.consultations.get(position) : null;

        if (row == null) {
            // Needs the context to be an Activity; any other context fails this cast.
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            row = inflater.inflate(this.layoutResourceId, parent, false);
            holder.consultTitle = (TextView) row.findViewById(R.id.consultTitle);
            holder.consultDate = (TextView) row.findViewById(R.id.consultDate);
            holder.dogEar = (ImageView) row.findViewById(R.id.dogear);
            holder.exclamation = (ImageView) row.findViewById(R.id.exclamation);

            row.setTag(holder);
        }

        // Assign position to holder and commit consultation if it is non-null
        holder.position = position;

        if (consultation != null) {
            holder.consultation = consultation;
            //Build out view

            holder.consultTitle.setText(consultation.consultSummary.getTopicName());

            // Shown when getDateString throws; otherwise slashes become dashes, so a value like
            // 1/2/3 shows as 1-2-3.
            String text = "Date not available";
            try {
                text = consultation.getDateString().replaceAll("/", "-");
            } catch (Exception e) {
            }

            holder.consultDate.setText(text);

            // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether or
            // not it shows.
            holder.dogEar.setVisibility(consultation.consultSummary.isCustomized() ? View.VISIBLE : View.INVISIBLE);

            holder.exclamation.setVisibility(consultation.consultSummary.pkcContentUpdated ? View.VISIBLE : View.INVISIBLE);
        }

        // Bind the selection checkbox
        holder.checkBox = (CheckBox) row.findViewById(R.id.selection);

        if (position < selectedRows.length) {
            holder.checkBox.setChecked(selectedRows[position]);
        }

        // Listen for selections
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleCheck(holder);
            }
        });

        return row;
    }

    public void updateConsultations(List<Consultation> consultations) {
        // reset selection state
        for (int i = 0; i < getCount(); i++) {
            this.selectedRows[i] = false;
        }
        this.selectedConsultations.clear();
        this.consultations = consultations;
        // keep one selection flag per row of the new list
        this.selectedRows = new boolean[consultations != null ? consultations.size() : 0];
        this.notifyDataSetChanged();
    }

    public void deleteSelectedConsultations() {
        // remove selected consultations from the table
        for (Consultation consultation : this.selectedConsultations) {
            consultations.remove(consultation);
        }
        // positions have shifted, so every row starts unchecked; the selection is left to the
        // caller, which sends it for deletion and then clears it
        this.selectedRows = new boolean[consultations.size()];
        this.notifyDataSetChanged();
    }

    public void clearSelection() {
        // reset selection state
        for (int i = 0; i < getCount(); i++) {
            this.selectedRows[i] = false;
        }
        this.selectedConsultations.clear();
        this.notifyDataSetChanged();
    }

    public List<Consultation> getSelectedConsultations() {
        // Returns the live observable list, so later selection changes show through this
        // reference.
        return this.selectedConsultations;
    }

    static class ConsultationHolder {
        int position;
        Consultation consultation;
        CheckBox checkBox;
        TextView consultTitle;
        TextView consultDate;
        ImageView dogEar;
        ImageView exclamation;
    }

    /**
     * Keeps the array and the list in step with the checkbox: checking row 2 sets selectedRows[2]
     * to true and adds that row's consultation once; unchecking sets it false and removes it.
     */
    private void toggleCheck(ConsultationHolder holder) {
        CheckBox cb = holder.checkBox;

        if (cb.isChecked()) {
            this.selectedRows[holder.position] = true;
            if (!this.selectedConsultations.contains(holder.consultation)) {
                this.selectedConsultations.add(holder.consultation);
            }
        } else {
            this.selectedRows[holder.position] = false;
            if (this.selectedConsultations.contains(holder.consultation)) {
                this.selectedConsultations.remove(holder.consultation);
            }
        }
    }

}
