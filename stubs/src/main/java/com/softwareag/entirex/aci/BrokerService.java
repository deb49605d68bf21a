// Stand-in for the EntireX Broker ACI's BrokerService: each service's messages, kept in memory
// for every session with the same broker id in this JVM.
package com.softwareag.entirex.aci;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrokerService {

    private static final Map<String, List<Entry>> MESSAGES = new HashMap<>();

    final Broker broker;
    private final String name;

    public BrokerService(Broker broker, String serverClass, String serverName, String service) {
        this.broker = broker;
        this.name = serverClass + "/" + serverName + "/" + service;
    }

    // Messages of any length are received whole.
    public void setMaxReceiveLen(int maxReceiveLen) {
    }

    public void register() throws BrokerException {
        broker.session();
    }

    public void deregisterImmediate() throws BrokerException {
        broker.session();
    }

    void send(long conversationID, String text) throws BrokerException {
        String key = broker.session() + "/" + name;
        synchronized (MESSAGES) {
            MESSAGES.computeIfAbsent(key, k -> new ArrayList<>()).add(new Entry(conversationID, text));
            MESSAGES.notifyAll();
        }
    }

    /** Takes the next message of the conversation (of the service when conversationID is 0). */
    Entry receive(long conversationID, long wait) throws BrokerException {
        String key = broker.session() + "/" + name;
        long end = System.currentTimeMillis() + wait;
        synchronized (MESSAGES) {
            List<Entry> entries = MESSAGES.computeIfAbsent(key, k -> new ArrayList<>());
            while (true) {
                for (Entry e : entries) {
                    if (conversationID == 0 || e.conversationID() == conversationID) {
                        entries.remove(e);
                        return e;
                    }
                }
                long now = System.currentTimeMillis();
                if (now >= end) {
                    throw new BrokerException("No message for " + name + " within the wait time");
                }
                try {
                    MESSAGES.wait(end - now);
                } catch (InterruptedException ie) {
                    throw new BrokerException("Receive interrupted");
                }
            }
        }
    }

    /** Reads a time such as "5S", "10M" or "1H" as milliseconds. */
    static long millis(String time) {
        long n = Long.parseLong(time.substring(0, time.length() - 1));
        switch (Character.toUpperCase(time.charAt(time.length() - 1))) {
            case 'H': return n * 3600000;
            case 'M': return n * 60000;
            default: return n * 1000;
        }
    }

    record Entry(long conversationID, String text) {
    }
}
