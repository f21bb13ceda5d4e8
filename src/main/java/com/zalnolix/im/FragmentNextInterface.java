/*
 * Single-method contract: implementers receive a Bundle when next() is called.
 */
package com.zalnolix.im;

import android.os.Bundle;

/**
 * description:activity 启动下个fragment的接口
 */
public interface FragmentNextInterface {
    void next(Bundle bundle);
}
