// Stand-in for the IBM MQ classes for Java: the options of a get.
package com.ibm.mq;

public class MQGetMessageOptions {

    public int options;

    public int matchOptions;

    public int waitInterval;
}
