/*
 * Builds and parses string keys made of categories joined by "__#__", optionally followed by '|'
 * and a tag. For example, buildKey("x", "a", "b") gives "a__#__b|x"; splitCategories of that key
 * gives ["a", "b"] and getTagValue gives "x". Categories containing either separator are rejected,
 * so a key splits back into the categories it was built from.
 */
package com.lorvirel.playerprp.utils;

public final class CategoryUtils {

    /**
     * Returns null when the key has no '|'. Otherwise it returns everything after the first '|',
     * including any later '|' characters.
     */
    public static String getTagValue(String key) {
        int tagpos = key.indexOf('|');
        String tag = null;
        if (tagpos >= 0) {
            tag = key.substring(tagpos + 1);
        }
        return tag;
    }

    public static String joinCategory(String base, String category) {
        if (!isValidCategory(category)) {
            throw new IllegalArgumentException("Invalid category: " + category);
        } else {
            return base + "__#__" + category;
        }
    }

    /**
     * A null categories array adds no categories, and a null tag adds no tag part, so
     * buildKey(null) gives "". Null entries pass validation and are appended as the text "null".
     */
    public static String buildKey(String tag, String... categories) {
        StringBuilder bld = new StringBuilder();
        if (categories != null) {
            for (int i = 0; i < categories.length; i++) {
                if (!isValidCategory(categories[i])) {
                    throw new IllegalArgumentException("Invalid category: " + categories[i]);
                }
                bld.append(categories[i]);
                if (i < categories.length - 1) {
                    bld.append("__#__");
                }
            }
        }
        if (tag != null) {
            bld.append('|');
            bld.append(tag);
        }
        return bld.toString();
    }

    public static String[] splitCategories(String key) {
        int tagpos = key.indexOf('|');
        String categorypart = key;
        if (tagpos >= 0) {
            categorypart = key.substring(0, tagpos);
        }
        // split drops trailing empty strings, and an empty category part gives a single empty
        // string.
        return categorypart.split("__#__");
    }

    public static boolean isPlainName(String key) {
        return key.indexOf('|') < 0;
    }

    /**
     * Null is treated as valid.
     */
    private static boolean isValidCategory(String name) {
        return name == null || (name.indexOf("__#__") < 0 && name.indexOf('|') < 0);
    }

}
