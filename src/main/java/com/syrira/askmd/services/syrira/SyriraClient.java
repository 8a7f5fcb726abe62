/*
 * Sends the app's REST requests and turns the JSON answers into model objects for the screens.
 * Each public method builds a path with the account, secondary and document helpers (which
 * percent-encode ids), a query map and a Gson body. Open endpoints go straight to request; the
 * others go to authorizedRequest, which hands an AuthorizedRequest to the token provider so that
 * run adds the bearer header. Each answer passes through a ServiceResponseTransform, usually
 * DataTransform, whose Kind picks the parser that fills ResponseResult.parameters under fixed
 * keys. TokenCompletion stores new tokens in the provider before the caller hears of them, and
 * ChainCompletion forwards only failures for steps that start a follow-up request.
 */
package com.syrira.askmd.services.syrira;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.nascentdigital.communication.ServiceClient;
import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceMethod;
import com.nascentdigital.communication.ServiceResponseFormat;
import com.nascentdigital.communication.ServiceResponseTransform;
import com.nascentdigital.communication.ServiceResponseTransformException;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.AskMDApplication;
import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.models.AskMDConfiguration;
import com.syrira.askmd.models.BaseProfile;
import com.syrira.askmd.models.HealthTip;
import com.syrira.askmd.models.Hospital;
import com.syrira.askmd.models.InsuranceCarrier;
import com.syrira.askmd.models.InsurancePlan;
import com.syrira.askmd.models.InsurancePlanAndCarrier;
import com.syrira.askmd.models.InsuranceProfile;
import com.syrira.askmd.models.MedicalCondition;
import com.syrira.askmd.models.Medication;
import com.syrira.askmd.models.PhysicianFilter;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.ProfilePhysician;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.models.Specialty;
import com.syrira.askmd.models.SyriraToken;
import com.syrira.askmd.models.VitalStats;
import com.syrira.askmd.models.consultation.Asset;
import com.syrira.askmd.models.consultation.ConsultSummary;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.consultation.Coupler;
import com.syrira.askmd.models.consultation.OfficeLocation;
import com.syrira.askmd.models.consultation.Physician;
import com.syrira.askmd.models.questionnaire.Topic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.hockeyapp.android.ExceptionHandler;

/**
 * Client of the app's REST service (accounts, profiles, medical info, doctors, consultations and
 * their documents and assets, insurance, hospitals, physicians, health tips, configuration).
 * Answers are {"type":"success","response":...}; the token and profile requests answer with their
 * fields at the top level, and errors carry "error" and "error_description".
 */
