// Part of the stand-in for the Swrve SDK (see SwrveSDK): the resources that the service last sent.
package com.swrve.sdk;

import java.util.Map;

public class SwrveResourceManager {

	private Map<String, SwrveResource> resources;

	void setResources(Map<String, SwrveResource> resources) {
		this.resources = resources;
	}

	public Map<String, SwrveResource> getResources() {
		return resources;
	}

	public SwrveResource getResource(String name) {
		return resources == null ? null : resources.get(name);
	}
}
