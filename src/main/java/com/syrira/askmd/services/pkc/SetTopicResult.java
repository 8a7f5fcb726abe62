/*
 * Bundles a question, a revision string, a list of sequences and a topic into one immutable result
 * that can travel between Android components as a Parcelable. writeToParcel flattens the four
 * fields, and CREATOR rebuilds them through the private Parcel constructor, so both sides must
 * agree on field order and encoding.
 */
package com.syrira.askmd.services.pkc;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.askmd.models.consultation.Sequence;
import com.syrira.askmd.models.questionnaire.Question;
import com.syrira.askmd.models.questionnaire.Topic;

import java.util.ArrayList;
import java.util.List;

public class SetTopicResult implements Parcelable {

    public final Question question;
    public final List<Sequence> sequence;
    public final String topicRev;
    public final Topic topic;

    public SetTopicResult(Question question, String topicRev, List<Sequence> sequence, Topic topic) {
        this.question = question;
        this.sequence = sequence;
        this.topicRev = topicRev;
        this.topic = topic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in the order question, sequence, topicRev, topic, and the Parcel
     * constructor reads them in exactly this order, so reordering either side corrupts the
     * restored object.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.question, flags);
        dest.writeTypedList(sequence);
        dest.writeValue(this.topicRev);
        dest.writeParcelable(this.topic, flags);
    }

    public static final Parcelable.Creator<SetTopicResult> CREATOR = new Parcelable.Creator<SetTopicResult>() {
        @Override
        public SetTopicResult createFromParcel(Parcel source) {
            return new SetTopicResult(source);
        }

        @Override
        public SetTopicResult[] newArray(int size) {
            return new SetTopicResult[size];
        }
    };

    private SetTopicResult(Parcel in) {
        this.question = in.readParcelable(Question.class.getClassLoader());
        // readTypedList fills an existing list, so a fresh ArrayList is created first; the
        // restored sequence is therefore always an ArrayList, whatever list type was originally
        // passed in.
        sequence = new ArrayList<Sequence>();
        in.readTypedList(sequence,Sequence.CREATOR);
        // writeValue tags the value's type, so a null topicRev reads back as null and the cast
        // still succeeds.
        this.topicRev = (String)in.readValue(String.class.getClassLoader());
        this.topic = in.readParcelable(Topic.class.getClassLoader());
    }

}
