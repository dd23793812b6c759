package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's service message: a named ACObject sent in a context. The payload
 * is the message's fields as JSON text.
 */
public class ACMsg extends ACObject {

    private String name;
    private String context;

    protected ACMsg() {
    }

    public static ACMsg getACMsg(String context) {
        ACMsg msg = new ACMsg();
        msg.setContext(context);
        return msg;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The message name the receiving service dispatches on. */
    public String getName() {
        return name;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public byte[] getPayload() {
        return toJson().toString().getBytes();
    }
}
