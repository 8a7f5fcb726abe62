/*
 * Shows a multiple-choice question as a checkable list and keeps three things in step: each
 * Answer's isChecked flag, the ListView's checked rows, and an insertion-ordered set of checked
 * row positions. Taps are handled by row type: plain choices toggle, choices that need a typed
 * value open a text dialog, and a "none" row clears every other choice. When more than maxChoices
 * rows are checked, the earliest-checked row is dropped so the newest pick wins. Each handled tap
 * ends with applyAnswers on the question. While the activity is busy, taps are undone instead.
 */
package com.syrira.askmd.activities.questionnaire;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.entities.AnswerValueType;
import com.syrira.askmd.entities.QuestionnaireState;
import com.syrira.askmd.managers.QuestionnaireManager;
import com.syrira.askmd.models.questionnaire.Answer;
import com.syrira.askmd.models.questionnaire.ChoiceQuestion;
import com.syrira.askmd.models.questionnaire.Questionnaire;
import com.syrira.askmd.utilities.StringHelper;

import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.Set;

public class ChoiceQuestionFragment extends QuestionListFragment
{
//==============================================
// Fields
//==============================================
    Set<Integer> _checkedItemPositions = new LinkedHashSet<Integer>();


//==============================================
// Lifecycle Methods
//==============================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // get our elements
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Cast once so the click listener can read maxChoices and call applyAnswers; this assumes
        // _question is always a ChoiceQuestion here.
        final ChoiceQuestion question = (ChoiceQuestion)_question;


        // set our question choices as list
        setListAdapter();
        // In multiple-choice mode the ListView toggles the tapped row's check before onItemClick
        // runs, which is why the handlers below either read that toggled state or overwrite it.
        _list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                int type = _listAdapter.getItemViewType(position);
                
                // The busy flag is read from the hosting QuestionnaireActivity; the cast fails if
                // the fragment sits in any other activity.
                if (!((QuestionnaireActivity)getActivity())._isBusy)
                {
                    // if position can be checked
                    switch (type)
                    {
                        // choice that asks for a typed value
                        case ChoiceQuestionListAdapter.ITEM_VALUE:
                        {
                            // The row id, not its position, is used as the index into the answers
                            // list.
                            Answer answer = _question.answers.get((int)id);
                            
                            if (!answer.isChecked)
                            {
                                answer.isChecked = true;
                                _checkedItemPositions.add(position);
                                
                                // The set keeps insertion order, so its first element is the
                                // oldest pick; e.g. with maxChoices 2 and rows 1 and 2 checked,
                                // checking row 3 gives {1,2,3}, size 3 > 2, so row 1 is unchecked
                                // and the set becomes {2,3}.
                                if (_checkedItemPositions.size() > question.maxChoices)
                                {
                                    Integer firstChecked = getFirstCheckedPosition();
                                    Answer firstAnswer = (Answer)_list.getItemAtPosition(firstChecked);
                                    firstAnswer.isChecked = false;
                                    _list.setItemChecked(firstChecked, false);
                                    _checkedItemPositions.remove(firstChecked);
                                }
                                
                                // Only the last row is checked for the "none" type; any real
                                // choice being picked unchecks it.
                                if (_listAdapter.getItemViewType(_list.getCount() - 1) == ChoiceQuestionListAdapter.ITEM_NONE)
                                {
                                    _list.setItemChecked(_list.getCount() - 1, false);
                                }
                                
                                // The dialog only fills in the text. Its buttons undo the check if
                                // the input is empty or the dialog is cancelled.
                                showValueDialog(position, answer);
                            }
                            else
                            {
                                answer.isChecked = false;
                                // The typed value is cleared on uncheck, so re-checking always
                                // asks again.
                                answer.text = null;
                                _checkedItemPositions.remove(position);
                            }
                            // This overrides the ListView's own toggle with the answer flag, which
                            // is what decides this row type's state.
                            _list.setItemChecked(position, answer.isChecked);
                            break;
                        }
                        // "none of the above" choice clears all the others
                        case ChoiceQuestionListAdapter.ITEM_NONE:
                        {
                            for (Answer a : _question.answers)
                            {
                                a.isChecked = false;
                            }
                            // The loop stops before the last row, so the tapped "none" row keeps
                            // the check the ListView just gave it.
                            for (int i = 0; i < _list.getCount() - 1; i++)
                            {
                                _list.setItemChecked(i, false);
                                _checkedItemPositions.remove(i);
                            }
                            break;
                        }
                        // plain choice
                        case ChoiceQuestionListAdapter.ITEM_CHOICE:
                        {
                            Answer answer = _question.answers.get((int)id);
                            
                            // Unlike the value case, a plain choice trusts the ListView's
                            // already-toggled state to decide between check and uncheck.
                            if (_list.isItemChecked(position))
                            {
                                answer.isChecked = true;
                                _checkedItemPositions.add(position);
                                
                                if (_checkedItemPositions.size() > question.maxChoices)
                                {
                                    Integer firstChecked = getFirstCheckedPosition();
                                    Answer firstAnswer = (Answer)_list.getItemAtPosition(firstChecked);
                                    firstAnswer.isChecked = false;
                                    _list.setItemChecked(firstChecked, false);
                                    _checkedItemPositions.remove(firstChecked);
                                }
                                
                                if (_listAdapter.getItemViewType(_list.getCount() - 1) == ChoiceQuestionListAdapter.ITEM_NONE)
                                {
                                    _list.setItemChecked(_list.getCount() - 1, false);
                                }
                            }
                            else
                            {
                                answer.isChecked = false;
                                _checkedItemPositions.remove(position);
                            }
                            _list.setItemChecked(position, answer.isChecked);
                            break;
                        }
                    }
                    // This runs after every row type, including "none", so the question is updated
                    // from the answer flags on each handled tap.
                    question.applyAnswers();
                }
                else
                {
                    // When busy, this flips the row back, cancelling the toggle the ListView made
                    // on the tap.
                    _list.setItemChecked(position, !_list.isItemChecked(position));
                }
            }
        });
        
        
        // update the list to reflect previous answers
        for (Answer answer : _question.answers)
        {
            if (answer.answerValType == AnswerValueType.STRING)
            {
                // Only string-valued answers get the inherited change listener, and only for
                // changes to their text field.
                answer.addObservableListener(_onQuestionChanged, Answer.FIELD_TEXT);
            }
            // List positions are one above answer indexes, matching the offset used when reading
            // clicks back; indexOf returns the first equal answer, so duplicate answers would map
            // to the same row.
            int index = _question.answers.indexOf(answer) + 1;
            _list.setItemChecked(index, answer.isChecked);
            if (answer.isChecked)
            {
                _checkedItemPositions.add(index);
            }
        }
        
        
        // when updating and nothing was answered yet, check the last choice
        Questionnaire questionnaire = QuestionnaireManager.instance.questionnaire;

        if ((questionnaire != null) && (questionnaire.state == QuestionnaireState.UPDATE_QUESTIONNAIRE) && (_question.answeredEntNoToAnswer.isEmpty()))
        {
            // This only checks the last row in the list; it sets no answer flag and adds nothing
            // to the position set.
            _list.setItemChecked(_list.getCount() - 1, true);
        }

        return view;
    }


