/*
 * Callbacks that report the results of profile edits back to the view, one for each edit such as
 * avatar, birthday, nickname, photo and industry, on top of BaseView.
 */
package com.zalnolix.im.contact.viewinterface;

import com.zalnolix.im.common.baseinterface.BaseView;

import java.util.List;

public interface MyProfileView extends BaseView {

    void changeHeadResult(boolean isSuccess);

    void changeBirthdayResult(String birthday);

    void changePhotoNickNameResult(boolean isSuccess);

    void changePhotoResult(boolean isSuccess,String message);

    void getIndustryListResult(List<String> stringList);

    void changeNickNameResult(boolean isSuccess,String message);

    void checkHeadIsChangeResult(boolean isChange,String url);

    void changeIndustryResult(boolean isChange,String industry);
}
