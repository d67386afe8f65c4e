// Stand-in for Forge's EventBus: posts an event to each registered @SubscribeEvent method whose parameter fits.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus {
    private final List<Object> targets = new CopyOnWriteArrayList<>();

    /** A class registers its static handlers, an object its instance handlers. */
    public void register(Object target) {
        if (!targets.contains(target)) targets.add(target);
    }

    public void post(Event event) {
        for (Object target : targets) {
            boolean isClass = target instanceof Class;
            for (Method m : isClass ? ((Class<?>) target).getMethods() : target.getClass().getMethods()) {
                if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()) == isClass
                        && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(event)) {
                    try {
                        m.invoke(isClass ? null : target, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
