/*
 * Builds a one-line citation for a reference from a map of named fields, with the fields and
 * punctuation chosen by the source type. Each field goes through the private format helper, so a
 * missing or empty field drops out along with its own punctuation. The identifiers, type and field
 * map are written to a Parcel and read back by the private constructor that CREATOR calls. The
 * class is also marked Serializable.
 */
package com.syrira.askmd.models.consultation;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.askmd.entities.ReferenceSourceType;
import com.syrira.askmd.utilities.ParcelHelper;

import java.io.Serializable;
import java.util.Map;

public class Reference implements Parcelable, Serializable {
	private static final long serialVersionUID = 2015128280593753230L;

	/**
	 * Keys looked up in sourceDetails; each branch of fullReference reads only the subset its
	 * citation style needs.
	 */
	private static final String TITLE = "Title";
	private static final String EDITION = "Edition";
	private static final String AUTHOR = "Author";
	private static final String AUTHOR_2 = "Author2";
	private static final String YEAR = "Year";
	private static final String PUBLISHER = "Publisher";
	private static final String DETAIL = "Detail";
	private static final String SOURCE = "Source";
	private static final String DATE = "Date";
	private static final String VOLUME = "Volume";
	private static final String MEDIUM = "Medium";
	private static final String JOURNAL = "Journal";
	private static final String ISSUE = "Issue";
	private static final String PAGES = "Pages";

    public String referenceNumID;
    public String knetNumID;

	private ReferenceSourceType sourceType;
	private Map<String, String> sourceDetails;



	/**
	 * Returns null for any source type not handled by the switch; when addHTMLTags is set, the
	 * title is wrapped in italic tags.
	 */
	public String fullReference(boolean addHTMLTags) {
		String fullCitation = null;

		switch (sourceType) {
		case BOOK: {
			String title = sourceDetails.get(TITLE);
			String edition = sourceDetails.get(EDITION);
			String author = sourceDetails.get(AUTHOR);
			String author2 = sourceDetails.get(AUTHOR_2);
			String year = sourceDetails.get(YEAR);
			String publisher = sourceDetails.get(PUBLISHER);
			String detail = sourceDetails.get(DETAIL);

			String citation = "";

			citation += format("%s", author);
			// Author "Smith J" with author2 "Lee K" gives "Smith J, Lee K. "; with no author2 it
			// gives "Smith J. ".
			citation += (author2 != null && !author2.isEmpty()) ? format(", %s. ", author2) : ". ";

			// Title
			citation += format(addHTMLTags ? "<i>%s.</i> " : "%s. ", title);
			citation += format("%s. ", edition);
			citation += format("%s. ", publisher);
			citation += format("%s. ", year);
			citation += format("%s.", detail);

			fullCitation = citation;

			break;
		}

		case URL: {
			String title = sourceDetails.get(TITLE);
			String source = sourceDetails.get(SOURCE);
			String author = sourceDetails.get(AUTHOR);
			String author2 = sourceDetails.get(AUTHOR_2);
			String date = sourceDetails.get(DATE);
			String volume = sourceDetails.get(VOLUME);
			String medium = sourceDetails.get(MEDIUM);

			String citation = "";

			citation += format("%s", author);
			citation += (author2 != null && !author2.isEmpty()) ? format(", %s. ", author2) : ". ";

			// With a source, title and source share one italic span, as "Title: Source. ": the
			// title format opens the tag and the source format closes it.
			if (source == null || source.isEmpty())
				citation += format(addHTMLTags ? "<i>%s.</i> " : "%s. ", title);
			else {
				citation += format(addHTMLTags ? "<i>%s: " : "%s: ", title);
				citation += format(addHTMLTags ? "%s.</i> " : "%s. ", source);
			}

			// The medium is enclosed in square brackets, as "[Online]. ".
			citation += format("[%s]. ", medium);
			citation += format("%s. ", date);
			citation += format("%s.", volume);

			fullCitation = citation;

			break;
		}

		// EPHEMERA falls through and is cited in the same layout as JOURNAL.
		case EPHEMERA:
		case JOURNAL: {
			String title = sourceDetails.get(TITLE);
			String journal = sourceDetails.get(JOURNAL);
			String author = sourceDetails.get(AUTHOR);
			String author2 = sourceDetails.get(AUTHOR_2);
			String year = sourceDetails.get(YEAR);
			String volume = sourceDetails.get(VOLUME);
			String issue = sourceDetails.get(ISSUE);
			String pages = sourceDetails.get(PAGES);

			String citation = "";

			citation += format("%s", author);
			citation += (author2 != null && !author2.isEmpty()) ? format(", %s. ", author2) : ". ";

			citation += format(addHTMLTags ? "<i>%s.</i> " : "%s. ", title);
			citation += format("%s. ", journal);
			citation += format("%s. ", year);
			// Volume, issue and pages run together without spaces: volume 12, issue 3 and pages
			// 45-50 give "12(3):45-50.", and an empty part drops its own brackets or colon.
			citation += format("%s", volume);
			citation += format("(%s)", issue);
			citation += format(":%s.", pages);

			fullCitation = citation;

			break;
		}

		// Other types leave fullCitation null.
		default:
			break;
		}

		return fullCitation;
	}

	public Reference(String referenceNumID, String knetNumID,
			ReferenceSourceType sourceType, Map<String, String> sourceDetails) {
		this.referenceNumID = referenceNumID;
		this.knetNumID = knetNumID;
		this.sourceType = sourceType;

		// The map is kept as passed in, so later changes the caller makes to it show up in
		// fullReference.
		this.sourceDetails = sourceDetails;
	}

	/**
	 * Substitutes s into the pattern's single %s, or returns "" for null or empty s so optional
	 * text disappears with its separators.
	 */
	private String format(String format, String s) {
		return (s == null || s.isEmpty()) ? "" : String.format(format, s);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match the Parcel constructor, which reads the values back in the
	 * same sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(referenceNumID);
		dest.writeValue(knetNumID);
		ParcelHelper.writeEnum(sourceType, dest);
		dest.writeBundle(ParcelHelper.toBundleString(sourceDetails));
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<Reference> CREATOR = new Creator<Reference>() {
		public Reference createFromParcel(Parcel in) {
			return new Reference(in);
		}

		public Reference[] newArray(int size) {
			return new Reference[size];
		}
	};

	private Reference(Parcel in) {
		referenceNumID = (String) in.readValue(String.class.getClassLoader());
		knetNumID = (String) in.readValue(String.class.getClassLoader());
		sourceType = ParcelHelper.readEnum(ReferenceSourceType.class, in);
		// Reads back the bundle that writeToParcel wrote and converts it into the map.
		sourceDetails = ParcelHelper.fromBundleString(in.readBundle(getClass().getClassLoader()));
	}

}
