// Stand-in for the IBM MQ classes for Java: a message, its descriptor fields and its body in
// memory.
package com.ibm.mq;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MQMessage {

    public String format = "        ";

    public byte[] messageId = new byte[24];

    public byte[] correlationId = new byte[24];

    private byte[] body = new byte[0];

    private int readPosition = 0;

    public void writeString(String text) throws IOException {
        // This stub always encodes as UTF-8, while IBM's writeString converts with the message's
        // characterSet.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body = Arrays.copyOf(body, body.length + bytes.length);
        System.arraycopy(bytes, 0, body, body.length - bytes.length, bytes.length);
    }

    public int getMessageLength() throws IOException {
        return body.length;
    }

    public void readFully(byte[] buffer) throws IOException {
        System.arraycopy(body, readPosition, buffer, 0, buffer.length);
        readPosition += buffer.length;
    }

    void copyFrom(MQMessage other) {
        format = other.format;
        messageId = other.messageId.clone();
        correlationId = other.correlationId.clone();
        body = other.body.clone();
        readPosition = 0;
    }
}
