/*
 * Lists specialties under letter headers: each header row holds a Character and is followed by
 * that letter's specialties in input order. LayoutInfo is rebuilt on setSpecialties and on each
 * notifyDataSetChanged. It maps each header's row position to its letter and each letter to its
 * specialties. getItem walks the header positions to turn a row into a letter or a specialty, and
 * indexOfObject inverts this by scanning every row. getView inflates a fresh header or checkable
 * item for each row.
 */
package com.syrira.askmd.activities.physicians;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.Specialty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

class AlphabetizedSpecialtiesListAdapter extends BaseAdapter {

  private final Context mContext;

  /**
   * setSpecialties copies the caller's list into this one, so later changes to the caller's list
   * show only after another setSpecialties.
   */
  private final List<Specialty> mSpecialties = new ArrayList<>();
  private LayoutInfo mLayoutInfo;

  AlphabetizedSpecialtiesListAdapter(Context context) {
    mContext = context;
  }

  public void setSpecialties(List<Specialty> specialties) {
    mSpecialties.clear();
    if (specialties != null) {
      mSpecialties.addAll(specialties);
    }

    mLayoutInfo = new LayoutInfo(mSpecialties);
  }

  @Override
  public int getCount() {
    // Zero until setSpecialties has built the layout.
    return mLayoutInfo != null ? mLayoutInfo.count : 0;
  }

  /**
   * Needs mLayoutInfo to be built. Example: headers at 0 (A, two items) and 3 (C, one item).
   * Position 0 returns 'A'. Position 2 passes key 0, then at key 3 takes A's index 2-0-1=1.
   * Position 4 runs past the last key and takes C's index 4-3-1=0.
   */
  @Override
  public Object getItem(int position) {
    Object retval;
    Integer prevKey = null;
    for (Integer key : mLayoutInfo.positionCharacters.keySet()) {
      if (position == key) {
        retval = mLayoutInfo.positionCharacters.get(key);
        return retval;
      }
      if (position < key && prevKey != null) {
        Character letterChar = mLayoutInfo.positionCharacters.get(prevKey);
        retval = mLayoutInfo.characterSpecialtiesMap.get(letterChar).get(position - prevKey - 1);
        return retval;
      }
      prevKey = key;

    }

    if (prevKey != null) { // position lies in the last letter section
      Character letterChar = mLayoutInfo.positionCharacters.get(prevKey);
      retval = mLayoutInfo.characterSpecialtiesMap.get(letterChar).get(position - prevKey - 1);

    } else {
      // Reached only when there are no sections, and then getCount is 0.
      retval = mSpecialties.get(position);
    }

    return retval;
  }

  /**
   * Returns the row of the same instance, compared with == after an equals-based contains check,
   * or null when the specialty is absent. Each row costs a getItem walk over the sections.
   */
  Integer indexOfObject(Specialty specialty) {
    if (mSpecialties.contains(specialty)) {
      Object cur;
      Integer pos = null;
      for (int i = 0; i < mLayoutInfo.count; i++) {
        cur = getItem(i);
        if (cur == specialty) {
          pos = i;
          break;
        }
      }
      return pos;
    } else {
      return null;
    }
  }

  @Override
  public long getItemId(int position) {
    // The row position is the id, so ids shift whenever the data changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View retval;
    LayoutInflater inflater = LayoutInflater.from(mContext);
    Object object = getItem(position);
    if (object instanceof Character) {
      retval = inflater.inflate(R.layout.alphabet_list_header, parent, false);
      TextView text = (TextView) retval.findViewById(R.id.title);
      Character c = (Character) object;
      text.setText(String.valueOf(c));
      // setOnClickListener marks the view clickable even with a null listener. The header
      // therefore consumes its own clicks, and the ListView reports no item click for it.
      retval.setOnClickListener(null);

    } else if (object instanceof Specialty) {
      retval = inflater.inflate(R.layout.checkable_list_item, parent, false);
      Specialty specialty = (Specialty) object;
      CheckedTextView text = (CheckedTextView) retval.findViewById(R.id.text);
      text.setText(WordUtils.capitalize(specialty.getName()));

    } else {
      retval = convertView;
    }

    return retval;
  }

  @Override
  public void notifyDataSetChanged() {
    // The layout is rebuilt before notifying, so the ListView reads counts and rows from the
    // current list.
    mLayoutInfo = new LayoutInfo(mSpecialties);
    super.notifyDataSetChanged();
  }

  private static class LayoutInfo {
    final Map<Character, List<Specialty>> characterSpecialtiesMap;
    final Map<Integer, Character> positionCharacters;
    final int count;

    LayoutInfo(List<Specialty> objects) {
      characterSpecialtiesMap = new LinkedHashMap<>();
      // Only A to Z get a bucket, so names must start with one of those letters once upper-cased.
      // Buckets left empty are removed below.
      for (char c = 'A'; c <= 'Z'; c++) {
        characterSpecialtiesMap.put(c, new ArrayList<Specialty>());
      }

      for (Specialty specialty : objects) {
        Character character = specialty.getName().toUpperCase().charAt(0);

        List<Specialty> specialties = characterSpecialtiesMap.get(character);
        specialties.add(specialty);
      }

      // Remove empty lists
      Iterator<Map.Entry<Character, List<Specialty>>> it = characterSpecialtiesMap.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<Character, List<Specialty>> pair = it.next();
        if (pair.getValue().isEmpty()) {
          it.remove();
        }
      }

      int currRow = 0;
      List<Character> alphabet = new ArrayList<>(characterSpecialtiesMap.keySet());
      Collections.sort(alphabet);
      // Insertion order keeps the header keys ascending, which getItem's walk relies on.
      positionCharacters = new LinkedHashMap<>(alphabet.size());
      // Each section takes one header row plus one row per specialty. For example, A with 2 and C
      // with 1 puts headers at 0 and 3 and gives a count of 5.
      for (Character character : alphabet) {
        positionCharacters.put(currRow, character);
        currRow += characterSpecialtiesMap.get(character).size() + 1;
      }
      count = currRow;
    }
  }
}
