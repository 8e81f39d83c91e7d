// Stand-in for the AgentWeb library (com.just.agentweb): only the members BaseWebActivity and WebLayout call.
package com.just.agentweb;

public interface JsInterfaceHolder {
    JsInterfaceHolder addJavaObject(String k, Object v);
}
