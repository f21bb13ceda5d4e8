/*
 * One-method callback passing an integer code to changeOtherFragment.
 */
package com.zalnolix.im.callback;

public interface IChangeFragment {
    void changeOtherFragment(int code);
}
