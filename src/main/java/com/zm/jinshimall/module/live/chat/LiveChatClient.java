/*
 * Wraps a Paho MqttAsyncClient for one live room's chat. create builds the topic from the room id
 * and starts an asynchronous connect. The callback subscribes on every connect and reconnect, and
 * hands each arriving message to the current MessageListener. send publishes only while connected,
 * and close drops the listener before tearing the connection down, so no message reaches a
 * listener after close. Errors are logged, never thrown.
 */
package com.zm.jinshimall.module.live.chat;

import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.util.LogUtils;

import java.net.URI;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 直播间聊天的MQTT连接：订阅房间的topic（ApiUrls.chatTopic + "/" + 直播间id），
 * 收到的消息交给MessageListener，send发布到同一个topic（自己发的消息也经订阅收回）
 */
public class LiveChatClient {
    /**
     * Resolved once when the class loads: the jinshi.mqttUrl system property wins, else plain TCP
     * on port 1883 of the host taken from ApiUrls.baseUrl, ignoring that URL's scheme and port.
     */
    private static final String serverUrl = System.getProperty("jinshi.mqttUrl", "tcp://" + URI.create(ApiUrls.baseUrl).getHost() + ":1883");

    private MqttAsyncClient client;
    private String topic;
    /**
     * Read on the MQTT thread and written by setMessageListener and close; null means arriving
     * messages are dropped.
     */
    private MessageListener messageListener;

    public interface MessageListener {
        /**
         * 收到一条消息，在MQTT的线程里调用
         */
        void onMessageArrived(String topic, MqttMessage payload);
    }

    private LiveChatClient(String topic) {
        this.topic = topic;
    }

    /**
     * 创建并开始连接（异步），连上后订阅直播间的topic
     *
     * @param liveId   直播间id
     * @param clientId MQTT的客户端id
     */
    public static LiveChatClient create(String liveId, String clientId) {
        LiveChatClient chatClient = new LiveChatClient(ApiUrls.chatTopic + "/" + liveId);
        chatClient.connect(clientId);
        return chatClient;
    }

    private void connect(String clientId) {
        try {
            // MemoryPersistence keeps in-flight QoS 1 state only in memory, so nothing is written
            // to storage.
            client = new MqttAsyncClient(serverUrl, clientId, new MemoryPersistence());
            client.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // 断线重连后订阅也要重新建立
                    try {
                        // With a clean session the broker forgets subscriptions on each connect,
                        // which is why this subscribes on every connect rather than once.
                        client.subscribe(topic, 1);
                    } catch (MqttException e) {
                        LogUtils.error("直播间订阅失败  " + e);
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    LogUtils.error("直播间连接断开  " + cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // Copied to a local once, so a close() between the null check and the call
                    // cannot cause a null dereference.
                    MessageListener listener = messageListener;
                    if (listener != null) {
                        listener.onMessageArrived(topic, message);
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    // A failed connect only logs; until a connection is made, send drops messages
                    // and nothing arrives.
                    LogUtils.error("直播间连接失败  " + serverUrl + "  " + exception);
                }
            });
        } catch (MqttException e) {
            LogUtils.error("直播间连接失败  " + serverUrl + "  " + e);
        }
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * 发布一条消息到直播间；未连上时丢弃
     */
    public void send(String message) {
        try {
            if (client != null && client.isConnected()) {
                // QoS 1 and not retained: the broker keeps no copy for clients that join later.
                client.publish(topic, message.getBytes("UTF-8"), 1, false);
            } else {
                LogUtils.error("直播间未连接，消息未发送");
            }
        } catch (Exception e) {
            LogUtils.error("直播间消息发送失败  " + e);
        }
    }

    /**
     * 断开连接，不再回调
     */
    public void close() {
        messageListener = null;
        if (client == null) {
            return;
        }
        try {
            // Zero quiesce time and up to 1000 ms for the disconnect; a failure is logged and
            // close() below still runs.
            client.disconnectForcibly(0, 1000);
        } catch (MqttException e) {
            LogUtils.error("直播间断开失败  " + e);
        }
        try {
            client.close();
        } catch (MqttException e) {
            LogUtils.error("直播间关闭失败  " + e);
        }
    }
}
