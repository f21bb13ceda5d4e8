/*
 * Supplies a TextWatcher whose three callbacks all do nothing, so a subclass can override just the
 * one it needs and inherit empty bodies for the rest.
 */
package com.zalnolix.im.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher 空实现, 子类按需覆盖
 */
public class ZalnolixTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
