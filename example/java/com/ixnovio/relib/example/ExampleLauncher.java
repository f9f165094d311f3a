/*
 * Runs ExampleActivity under Robolectric while a PlayStoreStub publishes version 2.0 for
 * com.ixnovio.relib, then prints what the app shows. It prints the setting read back into the
 * activity's text view, waits for the version prompt by idling the main looper, and prints the
 * prompt's title, message and button labels. The stub is stopped in the finally block, so its port
 * is freed even when a step throws or no prompt appears.
 */
package com.ixnovio.relib.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import playstore.PlayStoreStub;

/**
 * The host's part alone: starts the Play Store stand-in publishing a newer version, builds
 * ExampleActivity in Robolectric and prints what the app shows.
 */
@RunWith( RobolectricTestRunner.class )
public class ExampleLauncher
{
	@Test
	public void launch() throws Exception
	{
		PlayStoreStub store = new PlayStoreStub( Map.of( "com.ixnovio.relib", "2.0" ) );
		try
		{
			ExampleActivity activity = Robolectric.buildActivity( ExampleActivity.class ).setup().get();
			// android.R.id.content is the frame that setContentView fills, and the activity set
			// exactly one TextView, so that view is child 0.
			TextView text = ( TextView ) ( ( ViewGroup ) activity.findViewById( android.R.id.content ) ).getChildAt( 0 );
			System.out.println( "Setting read back: " + text.getText() );
			System.out.println( "Waiting past the version check's delay..." );
			// The check starts after a delay, so this first waits 10 s and then polls for up to 20
			// s more.
			Thread.sleep( 10000 );
			AlertDialog dialog = null;
			// Each pass idles the main looper so that a queued dialog show actually runs, then
			// sleeps 100 ms; the loop ends on the first dialog or after 20 s.
			for ( long end = System.currentTimeMillis() + 20000; dialog == null && System.currentTimeMillis() < end; Thread.sleep( 100 ) )
			{
				shadowOf( Looper.getMainLooper() ).idle();
				dialog = ShadowAlertDialog.getLatestAlertDialog();
			}
			if( dialog == null )
			{
				System.out.println( "No prompt shown." );
				return;
			}
			System.out.println( "Prompt title: " + shadowOf( dialog ).getTitle() );
			System.out.println( "Prompt message: " + shadowOf( dialog ).getMessage() );
			System.out.println( "Buttons: [" + dialog.getButton( AlertDialog.BUTTON_POSITIVE ).getText() + "] [" + dialog.getButton( AlertDialog.BUTTON_NEGATIVE ).getText() + "]" );
		}
		finally
		{
			store.stop();
		}
	}
}
