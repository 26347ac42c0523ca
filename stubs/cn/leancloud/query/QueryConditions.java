/*
 * Stand-in for the user and friendship backend's client (cn.leancloud): the conditions a query
 * filters by.
 */
package cn.leancloud.query;

import cn.leancloud.LCObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class QueryConditions {
    private final List<Predicate<LCObject>> conditions = new ArrayList<>();

    /**
     * An object value matches by its objectId; any other value by equals.
     */
    public QueryConditions whereEqualTo(String key, Object value) {
        conditions.add(object -> {
            Object actual = object.get(key);
            if (value instanceof LCObject) {
                return actual instanceof LCObject
                        && ((LCObject) value).getObjectId().equals(((LCObject) actual).getObjectId());
            }
            return value == null ? actual == null : value.equals(actual);
        });
        return this;
    }

    public QueryConditions whereContains(String key, String substring) {
        conditions.add(object -> {
            Object actual = object.get(key);
            return actual != null && substring != null && actual.toString().contains(substring);
        });
        return this;
    }

    /**
     * This stub tests the conditions in memory; the real class only collects them for the
     * backend's where clause.
     */
    public boolean matches(LCObject object) {
        for (Predicate<LCObject> condition : conditions) {
            if (!condition.test(object)) {
                return false;
            }
        }
        return true;
    }
}
