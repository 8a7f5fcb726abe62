package com.syrira.askmd.managers;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.Observable;
import com.nascentdigital.util.observing.ObservableArrayList;
import com.nascentdigital.util.observing.ObservableField;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.AskMDApplication;
import com.syrira.askmd.activities.onboarding.WelcomeActivity;
import com.syrira.askmd.entities.AppStatus;
import com.syrira.askmd.models.BaseProfile;
import com.syrira.askmd.models.Medication;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.models.SyriraToken;
import com.syrira.askmd.models.consultation.ConsultSummary;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.consultation.Physician;
import com.syrira.askmd.models.consultation.Result;
import com.syrira.askmd.models.consultation.ResultCategory;
import com.syrira.askmd.services.pkc.PKCServiceClient;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.services.syrira.SyriraTokenProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * The signed-in account: its profile, secondary profiles, consultations and saved doctors with
 * their fetch states, and its security PIN. Screens listen to the fields by id (1 state, 2
 * profile, 4 consultations state, 5 secondary profiles state). Its writes to observed fields, here
 * and in its completions, call the observable properties aspect with a closure that makes the raw
 * write in a *_aroundBody* method. It is the token provider of the Syrira client and hands the
 * work to it.
 */
public class ProfileManager extends Observable implements SyriraTokenProvider {

    public enum ProfileState {
        FETCHED,
        FAILED,
        PRE_CREATION
    }

    public enum ConsultationsState {
        FETCHED,
        FAILED,
        NONE,
        FETCHING,
        DELETING
    }

    public enum DoctorsState {
        FETCHED,
        FAILED
    }

    public enum SecondaryProfilesState {
        FETCHED,
        FAILED,
        NONE,
        FETCHING
    }

    /**
     * How long fetched related data (secondary profiles, consultations, doctors) is reused.
     */
    private static final long RELATED_FETCH_INTERVAL_MS = 5 * 60 * 1000;

    // Id 7 is left out: WhoQuestion registers a listener for its own field 7 on this manager.
    @ObservableField(1)
    public ProfileState state;

    @ObservableField(2)
    public Profile profile;

    @ObservableField(3)
    public ObservableArrayList<Consultation> consultations;

    @ObservableField(4)
    public ConsultationsState consultationsState;

    @ObservableField(5)
    public SecondaryProfilesState secondaryProfilesState;

    @ObservableField(6)
    public ObservableArrayList<Physician> doctors;

    @ObservableField(8)
    public DoctorsState doctorsState;

    final SyriraClient _client;

    long _lastRelatedFetchTime;

    private static ProfileManager _instance;

    private static JoinPoint.StaticPart stateJoinPoint;
    private static JoinPoint.StaticPart profileJoinPoint;
    private static JoinPoint.StaticPart consultationsJoinPoint;
    private static JoinPoint.StaticPart consultationsStateJoinPoint;
    private static JoinPoint.StaticPart secondaryProfilesStateJoinPoint;
    private static JoinPoint.StaticPart doctorsJoinPoint;
    private static JoinPoint.StaticPart doctorsStateJoinPoint;
    private static JoinPoint.StaticPart syriraTokenJoinPoint;
    private static JoinPoint.StaticPart applicationStateJoinPoint;
    private static JoinPoint.StaticPart emailJoinPoint;
    private static JoinPoint.StaticPart postalCodeJoinPoint;