//==============================================
// Private Methods
//==============================================
    final Integer getFirstCheckedPosition()
    {
        Iterator<Integer> iter = _checkedItemPositions.iterator();

        // This throws if the set is empty; both callers add a position just before, so it always
        // holds at least one.
        return iter.next();
    }

    public void setListAdapter()
    {
        _listAdapter = new ChoiceQuestionListAdapter(getActivity(), (ChoiceQuestion) _question);
        _list.setAdapter(_listAdapter);
        // Blocking descendant focus keeps child views in a row from taking focus, so taps reach
        // the list's item click listener.
        _list.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Touches are still delivered to the list while another window covers it.
        _list.setFilterTouchesWhenObscured(false);
    }

    public void showValueDialog(final int position, final Answer answer)
    {
        // show dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(answer.description);

        // build the input view
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.input_dialog, null);
        final EditText input = (EditText)view.findViewById(R.id.input);
        // The dialog title shows the answer's description; the hint asks for the free-text value.
        input.setHint("Please specify");

        alert.setView(view);

        alert.setPositiveButton(R.string.done, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                String answerString = input.getText().toString();

                // Empty input is treated like cancelling: the row, the answer flag and the
                // position set are all reverted, then answers are re-applied.
                if (!StringHelper.isNullOrEmpty(answerString))
                {
                    answer.text = answerString;
                }
                else
                {
                    _list.setItemChecked(position, false);
                    answer.isChecked = false;
                    _checkedItemPositions.remove(position);
                    ((ChoiceQuestion)_question).applyAnswers();
                }
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Cancelling undoes the check made before the dialog opened, keeping the list, the
                // flag and the set consistent.
                _list.setItemChecked(position, false);
                answer.isChecked = false;
                _checkedItemPositions.remove(position);
                ((ChoiceQuestion)_question).applyAnswers();
            }
        });

        alert.show();

        BaseActivity activity = (BaseActivity) getActivity();
        // getActivity returns null once the fragment is detached, so the keyboard is only
        // requested while it is still attached.
        if (activity != null)
        {
            activity.showKeyboard();
        }

    }
    
    
}
