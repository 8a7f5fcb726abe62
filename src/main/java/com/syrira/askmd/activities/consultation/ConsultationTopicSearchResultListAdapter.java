/*
 * Builds a sectioned list for topic search results: a preamble row that echoes the user's name and
 * query, then a heading and its entries for each non-empty result list (diagnostic, then
 * management, then info card), and a final browse-all footer. getCount, getItem and
 * getItemViewType each work out the same layout from the three list sizes, so a change to section
 * order or offsets must be made in all three. getView asks for both the item and the view type at
 * a position and fills one of four row layouts. getCount also refreshes the _hasResults flag that
 * the preamble row reads.
 */
package com.syrira.askmd.activities.consultation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrira.askmd.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Topic search results adapter that specifies how to format each different
 * entry type.
 */
@SuppressLint("InflateParams")
public class ConsultationTopicSearchResultListAdapter extends BaseAdapter {

	// Data Members
	private static final int HEADING_TYPE = 0;
	private static final int FOOTER_TYPE = 1;
	private static final int CONSULT_TYPE = 2;
	private static final int MSG_TYPE = 3;

	/**
	 * Must equal the number of distinct type ids above, because row recycling expects each view
	 * type to fall between 0 and this count minus one.
	 */
	private static final int TYPE_COUNT = 4;

	// Data Members
	private List<Map<String, String>> _diagnosticTopicsSearchResults;
	/**
	 * Each entry map is read by key: getView shows "name", and the results activity reads "id" and
	 * "category" when a row is tapped.
	 */
	private List<Map<String, String>> _managementTopicsSearchResults;
	private List<Map<String, String>> _infocardTopicsSearchResults;

	private Context _context;
	private String _username;
	/**
	 * Shown in the preamble wrapped in double quotes.
	 */
	private String _input;
	/**
	 * Set only as a side effect of getCount. getView reads it safely because it calls getItem
	 * first, and getItem's bounds check calls getCount.
	 */
	private boolean _hasResults;

	// Constructors
	public ConsultationTopicSearchResultListAdapter(Context context,
			List<Map<String, String>> diagnosticTopicsSearchResults,
			List<Map<String, String>> managementTopicsSearchResults,
			List<Map<String, String>> infocardTopicsSearchResults,
			String username, String input) {
		// Save parameters
		_context = context;
		_diagnosticTopicsSearchResults = diagnosticTopicsSearchResults;
		_managementTopicsSearchResults = managementTopicsSearchResults;
		_infocardTopicsSearchResults = infocardTopicsSearchResults;
		_username = username;
		_input = input;
	}

	// Adapter Overrides
	@Override
	public int getCount() {
		// With 2 diagnostic, 1 management and 1 info card results, the count is 1 preamble + 3
		// headings + 4 entries + 1 footer = 9.
		int symptomListSize = _diagnosticTopicsSearchResults.size();
		// A non-empty list adds one heading row; an empty list adds neither a heading nor entries.
		int hasSymptomsCount = (symptomListSize == 0 ? 0 : 1);

		int managementListSize = _managementTopicsSearchResults.size();
		int hasManagementCount = (managementListSize == 0 ? 0 : 1);

		int infocardListSize = _infocardTopicsSearchResults.size();
		int hasInfoCardCount = (infocardListSize == 0 ? 0 : 1);

		// True as soon as any of the three lists has an entry.
		_hasResults = symptomListSize+managementListSize+infocardListSize>0?true:false;

		// Preamble and footer entries add one each
		return (1 + hasInfoCardCount + hasManagementCount + hasSymptomsCount
				+ symptomListSize + managementListSize + infocardListSize + 1);
	}

