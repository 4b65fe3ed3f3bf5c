/*
 * Wraps an array of enum constants as a list. Size and get read the array directly, while
 * contains, indexOf and lastIndexOf go straight to the slot at the element's ordinal instead of
 * scanning.
 */
package enums;

import g3.j_2;

import java.io.Serializable;

import enums.a_2;

final class EnumEntriesList extends v2.b_2 implements a_2, Serializable {
    private final Enum[] entries;

    public EnumEntriesList(Enum[] entries) {
        j_2.e(entries, "entries");
        this.entries = entries;
    }

    @Override
    public int a() {
        return (int)this.entries.length;
    }

    public boolean containsElement(Enum element) {
        j_2.e(element, "element");
        // The check is by identity at the ordinal slot, so a constant of another enum type that
        // has the same ordinal is a different object and is rejected.
        return ((Enum)v2.d_2.g(this.entries, element.ordinal())) == element;
    }

    @Override
    public Enum get(int index) {
        v2.b_2.a.a(index, this.entries.length);
        return this.entries[index];
    }

    @Override
    public final boolean contains(Object element) {
        if (element instanceof Enum) return this.containsElement((Enum)element);
        return false;
    }

    public int indexOfElement(Enum element) {
        j_2.e(element, "element");
        int ordinal = element.ordinal();
        // Gives the ordinal only when the array holds this exact constant there. For example,
        // ordinal 2 gives 2 if entries[2] is the element, and -1 otherwise.
        return ((Enum)v2.d_2.g(this.entries, ordinal)) != element ? -1 : ordinal;
    }

    public int lastIndexOfElement(Enum element) {
        j_2.e(element, "element");
        // This reuses the ordinal-based indexOf, so the last index always equals the first.
        return this.indexOf(element);
    }

    @Override
    public final int indexOf(Object element) {
        return element instanceof Enum ? this.indexOfElement((Enum)element) : -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        return element instanceof Enum ? this.lastIndexOfElement((Enum)element) : -1;
    }
}
