package com.zalnolix.im.file.view;

import com.zalnolix.im.common.baseinterface.BaseView;

/**
 * Description ：群公告的View
 */

public interface AnnounceView extends BaseView {
    /**
     *判断群是否有新的公告
     */
    void getCheckExistNewAnnounce(String content);
}
