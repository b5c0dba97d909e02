package app.chat;

import android.os.Handler;
import android.os.Looper;

final class ChatCallbacks {
    static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ChatCallbacks() {
    }
}
