/*
 * Gson target for a game entry: its name plus its Android download url and package.
 */
package com.zalnolix.im.entity;

import com.google.gson.annotations.SerializedName;

public class GameParseProtocol {

    public String name;
    public AndroidEntity android;

    public static class AndroidEntity {
        public String url;
        /**
         * Maps the JSON key "package", a Java keyword, onto packageX.
         */
        @SerializedName("package")
        public String packageX;
    }
}
