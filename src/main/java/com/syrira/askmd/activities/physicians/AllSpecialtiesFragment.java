/*
 * Shows every specialty in an alphabet-sectioned, multi-choice list and reports each check or
 * uncheck to the host activity. The host pushes data in with setSpecialties and can mirror
 * selections made elsewhere with selectSpecialty and deselectSpecialty. Those two methods change
 * check state without calling the listener. The public methods use the list and adapter created in
 * onCreateView, so the view must exist before they are called.
 */
package com.syrira.askmd.activities.physicians;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseFragment;
import com.syrira.askmd.models.Specialty;

import java.util.List;

public class AllSpecialtiesFragment extends BaseFragment {

  private OnSpecialtySelectedListener mListener;
  private ListView mListView;
  private AlphabetizedSpecialtiesListAdapter mListAdapter;

  @Override
  public void onAttach(Context context) {
    // The host context must implement OnSpecialtySelectedListener, or this cast throws
    // ClassCastException.
    mListener = (OnSpecialtySelectedListener) context;
    super.onAttach(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.select_popular_specialties_fragment, container, false);

    mListView = (ListView) view.findViewById(R.id.list);
    mListAdapter = new AlphabetizedSpecialtiesListAdapter(getActivity());
    mListView.setAdapter(mListAdapter);
    // Multiple choice lets the ListView track a checked state per row position, which the click
    // handler reads.
    mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    mListView.setItemsCanFocus(false);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position counts header rows too, so it goes through the adapter's section mapping
        // rather than straight into the specialty list. Header rows take their own clicks, so only
        // specialty rows reach this handler.
        Specialty specialty = (Specialty) mListAdapter.getItem(position);
        // ListView toggles the row's checked state before calling onItemClick, so a checked row
        // here means it was just selected.
        if (mListView.isItemChecked(position)) {
          mListener.onSpecialtySelected(specialty);
        } else {
          mListener.onSpecialtyUnselected(specialty);
        }
      }
    });

    return view;
  }

  public void setSpecialties(List<Specialty> specialties) {
    mListAdapter.setSpecialties(specialties);
    mListAdapter.notifyDataSetChanged();
  }

  public void selectSpecialty(Specialty specialty) {
    // indexOfObject returns null for a specialty not in the list, which is then ignored. The
    // checked-state test makes repeated calls do nothing.
    Integer position = mListAdapter.indexOfObject(specialty);
    if (position != null && !mListView.isItemChecked(position)) {
      mListView.setItemChecked(position, true);
      mListAdapter.notifyDataSetChanged();
    }
  }

  public void deselectSpecialty(Specialty specialty) {
    Integer position = mListAdapter.indexOfObject(specialty);
    if (position != null && mListView.isItemChecked(position)) {
      mListView.setItemChecked(position, false);
      mListAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Called only for user clicks on rows, never by selectSpecialty or deselectSpecialty.
   */
  public interface OnSpecialtySelectedListener {
    void onSpecialtySelected(Specialty specialty);

    void onSpecialtyUnselected(Specialty specialty);
  }

}
