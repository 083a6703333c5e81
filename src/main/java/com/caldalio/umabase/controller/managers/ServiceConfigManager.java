/*
 * Only stores the AppController passed to init; nothing reads it.
 */
package com.caldalio.umabase.controller.managers;

import com.caldalio.umabase.controller.AppController;

public class ServiceConfigManager {

	private AppController controller;
	public ServiceConfigManager() {
	}

	public void init(AppController controller) {
		this.controller = controller;
	}
}
