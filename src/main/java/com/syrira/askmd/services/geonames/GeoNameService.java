/*
 * Queries the GeoNames web service for cities whose names start with typed text, and for postal
 * codes near a coordinate pair, and turns the Gson responses into ResponseResult objects. Each
 * public method builds a GET URL from the constants and passes it, with a transform, to the
 * inherited beginRequest, which runs the parsed JSON through that transform before the caller's
 * completion. Both transforms take their base status from SyriraClient.checkResultFromAuthService
 * and then pull their array out of the response with getDataFromJson. Postal-code answers are
 * stored through CacheHelper, and getZipCodesMatchingCoordinates checks that cache first, skipping
 * the network on a hit.
 */
package com.syrira.askmd.services.geonames;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nascentdigital.communication.ServiceClient;
import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceMethod;
import com.nascentdigital.communication.ServiceResponseFormat;
import com.nascentdigital.communication.ServiceResponseTransform;
import com.nascentdigital.communication.ServiceResponseTransformException;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.models.City;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.CacheHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.hockeyapp.android.ExceptionHandler;

public class GeoNameService extends ServiceClient {
    //----------------------------------
    // constants
    //----------------------------------

    private static final String USERNAME = "YOUR_GEONAMES_USERNAME";

    private static final String GEO_NAMES_SERVICE_URL = "https://api.geonames.org";
    private static final String GEO_CITIES_NAME_STARTS_STRING = "/searchJSON?name_startsWith=";
    /**
     * Caps the search at 25 rows, limits it to continent code NA and ranks US places first; it is
     * appended after the encoded term.
     */
    private static final String GEO_CITIES_SETTINGS = "&maxRows=25&continentCode=NA&countryBias=US";
    private static final String GEO_ZIP_CODE_START = "/findNearbyPostalCodesJSON?";
    private static final String GEO_CITIES_USERNAME = "&username=";
    private static final String GEO_ZIP_CODE_LAT = "lat=";
    private static final String GEO_ZIP_CODE_LNG = "&lng=";

    private static final String CITIES = "cities";

    /**
     * JSON field names read from each GeoNames entry; PPL is matched as a prefix of the fcode
     * value, not as an exact value.
     */
    private static final String NAME = "toponymName";
    private static final String LATITUDE = "lat";
    private static final String LONGITUDE = "lng";
    private static final String STATE = "adminCode1";
    private static final String STATE_NAME = "adminName1";
    private static final String FCODE = "fcode";
    private static final String PPL = "PPL";
    private static final String POSTAL_CODE = "postalCode";
    private static final String COUNTRY_CODE = "countryCode";
    private static final String TYPE = "type";
    private static final String ZIP_CODE = "zipCode";

    //----------------------------------
    // member variables
    //----------------------------------

    private static GeoNameService _syriraInstance = null;


    //----------------------------------
    // getSharedInstance method
    //----------------------------------

    public static synchronized GeoNameService getSharedInstance() {
        // Lazily creates the single shared client; because the method is synchronized, two threads
        // cannot each build one.
        if (_syriraInstance == null) {
            _syriraInstance = new GeoNameService();
        }

        return _syriraInstance;
    }


    //----------------------------------
    // service client methods
    //----------------------------------

    public void getCitiesMatchingInput(String term, ServiceClientCompletion<ResponseResult> completion) {
        // Normalises the term before encoding: "  New York " trims to "New York", lowercases to
        // "new york" and encodes to "new+york". Locale.US keeps the lowercasing independent of the
        // device language.
        term = term.trim();
        term = term.toLowerCase(Locale.US);
        try {
            // Every Java platform must support UTF-8, so this call does not reach the catch in
            // practice.
            term = URLEncoder.encode(term, "UTF-8");
        } catch (UnsupportedEncodingException e) { }

        // With term "new+york" the URL is the service host plus
        // /searchJSON?name_startsWith=new+york&maxRows=25&continentCode=NA&countryBias=US&username=
        // followed by USERNAME.
        String endPoint = GEO_NAMES_SERVICE_URL + GEO_CITIES_NAME_STARTS_STRING + term
                + GEO_CITIES_SETTINGS + GEO_CITIES_USERNAME + USERNAME;
        super.beginRequest(endPoint, ServiceMethod.GET, null, null, null,
                ServiceResponseFormat.GSON, getCitiesTransform(), completion);
    }

    public void getZipCodesMatchingCoordinates(String lat, String lng, ServiceClientCompletion<ResponseResult> completion) {
        // When a postal code is cached for these coordinates, the answer comes at once: the
        // completion runs on the calling thread before this method returns, with status SUCCESS,
        // code 200 and only a zipCode parameter.
        String zipCode = CacheHelper.getLocation(lat, lng);
        if (zipCode != null) {
            ResponseResult returnResult = new ResponseResult();
            returnResult.parameters.put(ZIP_CODE, zipCode);
            completion.onCompletion(ServiceResultStatus.SUCCESS, 200, returnResult);
        } else {
            // lat and lng are placed in the query exactly as passed, for example
            // lat=40.7&lng=-74.0.
            String endPoint = GEO_NAMES_SERVICE_URL + GEO_ZIP_CODE_START + GEO_ZIP_CODE_LAT + lat + GEO_ZIP_CODE_LNG + lng + GEO_CITIES_USERNAME + USERNAME;
            super.beginRequest(endPoint, ServiceMethod.GET, null, null, null,
                    ServiceResponseFormat.GSON, getZipCodeTransform(), completion);
        }
    }

    //----------------------------------
    // helper methods
    //----------------------------------

