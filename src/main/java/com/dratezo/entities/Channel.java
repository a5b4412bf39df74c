package com.dratezo.entities;

/** A channel of the site: its name, page url and colour ("#RRGGBB"). */
public class Channel {
    public final String name;
    public final String url;
    public final String color;

    public Channel(String name, String url, String color) {
        this.name = name;
        this.url = url;
        this.color = color;
    }
}
