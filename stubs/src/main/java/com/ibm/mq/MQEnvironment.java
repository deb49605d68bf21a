// Stand-in for the IBM MQ classes for Java: the connection settings. With the in-memory queue
// managers, hostname selects which set of queue managers is meant.
package com.ibm.mq;

public class MQEnvironment {

    public static String hostname;

    public static String channel;
}
