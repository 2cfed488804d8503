/*
 * Shows a one-to-one text chat with the Easemob user named by the userId extra and sends typed
 * text to that user. onCreate opens the SDK conversation and binds a plain string adapter. Every
 * send result and every incoming message from that user calls refreshUI, which rebuilds the whole
 * list from conversation.getAllMessages(). New-message events are listened for from onResume until
 * onStop.
 */
package com.evtatec.lvyouquan.Consultant;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.evtatec.lvyouquan.Consultant.Base.BaseActivity;
import com.evtatec.lvyouquan.Consultant.Util.StringUtil;

/**
 * 单聊界面：extras userId（对方环信ID）和 username（标题）
 */
public class ChatActivity extends BaseActivity implements EMEventListener {
    /**
     * Easemob ID of the other party; also the key that decides which messages are shown under
     * their name.
     */
    private String toChatUsername;
    private EMConversation conversation;
    private ArrayAdapter<String> adapter;
    private EditText et_sendmessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getRefresh(this);
        toChatUsername = getIntent().getStringExtra("userId");
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("username"));
        // Fetched once and read again on every refresh, so messages the SDK adds to this
        // conversation appear without fetching it again.
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        ((Button) findViewById(R.id.btn_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText(et_sendmessage.getText().toString());
            }
        });
        refreshUI();
    }

    private void sendText(String content) {
        if (StringUtil.isBlank(content)) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(content));
        message.setReceipt(toChatUsername);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                refreshUI();
            }

            @Override
            public void onError(int code, String error) {
                refreshUI();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // Cleared as soon as sendMessage returns, before either callback has run.
        et_sendmessage.setText("");
    }

    private void refreshUI() {
        // runOnUiThread lets refreshUI be called from any thread, including the send callbacks and
        // the event listener, while the adapter is only touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing and re-adding rebuilds the list from scratch, so nothing is duplicated
                // however often refresh runs. Example: a message from the other party reads
                // '<username>：hello', one of ours reads '我：hello'.
                adapter.clear();
                for (EMMessage message : conversation.getAllMessages()) {
                    String who = toChatUsername.equals(message.getFrom()) ? getIntent().getStringExtra("username") : "我";
                    adapter.add(who + "：" + message.getBody().getMessage());
                }
            }
        });
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // Events from other users are ignored; the cast relies on a new-message event carrying an
        // EMMessage as its data.
        if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage
                && toChatUsername.equals(((EMMessage) event.getData()).getFrom())) {
            refreshUI();
        }
    }

    @Override
    protected void onResume() {
        getRefresh(this);
        super.onResume();
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
    }

    @Override
    protected void onStop() {
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onStop();
    }
}
