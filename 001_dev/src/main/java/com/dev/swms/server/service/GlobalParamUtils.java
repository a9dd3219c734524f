/*
 * Static holder that lets code without injection read configuration values and request business
 * codes. Spring fills the static fields by calling the instance setters, so every static call
 * depends on that wiring having run first.
 */
package com.dev.swms.server.service;

import com.dev.swms.server.service.sequence.BussinessCodeManager;
import com.dev.swms.server.utils.DoubleUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局参数. 参数值和编码服务由 Spring 配置的本类实例注入(静态保存), 供实体和服务静态调用.
 * 用到的参数: imageTarget(图片存放目录), tempFileDir(临时文件目录), autoSupplyLocNumber(补货单最大明细数),
 * maintainTableDecimal(重量体积保留的小数位数), imageServerUrl(共享图片服务器地址).
 */
public class GlobalParamUtils {

	private static Map<String, String> params = new HashMap<String, String>();

	private static BussinessCodeManager bussinessCodeManager;

	public void setParams(Map<String, String> params) {
		// Copies the map, so later changes to the caller's map do not show here; each call
		// replaces all earlier values.
		GlobalParamUtils.params = new HashMap<String, String>(params);
	}

	public void setBussinessCodeManager(BussinessCodeManager bussinessCodeManager) {
		GlobalParamUtils.bussinessCodeManager = bussinessCodeManager;
	}

	/** 参数值, 未配置时为 null */
	public static String getGloableStringValue(String name) {
		return params.get(name);
	}

	/** 按参数 type 配置的小数位数四舍五入 */
	public static double formatDecimalByType(double value, String type) {
		// type names the parameter, not the value: its text is trimmed and parsed as the digit
		// count, so a missing parameter throws NullPointerException and non-numeric text throws
		// NumberFormatException.
		return DoubleUtils.formatByPrecision(value, Integer.parseInt(getGloableStringValue(type).trim()));
	}

	/** 按编码类型生成业务编码: generateTask(任务号) */
	public static String generateCodeByType(String type) {
		if ("generateTask".equals(type)) {
			return bussinessCodeManager.generateTask();
		}
		throw new IllegalArgumentException("unknown code type: " + type);
	}
}
