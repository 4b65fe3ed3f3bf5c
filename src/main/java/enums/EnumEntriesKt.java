package enums;

import g3.j_2;

import enums.a_2;

/**
 * Creates lists backed by the entries of an enum class, in the order they are declared.
 */
public abstract class EnumEntriesKt {

    /**
     * Wraps the array without copying it, so the list order is the array order.
     */
    public static final a_2 enumEntries(Enum[] entries) {
        j_2.e(entries, "entries");
        return new EnumEntriesList(entries);
    }
}
