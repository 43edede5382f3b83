// Stand-in for the SDK's DNS service (CNAME of the service host), written for this project.
package com.altavio.stubs.servers;

import org.xbill.DNS.CNAMERecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

/** UDP DNS: each configured host (comma-separated) is a CNAME of localhost., every other name is NXDOMAIN. */
class DnsStub {
    static void start(int port, String hosts) throws Exception {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(StubServers.LOOPBACK, port));
        Set<Name> hostNames = new HashSet<>();
        for (String host : hosts.split(",")) {
            hostNames.add(Name.fromString(host.trim(), Name.root));
        }
        Thread t = new Thread(() -> {
            byte[] buf = new byte[4096];
            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    byte[] out = answer(new Message(java.util.Arrays.copyOf(buf, packet.getLength())), hostNames);
                    socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                } catch (Exception e) {
                    System.err.println("stub DNS: " + e);
                }
            }
        }, "stub-dns");
        t.setDaemon(true);
        t.start();
    }

    static byte[] answer(Message query, Set<Name> hostNames) throws Exception {
        Message reply = new Message(query.getHeader().getID());
        reply.getHeader().setFlag(Flags.QR);
        reply.getHeader().setFlag(Flags.AA);
        if (query.getHeader().getFlag(Flags.RD)) {
            reply.getHeader().setFlag(Flags.RD);
        }
        Record question = query.getQuestion();
        reply.addRecord(question, Section.QUESTION);
        if (hostNames.contains(question.getName())) {
            reply.addRecord(new CNAMERecord(question.getName(), DClass.IN, 60, Name.fromString("localhost.")), Section.ANSWER);
        } else {
            reply.getHeader().setRcode(Rcode.NXDOMAIN);
        }
        return reply.toWire();
    }
}
