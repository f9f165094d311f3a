/*
 * Checks that setValueToSP and getValueFromSP, with the overload picked by the value's type, store
 * and read back boolean, float, int, long and String values. The values are read through a second
 * handler, which shows that they are kept in shared preferences and not in the handler instance.
 * It also covers reading a key stored under another type and removing a key by storing a null
 * String.
 */
package com.ixnovio.relib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class SharedPreferencesHandlerTest
{
	private final SharedPreferencesHandler _settings = new SharedPreferencesHandler( RuntimeEnvironment.getApplication() );

	@Test
	public void eachTypeReadsBack()
	{
		assertTrue( _settings.setValueToSP( "b", true ) );
		assertTrue( _settings.setValueToSP( "f", 1.5f ) );
		assertTrue( _settings.setValueToSP( "i", 7 ) );
		// 8000000000 exceeds int range, so this value has to go through the long overload to read
		// back whole.
		assertTrue( _settings.setValueToSP( "l", 8000000000L ) );
		assertTrue( _settings.setValueToSP( "s", "text" ) );
		SharedPreferencesHandler again = new SharedPreferencesHandler( RuntimeEnvironment.getApplication() );
		assertEquals( true, again.getValueFromSP( "b", false ) );
		assertEquals( 1.5f, again.getValueFromSP( "f", 0f ), 0 );
		assertEquals( 7, again.getValueFromSP( "i", 0 ) );
		assertEquals( 8000000000L, ( long ) again.getValueFromSP( "l", 0L ) );
		assertEquals( "text", again.getValueFromSP( "s", "" ) );
	}

	@Test
	public void otherTypeReadsAsDefaultAndNullStringRemoves()
	{
		_settings.setValueToSP( "key", "text" );
		// The key holds a String, so reading it with an int default gives that default (5) instead
		// of throwing.
		assertEquals( 5, _settings.getValueFromSP( "key", 5 ) );

		// The cast picks the String overload; storing null removes the key, so the default "gone"
		// comes back.
		_settings.setValueToSP( "key", ( String ) null );
		assertEquals( "gone", _settings.getValueFromSP( "key", "gone" ) );
	}
}