	@Override
	public Object getItem(int position) {
		// Determine number of items in each category
		int symptomListSize = _diagnosticTopicsSearchResults.size();
		int hasSymptomsCount = (symptomListSize == 0 ? 0 : 1);

		int managementListSize = _managementTopicsSearchResults.size();
		int hasManagementCount = (managementListSize == 0 ? 0 : 1);

		int infocardListSize = _infocardTopicsSearchResults.size();
		int hasInfoCardCount = (infocardListSize == 0 ? 0 : 1);

		// Number of heading rows, one per non-empty section, used to locate the info card section
		// and the footer.
		int headingsCount = hasSymptomsCount + hasManagementCount
				+ hasInfoCardCount;

		// Find matching entry
		if ((position < 0) || (position >= this.getCount()))
			return null;
		// The branches test sections from the end backwards, so each check only needs its
		// section's lower bound. With sizes 2, 1 and 1 the rows are: 0 preamble, 1 diagnostic
		// heading, 2-3 diagnostic entries, 4 management heading, 5 management entry, 6 quick guide
		// heading, 7 info card entry, 8 footer. Position 7 exceeds 2+1+3 = 6, so it maps to info
		// card index 7 - 6 - 1 = 0. An empty section has a heading count and size of zero, so its
		// bound equals the previous one and its branch is passed over.
		if (position == 0)
			return "preamble";
		else if (position == symptomListSize + managementListSize
				+ infocardListSize + headingsCount + 1)
			return _context.getResources().getString(
					R.string.consultation_search_results_browse_all);
		else if (position > (symptomListSize + managementListSize + headingsCount))
			return _infocardTopicsSearchResults.get(position
					- (symptomListSize + managementListSize + headingsCount)
					- 1);
		else if (position > (hasSymptomsCount + symptomListSize
				+ hasManagementCount + managementListSize))
			return _context.getResources().getString(
					R.string.consultation_quickguide);
		else if (position > (hasSymptomsCount + symptomListSize + hasManagementCount))
			return _managementTopicsSearchResults.get(position
					- (hasSymptomsCount + symptomListSize + hasManagementCount)
					- 1);
		else if (position > (hasSymptomsCount + symptomListSize))
			return _context.getResources().getString(
					R.string.management_consultations_title);
		else if (position > hasSymptomsCount)
			return _diagnosticTopicsSearchResults.get(position
					- hasSymptomsCount - 1);
		else if (position == 1)
			return _context.getResources().getString(
					R.string.symptoms_consultations_title);
		else
			return null;
	}

