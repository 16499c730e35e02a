/*
 * Implements Kotlin's Lazy with a gate. Until the value is built, each getValue call checks
 * condition first and returns fallbackValue while it is false, without building or caching
 * anything. Once condition is true, the initializer runs under the lock with double-checked
 * locking, and its result goes into the volatile value field. After that, every call returns the
 * stored value without checking the condition again.
 */
package app.util2;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

/**
 * 根据condition返回是初始化还是默认值
 */
public final class ConditionalLazy implements Lazy, Serializable {
    private final Function0 condition;
    private final Object fallbackValue;
    private Function0 initializer;
    private volatile Object value;
    private final Object lock;

    public boolean isInitialized() {
        return value != UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public Object getValue() {
        Object _v1 = value;
        if (_v1 != UNINITIALIZED_VALUE.INSTANCE) {
            return _v1;
        } else if (!(Boolean) condition.invoke()) {
            return fallbackValue;
        } else {
            synchronized(lock) {
                Object _v2 = value;
                if (_v2 != UNINITIALIZED_VALUE.INSTANCE) {
                    return _v2;
                } else {
                    Function0 initializerFunction = initializer;
                    // If the initializer throws, value stays uninitialized and initializer is
                    // kept, so a later call tries again.
                    Object newValue = initializerFunction.invoke();
                    value = newValue;
                    initializer = null;
                    return newValue;
                }
            }
        }
    }

    @Override
    public String toString() {
        // toString never triggers initialization, because it reads the value only once
        // isInitialized is true.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }


    public ConditionalLazy(Function0 initializer, Function0 condition, Object fallbackValue, Object lock) {
        super();
        this.condition = condition;
        this.fallbackValue = fallbackValue;
        this.initializer = initializer;
        this.value = UNINITIALIZED_VALUE.INSTANCE;
        // When no lock is given, the instance itself serves as the monitor.
        this.lock = lock != null ? lock : this;
    }

    /**
     * Kotlin default-argument constructor: mask bit 8 leaves out the lock.
     */
    public ConditionalLazy(Function0 initializer, Function0 condition, Object fallbackValue, Object lock, int mask, DefaultConstructorMarker marker) {
        this(initializer, condition, fallbackValue, (mask & 8) != 0 ? null : lock);
    }

}
