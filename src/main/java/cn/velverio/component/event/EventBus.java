/*
 * Routes posted objects to annotated subscriber methods that are found by reflection. register
 * fills two maps guarded by the instance lock: one from event type to its subscriptions, and one
 * from subscriber to its event types, which unregister uses to find them again. post walks the
 * event's class hierarchy, reads each matching list under the lock and iterates it outside the
 * lock, delivering at once or through one of two queues. The background queue and Async delivery
 * share one cached thread pool. A Subscription's active flag, checked at each delivery, stops
 * events that were already queued when unregister ran.
 */
package cn.velverio.component.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.velverio.component.log.FtLog;

/**
 * Delivers posted events to the @Subscribe methods whose parameter type is the event's class, one
 * of its superclasses or one of its interfaces, on the thread their ThreadMode names. An exception
 * thrown by a subscriber is logged.
 */
public class EventBus {
    private static final String TAG = "EventBus";

    /**
     * Volatile, so the double-checked creation in getDefault publishes a fully built instance to
     * other threads.
     */
    private static volatile EventBus defaultInstance;

    /**
     * Copy-on-write lists let post iterate a snapshot outside the lock while register or
     * unregister change the list.
     */
    private final HashMap<Class<?>, CopyOnWriteArrayList<Subscription>> subscriptionsByEventType = new HashMap<>();
    /**
     * A subscriber with no annotated methods is still stored here with an empty list, so
     * isRegistered reports true for it.
     */
    private final HashMap<Object, List<Class<?>>> typesBySubscriber = new HashMap<>();
    /**
     * Daemon threads never keep the JVM from exiting; the pool reuses idle threads for later work.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "EventBus");
        thread.setDaemon(true);
        return thread;
    });
    private final MainThreadPoster mainThreadPoster = new MainThreadPoster();
    private final BackgroundPoster backgroundPoster = new BackgroundPoster();

    public static EventBus getDefault() {
        // The unlocked check skips locking once the instance exists; the check inside the lock
        // stops two threads that both passed the first check from each creating an instance.
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Subscribes the @Subscribe methods of the subscriber's class and its superclasses. They may
     * be non-public and in a private class.
     */
    public synchronized void register(Object subscriber) {
        List<Class<?>> types = new ArrayList<>();
        // Stops before Object, so annotated methods declared in superclasses are subscribed as
        // well.
        for (Class<?> clazz = subscriber.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                // Methods without @Subscribe, or with other than exactly one parameter, are
                // skipped without notice.
                if (subscribe == null || method.getParameterTypes().length != 1) {
                    continue;
                }
                // Lets invoke reach non-public methods and classes; without it invoke throws
                // IllegalAccessException, which invokeSubscriber only logs.
                method.setAccessible(true);
                // The declared parameter type is the key; a method taking Object receives every
                // posted event, because eventTypesOf always reaches Object.
                Class<?> eventType = method.getParameterTypes()[0];
                CopyOnWriteArrayList<Subscription> subscriptions = subscriptionsByEventType.get(eventType);
                if (subscriptions == null) {
                    subscriptions = new CopyOnWriteArrayList<>();
                    subscriptionsByEventType.put(eventType, subscriptions);
                }
                subscriptions.add(new Subscription(subscriber, method, subscribe.threadMode()));
                types.add(eventType);
            }
        }
        // A type appears more than once when several methods take it; unregister then visits that
        // list again and finds nothing left to remove.
        typesBySubscriber.put(subscriber, types);
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return typesBySubscriber.containsKey(subscriber);
    }

    /**
     * Events still queued for the subscriber are dropped.
     */
    public synchronized void unregister(Object subscriber) {
        // The entry is removed first, so a second unregister of the same subscriber only logs a
        // warning.
        List<Class<?>> types = typesBySubscriber.remove(subscriber);
        if (types == null) {
            FtLog.w(TAG, "unregister --> not registered: " + subscriber);
            return;
        }
        for (Class<?> eventType : types) {
            CopyOnWriteArrayList<Subscription> subscriptions = subscriptionsByEventType.get(eventType);
            if (subscriptions == null) {
                continue;
            }
            // Matching is by identity, so an equal but distinct subscriber keeps its
            // subscriptions; the copy-on-write list allows remove during this loop.
            for (Subscription subscription : subscriptions) {
                if (subscription.subscriber == subscriber) {
                    // Cleared before removal, so a delivery that already holds this subscription,
                    // whether queued or in post's snapshot, is skipped by invokeSubscriber.
                    subscription.active = false;
                    subscriptions.remove(subscription);
                }
            }
        }
    }

    public void post(Object event) {
        // Sampled once per post, so every delivery of this event is decided by the thread it was
        // posted from.
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        for (Class<?> eventType : eventTypesOf(event.getClass())) {
            CopyOnWriteArrayList<Subscription> subscriptions;
            // Only the lookup holds the lock; subscribers run without it, so they may register,
            // unregister or post again.
            synchronized (this) {
                subscriptions = subscriptionsByEventType.get(eventType);
            }
            if (subscriptions == null) {
                continue;
            }
            for (Subscription subscription : subscriptions) {
                postToSubscription(subscription, event, isMainThread);
            }
        }
    }

    // The class, its superclasses and all their interfaces.
    private static Set<Class<?>> eventTypesOf(Class<?> eventClass) {
        // The LinkedHashSet keeps the walk order and drops repeats, so an interface shared by
        // several classes is delivered to once.
        Set<Class<?>> types = new LinkedHashSet<>();
        for (Class<?> clazz = eventClass; clazz != null; clazz = clazz.getSuperclass()) {
            types.add(clazz);
            addInterfaces(types, clazz.getInterfaces());
        }
        return types;
    }

    private static void addInterfaces(Set<Class<?>> types, Class<?>[] interfaces) {
        for (Class<?> type : interfaces) {
            // add returns false for a type already present, so its superinterfaces are not walked
            // again.
            if (types.add(type)) {
                addInterfaces(types, type.getInterfaces());
            }
        }
    }

    private void postToSubscription(Subscription subscription, Object event, boolean isMainThread) {
        // MainThread and BackgroundThread run at once only when the caller is already on the right
        // kind of thread and are queued otherwise; Async always goes to the pool, even from a pool
        // thread.
        switch (subscription.threadMode) {
            case PostThread:
                invokeSubscriber(subscription, event);
                break;
            case MainThread:
                if (isMainThread) {
                    invokeSubscriber(subscription, event);
                } else {
                    mainThreadPoster.enqueue(new PendingPost(event, subscription));
                }
                break;
            case BackgroundThread:
                if (isMainThread) {
                    backgroundPoster.enqueue(new PendingPost(event, subscription));
                } else {
                    invokeSubscriber(subscription, event);
                }
                break;
            case Async:
                // Each Async event is a separate pool task, so these deliveries may run at the
                // same time and in any order.
                executorService.execute(() -> invokeSubscriber(subscription, event));
                break;
        }
    }

    private void invokeSubscriber(Subscription subscription, Object event) {
        // Events queued before unregister still reach this point and are dropped by this check.
        if (!subscription.active) {
            return;
        }
        try {
            subscription.method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            // The subscriber's own exception is unwrapped and logged; it never reaches the poster
            // or the caller of post.
            FtLog.e(TAG, "subscriber " + subscription.subscriber + " failed on " + event, e.getCause());
        } catch (IllegalAccessException e) {
            FtLog.e(TAG, "cannot call " + subscription.method, e);
        }
    }

    /**
     * One subscriber method for one event type.
     */
    static final class Subscription {
        final Object subscriber;
        final Method method;
        final ThreadMode threadMode;
        /**
         * Volatile because unregister clears it under the bus lock while deliveries on other
         * threads read it without that lock.
         */
        volatile boolean active = true;

        Subscription(Object subscriber, Method method, ThreadMode threadMode) {
            this.subscriber = subscriber;
            this.method = method;
            this.threadMode = threadMode;
        }
    }

    /**
     * Delivers queued events on the main thread, all that are queued per message.
     */
    private final class MainThreadPoster extends Handler {
        private final PendingPostQueue queue = new PendingPostQueue();
        /**
         * Guarded by this poster's lock; it is true while a message is pending or being handled,
         * so at most one message waits in the main queue.
         */
        private boolean handlerActive;

        MainThreadPoster() {
            super(Looper.getMainLooper());
        }

        void enqueue(PendingPost pendingPost) {
            synchronized (this) {
                queue.enqueue(pendingPost);
                if (!handlerActive) {
                    handlerActive = true;
                    // The message carries no data; handleMessage only drains the queue.
                    sendMessage(obtainMessage());
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Loops until the queue is empty, so events queued while earlier ones run are
            // delivered within the same message.
            while (true) {
                PendingPost pendingPost;
                synchronized (this) {
                    pendingPost = queue.poll();
                    // Clearing the flag under the lock that enqueue also takes means an event
                    // added right after sees false and sends a new message.
                    if (pendingPost == null) {
                        handlerActive = false;
                        return;
                    }
                }
                invokeSubscriber(pendingPost.subscription, pendingPost.event);
            }
        }
    }

    /**
     * Delivers queued events one after another on a pool thread.
     */
    private final class BackgroundPoster implements Runnable {
        private final PendingPostQueue queue = new PendingPostQueue();
        /**
         * True while run is scheduled or running, so only one pool task delivers background
         * events, and they arrive in the order they were queued.
         */
        private boolean executorRunning;

        void enqueue(PendingPost pendingPost) {
            synchronized (this) {
                queue.enqueue(pendingPost);
                if (!executorRunning) {
                    executorRunning = true;
                    executorService.execute(this);
                }
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // This poll runs without the lock, so enqueue is never blocked by it; it can
                    // throw InterruptedException, which is handled below.
                    PendingPost pendingPost = queue.poll(1000);
                    if (pendingPost == null) {
                        // The empty check is repeated under the lock that enqueue uses, so an
                        // event added between the two polls is either taken here or finds
                        // executorRunning false and starts a new task.
                        synchronized (this) {
                            pendingPost = queue.poll();
                            if (pendingPost == null) {
                                executorRunning = false;
                                return;
                            }
                        }
                    }
                    invokeSubscriber(pendingPost.subscription, pendingPost.event);
                }
            } catch (InterruptedException e) {
                FtLog.w(TAG, "background delivery interrupted");
                // Clearing the flag lets the next enqueue start a new task; events still queued
                // wait until then.
                synchronized (this) {
                    executorRunning = false;
                }
            }
        }
    }
}
