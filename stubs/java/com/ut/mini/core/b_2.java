// Stand-in for the UT analytics SDK (com.ut.mini): the log sender; nothing is sent from here.
package com.ut.mini.core;

public class b_2 {

    private static final b_2 sInstance = new b_2();

    public static b_2 a() {
        return sInstance;
    }

    public void a(String record, String type) {
    }
}
