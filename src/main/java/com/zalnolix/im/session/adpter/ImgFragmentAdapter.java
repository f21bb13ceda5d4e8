/*
 * Supplies a view pager with pages from a caller-supplied list of picture fragments, returning the
 * fragment at the same index as each page position and reporting zero pages when the list is null.
 */
package com.zalnolix.im.session.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalnolix.im.session.fragment.WatchMessagePictureFragment;

import java.util.List;

public class ImgFragmentAdapter extends FragmentStatePagerAdapter {

    private List<WatchMessagePictureFragment> fragments;

    public ImgFragmentAdapter(FragmentManager fm, List<WatchMessagePictureFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance itself, so the list must hold one fragment per page in
        // display order.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }
}
