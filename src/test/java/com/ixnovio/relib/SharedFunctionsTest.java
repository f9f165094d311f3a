/*
 * Tests the static helpers in SharedFunctions under Robolectric, one test per group of helpers.
 * The effects are read from Robolectric shadows: started activities, toasts, dialogs, the
 * clipboard, alarms and connectivity state. Expected values such as version 1 / "1.0" and the
 * publisher name come from the test app's manifest and resources. restartApp runs under a
 * temporary SecurityManager so that it cannot end the test JVM.
 */
package com.ixnovio.relib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.security.Permission;
import java.util.Arrays;
import java.util.Date;

@RunWith( RobolectricTestRunner.class )
public class SharedFunctionsTest
{
	private final Context _context = RuntimeEnvironment.getApplication();
	private final Activity _activity = Robolectric.buildActivity( Activity.class ).setup().get();

	/**
	 * Polls the application's started-activity queue for up to 5 s in 50 ms steps, so a start that
	 * does not happen during the call itself is still caught.
	 */
	private Intent nextStartedActivity( Context context ) throws InterruptedException
	{
		Intent started = null;
		for ( long end = System.currentTimeMillis() + 5000; started == null && System.currentTimeMillis() < end; Thread.sleep( 50 ) )
			started = shadowOf( ( android.app.Application ) context.getApplicationContext() ).getNextStartedActivity();
		return started;
	}

	@Test
	public void apkVersionComesFromTheManifest()
	{
		assertEquals( 1, SharedFunctions.getApkVersionCode( _context ) );
		assertEquals( "1.0", SharedFunctions.getApkVersionName( _context ) );
	}

	@Test
	public void parsingNumbers()
	{
		// Thousands separators are dropped and the trailing newline is ignored. Input that is not
		// a number yields 0 rather than an exception.
		assertEquals( 1234.5, SharedFunctions.convertStringToDouble( "1,234.5\n" ), 0 );
		assertEquals( 0, SharedFunctions.convertStringToDouble( "abc" ), 0 );
		// The fraction is cut off, so 1,234.99 gives 1234. A value beyond int range, such as
		// 9999999999, yields 0 instead of wrapping.
		assertEquals( 1234, SharedFunctions.convertStringToInteger( "1,234.99\n" ) );
		assertEquals( 0, SharedFunctions.convertStringToInteger( "9999999999" ) );
		// The long version keeps 12345678901, which an int could not hold, drops the .9, and maps
		// null to 0.
		assertEquals( 12345678901L, SharedFunctions.convertStringToLong( "12,345,678,901.9" ) );
		assertEquals( 0, SharedFunctions.convertStringToLong( null ) );
	}

	@Test
	public void readTextFileReadsTheStream()
	{
		assertEquals( "line 1\nline 2", SharedFunctions.readTextFile( new ByteArrayInputStream( "line 1\nline 2".getBytes() ) ) );
	}

	@Test
	public void stringHelpers()
	{
		// Joins with the delimiter only between items: one item gets no delimiter, and a null
		// array gives "".
		assertEquals( "a-b-c", SharedFunctions.doStringJoin( new String[] { "a", "b", "c" }, "-" ) );
		assertEquals( "a", SharedFunctions.doStringJoin( new String[] { "a" }, "-" ) );
		assertEquals( "", SharedFunctions.doStringJoin( null, "-" ) );
		assertEquals( "ab", SharedFunctions.leftToChar( "abcdef", 2 ) );
		assertEquals( "ef", SharedFunctions.rightToChar( "abcdef", 2 ) );
		// A count larger than the string returns the whole string instead of throwing.
		assertEquals( "ab", SharedFunctions.rightToChar( "ab", 5 ) );
		// Takes a start index and a length: start 1 with length 3 on "abcdef" gives "bcd".
		assertEquals( "bcd", SharedFunctions.midFromString( "abcdef", 1, 3 ) );
		// The test expects the fill characters after the text: "7" filled with '0' to 3 gives
		// "700". Text already at or beyond the width, like "1234", comes back unchanged.
		assertEquals( "700", SharedFunctions.addleadingChar( "7", '0', 3 ) );
		assertEquals( "1234", SharedFunctions.addleadingChar( "1234", '0', 3 ) );
		// Letters in any script, including the Hebrew one, and digits are kept; spaces, '-' and
		// '!' are removed.
		assertEquals( "ab1ש", SharedFunctions.setOnlyLettersAndDigits( "a b-1!ש" ) );
		assertEquals( "it''s", SharedFunctions.escapeApostrophesCharForSql( "it's" ) );
		assertEquals( "", SharedFunctions.escapeApostrophesCharForSql( null ) );
		// Tags are stripped, including an img tag that leaves no text, and the &amp; entity is
		// decoded to "&".
		assertEquals( "bold & text", SharedFunctions.html2text( "<b>bold</b> &amp; text<img src=\"x.png\">" ) );
		assertArrayEquals( new String[] { "1", "-2" }, SharedFunctions.convertIntArrayToStringArray( new int[] { 1, -2 } ) );
	}

