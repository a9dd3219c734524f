package com.dev.swms.server.service.base;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.base.Town;
import com.dev.swms.server.model.base.TransSite;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * 省市Service接口
 */
@Transactional(readOnly = true)
public interface RouteInfoManager extends BaseManager {

    /**
     * 新增或修改城市
     *
     * @param town Town实例
     */
	@Transactional
    void storeTown(Town town);

    /**
     * 禁用Town对象
     *
     * @param townIds ID列表
     */
	@Transactional
    void disabledTown(List<Long> townIds);

    /**
     * 启用Town对象
     *
     * @param townIds ID列表
     */
	@Transactional
    void reUseTown(List<Long> townIds);

    /**
     * 新增或修改Site
     *
     * @param transSite TransSite实例
     */
	@Transactional
    void storeTransSite(TransSite transSite);

    /**
     *禁用TransSites
     *
     * @param transSiteIds ID列表
     */
	@Transactional
    void disabledTransSite(List<Long> transSiteIds);

    /**
     * 启用TransSites
     *
     * @param transSiteIds ID列表
     */
	@Transactional
    void reUseTransSite(List<Long> transSiteIds);
}
