// Stand-in for the IBM MQ classes for Java: an open queue of the in-memory queue manager.
package com.ibm.mq;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class MQQueue {

    private final List<MQMessage> messages;

    MQQueue(List<MQMessage> messages) {
        this.messages = messages;
    }

    /** Gives the message a new 24-byte id and adds a copy of it to the end of the queue. */
    public void put(MQMessage message, MQPutMessageOptions putOptions) throws MQException {
        message.messageId = new byte[24];
        ThreadLocalRandom.current().nextBytes(message.messageId);
        MQMessage stored = new MQMessage();
        stored.copyFrom(message);
        synchronized (messages) {
            messages.add(stored);
        }
    }

    /**
     * Takes the first message, or with MQMO_MATCH_CORREL_ID the first whose correlation id is
     * that of the given message, into the given message; none is completion 2, reason 2033.
     */
    public void get(MQMessage message, MQGetMessageOptions getOptions) throws MQException {
        boolean matchCorrelID = (getOptions.matchOptions & MQC.MQMO_MATCH_CORREL_ID) != 0;
        synchronized (messages) {
            for (MQMessage stored : messages) {
                if (!matchCorrelID || Arrays.equals(stored.correlationId, message.correlationId)) {
                    messages.remove(stored);
                    message.copyFrom(stored);
                    return;
                }
            }
        }
        throw new MQException(2, 2033, this);
    }

    public void close() throws MQException {
    }
}
