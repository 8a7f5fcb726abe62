// Stand-in for com.pushio.manager.tasks.PushIOListener (Push IO SDK), which can't be had here.
package com.pushio.manager.tasks;

public interface PushIOListener {
    void onPushIOSuccess();

    void onPushIOError(String message);
}
