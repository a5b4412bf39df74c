package com.dratezo.events.article;

/** An article to show: its url, title and bar colour ("#RRGGBB"). */
public class DeepLinkEvent {
    private final String url;
    private final String title;
    private final String hexColor;

    public DeepLinkEvent(String url, String title, String hexColor) {
        this.url = url;
        this.title = title;
        this.hexColor = hexColor;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getHexColor() {
        return hexColor;
    }
}
