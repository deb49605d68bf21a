// Stand-in for the EntireX Broker ACI's BrokerMessage: the text of one message.
package com.softwareag.entirex.aci;

public class BrokerMessage {

    private final String text;

    public BrokerMessage(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
