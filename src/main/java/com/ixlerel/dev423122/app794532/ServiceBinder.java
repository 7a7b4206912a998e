package com.ixlerel.dev423122.app794532;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder a local service hands to its clients: {@link #serviceRef} leads back to the service
 * itself. The reference is weak so that a client holding the binder does not keep a destroyed
 * service alive.
 */
public class ServiceBinder<S extends Service> extends Binder {

    public final WeakReference<S> serviceRef;

    public ServiceBinder(S service) {
        serviceRef = new WeakReference<S>(service);
    }
}
