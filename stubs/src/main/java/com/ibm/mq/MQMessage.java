// Stand-in for the IBM MQ classes for Java: a message, its descriptor fields and its body in
// memory.
package com.ibm.mq;

import java.io.EOFException;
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
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body = Arrays.copyOf(body, body.length + bytes.length);
        System.arraycopy(bytes, 0, body, body.length - bytes.length, bytes.length);
    }

    public int getMessageLength() throws IOException {
        return body.length;
    }

    public void readFully(byte[] buffer) throws IOException {
        if (readPosition + buffer.length > body.length) {
            throw new EOFException("Only " + (body.length - readPosition) + " bytes are left");
        }
        System.arraycopy(body, readPosition, buffer, 0, buffer.length);
        readPosition += buffer.length;
    }

    /** Copies the descriptor and body of another message into this one, ready to be read. */
    void copyFrom(MQMessage other) {
        format = other.format;
        messageId = other.messageId.clone();
        correlationId = other.correlationId.clone();
        body = other.body.clone();
        readPosition = 0;
    }
}
