package com.syrira.askmd.activities.consultation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.consultation.Reference;
import com.syrira.askmd.models.consultation.Result;
import com.syrira.askmd.models.consultation.ResultDetail;
import com.syrira.askmd.models.consultation.ResultDetailSection;
import com.syrira.askmd.services.pkc.ResultDetailDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class enables the {@link ResultDetailsListAdapter} to handle the different
 * view types of the results data that will be shown to the user.
 */
public class ResultDetailsListAdapter extends BaseExpandableListAdapter 
{
  // Constants
  private static final int DETAIL_TYPE = 0;
  private static final int NESTED_HEADER_TYPE = 1;
  private static final int REFERENCE_TYPE = 2;


  // Private Members
  private Context mContext;
  private final ResultDetailsListAdapterDelegate mDelegate;
  private Result _result;
  private SparseArray<ResultDetailSectionHelper> _resultDetailSectionMap;


  /**
   * Constructor - iterates through the result causes' details sections
   * and creates a sparse array entry representing the data in a simplified
   * way for the expandable list view to reason about. it combines everything
   * into the index titles and list contents based on the
   * {@param [causeDetailHeaderContents]} section entry.
   * @param context is the context that will be used to inflate views.
   * @param result is the {@link Result} object that contains the details sections represented to the user.
   * @param listDelegate is the {@link ResultDetailsListAdapterDelegate} implementator whose purpose is to react to user events from the cell.
   */
  public ResultDetailsListAdapter(final Context context, final Result result, final ResultDetailsListAdapterDelegate listDelegate)
  {
    // set the persisting members
    this.mContext = context;
    this._result = result;
    this.mDelegate = listDelegate;

    // Sorts result.sections in place and builds the group map once. Later changes to the result
    // are not reflected.
    this.initializeCauseDetailHeaderMap();
  }


  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return this._resultDetailSectionMap.get(groupPosition).items.get(childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition)
{
    // Packs the group into the upper 32 bits and the child into the lower 32, so group 2, child 5
    // gives 0x0000000200000005. A negative child would sign-extend over the group bits.
    // hasStableIds() relies on these ids being unique.
    return ((long) groupPosition << 32) | childPosition;
  }

  /**
   * Maps each row object to one of the three type constants, which must stay in step with
   * getChildTypeCount(). Any other object type yields -1, which no case in getChildView handles.
   */
  public int getChildType(int groupPosition, int childPosition) {

    Object o = this.getChild(groupPosition, childPosition);

    if (o instanceof ResultDetail) {
      return DETAIL_TYPE;
    }

    if (o instanceof ResultDetailSection) {
      return NESTED_HEADER_TYPE;
    }

    if (o instanceof Reference) {
      return REFERENCE_TYPE;
    }

    return -1;
  }

