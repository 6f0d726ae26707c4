// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** The bus behind MinecraftForge.EVENT_BUS and the mod bus. */
public class EventBus implements IEventBus {
    @Nullable private final Class<?> marker;
    private final List<Listener> listeners = new ArrayList<>();

    public EventBus() { this(null); }

    /** A bus that takes listeners only for events of the marker type (the mod bus: IModBusEvent). */
    public EventBus(@Nullable Class<?> marker) { this.marker = marker; }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            if (Modifier.isStatic(m.getModifiers()) != isClass)
                throw new IllegalArgumentException("Expected @SubscribeEvent method " + m + (isClass ? " to be static because register() was called with a class type"
                        : " to NOT be static because register() was called with an instance"));
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation, but does not take exactly one Event argument");
            Type param = m.getGenericParameterTypes()[0];
            Type generic = param instanceof ParameterizedType p && !(p.getActualTypeArguments()[0] instanceof WildcardType) ? p.getActualTypeArguments()[0] : null;
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            add(new Listener(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], generic, e -> invoke(m, receiver, e)));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // The event class is not worked out here, unlike Forge, which resolves it from the
        // lambda's type argument when the listener is added; this stub learns it later in offer by
        // catching the lambda's failed cast.
        add(new Listener(EventPriority.NORMAL, false, null, null, (Consumer<Event>) consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCanceled, eventType, null, (Consumer<Event>) consumer));
    }

    private void add(Listener l) {
        // A listener added as a bare lambda has a null type, so on a marker bus it passes without
        // this check in this stub, whereas Forge checks its resolved event type as well.
        if (marker != null && l.type != null && !marker.isAssignableFrom(l.type))
            throw new IllegalArgumentException("This bus only accepts subclasses of " + marker + ", which " + l.type + " is not.");
        int i = 0;
        while (i < listeners.size() && listeners.get(i).priority.ordinal() <= l.priority.ordinal()) i++;
        listeners.add(i, l);
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners.toArray(new Listener[0])) {
            if (!event.isCanceled() || l.receiveCanceled) l.offer(event);
        }
        return event.isCanceled();
    }

    private static void invoke(Method m, @Nullable Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** type is null for a lambda passed to addListener: which event classes it takes is learnt on first offer. */
    private record Listener(EventPriority priority, boolean receiveCanceled, @Nullable Class<?> type, @Nullable Type generic,
                            Consumer<Event> call, Map<Class<?>, Boolean> learnt) {
        Listener(EventPriority priority, boolean receiveCanceled, @Nullable Class<?> type, @Nullable Type generic, Consumer<Event> call) {
            this(priority, receiveCanceled, type, generic, call, new HashMap<>());
        }

        void offer(Event event) {
            if (type != null) {
                if (type.isInstance(event) && (generic == null || generic.equals(((GenericEvent<?>) event).getGenericType()))) call.accept(event);
                return;
            }
            Boolean takes = learnt.get(event.getClass());
            if (takes == null) {
                try {
                    call.accept(event);
                    learnt.put(event.getClass(), true);
                } catch (ClassCastException e) {
                    // The lambda's own cast of its argument fails before any listener code runs; the top
                    // frame is then here (the lambda class's frame is hidden) or the lambda class itself.
                    // A cast failing inside the listener's code has that code on top and is rethrown.
                    StackTraceElement[] st = e.getStackTrace();
                    String top = st.length == 0 ? "" : st[0].getClassName();
                    if (!top.equals(EventBus.class.getName() + "$Listener") && !top.equals(call.getClass().getName())) throw e;
                    learnt.put(event.getClass(), false);
                }
            } else if (takes) {
                call.accept(event);
            }
        }
    }
}
