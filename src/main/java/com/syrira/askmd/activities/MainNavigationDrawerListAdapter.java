/*
 * Builds the rows of a navigation drawer list as one flat run of positions: a logo row, the
 * section titles, a secondary-profiles heading, one row per secondary profile, an add-profile row,
 * a recent-consultations heading and up to six consultation rows. getCount, getItem and
 * getItemViewType all work out a row's kind from the same offsets, computed from the current list
 * sizes, so the three must change together. getView picks a layout for each view type and fills it
 * from getItem. The owner pushes new data through the on...Changed methods, which refresh the
 * adapter's own lists and call notifyDataSetChanged; the heading rows also read ProfileManager
 * state to choose a loading variant.
 */
package com.syrira.askmd.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nascentdigital.util.observing.ObservableArrayList;
import com.syrira.askmd.R;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.models.consultation.Consultation;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions are counted from the logo row at index 0, so entry i of the supplied sections list
 * sits at position i + 1.
 */
@SuppressLint("InflateParams")
class MainNavigationDrawerListAdapter extends BaseAdapter
{
    /* Constants */
    private static final int PROFILE_NAME_POSITION = 2;
    /**
     * ListView uses view type ids to index its recycled-view pools, so they must stay within 0 to
     * TYPE_COUNT - 1; these seven values fill 0 through 6.
     */
    private static final int SECTION_TYPE = 0;
    private static final int HEADING_TYPE = 1;
    private static final int HEADING_LOADING_TYPE = 2;
    private static final int PROFILE_TYPE = 3;
    private static final int CONSULTATION_TYPE = 4;
    private static final int ADD_PROFILE_TYPE = 5;
    private static final int LOGO_TYPE = 6;

    /**
     * Must equal the number of distinct type constants above; getViewTypeCount returns it.
     */
    private static final int TYPE_COUNT = 7;
    /**
     * Cap on consultation rows; onConsultationsChanged stops copying once this many have been
     * added.
     */
    private static final int MAX_CONSULTATIONS = 6;

    /* Members */
    private Context _context;
    /**
     * Held by reference from the constructor, and its size sets the offset of every row after the
     * sections.
     */
    private List<String> _sections;
    /**
     * Always two entries: index 0 is the secondary-profiles heading and index 1 is the
     * recent-consultations heading, matching the two heading positions in getItem.
     */
    private List<String> _headings;
    private String _addProfile;
    /**
     * Shown in place of the section title at position 2 whenever it is not empty.
     */
    private String _fullName;
    /**
     * The caller's full consultation list; it decides whether the consultations heading shows its
     * loading form, while the rows themselves come from _consultationsDisplayed.
     */
    private ObservableArrayList<Consultation> _consultations;
    /**
     * Holds at most MAX_CONSULTATIONS entries, taken from the end of the full list in reverse
     * order.
     */
    private ObservableArrayList<Consultation> _consultationsDisplayed;
    /**
     * Adapter-owned copy, so the rows change only when onSecondaryProfilesChanged runs again.
     */
    private ObservableArrayList<SecondaryProfile> _secondaryProfiles;


    /* Constructor */
    MainNavigationDrawerListAdapter(Context context,
                                    List<String> sections,
                                    String fullName,
                                    ObservableArrayList<SecondaryProfile> secondaryProfiles,
                                    ObservableArrayList<Consultation> consultations)
    {
        // initialize members
        _context = context;
        _sections = sections;
        _fullName = fullName;
        _secondaryProfiles = new ObservableArrayList<>();
        _consultations = consultations;
        _consultationsDisplayed = new ObservableArrayList<>();
        _addProfile = _context.getResources().getString(R.string.addProfile);
        _headings = new ArrayList<>();
        _headings.add(_context.getResources().getString(R.string.header_secondaryprofiles));
        _headings.add(_context.getResources().getString(R.string.header_recentconsultations));
        // secondaryProfiles must be non-null, because its size is read without a check.
        if (secondaryProfiles.size() > 0)
        {
            onSecondaryProfilesChanged(secondaryProfiles);
        }
        // A null consultations list is accepted here and leaves no consultation rows.
        if (_consultations != null && _consultations.size() > 0)
        {
            onConsultationsChanged(_consultations);
        }

    }

    /* BaseAdapter Methods */
    @Override
    public int getCount()
    {
        // The fixed 2 counts the logo row and the add-profile row; the headings list adds two
        // more. Example: 7 sections, 2 profiles and 3 consultations give 7 + 2 + 3 + 2 + 2 = 16
        // rows.
        return 
                _sections.size() +
                _secondaryProfiles.size() +
                _consultationsDisplayed.size() +
                _headings.size() +
                2;
    }

