/*
 * Shows a trip's chat from the static history in SocketService and sends new messages through its
 * static socket client. While resumed, the screen installs itself as SocketService's single chat
 * listener. Each call of that listener rebuilds the list from the full history on the UI thread,
 * and onPause removes the listener again. A sent message is never added to the list locally; only
 * the input is cleared.
 */
package ir.midanix.app.netcsetra;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ir.midanix.app.netcsetra.JsonParse.Chat;

/**
 * Chat with the driver of the trip in the "id" extra. Shows SocketService.chatHistory and sends
 * "chat.send" on the socket; the server's echo of a sent message arrives through the history.
 */
public class ChatActivity extends BaseActivity {
    /**
     * Sent as travel_id with each message. It is null if the intent has no "id" extra.
     */
    String tripId;
    EditText messageInput;
    ArrayAdapter<Chat> adapter;
    // A copy of the history, changed only on the UI thread.
    final ArrayList<Chat> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        tripId = getIntent().getStringExtra("id");
        ListView chatList = (ListView) findViewById(R.id.chat_list);
        messageInput = (EditText) findViewById(R.id.chat_input);

        // The adapter wraps the messages list itself, so refresh() only has to change that list
        // and notify.
        adapter = new ArrayAdapter<Chat>(this, R.layout.chat_row, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.chat_row, parent, false);
                }
                Chat chat = getItem(position);
                LinearLayout row = (LinearLayout) convertView.findViewById(R.id.chat_row_layout);
                TextView msg = (TextView) convertView.findViewById(R.id.chat_msg);
                msg.setText(chat.getMsg());
                // Type 1 is from the driver (left); the rest are the user's own (right).
                if (chat.getType() == 1) {
                    row.setGravity(Gravity.LEFT);
                    msg.setBackgroundColor(0xffffffff);
                } else {
                    row.setGravity(Gravity.RIGHT);
                    msg.setBackgroundColor(0xffdcf8c6);
                }
                return convertView;
            }
        };
        chatList.setAdapter(adapter);

        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = messageInput.getText().toString().trim();
                // Blank or whitespace-only text is dropped. Nothing is sent while there is no
                // socket client, and the input keeps its text.
                if (text.equals("") || SocketService.socketClient == null) {
                    return;
                }
                try {
                    JSONObject data = new JSONObject();
                    data.put("travel_id", tripId);
                    data.put("msg", text);
                    SocketService.socketClient.emit("chat.send", data);
                    // Cleared only after emit returns. A JSON failure leaves the text in place for
                    // another try.
                    messageInput.setText("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces the whole copy with the current history rather than appending, so the list shows
     * exactly what the history holds after each update. It touches the adapter, so it must run on
     * the UI thread.
     */
    void refresh() {
        messages.clear();
        messages.addAll(SocketService.chatHistory);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Catches up on messages that arrived while paused, before listening again.
        refresh();
        SocketService.chatUpdateListener = new SocketService.ChatUpdateListener() {
            @Override
            public void onMessage(String data) {
                // The listener may be called off the UI thread, so the refresh is posted to it.
                // The message data passed in is not used.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        };
    }

    @Override
    protected void onPause() {
        // Cleared before pausing so updates stop reaching a hidden screen; the next onResume sets
        // it again.
        SocketService.chatUpdateListener = null;
        super.onPause();
    }
}
