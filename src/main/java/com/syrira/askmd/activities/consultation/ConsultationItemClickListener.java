/*
 * Handles taps on the consultation list. Outside edit mode, it records the tapped consultation on
 * the shared ConsultationManager through the observable-properties aspect. It then sets the
 * consultation's topic type from its summary's category. Finally, it either opens the results
 * screen or first asks whether to redo the questionnaire when the summary reports updated content.
 * The dialog buttons hand control to RedoDialogClickListener and ViewResultsClickListener, which
 * reach back to the fragment through this listener.
 */
package com.syrira.askmd.activities.consultation;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.EditActivity;
import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.questionnaire.Topic;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ConsultationItemClickListener implements AdapterView.OnItemClickListener
{
    final ConsultationsSectionFragment fragment;
    private final Context context;

    ConsultationItemClickListener(ConsultationsSectionFragment o, Context context)
    {
        fragment = o;
        this.context = context;
    }

    /**
     * Static join point describing a set of the manager's consultation field; it is built once
     * when the class loads and passed to the aspect on every click.
     */
    private static JoinPoint.StaticPart consultationFieldSetJoinPoint = null;
    static
    {
        initJoinPoints();
    }

    private static void initJoinPoints ()
    {
        Factory factory = new Factory("ConsultationsSectionFragment.java", ConsultationItemClickListener.class);
        consultationFieldSetJoinPoint = factory.makeSJP("field-set", factory.makeFieldSig("1", "consultation", "com.syrira.askmd.managers.ConsultationManager", "com.syrira.askmd.models.consultation.Consultation"), 257);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        EditActivity activity = (EditActivity)fragment.getActivity();
        // A null activity is treated like not being in edit mode; in edit mode a tap does nothing
        // here.
        if ((activity == null) || (!activity.inEditMode()))
        {
            Consultation consult =
                ((Consultation)((Adapter)parent.getAdapter()).getItem(position));
            ConsultationManager consultManagerInstance = ConsultationManager.consultManagerInstance;
            ObservablePropertiesAspect aspect = ObservablePropertiesAspect.aspectOf();
            Object[] args = {this, consultManagerInstance, consult};
            // The aspect gets the target, the new value and a closure whose run() performs the
            // actual write through setConsultation, so the assignment passes through the aspect
            // instead of being a plain field set.
            aspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(
                    consultManagerInstance,
                    consult,
                    new ConsultationAssignClosure(args),
                    consultationFieldSetJoinPoint);
            // topicCategory is dereferenced below, so it must not be null.
            String topicCategory = consult.consultSummary.topicCategory;
            consult.topic = new Topic();
            // Categories match case-insensitively: "dx" gives DIAGNOSTIC, "generic" gives
            // NO_GUIDANCE and "infocard" gives INFO_CARD. Any other value, such as "Treatment",
            // falls back to MANAGEMENT.
            consult.topic.type =
                    (topicCategory.equalsIgnoreCase("Dx")) ?
                            TopicType.DIAGNOSTIC :
                            (topicCategory.equalsIgnoreCase("Generic")) ?
                                    TopicType.NO_GUIDANCE :
                                    (topicCategory.equalsIgnoreCase("InfoCard")) ?
                                            TopicType.INFO_CARD :
                                            TopicType.MANAGEMENT;
            // When the content has changed, yes redoes the questionnaire and no still shows the
            // stored results.
            if (consult.consultSummary.pkcContentUpdated)
            {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(fragment.getActivity());

                builder.setPositiveButton(R.string.yes, new RedoDialogClickListener(this, context));
                builder.setNegativeButton(R.string.no, new ViewResultsClickListener(this, consult));
                builder.setMessage(R.string.prompt_for_redo);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else
            {
                fragment.showResults(consult.topic.type);
            }
        }
    }

    /**
     * The closure calls this static helper; the listener argument is unused and only the manager's
     * field is written.
     */
    final static void setConsultation(ConsultationItemClickListener o, ConsultationManager m, Consultation consultation)
    {
        m.consultation = consultation;
    }

}
