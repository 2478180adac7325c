/*
 * Turns an array of stage counts into picker models, one per entry and in the same order: for
 * example, {3, 6} gives stages "3" and "6" with labels "3期" and "6期".
 */
package com.sina.jr.newshare.common.factory;

import com.sina.jr.newshare.common.model.CreditPayStageModel;

import java.util.ArrayList;
import java.util.List;

public class PayStageFactory {

    public static List<CreditPayStageModel> buildStages(int[] stagesArr) {
        List<CreditPayStageModel> list = new ArrayList<>(stagesArr.length);
        for (int i : stagesArr) {
            list.add(new CreditPayStageModel(String.valueOf(i), i + "期"));
        }
        return list;
    }
}
