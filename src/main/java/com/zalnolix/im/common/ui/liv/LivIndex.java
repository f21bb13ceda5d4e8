/*
 * Connects a LetterIndexView to the list inside a PullToRefreshListView. While a letter is held,
 * it shows that letter in a hint text (and an optional background image) and scrolls the list to
 * that group's start. Releasing hides the hint. The letter-to-position map is shared with its
 * owner and read on every hit, so later changes to it take effect without rebinding.
 */
package com.zalnolix.im.common.ui.liv;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolix.im.common.ui.ptr.PullToRefreshListView;

import java.util.Map;

/**
 * 把字母索引条与联系人列表绑定：按下字母时显示该字母并跳到该组的第一项
 */
public class LivIndex {

    private final ListView listView;
    private final LetterIndexView letterIndexView;
    private final TextView hitText;
    /**
     * Optional: it may be null, and every use checks for that.
     */
    private final ImageView hitBackground;
    /**
     * 组字母 -> 列表位置，由适配器原地更新
     */
    private final Map<String, Integer> indexes;

    public LivIndex(PullToRefreshListView listView, LetterIndexView letterIndexView, TextView hitText,
                    ImageView hitBackground, Map<String, Integer> indexes) {
        this.listView = listView.getRefreshableView();
        this.letterIndexView = letterIndexView;
        this.hitText = hitText;
        this.hitBackground = hitBackground;
        this.indexes = indexes;
        letterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onHit(String letter) {
                showHit(letter);
            }

            @Override
            public void onCancel() {
                hideHit();
            }
        });
    }

    public void show() {
        letterIndexView.setVisibility(View.VISIBLE);
    }

    private void showHit(String letter) {
        hitText.setText(letter);
        hitText.setVisibility(View.VISIBLE);
        if (hitBackground != null) {
            hitBackground.setVisibility(View.VISIBLE);
        }
        Integer position = indexes.get(letter);
        // A letter that is missing from the map, or mapped to a negative position, only shows the
        // hint and does not scroll.
        if (position != null && position >= 0) {
            // Map positions count only adapter rows, so the list's header views are added to get
            // the ListView position. For example, position 5 with one header selects row 6.
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
    }

    private void hideHit() {
        hitText.setVisibility(View.INVISIBLE);
        if (hitBackground != null) {
            hitBackground.setVisibility(View.INVISIBLE);
        }
    }
}
