/*
 * View contract through which a presenter reports whether a change to a user property succeeded.
 */
package com.zalnolix.im.mine.iview;

import com.zalnolix.im.common.baseinterface.BaseView;

public interface ChangeUserPropertyView extends BaseView {

    /**修改用户属性*/
    void changePropertyResult(boolean success);

}
