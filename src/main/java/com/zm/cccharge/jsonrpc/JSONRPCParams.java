package com.zm.cccharge.jsonrpc;

/**
 * Holds the spec version constants for JSON-RPC.
 */
public class JSONRPCParams {

    /**
     * List of known spec version
     */
    public enum Versions {
        VERSION_1,
        VERSION_2
    }
}
