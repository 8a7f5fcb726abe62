/*
 * Runs a keyword topic search through the shared PKC service client and shows the three result
 * lists with ConsultationTopicSearchResultListAdapter. A search starts in onCreate from the
 * intent's "SearchTerm" extra. It starts again from the search box's search action, an
 * autocomplete pick, or a voice result returned under request code 2. Each run hides the list and
 * shows progress until the completion callback builds a new adapter. Tapping an entry either loads
 * an info card and opens QuickGuideActivity or loads a topic session and opens
 * QuestionnaireActivity, chosen by the entry's category. The browse-all footer opens
 * ConsultationListActivity, and back and menu actions are ignored while progress is showing.
 */
package com.syrira.askmd.activities.consultation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.common.VoiceActivity;
import com.syrira.askmd.activities.home.TopicKeywordFilterAdapter;
import com.syrira.askmd.activities.questionnaire.QuestionnaireActivity;
import com.syrira.askmd.managers.Action;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.questionnaire.InfoCard;
import com.syrira.askmd.services.pkc.GetTopicSearchResult;
import com.syrira.askmd.services.pkc.PKCServiceClient;
import com.syrira.askmd.services.pkc.SetTopicResult;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Shows the results of a topic keyword search and lets the user search again.
 */
@SuppressLint("ClickableViewAccessibility")
public class ConsultationTopicSearchResultsActivity extends BaseActivity {

	// Data Members
	private final PKCServiceClient client = PKCServiceClient.getSharedInstance();

	// Activity Members
	private ListView _list;

	/**
	 * Serves as the entry box for new searches and is cleared after every search completes.
	 */
	private AutoCompleteTextView _search;

	/**
	 * Profile first name, or an empty string when there is no profile; shown in the adapter's
	 * preamble.
	 */
	private String _username;
	/**
	 * Term of the most recent search, handed to the adapter so the preamble can echo it.
	 */
	private String _input;
	/**
	 * False from the start of a search until its completion callback runs; onStart reads it to
	 * decide whether to show progress again.
	 */
	private boolean _searchCompleted;

