/*
 * Carries four values for one of two jobs, chosen by constructor: a media-source update run as a
 * Synchronizer task, or a session request sent to a native component when a result arrives. The
 * Object fields change type with the constructor, so compute() works only on instances from the
 * first constructor and onResult only on the second.
 */
package app.task;

import app.listen.Callbacks;
import app.listen.ValueProvider;
import nativebridge.NativeComponent;
import session.CancelHandler;
import sync.Synchronizer;
import transport.TransportTarget;

public final class ChainedTask implements Synchronizer.Task, Callbacks.Listener {
    public final Object owner;
    public final Object items;
    public final Object schedule;
    public final long timeMillis;

    @Override
    public Object compute() {
        MediaSource source = (MediaSource) owner;
        Iterable batch = (Iterable) items;
        TransportTarget request = (TransportTarget) schedule;
        // Marks the batch succeeded, then sets the request's next call time to now plus the delay,
        // with now read when compute runs. Example: now() 1000 and timeMillis 500 give 1500.
        source.uri.markSucceeded(batch);
        source.uri.setNextCallTime(request,
                source.metadata.now() + timeMillis);
        return null;
    }

    @Override
    public void onResult(ValueProvider events) {
        String conditionScheduleTarget = (String) owner;
        String conditionScheduleCondition =
                (String) items;
        long targetTime = timeMillis;
        CancelHandler cancelHandler =
                (CancelHandler) schedule;
        ((NativeComponent) events.get())
                .prepareSession(conditionScheduleTarget,
                        conditionScheduleCondition, targetTime,
                        cancelHandler);
    }

    public ChainedTask(MediaSource source, Iterable
            iterable, TransportTarget request, long
                               delayMillis) {
        owner = source;
        items = iterable;
        schedule = request;
        this.timeMillis = delayMillis;
    }

    public ChainedTask(String target,
                       String condition,
                       long targetTime, CancelHandler cancelHandler) {
        owner = target;
        items = condition;
        timeMillis = targetTime;
        schedule = cancelHandler;
    }
}
