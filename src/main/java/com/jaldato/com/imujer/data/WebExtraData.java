package com.jaldato.com.imujer.data;

/** The data document of a portal page: its banner zone, tags and special tags. */
public class WebExtraData {
    public String btgzone;
    public String[] btgtags;
    public String[] btgspecials;
}
