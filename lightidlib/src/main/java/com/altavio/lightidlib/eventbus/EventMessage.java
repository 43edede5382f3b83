/*
 * Message object for an event bus, with public mutable fields. Each constructor fills one field.
 */
package com.altavio.lightidlib.eventbus;

/**
 * Carries either a status code (a StatusCode ordinal) or an asynchronous event; event stays null
 * for a status message.
 */
public class EventMessage {

    public enum ASYN_EVENT {
        CNAME_INIT,
        CNAME_INIT_FAIL
    }

    public int statusCode;
    public ASYN_EVENT event;

    /**
     * Leaves statusCode 0 and event null.
     */
    public EventMessage() {
    }

    public EventMessage(int statusCode) {
        this.statusCode = statusCode;
    }

    public EventMessage(ASYN_EVENT event) {
        this.event = event;
    }
}
