// Stand-in for the EntireX Broker ACI's ConversationState: the saved id of a conversation.
package com.softwareag.entirex.aci;

public class ConversationState {

    final long conversationID;

    ConversationState(long conversationID) {
        this.conversationID = conversationID;
    }
}
