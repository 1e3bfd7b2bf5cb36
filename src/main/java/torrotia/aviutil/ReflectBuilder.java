/*
 * Creates an object of a class named at run time through its public constructor matching the set
 * parameter types, passing the set arguments; both default to empty, selecting a no-argument
 * constructor.
 */
package torrotia.aviutil;

import java.lang.reflect.InvocationTargetException;

public class ReflectBuilder<T> {
    private final String className;
    private Class<?>[] paramClasses = new Class<?>[0];
    private Object[] params = new Object[0];

    public ReflectBuilder(String className) {
        this.className = Require.notNull(className, "class name");
    }

    public ReflectBuilder<T> withConstructorParamClasses(Class<?>... paramClasses) {
        this.paramClasses = paramClasses;
        return this;
    }

    public ReflectBuilder<T> withConstructorParams(Object... params) {
        this.params = params;
        return this;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        try {
            // The cast is unchecked, so a wrong type fails only where the caller uses the result.
            return (T) Class.forName(className).getConstructor(paramClasses).newInstance(params);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Could not build " + className, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not build " + className, e);
        }
    }
}
