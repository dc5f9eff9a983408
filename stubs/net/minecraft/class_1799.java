// Stand-in for Minecraft's net.minecraft.item.ItemStack (class_1799): an item, a count and a map of data
// components. EMPTY (and any stack of air or with count <= 0) is empty.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0); // EMPTY

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() { // getItem()
        return method_7960() ? class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", "air")) : item;
    }

    public int method_7947() { // getCount()
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) { // setCount(int)
        if (this != field_8037) this.count = count;
    }

    public void method_7933(int amount) { // increment(int)
        method_7939(this.count + amount);
    }

    public void method_7934(int amount) { // decrement(int)
        method_7939(this.count - amount);
    }

    public boolean method_7960() { // isEmpty()
        return this == field_8037 || item == null || count <= 0
                || item == class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", "air"));
    }

    public int method_7914() { // getMaxCount()
        return method_7960() ? 64 : item.getMaxCount();
    }

    public class_1799 method_7972() { // copy()
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** getName(): the custom name if set, else a written book's title, else the item's name. */
    public class_2561 method_7964() { // getName()
        class_2561 customName = method_58694(class_9334.field_49631);
        if (customName != null) return customName;
        class_9302 book = method_58694(class_9334.field_49606);
        if (book != null && !book.title().raw().isEmpty()) return class_2561.method_43470(book.title().raw());
        return method_7960() ? class_2561.method_43470("Air") : item.getName();
    }

    /** set(type, value): stores the component (null removes it) and returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) { // set(ComponentType, T)
        if (this == field_8037) return null;
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    /** get(type): the component value, or null when the stack has none. */
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) { // get(ComponentType)
        // Only components set on this stack are seen, by get and contains alike. Minecraft's also
        // fall back to the item's default components.
        return (T) components.get(type);
    }

    /** remove(type): removes the component and returns its old value. */
    @SuppressWarnings("unchecked")
    public <T> T method_57381(class_9331<? extends T> type) { // remove(ComponentType)
        if (this == field_8037) return null;
        return (T) components.remove(type);
    }

    /** contains(type). Host side. */
    public boolean contains(class_9331<?> type) {
        return components.containsKey(type);
    }

    /** getComponents(): every component set on this stack. Host side. */
    public Map<class_9331<?>, Object> getComponents() {
        return Collections.unmodifiableMap(components);
    }

    /** areEqual(a, b): same item, same count and same components (two empty stacks are equal). */
    public static boolean method_7973(class_1799 left, class_1799 right) { // areEqual(ItemStack, ItemStack)
        if (left == right) return true;
        return left.method_7947() == right.method_7947() && method_31577(left, right);
    }

    /** areItemsAndComponentsEqual(a, b): same item and same components, counts aside. */
    public static boolean method_31577(class_1799 left, class_1799 right) { // areItemsAndComponentsEqual(ItemStack, ItemStack)
        if (left.method_7960() || right.method_7960()) return left.method_7960() && right.method_7960();
        return left.item == right.item && Objects.equals(left.components, right.components);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
