/*
 * Keeps the friends websocket connection and passes incoming friend messages to
 * HandleMessageService one at a time. onMessage parses each text frame and queues it. A worker
 * thread takes one message and posts it to the main-thread handler. It then waits up to 5 seconds
 * on lock, until the handler's callback calls doNextMessage, so messages run in order and none
 * stalls the queue for long. Connection events (open, close, token error) are posted as sync
 * messages with no callback. disconnect sets hasOffline to stop the worker, and connect or
 * checkConnection clear it.
 */
package com.tapsdk.friends.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.Callback;
import com.tapsdk.friends.TDSFriendsCore;
import com.tapsdk.friends.TDSFriendsPlatform;
import com.tapsdk.friends.entities.TDSFriendMessage;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.utils.LogUtil;
import com.tds.common.entities.TapConfig;
import com.tds.common.websocket.TDSWebSocketService;
import com.tds.common.websocket.WebSocketEventListener;
import com.tds.common.websocket.WebSocketMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public class TDSFriendWSService implements WebSocketEventListener {
    /**
     * Handler what codes: a queued friend message that releases the worker when handled, a delayed
     * worker restart, and a connection-state message handled with no callback.
     */
    private static final int MESSAGE_SYMBOL = 1537;
    private static final int MESSAGE_RESTART_HANDLER = 1539;
    private static final int MESSAGE_SYNC_SYMBOL = 1541;

    /**
     * Enum holder, so the JVM creates the single instance once, on first use of getInstance.
     */
    enum Single {
        INSTANCE;
        TDSFriendWSService service;

        Single() {
            service = new TDSFriendWSService();
        }
    }

    private int threadIndex = 0;
    private long connectedTime = 0;
    private long disconnectTime = 0;
    private boolean hasOffline = false;
    /**
     * Starts true so that a close arriving before any open still reports a disconnect; onClose
     * sets it false so repeated failed retries report only one disconnect until the next onOpen.
     */
    private boolean lastConnected = true;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //消息处理
            if (msg.what == MESSAGE_SYMBOL) {
                HandleMessageService.getInstance().handleMessage((TDSFriendMessage) msg.obj, getDefaultCallback());
            } else if (msg.what == MESSAGE_RESTART_HANDLER) {
                // Restarts the worker 3 seconds after it was interrupted while a user was still
                // logged in and not offline.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startHandleMessage();
                    }
                },3*1000);
            } else if (msg.what == MESSAGE_SYNC_SYMBOL) {
                HandleMessageService.getInstance().handleMessage((TDSFriendMessage) msg.obj, null);
            }
        }
    };
    private final TDSWebSocketService webSocketService;
    private final ArrayBlockingQueue<TDSFriendMessage> messageArrayBlockingQueue;
    private Runnable handleRunnable;
    private Thread addressThread;
    private final Object lock;

    private TDSFriendWSService() {
        webSocketService = TDSWebSocketService.getInstance();
        webSocketService.registerMessageListener(WebSocketMessage.Type.MESSAGE_TYPE_TAP_FRIEND, this);
        // Holds at most 500 messages, in fair (first-come) order for blocked threads.
        messageArrayBlockingQueue = new ArrayBlockingQueue<>(500, true);
        lock = new Object();
        initRunnable();
    }

    public static TDSFriendWSService getInstance() {
        return Single.INSTANCE.service;
    }

    private Map<String, String> getSocketHeads() {
        TapConfig tapConfig = TDSFriendsCore.getInstance().getTapConfig();
        // Returns null when there is no config, no current user or no session token; connect still
        // passes this null into the builder.
        if (tapConfig == null || TDSUser.getCurrentUser() == null || TextUtils.isEmpty(TDSUser.getCurrentUser().getSessionToken())) {
            LogUtil.loge("try to start webSocket but tapConfig or currentUser is invalid config = " + tapConfig);
            return null;
        }
        Map<String, String> heads = new HashMap<>();
        heads.put("X-LC-Session", TDSUser.getCurrentUser().getSessionToken());
        heads.put("X-LC-Id", tapConfig.clientId);
        heads.put("X-LC-Key", tapConfig.clientToken);
        return heads;
    }

    public void connect(String uri) {
        TDSWebSocketService.WebSocketConfig webSocketConfig = TDSWebSocketService.WebSocketConfigBuilder.getBuilder()
                .heads(getSocketHeads()).build();
        webSocketService.setDestUrl(uri,webSocketConfig);
        // Lets a new worker loop run again after an earlier disconnect.
        hasOffline = false;
    }

    public void disconnect() {
        try {
            // Set before the interrupt, so the worker's catch block sees hasOffline and does not
            // schedule a restart.
            hasOffline = true;
            if (addressThread != null && addressThread.isAlive()) {
                addressThread.interrupt();
            }
            messageArrayBlockingQueue.clear();
            webSocketService.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkConnection(){
        webSocketService.checkConnection();
        hasOffline = false;
    }

    @Override
    public void onOpen() {
        LogUtil.logd("webSocket open");
        connectedTime = System.currentTimeMillis();
        startHandleMessage();
        //发送上线同步消息
        Message message = handler.obtainMessage();
        message.what = MESSAGE_SYNC_SYMBOL;
        message.obj = TDSFriendMessage.createConnectedMessage();
        handler.sendMessage(message);
        lastConnected = true;
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        LogUtil.logd("webSocket onClose code = " + code + " reason=" + reason + " remote = " + remote);
        disconnectTime = System.currentTimeMillis();
        // A close reason containing "401" is taken as a token error: it is reported, then
        // disconnect stops any further reconnect attempts.
        if (!TextUtils.isEmpty(reason) && reason.contains("401")) {
            //token 错误 发送错误同步消息
            Message message = handler.obtainMessage();
            message.what = MESSAGE_SYNC_SYMBOL;
            message.obj = TDSFriendMessage.createConnectErrorMessage(401, reason);
            handler.sendMessage(message);
            //token 错误 不再尝试连接
            disconnect();
        } else {
            //尝试重连
            if (TDSFriendsPlatform.getInstance().checkRunState()) {
                // Retries only while the friends platform reports it is running.
                webSocketService.retryConnectWithDelay();
            }
            //发送断开连接消息
            if (lastConnected) {
                Message message = handler.obtainMessage();
                message.what = MESSAGE_SYNC_SYMBOL;
                message.obj = TDSFriendMessage.createDisconnectedMessage();
                handler.sendMessage(message);
            }
        }
        lastConnected = false;
    }

    @Override
    public void onMessage(String message) {
        LogUtil.logd("webSocket onMessage " + message);
        TDSFriendMessage tdsFriendMessage = TDSFriendMessage.parseMessage(message);
        // Negative types are dropped; offer does not block, so while 500 messages are waiting a
        // new one is discarded.
        if (tdsFriendMessage.getType() > -1) {
            messageArrayBlockingQueue.offer(tdsFriendMessage);
        }
    }

    @Override
    public void onError(Exception ex) {
        LogUtil.logd("webSocket onError " + ex.getMessage());
        // An error also counts as a disconnect moment for getDisconnectTime, even if no onClose
        // follows.
        disconnectTime = System.currentTimeMillis();
    }

    public long getConnectedTime() {
        return connectedTime;
    }

    public long getDisconnectTime() {
        return disconnectTime;
    }

    private void initRunnable() {
        if (handleRunnable == null) {
            handleRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The loop runs until hasOffline is set; an interrupt during take or wait
                        // leaves it through the catch.
                        while (!hasOffline) {
                            synchronized (lock) {
                                LogUtil.logd(" ------webSocket handleMessage -------");
                                // Blocks here while still holding lock; the thread is then
                                // WAITING, not TIMED_WAITING, so doNextMessage will not try to
                                // take the lock.
                                TDSFriendMessage tdsFriendMessage = messageArrayBlockingQueue.take();
                                final Message message = handler.obtainMessage();
                                message.what = MESSAGE_SYMBOL;
                                message.obj = tdsFriendMessage;
                                handler.sendMessage(message);
                                // Releases lock and sleeps until doNextMessage notifies it or 5
                                // seconds pass, whichever comes first.
                                lock.wait(5000);
                            }
                        }
                    } catch (InterruptedException e) {
                        LogUtil.logd("----handle message interrupt----");
                        if(TDSUser.getCurrentUser() != null && !hasOffline) {
                            handler.sendEmptyMessage(MESSAGE_RESTART_HANDLER);
                        }
                    }
                }
            };
        }

    }

    public void startHandleMessage() {
        LogUtil.logd(" webSocket startHandleMessage");
        // A new thread is made only when there is none or the old one is interrupted or finished,
        // so repeated onOpen calls share one worker; names run webSocketThread0, webSocketThread1,
        // and so on.
        if (addressThread == null || addressThread.isInterrupted() || !addressThread.isAlive()) {
            LogUtil.logd(" webSocket startHandleMessage start new thread origin = " + (addressThread == null ? "null" : (addressThread.isInterrupted() ? "interrupted" : " not alive")));
            if(addressThread != null){
                LogUtil.logd(" current thread state is "+addressThread.getState());
            }
            addressThread = new Thread(handleRunnable);
            addressThread.setName("webSocketThread" + threadIndex);
            threadIndex++;
            addressThread.start();
        }
    }

    private void doNextMessage() {
        try {
            // Notifies only while the worker sits in lock.wait(5000); in any other state it skips,
            // so the main thread never blocks on the lock held during take.
            if (addressThread != null && addressThread.getState() == Thread.State.TIMED_WAITING) {
                LogUtil.logd("---release address thread lock---");
                synchronized (lock) {
                    lock.notify();
                }
            } else {
                LogUtil.logd("---cancel release address thread lock ---");
            }
        } catch (Exception e) {
            LogUtil.loge("websocket release lock error e=" + e.getMessage());
        }
    }

    private Callback getDefaultCallback() {
        // Success and failure both release the worker, so a failed message lets the next one start
        // at once instead of after the 5-second timeout.
        return new Callback() {
            @Override
            public void onSuccess(Object object) {
                doNextMessage();
            }

            @Override
            public void onFail(TDSFriendError error) {
                doNextMessage();
            }
        };
    }


}
