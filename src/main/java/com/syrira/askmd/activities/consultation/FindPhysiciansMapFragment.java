/*
 * Shows physicians on a Google map with one marker per distinct office coordinate. A caller hands
 * over a physician list through updatePhysicians or populateMap, organizePhysicians groups it by a
 * "latitude,longitude" key, and setPhysicianMarkers redraws every marker, records what each one
 * holds for the info window and click handlers, and builds camera bounds. Drawing waits for
 * onMapReady, and the camera move waits until onMapLoaded has fired and bounds exist, so the map
 * is framed whichever of the two comes first. The profile id comes from the fragment arguments, or
 * else from the current consultation, and is forwarded when one physician is opened.
 */
package com.syrira.askmd.activities.consultation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.physicians.PhysicianClinicListActivity;
import com.syrira.askmd.activities.physicians.PhysicianInfoActivity;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.models.PhysicianMarkerContents;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.consultation.OfficeLocation;
import com.syrira.askmd.models.consultation.Physician;
import com.syrira.askmd.utilities.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

@SuppressLint("InflateParams")
public class FindPhysiciansMapFragment extends SupportMapFragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
    /**
     * Groups keyed by the exact "latitude,longitude" string; physicians with identical coordinates
     * share one list, kept in input order.
     */
    private Map<String, List<Physician>> mClinicPhysicians = new HashMap<>();
    /**
     * Links each marker on the map to its contents. It is cleared together with the map on every
     * redraw, so both handlers only resolve current markers.
     */
    private Map<Marker, PhysicianMarkerContents> mMarkers = new HashMap<>();
    /**
     * Set only by onMapLoaded; a bounds-based camera move needs the map laid out, so moves wait
     * for this flag.
     */
    private boolean mMapIsLoaded = false;
    /**
     * Bounds of the last drawn markers, kept so onMapLoaded can still apply them when markers were
     * drawn first.
     */
    private LatLngBounds mMapCenter = null;
    private GoogleMap mMap = null;
    private View view;
    private String mProfileId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        Consultation consultation = ConsultationManager.consultManagerInstance.consultation;
        Bundle bundle = getArguments();
        // Arguments take priority: if a bundle exists but has no "profileId", the id is null and
        // the consultation is not consulted.
        if (bundle != null) {
            mProfileId = bundle.getString("profileId");
        } else if (consultation != null) {
            mProfileId = consultation.profileID;
        }
        // A list passed before the map is ready is grouped, and onMapReady draws it.
        this.getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // setUpMap needs mMap set, and setPhysicianMarkers returns early while mMap is null, so
        // groups passed in earlier are drawn here.
        mMap = googleMap;
        mMap.setOnMapLoadedCallback(this);
        setUpMap();
        setPhysicianMarkers();
    }

    @Override
    public void onMapLoaded() {
        mMapIsLoaded = true;
        updateMapCenter();
    }

    /**
     * Called from onMapLoaded and from setPhysicianMarkers; whichever runs second performs the
     * move, with 100 pixels of padding around the bounds.
     */
    private void updateMapCenter() {
        if (mMapIsLoaded && mMapCenter != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mMapCenter, 100));
        }
    }

    public void updatePhysicians(List<Physician> physicians) {
        populateMap(physicians);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The shared flag is reset for any request code, not only the location one.
        PermissionHelper.isRequestingPermissions = false;
        if (requestCode == PermissionHelper.permissionCallbackId.REQUEST_LOCATION.ordinal()) {
            // On grant, setUpMap runs again so the my-location layer can be enabled now that
            // permission exists.
            if (PermissionHelper.verifyPermissions(grantResults)) {
                setUpMap();
            }
        }
    }

    /**
     * Drops the top-alignment rule (0 removes it), pins the location button to the bottom, and
     * gives it 30 px right and bottom margins. The my-location layer is enabled only below API 23
     * or when fine location is already granted; otherwise it stays off until
     * onRequestPermissionsResult.
     */
    private void setUpMap() {
        // Move the built-in my-location button to the bottom corner of the map
        View mapView = view.findViewById(Integer.parseInt("1"));
        View locationButton = ((View) mapView.getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlp.setMargins(0, 0, 30, 30);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        mMap.getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * Replaces the shown physicians; if the map is not ready yet, only the grouping happens and
     * drawing waits for onMapReady.
     */
    public void populateMap(List<Physician> physicians) {
        organizePhysicians(physicians);
        setPhysicianMarkers();
    }

    /**
     * Rebuilds the groups from scratch, so each call replaces the previous list. Example: three
     * physicians at 40.1,-75.2 and one at 40.3,-75.0 give two keys holding lists of 3 and 1.
     */
    private void organizePhysicians(List<Physician> physicians) {
        mClinicPhysicians.clear();
        for (Physician physician : physicians) {
            // The key uses Java's default double-to-string conversion, so coordinates must be
            // exactly equal to share a marker.
            String locationKeyString = physician.officeLocation.latitude + "," + physician.officeLocation.longitude;
            if (!mClinicPhysicians.containsKey(locationKeyString)) {
                mClinicPhysicians.put(locationKeyString, new ArrayList<Physician>());
            }
            mClinicPhysicians.get(locationKeyString).add(physician);
        }
    }

    private void setPhysicianMarkers() {
        // When detached or before the map is ready nothing is drawn, but the groups stay so a
        // later call can draw them.
        if (!isAdded() || mMap == null) {
            return;
        }

        // Map and marker table are cleared together to keep their marker sets matched.
        mMap.clear();
        mMarkers.clear();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Map.Entry<String, List<Physician>> entry : mClinicPhysicians.entrySet()) {
            List<Physician> physicians = entry.getValue();

            // organizePhysicians only creates a list when adding to it, so every group has at
            // least one entry here.
            OfficeLocation officeLocation = physicians.get(0).officeLocation;
            LatLng officeCoordinates = new LatLng(officeLocation.latitude, officeLocation.longitude);
            // The snippet carries the grouping key.
            Marker marker = mMap.addMarker(new MarkerOptions().position(officeCoordinates).snippet(entry.getKey()));
            BitmapDescriptor bitmapDescriptor = descriptorForPhysicians(physicians);
            marker.setIcon(bitmapDescriptor);
            // A single physician and a list are wrapped through different constructors; the
            // handlers below read both through getFilteredPhysicians.
            if (physicians.size() == 1) {
                mMarkers.put(marker, new PhysicianMarkerContents(physicians.get(0)));
            } else {
                mMarkers.put(marker, new PhysicianMarkerContents(physicians));
            }
            builder.include(marker.getPosition());
            // getInfoWindow returns the whole custom window, so getInfoContents is not used.
            // Contents are looked up by marker in mMarkers at display time.
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoWindow(Marker marker) {
                    View infoWindowView = LayoutInflater.from(getActivity()).inflate(R.layout.physician_info_window_layout, null);
                    TextView physicianName = (TextView) infoWindowView.findViewById(R.id.physicianName);
                    TextView specialties = (TextView) infoWindowView.findViewById(R.id.specialties);
                    TextView clinic = (TextView) infoWindowView.findViewById(R.id.clinic);
                    // One physician shows name, capitalized specialty and clinic. Otherwise the
                    // plural resource gets the count (e.g. 4), a "tap for more" line is shown and
                    // the clinic row is hidden.
                    if (mMarkers.get(marker).getFilteredPhysicians().size() == 1) {
                        Physician physician = mMarkers.get(marker).getFilteredPhysicians().get(0);
                        String singlePhysicianTitleString = physician.getFullName();

                        physicianName.setText(singlePhysicianTitleString);
                        specialties.setText(WordUtils.capitalize(physician.specialty));
                        clinic.setText(physician.clinic);
                    } else {
                        int numPhysicians = mMarkers.get(marker).getFilteredPhysicians().size();
                        physicianName.setText(getResources().getQuantityString(R.plurals.physicians, numPhysicians, numPhysicians));
                        specialties.setText(getString(R.string.tap_for_more));
                        clinic.setVisibility(View.GONE);
                    }
                    return infoWindowView;
                }
            });
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // One physician opens PhysicianInfoActivity with that physician, the profile
                    // id when non-empty and "is-sponsored" false. Several open
                    // PhysicianClinicListActivity with a copy of the filtered list as a parcelable
                    // array list.
                    if (mMarkers.containsKey(marker)) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            if (mMarkers.get(marker).getFilteredPhysicians().size() == 1) {
                                Physician physician = mMarkers.get(marker).getFilteredPhysicians().get(0);
                                Intent intent = new Intent(activity, PhysicianInfoActivity.class);
                                intent.putExtra("PHYSICIAN", physician);
                                if (!TextUtils.isEmpty(mProfileId)) {
                                    intent.putExtra("profileId", mProfileId);
                                }
                                intent.putExtra("is-sponsored", false);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, PhysicianClinicListActivity.class);
                                ArrayList<Physician> physicians = new ArrayList<>(mMarkers.get(marker).getFilteredPhysicians());
                                intent.putParcelableArrayListExtra("PHYSICIANS", physicians);
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
        }

        // Progress is hidden after every redraw, including an empty one; the cast expects the host
        // activity to be a BaseActivity.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.hideProgress();
        }

        // LatLngBounds.Builder.build throws when no point was included, so an empty result leaves
        // the previous bounds and camera unchanged.
        if (!mClinicPhysicians.isEmpty()) {
            mMapCenter = builder.build();
            updateMapCenter();
        }
    }

    /**
     * Chooses a marker icon by group size: 1 gives the single icon, 2 to 10 numbered icons, 11 to
     * 20 the 10p icon, 21 to 50 the 20p icon, and over 50 the 50p icon. For example, 15 physicians
     * get map_10p_physicians_marker. An empty list returns null.
     */
    private BitmapDescriptor descriptorForPhysicians(List<Physician> physicians) {
        BitmapDescriptor bitmapDescriptor = null;
        if (physicians.size() == 1) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_01_physician_marker);
        } else {
            int iconResId;
            if (physicians.size() > 50) {
                iconResId = R.drawable.map_50p_physicians_marker;
            } else if (physicians.size() > 20) {
                iconResId = R.drawable.map_20p_physicians_marker;
            } else if (physicians.size() > 10) {
                iconResId = R.drawable.map_10p_physicians_marker;
            } else {
                switch (physicians.size()) {
                    case 1:
                        iconResId = R.drawable.map_01_physician_marker;
                        break;
                    case 2:
                        iconResId = R.drawable.map_02_physicians_marker;
                        break;
                    case 3:
                        iconResId = R.drawable.map_03_physicians_marker;
                        break;
                    case 4:
                        iconResId = R.drawable.map_04_physicians_marker;
                        break;
                    case 5:
                        iconResId = R.drawable.map_05_physicians_marker;
                        break;
                    case 6:
                        iconResId = R.drawable.map_06_physicians_marker;
                        break;
                    case 7:
                        iconResId = R.drawable.map_07_physicians_marker;
                        break;
                    case 8:
                        iconResId = R.drawable.map_08_physicians_marker;
                        break;
                    case 9:
                        iconResId = R.drawable.map_09_physicians_marker;
                        break;
                    case 10:
                        iconResId = R.drawable.map_10_physicians_marker;
                        break;
                    default:
                        return null;
                }
            }
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(iconResId);
        }
        return bitmapDescriptor;
    }
}
