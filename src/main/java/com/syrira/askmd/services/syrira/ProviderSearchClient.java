/*
 * Fetches the list of specialties from a remote provider service over authenticated HTTP. A static
 * initializer chooses the base URL and password from the application's build target and
 * precomputes a Basic authorization header from them. getSharedInstance hands out one lazily
 * created client. getSpecialties builds a GET request with those headers and lets the inherited
 * beginRequest run it. The parsed Gson tree goes to SpecialtiesTransform, which turns the JSON
 * items into Specialty objects inside a ResponseResult for the completion callback.
 */
package com.syrira.askmd.services.syrira;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.nascentdigital.communication.ServiceClient;
import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceMethod;
import com.nascentdigital.communication.ServiceResponseFormat;
import com.nascentdigital.communication.ServiceResponseTransform;
import com.nascentdigital.communication.ServiceResponseTransformException;
import com.syrira.askmd.AskMDApplication;
import com.syrira.askmd.models.Specialty;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.hockeyapp.android.ExceptionHandler;

public class ProviderSearchClient
        extends ServiceClient {

      private static String SERVICE_URL;
      private static String SERVICE_PASSWORD;
    private static final String SERVICE_USER = "service-user";
    private static final String SERVICE_AUTH;
    static {
        // STAGING and QA each get their own host and password, and any other target falls through
        // to default.
        switch (AskMDApplication.target) {
            case STAGING:
                SERVICE_URL = "https://api.stage.provider-host.example/provider";
                SERVICE_PASSWORD = "SERVICE_PASSWORD_PLACEHOLDER";
                break;
            case QA:
                SERVICE_URL = "https://api.qa.provider-host.example/provider";
                SERVICE_PASSWORD = "SERVICE_PASSWORD_PLACEHOLDER";
                break;
            default:
                SERVICE_URL = "https://api.provider-host.example/provider";
                SERVICE_PASSWORD = "PRODUCTION_PASSWORD_PLACEHOLDER";
                break;
        }
        // The header value is user:password encoded as UTF-8, then Base64 without line breaks, as
        // HTTP Basic authentication expects; for example, the pair a:b becomes Basic YTpi.
        byte[] data = null;
        final String clientString = SERVICE_USER
                + ":" + SERVICE_PASSWORD;
        try {
            data = clientString.getBytes("UTF-8");
        } catch (final UnsupportedEncodingException e) {
            // The exception is handed to HockeyApp's handler instead of being thrown, so class
            // initialization carries on.
            ExceptionHandler.saveException(e, null);
        }
        final String auth = Base64.encodeToString(data, Base64.NO_WRAP);
        SERVICE_AUTH = "Basic " + auth;
    }

    private static ProviderSearchClient mInstance = null;

    /**
     * Synchronizing makes the null check and the creation one step, so concurrent first callers
     * still share a single client.
     */
    public static synchronized ProviderSearchClient getSharedInstance() {
        if (mInstance == null) {
            mInstance = new ProviderSearchClient();
        }

        return mInstance;
    }


    public void getSpecialties(
            final ServiceClientCompletion<ResponseResult> completion) {

        // Prepare parameters
        final Map<String, String> parameters = new HashMap<>(1);
        parameters.put("size", "250");

        // Send request
        final String url = SERVICE_URL
                + "/specialty";

        // The body is parsed as Gson and passed through SpecialtiesTransform, and completion
        // receives whatever that transform returns.
        beginRequest(url, ServiceMethod.GET, requestHeaders(), parameters,
                null, ServiceResponseFormat.GSON,
                new SpecialtiesTransform(), completion);
    }


    // region private methods

    private Map<String, String> requestHeaders() {

        // Every request carries a JSON content type and the precomputed Basic credentials.
        final Map<String, String> headers = new HashMap<>(2);

        headers.put("Content-Type", "application/json");
        headers.put("Authorization", SERVICE_AUTH);

        return headers;
    }

    // endregion


    // region private classes

    private static final class SpecialtiesTransform
            implements ServiceResponseTransform<JsonElement, ResponseResult> {

        @Override
        public ResponseResult transformResponseData(
                final JsonElement json)
                throws ServiceResponseTransformException {

            // A null body yields a null result rather than a ResponseResult with an empty list.
            if (json != null) {
                // Initialize response
                final ResponseResult response = new ResponseResult();

                List<Specialty> specialities = new ArrayList<>();
                // The body must be an object holding an items array, and each item must be an
                // object; any other shape makes Gson throw a runtime exception, not a
                // ServiceResponseTransformException.
                final JsonArray items = json.getAsJsonObject()
                        .get("items").getAsJsonArray();

                for (JsonElement itemElement : items) {
                    final JsonObject object = itemElement.getAsJsonObject();

                    final JsonElement idElement = object.has("id")
                            ? object.get("id") : null;

                    final JsonElement nameElement = object.has("name")
                            ? object.get("name") : null;

                    // Skip specialties without a name
                    if (nameElement == null || nameElement instanceof JsonNull)
                        continue;

                    // Set popular if needed
                    boolean popular = false;
                    // Each augmentation that has a data object reassigns popular, so the last such
                    // entry decides; for example, [{data:{popular:true}}, {data:{}}] ends as
                    // false.
                    if (object.has("augmentation")) {
                        final JsonArray augmentations = object.get("augmentation")
                                .getAsJsonArray();
                        for (JsonElement augmentationElement : augmentations) {
                            final JsonObject augmentationObject = augmentationElement
                                    .getAsJsonObject();
                            if (augmentationObject.has("data")) {
                                final JsonObject data = augmentationObject.get("data")
                                        .getAsJsonObject();
                                popular = data.has("popular")
                                        && data.get("popular").getAsBoolean();
                            }
                        }
                    }

                    // A missing or JSON-null id becomes a null id, while a name is required, and
                    // the fourth argument is always null here.
                    final Specialty specialty = new Specialty((idElement == null
                            || idElement instanceof JsonNull)
                            ? null : idElement.getAsString(), nameElement.getAsString(),
                            popular, null);

                    specialities.add(specialty);

                }

                // The specialties keep server order, minus the unnamed entries, and are returned
                // under the key specialties.
                final Map<String, Object> parameters = new HashMap<>(1);
                parameters.put("specialties", specialities);

                response.parameters = parameters;
                return response;
            }

            return null;
        }
    }

    // endregion

}
