/*
 * Stores and deletes wave rules, stamping the current warehouse on every save, updates included.
 * When the rule has a non-empty waveRules value, the order time window, sort index, shipment
 * method and company and customer group strings are cleared before storing.
 */
package com.dev.swms.server.service.rule.pojo;

import com.dev.energy.client.utils.StringUtils;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.swms.server.model.rules.WaveRule;
import com.dev.swms.server.service.rule.WaveRuleManager;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.util.List;

public class DefaultWaveRuleManager extends DefaultBaseManager implements WaveRuleManager {


    @Override
    public void storeWaveRule(WaveRule waveRule) {
        waveRule.setWarehouse(WarehouseHolder.getWarehouse());
        // The separate criteria fields are kept only while waveRules is empty.
        if (!StringUtils.isEmpty(waveRule.getWaveRules())) {
            waveRule.setOrderEndTime("");
            waveRule.setOrderStartTime("");
            waveRule.setSortIndex(null);
            waveRule.setShipmentMethod("");
            waveRule.setCompanyGroupStr("");
            waveRule.setCustomerGroupStr("");
        }

        commonDao.store(waveRule);
    }

    @Override
    public void deleteWaveRule(List<Long> ids) {
        WaveRule wr = null;
        for (Long id : ids) {
            wr = (WaveRule) commonDao.load(WaveRule.class, id);
            commonDao.delete(wr);
        }
    }
}
