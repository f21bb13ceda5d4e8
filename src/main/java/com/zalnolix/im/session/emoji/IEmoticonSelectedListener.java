package com.zalnolix.im.session.emoji;

/**
 * 表情面板选择回调
 */
public interface IEmoticonSelectedListener {
    // 选中表情，"/DEL" 表示删除键
    void onEmojiSelected(String key);

    // 选中贴图
    void onStickerSelected(String categoryName, String stickerName);
}
