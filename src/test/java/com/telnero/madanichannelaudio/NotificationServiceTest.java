/*
 * Drives NotificationService directly with start intents whose actions share one prefix.
 * startforeground must post an ongoing notification with id 101 on channel DI_Radio whose tap
 * opens Player. main opens Player in a new task, prev and play only log, and stopforeground stops
 * the service, broadcasts the exit action and clears every notification. Needs no channel server
 * or player, so it does not extend AppTest.
 */
package com.telnero.madanichannelaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telnero.madanichannelaudio.Service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The playback notification and the actions that NotificationService routes. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /**
     * Every action is this prefix plus a suffix such as startforeground.
     */
    private static final String ACTION = "com.marothiatechs.customnotification.action.";

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private ServiceController<NotificationService> start(String action) {
        Intent intent = new Intent(app, NotificationService.class).setAction(ACTION + action);
        // Each call builds a new service instance and delivers the intent with start id 1.
        return Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void startForegroundPostsOngoingNotificationThatOpensPlayer() {
        start("startforeground");

        Notification notification = shadowOf(notifications).getNotification(101);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("DI_Radio", notification.getChannelId());
        assertNotNull(notifications.getNotificationChannel("DI_Radio"));
        assertEquals("Madani Channel Audio Running...", shadowOf(notification).getContentText());
        assertEquals(Player.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void mainOpensPlayerInNewTaskAndPrevAndPlayLog() {
        start("main");
        // The start is recorded on the application because a service has no activity, and starting
        // from such a context needs FLAG_ACTIVITY_NEW_TASK.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Player.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        start("prev");
        start("play");
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("NotificationService");
        // Reading the last two entries ignores what earlier starts logged; the order must be prev,
        // then play.
        assertEquals("Clicked Previous", logged.get(logged.size() - 2).msg);
        assertEquals("Clicked Play", logged.get(logged.size() - 1).msg);
    }

    @Test
    public void stopForegroundStopsBroadcastsExitAndClearsNotifications() {
        ServiceController<NotificationService> service = start("startforeground");
        // withIntent keeps the same service instance, so stopforeground acts on the service that
        // posted the notification, with start id 2.
        service.withIntent(new Intent(ACTION + "stopforeground")).startCommand(0, 2);

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // get(0) expects the exit broadcast to be the first broadcast of the test.
        assertEquals("com.telnero.madanichannelaudio.action.exit", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals(0, shadowOf(notifications).size());
    }
}
