// Stand-in for the scan engine's client API: the policy a request is scanned with.
package com.symantec.scanengine.api;

public enum Policy {
	SCAN
}
