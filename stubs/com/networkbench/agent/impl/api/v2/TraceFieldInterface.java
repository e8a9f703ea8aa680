// Stands in for the Tingyun (networkbench) APM agent's TraceFieldInterface marker (not served).
package com.networkbench.agent.impl.api.v2;

public interface TraceFieldInterface {
}
