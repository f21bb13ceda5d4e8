/*
 * Checks free space on external storage. Below 5 MiB it reports the amount once to the RecEngine's
 * low-storage listener and stops; otherwise it reposts itself to check again a second later.
 */
package com.netease.nrtc.rec;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

final class StorageChecker implements Runnable
{
    private RecEngine owner;

    StorageChecker(RecEngine owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // API 18 and later use the long getters, and older versions fall back to the int ones.
        long blockSize = Build.VERSION.SDK_INT >= 18 ? stat.getBlockSizeLong() : stat.getBlockSize();
        long availableBlocks = Build.VERSION.SDK_INT >= 18 ? stat.getAvailableBlocksLong() : stat.getAvailableBlocks();
        long available = availableBlocks * blockSize;

        // 5 * 1024 * 1024 = 5,242,880 bytes.
        if (available < 5 * 1024 * 1024)
        {
            if (owner.listener != null)
            {
                owner.listener.onLowStorage(available);
            }
        }
        else
        {
            owner.handler.postDelayed(this, 1 * 1000);
        }
    }
}
