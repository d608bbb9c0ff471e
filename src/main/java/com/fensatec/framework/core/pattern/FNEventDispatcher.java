/*
 * Routes named events to listeners by keeping one Observable per event name, created on the first
 * registration for that name. Each listener is wrapped in a single _Observer that holds it either
 * strongly or through a WeakReference. That wrapper is shared across every event the listener
 * subscribes to. The wrapper maps are keyed by listener, so a repeated add reuses the same
 * wrapper, and Observable ignores an observer it already holds. dispatch finds the event's
 * Observable and notifies its observers with an optional detail object. Events with no registered
 * listener are silently ignored.
 */
package com.fensatec.framework.core.pattern;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class FNEventDispatcher extends Observable {

    public static FNEventDispatcher getInstance() {
        return FNSingleton.getInstance(FNEventDispatcher.class);
    }

    /**
     * Maps an event name to its Observable. Entries are added with putIfAbsent and never removed.
     */
    private ConcurrentHashMap<String, _Observable> registry;
    /**
     * Weak keys let the entry of an otherwise unreachable listener disappear. WeakHashMap is not
     * thread-safe, and both methods that touch it are synchronized.
     */
    private WeakHashMap<IEventListener, _Observer> weakObservers;
    private ConcurrentHashMap<IEventListener, _Observer> noneWeakObservers;

    private FNEventDispatcher() {
        registry = new ConcurrentHashMap<>();
        weakObservers = new WeakHashMap<>();
        noneWeakObservers = new ConcurrentHashMap<>();
    }

    public synchronized void addWeakListener(String eventName, IEventListener listener) {
        _Observable observable = registry.get(eventName);
        if (observable == null) {
            _Observable created = new _Observable(eventName);
            // putIfAbsent keeps the first Observable if another thread created one concurrently,
            // so both registrations land on the same instance.
            observable = registry.putIfAbsent(eventName, created);
            if (observable == null) {
                observable = created;
            }
        }

        // Reusing the wrapper matters because _Observer keeps identity equality. A new wrapper on
        // each call would be accepted as a distinct observer and get the same event twice.
        _Observer observer = weakObservers.get(listener);
        if (observer == null) {
            observer = new _Observer(listener, true);
            weakObservers.put(listener, observer);
        }

        observable.addObserver(observer);
    }

    /**
     * Holds the listener strongly until removeListener. This method is not synchronized and relies
     * on the concurrent maps' putIfAbsent instead.
     */
    public void addListener(String eventName, IEventListener listener) {
        _Observable observable = registry.get(eventName);
        if (observable == null) {
            _Observable created = new _Observable(eventName);
            observable = registry.putIfAbsent(eventName, created);
            if (observable == null) {
                observable = created;
            }
        }

        _Observer observer = noneWeakObservers.get(listener);
        if (observer == null) {
            _Observer created = new _Observer(listener, false);
            observer = noneWeakObservers.putIfAbsent(listener, created);
            if (observer == null) {
                observer = created;
            }
        }

        observable.addObserver(observer);
    }

    /**
     * Clearing both references turns the wrapper into a no-op, since update skips a null listener.
     * The wrapper stays attached to its Observables.
     */
    public synchronized void removeListener(IEventListener listener) {
        _Observer observer;

        observer = weakObservers.remove(listener);
        if (observer != null) {
            observer.ref = null;
            observer.listener = null;
        }

        observer = noneWeakObservers.remove(listener);
        if (observer != null) {
            observer.ref = null;
            observer.listener = null;
        }
    }

    public void dispatch(String eventName) {

        dispatch(eventName, null);
    }

    /**
     * Observers are notified synchronously on the calling thread, and detail may be null.
     */
    public void dispatch(String eventName, Object detail) {
        _Observable observable = registry.get(eventName);
        if (observable != null) {
            observable.notifyObservers(detail);
        }
    }

    static class _Observable extends Observable {

        String eventName;

        _Observable(String eventName) {
            this.eventName = eventName;
        }

        // Observable only notifies after setChanged(), so mark every dispatch as a change
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    }

    static class _Observer implements Observer {

        boolean isWeak;
        IEventListener listener;
        WeakReference<IEventListener> ref;

        _Observer(IEventListener listener, boolean isWeak) {
            this.isWeak = isWeak;
            if (isWeak) {
                ref = new WeakReference<>(listener);
            } else {
                this.listener = listener;
            }
        }

        @Override
        public void update(Observable observable, Object detail) {
            // The cast holds because this class only adds these wrappers to _Observable instances.
            _Observable ob = (_Observable) observable;
            if (ob != null) {
                IEventListener listener;
                if (isWeak) {
                    // A garbage-collected weak listener or a removed wrapper yields null, and the
                    // event is skipped.
                    listener = ref != null ? ref.get() : null;
                } else {
                    listener = this.listener;
                }

                if (listener != null) {
                    listener.onEvent(detail, ob.eventName);
                }
            }
        }

    }

    interface IEventListener {
        void onEvent(@Nullable Object detail, String eventName);
    }
}