    private static void initJoinPoints() {
        Factory factory = new Factory("ProfileManager.java", ProfileManager.class);
        String manager = "com.syrira.askmd.managers.ProfileManager";
        stateJoinPoint = factory.makeSJP("field-set", factory.makeFieldSig("1", "state", manager, manager + "$ProfileState"), 83);
        profileJoinPoint = factory.makeSJP("field-set", factory.makeFieldSig("1", "profile", manager, "com.syrira.askmd.models.Profile"), 86);
        consultationsJoinPoint = factory.makeSJP("field-set", factory.makeFieldSig("1", "consultations", manager, "com.nascentdigital.util.observing.ObservableArrayList"), 89);
        consultationsStateJoinPoint = factory.makeSJP("field-set", factory.makeFieldSig("1", "consultationsState", manager, manager + "$ConsultationsState"), 92);
        secondaryProfilesStateJoinPoint = factory.makeSJP("field-set", factory.makeFieldSig("1", "secondaryProfilesState", manager, manager + "$SecondaryProfilesState"), 95);
        doctorsJoinPoint = factory.makeSJP("field-set", factory.makeFieldSig("1", "doctors", manager, "com.nascentdigital.util.observing.ObservableArrayList"), 98);
        doctorsStateJoinPoint = factory.makeSJP("field-set", factory.makeFieldSig("1", "doctorsState", manager, manager + "$DoctorsState"), 101);
        syriraTokenJoinPoint = factory.makeSJP("field-set", factory.makeFieldSig("1", "syriraToken", "com.syrira.askmd.managers.SettingsManager", "com.syrira.askmd.models.SyriraToken"), 160);
        applicationStateJoinPoint = factory.makeSJP("field-set", factory.makeFieldSig("1", "applicationState", "com.syrira.askmd.managers.ApplicationManager", "com.syrira.askmd.entities.AppStatus"), 160);
        emailJoinPoint = factory.makeSJP("field-set", factory.makeFieldSig("1", "email", "com.syrira.askmd.models.BaseProfile", "java.lang.String"), 160);
        postalCodeJoinPoint = factory.makeSJP("field-set", factory.makeFieldSig("1", "postalCode", "com.syrira.askmd.models.Profile", "java.lang.String"), 160);
    }

    static {
        initJoinPoints();
    }

    public static synchronized ProfileManager getInstance() {
        if (_instance == null)
            _instance = new ProfileManager();
        return _instance;
    }

    private ProfileManager() {
        write(this, new ObservableArrayList<Consultation>(), ProfileManager$AjcClosure17::new, consultationsJoinPoint);
        write(this, new ObservableArrayList<Physician>(), ProfileManager$AjcClosure21::new, doctorsJoinPoint);
        write(this, ConsultationsState.NONE, ProfileManager$AjcClosure7::new, consultationsStateJoinPoint);
        write(this, SecondaryProfilesState.NONE, ProfileManager$AjcClosure15::new, secondaryProfilesStateJoinPoint);
        _client = SyriraClient.getSharedInstance();
        _client.setTokenProvider(this);
    }

    /**
     * The aspect's advice, as the woven code calls it: the closure (given this, the target and the
     * value) makes the write, then the target's observers hear of it.
     */
    private void write(Object target, Object value, Function<Object[], AroundClosure> closure, JoinPoint.StaticPart joinPoint) {
        ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(
                target, value, closure.apply(new Object[]{this, target, value}), joinPoint);
    }


    //region Token

    public SyriraToken getToken() {
        return SettingsManager.instance.syriraToken;
    }

    public String getAccountId() {
        final SyriraToken token = getToken();
        return token == null ? null : token.accountID;
    }

    /**
     * Runs the request with the current token, refreshing an expired one first. A refresh that
     * fails leaves the runnable a null token.
     */
    @Override
    public void syriraToken(final AuthenticatedRunnable runnableWithToken) {
        final SyriraToken token = getToken();
        if (token != null && token.expirationDate != null && token.expirationDate.before(new Date())) {
            // The client hands the new token to setSyriraToken before this completion runs.
            _client.refreshToken(token, (status, responseCode, result) -> {
                runnableWithToken.setToken(status == ServiceResultStatus.SUCCESS ? getToken() : null);
                runnableWithToken.run();
            });
        } else {
            runnableWithToken.setToken(token);
            runnableWithToken.run();
        }
    }

    /**
     * Stores the token that log-in, sign-up or refresh returned; ApplicationManager listens to it.
     */
    @Override
    public void setSyriraToken(SyriraToken token) {
        write(SettingsManager.instance, token, ProfileManager$AjcClosure1::new, syriraTokenJoinPoint);
    }

