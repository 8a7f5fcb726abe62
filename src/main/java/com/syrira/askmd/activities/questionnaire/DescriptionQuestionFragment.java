/*
 * Shows one free-text question: a numbered title, marked when the question is required, above an
 * edit box prefilled from the first answer's text. Each edit passes the new text, a closure that
 * performs the assignment, and a join point for the write to DescriptionQuestion.text to
 * ObservablePropertiesAspect. It then calls applyAnswers on the question. The join point is built
 * once in the static initializer, so it exists before any edit arrives.
 */
package com.syrira.askmd.activities.questionnaire;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.models.questionnaire.DescriptionQuestion;
import com.syrira.askmd.utilities.StringHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DescriptionQuestionFragment extends QuestionFragment
{
	//
	// CONSTANTS
	//
	
	// join point describing the write to DescriptionQuestion.text
	private static JoinPoint.StaticPart textSetJoinPoint = null;
	
	/**
	 * Runs at class load, before any fragment view exists, so textSetJoinPoint is never null when
	 * an edit routes through the aspect.
	 */
	static
	{
		initJoinPoints();
	}
	
	
	//
	// FIELDS
	//
	
	private TextView _questionTextView;
	private TextView _valueEditText;
	
	
	//
	// ASPECT SUPPORT
	//
	
	private static void initJoinPoints()
	{
		Factory factory = new Factory("DescriptionQuestionFragment.java", DescriptionQuestionFragment.class);
		// Static part of the field-set join point for DescriptionQuestion.text of type String,
		// passed to the aspect on every edit.
		textSetJoinPoint = factory.makeSJP("field-set",
				factory.makeFieldSig("1", "text", "com.syrira.askmd.models.questionnaire.DescriptionQuestion",
				"java.lang.String"), 90);
	}
	
	/**
	 * Plain field assignment that the closure's run method calls.
	 */
	static final void setQuestionText(DescriptionQuestionFragment fragment, DescriptionQuestion question, String text)
	{
		question.text = text;
	}
	
	
	//
	// QuestionFragment Methods
	//
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// persist instance
		this.setRetainInstance(true);
		 
		// initialize instance variables
		final DescriptionQuestion question = (DescriptionQuestion)_question;
		
		// setup fragment view
		View fragmentView = inflater.inflate(R.layout.questionnaire_description_question_fragment, container, false);
		_questionTextView = (TextView)fragmentView.findViewById(R.id.question);
		// E.g. question 3 titled "Age" reads "3. Age", with the required label appended after a
		// space.
		String questionText = question.number + ". " + question.title;
		if (question.required == true)
			questionText += " " + this.getString(R.string.questionnaire_question_required);
		_questionTextView.setText(questionText);
		
		// setup answer edit text
		_valueEditText = (EditText)fragmentView.findViewById(R.id.value);
		// Only the first answer is used, and only when its text is non-empty, so a question with
		// no answers leaves the box blank.
		if ((question.answers.isEmpty() == false) &&
			(StringHelper.isNullOrEmpty(question.answers.get(0).text) == false))
		{
			_valueEditText.setText(question.answers.get(0).text);
		}
		_valueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean focused)
			{
				if (focused == false)
				{
					// close keyboard
					BaseActivity activity = (BaseActivity)getActivity();
					// Requires the host activity to be a BaseActivity; any other host makes this
					// cast throw ClassCastException.
					activity.hideKeyboard();
				}
			}
		});
		_valueEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// route the assignment through the observable properties aspect
				String text = s.toString();
				ObservablePropertiesAspect aspect = ObservablePropertiesAspect.aspectOf();
				// Order matters: the closure's run reads the fragment from state[0].
				Object[] state = { DescriptionQuestionFragment.this, question, text };
				// The write goes through the aspect instead of a direct assignment, and the
				// closure carries the assignment itself.
				aspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(question, text,
						new DescriptionQuestionFragment$2$AjcClosure1(state), textSetJoinPoint);
				// Called after every edit, following the routed write of the new text.
				question.applyAnswers();
			}
		});
		
		return fragmentView;
	}
}
