// Stand-in for the IBM MQ classes for Java: the constants that the transports use, with IBM's
// values.
package com.ibm.mq;

public interface MQC {

    int MQOO_OUTPUT = 16;

    int MQMO_MATCH_CORREL_ID = 2;

    int MQGMO_WAIT = 1;
}
