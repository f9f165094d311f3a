/*
 * Tests InternetHandler against a local com.sun HttpServer bound to a free port. A fresh server is
 * started before each test and stopped after it. The serve helper answers GET with a fixed body
 * and answers POST with an echo of what it received. It records each request in _requests, so the
 * tests can check both what the handler returned and what it sent.
 */
package com.ixnovio.relib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith( RobolectricTestRunner.class )
public class InternetHandlerTest
{
	/**
	 * The body has no trailing newline, yet the expected getUrlContent results end with "\n", so
	 * the handler is expected to end each line it reads with one.
	 */
	private static final byte[] TEXT = "first line\nsecond line".getBytes( StandardCharsets.UTF_8 );
	private final Context _context = RuntimeEnvironment.getApplication();
	private final InternetHandler _handler = new InternetHandler( _context );
	/**
	 * Holds "METHOD body" strings in arrival order. They are appended on the server's thread.
	 */
	private final List< String > _requests = new ArrayList< String >();
	private HttpServer _server;
	private String _base;

	private void serve( String path, byte[] body )
	{
		_server.createContext( path, exchange -> {
			String request = exchange.getRequestMethod() + " " + new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 );
			_requests.add( request );
			// A POST answer starts with "got " followed by the recorded request, so the returned
			// text shows the exact body that arrived.
			byte[] answer = request.startsWith( "POST" ) ? ( "got " + request ).getBytes( StandardCharsets.UTF_8 ) : body;
			exchange.sendResponseHeaders( 200, answer.length );
			try ( OutputStream out = exchange.getResponseBody() )
			{
				out.write( answer );
			}
		} );
	}

	@Before
	public void startServer() throws Exception
	{
		// Port 0 lets the system pick a free port, which is then read back for _base; a backlog of
		// 0 means the system default.
		_server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		_server.start();
		_base = "http://127.0.0.1:" + _server.getAddress().getPort();
		serve( "/text", TEXT );
	}

	@After
	public void stopServer()
	{
		_server.stop( 0 );
	}

	@Test
	public void getPostCharsetAndOfflineText()
	{
		assertEquals( "first line\nsecond line\n", _handler.getUrlContent( _base + "/text" ) );

		// The third argument is the POST body. It is sent trimmed: " a=1&b=2 " arrives as
		// "a=1&b=2". That is request index 1, because the GET above was index 0.
		assertEquals( "got POST a=1&b=2\n", _handler.getUrlContent( _base + "/text", "", " a=1&b=2 " ) );
		assertEquals( "POST a=1&b=2", _requests.get( 1 ) );

		// The body is encoded in windows-1255, so it decodes correctly only when the second
		// argument is used as the charset.
		serve( "/hebrew", "שלום".getBytes( java.nio.charset.Charset.forName( "windows-1255" ) ) );
		assertEquals( "שלום\n", _handler.getUrlContent( _base + "/hebrew", "windows-1255" ) );

		// With no active network the handler is expected to return "" without making a request, so
		// the count stays at the 3 requests made so far.
		shadowOf( ( ConnectivityManager ) _context.getSystemService( Context.CONNECTIVITY_SERVICE ) ).setActiveNetworkInfo( null );
		assertEquals( "", _handler.getUrlContent( _base + "/text" ) );
		assertEquals( 3, _requests.size() );
	}

	@Test
	public void contentLengthIsTheByteCount()
	{
		assertEquals( TEXT.length, _handler.getUrlContentLength( _base + "/text" ) );
		// A string that is not a URL yields 0 rather than an exception.
		assertEquals( 0, _handler.getUrlContentLength( "no url" ) );
	}

	@Test
	public void downloadWritesANewFileOnly() throws Exception
	{
		Path file = Files.createTempDirectory( "relib" ).resolve( "dl.txt" );
		// The download is expected both to be saved to the file and to be returned as a stream
		// holding the same bytes.
		InputStream saved = _handler.getUrlContentGeneric( _base + "/text", file.toString() );
		assertArrayEquals( TEXT, Files.readAllBytes( file ) );
		assertArrayEquals( TEXT, saved.readAllBytes() );

		// The file now exists, so a second download must leave its two bytes untouched.
		Files.write( file, new byte[] { 1, 2 } );
		_handler.getUrlContentGeneric( _base + "/text", file.toString() );
		assertArrayEquals( new byte[] { 1, 2 }, Files.readAllBytes( file ) );

		// the connection drops after the first part of the body
		_server.createContext( "/broken", exchange -> {
			// A length of 0 sends the body chunked. Throwing after the flush ends the exchange
			// mid-body, and the handler must then return null and leave no partial file behind.
			exchange.sendResponseHeaders( 200, 0 );
			exchange.getResponseBody().write( TEXT );
			exchange.getResponseBody().flush();
			throw new IOException( "dropped" );
		} );
		Path broken = file.resolveSibling( "broken.txt" );
		assertNull( _handler.getUrlContentGeneric( _base + "/broken", broken.toString() ) );
		assertFalse( Files.exists( broken ) );
	}

	@Test
	public void imageBecomesABitmap() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 7x3 PNG is encoded here so the decoded Bitmap's width and height can be checked
		// exactly.
		ImageIO.write( new BufferedImage( 7, 3, BufferedImage.TYPE_INT_RGB ), "png", png );
		serve( "/image.png", png.toByteArray() );
		Bitmap bitmap = _handler.getUrlImageContent( _base + "/image.png" );
		assertEquals( 7, bitmap.getWidth() );
		assertEquals( 3, bitmap.getHeight() );
	}

	@Test
	public void mainThreadByNameAndNullContextOffline() throws Exception
	{
		boolean[] main = new boolean[ 2 ];
		// The results go into an array because a lambda cannot assign a local variable. The join
		// calls make the writes visible before the asserts. Only the thread named "MAIN" is
		// expected to count as the main UI thread.
		Thread named = new Thread( () -> main[ 0 ] = _handler.isMainUiThread(), "MAIN" );
		Thread other = new Thread( () -> main[ 1 ] = _handler.isMainUiThread(), "worker" );
		named.start();
		other.start();
		named.join();
		other.join();
		assertTrue( main[ 0 ] );
		assertFalse( main[ 1 ] );
		// A handler built with a null context reports no network instead of throwing.
		assertFalse( new InternetHandler( null ).isNetworkAvailable() );
	}
}
