/*
 * Describes one consultation topic: the engine's coupler record, the app's TopicType and category,
 * and the id, name and revision copied from the coupler. The engine client builds it when a
 * session starts. The client also compares topicId and topicRev against saved consultations to
 * spot newer revisions. It crosses a Parcel, with the nested coupler written as a Parcelable and
 * the enum written by ParcelHelper.
 */
package com.syrira.askmd.models.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.models.consultation.Coupler;
import com.syrira.askmd.utilities.ParcelHelper;

import java.io.Serializable;

/**
 * A consultation topic. topicCategory is one of "Dx", "Mgt", "Generic" or "InfoCard".
 */
public class Topic implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The coupler this topic was built from; the two-argument constructor reads its couplerNo,
     * name and rev.
     */
    public Coupler coupleInfo;
    public TopicType type;
    public String topicId;
    public String topicName;
    public String topicRev;
    public String topicCategory;
    /**
     * Set after construction; the session start stores an empty string rather than null when there
     * is no card.
     */
    public String infocardID;

    /**
     * Leaves every field null, including coupleInfo.
     */
    public Topic() {
    }

    /**
     * Takes id, name and revision from the coupler.
     */
    public Topic(final Coupler coupleInfo, final TopicType type, final String topicCategory) {
        this.coupleInfo = coupleInfo;
        this.type = type;
        this.topicCategory = topicCategory;
        // couplerNo becomes its decimal string, e.g. 42 gives "42"; topic matching compares these
        // strings.
        this.topicId = String.valueOf(coupleInfo.couplerNo);
        this.topicName = coupleInfo.name;
        this.topicRev = coupleInfo.rev;
    }

    private Topic(Parcel in) {
        // Coupler's own class loader is passed so the nested Parcelable can be found when it is
        // read back.
        this.coupleInfo = in.readParcelable(Coupler.class.getClassLoader());
        this.type = ParcelHelper.readEnum(TopicType.class, in);
        this.topicId = in.readString();
        this.topicName = in.readString();
        this.topicRev = in.readString();
        this.topicCategory = in.readString();
        this.infocardID = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The read order in Topic(Parcel) must match this write order.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are handed on so the coupler writes itself under the same parcel rules as this
        // topic.
        dest.writeParcelable(this.coupleInfo, flags);
        ParcelHelper.writeEnum(this.type, dest);
        dest.writeString(this.topicId);
        dest.writeString(this.topicName);
        dest.writeString(this.topicRev);
        dest.writeString(this.topicCategory);
        dest.writeString(this.infocardID);
    }

    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
