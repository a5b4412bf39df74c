package com.dratezo.requests;

public class NavigationEvents {

    /** A request to open an article, with where it came from. */
    public static class DeepLinkEvent {
        public final String targetUrl;
        public final String title;
        public final String source;

        public DeepLinkEvent(String targetUrl, String title, String source) {
            this.targetUrl = targetUrl;
            this.title = title;
            this.source = source;
        }
    }
}