	@Test
	public void sqlDatetimeBothWays()
	{
		// The yyyy-MM-dd HH:mm:ss format round-trips exactly, including a leap day. A string in
		// another layout gives new Date(0) instead of null.
		Date date = SharedFunctions.sqlDatetimeToDate( "2024-02-29 13:05:09" );
		assertEquals( "2024-02-29 13:05:09", SharedFunctions.dateToSqlDatetime( date ) );
		assertEquals( new Date( 0 ), SharedFunctions.sqlDatetimeToDate( "29/02/2024" ) );
	}

	@Test
	public void randomNumberStaysInRange()
	{
		for ( int i = 0; i < 200; i++ )
		{
			// The upper bound is exclusive: 200 draws from (1, 3) must all be 1 or 2.
			int n = SharedFunctions.generateRandomNumber( 1, 3 );
			assertTrue( n == 1 || n == 2 );
		}
	}

	@Test
	public void networkState()
	{
		ConnectivityManager connectivity = ( ConnectivityManager ) _context.getSystemService( Context.CONNECTIVITY_SERVICE );
		// Robolectric's default active network counts as available but not as Wi-Fi. Marking a
		// connected TYPE_WIFI network makes the Wi-Fi check true, and clearing the active network
		// makes the availability check false.
		assertTrue( SharedFunctions.isNetworkAvailable( _context ) );
		assertFalse( SharedFunctions.isNetworkOnWifi( _context ) );
		shadowOf( connectivity ).setNetworkInfo( ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance( NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED ) );
		assertTrue( SharedFunctions.isNetworkOnWifi( _context ) );
		shadowOf( connectivity ).setActiveNetworkInfo( null );
		assertFalse( SharedFunctions.isNetworkAvailable( _context ) );
	}

