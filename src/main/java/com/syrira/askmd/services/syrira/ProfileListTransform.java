/*
 * Turns a server response holding an array of profile objects into a list of SecondaryProfile
 * models, stored under the "profile" key of the returned ResponseResult's parameters.
 * SyriraClient.checkResultFromAuthService decides success first. Only on success is the payload
 * pulled out with getResponseFromJson, and a payload that is not an array leaves parameters as the
 * check set them. Each array entry that is a JSON object is read field by field through
 * SyriraClient's static helpers, including its nested physician, insurance and plan objects and a
 * 60x60 image URL resolved through the client's asset size string. Entries without an id or name
 * are dropped, and each kept avatar image is downloaded on the calling thread before the next
 * entry is read.
 */
package com.syrira.askmd.services.syrira;

import android.graphics.BitmapFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nascentdigital.communication.ServiceResponseTransform;
import com.nascentdigital.communication.ServiceResponseTransformException;
import com.syrira.askmd.models.InsurancePlanAndCarrier;
import com.syrira.askmd.models.InsuranceProfile;
import com.syrira.askmd.models.ProfilePhysician;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.utilities.StringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.hockeyapp.android.ExceptionHandler;

/**
 * Syrira <b>ProfileListTransform</b> is used to transform a secondary
 * profile list server response.
 *
 */
