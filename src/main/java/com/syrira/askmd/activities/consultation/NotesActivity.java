/*
 * Lets the user edit the text note of the current consultation and attach one photo or video to
 * it, then writes both back to the server. onCreate takes the shared consultation from
 * ConsultationManager, fills in the note and loads a preview of any existing asset. The buttons
 * check permissions and then open the camera or gallery. onActivityResult turns each result into
 * the fields _fileUri, _currentImage, _mediaType and _mediaState. saveNote branches on _mediaState
 * to upload, delete or only update the text. Every successful path ends in finishActivity, which
 * saves the consultation and closes the screen with RESULT_OK.
 */
package com.syrira.askmd.activities.consultation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.NavUtils;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.common.PhotoViewerActivity;
import com.syrira.askmd.activities.healthcheck.VideoPlayerActivity;
import com.syrira.askmd.managers.Action;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.AskMDConfiguration;
import com.syrira.askmd.models.consultation.Asset;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.services.brightcove.BrightcoveClient;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.Devices;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.LoadBitmapTask;
import com.syrira.askmd.utilities.PermissionHelper;
import com.syrira.askmd.utilities.StringHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.hockeyapp.android.ExceptionHandler;

public class NotesActivity extends BaseActivity
{
    /**
     * Each request code is distinct so onActivityResult can tell which picker or camera answered;
     * codes it does not know go to BaseActivity.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQ = 4411;
    private static final int CAPTURE_VIDEO_ACTIVITY_REQ = 4422;
    private static final int GALLERY_IMAGE_ACTIVITY_REQ = 4433;
    private static final int GALLERY_VIDEO_ACTIVITY_REQ = 4444;
    /**
     * Prefix for File.createTempFile, which puts random digits between it and the extension. For
     * example, media_temp_output123.jpeg.
     */
    private static final String MEDIA_TEMP_OUTPUT_FILE = "media_temp_output";

