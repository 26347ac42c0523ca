/*
 * Stand-in for the user and friendship backend's client (cn.leancloud): a query over the
 * in-memory store.
 */
package cn.leancloud;

import cn.leancloud.query.QueryConditions;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class LCQuery<T extends LCObject> {
    private final Supplier<List<T>> source;
    private final QueryConditions conditions = new QueryConditions();
    private int skip = 0;
    private int limit = -1;

    LCQuery(Supplier<List<T>> source) {
        this.source = source;
    }

    public LCQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    /**
     * A negative limit means no limit.
     */
    public LCQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public LCQuery<T> whereEqualTo(String key, Object value) {
        conditions.whereEqualTo(key, value);
        return this;
    }

    /**
     * Here find, count and get run against the in-memory list when subscribed, with no request to
     * the backend as the real client makes.
     */
    public Observable<List<T>> findInBackground() {
        return Observable.fromCallable(this::find);
    }

    public Observable<Integer> countInBackground() {
        return Observable.fromCallable(() -> matching().size());
    }

    public Observable<T> getInBackground(String objectId) {
        return Observable.fromCallable(() -> {
            for (T object : source.get()) {
                if (object.getObjectId().equals(objectId)) {
                    return object;
                }
            }
            throw new LCException(LCException.OBJECT_NOT_FOUND, "object not found: " + objectId);
        });
    }

    private List<T> matching() {
        List<T> result = new ArrayList<>();
        for (T object : source.get()) {
            if (conditions.matches(object)) {
                result.add(object);
            }
        }
        return result;
    }

    private List<T> find() {
        List<T> all = matching();
        int from = Math.min(Math.max(skip, 0), all.size());
        int to = limit < 0 ? all.size() : Math.min(all.size(), from + limit);
        return new ArrayList<>(all.subList(from, to));
    }
}
