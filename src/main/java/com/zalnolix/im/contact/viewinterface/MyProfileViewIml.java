/*
 * Empty implementation of MyProfileView. Every callback has an empty body, including tgtInvalid,
 * progressShow and progressDismiss, which come through BaseView. An instance can fill any place
 * that needs a MyProfileView and will ignore every result it is given.
 */
package com.zalnolix.im.contact.viewinterface;

import java.util.List;

public class MyProfileViewIml implements  MyProfileView {

    @Override
    public void changeHeadResult(boolean isSuccess) {

    }

    @Override
    public void changeBirthdayResult(String birthday) {

    }


    /**
     * Required by the BaseView side of the contract rather than by MyProfileView, and left empty
     * like the others.
     */
    @Override
    public void tgtInvalid(String msg) {

    }

    @Override
    public void progressShow() {

    }

    @Override
    public void progressDismiss() {

    }

    @Override
    public void changePhotoNickNameResult(boolean isSuccess) {

    }

    @Override
    public void changePhotoResult(boolean isSuccess, String message) {

    }

    @Override
    public void getIndustryListResult(List<String> stringList) {

    }

    @Override
    public void changeNickNameResult(boolean isSuccess,String message) {

    }

    @Override
    public void checkHeadIsChangeResult(boolean isChange, String url) {

    }

    @Override
    public void changeIndustryResult(boolean isChange, String industry) {

    }
}
