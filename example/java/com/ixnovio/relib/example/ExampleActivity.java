package com.ixnovio.relib.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixnovio.relib.NewVersionCheckHandler;
import com.ixnovio.relib.SharedPreferencesHandler;

/**
 * An app's Activity that uses relib: it stores a setting and shows it read back, and starts the
 * new-version check.
 */
public class ExampleActivity extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		SharedPreferencesHandler settings = new SharedPreferencesHandler( this );
		settings.setValueToSP( "greeting", "Hello from relib" );
		TextView text = new TextView( this );
		text.setText( settings.getValueFromSP( "greeting", "" ) );
		setContentView( text );
		new NewVersionCheckHandler( this );
	}
}
