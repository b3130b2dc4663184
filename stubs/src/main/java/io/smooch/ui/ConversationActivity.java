package io.smooch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import io.smooch.core.User;

/**
 * Stand-in for the Smooch chat SDK's conversation screen (io.smooch:ui): names the chat user, or
 * says no one is logged in to the chat.
 */
public class ConversationActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        User user = User.getCurrentUser();
        text.setText(user != null ? "Conversation: " + user.getUserId() : "Not logged in to the chat");
        setContentView(text);
    }

    public static final class Builder {
        private int flags;

        public Builder withFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public void show(Context context) {
            context.startActivity(new Intent(context, ConversationActivity.class).addFlags(flags));
        }
    }
}
