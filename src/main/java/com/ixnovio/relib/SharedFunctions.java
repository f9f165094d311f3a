/*
 * Stateless static helpers for an Android app: lenient number parsing, string slicing and joining,
 * dates as yyyy-MM-dd HH:mm:ss text, network checks, share and clipboard actions, alert dialogs,
 * store links, restart, bitmap scaling, and placing a point relative to a reference point or
 * rectangle. Many of them catch every exception and return a neutral value such as 0, an empty
 * string or the epoch date, or simply do nothing, so callers cannot tell a failure from a real
 * result. The void dialog overloads all end in one builder that returns early for a null context.
 */
package com.ixnovio.relib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class SharedFunctions
{
	public static double convertStringToDouble( String stringDouble )
	{
		try
		{
			// Newlines and commas are removed first, so 1,234.5 parses as 1234.5 and 1,5 as 15;
			// null or any other unparsable text gives 0.
			return Double.parseDouble( stringDouble.replace( "\n", "" ).replace( ",", "" ) );
		}
		catch ( Exception e )
		{
			return 0;
		}
	}

	public static int convertStringToInteger( String stringInteger )
	{
		try
		{
			stringInteger = stringInteger.replace( "\n", "" ).replace( ",", "" );
			// Everything from the first dot on is cut off, not rounded, so 12.9 gives 12 and -3.7
			// gives -3; text beyond the int range fails to parse and gives 0.
			stringInteger = stringInteger.indexOf( '.' ) > -1 ? stringInteger.substring( 0, stringInteger.indexOf( '.' ) ) : stringInteger;
			return Integer.parseInt( stringInteger );
		}
		catch ( Exception e )
		{
			return 0;
		}
	}

	public static long convertStringToLong( String stringLong )
	{
		try
		{
			stringLong = stringLong.replace( "\n", "" ).replace( ",", "" );
			// Same trimming as the int form, so 9,876.5 gives 9876; text beyond the long range
			// gives 0.
			stringLong = stringLong.indexOf( '.' ) > -1 ? stringLong.substring( 0, stringLong.indexOf( '.' ) ) : stringLong;
			return Long.parseLong( stringLong );
		}
		catch ( Exception e )
		{
			return 0;
		}
	}

	public static String readTextFile( InputStream inputStream )
	{
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buf = new byte[ 1024 ];
		int len;

		try
		{
			// Reads the whole stream in 1 KB blocks; on an IOException the bytes gathered so far
			// are still returned, and the input stream is not closed.
			while ( ( len = inputStream.read( buf ) ) != -1 )
			{
				outputStream.write( buf, 0, len );
			}
			outputStream.close();
			inputStream.close();
		}
		catch ( IOException e )
		{

		}
		// Bytes are decoded with the platform default charset.
		return outputStream.toString();
	}

	public static String doStringJoin( String[] stringArray, String delimitor )
	{
		String joinedString = "";

		// A null or empty array gives an empty string, and a single element is returned as it is;
		// with a comma delimiter, a and b give a,b, and a null element or delimiter appears as the
		// text null.
		if( stringArray != null && stringArray.length >= 1 )
			if( stringArray.length == 1 )
				joinedString = stringArray[ 0 ];
			else if( stringArray.length > 1 )
			{
				joinedString = stringArray[ 0 ];
				for ( int i = 1; i < stringArray.length; i++ )
					joinedString += delimitor + stringArray[ i ];
			}
		return joinedString;
	}

	public static String leftToChar( String str, int length )
	{
		// Throws StringIndexOutOfBoundsException when length is greater than the string, whereas
		// rightToChar returns the whole string in that case.
		return str.substring( 0, length );
	}

	public static String rightToChar( String str, int length )
	{
		// abcdef with 2 gives ef, and ab with 5 gives ab unchanged.
		return str.length() >= length ? str.substring( str.length() - length ) : str;
	}

	public static String midFromString( String str, int from, int length )
	{
		// Takes length chars starting at index from, so abcdef with 1 and 3 gives bcd; bounds past
		// the end throw.
		return str.substring( from, from + length );
	}

	public static boolean isNetworkAvailable( Context appContext )
	{
		// A network that is still connecting counts as available, the same rule
		// InternetHandler.isNetworkAvailable uses.
		ConnectivityManager conMgr = ( ConnectivityManager ) appContext.getSystemService( Context.CONNECTIVITY_SERVICE );

		// ARE WE CONNECTED TO THE NET
		if( conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnectedOrConnecting() )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isNetworkOnWifi( Context appContext )
	{
		NetworkInfo wifi = ( ( ConnectivityManager ) appContext.getSystemService( Context.CONNECTIVITY_SERVICE ) ).getNetworkInfo( ConnectivityManager.TYPE_WIFI );
		// True only once Wi-Fi is fully connected; a Wi-Fi link that is still connecting gives
		// false.
		return wifi.isConnected();
	}

	public static String dateToSqlDatetime( Date d )
	{
		// The US locale keeps the digits ASCII; both this method and sqlDatetimeToDate use the
		// default time zone, so a round trip keeps the time to the second.
		return new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.US ).format( d );
	}

	public static Date sqlDatetimeToDate( String stringDate )
	{
		DateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.US );
		try
		{
			return format.parse( stringDate );
		}
		catch ( Exception e )
		{
			// Null or unparsable text gives the epoch, not null, so callers must test for Date(0).
			return new Date( 0 );
		}

	}

	public static String addleadingChar( String str, char charac, int maxDesiredLength )
	{
		// Pads on the right: ab with '0' and 4 gives ab00; a string already at or past the length
		// is returned unchanged.
		if( str.length() >= maxDesiredLength )
			return str;
		while ( str.length() < maxDesiredLength )
			str += charac;
		return str;
	}

	public static String html2text( String html )
	{
		// Removes U+FFFC, the object replacement character fromHtml leaves where images and other
		// embedded objects were.
		return Html.fromHtml( html ).toString().replace( "\uFFFC", "" );
	}

	public static int generateRandomNumber( int min, int max )
	{
		// The result runs from min inclusive to max exclusive, so 5 and 10 give 5 to 9; max equal
		// to or below min makes nextInt throw IllegalArgumentException.
		return new Random().nextInt( max - min ) + min;
	}

	public static void shareButtonIntentAction( String subject, String txt, Activity activityContext, String shareTitle )
	{
		try
		{
			// A blank title becomes the localised Share via string; a null title throws, the
			// exception is ignored, and the chooser gets a null title.
			if( shareTitle.trim().equals( "" ) )
				shareTitle = activityContext.getString( R.string.Share_via_ );
		}
		catch ( Exception e )
		{

		}
		Intent share = new Intent( Intent.ACTION_SEND );
		share.setType( "text/plain" );
		share.putExtra( Intent.EXTRA_SUBJECT, subject );
		share.putExtra( Intent.EXTRA_TEXT, txt );

		activityContext.startActivity( Intent.createChooser( share, shareTitle ) );
	}

	public static void shareButtonIntentActionMultiple( String[] subjects, String[] txts, Activity activityContext, String shareTitle )
	{
		try
		{
			if( shareTitle.trim().equals( "" ) )
				shareTitle = activityContext.getString( R.string.Share_via_ );
		}
		catch ( Exception e )
		{

		}
		Intent share = new Intent( Intent.ACTION_SEND_MULTIPLE );
		share.setType( "text/plain" );
		ArrayList< String > subjectList = new ArrayList< String >();
		ArrayList< CharSequence > txtList = new ArrayList< CharSequence >();
		// Only as many pairs as the shorter array holds are sent, and the extra subjects or texts
		// are dropped.
		for ( int i = 0; i < Math.min( subjects.length, txts.length ); i++ )
		{
			subjectList.add( subjects[ i ] );
			txtList.add( txts[ i ] );
		}
		share.putStringArrayListExtra( Intent.EXTRA_SUBJECT, subjectList );
		share.putCharSequenceArrayListExtra( Intent.EXTRA_TEXT, txtList );

		activityContext.startActivity( Intent.createChooser( share, shareTitle ) );
	}

	public static void putBgColorForRootView( View view, int color )
	{
		try
		{
			view.getRootView().setBackgroundColor( color );
		}
		catch ( Exception e )
		{
		}
	}

	public static void putBgDrawableForRootView( View view, int drawable )
	{
		try
		{

			view.getRootView().setBackgroundResource( drawable );
		}
		catch ( Exception e )
		{
		}
	}

	public static void setBgWithColorOrDrawable( View view, int color, int drawable )
	{
		// The drawable is set second, so a valid resource replaces the colour and 0 clears the
		// background, colour included; an unknown id throws inside the helper, which ignores it,
		// so the colour stays.
		putBgColorForRootView( view, color );
		putBgDrawableForRootView( view, drawable );
	}

	public static String[] convertIntArrayToStringArray( int[] ints )
	{
		String[] strReturn = new String[ ints.length ];
		for ( int i = 0; i < ints.length; i++ )
			strReturn[ i ] = ints[ i ] + "";
		return strReturn;
	}

	public static void startApp( Context applicationContext, String applicationPackage )
	{
		try
		{
			// Any failure, such as a package with no launch intent, is ignored.
			applicationContext.startActivity( applicationContext.getPackageManager().getLaunchIntentForPackage( applicationPackage ) );
		}
		catch ( Exception e )
		{
		}
	}

	public static String escapeApostrophesCharForSql( String sql )
	{
		// Doubles each apostrophe, so it's becomes it''s; null gives an empty string.
		return sql != null ? sql.replace( "'", "''" ) : "";
	}

	public static Bitmap getResizedBitmap( Bitmap bm, int newHeight, int newWidth )
	{
		int width = bm.getWidth();
		int height = bm.getHeight();
		// A target size below 1 is worked out from the other one to keep the aspect ratio, and
		// with both below 1 the size stays the same. For a 200x100 bitmap with newHeight 0 and
		// newWidth 50, newHeight becomes (int)(50*100/200) = 25.
		if( newHeight < 1 && newWidth < 1 )
		{
			newHeight = height;
			newWidth = width;
		}
		else if( newHeight < 1 && newWidth > 0 )
			newHeight = ( int ) ( newWidth * ( ( double ) height / ( double ) width ) );
		else if( newWidth < 1 && newHeight > 0 )
			newWidth = ( int ) ( newHeight * ( ( double ) width / ( double ) height ) );

		// Each scale factor is the target size divided by the source size, and the matrix applies
		// to the whole source, so the result is about newWidth by newHeight.
		float scaleWidth = ( ( float ) newWidth ) / width;
		float scaleHeight = ( ( float ) newHeight ) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale( scaleWidth, scaleHeight );

		// "RECREATE" THE NEW BITMAP
		return Bitmap.createBitmap( bm, 0, 0, width, height, matrix, false );
	}

	public static String setOnlyLettersAndDigits( CharSequence txt )
	{
		String lettersAndDigits = "";
		// Keeps, in order, only the chars that Character.isLetterOrDigit accepts, so a-b 1! gives
		// ab1.
		for ( int x = 0; x < txt.length(); x++ )
			if( Character.isLetterOrDigit( txt.charAt( x ) ) )
				lettersAndDigits += txt.charAt( x );
		return lettersAndDigits;
	}

	public static boolean copyTextToClipBoard( Context applicationContext, String str )
	{
		return copyTextToClipBoard( applicationContext, str, true );
	}

	@SuppressWarnings( "deprecation" )
	public static boolean copyTextToClipBoard( Context applicationContext, String str, boolean showTextCopiedBubble )
	{
		try
		{
			// Below API level 11 the older text clipboard is used; newer levels set a plain-text
			// clip whose label is the copied text itself.
			if( Build.VERSION.SDK_INT < 11 )
			{
				ClipboardManager clipboard = ( ClipboardManager ) applicationContext.getSystemService( Context.CLIPBOARD_SERVICE );
				clipboard.setText( str );
			}
			else
			{
				android.content.ClipboardManager clipboard = ( android.content.ClipboardManager ) applicationContext.getSystemService( Context.CLIPBOARD_SERVICE );
				clipboard.setPrimaryClip( ClipData.newPlainText( str, str ) );
			}
		}
		catch ( Exception e )
		{
			return false;
		}
		// The toast appears only after a copy that succeeded.
		if( showTextCopiedBubble )
			Toast.makeText( applicationContext, applicationContext.getString( R.string.Text_copied ), Toast.LENGTH_SHORT ).show();
		return true;
	}

	public static void showAlertDialog( Context c, String title, String message )
	{
		// The button uses the platform OK label; a null context skips the lookup, and the target
		// overload then returns without showing anything.
		showAlertDialog( c, title, message, c == null ? null : c.getString( android.R.string.ok ), null );
	}

	public static void showAlertDialog( Context c, String title, String message, DialogInterface.OnClickListener listener )
	{
		showAlertDialog( c, title, message, c == null ? null : c.getString( android.R.string.ok ), listener );
	}

	public static void showAlertDialog( Context c, String title, String message, boolean cancelable, DialogInterface.OnClickListener listener )
	{
		showAlertDialog( c, title, message, c == null ? null : c.getString( android.R.string.ok ), cancelable, listener );
	}

	public static void showAlertDialog( Context c, String title, String message, String ok, DialogInterface.OnClickListener listener )
	{
		showAlertDialog( c, title, message, ok, true, listener );
	}

	public static void showAlertDialog( Context c, String title, String message, String ok, boolean cancelable, DialogInterface.OnClickListener listener )
	{
		if( c == null )
			return;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( c );
		// Overloads that take no cancelable flag pass true, so the back key closes the dialog.
		alertDialogBuilder.setTitle( title ).setMessage( message ).setCancelable( cancelable ).setPositiveButton( ok, listener );
		AlertDialog dlg = alertDialogBuilder.create();
		dlg.show();
	}

	public static AlertDialog showAlertDialog( Context c, String title, String message, String ok, String cancel, DialogInterface.OnClickListener listenerOK, DialogInterface.OnClickListener listenerCancel )
	{
		if( c == null )
			return null;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( c );
		alertDialogBuilder.setTitle( title ).setMessage( message ).setCancelable( true ).setPositiveButton( ok, listenerOK ).setNegativeButton( cancel, listenerCancel );

		// This dialog is created but not shown, so the caller must call show() on it; a null
		// context gives null.
		return alertDialogBuilder.create();
	}

	public static void gotoPlayStoreMyApps( final Context activityContext )
	{
		if( activityContext == null )
			return;
		final String devName = "Sample Publisher";
		// Runs on a new thread. If no app handles the market scheme, startActivity throws and the
		// store's web search opens instead; a failure there is ignored.
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{

				try
				{
					Intent intent = new Intent( Intent.ACTION_VIEW );
					intent.setData( Uri.parse( "market://search?q=pub:" + devName ) );
					activityContext.startActivity( intent );
				}
				catch ( Exception e )
				{
					// fall back to the web version of the store
					try
					{
						Intent intent = new Intent( Intent.ACTION_VIEW );
						intent.setData( Uri.parse( "http://play.google.com/store/search?q=pub:" + devName ) );
						activityContext.startActivity( intent );
					}
					catch ( Exception e2 )
					{
					}
				}
			}
		};
		new Thread( runnable ).start();
	}

	public static void gotoPlayStoreAppDetails( final Context activityContext, final String fullPackageName )
	{
		if( activityContext == null )
			return;
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				// A blank package name means this app's own package.
				String appPackageName = fullPackageName.trim().equals( "" ) ? activityContext.getApplicationContext().getPackageName() : fullPackageName;
				try
				{
					Intent intent = new Intent( Intent.ACTION_VIEW );
					intent.setData( Uri.parse( "market://details?id=" + appPackageName ) );
					activityContext.startActivity( intent );
				}
				catch ( Exception e )
				{
					// fall back to the web version of the store
					try
					{
						Intent intent = new Intent( Intent.ACTION_VIEW );
						intent.setData( Uri.parse( "http://play.google.com/store/apps/details?id=" + appPackageName ) );
						activityContext.startActivity( intent );
					}
					catch ( Exception e2 )
					{
					}
				}

			}
		};
		new Thread( runnable ).start();
	}

	public static void restartApp( Context context, Class< ? > activityClass )
	{
		try
		{
			Intent mStartActivity = new Intent( context, activityClass );
			// Fixed request code: with FLAG_CANCEL_CURRENT, a new restart request replaces any
			// earlier pending one that uses this code.
			int mPendingIntentId = 123456;
			PendingIntent mPendingIntent = PendingIntent.getActivity( context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT );
			AlarmManager mgr = ( AlarmManager ) context.getSystemService( Context.ALARM_SERVICE );
			// relaunch shortly after the process exits
			mgr.set( AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent );
			// The alarm must be set before this call, because the process ends here; 100 ms later
			// the alarm starts activityClass in a new process.
			System.exit( 0 );
		}
		catch ( Exception e )
		{
		}
	}

	public static int getApkVersionCode( Context context )
	{
		try
		{
			// Reads this app's own package info; any failure gives 0.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
			return pInfo.versionCode;
		}
		catch ( Exception e )
		{
			return 0;
		}
	}

	public static String getApkVersionName( Context context )
	{
		try
		{
			// Any failure gives an empty string.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
			return pInfo.versionName;
		}
		catch ( Exception e )
		{
			return "";
		}
	}

	/**
	 * * Cartesian coordinate comparison
	 * *
	 * * Directions are 3x3 matrices in respect to the FATHER OBJECT.
	 * *
	 * * Public Values:
	 * * NW =0, N =1, NE =2
	 * * W =3, C =4, E =5
	 * * SW =6, S =7, SE =8
	 * *
	 */
	public static int getObjectRelation( float fatherX, float fatherY, float objectX, float objectY )
	{
		// A larger Y counts as north. For example, father (0,0) and object (3,-1) give 8, south
		// east.
		if( objectX > fatherX )
		// ||OUT|| EAST SIDE
		{
			if( objectY > fatherY )
				return 2; // NORTH EAST
			else if( objectY == fatherY )
				return 5; // EAST
			else if( objectY < fatherY )
				return 8; // SOUTH EAST
		}
		else if( objectX == fatherX )
		// ||IN|| CENTER
		{
			if( objectY > fatherY )
				return 1; // NORTH
			else if( objectY == fatherY )
				return 4; // CENTER
			else if( objectY < fatherY )
				return 7; // SOUTH
		}
		else if( objectX < fatherX )
		// ||OUT|| WEST SIDE
		{
			if( objectY > fatherY )
				return 0; // NORTH WEST
			else if( objectY == fatherY )
				return 3; // WEST
			else if( objectY < fatherY )
				return 6; // SOUTH WEST
		}
		// Reached only when a coordinate is NaN, because every comparison with NaN is false.
		return -1;
	}

	public static int getObjectRelation( float fatherX1, float fatherY1, float fatherX2, float fatherY2, float objectX, float objectY )
	{
		// The father is the rectangle from (X1,Y1) to (X2,Y2), and its edges count as inside. For
		// the rectangle (0,0)-(10,10), object (5,12) gives 1, north, and (10,10) gives 4, centre.
		if( objectX > fatherX2 )
		// ||OUT|| EAST SIDE
		{
			if( objectY > fatherY2 )
				return 2; // NORTH EAST
			else if( objectY >= fatherY1 && objectY <= fatherY2 )
				return 5; // EAST
			else if( objectY < fatherY1 )
				return 8; // SOUTH EAST
		}
		else if( objectX >= fatherX1 && objectX <= fatherX2 )
		// ||IN|| CENTER
		{
			if( objectY > fatherY2 )
				return 1; // NORTH
			else if( objectY >= fatherY1 && objectY <= fatherY2 )
				return 4; // CENTER
			else if( objectY < fatherY1 )
				return 7; // SOUTH
		}
		else if( objectX < fatherX1 )
		// ||OUT|| WEST SIDE
		{
			if( objectY > fatherY2 )
				return 0; // NORTH WEST
			else if( objectY >= fatherY1 && objectY <= fatherY2 )
				return 3; // WEST
			else if( objectY < fatherY1 )
				return 6; // SOUTH WEST
		}
		// As in the point form, only a NaN coordinate reaches this line; even swapped bounds send
		// every other value to one of the branches.
		return -1;
	}
}
