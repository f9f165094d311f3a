/*
 * Checks that ThreadMessageHandler sends a Bundle of string pairs to a Handler on the main looper.
 * Each constructor sends at once, and msgSendToHandler sends again. The messages stay queued with
 * what 0 until the looper is idled. They then arrive in the order sent: the key/value message, the
 * map message and the resend.
 */
package com.ixnovio.relib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith( RobolectricTestRunner.class )
public class ThreadMessageHandlerTest
{
	private final List< Bundle > _received = new ArrayList< Bundle >();
	private final Handler _handler = new Handler( Looper.getMainLooper() )
	{
		@Override
		public void handleMessage( Message msg )
		{
			_received.add( msg.getData() );
		}
	};

	@Test
	public void handlerConstructorsSendEveryPair()
	{
		// The constructor itself sends one message; the call to msgSendToHandler below sends a
		// second, identical message.
		ThreadMessageHandler sentTwice = new ThreadMessageHandler( "key", "value", _handler );
		Map< String, String > params = new LinkedHashMap< String, String >();
		params.put( "a", "1" );
		params.put( "b", "2" );
		new ThreadMessageHandler( params, _handler );
		sentTwice.msgSendToHandler( _handler );
		// The main looper has not been idled yet, so the messages are still queued with what 0.
		assertTrue( _handler.hasMessages( 0 ) );
		shadowOf( Looper.getMainLooper() ).idle();

		assertEquals( 3, _received.size() );
		assertEquals( "value", _received.get( 2 ).getString( "key" ) );
		assertEquals( "value", _received.get( 0 ).getString( "key" ) );
		// The map's pairs arrive together in one Bundle of size 2, not as separate messages.
		assertEquals( 2, _received.get( 1 ).size() );
		assertEquals( "1", _received.get( 1 ).getString( "a" ) );
		assertEquals( "2", _received.get( 1 ).getString( "b" ) );
	}
}
