// Stand-in for the AgentWeb library (com.just.agentweb): only the members BaseWebActivity and WebLayout call.
package com.just.agentweb;

/**
 * Holds how links to other apps are opened.
 */
public class DefaultWebClient {
    public enum OpenOtherPageWays {
        /** Open the other app at once. */
        DERECT,
        /** Ask the user first. */
        ASK,
        /** Do not open other apps. */
        DISALLOW
    }
}