    /**
     * Local location of the newly chosen media. Previews and the video upload read it through
     * getPath(). DeleteNoteMedia resets it to null.
     */
    private URI _fileUri = null;
    /**
     * Set only by CaptureVideo on one named device, where the capture location is chosen here.
     * onActivityResult uses it when MediaStore yields no row for the result.
     */
    private Uri _tempVideo = null;
    /**
     * File Uri of a temp JPEG, passed as EXTRA_OUTPUT to the gallery picker. It is the fallback
     * source when the picked stream cannot be decoded.
     */
    private Uri returnedImage = null;
    /**
     * Written by every getTempOutputFile call, so it always names the most recently created temp
     * file. The camera branch of onActivityResult depends on that.
     */
    private String returnedImagePath = null;
    private ImageButton _mediaPreviewImage = null;
    private ImageButton _playMediaIcon = null;
    private ImageButton _deleteNoteMediaButton = null;
    private MediaType _mediaType = MediaType.Photo;
    private MediaState _mediaState = MediaState.Unchanged;
    /**
     * Bitmap that saveNote uploads for a new photo. deleteNote also checks it to decide whether
     * media is on screen.
     */
    private Bitmap _currentImage = null;
    private Consultation mConsultation;
    /**
     * Column order matters: index 2 (DATA) is read by position in onActivityResult, and the log
     * line prints indexes 0 to 2.
     */
    private static String[] videoColumns= {MediaStore.Video.Media.DURATION, MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
    private static final int MAXIMUM_VIDEO_LENGTH = 30;
    /**
     * MediaStore id of the chosen video, filled by onActivityResult and read by
     * getThumbnailPathForVideo.
     */
    private long _fileId;
    /**
     * Set during the video save chain and read later by finishActivity, so it must be a field
     * rather than a local.
     */
    private String brightcoveId = null;
    /**
     * The button listeners reach the activity through this weak reference and do nothing if it has
     * been cleared.
     */
    private WeakReference<NotesActivity> activity;


    /**
     * Binds the views and wires up the buttons. Any existing asset's preview is loaded in the
     * background behind a progress indicator.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consultation_results_notes_activity);
        activity = new WeakReference<NotesActivity>(this);

        setToolBar(true);
        setActionBarTitle(getString(R.string.add_notes));

        // Edits here go straight to the consultation object held by ConsultationManager. Later
        // updateNote and asset assignments therefore change the shared instance before it is
        // saved.
        mConsultation = ConsultationManager.consultManagerInstance.consultation;
        // Falls back to the summary's topic name when the consultation has no title of its own.
        String title = StringHelper.isNullOrEmpty(mConsultation.title) ? mConsultation.consultSummary.getTopicName(): mConsultation.title;
        setActionBarSubtitle(title);

        // The saved note text is shown only when the summary says one exists; otherwise the field
        // keeps its layout default.
        if(mConsultation.consultSummary.hasNote)
        {
            TextView noteText = (TextView) findViewById(R.id.notesView);
            noteText.setText(mConsultation.note);
        }
        _mediaPreviewImage = (ImageButton) findViewById(R.id.mediaPreviewImage);

        _playMediaIcon = (ImageButton) findViewById(R.id.play_button);

        // The play icon starts hidden unless there is an existing video asset with a bitmap url.
        // It is shown later when a video is picked.
        if(!(mConsultation.asset != null && mConsultation.asset.generalBitmapUrl != null && mConsultation.asset.type == Asset.AssetType.Video)){
            _playMediaIcon.setVisibility(View.GONE);
        }
        _playMediaIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                previewImageClicked();
            }
        });
        _mediaPreviewImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                previewImageClicked();
            }
        });

        _deleteNoteMediaButton = (ImageButton) findViewById(R.id.deleteNoteMediaButton);
        _deleteNoteMediaButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DeleteNoteMedia(false, null);
            }
        });

        ImageButton takePhotoButton = (ImageButton) findViewById(R.id.takePhotoButton);
        takePhotoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NotesActivity act = activity.get();
                if(act != null){
                    // When this returns true the permissions are already held and capture starts
                    // at once. Otherwise onRequestPermissionsResult starts it after the user
                    // grants them.
                    if(PermissionHelper.getPermissionsIfNeeded(act, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionHelper.permissionCallbackId.REQUEST_IMAGE, getString(R.string.camera_permission_rationale))){
                        CapturePhoto();
                    }
                }
            }
        });

        ImageButton takeVideoButton = (ImageButton) findViewById(R.id.takeVideoButton);
        takeVideoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NotesActivity act = activity.get();
                if(act != null){
                    // Same gate as the photo button, but for video. A later grant ends in
                    // CaptureVideo through REQUEST_VIDEO.
                    if(PermissionHelper.getPermissionsIfNeeded(act, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionHelper.permissionCallbackId.REQUEST_VIDEO, getString(R.string.camera_permission_rationale))){
                        CaptureVideo();
                    }
                }
            }
        });

        ImageButton addFromLibraryButton = (ImageButton) findViewById(R.id.addFromLibraryButton);
        addFromLibraryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NotesActivity act = activity.get();
                if(act != null){
                    // The gallery only needs read access. A later grant reopens the picker through
                    // REQUEST_READ_EXTERNAL.
                    if(PermissionHelper.getPermissionIfNeeded(act, Manifest.permission.READ_EXTERNAL_STORAGE, PermissionHelper.permissionCallbackId.REQUEST_READ_EXTERNAL, getString(R.string.camera_permission_rationale))){
                        GrabFromGallery();
                    }
                }
            }
        });

        // The preview loads from generalBitmapUrl off the UI thread. The delete button, and the
        // play icon for videos, appear only if a bitmap actually arrives, and progress is hidden
        // either way.
        if(mConsultation.asset != null){
            showProgress();
            new LoadBitmapTask(new LoadBitmapTask.LoadBitmapCompletion<Bitmap>()
            {
                @Override
                public void callback(Bitmap previewBitmap)
                {
                    if(previewBitmap != null){
                        _mediaPreviewImage.setImageBitmap(PhotoViewerActivity.scaleBitmap(previewBitmap));

                        _deleteNoteMediaButton.setVisibility(View.VISIBLE);
                        if(mConsultation.asset.type == Asset.AssetType.Video)
                            _playMediaIcon.setVisibility(View.VISIBLE);
                    }

                    hideProgress();
                }
            }).execute(mConsultation.asset.generalBitmapUrl);

            // Set right away, not in the callback, so the delete dialog and preview click know the
            // type before the bitmap loads. Any asset type other than Image counts as Video.
            _mediaType = mConsultation.asset.type == Asset.AssetType.Image ? MediaType.Photo : MediaType.Video;
        }
    }

    /**
     * Makes a unique temp file under the public Pictures/Camera or Movies/Camera folder, creating
     * the folder if needed. Returns null if the folder cannot be made or the file cannot be
     * created.
     */
    private File getTempOutputFile(boolean photo) {
        String path = photo ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES;
        File dir = new File(Environment.getExternalStoragePublicDirectory(path), "Camera");
        File tempFile = null;

        // Callers must handle null: CapturePhoto then starts no camera, and the gallery copy skips
        // writing the file.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.e("[ERROR]", "Failed to create storage directory.");
                return null;
            }
        }
        String extension = photo ? ".jpeg" : ".mp4";
        try {
            tempFile = File.createTempFile(MEDIA_TEMP_OUTPUT_FILE, extension, dir);
            // The file: prefix makes URI.create produce a file-scheme URI whose getPath() is this
            // absolute path, as the camera branch of onActivityResult needs.
            returnedImagePath = "file:" + tempFile.getAbsolutePath();
        } catch (IOException e) {
            Log.w("[WARN]", "Unable to create temporary file " + MEDIA_TEMP_OUTPUT_FILE + extension);
        }

        return tempFile;
    }
