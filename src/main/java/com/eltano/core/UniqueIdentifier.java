/*
 * Groups fixed string IDs by area, menu entries, life sections and entertainment entries, as plain
 * constants with no behaviour.
 */
package com.eltano.core;

public class UniqueIdentifier {

    // Menu
    public final static String Menu_Promotion = "Co84ZI";
    /**
     * Menu IDs are six characters long, while the Life_ IDs below are eight.
     */
    public final static String Menu_Feedback = "YgA7XO";
    public final static String Menu_RSSNews = "uHab42";
    public final static String Menu_Shop = "5iKIVo";
    public final static String Menu_Voting = "lPbdZ8";
    public final static String Menu_Facebook = "ij9Lv4";
    public final static String Menu_Contacts = "uM3z3c";
    public final static String Menu_Radio = "h05CdO";


    // Life
    public static final String Life_LiveTelevision = "p95YUyDa";
    public static final String Life_VideoOnDemand = "e1O5vo94";
    public static final String Life_LiveEducation = "RJRgMSn1";

    public static final String Life_Advertisement = "EJ9uc4yl";

    public static final String Life_Menu = "h84xLjPZ";

    public static final String Life_LiveNews = "zqElTKcJ";
    public static final String Life_LifeTraffic = "qoih76bl";

    public static final String Life_AdultArea = "wAty8mU6";

    public static final String Life_EntertainmentCity = "br8lCYYn";


    // Entertainment
    public final static String Entertainment_AsiaGaming = "eFaR7x";
    /**
     * Entertainment IDs use six characters, like the menu IDs.
     */
    public final static String Entertainment_CMD368 = "eIvdLC";
    public final static String Entertainment_MicroGaming = "ioZDX0";
    public final static String Entertainment_SabaPlatform = "ptESxD";

}