  /**
   * Must equal the number of type constants, because recycled views are only handed back for a
   * matching type.
   */
  public int getChildTypeCount() {
    return 3;
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public View getChildView(int groupPosition, final int childPosition,
                           boolean isLastChild, View convertView, ViewGroup parent) {

    ViewGroup view = (ViewGroup) convertView;

    LayoutInflater inflater = LayoutInflater.from(this.mContext);
    Object child = this.getChild(groupPosition, childPosition);

    switch (this.getChildType(groupPosition, childPosition)) {

      case DETAIL_TYPE: {

        if (view == null) {
          view = (ViewGroup) inflater.inflate(R.layout.consultation_result_list_item, parent, false);
        }
        else {
          // A recycled row still holds the title and description views of the row it last showed.
          // Without clearing, they would pile up under the new content.
          view.removeAllViews();
        }

        ResultDetail detail = (ResultDetail) child;

        View titleView = this.getTitleView(view, inflater, detail.title, detail.linkID);
        if (titleView != null) {
          view.addView(titleView);
        }

        View descriptionView;
        CharSequence description;

        for (ResultDetailDescription d : detail.descriptions) {
          description = buildDescription(d);
          descriptionView = this.getDescriptionView(view, inflater, description);

          if (descriptionView != null) {
            view.addView(descriptionView);
          }
        }

        break;
      }

      case NESTED_HEADER_TYPE: {

        if (view == null) {
          view = (ViewGroup) inflater.inflate(R.layout.consultation_result_list_item, parent, false);
        }
        else {
          view.removeAllViews();
        }

        ResultDetailSection detail = (ResultDetailSection) child;

        View titleView = this.getTitleView(view, inflater, detail.title, null);
        if (titleView != null) {
          view.addView(titleView);
        }

        View descriptionView;
        CharSequence description;

        for (ResultDetail d : detail.details) {

          // Build the subtitle with superscript reference numbers.
          description = this.buildSubtitle(d);
          descriptionView = this.getDescriptionView(view, inflater, description);

          if (descriptionView != null) {
            view.addView(descriptionView);
          }

          // Build each description with superscript reference numbers and links to open
          // through the phone's web browser.
          for (ResultDetailDescription dd : d.descriptions) {
            description = this.buildDescription(dd);
            descriptionView = this.getBoxView(view, inflater, description);

            if (descriptionView != null) {
              view.addView(descriptionView);
            }
          }
        }

        break;
      }

      case REFERENCE_TYPE: {

        if (view == null) {
          // The reference layout has fixed number and text views that are overwritten in place, so
          // this type needs no clearing.
          view = (ViewGroup) inflater.inflate(R.layout.consultation_result_list_reference_item, parent, false);
        }

        Reference ref = (Reference) child;
        if (ref != null) {

          TextView number = (TextView) view.findViewById(R.id.number);
          TextView text = (TextView) view.findViewById(R.id.text);

          number.setText(ref.referenceNumID);

          // The flags overload of fromHtml exists only from API 24. Older devices use the
          // single-argument form.
          if (Build.VERSION.SDK_INT >= 24) {
            text.setText(Html.fromHtml(ref.fullReference(true), Html.FROM_HTML_MODE_LEGACY));
          }
          else {
            text.setText(Html.fromHtml(ref.fullReference(true)));
          }
        }

        break;
      }
    }

    return view;
  }

  /**
   * Returns null for a null or empty title, so the caller adds nothing. The link button is shown
   * only for a non-empty linkId and is hidden otherwise, so a reused title layout never keeps a
   * stale button.
   */
  private View getTitleView(ViewGroup parent, final LayoutInflater inflater, final CharSequence title, final String linkId) {

    View result = null;

    if (title != null && !title.toString().isEmpty()) {

      result = inflater.inflate(R.layout.consultation_result_list_item_title, parent, false);

      TextView text = (TextView) result.findViewById(R.id.text);
      if (text != null) {
        text.setText(title);
      }

      View link = result.findViewById(R.id.link);
      if (link != null) {

        if (linkId != null && !linkId.isEmpty()) {

          link.setVisibility(View.VISIBLE);
          link.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

              // With no delegate, a tap on the link button does nothing.
              if (mDelegate != null) {
                mDelegate.didClickLinkButton(linkId);
              }
            }
          });
        }
        else {
          link.setVisibility(View.GONE);
        }
      }
    }

    return result;
  }

  private CharSequence buildSubtitle(final ResultDetail detail) {

    SpannableStringBuilder result = new SpannableStringBuilder();

    if (detail.title != null) {

      result.append(detail.title);

      // Reference numbers are skipped when the title starts with U+FFFD. The superscript span
      // starts at the title length, so it covers the joining space and the numbers. For example,
      // "Fever" with "1,2" gives "Fever 1,2" with spans over 5..9.
      if (detail.referenceNums != null && !detail.title.startsWith("\ufffd")) {

        result.append(" ").append(detail.referenceNums);

        int start = detail.title.length();
        int end = result.length();

        result.setSpan(new SuperscriptSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new RelativeSizeSpan((float)0.75), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }

    return result;
  }

  /**
   * Side effect: trims description.title on the model itself. Each web URL in it is replaced by
   * "this website.", and the n-th "this website" in the built text is later linked to the n-th URL
   * found.
   */
  private CharSequence buildDescription(final ResultDetailDescription description) {

    List<String> urls = new ArrayList<>();
    int offset = 0;

    SpannableStringBuilder result = new SpannableStringBuilder();

    // Search for HTTP links and replace them in order to keep the links clickable
    // and opening within the context of the user's default web browser
    StringBuffer buff = new StringBuffer();

    description.title = description.title.trim();

    Matcher m = Patterns.WEB_URL.matcher(description.title);
    while (m.find()) {

      String url = description.title.substring(m.start(), m.end());
      if (!url.contains("://")) {
        url = "http://" + url;
      }
      urls.add(url);
      // The replacement holds no '$' or '\', so appendReplacement inserts it literally. The
      // trailing period stays outside the later link span.
      m.appendReplacement(buff, "this website.");
    }

    m.appendTail(buff);

    result.append(buff);
    // offset becomes the start of the reference numbers. For example, "See this website." (17
    // chars) plus " 3" puts the superscript over 18..19.
    offset += buff.length();

    if (description.referenceNums != null && !buff.toString().startsWith("\ufffd")) {

      result.append(" ").append(description.referenceNums);
      offset += 1;

      int start = offset;
      int end = result.length();

      result.setSpan(new SuperscriptSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      result.setSpan(new RelativeSizeSpan((float)0.75), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // Linkify.addLinks with a non-zero mask removes existing URLSpans. The website spans must
    // therefore be added after this call, or they would be stripped.
    Linkify.addLinks(result, Linkify.PHONE_NUMBERS);

    // Update the spans of the new URLs with real URLs
    Pattern pattern = Pattern.compile("this website");
    Matcher matcher = pattern.matcher(result);

    for (String url : urls) {

      // Assumes one "this website" match per collected URL, found in order. find() is not checked,
      // so a missing match would fail on start().
      matcher.find();
      result.setSpan(new URLSpan(url), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    return result;
  }

  /**
   * Returns null for empty text so no empty row is added. LinkMovementMethod is what makes URL and
   * phone spans respond to taps.
   */
  private TextView getDescriptionView(ViewGroup parent, final LayoutInflater inflater, final CharSequence description) {

    TextView result = null;

    if (description != null && !description.toString().isEmpty()) {

      result = (TextView) inflater.inflate(R.layout.consultation_result_list_item_description, parent, false);
      if (result != null) {
        result.setMovementMethod(LinkMovementMethod.getInstance());
        result.setText(description);
      }
    }

    return result;
  }

  /**
   * Same as getDescriptionView but inflates the boxed layout used for descriptions inside nested
   * sections.
   */
  private TextView getBoxView(ViewGroup parent, final LayoutInflater inflater, final CharSequence description) {

    TextView result = null;

    if (description != null && !description.toString().isEmpty()) {

      result = (TextView) inflater.inflate(R.layout.consultation_result_list_item_box, parent, false);
      if (result != null) {
        result.setMovementMethod(LinkMovementMethod.getInstance());
        result.setText(description);
      }
    }

    return result;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // Map keys run 0..n-1 without gaps, so any valid groupPosition has an entry.
    return this._resultDetailSectionMap.get(groupPosition).items.size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return this._resultDetailSectionMap.get(groupPosition).name;
  }

  @Override
  public int getGroupCount() {
    return this._resultDetailSectionMap.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    // Stable because the group map is built once, in the constructor.
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

    View view = convertView;

    LayoutInflater inflater = LayoutInflater.from(this.mContext);
    if (view == null) {
      view = inflater.inflate(R.layout.consultation_result_expandable_list_item, parent, false);
    }

    TextView title = (TextView) view.findViewById(R.id.title);
    title.setText(this._resultDetailSectionMap.get(groupPosition).name);

    // The arrow points down when collapsed and up when expanded. The view is refreshed on each
    // call, so a recycled header never keeps the wrong arrow.
    int id = R.drawable.indicator_down_arrow;
    if (isExpanded) {
      id = R.drawable.indicator_up_arrow;
    }

    Drawable arrow = ContextCompat.getDrawable(this.mContext, id);

    title.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);

    return view;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    // Rows are not selectable. Interaction happens only through the link button and the text
    // spans.
    return false;
  }


  /**
   * This method sorts the result sections and creates an indexable map entry of the sections and their data.
   * The sparse array index serves as the group order location while the helper object serves eitehr as
   * individual cause details or second level collapsible section details. if the {@param [details]} property
   * is populated for the {@link ResultDetailSection}, then those entries are used, otherwise if just the
   * {@param [causeDetailHeaderContents]} property is there then these elements will be represented in the
   * current group flat list
   */
  private void initializeCauseDetailHeaderMap() {

    // create the index hierarchy aspect
    this._resultDetailSectionMap = new SparseArray<>();

    // sort the sections by the type column in ascending order
    Collections.sort(this._result.sections, new Comparator<ResultDetailSection>() {

      @Override
      public int compare(ResultDetailSection lhs, ResultDetailSection rhs) {
        // Ascending by type. Every section must have a non-null type, or compareTo throws.
        return lhs.type.compareTo(rhs.type);
      }
    });

    // index iterator
    int sectionIndex = 0;

    //iterate through the sections
    for (ResultDetailSection section : this._result.sections) {

      // initialize the mutable array to hold the result items
      List<Object> items = new ArrayList<>();

      // check for the 'details' placeholders first
      if (section.details != null && !section.details.isEmpty()) {

        // add the details to the items array
        // to the internal helper object
        items.addAll(section.details);
      }

      // next check for the 'causeDetailHeaderContents' place holders
      else if (section.causeDetailHeaderContents != null && !section.causeDetailHeaderContents.isEmpty()) {

        // Only the first non-empty source is used, in the order details,
        // causeDetailHeaderContents, refContents. A section with none still becomes a group with
        // no children.
        items.addAll(section.causeDetailHeaderContents);
      }

      // next check for the 'refContents' place holders
      else if (section.refContents != null && !section.refContents.isEmpty()) {

        items.addAll(section.refContents);
      }

      // add the items to the sparse array map under
      // the group zero-base ordinal position and the
      // internally managed content items array
      this._resultDetailSectionMap.put(sectionIndex, new ResultDetailSectionHelper(section.title, items));

      // increment the position counter iterator
      sectionIndex++;
    }
  }


  /**
   *  This class acts as an helper object for the section content array
   */
  private class ResultDetailSectionHelper
  {
    /**
     * Group title shown by getGroupView and returned by getGroup.
     */
    public String name;
    public List<Object> items;

    public ResultDetailSectionHelper(String _name, List<Object> _items) {
      this.name = _name;
      this.items = _items;
    }
  }


  /**
   *  Protocol
   *
   *  @type    delegate implementation protocol
   *  @brief   This protocol allows implementing object to respond
   *           to the result detail list item cell events.
   */
  public interface ResultDetailsListAdapterDelegate
  {
    /**
     * Receives the linkID of the ResultDetail whose title link was tapped.
     */
    void didClickLinkButton(final String key);
  }
}
