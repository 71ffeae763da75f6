/*
 * Contract for adding and removing MessageFilter objects that wait for answers.
 */
package com.brabevio.abc.dispatcher.interf;

import com.brabevio.abc.dispatcher.entity.MessageFilter;

public interface IMessageDispatcher {
    void register(MessageFilter messageFilter);

    void unRegister(MessageFilter messageFilter);
}
