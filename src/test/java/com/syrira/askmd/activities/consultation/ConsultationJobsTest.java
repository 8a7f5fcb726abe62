/*
 * Exercises the consultation results screens against the app's server through AppRunner. consult
 * signs up and walks one questionnaire to its end; summary reuses that consultation in later tests
 * while the same account still holds it. Most tests go from the summary to the details screen on
 * one tab, then to a sub-screen (result details, share, print, notes, physicians), and check what
 * the server kept by fetching the profile and consultations again. Device data comes from two
 * small content providers, granted permissions and a set last known location. The cached account
 * and consultation are static and outlive a test, so tests that delete or change the consultation
 * null _consultation to force a new questionnaire run.
 */
package com.syrira.askmd.activities.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.maps.model.Marker;
import com.syrira.askmd.AppRunner;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.EditActivity;
import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.activities.common.PhotoViewerActivity;
import com.syrira.askmd.activities.common.WebViewFragment;
import com.syrira.askmd.activities.healthcheck.VideoPlayerActivity;
import com.syrira.askmd.activities.questionnaire.QuestionnaireActivity;
import com.syrira.askmd.entities.GenderType;
import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.managers.QuestionnaireManager;
import com.syrira.askmd.models.consultation.Asset;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.consultation.Physician;
import com.syrira.askmd.models.consultation.Reference;
import com.syrira.askmd.models.consultation.Result;
import com.syrira.askmd.models.consultation.ResultDetail;
import com.syrira.askmd.models.questionnaire.Answer;
import com.syrira.askmd.models.questionnaire.BodyMeasurementQuestion;
import com.syrira.askmd.models.questionnaire.ProfileQuestion;
import com.syrira.askmd.models.questionnaire.Question;
import com.syrira.askmd.models.questionnaire.RangeQuestion;
import com.syrira.askmd.models.questionnaire.Topic;
import com.syrira.askmd.services.pkc.SetTopicResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.PermissionHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The consultation results jobs, each from a consultation finished through QuestionnaireActivity. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationJobsTest
{
	/**
	 * E-mail of the account that consult signed up; summary compares it with the current profile
	 * to tell whether that account is still the signed-in one.
	 */
	private static String _email;
	/**
	 * Consultation made by the last consult run, reused by summary as long as the profile still
	 * lists it.
	 */
	private static Consultation _consultation;

	/**
	 * Lets answers to this test's requests land while its profile is still there: the next test's
	 * start would otherwise meet them with no profile, and ProfileManager$9 writes into it.
	 */
	@After
	public void letAnswersLand() throws InterruptedException
	{
		// Twenty rounds of idling the looper 100 ms and sleeping 50 ms give at least one second of
		// real time (20 × 50 ms) for answers from background threads to be posted and run.
		for (int i = 0; i < 20; i++)
		{
			AppRunner.idle(100);
			Thread.sleep(50);
		}
	}

	@Test
	public void historyListsConsultationAndOpensSummary()
	{
		summary();
		Consultation consultation = _consultation;
		// Fetching again makes the drawer show what the server holds.
		fetchAgain();
		MainActivity main = AppRunner.launch(MainActivity.class);
		ListView drawer = main.findViewById(R.id.navList);
		// Keeps the last consultation row, so the assertion only proves that one is listed.
		int recent = -1;
		for (int i = 0; i < drawer.getAdapter().getCount(); i++)
			if (drawer.getAdapter().getItem(i) instanceof Consultation)
				recent = i;
		assertTrue("no recent consultation in the drawer", recent >= 0);
		// The drawer entry at position 3 switches main to the consultation list read next.
		drawer.performItemClick(null, 3, 3);
		AppRunner.idle(1000);
		ListView list = main.findViewById(R.id.consultationList);
		assertEquals(1, list.getAdapter().getCount());
		Consultation listed = (Consultation) list.getAdapter().getItem(0);
		assertEquals(consultation.consultSummary.userDocID, listed.consultSummary.userDocID);
		list.performItemClick(null, 0, 0);
		Activity summary = AppRunner.follow(main);
		AppRunner.idle(3000);
		assertTrue(summary instanceof SymptomsConsultationSummaryActivity);
		// The summary shows the total number of causes as text, which is matched against the
		// listed consultation's count.
		assertTrue(AppRunner.texts(summary).toString(),
				AppRunner.texts(summary).contains(String.valueOf(listed.getTotalItemCount())));
		assertEquals(consultation.getTotalItemCount(), listed.getTotalItemCount());
		// another person's history holds none of the account holder's consultations
		Activity other = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), ConsultationsSectionActivity.class)
				.putExtra("profileId", "someone-else"));
		assertEquals(View.VISIBLE, other.findViewById(R.id.noConsultationsTaken).getVisibility());
	}

	@Test
	public void deletingConsultationRemovesItOnTheServer() throws Exception
	{
		summary();
		ConsultationsSectionActivity section = AppRunner.launch(ConsultationsSectionActivity.class);
		ListView list = section.findViewById(R.id.consultationList);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.selection).performClick();
		// Ticking the row's selection box opens EditActivity's action mode, held in the private
		// _editMode field; its remove item is triggered through the mode's menu instead of the
		// action bar.
		Field mode = EditActivity.class.getDeclaredField("_editMode");
		mode.setAccessible(true);
		((ActionMode) mode.get(section)).getMenu().performIdentifierAction(R.id.remove, 0);
		AppRunner.idle(3000);
		fetchAgain();
		assertEquals(0, ProfileManager.getInstance().consultations.size());
		// The consultation is gone from the server, so the cache is dropped and the next test runs
		// the questionnaire again.
		_consultation = null;
	}

	@Test
	public void summaryCountsCausesAndOpensResults()
	{
		Activity summary = summary();
		Consultation consultation = ConsultationManager.consultManagerInstance.consultation;
		List<String> texts = AppRunner.texts(summary);
		// The summary must show the total and both category counts as texts of their own.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(String.valueOf(consultation.getTotalItemCount()),
				String.valueOf(consultation.getCategoryItemCount("Common Causes")),
				String.valueOf(consultation.getCategoryItemCount("Less Common Causes")))));
		summary.findViewById(R.id.resultsButton).performClick();
		AppRunner.idle(2000);
		Intent details = AppRunner.nextStarted(summary);
		assertEquals(ConsultationDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The results button opens the details screen with the RESULTS constant's ordinal as its
		// tab extra.
		assertEquals(ConsultationDetailsActivity.ConsultDetailsTab.RESULTS.ordinal(), details.getIntExtra("tab", -1));
	}

	@Test
	public void detailsWithoutConsultationWarnsAndCloses()
	{
		// No consultation is current, so the details screen shows a dialog; confirming it finishes
		// the screen.
		AppRunner.startServer();
		ConsultationManager.consultManagerInstance.consultation = null;
		Activity details = AppRunner.launch(ConsultationDetailsActivity.class);
		AppRunner.idle(100);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idle(100);
		assertTrue(details.isFinishing());
	}

	@Test
	public void flaggingCauseIsSaved()
	{
		Activity details = details(ConsultationDetailsActivity.ConsultDetailsTab.RESULTS);
		ListView list = details.findViewById(R.id.causesAndRecommendationsList);
		int position = position(list, "Migraine");
		// The flag is saved on the server, which the refetch below reads back as one flagged
		// cause.
		list.getAdapter().getView(position, null, list).findViewById(R.id.flagButton).performClick();
		AppRunner.idle(3000);
		fetchAgain();
		assertEquals(1, ProfileManager.getInstance().consultations.get(0).consultSummary.numCausesFlagged);
		// opened again from the history, the cause is still flagged
		list = details(fromHistory(), ConsultationDetailsActivity.ConsultDetailsTab.RESULTS).findViewById(R.id.causesAndRecommendationsList);
		assertTrue(((CheckBox) list.getAdapter().getView(position(list, "Migraine"), null, list).findViewById(R.id.flagButton)).isChecked());
	}

	@Test
	public void resultDetailsShowReferencesAndForEmergencyNearestHospital()
	{
		// A place with a hospital on the server's list, so the emergent result below can name the
		// nearest one.
		locate(37.76, -122.41);
		Activity details = details(ConsultationDetailsActivity.ConsultDetailsTab.RESULTS);
		ListView list = details.findViewById(R.id.causesAndRecommendationsList);
		list.performItemClick(null, position(list, "Tension headache"), 0);
		ResultDetailsActivity result = (ResultDetailsActivity) AppRunner.follow(details);
		assertTrue(children(result).stream().anyMatch(child -> child instanceof Reference
				&& ((Reference) child).fullReference(false).contains("Tension-type headache in adults")));
		// a test's info link opens its page in the screen
		ExpandableListView causes = result.findViewById(R.id.causeDetailsList);
		ExpandableListAdapter adapter = causes.getExpandableListAdapter();
		// Walks every child of every group and clicks the info link on each Physical exam row.
		for (int group = 0; group < adapter.getGroupCount(); group++)
			for (int child = 0; child < adapter.getChildrenCount(group); child++)
				if (adapter.getChild(group, child) instanceof ResultDetail && "Physical exam".equals(((ResultDetail) adapter.getChild(group, child)).title))
					adapter.getChildView(group, child, false, null, causes).findViewById(R.id.link).performClick();
		AppRunner.idle(2000);
		// The link puts a WebViewFragment in the details container, loading the media page from
		// the server's base URL.
		Fragment page = result.getSupportFragmentManager().findFragmentById(R.id.causeDetailsContainer);
		assertTrue(String.valueOf(page), page instanceof WebViewFragment);
		assertEquals(StandInServer.baseUrl() + "/pkc/media/mm8001", shadowOf((WebView) page.getView()).getLastLoadedUrl());
		// Meningitis is the emergent cause, so its details show the nearest hospital with call and
		// directions buttons.
		list.performItemClick(null, position(list, "Meningitis"), 0);
		result = (ResultDetailsActivity) AppRunner.follow(details);
		AppRunner.idle(3000);
		assertTrue(AppRunner.texts(result).toString(), AppRunner.texts(result).toString().contains("Mission General Hospital"));
		result.findViewById(R.id.callButton).performClick();
		// The call button asks first; confirm accepts and returns the ACTION_CALL intent with the
		// hospital's number.
		assertEquals("tel:4155550200", confirm(result, Intent.ACTION_CALL).getDataString());
		result.findViewById(R.id.directionsButton).performClick();
		Intent directions = started(result, Intent.ACTION_VIEW);
		// The start address is the located position and the end is the hospital's coordinates.
		assertEquals("http://maps.google.com/maps?saddr=37.76,-122.41&daddr=37.7557,-122.4048", directions.getDataString());
	}

	@Test
	public void emailingSummaryWithPickedContact()
	{
		Activity details = details(ConsultationDetailsActivity.ConsultDetailsTab.RESULTS);
		shadowOf(details).clickMenuItem(R.id.action_share);
		ShareConsultationActivity share = (ShareConsultationActivity) AppRunner.follow(details);
		// Grants contacts access, registers an app that answers the e-mail pick, and installs
		// Contacts under the contacts authority so the app's lookup reaches it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		ResolveInfo contactsApp = new ResolveInfo();
		contactsApp.activityInfo = new ActivityInfo();
		contactsApp.activityInfo.packageName = "com.android.contacts";
		contactsApp.activityInfo.name = "com.android.contacts.Picker";
		shadowOf(share.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK)
				.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE), contactsApp);
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		shadowOf(share).clickMenuItem(R.id.action_pick_contact);
		Intent pick = started(share, Intent.ACTION_PICK);
		// Returns the URI of contact row 7; Contacts.query only yields a row when its first
		// selection argument is "7".
		shadowOf(share).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_URI, "7")));
		assertEquals("dr.lee@example.com", ((EditText) share.findViewById(R.id.emailField)).getText().toString());
		share.findViewById(R.id.physicianFlag).performClick();
		share.findViewById(R.id.sendButton).performClick();
		// idleUntil is true once sending has finished the share screen within 10 s.
		assertTrue(AppRunner.idleUntil(share::isFinishing, 10000));
	}

	/** The device's contacts: one e-mail row, id 7. */
	public static class Contacts extends ContentProvider
	{
		/**
		 * Builds a cursor with the caller's columns and adds the one row, name then e-mail;
		 * MatrixCursor.addRow throws unless the projection has exactly two columns. Any other id
		 * gives an empty cursor.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(projection);
			if ("7".equals(args[0]))
				cursor.addRow(new Object[] {"Dr. Lee", "dr.lee@example.com"});
			return cursor;
		}

		@Override
		public boolean onCreate()
		{
			// Returning true reports the provider as loaded; the remaining operations below do
			// nothing, since the tests only read.
			return true;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	@Test
	public void printingHandsPdfToPrintDialog()
	{
		Activity details = details(ConsultationDetailsActivity.ConsultDetailsTab.RESULTS);
		shadowOf(details).clickMenuItem(R.id.action_print);
		AppRunner.idle(3000);
		Activity print = AppRunner.follow(details);
		assertTrue(print instanceof PrintDialogActivity);
		// The consultation's pdf field is Base64 text; after decoding, the first five bytes must
		// be the PDF signature.
		byte[] pdf = Base64.decode(ConsultationManager.consultManagerInstance.consultation.pdf, Base64.DEFAULT);
		assertTrue(new String(pdf, 0, 5).equals("%PDF-"));
		// a result's details print the same way
		ListView list = details.findViewById(R.id.causesAndRecommendationsList);
		list.performItemClick(null, position(list, "Migraine"), 0);
		Activity result = AppRunner.follow(details);
		// A result's details screen has its own print item, which opens the same print dialog.
		shadowOf(result).clickMenuItem(R.id.action_print);
		AppRunner.idle(3000);
		assertTrue(AppRunner.follow(result) instanceof PrintDialogActivity);
	}

	@Test
	public void noteWithPhotoIsSavedViewedAndDeleted() throws Exception
	{
		Activity details = details(ConsultationDetailsActivity.ConsultDetailsTab.FOR_YOUR_VISIT);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// Item 0 of the add dialog picks from the gallery, which shows up as an ACTION_PICK
		// intent.
		details.findViewById(R.id.notesCard).performClick();
		NotesActivity notes = (NotesActivity) AppRunner.follow(details);
		((TextView) notes.findViewById(R.id.notesView)).setText("Ask about the stiff neck");
		notes.findViewById(R.id.addFromLibraryButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = started(notes, Intent.ACTION_PICK);
		// Writes a real 40×30 JPEG to a temporary file and hands it back as the gallery's pick, so
		// the app can decode and upload it.
		File photo = File.createTempFile("photo", ".jpeg");
		try (FileOutputStream out = new FileOutputStream(photo))
		{
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(notes).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		shadowOf(notes).clickMenuItem(R.id.action_save);
		// Saving uploads the note and photo and finishes the screen, given up to 15 s.
		assertTrue(AppRunner.idleUntil(notes::isFinishing, 15000));
		Consultation saved = savedConsultation();
		assertEquals("Ask about the stiff neck", saved.note);
		assertEquals(Asset.AssetType.Image, assets(saved).get(0).type);

		// opened again from the history, For Your Visit shows the note and the answers, and so does the Notes screen
		details = details(fromHistory(), ConsultationDetailsActivity.ConsultDetailsTab.FOR_YOUR_VISIT);
		assertTrue(AppRunner.texts(details).toString(), AppRunner.texts(details).containsAll(
				Arrays.asList("Ask about the stiff neck", "About you", "Your symptoms")));
		// the photo, fetched from the server, shows there and in the viewer
		ImageView media = details.findViewById(R.id.noteMedia);
		// The note's photo is fetched from the server asynchronously, so the test waits for the
		// drawable.
		assertTrue(AppRunner.idleUntil(() -> media.getDrawable() != null, 10000));
		details.findViewById(R.id.notesCard).performClick();
		NotesActivity viewed = (NotesActivity) AppRunner.follow(details);
		assertEquals("Ask about the stiff neck", ((TextView) viewed.findViewById(R.id.notesView)).getText().toString());
		notes = viewed;
		// The delete button for the media shows only once the notes screen has loaded it.
		assertTrue(AppRunner.idleUntil(() -> viewed.findViewById(R.id.deleteNoteMediaButton).getVisibility() == View.VISIBLE, 10000));
		notes.findViewById(R.id.mediaPreviewImage).performClick();
		// The viewer intent is only peeked here and launched to check its image loads; nextStarted
		// then consumes it to check its class.
		ImageView viewer = AppRunner.launch(shadowOf(notes).peekNextStartedActivity()).findViewById(R.id.imageView);
		assertTrue(AppRunner.idleUntil(() -> viewer.getDrawable() != null, 10000));
		assertEquals(PhotoViewerActivity.class.getName(), AppRunner.nextStarted(notes).getComponent().getClassName());
		shadowOf(notes).clickMenuItem(R.id.action_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting removes both note and media on the server, as the reread below shows.
		assertTrue(AppRunner.idleUntil(notes::isFinishing, 15000));
		saved = savedConsultation();
		assertEquals(null, saved.note);
		assertTrue(assets(saved).isEmpty());
	}

	@Test
	public void noteWithVideoGoesToBrightcove() throws Exception
	{
		NotesActivity notes = notesWithPickedVideo("clip");
		shadowOf(notes).clickMenuItem(R.id.action_save);
		assertTrue(AppRunner.idleUntil(notes::isFinishing, 20000));
		// The asset gets a URL once the video upload has finished.
		Asset asset = ConsultationManager.consultManagerInstance.consultation.asset;
		assertNotNull(asset.url);
		assertEquals(Asset.AssetType.Video, assets(savedConsultation()).get(0).type);
		// the next test starts from a consultation without media
		_consultation = null;
	}

	/** Opens the consultation's notes and picks the media store's video, kept in a file whose name starts with the given prefix. */
	private NotesActivity notesWithPickedVideo(String prefix) throws Exception
	{
		// Opens notes on the For Your Visit tab, the same way as the other note tests.
		Activity details = details(ConsultationDetailsActivity.ConsultDetailsTab.FOR_YOUR_VISIT);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// A few header bytes are enough for a file the app treats as a video; only its path
		// matters to the provider.
		Media.video = File.createTempFile(prefix, ".mp4");
		Files.write(Media.video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		Media.still = File.createTempFile("still", ".jpeg");
		try (FileOutputStream out = new FileOutputStream(Media.still))
		{
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Installs Media under the media store authority so the app's queries for the picked video
		// reach it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		details.findViewById(R.id.notesCard).performClick();
		NotesActivity notes = (NotesActivity) AppRunner.follow(details);
		notes.findViewById(R.id.addFromLibraryButton).performClick();
		// Item 1 of the add dialog picks a video.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(notes).receiveResult(started(notes, Intent.ACTION_PICK), Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "5")));
		// The play button shows only after the app has read the picked video through the provider.
		assertTrue(AppRunner.idleUntil(() -> notes.findViewById(R.id.play_button).getVisibility() == View.VISIBLE, 10000));
		return notes;
	}

	/** The device's media store: one 12 s video, id 5, and its still. */
	public static class Media extends Contacts
	{
		/**
		 * Files that query reports; they must be set before the provider is queried.
		 */
		static File video;
		static File still;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// Fills every requested column: duration "12000", 12 s in milliseconds; id "5"; and a
			// file path for any other column, the still for thumbnail URIs and the video
			// otherwise.
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++)
				row[i] = projection[i].equals(MediaStore.Video.Media.DURATION) ? "12000" : projection[i].equals(MediaStore.Video.Media._ID) ? "5"
						: (uri.toString().contains("thumbnails") ? still : video).getAbsolutePath();
			cursor.addRow(row);
			return cursor;
		}
	}

	@Test
	public void noteIsSavedAfterCancelledPick()
	{
		Activity details = details(ConsultationDetailsActivity.ConsultDetailsTab.FOR_YOUR_VISIT);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		details.findViewById(R.id.notesCard).performClick();
		NotesActivity notes = (NotesActivity) AppRunner.follow(details);
		((TextView) notes.findViewById(R.id.notesView)).setText("Bring the headache diary");
		notes.findViewById(R.id.addFromLibraryButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// the person leaves the gallery without a photo, then saves the note
		shadowOf(notes).receiveResult(started(notes, Intent.ACTION_PICK), Activity.RESULT_CANCELED, null);
		// The cancelled pick leaves no media, and saving the text alone must still finish the
		// screen.
		shadowOf(notes).clickMenuItem(R.id.action_save);
		assertTrue(AppRunner.idleUntil(notes::isFinishing, 15000));
		assertEquals("Bring the headache diary", savedConsultation().note);
	}

	@Test
	public void pickedVideoWithSpaceInItsPathPlays() throws Exception
	{
		// The prefix puts a space in the file path; the play intent's url extra must equal that
		// path unchanged.
		NotesActivity notes = notesWithPickedVideo("my clip");
		// the play icon plays the clip from its path
		notes.findViewById(R.id.play_button).performClick();
		Intent play = AppRunner.nextStarted(notes);
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(Media.video.getAbsolutePath(), play.getStringExtra("url"));
	}

	@Test
	public void physiciansForConsultationAsListMapAndSponsored() throws Exception
	{
		// in Los Angeles, where the partner has four physicians
		locate(34.05, -118.25);
		Activity details = details(ConsultationDetailsActivity.ConsultDetailsTab.PHYSICIANS);
		AppRunner.idle(3000);
		ListView list = details.findViewById(R.id.physiciansList);
		List<Physician> physicians = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Physician)
				physicians.add((Physician) list.getAdapter().getItem(i));
		assertTrue(physicians.toString(), physicians.size() > 1);
		// the sponsor ad names its partner, whose physicians the list then offers
		FindPhysiciansListFragment listed = null;
		FindPhysiciansMapFragment map = null;
		// The physician list and map live as child fragments of FindPhysiciansFragment, found by
		// their containers.
		for (Fragment fragment : ((FragmentActivity) details).getSupportFragmentManager().getFragments())
			if (fragment instanceof FindPhysiciansFragment)
			{
				listed = (FindPhysiciansListFragment) fragment.getChildFragmentManager().findFragmentById(R.id.physicians_container);
				map = (FindPhysiciansMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map_container);
			}
		Field ad = FindPhysiciansListFragment.class.getDeclaredField("mSponsorAdView");
		ad.setAccessible(true);
		((PublisherAdView) ad.get(listed)).getAppEventListener().onAppEvent("partner", "partner-neuro");
		AppRunner.idle(2000);
		// Rows start after the list headers: first the "sponsored by" label, then the partner's
		// physicians.
		int first = list.getHeaderViewsCount();
		assertEquals(details.getString(R.string.sponsored_by, "partner-neuro"), list.getAdapter().getItem(first));
		assertEquals("Castellano", ((Physician) list.getAdapter().getItem(first + 1)).lastName);
		// the list shows three of the partner's four physicians; "See all" lists them all, nearest first
		list.getAdapter().getView(first + 4, null, list).findViewById(R.id.seeAllSponsoredPhysiciansButton).performClick();
		Activity sponsored = AppRunner.follow(details);
		AppRunner.idle(3000);
		assertTrue(sponsored instanceof SponsoredPhysiciansActivity);
		ListView all = sponsored.findViewById(R.id.sponsoredPhysiciansListView);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < all.getAdapter().getCount(); i++)
			if (all.getAdapter().getItem(i) instanceof Physician)
				names.add(((Physician) all.getAdapter().getItem(i)).lastName);
		assertEquals(Arrays.asList("Castellano", "Wren", "Haddad", "Abernathy"), names);
		shadowOf(details).clickMenuItem(R.id.physiciansMap);
		AppRunner.idle(1000);
		final List<Marker> markers = new ArrayList<>();
		// The map callback runs on the looper, so markers are only read after the idle below.
		map.getMapAsync(googleMap -> markers.addAll(googleMap.getMarkers()));
		AppRunner.idle(500);
		assertTrue(markers.size() > 0);
	}

	@Test
	public void physiciansNearProfilePostalCodeWhenLocationWasRefusedBefore()
	{
		Activity details = details(ConsultationDetailsActivity.ConsultDetailsTab.RESULTS);
		// the person lives in San Francisco and refused the app the location once before
		ProfileManager.getInstance().profile.postalCode = "94102";
		shadowOf(details.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
		shadowOf(details).clickMenuItem(R.id.physiciansList);
		ListView list = details.findViewById(R.id.physiciansList);
		assertTrue(AppRunner.idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount(), 15000));
	}

	@Test
	public void callingPhysicianAfterConfirming()
	{
		locate(37.76, -122.41);
		Activity details = details(ConsultationDetailsActivity.ConsultDetailsTab.PHYSICIANS);
		AppRunner.idle(3000);
		ListView list = details.findViewById(R.id.physiciansList);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Physician)
			{
				Physician physician = (Physician) list.getAdapter().getItem(i);
				View call = list.getAdapter().getView(i, null, list).findViewById(R.id.callButton);
				// the first call asks for the permission and its dialog, naming the physician, follows the grant; the next one asks no more
				withoutCallPermission();
				for (int tap = 0; tap < 2; tap++)
				{
					call.performClick();
					if (tap == 0)
						grantCallPermission(details);
					AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
					assertTrue(dialog.isShowing());
					assertEquals(details.getString(R.string.call_confirmation, physician.getFullName()), shadowOf(dialog).getMessage().toString());
					assertEquals("tel:" + physician.phoneNumber, confirm(details, Intent.ACTION_CALL).getDataString());
				}
				return;
			}
		throw new AssertionError("no physician listed");
	}

	/**
	 * The app may not call yet. Robolectric answers no permission request, so the app's one
	 * "requesting" flag, left set by an earlier screen's request, is cleared as an answer would.
	 */
	public static void withoutCallPermission()
	{
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
		PermissionHelper.isRequestingPermissions = false;
	}

	/** The person grants the phone permission that the activity asked for last. */
	public static void grantCallPermission(Activity activity)
	{
		// Checks that the last request asked only for CALL_PHONE, grants it, and calls the
		// activity's result handler itself, since Robolectric never answers a request.
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), Arrays.asList(asked.requestedPermissions));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
	}

	/** The device is at the given place (37.76, -122.41 is San Francisco) and the app may read its location. */
	private static void locate(double latitude, double longitude)
	{
		// Also grants CALL_PHONE, so call buttons go straight to their confirmation dialog.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** The current consultation as the server keeps it, note included. */
	private static Consultation savedConsultation()
	{
		// Takes the first consultation after a refetch and waits up to 10 s for its documents,
		// which hold the note.
		fetchAgain();
		Consultation saved = ProfileManager.getInstance().consultations.get(0);
		final boolean[] done = new boolean[1];
		ProfileManager.getInstance().getConsultationDocuments(saved, true, (status, code, result) -> done[0] = true);
		AppRunner.idleUntil(() -> done[0], 10000);
		return saved;
	}

	@SuppressWarnings("unchecked")
	private static List<Asset> assets(Consultation consultation)
	{
		final List<Asset> assets = new ArrayList<>();
		final boolean[] done = new boolean[1];
		// Asks the server directly for the consultation's assets; an answer without an ASSETS
		// parameter leaves the list empty.
		SyriraClient.getSharedInstance().getConsultAssets(ProfileManager.getInstance().getAccountId(),
				consultation.consultSummary.userDocID, (status, code, result) -> {
					if (result != null && result.parameters.get("ASSETS") != null)
						assets.addAll((List<Asset>) result.parameters.get("ASSETS"));
					done[0] = true;
				});
		AppRunner.idleUntil(() -> done[0], 10000);
		return assets;
	}

	/** Runs the questionnaire once per account; later tests reopen its summary the way QuestionnaireActivity does. */
	private static Activity summary()
	{
		// Runs consult again when nothing is cached, the profile is gone or has another e-mail, or
		// the cached consultation is no longer among its consultations; otherwise it sets the
		// current consultation and opens the summary directly.
		ProfileManager manager = ProfileManager.getInstance();
		if (_consultation == null || manager.profile == null || !_email.equals(manager.profile.email)
				|| !manager.consultations.contains(_consultation))
			return consult();
		ConsultationManager.consultManagerInstance.consultation = _consultation;
		return AppRunner.launch(SymptomsConsultationSummaryActivity.class);
	}

	/** The details screen on a tab, opened from the summary's button for it. */
	private static Activity details(ConsultationDetailsActivity.ConsultDetailsTab tab)
	{
		return details(summary(), tab);
	}

	private static Activity details(Activity summary, ConsultationDetailsActivity.ConsultDetailsTab tab)
	{
		// Each tab has its own summary button; any tab other than physicians or for-your-visit
		// opens results.
		int button = tab == ConsultationDetailsActivity.ConsultDetailsTab.PHYSICIANS ? R.id.findPhysicians
				: tab == ConsultationDetailsActivity.ConsultDetailsTab.FOR_YOUR_VISIT ? R.id.forYourVisit : R.id.resultsButton;
		summary.findViewById(button).performClick();
		// Idling before follow lets the click's work run; idling after lets the details screen
		// load its data.
		AppRunner.idle(2000);
		Activity details = AppRunner.follow(summary);
		AppRunner.idle(2000);
		return details;
	}

	private static List<Object> children(ResultDetailsActivity result)
	{
		ExpandableListAdapter adapter = ((ExpandableListView) result.findViewById(R.id.causeDetailsList)).getExpandableListAdapter();
		List<Object> children = new ArrayList<>();
		for (int group = 0; group < adapter.getGroupCount(); group++)
			for (int child = 0; child < adapter.getChildrenCount(group); child++)
				children.add(adapter.getChild(group, child));
		return children;
	}

	/** Confirms the latest dialog and returns the intent with the given action that this started. */
	private static Intent confirm(Activity activity, String action)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle(500);
		return started(activity, action);
	}

	private static Intent started(Activity activity, String action)
	{
		// Consumes started intents in order until one has the action; earlier ones are dropped,
		// and running out fails the test.
		for (Intent intent = AppRunner.nextStarted(activity); intent != null; intent = AppRunner.nextStarted(activity))
			if (action.equals(intent.getAction()))
				return intent;
		throw new AssertionError("nothing started with " + action);
	}

	private static int position(ListView list, String title)
	{
		// Only Result rows count; headers and other rows are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Result && title.equals(((Result) list.getAdapter().getItem(i)).title))
				return i;
		throw new AssertionError("no result " + title);
	}

	/** The summary of the consultation fetched again from the server and opened from the Consultations screen. */
	private static Activity fromHistory()
	{
		fetchAgain();
		ConsultationsSectionActivity section = AppRunner.launch(ConsultationsSectionActivity.class);
		((ListView) section.findViewById(R.id.consultationList)).performItemClick(null, 0, 0);
		Activity summary = AppRunner.follow(section);
		AppRunner.idle(3000);
		return summary;
	}

	/** Fetches the profile, consultations and their documents again from the server. */
	private static void fetchAgain()
	{
		final boolean[] done = new boolean[1];
		ProfileManager.getInstance().getProfileAndRelatedWithCompletion(true, (status, code, result) -> done[0] = true);
		// Waits until the fetch has answered and the consultations state is FETCHED, at most 15 s.
		AppRunner.idleUntil(() -> done[0] && ProfileManager.getInstance().consultationsState == ProfileManager.ConsultationsState.FETCHED, 15000);
	}

	/**
	 * Signs up and walks the Headache questionnaire (topic 101) through QuestionnaireActivity, answering
	 * pain on both sides, nausea, fever, stiff neck and a sudden start (so that an emergent cause is among
	 * the results); returns the summary screen it opens.
	 */
	private static Activity consult()
	{
		try
		{
			// Sign-up can throw IllegalStateException when it is slow; the test then waits up to
			// 60 s for the profile to arrive.
			AppRunner.signUp();
		}
		catch (IllegalStateException slow)
		{
			// a cold JVM can take longer than the driver waits
			assertTrue(AppRunner.idleUntil(() -> ProfileManager.getInstance().state == ProfileManager.ProfileState.FETCHED, 60000));
		}
		// One-element arrays let the callbacks hand their results back.
		final Topic[] topic = new Topic[1];
		final SetTopicResult[] session = new SetTopicResult[1];
		// Picks the diagnostic topic with id 101 from all topics.
		ConsultationManager.consultManagerInstance.getAllTopics(TopicType.DIAGNOSTIC, topics -> {
			for (Topic t : topics)
				if (t.topicId.equals("101"))
					topic[0] = t;
		});
		AppRunner.idleUntil(() -> topic[0] != null, 10000);
		ConsultationManager.consultManagerInstance.getSessionForTopic(topic[0], result -> session[0] = result);
		AppRunner.idleUntil(() -> session[0] != null, 10000);
		// Count before the run, so the wait below can tell when the new consultation has been
		// saved.
		int consultations = ProfileManager.getInstance().consultations.size();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivity.class);
		intent.putExtra("TopicResult", session[0]);
		QuestionnaireActivity activity = AppRunner.launch(intent);
		AppRunner.idleUntil(() -> QuestionnaireManager.instance.questionnaire != null, 10000);
		List<String> chosen = Arrays.asList("2001", "2004", "2007", "2008", "2014");
		// At most 30 steps, ending when the questionnaire completes or disappears.
		for (int step = 0; step < 30 && QuestionnaireManager.instance.questionnaire != null
				&& !QuestionnaireManager.instance.questionnaire.complete; step++)
		{
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// An open dialog is confirmed first and the step is spent on it.
			if (alert != null && alert.isShowing())
			{
				alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				AppRunner.idle(1500);
				continue;
			}
			Question question = QuestionnaireManager.instance.questionnaire.currentQuestion();
			// Each question type gets a fixed answer; unhandled types keep their defaults.
			switch (question.type)
			{
				case PROFILE:
					((ProfileQuestion) question).gender = GenderType.MALE;
					((ProfileQuestion) question).dateOfBirth = new Date(315532800000L);
					break;
				case BODY_MEASUREMENT:
					((BodyMeasurementQuestion) question).height = 70;
					((BodyMeasurementQuestion) question).weight = 160;
					break;
				case RANGE:
					((RangeQuestion) question).value = 7;
					break;
				case NUMBER:
					question.answers.get(0).text = "3";
					break;
				case SINGLE_CHOICE:
				case MULTIPLE_CHOICE:
					for (Answer answer : question.answers)
						answer.isChecked = chosen.contains(answer.entNo);
					break;
				default:
					break;
			}
			question.applyAnswers();
			View next = activity.findViewById(R.id.nextButton);
			(next.getVisibility() == View.VISIBLE ? next : activity.findViewById(R.id.finishButton)).performClick();
			AppRunner.idle(1500);
		}
		// Waits for the new consultation, then idles so the questionnaire can start the summary.
		AppRunner.idleUntil(() -> ProfileManager.getInstance().consultations.size() > consultations, 20000);
		AppRunner.idle(2000);
		Activity summary = AppRunner.follow(activity);
		assertNotNull(summary);
		// Caches the account and consultation for summary's reuse in later tests.
		_email = ProfileManager.getInstance().profile.email;
		_consultation = ConsultationManager.consultManagerInstance.consultation;
		return summary;
	}
}
