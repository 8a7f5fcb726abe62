/*
 * Flattens a consultation's cause categories into one ListView and inserts an optional banner ad.
 * Each ordinary category shows a heading row, then up to three results (all results once
 * expanded), then a show more/less row when it has more than three. An overview category gets no
 * heading and no expander, and all of its results appear as overview rows. getCount, getItem and
 * getItemViewType repeat the same position arithmetic and must be changed together. The ad view's
 * visibility decides whether the banner row exists, and it sits right after the first category's
 * block. Flag toggles are applied locally, saved through ConsultationManager and reversed if they
 * cannot be saved.
 */
package com.syrira.askmd.activities.consultation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.common.DisplayAdActivity;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.consultation.Result;
import com.syrira.askmd.models.consultation.ResultCategory;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.utilities.AdHelper;

/**
 * Rows in getView are inflated with a null parent, which is what the InflateParams suppression
 * covers.
 */
@SuppressLint ({"InflateParams", "CutPasteId"})
class ConsultationResultsListAdapter extends BaseAdapter {

    //region Private Fields

    private static final int CATEGORY_MINIMIZED_SIZE = 3;

    // Used to inflate rows, read strings and build the error dialogs.
    private final Context _context;

    // Shared mutable model: expander clicks change category isExpanded, and flag clicks change
    // result flagged and consultSummary.numCausesFlagged directly.
    private final Consultation _consultation;

    // Whether this is null or GONE decides whether a banner row is counted (see adIsValid).
    private PublisherAdView _adView;

    // Resolves ad click info into a URL and supplies the activity used to start intents.
    private final ConsultationResultsFragment _fragment;

    // Each row type value must lie in 0..VIEW_TYPE_COUNT-1 so ListView recycles convertViews only
    // between rows of the same type.
    private static final int CATEGORY_ITEM = 0;
    private static final int RESULT_ITEM = 1;
    private static final int EXPANDER_ITEM = 2;
    private static final int OVERVIEW_ITEM = 3;
    private static final int BANNER_ITEM = 4;
    private static final int VIEW_TYPE_COUNT = 5;

    // Optional, and called only after the server confirms a flag change.
    private final ConsultationResultsFragment.OnResultFlagListener mOnResultFlagListener;
    //endregion

    //region Constructors
    ConsultationResultsListAdapter(Context context, Consultation consultation,
                                   PublisherAdView adView,
                                   ConsultationResultsFragment fragment,
                                   ConsultationResultsFragment.OnResultFlagListener onResultFlagListener) {
        _context = context;
        _consultation = consultation;
        _adView = adView;
        _fragment = fragment;
        mOnResultFlagListener = onResultFlagListener;

        // Both listeners share one InternalAdListener, so a "loaded" app event can clear mShowAd
        // before onAdLoaded reads it.
        InternalAdListener adListener = new InternalAdListener(this);
        if (_adView != null) {
            _adView.setAdListener(adListener);
            _adView.setAppEventListener(new InternalAppEventListener(this, adListener));
            // The ad starts hidden, so no banner row is counted until onAdLoaded makes the view
            // visible.
            _adView.setVisibility(View.GONE);
        }
    }
    //endregion

    //region Private Classes

    private final class InternalAppEventListener implements AppEventListener {

        ConsultationResultsListAdapter mAdapter = null;
        InternalAdListener mAdListener = null;

        /**
         * Holds the adapter and the shared ad listener so app events can hide the ad and reach the
         * fragment.
         */
        InternalAppEventListener(ConsultationResultsListAdapter adapter,
                                        InternalAdListener adListener) {
            mAdapter = adapter;
            mAdListener = adListener;
        }

        // Remove the ad view if there was no valid response.
        @Override
        public void onAppEvent(String name, String info) {

            // Only a "loaded" event whose info should be ignored hides the ad. A "loaded" event
            // that passes lets the ad show. Every other event is treated as a click and its info
            // is resolved to a URL.
            if ("loaded".equalsIgnoreCase(name)) {
                // Clearing mShowAd stops a later onAdLoaded from showing this ad, and setting GONE
                // hides it if it is already shown.
                if (AdHelper.AdShouldBeIgnored(info)) {
                    mAdListener.mShowAd = false;
                    mAdapter._adView.setVisibility(View.GONE);
                    return;
                }
                return;
            }

            // The fragment turns the event info into a URL and returns null when required info is
            // still pending.
            String url = mAdapter._fragment.handleAdUrlForRequiredInfo(info);
            // Nothing to open while required info is still pending
            if (url == null) {
                return;
            }

            // The URL takes one of three routes: tel: URLs open the dialer prefilled, URLs
            // containing urloutsideapp go to an external ACTION_VIEW handler, and any other URL
            // opens in DisplayAdActivity.
            if (url.startsWith("tel:")) {
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                mAdapter._fragment.getActivity().startActivity(i);
            } else {
                Intent i;
                if (url.contains("urloutsideapp")) {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else {
                    i = new Intent(mAdapter._fragment.getActivity(), DisplayAdActivity.class);
                    Bundle b = new Bundle();
                    // DisplayAdActivity receives the URL under the extra key "url".
                    b.putString("url", url);
                    i.putExtras(b);
                }
                mAdapter._fragment.getActivity().startActivity(i);
            }
        }
    }

