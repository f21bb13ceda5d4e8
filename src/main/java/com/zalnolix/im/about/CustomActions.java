/*
 * Holds one static method that takes a Button and does nothing with it.
 */
package com.zalnolix.im.about;

import android.widget.Button;

public class CustomActions {

    public static void customButton(Button button) {
    }
}
