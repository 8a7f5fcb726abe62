// Stand-in for com.nascentdigital.util.observing.ObservablePropertiesAspect (outside library), written from the app's
// callers: an aspect woven by ajc into every write to an @ObservableField field, plus the advice method that
// pre-woven code in the app calls explicitly.
package com.nascentdigital.util.observing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.ConstructorSignature;
import org.aspectj.lang.reflect.FieldSignature;
import org.aspectj.runtime.internal.AroundClosure;

import java.lang.reflect.Field;

/**
 * Notifies an Observable after each write to one of its @ObservableField fields, once per write,
 * with the old and the new value. Writes an object makes to its own fields while it is being
 * constructed (field initializers included) notify nobody. Raw writes inside the app's closures
 * (the *_aroundBody* helpers, and any write made while a closure runs) are part of an explicit
 * call and are not notified again.
 */
@Aspect
public class ObservablePropertiesAspect {

    private static final ObservablePropertiesAspect INSTANCE = new ObservablePropertiesAspect();
    private static final ThreadLocal<Boolean> IN_CLOSURE = new ThreadLocal<>();

    public static ObservablePropertiesAspect aspectOf() {
        return INSTANCE;
    }

    @Around("set(@com.nascentdigital.util.observing.ObservableField * *) && args(value) && target(target)"
            + " && !withincode(* *_aroundBody*(..))")
    public Object aroundObservableFieldSet(ProceedingJoinPoint joinPoint, JoinPoint.EnclosingStaticPart enclosing,
            Object target, Object value) throws Throwable {
        if (Boolean.TRUE.equals(IN_CLOSURE.get()) || isInitializing(target, enclosing)) {
            return joinPoint.proceed();
        }
        final Field field = findField(target, (FieldSignature) joinPoint.getSignature());
        final Object oldValue = read(field, target);
        final Object result = joinPoint.proceed();
        notify(target, field, oldValue, read(field, target));
        return result;
    }

    /**
     * The advice as pre-woven code calls it: the closure performs the write.
     */
    public void ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(Object target,
            Object value, AroundClosure closure, JoinPoint.StaticPart joinPoint) {
        final Field field = findField(target, (FieldSignature) joinPoint.getSignature());
        final Object oldValue = read(field, target);
        final Boolean outer = IN_CLOSURE.get();
        IN_CLOSURE.set(Boolean.TRUE);
        try {
            closure.run(new Object[] { target, value });
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        } finally {
            IN_CLOSURE.set(outer);
        }
        notify(target, field, oldValue, read(field, target));
    }

    private static boolean isInitializing(Object target, JoinPoint.StaticPart enclosing) {
        return enclosing.getSignature() instanceof ConstructorSignature
                && enclosing.getSignature().getDeclaringType().isInstance(target);
    }

    private static void notify(Object target, Field field, Object oldValue, Object newValue) {
        if (field == null || !(target instanceof Observable)) {
            return;
        }
        final ObservableField annotation = field.getAnnotation(ObservableField.class);
        if (annotation != null) {
            ((Observable) target).notifyObservableChanged(annotation, field.getName(), oldValue, newValue);
        }
    }

    private static Field findField(Object target, FieldSignature signature) {
        final String name = signature.getName();
        for (Class<?> type = signature.getDeclaringType(); type != null; type = type.getSuperclass()) {
            try {
                return type.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                return type.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        return null;
    }

    private static Object read(Field field, Object target) {
        if (field == null) {
            return null;
        }
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
