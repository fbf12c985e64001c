/*
 * Base for an application: a name, a version and lifecycle hooks, each of which does nothing by
 * default.
 */
package com.beldelia.common.app;

public abstract class SRApp {

	public String name = "App";
	public String version = "0.0";

	public void init() {}

	public void start() {}

	public void stop() {}

	public void tick() {}

	public String status() {
		return "";
	}
	
	
}
