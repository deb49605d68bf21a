/*
 * Tests the EntireX sender and receiver as a pair. A request is a SOAP 1.1 envelope whose To
 * address carries broker, class, server and service as query parameters. A fresh receiver, built
 * from the sender's service and optionally its conversation state, reads what arrives from
 * TRANSPORT_IN. The sender must therefore be invoked before the receiver is built, and each test
 * names its own service so the tests' messages stay apart.
 */
package com.velnovo.axis2.entirex.transports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.context.MessageContext;
import org.junit.Test;

public class ExxTransportTest {

    /**
     * The envelope holds one unqualified text element with the given text; the address fixes
     * broker localhost:1971, class ACLASS and server ASERVER.
     */
    private static MessageContext request(String service, String text) throws AxisFault {
        SOAPFactory factory = OMAbstractFactory.getSOAP11Factory();
        MessageContext mc = new MessageContext();
        mc.setEnvelope(factory.getDefaultEnvelope());
        factory.createOMElement("text", null, mc.getEnvelope().getBody()).setText(text);
        mc.setTo(new EndpointReference("http://localhost/?brokerID=localhost:1971&class=ACLASS&server=ASERVER&service=" + service));
        return mc;
    }

    private static String receive(ExxTransportSender sender, boolean withState) throws Exception {
        ExxTransportReceiver receiver = new ExxTransportReceiver();
        receiver.setService(sender.getService());
        // Without the conversation state the receiver is not tied to the sender's conversation and
        // takes the service's next message.
        if (withState) {
            receiver.setConvState(sender.getConvState());
        }
        MessageContext reply = new MessageContext();
        receiver.invoke(reply);
        return new String(((InputStream) reply.getProperty(MessageContext.TRANSPORT_IN)).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void roundTripHandsTheConversationToTheReceiver() throws Exception {
        ExxTransportSender sender = new ExxTransportSender();
        MessageContext sent = request("ROUNDTRIP", "hello broker");
        sender.invoke(sent);
        // Nothing answers in between, so the receiver is expected to read back the request itself,
        // equal to the serialized envelope.
        assertEquals(sent.getEnvelope().toString(), receive(sender, true));
        sender.logoff();
    }

    @Test
    public void receiverWithoutStateTakesTheServicesNextMessageThenFailsWhenNoneArrives() throws Exception {
        ExxTransportSender sender = new ExxTransportSender();
        MessageContext sent = request("NOSTATE", "first");
        sender.invoke(sent);
        assertEquals(sent.getEnvelope().toString(), receive(sender, false));

        // The first receive took the only message, so the second finds none and must fail with
        // exactly this fault message.
        AxisFault fault = assertThrows(AxisFault.class, () -> receive(sender, false));
        assertEquals("Broker Exception", fault.getMessage());
        sender.logoff();
    }

    @Test
    public void malformedEndpointFails() {
        MessageContext mc = new MessageContext();
        // An address with none of the query parameters must make invoke fail rather than send.
        mc.setTo(new EndpointReference("http://localhost/"));
        assertThrows(AxisFault.class, () -> new ExxTransportSender().invoke(mc));
    }

    @Test
    public void logoffEndsTheSessionForSenderAndReceiver() throws Exception {
        ExxTransportSender sender = new ExxTransportSender();
        sender.invoke(request("LOGOFF", "before"));
        sender.logoff();

        // After logoff, both a new send and a receive built from that sender's service and state
        // are expected to fail.
        assertThrows(AxisFault.class, () -> sender.invoke(request("LOGOFF", "after")));
        assertThrows(AxisFault.class, () -> receive(sender, true));
    }
}
