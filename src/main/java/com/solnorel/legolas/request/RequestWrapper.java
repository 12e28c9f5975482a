package com.solnorel.legolas.request;

/**
 * A request as ProfilerDelivery hands it on; nothing in this version profiles calls.
 */
public class RequestWrapper {
}