    /**
     * Returns the String, SecondaryProfile or Consultation for a row, or null for the logo row at
     * 0 and for out-of-range positions. With 7 sections and 2 profiles, position 8 is heading 0,
     * positions 9 and 10 are profiles, 11 is the add-profile label, 12 is heading 1 and 13 onwards
     * are consultations.
     */
    @Override
    public Object getItem(int position)
    {
        if (position > 0 && position < getCount())
        {
            if (position < (_sections.size() + 1))
            {
                // Position 2 is the second section slot, and it shows the user's full name
                // whenever one is set.
                return position == PROFILE_NAME_POSITION && !TextUtils.isEmpty(_fullName) ? _fullName : _sections.get(position - 1);
            }
            else if (position == _sections.size() + 1)
            {
                return _headings.get(position - _sections.size() - 1);
            }
            else if (position < _secondaryProfiles.size() + _sections.size() + 2)
            {
                return _secondaryProfiles.get(position - _sections.size() - 2);
            }
            else if (position == _secondaryProfiles.size() + _sections.size() + 2)
            {
                return _addProfile;
            }
            else if (position == _secondaryProfiles.size() + _sections.size() + 3)
            {
                // At this position the subtraction always leaves 1, which selects the
                // consultations heading.
                return _headings.get(position - _sections.size() - _secondaryProfiles.size() - 2);
            }
            else if (position < _consultationsDisplayed.size() + _secondaryProfiles.size() + _sections.size() + 4)
            {
                // The add-profile row and the second heading sit in between, so the first
                // consultation lies 4 past sections plus profiles.
                return _consultationsDisplayed.get(position - _sections.size() - _secondaryProfiles.size() - 4);
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * The position doubles as the id, so a row's id shifts whenever rows above it are added or
     * removed.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    /**
     * The logo and both heading kinds cannot be tapped; section, profile, add-profile and
     * consultation rows can.
     */
    @Override
    public boolean isEnabled(int position)
    {
        int type = getItemViewType(position);
        return !(type == LOGO_TYPE || type == HEADING_TYPE || type == HEADING_LOADING_TYPE);
    }

    @Override
    public int getViewTypeCount()
    {
        return TYPE_COUNT;
    }

    /**
     * Mirrors the offsets used by getItem and returns -1 for positions outside the list.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (position >= 0 && position < getCount())
        {
            if (position == 0)
                return LOGO_TYPE;
            else if (position < _sections.size() + 1)
                return SECTION_TYPE;
            else if (position == _sections.size() + 1)
            {
                // The loading heading appears only while no profiles are listed and ProfileManager
                // reports NONE or FETCHING; any other state gives the plain heading.
                ProfileManager.SecondaryProfilesState secondaryProfilesState = ProfileManager.getInstance().secondaryProfilesState;
                if (_secondaryProfiles.size() == 0 && (secondaryProfilesState == ProfileManager.SecondaryProfilesState.NONE || secondaryProfilesState == ProfileManager.SecondaryProfilesState.FETCHING))
                    return HEADING_LOADING_TYPE;
                else
                    return HEADING_TYPE;
            }
            else if (position < _secondaryProfiles.size() + _sections.size() + 2)
                return PROFILE_TYPE;
            else if (position == _secondaryProfiles.size() + _sections.size() + 2)
                return ADD_PROFILE_TYPE;
            else if (position == _secondaryProfiles.size() + _sections.size() + 3)
            {
                // This checks the full consultations list, not the displayed subset, and a null
                // list always gives the plain heading.
                ProfileManager.ConsultationsState consultationsState = ProfileManager.getInstance().consultationsState;
                if (_consultations != null && _consultations.size() == 0 && (consultationsState == ProfileManager.ConsultationsState.NONE || consultationsState == ProfileManager.ConsultationsState.FETCHING))
                    return HEADING_LOADING_TYPE;
                else
                    return HEADING_TYPE;
            }
            else if (position < _consultationsDisplayed.size() + _sections.size() + _secondaryProfiles.size() + 4)
                return CONSULTATION_TYPE;
            else
                return -1;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Reuses convertView when one is passed in, since ListView hands back only a view of the same
     * type, and fills the row from getItem for this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        LayoutInflater inflater;
        Object object;

        // get inflater and object for this position
        inflater = LayoutInflater.from(_context);
        object = getItem(position);

        // base layout on type
        int type = getItemViewType(position);
        switch (type)
        {
            case LOGO_TYPE:
                if (view == null)
                    view = inflater.inflate(R.layout.main_navigationdrawer_logo_item, parent, false);
                break;

            case SECTION_TYPE:
                // inflate the layout if necessary
                if (view == null)
                    view = inflater.inflate(R.layout.main_navigationdrawer_list_item, parent, false);

                // set the section title
                TextView sectionTextView = view.findViewById(R.id.text);
                if (sectionTextView != null)
                    sectionTextView.setText((String)object);

                // set the section drawable
                Drawable drawable = null;
                // Icons are tied to absolute positions 1 to 7, so they follow the order of the
                // sections list, and a section past position 7 gets no icon.
                switch (position)
                {
                    case 1:
                        drawable = ContextCompat.getDrawable(_context, R.drawable.iconsnavhome);
                        break;

                    case 2:
                        drawable = ContextCompat.getDrawable(_context, R.drawable.iconsnavuser);
                        break;

                    case 3:
                        drawable = ContextCompat.getDrawable(_context, R.drawable.iconsnavconsultations);
                        break;

                    case 4:
                        drawable = ContextCompat.getDrawable(_context, R.drawable.iconsnavdoctor);
                        break;

                    case 5:
                        drawable = ContextCompat.getDrawable(_context, R.drawable.iconsnavinsurance);
                        break;

                    case 6:
                        drawable = ContextCompat.getDrawable(_context, R.drawable.iconsnavmedications);
                        break;

                    case 7:
                        drawable = ContextCompat.getDrawable(_context, R.drawable.iconsnavhealth_check);
                        break;
                }
                if (sectionTextView != null && drawable != null)
                    sectionTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                break;

            case HEADING_TYPE:
                // inflate the layout if necessary
                if (view == null)
                    view = inflater.inflate(R.layout.main_navigationdrawer_heading_list_item, parent, false);

                // set the heading title
                TextView headingTextView = view.findViewById(R.id.text);
                if (headingTextView != null)
                    headingTextView.setText((String) object);
                break;

            case HEADING_LOADING_TYPE:
                if (view == null)
                    view = inflater.inflate(R.layout.main_navigationdrawer_heading_loading_list_item, parent, false);

                // set the heading title
                TextView loadingTextView = view.findViewById(R.id.text);
                if (loadingTextView != null)
                    loadingTextView.setText((String) object);
                break;

            case PROFILE_TYPE:
                // inflate the layout if necessary
                if (view == null)
                    view = inflater.inflate(R.layout.main_navigationdrawer_secondaryprofile_list_item, parent, false);

                // set the secondary profile title
                TextView profileTextView = view.findViewById(R.id.text);
                SecondaryProfile profile = (SecondaryProfile) object;
                if (profileTextView != null)
                    profileTextView.setText(profile.firstName);
                break;

            case ADD_PROFILE_TYPE:
                // inflate the layout if necessary
                if (view == null)
                    view = inflater.inflate(R.layout.main_navigationdrawer_addsecondaryprofile_list_item, parent, false);

                // set the add profile label
                TextView addProfileTextView = view.findViewById(R.id.text);
                if (addProfileTextView != null)
                    addProfileTextView.setText((String) object);
                break;

            case CONSULTATION_TYPE:
                // inflate the layout if necessary
                if (view == null || convertView.getTag() != "consultation")
                    view = inflater.inflate(R.layout.main_navigationdrawer_consultation_list_item, parent, false);

                // set the consultation
                Consultation consult = (Consultation) object;
                // The subtitle stays empty when the consultation has no profile id or no secondary
                // profile matches it.
                String profileName = "";
                if (consult.profileID != null)
                {
                    SecondaryProfile sProfile = ProfileManager.getInstance().profile.secondaryProfileWithId(consult.profileID);
                    if (sProfile != null)
                    {
                        profileName = sProfile.firstName;
                    }
                }

                // This text is kept if any step of reading or formatting the date throws.
                String formattedDate = "Date not available";
                try
                {
                    // Uses the short date format for the device's current locale and settings.
                    final java.text.DateFormat format = DateFormat.getDateFormat(_context);

                    formattedDate = format.format(consult.consultSummary.getDateAdded());
                }
                catch (Exception ignored)
                {
                }

                // INVISIBLE rather than GONE keeps the markers' space, so the other views keep the
                // same layout whether or not the markers are shown.
                view.findViewById(R.id.dogear).setVisibility(consult.consultSummary.isCustomized() ? View.VISIBLE : View.INVISIBLE);
                view.findViewById(R.id.exclamation).setVisibility(consult.consultSummary.pkcContentUpdated ? View.VISIBLE : View.INVISIBLE);

                ((TextView)view.findViewById(R.id.title)).setText(consult.consultSummary.getTopicName());
                ((TextView)view.findViewById(R.id.subtitle)).setText(profileName);
                ((TextView)view.findViewById(R.id.date)).setText(formattedDate);

                break;

        }


        // return the initialized view
        return view;
    }

    /* Event Methods */

    void onProfileNameChanged(String fullName)
    {
        // Only position 2 reads this name; the notify call redraws the list so the new name
        // appears.
        _fullName = fullName;
        notifyDataSetChanged();
    }


    /**
     * Replaces the adapter's own profile list; every later row shifts with its size, so the whole
     * data set is notified.
     */
    void onSecondaryProfilesChanged(List<SecondaryProfile> profiles)
    {

            // Clearing first means that repeating a call with the same profiles adds no
            // duplicates.
            _secondaryProfiles.clear();
            for (SecondaryProfile pro : profiles)
                _secondaryProfiles.add(pro);

            notifyDataSetChanged();
    }

    /**
     * Walks the given list from its end and copies at most MAX_CONSULTATIONS items, so the last
     * item becomes the first row. Example: 10 items give indices 9, 8, 7, 6, 5, 4; 3 items give 2,
     * 1, 0; an empty list shows none.
     */
    void onConsultationsChanged(List<Consultation> consultations)
    {
            _consultationsDisplayed.clear();
            int count = 0;
            int max = consultations.size();
            while (max > 0)
            {
                if (count == MAX_CONSULTATIONS)
                    break;

                _consultationsDisplayed.add(consultations.get(max - 1));
                max--;
                count++;
            }
            notifyDataSetChanged();
    }
}
