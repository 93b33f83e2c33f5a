/*
 * Stand-in for the Umeng feedback SDK's conversation screen (com.umeng.fb; not served by any
 * registry), built in code: the user types a text and sends it; the texts sent in this process are
 * kept in memory and listed above the field. An empty text is not sent.
 */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ConversationActivity extends Activity {
    private static final List<String> SENT = new ArrayList<>();
    private LinearLayout mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        mList = new LinearLayout(this);
        mList.setOrientation(LinearLayout.VERTICAL);
        for (String text : SENT) {
            show(text);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(mList);
        EditText input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setHint("请输入您的意见或建议");
        Button send = new Button(this);
        send.setId(android.R.id.button1);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                SENT.add(text);
                show(text);
                input.setText("");
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(input);
        root.addView(send);
        setContentView(root);
    }

    private void show(String text) {
        TextView line = new TextView(this);
        line.setText(text);
        mList.addView(line);
    }
}