public class SyriraClient
        extends ServiceClient {

    /**
     * Sizes of the image locations the service hands out.
     */
    public enum AssetSize {
        /**
         * Each constant maps to a key of an image's "locations" object through getAssetSizeString;
         * imageUrl uses that key to pick one location out of the answer.
         */
        Size60x60,
        Size120x120,
        Size240x240,
        Size290x290,
        Size298x248,
        Size300x300
    }

    /**
     * Milliseconds plus a numeric zone offset (Z, as in +0000). getDateFromJson uses it for any
     * value longer than ten characters, and the date of birth and dateAdded are written with it.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * Exactly ten characters long, which is why getDateFromJson can choose between the two
     * patterns by the length of the value alone.
     */
    private static final String DAY_FORMAT = "yyyy-MM-dd";

    /**
     * Guarded by the synchronized getSharedInstance. DataTransform and imageUrl reach the client
     * through this instance rather than through a passed reference, so their follow-up requests
     * and token provider calls use whatever provider was set on it.
     */
    private static SyriraClient mInstance = null;

    /**
     * When null, authorizedRequest runs each request itself, and TokenCompletion and the
     * ASKMD_PROFILE branch skip their provider calls.
     */
    private SyriraTokenProvider mTokenProvider;

    /**
     * Created lazily on first use, like the other service clients.
     */
    public static synchronized SyriraClient getSharedInstance() {
        // The method is synchronized, so threads that ask at the same time still get a single
        // instance.
        if (mInstance == null) {
            mInstance = new SyriraClient();
        }

        return mInstance;
    }

    /**
     * The host follows the current target, so a target picked at run time applies to the next
     * request.
     */
    private static String serviceUrl() {
        // Read on every call, not cached. The default branch covers every target other than
        // STAGING and QA.
        switch (AskMDApplication.target) {
            case STAGING:
                return "https://api.stage.syrira-host.example/syrira";
            case QA:
                return "https://api.qa.syrira-host.example/syrira";
            default:
                return "https://api.syrira-host.example/syrira";
        }
    }

    /**
     * Whether a URL goes to this service's own host over https: the only place that an ad's URL
     * may carry the user's token and document id to.
     */
    public static boolean isServiceUrl(final String url) {
        // Uri.parse accepts any text. A URL without a host gives a null host, and
        // equalsIgnoreCase(null) is false, so such a URL is rejected. An https URL on the staging
        // host is also rejected while the target is production, and plain http fails the scheme
        // test even on the right host. Host case does not matter.
        final Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && Uri.parse(serviceUrl()).getHost().equalsIgnoreCase(uri.getHost());
    }

    /**
     * Read by TokenCompletion and by DataTransform through the shared instance.
     */
    public SyriraTokenProvider getTokenProvider() {
        return mTokenProvider;
    }

    /**
     * The provider hands out the token for each authenticated request and receives the tokens
     * that log-in, sign-up and refresh return.
     */
    public void setTokenProvider(final SyriraTokenProvider tokenProvider) {
        // Takes effect for requests started afterwards; an AuthorizedRequest already handed to the
        // previous provider stays with that provider.
        mTokenProvider = tokenProvider;
    }


    // region accounts and tokens

    public void signUpWithEmail(final String email, final String password, final String firstName,
            final String lastName, final String postalCode,
            final ServiceClientCompletion<ResponseResult> completion) {
        // Sent without a token. The answer is read as a TOKEN, from its top-level fields, and
        // TokenCompletion gives the new token to the provider before the caller's completion runs.
        final JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        body.addProperty("firstName", firstName);
        body.addProperty("lastName", lastName);
        body.addProperty("postalCode", postalCode);
        // With a null token, request adds no Authorization header, so the account can be created
        // before anyone is logged in.
        request("/auth/register", ServiceMethod.POST, null, null, body,
                new DataTransform(Kind.TOKEN), new TokenCompletion(this, completion));
    }

    public void loginWithEmail(final String email, final String password,
            final ServiceClientCompletion<ResponseResult> completion) {
        final JsonObject body = new JsonObject();
        // A password grant: the e-mail address goes in as "username". The answer is handled
        // exactly as sign-up's is.
        body.addProperty("grant_type", "password");
        body.addProperty("username", email);
        body.addProperty("password", password);
        request("/auth/token", ServiceMethod.POST, null, null, body,
                new DataTransform(Kind.TOKEN), new TokenCompletion(this, completion));
    }

    public void refreshToken(final SyriraToken token,
            final ServiceClientCompletion<ResponseResult> completion) {
        final JsonObject body = new JsonObject();
        body.addProperty("grant_type", "refresh_token");
        // The token must not be null, since its refresh token is read here. The answer replaces
        // the provider's token through TokenCompletion, just as log-in does.
        body.addProperty("refresh_token", token.refreshToken);
        request("/auth/token", ServiceMethod.POST, null, null, body,
                new DataTransform(Kind.TOKEN), new TokenCompletion(this, completion));
    }

    public void forgotPasswordForEmail(final String email,
            final ServiceClientCompletion<ResponseResult> completion) {
        final JsonObject body = new JsonObject();
        body.addProperty("email", email);
        // Kind.NONE only checks the answer, so a successful result carries no parameters.
        request("/auth/password-reset", ServiceMethod.POST, null, null, body,
                new DataTransform(Kind.NONE), completion);
    }

    public void changePassword(final String accountId, final String oldPassword,
            final String newPassword, final ServiceClientCompletion<ResponseResult> completion) {
        final JsonObject body = new JsonObject();
        body.addProperty("oldPassword", oldPassword);
        body.addProperty("newPassword", newPassword);
        // Authorized PUT; as with every Kind.NONE call, success or the service's error message is
        // the whole result.
        authorizedRequest(account(accountId) + "/password", ServiceMethod.PUT, null, body,
                new DataTransform(Kind.NONE), completion);
    }

    // endregion


    // region profiles

    public void getProfileWithCompletion(final String accountId, final SyriraToken token,
            final ServiceClientCompletion completion) {
        // Unlike the other account calls, this one takes the token directly and bypasses the
        // provider, so it can run with a token that has not been stored yet. The profile fields
        // are read from the top level of the answer.
        request(account(accountId) + "/profile", ServiceMethod.GET, token, null, null,
                new DataTransform(Kind.PROFILE), completion);
    }

    /**
     * Sends the account fields of the profile; the answer is the stored profile.
     */
    public void updateProfileWithCompletion(final String accountId, final Profile profile,
            final ServiceClientCompletion<ResponseResult> completion) {
        // Starts from baseProfileJson (gender, date of birth, height and weight) and adds the
        // account fields, so one PUT carries both sets.
        final JsonObject body = baseProfileJson(profile);
        body.addProperty("firstName", profile.firstName);
        body.addProperty("lastName", profile.lastName);
        body.addProperty("email", profile.email);
        body.addProperty("postalCode", profile.postalCode);
        authorizedRequest(account(accountId) + "/profile", ServiceMethod.PUT, null, body,
                new ProfileUpdateTransform(this, accountId), completion);
    }

    /**
     * Parameters "url", "uri" and "avatar" (the downloaded Bitmap), all null without an image.
     */
    public void getUserWithCompletion(final String accountId,
            final ServiceClientCompletion<ResponseResult> completion) {
        // The DataTransform for USER downloads the avatar while it reads the answer, so the
        // completion runs only after that download has finished or failed.
        authorizedRequest(account(accountId) + "/user", ServiceMethod.GET, null, null,
                new DataTransform(Kind.USER), completion);
    }

    /**
     * SyriraClient$9 handles the answer and chains the profile fetch, so the completion hears
     * from this request only when it failed.
     */
    public void createAskMDProfileWithCompletion(final String accountId,
            final ServiceClientCompletion completion) {
        // The completion goes both into the transform, which carries it on to the chained request,
        // and into ChainCompletion, which passes on only failures. A successful answer to this
        // request therefore never reaches the caller from here.
        authorizedRequest(account(accountId) + "/askmd", ServiceMethod.POST, null, new JsonObject(),
                new SyriraClient$9(this, accountId, completion), new ChainCompletion(completion));
    }

    /**
     * Records the acceptance of the terms; with a completion, the profile is fetched next and
     * handed to it.
     */
    public void updateAskMDProfileWithCompletion(final String accountId,
            final ServiceClientCompletion completion) {
        // The only field sent is the acceptance of the terms, always true; a user cannot withdraw
        // acceptance through this call.
        final JsonObject body = new JsonObject();
        body.addProperty("hasAcceptedTermsAndConditions", true);
        // The transform keeps the account id and completion so that its ASKMD_PROFILE branch can
        // start the profile GET. With a null completion no fetch happens, and ChainCompletion,
        // given null too, forwards nothing.
        final DataTransform transform = new DataTransform(Kind.ASKMD_PROFILE);
        transform.accountId = accountId;
        transform.completion = completion;
        // On success the transform notifies the provider and fetches the profile, and the caller
        // hears from that GET. The result of this PUT goes to ChainCompletion and only reaches the
        // caller if it failed.
        authorizedRequest(account(accountId) + "/askmd", ServiceMethod.PUT, null, body,
                transform, new ChainCompletion(completion));
    }

    /**
     * Parameters "insurance", "physician", "vitalStatistics" (also as "vitalStats") and
     * "medications".
     */
    public void getMedicalInfoWithCompletion(final String accountId,
            final ServiceClientCompletion<ResponseResult> completion) {
        // The answer is read by the MEDICAL branch, which substitutes a placeholder VitalStats
        // when the account has no stored health check.
        authorizedRequest(account(accountId) + "/medical", ServiceMethod.GET, null, null,
                new DataTransform(Kind.MEDICAL), completion);
    }

    public void updateMedicalInfoWithCompletion(final String accountId, final Profile profile,
            final ServiceClientCompletion<ResponseResult> completion) {
        // Each part may come back as null: an untouched placeholder, a missing physician or
        // missing insurance. Gson's add stores null as JSON null, so the key is still sent with an
        // empty value.
        final JsonObject body = new JsonObject();
        body.add("vitalStatistics", vitalStatsJson(profile.vitalStats));
        body.add("physician", profilePhysicianJson(profile.physician));
        body.add("insurance", insuranceJson(profile.insuranceProfile));
        body.add("medications", medicationsJson(profile));
        // The answer is parsed the same way as the GET, so the caller gets the stored values back.
        authorizedRequest(account(accountId) + "/medical", ServiceMethod.PUT, null, body,
                new DataTransform(Kind.MEDICAL), completion);
    }

    /**
     * Parameter "medicalConditions": the conditions a health check can name.
     */
    public void getConditionsWithCompletion(final ServiceClientCompletion<ResponseResult> completion) {
        // Open endpoint: no token is needed, and the list is the same for every account.
        request("/conditions", ServiceMethod.GET, null, null, null,
                new DataTransform(Kind.CONDITIONS), completion);
    }

    public void getSecondaryProfilesWithCompletion(final String accountId,
            final ServiceClientCompletion<ResponseResult> completion) {
        authorizedRequest(account(accountId) + "/profiles", ServiceMethod.GET, null, null,
                new ProfileListTransform(this), completion);
    }

    /**
     * The answer lists the stored profile, with its identifier, under "profile".
     */
    public void addSecondaryProfileWithCompletion(final String accountId,
            final SecondaryProfile profile, final ServiceClientCompletion<ResponseResult> completion) {
        authorizedRequest(account(accountId) + "/profiles", ServiceMethod.POST, null,
                secondaryProfileJson(profile), new ProfileListTransform(this), completion);
    }

    public void updateSecondaryProfileWithCompletion(final String accountId,
            final SecondaryProfile profile, final ServiceClientCompletion<ResponseResult> completion) {
        // encode turns a null identifier into an empty segment, so the profile must already carry
        // the identifier it got when it was added.
        authorizedRequest(secondary(accountId, profile), ServiceMethod.PUT, null,
                secondaryProfileJson(profile), new ProfileListTransform(this), completion);
    }

    public void deleteSecondaryProfileWithCompletion(final String accountId,
            final SecondaryProfile profile, final ServiceClientCompletion<ResponseResult> completion) {
        // Kind.NONE: the result carries no parameters, only success or the service's error
        // message.
        authorizedRequest(secondary(accountId, profile), ServiceMethod.DELETE, null, null,
                new DataTransform(Kind.NONE), completion);
    }

    // endregion


    // region saved doctors

    /**
     * The saved doctors come back as an ArrayList of Physician under "physician", here and after
     * each change.
     */
    public void getSavedDoctorsWithCompletion(final String accountId,
            final ServiceClientCompletion<ResponseResult> completion) {
        // The PHYSICIANS branch turns the answer's array into the list; an answer that is not an
        // array gives an empty list.
        authorizedRequest(account(accountId) + "/doctors", ServiceMethod.GET, null, null,
                new DataTransform(Kind.PHYSICIANS), completion);
    }

    public void addDoctorWithCompletion(final String accountId, final Physician physician,
            final ServiceClientCompletion<ResponseResult> completion) {
        // The whole physician, office and plans included, is sent through physicianJson, and the
        // answer is the updated list.
        authorizedRequest(account(accountId) + "/doctors", ServiceMethod.POST, null,
                physicianJson(physician), new DataTransform(Kind.PHYSICIANS), completion);
    }

    public void deleteDoctorsWithCompletion(final String accountId, final List<Physician> physicians,
            final ServiceClientCompletion<ResponseResult> completion) {
        // The ids travel in the query, not in the body. Two doctors with ids A and B give ids=A,B,
        // and an empty list gives an empty ids value.
        authorizedRequest(account(accountId) + "/doctors", ServiceMethod.DELETE, ids(physicians),
                null, new DataTransform(Kind.PHYSICIANS), completion);
    }

    public void getSavedDoctorsForSecondaryProfileWithCompletion(final String accountId,
            final SecondaryProfile profile, final ServiceClientCompletion<ResponseResult> completion) {
        // The same three calls as for the account's own doctors, under the secondary profile's
        // path.
        authorizedRequest(secondary(accountId, profile) + "/doctors", ServiceMethod.GET, null, null,
                new DataTransform(Kind.PHYSICIANS), completion);
    }

    public void addDoctorForSecondaryProfileWithCompletion(final String accountId,
            final Physician physician, final SecondaryProfile profile,
            final ServiceClientCompletion<ResponseResult> completion) {
        authorizedRequest(secondary(accountId, profile) + "/doctors", ServiceMethod.POST, null,
                physicianJson(physician), new DataTransform(Kind.PHYSICIANS), completion);
    }

    public void deleteDoctorsForSecondaryProfileWithCompletion(final String accountId,
            final List<Physician> physicians, final SecondaryProfile profile,
            final ServiceClientCompletion<ResponseResult> completion) {
        authorizedRequest(secondary(accountId, profile) + "/doctors", ServiceMethod.DELETE,
                ids(physicians), null, new DataTransform(Kind.PHYSICIANS), completion);
    }

    // endregion


    // region consultations, documents and assets

    /**
     * Parameter "consults": a Consultation for each stored user document (the consultation's
     * summary), with its summary, topic and profile id.
     */
    public void getConsultsWithCompletion(final String accountId,
            final ServiceClientCompletion<ResponseResult> completion) {
        // Each element of the answer becomes a Consultation through consultation(), which also
        // rebuilds its Topic from the summary's topic fields.
        authorizedRequest(account(accountId) + "/consults", ServiceMethod.GET, null, null,
                new DataTransform(Kind.CONSULTS), completion);
    }

    /**
     * Stores a new document of the consultation; its id goes into the summary and "id".
     */
    public void addDocumentForConsult(final String accountId, final Consultation consultation,
            final ConsultSummary.ConsultSummaryDocumentType type,
            final ServiceClientCompletion<ResponseResult> completion)
            throws ConsultSummary.InvalidDocumentTypeException {
        // documentContent runs before anything is sent, so a type it does not keep, such as
        // FndList, throws here and no request goes out.
        final JsonObject body = new JsonObject();
        body.addProperty("type", type.name());
        body.add("content", documentContent(consultation, type));
        final DataTransform transform = new DataTransform(Kind.DOCUMENT_ID);
        // The transform keeps the consultation and type so that the DOCUMENT_ID branch can write
        // the new id into the matching summary field.
        transform.consultation = consultation;
        transform.documentType = type;
        authorizedRequest(account(accountId) + "/documents", ServiceMethod.POST, null, body,
                transform, completion);
    }

    public void editDocumentForConsult(final String accountId, final Consultation consultation,
            final ConsultSummary.ConsultSummaryDocumentType type,
            final ServiceClientCompletion<ResponseResult> completion)
            throws ConsultSummary.InvalidDocumentTypeException {
        final JsonObject body = new JsonObject();
        body.add("content", documentContent(consultation, type));
        // document() throws when the summary has no id for this type. A consultation whose Session
        // document was never added therefore cannot be edited and must be added first.
        authorizedRequest(document(accountId, consultation, type), ServiceMethod.PUT, null, body,
                new DataTransform(Kind.NONE), completion);
    }

    /**
     * Parameter "document": the stored content; session and PoptList documents also go into the
     * consultation.
     */
    public void getDocumentForConsult(final String accountId, final Consultation consultation,
            final ConsultSummary.ConsultSummaryDocumentType type,
            final ServiceClientCompletion<ResponseResult> completion)
            throws ConsultSummary.InvalidDocumentTypeException {
        // The consultation and type let the DOCUMENT branch store the content back into the
        // consultation as well as returning it.
        final DataTransform transform = new DataTransform(Kind.DOCUMENT);
        transform.consultation = consultation;
        transform.documentType = type;
        authorizedRequest(document(accountId, consultation, type), ServiceMethod.GET, null, null,
                transform, completion);
    }

    /**
     * Deletes the consultation's user document with the documents and assets it names.
     */
    public void deleteConsult(final String accountId, final Consultation consultation,
            final ServiceClientCompletion<ResponseResult> completion) {
        // Addressed by the summary's userDocID; a null id encodes as an empty segment.
        authorizedRequest(account(accountId) + "/consults/" + encode(consultation.consultSummary.userDocID),
                ServiceMethod.DELETE, null, null, new DataTransform(Kind.NONE), completion);
    }

    public void shareConsultation(final String accountId, final String documentId,
            final String targetId, final String targetType,
            final ServiceClientCompletion<ResponseResult> completion) {
        // The target id and type are sent as they are; nothing here checks them.
        final JsonObject body = new JsonObject();
        body.addProperty("targetId", targetId);
        body.addProperty("targetType", targetType);
        authorizedRequest(account(accountId) + "/documents/" + encode(documentId) + "/share",
                ServiceMethod.POST, null, body, new DataTransform(Kind.NONE), completion);
    }

    public void emailConsultation(final String accountId, final String documentId,
            final String name, final String email, final boolean isProvider,
            final ServiceClientCompletion<ResponseResult> completion) {
        // isProvider goes into the body as a JSON boolean, not as a string.
        final JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("email", email);
        body.addProperty("isProvider", isProvider);
        authorizedRequest(account(accountId) + "/documents/" + encode(documentId) + "/email",
                ServiceMethod.POST, null, body, new DataTransform(Kind.NONE), completion);
    }

    /**
     * Uploads the image as JPEG; parameters "uri" and "thumbnailURL".
     */
    public void addImageAsset(final Bitmap image,
            final ServiceClientCompletion<ResponseResult> completion) {
        // JPEG at quality 90. The whole image is held in memory, first as compressed bytes and
        // then as Base64 text.
        final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final JsonObject body = new JsonObject();
        body.addProperty("contentType", "image/jpeg");
        // NO_WRAP keeps the Base64 text on one line, with no line breaks, inside the JSON string.
        body.addProperty("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        // The path is not under an account; the asset is tied to a consultation afterwards through
        // addConsultAssetWithUri.
        authorizedRequest("/assets/images", ServiceMethod.POST, null, body,
                new DataTransform(Kind.IMAGE_ASSET), completion);
    }

    /**
     * Parameters "assetUri" and "thumbnailUri".
     */
    public void addVideoAssetWithBrightCoveId(final String brightcoveId,
            final ServiceClientCompletion<ResponseResult> completion) {
        final JsonObject body = new JsonObject();
        body.addProperty("brightcoveId", brightcoveId);
        // Only the id is sent; the answer gives the stored asset's uri and thumbnail, read by the
        // VIDEO_ASSET branch.
        authorizedRequest("/assets/videos", ServiceMethod.POST, null, body,
                new DataTransform(Kind.VIDEO_ASSET), completion);
    }

    public void addConsultAssetWithUri(final String accountId, final String uri,
            final Asset.AssetType type, final String consultId,
            final ServiceClientCompletion<ResponseResult> completion) {
        final JsonObject body = new JsonObject();
        body.addProperty("uri", uri);
        // Any type other than Video is sent as "image".
        body.addProperty("type", type == Asset.AssetType.Video ? "video" : "image");
        authorizedRequest(account(accountId) + "/documents/" + encode(consultId) + "/assets",
                ServiceMethod.POST, null, body, new DataTransform(Kind.NONE), completion);
    }

    /**
     * Parameter "ASSETS": an ArrayList of Asset.
     */
    public void getConsultAssets(final String accountId, final String consultId,
            final ServiceClientCompletion<ResponseResult> completion) {
        // The ASSETS branch decides image or video by each element's "type" and fills the
        // thumbnail from the 298x248 location.
        authorizedRequest(account(accountId) + "/documents/" + encode(consultId) + "/assets",
                ServiceMethod.GET, null, null, new DataTransform(Kind.ASSETS), completion);
    }

    public void deleteConsultAssetWithConsultID(final String accountId, final String consultId,
            final String assetId, final ServiceClientCompletion<ResponseResult> completion) {
        // Both ids are percent-encoded separately, so a slash inside an id stays inside its own
        // segment.
        authorizedRequest(account(accountId) + "/documents/" + encode(consultId) + "/assets/" + encode(assetId),
                ServiceMethod.DELETE, null, null, new DataTransform(Kind.NONE), completion);
    }

    // endregion


    // region searches

    /**
     * Parameter "insurance": an ArrayList of InsuranceCarrier.
     */
    public void getInsuranceCarriersWithCompletion(final ServiceClientCompletion<ResponseResult> completion) {
        // Open endpoint; each carrier is read from its "id" and "name".
        request("/insurance/carriers", ServiceMethod.GET, null, null, null,
                new DataTransform(Kind.CARRIERS), completion);
    }

    /**
     * Parameter "insurance": an ArrayList of InsurancePlan.
     */
    public void getInsurancePlansByCarrierID(final String carrierId,
            final ServiceClientCompletion<ResponseResult> completion) {
        // The plans of a single carrier, read the same way as carriers and returned under the same
        // "insurance" key.
        request("/insurance/carriers/" + encode(carrierId) + "/plans", ServiceMethod.GET, null, null,
                null, new DataTransform(Kind.PLANS), completion);
    }

    /**
     * Parameter "hospital": the nearest Hospital.
     */
    public void getHospitalWithLongitudeAndLatitude(final double longitude, final double latitude,
            final ServiceClientCompletion<ResponseResult> completion) {
        // The coordinates go in as query parameters through location(); the HOSPITAL branch reads
        // a single object, not a list.
        request("/hospitals", ServiceMethod.GET, null, location(longitude, latitude), null,
                new DataTransform(Kind.HOSPITAL), completion);
    }

    /**
     * Physicians near the filter's city, by its name, specialties and plan; parameter "physician".
     */
    public void getPhysiciansWithFilter(final PhysicianFilter filter, final String topicId,
            final ServiceClientCompletion<ResponseResult> completion) {
        // Both branches give a new mutable HashMap, which matters because the lines below and
        // findPhysicians add to it. Without a city, no coordinates are sent.
        final Map<String, String> parameters = filter.getCity() == null ? new HashMap<String, String>()
                : location(filter.getCity().getLongitude(), filter.getCity().getLatitude());
        if (filter.getPhysicianName() != null) {
            parameters.put("query", filter.getPhysicianName());
        }
        if (filter.getInsurancePlanAndCarrier() != null) {
            // The plan is sent by id only, not by carrier.
            parameters.put("planId", filter.getInsurancePlanAndCarrier().getPlanId());
        }
        // No sponsor is sent here; specialties are joined by findPhysicians.
        findPhysicians(parameters, topicId, null, filter.getSpecialties(), completion);
    }

    public void getPhysiciansWithLatitudeAndLongitudeAndQuery(final double longitude,
            final double latitude, final String query,
            final ServiceClientCompletion<ResponseResult> completion) {
        final Map<String, String> parameters = location(longitude, latitude);
        // query is put even when null; HashMap accepts a null value.
        parameters.put("query", query);
        findPhysicians(parameters, null, null, null, completion);
    }

    public void getPhysiciansWithLongitudeLatitudeTopicIDSponsorsAndSpecialties(final double longitude,
            final double latitude, final String topicId, final String sponsor,
            final List<Specialty> specialties, final ServiceClientCompletion<ResponseResult> completion) {
        // All four filters go through findPhysicians, which leaves out any that are null.
        findPhysicians(location(longitude, latitude), topicId, sponsor, specialties, completion);
    }

    /**
     * Parameter "specialties": an ArrayList of Specialty.
     */
    public void getSpecialtiesByTopicID(final String topicId,
            final ServiceClientCompletion<ResponseResult> completion) {
        // Each specialty is built unselected and with no further data, from its "id" and "name"
        // only.
        request("/topics/" + encode(topicId) + "/specialties", ServiceMethod.GET, null, null, null,
                new DataTransform(Kind.SPECIALTIES), completion);
    }

    /**
     * Parameter "HealthTips": an ArrayList of HealthTip.
     */
    public void getHealthTips(final String accountId,
            final ServiceClientCompletion<ResponseResult> completion) {
        // An answer that is not an array gives an empty list.
        authorizedRequest(account(accountId) + "/healthtips", ServiceMethod.GET, null, null,
                new DataTransform(Kind.HEALTH_TIPS), completion);
    }

    /**
     * Parameter "HealthTip".
     */
    public void getHealthTipById(final String accountId, final String healthTipId,
            final ServiceClientCompletion<ResponseResult> completion) {
        // A response that is not an object puts null under "HealthTip".
        authorizedRequest(account(accountId) + "/healthtips/" + encode(healthTipId), ServiceMethod.GET,
                null, null, new DataTransform(Kind.HEALTH_TIP), completion);
    }

    /**
     * Parameter "config": the AskMDConfiguration.
     */
    public void getAskMDConfiguration(final ServiceClientCompletion<ResponseResult> completion) {
        // Open endpoint: the configuration carries four tokens, read by name in the CONFIG branch.
        request("/config", ServiceMethod.GET, null, null, null, new DataTransform(Kind.CONFIG),
                completion);
    }

    // endregion


    // region JSON helpers

    public String getAssetSizeString(final AssetSize size) {
        // The default branch covers Size300x300 and any constant added later.
        switch (size) {
            case Size60x60:
                return "60x60";
            case Size120x120:
                return "120x120";
            case Size240x240:
                return "240x240";
            case Size290x290:
                return "290x290";
            case Size298x248:
                return "298x248";
            default:
                return "300x300";
        }
    }

    /**
     * A value that is absent, JSON null or not a plain value gives null.
     */
    public static String getStringFromJson(final JsonObject json, final String key) {
        // Numbers and booleans come back as their text, so 72 gives "72" and true gives "true".
        // Objects and arrays give null, as does a null json.
        final JsonElement element = json == null ? null : json.get(key);
        return element == null || !element.isJsonPrimitive() ? null : element.getAsString();
    }

    public static int getIntFromJson(final JsonObject json, final String key, final int defaultValue) {
        try {
            final String value = getStringFromJson(json, key);
            // Parsing as a double first lets "72.9" give 72, since the cast truncates. Text that
            // is not a number gives the default. A value beyond the int range saturates, so "1e10"
            // gives 2147483647.
            return value == null ? defaultValue : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double getDoubleFromJson(final JsonObject json, final String key, final double defaultValue) {
        try {
            final String value = getStringFromJson(json, key);
            // Absent, non-numeric and object values all give the default, so the caller cannot
            // tell them apart.
            return value == null ? defaultValue : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getBooleanFromJson(final JsonObject json, final String key, final boolean defaultValue) {
        final String value = getStringFromJson(json, key);
        // Boolean.parseBoolean gives true only for "true" in any letter case. "yes" or "1" give
        // false, not the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /**
     * Reads the service's time stamps and plain days ("yyyy-MM-dd"); anything else gives null.
     */
    public static Date getDateFromJson(final JsonObject json, final String key) {
        final String value = getStringFromJson(json, key);
        if (value != null) {
            try {
                // A new SimpleDateFormat on each call, so no formatter is shared between threads.
                // A ten-character value such as yyyy-MM-dd is read as a plain day, and anything
                // longer as a full time stamp.
                return new SimpleDateFormat(value.length() > 10 ? DATE_FORMAT : DAY_FORMAT, Locale.US).parse(value);
            } catch (ParseException e) {
                // A parse failure is recorded through ExceptionHandler and the method falls
                // through to null, so a bad date never fails the whole answer.
                ExceptionHandler.saveException(e, null);
            }
        }
        return null;
    }

    public static JsonObject getJsonObjectFromJson(final JsonObject json, final String key) {
        final JsonElement element = json == null ? null : json.get(key);
        // An array or a plain value under the key also gives null.
        return element == null || !element.isJsonObject() ? null : element.getAsJsonObject();
    }

    /**
     * The "response" member of an answer, or null.
     */
    public static JsonElement getResponseFromJson(final JsonElement json) {
        // Also null when the answer is an object without "response", since JsonObject.get returns
        // null for an absent key.
        return json != null && json.isJsonObject() ? json.getAsJsonObject().get("response") : null;
    }

    /**
     * Success unless the answer is missing or carries an "error"; then errorMessage is its
     * description and responseCode -1.
     */
    public static ResponseResult checkResultFromAuthService(final JsonElement json) {
        // Runs on every answer that DataTransform reads, before the data-service check. The 200
        // set on success is fixed here and does not come from the HTTP status.
        final ResponseResult result = new ResponseResult();
        if (json == null || !json.isJsonObject()) {
            result.success = false;
            result.responseCode = -1;
            result.errorMessage = "The service did not answer.";
        } else if (json.getAsJsonObject().has("error")) {
            final JsonObject error = json.getAsJsonObject();
            final String description = getStringFromJson(error, "error_description");
            result.success = false;
            result.responseCode = -1;
            // Falls back to the bare "error" value: an answer carrying only error=invalid_grant
            // gives "invalid_grant" as the message.
            result.errorMessage = description != null ? description : getStringFromJson(error, "error");
        } else {
            result.success = true;
            result.responseCode = 200;
        }
        return result;
    }

    /**
     * True when the answer's "type" says success.
     */
    public static boolean checkResultFromDataService(final JsonElement json) {
        final String type = json != null && json.isJsonObject()
                ? getStringFromJson(json.getAsJsonObject(), "type") : null;
        // A case-insensitive substring test: "Success" and "SUCCESS" pass, and so does any type
        // that contains the word, while a missing type fails.
        return type != null && type.toLowerCase(Locale.US).contains("success");
    }

    // endregion


    // region private methods

    private static String account(final String accountId) {
        // Every per-account path starts here, with the id percent-encoded.
        return "/accounts/" + encode(accountId);
    }

    private static String secondary(final String accountId, final SecondaryProfile profile) {
        // The profile's identifier must be set; a null one encodes as an empty segment.
        return account(accountId) + "/profiles/" + encode(profile.identifier);
    }

    private static String document(final String accountId, final Consultation consultation,
            final ConsultSummary.ConsultSummaryDocumentType type)
            throws ConsultSummary.InvalidDocumentTypeException {
        final ConsultSummary summary = consultation.consultSummary;
        final String id;
        // Each document type reads its own id field from the summary. The default branch gives
        // null, which leads to the throw below.
        switch (type) {
            case Session:
                id = summary.sessionDocID;
                break;
            case PoptList:
                id = summary.poptListDocID;
                break;
            case FndList:
                id = summary.fndListDocID;
                break;
            case UserDoc:
                id = summary.userDocID;
                break;
            case UserDocPrivate:
                id = summary.userDocPrivateID;
                break;
            default:
                id = null;
                break;
        }
        // An empty id is treated like a missing one, so no request is ever sent to the bare
        // documents path.
        if (id == null || id.isEmpty()) {
            throw new ConsultSummary.InvalidDocumentTypeException("The consultation has no " + type + " document.");
        }
        return account(accountId) + "/documents/" + encode(id);
    }

    private static String encode(final String value) {
        try {
            // Form encoding: "a b/c" becomes "a+b%2Fc". Null becomes an empty string instead of
            // failing.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            // UTF-8 is always supported, so this is reached only if the encoding name cannot be
            // found.
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> location(final double longitude, final double latitude) {
        // A new mutable map on each call, so callers can add their own parameters to it. The
        // coordinates become text: -122.4 gives "-122.4".
        final Map<String, String> parameters = new HashMap<>(4);
        parameters.put("latitude", String.valueOf(latitude));
        parameters.put("longitude", String.valueOf(longitude));
        return parameters;
    }

    private static Map<String, String> ids(final List<Physician> physicians) {
        final StringBuilder ids = new StringBuilder();
        for (Physician physician : physicians) {
            // The separator is added only once the builder holds text, so [A, B] gives "A,B" with
            // no leading comma.
            ids.append(ids.length() == 0 ? "" : ",").append(physician.physicianID);
        }
        final Map<String, String> parameters = new HashMap<>(1);
        parameters.put("ids", ids.toString());
        return parameters;
    }

    private void findPhysicians(final Map<String, String> parameters, final String topicId,
            final String sponsor, final List<Specialty> specialties,
            final ServiceClientCompletion<ResponseResult> completion) {
        // Writes into the caller's map, so the map passed in gains these keys as well.
        if (topicId != null) {
            parameters.put("topicId", topicId);
        }
        if (sponsor != null) {
            parameters.put("sponsor", sponsor);
        }
        if (specialties != null && !specialties.isEmpty()) {
            final StringBuilder names = new StringBuilder();
            for (Specialty specialty : specialties) {
                // Names, not ids, joined by "|": [Cardiology, Neurology] gives
                // "Cardiology|Neurology". A null or empty list sends no specialties key.
                names.append(names.length() == 0 ? "" : "|").append(specialty.getName());
            }
            parameters.put("specialties", names.toString());
        }
        // Physician search needs no token and shares the PHYSICIANS reader with the saved-doctor
        // calls.
        request("/physicians", ServiceMethod.GET, null, parameters, null,
                new DataTransform(Kind.PHYSICIANS), completion);
    }

    private void request(final String path, final ServiceMethod method, final SyriraToken token,
            final Map<String, String> parameters, final JsonElement body,
            final ServiceResponseTransform<JsonElement, ResponseResult> transform,
            final ServiceClientCompletion completion) {
        final Map<String, String> headers = new HashMap<>(2);
        // The JSON content type is set on every request, GET and DELETE included.
        headers.put("Content-Type", "application/json");
        if (token != null) {
            headers.put("Authorization", "Bearer " + token.accessToken);
        }
        // The body goes out as compact JSON text. GSON format hands each transform a JsonElement,
        // and the raw completion is cast to the typed one this method expects.
        beginRequest(serviceUrl() + path, method, headers, parameters,
                body == null ? null : body.toString(), ServiceResponseFormat.GSON, transform,
                (ServiceClientCompletion<ResponseResult>) completion);
    }

    /**
     * Asks the token provider for the current token, then sends the request with it.
     */
    private void authorizedRequest(final String path, final ServiceMethod method,
            final Map<String, String> parameters, final JsonElement body,
            final ServiceResponseTransform<JsonElement, ResponseResult> transform,
            final ServiceClientCompletion completion) {
        // The request is captured whole so that the provider can send it later, once it has a
        // token.
        final AuthorizedRequest request = new AuthorizedRequest(this, path, method, parameters, body,
                transform, completion);
        if (mTokenProvider != null) {
            // The provider decides when run is called and which token getToken returns.
            mTokenProvider.syriraToken(request);
        } else {
            // Without a provider the request is sent at once, through the same run path.
            request.run();
        }
    }

    private static JsonObject baseProfileJson(final BaseProfile profile) {
        final JsonObject json = new JsonObject();
        // Gson's addProperty writes a null value as JSON null, so unset fields are still sent,
        // empty.
        json.addProperty("gender", profile.gender);
        // Formatted in the device's default time zone with the full DATE_FORMAT, not as a plain
        // day.
        json.addProperty("dateOfBirth", profile.dateOfBirth == null ? null
                : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(profile.dateOfBirth));
        json.addProperty("height", profile.heightInMeters);
        json.addProperty("weight", profile.weightInKg);
        return json;
    }

    private static JsonObject secondaryProfileJson(final SecondaryProfile profile) {
        // Unlike updateMedicalInfoWithCompletion, no vital statistics are sent for a secondary
        // profile.
        final JsonObject json = baseProfileJson(profile);
        json.addProperty("name", profile.getName());
        json.add("physician", profilePhysicianJson(profile.physician));
        json.add("insurance", insuranceJson(profile.insuranceProfile));
        json.add("medications", medicationsJson(profile));
        return json;
    }

    private static JsonArray medicationsJson(final BaseProfile profile) {
        // An empty array when the profile has no medications, so the key is always sent.
        final JsonArray medications = new JsonArray();
        if (profile.medications != null) {
            for (Medication medication : profile.medications) {
                final JsonObject object = new JsonObject();
                object.addProperty("name", medication.name);
                // Read through getEntNo, whereas the name is read directly from the field.
                object.addProperty("entNo", medication.getEntNo());
                medications.add(object);
            }
        }
        return medications;
    }

    /**
     * The "medications" of a medical info or a secondary profile; empty when there are none.
     */
    static ArrayList<Medication> medications(final JsonObject json) {
        final ArrayList<Medication> medications = new ArrayList<>();
        // Shared by the MEDICAL answer and, being package-visible, usable for secondary profiles
        // too. A missing or non-array value gives an empty list.
        final JsonElement medicationArray = json == null ? null : json.get("medications");
        if (medicationArray != null && medicationArray.isJsonArray()) {
            for (JsonElement medication : medicationArray.getAsJsonArray()) {
                // Each element must be an object; getAsJsonObject throws for anything else.
                medications.add(new Medication(getStringFromJson(medication.getAsJsonObject(), "name"),
                        getStringFromJson(medication.getAsJsonObject(), "entNo")));
            }
        }
        return medications;
    }

    private static JsonElement profilePhysicianJson(final ProfilePhysician physician) {
        // Returning null makes the caller's add store JSON null for the key.
        if (physician == null) {
            return null;
        }
        final JsonObject json = new JsonObject();
        json.addProperty("name", physician.name);
        json.addProperty("specialty", physician.specialty);
        json.addProperty("address", physician.address);
        json.addProperty("city", physician.city);
        json.addProperty("state", physician.state);
        json.addProperty("zip", physician.zip);
        json.addProperty("phone", physician.phone);
        json.addProperty("email", physician.email);
        return json;
    }

    private static ProfilePhysician profilePhysician(final JsonObject json) {
        // A missing physician object gives null, not an empty ProfilePhysician.
        return json == null ? null : new ProfilePhysician(getStringFromJson(json, "name"),
                getStringFromJson(json, "specialty"), getStringFromJson(json, "address"),
                getStringFromJson(json, "city"), getStringFromJson(json, "state"),
                getStringFromJson(json, "zip"), getStringFromJson(json, "phone"),
                getStringFromJson(json, "email"));
    }

    private static JsonElement insuranceJson(final InsuranceProfile insurance) {
        if (insurance == null) {
            return null;
        }
        final JsonObject json = new JsonObject();
        // The identification is sent as "memberId" and the group as "groupId"; insurance() reads
        // the same keys back.
        json.addProperty("memberId", insurance.getIdentification());
        json.addProperty("groupId", insurance.getGroup());
        // A missing plan is sent as JSON null inside the insurance object.
        json.add("plan", planJson(insurance.getInsurancePlanAndCarrier()));
        return json;
    }

    private static JsonElement planJson(final InsurancePlanAndCarrier plan) {
        if (plan == null) {
            return null;
        }
        final JsonObject json = new JsonObject();
        json.addProperty("planId", plan.getPlanId());
        json.addProperty("planName", plan.getPlanName());
        json.addProperty("carrierId", plan.getCarrierId());
        json.addProperty("carrierName", plan.getCarrierName());
        return json;
    }

    private static InsurancePlanAndCarrier plan(final JsonObject json) {
        // Reads back the four keys that planJson writes, in the same order.
        return json == null ? null : new InsurancePlanAndCarrier(getStringFromJson(json, "planId"),
                getStringFromJson(json, "planName"), getStringFromJson(json, "carrierId"),
                getStringFromJson(json, "carrierName"));
    }

    private static InsuranceProfile insurance(final JsonObject json) {
        // A missing "plan" object gives an InsuranceProfile with a null plan.
        return json == null ? null : new InsuranceProfile(plan(getJsonObjectFromJson(json, "plan")),
                getStringFromJson(json, "memberId"), getStringFromJson(json, "groupId"));
    }

    /**
     * A placeholder (no health check stored yet) that nobody filled in is not sent.
     */
    private static JsonElement vitalStatsJson(final VitalStats vitalStats) {
        // Zero counts as unset, so a placeholder holding only zeros and no visit time or
        // conditions is still left out. A profile that is not a placeholder is always sent; the
        // checks after isPlaceHolder do not run for it.
        if (vitalStats == null || (vitalStats.isPlaceHolder && unset(vitalStats.bloodPressure.systolic)
                && unset(vitalStats.bloodPressure.diastolic) && unset(vitalStats.cholesterol.total)
                && unset(vitalStats.cholesterol.hdl) && unset(vitalStats.cholesterol.ldl)
                && unset(vitalStats.triglycerides) && vitalStats.timeSinceLastVisit == null
                && vitalStats.medicalConditions.isEmpty())) {
            return null;
        }
        final JsonObject json = new JsonObject();
        // Null Integer values are written as JSON null.
        if (vitalStats.bloodPressure != null) {
            json.addProperty("systolic", vitalStats.bloodPressure.systolic);
            json.addProperty("diastolic", vitalStats.bloodPressure.diastolic);
        }
        if (vitalStats.cholesterol != null) {
            json.addProperty("totalCholesterol", vitalStats.cholesterol.total);
            json.addProperty("hdl", vitalStats.cholesterol.hdl);
            json.addProperty("ldl", vitalStats.cholesterol.ldl);
        }
        json.addProperty("triglycerides", vitalStats.triglycerides);
        if (vitalStats.timeSinceLastVisit != null) {
            // Written as text through timeSinceLastVisitString; vitalStats() maps the text back to
            // the type.
            json.addProperty("timeSinceLastVisit", timeSinceLastVisitString(vitalStats.timeSinceLastVisit));
        }
        // "conditions" is always sent, empty when there are none.
        final JsonArray conditions = new JsonArray();
        if (vitalStats.medicalConditions != null) {
            for (MedicalCondition condition : vitalStats.medicalConditions) {
                conditions.add(conditionJson(condition));
            }
        }
        json.add("conditions", conditions);
        return json;
    }

    /**
     * Without a stored health check the profile gets a placeholder, as a new profile has.
     */
    private static VitalStats vitalStats(final JsonObject json) {
        // Any absent value stays null through integer(), so a partly filled health check
        // round-trips without zeros appearing.
        final VitalStats vitalStats = new VitalStats();
        if (json == null) {
            vitalStats.isPlaceHolder = true;
            return vitalStats;
        }
        vitalStats.bloodPressure.systolic = integer(json, "systolic");
        vitalStats.bloodPressure.diastolic = integer(json, "diastolic");
        vitalStats.cholesterol.total = integer(json, "totalCholesterol");
        vitalStats.cholesterol.hdl = integer(json, "hdl");
        vitalStats.cholesterol.ldl = integer(json, "ldl");
        vitalStats.triglycerides = integer(json, "triglycerides");
        final String lastVisit = getStringFromJson(json, "timeSinceLastVisit");
        // Compares each type's text with the answer. An absent or unknown value matches nothing
        // and leaves the field as the constructor set it.
        for (VitalStats.TimeSinceLastVisitType type : VitalStats.TimeSinceLastVisitType.values()) {
            if (timeSinceLastVisitString(type).equals(lastVisit)) {
                vitalStats.timeSinceLastVisit = type;
            }
        }
        final JsonElement conditions = json.get("conditions");
        if (conditions != null && conditions.isJsonArray()) {
            for (JsonElement condition : conditions.getAsJsonArray()) {
                // Every element must be an object for getAsJsonObject.
                vitalStats.addCondition(condition(condition.getAsJsonObject()));
            }
        }
        return vitalStats;
    }

    private static boolean unset(final Integer value) {
        // Zero is treated like null, so a value of 0 never keeps a placeholder from being dropped.
        return value == null || value == 0;
    }

    /**
     * Values the health check leaves unset stay null.
     */
    private static Integer integer(final JsonObject json, final String key) {
        // An absent key stays null; text that is not a number gives 0 through the default, and
        // "120.5" gives 120.
        return getStringFromJson(json, key) == null ? null : getIntFromJson(json, key, 0);
    }

    private static String timeSinceLastVisitString(final VitalStats.TimeSinceLastVisitType type) {
        // The default branch gives "dont-go" for every type not listed, so vitalStats() maps that
        // text to such a type.
        switch (type) {
            case ThisMonth:
                return "this-month";
            case WithinOneYear:
                return "within-one-year";
            case OneTwoYears:
                return "one-two-years";
            case ThreeFiveYears:
                return "three-five-years";
            case FivePlusYears:
                return "five-plus-years";
            default:
                return "dont-go";
        }
    }

    private static JsonObject conditionJson(final MedicalCondition condition) {
        final JsonObject json = new JsonObject();
        // Written with the same three keys that condition() reads back.
        json.addProperty("title", condition.title);
        json.addProperty("subtitle", condition.subtitle);
        json.addProperty("fulltitle", condition.fulltitle);
        return json;
    }

    private static MedicalCondition condition(final JsonObject json) {
        // The json must not be null, as the conditions readers pass it through getAsJsonObject.
        return new MedicalCondition(getStringFromJson(json, "title"),
                getStringFromJson(json, "subtitle"), getStringFromJson(json, "fulltitle"));
    }

    private static JsonObject physicianJson(final Physician physician) {
        final JsonObject json = new JsonObject();
        json.addProperty("physicianID", physician.physicianID);
        json.addProperty("indexID", physician.indexID);
        json.addProperty("firstName", physician.firstName);
        json.addProperty("middleInitial", physician.middleInitial);
        json.addProperty("lastName", physician.lastName);
        json.addProperty("suffix", physician.suffix);
        json.addProperty("specialty", physician.specialty);
        json.addProperty("clinic", physician.clinic);
        json.addProperty("phoneNumber", physician.phoneNumber);
        // The office is written only when present; otherwise there is no "office" key at all.
        final OfficeLocation office = physician.officeLocation;
        if (office != null) {
            final JsonObject officeJson = new JsonObject();
            officeJson.addProperty("address1", office.getAddress1());
            officeJson.addProperty("address2", office.getAddress2());
            officeJson.addProperty("city", office.getCity());
            officeJson.addProperty("state", office.getState());
            officeJson.addProperty("zip", office.getZipCode());
            officeJson.addProperty("latitude", office.latitude);
            officeJson.addProperty("longitude", office.longitude);
            json.add("office", officeJson);
        }
        final JsonArray plans = new JsonArray();
        // The plan list must not be null. Each plan is written through planJson, so a null entry
        // becomes JSON null.
        for (InsurancePlanAndCarrier plan : physician.insurancePlans) {
            plans.add(planJson(plan));
        }
        json.add("insurancePlans", plans);
        return json;
    }

    private static Physician physician(final JsonObject json) {
        final Physician physician = new Physician();
        // The json must not be null. The keys match physicianJson, so a physician read here can be
        // sent back unchanged.
        physician.physicianID = getStringFromJson(json, "physicianID");
        physician.indexID = getStringFromJson(json, "indexID");
        physician.firstName = getStringFromJson(json, "firstName");
        physician.middleInitial = getStringFromJson(json, "middleInitial");
        physician.lastName = getStringFromJson(json, "lastName");
        physician.suffix = getStringFromJson(json, "suffix");
        physician.specialty = getStringFromJson(json, "specialty");
        physician.clinic = getStringFromJson(json, "clinic");
        physician.phoneNumber = getStringFromJson(json, "phoneNumber");
        final JsonObject office = getJsonObjectFromJson(json, "office");
        if (office != null) {
            // Coordinates that are missing or not numbers become 0.
            physician.officeLocation = new OfficeLocation(getStringFromJson(office, "address1"),
                    getStringFromJson(office, "address2"), getStringFromJson(office, "city"),
                    getStringFromJson(office, "state"), getStringFromJson(office, "zip"),
                    getDoubleFromJson(office, "latitude", 0), getDoubleFromJson(office, "longitude", 0));
        }
        final JsonElement plans = json.get("insurancePlans");
        if (plans != null && plans.isJsonArray()) {
            for (JsonElement plan : plans.getAsJsonArray()) {
                // Each entry must be an object; plan() cannot receive null here.
                physician.insurancePlans.add(plan(plan.getAsJsonObject()));
            }
        }
        return physician;
    }

    /**
     * The user document is the consultation's summary; session and PoptList documents are the
     * questionnaire engine's XML, and the private user document holds the note.
     */
    private static JsonElement documentContent(final Consultation consultation,
            final ConsultSummary.ConsultSummaryDocumentType type)
            throws ConsultSummary.InvalidDocumentTypeException {
        switch (type) {
            case UserDoc:
                // Every id and topic field of the summary goes into the user document, so reading
                // it back through consultation() restores the whole summary and the topic.
                final ConsultSummary summary = consultation.consultSummary;
                final JsonObject json = new JsonObject();
                json.addProperty("sessionDocID", summary.sessionDocID);
                json.addProperty("poptListDocID", summary.poptListDocID);
                json.addProperty("fndListDocID", summary.fndListDocID);
                json.addProperty("userDocPrivateID", summary.userDocPrivateID);
                json.addProperty("dateAdded", summary.getDateAdded() == null ? null
                        : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(summary.getDateAdded()));
                json.addProperty("topicCategory", summary.topicCategory);
                json.addProperty("topicID", summary.topicID);
                json.addProperty("infocardID", summary.infocardID);
                json.addProperty("topicRev", summary.topicRev);
                json.addProperty("topicName", summary.getTopicName());
                json.addProperty("profileName", summary.profileName);
                json.addProperty("numCauses", summary.numCauses);
                json.addProperty("numCausesFlagged", summary.numCausesFlagged);
                final JsonArray flaggedCauses = new JsonArray();
                // The flagged causes are written as a JSON array of strings; the summary's list
                // must not be null.
                for (String entNo : summary.flaggedCauses) {
                    flaggedCauses.add(entNo);
                }
                json.add("flaggedCauses", flaggedCauses);
                json.addProperty("hasNote", summary.hasNote);
                json.addProperty("location", summary.location);
                json.addProperty("profileID", summary.getProfileID());
                json.addProperty("title", consultation.title);
                return json;
            case UserDocPrivate:
                final JsonObject note = new JsonObject();
                // Only the note goes into the private document.
                note.addProperty("note", consultation.note);
                return note;
            case Session:
                // Sent as one JSON string; a null document becomes an empty string.
                return new JsonPrimitive(consultation.sessionDocString == null ? "" : consultation.sessionDocString);
            case PoptList:
                return new JsonPrimitive(consultation.poptListDocString == null ? "" : consultation.poptListDocString);
            default:
                // FndList and any other type not handled above throw before a request is built.
                throw new ConsultSummary.InvalidDocumentTypeException("The app keeps no " + type + " document.");
        }
    }

    private static Consultation consultation(final JsonObject json) {
        // Read once and used both for the summary and for the Consultation.
        final Date dateAdded = getDateFromJson(json, "dateAdded");
        final String category = getStringFromJson(json, "topicCategory");
        final ConsultSummary summary = new ConsultSummary(getStringFromJson(json, "sessionDocID"),
                getStringFromJson(json, "poptListDocID"), getStringFromJson(json, "fndListDocID"),
                getStringFromJson(json, "id"), getStringFromJson(json, "userDocPrivateID"), dateAdded,
                category, getStringFromJson(json, "topicID"), getStringFromJson(json, "infocardID"),
                getStringFromJson(json, "topicRev"), getStringFromJson(json, "topicName"),
                getStringFromJson(json, "profileName"), getIntFromJson(json, "numCauses", 0),
                getIntFromJson(json, "numCausesFlagged", 0), getBooleanFromJson(json, "hasNote", false),
                getStringFromJson(json, "profileID"));
        summary.location = getStringFromJson(json, "location");
        final JsonElement flaggedCauses = json.get("flaggedCauses");
        if (flaggedCauses != null && flaggedCauses.isJsonArray()) {
            for (JsonElement entNo : flaggedCauses.getAsJsonArray()) {
                // Each entry is read as text with getAsString.
                summary.flaggedCauses.add(entNo.getAsString());
            }
        }
        final Consultation consultation = new Consultation(summary, dateAdded);
        // Copied from the summary so that the consultation and its summary name the same profile.
        consultation.profileID = summary.getProfileID();
        consultation.title = getStringFromJson(json, "title");
        final Topic topic = new Topic();
        topic.topicId = summary.topicID;
        topic.topicName = summary.getTopicName();
        topic.topicRev = summary.topicRev;
        topic.topicCategory = category;
        topic.infocardID = summary.infocardID;
        // "Dx" gives DIAGNOSTIC, "Mgt" MANAGEMENT and "InfoCard" INFO_CARD; anything else,
        // including a missing category, gives NO_GUIDANCE.
        topic.type = "Dx".equals(category) ? TopicType.DIAGNOSTIC : "Mgt".equals(category)
                ? TopicType.MANAGEMENT : "InfoCard".equals(category) ? TopicType.INFO_CARD : TopicType.NO_GUIDANCE;
        // The topic id is parsed as a number: "123" gives 123, while a non-numeric id gives 0.
        topic.coupleInfo = new Coupler(getIntFromJson(json, "topicID", 0), topic.topicName, topic.topicName,
                topic.topicRev, 0);
        consultation.topic = topic;
        return consultation;
    }

    /**
     * Image locations come without a scheme; the URL the app gets points at the service's host.
     */
    private static String imageUrl(final JsonObject json, final AssetSize size) {
        // A null json, or one without a "locations" object, gives null, and so does an absent
        // size.
        final String location = getStringFromJson(getJsonObjectFromJson(json, "locations"),
                getSharedInstance().getAssetSizeString(size));
        return location == null ? null : resolveUrl("https:" + location);
    }

    // endregion


    // region private classes

    private enum Kind {
        /**
         * Each kind selects one branch of DataTransform.read. NONE matches no branch and reads
         * nothing, while TOKEN and PROFILE are read from the top level of the answer.
         */
        NONE, TOKEN, PROFILE, USER, ASKMD_PROFILE, MEDICAL, CONDITIONS, PHYSICIANS, CONSULTS,
        DOCUMENT_ID, DOCUMENT, IMAGE_ASSET, VIDEO_ASSET, ASSETS, CARRIERS, PLANS, HOSPITAL,
        SPECIALTIES, HEALTH_TIPS, HEALTH_TIP, CONFIG
    }

    /**
     * Checks an answer and puts what it carries into the result's parameters, by kind.
     */
    private static final class DataTransform
            implements ServiceResponseTransform<JsonElement, ResponseResult> {

        /**
         * Fixed at construction; the fields after it are set by the caller after construction, and
         * only some kinds use them.
         */
        final Kind kind;
        /**
         * Used only by ASKMD_PROFILE, together with completion, to start the profile fetch.
         */
        String accountId;
        ServiceClientCompletion completion;
        /**
         * Used only by DOCUMENT_ID and DOCUMENT, together with documentType, to write into the
         * consultation.
         */
        Consultation consultation;
        ConsultSummary.ConsultSummaryDocumentType documentType;

        DataTransform(final Kind kind) {
            this.kind = kind;
        }

        @Override
        public ResponseResult transformResponseData(final JsonElement json)
                throws ServiceResponseTransformException {
            final ResponseResult result = checkResultFromAuthService(json);
            // The token and profile answers carry their fields at the top level, without a type.
            final boolean topLevel = kind == Kind.TOKEN || kind == Kind.PROFILE;
            // Data-service errors come back with a type other than success. For example, type
            // error, response "Not found" and errorCode 404 give failure with code 404 and message
            // "Not found".
            if (result.success && !topLevel && !checkResultFromDataService(json)) {
                final JsonElement message = getResponseFromJson(json);
                result.success = false;
                result.responseCode = getIntFromJson(json.getAsJsonObject(), "errorCode", -1);
                // A response that is not a plain value gives an empty message, not null.
                result.errorMessage = message != null && message.isJsonPrimitive() ? message.getAsString() : "";
            }
            if (result.success) {
                // Parameters are filled only on success, so a failed result carries none.
                read(topLevel ? json : getResponseFromJson(json), result.parameters);
            }
            return result;
        }

        private void read(final JsonElement response, final Map<String, Object> parameters) {
            // The object is null when the response is not an object. The array is empty when it is
            // not an array, so list kinds give an empty list instead of failing.
            final JsonObject object = response != null && response.isJsonObject() ? response.getAsJsonObject() : null;
            final JsonArray array = response != null && response.isJsonArray() ? response.getAsJsonArray() : new JsonArray();
            switch (kind) {
                case TOKEN:
                    final SyriraToken token = new SyriraToken();
                    token.accessToken = getStringFromJson(object, "access_token");
                    token.refreshToken = getStringFromJson(object, "refresh_token");
                    token.accountID = getStringFromJson(object, "account_id");
                    // expires_in is in seconds, so 3600 gives now plus 3,600,000 ms. A missing
                    // value gives an expiry of now.
                    token.expirationDate = new Date(System.currentTimeMillis()
                            + 1000L * getIntFromJson(object, "expires_in", 0));
                    parameters.put("token", token);
                    break;
                case PROFILE:
                    final Profile profile = new Profile();
                    profile.firstName = getStringFromJson(object, "firstName");
                    profile.lastName = getStringFromJson(object, "lastName");
                    profile.email = getStringFromJson(object, "email");
                    profile.postalCode = getStringFromJson(object, "postalCode");
                    profile.gender = getStringFromJson(object, "gender");
                    profile.dateOfBirth = getDateFromJson(object, "dateOfBirth");
                    // a height or weight not entered stays null
                    profile.heightInMeters = getStringFromJson(object, "height") == null ? null : getDoubleFromJson(object, "height", 0);
                    profile.weightInKg = getStringFromJson(object, "weight") == null ? null : getDoubleFromJson(object, "weight", 0);
                    parameters.put("profile", profile);
                    break;
                case USER:
                    final JsonObject image = getJsonObjectFromJson(object, "image");
                    // The 60x60 location is downloaded here, blocking until the stream is read.
                    final String url = imageUrl(image, AssetSize.Size60x60);
                    parameters.put("url", url);
                    parameters.put("uri", getStringFromJson(image, "uri"));
                    Bitmap avatar = null;
                    if (url != null) {
                        InputStream stream = null;
                        try {
                            stream = new URL(url).openConnection().getInputStream();
                            avatar = BitmapFactory.decodeStream(stream);
                        } catch (IOException e) {
                            // A failed download is recorded and leaves the avatar null, while the
                            // result stays successful.
                            ExceptionHandler.saveException(e, null);
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    }
                    parameters.put("avatar", avatar);
                    break;
                case ASKMD_PROFILE:
                    // The terms are accepted now; with a completion the profile is fetched next.
                    if (getSharedInstance().getTokenProvider() != null) {
                        // Called before the follow-up fetch, so the provider already knows about
                        // the profile when the caller hears.
                        getSharedInstance().getTokenProvider().setAskMDProfileCreated();
                    }
                    if (completion != null) {
                        // The caller's completion goes to the profile GET, which is an authorized
                        // request sent with the current token.
                        getSharedInstance().authorizedRequest(account(accountId) + "/profile",
                                ServiceMethod.GET, null, null, new DataTransform(Kind.PROFILE), completion);
                    }
                    break;
                case MEDICAL:
                    final VitalStats vitalStats = vitalStats(getJsonObjectFromJson(object, "vitalStatistics"));
                    parameters.put("vitalStatistics", vitalStats);
                    // The same object is stored under both keys, so a change through one is seen
                    // through the other.
                    parameters.put("vitalStats", vitalStats);
                    parameters.put("physician", profilePhysician(getJsonObjectFromJson(object, "physician")));
                    parameters.put("insurance", insurance(getJsonObjectFromJson(object, "insurance")));
                    parameters.put("medications", medications(object));
                    break;
                case CONDITIONS:
                    final ArrayList<MedicalCondition> conditions = new ArrayList<>();
                    for (JsonElement condition : array) {
                        conditions.add(condition(condition.getAsJsonObject()));
                    }
                    parameters.put("medicalConditions", conditions);
                    break;
                case PHYSICIANS:
                    final ArrayList<Physician> physicians = new ArrayList<>();
                    for (JsonElement physician : array) {
                        physicians.add(physician(physician.getAsJsonObject()));
                    }
                    // Stored under "physician" even though the value is a list.
                    parameters.put("physician", physicians);
                    break;
                case CONSULTS:
                    final ArrayList<Consultation> consults = new ArrayList<>();
                    for (JsonElement consult : array) {
                        consults.add(consultation(consult.getAsJsonObject()));
                    }
                    parameters.put("consults", consults);
                    break;
                case DOCUMENT_ID:
                    final String id = getStringFromJson(object, "id");
                    final ConsultSummary summary = consultation.consultSummary;
                    // The new id goes to the field that document() later reads for this type.
                    // FndList cannot arrive here, because documentContent throws before the
                    // request is made.
                    switch (documentType) {
                        case Session:
                            summary.sessionDocID = id;
                            break;
                        case PoptList:
                            summary.poptListDocID = id;
                            break;
                        case UserDoc:
                            summary.userDocID = id;
                            break;
                        case UserDocPrivate:
                            summary.userDocPrivateID = id;
                            break;
                        default:
                            break;
                    }
                    parameters.put("id", id);
                    break;
                case DOCUMENT:
                    final JsonElement content = object == null ? null : object.get("content");
                    // A plain value gives its text, while an object or array gives its compact
                    // JSON text, so a user document comes back as JSON text.
                    final String document = content == null || content.isJsonNull() ? null
                            : content.isJsonPrimitive() ? content.getAsString() : content.toString();
                    // Only Session and PoptList content is stored in the consultation; other types
                    // are only returned.
                    if (documentType == ConsultSummary.ConsultSummaryDocumentType.Session) {
                        consultation.sessionDocString = document;
                    } else if (documentType == ConsultSummary.ConsultSummaryDocumentType.PoptList) {
                        consultation.poptListDocString = document;
                    }
                    parameters.put("document", document);
                    break;
                case IMAGE_ASSET:
                    parameters.put("uri", getStringFromJson(object, "uri"));
                    parameters.put("thumbnailURL", imageUrl(object, AssetSize.Size298x248));
                    break;
                case VIDEO_ASSET:
                    parameters.put("assetUri", getStringFromJson(object, "uri"));
                    parameters.put("thumbnailUri", imageUrl(object, AssetSize.Size298x248));
                    break;
                case ASSETS:
                    final ArrayList<Asset> assets = new ArrayList<>();
                    for (JsonElement element : array) {
                        final JsonObject asset = element.getAsJsonObject();
                        final String brightcoveId = getStringFromJson(asset, "brightcoveId");
                        // Only the type "video" makes a video asset. Any other value, or none,
                        // gives an image asset with an empty second argument.
                        assets.add("video".equals(getStringFromJson(asset, "type"))
                                ? Asset.videoAsset(getStringFromJson(asset, "uri"), brightcoveId, imageUrl(asset, AssetSize.Size298x248))
                                : Asset.imageAsset(getStringFromJson(asset, "uri"), "", imageUrl(asset, AssetSize.Size298x248)));
                    }
                    parameters.put("ASSETS", assets);
                    break;
                case CARRIERS:
                    final ArrayList<InsuranceCarrier> carriers = new ArrayList<>();
                    for (JsonElement carrier : array) {
                        carriers.add(new InsuranceCarrier(getStringFromJson(carrier.getAsJsonObject(), "id"),
                                getStringFromJson(carrier.getAsJsonObject(), "name")));
                    }
                    parameters.put("insurance", carriers);
                    break;
                case PLANS:
                    final ArrayList<InsurancePlan> plans = new ArrayList<>();
                    for (JsonElement plan : array) {
                        plans.add(new InsurancePlan(getStringFromJson(plan.getAsJsonObject(), "id"),
                                getStringFromJson(plan.getAsJsonObject(), "name")));
                    }
                    parameters.put("insurance", plans);
                    break;
                case HOSPITAL:
                    final Hospital hospital = new Hospital();
                    hospital.name = getStringFromJson(object, "name");
                    hospital.street = getStringFromJson(object, "street");
                    hospital.city = getStringFromJson(object, "city");
                    hospital.state = getStringFromJson(object, "state");
                    hospital.zip = getStringFromJson(object, "zip");
                    hospital.phone = getStringFromJson(object, "phone");
                    // Missing coordinates become 0 instead of leaving the hospital without a
                    // position.
                    hospital.lat = getDoubleFromJson(object, "lat", 0);
                    hospital.lng = getDoubleFromJson(object, "lng", 0);
                    parameters.put("hospital", hospital);
                    break;
                case SPECIALTIES:
                    final ArrayList<Specialty> specialties = new ArrayList<>();
                    for (JsonElement specialty : array) {
                        specialties.add(new Specialty(getStringFromJson(specialty.getAsJsonObject(), "id"),
                                getStringFromJson(specialty.getAsJsonObject(), "name"), false, null));
                    }
                    parameters.put("specialties", specialties);
                    break;
                case HEALTH_TIPS:
                    final ArrayList<HealthTip> tips = new ArrayList<>();
                    for (JsonElement tip : array) {
                        tips.add(healthTip(tip.getAsJsonObject()));
                    }
                    parameters.put("HealthTips", tips);
                    break;
                case HEALTH_TIP:
                    // Null when the response is not an object, where HEALTH_TIPS would give an
                    // empty list instead.
                    parameters.put("HealthTip", object == null ? null : healthTip(object));
                    break;
                case CONFIG:
                    // The four tokens are read by name; a missing one is passed as null.
                    parameters.put("config", new AskMDConfiguration(
                            getStringFromJson(object, "brightcovePublishedReadToken"),
                            getStringFromJson(object, "brightcovePublishedWriteToken"),
                            getStringFromJson(object, "brightcoveUserReadToken"),
                            getStringFromJson(object, "brightcoveUserWriteToken")));
                    break;
                default:
                    break;
            }
        }

        private static HealthTip healthTip(final JsonObject json) {
            // Shared by HEALTH_TIPS and HEALTH_TIP, so both read the same nine keys.
            return new HealthTip(getStringFromJson(json, "type"), getStringFromJson(json, "id"),
                    getStringFromJson(json, "uri"), getStringFromJson(json, "title"),
                    getStringFromJson(json, "description"), getStringFromJson(json, "sourceType"),
                    getStringFromJson(json, "sourceId"), getStringFromJson(json, "sourceTitle"),
                    getStringFromJson(json, "brightcoveId"));
        }
    }

    /**
     * Sends a request with the token the provider hands out.
     */
    private static final class AuthorizedRequest extends SyriraTokenProvider.AuthenticatedRunnable {

        /**
         * Everything request needs is captured, since the send happens only when the provider
         * calls run.
         */
        private final SyriraClient client;
        private final String path;
        private final ServiceMethod method;
        private final Map<String, String> parameters;
        private final JsonElement body;
        private final ServiceResponseTransform<JsonElement, ResponseResult> transform;
        private final ServiceClientCompletion completion;

        AuthorizedRequest(final SyriraClient client, final String path, final ServiceMethod method,
                final Map<String, String> parameters, final JsonElement body,
                final ServiceResponseTransform<JsonElement, ResponseResult> transform,
                final ServiceClientCompletion completion) {
            this.client = client;
            this.path = path;
            this.method = method;
            this.parameters = parameters;
            this.body = body;
            this.transform = transform;
            this.completion = completion;
        }

        @Override
        public void run() {
            // getToken supplies the token; request adds the bearer header only when it is not
            // null.
            client.request(path, method, getToken(), parameters, body, transform, completion);
        }
    }

    /**
     * Hands a new token to the token provider (on the main thread) before the caller hears of it.
     */
    private static final class TokenCompletion implements ServiceClientCompletion<ResponseResult> {

        private final SyriraClient client;
        private final ServiceClientCompletion<ResponseResult> completion;

        TokenCompletion(final SyriraClient client, final ServiceClientCompletion<ResponseResult> completion) {
            this.client = client;
            this.completion = completion;
        }

        @Override
        public void onCompletion(final ServiceResultStatus status, final int responseCode,
                final ResponseResult result) {
            // The token is stored only when both the transport status and the answer report
            // success; the token comes from the "token" parameter that the TOKEN branch filled.
            if (status == ServiceResultStatus.SUCCESS && result != null && result.success
                    && client.getTokenProvider() != null) {
                client.getTokenProvider().setSyriraToken((SyriraToken) result.parameters.get("token"));
            }
            // Runs after the store, so the caller already sees the new token in the provider.
            if (completion != null) {
                completion.onCompletion(status, responseCode, result);
            }
        }
    }

    /**
     * For a step whose transform hands a successful answer on to the next request (which then
     * calls the caller's completion): only a failure reaches the caller from here. Code -200 marks
     * a failure the transform handled by chaining as well.
     */
    private static final class ChainCompletion implements ServiceClientCompletion<ResponseResult> {

        private final ServiceClientCompletion completion;

        ChainCompletion(final ServiceClientCompletion completion) {
            this.completion = completion;
        }

        @Override
        public void onCompletion(final ServiceResultStatus status, final int responseCode,
                final ResponseResult result) {
            // Passes on a null result, or a failure with any code other than -200. A success is
            // dropped, because the chained request reports to the caller.
            if (completion != null && (result == null || (!result.success && result.responseCode != -200))) {
                // A transport success with a failed answer is reported as FAILED: status SUCCESS,
                // success false and code 404 reach the caller as FAILED with 404.
                completion.onCompletion(status == ServiceResultStatus.SUCCESS ? ServiceResultStatus.FAILED : status,
                        responseCode, result);
            }
        }
    }

    // endregion

}
