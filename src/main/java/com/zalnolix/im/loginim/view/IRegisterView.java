/*
 * Callbacks reporting registration and image-check outcomes, each with a success and a failure
 * method.
 */
package com.zalnolix.im.loginim.view;

import android.graphics.Bitmap;

public interface IRegisterView {
    void registerSuccess(String loginResult);

    void registerFailure(String info);

    void imageCheckSuccess(Bitmap bitmap);

    void imageCheckFailure(String info);
}
