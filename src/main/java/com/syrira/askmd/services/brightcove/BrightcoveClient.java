/*
 * Wraps the video service's read and write endpoints on top of ServiceClient, through one lazily
 * created shared instance. Each public call builds URL parameters or a multipart body and hands
 * them to beginRequest with a transform, which turns the parsed GSON reply into a ResponseResult.
 * Read calls also download still and thumbnail images over plain URL connections inside the
 * transform, and any IOException there is saved through the exception handler instead of being
 * thrown. The HealthTip overload writes its results into the tip, while the id overload and
 * createVideo return theirs in result.parameters.
 */
package com.syrira.askmd.services.brightcove;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nascentdigital.communication.MultiPartEntity;
import com.nascentdigital.communication.ServiceClient;
import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceMethod;
import com.nascentdigital.communication.ServiceOperationPriority;
import com.nascentdigital.communication.ServiceResponseFormat;
import com.nascentdigital.communication.ServiceResponseTransform;
import com.nascentdigital.communication.ServiceResponseTransformException;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.AskMDConfiguration;
import com.syrira.askmd.models.HealthTip;
import com.syrira.askmd.services.syrira.ResponseResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.hockeyapp.android.ExceptionHandler;

/**
 * Client for communicating with Brightcove.
 */
public class BrightcoveClient extends ServiceClient
{

	// region Constants
	private static final String MEDIAREADENDPOINT = "https://api.brightcove.com/services/library";
	/**
	 * Uploads go to this endpoint, while both metadata reads use the read endpoint above.
	 */
	private static final String MEDIAWRITEENDPOINT = "https://api.brightcove.com/services/post";
	/**
	 * Matches the "id" key that createVideo stores the new video's id under in result.parameters.
	 */
	public static final String BRIGHTCOVEID = "id";

	// endregion

	// region Fields
	private static BrightcoveClient _brightcoveInstance;


	// endregion

	public synchronized static BrightcoveClient getSharedInstance() {

		// The method is synchronized on the class, so concurrent first calls cannot create two
		// clients.
		if (_brightcoveInstance == null) {
			_brightcoveInstance = new BrightcoveClient();
		}

		return _brightcoveInstance;
	}

	/**
	 * Returns null instead of throwing when the object is null, the key is absent or its value is
	 * JSON null; for example {"error": null} yields null, so checkResultFromBrightcove treats that
	 * reply as a success.
	 */
	public static String getStringFromJson(JsonObject responseData, String key) throws ClassCastException {
				return responseData != null && responseData.get(key) != null && !responseData.get(key).isJsonNull() ?
						responseData.get(key).getAsString() : null;
	}

	/**
	 * Uses the same null rules as getStringFromJson but falls back to defaultValue, so an error
	 * reply without a code gets responseCode 0 here.
	 */
	private static int getIntFromJson(JsonObject responseData, String key, int defaultValue) throws ClassCastException {
		return responseData != null && responseData.get(key) != null && !responseData.get(key).isJsonNull() ?
				responseData.get(key).getAsInt() : defaultValue;
	}


	// region Private Methods
	private ResponseResult checkResultFromBrightcove(final HealthTip healthTip, JsonElement responseData) {

		JsonObject jsonData = responseData.getAsJsonObject();
		final ResponseResult result = new ResponseResult();

		// A non-null error field alone decides failure, and on that path the health tip is left
		// untouched.
		if (getStringFromJson(jsonData, "error") != null) {
			result.success = false;
			result.errorMessage = getStringFromJson(jsonData, "error");
			result.responseCode = getIntFromJson(jsonData, "code", 0);


		}else{
			// On success the code is set to 200 without reading any code field from the reply.
			result.success = true;
			result.responseCode = 200;
			// Fields missing from the reply arrive as null; these five are the fields the
			// HealthTip overload of getVideoMetadata requests.
			healthTip.UpdateBrightcoveMetadata(getStringFromJson(jsonData, "name"), getStringFromJson(jsonData, "shortDescription"), getStringFromJson(jsonData, "videoStillURL"), getStringFromJson(jsonData, "length"), getStringFromJson(jsonData, "FLVURL"));
			if (getStringFromJson(jsonData, "videoStillURL") != null){
				// The still image is downloaded with a blocking call inside the transform; a
				// failed download is only recorded, so the result stays successful.
				try {
					final URL videoStillURL = new URL(getStringFromJson(jsonData, "videoStillURL"));
					InputStream videoStillStream = videoStillURL.openConnection().getInputStream();
					try {
						healthTip.videoStill = BitmapFactory.decodeStream(videoStillStream);
					} finally {
						// Closing in finally releases the stream even if decoding throws.
						videoStillStream.close();
					}
				} catch (IOException e) {
					ExceptionHandler.saveException(e, null);
				}
			}
		}

		return result;
	}


