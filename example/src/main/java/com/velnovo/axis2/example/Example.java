/*
 * Runs the EntireX exchange, then the MQ exchange, each in the same order. The transport sender
 * sends, the remote side answers at once on this thread, and then a receiver is built from what
 * the sender kept. The EntireX receiver needs the sender's service and conversation state; the MQ
 * receiver needs the sender's message id. Because each answer is given before receiving, the reply
 * is already waiting when the receiver is invoked.
 */
package com.velnovo.axis2.example;

import com.ibm.mq.MQC;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueueManager;
import com.softwareag.entirex.aci.Broker;
import com.softwareag.entirex.aci.BrokerMessage;
import com.softwareag.entirex.aci.BrokerService;
import com.softwareag.entirex.aci.ConversationState;
import com.softwareag.entirex.aci.UnitofWork;
import com.velnovo.axis2.entirex.transports.ExxTransportReceiver;
import com.velnovo.axis2.entirex.transports.ExxTransportSender;
import com.velnovo.axis2.mq.transports.MQTransportReceiver;
import com.velnovo.axis2.mq.transports.MQTransportSender;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.context.MessageContext;

/** Sends the text over both transports, plays both remote services as echoes, prints both replies. */
public class Example {

    /**
     * Names broker localhost:1971, class EXAMPLE, server SERVER and service ECHO; answerOnBroker
     * opens the same class, server and service.
     */
    private static final String ENTIREX = "http://localhost/?brokerID=localhost:1971&class=EXAMPLE&server=SERVER&service=ECHO";
    private static final String MQ = "http://localhost/?connection=localhost&channel=SYSTEM.DEF.SVRCONN&manager=QM1&";

    public static void main(String[] args) throws Exception {
        // With no arguments the text, and so the echoed body, is empty.
        String text = String.join(" ", args);

        ExxTransportSender exxSender = new ExxTransportSender();
        exxSender.invoke(message(ENTIREX, text));
        // The cast expects the sender's conversation state to be an EntireX ConversationState; the
        // echo uses it to answer inside that conversation.
        answerOnBroker((ConversationState) exxSender.getConvState());
        ExxTransportReceiver exxReceiver = new ExxTransportReceiver();
        exxReceiver.setService(exxSender.getService());
        exxReceiver.setConvState(exxSender.getConvState());
        MessageContext exxReply = new MessageContext();
        exxReceiver.invoke(exxReply);
        System.out.println("EntireX reply: " + received(exxReply));
        exxSender.logoff();

        MQTransportSender mqSender = new MQTransportSender();
        mqSender.invoke(message(MQ + "inputQ=REQUESTS", text));
        answerOnQueues();
        MQTransportReceiver mqReceiver = new MQTransportReceiver();
        mqReceiver.setMessageID(mqSender.getMessageID());
        // The envelope's text is empty here; only the outputQ address matters to the receiver.
        MessageContext mqReply = message(MQ + "outputQ=REPLIES", "");
        mqReceiver.invoke(mqReply);
        System.out.println("MQ reply: " + received(mqReply));
    }

    // The remote EntireX service, on its own session, echoes the request in the conversation.
    private static void answerOnBroker(ConversationState state) throws Exception {
        Broker broker = new Broker("tcpip://localhost", "EXAMPLE");
        broker.logon();
        // Built from the saved state, the unit of work receives in the sender's conversation
        // instead of taking any message of the service.
        UnitofWork uow = new UnitofWork(new BrokerService(broker, "EXAMPLE", "SERVER", "ECHO"), state);
        BrokerMessage request = uow.receive("5S");
        uow.commit();
        // Sending the received message back unchanged is the echo.
        uow.sendCommit(request);
        broker.logoff();
    }

    // The remote MQ service echoes the request, correlated with its id.
    private static void answerOnQueues() throws Exception {
        MQQueueManager queueManager = new MQQueueManager("QM1");
        MQMessage request = new MQMessage();
        // Fresh get options ask for no wait; the sender's put finished earlier, so the request is
        // already there.
        queueManager.accessQueue("REQUESTS", 12).get(request, new MQGetMessageOptions());
        // Copying the message id into the correlation id lets the receiver, which matches on the
        // sender's id, find this reply.
        request.correlationId = request.messageId;
        queueManager.accessQueue("REPLIES", MQC.MQOO_OUTPUT).put(request, new MQPutMessageOptions());
    }

    private static MessageContext message(String address, String text) throws Exception {
        SOAPFactory factory = OMAbstractFactory.getSOAP11Factory();
        MessageContext mc = new MessageContext();
        mc.setEnvelope(factory.getDefaultEnvelope());
        factory.createOMElement("text", null, mc.getEnvelope().getBody()).setText(text);
        mc.setTo(new EndpointReference(address));
        return mc;
    }

    /**
     * If the receiver left TRANSPORT_IN unset, readAllBytes is called on null and throws a
     * NullPointerException.
     */
    private static String received(MessageContext mc) throws Exception {
        return new String(((InputStream) mc.getProperty(MessageContext.TRANSPORT_IN)).readAllBytes(), StandardCharsets.UTF_8);
    }
}
