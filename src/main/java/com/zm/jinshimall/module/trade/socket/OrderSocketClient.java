/*
 * Keeps one WebSocket for order push messages, plus a heartbeat thread. getInstance lazily builds
 * the singleton, whose constructor connects. It also starts one thread that sends "next" every 30
 * seconds when the current socket is open. On open the client binds the stored user token, and
 * messages whose data.code marks an order created or closed go to the static listener. On close, a
 * task posted 5 seconds later drops the singleton and calls getInstance. That opens a fresh
 * socket, which the running heartbeat picks up.
 */
package com.zm.jinshimall.module.trade.socket;

import android.os.Handler;
import android.util.Log;

import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单推送的WebSocket连接，带心跳线程
 */

public class OrderSocketClient {
    private static WebSocketClient socket = null;
    private static OrderSocketClient instance;

    private static OrderSocketListener listener;
    /**
     * new Handler() binds to the looper of the thread that first loads this class, and that is
     * where the delayed reconnect runs.
     */
    public static  Handler handler = new Handler();
    private static Thread heartbeatThread = null;
    private static boolean heartbeatRunning = false;

    public static OrderSocketClient getInstance() {
        if (instance == null) {
            synchronized (OrderSocketClient.class) {
                if (instance == null) {
                    instance = new OrderSocketClient();
                }
            }
        }

        // Created separately from instance, so dropping instance on reconnect does not start a
        // second heartbeat. One thread keeps running while heartbeatRunning stays true.
        if (heartbeatThread == null) {
            synchronized (Thread.class) {
                if (heartbeatThread == null) {
                    heartbeatRunning = true;
                    // 每30秒发送一次心跳
                    heartbeatThread = new Thread() {
                        public void run() {
                            while (heartbeatRunning) {
                                if (socket != null) {
                                    // Reads the static socket on each pass, so after a reconnect
                                    // the beats go to the new client.
                                    org.java_websocket.WebSocket connection = socket.getConnection();
                                    if (connection != null && connection.isOpen()) {
                                        try {
                                            socket.send("next");
                                            Log.v("gdx", "发送心跳成功");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        Log.e("gdx", "心跳断开了2  " + connection.getReadyState());
                                    }
                                } else {
                                    Log.e("gdx", "心跳断开了  " + socket);
                                }
                                try {
                                    // The first check runs right after start, before any sleep,
                                    // and then once every 30 seconds.
                                    sleep(30 * 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    heartbeatThread.start();
                }
            }
        }
        return instance;
    }

    /**
     * 设置订单监听回调
     */
    public static void setListener(OrderSocketListener listener) {
        // Static and single: a new listener replaces the old one, and null stops delivery.
        OrderSocketClient.listener = listener;
    }

    private OrderSocketClient() {
        connect();
    }

    private void connect() {
        try {
            Log.i("gdx", "开始初始化监听  ");
            // If building or connecting throws, socket stays null and no onClose fires, so no
            // reconnect gets scheduled.
            socket = null;
            // The target comes from the jinshi.socketUrl system property, or a built-in default
            // when it is unset.
            socket = new WebSocketClient(new URI(System.getProperty("jinshi.socketUrl", "ws://push.example:20010/cbclient")), new org.java_websocket.drafts.Draft_6455()) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    Log.v("gdx", "setOrderBuriedPoint  onOpen 连接到服务器");
                    // Runs on every open, so each reconnect binds the user again.
                    sendBindingUser();
                }

                @Override
                public void onMessage(String message) {
                    Log.i("gdx", "setOrderBuriedPoint onMessage   " + message);
                    try {
                        // Expects a JSON object with a data object holding code. Other shapes
                        // throw JSONException, which is logged and dropped.
                        JSONObject jsonObject = new JSONObject(message).getJSONObject("data");
                        if ("CODE_CREATE_SUCCESS".equals(jsonObject.getString("code"))) {
                            if (listener != null) {
                                // The listener gets the whole raw message, not just data. It is
                                // called on the socket library's thread, not the main one.
                                listener.onOrderCreated(message);
                            }
                        } else if ("CODE_CLOSE_SUCCESS".equals(jsonObject.getString("code"))) {
                            if (listener != null) {
                                listener.onOrderClosed(message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.e("gdx", "setOrderBuriedPoint  close " + reason);
                    // 5秒后再重连，服务器连不上时不会一直立刻重试；重置和重连都在主线程，与getInstance的调用者同一线程
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing instance makes getInstance build a new client, whose
                            // constructor opens a new socket.
                            instance = null;
                            getInstance();
                        }
                    }, 5000);
                }

                @Override
                public void onError(Exception e) {
                    Log.e("gdx", "setOrderBuriedPointon  Error ");
                    e.printStackTrace();
                }

            };
            socket.connect();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("gdx", "setOrderBuriedPoint的监听初始化失败");
        }
    }



    public interface OrderSocketListener {
        /**
         * 建仓的监听
         *
         * @param msg 服务器推送的原始消息
         */
        void onOrderCreated(String msg);

        /**
         * 平仓的监听
         *
         * @param msg 服务器推送的原始消息
         */
        void onOrderClosed(String msg);

    }

    public void sendBindingUser() {
        try {
            JSONObject params = new JSONObject();
            params.put("type", "BINDING_USER");
            // String concatenation turns a null token into the text "null", which is then sent as
            // is.
            params.put("data", UserPreferences.getUser(ApplicationEntrance.getInstance()).token + "");
            org.java_websocket.WebSocket connection = socket.getConnection();
            // If the connection is not open, the binding is dropped after a log line, with no
            // retry.
            if (connection != null && connection.isOpen()) {
                socket.send(params.toString());
                Log.i("gdx", "测试  发送消息成功  ");
            } else {
                Log.i("gdx", "测试  发送消息 失败！  ");

            }
        } catch (JSONException e) {
            Log.e("gdx", "建仓的监听失败  sendMessage");
            e.printStackTrace();
        }
    }

}
