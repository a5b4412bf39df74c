/*
 * Holds the banner keywords from a page's data document and formats the two tag lists as prefixed
 * strings.
 */
package com.dratezo.entities;

/** Keywords of a page for its banner: zone, tags and special tags. */
public class BannerMetadata {
    private final String zone;
    private final String[] tags;
    private final String[] specialTags;

    public BannerMetadata(String zone, String[] tags, String[] specialTags) {
        this.zone = zone;
        this.tags = tags;
        this.specialTags = specialTags;
    }

    public String getZone() {
        return zone;
    }

    public String getTagsString() {
        return join("btgtag-", tags);
    }

    public String getSpecialTagsString() {
        return join("btgspec-", specialTags);
    }

    /**
     * Concatenates with no separator, so tags {"a", "b"} give "btgtag-abtgtag-b"; a null or empty
     * array gives "".
     */
    private static String join(String prefix, String[] values) {
        StringBuilder joined = new StringBuilder();
        if (values != null) {
            for (String value : values) {
                joined.append(prefix).append(value);
            }
        }
        return joined.toString();
    }
}
