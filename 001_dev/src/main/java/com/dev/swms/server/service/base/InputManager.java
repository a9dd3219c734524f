package com.dev.swms.server.service.base;

import java.io.File;

import org.springframework.transaction.annotation.Transactional;

/**
 *输入操作Service接口
 */
public interface InputManager {

    /**
     * 导入合同
     * @param file file对象
     */
	@Transactional
    void importContract(File file);
}
