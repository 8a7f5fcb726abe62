/*
 * Lays out physician search results as one flat scrolling list. The list holds an optional partner
 * header, up to three sponsored physicians and an optional button to see all sponsored physicians,
 * then alphabetical specialty headers, each followed by its physicians. Callers fill the data
 * through the setters and then call notifyDataSetChanged, which rebuilds a LayoutInfo snapshot of
 * row positions. Until that call the adapter reports zero rows, and setter changes are not shown.
 * getItem maps a row position back to a header string, a Physician or null, and getView picks the
 * row layout from that item's type.
 */
package com.syrira.askmd.activities.consultation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.physicians.PhysicianCaller;
import com.syrira.askmd.activities.physicians.PhysicianInfoActivity;
import com.syrira.askmd.managers.AnalyticsManager;
import com.syrira.askmd.models.Specialty;
import com.syrira.askmd.models.consultation.Physician;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

class FindPhysiciansListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and start activities; the call button casts it to Activity, so the
     * adapter must be built with an Activity.
     */
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;

    /**
     * Forwarded to the physician detail screen only when it is non-empty.
     */
    private String mProfileId = null;
    private String mPartner = null;
    private String mCouplerId = null;
    private Location mLocation = null;
    /**
     * These three lists are filled in place by the setters and are never null; LayoutInfo reads
     * them only when notifyDataSetChanged runs.
     */
    private List<Physician> mSponsoredPhysicians = new ArrayList<>();
    private List<Physician> mPhysicians = new ArrayList<>();
    private List<Specialty> mSpecialties = new ArrayList<>();

    /**
     * Starts as the empty layout, so getCount returns 0 until notifyDataSetChanged builds a real
     * one.
     */
    private LayoutInfo mLayoutInfo;

    FindPhysiciansListAdapter(Context context, String profileId) {
        mContext = context;
        mProfileId = profileId;
        mLayoutInflater = LayoutInflater.from(context);
        mLayoutInfo = new LayoutInfo();
    }

    void setPartner(String partner) {
        mPartner = partner;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    /**
     * Replaces the contents rather than the list reference, and a null argument leaves the list
     * empty.
     */
    void setSponsoredPhysicians(List<Physician> sponsoredPhysicians) {
        mSponsoredPhysicians.clear();
        if (sponsoredPhysicians != null) {
            mSponsoredPhysicians.addAll(sponsoredPhysicians);
        }
    }

    public void setPhysicians(List<Physician> physicians) {
        mPhysicians.clear();
        if (physicians != null) {
            mPhysicians.addAll(physicians);
        }
    }

    public void setSpecialties(List<Specialty> specialties) {
        mSpecialties.clear();
        if (specialties != null) {
            mSpecialties.addAll(specialties);
        }
    }

    @Override
    public int getCount() {
        // Comes from the last snapshot, not from the current lists.
        return mLayoutInfo.count;
    }

    @Override
    public Object getItem(int position) {
        // Returns a String for the partner header or a specialty header, a Physician for a
        // physician row, and null for the see-all button row or any row matching none of these.
        Object o = null;
        if (position == mLayoutInfo.partnerHeaderPosition) {
            o = mContext.getString(R.string.sponsored_by, mPartner);
        } else if (position != mLayoutInfo.seeAllSponsoredButtonPosition) {
            Integer prev = null;
            // Keys come out in ascending row order, because LayoutInfo inserts them into a
            // LinkedHashMap while row numbers only grow.
            for (Integer index : mLayoutInfo.positionSpecialtyNames.keySet()) {
                if (position == index) {
                    return WordUtils.capitalize(mLayoutInfo.positionSpecialtyNames.get(index));
                }
                // The first header above the position closes the section that holds it, and prev
                // is the header that opened that section.
                if (position < index) {
                    if (prev == null) {
                        // With no earlier header the row sits in the sponsored block; sponsored
                        // rows exist only together with the partner header at row 0, so row 1 maps
                        // to index 0.
                        return mLayoutInfo.sponsoredPhysicians.get(position - 1);
                    } else {
                        String key = mLayoutInfo.positionSpecialtyNames.get(prev);
                        // For example, with headers at rows 5 and 8, row 7 has prev 5 and maps to
                        // index 7 - 5 - 1 = 1 of the first specialty's list.
                        return mLayoutInfo.specialtyPhysicians.get(key).get(position - prev - 1);
                    }
                }
                prev = index;
            }
            // Reached when the position lies past the last header, so the row belongs to the last
            // specialty.
            if (prev != null) {
                String key = mLayoutInfo.positionSpecialtyNames.get(prev);
                o = mLayoutInfo.specialtyPhysicians.get(key).get(position - prev - 1);
            } else if (position > 0 && position <= mLayoutInfo.sponsoredPhysicians.size()) {
                // No specialty headers exist, so the row is a sponsored physician.
                o = mLayoutInfo.sponsoredPhysicians.get(position - 1);
            }
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The view type follows from the item's type, so getItem and getView must agree on the row
        // map.
        Object item = getItem(position);
        if (item instanceof String) {
            convertView = getHeaderView((String) item, parent);
        } else if (item instanceof Physician) {
            // Decides the sponsored flag from the position, because a Physician object alone
            // cannot tell which section it was placed in.
            boolean isSponsored = isSponsoredPhysicianPosition(position);
            convertView = getPhysicianView((Physician) item, parent, isSponsored);
        } else if (position == mLayoutInfo.seeAllSponsoredButtonPosition) {
            convertView = getSeeAllSponsoredPhysiciansView(parent);
        }

        return convertView;
    }

    private boolean isSponsoredPhysicianPosition(int position) {
        boolean result;
        if (!mLayoutInfo.positionSpecialtyNames.isEmpty()) {
            // Element 0 is the smallest header row, because the map keeps insertion order and rows
            // were inserted in ascending order.
            int organicHeaderStart = (int) mLayoutInfo.positionSpecialtyNames.keySet().toArray()[0];
            boolean sponsoredLogoRow = position < organicHeaderStart && position !=
                    mLayoutInfo.partnerHeaderPosition;
            // Combined with the check above, a row counts as sponsored only if it lies before the
            // first specialty header and is neither the partner header nor the see-all button.
            boolean seeAllSponsoredButton = position < organicHeaderStart && position !=
                            mLayoutInfo.seeAllSponsoredButtonPosition;
            result = sponsoredLogoRow && seeAllSponsoredButton;
        } else {
            // With no organic headers, the rows after the partner header up to the shown sponsored
            // physicians are sponsored.
            result = position > 0 && position <= mLayoutInfo.sponsoredPhysicians.size();
        }
        return result;
    }

    @NonNull
    private View getHeaderView(@NonNull String item, ViewGroup parent) {
        // Each call inflates a new row instead of reusing the recycled view.
        View convertView = mLayoutInflater.inflate(R.layout.heading_list_item, parent, false);
        TextView headerTextView = (TextView) convertView.findViewById(R.id.text);
        headerTextView.setText(item);
        return convertView;
    }

    @NonNull
    private View getPhysicianView(@NonNull final Physician item, ViewGroup parent, final
                                  boolean isSponsored) {
        View convertView;
        convertView = mLayoutInflater.inflate(R.layout.consultation_details_findphysician_list_item, parent, false);

        TextView nameTextView = (TextView) convertView.findViewById(R.id.physicianName);
        TextView specialtiesTextView = (TextView) convertView.findViewById(R.id.specialties);
        TextView clinicTextView = (TextView) convertView.findViewById(R.id.clinic);
        ImageButton callButton = (ImageButton) convertView.findViewById(R.id.callButton);

        nameTextView.setText(item.getFullName());
        specialtiesTextView.setText(WordUtils.capitalize(item.specialty));
        clinicTextView.setText(item.clinic);

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs mContext to be an Activity, or the cast throws when the button is tapped.
                PhysicianCaller.callPhysician(item, (Activity) mContext, false);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap on a physician row logs the same analytics event before the detail
                // screen opens.
                AnalyticsManager.trackEvent("Find a Physician", mContext);

                Intent intent = new Intent(mContext, PhysicianInfoActivity.class);
                intent.putExtra("PHYSICIAN", item);
                if (!TextUtils.isEmpty(mProfileId)) {
                    intent.putExtra("profileId", mProfileId);
                }
                // Lets the detail screen know which section the physician was tapped from.
                intent.putExtra("is-sponsored", isSponsored);
                mContext.startActivity(intent);
            }
        });

        // Rows are freshly inflated, so non-sponsored rows keep the layout's own background and
        // need no reset.
        if (isSponsored) {
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.lighter_teal_10));
        }

        return convertView;
    }

    @NonNull
    private View getSeeAllSponsoredPhysiciansView(ViewGroup parent) {
        View convertView;
        convertView = mLayoutInflater.inflate(R.layout.see_all_sponsored_physicians_button,
                parent, false);
        Button button = (Button) convertView.findViewById(R.id.seeAllSponsoredPhysiciansButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tap as a custom tracking event with a single context value before
                // the sponsored list opens.
                Hashtable<String, Object> contextData = new Hashtable<>(1);
                contextData.put("md.sponsored_physicians", "1");
                TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.SEE_ALL_SPONSORED_PHYSICIANS, contextData);
                Intent i = new Intent(mContext, SponsoredPhysiciansActivity.class);
                i.putExtra("partner", mPartner);
                i.putExtra("couplerId", mCouplerId);
                i.putExtra("location", mLocation);
                // The cast holds because mSpecialties is the ArrayList made by its field
                // initializer and is only cleared and refilled, never reassigned.
                i.putParcelableArrayListExtra("specialties", (ArrayList) mSpecialties);
                mContext.startActivity(i);
            }
        });

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The snapshot is rebuilt before super is called, so the list view sees the new count and
        // positions when it asks for rows again.
        mLayoutInfo = new LayoutInfo(mPartner, mSponsoredPhysicians, mPhysicians, mSpecialties);
        super.notifyDataSetChanged();
    }

    /**
     * Holds an immutable map of rows to content, built once per notifyDataSetChanged call so that
     * getItem, getView and getCount all read the same state.
     */
    private static class LayoutInfo {
        /**
         * Caps the sponsored rows shown inline; any extras are reached through the see-all button.
         */
        private static final int MAX_SPONSORED_PHYSICIANS = 3;
        /**
         * Marks a row kind that is absent; -1 never equals a valid position.
         */
        private static final int POSITION_NOT_FOUND = -1;

        final int partnerHeaderPosition;
        final int seeAllSponsoredButtonPosition;
        final List<Physician> sponsoredPhysicians;
        final Map<Integer, String> positionSpecialtyNames;
        final Map<String, List<Physician>> specialtyPhysicians;
        public final int count;

        /**
         * Empty layout with no rows, used before any data has been pushed.
         */
        LayoutInfo() {
            partnerHeaderPosition = POSITION_NOT_FOUND;
            seeAllSponsoredButtonPosition = POSITION_NOT_FOUND;
            sponsoredPhysicians = Collections.emptyList();
            positionSpecialtyNames = Collections.emptyMap();
            specialtyPhysicians = Collections.emptyMap();
            count = 0;
        }

        /**
         * Assigns rows in order from 0. For example, partner "X" with 5 sponsored physicians gives
         * header 0, sponsored rows 1–3 and button row 4. Specialties with 2 and 1 physicians then
         * get headers at 5 and 8, so count is 10.
         */
        LayoutInfo(String partner, List<Physician> sponsored, List<Physician> physicians,
                   List<Specialty> specialties) {
            int currRow = 0;

            //add partner-related rows
            if (partner != null && !sponsored.isEmpty()) {
                // The partner header and sponsored block appear only when there is both a partner
                // and at least one sponsored physician.
                partnerHeaderPosition = currRow++; //skip a row for the partner banner
                int numSponsoredPhysicians = Math.min(MAX_SPONSORED_PHYSICIANS, sponsored.size());
                // Copies the first up to three physicians. Only these shown ones are later
                // compared with organic results, so sponsored physicians beyond the cap can also
                // appear in the specialty groups.
                sponsoredPhysicians = new ArrayList<>(sponsored.subList(0, numSponsoredPhysicians));
                currRow = currRow + numSponsoredPhysicians;
                // The button row is added only when sponsored physicians were cut off by the cap.
                if (numSponsoredPhysicians < sponsored.size()) {
                    seeAllSponsoredButtonPosition = currRow++;
                } else {
                    seeAllSponsoredButtonPosition = POSITION_NOT_FOUND;
                }
            } else {
                partnerHeaderPosition = POSITION_NOT_FOUND;
                seeAllSponsoredButtonPosition = POSITION_NOT_FOUND;
                sponsoredPhysicians = Collections.emptyList();
            }

            //add organic rows
            specialtyPhysicians = new HashMap<>(); //map organizing physicians by specialty
            // Seeds one empty group per known specialty under a lowercase key, so that matching
            // does not depend on case and known specialties take priority below.
            for (Specialty specialty : specialties) {
                specialtyPhysicians.put(specialty.getName().toLowerCase(), new ArrayList<Physician>());
            }
            for (Physician physician : physicians) {
                // The specialty field is read as a comma-and-space separated list; an empty string
                // splits to one empty element, which the next check skips.
                String[] physicianSpecialties = physician.specialty.split(", ");
                if (physicianSpecialties.length == 0 || physicianSpecialties[0].isEmpty()) {
                    // we have a physician with no specialties -- skip them
                    continue;
                }
                boolean skipPhysician = false;
                // Drops a physician already shown in the sponsored block, matched by physicianID.
                for (Physician sponsoredPhysician : sponsoredPhysicians) {
                    if (sponsoredPhysician.physicianID.equals(physician.physicianID)) {
                        skipPhysician = true;
                    }
                }
                if (skipPhysician) {
                    // already in sponsored physicians section, so don't add to organic list
                    continue;
                }

                // Files the physician under the first listed specialty that is a known group, or
                // else under the first listed one. For "Internal Medicine, Cardiology" with only
                // cardiology known, the key is "cardiology".
                String primarySpecialty = physicianSpecialties[0].toLowerCase();
                for (String specialtyName : physicianSpecialties) {
                    String key = specialtyName.toLowerCase();
                    if (specialtyPhysicians.containsKey(key)) {
                        primarySpecialty = key;
                        break;
                    }
                }
                // An unknown specialty gets a group of its own, so no physician with a specialty
                // is lost.
                if (!specialtyPhysicians.containsKey(primarySpecialty)) {
                    // gotta create a new list and add to the specialtyPhysicians map
                    specialtyPhysicians.put(primarySpecialty, new ArrayList<Physician>());
                }
                specialtyPhysicians.get(primarySpecialty).add(physician);
            }
            // Seeded specialties that ended with no physicians are removed, so their headers never
            // appear.
            Iterator<Map.Entry<String, List<Physician>>> it = specialtyPhysicians.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<Physician>> pair = it.next();
                if (pair.getValue().isEmpty()) {
                    it.remove(); // avoids a ConcurrentModificationException
                }
            }

            //order specialties alphabetically
            List<String> specialtyNames = new ArrayList<>(specialtyPhysicians.keySet());
            // Sorts the lowercase keys, so the order ignores the case of the source names; getItem
            // capitalizes them for display.
            Collections.sort(specialtyNames); //alphabetize for readability
            positionSpecialtyNames = new LinkedHashMap<>(specialtyNames.size());
            for (String specialtyName : specialtyNames) {
                positionSpecialtyNames.put(currRow, specialtyName);
                // Each group takes its header row plus one row per physician, so the next header
                // follows directly after the last physician.
                currRow += specialtyPhysicians.get(specialtyName).size() + 1; //add the header too
            }

            // The row after the last one assigned, which equals the total number of rows.
            count = currRow;
        }
    }
}
