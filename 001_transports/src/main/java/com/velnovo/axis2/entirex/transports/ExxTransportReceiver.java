/*
 * Receives one message for Axis2 from an EntireX broker service and hands it to Axis2 as an input
 * stream. Before invoke, callers supply the broker service through setService and, optionally, a
 * saved conversation state through setConvState. invoke registers the service, receives inside a
 * unit of work, commits and deregisters. It then stores the message's UTF-8 bytes on the message
 * context. Broker and other failures are printed and rethrown as AxisFault.
 */
package com.velnovo.axis2.entirex.transports;

import com.softwareag.entirex.aci.BrokerException;
import com.softwareag.entirex.aci.BrokerMessage;
import com.softwareag.entirex.aci.BrokerService;
import com.softwareag.entirex.aci.ConversationState;
import com.softwareag.entirex.aci.UnitofWork;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.TransportOutDescription;
import org.apache.axis2.handlers.AbstractHandler;
import org.apache.axis2.transport.TransportSender;

public class ExxTransportReceiver extends AbstractHandler implements TransportSender {

	/**
	 * Null means a fresh unit of work; once set, receive continues the conversation that was saved
	 * elsewhere and passed in here.
	 */
	private ConversationState convState = null;
    private String waitTime = "5S";
    private BrokerService bService = null;

    public InvocationResponse invoke(MessageContext msgContext) throws AxisFault {
        try {

            // setService must have run first; with a null service this line fails, and the generic
            // catch rethrows it as an AxisFault.
            bService.setMaxReceiveLen(10000000);
            // Registration happens on every invoke and is undone in the finally block, so the
            // service stays registered only while receiving.
            bService.register();
            String fullMsg;
            try {
	            UnitofWork uow = null;
	            if (convState != null) {
	            	uow = new UnitofWork(bService, convState);
	    		} else {
	    			uow = new UnitofWork(bService);
	    		}
	        	// Waits up to waitTime for the next message on the service.
	        	BrokerMessage msg = uow.receive(waitTime);
		    	fullMsg = msg.toString();
		    	uow.commit();

            } finally {
                // Runs even when receive or commit throws, so a failed receive does not leave the
                // service registered.
                bService.deregisterImmediate();
            }
            
            InputStream is = new ByteArrayInputStream(fullMsg.getBytes("UTF-8"));

            // The stream goes under the TRANSPORT_IN property, where later Axis2 processing can
            // read the received message.
            msgContext.setProperty(MessageContext.TRANSPORT_IN, is);
    	} catch(BrokerException be) {
    		be.printStackTrace();
    		// Every failure surfaces as an AxisFault.
    		throw new AxisFault("Broker Exception");
    	} catch(Exception e) {
        	e.printStackTrace();
        	throw AxisFault.makeFault(e);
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

    public void setConvState(Object state) {
    	
        convState = (ConversationState)state;

    }
    public void setService(Object service) {
    	
        bService = (BrokerService)service;

    }

}
