/*
 * Stand-in for the user and friendship backend's client (cn.leancloud): an in-memory replacement,
 * written for this project from its callers. The data lives in standin.Store.
 */
package cn.leancloud;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.Store;

public class LCObject {
    private String objectId;
    /**
     * Shared between a stored object and every cast of it.
     */
    Map<String, Object> data = Collections.synchronizedMap(new HashMap<>());

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    /**
     * A reference by id alone; nothing is looked up.
     */
    public static <T extends LCObject> T createWithoutData(Class<T> clazz, String objectId) throws LCException {
        if (objectId == null || objectId.isEmpty()) {
            throw new LCException(LCException.INVALID_PARAMETER, "invalid objectId");
        }
        T object = newInstance(clazz);
        object.setObjectId(objectId);
        return object;
    }

    static <T extends LCObject> T newInstance(Class<T> clazz) throws LCException {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new LCException(LCException.INVALID_PARAMETER, "cannot create " + clazz.getName());
        }
    }

    /**
     * Every stored object of that kind.
     */
    public static <T extends LCObject> LCQuery<T> getQuery(Class<T> clazz) {
        // In this stub the query reads every object of that class from the in-memory Store when it
        // runs; the real client sends the query to the backend.
        return new LCQuery<>(() -> Store.get().all(clazz));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{objectId='" + objectId + "', " + data + "}";
    }
}
