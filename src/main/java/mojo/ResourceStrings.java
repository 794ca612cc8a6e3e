/*
 * Maps text keys to translated strings. loadStrings pairs a base key list with a language-specific
 * value list by index. localize returns the key itself when no table is loaded or the key has no
 * stored value.
 */
package mojo;

import mojo.util.ObjectTable;

final class ResourceStrings {
    private static ObjectTable strings;

    static String localize(String key) {
        String localized = key;
        if (strings != null) {
            Object obj = strings.get(key);
            if (obj != null) {
                localized = (String) obj;
            }
        }
        return localized;
    }

    /**
     * Both resources must load and hold lists of equal length before a table is built; otherwise
     * strings is not assigned here.
     */
    static void loadStrings() {
        DataReader base = AppHost.loadRawResource("nls");
        if (base == null) {
            return;
        }

        DataReader localized = AppHost.loadRawResource("nls_" + AppHost.getLanguage());
        if (localized == null) {
            base.release();
            return;
        }

        String[] keys = base.readStrings();
        String[] localizedValues = localized.readStrings();
        base.release();
        localized.release();
        if (keys.length != localizedValues.length) {
            return;
        }
        strings = new ObjectTable(keys.length);
        for (int i = 0; i < keys.length; i++) {
            String localizedValue = localizedValues[i];
            // Null or empty translations are left out, so localize falls back to the key for them.
            if (localizedValue != null && localizedValue.length() > 0) {
                strings.put(keys[i], localizedValue);
            }
        }
    }
}