    private ServiceResponseTransform<JsonElement, ResponseResult> getCitiesTransform() {
        return new ServiceResponseTransform<JsonElement, ResponseResult>() {
            @Override
            public ResponseResult transformResponseData(JsonElement data) throws ServiceResponseTransformException {
                // The status and any error fields come from the shared Syrira check; the city list
                // is attached only when that check reports success.
                ResponseResult result = SyriraClient.checkResultFromAuthService(data);
                // Null when data is not an object or lacks "geonames"; only an array is read as
                // cities.
                JsonElement parsedData = getDataFromJson(data, "geonames");
                if (result.success && parsedData != null && parsedData.isJsonArray()) {
                    List<City> returnCities = new ArrayList<>();
                    for (JsonElement jsonElement : parsedData.getAsJsonArray()) {
                        if (jsonElement.isJsonObject()) {
                            JsonObject jsonObj = jsonElement.getAsJsonObject();
                            String fcode = SyriraClient.getStringFromJson(jsonObj, FCODE);
                            // Keeps only entries whose fcode begins with PPL, such as PPL or PPLA;
                            // all other entries are skipped.
                            if (fcode != null && fcode.startsWith(PPL)) {
                                String name = SyriraClient.getStringFromJson(jsonObj, NAME);
                                String state = SyriraClient.getStringFromJson(jsonObj, STATE);
                                String stateName = SyriraClient.getStringFromJson(jsonObj, STATE_NAME);
                                String latitude = SyriraClient.getStringFromJson(jsonObj, LATITUDE);
                                String longitude = SyriraClient.getStringFromJson(jsonObj, LONGITUDE);
                                // Latitude and longitude arrive as JSON strings and are parsed to
                                // double here.
                                City returnCity = new City(name, state, stateName, Double.parseDouble(latitude), Double.parseDouble(longitude));
                                returnCities.add(returnCity);
                            }
                        }
                    }

                    // When no entry qualifies, result.parameters keeps whatever the status check
                    // set, so callers see no cities key.
                    if (!returnCities.isEmpty()) {
                        Map<String, Object> parameters = new HashMap<>(1);
                        parameters.put(CITIES, returnCities);
                        result.parameters = parameters;
                    }
                } else if (parsedData != null) {
                    // On failure, or when geonames is not an array, the value is read as a message
                    // string. A ClassCastException from that read is recorded with HockeyApp's
                    // ExceptionHandler, and the result is still returned.
                    try {
                        result.errorMessage = parsedData.getAsString();
                    } catch (ClassCastException castEx) {
                        ExceptionHandler.saveException(castEx, null);
                    }
                }
                return result;
            }
        };
    }

    private ServiceResponseTransform<JsonElement, ResponseResult> getZipCodeTransform() {
        return new ServiceResponseTransform<JsonElement, ResponseResult>() {
            @Override
            public ResponseResult transformResponseData(JsonElement data) throws ServiceResponseTransformException {
                ResponseResult result = SyriraClient.checkResultFromAuthService(data);
                // Without a "postalCodes" array the result is returned without a "zipCode".
                JsonElement parsedData = getDataFromJson(data, "postalCodes");
                if (parsedData == null || !parsedData.isJsonArray()) {
                    return result;
                }
                for (JsonElement jsonElement : parsedData.getAsJsonArray()) {
                    if (jsonElement.isJsonObject()) {
                        JsonObject jsonObj = jsonElement.getAsJsonObject();
                        String countryCode = SyriraClient.getStringFromJson(jsonObj, COUNTRY_CODE);
                        // Only entries with countryCode US count, and the loop stops at the first
                        // one, so later matches are ignored.
                        if ("US".equals(countryCode)) {
                            // just grab the first item
                            String returnString = SyriraClient.getStringFromJson(jsonObj, POSTAL_CODE);
                            Map<String, Object> parameters = new HashMap<>(1);
                            parameters.put(ZIP_CODE, returnString);
                            // Replaces the parameters map from the status check with one that
                            // holds just zipCode.
                            result.parameters = parameters;
                            String lat = SyriraClient.getStringFromJson(jsonObj, LATITUDE);
                            String lng = SyriraClient.getStringFromJson(jsonObj, LONGITUDE);
                            // The cache key is the lat and lng reported by this postal-code entry,
                            // not the coordinates that were queried.
                            CacheHelper.setLocation(lat, lng, returnString);
                            break;
                        }
                    }
                }

                return result;
            }
        };
    }

    //----------------------------------
    // helper methods
    //----------------------------------

    private static JsonElement getDataFromJson(JsonElement json, String key) {
        // Returns Java null for a null input, a non-object input or a missing key; an explicit
        // JSON null value comes back as Gson's JsonNull instead.
        JsonElement data = null;
        if (json != null) {
            if (json.isJsonObject()) {
                JsonObject jsonObject = json.getAsJsonObject();
                data = jsonObject.get(key);
            }
        }
        return data;
    }

    /**
     * Reports true only when the type field contains "success" and the geonames field equals
     * "success", both compared after lowercasing. Any other shape, including null or non-object
     * input, gives false.
     */
    private static boolean checkResultFromDataService(JsonElement json) {
        boolean success = false;
        if (json != null && json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            String type = SyriraClient.getStringFromJson(jsonObject, TYPE);
            if (type != null && !type.isEmpty()) {
                type = type.toLowerCase(Locale.US);
            }
            String resultString = SyriraClient.getStringFromJson(jsonObject, "geonames");
            if (resultString != null && !resultString.isEmpty()) {
                resultString = resultString.toLowerCase(Locale.US);
            }

            if ((type != null && type.contains("success")) && (resultString != null && resultString.equals("success"))) {
                success = true;
            }
        }
        return success;
    }
}
