/*
 * Adds a suppressed exception to a throwable by invoking Throwable.addSuppressed reflectively. The
 * nested holder resolves the methods once, when it is first accessed. addSuppressedSafely does
 * nothing when that lookup found no match. Anything the reflective call throws is rethrown as
 * caught, with no checked-exception declaration.
 */
package app.exception;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

public abstract class SuppressedExceptionHelper {
    public void addSuppressedSafely(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        Method method = ThrowableMethods.addSuppressedMethod;
        if (method != null) {
            try {
                method.invoke(cause, exception);
            } catch (Throwable thrown) {
                // invoke reports failures through checked exceptions; the RuntimeException return
                // type of sneakyThrow only lets this line be written as a throw.
                throw sneakyThrow(thrown);
            }
        }
    }

    // 不经包装地重新抛出反射调用中的异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast a no-op at runtime, so a checked throwable leaves the method
        // undeclared.
        throw (T) thrown;
    }

    private static final class ThrowableMethods {
        public static final ThrowableMethods INSTANCE;
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        private ThrowableMethods() {
        }

        static {
            Method element;
            Method method;
            ThrowableMethods throwableMethods = new ThrowableMethods();
            INSTANCE = throwableMethods;
            Method[] methods = Throwable.class.getMethods();
            Intrinsics.checkNotNull(methods);
            int length = methods.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    // Reaching the end means no match, so the field becomes null and
                    // addSuppressedSafely turns into a no-op.
                    method = null;
                    break;
                }
                method = methods[i];
                if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                    Class[] parameterTypes = method.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
                    // single() throws unless there is exactly one parameter type, and a match
                    // needs that type to be Throwable itself.
                    if (Intrinsics.areEqual(ArraysKt.single(parameterTypes), Throwable.class)) {
                        break;
                    }
                }
                i++;
            }
            addSuppressedMethod = method;
            int i2 = 0;
            while (true) {
                if (i2 >= length) {
                    element = null;
                    break;
                }
                element = methods[i2];
                if (Intrinsics.areEqual(element.getName(), "getSuppressed")) {
                    break;
                } else {
                    i2++;
                }
            }
            getSuppressedMethod = element;
        }
    }
}
