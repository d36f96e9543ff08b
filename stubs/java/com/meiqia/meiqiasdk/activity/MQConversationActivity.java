/* Stand-in for the Meiqia customer-service SDK's chat screen (com.meiqia.meiqiasdk), which no
   registry serves. There is no chat service here: the screen only says so and shows the app key
   and client info the app last gave the SDK (com.meiqia.core.MQManager). */
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meiqia.core.MQManager;

import java.util.Map;

public class MQConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder("The customer-service chat is not available here.\n\n");
        text.append("App key: ").append(MQManager.lastAppKey).append('\n');
        Map<String, String> info = MQManager.lastClientInfo;
        if (info == null || info.isEmpty()) {
            text.append("No client info was set.");
        } else {
            text.append("Client info:");
            for (Map.Entry<String, String> e : info.entrySet()) {
                text.append('\n').append(e.getKey()).append(": ").append(e.getValue());
            }
        }
        TextView view = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setText(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }
}
