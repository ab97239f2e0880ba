/*
 * Holds the menu's current state: an array of categories, each with its view, title, position,
 * visibility, expansion, actions and per-item enabled flags, plus the selected category and index,
 * a flags value, a view and an anchor view. reset clears it for reuse.
 */
package core.ui;

import android.view.View;

import java.util.ArrayList;

public class MenuState {

    /**
     * Pairs a menu item id with the listener to run for it.
     */
    public class ActionEntry {

        private int id;

        private MenuController.MenuItemListener listener;

        public int getId() {
            return id;
        }

        public MenuController.MenuItemListener getListener() {
            return listener;
        }
    }

    /**
     * Index of one item in a category's item list, with whether that item is enabled.
     */
    public class ItemInfo {

        private int index;

        private boolean enabled;

        public int getIndex() {

            return index;

        }

        public boolean isEnabled() {

            return enabled;

        }

    }

    public class Category {

        private View view;

        private int index, position;

        private boolean visible, expanded;

        private String title;

        private ActionEntry[] actions;

        private ArrayList<ItemInfo> itemInfos;

        public View getView() {
            return view;
        }

        public int getIndex() {
            return index;
        }

        public ActionEntry[] getActions() {
            return actions;
        }

        public String getTitle() {
            return title;
        }

        public int getPosition() {
            return position;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public boolean isVisible() {
            return visible;
        }

        public ArrayList<ItemInfo> getItemInfos() {
            return itemInfos;
        }
    }

    /**
     * Starts with an empty array rather than null, so getItems can be iterated before anything is
     * added.
     */
    public MenuState() {

        setItems(new Category[0]);

    }

    private Category[] items;

    private Category selectedCategory;

    private int selectedIndex;

    private int flags;

    private View view, anchor;

    private void setSelectedCategory(Category value) {

        selectedCategory = value;

    }

    private void setItems(Category[] value) {

        items = value;

    }

    private void setSelectedIndex(int value) {

        selectedIndex = value;

    }

    private void setAnchor(View value) {

        anchor = value;

    }

    /**
     * Returns the selection, anchor, categories and flags to their starting values; view is left
     * unchanged. Returns this for chaining.
     */
    public MenuState reset() {

        setSelectedIndex(0);

        setSelectedCategory(null);

        setAnchor(null);

        setItems(new Category[0]);

        setFlags(0);

        return this;

    }

    protected MenuState setFlags(int value) {

        flags = value;

        return this;

    }

    protected void setView(View value) {

        view = value;

    }

    protected Category[] getItems() {

        return items;

    }

    protected int getFlags() {
        return flags;
    }

    protected View getAnchor() {
        return anchor;
    }

}
