// Stand-in for the EntireX Broker ACI's BrokerException.
package com.softwareag.entirex.aci;

public class BrokerException extends Exception {

    public BrokerException(String message) {
        super(message);
    }
}