/**
 * Handles results from the photo/video capture and gallery pickers
 * and shows the chosen media in the preview.
 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any successful result from this activity's own requests is treated as new media by
        // default, and a cancelled one keeps the earlier state. Each failure branch below puts the
        // earlier state back, so a rejected or unreadable pick does not make saveNote upload anything.
        MediaState _previousState = _mediaState;
        _mediaState = resultCode == RESULT_OK ? MediaState.New : _previousState;
        // Each case sets _mediaType only on RESULT_OK, so a cancelled pick leaves both the type
        // and the preview as they were.
        switch (requestCode)
        {
            case CAPTURE_IMAGE_ACTIVITY_REQ:
            {
                if (resultCode == RESULT_OK)
                {
                    _mediaType = MediaType.Photo;
                    _playMediaIcon.setVisibility(View.GONE);
                    // A file-scheme result URI is used directly. Anything else, such as a content
                    // URI, falls through to the temp path recorded earlier.
                    if(data != null && data.getData() != null && "file".equals(data.getData().getScheme())){
                        _fileUri = URI.create(data.getData().toString());
                        showMediaPreview(_fileUri);
                    } else{
                        // With EXTRA_OUTPUT set, the camera usually returns no data URI, or the
                        // content URI it was given. In that case the preview falls back to the
                        // temp file that getTempOutputFile recorded in returnedImagePath.
                        _fileUri = URI.create(returnedImagePath);
                        showMediaPreview(_fileUri);
                    }
                }

                break;
            }
            // Camera video and gallery video share one path. Both are looked up in MediaStore to
            // get the file path, id and duration.
            case CAPTURE_VIDEO_ACTIVITY_REQ:
            case GALLERY_VIDEO_ACTIVITY_REQ:
            {
                AlertDialog.Builder alertDialog;
                if (resultCode == RESULT_OK)
                {
                    _mediaType = MediaType.Video;
                    Cursor auxCursor;
                    // A missing intent or data URI leaves auxCursor null and sends control to the
                    // _tempVideo fallback below.
                    if(data != null && data.getData() != null){
                        auxCursor = MediaStore.Video.query(getContentResolver(), data.getData(), videoColumns);
                    } else{
                        auxCursor = null;
                    }
                    if (auxCursor != null && auxCursor.moveToFirst())
                    {
                        int duration = 0;
                        String path;
                        Cursor mediaCursor;

                        // Reads the DATA path and closes this cursor before the wider query, so
                        // only one cursor is open at a time.
                        path = auxCursor.getString(auxCursor.getColumnIndex(videoColumns[2]));
                        auxCursor.close();
                        // Scans every external video row for one whose DATA path matches, ignoring
                        // case. The first match supplies duration, _fileId and _fileUri, then the
                        // loop stops.
                        mediaCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns,null, null, null);

                        if (mediaCursor != null) {
                            while (mediaCursor.moveToNext()) {
                                if (path.equalsIgnoreCase(mediaCursor.getString(2)))
                                {
                                    Log.d("VIDEO", mediaCursor.getString(0) + " " + mediaCursor.getString(1) + " " + mediaCursor.getString(2));
                                    duration = Integer.parseInt(mediaCursor.getString(mediaCursor.getColumnIndex(videoColumns[0])));
                                    _fileId = Long.parseLong(mediaCursor.getString(mediaCursor.getColumnIndex(videoColumns[1])));
                                    _fileUri = new File(mediaCursor.getString(mediaCursor.getColumnIndex(videoColumns[2]))).toURI();
                                    break;
                                }
                            }
                            mediaCursor.close();
                        }
                        // Duration is read from MediaStore in milliseconds, so the limit is 30 *
                        // 1000 + 999 = 30999 ms. A 30.9 s clip passes and a 31.0 s clip is
                        // rejected. If no MediaStore row matched the path, duration stays 0 and
                        // the clip passes.
                        // allow up to a second over the limit
                        int max_length = MAXIMUM_VIDEO_LENGTH * 1000 + 999;
                        // On success the thumbnail path comes from MediaStore using the _fileId
                        // set just above. The loaded bitmap is shown unscaled with the play and
                        // delete buttons.
                        if (duration <= max_length)
                        {
                            new LoadBitmapTask(new LoadBitmapTask.LoadBitmapCompletion<Bitmap>()
                            {
                                @Override
                                public void callback(Bitmap previewBitmap)
                                {
                                    _mediaPreviewImage.setImageBitmap(previewBitmap);
                                    _deleteNoteMediaButton.setVisibility(View.VISIBLE);
                                    _playMediaIcon.setVisibility(View.VISIBLE);
                                }

                            }).execute(getThumbnailPathForVideo());

                        } else
                        {
                            // The too-long clip is dropped: state goes back to what it was, so
                            // saveNote will not upload it, and the user sees the limit in seconds.
                            _mediaState = _previousState;
                            alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setMessage(String.format(getString(R.string.video_too_long),MAXIMUM_VIDEO_LENGTH));
                            alertDialog.setNegativeButton(getString(R.string.ok), null);
                            alertDialog.show();
                        }
                    } else{
                            if (auxCursor != null) auxCursor.close();
                            if(_tempVideo != null){
                                // The captured file path becomes a scheme-less URI whose getPath()
                                // returns it unchanged. A thumbnail is made from the file directly
                                // because MediaStore had no row.
                                _fileUri = URI.create(_tempVideo.getPath());
                                Bitmap temp = ThumbnailUtils.createVideoThumbnail(_tempVideo.getPath(), 3);
                                _mediaPreviewImage.setImageBitmap(temp);

                                _deleteNoteMediaButton.setVisibility(View.VISIBLE);
                                _playMediaIcon.setVisibility(View.VISIBLE);
                            } else{
                                _mediaState = _previousState;
                                alertDialog = new AlertDialog.Builder(this);
                                // The message template gets the word video for both of its
                                // placeholders.
                                alertDialog.setMessage(String.format(getString(R.string.unable_to_add_media), "video", "video"));
                                alertDialog.setNegativeButton(getString(R.string.ok), null);
                                alertDialog.show();
                            }

                    }
                }
                break;
            }
            case GALLERY_IMAGE_ACTIVITY_REQ:
            {
                if (resultCode == RESULT_OK)
                {
                    _mediaType = MediaType.Photo;
                    // Returns the sentinel string File Not Found! when MediaStore gives no DATA
                    // path. The branch below treats that as meaning the file must be copied
                    // locally.
                    String realPath = getRealPathFromURI(data.getData());
                    File path;
                    if (realPath.contains("File Not Found!"))
                    {
                        // Decodes the picked content stream and copies it into a new temp JPEG at
                        // quality 100, so _fileUri points to a local file. If decoding returns
                        // null, it falls back to the returnedImage location.
                        try
                        {
                            InputStream inputStream = getContentResolver().openInputStream(data.getData());
                            _currentImage = BitmapFactory.decodeStream(inputStream);
                            if (inputStream != null) inputStream.close();
                            if (_currentImage == null)
                            {
                                _currentImage = MediaStore.Images.Media.getBitmap(getContentResolver(), returnedImage);
                            }
                            path = getTempOutputFile(true);
                            // When no temp file could be made, _fileUri keeps its old value, but
                            // the decoded bitmap is still shown and will be uploaded from
                            // _currentImage.
                            if(path != null){
                                FileOutputStream outStream = new FileOutputStream(path);
                                _currentImage.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                                _fileUri = URI.create(path.getPath());
                                outStream.flush();
                                outStream.close();
                            }

                            _mediaPreviewImage.setImageBitmap(_currentImage);
                            _playMediaIcon.setVisibility(View.GONE);

                        } catch (IOException e)
                        {
                            // An unreadable picture restores the earlier state, tells the user,
                            // and records the exception with ExceptionHandler.
                            _mediaState = _previousState;
                            AlertDialog.Builder alertDialog;
                            alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setMessage(String.format(getString(R.string.unable_to_add_media), "picture", "picture"));
                            alertDialog.setNegativeButton(getString(R.string.ok), null);
                            alertDialog.show();

                            ExceptionHandler.saveException(e, null);
                        }
                    } else
                    {
                        // realPath has spaces encoded as %20, so URI.create accepts it, and
                        // getPath() decodes it again. For example, /sdcard/My%20Pics/a.jpg reads
                        // back as /sdcard/My Pics/a.jpg.
                        _fileUri = URI.create(realPath);
                        _playMediaIcon.setVisibility(View.GONE);
                        showMediaPreview(_fileUri);
                    }
                }
                break;
            }
            default:
                // Results this activity did not request must not change the media state, so it is
                // restored before passing them to BaseActivity.
                _mediaState = _previousState;
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Queries the content URI, moves to its first row and reads the MediaStore DATA column when
     * the column-index check passes. Otherwise it keeps the sentinel. The cursor is closed
     * whenever one was returned.
     */
    private String getRealPathFromURI(Uri contentUri)
    {
        String realPath = "File Not Found!";
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor != null)
        {
            cursor.moveToNext();
            if (cursor.getColumnIndex(MediaStore.Images.Media.DATA) > 0)
            {
                realPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // Encodes spaces so the caller's URI.create call does not reject the path. For
                // example, /a b.jpg becomes /a%20b.jpg.
                realPath = realPath.replace(" ", "%20");
            }
            cursor.close();
        }

        return realPath;
    }

    /**
     * Returns the file path of the MediaStore thumbnail for the video with id _fileId, or null if
     * no thumbnail row is found.
     */
    private String getThumbnailPathForVideo()
    {
        Cursor cursor = null;
        int videoIdColumn;

        String[] projection     = { MediaStore.Video.Media.DATA };

        // The returned Bitmap is discarded. The call is made so MediaStore produces the thumbnail
        // before the table is queried below.
        MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), _fileId, 3, null);

        try
        {
            // Filters the thumbnail table by VIDEO_ID equal to _fileId, which must already have
            // been set by onActivityResult.
            cursor = getContentResolver().query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    projection,
                    MediaStore.Video.Thumbnails.VIDEO_ID + " = " + _fileId,
                    null,
                    null);

            if (cursor != null && cursor.moveToFirst())
            {
                videoIdColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);

                String imagePath = cursor.getString(videoIdColumn);

                return imagePath;
            }
        } finally
        {
            // Runs on the early return above as well, so the cursor is closed on every path.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Asks for confirmation, then clears the preview and state. With deleteFromConsult, it also
     * deletes the asset on the server. The completion, if given, receives whether the removal took
     * effect.
     */
    private void DeleteNoteMedia(final boolean deleteFromConsult, final Action<Boolean> completion)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        String type = _mediaType == MediaType.Photo ? "photo" : "video";
        alertDialog.setMessage(String.format("Are you sure you want to remove this %s?", type));
        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Removed is used only when a server asset exists to delete on save. Discarding
                // media that was never uploaded simply returns to Unchanged.
                _mediaState = mConsultation.asset != null ? MediaState.Removed : MediaState.Unchanged;
                _mediaPreviewImage.setImageDrawable(null);
                if(_playMediaIcon != null) _playMediaIcon.setVisibility(View.GONE);
                _deleteNoteMediaButton.setVisibility(View.GONE);

                if(_fileUri != null)
                   _fileUri = null;

                if(mConsultation.asset != null){
                    // The cached video entry for this consultation is dropped so
                    // previewImageClicked does not find stale local data.
                    if(mConsultation.asset.type == Asset.AssetType.Video && ConsultationManager.assetCache.get(mConsultation.consultSummary.userDocID) != null){
                        ConsultationManager.assetCache.remove(mConsultation.consultSummary.userDocID);
                    }

                    if(deleteFromConsult){
                        final String accountId = ProfileManager.getInstance().getAccountId();
                        // Strips the path prefix to get the id. For example, /asset/abc123 becomes
                        // abc123.
                        String assetId = mConsultation.asset.uri.replace("/asset/", "");
                        SyriraClient.getSharedInstance().deleteConsultAssetWithConsultID(accountId, mConsultation.consultSummary.userDocID, assetId, new ServiceClientCompletion<ResponseResult>()
                        {
                            @Override
                            public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
                            {
                                // mConsultation.asset is cleared only when the server delete
                                // succeeds. The completion then runs with whether the delete
                                // succeeded.
                                if(serviceResultStatus == ServiceResultStatus.SUCCESS){
                                    mConsultation.asset = null;
                                }
                                if(completion != null)
                                    completion.callback(serviceResultStatus == ServiceResultStatus.SUCCESS);
                            }
                        });
                        // Returns early so the completion is not also called below; here it runs
                        // only from the server callback.
                        return;
                    }
                }
                // Reached when nothing needs deleting on the server, so the caller is told the
                // removal succeeded immediately.
                if(completion != null)
                    completion.callback(true);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // deleteNote shows progress before opening this dialog, so declining must hide it
                // again.
                hideProgress();
            }
        });
        alertDialog.show();
    }

    /**
     * Shared failure message for the upload chains in saveNote; imageType is inserted as the media
     * word.
     */
    private void DisplayUploadWarning(String imageType)
    {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(String.format("We're sorry, we could not add that %s to your notes. Please try again!", imageType));
        alertDialog.setNegativeButton(getString(R.string.ok), null);
        alertDialog.show();
    }

    /**
     * Shown when a server delete fails, leaving the note unsaved.
     */
    private void showNotSavedWarning()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getString(R.string.not_saved_try_again));
        alertDialog.setNegativeButton(getString(R.string.ok), null);
        alertDialog.show();
    }

    /**
     * Opens the photo viewer or video player. An unchanged existing asset is shown from the
     * consultation; otherwise the local _fileUri path is passed as url.
     */
    private void previewImageClicked() {
        Intent intent;
        if (_mediaType == MediaType.Photo) {
            intent = new Intent(this, PhotoViewerActivity.class);
            // For photos the viewer gets a use_consult_asset flag (value empty) instead of a url
            // when the saved asset is still current.
            if(_mediaState == MediaState.Unchanged && mConsultation.asset != null)
                intent.putExtra("use_consult_asset", "");
            else
                intent.putExtra("url", _fileUri.getPath());
        } else {
            intent = new Intent(this, VideoPlayerActivity.class);
            if(_mediaState == MediaState.Unchanged && mConsultation.asset != null){
                Asset newAsset = ConsultationManager.assetCache.get(mConsultation.consultSummary.userDocID);

                // When the cached asset's url contains that marker file name, the locally recorded
                // video path is played instead of the server url.
                if(newAsset != null && newAsset.url.contains("syrira-home-logo.png")) {
                    intent.putExtra("url", newAsset.localVideoPath);
                } else {
                    intent.putExtra("url", mConsultation.asset.url);
                }
            }
            else
                intent.putExtra("url", _fileUri.getPath());
        }

        startActivity(intent);
    }

    /*
     * Capture new photo with device camera, save to temporary storage
     */
    private void CapturePhoto() {
        // Read permission is granted so the camera app can use the FileProvider URI given as
        // EXTRA_OUTPUT.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The temp file also sets returnedImagePath, which onActivityResult falls back to. If it
        // is null, no camera is started.
        File file = getTempOutputFile(true);
        if(file != null){
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws.
            Uri fileUri = FileProvider.getUriForFile(this, "com.syrira.askmd.provider", file);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQ);
        }
    }

    /*
     * Capture new video with device camera
     */
    private void CaptureVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The duration limit is given in seconds, here 30. onActivityResult still checks the real
        // length in milliseconds.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAXIMUM_VIDEO_LENGTH);

        String phoneType = Devices.getDeviceName(Build.DEVICE);


        // Only for this device is an output location chosen and kept in _tempVideo. Elsewhere the
        // camera app chooses it and returns it in the result intent.
        if("LGE Nexus 4".equalsIgnoreCase(phoneType))
        {
            _tempVideo = getOutputVideoUri();
            if (_tempVideo != null) intent.putExtra(MediaStore.EXTRA_OUTPUT, _tempVideo);
        }
        startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQ);
    }

    /**
     * Builds the location of a new MP4 under DCIM/ASKMD_VIDEO, or null if the folder cannot be
     * created. On Android N and later it is a FileProvider content URI; on older versions a plain
     * file URI.
     */
    private Uri getOutputVideoUri() {

        Uri fileUri = null;
        String state = Environment.getExternalStorageState();
        File mediaStorageDir;
        if (state != null) {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), "ASKMD_VIDEO");
        } else {
            mediaStorageDir = null;
        }
        if (mediaStorageDir == null) {
            return null;
        }
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.e("NotesMedia", "failed to create directory: " + mediaStorageDir);
            return null;
        }

        File mediaFile = null;
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        mediaFile = new File(mediaStorageDir, "VID_" + timeStamp + ".mp4");


        // From Android N, passing file URIs to other apps is not allowed, so a content URI from
        // the package's provider authority is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String applicationId = getApplicationContext().getPackageName() + ".provider";
            fileUri = FileProvider.getUriForFile(this, applicationId, mediaFile);
        } else {
            fileUri = Uri.fromFile(mediaFile);
        }
        return fileUri;
    }

    /*
     * Open image/video picker
     */
    private void GrabFromGallery() {
        // Only indexes 0 and 1 have cases. Picking Cancel (index 2) just closes the dialog.
        final CharSequence[] items = {"Photo", "Video", "Cancel"};
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                File img;
                Intent intent;
                switch(item){
                    case 0:
                        intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Makes a temp JPEG ahead of time. Its URI is both the picker's
                        // EXTRA_OUTPUT and the fallback bitmap source in onActivityResult.
                        img = getTempOutputFile(true);
                        returnedImage = Uri.fromFile(img);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, returnedImage);
                        intent.setType("image/*");
                        startActivityForResult(intent, GALLERY_IMAGE_ACTIVITY_REQ);
                        break;
                    case 1:
                        // Video picks need no temp file; onActivityResult finds the file through
                        // MediaStore.
                        intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("video/*");
                        startActivityForResult(intent, GALLERY_VIDEO_ACTIVITY_REQ);
                        break;
                }
            }
        });
        alert.show();
    }

    /**
     * When photo taken/selected, show that image in a preview below the selection buttons.
     */
    private void showMediaPreview(URI mediaUri)
    {
        // When the file does not exist, nothing is shown and no message appears; the media state
        // set by onActivityResult stays as it is.
        String photoPath = mediaUri.getPath();
        File file = new File(photoPath);
        if (file.exists())
        {
            try
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at half size in each dimension. For example, a 4000x3000 photo becomes
                // 2000x1500, a quarter of the pixels.
                options.inSampleSize = 2;
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                // Copies the bitmap through the rotation matrix that calculateRotation gives for
                // the file, then scales it with PhotoViewerActivity.scaleBitmap before display.
                Bitmap original = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), LoadBitmapTask.calculateRotation(file), true);
                showMediaPreview(PhotoViewerActivity.scaleBitmap(original));
            } catch (Exception ex)
            {
                AlertDialog.Builder alertDialog;
                alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(String.format(getString(R.string.unable_to_add_media), "picture", "picture"));
                alertDialog.setNegativeButton(getString(R.string.ok), null);
                alertDialog.show();
                ExceptionHandler.saveException(ex, null);
            }
        }
    }

    /**
     * The bitmap shown here also becomes _currentImage, so a new photo is uploaded at this
     * decoded, rotated and scaled size.
     */
    private void showMediaPreview(Bitmap photo)
    {
        _currentImage = photo;
        Drawable photoPreview = new BitmapDrawable(getResources(), photo);

        // Show preview image and delete icon
        _mediaPreviewImage.setScaleType(ImageView.ScaleType.FIT_START);
        _mediaPreviewImage.setImageDrawable(photoPreview);
        _deleteNoteMediaButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Records the screen as the Make Notes state each time it comes to the front.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        TrackingHelper.trackCustomAppState("Make Notes");
    }

    /**
     * Home goes up to the parent screen without saving. Save and delete start their async flows,
     * and any other item goes to BaseActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.action_save:
                saveNote();
                break;
            case R.id.action_delete:
                deleteNote();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Adds the notes menu, with save and delete, to the items BaseActivity provides.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.notes_menu, menu);

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Clears the helper's in-progress flag before acting, so a later button press can ask
        // again.
        PermissionHelper.isRequestingPermissions = false;
        // Treats requestCode as an ordinal of permissionCallbackId. A code outside that range
        // would throw ArrayIndexOutOfBoundsException.
        PermissionHelper.permissionCallbackId reqId = PermissionHelper.permissionCallbackId.values()[requestCode];
        switch (reqId)
        {
            case REQUEST_IMAGE:
                if(PermissionHelper.verifyPermissions(grantResults)){
                    CapturePhoto();
                }
                break;
            case REQUEST_VIDEO:
                if(PermissionHelper.verifyPermissions(grantResults)){
                    CaptureVideo();
                }
                break;
            case REQUEST_READ_EXTERNAL:
                if(PermissionHelper.verifyPermissions(grantResults)){
                    GrabFromGallery();
                }
                break;
        }
    }

    /**
     * Clears the note and removes any media. When media is on screen or saved on the server, the
     * note is cleared only after DeleteNoteMedia reports success.
     */
    private void deleteNote(){
        showProgress();
        if(_currentImage != null || mConsultation.asset != null){
            DeleteNoteMedia(true, new Action<Boolean>()
            {
                @Override
                public void callback(Boolean value)
                {
                    if(value){
                        // null text with no media empties the note before finishActivity saves the
                        // consultation and closes the screen.
                        mConsultation.updateNote(null, false);
                        finishActivity();
                    } else {
                        hideProgress();
                        showNotSavedWarning();
                    }
                }
            });
        } else{
            mConsultation.updateNote(null, false);
            finishActivity();
        }
    }

    /**
     * Saves the note text and applies the media change recorded in _mediaState: New uploads,
     * Removed deletes on the server, Unchanged only updates the text. Every success ends in
     * finishActivity.
     */
    private void saveNote(){
        TextView tv = (TextView) findViewById(R.id.notesView);
        final String note = tv.getText().toString();
        // Taken before any media change, so the Unchanged branch keeps the existing media flag.
        final Boolean hasMedia = mConsultation.asset != null;
        final String accountId = ProfileManager.getInstance().getAccountId();

        if(_mediaState == MediaState.New){
            showProgress();
            final SyriraClient client = SyriraClient.getSharedInstance();
            final String consultId = mConsultation.consultSummary.userDocID;
            // The old asset is deleted with no completion and no waiting. The new upload starts at
            // once whatever that delete's outcome.
            if(hasMedia){
                String assetId = mConsultation.asset.uri.replace("/asset/", "");
                client.deleteConsultAssetWithConsultID(accountId, consultId, assetId, null);
            }

            // Photo chain: upload the bitmap, then link the returned uri to the consultation. Only
            // if both succeed is the asset stored and the activity finished.
            if(_mediaType == MediaType.Photo){
                client.addImageAsset(_currentImage, new ServiceClientCompletion<ResponseResult>()
                {
                    @Override
                    public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
                    {
                        if(serviceResultStatus == ServiceResultStatus.SUCCESS && resultValue.success){
                            final String uri = resultValue.parameters.get("uri").toString();
                            final String thumbnailUrl = resultValue.parameters.get("thumbnailURL").toString();

                            client.addConsultAssetWithUri(accountId, uri, Asset.AssetType.Image, consultId, new ServiceClientCompletion<ResponseResult>()
                            {
                                @Override
                                public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
                                {
                                    // The note is marked as having media before the link result is
                                    // checked, so it is updated even when linking fails.
                                    mConsultation.updateNote(note, true);
                                    hideProgress();

                                    if(serviceResultStatus == ServiceResultStatus.SUCCESS){
                                        mConsultation.asset = Asset.imageAsset(uri,"", thumbnailUrl);
                                        // Stores the local file path as generalBitmapUrl, the
                                        // value onCreate later passes to LoadBitmapTask for the
                                        // preview.
                                        mConsultation.asset.generalBitmapUrl = _fileUri.getPath();
                                        finishActivity();
                                    } else {
                                        DisplayUploadWarning("image");
                                        hideProgress();
                                    }
                                }
                            });
                        } else if (resultValue != null && resultValue.errorMessage.contains("exceeded")) {
                            hideProgress();
                            AlertDialog.Builder alertDialog;
                            alertDialog = new AlertDialog.Builder(NotesActivity.this);
                            alertDialog.setMessage("We're sorry, your image was too big to upload. Please try reducing the image quality on your camera and try again.");
                            alertDialog.setNegativeButton(getString(R.string.ok), null);
                            alertDialog.show();

                        } else{
                            DisplayUploadWarning("image");
                            hideProgress();
                        }
                    }
                });
            } else{
                // Video chain of five async steps: get configuration, upload the file through
                // BrightcoveClient, register the returned id, link the asset to the consultation,
                // then fetch video metadata. Any failure stops the chain with the video warning.
                client.getAskMDConfiguration(new ServiceClientCompletion<ResponseResult>()
                {
                    @Override
                    public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
                    {
                        if(serviceResultStatus == ServiceResultStatus.SUCCESS) {
                            final AskMDConfiguration config = (AskMDConfiguration)resultValue.parameters.get("config");
                            BrightcoveClient.getSharedInstance().createVideo(_fileUri.getPath(), config, new ServiceClientCompletion<ResponseResult>()
                            {
                                @Override
                                public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
                                {
                                    if(serviceResultStatus == ServiceResultStatus.SUCCESS && resultValue.success && resultValue.parameters.get("id") != null){
                                         // Kept in the field because finishActivity reads it to
                                         // fill the id extra.
                                         brightcoveId = resultValue.parameters.get("id").toString();

                                            client.addVideoAssetWithBrightCoveId(brightcoveId, new ServiceClientCompletion<ResponseResult>()
                                            {
                                                @Override
                                                public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
                                                {
                                                    if(serviceResultStatus == ServiceResultStatus.SUCCESS && !resultValue.parameters.isEmpty()){
                                                        final String consultId = mConsultation.consultSummary.userDocID;
                                                        final String assetUri = resultValue.parameters.get("assetUri").toString();
                                                        final String thumbnailUri = resultValue.parameters.get("thumbnailUri").toString();

                                                        client.addConsultAssetWithUri(accountId, assetUri, Asset.AssetType.Video, consultId, new ServiceClientCompletion<ResponseResult>()
                                                        {
                                                            @Override
                                                            public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
                                                            {
                                                                // As with photos, the note is marked as having media
                                                                // before the link status is known.
                                                                mConsultation.updateNote(note, true);

                                                                if(serviceResultStatus == ServiceResultStatus.SUCCESS){
                                                                    mConsultation.asset = Asset.videoAsset(assetUri, brightcoveId, thumbnailUri);
                                                                    // Records the local file so previewImageClicked can
                                                                    // play it from the cache.
                                                                    mConsultation.asset.localVideoPath = _fileUri.getPath();
                                                                    BrightcoveClient.getSharedInstance().getVideoMetadata(brightcoveId, config, new ServiceClientCompletion<ResponseResult>()
                                                                    {
                                                                        @Override
                                                                        public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
                                                                        {

                                                                            // If metadata fails, thumbnailUrl is set to empty.
                                                                            // finishActivity treats an empty value as the signal
                                                                            // to return the id extra.
                                                                            if(serviceResultStatus == ServiceResultStatus.SUCCESS && !resultValue.parameters.isEmpty()) {
                                                                                mConsultation.asset.generalBitmapUrl = getThumbnailPathForVideo();
                                                                                mConsultation.asset.thumbnailUrl = resultValue.parameters.get("thumbnailURL").toString();
                                                                                mConsultation.asset.url = resultValue.parameters.get("videoUrl").toString();
                                                                            } else {
                                                                                mConsultation.asset.generalBitmapUrl = getThumbnailPathForVideo();
                                                                                mConsultation.asset.thumbnailUrl = "";
                                                                            }

                                                                            // Caches the new asset under the consultation id;
                                                                            // previewImageClicked and DeleteNoteMedia look it up
                                                                            // under the same key.
                                                                            ConsultationManager.assetCache.put(consultId, mConsultation.asset);
                                                                            finishActivity();
                                                                        }
                                                                    });
                                                                } else{
                                                                    DisplayUploadWarning("video");
                                                                    hideProgress();
                                                                }
                                                            }
                                                        });
                                                    } else{
                                                        DisplayUploadWarning("video");
                                                        hideProgress();
                                                    }
                                                }
                                            });
                                    } else{
                                        DisplayUploadWarning("video");
                                        hideProgress();
                                    }
                                }
                            });
                        } else{
                            DisplayUploadWarning("video");
                            hideProgress();
                        }
                    }
                });
            }
        } else if(_mediaState == MediaState.Removed){
            showProgress();
            // The note is marked as having no media and finishActivity runs only after the server
            // delete succeeds.
            if(mConsultation.asset != null){
                // Removed is set only when an asset existed. The else branch covers the asset
                // having been cleared in the meantime.
                String consultId = mConsultation.consultSummary.userDocID;
                String assetId = mConsultation.asset.uri.replace("/asset/", "");
                SyriraClient.getSharedInstance().deleteConsultAssetWithConsultID(accountId, consultId, assetId, new ServiceClientCompletion<ResponseResult>()
                {
                    @Override
                    public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
                    {
                        if(serviceResultStatus == ServiceResultStatus.SUCCESS){
                            mConsultation.updateNote(note, false);
                            mConsultation.asset = null;
                            finishActivity();
                        } else {
                            hideProgress();
                            showNotSavedWarning();
                        }
                    }
                });
            } else{
                mConsultation.updateNote(note, false);
                finishActivity();
            }
        } else{
            // No media change: only the text is updated, keeping the media flag the consultation
            // already had.
            mConsultation.updateNote(note, hasMedia);
            finishActivity();
        }
    }

    /**
     * Saves the whole consultation through ConsultationManager. Success finishes with RESULT_OK.
     * Failure offers a retry, which calls this method again, or a cancel, which still finishes
     * with RESULT_OK without saving.
     */
    private void finishActivity(){
        showProgress();
        ConsultationManager.consultManagerInstance.saveConsult(mConsultation, false, new ServiceClientCompletion<ResponseResult>()
        {
            @Override
            public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
            {
                if (serviceResultStatus != ServiceResultStatus.SUCCESS)
                {
                    ErrorDialogHelper.handleError(R.string.empty_dialog_title, R.string.try_again, R.string.cancel, getString(R.string.not_saved_try_again), NotesActivity.this, new ErrorDialogHelper.ButtonClickListener()
                    {
                        @Override
                        public void positiveButtonClicked(DialogInterface dialog, int which)
                        {
                            finishActivity();
                        }

                        @Override
                        public void negativeButtonClicked(DialogInterface dialog, int which)
                        {
                            hideProgress();
                            Intent intent = getIntent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                }
                else
                {
                    Intent intent = getIntent();
                    // An asset with an empty thumbnailUrl adds brightcoveId to the result intent
                    // under the key id.
                    if(mConsultation.asset != null && mConsultation.asset.thumbnailUrl.isEmpty()){
                        Bundle extras = new Bundle();
                        extras.putString("id", brightcoveId);
                        intent.putExtras(extras);
                    }

                    hideProgress();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Chooses the viewer in previewImageClicked, the wording of the delete dialog, and the upload
     * chain in saveNote.
     */
    private enum MediaType{
        Photo,
        Video
    }

    /**
     * Unchanged means nothing to send, New means upload on save, and Removed means delete the
     * server asset on save. onActivityResult and DeleteNoteMedia set it; saveNote and
     * previewImageClicked read it.
     */
    private enum MediaState{
        Unchanged,
        New,
        Removed
    }
}
