/*
 * Implements the TLS flavour of the socket connection. onConnect opens a TLS socket through a
 * factory whose trust manager defers to the platform, or to a configured PKCS12 store, and which
 * verifies the host name after the handshake. The receive thread feeds the socket's input stream
 * to a length-field frame picker and wraps each frame in a Bundle under "cmdBytes".
 * onDeliverCommand writes the "cmdBytes" of a Bundle to the output stream. Closing the input
 * stream or the socket on stop ends the blocking side, and onDisconnect clears both streams.
 */
package com.elsatix.cloud.framework.network;

import android.os.Bundle;

import com.elsatix.cloud.framework.config.ITAParameters;
import com.elsatix.cloud.framework.util.ITALengthFieldBasedFramePicker;
import com.elsatix.cloud.framework.util.ITALogger;
import com.elsatix.cloud.framework.util.ITAUtilities;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ITATcpSocketConnection extends ITASocketConnection {

    /**
     * These constants are handed to the frame picker: the length field starts two bytes into a
     * frame, is two bytes wide and big-endian, and the adjustment is -2 * 2 = -4.
     */
    private static final int LENGTH_OFFSET = 2;
    private static final int LENGTH_BYTES = 2;
    /**
     * 200 * 1024 = 204800 bytes of picker buffer.
     */
    private static final int BUFFER_SIZE = 200 * 1024;
    private static final int LENGTH_ADJUSTMENT = -2 * LENGTH_BYTES;


    /**
     * Socket connections.
     */
    private Socket mRemoteSocket;
    /**
     * The TLS socket that onConnect opens; both streams come from it, and onDisconnect closes it.
     */
    private Socket mSSLRemoteSocket;

    /**
     * Stream used to receive responses.
     */
    private InputStream mInputStream;
    /**
     * Stream used to send commands.
     */
    private OutputStream mOutputStream;

    /**
     * A frame picker used to assembling socket raw bytes into integrated int blocks.
     */

    private ITALengthFieldBasedFramePicker mFramePicker;


    public ITATcpSocketConnection(ITASocketConnection.Callback callback, String name) {
        super(callback, name);
    }

    @Override
    protected void onSocketServerInterrupted() {
        // stopServerThread clears mKeepRunning before calling this, so an IOException that the
        // closed stream raises in the receive loop is not reported as ERR_IO.
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                ITALogger.e("Something wrong with input stream.", e);
            }
            mInputStream = null;
        }
    }

    @Override
    protected void onSocketServerStarted() {
        // Each receive thread reuses an existing picker. onSocketServerFinished drops it, so the
        // next thread starts with a fresh one.
        if (mFramePicker == null) {
            mFramePicker = new ITALengthFieldBasedFramePicker(
                    ByteOrder.BIG_ENDIAN, BUFFER_SIZE, LENGTH_OFFSET,
                    LENGTH_BYTES, LENGTH_ADJUSTMENT);
        }
    }

    @Override
    protected void onSocketServerFinished() {
        mFramePicker = null;
    }

    /**
     * Uses the host-name overload of createSocket, so injectHostname applies and the server's
     * certificate is checked against remoteAddress. If initSSLContext fails it returns null, and
     * the NullPointerException that follows is caught and reported as a failed connect.
     */
    @Override
    protected boolean onConnect(String remoteAddress, int port) {
        boolean result = false;
        try {
            SocketFactory factory = initSSLContext();
            mSSLRemoteSocket = factory.createSocket(remoteAddress, port);
            // Clears the stop flag that every read hands to the frame picker, so a reconnect after
            // onDisconnect reads again.
            isStop = false;
            mOutputStream = mSSLRemoteSocket.getOutputStream();
            mInputStream = mSSLRemoteSocket.getInputStream();
            result = true;
        } catch (ConnectException e) {
            ITALogger.e("ConnectException,Can't connect to host:" + remoteAddress + port, e);
            return result;
        } catch (IOException e) {
            ITALogger.e("IOException,Can't connect to host:" + remoteAddress + port, e);
            return result;
        } catch (NullPointerException e) {
            ITALogger.e("NullPointerException,Can't connect to host:" + remoteAddress + port, e);
            return result;
        }
        result = true;
        if (result) {
            ITALogger.debug("----onConnect----");
        }
        return result;
    }

    @Override
    protected void onDisconnect() {
        if (mSSLRemoteSocket != null) {
            try {
                // Set before closing, so a picker call made after this point is given true.
                isStop = true;
                mSSLRemoteSocket.close();
            } catch (IOException e) {
                ITALogger.e("An error occurred when disconnect.", e);
            }
            mSSLRemoteSocket = null;
        }
        // The streams came from the closed socket, so they are dropped along with it.
        mInputStream = null;
        mOutputStream = null;
    }

    @Override
    protected Bundle waitForResponse() throws IOException, NullPointerException {
        // Covers a call made before onSocketServerStarted has built the picker.
        if (mFramePicker == null) {
            mFramePicker = new ITALengthFieldBasedFramePicker(
                    ByteOrder.BIG_ENDIAN, BUFFER_SIZE, LENGTH_OFFSET,
                    LENGTH_BYTES, LENGTH_ADJUSTMENT);
        }
        byte[] data;
        // isStop is passed by value, so the picker sees the flag as it stood when this call began.
        mFramePicker.pickAndAutoResync(mInputStream, ITAParameters.SYNC_HEAD, mSSLRemoteSocket, isStop);
        if (mFramePicker != null) {
            // The array is sized to exactly the frame the picker reports, and the frame is then
            // copied into it.
            data = new byte[mFramePicker.getFrameLength()];
            mFramePicker.getFrameBytes(data, 0);
        } else {
            return null;
        }

        Bundle bundle = new Bundle();
        // The receive loop looks up heartbeats by this key. A heartbeat started with
        // startHeartbeat under "cloudStubAddress" is therefore refreshed by every TCP frame.
        bundle.putString("ipAddress", "cloudStubAddress");//tcp 不需要IP地址
        bundle.putByteArray("cmdBytes", data);
        return bundle;
    }

    @Override
    protected void onDeliverCommand(Bundle data) throws IOException {
        byte[] cmd = data.getByteArray("cmdBytes");
        ITALogger.debug("tcp send cmd={ " + ITAUtilities.bytesToHexString(cmd, " ") + "}.");
        // A Bundle without "cmdBytes" is only logged, and onSendFinished is still raised by the
        // caller.
        if (cmd != null) {
            try {
                // Write errors are logged and passed on, so handleCommandDeliver raises ERR_IO
                // for them.
                mOutputStream.write(cmd);
                mOutputStream.flush();
            } catch (IOException e) {
                ITALogger.debug("Failed to deliver cmd: { " + ITAUtilities.bytesToHexString(cmd, " ") + " }", e);
                throw e;
            }
        }
    }

    /**
     * Set to false by onConnect and true by onDisconnect, and read by waitForResponse.
     */
    private boolean isStop = false;
    private static final String CLIENT_AGREEMENT = "TLS";
    /**
     * Every check builds a new platform trust manager, so the trust store file is read again on
     * each handshake. If that fails, getAcceptedIssuers returns an empty array instead of
     * throwing.
     */
    X509TrustManager mTrustManager = new X509TrustManager() {

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            platformTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            platformTrustManager().checkClientTrusted(chain, authType);
        }
    };

    /**
     * A null KeyStore passed to TrustManagerFactory.init selects the system default store. Any
     * GeneralSecurityException is rethrown as CertificateException, so the handshake fails instead
     * of trusting the peer.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            factory.init(trustStore());
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager available");
    }

    /**
     * The trust store named by system property moln.trust.store (a PKCS12 file whose password is
     * moln.trust.store.password), or null, which means the system default.
     */
    private static KeyStore trustStore() throws GeneralSecurityException {
        String path = System.getProperty("moln.trust.store");
        if (path == null) {
            return null;
        }
        String password = System.getProperty("moln.trust.store.password");
        KeyStore store = KeyStore.getInstance("PKCS12");
        // try-with-resources closes the file. A missing file or a wrong password surfaces as
        // IOException, which becomes KeyStoreException here and then CertificateException in
        // platformTrustManager.
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password == null ? null : password.toCharArray());
        } catch (IOException e) {
            throw new KeyStoreException(e);
        }
        return store;
    }

    /**
     * Builds a TLS context with no client keys, mTrustManager as its only trust manager, and the
     * default random source. It returns null when the context cannot be created or initialised.
     */
    private SocketFactory initSSLContext() {
        SocketFactory factory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance(CLIENT_AGREEMENT);
            ITALogger.i("SslContext getInstance");
            sslContext.init(null, new TrustManager[]{mTrustManager}, null);
            ITALogger.i("SslContext init");
            final SSLSocketFactory delegate = sslContext.getSocketFactory();
            factory = new SSLSocketFactory() {

                @Override
                public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
                    // The host is resolved once. injectHostname writes the given name into the
                    // InetAddress through reflection, so the socket made from that address carries
                    // the name. A reflection failure is ignored.
                    final InetAddress addr = InetAddress.getByName(host);
                    injectHostname(addr, host);
                    // An SSLSocket checks no host name, so the server's certificate is checked
                    // against the name the caller gave once the handshake is done.
                    SSLSocket socket = (SSLSocket) delegate.createSocket(addr, port);
                    // The handshake is forced here so the session exists for the host-name check
                    // before any data is sent.
                    socket.startHandshake();
                    if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession())) {
                        socket.close();
                        throw new SSLPeerUnverifiedException("The certificate is not for " + host);
                    }
                    return socket;
                }

                @Override
                public Socket createSocket(InetAddress host, int port) throws IOException {
                    // This overload and the ones after it pass straight to the delegate with no
                    // host-name check. Only the (String, int) overload verifies, and that is the
                    // one onConnect calls.
                    return delegate.createSocket(host, port);
                }

                @Override
                public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
                        throws IOException, UnknownHostException {
                    return delegate.createSocket(host, port, localHost, localPort);
                }

                @Override
                public Socket createSocket(InetAddress address, int port,
                                           InetAddress localAddress, int localPort) throws IOException {
                    return delegate.createSocket(address, port, localAddress, localPort);
                }

                private void injectHostname(InetAddress address, String host) {
                    try {
                        Field field = InetAddress.class.getDeclaredField("hostName");
                        field.setAccessible(true);
                        field.set(address, host);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
                    // For a layered socket, the name is written into the underlying socket's
                    // address, and the delegate also receives the host.
                    injectHostname(s.getInetAddress(), host);
                    return delegate.createSocket(s, host, port, autoClose);
                }

                @Override
                public String[] getDefaultCipherSuites() {
                    return delegate.getDefaultCipherSuites();
                }

                @Override
                public String[] getSupportedCipherSuites() {
                    return delegate.getSupportedCipherSuites();
                }
            };
        } catch (NoSuchAlgorithmException e) {
            ITALogger.e("NoSuchAlgorithmException:", e);
        } catch (KeyManagementException e) {
            ITALogger.e("KeyManagementException:", e);
        }

        // Null here is what makes onConnect catch a NullPointerException and report a failed
        // connect.
        return factory;
    }
}
