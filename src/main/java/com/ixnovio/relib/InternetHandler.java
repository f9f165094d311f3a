/*
 * Fetches web content for an Android app in four forms: a content length, a raw stream optionally
 * cached to a file, decoded text sent by GET or POST, or a Bitmap. Each public getter takes an
 * async flag, which defaults to true. When the flag is set and the caller runs on the thread named
 * main, an inner AsyncTask builds a fresh InternetHandler from the shared application context and
 * calls the matching ActualRetrieval method, and the caller blocks on get() for the result.
 * Otherwise that method runs directly on the current thread. Failures are swallowed and come back
 * as 0, null or an empty string.
 */
package com.ixnovio.relib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class InternetHandler
{

	/**
	 * Application context that every handler built by the inner tasks reuses; when it is null,
	 * isNetworkAvailable reports false, so the text and image fetches return early.
	 */
	Context _appContext = null;

	public InternetHandler( Context applicationContext )
	{
		_appContext = applicationContext;
		// Runs on every construction, including the new handler each background task builds, so
		// the provider update is attempted again each time.
		useTLSv12();
	}

	private void useTLSv12()
	{
		/*
		 * * SSL/TLS PROTOCOL PATCH (HTTPS AGREEMENT)
		 */
		try
		{
			// Asks Google Play services to update the security provider; this throws when services
			// are missing or out of date, and every failure here is only printed, so construction
			// still succeeds.
			ProviderInstaller.installIfNeeded( _appContext );
			SSLContext sslContext = SSLContext.getInstance( "TLSv1.2" );
			sslContext.init( null, null, null );
			sslContext.createSSLEngine( );
		}
		catch ( GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e )
		{
			e.printStackTrace();
		}
		catch ( GooglePlayServicesRepairableException e1 )
		{
			e1.printStackTrace(); // Indicates that Google Play services is out of
														// date, disabled, etc.
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	public boolean isNetworkAvailable()
	{
		if( _appContext == null )
			return false;
		ConnectivityManager connectivityManager = ( ConnectivityManager ) _appContext.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A network that is still connecting counts as available.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	public boolean isMainUiThread()
	{
		String t = Thread.currentThread().getName();
		// The UI thread is recognised only by its name, compared case-insensitively with main, so
		// any other thread with that name is treated the same way.
		return ( t.toLowerCase( Locale.ENGLISH ).equals( "main" ) );
	}

	/**
	 * Background form of getUrlContentLength; any exception gives 0.
	 */
	class GetUrlContentLengthTask extends AsyncTask< String, Void, Integer >
	{
		@Override
		protected Integer doInBackground( String... params )
		{
			try
			{
				InternetHandler handler = new InternetHandler( _appContext );
				return handler.getUrlContentLengthActualRetrieval( params[ 0 ] );
			}
			catch ( Exception e )
			{
			}
			return 0;
		}
	}

	public int getUrlContentLength( String url )
	{
		return getUrlContentLength( url, true );
	}

	public int getUrlContentLength( String url, Boolean async )
	{
		if( async && isMainUiThread() )
		{
			try
			{
				// execute() starts the task and get() blocks this thread until the task ends, so
				// the caller still waits for the result; an interrupted or failed wait falls
				// through to return 0.
				return new GetUrlContentLengthTask().execute( url ).get();
			}
			catch ( Exception e )
			{
			}
		}
		else
		{
			try
			{
				return getUrlContentLengthActualRetrieval( url );
			}
			catch ( Exception e )
			{
			}
		}
		return 0;
	}

	private int getUrlContentLengthActualRetrieval( String url )
	{

		try
		{
			// Only the length the connection reports is read and no body is downloaded; a
			// malformed URL or failed connection gives 0.
			URL u = new URL( url );
			URLConnection conn = u.openConnection();
			// -1 when the server sends no length.
			return conn.getContentLength();
		}
		catch ( Exception e )
		{
		}
		return 0;
	}

	class DownloadFileTask extends AsyncTask< String, Integer, InputStream >
	{
		@Override
		protected InputStream doInBackground( String... params )
		{
			try
			{
				// One parameter streams the URL, and a second gives the path of a file to cache it
				// in; any other count yields null.
				if( params.length == 1 )
					return ( new InternetHandler( _appContext ).getUrlContentGenericActualRetrieval( params[ 0 ] ) );
				else if( params.length == 2 )
					return ( new InternetHandler( _appContext ).getUrlContentGenericActualRetrieval( params[ 0 ], params[ 1 ] ) );
			}
			catch ( Exception e )
			{
			}
			return null;
		}
	}

	public InputStream getUrlContentGeneric( String url )
	{
		return getUrlContentGeneric( url, "", true );
	}

	public InputStream getUrlContentGeneric( String url, String path )
	{
		return getUrlContentGeneric( url, path, true );
	}

	public InputStream getUrlContentGeneric( String url, Boolean async )
	{
		return getUrlContentGeneric( url, "", async );
	}

	public InputStream getUrlContentGeneric( String url, String path, Boolean async )
	{
		if( async && isMainUiThread() )
		{
			try
			{
				// A blank path starts the one-argument form of the task, so nothing is written to
				// disk.
				return path.trim().equals( "" ) ? new DownloadFileTask().execute( url ).get() : new DownloadFileTask().execute( url, path ).get();
			}
			catch ( Exception e )
			{
			}
		}
		else
		{
			try
			{
				return getUrlContentGenericActualRetrieval( url, path );
			}
			catch ( Exception e )
			{
			}
		}
		return null;
	}

	public InputStream getUrlContentGenericActualRetrieval( String url )
	{
		return getUrlContentGenericActualRetrieval( url, "" );
	}

	public InputStream getUrlContentGenericActualRetrieval( String url, String saveTo )
	{
		File f = null;
		// A blank or whitespace-only saveTo means no caching; a null saveTo throws here, outside
		// the try, and the public caller or the task turns that into null.
		if( !saveTo.trim().equals( "" ) )
			f = new File( saveTo );
		InputStream input = null;
		try
		{
			URL u = new URL( url );

			u.openConnection();

			// The 10 KB buffered network stream is what the caller gets back when no file is given
			// or when the file already exists.
			input = new BufferedInputStream( u.openStream(), 10 * 1024 );
			// when a target file is given and does not exist yet, the content is copied into it and read
			// back from it
			if( f != null )
				if( !f.exists() )
					try
					{
						// Copies in 1 KB chunks until read returns -1 at the end of the stream.
						byte data[] = new byte[ 1024 ];
						int count;
						FileOutputStream output = new FileOutputStream( f );
						while ( ( count = input.read( data ) ) != -1 )
						{
							output.write( data, 0, count );
						}
						try
						{
							output.close();
						}
						catch ( Exception e )
						{
						}
						// The network stream has been fully read by now, so the caller gets a
						// fresh stream over the saved file, starting at its first byte.
						return new FileInputStream( f );
					}
					catch ( Exception e )
					{
						// A copy that fails midway leaves no partial file and gives no half-read stream.
						if( f.delete() )
							return null;
					}
		}
		catch ( Exception e )
		{
		}
		// Null when the URL or the connection failed before input was set; when the copy failed
		// and the file could not be deleted, this returns the network stream as far as it was
		// read.
		return input;
	}

	class GetFromInternetATask extends AsyncTask< String, Integer, String >
	{

		@Override
		protected String doInBackground( String... params )
		{
			try
			{
				// The number of parameters picks the overload: URL alone; URL and encoding; or
				// URL, encoding and POST body. getUrlContent passes all three.
				if( params.length == 1 )
					return ( new InternetHandler( _appContext ).getUrlContentActualRetrieval( params[ 0 ] ) );
				else if( params.length == 2 )
					return ( new InternetHandler( _appContext ).getUrlContentActualRetrieval( params[ 0 ], params[ 1 ] ) );
				else if( params.length == 3 )
					return ( new InternetHandler( _appContext ).getUrlContentActualRetrieval( params[ 0 ], params[ 1 ], params[ 2 ] ) );
			}
			catch ( Exception e )
			{
			}
			return "";
		}
	}

	public String getUrlContent( String url )
	{
		return getUrlContent( url, true );
	}

	public String getUrlContent( String url, String contentEncoding )
	{
		return getUrlContent( url, contentEncoding, true );
	}

	public String getUrlContent( String url, Boolean async )
	{
		return getUrlContent( url, "", async );
	}

	public String getUrlContent( String url, String contentEncoding, Boolean async )
	{
		return getUrlContent( url, contentEncoding, "", async );
	}

	public String getUrlContent( String url, String contentEncoding, String postData )
	{
		return getUrlContent( url, contentEncoding, postData, true );
	}

	public String getUrlContent( String url, String contentEncoding, String postData, Boolean async )
	{
		if( async && isMainUiThread() )
		{
			try
			{
				// The encoding is trimmed before it reaches the task; on the direct path it is
				// trimmed inside the retrieval instead.
				return new GetFromInternetATask().execute( url, contentEncoding.trim(), postData ).get();
			}
			catch ( Exception e )
			{
			}
		}
		else
		{
			try
			{
				return getUrlContentActualRetrieval( url, contentEncoding, postData );
			}
			catch ( Exception e )
			{
			}
		}
		return "";
	}

	private String getUrlContentActualRetrieval( String url )
	{
		return getUrlContentActualRetrieval( url, "" );
	}

	private String getUrlContentActualRetrieval( String url, String contentEncoding )
	{
		return getUrlContentActualRetrieval( url, contentEncoding, "" );
	}

	private String getUrlContentActualRetrieval( String url, String contentEncoding, String postData )
	{
		// Returns empty text without connecting when no network is active or the context is null.
		if( !isNetworkAvailable() )
			return "";
		String s = "";
		try
		{
			URL u = new URL( url );
			// The cast holds for http and https URLs; any other scheme throws ClassCastException,
			// which this method does not catch, so the public caller or the task returns empty
			// text.
			HttpURLConnection con = ( HttpURLConnection ) u.openConnection();

			if( con instanceof HttpsURLConnection )
			{
				// HTTPS connections get a fresh TLSv1.2 context with the default key and trust
				// managers, and its socket factory is wrapped in NoSSLv3SocketFactory before the
				// connection opens.
				SSLContext sslContext = SSLContext.getInstance( "TLSv1.2" );
				sslContext.init( null, null, null );
				( ( HttpsURLConnection ) con ).setSSLSocketFactory( new NoSSLv3SocketFactory( sslContext.getSocketFactory() ) );
			}

			// A non-blank body switches to POST and sends the trimmed body; writeBytes keeps only
			// the low byte of each char, so only chars in the 0 to 255 range go out unchanged.
			if( postData.trim().length() > 0 )
			{
				con.setRequestMethod( "POST" );
				con.setRequestProperty( "User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; Trident/7.0; rv:11.0) like Gecko" );
				con.setRequestProperty( "Accept-Language", "en-US,en;q=0.5" );
				// Send post request
				con.setDoOutput( true );
				DataOutputStream wr = new DataOutputStream( con.getOutputStream() );
				wr.writeBytes( postData.trim() );
				wr.flush();
				wr.close();
			}
			else
			{
				con.setRequestProperty( "User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; Trident/7.0; rv:11.0) like Gecko" );

				con.connect();
			}
			BufferedReader rd;
			// Without an encoding the reader uses the platform default charset; an unknown charset
			// name raises UnsupportedEncodingException, an IOException, so empty text comes back.
			if( contentEncoding.trim().equals( "" ) )
				rd = new BufferedReader( new InputStreamReader( con.getInputStream() ) );
			else
				// o utf - 8
				// o windows - 1255
				// o IBM862
				// o IBM856
				rd = new BufferedReader( new InputStreamReader( con.getInputStream(), contentEncoding.trim() ) );

			String line;
			// Every line, the last one included, ends with a newline whatever break the server
			// sent, so a body of a CRLF b comes back as a newline b newline.
			while ( ( line = rd.readLine() ) != null )
				s += line + "\n";
			rd.close();
			return s;
		}
		catch ( NoSuchAlgorithmException | KeyManagementException e )
		{
			// TLS setup fails before anything is read, so this always returns empty text.
			return s;
		}
		catch ( IOException e )
		{
			// A failure partway through reading returns the lines gathered so far; a failure
			// before reading starts returns empty text.
			return s;
		}
	}

	/**
	 * Background form of the image fetch; null for any failure or for data that does not decode.
	 */
	class DownloadImageTask extends AsyncTask< String, Void, Bitmap >
	{
		@Override
		protected Bitmap doInBackground( String... params )
		{
			Bitmap mIcon = null;
			try
			{
				InternetHandler handler = new InternetHandler( _appContext );
				mIcon = handler.getUrlImageContentActualRetrieval( params[ 0 ] );
				if( mIcon != null )
				{
					return mIcon;
				}
			}
			catch ( Exception e )
			{
				return null;
			}
			return null;
		}

	}

	public Bitmap getUrlImageContent( String imgUrl )
	{
		return getUrlImageContent( imgUrl, true );
	}

	public Bitmap getUrlImageContent( String imgUrl, Boolean async )
	{
		if( async && isMainUiThread() )
		{
			try
			{
				return new DownloadImageTask().execute( imgUrl ).get();
			}
			catch ( Exception e )
			{
			}
		}
		else
		{
			try
			{
				return getUrlImageContentActualRetrieval( imgUrl );
			}
			catch ( Exception e )
			{
			}
		}
		return null;
	}

	private Bitmap getUrlImageContentActualRetrieval( String url )
	{
		Bitmap bitmap = null;
		if( !isNetworkAvailable() )
			return null;
		// decodeStream gives null for bytes that are not an image, and an image too large for
		// memory is caught as OutOfMemoryError, so both cases return null.
		try
		{
			// Load that url and load image to bitmap
			bitmap = BitmapFactory.decodeStream( new URL( url ).openStream() ); // text from url to input stream and then decode input stream
		}
		catch ( OutOfMemoryError e )
		{
			return null;
		}
		catch ( Exception e )
		{
			return null;
		}
		return bitmap;
	}
}
