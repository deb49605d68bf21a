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

    public void put(MQMessage message, MQPutMessageOptions putOptions) throws MQException {
        // This stub always replaces messageId with random bytes; IBM MQ keeps an id the
        // application set unless the put options ask for a new one.
        message.messageId = new byte[24];
        ThreadLocalRandom.current().nextBytes(message.messageId);
        MQMessage stored = new MQMessage();
        stored.copyFrom(message);
        synchronized (messages) {
            messages.add(stored);
            messages.notifyAll();
        }
    }

    // Takes the first message (matching the correlation id with MQMO_MATCH_CORREL_ID), waiting
    // with MQGMO_WAIT up to waitInterval milliseconds; none is completion 2, reason 2033.
    public void get(MQMessage message, MQGetMessageOptions getOptions) throws MQException {
        boolean matchCorrelID = (getOptions.matchOptions & MQC.MQMO_MATCH_CORREL_ID) != 0;
        long end = System.currentTimeMillis()
                + ((getOptions.options & MQC.MQGMO_WAIT) != 0 ? getOptions.waitInterval : 0);
        synchronized (messages) {
            while (true) {
                for (MQMessage stored : messages) {
                    if (!matchCorrelID || Arrays.equals(stored.correlationId, message.correlationId)) {
                        messages.remove(stored);
                        message.copyFrom(stored);
                        return;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    messages.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        throw new MQException(2, 2033, this);
    }

    public void close() throws MQException {
    }
}