	@Test
	public void sharingStartsAChooser()
	{
		// A blank chooser title (" ") falls back to "Share via".
		SharedFunctions.shareButtonIntentAction( "subject", "text", _activity, " " );
		Intent chooser = shadowOf( _activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
		assertEquals( "Share via", chooser.getCharSequenceExtra( Intent.EXTRA_TITLE ).toString() );
		Intent share = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( Intent.ACTION_SEND, share.getAction() );
		assertEquals( "subject", share.getStringExtra( Intent.EXTRA_SUBJECT ) );
		assertEquals( "text", share.getStringExtra( Intent.EXTRA_TEXT ) );

		// Three texts and two subjects are passed, but only the first two texts are expected in
		// the extras.
		SharedFunctions.shareButtonIntentActionMultiple( new String[] { "s1", "s2" }, new String[] { "t1", "t2", "t3" }, _activity, "Pick" );
		chooser = shadowOf( _activity ).getNextStartedActivity();
		assertEquals( "Pick", chooser.getCharSequenceExtra( Intent.EXTRA_TITLE ).toString() );
		share = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( Intent.ACTION_SEND_MULTIPLE, share.getAction() );
		assertEquals( Arrays.asList( "s1", "s2" ), share.getStringArrayListExtra( Intent.EXTRA_SUBJECT ) );
		assertEquals( Arrays.asList( "t1", "t2" ), share.getCharSequenceArrayListExtra( Intent.EXTRA_TEXT ) );
	}

	@Test
	public void rootViewBackground()
	{
		View view = new View( _activity );
		_activity.setContentView( view );
		// The color is set on the root view's background, not on the view passed in.
		SharedFunctions.putBgColorForRootView( view, 0xFF112233 );
		assertEquals( 0xFF112233, ( ( ColorDrawable ) view.getRootView().getBackground() ).getColor() );
		// A nonzero resource id takes precedence over the color. With id 0 the background is
		// expected to be cleared to null rather than set to the color.
		SharedFunctions.setBgWithColorOrDrawable( view, 0xFF112233, android.R.color.holo_blue_dark );
		assertEquals( _activity.getColor( android.R.color.holo_blue_dark ), ( ( ColorDrawable ) view.getRootView().getBackground() ).getColor() );
		SharedFunctions.setBgWithColorOrDrawable( view, 0xFF112233, 0 );
		assertNull( view.getRootView().getBackground() );
	}

	@Test
	public void startAppLaunchesAnInstalledPackageOnly() throws Exception
	{
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.other";
		launcher.activityInfo.name = "com.example.other.Main";
		// Only com.example.other resolves a launcher activity, so starting com.example.missing
		// must start nothing.
		shadowOf( _context.getPackageManager() ).addResolveInfoForIntent( new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER ).setPackage( "com.example.other" ), launcher );

		SharedFunctions.startApp( _context, "com.example.missing" );
		assertNull( shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedActivity() );
		SharedFunctions.startApp( _context, "com.example.other" );
		assertEquals( "com.example.other.Main", shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedActivity().getComponent().getClassName() );
	}

	@Test
	public void resizedBitmap()
	{
		Bitmap bitmap = Bitmap.createBitmap( 200, 100, Bitmap.Config.ARGB_8888 );
		// The arguments are (height, width): 30, 40 gives a bitmap 40 wide and 30 tall. A height
		// of 0 is derived from the width by aspect: 200x100 at width 50 gives height 25. A
		// negative width is derived from the height: height 10 gives width 20.
		Bitmap plain = SharedFunctions.getResizedBitmap( bitmap, 30, 40 );
		assertEquals( 40, plain.getWidth() );
		assertEquals( 30, plain.getHeight() );
		Bitmap fromWidth = SharedFunctions.getResizedBitmap( bitmap, 0, 50 );
		assertEquals( 50, fromWidth.getWidth() );
		assertEquals( 25, fromWidth.getHeight() );
		Bitmap fromHeight = SharedFunctions.getResizedBitmap( bitmap, 10, -1 );
		assertEquals( 20, fromHeight.getWidth() );
		assertEquals( 10, fromHeight.getHeight() );
	}

	@Test
	public void copyTextToClipBoardCopiesAndToasts()
	{
		// Returns true, places the text as clip item 0, and shows the "Text copied" toast.
		assertTrue( SharedFunctions.copyTextToClipBoard( _context, "copied text" ) );
		ClipboardManager clipboard = ( ClipboardManager ) _context.getSystemService( Context.CLIPBOARD_SERVICE );
		assertEquals( "copied text", clipboard.getPrimaryClip().getItemAt( 0 ).getText().toString() );
		assertEquals( "Text copied", ShadowToast.getTextOfLatestToast() );
	}

