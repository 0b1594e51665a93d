/*
 * Orders Locale objects by language code alone, so two locales with the same language but
 * different countries compare as equal.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;
import java.util.Locale;

class LocaleComparator implements Comparator {

    private final LocaleAddAction host;

    LocaleComparator(LocaleAddAction host) {
        this.host = host;
    }

    public int compare(Object lft, Object rgt) {
        Locale left = (Locale) lft;
        Locale right = (Locale) rgt;
        return left.getLanguage().compareTo(right.getLanguage());
    }
}
