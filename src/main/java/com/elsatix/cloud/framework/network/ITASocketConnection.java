package com.elsatix.cloud.framework.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.elsatix.cloud.framework.util.ITALogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * The generic communication implementation through socket which is running on a single thread.
 * It supports both tcp and udp protocol. Before using it, you may check whether it is appropriate
 * for your environment.
 * <p/>
 * Client could call the {@link #connect(String, int, boolean)} to connect an enterprise.
 * <p/>
 * Create an individual socket connection for:
 * <ol><ul> 1. Complicated streaming communication management</ul>
 * <ul> 2. Uniform callback</ul>
 * <ul> 3. Heartable connection keeping alive(optional service)</ul></ol>
 * <p/>
 * Just call method {@link #deliverCommand(Bundle)} with specific parameter, then the socket
 * server will handle the data flow automatically.
 * <p/>
 * Communicate in asynchronized way, callback with a bundle after data received, responsibility
 * of callback to parse the specific format string in the cached parent class instance.
 */
public abstract class ITASocketConnection implements Handler.Callback {

    /**
     * Message codes for mHandler. Each is a distinct multiple of 4096, so no two collide in
     * handleMessage. For example, 3 << 13 is 24576, the same value as 6 << 12.
     */
    private static final int HEARTBEAT = 2 << 12;

    private static final int CONNECT = 1 << 12;
    private static final int CONNECTIP = 8 << 12;
    private static final int GETIP = 7 << 12;
    private static final int WAIT = 3 << 13;
    private static final int DELIVER = 4 << 12;
    private static final int DISCONNECT = 5 << 12;
    private static final int HEARTSTOP = 3 << 12;

    /**
     * Bundle key read by handleCommandDeliver. Only an explicit false bypasses the deliver lock; a
     * missing key counts as locked.
     */
    private static final String LOCK = "locked";
    /**
     * Set where onConnected or onError(ERR_CONNECT) is raised, cleared by disconnect and by a
     * failed receive loop.
     */
    private boolean isConnect;

    /**
     * Interface used for callbacks on data, error and heartbeat.
     */
    public interface Callback {

        void onConnected();

        /**
         * Called when an error was found.
         *
         * @param err error code.
         */
        void onError(int err);

        void onReceived(Bundle data);

        void onHeartBeating(ITAHeartbeatWrapper hb);

        void onHeartStopped(ITAHeartbeatWrapper hb);

        void onDisconnected();

        void onSendFinished();
    }

    static final int ERR_CONNECT = 0;
    static final int ERR_IO = 1;

    /**
     * Error received on a blocking state.
     */
    static final int ERR_INTERRUPT = 2;

    /**
     * Bad heartbeat. It happened when the heartbeat has not been beating for long time.
     */
    static final int ERR_HEART = -1;

    /**
     * The socket port
     */
    private int port;

    /**
     * Wrapper for interval and other relative data.
     */
    static class ITAHeartbeatWrapper {

        String mChannelId;
        long mIntervalInMillis;

        ITAHeartbeatWrapper(String id, long interval) {
            mChannelId = id;
            mIntervalInMillis = interval;
        }
    }

    /**
     * The looper thread used to deliver commands and receive data in asynchronized way.
     */
    private final HandlerThread mHandlerThread;

    /**
     * Handler used to send message to {@link #mHandlerThread}.
     */
    private final Handler mHandler;

    /**
     * The asynchronized communication callback.
     */
    private Callback mCallback;

    /**
     * Thread used to receive responses.
     */
    private ITASocketServerThread mServerThread;

    /**
     * Flag used to notify {@link #mHandlerThread} to switch to exiting mode.
     */
    private boolean mStopped = false;

    /**
     * While true, DELIVER messages not marked LOCK=false park the handler thread on mDeliverLock.
     */
    private boolean mDeliverLocked;
    /**
     * Lock used to block deliver procedure when {@link #mDeliverLocked} is set to true.
     */
    private Object mDeliverLock = new Object();

    /**
     * Cache remote responder on address as key and parameters which is useful for heart beating as
     * value to detect running status and make heart beating possible.
     */
    private ArrayMap<String, ITAHeartbeatWrapper> mHeartbeatCache = new ArrayMap<String,
            ITAHeartbeatWrapper>();

    /**
     * Every message runs on this one HandlerThread, so connect, deliver, heartbeat and disconnect
     * steps never overlap.
     */
    public ITASocketConnection(Callback callback, String name) {
        mCallback = callback;

        mHandlerThread = new HandlerThread(name);
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper(), this);
    }

    /**
     * Initialize method called before connecting to specific given host.
     */
    public void init() {
    }

    /**
     * Runs on the handler thread, so a slow DNS lookup delays every queued message. An unknown
     * host is reported as ERR_CONNECT unless destroy has been called. A known host is connected
     * by its name, so TLS can check the certificate against that name.
     */
    private void getIp(String host) {
        try {
            InetAddress ip = InetAddress.getByName(host);
            doConnect(host, port);
            ITALogger.i(ip.toString());
        } catch (UnknownHostException e) {
            if (mCallback != null && !mStopped) {
                isConnect = false;
                mCallback.onError(ERR_CONNECT);
            }
            e.printStackTrace();
        }
    }

    /**
     * host must already be a literal address; no lookup is done.
     */
    private void connectIp(String ip) {
        doConnect(ip, port);
        ITALogger.i(ip.toString());
    }


    /**
     * skipLookup true uses host as given; false resolves it first. port is a field read later on the
     * handler thread, so a second call made before the first is handled overwrites it. Removing
     * queued DISCONNECT and CONNECT messages cancels a pending disconnect and older connects, but
     * leaves the GETIP/CONNECTIP just queued.
     */
    public void connect(String host, int port, boolean skipLookup) {
        if (skipLookup) {
            this.port = port;
            mHandler.sendMessage(mHandler.obtainMessage(CONNECTIP, host));
            mHandler.removeMessages(DISCONNECT);
            mHandler.removeMessages(CONNECT);
        } else {
            this.port = port;
            mHandler.sendMessage(mHandler.obtainMessage(GETIP, host));
            mHandler.removeMessages(DISCONNECT);
            mHandler.removeMessages(CONNECT);
        }
    }

    /**
     * Connect to the enterprise.
     */

    private void doConnect(InetAddress remoteAddress, int port) {
        ITALogger.i("startGETIP");
        InetSocketAddress socketAddress = new InetSocketAddress(remoteAddress, port);
        ITALogger.i("GETIP", socketAddress.getHostName());
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(CONNECT, socketAddress));
        releaseDeliverLock();
    }

    private void doConnect(String remoteAddress, int port) {
        // Queued at the front so the connect runs before any deliveries already waiting. The port
        // travels in arg2 because obj holds the address.
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(CONNECT, 0, port, remoteAddress));
    }

    /**
     * The receive thread starts only after onConnect succeeds. Callbacks are suppressed once
     * mStopped is set.
     */
    private synchronized void connectInner(String remoteAddress, int port) {
        // A receive thread left by an earlier connect is stopped before its socket is replaced.
        stopSocketServer();
        if (onConnect(remoteAddress, port)) {
            startSocketServer();
            if (mCallback != null && !mStopped) {
                isConnect = true;
                mCallback.onConnected();
            }
        } else {
            ITALogger.i("socketConnect", "connectInner");
            if (mCallback != null && !mStopped) {
                isConnect = false;
                mCallback.onError(ERR_CONNECT);
            }
        }
    }

    /**
     * @param remoteAddress remote address.
     * @param port          network port on remote.
     * @return true on success.
     */
    protected abstract boolean onConnect(String remoteAddress, int port);

    private void startSocketServer() {
        ITASocketServerThread serverThread = new ITASocketServerThread();
        serverThread.start();
        mServerThread = serverThread;
    }

    /**
     * Disconnect the socket connection.
     */
    public void disconnect() {
        // DISCONNECT goes to the front, so the socket closes before any queued deliveries run.
        // onDisconnected is raised at once on the caller's thread, before onDisconnect has run on
        // the handler thread.
        ITALogger.i("ITASocket", "disconnect");
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(DISCONNECT));
        // Wakes a handler thread parked in acquireDeliverLock so it can take the DISCONNECT.
        releaseDeliverLock();
        isConnect = false;
        // stop the socket server anyway.
        stopSocketServer();
        if (mCallback != null && !mStopped) {
            mCallback.onDisconnected();
        }
    }

    protected abstract void onDisconnect();

    private void stopSocketServer() {
        if (mServerThread != null) {
            mServerThread.stopServerThread();
            mServerThread = null;
        }
    }

    /**
     * Destroy the handler thread.
     */
    public void destroy() {
        ITALogger.i("ITASocket", "destroy");
        // Must be set before disconnect(). That lets the DISCONNECT handler quit the looper and
        // keeps onDisconnected from firing.
        mStopped = true;
        disconnect();
    }

    /**
     * Receive loop. It ends when mKeepRunning is cleared, the thread is interrupted, or
     * waitForResponse throws.
     */
    public class ITASocketServerThread extends Thread {

        // Set from the start, so a stop that comes before run() is not undone.
        private boolean mKeepRunning = true;

        @Override
        public void run() {
            super.run();

            onSocketServerStarted();

            keepServerRunning();

            onSocketServerFinished();
        }

        private void keepServerRunning() {

            try {

                // waitForResponse blocks. stopServerThread closes the input through
                // onSocketServerInterrupted, which makes the blocked read throw so the loop exits.
                while (mKeepRunning && !Thread.currentThread().isInterrupted()) {
                    Bundle out = waitForResponse();
                    Log.v("callback", "recevied the response");
                    if (out != null) {
                        // callback deliver result.
                        if (mCallback != null) {
                            mCallback.onReceived(out);
                        }

                        // refresh heart beat if necessary.
                        String ipAddr = out.getString("ipAddress");
                        // Heartbeats are keyed by the "ipAddress" value of received bundles. Any
                        // data from that address counts as a live reply.
                        ITAHeartbeatWrapper heart = mHeartbeatCache.get(ipAddr);
                        if (heart != null) {
                            // refresh the beating status.
                            refreshHeartbeat(heart);
                        }
                    }
                }
            } catch (IOException e) {
                // cancel the heart beating.
                cancelHeartbeat(null);

                // cancelHeartbeat(null) above clears every channel. When mKeepRunning is false a
                // stop was requested, so the exception caused by the closed stream is not
                // reported.
                if (mCallback != null && mKeepRunning) {
                    isConnect = false;
                    mCallback.onError(ERR_IO);
                }
            }
        }

        private void stopServerThread() {
            // Cleared before the input is closed so the resulting IOException is not reported as
            // ERR_IO.
            mKeepRunning = false;
            onSocketServerInterrupted();
        }
    }

    protected void onSocketServerStarted() {
    }

    protected abstract void onSocketServerInterrupted();

    protected void onSocketServerFinished() {
    }

    protected abstract Bundle waitForResponse() throws IOException;

    /**
     * Stop heart beating on channel identified by remote address.
     *
     * @param address remote address.
     */
    public void stopHeartbeat(String address) {
        if (mHeartbeatCache.containsKey(address)) {
            ITAHeartbeatWrapper heart = mHeartbeatCache.get(address);
            cancelHeartbeat(heart);
            mHeartbeatCache.remove(address);
        }
    }

    /**
     * Start beating.
     */
    public void startHeartbeat(String address, ITAHeartbeatWrapper hb) {
        // Replaces any heartbeat already running for address. The first beat is queued at once.
        stopHeartbeat(address);

        mHeartbeatCache.put(address, hb);
        mHandler.sendMessage(mHandler.obtainMessage(HEARTBEAT, hb));
    }

    /**
     * Refresh the heart beating status.
     *
     * @param hb heartbeat identification.
     */
    private void refreshHeartbeat(ITAHeartbeatWrapper hb) {
        cancelHeartbeat(hb);
        // Each reply restarts the cycle: the pending HEARTSTOP is dropped and the next beat is due
        // one interval later. With a 5000 ms interval, a beat at 0 ms and a reply at 2000 ms put
        // the next beat at 7000 ms.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(HEARTBEAT, hb), hb.mIntervalInMillis);
    }

    /**
     * Cancel heartbeat on the specific channel.
     *
     * @param hb heartbeat identification.
     */
    private void cancelHeartbeat(ITAHeartbeatWrapper hb) {
        // removeMessages matches obj by identity, and a null hb removes the messages of every
        // channel.
        mHandler.removeMessages(HEARTBEAT, hb);
        mHandler.removeMessages(HEARTSTOP, hb);
    }

    /**
     * Contiune beating signal.
     *
     * @param hb heartbeat identification.
     */
    protected void keepAlive(ITAHeartbeatWrapper hb) {
        if (mCallback != null) {
            mCallback.onHeartBeating(hb);
        }

        // If no reply arrives within one interval, HEARTSTOP runs cardiacArrest. With 5000 ms, a
        // beat at 0 ms with no reply stops at 5000 ms.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(HEARTSTOP, hb), hb.mIntervalInMillis);
    }

    /**
     * Stop keep alive signal.
     *
     * @param hb heartbeat identification.
     */
    protected void cardiacArrest(ITAHeartbeatWrapper hb) {
        cancelHeartbeat(hb);

        if (mCallback != null) {
            mCallback.onHeartStopped(hb);
        }
    }

    /**
     * Deliver command.
     * <p/>
     * If the deliver lock is currently locked, command delivering should be blocked.
     *
     * @param data data to send.
     */
    public void deliverCommand(Bundle data) {
        deliverCommandInner(data, true);
    }

    /**
     * Deliver command at the front of the queue regardless of deliver lock status.
     *
     * @param data data to send.
     */
    public void deliverCommandImmediate(Bundle data) {
        deliverCommandInner(data, false);
    }

    /**
     * @param data   data to send.
     * @param locked is the data locked by deliver lock.
     */
    private void deliverCommandInner(Bundle data, boolean locked) {
        if (locked) {
            mHandler.sendMessage(mHandler.obtainMessage(DELIVER, data));
        } else {
            // Marks the caller's bundle itself. The release wakes a handler thread parked in
            // acquireDeliverLock so it can take this front-queued message.
            data.putBoolean(LOCK, false);
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(DELIVER, data));
            releaseDeliverLock();
        }
    }

    /**
     * Protected method to implement command delivery.
     *
     * @param data command data to send.
     * @throws java.io.IOException IOException.
     */
    protected abstract void onDeliverCommand(Bundle data) throws IOException;

    public void setDeliverLock(boolean locked) {
        // Acts only on a change. Unlocking wakes a parked handler thread.
        if (mDeliverLocked != locked) {
            mDeliverLocked = locked;

            if (!mDeliverLocked) {
                // release deliver blocking if necessary.
                releaseDeliverLock();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case CONNECT:
                connectInner((String) msg.obj, msg.arg2);
                break;
            case HEARTBEAT:
                keepAlive((ITAHeartbeatWrapper) msg.obj);
                break;
            case HEARTSTOP:
                cardiacArrest((ITAHeartbeatWrapper) msg.obj);
                break;
            case DELIVER:
                handleCommandDeliver((Bundle) msg.obj);
                break;
            case GETIP:
                ITALogger.i("getip");
                getIp((String) msg.obj);
                break;
            case CONNECTIP:
                connectIp((String) msg.obj);
                break;
            case WAIT:
                acquireDeliverLock();
                break;
            case DISCONNECT:
                // demolish all pending requests.
                mHandler.removeCallbacksAndMessages(null);
                ITALogger.i("ITASocket", "DISCONNECT");
                // onDisconnect runs after all pending heartbeats and deliveries have been dropped.
                // After destroy, the looper quits and later messages are not handled.
                onDisconnect();
                if (mStopped) {
                    mHandlerThread.quit();
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private void handleCommandDeliver(Bundle data) {
        // Bundles from deliverCommand lack the key and so default to locked.
        boolean locked = data.getBoolean(LOCK, true);
        // check whether it is appropriate deliver command now.
        if (mDeliverLocked && locked) {
            // The order matters. DELIVER goes to the front first, then WAIT in front of it, so the
            // thread blocks first and then checks the same bundle again, possibly parking again.
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(DELIVER, data));
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(WAIT));
        } else {
            try {
                onDeliverCommand(data);
                if (mCallback != null && !mStopped) {
                    mCallback.onSendFinished();
                }
            } catch (IOException e) {
                ITALogger.e(mHandlerThread.getName() + " deliver io error.", e);
                // cancel the heart beating.
                cancelHeartbeat(null);
                // cancelHeartbeat(null) above stops all channels after a send failure.
                if (mCallback != null && !mStopped) {
                    mCallback.onError(ERR_IO);
                }
            }
        }
    }

    /**
     * Let the handler thread into a lock.
     */
    private void acquireDeliverLock() {
        // Parks only while still locked, not destroyed and no disconnect is waiting. The check is
        // made under the lock that releaseDeliverLock takes, so a release cannot come between
        // the check and the wait. One notify or an interrupt lets the thread through.
        synchronized (mDeliverLock) {
            if (mDeliverLocked && !mStopped && !mHandler.hasMessages(DISCONNECT)) {
                ITALogger.i("connection " + mHandlerThread.getName() + " blocked.");
                try {
                    mDeliverLock.wait();
                } catch (InterruptedException e) {
                    ITALogger.e(mHandlerThread.getName() + " deliver interrupted.", e);
                    // notify user.
                    if (mCallback != null && !mStopped) {
                        mCallback.onError(ERR_INTERRUPT);
                    }
                }
                ITALogger.i("connection " + mHandlerThread.getName() + " go through.");
            }
        }
    }

    /**
     * Release the deliver lock.
     */
    private void releaseDeliverLock() {
        synchronized (mDeliverLock) {
            // notify wakes at most one waiter; only the handler thread ever waits here.
            mDeliverLock.notify();
        }
    }

    public boolean isConnect() {
        return isConnect;
    }
}
