/*
 * Sends the serialized Axis2 message to an EntireX broker service as a persistent unit of work and
 * keeps the resulting conversation state. On the first invoke it reads brokerID, class, server and
 * service from the query string of the target endpoint URL. It then logs on and creates the broker
 * service; later invokes reuse that service. getConvState and getService expose the state and
 * service to a receiving handler, and logoff ends the broker session that the first invoke opened.
 */
package com.velnovo.axis2.entirex.transports;

import com.softwareag.entirex.aci.Broker;
import com.softwareag.entirex.aci.BrokerException;
import com.softwareag.entirex.aci.BrokerMessage;
import com.softwareag.entirex.aci.BrokerService;
import com.softwareag.entirex.aci.ConversationState;
import com.softwareag.entirex.aci.UnitofWork;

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

public class ExxTransportSender extends AbstractHandler implements TransportSender {
    private ConversationState convState = null;
    private Broker broker = null;
    private String brokerID = null;
    private BrokerService bService = null;

    public InvocationResponse invoke(MessageContext msgContext) throws AxisFault {
        try {
            HashMap hashMap = new HashMap();
			
			// All three null checks on bService hold only on the first invoke, so the URL is
			// parsed and the broker logged on once; later calls skip them and leave the map empty
			// and unused.
			if (bService == null) {
				EndpointReference epr = msgContext.getTo();
            	URL endPointUrl = new URL(epr.getAddress());
            	for (String param : endPointUrl.getQuery().split("&"))  {
                	// A parameter without '=' gives a one-element pair, so pair[1] throws and the
                	// generic catch turns it into an AxisFault.
                	String pair[] = param.split("=");
                	hashMap.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
            	}
            	brokerID = "tcpip://"+((String)hashMap.get("brokerID")).split(":")[0];
			}
            if (bService==null) {
	            broker = new Broker(brokerID, "JavaUser");
	            broker.logon();
            }
            if (bService==null) bService = new BrokerService(broker,(String)hashMap.get("class"),(String)hashMap.get("server"),(String)hashMap.get("service"));

    		UnitofWork uow = new UnitofWork(bService);
    		uow.setDataPersistence(true);
    		uow.setStatusPersistence(5);
    		uow.setLifetime("10M");

    	    ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Serializes the whole message into memory so it can be sent as one UTF-8 string.
            TransportUtils.writeMessage(msgContext, out);

    		BrokerMessage bMessage = new BrokerMessage(out.toString("UTF-8"));
    		uow.sendCommit( bMessage );
    		
    		// Saved after the send is committed; getConvState returns it so a receiver can resume
    		// this conversation.
    		convState = uow.saveState();
    		
    	} catch(BrokerException be) {
    		be.printStackTrace();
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

    public Object getConvState() {

    	return convState;
    }
    
    public void logoff() throws BrokerException {

       // broker is set only by the first invoke, so call this only after at least one invoke.
       broker.logoff();
      
    }
    
    public Object getService() {

    	return(bService);
    	
    }
    
}
