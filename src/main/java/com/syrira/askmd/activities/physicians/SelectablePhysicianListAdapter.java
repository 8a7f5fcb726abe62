/*
 * Lists saved physicians as checkable rows followed by a single button row that opens the doctor
 * search, or shows an empty-state row above that button when there are no physicians. LayoutInfo
 * works out where those special rows sit and the total count, and it is rebuilt only in
 * notifyDataSetChanged, which also clears the selection. Checked rows are tracked by position. The
 * first check starts the host EditActivity's edit mode with the listeners given through the
 * setters, unchecking the last row ends it, and the edit-mode title shows the count. The context
 * must be an EditActivity, since checkbox and button handlers cast it. Tapping a row opens
 * PhysicianInfoActivity, and the call button dials through PhysicianCaller.
 */
package com.syrira.askmd.activities.physicians;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.EditActivity;
import com.syrira.askmd.models.consultation.OfficeLocation;
import com.syrira.askmd.models.consultation.Physician;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SelectablePhysicianListAdapter extends BaseAdapter {
    private final Context mContext;
    private List<Physician> mPhysicians;
    private String mProfileId;
    /**
     * Stores row positions, not physicians, so it only stays valid while the list is unchanged;
     * notifyDataSetChanged clears it for that reason.
     */
    private Set<Integer> mSelectedRows;
    private EditActivity.EditModeListener mEditModeListener;
    private MenuItem.OnMenuItemClickListener mMenuItemClickListener;
    /**
     * Derived from mPhysicians and refreshed only by notifyDataSetChanged.
     */
    private LayoutInfo mLayoutInfo;
    private Runnable mNavigateToFad;

    public SelectablePhysicianListAdapter(Context context, List<Physician> physicians, String profileId) {
        mContext = context;
        mPhysicians = physicians;
        mProfileId = profileId;
        mSelectedRows = new HashSet<>();
        mLayoutInfo = new LayoutInfo(physicians);
    }

    /**
     * Clears and refills the same list object given to the constructor, so the caller's list
     * changes too; the count and special rows only follow after notifyDataSetChanged rebuilds
     * mLayoutInfo.
     */
    public void setPhysicians(List<Physician> physicianList) {
        mPhysicians.clear();

        if(physicianList != null)
        {
            mPhysicians.addAll(physicianList);
        }
    }

    public void setEditModeListener(EditActivity.EditModeListener editModeListener) {
        mEditModeListener = editModeListener;
    }

    public void setMenuItemClickListener(MenuItem.OnMenuItemClickListener menuItemClickListener) {
        mMenuItemClickListener = menuItemClickListener;
    }

    public void setNavigateToFad(Runnable navigateToFad) {
        mNavigateToFad = navigateToFad;
    }

    @Override
    public Object getItem(int i) {
        // Special rows carry no physician: with an empty list they are positions 0 and 1, with n
        // physicians the button sits at position n.
        if (i == mLayoutInfo.noDoctorsPosition || i == mLayoutInfo.findDoctorsButtonPosition) {
            return null;
        } else {
            return mPhysicians.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return mLayoutInfo.count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // convertView is ignored; every row is inflated fresh.
        if (position == mLayoutInfo.noDoctorsPosition) {
            view = LayoutInflater.from(mContext).inflate(R.layout.saved_doctors_empty_list_item, parent, false);
        } else if (position == mLayoutInfo.findDoctorsButtonPosition) {
            view = LayoutInflater.from(mContext).inflate(R.layout.saved_doctors_fad_button_item, parent, false);
            Button button = (Button) view.findViewById(R.id.fad_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditActivity activity = (EditActivity) mContext;
                    // Edit mode is closed before navigating so the selection bar is not left open.
                    activity.finishEditMode();

                    if (mNavigateToFad != null) {
                        // The Handler binds to the looper of the click's thread, so the navigation
                        // runs after this click handler returns.
                        Handler handler = new Handler();
                        handler.post(mNavigateToFad);
                    }
                }
            });
        } else {
            view = getPhysicianView(position, parent);
        }

        return view;
    }

    @NonNull
    private View getPhysicianView(int position, ViewGroup parent) {
        final View convertView;
        convertView = LayoutInflater.from(mContext).inflate(R.layout.physician_list_item, parent, false);

        final CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
        // The position is kept on the checkbox and read back in the change listener below.
        checkbox.setTag(position);
        final TextView nameTextView = (TextView) convertView.findViewById(R.id.physicianName);

        final TextView specialtiesTextView = (TextView) convertView.findViewById(R.id.specialtiesTextView);

        final TextView addressTextView = (TextView) convertView.findViewById(R.id.addressTextView);

        final TextView phoneNumberTextView = (TextView) convertView.findViewById(R.id.phoneNumberTextView);
        final ImageButton callButton = (ImageButton) convertView.findViewById(R.id.callButton);

        // Only physician positions reach this method, so the cast item is a physician.
        final Physician physician = (Physician) getItem(position);

        nameTextView.setText(physician.getFullName());
        specialtiesTextView.setText(physician.specialty);

        String address = address(physician);
        if (!TextUtils.isEmpty(address)) {
            addressTextView.setText(address);
            addressTextView.setVisibility(View.VISIBLE);
        } else {
            addressTextView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(physician.phoneNumber)) {
            String phoneNumber;
            // API 21 and later format by the device's country; older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                phoneNumber = PhoneNumberUtils.formatNumber(physician.phoneNumber, Locale.getDefault().getCountry());
            } else {
                phoneNumber = PhoneNumberUtils.formatNumber(physician.phoneNumber);
            }
            phoneNumberTextView.setText(phoneNumber);
            phoneNumberTextView.setVisibility(View.VISIBLE);
        } else {
            phoneNumberTextView.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhysicianInfoActivity.class);
                intent.putExtra("PHYSICIAN", physician);
                if(!TextUtils.isEmpty(mProfileId)) {
                    intent.putExtra("profileId", mProfileId);
                }
                mContext.startActivity(intent);
            }
        });

        // The checked state is set while the fresh checkbox has no listener yet, so restoring it
        // does not alter mSelectedRows or edit mode.
        checkbox.setChecked(mSelectedRows.contains(position));

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EditActivity activity = (EditActivity) mContext;
                int position = (Integer) buttonView.getTag();
                if (isChecked) {
                    mSelectedRows.add(position);

                    // A size of 1 right after adding means this was the first selection, so edit
                    // mode starts; removing the last one ends it.
                    if (mSelectedRows.size() == 1) {
                        activity.startEditMode(mEditModeListener, mMenuItemClickListener);
                    }
                } else {
                    mSelectedRows.remove(position);

                    if (mSelectedRows.isEmpty()) {
                        activity.finishEditMode();
                    }
                }

                // The title is just the count, for example "3" with three rows checked.
                activity.setEditModeTitle(String.valueOf(mSelectedRows.size()));
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhysicianCaller.callPhysician(physician, (Activity) mContext, false);
            }
        });

        return convertView;
    }

    /**
     * Example: address1 "1 Main St", city "Springfield", state "il", zip "12345" yields "1 Main
     * St\nSpringfield, IL 12345". An empty part is skipped with its separator, and a null office
     * location gives an empty string.
     */
    private String address(Physician physician) {
        StringBuilder addressBuilder = new StringBuilder();
        if (physician.officeLocation != null) {
            OfficeLocation officeLocation = physician.officeLocation;

            if (!TextUtils.isEmpty(officeLocation.getAddress1())) {
                addressBuilder.append(officeLocation.getAddress1()).append("\n");
            }

            if (!TextUtils.isEmpty(officeLocation.getAddress2())) {
                addressBuilder.append(officeLocation.getAddress2()).append("\n");
            }

            if (!TextUtils.isEmpty(officeLocation.getCity())) {
                addressBuilder.append(officeLocation.getCity()).append(", ");
            }

            if (!TextUtils.isEmpty(officeLocation.getState())) {
                addressBuilder.append(officeLocation.getState().toUpperCase(Locale.US)).append(" ");
            }

            if (!TextUtils.isEmpty(officeLocation.getZipCode())) {
                addressBuilder.append(officeLocation.getZipCode());
            }
        }

        return addressBuilder.toString();
    }

    public List<Physician> getSelectedPhysicians() {
        // The order follows HashSet iteration over positions, not the order in which rows were
        // checked.
        List<Physician> selectedPhysicians = new ArrayList<>(mSelectedRows.size());

        for (int position : mSelectedRows) {
            selectedPhysicians.add((Physician)getItem(position));
        }

        return selectedPhysicians;
    }

    public void removePhysicians(List<Physician> physicians) {
        // Matching uses Physician equality; the following refresh rebuilds the layout and drops
        // the selection.
        mPhysicians.removeAll(physicians);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        mSelectedRows.clear();
    }

    @Override
    public void notifyDataSetChanged() {
        clearSelection();
        mLayoutInfo = new LayoutInfo(mPhysicians);
        super.notifyDataSetChanged();
    }

    /**
     * Example: three physicians give the button at position 3 and a count of 4 with no empty row;
     * zero physicians give the empty row at 0, the button at 1 and a count of 2.
     */
    private static class LayoutInfo {
        private static final int POSITION_NOT_FOUND = -1;

        public final int noDoctorsPosition;
        public final int findDoctorsButtonPosition;
        public final int count;

        public LayoutInfo(List<Physician> physicians) {
            if (physicians.isEmpty()) {
                noDoctorsPosition = 0;
                findDoctorsButtonPosition = 1;
                count = 2;
            } else {
                noDoctorsPosition = POSITION_NOT_FOUND;
                findDoctorsButtonPosition = physicians.size();
                count = physicians.size() + 1;
            }
        }
    }
}
