/*
 * Base for configuration sources. Subclasses keep a strong reference to the layout for
 * refreshConfig to use.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.adview.AdsMogoLayout;

/**
 * 配置来源：refreshConfig 取到配置后交给 configCenter。
 */
public abstract class AdsMogoConfigSource {
	protected AdsMogoLayout adsMogoLayout;

	public AdsMogoConfigSource(AdsMogoLayout adsMogoLayout) {
		this.adsMogoLayout = adsMogoLayout;
	}

	public abstract void refreshConfig();
}
