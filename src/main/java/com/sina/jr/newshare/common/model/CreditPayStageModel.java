/*
 * One instalment option for a picker: stages holds the count as text and stagesDes holds the label
 * the picker shows, for example "6" and "6期" from PayStageFactory.
 */
package com.sina.jr.newshare.common.model;

import com.contrarywind.interfaces.IPickerViewData;
import com.sina.jr.newshare.lib.model.JRBaseModel;

public class CreditPayStageModel extends JRBaseModel implements IPickerViewData {

    public String stages;
    public String stagesDes;

    public CreditPayStageModel(String stages, String stagesDes) {
        this.stages = stages;
        this.stagesDes = stagesDes;
    }

    @Override
    public String getPickerViewText() {
        return stagesDes;
    }
}
