// Stand-in for the recorders' SADP discovery answer: on each multicast inquiry probe (239.255.255.250:37020)
// it answers, by multicast to the same group, one ProbeMatch per recorder of the settings file (hcnetsdk.sim)
// with its address and model. Meant to run inside a network namespace of its own (unshare -n, lo up with
// multicast, 224.0.0.0/4 routed to lo).
package com.hikvision.netsdk;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SadpResponder {
    private static final Pattern PROBE = Pattern.compile("<Probe>\\s*<Uuid>([^<]*)</Uuid>\\s*<Types>inquiry</Types>\\s*</Probe>");
    private final MulticastSocket socket;
    private final Thread thread;

    private SadpResponder() throws IOException {
        InetAddress group = InetAddress.getByName("239.255.255.250");
        socket = new MulticastSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(37020));
        socket.setTimeToLive(1);
        socket.joinGroup(new InetSocketAddress(group, 37020), null);
        thread = new Thread(() -> {
            byte[] buffer = new byte[32768];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    Matcher m = PROBE.matcher(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                    if (!m.find()) {
                        continue;
                    }
                    for (SimRecorder.Device d : SimRecorder.load().values()) {
                        byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ProbeMatch><Uuid>" + m.group(1)
                                + "</Uuid><Types>inquiry</Types><DeviceDescription>" + escape(d.model) + "</DeviceDescription><IPv4Address>"
                                + escape(d.address) + "</IPv4Address><CommandPort>" + d.port + "</CommandPort></ProbeMatch>")
                                .getBytes(StandardCharsets.UTF_8);
                        socket.send(new DatagramPacket(reply, reply.length, group, 37020));
                    }
                } catch (IOException e) {
                    // Closed by stop(), or one datagram lost: keep answering while open.
                }
            }
        }, "sadp-responder");
        thread.setDaemon(true);
        thread.start();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static SadpResponder start() throws IOException {
        return new SadpResponder();
    }

    public void stop() throws InterruptedException {
        socket.close();
        thread.join(2000);
    }
}
