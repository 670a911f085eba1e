// Stand-in for the cast library's response listener (Connect SDK style): the answer to one command.
package com.torsavia.cast.core.service.capability.listeners;

import com.torsavia.cast.core.service.command.ServiceCommandError;

public interface ResponseListener<T> {
    void onSuccess(T object);

    void onError(ServiceCommandError error);
}
