/*
 * Checks which MessageFilter objects a MessageDispatcher fires when AppNotifier broadcasts an
 * answer carrying their UUID. Filters are registered with the dispatcher, the main looper is run,
 * and then answers are sent; a filter fires only while it is still registered and the dispatcher
 * is attached to AppNotifier.
 */
package com.brabevio.abc.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brabevio.abc.dispatcher.entity.BaseResponse;
import com.brabevio.abc.dispatcher.entity.ExecTaskEntity;
import com.brabevio.abc.dispatcher.entity.MessageFilter;
import com.brabevio.abc.dispatcher.interf.FilterTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest {
    private final List<String> fired = new ArrayList<>();
    private final MessageDispatcher dispatcher = new MessageDispatcher();

    private MessageFilter<BaseResponse> filter(final String name) {
        MessageFilter<BaseResponse> filter = new MessageFilter<>();
        filter.setUuid(UUID.randomUUID()).setFilterTask(new FilterTask<BaseResponse>() {
            @Override
            public void onExcute(BaseResponse result) {
                fired.add(name);
            }
        });
        return filter;
    }

    /**
     * Sends one answer per filter, each with a new empty response, then runs the main looper once
     * so every broadcast is delivered before the caller asserts.
     */
    private static void answer(MessageFilter<?>... filters) {
        for (MessageFilter<?> filter : filters) {
            AppNotifier.instance().notify(new ExecTaskEntity(filter.getUuid(), new BaseResponse()));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detachedDispatcherDropsAndIgnoresFiltersUntilAttachedAgain() {
        MessageFilter<BaseResponse> pending = filter("pending");
        pending.register(dispatcher);
        shadowOf(Looper.getMainLooper()).idle();
        MessageFilter<BaseResponse> posted = filter("posted");
        // Unlike the filter above, the looper has not run since this one was registered.
        posted.register(dispatcher);
        // Detaching drops both earlier filters, whether or not the looper has run since they were
        // registered.
        dispatcher.unRegister(AppNotifier.instance());
        MessageFilter<BaseResponse> ignored = filter("ignored");
        // Registered while detached, so the dispatcher does not keep it.
        ignored.register(dispatcher);
        answer(pending, posted, ignored);
        assertEquals(0, fired.size());

        dispatcher.register(AppNotifier.instance());
        MessageFilter<BaseResponse> attached = filter("attached");
        attached.register(dispatcher);
        shadowOf(Looper.getMainLooper()).idle();
        // The three earlier filters are answered again after reattaching and still fire nothing,
        // so they were dropped, not held back.
        answer(pending, posted, ignored, attached);
        assertEquals("[attached]", fired.toString());
    }

    @Test
    public void unRegisteredAndClearedFiltersNeverFire() {
        MessageFilter<BaseResponse> removed = filter("removed");
        MessageFilter<BaseResponse> kept = filter("kept");
        removed.register(dispatcher);
        kept.register(dispatcher);
        // Removed before the looper runs, so only kept fires.
        dispatcher.unRegister(removed);
        shadowOf(Looper.getMainLooper()).idle();
        answer(removed, kept);
        assertEquals("[kept]", fired.toString());

        MessageFilter<BaseResponse> cleared = filter("cleared");
        cleared.register(dispatcher);
        shadowOf(Looper.getMainLooper()).idle();
        dispatcher.clearMessageFilter();
        answer(cleared);
        assertEquals("[kept]", fired.toString());
    }
}
