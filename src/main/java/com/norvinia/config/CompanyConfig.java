/*
 * Holds a global, mutable company selection that defaults to DaMai.
 */
package com.norvinia.config;

/**
 * 公司配置
 */
public class CompanyConfig {
	/**
	 * 公司范围表
	 */
	public static enum CompanyEnum{
		DaMai,
		XunLei
	}

	/**
	 * 当前公司标识
	 */
	public static CompanyEnum company=CompanyEnum.DaMai;
}
