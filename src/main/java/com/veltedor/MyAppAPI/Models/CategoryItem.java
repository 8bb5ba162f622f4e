/*
 * CategoryItem describes a category with an id, name, type and visibility flag, read from JSON or
 * built by hand. The nested CategoryItemType enum maps the integer type codes to constants and
 * gives each type its label, icon string, colour and sort rank. Equality and hashing use both id
 * and name, so name must be non-null before either is called.
 */
package com.veltedor.MyAppAPI.Models;

import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class CategoryItem implements JsonSerializableObject<CategoryItem>, JsonSerializableCollection<CategoryItem> {

    public int id;
    public String name;
    public String description;
    public boolean isMemberCategory;
    public boolean isFilteredCategory;
    public CategoryItemType categoryItemType;
    public boolean showInApp;

    public CategoryItem() {}

    /**
     * Items built this way always get type Other and are shown in the app. The no-argument
     * constructor instead leaves the type null and showInApp false.
     */
    public CategoryItem(int id, String name, String description, boolean isMemberCategory) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.isMemberCategory = isMemberCategory;
        categoryItemType = CategoryItemType.Other;
        showInApp = true;
    }

    public CategoryItem(CategoryItem categoryItem) {
        this.id = categoryItem.id;
        this.name = categoryItem.name;
        this.description = categoryItem.description;
        this.isMemberCategory = categoryItem.isMemberCategory;
        this.isFilteredCategory = categoryItem.isFilteredCategory;
        this.categoryItemType = categoryItem.categoryItemType;
        this.showInApp = categoryItem.showInApp;
    }

    public CategoryItem(JsonObject categoryObject) {
        deserialize(categoryObject);
    }

    public CategoryItem deserialize(JsonObject categoryObject) {

        if (categoryObject == null) {
            return this;
        }

        JsonParseHelper helper = new JsonParseHelper(categoryObject);

        // isMemberCategory and isFilteredCategory are not in the JSON read here, so they keep
        // whatever value they had before.
        id = helper.getAsInt("Id");
        name = helper.getAsString("Name");
        description = helper.getAsString("Description");
        // An unknown or missing type code becomes Other through fromInt.
        categoryItemType = CategoryItemType.fromInt(helper.getAsInt("CategoryItemType"));
        showInApp = helper.getAsBoolean("ShowInApp");

        return this;
    }

    public List<CategoryItem> deserializeCollection(JsonArray categoryArray) {
        return JsonParseHelper.deserializeArray(categoryArray, CategoryItem.class);
    }

    @Override
    public boolean equals(Object object) {
        boolean returnValue = false;
        if (object instanceof CategoryItem) {
            CategoryItem cat = (CategoryItem)object;
            // Calls equals on this.name, so an item whose name is null throws NullPointerException
            // instead of returning false.
            if (this.id == cat.id && this.name.equals(cat.name)) {
                returnValue = true;
            }
        }
        return returnValue;
    }

    @Override
    public int hashCode() {
        // Computes (37 + id) * 37 + name.hashCode(). For id 2 and name "A" (hash 65), that is 39 *
        // 37 + 65 = 1508.
        int hashcode = 37;
        hashcode += this.id;
        hashcode *= 37;
        hashcode += this.name.hashCode();
        return hashcode;
    }

    public enum CategoryItemType {
        
        Other(0),
        Group(1),
        Session(2),
        Bus(3),
        Location(4);

        private int _value;

        CategoryItemType(int value) {
            this._value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Does a linear search over all the constants. A value with no match falls back to Other,
         * so 7 gives Other rather than an error.
         */
        public static CategoryItemType fromInt(int value) {
            for(CategoryItemType type : CategoryItemType.class.getEnumConstants()) {
                if(type.getValue() == value) {
                    return type;
                }
            }
            return CategoryItemType.Other;
        }

        public String getDescription() {
            switch (this) {
                case Group:
                    return "Group";
                case Session:
                    return "Session";
                case Bus:
                    return "Bus";
                case Location:
                    return "Location";
                case Other:
                default:
                    return "Other";
            }
        }

        /**
         * Each type maps to its own one-character icon string; the default branch can only be
         * reached by a constant added later.
         */
        public String getIcon() {
            switch (this) {
                case Other:
                    return "\uf02c";
                case Group:
                    return "\uf500";
                case Session:
                    return "\uf784";
                case Bus:
                    return "\uf55e";
                case Location:
                    return "\uf5a0";
                default:
                    return "Other";
            }
        }

        public int getColor() {
            switch (this) {
                case Other:
                    return Color.parseColor("#AEE5CF");
                case Group:
                    return Color.parseColor("#AEC4E5");
                case Session:
                    return Color.parseColor("#E5AEC4");
                case Bus:
                    return Color.parseColor("#DFE5AE");
                case Location:
                    return Color.parseColor("#AEDFE5");
                default:
                    return Color.parseColor("#AEE5CF");
            }
        }

        /**
         * This works like a comparator: a negative result means this type sorts first, 0 means the
         * types are the same, and a positive result means it sorts after. Checking each case gives
         * the order Session, Group, Bus, Location, Other. For example,
         * Bus.isSortedBefore(Location) returns -1, and Group.isSortedBefore(Session) returns 1.
         */
        public int isSortedBefore(CategoryItemType otherCategoryItemType) {

            if (this == otherCategoryItemType) {
                return 0;
            }

            switch (this) {
                case Other:
                    return 1;
                case Group:
                    return (otherCategoryItemType == Session) ? 1 : -1;
                case Session:
                    return -1;
                case Bus:
                    return (otherCategoryItemType == Group || otherCategoryItemType == Session) ? 1 : -1;
                case Location:
                    return (otherCategoryItemType == Group || otherCategoryItemType == Session || otherCategoryItemType == Bus) ? 1 : -1;
                default:
                    return 0;
            }
        }
    }
}
