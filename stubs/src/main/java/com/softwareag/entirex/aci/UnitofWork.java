// Stand-in for the EntireX Broker ACI's UnitofWork: sends and receives the messages of one
// conversation through the in-memory BrokerService.
package com.softwareag.entirex.aci;

import java.util.concurrent.atomic.AtomicLong;

public class UnitofWork {

    private static final AtomicLong LAST_CONVERSATION = new AtomicLong();

    private final BrokerService service;
    private long conversationID = 0;

    public UnitofWork(BrokerService service) {
        this.service = service;
    }

    public UnitofWork(BrokerService service, ConversationState state) {
        this.service = service;
        this.conversationID = state.conversationID;
    }

    // Messages stay in memory until received; persistence and lifetime change nothing.
    public void setDataPersistence(boolean dataPersistence) {
    }

    public void setStatusPersistence(int statusPersistence) {
    }

    public void setLifetime(String lifetime) {
    }

    public void sendCommit(BrokerMessage message) throws BrokerException {
        if (conversationID == 0) {
            conversationID = LAST_CONVERSATION.incrementAndGet();
        }
        service.send(conversationID, message.toString());
    }

    public ConversationState saveState() throws BrokerException {
        return new ConversationState(conversationID);
    }

    public BrokerMessage receive(String wait) throws BrokerException {
        BrokerService.Entry entry = service.receive(conversationID, BrokerService.millis(wait));
        conversationID = entry.conversationID();
        return new BrokerMessage(entry.text());
    }

    public void commit() throws BrokerException {
        // Here commit only checks the session; a received message has already left the queue,
        // whereas EntireX removes it when the unit of work is committed.
        service.broker.session();
    }
}