	@Override
	public int getViewTypeCount() {
		// Return our predetermined view type count
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Determine number of items in each category
		int symptomListSize = _diagnosticTopicsSearchResults.size();
		int hasSymptomsCount = (symptomListSize == 0 ? 0 : 1);

		int managementListSize = _managementTopicsSearchResults.size();
		int hasManagementCount = (managementListSize == 0 ? 0 : 1);

		int infocardListSize = _infocardTopicsSearchResults.size();
		int hasInfoCardCount = (infocardListSize == 0 ? 0 : 1);

		int headingsCount = hasSymptomsCount + hasManagementCount
				+ hasInfoCardCount;

		// Find matching entry
		if ((position < 0) || (position >= this.getCount()))
			return -1;
		// Mirrors getItem branch for branch, so each row type matches the object getItem returns
		// there; -1 marks a position outside the list.
		if (position == 0)
			return MSG_TYPE;
		else if (position == symptomListSize + managementListSize
				+ infocardListSize + headingsCount + 1)
			return FOOTER_TYPE;
		else if (position > (symptomListSize + managementListSize + headingsCount))
			return CONSULT_TYPE;
		else if (position > (hasSymptomsCount + symptomListSize
				+ hasManagementCount + managementListSize))
			return HEADING_TYPE;
		else if (position > (hasSymptomsCount + symptomListSize + hasManagementCount))
			return CONSULT_TYPE;
		else if (position > (hasSymptomsCount + symptomListSize))
			return HEADING_TYPE;
		else if (position > hasSymptomsCount)
			return CONSULT_TYPE;
		else if (position == 1)
			return HEADING_TYPE;
		else
			return -1;
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id.
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Must be false because the preamble and heading rows are disabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);
		// Only the footer and result-entry rows respond to taps; the preamble and the headings do
		// not.
		return ((type == FOOTER_TYPE) || (type == CONSULT_TYPE));
	}

	// Overridden Methods
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Get inflater for later
		View view = convertView;
		LayoutInflater inflater = LayoutInflater.from(_context);

		// Find appropriate data bundle
		Object item = getItem(position);
		// The type decides which layout to inflate and how to cast the item.
		int type = getItemViewType(position);
		switch (type) {
		case HEADING_TYPE:
			// A recycled convertView is reused as is; getViewTypeCount lets the list hand back
			// only views of the same type.
			if (view == null)
				view = inflater.inflate(R.layout.heading_list_item, null);
			TextView textView = (TextView) view.findViewById(R.id.text);
			if (textView != null) {
				textView.setText((String) item);
			}
			break;
		case FOOTER_TYPE:
			if (view == null)
				view = inflater.inflate(R.layout.alternate_list_item, null);
			textView = (TextView) view.findViewById(R.id.text);
			if (textView != null) {
				textView.setText((String) item);
			}
			break;
		case CONSULT_TYPE:
			if (view == null || convertView.getTag() != "consultation") {
				view = inflater.inflate(R.layout.consultation_list_item, null);
			}
			TextView titleText = (TextView) view.findViewById(R.id.title);
			// Looks the item up again and casts it to HashMap, so the result maps must be HashMap
			// instances or the cast throws ClassCastException.
			String name = ((HashMap<String, String>) getItem(position))
					.get("name");
			if (titleText != null) {
				titleText.setText(name);
			}
			break;
		case MSG_TYPE:
			if (view == null)
				view = inflater.inflate(R.layout.consultation_topicsearch_results_preamble_item, null);
			TextView usernameText = (TextView) view
					.findViewById(R.id.username);
			if (usernameText != null) {
				usernameText.setText(_username);
			}
			TextView inputEchoText = (TextView) view
					.findViewById(R.id.inputEcho);
			if (inputEchoText != null) {
				inputEchoText.setText("\"" + _input + "\"");
			}
			// Recycled preamble views may carry the other state, so both branches set every
			// toggled view explicitly. With results, the suffix is shown and the no-results text,
			// browse hint and divider are hidden; without results this is reversed.
			if (_hasResults == true) {
				TextView inputEchoSuffixText = (TextView) view
						.findViewById(R.id.inputEchoSuffix);
				if (inputEchoSuffixText != null) {
					inputEchoSuffixText.setVisibility(View.VISIBLE);
				}
				TextView noResultsText = (TextView) view
						.findViewById(R.id.noResults);
				if (noResultsText != null) {
					noResultsText.setVisibility(View.GONE);
				}
				TextView browseText = (TextView) view
						.findViewById(R.id.browse);
				if (browseText != null) {
					browseText.setVisibility(View.GONE);
				}
				View dividerView = view
						.findViewById(R.id.divider);
				if (dividerView != null) {
					dividerView.setVisibility(View.GONE);
				}
			} else {
				TextView inputEchoSuffixText = (TextView) view
						.findViewById(R.id.inputEchoSuffix);
				if (inputEchoSuffixText != null) {
					inputEchoSuffixText.setVisibility(View.GONE);
				}
				TextView noResultsText = (TextView) view
						.findViewById(R.id.noResults);
				if (noResultsText != null) {
					noResultsText.setVisibility(View.VISIBLE);
				}
				TextView browseText = (TextView) view
						.findViewById(R.id.browse);
				if (browseText != null) {
					browseText.setVisibility(View.VISIBLE);
				}
				View dividerView = view
						.findViewById(R.id.divider);
				if (dividerView != null) {
					dividerView.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}

		// For a type of -1, no branch runs and convertView is returned unchanged.
		return view;
	}
}
