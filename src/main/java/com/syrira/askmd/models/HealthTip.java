/*
 * Holds one health tip's type, ids, text and source fields plus a Brightcove video id, with video
 * metadata and a still image added later. The constructor sets the core fields and turns null
 * source fields into empty strings. UpdateBrightcoveMetadata fills the five Brightcove metadata
 * fields afterwards, and outside code assigns the public videoStill bitmap directly. A shared
 * static default tip built from a fixed video id is exposed as EVERGREENTIP.
 */
package com.syrira.askmd.models;

import android.graphics.Bitmap;

public class HealthTip {

	private String type;
	private String id;
	private String uri;
	private String title;
	private String description;
	private String sourceType;
	private String sourceId;
	private String sourceTitle;
	private String brightcoveId;
	
	/**
	 * These five fields stay null until UpdateBrightcoveMetadata is called, so their getters can
	 * return null before then.
	 */
	private String brightcoveName;
	private String brightcoveShortDescription;
	private String brightcoveVideoStillURL;
	private String brightcoveLength;
	private String brightcoveFLVURL;
	
	/**
	 * Public and never set here, so it stays null until a caller assigns the decoded still image.
	 */
	public Bitmap videoStill;
	
	private static final String EVERGREEN0 = "3712990691001";
	/**
	 * One static instance shared by every caller; it has the video type and consult source type,
	 * empty text fields, and only the fixed Brightcove id.
	 */
	public static HealthTip EVERGREENTIP = new HealthTip("VCHealthTipType_Video", "", "", "", "", "VCHealthTipSourceType_Consult", "", "", EVERGREEN0);
	
	/**
	 * Only sourceType, sourceId and sourceTitle are normalised from null to empty strings; type,
	 * id, uri, title, description and brightcoveId keep a null if one is passed.
	 */
	public HealthTip(String type, String id, String uri, String title, String description, String sourceType, String sourceId, String sourceTitle, String brightcoveId) {
		this.type = type;
		this.id = id;
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.sourceType = sourceType;
		if (this.sourceType == null) {
			this.sourceType = "";
		}
		this.sourceId = sourceId;
		if (this.sourceId == null) {
			this.sourceId = "";
		}
		this.sourceTitle = sourceTitle;
		if (this.sourceTitle == null) {
			this.sourceTitle = "";
		}
		this.brightcoveId = brightcoveId;
	}
	
    /**
     * Overwrites all five metadata fields on every call, so passing null for one clears any
     * earlier value.
     */
    public void UpdateBrightcoveMetadata(String brightcoveName,
                                         String brightcoveShortDescription,
                                         String brightcoveVideoStillURL,
                                         String brightcoveLength,
                                         String brightcoveFLVURL) {
        this.brightcoveName = brightcoveName;
        this.brightcoveShortDescription = brightcoveShortDescription;
        this.brightcoveVideoStillURL = brightcoveVideoStillURL;
        this.brightcoveLength = brightcoveLength;
        this.brightcoveFLVURL = brightcoveFLVURL;
    }


	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getSourceType() {
		return sourceType;
	}

	public String getSourceId() {
		return sourceId;
	}

	public String getSourceTitle() {
		return sourceTitle;
	}

	public String getBrightcoveId() {
		return brightcoveId;
	}

    public String getBrightcoveName() {
        return brightcoveName;
    }

    public String getBrightcoveShortDescription() {
        return brightcoveShortDescription;
    }

    public String getBrightcoveVideoStillURL() {
        return brightcoveVideoStillURL;
    }

    public String getBrightcoveLength() {
        return brightcoveLength;
    }

    public String getBrightcoveFLVURL() {
        return brightcoveFLVURL;
    }
    
}
