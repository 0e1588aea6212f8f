// Part of the stand-in for the Swrve SDK (see SwrveSDK): one A/B resource, its attributes by name.
package com.swrve.sdk;

import java.util.Map;

public class SwrveResource {

	public final Map<String, String> attributes;

	public SwrveResource(Map<String, String> attributes) {
		this.attributes = attributes;
	}
}
