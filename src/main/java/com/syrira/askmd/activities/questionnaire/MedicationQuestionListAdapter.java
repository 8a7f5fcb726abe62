/*
 * Extends the question list adapter with medication rows: position 0 is left to the base adapter,
 * position 1 is an add-medication row, and each later position shows one medication from the
 * current questionnaire profile. Each medication row has a checkbox that reflects whether the
 * medication is in the question's medications list, and tapping the row toggles it, adding or
 * removing the medication in that list and in a local selectedMedications list. Data is read from
 * the shared QuestionnaireManager on every call, so rows follow the profile's current list.
 */
package com.syrira.askmd.activities.questionnaire;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nascentdigital.util.observing.ObservableArrayList;
import com.syrira.askmd.R;
import com.syrira.askmd.managers.QuestionnaireManager;
import com.syrira.askmd.models.Medication;
import com.syrira.askmd.models.questionnaire.MedicationQuestion;
import com.syrira.askmd.models.questionnaire.Questionnaire;

class MedicationQuestionListAdapter extends QuestionListAdapter {

    static final int ITEM_ADD_MEDICATION = 1;
    static final int ITEM_MEDICATION = 2;

    private final ObservableArrayList<Medication>  selectedMedications = new ObservableArrayList<>();

    MedicationQuestionListAdapter(Context context, MedicationQuestion question) {
        super(context, question);
    }

    @Override
    public int getCount() {
        Questionnaire questionnaire = QuestionnaireManager.instance.questionnaire;
        // With a questionnaire, count = base count + medications + 1; e.g. a base count of 1 with
        // 3 medications gives 5 rows: 0 base, 1 add, 2 to 4 medications.
        return questionnaire == null ? 1 : super.getCount() + questionnaire.profile.medications.size() + 1;
    }

    @Override
    public int getViewTypeCount() {
        // Adds the two types below to the base's; ListView requires every id returned by
        // getItemViewType to be less than this count.
        return super.getViewTypeCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Layout is fixed by position: 1 is always the add row, anything above it a medication,
        // and only position 0 reaches the base.
        if (position == 1) {
            return ITEM_ADD_MEDICATION;
        } else if (position > 1) {
            return ITEM_MEDICATION;
        }

        return super.getItemViewType(position);
    }

    @Override
    public Object getItem(int position) {
        if (position == 1) {
            // The add row has no backing item.
            return null;
        } else if (position > 1) {
            Questionnaire questionnaire = QuestionnaireManager.instance.questionnaire;
            // Medication rows start at position 2, so position 2 maps to index 0; e.g. position 4
            // returns the third medication.
            return questionnaire.profile.medications.get(position - 2);
        }

        return super.getItem(position);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = this.getItemViewType(position);
        Object item = this.getItem(position);
        MedicationQuestion question = (MedicationQuestion)_question;
        LayoutInflater inflater = LayoutInflater.from(_context);

        switch (type) {
            case ITEM_ADD_MEDICATION: {
                // ListView only hands back a recycled view of the same type, so an existing add
                // row is reused as is.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.questionnaire_add_medication_list_item, null);
                }
                break;
            }

            case ITEM_MEDICATION: {
                final Medication medication = (Medication)item;
                ViewHolder viewHolder;
                // New rows cache their child views in a ViewHolder stored as the tag; recycled
                // rows fetch it back instead of searching again.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.medication_list_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);
                    viewHolder.text = (TextView) convertView.findViewById(R.id.text);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder)convertView.getTag();
                }

                viewHolder.text.setText(medication.name);

                // clear listener while changing checked state to prevent accidental event handling
                viewHolder.checkbox.setOnCheckedChangeListener(null);
                // The checkbox takes no taps itself; the row click does the toggling so the
                // checkbox and the lists change together.
                viewHolder.checkbox.setClickable(false);
                // Checked state is recomputed from question.medications on each bind, so a
                // recycled row never keeps a previous medication's state.
                if(question.medications.contains(medication)) {
                    viewHolder.checkbox.setChecked(true);
                } else {
                    viewHolder.checkbox.setChecked(false);
                }

                convertView.setClickable(true);
                convertView.setFocusable(true);

                final ViewHolder holder = viewHolder;
                // A fresh listener replaces the one from the view's previous position, so it
                // always acts on this row's medication.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v){

                        // The checkbox flips first, then the lists follow its new state; the
                        // contains checks keep question.medications free of duplicates and skip
                        // removing absent items.
                        holder.checkbox.setChecked(!holder.checkbox.isChecked());

                        if (holder.checkbox.isChecked() && !question.medications.contains(medication)) {
                            question.medications.add(medication);
                            selectedMedications. add(medication);
                            holder.checkbox.setChecked(true);
                        } else if (!holder.checkbox.isChecked() && question.medications.contains(medication)) {
                            question.medications.remove(medication);
                            selectedMedications.remove(medication);
                            holder.checkbox.setChecked(false);
                        }
                    }
                });
                break;
            }

            default: {
                convertView = super.getView(position, convertView, parent);
                break;
            }
        }

        return convertView;
    }

    /**
     * Cached checkbox and text views of one medication row, kept as the row's tag.
     */
    private static class ViewHolder {
        CheckBox checkbox;
        TextView text;
    }
}
