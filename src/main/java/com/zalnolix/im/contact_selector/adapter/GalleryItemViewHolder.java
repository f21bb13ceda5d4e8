/*
 * Holds one gallery item's HeadImageView in a package-private field, with no behavior.
 */
package com.zalnolix.im.contact_selector.adapter;

import com.zalnolix.im.common.ui.imageview.HeadImageView;

class GalleryItemViewHolder {
    HeadImageView imageView;
}
