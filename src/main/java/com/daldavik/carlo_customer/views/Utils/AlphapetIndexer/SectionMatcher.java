package com.daldavik.carlo_customer.views.Utils.AlphapetIndexer;

/**
 * Matches a list value against an index-bar section.
 */
public class SectionMatcher {

    /**
     * True when value starts with keyword, ignoring case, so "b" falls under section "B". Null
     * never matches.
     */
    public static boolean matches(String value, String keyword) {
        if (value == null || keyword == null)
            return false;
        return value.regionMatches(true, 0, keyword, 0, keyword.length());
    }
}
