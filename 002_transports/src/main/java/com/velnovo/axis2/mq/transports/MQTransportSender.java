/*
 * Serializes an outgoing Axis2 message and puts it as a string message on an IBM MQ queue, keeping
 * the id MQ assigns so a reply can be matched to it. invoke reads connection settings from the
 * query of the message's To address and connects to the named queue manager. It opens inputQ for
 * output, writes the message through TransportUtils into a buffer and puts it. getMessageID
 * returns that id after invoke, and MQTransportReceiver.setMessageID takes it to match a reply's
 * correlation id.
 */
package com.velnovo.axis2.mq.transports;

import com.ibm.mq.MQC;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.TransportOutDescription;
import org.apache.axis2.handlers.AbstractHandler;
import org.apache.axis2.transport.TransportSender;
import org.apache.axis2.transport.TransportUtils;

public class MQTransportSender extends AbstractHandler implements TransportSender {

	/**
	 * Id of the last message put; null until an invoke succeeds, then replaced by each later
	 * successful put.
	 */
	private byte[] messageID;
	MQEnvironment thisEnv = null;

	public void setMQEnvironment(MQEnvironment env) {
		thisEnv = env;
	}

	public InvocationResponse invoke(MessageContext msgContext) throws AxisFault {
		System.out.println("====== MQTransportSender.invoke ====== ");

		try {

			EndpointReference epr = msgContext.getTo();
			URL endPointUrl = new URL(epr.getAddress());

			HashMap hashMap = new HashMap();
			// The parsing matches the receiver's: each pair is URL-decoded, and a missing query or
			// a pair without "=" throws into the generic catch below.
			for (String param : endPointUrl.getQuery().split("&")) {
				String pair[] = param.split("=");
				String key = URLDecoder.decode(pair[0], "UTF-8");
				String value = URLDecoder.decode(pair[1], "UTF-8");
				hashMap.put(key, value);
			}

			// The static, process-wide hostname and channel are overwritten only while no
			// environment has been set.
			if (thisEnv == null) {
				MQEnvironment.hostname = (String) hashMap.get("connection");
				MQEnvironment.channel = (String) hashMap.get("channel");
			}
			MQQueueManager queueManager = new MQQueueManager((String) hashMap.get("manager"));

			// disconnect also closes the queue
			try {
				System.out.println("Using input Q " + hashMap.get("inputQ"));
				MQQueue queue = queueManager.accessQueue((String) hashMap.get("inputQ"), MQC.MQOO_OUTPUT);

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				TransportUtils.writeMessage(msgContext, out);

				MQMessage myMessage = new MQMessage();
				// The format field names MQ's string format, and the serialized bytes are decoded
				// as UTF-8 into a string before being written into the body.
				myMessage.format = "MQSTR   ";
				myMessage.writeString(out.toString("UTF-8"));
				MQPutMessageOptions pmo = new MQPutMessageOptions();
				queue.put(myMessage, pmo);

				// The id is assigned by the put, so it is read only after queue.put; cloning keeps
				// later changes to the message object out of the stored id.
				messageID = myMessage.messageId.clone();

				queue.close();
			} finally {
				queueManager.disconnect();
			}

		} catch (MQException mqe) {
			// Every MQ failure here, including opening the queue, becomes an AxisFault, unlike the
			// receiver's no-message case.
			mqe.printStackTrace();
			throw new AxisFault("MQ Exception");
		} catch (Exception e) {
			// After any other failure, messageID keeps its previous value and the pipeline still
			// continues.
			e.printStackTrace();
		}

		return InvocationResponse.CONTINUE;
	}

	public void cleanup(MessageContext msgContext) throws AxisFault {

	}

	public void init(ConfigurationContext confContext, TransportOutDescription transportOut) throws AxisFault {
		throw new AxisFault("TEsTME");

	}

	public void stop() {

	}

	/**
	 * Returns the stored array itself, so a caller that changes it changes the sender's copy.
	 */
	public byte[] getMessageID() {
		return messageID;
	}

}
