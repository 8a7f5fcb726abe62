package com.syrira.askmd.models.consultation;

/**
 * The photo or video attached to a consultation's notes. uri is the service's "/asset/{id}" path;
 * url is what a viewer plays or shows and generalBitmapUrl the preview image to load. A video's
 * url starts as its thumbnail until the video's own url is known.
 */
public class Asset {

    public enum AssetType {
        Image,
        Video
    }

    public AssetType type;
    public String uri;
    public String brightcoveID;
    public String url;
    public String thumbnailUrl;
    public String generalBitmapUrl;
    public String localVideoPath;

    private Asset(final AssetType type, final String uri, final String brightcoveID, final String thumbnailUrl) {
        this.type = type;
        this.uri = uri;
        this.brightcoveID = brightcoveID;
        this.thumbnailUrl = thumbnailUrl;
        this.url = thumbnailUrl;
        this.generalBitmapUrl = thumbnailUrl;
    }

    public static Asset imageAsset(final String uri, final String brightcoveID, final String thumbnailUrl) {
        return new Asset(AssetType.Image, uri, brightcoveID, thumbnailUrl);
    }

    public static Asset videoAsset(final String uri, final String brightcoveID, final String thumbnailUrl) {
        return new Asset(AssetType.Video, uri, brightcoveID, thumbnailUrl);
    }
}
