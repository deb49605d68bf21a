// Stand-in for the EntireX Broker ACI's Broker: a session with an in-memory broker in this JVM,
// no network.
package com.softwareag.entirex.aci;

public class Broker {

    private final String brokerID;
    private final String userID;
    private boolean loggedOn = false;

    public Broker(String brokerID, String userID) {
        this.brokerID = brokerID;
        this.userID = userID;
    }

    public void logon() throws BrokerException {
        loggedOn = true;
    }

    public void logoff() throws BrokerException {
        loggedOn = false;
    }

    String session() throws BrokerException {
        if (!loggedOn) {
            throw new BrokerException("User " + userID + " is not logged on to " + brokerID);
        }
        return brokerID;
    }
}
