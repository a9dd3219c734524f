/*
 * Service contract for box models. The interface-level setting is already writable, so every
 * method, declared or inherited from BaseManager, runs in a writable transaction. It covers
 * storing, deactivating and restoring by id, and two operations keyed by item key id.
 */
package com.dev.swms.server.service.base;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.base.BoxModel;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * 箱规Service接口
 */
@Transactional(readOnly = false)
public interface BoxModelManager extends BaseManager {

    @Transactional
    void caseStore(BoxModel boxModel);

    @Transactional
    void inActive(List<Long> boxModelIds);

    @Transactional
    void restore(List<Long> boxModelIds);


    @Transactional
    void backBoxModelManager(Long itemKeyId, String itemKeyCode, long itemId);

    @Transactional
    void backBoxModels(Long itemKeyId, Map sumMap);
}
