/*
 * Supplies keyword suggestions to an auto-complete field, with its own filter deciding what the
 * dropdown shows. Queries shorter than three characters show nothing. A query that extends the
 * last one sent to the service is narrowed locally from the stored keywords. Any other query goes
 * to the service asynchronously, and the callback publishes the returned keywords and stores them
 * for later local narrowing.
 */
package com.syrira.askmd.activities.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.services.pkc.GetTopicSearchKeywordsResult;
import com.syrira.askmd.services.pkc.PKCServiceClient;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class TopicKeywordFilterAdapter extends ArrayAdapter<String> implements Filterable {
    private final PKCServiceClient client;
    /**
     * The list the dropdown shows. Both lists start as the list passed to the constructor.
     */
    private List<String> filteredList;
    /**
     * The latest keywords returned by the service, searched locally for longer queries.
     */
    private List<String> fullList;
    private TopicKeywordFilterAdapter.ArrayFilter mFilter;
    /**
     * Lowercased query last sent to the service. It starts as a single space, so the first
     * three-character query (unless it begins with a space) goes to the service.
     */
    private String prevQuery;

    public TopicKeywordFilterAdapter(Context context, int resId, List<String> list) {
        super(context, resId, list);
        this.filteredList = list;
        this.fullList = list;
        this.client = PKCServiceClient.getSharedInstance();
        this.prevQuery = " ";
    }

    /**
     * Count and items are read from filteredList, so published filter results replace what the
     * dropdown shows.
     */
    @Override
    public int getCount() {
        return this.filteredList.size();
    }

    @Override
    public String getItem(int position) {
        return this.filteredList.get(position);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // Created on first use and reused afterwards.
        if (this.mFilter == null) {
            this.mFilter = new ArrayFilter();
        }
        return this.mFilter;
    }

    private class ArrayFilter extends Filter {
        private final Object lock;

        private ArrayFilter() {
            this.lock = new Object();
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            String query = (prefix == null) ? null : prefix.toString().toLowerCase();

            // Short or null input yields an empty result, clearing the dropdown.
            if (prefix == null || prefix.length() < 3) {
                synchronized (this.lock) {
                    ArrayList<String> list = new ArrayList<>();
                    results.values = list;
                    results.count = 0;
                }

            } else if(query.startsWith(prevQuery)) {
                // Example: "hea" was fetched and "heal" is typed, so matches are found by
                // substring in fullList with no service call.
                final List<String> values = new ArrayList<>();
                for (String value : fullList) {
                    if (value.contains(query)) {
                        values.add(value);
                    }
                }
                results.values = values;
                results.count = values.size();

            } else {
                // Recorded before the request, so keystrokes that extend this query are filtered
                // locally from then on.
                prevQuery = query;
                client.getTopicSearchKeywordSuggestionsForQuery(query,
                    new ServiceClientCompletion<GetTopicSearchKeywordsResult>() {
                        @Override
                        public void onCompletion(ServiceResultStatus serviceResultStatus,
                                                 int responseCode, GetTopicSearchKeywordsResult resultValue) {
                            FilterResults newResults = new FilterResults();
                            if (serviceResultStatus == ServiceResultStatus.SUCCESS) {
                                // Stored so that later, longer queries narrow these keywords
                                // locally.
                                fullList = resultValue.keywords;
                                newResults.values = resultValue.keywords;
                                newResults.count = resultValue.keywords.size();
                            } else if (query.equals(prevQuery)) {
                                prevQuery = " ";
                            }
                            publishResults(query, newResults);
                        }
                    });
            }
            // After a service request this result is still empty, so the dropdown clears until the
            // callback publishes.
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Null values, as in an empty FilterResults, become an empty list.
            if (results.values != null) {
                TopicKeywordFilterAdapter.this.filteredList = (ArrayList<String>) results.values;

            } else {
                TopicKeywordFilterAdapter.this.filteredList = new ArrayList<>();
            }
            // A non-empty result refreshes the dropdown; an empty one invalidates it.
            if (results.count > 0) {
                TopicKeywordFilterAdapter.this.notifyDataSetChanged();
            } else {
                TopicKeywordFilterAdapter.this.notifyDataSetInvalidated();
            }
        }
    }
}
