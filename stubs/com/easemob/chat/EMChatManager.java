// Stand-in for the Easemob IM SDK (outside code that cannot be had here): a plain in-memory chat service.
// Login succeeds for a non-blank user and password. Conversations are kept in memory;
// deliverMessage is what the IM server would do when a message arrives for this user.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    public static final int INVALID_USER_NAME_OR_PASSWORD = 202;
    private static final EMChatManager instance = new EMChatManager();

    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    private final List<Object[]> listeners = new CopyOnWriteArrayList<Object[]>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    /**
     * Checks only for blank input and calls back at once on the caller's thread, whereas Easemob
     * checks credentials on its server and calls back asynchronously.
     */
    public void login(String userName, String password, EMCallBack callBack) {
        if (isBlank(userName) || isBlank(password)) {
            callBack.onError(INVALID_USER_NAME_OR_PASSWORD, "用户名或密码错误");
            return;
        }
        currentUser = userName;
        callBack.onSuccess();
    }

    public void logout() {
        currentUser = null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** Conversations are in memory already. */
    public void loadAllConversations() {
    }

    public boolean updateCurrentUserNick(String nick) {
        return currentUser != null;
    }

    public synchronized EMConversation getConversation(String userName) {
        EMConversation conversation = conversations.get(userName);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(userName, conversation);
        }
        return conversation;
    }

    /**
     * Stores the message under its recipient and succeeds at once, never failing or reporting
     * progress as Easemob may.
     */
    public void sendMessage(EMMessage message, EMCallBack callBack) {
        getConversation(message.getTo()).addMessage(message);
        callBack.onSuccess();
    }

    /** Stores a message that arrived for this user and tells the listeners of new messages. */
    public void deliverMessage(EMMessage message) {
        getConversation(message.getFrom()).addMessage(message);
        for (Object[] entry : listeners) {
            if (Arrays.asList((EMNotifierEvent.Event[]) entry[1]).contains(EMNotifierEvent.Event.EventNewMessage)) {
                ((EMEventListener) entry[0]).onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
            }
        }
    }

    public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        unregisterEventListener(listener);
        listeners.add(new Object[]{listener, events});
    }

    public void unregisterEventListener(EMEventListener listener) {
        for (Object[] entry : listeners) {
            if (entry[0] == listener) {
                listeners.remove(entry);
            }
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
