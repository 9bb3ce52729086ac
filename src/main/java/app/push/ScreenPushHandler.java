/*
 * PushReporter calls the PushMessage pair, handlePushMessage on delivery and handlePushClick on
 * click, unless the push mode is 0.
 */
package app.push;

import com.melvirex.vfly.bean.PushMessage;
import com.melvirex.vfly.bean.ScreenPushMsg;

/**
 * Plain PushMessage and ScreenPushMsg each get separate handlers for arrival and click.
 */
public interface ScreenPushHandler {
    void handlePushMessage(PushMessage message);

    void handlePushClick(PushMessage message);

    void handleScreenPush(ScreenPushMsg msg);

    void handleScreenPushClick(ScreenPushMsg msg);
}
