package com.syrira.askmd.models.questionnaire;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.nascentdigital.util.observing.ObservableField;
import com.nascentdigital.util.observing.ObservableListener;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.R;
import com.syrira.askmd.entities.QuestionType;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.BaseProfile;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.SecondaryProfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * A questionnaire question asking a user which profile is being asked the questionnaire on behalf of.
 */
public class WhoQuestion extends ChoiceQuestion implements Parcelable, Serializable
{
    // region Constants

    private final static int FIELD_SELECTED_PROFILE = 7;

    /**
     * Serialization version of Question, used during persisting state of class.
     * <p>
     *     This value needs to be increased/changed if the persistent state of the object is changed. This will ensure
     *     that the app does not attempt to deserialize a payload that is not compatible with the current implementation.
     *     This better than getting some strange runtime exception for missing data.
     * </p>
     */
    private final static long serialVersionUID = 1;
    // endregion


    // region Fields
    /**
     * A creator used in unparcelling the object.
     */
    public final static Creator<ChoiceQuestion> CREATOR = new Creator<ChoiceQuestion>() {
        @Override
        public WhoQuestion createFromParcel(Parcel original) {
            // The creator is typed as ChoiceQuestion but always builds a WhoQuestion through the
            // private parcel constructor.
            return new WhoQuestion(original);
        }
        @Override
        public WhoQuestion[] newArray(int size) {
            return new WhoQuestion[size];
        }
    };
    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory fact = new Factory("WhoQuestion.java", WhoQuestion.class);
        // Describes the set of Question.isComplete for the observable aspect; it is assigned here,
        // before any instance can call updateIsComplete.
        PC$fieldSetJoinPoint = fact.makeSJP("field-set", fact.makeFieldSig("1", "isComplete", "com.syrira.askmd.models.questionnaire.Question", "boolean"), 96);
    }




    /**
     * The selected profile used in the questionnaire.
     */
    public
    @ObservableField(FIELD_SELECTED_PROFILE)
    transient BaseProfile selectedProfile;


    /**
     * The identifier of the currently selected profile.
     */
    private String selectedProfileId;


    /**
     * The list of profile shown as possible choices
     */
    public transient List<BaseProfile> profiles;
    // endregion


    // region Constructors/Factory

    public WhoQuestion(Context context, BaseProfile profilePreSelected)
    {
        // The title comes from the who string resource; addRequiredToTitle is cleared in init so
        // no required marker is added to it.
        super(QuestionType.WHO, true, context.getText(R.string.who).toString());

        // hook up callbacks
        init();

        // initialize properties and fields
        answers = new ArrayList<>();
        required = true;

        selectedProfile = profilePreSelected;
        // A null pre-selection leaves the question incomplete until a profile is chosen.
        isComplete = selectedProfile != null;
    }

    // endregion


    // region Private Methods
    private void init()
    {
        // disable displaying the required on the title.
        addRequiredToTitle = false;

        ObservableListener observer = new ObservableListener()
        {
            @Override
            public void onObservableChanged(
                    Object entity,
                    ObservableField field,
                    @SuppressWarnings("UnusedParameters") String propertyName,
                    @SuppressWarnings("UnusedParameters") Object oldValue,
                    Object newValue)
            {
                // Only selected-profile events matter. A main profile or null clears the id, so
                // only a secondary profile is remembered by identifier.
                if (field.value() == FIELD_SELECTED_PROFILE)
                {
                    if (newValue instanceof SecondaryProfile) {
                        selectedProfileId = ((SecondaryProfile) newValue).identifier;
                    } else {
                        selectedProfileId = null;
                    }
                }
            }
        };
        // The listener is registered on ProfileManager, not on this question. Each init call,
        // whether from construction or unparcelling, registers one more listener.
        ProfileManager.getInstance().addObservableListener(observer, FIELD_SELECTED_PROFILE);

        Profile mainProfile = ProfileManager.getInstance().profile;
        profiles = new ArrayList<>(2);
        // With no main profile the list stays empty, with no placeholder entry.
        if (mainProfile != null) {
            profiles.add(mainProfile);
            // Secondary profiles follow the main profile in their stored order, and the blank
            // placeholder always comes last.
            for (SecondaryProfile profile : mainProfile.secondaryProfiles) {
                profiles.add(profile);
            }
            // add empty profile to allow adding a new profile
            profiles.add(new SecondaryProfile());
        }
    }
    // endregion

    @Override
    public void updateIsComplete()
    {
        // The question counts as complete exactly when a profile is selected. Answers are not
        // checked.
        boolean isComplete = selectedProfile != null;

        // route the field assignment through the observable aspect so listeners are notified
        ObservablePropertiesAspect aspect = ObservablePropertiesAspect.aspectOf();
        // state[0] is read back as the question in SetIsCompleteClosure.run. The target and the
        // boxed value travel as the closure arguments.
        Object[] closureState = {this, this, Conversions.booleanObject(isComplete)};
        aspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(this,
                Conversions.booleanObject(isComplete), new SetIsCompleteClosure(closureState), PC$fieldSetJoinPoint);
    }

    /**
     * The aspect's around advice proceeds into this method. It must assign the field directly,
     * because calling updateIsComplete again would loop.
     */
    static final void setIsComplete(WhoQuestion question, WhoQuestion target, boolean value)
    {
        target.isComplete = value;
    }
    
    private static JoinPoint.StaticPart PC$fieldSetJoinPoint;

    @Override
    public void applyAnswers()
    {
        // NOP
    }

    @Override
    public boolean needsAnswerSubmission()
    {
        // The choice is never submitted as an answer, and applyAnswers does nothing.
        return false;
    }


    // region Parcelable Methods
    @Override
	public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The selected profile and the profile list are transient and are not written. Only the id
        // is written, after the superclass state.
        dest.writeString(selectedProfileId);
	}

    private WhoQuestion(Parcel in)
    {
        super(in);
        // This read must mirror writeToParcel and come right after super(in).
        selectedProfileId = in.readString();

        // hook up callbacks
        init();
    }
	// endregion
}