	// Activity Methods
	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		TrackingHelper.trackCustomAppState("Search Results");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Run base implementation
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultation_topicsearch_results_activity);

		// Show action bar and title bar
		setToolBar(true);
		setActionBarTitle(getString(R.string.search_results));

		// Keeps the soft keyboard hidden when the screen opens, even though it contains a search
		// box.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		_search = (AutoCompleteTextView) findViewById(R.id.search);
		_list = (ListView) findViewById(R.id.list);

		// The launching intent must carry extras; otherwise getExtras returns null and this line
		// throws.
		String searchterm = this.getIntent().getExtras().getString("SearchTerm");
		// Perform Search
		performTopicSearch(searchterm);
		
		// createTopicList reads _username, so it must be set before the search's completion
		// callback builds the adapter.
		_username = (ProfileManager.getInstance().profile!=null)?ProfileManager.getInstance().profile.firstName:"";

		//
		// Perform the search when the user submits the keyword
		//

		_search.setOnEditorActionListener(
			new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Check to see if we need to do something with this user
					// action
					String input = v.getText().toString();
					// Empty text consumes the action without starting a search.
					if (input.length() == 0) {
						return true;
					} else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						// Dismiss the keyword entry view and perform the search
						hideKeyboard();
						performTopicSearch(input);
						return true;
					}
	 				// Other editor actions are not consumed, so their default handling still runs.
	 				return false;
				}
			}
		);

		//
		// Perform the search when user selects from autocomplete list
		//

		_search.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Get User Selection
					String input = (String) parent.getItemAtPosition(position);
					// The autocomplete entry is read as a String, and an empty one is ignored.
					if (input.length() > 0) {
						// Dismiss the keyword entry view and perform the search
						hideKeyboard();
						performTopicSearch(input);
					}
				}
			}
		);
				
		//
		// Setup autocompletion
		//

		List<String> list = new ArrayList<String>();
		TopicKeywordFilterAdapter adapter = new TopicKeywordFilterAdapter(this,
				android.R.layout.simple_list_item_1, list);
		_search.setAdapter(adapter);

		View topicSearchResultsView = findViewById(R.id.topicSearchResultsLayout);
		// Any touch on the results layout dismisses the keyboard.
		topicSearchResultsView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(_search.getWindowToken(), 0);
				// Returning false leaves the touch unconsumed, so the views underneath still
				// receive it.
				return false;
			}
		});

		View voiceSearchButton = findViewById(R.id.voiceSearchButton);
		voiceSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVoiceDialog();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// If the activity starts again while a search is still pending, the progress indicator is
		// shown again.
		if (!_searchCompleted) {
			showProgress();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ignore if we're displaying the progress indicator
		boolean result = true;
		// While progress is showing, every menu item is swallowed: result stays true and no action
		// runs.
		if (!super.isShowingProgress()) {
			// Handle item selection
			switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// Block back if we're showing the progress indicator
		if (!super.isShowingProgress()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 2 is the request code used by showVoiceDialog.
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				// Clears the box before searching for the spoken term.
				_search.setText("");
				String searchterm = data.getStringExtra("speechResultKey");
				// Perform Search
				performTopicSearch(searchterm);
			}
		}
	}

	// Private Methods

	private void showVoiceDialog() {
		Intent intent = new Intent(this, VoiceActivity.class);
		// The result comes back through onActivityResult under this same request code.
		startActivityForResult(intent, 2);
	}
	
	public void performTopicSearch(String searchterm) {
		// Display progress dialog while running the search
		_input = searchterm;
		// The list stays hidden until a successful callback; on any other status only progress is
		// hidden, so the list remains gone.
		_list.setVisibility(View.GONE);
		showProgress();
		_searchCompleted = false;
		client.getTopicsWithKeyword(searchterm, new ServiceClientCompletion<GetTopicSearchResult>() {
					@Override
					public void onCompletion(
							ServiceResultStatus serviceResultStatus,
							int responseCode, GetTopicSearchResult resultValue) {
						// These steps run for every status: mark the search complete, hide
						// progress, and clear the search box.
						_searchCompleted = true;
						hideProgress();
						_search.setText("");
						if (serviceResultStatus == ServiceResultStatus.SUCCESS) {
							createTopicList(
									resultValue.diagnosticTopicsSearchResult,
									resultValue.managementTopicsSearchResult,
									resultValue.infocardTopicsSearchResult);
							
							// Check if no results
							if(resultValue.diagnosticTopicsSearchResult.size() + resultValue.managementTopicsSearchResult.size()+resultValue.infocardTopicsSearchResult.size()==0)
							{
								// When all three lists are empty, the term is reported as a
								// no-result query under the "md.internal_search_term" key.
								Hashtable<String, Object> contextData = new Hashtable<String, Object>();
								contextData.put("md.internal_search_term", searchterm);
								TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.NO_RESULT_SEARCH_QUERY,contextData);
							}
						}
					}
				});
	}

	protected void createTopicList(
			List<Map<String, String>> diagnosticTopicsSearchResult,
			List<Map<String, String>> managementTopicsSearchResult,
			List<Map<String, String>> infocardTopicsSearchResult) {

		// Each completed search builds a new adapter and click listener that replace the previous
		// ones.
		_search.setVisibility(View.VISIBLE);
		_list.setVisibility(View.VISIBLE);
		ConsultationTopicSearchResultListAdapter adapter = new ConsultationTopicSearchResultListAdapter(
				this, diagnosticTopicsSearchResult,
				managementTopicsSearchResult, infocardTopicsSearchResult, _username, _input);
		_list.setAdapter(adapter);
		_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Handle item clicks
				Object adapterObject = ((Adapter) parent.getAdapter())
						.getItem(position);
				// Only result entries are maps. Of the enabled rows, the footer is the only one
				// that yields a String, so the String branch handles browse-all.
				if (adapterObject instanceof HashMap) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> topicHashMap = (HashMap<String, String>) adapterObject;
					String topicId = topicHashMap.get("id");
					final String topicCategory = topicHashMap.get("category");
					// A category of "InfoCard", compared case-insensitively, loads an info card;
					// every other category loads a questionnaire session.
					if(topicCategory.equalsIgnoreCase("InfoCard"))
					{
						// Progress stays up until the manager calls back. A null value only hides
						// it and leaves the user on the list.
						showProgress();
						ConsultationManager.consultManagerInstance.getInfoCardWithTopicId(topicId,new Action<InfoCard>(){
							@Override
							public void callback (InfoCard value){
								hideProgress();
								if(value != null) {
				 	            	Intent i = new Intent(ConsultationTopicSearchResultsActivity.this, QuickGuideActivity.class); 
				                    Bundle b=new Bundle();
				                    // The info card travels to QuickGuideActivity as a
				                    // Serializable extra under "InfoCard".
				                    b.putSerializable("InfoCard", value);
				                    i.putExtras(b); 
				                    startActivity(i);
				                }										
							}
						});						
					}else{
						showProgress();
						ConsultationManager.consultManagerInstance.getSessionForTopicID(topicId, topicCategory, true, new Action<SetTopicResult>(){
							@Override
							public void callback (SetTopicResult value){
								hideProgress();
								if(value != null) {
				 	            	Intent i = new Intent(ConsultationTopicSearchResultsActivity.this, QuestionnaireActivity.class); 
				                    Bundle b=new Bundle();
				                    // The session result travels to QuestionnaireActivity as a
				                    // Parcelable extra under "TopicResult".
				                    b.putParcelable("TopicResult", value);
				                    i.putExtras(b); 
				                    startActivity(i);
				                }
							}
						});
					}
				} else if (adapterObject instanceof String) {
					// The browse-all footer opens the consultation list with -1 as its "Type"
					// extra.
					Intent consultationsIntent = new Intent(
							ConsultationTopicSearchResultsActivity.this,
							ConsultationListActivity.class);
					consultationsIntent.putExtra("Type", -1);
					startActivity(consultationsIntent);
				}
			}
		});
	}
}
