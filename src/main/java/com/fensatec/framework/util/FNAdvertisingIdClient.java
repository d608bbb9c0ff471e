/*
 * preload starts, at most once per process, a background thread that runs fetch and resolves a
 * shared FNFeature with its result, and getAdvertisingIdInfo calls preload and then reads that
 * result. fetch binds the service, waits for its binder, makes two raw binder calls through
 * transact and unbinds. Any failure on the way gives null, which is stored like a real result and
 * never retried.
 */
package com.fensatec.framework.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' advertising id service. Where no such
 * service answers, there is no info (null).
 */
public class FNAdvertisingIdClient {
    private static final IFNLogger logger = FNLogger.getLogger(FNAdvertisingIdClient.class);
    /**
     * Bounds the wait for the service to connect, and the wait for the result off the main thread.
     */
    private static final long TIMEOUT_MILLIS = 5000;
    private static final FNFeature<AdInfo> feature = new FNFeature<>();
    /**
     * Set under preload's lock, so two callers start one thread, and it is never reset.
     */
    private static boolean isStarted = false;

    public static class AdInfo {
        private final String id;
        private final boolean isLimitAdTrackingEnabled;

        AdInfo(String id, boolean isLimitAdTrackingEnabled) {
            this.id = id;
            this.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return isLimitAdTrackingEnabled;
        }
    }

    /**
     * Starts the lookup on a background thread; the main thread is never blocked.
     */
    public static synchronized void preload() {
        if (!isStarted) {
            isStarted = true;
            new Thread(() -> feature.resolve(fetch()), "FNAdvertisingId").start();
        }
    }

    /**
     * The cached info, or null. Off the main thread it waits for the lookup.
     */
    public static AdInfo getAdvertisingIdInfo() {
        preload();
        // The main thread waits 1 instead of TIMEOUT_MILLIS, so the UI is never held up by the
        // binder.
        return feature.getResult(Looper.myLooper() == Looper.getMainLooper() ? 1 : TIMEOUT_MILLIS);
    }

    private static AdInfo fetch() {
        Context context = FNContext.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        // A connection without a binder answers too, so the lookup ends at once.
        LinkedBlockingQueue<IBinder[]> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // offer, not put: the queue holds one entry, so a second connect is dropped
                // instead of blocking the main-thread callback.
                binders.offer(new IBinder[]{service});
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        try {
            // False when no such service exists, so the lookup ends without waiting.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            // Blocks this background thread only and returns null after 5000 ms with no connect.
            IBinder[] binder = binders.poll(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            if (binder == null || binder[0] == null) {
                return null;
            }
            // Code 1's reply is read as the id string and code 2's as the limit-tracking flag.
            return new AdInfo(transactString(binder[0], 1), transactBoolean(binder[0], 2));
        } catch (Throwable t) {
            logger.warn(t);
            return null;
        } finally {
            // Runs after every path past the bind attempt; unbinding a connection that is not
            // bound throws, hence the swallowed Throwable.
            try {
                context.unbindService(connection);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Sends the interface token, plus an int 1 when withFlag is set, as a synchronous call; the
     * caller recycles the returned reply.
     */
    private static Parcel transact(IBinder binder, int code, boolean withFlag) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (withFlag) {
            data.writeInt(1);
        }
        binder.transact(code, data, reply, 0);
        // Rethrows an exception the service wrote into the reply before any value is read.
        reply.readException();
        data.recycle();
        return reply;
    }

    private static String transactString(IBinder binder, int code) throws Exception {
        Parcel reply = transact(binder, code, false);
        String value = reply.readString();
        reply.recycle();
        return value;
    }

    private static boolean transactBoolean(IBinder binder, int code) throws Exception {
        Parcel reply = transact(binder, code, true);
        boolean value = reply.readInt() != 0;
        reply.recycle();
        return value;
    }
}
