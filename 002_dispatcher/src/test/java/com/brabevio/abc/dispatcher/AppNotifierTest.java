/*
 * Checks that AppNotifier delivers each notify to a registered handler as one TYPE_APP_NOTIFY
 * message carrying the entity, even when the handler was registered twice, and that unregistering
 * stops delivery.
 */
package com.brabevio.abc.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brabevio.abc.dispatcher.entity.ExecTaskEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AppNotifierTest {
    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a message after handleMessage returns, which clears what and
            // obj, so a copy is kept for the asserts.
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            received.add(copy);
        }
    };

    @Test
    public void handlerRegisteredTwiceGetsEachNotifyOnceUntilUnregistered() {
        AppNotifier.instance().registerObserver(handler);
        AppNotifier.instance().registerObserver(handler);
        ExecTaskEntity entity = new ExecTaskEntity(UUID.randomUUID(), null);
        AppNotifier.instance().notify(entity);
        // Delivery goes through the main looper's queue, so the queue must be run before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(AppNotifier.TYPE_APP_NOTIFY, received.get(0).what);
        assertSame(entity, received.get(0).obj);

        AppNotifier.instance().unRegistrObserver(handler);
        // After one unregister the count stays at one, so the double registration left only one
        // entry.
        AppNotifier.instance().notify(entity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }
}
