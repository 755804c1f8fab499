/*
 * Holds the ration list and the extra settings exactly as given. The list is stored without
 * copying, so later changes to it show through getRationList.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;

import java.util.ArrayList;

public class AdsMogoConfigData {
	private ArrayList<Ration> rationList;
	private Extra extra;

	public AdsMogoConfigData(ArrayList<Ration> rationList, Extra extra) {
		this.rationList = rationList;
		this.extra = extra;
	}

	public ArrayList<Ration> getRationList() {
		return rationList;
	}

	public Extra getExtra() {
		return extra;
	}
}
