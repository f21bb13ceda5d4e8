package com.zalnolix.im;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.zalnolix.im.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    @Test
    public void withoutACardDownloadsGoToTheAppDataDir() {
        assertEquals(Environment.getDataDirectory().getAbsolutePath() + "/data/com.zalnolix.im",
                FileUtils.getSavePath(RuntimeEnvironment.getApplication()));
    }
}
