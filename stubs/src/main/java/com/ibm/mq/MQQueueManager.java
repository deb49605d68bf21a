// Stand-in for the IBM MQ classes for Java and their queue manager: the queues of each queue
// manager (MQEnvironment.hostname and name) are kept in memory in this JVM.
package com.ibm.mq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MQQueueManager {

    private static final Map<String, List<MQMessage>> QUEUES = new ConcurrentHashMap<>();

    private final String address;

    public MQQueueManager(String queueManagerName) throws MQException {
        address = MQEnvironment.hostname + "/" + queueManagerName;
    }

    public MQQueue accessQueue(String queueName, int openOptions) throws MQException {
        return new MQQueue(QUEUES.computeIfAbsent(address + "/" + queueName, k -> new ArrayList<>()));
    }

    public void disconnect() throws MQException {
    }
}