class ProfileListTransform
        implements ServiceResponseTransform<JsonElement, ResponseResult> {


    //region Variables

    /**
     * A reference to our parent client.
     */
    final SyriraClient client;

    //endregion


    //region Life Cycle

    /**
     * Initializes this transformer.
     *
     * @param client a reference to the client.
     */
    ProfileListTransform(final SyriraClient client) {

        // initialize properties
        this.client = client;
    }

    //endregion


    //region Methods

    @Override
    public ResponseResult transformResponseData(
            final JsonElement jsonElement) throws
            ServiceResponseTransformException {

        // parse results from server as a response code
        ResponseResult result = SyriraClient.checkResultFromAuthService(
                jsonElement);

        // check for success before continuing
        if (result.success) {
            // get array of profile elements
            JsonElement profileArrayElement =
                    SyriraClient.getResponseFromJson(jsonElement);

            // ensure we are a json array
            if (profileArrayElement != null && profileArrayElement
                    .isJsonArray()) {
                // extract data array
                JsonArray profileArray = profileArrayElement.getAsJsonArray();

                // initialize
                List<SecondaryProfile> profileList = new ArrayList<>();

                // convert each element into a Profile.
                for (JsonElement profileElement : profileArray) {

                    // ensure we are a json object
                    if (profileElement.isJsonObject()) {
                        // get data object
                        JsonObject profileObject =
                                profileElement.getAsJsonObject();

                        // The id becomes the profile's identifier; if it is null or empty, the
                        // whole entry is skipped at the final check, after all its nested fields
                        // have already been read.
                        String profileID =
                                SyriraClient.getStringFromJson(
                                        profileObject,
                                        "id");

                        // The "name" field is kept as practice and passed as the first
                        // SecondaryProfile constructor argument; it must also be non-empty for the
                        // entry to survive the filter.
                        String practice =
                                SyriraClient.getStringFromJson(
                                        profileObject,
                                        "name");

                        String gender = SyriraClient.getStringFromJson(profileObject, "gender");

                        Date dateOfBirth = SyriraClient.getDateFromJson(profileObject, "dateOfBirth");

                        // The trailing 0 is handed to the helper as its fallback value for height,
                        // and likewise for weight below.
                        double height = SyriraClient.getDoubleFromJson(profileObject, "height", 0);

                        double weight = SyriraClient.getDoubleFromJson(profileObject, "weight", 0);

                        JsonObject imageObject =
                                SyriraClient.getJsonObjectFromJson(profileObject,
                                        "image");
                        // Stays null unless image.locations holds a string under the 60x60 size
                        // key; a null here leaves avatarURI null and skips the download further
                        // down.
                        String imageStr = null;
                        if(imageObject != null) {
                            JsonObject LocationObject =
                                    SyriraClient.getJsonObjectFromJson(imageObject,
                                            "locations");
                            // The non-null check stops "https:" being joined to null, which would
                            // yield the text "https:null" and a doomed download.
                            if(LocationObject != null &&
                                    SyriraClient.getStringFromJson(LocationObject,
                                            client.getAssetSizeString(SyriraClient.AssetSize.Size60x60)) != null) {
                                // The same key is looked up a second time. The prefix only yields
                                // a full URL when the stored value is scheme-relative, that is, it
                                // begins with two slashes.
                                imageStr = "https:" + SyriraClient.getStringFromJson(LocationObject,
                                        client.getAssetSizeString(SyriraClient.AssetSize.Size60x60));
                            }
                        }

                        // physician
                        ProfilePhysician profilePhysician = null;
                        // Physician data is optional; without this object profilePhysician stays
                        // null and is assigned as null to the profile.
                        JsonObject physicianObject =
                                SyriraClient.getJsonObjectFromJson(profileObject,
                                        "physician");

                        if(physicianObject != null) {
                            String physicianName =
                                    SyriraClient.getStringFromJson(physicianObject,
                                            "name");

                            String physicianSpecialty =
                                    SyriraClient.getStringFromJson(physicianObject,
                                            "specialty");

                            String physicianAddress =
                                    SyriraClient.getStringFromJson(physicianObject,
                                            "address");

                            String physicianCity =
                                    SyriraClient.getStringFromJson(physicianObject,
                                            "city");

                            String physicianState =
                                    SyriraClient.getStringFromJson(physicianObject,
                                            "state");

                            String physicianZip =
                                    SyriraClient.getStringFromJson(physicianObject,
                                            "zip");

                            String physicianPhone =
                                    SyriraClient.getStringFromJson(physicianObject,
                                            "phone");

                            String physicianEmail =
                                    SyriraClient.getStringFromJson(physicianObject,
                                            "email");

                            // The eight strings go to the constructor in this exact order, so a
                            // reorder of the constructor's parameters would silently swap fields;
                            // each value is whatever getStringFromJson returned for its key.
                            profilePhysician =
                                    new ProfilePhysician(physicianName,
                                            physicianSpecialty,
                                            physicianAddress,
                                            physicianCity,
                                            physicianState,
                                            physicianZip,
                                            physicianPhone,
                                            physicianEmail);
                        }

                        // insurance profile
                        InsuranceProfile insuranceProfile = null;
                        // Insurance is optional too, and its nested plan is optional on its own,
                        // so an InsuranceProfile can be built with a null plan but present member
                        // and group ids.
                        JsonObject insuranceObject =
                                SyriraClient.getJsonObjectFromJson(profileObject,
                                        "insurance");

                        if(insuranceObject != null){
                            String memberId =
                                    SyriraClient.getStringFromJson(insuranceObject,
                                            "memberId");

                            String groupId =
                                    SyriraClient.getStringFromJson(insuranceObject,
                                            "groupId");

                            // insurance plan and carrier
                            InsurancePlanAndCarrier plan = null;
                            JsonObject planObject =
                                    SyriraClient.getJsonObjectFromJson(insuranceObject,
                                            "plan");

                            // With no plan object, plan stays null and is still passed into the
                            // InsuranceProfile below.
                            if(planObject != null){
                                String planId =
                                        SyriraClient.getStringFromJson(planObject,
                                                "planId");

                                String planName =
                                        SyriraClient.getStringFromJson(planObject,
                                                "planName");

                                String carrierId =
                                        SyriraClient.getStringFromJson(planObject,
                                                "carrierId");

                                String carrierName =
                                        SyriraClient.getStringFromJson(planObject,
                                                "carrierName");

                                // Plan and carrier identifiers and names are combined into one
                                // object in the constructor's order: plan id, plan name, carrier
                                // id, carrier name.
                                plan =
                                        new InsurancePlanAndCarrier(planId,
                                                planName,
                                                carrierId,
                                                carrierName);
                            }

                            insuranceProfile =
                                    new InsuranceProfile(plan,
                                            memberId,
                                            groupId);
                        }

                        // Both the id and the name must be non-null and non-empty; any other
                        // missing field still produces a profile, just with null or fallback
                        // values.
                        if(!StringHelper.isNullOrEmpty(profileID) &&
                            !StringHelper.isNullOrEmpty(practice)){
                            // generate Profile
                            SecondaryProfile avatarSecProfile =
                                    new SecondaryProfile(practice, height, weight, gender, dateOfBirth);

                            // set profile id
                            avatarSecProfile.identifier = profileID;
                            avatarSecProfile.physician = profilePhysician;
                            avatarSecProfile.insuranceProfile = insuranceProfile;
                            // Medications are read by a shared client helper from the whole
                            // profile object rather than from a nested field handled here.
                            avatarSecProfile.medications.addAll(SyriraClient.medications(profileObject));

                            // The URI is stored before the download, so it is kept even when
                            // fetching or decoding the image fails.
                            avatarSecProfile.avatarURI = imageStr;
                            if(imageStr != null) {
                                InputStream imageStream = null;
                                try {
                                    // Opening the connection and reading the stream block the
                                    // current thread, once for each profile that has an image.
                                    imageStream = new URL(imageStr).openConnection().getInputStream();
                                    // BitmapFactory returns null when the bytes cannot be decoded
                                    // as an image, which leaves avatar null without an exception.
                                    avatarSecProfile.avatar = BitmapFactory.decodeStream(imageStream);
                                } catch (IOException ie) {
                                    // A MalformedURLException is a kind of IOException, so a bad
                                    // URL lands here as well; the error is handed to HockeyApp's
                                    // ExceptionHandler and the profile is still added without an
                                    // avatar.
                                    ExceptionHandler.saveException(ie, null);
                                } finally {
                                    // The stream is closed in finally whether decoding succeeded
                                    // or threw; the null check covers a failure in openConnection
                                    // or getInputStream before any stream existed.
                                    if (imageStream != null) {
                                        try {
                                            // A failure while closing is swallowed so it cannot
                                            // drop a profile that was already built.
                                            imageStream.close();
                                        } catch (IOException ignored) {
                                        }
                                    }
                                }
                            }

                            // and finally add to the return list
                            profileList.add(avatarSecProfile);
                        }

                    }
                }

                // prepare additional parameters
                Map<String, Object> parameters = new HashMap<>(1);
                // The list is stored even when empty, for example when every entry lacked an id or
                // name, so callers get an empty list rather than a missing key.
                parameters.put("profile",
                        profileList);
                // Parameters are replaced only on success with an array payload; failures and
                // non-array payloads return the result exactly as the status check built it.
                result.parameters = parameters;
            }
        }

        // return final result
        return result;
    }

    //endregion

}
