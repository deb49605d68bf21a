/*
 * Reads a reply to an Axis2 message from an IBM MQ queue and hands its bytes to the message
 * context as the incoming transport stream. invoke parses connection settings from the query of
 * the message's To address and connects to the named queue manager. It then waits on outputQ for a
 * message whose correlation id equals the stored messageID and stores the body under TRANSPORT_IN.
 * setMessageID has to be called before invoke; MQTransportSender.getMessageID returns the id of
 * the last message that sender put.
 */
package com.velnovo.axis2.mq.transports;

import com.ibm.mq.MQC;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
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

public class MQTransportReceiver extends AbstractHandler implements
		TransportSender {

	/**
	 * Id the reply must carry as its correlation id; set by setMessageID and read on each invoke.
	 */
	private byte[] messageID;
	MQEnvironment thisEnv = null;

	public void setMQEnvironment(MQEnvironment env) {
		thisEnv = env;
	}

	public InvocationResponse invoke(MessageContext msgContext)
			throws AxisFault {
		System.out.println("====== MQTransportReceiver.invoke ====== ");

		try {

			EndpointReference epr = msgContext.getTo();
			URL endPointUrl = new URL(epr.getAddress());

			HashMap hashMap = new HashMap();
			// Each name=value pair is URL-decoded, so ?manager=QM1&outputQ=REPLY gives manager→QM1
			// and outputQ→REPLY. A URL with no query, or a pair without "=", throws into the
			// generic catch, which only logs it. Text after a second "=" in a pair is dropped.
			for (String param : endPointUrl.getQuery().split(
					"&")) {
				String pair[] = param.split("=");
				String key = URLDecoder.decode(pair[0], "UTF-8");
				String value = URLDecoder.decode(pair[1], "UTF-8");
				hashMap.put(key, value);
			}

			// Only while no environment has been set are the static, process-wide hostname and
			// channel replaced from the query, so other connections made in the JVM see them too.
			if (thisEnv == null) {
				MQEnvironment.hostname = (String) hashMap
						.get("connection");
				MQEnvironment.channel = (String) hashMap
						.get("channel");
			}
			MQQueueManager queueManager = new MQQueueManager(
					(String) hashMap.get("manager"));
			// disconnect also closes the queue
			try {
				System.out.println("Using output Q "
						+ hashMap.get("outputQ"));

				// exclusive input plus browse
				int openOptions = 12;
				MQQueue queue = queueManager.accessQueue((String) hashMap
						.get("outputQ"), openOptions);
				MQMessage myMessage = new MQMessage();

				MQGetMessageOptions gmo = new MQGetMessageOptions();

				// pick the reply whose correlation id is the sent message id, waiting up to 5 seconds
				gmo.matchOptions = MQC.MQMO_MATCH_CORREL_ID;
				gmo.options = MQC.MQGMO_WAIT;
				gmo.waitInterval = 5000;
				myMessage.correlationId = messageID;

				queue.get(myMessage, gmo);
				// The whole body is copied into memory, so the stream stays readable after the
				// queue and connection are closed below.
				byte fullMsg[] = new byte[myMessage.getMessageLength()];
				myMessage.readFully(fullMsg);
				InputStream inputStream = new ByteArrayInputStream(fullMsg);
				msgContext.setProperty(MessageContext.TRANSPORT_IN, inputStream);

				queue.close();
			} finally {
				queueManager.disconnect();
			}

		} catch (MQException mqe) {
			// This case, reported as no message found within the wait, is logged and swallowed,
			// leaving TRANSPORT_IN unset; every other MQException becomes an AxisFault.
			if (mqe.completionCode == 2 && mqe.reasonCode == 2033) {
				System.err.println("---  No message found on the queue  ---- ");

			} else {
				mqe.printStackTrace();
				throw new AxisFault("MQ Exception");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Other failures (an empty queue too) are only logged, and the pipeline continues.
		return InvocationResponse.CONTINUE;
	}

	public void cleanup(MessageContext msgContext) throws AxisFault {

	}

	public void init(ConfigurationContext confContext,
			TransportOutDescription transportOut) throws AxisFault {
		throw new AxisFault("TEsTME");

	}

	public void stop() {

	}

	/**
	 * Must be set before invoke; the array is stored as given, not copied.
	 */
	public void setMessageID(byte[] msgId) {
		messageID = msgId;
	}
}
