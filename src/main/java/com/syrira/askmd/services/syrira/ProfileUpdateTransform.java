package com.syrira.askmd.services.syrira;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nascentdigital.communication.ServiceResponseTransform;
import com.nascentdigital.communication.ServiceResponseTransformException;
import com.syrira.askmd.models.Profile;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Syrira <b>ProfileUpdateTransform</b> is used to transform an account
 * profile server response into a {@link Profile}.
 *
 */
class ProfileUpdateTransform
        implements ServiceResponseTransform<JsonElement, ResponseResult> {


    //region Variables

    /**
     * A reference to our parent client.
     */
    final SyriraClient client;

    /**
     * A reference to this transformer's account id.
     */
    private final String accountId;

    //endregion


    //region Life Cycle

    /**
     * Initializes this transformer.
     *
     * @param client a reference to the client.
     * @param accountId a reference to this transformer's account id.
     */
    ProfileUpdateTransform(final SyriraClient client,
                           final String accountId) {

        // initialize properties
        this.client = client;
        this.accountId = accountId;
    }

    //endregion


    //region Methods

    @Override
    public ResponseResult transformResponseData(
            final JsonElement jsonObject) throws
            ServiceResponseTransformException {

            // parse results from server as a response code
            ResponseResult result =
                    SyriraClient.checkResultFromAuthService(jsonObject);

        // Fields are read only when the auth-service check succeeds; otherwise the result from
        // that check is returned unchanged.
        if(result.success){

            // get data object
            final JsonObject elementData =
                    jsonObject.getAsJsonObject();

            String firstName = SyriraClient.getStringFromJson(elementData, "firstName");

            String lastName = SyriraClient.getStringFromJson(elementData, "lastName");

            String email = SyriraClient.getStringFromJson(elementData, "email");

            String postalCode = SyriraClient.getStringFromJson(elementData, "postalCode");

            String gender = SyriraClient.getStringFromJson(elementData, "gender");

            Date dateOfBirth = SyriraClient.getDateFromJson(elementData, "dateOfBirth");

            // A missing height or weight comes back as 0, not null, so a zero here can mean either
            // "absent" or a real zero.
            double height = SyriraClient.getDoubleFromJson(elementData, "height", 0);

            double weight = SyriraClient.getDoubleFromJson(elementData, "weight", 0);

            // Only first name, last name and email are required. Postal code, gender, date of
            // birth and the zero-defaulted measurements may be empty without failing the reply.
            if (firstName == null ||
                lastName == null || email == null) {

                // provide an invalid response related reply
                result.success = false;
                result.errorMessage = "Bad profile data.";
                // An otherwise successful reply is turned into a failure with this code, and no
                // "profile" parameter is set.
                result.responseCode = -200;
            }
            else{
                Profile prof = new Profile();

                prof.firstName = firstName;
                prof.lastName = lastName;
                prof.email = email;
                prof.postalCode = postalCode;

                prof.heightInMeters = height;
                prof.weightInKg = weight;

                prof.gender = gender;
                prof.dateOfBirth = dateOfBirth;

                // And now...update the profile
                client.updateAskMDProfileWithCompletion(accountId, null);

                // Response results.
                Map<String, Object> parameters = new HashMap<>(1);
                // Callers read the parsed Profile under this key. The map is sized for this single
                // entry.
                parameters.put("profile", prof);
                result.parameters = parameters;
            }
        }

        // return final result
        return result;
    }

    //endregion
}
