/*
 * Stand-in for the Play Store's app-details page (Google's server, which cannot be had here).
 * A small HTTPS server on 127.0.0.1:443 that publishes the versions it is started with:
 * GET /store/apps/details?id=ID answers a page whose 8th ".hAyfc .htlgb" element holds ID's
 * version; an id it does not publish gets 404. Its key comes from the default SSLContext, so
 * javax.net.ssl.keyStore and keyStorePassword name it.
 */
package playstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class PlayStoreStub
{
	private final HttpsServer _server;
	private final Map< String, String > _versions;

	public PlayStoreStub( Map< String, String > versions ) throws Exception
	{
		_versions = versions;
		_server = HttpsServer.create( new InetSocketAddress( "127.0.0.1", 443 ), 0 );
		_server.setHttpsConfigurator( new HttpsConfigurator( SSLContext.getDefault() ) );
		_server.createContext( "/store/apps/details", this::details );
		_server.start();
	}

	public void stop()
	{
		_server.stop( 0 );
	}

	private void details( HttpExchange exchange ) throws IOException
	{
		String id = null;
		String query = exchange.getRequestURI().getRawQuery();
		for ( String pair : query == null ? new String[ 0 ] : query.split( "&" ) )
			if( pair.startsWith( "id=" ) )
				id = URLDecoder.decode( pair.substring( 3 ), StandardCharsets.UTF_8 );
		String version = _versions.get( id );
		if( !exchange.getRequestMethod().equals( "GET" ) || !exchange.getRequestURI().getPath().equals( "/store/apps/details" ) || version == null )
		{
			exchange.sendResponseHeaders( 404, -1 );
			exchange.close();
			return;
		}
		String[] labels = { "Updated", "Size", "Installs", "Rating", "Requires Android", "Content rating", "Offered by", "Current Version" };
		StringBuilder page = new StringBuilder( "<html><body><h1>" + id + "</h1>" );
		for ( int i = 0; i < labels.length; i++ )
			page.append( "<div class=\"hAyfc\"><div class=\"BgcNfc\">" ).append( labels[ i ] ).append( "</div><span class=\"htlgb\">" ).append( i == labels.length - 1 ? version : "-" ).append( "</span></div>" );
		byte[] body = page.append( "</body></html>" ).toString().getBytes( StandardCharsets.UTF_8 );
		exchange.getResponseHeaders().set( "Content-Type", "text/html; charset=utf-8" );
		exchange.sendResponseHeaders( 200, body.length );
		try ( OutputStream out = exchange.getResponseBody() )
		{
			out.write( body );
		}
	}

	/**
	 * Starts the stand-in by hand: arguments are ID=VERSION pairs.
	 */
	public static void main( String[] args ) throws Exception
	{
		Map< String, String > versions = new HashMap< String, String >();
		for ( String arg : args )
			versions.put( arg.substring( 0, arg.indexOf( '=' ) ), arg.substring( arg.indexOf( '=' ) + 1 ) );
		new PlayStoreStub( versions );
		System.out.println( "Play Store stand-in on https://127.0.0.1:443 publishing " + versions );
	}
}