	// endregion

	/**
	 *  Gets the metadata from Brightcove about the video which is provided.
	 * @param healthTip The health tip which contains the brightcove Id.
	 */
	public void getVideoMetadata(final HealthTip healthTip, AskMDConfiguration config,
								 ServiceClientCompletion<ResponseResult> completion)
	{
		// populate URL parameters
		Map<String, String> urlParameters = new HashMap<>(5);
		// This overload uses the published read token, unlike the user read token of the id
		// overload.
		urlParameters.put("command", "find_video_by_id");
		urlParameters.put("video_id", healthTip.getBrightcoveId());
		urlParameters.put("video_fields", "name,shortDescription,videoStillURL,length,FLVURL");
		urlParameters.put("media_delivery", "default");
		urlParameters.put("token", config.brightcovePublishedReadToken);


		// make request to service
		beginRequest(MEDIAREADENDPOINT, ServiceMethod.GET, null, urlParameters, null,
				ServiceResponseFormat.GSON, new ServiceResponseTransform<JsonElement, ResponseResult>()
				{
					@Override
					public ResponseResult transformResponseData(JsonElement responseData) throws ServiceResponseTransformException
					{
						// healthTip is updated as a side effect of the transform, before the
						// ResponseResult is returned.
						return checkResultFromBrightcove(healthTip, responseData);
					}
				}, completion);


	}

	/**
	 *  Gets the metadata from Brightcove about the video which is provided.
	 * @param brightcoveId The brightcove id to get the media info for
	 */
	public void getVideoMetadata(final String brightcoveId, AskMDConfiguration config,
								 ServiceClientCompletion<ResponseResult> completion)
	{
		// populate URL parameters
		Map<String, String> urlParameters = new HashMap<>(5);
		urlParameters.put("command", "find_video_by_id");
		urlParameters.put("video_id", brightcoveId);
		// Only image and video URLs are requested, and the transform below reads each of them
		// back.
		urlParameters.put("video_fields", "videoStillURL,thumbnailURL,FLVURL");
		urlParameters.put("media_delivery", "default");
		urlParameters.put("token", config.brightcoveUserReadToken);


		// make request to service
		beginRequest(MEDIAREADENDPOINT, ServiceMethod.GET, null, urlParameters, null,
				ServiceResponseFormat.GSON, new ServiceResponseTransform<JsonElement, ResponseResult>()
				{
					@Override
					public ResponseResult transformResponseData(JsonElement responseData) throws ServiceResponseTransformException
					{
						ResponseResult result = new ResponseResult();
						// A JSON null reply returns the fresh ResponseResult without setting
						// anything on it.
						if (!responseData.isJsonNull()){
							String videoStillURL = getStringFromJson((JsonObject)responseData, "videoStillURL");
							// Without a still URL nothing is downloaded and no parameters are set,
							// even if thumbnailURL or FLVURL are present.
							if (videoStillURL != null) {
								// Both images are fetched inside one try, so an IOException from
								// either skips all five puts and callers get none of the
								// parameters, not a partial set.
								try {
									String thumbnailURL = getStringFromJson((JsonObject)responseData, "thumbnailURL");
									final URL url = new URL(thumbnailURL);
									InputStream thumbnailStream = url.openConnection().getInputStream();
									Bitmap thumbnail;
									try {
										thumbnail = BitmapFactory.decodeStream(thumbnailStream);
									} finally {
										thumbnailStream.close();
									}

									InputStream videoStillStream = new URL(videoStillURL).openConnection().getInputStream();
									Bitmap videoStill;
									try {
										videoStill = BitmapFactory.decodeStream(videoStillStream);
									} finally {
										videoStillStream.close();
									}
									String videoURL = getStringFromJson((JsonObject)responseData, "FLVURL");
									// Bitmaps and their source URLs are returned side by side;
									// note the differing key casing of thumbnailURL and
									// videoStillUrl.
									result.parameters.put("thumbnail", thumbnail);
									result.parameters.put("videoUrl", videoURL);
									result.parameters.put("videoStill", videoStill);
									result.parameters.put("thumbnailURL", thumbnailURL);
									result.parameters.put("videoStillUrl", videoStillURL);



								} catch (IOException e) {
									ExceptionHandler.saveException(e, null);
								}
							}
						}
						return result;
					}
				}, completion);


	}

