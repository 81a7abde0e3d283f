package com.alnezo.list;

/** One row of a list: seven strings whose meaning is the list's (UserAdapter: name, outlet, mobile, type, id, RC and UT balance). */
public class DigitalList {
    private final String str1, str2, str3, str4, str5, str6, str7;

    /**
     * The fields are final and set only here, so a row never changes once built. Values, null
     * included, are kept as given.
     */
    public DigitalList(String str1, String str2, String str3, String str4, String str5, String str6, String str7) {
        this.str1 = str1;
        this.str2 = str2;
        this.str3 = str3;
        this.str4 = str4;
        this.str5 = str5;
        this.str6 = str6;
        this.str7 = str7;
    }

    public String getStr1() { return str1; }
    public String getStr2() { return str2; }
    public String getStr3() { return str3; }
    public String getStr4() { return str4; }
    public String getStr5() { return str5; }
    public String getStr6() { return str6; }
    public String getStr7() { return str7; }
}
