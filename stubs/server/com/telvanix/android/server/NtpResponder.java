// Stands in for the public NTP time servers (Messages.timeServers) that the app's clock check asks through
// commons-net NTPUDPClient: answers NTP client requests (RFC 5905, v3/v4, server mode) on a loopback UDP
// port with this machine's clock.
package com.telvanix.android.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Answers each client-mode NTP packet of at least 48 bytes on a loopback port, from a daemon
 * thread that start launches, using this machine's clock as a fixed stratum-1 source. Root delay
 * and dispersion stay zero, and other modes get no reply.
 */
public class NtpResponder {
    private static final long SECONDS_1900_TO_1970 = 2208988800L;
    private final DatagramSocket socket;

    /** Binds 127.0.0.1:port at once (0 = a free port; 123, the port the app asks, needs root). */
    public NtpResponder(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
    }

    public NtpResponder() throws IOException {
        this(0);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public NtpResponder start() {
        Thread t = new Thread(this::serve, "ntp-responder");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] in = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(in, in.length);
                socket.receive(request);
                long received = System.currentTimeMillis();
                int version = (in[0] >> 3) & 7, mode = in[0] & 7;
                if (request.getLength() < 48 || mode != 3) continue; // only client requests
                byte[] out = new byte[48];
                out[0] = (byte) ((version < 1 || version > 4 ? 4 : version) << 3 | 4); // leap 0, mode 4 = server
                out[1] = 1; // stratum 1: a reference clock (this machine's)
                out[2] = in[2]; // poll interval, as asked
                out[3] = -20; // precision about a microsecond
                out[12] = 'L'; out[13] = 'O'; out[14] = 'C'; out[15] = 'L'; // reference id
                putTime(out, 16, received); // reference time
                System.arraycopy(in, 40, out, 24, 8); // origin = the client's transmit time
                putTime(out, 32, received); // receive time
                putTime(out, 40, System.currentTimeMillis()); // transmit time
                socket.send(new DatagramPacket(out, out.length, request.getSocketAddress()));
            } catch (IOException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    /** An NTP timestamp: seconds since 1900 and a 32-bit binary fraction, big-endian. */
    private static void putTime(byte[] b, int at, long millis) {
        long seconds = millis / 1000 + SECONDS_1900_TO_1970, fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (seconds >>> (24 - 8 * i));
            b[at + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
        }
    }
}
