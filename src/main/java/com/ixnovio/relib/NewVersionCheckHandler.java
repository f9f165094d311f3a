package com.ixnovio.relib;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/** 'NewVersionCheckHandler' is a more sophisticated library for auto update apps version checking <BR>
 *  With this class you can automatically prompt any user upon new version found in Google Play <BR>
 *  <BR>
 *  PSUEDO CODE<BR>
 *  
 *  1.	Onload system values<BR>
 *  2.	Got last 'LastVersionCheckTimeStamp' value(s)<BR>
 *  3.	Is there needed to check for new version:<BR>
 *  		3.1.	Yes: Check for new version in Google Play <BR>
 *  			3.1.1.	'LastVersionCheckTimeStamp' = current timestamp <BR>
 *  			3.1.2.	New version found:	<BR>
 *  				3.1.2.1.	Got last 'PromptSuccessfullyShowed' value(s)<BR>
 *  				3.1.2.2.	Is there needeed to prompt:<BR>
 *  					3.1.2.2.1.	Yes: Prompt user: New version available!  <BR>
 *  						3.1.2.2.1.1.	'LastPromptSuccessfullyShowedTimeStamp' = current timestamp <BR>
 *  		3.2.	No: END <BR>
 */

public class NewVersionCheckHandler
	{

	//----- Constants & Static Values/Objects Declarations
	private final int DELAY_BEFORE_CHECK_IN_SECONDS = 10;
	/**
	 * The stored key names are part of the saved state. Renaming any of them drops the saved
	 * timestamps, so the getters fall back to 0 and the next run checks and prompts at once.
	 */
	private final String LOG_TAG = "NewVersionCheckHandler";
	private final String SP_PARAMETER_LAST_TIME_SHOWED_MESSAGE = "NewVersionCheckHandler_lastDateMessageShowed";
	private final String SP_PARAMETER_LAST_TIME_VERSION_CHECK = "NewVersionCheckHandler_lastDateVersionChecked";
	private Context _applicationContext = null;
	/**
	 * This is static, so each new instance replaces the preferences handler that every other
	 * instance reads and writes.
	 */
	public static SharedPreferencesHandler _settings;
	/**
	 * Every constructor calls initDefaults first, which overwrites these four fields from string
	 * resources before they are passed on.
	 */
	private String DEFAULT_MESSAGE_TITLE = "גרסה חדשה!";
	private String DEFAULT_MESSAGE_CONTENT = "גרסה חדשה זמינה כעת, אנא התחבר לגוגל פליי והורד אותה.\nגרסאות חדשות מכילות תיקוני באגים ואפשרויות חדשות!";
	private String DEFAULT_BUTTON_UPDATE_TEXT = "עדכן עכשיו";
	private String DEFAULT_BUTTON_NOT_UPDATE_TEXT = "מאוחר יותר";
	/**
	 * The package path is appended right after "id=", so it must be the bare id with no other
	 * query text.
	 */
	private final String DEFAULT_APPLICATION_PACKAGE_PREFIX_PATH = "https://play.google.com/store/apps/details?id=";
	/**
	 * setInitializeAllValues sets this from the package name once the context is saved. It stays
	 * empty until then.
	 */
	private String DEFAULT_APPLICATION_PACKAGE_PATH = "";
	/**
	 * This is also the fallback whenever a caller passes a prompt interval below 1.
	 */
	private final int DEFAULT_DAYS_INTERVAL_BETWEEN_PROMPTS = 2;
	/**
	 * This is also the fallback whenever a caller passes a version-check interval below 1.
	 */
	private final int DEFAULT_DAYS_INTERVAL_BETWEEN_VERSION_CHECKS = 5;
	private String _messageTitle = "";
	private String _messageContent = "";
	private String _messageButtonUpdateText = "";
	private String _messageButtonNotUpdateText = "";
	private String _applicationPackagePath = "";
	/**
	 * This stays -1 only until setInitializeAllValues replaces it with a value of 1 or more.
	 */
	private int _daysIntervalBetweenPrompts = -1;
	private int _daysIntervalBetweenVersionCheck = -1;
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this object. Build it on
	 * the main thread so showMessage runs on the UI thread. A thread with no Looper makes this
	 * throw.
	 */
	private Handler mainThreadHandler = new Handler() 
		 {

	 	@Override
		public void handleMessage(Message msg) 
			 {
		 	// Only the keys of the message bundle are read. The values are ignored.
		 	String[] keys = msg.getData().keySet().toArray(new String[]{});
		 	for(String key : keys)
			 	{
	 			if(key == "showMessage")
					 {
					// Show message in main thread
					showMessage();
					}
			 	}
			}
		};
	 
	 
	//----- Contructors
	/**
	 * A C'tor for 'NewVersionCheckHandler' class, which accepts the calling context only
	 * @param context - The calling context
	 */
	public NewVersionCheckHandler(Context context)
	 	{
		// Initialize defaults
		initDefaults(context);
		
		// Initialize all the rest of values (include re-initialize the Defaults :-) )
		setInitializeAllValues(context, DEFAULT_MESSAGE_TITLE, DEFAULT_MESSAGE_CONTENT, DEFAULT_BUTTON_UPDATE_TEXT, DEFAULT_BUTTON_NOT_UPDATE_TEXT, DEFAULT_APPLICATION_PACKAGE_PATH, DEFAULT_DAYS_INTERVAL_BETWEEN_PROMPTS, DEFAULT_DAYS_INTERVAL_BETWEEN_VERSION_CHECKS);
	 	}

	/**
	 * A C'tor for 'NewVersionCheckHandler' class, which accepts the calling context and user initiated custom MessageTitle and MessageContent
	 * @param context - The calling context
	 * @param messageTitle - The custom MessageTitle value
	 * @param messageContent - The custom MessageContent value
	 */
	public NewVersionCheckHandler(Context context,String messageTitle, String messageContent)
	 	{
		// Initialize defaults
		initDefaults(context);
		
		// Initialize all the rest of values (include re-initialize the Defaults :-) )
		setInitializeAllValues(context, messageTitle, messageContent, DEFAULT_BUTTON_UPDATE_TEXT, DEFAULT_BUTTON_NOT_UPDATE_TEXT, DEFAULT_APPLICATION_PACKAGE_PATH, DEFAULT_DAYS_INTERVAL_BETWEEN_PROMPTS, DEFAULT_DAYS_INTERVAL_BETWEEN_VERSION_CHECKS);
	 	}

	/**
	 * A C'tor for 'NewVersionCheckHandler' class, which accepts the calling context and user initiated custom MessageTitle, MessageContent, ButtonUpdateText and ButtonNotUpdateText
	 * @param context - The calling context
	 * @param messageTitle - The custom MessageTitle value
	 * @param messageContent - The custom MessageContent value
	 * @param buttonUpdateText - The custom ButtonUpdateText value
	 * @param buttonNotUpdateText - The custom ButtonNotUpdateText value
	 */
	public NewVersionCheckHandler(Context context,String messageTitle, String messageContent, String buttonUpdateText, String buttonNotUpdateText)
	 	{
		// Initialize defaults
		initDefaults(context);
		
		// Initialize all the rest of values (include re-initialize the Defaults :-) )
		setInitializeAllValues(context, messageTitle, messageContent, buttonUpdateText, buttonNotUpdateText, DEFAULT_APPLICATION_PACKAGE_PATH, DEFAULT_DAYS_INTERVAL_BETWEEN_PROMPTS, DEFAULT_DAYS_INTERVAL_BETWEEN_VERSION_CHECKS);
	 	}

	/**
	 * A C'tor for 'NewVersionCheckHandler' class, which accepts the calling context and user initiated custom MessageTitle, MessageContent, ButtonUpdateText, ButtonNotUpdateText and the application 'packge path' value
	 * <br>The 'package path' value is the 'id' parameter of the application's Google Play link
	 * @param context - The calling context
	 * @param messageTitle - The custom MessageTitle value
	 * @param messageContent - The custom MessageContent value
	 * @param buttonUpdateText - The custom ButtonUpdateText value
	 * @param buttonNotUpdateText - The custom ButtonNotUpdateText value
	 * @param applicationPackagePath - The application 'package path' value (an empty string uses this application package name)
	 */
	public NewVersionCheckHandler(Context context,String messageTitle, String messageContent, String buttonUpdateText, String buttonNotUpdateText, String applicationPackagePath)
	 	{
		// Initialize defaults
		initDefaults(context);
		
		// Initialize all the rest of values (include re-initialize the Defaults :-) )
		setInitializeAllValues(context, messageTitle, messageContent, buttonUpdateText, buttonNotUpdateText, applicationPackagePath, DEFAULT_DAYS_INTERVAL_BETWEEN_PROMPTS, DEFAULT_DAYS_INTERVAL_BETWEEN_VERSION_CHECKS);
	 	}

	/**
	 * A C'tor for 'NewVersionCheckHandler' class, which accepts the calling context and user initiated custom MessageTitle, MessageContent, ButtonUpdateText, ButtonNotUpdateText, the application 'package path' value and another days interval between prompts value 
	 * <br>The 'package path' value is the 'id' parameter of the application's Google Play link
	 * @param context - The calling context
	 * @param messageTitle - The custom MessageTitle value
	 * @param messageContent - The custom MessageContent value
	 * @param buttonUpdateText - The custom ButtonUpdateText value
	 * @param buttonNotUpdateText - The custom ButtonNotUpdateText value
	 * @param applicationPackagePath - The application 'package path' value (an empty string uses this application package name)
	 * @param daysBetweenPrompts - Another days interval between prompts value 
	 */
	public NewVersionCheckHandler(Context context,String messageTitle, String messageContent, String buttonUpdateText, String buttonNotUpdateText, String applicationPackagePath, int daysBetweenPrompts)
	 	{
		// Initialize defaults
		initDefaults(context);
		
		// Initialize all the rest of values (include re-initialize the Defaults :-) )
		setInitializeAllValues(context, messageTitle, messageContent, buttonUpdateText, buttonNotUpdateText, applicationPackagePath, daysBetweenPrompts, DEFAULT_DAYS_INTERVAL_BETWEEN_VERSION_CHECKS);
	 	}

	/**
	 * A C'tor for 'NewVersionCheckHandler' class, which accepts the calling context and user initiated custom messageTitle, messageContent, buttonUpdateText, buttonNotUpdateText, the application 'package path' value and another days interval between prompts and version checks values 
	 * <br>The 'package path' value is the 'id' parameter of the application's Google Play link
	 * @param context - The calling context
	 * @param messageTitle - The custom MessageTitle value
	 * @param messageContent - The custom MessageContent value
	 * @param buttonUpdateText - The custom ButtonUpdateText value
	 * @param buttonNotUpdateText - The custom ButtonNotUpdateText value
	 * @param applicationPackagePath - The application 'package path' value (an empty string uses this application package name)
	 * @param daysBetweenPrompts - Another days interval between prompts value 
	 * @param daysBetweenVersionChecks - Another days interval between versionChecks value 
	 */
	public NewVersionCheckHandler(Context context,String messageTitle, String messageContent, String buttonUpdateText, String buttonNotUpdateText, String applicationPackagePath, int daysBetweenPrompts, int daysBetweenVersionChecks)
	 	{
		// Initialize defaults
		initDefaults(context);
		
		// Initialize all the rest of values (include re-initialize the Defaults :-) )
		setInitializeAllValues(context, messageTitle, messageContent, buttonUpdateText, buttonNotUpdateText, applicationPackagePath, daysBetweenPrompts, daysBetweenVersionChecks);
	 	}

	
	//----- Private Methods
	/**
	 * Initia defaults values from *.xml strings file
	 * @param context - The calling context
	 */
	private void initDefaults(Context context)
	 	{
		// This runs before setInitializeAllValues, so the DEFAULT_ values the constructors pass
		// hold localized text.
		DEFAULT_MESSAGE_TITLE = context.getString(R.string.Version_update);
		// The result is resource A, then ", ", then B, then ".\n", then C, then "!".
		DEFAULT_MESSAGE_CONTENT = context.getString(R.string.A_new_version_is_available) +", " +
				context.getString(R.string.please_log_in_to_Google_Play_and_download_it) + ".\n" +
				context.getString(R.string.New_versions_have_new_bug_fixes_and_new_features)+"!";
		DEFAULT_BUTTON_UPDATE_TEXT = context.getString(R.string.Update_now) +"!";
		DEFAULT_BUTTON_NOT_UPDATE_TEXT = context.getString(R.string.Maybe_later) +"...";
	 	}
	
	/**
	 * Initializes all the values internally and starts the delayed version check
	 * @param context - The calling context
	 * @param messageTitle - The messageTitle value
	 * @param messageContent - The messageContent value 
	 * @param buttonUpdateText - The buttonUpdateText value
	 * @param buttonNotUpdateText - The buttonNotUpdateText value
	 * @param applicationPackagePath - The applicationPackagePath value
	 * @param daysBetweenPrompts - The daysBetweenPrompts value 
	 * @param daysBetweenVersionChecks - The daysBetweenVersionChecks value 
	 */
	private void setInitializeAllValues(Context context, String messageTitle, String messageContent, String buttonUpdateText, String buttonNotUpdateText, String applicationPackagePath, int daysBetweenPrompts, int daysBetweenVersionChecks)
	 	{
		
		// Save the calling context
		_applicationContext = context;
		
		// Get the local applicaiton package
		DEFAULT_APPLICATION_PACKAGE_PATH = getAppPackageName();
		
		// Save the given values, falling back to the defaults where needed
		_messageTitle             			= messageTitle;
		_messageContent           			= messageContent;
		_messageButtonUpdateText  			= buttonUpdateText;
		_messageButtonNotUpdateText  		= buttonNotUpdateText;
		// The path must not be null, because equals is called on it. An empty string means this
		// application's own package.
		_applicationPackagePath  			= (applicationPackagePath.equals("")) ? DEFAULT_APPLICATION_PACKAGE_PATH : applicationPackagePath;
		// For example, 0 or -3 become 2 days, while 4 stays 4.
		_daysIntervalBetweenPrompts       	= (daysBetweenPrompts < 1) ? DEFAULT_DAYS_INTERVAL_BETWEEN_PROMPTS : daysBetweenPrompts; 
		_daysIntervalBetweenVersionCheck 	= (daysBetweenVersionChecks < 1) ? DEFAULT_DAYS_INTERVAL_BETWEEN_VERSION_CHECKS : daysBetweenVersionChecks; 
		
		// Initialize local settings
		_settings  = new SharedPreferencesHandler(_applicationContext);
		
		// Wait x seconds before start checking the version in separated thread
	     Runnable checkRunnable = new Runnable() 
	     	{
	         public void run() 
	        	 {
	            try
	           		{
	                // 10 * 1000 = 10000 ms. If the thread is interrupted, the wait just ends early
	                // and the check still runs.
	                Thread.sleep(DELAY_BEFORE_CHECK_IN_SECONDS*1000);
		      		}
	            catch(InterruptedException e)
		            {
	            	e.printStackTrace();
		      		}
	            checkForNewVersionIfNeeded();
	       		}
	    	};
	     // The delay and check run on their own thread so the constructor returns at once.
	     new Thread(checkRunnable).start();
	 	}

	/**
	 * Get this application package name
	 * @return Returns 'string' value representing this application package name
	 * <br>Returns an empty string if no context is set
	 */
	private String getAppPackageName() 
		{
	
		// Check that an application context is initialized, if not - return empty string
		if(_applicationContext == null)
			{
			// Return empty string
			return "";
			}

	    // If no context is set, this method returns "" instead, and an empty package path then
	    // still falls back to "".
	    return _applicationContext.getApplicationContext().getPackageName();
		}

	/**
	 * Get (in Unix Time Stamp (UTS) format) last time this class checked for a new version in public application assets store 
	 * @return Returns the time in seconds of this class last checking time for a new version (Zero if never checked)
	 */
	private long getLastDateVersionChecked()
	 	{
		// 0 is the "never checked" marker. Stored values are epoch seconds, so any real check is
		// above 0.
		return _settings.getValueFromSP(SP_PARAMETER_LAST_TIME_VERSION_CHECK, (long)0);
	 	}

	/**
	 * Get time ellipsed in from last version checked in this class
	 * @return Returns time ellipsed in days from last version checked
	 */
	private long getTimePassedSinceVersionChecked()
	 	{
		// Integer division by 86400 floors the result, so 47 hours gives 1 day. With no stored
		// check (0) the result is the number of days since the epoch, so a check is always due.
		return (System.currentTimeMillis()/1000 - getLastDateVersionChecked())/(60*60*24);
	 	}

	/**
	 * Checks if there was ever a made version check sinve installing isntance of this application
	 * @return Returns a 'boolean' value that represents a version check existance in any installing instance of this application
	 * <br><b>TRUE: </b> Version Check is ever made
	 * <br><b>FALSE: </b> Version Check was never made
	 */
    public boolean isVersionCheckEverMade()
     	{ 
		// Epoch seconds are never 0 for a real check, so "> 0" separates "checked" from the 0
		// default.
		if(getLastDateVersionChecked() > 0)
			{
			// There was a check
			return true;
			}
		// There was no check
		return false;
    	}

	/**
	 * Get (in Unix Time Stamp (UTS) format) last time this class showed a prompt upon a new version found
	 * @return Returns the time in seconds of this class last prompting user upon new version found (Zero if never shown)
	 */
	private long getLastDateMessageShowed()
	 	{
		// 0 means no prompt was ever shown.
		return _settings.getValueFromSP(SP_PARAMETER_LAST_TIME_SHOWED_MESSAGE, (long)0);
	 	}

	/**
	 * Get time ellipsed in from last message showed in this class
	 * @return Returns time ellipsed in days from last message showed
	 */
	private long getTimePassedSinceMessageShowed()
	 	{
		// With no prompt ever shown this returns days since the epoch, so the interval test
		// passes.
		return (System.currentTimeMillis()/1000 - getLastDateMessageShowed())/(60*60*24);
	 	}


	/**
	 * Shows prompt message upon new version found in public application assets store
	 */
	private void showMessage()
	 	{
		
		// Force debug
		Log.i(LOG_TAG,"A new version found, prompting user...");
		
		// Try to prompt the user
		try
	    	{
			// The builder uses the stored calling context. Showing a dialog generally needs an
			// Activity context rather than the application context.
			AlertDialog.Builder dialog = new AlertDialog.Builder(_applicationContext);
			// Only the title is optional. A null title leaves the dialog without one.
			if(_messageTitle != null)
				dialog.setTitle(_messageTitle);
			dialog.setMessage(_messageContent);
			dialog.setPositiveButton(_messageButtonUpdateText, new DialogInterface.OnClickListener() 
				{
				public void onClick(DialogInterface dialogInterface, int id) 
					{
                   	gotoUpdate();
					}
				});
			// A null listener means "later" just closes the dialog and stores nothing extra.
			dialog.setNegativeButton(_messageButtonNotUpdateText, null);
			// The prompt timestamp below is saved only if show() returns without throwing. After a
			// failure the old timestamp stays, so the next run may try again.
			dialog.show();
			
			// Update last prompt shows date/time with the UTC current time
			_settings.setValueToSP(SP_PARAMETER_LAST_TIME_SHOWED_MESSAGE, System.currentTimeMillis()/1000);
	    	}
	    catch(Exception ex)
	    	{
	    	// Force debug
	    	Log.w(LOG_TAG, "A new version found, for some reason I couldn't prompt user for that, I'll try next time...");
	    	}
		
	 	}
	
	
	//----- Private Routines
	/**
	 * Check for a new version from the previous application installed version if needed, if new version is found - then prompt user for that 
	 */
	private void checkForNewVersionIfNeeded()
		{
		// Check if a version check is needed
		if(!isVersionCheckEverMade() || getTimePassedSinceVersionChecked() >= _daysIntervalBetweenVersionCheck)
			{
			// Check if a prompt is needed
			if(getTimePassedSinceMessageShowed() >= _daysIntervalBetweenPrompts)
				{
				
			    // Needed to get the check logic in other thread
			    Runnable checkRunnable = new Runnable() 
			    	{
			        // The prompt interval is tested before this network check. If no prompt is
			        // due, no check runs and the check timestamp is left unchanged.
			        // isThereNewVersion stores the check time before comparing, so even a failed
			        // page read waits the full interval.
			        public void run() 
			        	{
						// Check for a new version and act as needed...
						if(isThereNewVersion())
							{
			     			// A new version found, prompt user
							new ThreadMessageHandler("showMessage", "1", mainThreadHandler);
							}
			        	}
			    	};
				// This is a second thread, so the network call never runs on the handler's thread.
				new Thread(checkRunnable).start();
				
				}
			}
		}
   
	/**
	 * Send user to the 'Google Play Store' for your application update
	 */
	private void gotoUpdate()
		{
		
		// Force application context existance
		if(_applicationContext == null)
			{
			// Without a context there is nothing to start the store page from.
			return;
			}
		
		//Needed to get the check logic in other thread
		Runnable gotoRunnable = new Runnable() 
			{
		    public void run() 
		       	{
				try
					{
				    // Open market (Android App Store) for the service - if found
				    Log.i(LOG_TAG,"Sending user to Google Play Store for the '" + _applicationPackagePath + "' application path...");
				    _applicationContext.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(DEFAULT_APPLICATION_PACKAGE_PREFIX_PATH + _applicationPackagePath)));
			      	}
			    catch (ActivityNotFoundException anfe)
			      	{
			    	// An ActivityNotFoundException is thrown when nothing on the device can handle
			    	// the VIEW intent for this URL.
			    	// The toast is shown from the main thread, as this thread has no Looper.
			    	mainThreadHandler.post(new Runnable()
			    		{
			    		public void run()
			    			{
			    			Toast.makeText(_applicationContext, "Google Play is not installed",Toast.LENGTH_SHORT).show();
			    			}
			    		});
			      	}
				catch (Exception ex)
					{
					}
		   		}
		 	};
		// The store is opened from its own thread, not from the click callback.
		new Thread(gotoRunnable).start();

		}
	
	//----- Public Routines
	/**
	 * Check for a new version from the previous application installed version in public application assets store
	 * <br><b>WARNING:</b> This method accesses the network, so invoke it *inside* a seperated thread, so it won't block you application main (ui thread)
	 * @return Returns a 'boolean' value that represents the existance of a new version in any public application assets store
	 * <br><b>TRUE: </b> New version is found
	 * <br><b>FALSE: </b> New version was not found <b>OR</b> the store version could not be read
	 */
	public boolean isThereNewVersion()
	 	{

		// Force debug
		Log.i(LOG_TAG, "Checking for a new version...");

		// Set local parameters
		boolean isNewVersion = true;

		// Get the new version from web
		String webVersion = getWebVersion();

		// Get the current installed verion
		String appVersion = getCurrentVersion();

		// Update last final dattime
		_settings.setValueToSP(SP_PARAMETER_LAST_TIME_VERSION_CHECK, System.currentTimeMillis()/1000);

		// Check that application version is a number an compare it if it is a new verison
		if(webVersion.matches(".*\\d.*") && !appVersion.equals(webVersion.trim()))
			{
			// A new version found
			isNewVersion = true;
			}
		else
			{
			// No new version found
			isNewVersion = false;

			// Force debug
			Log.i(LOG_TAG, "No new version... (Installed:" + appVersion + "; Google Play store:" + webVersion + ")");
			}

		// Return calculated value
		return isNewVersion;
	 	}

	/**
	 * Get the application version published in the public application assets store
	 * @return Returns the application version published in the public application assets store 
	 * <br><b>NOTE: </b> If the value could not be read - I'll return an empty string
	 */
	private String getWebVersion()
	 	{
	
		// Force debug
		Log.v(LOG_TAG,"Trying to get the new version from Google Play Store...");
		
		// Set local parameters
		String webVersion = "";
		
		// Parse the Google Play Store page for this application path
		try
			{
			// This is the same prefix and path as the update link, plus an added query parameter.
			String webUrlContent = new InternetHandler(_applicationContext).getUrlContent(DEFAULT_APPLICATION_PACKAGE_PREFIX_PATH + _applicationPackagePath + "&hl=it");
			Document doc = Jsoup.parse(webUrlContent);
			// Any failure here (network, parsing, or fewer than eight matches for the index below)
			// lands in the catch. webVersion then stays empty, and an empty string has no digit,
			// so isThereNewVersion reports no new version.
			Elements elements = doc.select(".hAyfc .htlgb");
			// The version is taken from a fixed position among the matched elements, so a change
			// in the page layout moves it.
			webVersion = elements.get(7).ownText().trim();

			// Force debug
			Log.v(LOG_TAG, "The new version from Google Play Store is:" + webVersion + " (Installed:" + getCurrentVersion() + ")");
			}
		catch(Exception ex)
			{
			// Force debug
			Log.w(LOG_TAG, "Couldn't get the new version from Google Play Store...");
			}

		// Return the local value
		return webVersion;
	 	}
	 
	/**
	 * Get the current installed application version from current application instance (for tests, checks and so on...)
	 * @return Returns the version name of the code (for example: '1.00.000')
	 * <br>Returns an empty ('') string if an exception is thrown
	 */
	public String getCurrentVersion()
		{
	
		// Get the current installed client version
		String currentVersion = "";

		// Try to get verison from application parameters
		try
			{
			// A flags value of 0 asks for no extra package details. Only versionName is read.
			currentVersion = _applicationContext.getPackageManager().getPackageInfo(_applicationContext.getPackageName(), 0).versionName;
			}
		catch(Exception ex)
			{
			// On failure this returns "". Any store version containing a digit then differs from
			// it, so it counts as a new version.
			ex.printStackTrace();
			}

		// Return the value
		return currentVersion.trim();
		}
	
	}
