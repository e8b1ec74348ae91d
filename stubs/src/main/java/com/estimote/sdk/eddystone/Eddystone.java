package com.estimote.sdk.eddystone;

/**
 * Stand-in for the Estimote SDK's Eddystone sighting; namespace and instance are hex strings.
 */
public class Eddystone {

    public final String namespace;
    public final String instance;

    public Eddystone(String namespace, String instance) {
        this.namespace = namespace;
        this.instance = instance;
    }
}
