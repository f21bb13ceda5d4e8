// Stand-in for the Testin crash report agent (com.testin.agent): exceptions are logged, not uploaded.
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {

    public static void uploadException(Context context, String message, Throwable throwable) {
        Log.e("TestinAgent", message, throwable);
    }
}
