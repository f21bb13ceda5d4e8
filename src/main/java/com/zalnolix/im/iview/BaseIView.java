package com.zalnolix.im.iview;

/**
 * View层的父类接口
 */
public interface BaseIView {
}
