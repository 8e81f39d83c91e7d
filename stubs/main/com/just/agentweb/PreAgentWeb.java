// Stand-in for the AgentWeb library (com.just.agentweb): only the members BaseWebActivity and WebLayout call.
package com.just.agentweb;

/**
 * An AgentWeb whose views are built but which has loaded nothing yet.
 */
public class PreAgentWeb {
    private final AgentWeb mAgentWeb;
    private boolean isReady = false;

    PreAgentWeb(AgentWeb agentWeb) {
        this.mAgentWeb = agentWeb;
    }

    public PreAgentWeb ready() {
        if (!isReady) {
            mAgentWeb.ready();
            isReady = true;
        }
        return this;
    }

    public AgentWeb go(String url) {
        if (!isReady) {
            ready();
        }
        return mAgentWeb.go(url);
    }
}
