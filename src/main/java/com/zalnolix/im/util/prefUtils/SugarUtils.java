/*
 * Reads and writes three integer counters in one private preferences file through the NimUIKit
 * context; neither method touches storage when that context is null.
 */
package com.zalnolix.im.util.prefUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.NimUIKit;

public class SugarUtils {

    public static final String FILE_NAME = "zalnolix_im_data";

    /**
     * @return 支出数值   所得数值   总额度数值
     */
    public static int[] getSugarInfo() {
        // Slots stay 0 when the context is null or a key is unset. Index 0 is expense, 1 income
        // and 2 total, while saveSugarInfo takes income first.
        int[] counts = new int[3];
        if (NimUIKit.getContext() != null) {
            SharedPreferences sharedPreferences = NimUIKit.getContext()
                    .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            counts[0] =
                    sharedPreferences.getInt("expanse_sugar_count", 0);
            counts[1] = sharedPreferences.getInt("income_sugar_count", 0);
            counts[2] = sharedPreferences.getInt("all_sugar_count", 0);
        }
        return counts;
    }

    /**
     * @param incomeNum  奖励金额
     * @param expendNum 发送的条数
     * @param sum 总额度数量
     */
    public static void saveSugarInfo(int incomeNum, int expendNum, int sum) {
        if (NimUIKit.getContext() != null) {
            SharedPreferences sharedPreferences = NimUIKit.getContext()
                    .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("income_sugar_count", incomeNum);
            editor.putInt("expanse_sugar_count", expendNum);
            editor.putInt("all_sugar_count", sum);
            // All three values share one editor, so they are saved together; apply may write
            // asynchronously, so the log below does not confirm the disk write.
            SharedPreferencesCompat.apply(editor);
            LogUtils.d("保存糖罐信息pre成功" + incomeNum);
        }
    }


}
