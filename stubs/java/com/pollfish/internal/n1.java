// Stand-in for the survey SDK's event type: what a w3 stream would carry.
package com.pollfish.internal;

public interface n1 {
}
