/*
 * Tracks device connectivity through one shared receiver instance and passes each change on to
 * listeners. The static methods register or unregister that shared instance with a Context and add
 * or remove listeners on its list. Register must be called before onReceive can run. On each
 * connectivity broadcast, the static connected flag is refreshed from NetworkChecker, an EventBus
 * message is posted if the device is offline, and then each listener gets onConnected or
 * onDisconnected.
 */
package com.altavio.lightidlib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.altavio.lightidlib.engine.SdkException;
import org.greenrobot.eventbus.EventBus;
import com.altavio.lightidlib.eventbus.EventMessage;
import com.altavio.lightidlib.util.Logger;
import com.altavio.lightidlib.util.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态改变监听广播
 */
public class NetStateChangeReceiver extends BroadcastReceiver {

    /**
     * 是否连接网络
     */
    public static boolean connected;

    /**
     * Listener list owned by the single shared instance; addListener keeps null and duplicate
     * entries out, and listeners are notified in the order they were added.
     */
    private List<NetworkListener> listeners = new ArrayList<>();

    /**
     * 注册广播
     */
    public static void register(Context context) {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The same holder instance is registered whatever Context is passed, so unregister must be
        // called with the Context used here.
        context.registerReceiver(InstanceHolder.INSTANCE, intentFilter);
    }

    /**
     * 反注册广播
     */
    public static void unregister(Context context) {
        context.unregisterReceiver(InstanceHolder.INSTANCE);
    }

    /**
     * 添加监听者
     */
    public static void addListener(NetworkListener listener) {
        if (null == listener) return;
        // contains compares with equals, so a listener equal to one already in the list is not
        // added a second time.
        if (!InstanceHolder.INSTANCE.listeners.contains(listener))
            InstanceHolder.INSTANCE.listeners.add(listener);
    }

    /**
     * 移除监听者
     */
    public static void removeListener(NetworkListener listener) {
        if (null == listener) return;
        if (null == InstanceHolder.INSTANCE.listeners) return;
        InstanceHolder.INSTANCE.listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Connectivity is checked once per broadcast; a disconnect posts INTERNET_ANOMALY once,
            // before the listeners' onDisconnected.
            connected = NetworkChecker.isNetworkConnected();
            if (!connected) {
                // The event carries the ordinal of INTERNET_ANOMALY as its code, so subscribers
                // must compare against that ordinal rather than the enum constant.
                EventBus.getDefault().post(new EventMessage(SdkException.StatusCode.INTERNET_ANOMALY.ordinal()));
            }
            // Every listener is given the state computed once above, so all of them see the same
            // value for this broadcast.
            for (NetworkListener listener : listeners) {
                if (connected) {
                    Logger.d("whnetwork is ok");
                    listener.onConnected();
                } else {
                    Logger.d("whnetwork is not ok");
                    listener.onDisconnected();
                }
            }
        }
    }

    public interface NetworkListener {
        void onConnected();

        void onDisconnected();
    }

    /**
     * Holder idiom: INSTANCE is created when the holder class is first used, and JVM class
     * initialization makes sure only one instance is created.
     */
    private static class InstanceHolder {
        private final static NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();
    }
}
