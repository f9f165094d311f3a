/*
 * Wraps a delegate SSLSocketFactory: each createSocket overload passes its arguments through
 * unchanged and hands the result to withoutSSLv3 before returning it. The cipher-suite queries go
 * straight to the delegate. A plain Socket that is not an SSLSocket is returned untouched.
 */
package com.ixnovio.relib;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps another SSLSocketFactory. Every socket it creates has "SSLv3" taken out of its enabled
 * protocols; all else is left to the wrapped factory.
 */
public class NoSSLv3SocketFactory extends SSLSocketFactory
{

	/**
	 * The delegate supplies keys, trust and cipher defaults; this class changes only the enabled
	 * protocols.
	 */
	private final SSLSocketFactory _delegate;

	public NoSSLv3SocketFactory( SSLSocketFactory delegate )
	{
		_delegate = delegate;
	}

	/**
	 * The enabled protocols are copied into an ArrayList because the list from Arrays.asList is
	 * fixed-size and its remove would throw. remove drops the "SSLv3" entry if present and
	 * otherwise leaves the list as it was. For example, {"SSLv3","TLSv1.2"} becomes {"TLSv1.2"}.
	 */
	private Socket withoutSSLv3( Socket socket )
	{
		if( socket instanceof SSLSocket )
		{
			List< String > protocols = new ArrayList< String >( Arrays.asList( ( ( SSLSocket ) socket ).getEnabledProtocols() ) );
			protocols.remove( "SSLv3" );
			( ( SSLSocket ) socket ).setEnabledProtocols( protocols.toArray( new String[ 0 ] ) );
		}
		return socket;
	}

	@Override
	public String[] getDefaultCipherSuites()
	{
		return _delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return _delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException
	{
		// The socket is not yet connected, so its protocols are narrowed before any handshake can
		// happen.
		return withoutSSLv3( _delegate.createSocket() );
	}

	@Override
	public Socket createSocket( Socket s, String host, int port, boolean autoClose ) throws IOException
	{
		// Layers TLS over the already connected socket s; autoClose decides whether closing the
		// result also closes s.
		return withoutSSLv3( _delegate.createSocket( s, host, port, autoClose ) );
	}

	@Override
	public Socket createSocket( String host, int port ) throws IOException
	{
		return withoutSSLv3( _delegate.createSocket( host, port ) );
	}

	@Override
	public Socket createSocket( String host, int port, InetAddress localHost, int localPort ) throws IOException
	{
		return withoutSSLv3( _delegate.createSocket( host, port, localHost, localPort ) );
	}

	@Override
	public Socket createSocket( InetAddress host, int port ) throws IOException
	{
		return withoutSSLv3( _delegate.createSocket( host, port ) );
	}

	@Override
	public Socket createSocket( InetAddress address, int port, InetAddress localAddress, int localPort ) throws IOException
	{
		return withoutSSLv3( _delegate.createSocket( address, port, localAddress, localPort ) );
	}
}