    // Shows the ad view on load unless an app event marked the ad as ignored, then refreshes the
    // list so the banner row is added or dropped.
    private final class InternalAdListener extends AdListener {

        private ConsultationResultsListAdapter mAdapter = null;
        /**
         * Set to false only by InternalAppEventListener, and read and reset here in onAdLoaded.
         */
        boolean mShowAd = true;

        InternalAdListener(ConsultationResultsListAdapter adapter) {
            mAdapter = adapter;
        }

        // Remove the ad view if there was no ad sent.
        @Override
        public void onAdLoaded() {
            // Because adIsValid reads this visibility, this line decides whether the banner row
            // exists.
            mAdapter._adView
                    .setVisibility(mShowAd ? View.VISIBLE : View.GONE);
            // An ignored ad hides only itself, so the next ad starts shown.
            mShowAd = true;
            // Without this refresh, getCount would keep the old row count and the banner row would
            // not appear.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // A failed load leaves the view GONE from the constructor, so no banner row is shown;
            // the error is only logged.
            super.onAdFailedToLoad(errorCode);
            String msg = "Ad failed to load with error: "
                    + errorCode;
            Log.w("AD_MOBS", msg);
        }
    }
    //endregion


    //region Overridden Methods
    @Override
    public int getCount() {
        // Starts with one heading per category. Example: category A has 5 results and is
        // collapsed, B is an overview with 2; 2, A +3 +1 expander = 6, B −1 +2 = 7, plus the
        // banner = 8.
        int count = _consultation.causeCategories.size();

        for (ResultCategory category : _consultation.causeCategories) {
            // don't list overview category twice
            if ( category.isOverviewInMgmt) {
                count--;
            }
            // if All causes is expanded or we are in the overview category
            // then show all causes else show default number of causes
            if (category.isExpanded || category.isOverviewInMgmt) {
                count += category.results.size();
            } else {
                // Collapsed categories show at most CATEGORY_MINIMIZED_SIZE results; a category
                // with 2 results shows 2.
                count += Math.min(category.results.size(), CATEGORY_MINIMIZED_SIZE);
            }

            // if expander is needed then add another item to the list
            if (category.results.size() > CATEGORY_MINIMIZED_SIZE && !category.isOverviewInMgmt) {
                count++;
            }
        }
        // The banner adds exactly one row, and only while the ad view exists and is not GONE.
        if (adIsValid()) {
            count++;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Position is turned into an index within the category rows by removing the banner slot
        // first, then walking the categories.
        int index = position;
        if (adIsValid()) {
            // Check number of categories.
            if (_consultation == null || !_consultation.causeCategories.isEmpty()) {
                // The banner position equals the first category's row count: heading + visible
                // results + expander. For collapsed A with 5 results that is 1+3+1 = 5, so
                // position 5 is the banner.
                ResultCategory category = _consultation.causeCategories.get(0);
                int categoryCount = category.results.size();
                int visibleCount;

                // if All causes is expanded then show all causes
                if (category.isExpanded || category.isOverviewInMgmt) {
                    visibleCount = category.results.size();
                } else {
                    visibleCount = Math.min(category.results.size(), CATEGORY_MINIMIZED_SIZE);
                }

                // if expander is needed then add another item to the list
                if (categoryCount > CATEGORY_MINIMIZED_SIZE && !category.isOverviewInMgmt) {
                    visibleCount++;
                }
                if (!category.isOverviewInMgmt) {
                    visibleCount++;
                }

                if (position == visibleCount) {
                    return _adView;
                }

                // Rows after the banner shift back one so the category walk below never sees the
                // banner.
                if (position > visibleCount) {
                    index--;
                }
            } else {
                // There are no categories.
                return _adView;
            }
        }


        // Each pass either finds the row within this category or subtracts the category's row
        // count from index and moves on. In the example, position 6 becomes index 5, A consumes
        // 1+4 of it, and B returns results.get(0).
        for (ResultCategory category : _consultation.causeCategories) {

            int categoryCount = category.results.size();
            int visibleCount;

            // if All causes is expanded then show all causes
            if (category.isExpanded || category.isOverviewInMgmt) {
                visibleCount = category.results.size();
            } else {
                visibleCount = Math.min(category.results.size(), CATEGORY_MINIMIZED_SIZE);
            }

            // Overview categories have no heading row, so index 0 there is already the first
            // result.
            if (index == 0 && !category.isOverviewInMgmt) {
                // first item is the category name
                return category;
            } else if (!category.isOverviewInMgmt) {
                // adjust index for the category title
                index--;
            }

            if (index < visibleCount) {
                // the result item is at this index
                return category.results.get(index);
            } else if (categoryCount > CATEGORY_MINIMIZED_SIZE && !category.isOverviewInMgmt && index == visibleCount) {
                // the expander is at this index, its item is the category
                return category;
            } else {
                // otherwise subtract the number of items handled
                if (categoryCount > CATEGORY_MINIMIZED_SIZE && !category.isOverviewInMgmt) {
                    index -= visibleCount + 1;
                } else {
                    index -= visibleCount;
                }
            }
        }

        // Positions past the end map to null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids shift whenever a category expands, collapses or the
        // banner appears.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Must follow exactly the same arithmetic as getItem, or getView would cast an item to the
        // wrong type; -1 is returned past the end.
        int index = position;

        if (adIsValid()) {

            // Check if there are categories.
            if (_consultation == null || _consultation.causeCategories.size() != 0) {
                ResultCategory category = _consultation.causeCategories.get(0);
                int categoryCount = category.results.size();
                int visibleCount;

                // if All causes is expanded then show all causes
                if (category.isExpanded || category.isOverviewInMgmt) {
                    visibleCount = category.results.size();
                } else {
                    visibleCount = Math.min(category.results.size(), CATEGORY_MINIMIZED_SIZE);
                }

                // if expander is needed then add another item to the list
                if (categoryCount > CATEGORY_MINIMIZED_SIZE && !category.isOverviewInMgmt) {
                    visibleCount++;
                }
                if (!category.isOverviewInMgmt) {
                    visibleCount++;
                }

                if (position == visibleCount) {
                    return BANNER_ITEM;
                }

                if (position > visibleCount) {
                    index--;
                }
            } else {
                // There are no visible categories, return the banner.
                return BANNER_ITEM;
            }
        }

        for (ResultCategory category : _consultation.causeCategories) {

            int categoryCount = category.results.size();
            int visibleCount;

            // if All causes is expanded or we are in the overview category
            // then show all causes else show default number of causes
            if (category.isExpanded || category.isOverviewInMgmt) {
                visibleCount = category.results.size();
            } else {
                visibleCount = Math.min(category.results.size(), CATEGORY_MINIMIZED_SIZE);
            }

            if (index == 0 && !category.isOverviewInMgmt) {
                // first item is the category name
                return CATEGORY_ITEM;
            } else if (!category.isOverviewInMgmt) {
                // adjust index for the category title
                index--;
            }

            if (index < visibleCount) {
                // the result item is at this index,
                // if the result is in the overview category, we are showing the category name instead of All causes
                if ( category.isOverviewInMgmt ){
                    // Overview results all show the same overview label rather than their own
                    // title.
                    return OVERVIEW_ITEM;
                } else {
                    return RESULT_ITEM;
                }
            } else if (categoryCount > CATEGORY_MINIMIZED_SIZE && !category.isOverviewInMgmt && index == visibleCount) {
                // the expander is at this index
                return EXPANDER_ITEM;
            } else {
                // otherwise subtract the number of items handled
                if (categoryCount > CATEGORY_MINIMIZED_SIZE && !category.isOverviewInMgmt) {
                    index -= visibleCount + 1;
                } else {
                    index -= visibleCount;
                }
            }
        }

        // invalid item type
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // Five types, 0 to 4; getItemViewType must return values below this.
        return VIEW_TYPE_COUNT;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Needed because isEnabled returns false for heading and expander rows.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        // Headings and expanders are not clickable list items; the expander gets its own click
        // listener in getView.
        return (type == RESULT_ITEM || type == OVERVIEW_ITEM || type == BANNER_ITEM);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        LayoutInflater inflater = LayoutInflater.from(_context);
        // For the banner row this is the ad view and goes unused; the switch uses the shared
        // _adView instead.
        Object item = getItem(position);

        switch (getItemViewType(position)) {
            case BANNER_ITEM:
                // The single shared ad view is returned whatever convertView holds, so the banner
                // is never inflated.
                view = _adView;
                break;
            case CATEGORY_ITEM:
                if ((view == null)) {
                    // Reuse relies on ListView passing only a convertView of the same row type.
                    view = inflater.inflate(R.layout.heading_list_item, null);
                }

                ResultCategory category = (ResultCategory) item;
                TextView textView = (TextView) view.findViewById(R.id.text);
                textView.setText(category.name);
                break;

            case RESULT_ITEM:
                if (view == null) {
                    view = inflater.inflate(R.layout.consultation_details_results_list_item, null);
                }

                final Result result = (Result) item;
                final CheckBox flagResultButton = (CheckBox) view.findViewById(R.id.flagButton);

                // The listener is set again on every bind because a recycled row may now show a
                // different result.
                flagResultButton.setChecked(result.flagged);
                flagResultButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final boolean addedFlag;
                        // The flag and the summary count change before the save, so both must be
                        // reversed by undoFlag if it fails.
                        result.flagged = !result.flagged;

                        if (result.flagged) {
                            _consultation.consultSummary.numCausesFlagged++;
                            addedFlag = true;
                        } else {
                            _consultation.consultSummary.numCausesFlagged--;
                            addedFlag = false;
                        }

                        // Check if there is connectivity.
                        if (NetworkManager.instance.isOnline()) {
                            // The listener is told about a change only after a SUCCESS status; any
                            // other status reverses it and shows a generic error.
                            ConsultationManager.consultManagerInstance.saveConsult(_consultation, true, new ServiceClientCompletion<ResponseResult>() {

                                @Override
                                public void onCompletion(ServiceResultStatus serviceResultStatus, int i, ResponseResult resultValue) {
                                    if (serviceResultStatus != ServiceResultStatus.SUCCESS) {
                                        // The CheckBox has already toggled itself, and undoFlag's
                                        // refresh rebinds it to the restored flag.
                                        undoFlag(result, addedFlag);
                                        AlertDialog.Builder alertbox = new AlertDialog.Builder(_context);
                                        alertbox.setMessage(_context.getResources().getString(R.string.unknown_error_message));
                                        alertbox.setNeutralButton(R.string.okay, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        alertbox.show();
                                    } else {
                                        if ( mOnResultFlagListener != null ) {
                                            if (addedFlag) {
                                                mOnResultFlagListener.onAddFlag();
                                            } else {
                                                mOnResultFlagListener.onRemoveFlag();
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            // When offline, nothing is sent, the local change is undone and this
                            // prompt is shown.
                            undoFlag(result, addedFlag);
                            AlertDialog.Builder alertbox = new AlertDialog.Builder(_context);
                            alertbox.setMessage(_context.getResources().getString(R.string.please_connect_to_internet));
                            alertbox.setNeutralButton(R.string.okay, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertbox.show();
                        }
                    }
                });

                TextView causeText = (TextView) view.findViewById(R.id.causeTitle);
                // A recycled row may have hidden the flag button, so it is made visible again on
                // every bind.
                flagResultButton.setVisibility(View.VISIBLE);

                causeText.setText(result.title);
                break;

            case EXPANDER_ITEM:
                if (view == null) {
                    view = inflater.inflate(R.layout.consultation_details_results_expander_item, null);
                }

                final ResultCategory expanderCategory = (ResultCategory) item;
                TextView expanderText = (TextView) view.findViewById(R.id.text);
                // The label follows the current state: Show less when expanded, Show more when
                // collapsed.
                expanderText.setText(expanderCategory.isExpanded ?
                        _context.getString(R.string.show_less) :
                        _context.getString(R.string.show_more));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flipping isExpanded changes getCount and every later position; the
                        // refresh rebuilds rows from the new layout.
                        expanderCategory.isExpanded = !expanderCategory.isExpanded;
                        notifyDataSetChanged();
                    }
                });
                break;
            case OVERVIEW_ITEM:
                if (view == null) {
                    view = inflater.inflate(R.layout.list_item, null);
                }

                TextView overviewText = (TextView) view.findViewById(R.id.text);
                // Overview rows only show the fixed overview string, without result data.
                overviewText.setText(R.string.overview);
                break;
        }

        return view;
    }
    //endregion

    //region Private Methods
    private boolean adIsValid() {
        // Returns false when the ad view is missing or GONE; INVISIBLE or VISIBLE both count as
        // valid.
        boolean adIsValid = true;
        // A null _adView throws here and is caught below as "no ad".
        try {
            if (_adView.getVisibility() == View.GONE) {
                adIsValid = false;
            }
        }catch(NullPointerException e){
            adIsValid = false;
        }
        return adIsValid;
    }

    private void undoFlag(Result result, boolean addedFlag) {
        // Restores the flag to its state before the click. Example: if addedFlag is true, flagged
        // becomes false and the count drops by one.
        result.flagged = !addedFlag;
        if (addedFlag) {
            _consultation.consultSummary.numCausesFlagged--;
        } else {
            _consultation.consultSummary.numCausesFlagged++;
        }
        // Rebinds the rows so the checkbox matches the restored flag.
        notifyDataSetChanged();
    }
    //endregion
}
