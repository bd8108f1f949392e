/*
 * A local binder whose one job is to return the service object, so a client in the same process
 * can cast it and call the service directly.
 */
package com.fenvetra.soundfx;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service itself.
 */
public final class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public final Service getService() {
		return service;
	}
}
