/*
 * Builds an emoji panel lazily. show stores the listener, and on its first call only it adds two
 * grids. The first holds emoji tiles plus a trailing delete tile; the second holds stickers that
 * reuse the same images. Taps become listener calls: an emoji tag or "/DEL" from the first grid, a
 * category and an indexed sticker name from the second. setWithSticker may be called before or
 * after show; the flag is applied when the sticker grid is created and again on every later
 * change.
 */
package com.zalnolix.im.session.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnolix.im.R;

/**
 * 表情面板: 表情格子最后一格是删除键；withSticker 时下面再列出贴图
 */
public class EmoticonPickerView extends LinearLayout {

    /**
     * Also the prefix of every sticker name; MoonUtil.getStickerRes strips the letters again to
     * get the image index.
     */
    private static final String STICKER_CATEGORY = "moon";

    private IEmoticonSelectedListener listener;
    private boolean withSticker;
    private GridView stickerGrid;

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setWithSticker(boolean withSticker) {
        this.withSticker = withSticker;
        if (stickerGrid != null) {
            stickerGrid.setVisibility(withSticker ? VISIBLE : GONE);
        }
    }

    public void show(IEmoticonSelectedListener listener) {
        this.listener = listener;
        // Later calls only swap the listener and keep the grids. The click handlers read the
        // listener field at tap time, so taps reach the newest listener.
        if (getChildCount() > 0) {
            return;
        }
        // 表情 + 删除键
        addView(createGrid(MoonUtil.EMOJI_TAGS.length + 1, 32, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (EmoticonPickerView.this.listener != null) {
                    // Positions below the tag count map to that tag, and the one extra cell maps
                    // to "/DEL"; with the 8 current tags, position 8 is the delete key.
                    EmoticonPickerView.this.listener.onEmojiSelected(
                            position < MoonUtil.EMOJI_TAGS.length ? MoonUtil.EMOJI_TAGS[position] : "/DEL");
                }
            }
        }));
        // 贴图用同一套图片，名字为 分类+序号
        stickerGrid = createGrid(MoonUtil.EMOJI_RES.length, 64, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (EmoticonPickerView.this.listener != null) {
                    // The name is the category followed by the grid position, e.g. the fourth cell
                    // sends "moon3".
                    EmoticonPickerView.this.listener.onStickerSelected(STICKER_CATEGORY, STICKER_CATEGORY + position);
                }
            }
        });
        // Applies a flag set before show, since setWithSticker skips the grid while it is still
        // null.
        stickerGrid.setVisibility(withSticker ? VISIBLE : GONE);
        addView(stickerGrid);
    }

    /**
     * Shared builder for both grids. sizeDp is converted to pixels with the screen density (32 dp
     * at density 2.0 gives 64 px). That pixel size is both the column width and each cell's size,
     * and AUTO_FIT puts as many columns in a row as fit.
     */
    private GridView createGrid(final int count, final int sizeDp, AdapterView.OnItemClickListener clickListener) {
        GridView grid = new GridView(getContext());
        grid.setNumColumns(GridView.AUTO_FIT);
        final int size = (int) (sizeDp * getResources().getDisplayMetrics().density);
        grid.setColumnWidth(size);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused, and every position has its image set again. Positions
                // past the image array show the delete icon; only the emoji grid reaches them,
                // because the sticker grid's count equals the image array length.
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                imageView.setImageResource(position < MoonUtil.EMOJI_RES.length
                        ? MoonUtil.EMOJI_RES[position] : R.drawable.nim_emoji_del);
                return imageView;
            }
        });
        grid.setOnItemClickListener(clickListener);
        return grid;
    }
}