    /**
     * Nothing waits for it here: the profile fetch that follows the creation sets the state.
     */
    @Override
    public void setAskMDProfileCreated() {
    }

    //endregion


    //region Account

    /**
     * Logs in, then fetches the profile; the completion hears of the log-in's failure or of the
     * fetch.
     */
    public void loginWithEmail(final String email, final String password, final ServiceClientCompletion<ResponseResult> completion, final Activity activity) {
        _client.loginWithEmail(email, password, (status, responseCode, result) -> {
            if (status == ServiceResultStatus.SUCCESS) {
                AnalyticsManager.trackEvent(AnalyticsManager.LOGIN, activity);
                getProfileWithCompletion(completion);
            } else if (completion != null) {
                completion.onCompletion(status, responseCode, result);
            }
        });
    }

    /**
     * Creates the account; the sign-up screen then calls createLocalProfile and
     * createProfileWithCompletion. The service takes only the account fields, so the optional
     * details (which the screen leaves null) are not sent.
     */
    public void signUpWithEmail(final String email, final String postalCode, final String firstName, final String lastName,
            final String password, final String gender, final Date dateOfBirth, final Double heightInMeters,
            final Double weightInKg, final ServiceClientCompletion<ResponseResult> completion) {
        _client.signUpWithEmail(email, password, firstName, lastName, postalCode, new ProfileManager$4(this, completion));
    }

    /**
     * The profile the account was signed up with, until the service's own is fetched.
     */
    public void createLocalProfile(final String firstName, final String lastName, final String email, final String postalCode) {
        // Nothing listens to the new profile yet.
        final Profile local = new Profile();
        local.firstName = firstName;
        local.lastName = lastName;
        local.email = email;
        local.postalCode = postalCode;
        write(this, local, ProfileManager$AjcClosure41::new, profileJoinPoint);
    }

    /**
     * Creates the AskMD profile (SyriraClient$9 accepts the terms where needed), then fetches the
     * profile as getProfileWithCompletion does.
     */
    public void createProfileWithCompletion(final ServiceClientCompletion<ResponseResult> completion) {
        _lastRelatedFetchTime = 0;
        final String accountId = getAccountId();
        _client.createAskMDProfileWithCompletion(accountId, new ProfileManager$8(this, accountId, completion));
    }

