/*
 * Lists health tips from the shared HealthTipsManager list and opens VideoPlayerActivity for a
 * tapped row or its play button. Tips are fetched once in onCreate, either all of them or just the
 * one named by the "healthtip_id" extra. The adapter reads the manager's list directly and never
 * registers observers, so each fetch callback sets numberOfTipsToShow and calls invalidateViews to
 * redraw. While the load-more button is visible, getCount caps the rows at two; pressing it
 * fetches everything and hides the button.
 */
package com.syrira.askmd.activities.healthcheck;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.managers.Action;
import com.syrira.askmd.managers.HealthTipsManager;
import com.syrira.askmd.models.HealthTip;
import com.syrira.askmd.utilities.TrackingHelper;

/**
 * All Health Tips
 */
public class HealthTipsActivity extends BaseActivity {

    private ListView tipsList;
    private Button loadMoreButton;
    /**
     * Row count returned by getCount; fetch callbacks set it, and getCount overwrites it while the
     * load-more button is still visible.
     */
    private int numberOfTipsToShow = 2;

    private AdapterView.OnItemClickListener HealthTipItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> list, View item, int index, long id) {

            Intent healthTipVideoIntent = new Intent(HealthTipsActivity.this, VideoPlayerActivity.class);
            // The row index is used directly as an index into the manager's list, which matches
            // because getItem reads the same list in the same order.
            HealthTip healthTip = HealthTipsManager._healthTipsManagerInstance.healthTips.get(index);
            // Both clicks pass the same two extras, "url" and "video-name", to the player.
            healthTipVideoIntent.putExtra("url", healthTip.getBrightcoveFLVURL());
            healthTipVideoIntent.putExtra("video-name", healthTip.getBrightcoveName());
            startActivity(healthTipVideoIntent);
        }

    };

    /**
     * Built by hand over the manager's shared list rather than a copy, so rows always reflect that
     * list as it is when drawn.
     */
    private ListAdapter HealthTipsAdapter = new ListAdapter() {

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public int getCount() {
            // With the button visible the count is min(2, size): 5 tips show 2 rows and 1 tip
            // shows 1. Once it is GONE the stored value is returned unchanged.
            if (loadMoreButton.getVisibility() != View.GONE) {
                numberOfTipsToShow = Math.min(2, HealthTipsManager._healthTipsManagerInstance.healthTips.size());
            }
            return numberOfTipsToShow;
        }

        @Override
        public HealthTip getItem(int i) {
            return HealthTipsManager._healthTipsManagerInstance.healthTips.get(i);

        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, which is consistent with hasStableIds returning false.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Recycled row views are reused, and only a null view is inflated.
            if (view == null) {
                view = LayoutInflater.from(HealthTipsActivity.this)
                .inflate(R.layout.healthcheck_healthtip_item, viewGroup, false);
            }

            final HealthTip healthTip = getItem(i);

            // A null tip returns the view untouched, so a recycled row would keep its earlier
            // content.
            if (healthTip != null) {
                ImageView healthTipImage = (ImageView) view.findViewById(R.id.listitem_healthtip_image);
                healthTipImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                healthTipImage.setImageBitmap(healthTip.videoStill);

                ImageButton playIcon = (ImageButton) view.findViewById(R.id.play_button);
                // The play button opens the same video as tapping the row itself.
                playIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent healthTipVideoIntent = new Intent(HealthTipsActivity.this, VideoPlayerActivity.class);
                        healthTipVideoIntent.putExtra("url", healthTip.getBrightcoveFLVURL());
                        healthTipVideoIntent.putExtra("video-name", healthTip.getBrightcoveName());
                        startActivity(healthTipVideoIntent);
                    }
                });

                TextView healthTipTitle = (TextView) view.findViewById(R.id.listitem_healthtip_title);
                healthTipTitle.setText(healthTip.getBrightcoveName());

                TextView healthTipDescription = (TextView) view.findViewById(R.id.listitem_healthtip_description);
                healthTipDescription.setText(healthTip.getBrightcoveShortDescription());

            }
            return view;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // every item uses the same view type
            return 1;
        }

        @Override
        public boolean isEmpty() {
            // Always reports non-empty, so the list never switches to an empty view.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_tips);
        setToolBar(true);

        loadMoreButton = (Button) findViewById(R.id.button_load_more_health_tips);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for all tips; hiding the button then makes getCount return
                // numberOfTipsToShow instead of capping it at two.
                updateAndDisplayHealthTips(true);
                loadMoreButton.setVisibility(View.GONE);
            }
        });

        tipsList = (ListView) findViewById(R.id.list_health_tips);
        // With an id, only that tip is fetched and one row is shown. Without one, every tip is
        // fetched.
        String healthTipIdFromIntent = getIntent().getStringExtra("healthtip_id");
        if (healthTipIdFromIntent != null) {
            getHealthTipForID(healthTipIdFromIntent);
        } else
            updateAndDisplayHealthTips(true);
        // The adapter is attached after the fetch has started; the callback's invalidateViews
        // redraws once the data is in.
        tipsList.setAdapter(HealthTipsAdapter);
        tipsList.setOnItemClickListener(HealthTipItemClickListener);

        TrackingHelper.trackCustomAppState("Health Check");
    }

    private void updateAndDisplayHealthTips(final Boolean all) {
        showProgress();
        HealthTipsManager._healthTipsManagerInstance.updateHealthTips(all, new Action<Boolean>()
        {
            @Override
            public void callback(Boolean value)
            {
                // Only a full fetch sets the count to the list size; a fetch with all false leaves
                // it as it was.
                if(all)
                    numberOfTipsToShow = HealthTipsManager._healthTipsManagerInstance.healthTips.size();
                hideProgress();
                tipsList.invalidateViews();
            }
        });
    }

    private void getHealthTipForID(String id)
    {
        showProgress();
        HealthTipsManager._healthTipsManagerInstance.getHealthTipForId(id, new Action<Boolean>()
        {
            @Override
            public void callback(Boolean value)
            {
                // A single-id fetch shows exactly one row, the first entry of the shared list.
                numberOfTipsToShow = 1;
                hideProgress();
                tipsList.invalidateViews();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed;

        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button. In the case of this
                // activity, the Up button is shown. Use NavUtils to allow users
                // to navigate up one level in the application structure.
                NavUtils.navigateUpFromSameTask(this);
                consumed = true;
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }
}
