// Stand-in for Minecraft's CompoundTag: named ints, longs, doubles, lists and compounds (type ids only for the last two).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * Numbers report type 0 here, unlike Minecraft's ids 3, 4 and 6 for int, long and double, so a
     * typed check on a number fails.
     */
    private static int typeOf(Object v) {
        return v instanceof ListTag ? 9 : v instanceof CompoundTag ? 10 : 0;
    }

    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    public boolean m_128425_(String key, int type) {
        return typeOf(values.get(key)) == type;
    }

    public Set<String> m_128431_() {
        return values.keySet();
    }

    public int m_128451_(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public double m_128459_(String key) {
        return values.get(key) instanceof Number n ? n.doubleValue() : 0.0;
    }

    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag m_128437_(String key, int elementType) {
        return values.get(key) instanceof ListTag l && l.stream().allMatch(t -> typeOf(t) == elementType) ? l : new ListTag();
    }

    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    public void m_128347_(String key, double value) {
        values.put(key, value);
    }

    public void m_128365_(String key, Tag tag) {
        values.put(key, tag);
    }
}