    /**
     * Signs out and opens the welcome screen in a new task.
     */
    public void logout() {
        // ApplicationManager answers the null token by forgetting the settings and the profile.
        write(SettingsManager.instance, null, ProfileManager$AjcClosure1::new, syriraTokenJoinPoint);
        write(ApplicationManager.instance, AppStatus.UNAUTHENTICATED, ProfileManager$AjcClosure33::new, applicationStateJoinPoint);
        write(this, null, ProfileManager$AjcClosure11::new, profileJoinPoint);
        write(this, null, ProfileManager$AjcClosure13::new, stateJoinPoint);
        write(this, SecondaryProfilesState.NONE, ProfileManager$AjcClosure27::new, secondaryProfilesStateJoinPoint);
        consultations.clear();
        write(this, ConsultationsState.NONE, ProfileManager$AjcClosure19::new, consultationsStateJoinPoint);
        doctors.clear();
        write(this, null, ProfileManager$AjcClosure23::new, doctorsStateJoinPoint);
        _lastRelatedFetchTime = 0;

        final Intent intent = new Intent(AskMDApplication.instance, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        AskMDApplication.instance.startActivity(intent);
    }

    public void forgotPasswordForEmail(final String email, final ServiceClientCompletion<ResponseResult> completion) {
        _client.forgotPasswordForEmail(email, completion);
    }

    public void changePassword(final String oldPassword, final String newPassword, final ServiceClientCompletion<ResponseResult> completion) {
        _client.changePassword(getAccountId(), oldPassword, newPassword, completion);
    }

    /**
     * The profile shows the new address at once; ProfileManager$5 puts the old one back if the
     * service refuses it.
     */
    public void changeEmail(final String email, final ServiceClientCompletion<ResponseResult> completion) {
        final String oldEmail = profile.email;
        write(profile, email, ProfileManager$AjcClosure35::new, emailJoinPoint);
        _client.updateProfileWithCompletion(getAccountId(), profile, new ProfileManager$5(this, oldEmail, completion));
    }

    public void changePostalCode(final String postalCode, final ServiceClientCompletion<ResponseResult> completion) {
        final String oldPostalCode = profile.postalCode;
        write(profile, postalCode, ProfileManager$AjcClosure37::new, postalCodeJoinPoint);
        _client.updateProfileWithCompletion(getAccountId(), profile, new ProfileManager$6(this, oldPostalCode, completion));
    }

    //endregion


    //region Security PIN (kept with the settings, which signing out resets)

    public boolean hasSecurityPin() {
        return getSecurityPinCode() != null;
    }

    public String getSecurityPinCode() {
        return SettingsManager.instance.securityPinCode;
    }

    public void setSecurityPinCode(final String pinCode) {
        SettingsManager.instance.securityPinCode = pinCode;
        saveState();
    }

    public int getSecurityPinAttempts() {
        return SettingsManager.instance.securityPinAttempts;
    }

    public void setSecurityPinAttempts(final int attempts) {
        SettingsManager.instance.securityPinAttempts = attempts;
        saveState();
    }

    /**
     * What outlives a start is the PIN and its attempts; they are stored with the settings.
     */
    public void saveState() {
        SettingsManager.instance.save();
    }

    //endregion


    //region Profile

    /**
     * Fetches the profile, then its medical info and its picture (ProfileManager$8 and its
     * steps).
     */
    public void getProfileWithCompletion(final ServiceClientCompletion<ResponseResult> completion) {
        // A new session's related data is fetched again.
        _lastRelatedFetchTime = 0;
        final String accountId = getAccountId();
        _client.getProfileWithCompletion(accountId, getToken(), new ProfileManager$8(this, accountId, completion));
    }

    /**
     * Fetches the profile (ProfileManager$7 marks it and the related data FETCHED), then its
     * medical info, secondary profiles, consultations and saved doctors. A fetch under way is not
     * started again, nor one within RELATED_FETCH_INTERVAL_MS unless forced: MainActivity asks
     * again each time the state turns FETCHED.
     */
    public void getProfileAndRelatedWithCompletion(final boolean force, final ServiceClientCompletion<ResponseResult> completion) {
        if (consultationsState == ConsultationsState.FETCHING
                || (!force && System.currentTimeMillis() - _lastRelatedFetchTime < RELATED_FETCH_INTERVAL_MS))
            return;
        write(this, SecondaryProfilesState.FETCHING, ProfileManager$AjcClosure45::new, secondaryProfilesStateJoinPoint);
        write(this, ConsultationsState.FETCHING, ProfileManager$AjcClosure51::new, consultationsStateJoinPoint);
        final String accountId = getAccountId();
        _client.getProfileWithCompletion(accountId, getToken(), new ProfileManager$7(this, (status, responseCode, result) -> {
            // The lists are fetched after the profile was replaced, so they land in the new one.
            final boolean fetched = status == ServiceResultStatus.SUCCESS;
            write(this, fetched ? SecondaryProfilesState.FETCHING : SecondaryProfilesState.FAILED,
                    ProfileManager$AjcClosure47::new, secondaryProfilesStateJoinPoint);
            write(this, fetched ? ConsultationsState.FETCHING : ConsultationsState.FAILED,
                    ProfileManager$AjcClosure29::new, consultationsStateJoinPoint);
            if (fetched) {
                _client.getMedicalInfoWithCompletion(accountId, new ProfileManager$9(this, null));
                _client.getSecondaryProfilesWithCompletion(accountId, new SecondaryProfilesFetchCompletion(this, null));
                _client.getConsultsWithCompletion(accountId, new ConsultationsFetchCompletion(this, null));
                _client.getSavedDoctorsWithCompletion(accountId, new ProfileManager$23(this, null));
            }
            if (completion != null)
                completion.onCompletion(status, responseCode, (ResponseResult) result);
        }));
    }

    /**
     * Saves the edited copy of the profile's base info; on success it becomes the profile.
     */
    public void editAndUpdateProfileBaseInfo(final Profile edited, final ServiceClientCompletion<ResponseResult> completion) {
        _client.updateProfileWithCompletion(getAccountId(), edited, (status, responseCode, result) -> {
            if (status == ServiceResultStatus.SUCCESS)
                write(this, edited, ProfileManager$AjcClosure41::new, profileJoinPoint);
            if (completion != null)
                completion.onCompletion(status, responseCode, result);
        });
    }

    /**
     * Saves the edited copy's base info, then its medical info.
     */
    public void editAndUpdateMedicalInfoWithBaseInfo(final Profile edited, final ServiceClientCompletion<ResponseResult> completion) {
        _client.updateProfileWithCompletion(getAccountId(), edited, (status, responseCode, result) -> {
            if (status == ServiceResultStatus.SUCCESS)
                editAndUpdateMedicalInfoOnly(edited, completion);
            else if (completion != null)
                completion.onCompletion(status, responseCode, result);
        });
    }

    /**
     * Saves the medical info (insurance, physician, vital stats, medications). On success the
     * edited profile (a copy, or the profile itself) is written as the profile, so that screens
     * holding a copy take a new one, and ProfileManager$30 takes the service's answer into it.
     */
    public void editAndUpdateMedicalInfoOnly(final Profile edited, final ServiceClientCompletion<ResponseResult> completion) {
        final ServiceClientCompletion<ResponseResult> onSaved = new ProfileManager$30(this, completion);
        _client.updateMedicalInfoWithCompletion(getAccountId(), edited, (status, responseCode, result) -> {
            if (status == ServiceResultStatus.SUCCESS) {
                write(this, edited, ProfileManager$AjcClosure41::new, profileJoinPoint);
                onSaved.onCompletion(status, responseCode, result);
            } else if (completion != null) {
                completion.onCompletion(status, responseCode, result);
            }
        });
    }

    /**
     * Fetches the medical info into the profile (ProfileManager$9).
     */
    public void updateMedicalInfoWithCompletion(final Action<Boolean> onComplete) {
        _client.getMedicalInfoWithCompletion(getAccountId(), new ProfileManager$9(this, onComplete));
    }

    public void getConditionsWithCompletion(final ServiceClientCompletion<ResponseResult> completion) {
        _client.getConditionsWithCompletion(completion);
    }

    //endregion


    //region Medications

    /**
     * Refreshes the medications of the account's profile. A secondary profile's list comes with
     * the secondary profiles and stays as it is.
     */
    public void updateMedications(final BaseProfile baseProfile, final Action<Boolean> onComplete) {
        if (baseProfile instanceof SecondaryProfile) {
            onComplete.callback(true);
            return;
        }
        _client.getMedicalInfoWithCompletion(getAccountId(), (status, responseCode, result) -> {
            final boolean success = status == ServiceResultStatus.SUCCESS;
            if (success) {
                baseProfile.medications.clear();
                baseProfile.medications.addAll((List<Medication>) result.parameters.get("medications"));
            }
            onComplete.callback(success);
        });
    }

    public void addMedication(final BaseProfile baseProfile, final Medication medication, final Action<Boolean> onComplete) {
        baseProfile.medications.add(medication);
        saveMedications(baseProfile, success -> {
            if (!success)
                baseProfile.medications.remove(medication);
            onComplete.callback(success);
        });
    }

    public void deleteMedication(final BaseProfile baseProfile, final Medication medication, final Action<Boolean> onComplete) {
        baseProfile.medications.remove(medication);
        saveMedications(baseProfile, success -> {
            if (!success)
                baseProfile.medications.add(medication);
            onComplete.callback(success);
        });
    }

    /**
     * The account's medications are saved with its medical info, a secondary profile's with that
     * profile; a person not added yet (in a questionnaire) takes them along when added.
     */
    private void saveMedications(final BaseProfile baseProfile, final Action<Boolean> onSaved) {
        if (baseProfile instanceof SecondaryProfile) {
            if (((SecondaryProfile) baseProfile).identifier == null)
                onSaved.callback(true);
            else
                _client.updateSecondaryProfileWithCompletion(getAccountId(), (SecondaryProfile) baseProfile,
                        (status, responseCode, result) -> onSaved.callback(status == ServiceResultStatus.SUCCESS));
            return;
        }
        _client.updateMedicalInfoWithCompletion(getAccountId(), (Profile) baseProfile,
                (status, responseCode, result) -> onSaved.callback(status == ServiceResultStatus.SUCCESS));
    }

    //endregion


    //region Secondary profiles

    public boolean secondaryProfileExists(final String profileId) {
        return profile != null && profile.secondaryProfileWithId(profileId) != null;
    }

    /**
     * On success the new profile, with the identifier the service gave it, joins the list.
     */
    public void addSecondaryProfile(final SecondaryProfile secondaryProfile, final ServiceClientCompletion<ResponseResult> completion) {
        _client.addSecondaryProfileWithCompletion(getAccountId(), secondaryProfile, (status, responseCode, result) -> {
            if (status == ServiceResultStatus.SUCCESS) {
                secondaryProfile.identifier = ((List<SecondaryProfile>) result.parameters.get("profile")).get(0).identifier;
                profile.secondaryProfiles.add(secondaryProfile);
            }
            if (completion != null)
                completion.onCompletion(status, responseCode, result);
        });
    }

    /**
     * On success an edited copy takes the place of the profile with its identifier.
     */
    public void editAndUpdateSecondaryProfile(final SecondaryProfile edited, final ServiceClientCompletion<ResponseResult> completion) {
        _client.updateSecondaryProfileWithCompletion(getAccountId(), edited, (status, responseCode, result) -> {
            final SecondaryProfile current = profile.secondaryProfileWithId(edited.identifier);
            if (status == ServiceResultStatus.SUCCESS && current != null && current != edited) {
                final int index = profile.secondaryProfiles.indexOf(current);
                profile.secondaryProfiles.remove(index);
                profile.secondaryProfiles.add(index, edited);
            }
            if (completion != null)
                completion.onCompletion(status, responseCode, result);
        });
    }

    public void deleteSecondaryProfile(final SecondaryProfile secondaryProfile, final ServiceClientCompletion<ResponseResult> completion) {
        _client.deleteSecondaryProfileWithCompletion(getAccountId(), secondaryProfile,
                new SecondaryProfileDeleteCompletion(this, secondaryProfile, completion));
    }

    //endregion


    //region Consultations

    /**
     * Puts a consultation back in date order.
     */
    public void insert(final Consultation consultation) {
        int index = 0;
        while (index < consultations.size()
                && !consultations.get(index).consultSummary.getDateAdded().after(consultation.consultSummary.getDateAdded()))
            index++;
        consultations.add(index, consultation);
    }

    /**
     * Removes the consultations at once; ConsultationDeleteCompletion puts back those the service
     * could not delete and reports when all have answered.
     */
    public void deleteConsultationsWithCompletion(final List<Consultation> selected, final ServiceClientCompletion<ResponseResult> completion) {
        // The caller's list is its live selection.
        final List<Consultation> toDelete = new ArrayList<>(selected);
        if (toDelete.isEmpty()) {
            completion.onCompletion(ServiceResultStatus.SUCCESS, 0, null);
            return;
        }
        write(this, ConsultationsState.DELETING, ProfileManager$AjcClosure49::new, consultationsStateJoinPoint);
        final int[] processed = {0};
        final int[] deleted = {0};
        for (Consultation consultation : toDelete) {
            consultations.remove(consultation);
            _client.deleteConsult(getAccountId(), consultation,
                    new ConsultationDeleteCompletion(this, processed, deleted, consultation, toDelete.size(), completion));
        }
    }

    /**
     * Fetches the consultation's session and PoptList documents, reads its answers from the session
     * and its causes, flagged as its summary names them, from the PoptList; then its private
     * document, the note, when the summary names one (includePrivate or not: the summary screen
     * passes false and shows the note).
     */
    public void getConsultationDocuments(final Consultation consultation, final boolean includePrivate, final ServiceClientCompletion<ResponseResult> completion) {
        getConsultationDocument(consultation, ConsultSummary.ConsultSummaryDocumentType.Session, (status, responseCode, result) -> {
            if (status != ServiceResultStatus.SUCCESS) {
                completion.onCompletion(status, responseCode, result);
                return;
            }
            consultation.userAnswers = PKCServiceClient.getSharedInstance().parseUserAnswers(consultation.sessionDocString);
            getConsultationDocument(consultation, ConsultSummary.ConsultSummaryDocumentType.PoptList, (poptStatus, poptCode, poptResult) -> {
                if (poptStatus == ServiceResultStatus.SUCCESS) {
                    consultation.causeCategories.clear();
                    consultation.causeCategories.addAll(PKCServiceClient.getSharedInstance().parseConsultResults(consultation.poptListDocString));
                    for (ResultCategory category : consultation.causeCategories)
                        for (Result cause : category.results)
                            cause.flagged = consultation.consultSummary.flaggedCauses.contains(cause.entNo);
                }
                final String noteDocID = consultation.consultSummary.userDocPrivateID;
                if (poptStatus != ServiceResultStatus.SUCCESS || noteDocID == null || noteDocID.isEmpty()) {
                    completion.onCompletion(poptStatus, poptCode, poptResult);
                    return;
                }
                getConsultationDocument(consultation, ConsultSummary.ConsultSummaryDocumentType.UserDocPrivate, (noteStatus, noteCode, noteResult) -> {
                    if (noteStatus == ServiceResultStatus.SUCCESS) {
                        final JsonElement note = new JsonParser().parse((String) noteResult.parameters.get("document")).getAsJsonObject().get("note");
                        consultation.note = note == null || note.isJsonNull() ? null : note.getAsString();
                    }
                    completion.onCompletion(noteStatus, noteCode, noteResult);
                });
            });
        });
    }

    private void getConsultationDocument(final Consultation consultation, final ConsultSummary.ConsultSummaryDocumentType type,
            final ServiceClientCompletion<ResponseResult> completion) {
        try {
            _client.getDocumentForConsult(getAccountId(), consultation, type, completion);
        } catch (ConsultSummary.InvalidDocumentTypeException e) {
            final ResponseResult result = new ResponseResult();
            result.errorMessage = e.getMessage();
            completion.onCompletion(ServiceResultStatus.FAILED, 0, result);
        }
    }

    //endregion


    //region Doctors

    /**
     * The service answers with the saved doctors, which ProfileManager$23 takes.
     */
    public void addDoctor(final Physician physician, final ServiceClientCompletion<ResponseResult> completion) {
        _client.addDoctorWithCompletion(getAccountId(), physician, new ProfileManager$23(this, completion));
    }

    public void removeDoctor(final Physician physician, final ServiceClientCompletion<ResponseResult> completion) {
        removeDoctors(Collections.singletonList(physician), completion);
    }

    public void removeDoctors(final List<Physician> physicians, final ServiceClientCompletion<ResponseResult> completion) {
        final List<String> removableIds = new ArrayList<>();
        for (Physician physician : physicians)
            removableIds.add(physician.physicianID);
        _client.deleteDoctorsWithCompletion(getAccountId(), physicians, new ProfileManager$25(this, removableIds, completion));
    }

    //endregion


    //region Raw writes made by the closures

    static final void syriraToken_aroundBody0(ProfileManager ajc$this, SettingsManager target, SyriraToken value) {
        target.syriraToken = value;
    }

    static final void state_aroundBody2(ProfileManager ajc$this, ProfileManager target, ProfileState value) {
        target.state = value;
    }

    static final void state_aroundBody4(ProfileManager ajc$this, ProfileManager target, ProfileState value) {
        target.state = value;
    }

    static final void consultationsState_aroundBody6(ProfileManager ajc$this, ProfileManager target, ConsultationsState value) {
        target.consultationsState = value;
    }

    static final void doctorsState_aroundBody8(ProfileManager ajc$this, ProfileManager target, DoctorsState value) {
        target.doctorsState = value;
    }

    static final void profile_aroundBody10(ProfileManager ajc$this, ProfileManager target, Profile value) {
        target.profile = value;
    }

    static final void state_aroundBody12(ProfileManager ajc$this, ProfileManager target, ProfileState value) {
        target.state = value;
    }

    static final void secondaryProfilesState_aroundBody14(ProfileManager ajc$this, ProfileManager target, SecondaryProfilesState value) {
        target.secondaryProfilesState = value;
    }

    static final void consultations_aroundBody16(ProfileManager ajc$this, ProfileManager target, ObservableArrayList value) {
        target.consultations = value;
    }

    static final void consultationsState_aroundBody18(ProfileManager ajc$this, ProfileManager target, ConsultationsState value) {
        target.consultationsState = value;
    }

    static final void doctors_aroundBody20(ProfileManager ajc$this, ProfileManager target, ObservableArrayList value) {
        target.doctors = value;
    }

    static final void doctorsState_aroundBody22(ProfileManager ajc$this, ProfileManager target, DoctorsState value) {
        target.doctorsState = value;
    }

    static final void state_aroundBody24(ProfileManager ajc$this, ProfileManager target, ProfileState value) {
        target.state = value;
    }

    static final void secondaryProfilesState_aroundBody26(ProfileManager ajc$this, ProfileManager target, SecondaryProfilesState value) {
        target.secondaryProfilesState = value;
    }

    static final void consultationsState_aroundBody28(ProfileManager ajc$this, ProfileManager target, ConsultationsState value) {
        target.consultationsState = value;
    }

    static final void doctorsState_aroundBody30(ProfileManager ajc$this, ProfileManager target, DoctorsState value) {
        target.doctorsState = value;
    }

    static final void applicationState_aroundBody32(ProfileManager ajc$this, ApplicationManager target, AppStatus value) {
        target.applicationState = value;
    }

    static final void email_aroundBody34(ProfileManager ajc$this, Profile target, String value) {
        target.email = value;
    }

    static final void postalCode_aroundBody36(ProfileManager ajc$this, Profile target, String value) {
        target.postalCode = value;
    }

    static final void state_aroundBody38(ProfileManager ajc$this, ProfileManager target, ProfileState value) {
        target.state = value;
    }

    static final void profile_aroundBody40(ProfileManager ajc$this, ProfileManager target, Profile value) {
        target.profile = value;
    }

    static final void state_aroundBody42(ProfileManager ajc$this, ProfileManager target, ProfileState value) {
        target.state = value;
    }

    static final void secondaryProfilesState_aroundBody44(ProfileManager ajc$this, ProfileManager target, SecondaryProfilesState value) {
        target.secondaryProfilesState = value;
    }

    static final void secondaryProfilesState_aroundBody46(ProfileManager ajc$this, ProfileManager target, SecondaryProfilesState value) {
        target.secondaryProfilesState = value;
    }

    static final void consultationsState_aroundBody48(ProfileManager ajc$this, ProfileManager target, ConsultationsState value) {
        target.consultationsState = value;
    }

    static final void consultationsState_aroundBody50(ProfileManager ajc$this, ProfileManager target, ConsultationsState value) {
        target.consultationsState = value;
    }

    static final void doctorsState_aroundBody52(ProfileManager ajc$this, ProfileManager target, DoctorsState value) {
        target.doctorsState = value;
    }

    static final void doctorsState_aroundBody54(ProfileManager ajc$this, ProfileManager target, DoctorsState value) {
        target.doctorsState = value;
    }

    //endregion
}
