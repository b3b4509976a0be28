/*
 * Static entry points: requests go with their callback to the shared HttpManager, and named tasks
 * go to the ExecutorDispatcher pool at the given priority.
 */
package com.velbedex.base.network.http.task;

import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;

public class TaskSubmitter {

    public static void submitRequest(ObjectHttpRequest request,
                                     RequestCallback callback) {
        HttpManager.getInstance().execute(request, callback);
    }

    public static void submitTask(NamedTask task, int priority) {
        ExecutorDispatcher.getInstance().executeOnPool(task, priority);
    }
}
