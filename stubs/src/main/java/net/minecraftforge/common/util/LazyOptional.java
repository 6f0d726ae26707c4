// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;

/** A value made on first use; empty once invalidated. */
public class LazyOptional<T> {
    @Nullable private final Supplier<T> supplier;
    @Nullable private T value;
    private boolean valid = true;

    private LazyOptional(@Nullable Supplier<T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(@Nullable Supplier<T> supplier) { return new LazyOptional<>(supplier); }

    /**
     * A new empty object per call here; the host returns one shared instance.
     */
    public static <T> LazyOptional<T> empty() { return new LazyOptional<>(null); }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    public boolean isPresent() { return supplier != null && valid; }

    @Nullable
    private T get() {
        if (!isPresent()) return null;
        if (value == null) {
            value = supplier.get();
            if (value == null) throw new IllegalStateException("Supplier should not return null value");
        }
        return value;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T v = get();
        if (v != null) consumer.accept(v);
    }

    public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
        return isPresent() ? of(() -> mapper.apply(get())) : empty();
    }

    public Optional<T> resolve() { return isPresent() ? Optional.of(get()) : Optional.empty(); }

    public T orElse(T other) { T v = get(); return v != null ? v : other; }

    public T orElseGet(Supplier<? extends T> other) { T v = get(); return v != null ? v : other.get(); }

    /**
     * Only clears the flag; the host's invalidate also runs listeners added with addListener,
     * which this stub lacks.
     */
    public void invalidate() { valid = false; }
}
