/*
 * Base fragment that shows a question as a list. onCreateView inflates the list layout and finds
 * _list, leaving subclasses to create _listAdapter and attach it. _onQuestionChanged is a shared
 * listener that subclasses such as ProfileQuestionFragment register on the question, so any
 * reported change redraws the list.
 */
package com.syrira.askmd.activities.questionnaire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nascentdigital.util.observing.ObservableField;
import com.nascentdigital.util.observing.ObservableListener;
import com.syrira.askmd.R;

public abstract class QuestionListFragment extends QuestionFragment
{
	// ================================================================================================================
	// FIELDS
	// ================================================================================================================

	protected ListView _list;
	/**
	 * Set by the subclass after super.onCreateView returns; _onQuestionChanged dereferences it, so
	 * it must be set before the listener is registered.
	 */
	protected BaseAdapter _listAdapter;

	// ================================================================================================================
	// PROTECTED FIELDS
	// ================================================================================================================

	protected final ObservableListener _onQuestionChanged = new ObservableListener()
	{
		@Override
		public void onObservableChanged(Object sender, ObservableField field, String fieldName, Object oldValue, Object newValue)
		{
			// Makes the list query the adapter again, so rows are rebuilt from the question's
			// current values; the field and values passed in are not examined.
			_listAdapter.notifyDataSetChanged();
		}
	};

	// ================================================================================================================
	// OVERRIDDEN MEMBERS
	// ================================================================================================================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// defer to superclass
		super.onCreateView(inflater, container, savedInstanceState);

		// inflate view
		View view = inflater.inflate(R.layout.questionnaire_list_question_fragment, container, false);

		// initialize components
		_list = (ListView)view.findViewById(R.id.list);

		// return view
		return view;
	}
}