	@Test
	public void alertDialogs()
	{
		SharedFunctions.showAlertDialog( _activity, "Title", "Message" );
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue( shown.isShowing() );
		assertEquals( "Title", shadowOf( shown ).getTitle().toString() );
		assertEquals( "Message", shadowOf( shown ).getMessage().toString() );
		// Without a button label, the positive button uses the platform's "OK" string.
		assertEquals( _activity.getString( android.R.string.ok ), shown.getButton( AlertDialog.BUTTON_POSITIVE ).getText().toString() );

		SharedFunctions.showAlertDialog( _activity, "T", "M", "Fine", false, null );
		assertEquals( "Fine", ShadowAlertDialog.getLatestAlertDialog().getButton( AlertDialog.BUTTON_POSITIVE ).getText().toString() );

		// The two-button overload returns the dialog without showing it, leaving that to the
		// caller.
		AlertDialog unshown = SharedFunctions.showAlertDialog( _activity, "Ask", "Sure?", "Yes", "No", null, null );
		assertFalse( unshown.isShowing() );
		assertEquals( "Ask", shadowOf( unshown ).getTitle().toString() );

		// A null activity must not throw; the two-button overload then returns null.
		SharedFunctions.showAlertDialog( null, "T", "M", "OK", null );
		assertNull( SharedFunctions.showAlertDialog( null, "T", "M", "OK", "No", null, null ) );
	}

	@Test
	public void playStoreLinks() throws Exception
	{
		SharedFunctions.gotoPlayStoreMyApps( _activity );
		Intent myApps = nextStartedActivity( _activity );
		assertEquals( Intent.ACTION_VIEW, myApps.getAction() );
		// Opens a market search for the publisher name taken from the app's resources.
		assertEquals( "market://search?q=pub:Sample Publisher", myApps.getDataString() );

		// A blank package id falls back to the app's own package.
		SharedFunctions.gotoPlayStoreAppDetails( _activity, " " );
		assertEquals( "market://details?id=com.ixnovio.relib", nextStartedActivity( _activity ).getDataString() );
	}

	@Test
	public void restartAppSchedulesTheActivityBeforeExit()
	{
		// Allows every permission check but turns System.exit into a SecurityException, so the
		// exit in restartApp cannot end the test JVM. The finally block removes the manager again.
		System.setSecurityManager( new SecurityManager()
		{
			@Override
			public void checkPermission( Permission perm )
			{
			}

			@Override
			public void checkExit( int status )
			{
				throw new SecurityException( "exit " + status );
			}
		} );
		try
		{
			SharedFunctions.restartApp( _activity, Activity.class );
		}
		finally
		{
			System.setSecurityManager( null );
		}
		// restartApp must have scheduled an RTC alarm whose pending intent starts the given
		// activity class.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf( ( AlarmManager ) _context.getSystemService( Context.ALARM_SERVICE ) ).getNextScheduledAlarm();
		assertEquals( AlarmManager.RTC, alarm.getType() );
		assertEquals( Activity.class.getName(), shadowOf( alarm.operation ).getSavedIntent().getComponent().getClassName() );
	}

	@Test
	public void objectRelation()
	{
		// The nine points run row by row from upper left to lower right around (0,0), with y
		// growing upward, so each point's array index is its expected relation code and 4 means
		// the same spot.
		int[][] points = { { -1, 1 }, { 0, 1 }, { 1, 1 }, { -1, 0 }, { 0, 0 }, { 1, 0 }, { -1, -1 }, { 0, -1 }, { 1, -1 } };
		for ( int side = 0; side < points.length; side++ )
		{
			assertEquals( side, SharedFunctions.getObjectRelation( 0, 0, points[ side ][ 0 ], points[ side ][ 1 ] ) );
			// The rectangle (10,10)-(20,20) has its centre at 15. Moving 6 in x and y lands
			// outside the half-width of 5 in each direction that is nonzero, so the same nine
			// codes apply.
			assertEquals( side, SharedFunctions.getObjectRelation( 10, 10, 20, 20, 15 + 6 * points[ side ][ 0 ], 15 + 6 * points[ side ][ 1 ] ) );
		}
		// A point on the corner (20,10) counts as inside, code 4.
		assertEquals( 4, SharedFunctions.getObjectRelation( 10, 10, 20, 20, 20, 10 ) );
		// A NaN coordinate matches no side, so the code is -1.
		assertEquals( -1, SharedFunctions.getObjectRelation( 0, 0, Float.NaN, 0 ) );
		assertEquals( -1, SharedFunctions.getObjectRelation( 10, 10, 20, 20, 15, Float.NaN ) );
	}
}
