/*
 * Base class for the ad adapters. Each adapter holds a weak reference to the banner layout and its
 * own ration, and reports its result through adsMogoCoreListener. The layout sets
 * adsMogoCoreListener before it calls handle.
 */
package com.adsmogo.adapters;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;

import java.lang.ref.WeakReference;

/**
 * 一家广告平台的适配器：handle 请求广告，结果交给 adsMogoCoreListener。
 */
public abstract class AdsMogoAdapter {
	/**
	 * This is weak so that an adapter does not keep the layout, and through it the activity, from
	 * being garbage-collected.
	 */
	protected WeakReference<AdsMogoLayout> adMogoLayoutReference;
	public AdsMogoCoreListener adsMogoCoreListener;
	private Ration ration;

	public AdsMogoAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		this.adMogoLayoutReference = new WeakReference<AdsMogoLayout>(adMogoLayout);
		this.ration = ration;
	}

	public Ration getRation() {
		return ration;
	}

	public abstract void handle();

	public abstract void finish();

	public abstract Ration click();
}
