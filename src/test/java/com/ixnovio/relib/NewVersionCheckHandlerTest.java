/*
 * Drives NewVersionCheckHandler against a PlayStoreStub started by each test with its own
 * published versions. Prompts are detected by sleeping past the handler's start delay and then
 * idling the main looper until an AlertDialog appears. The stub binds the fixed port 443, so
 * @After must stop it before the next test can start another one.
 */
package com.ixnovio.relib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import playstore.PlayStoreStub;

@RunWith( RobolectricTestRunner.class )
public class NewVersionCheckHandlerTest
{
	/**
	 * JUnit creates a new test instance for each test, so every test gets its own Activity and its
	 * own dialogs.
	 */
	private final Activity _activity = Robolectric.buildActivity( Activity.class ).setup().get();
	private PlayStoreStub _store;

	@After
	public void stopStore()
	{
		_store.stop();
	}

	/**
	 * Waits past the constructor's delay, idling the main looper until a prompt shows or the time
	 * is up.
	 */
	private AlertDialog promptWithin( long millis ) throws InterruptedException
	{
		Thread.sleep( 10000 );
		AlertDialog dialog = null;
		// The end time subtracts the 10 s already slept, so the whole wait stays near millis. For
		// example, promptWithin(30000) sleeps 10 s and then polls for at most 20 s.
		for ( long end = System.currentTimeMillis() + millis - 10000; dialog == null && System.currentTimeMillis() < end; Thread.sleep( 100 ) )
		{
			shadowOf( Looper.getMainLooper() ).idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		return dialog;
	}

	@Test
	public void newerStoreVersionPromptsAndUpdateOpensTheStorePage() throws Exception
	{
		// The store publishes 2.0 while the test app's version name is 1.0 (see
		// SharedFunctionsTest), so a prompt is expected.
		_store = new PlayStoreStub( Map.of( "com.ixnovio.relib", "2.0" ) );
		new NewVersionCheckHandler( _activity );

		AlertDialog dialog = promptWithin( 30000 );
		assertEquals( "Version update", shadowOf( dialog ).getTitle().toString() );
		assertEquals( "A new version is available, please log in to Google Play and download it.\nNew versions have new bug fixes and new features!", shadowOf( dialog ).getMessage().toString() );
		assertEquals( "Update now!", dialog.getButton( AlertDialog.BUTTON_POSITIVE ).getText().toString() );
		assertEquals( "Maybe later...", dialog.getButton( AlertDialog.BUTTON_NEGATIVE ).getText().toString() );

		// The positive button should open the web details page for the app's own package with
		// ACTION_VIEW. The loop idles the looper for up to 5 s until that start is seen.
		dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
		Intent started = null;
		for ( long end = System.currentTimeMillis() + 5000; started == null && System.currentTimeMillis() < end; Thread.sleep( 50 ) )
		{
			shadowOf( Looper.getMainLooper() ).idle();
			started = shadowOf( _activity ).getNextStartedActivity();
		}
		assertEquals( Intent.ACTION_VIEW, started.getAction() );
		assertEquals( "https://play.google.com/store/apps/details?id=com.ixnovio.relib", started.getDataString() );

		// with nothing to open the store page, a toast says so
		shadowOf( _activity.getApplication() ).checkActivities( true );
		// The click above dismissed the dialog, so it is shown again to click once more.
		dialog.show();
		dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
		for ( long end = System.currentTimeMillis() + 5000; ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end; Thread.sleep( 50 ) )
			shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( "Google Play is not installed", ShadowToast.getTextOfLatestToast() );
	}

	@Test
	public void sameVersionOrUnpublishedIdIsNoNewVersionButRecordsTheCheck() throws Exception
	{
		// The published version equals the installed 1.0, so no newer version is found.
		_store = new PlayStoreStub( Map.of( "com.ixnovio.relib", "1.0" ) );
		NewVersionCheckHandler installed = new NewVersionCheckHandler( _activity );
		// No check is recorded before isThereNewVersion runs; the call itself records one.
		assertFalse( installed.isVersionCheckEverMade() );
		assertFalse( installed.isThereNewVersion() );
		assertTrue( installed.isVersionCheckEverMade() );

		// Resets the stored last-check time to 0 so that the next handler's check is not skipped
		// as recent.
		new SharedPreferencesHandler( _activity ).setValueToSP( "NewVersionCheckHandler_lastDateVersionChecked", ( long ) 0 );
		// The empty texts and this id are passed straight in; the stub answers 404 for an
		// unpublished id, which still counts as a check made.
		NewVersionCheckHandler other = new NewVersionCheckHandler( _activity, null, "", "", "", "com.ixnovio.other" );
		assertFalse( other.isThereNewVersion() );
		assertTrue( other.isVersionCheckEverMade() );
		// the constructors' own checks find the check recorded and end
		assertNull( promptWithin( 11000 ) );
	}

	@Test
	public void recentCheckWithCustomIntervalsSkipsTheCheck() throws Exception
	{
		_store = new PlayStoreStub( Map.of( "com.ixnovio.relib", "2.0" ) );
		// The stored check time is in seconds, so the current time is divided by 1000 to match.
		long checkedAt = System.currentTimeMillis() / 1000;
		new SharedPreferencesHandler( _activity ).setValueToSP( "NewVersionCheckHandler_lastDateVersionChecked", checkedAt );
		// The two trailing numbers are custom intervals. A check recorded this very second falls
		// inside them, so the whole check is skipped.
		new NewVersionCheckHandler( _activity, "Title", "Content", "Yes", "No", "", 3, 7 );

		assertNull( promptWithin( 13000 ) );
		// The stored time is unchanged, which shows that no new check was recorded.
		assertEquals( checkedAt, ( long ) new SharedPreferencesHandler( _activity ).getValueFromSP( "NewVersionCheckHandler_lastDateVersionChecked", ( long ) 0 ) );
	}
}
