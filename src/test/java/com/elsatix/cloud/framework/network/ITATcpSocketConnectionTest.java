/*
 * Tests ITATcpSocketConnection against a StandInServer on free ports, with the server's client
 * settings exported as system properties around each test. A recorder callback turns each
 * connection event into a string in a shared list, and the tests poll that list, or the
 * connection's named thread, until the expected state appears. One test covers reconnect,
 * disconnect and a write after the link drops; the other checks that destroy ends a handler thread
 * parked on the deliver lock.
 */
package com.elsatix.cloud.framework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud's TLS connection against the stand-in cloud (stubs/java/standin). */
@RunWith(RobolectricTestRunner.class)
public class ITATcpSocketConnectionTest {
    /**
     * Synchronized because callbacks arrive on the connection's threads while the test thread
     * reads and clears the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private StandInServer server;

    @Before
    public void startStandIn() throws Exception {
        server = StandInServer.start("--cloud-port", "0", "--https-port", "0");
        for (Map.Entry<String, String> setting : server.clientSettings().entrySet()) {
            System.setProperty(setting.getKey(), setting.getValue());
        }
    }

    @After
    public void stopStandIn() throws Exception {
        for (String name : server.clientSettings().keySet()) {
            System.clearProperty(name);
        }
        server.close();
    }

    /** A second connect replaces the first link, a disconnect ends it, and a write to a dropped link is an error. */
    @Test
    public void reconnectsDisconnectsAndReportsAFailedWrite() throws Exception {
        // The name argument is also the name of the connection's thread, as the second test finds
        // it by that name.
        ITATcpSocketConnection connection = new ITATcpSocketConnection(recorder(), "tcp-test");
        connection.connect("127.0.0.1", server.cloudPort(), false);
        await(() -> events.size() >= 1);
        // The reconnect must add just one more "connected" and no error from the replaced first
        // link.
        connection.connect("127.0.0.1", server.cloudPort(), false);
        await(() -> events.size() >= 2);
        connection.disconnect();
        assertFalse("connected after disconnect", connection.isConnect());
        server.close(); // a receive thread still reading the first link would now report an error
        // Waits for any late error from a reader still on an old link before the exact event list
        // is checked.
        Thread.sleep(500);
        // Exactly two connects and one disconnect: no error and no second "disconnected".
        assertEquals(Arrays.asList("connected", "connected", "disconnected"), events);

        events.clear();
        // The old server was closed above, so a new one is started and its new port used.
        server = StandInServer.start("--cloud-port", "0", "--https-port", "0");
        connection.connect("127.0.0.1", server.cloudPort(), false);
        await(() -> events.size() >= 1);
        connection.onSocketServerInterrupted(); // the link drops: the reader and the next write fail
        Bundle command = new Bundle();
        // Two head bytes, then a length field of 0x0005 that equals the whole five-byte frame.
        command.putByteArray("cmdBytes", new byte[] {(byte) 0xFA, (byte) 0xFA, 0, 5, 0});
        connection.deliverCommandImmediate(command);
        await(() -> events.size() >= 3);
        // One "error 1" comes from the failing reader and one from the failed write; no "sent" is
        // recorded.
        assertEquals(Arrays.asList("connected", "error 1", "error 1"), events);
        connection.destroy();
    }

    /** destroy while a delivery waits on the deliver lock still ends the connection's thread. */
    @Test
    public void destroyWhileDeliveryIsLockedEndsTheThread() throws Exception {
        ITATcpSocketConnection connection = new ITATcpSocketConnection(recorder(), "locked-test");
        // The deliver lock is set before delivering, so the handler thread blocks in
        // acquireDeliverLock.
        connection.setDeliverLock(true);
        connection.deliverCommand(new Bundle());
        final Thread handler = thread("locked-test");
        // The stack-trace check makes sure the thread is parked on the deliver lock and not
        // waiting somewhere else.
        await(() -> handler.getState() == Thread.State.WAITING
                && Arrays.toString(handler.getStackTrace()).contains("acquireDeliverLock"));
        connection.destroy();
        // The join is bounded at 5 s, so a thread that stays parked fails the assertion instead of
        // hanging the test.
        handler.join(5000);
        assertFalse("the handler thread is still parked", handler.isAlive());
    }

    private ITASocketConnection.Callback recorder() {
        return new ITASocketConnection.Callback() {
            @Override public void onConnected() { events.add("connected"); }
            @Override public void onError(int err) { events.add("error " + err); }
            @Override public void onReceived(Bundle data) { }
            @Override public void onHeartBeating(ITASocketConnection.ITAHeartbeatWrapper hb) { }
            @Override public void onHeartStopped(ITASocketConnection.ITAHeartbeatWrapper hb) { }
            @Override public void onDisconnected() { events.add("disconnected"); }
            @Override public void onSendFinished() { events.add("sent"); }
        };
    }

    /**
     * Scans all live threads for an exact name match and throws AssertionError when none has it.
     */
    private static Thread thread(String name) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(name)) {
                return thread;
            }
        }
        throw new AssertionError("no thread " + name);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