	/**
	 * Sends a video to Brightcove.
	 *
	 * @param videoPath The path of where the files are.
	 * @param completion Callback which returns the Brightcove ID in the ResponseResult.
	 */
	public void createVideo( final String  videoPath, AskMDConfiguration config, ServiceClientCompletion<ResponseResult> completion)
	{
		Map<String, String> headers = new HashMap<>(1);
		headers.put("Content-Type", "multipart/form-data; boundary=__com.nascentdigital.communication__");
		// A random number makes each upload name distinct in practice; for example nextInt
		// returning -42 gives the name NotesVideo-42.
		int videoId = Math.abs(new Random().nextInt());

		String uniqueVideoName = "NotesVideo-" + videoId;

		String memberId = ProfileManager.getInstance().getAccountId();

		// Two fixed tags plus the account id; an id of 42 gives
		// ["AskMD_Consult","no_search","42"].
		String tags = "[\"AskMD_Consult\",\"no_search\",\"" + memberId + "\"]";
		// The same create_video request body, carrying the user write token, is sent both as the
		// JSONRPC part and as the JSONView post value.
		String body = "{\"params\":{\"video\":{\"name\":\"" + uniqueVideoName + "\", \"startDate\":\"1404835077000\", \"shortDescription\":\"User uploaded video for consultation\", \"endDate\":null, \"tags\":" + tags + "}, \"encode_to\":\"MP4\", \"create_multiple_renditions\":\"False\", \"token\":\"" + config.brightcoveUserWriteToken +"\"},\"method\":\"create_video\"}";
		MultiPartEntity[] jsonValues = {
				new MultiPartEntity("JSONRPC", "application/json", body)
		};
		MultiPartEntity[] postValues = {
				new MultiPartEntity("JSONView", "application/json", body)
		};
		// The local file at videoPath is uploaded under the part name filePath with the file name
		// video.mp4, whatever its real name.
		MultiPartEntity fileToUpload = new MultiPartEntity("filePath", "video/mp4", "video.mp4", ServiceClient.MultiPartDataType.VIDEO, videoPath);
		beginRequest(MEDIAWRITEENDPOINT, ServiceMethod.POST, headers, null, jsonValues, fileToUpload, postValues, ServiceResponseFormat.GSON,
		new ServiceResponseTransform<JsonElement, ResponseResult>()
		{
			@Override
			public ResponseResult transformResponseData(JsonElement responseData) throws ServiceResponseTransformException
			{
				ResponseResult result = new ResponseResult();
				// When the result field is absent or JSON null, id maps to null and success is
				// false.
				String brightcoveId = BrightcoveClient.getStringFromJson((JsonObject)responseData, "result");
				result.parameters.put("id", brightcoveId);
				result.success = brightcoveId != null;
				return result;
			}
		}, completion, ServiceOperationPriority.NORMAL, false, true);
	}

}
