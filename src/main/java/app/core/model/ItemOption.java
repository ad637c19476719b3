/*
 * Mutable record of an index, a label and a selected flag, with plain accessors and no validation,
 * so label may be null and index any int.
 */
package app.core.model;

public class ItemOption {
    public int index;
    public String label;
    public boolean selected;

    public ItemOption(int index, String label, boolean selected) {
        this.index = index;
        this.label = label;
        this.selected = selected;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public boolean getSelected() {
        return selected;
    }
}
