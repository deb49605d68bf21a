/*
 * Tests the MQ sender and receiver on queue manager QM1. The sender puts a SOAP request on the
 * queue named by inputQ and records the message id the put gave it. A receiver handed that id
 * takes, from the outputQ queue, the reply correlated with it. take and put act for the remote
 * side by using the queues directly.
 */
package com.velnovo.axis2.mq.transports;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.mq.MQC;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueueManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.engine.Handler.InvocationResponse;
import org.junit.Test;

public class MQTransportTest {

    /**
     * Ends with an ampersand so a test can append inputQ for sending or outputQ for receiving.
     */
    private static final String ENDPOINT = "http://localhost/?connection=mqhost&channel=CH&manager=QM1&";

    private static MessageContext request(String address) throws Exception {
        SOAPFactory factory = OMAbstractFactory.getSOAP11Factory();
        MessageContext mc = new MessageContext();
        mc.setEnvelope(factory.getDefaultEnvelope());
        factory.createOMElement("text", null, mc.getEnvelope().getBody()).setText("hello queue");
        mc.setTo(new EndpointReference(address));
        return mc;
    }

    /** Plays the remote service: takes the first message of a queue of QM1. */
    private static MQMessage take(String queue) throws Exception {
        MQMessage message = new MQMessage();
        // Fresh get options do not ask to wait, so the message must already be on the queue.
        new MQQueueManager("QM1").accessQueue(queue, 12).get(message, new MQGetMessageOptions());
        return message;
    }

    private static void put(String queue, byte[] correlationId, String text) throws Exception {
        MQMessage message = new MQMessage();
        message.correlationId = correlationId;
        message.writeString(text);
        new MQQueueManager("QM1").accessQueue(queue, MQC.MQOO_OUTPUT).put(message, new MQPutMessageOptions());
    }

    @Test
    public void roundTripMatchesTheReplyOnCorrelationID() throws Exception {
        MQTransportSender sender = new MQTransportSender();
        MessageContext sent = request(ENDPOINT + "inputQ=REQUESTS");
        sender.invoke(sent);

        MQMessage request = take("REQUESTS");
        // The sender must mark the body with the MQSTR format, blank-padded to eight characters,
        // and report the id the put assigned.
        assertEquals("MQSTR   ", request.format);
        assertArrayEquals(request.messageId, sender.getMessageID());
        byte[] body = new byte[request.getMessageLength()];
        request.readFully(body);
        assertEquals(sent.getEnvelope().toString(), new String(body, StandardCharsets.UTF_8));
        // A reply with a different correlation id lies first on REPLIES, so the receiver must
        // select by correlation id rather than take the head of the queue.
        put("REPLIES", new byte[24], "not this one");
        // The reply arrives while the receiver waits for it.
        Executors.newSingleThreadScheduledExecutor().schedule(() -> {
            // Correlating with the request's message id, which the sender also reports, makes this
            // the reply the receiver looks for.
            put("REPLIES", request.messageId, "the reply");
            return null;
        }, 500, TimeUnit.MILLISECONDS);

        MQTransportReceiver receiver = new MQTransportReceiver();
        receiver.setMessageID(sender.getMessageID());
        MessageContext received = request(ENDPOINT + "outputQ=REPLIES");
        assertEquals(InvocationResponse.CONTINUE, receiver.invoke(received));
        InputStream in = (InputStream) received.getProperty(MessageContext.TRANSPORT_IN);
        assertEquals("the reply", new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void receiverWithoutReplyContinuesWithNothingReceived() throws Exception {
        MQTransportReceiver receiver = new MQTransportReceiver();
        receiver.setMessageID(new byte[24]);
        MessageContext received = request(ENDPOINT + "outputQ=EMPTY");
        // With nothing on EMPTY the receiver must still return CONTINUE and leave TRANSPORT_IN
        // unset instead of failing.
        assertEquals(InvocationResponse.CONTINUE, receiver.invoke(received));
        assertNull(received.getProperty(MessageContext.TRANSPORT_IN));
    }

    @Test
    public void malformedEndpointSendsNothing() throws Exception {
        MQTransportSender sender = new MQTransportSender();
        // The inputQ parameter has no value here; the sender is expected to return CONTINUE, put
        // nothing and keep no message id.
        assertEquals(InvocationResponse.CONTINUE, sender.invoke(request(ENDPOINT + "inputQ")));
        assertNull(sender.getMessageID());
    }
}
