/*
 * Tracks whether the app is in the foreground by watching activity lifecycle callbacks, and
 * notifies weakly held listeners on each switch. A start flips the state to foreground unless it
 * comes from a configuration change. A stop of the current activity flips the state to background
 * at once, while a pause schedules the same check 2 seconds later. Because only the most recently
 * started activity can send the app to background, moving between screens raises no events.
 */
package com.lanlelia.nvchuang.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = ForegroundTracker.class.getName();
    /**
     * Created once; later install or getInstance calls return it, even for a different
     * Application, without registering again.
     */
    private static ForegroundTracker instance = null;
    private ListenerRegistry listeners = new ListenerRegistry();
    private Activity currentActivity;
    private boolean inForeground;
    private Runnable pendingCheck;
    /**
     * Handler() binds to the looper of the thread that constructs the tracker, and the delayed
     * check runs there.
     */
    private Handler handler = new Handler();

    private static interface ListenerAction {
        void apply(ForegroundListener listener);
    }

    private static ListenerAction foregroundAction = new ListenerAction() {
        @Override
        public void apply(ForegroundListener listener) {
            listener.onForeground();
        }
    };

    private static ListenerAction backgroundAction = new ListenerAction() {
        @Override
        public void apply(ForegroundListener listener) {
            listener.onBackground();
        }
    };

    public static ForegroundTracker install(Application app) {
        if (instance == null) {
            instance = new ForegroundTracker();
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundTracker getInstance(Application app) {
        if (instance == null) {
            install(app);
        }
        return instance;
    }

    public static interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    private static class ListenerRegistry {

        /**
         * Listeners are held weakly, so one no longer referenced elsewhere is skipped rather than
         * kept alive; callers should keep their own reference to the listener.
         */
        private List<WeakReference<ForegroundListener>> listeners = new CopyOnWriteArrayList<>();

        public Registration register(ForegroundListener listener) {
            final WeakReference<ForegroundListener> ref = new WeakReference<ForegroundListener>(listener);
            listeners.add(ref);

            return new Registration() {
                @Override
                public void unregister() {
                    listeners.remove(ref);
                }
            };
        }

        public void dispatch(ListenerAction action) {
            Iterator<WeakReference<ForegroundListener>> it = listeners.iterator();
            while (it.hasNext()) {
                try {
                    ForegroundListener listener = it.next().get();
                    if (listener != null) {
                        action.apply(listener);
                    } else {
                        it.remove();
                    }
                } catch (Exception e) {
                    // 单个监听者出错不影响通知其余监听者
                }
            }
        }
    }

    public static interface Registration {
        void unregister();
    }

    /**
     * 注册前后台切换的监听者
     */
    public Registration addListener(ForegroundListener listener) {
        return listeners.register(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pause during rotation or another configuration change schedules nothing.
        if (!activity.isChangingConfigurations()) {
            final WeakReference activityRef = new WeakReference<>(activity);
            // The activity is held weakly so the pending check does not keep it alive; if it has
            // been collected, notifyBackground gets null and does nothing.
            handler.postDelayed(pendingCheck = new Runnable() {
                @Override
                public void run() {
                    notifyBackground((Activity) activityRef.get());
                }
            }, 2000);
        }
    }

    /**
     * 取消pendingCheck
     */
    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }

        // Example: screen A opens B. B starts while the app is still foreground, so no event
        // fires; A then stops, but notifyBackground(A) ignores it because currentActivity is B.
        if (!inForeground && activity != null && !activity.isChangingConfigurations()) {
            inForeground = true;
            // 切换到前台
            listeners.dispatch(foregroundAction);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }
        notifyBackground(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private void notifyBackground(Activity activity) {
        // Example: pressing Home on B. B pauses and schedules the check, then B stops, which
        // cancels the check and reports background at once because B is current and in foreground.
        if (inForeground && activity == currentActivity) {
            if (activity != null && !activity.isChangingConfigurations()) {
                inForeground = false;
                // 切换到后台
                listeners.dispatch(backgroundAction);
            }
        }
    }
}
