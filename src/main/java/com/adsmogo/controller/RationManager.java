/*
 * Chooses which ration (ad source) to serve next from the current config data. Each getNextRation
 * call rebuilds a candidate list. The adFirst type is held aside as frontRation, and on a
 * non-success call the type last chosen by weight is skipped. Rations of the click-optimized type
 * are moved to the end with new priorities. The pick is then a weighted random draw or a walk
 * upward from curPriority. Between calls the manager keeps activeRation, curPriority,
 * lastWeightType and clickOptimizeType.
 */
package com.adsmogo.controller;

import android.util.Log;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class RationManager {
	ArrayList<Ration> rationList = null;
	int adfType = -1;
	int curPriority = -1;
	AdsMogoConfigData configData;
	Ration activeRation = null;
	//用以记录当前类型数量
	int typeSize = 0;
	//用以记录最后之前的权重型广告,以避免重复权重算法出现同一家广告的算法.
	int lastWeightType = -1;
	//点击优化开关
	boolean isClickOptimize = false;
	//记录点击优化类型
	int clickOptimizeType;
	//AdsMogo操作类
	AdsMogoConfigCenter configCenter;
	
	ArrayList<Ration> tempRationList=null;
	
	public RationManager(AdsMogoConfigCenter configCenter) {
		this.configCenter=configCenter;
		initConfigData(configCenter);
	}
	private void initConfigData(AdsMogoConfigCenter configCenter){
		//获取最新配置数据
		configData=configCenter.adsMogoConfigDataList.getFreshConfigData(true);
		if(configData!=null){
			//获取当前配置数据
			rationList = configData.getRationList();
			//adfType赋值,该类型的广告将第一个投放
			adfType = configData.getExtra().adFirst;
			// Counts distinct types, not rations; the click-optimization branch uses it to tell
			// whether only one type exists.
			typeSize=getTypeGroupCount(rationList);
			isClickOptimize=configData.getExtra().improveClick==1;
			// Reset to -1 whenever config loads, so no type is demoted until a success has been
			// seen.
			clickOptimizeType=-1;//将此值置为初始值,即无点击优化情况出现
		}
	}
	/**
	 * 获取分组数量
	 * @param rationList
	 * @return
	 */
	private int getTypeGroupCount(ArrayList<Ration> rationList){
		HashMap<String,String> typeGroup=new HashMap<String,String>();
		for(Ration temp:rationList){
			// Types are keyed as strings so duplicates collapse; for example types 1, 1, 3 give a
			// count of 2.
			typeGroup.put(temp.type+"", temp.type+"");
		}
		return typeGroup.size();
	}
	/**
	 * 是否有可用Ration
	 * @return
	 */
	public boolean isHaveValidRations(){
		// True only when the loaded list holds at least one ration.
		if (rationList == null || rationList.size() <= 0)
			return false;
		return true;
	}

	/**
	 * 获取下一个Ration,当isSuccess==true时,表明调用了更新网络配置
	 * @param isSuccess 是否成功
	 */
	public Ration getNextRation(boolean isSuccess) {
		if (isSuccess) {
			//请求了网络配置
			initConfigData(configCenter);
			rationList = configData.getRationList();
			adfType = configData.getExtra().adFirst;
			typeSize=getTypeGroupCount(rationList);
			isClickOptimize=configData.getExtra().improveClick==1;
			// Both cursors restart so the new list is walked from its lowest priority with no type
			// excluded.
			lastWeightType=-1;//版本更新、lastWeightType置为初始值
			curPriority=-1;//版本更新、lastPriority置为初始值
		}
		if(isClickOptimize){
			// activeRation still holds the previous pick here, so the type that just succeeded
			// becomes the one moved to the back.
			if(isSuccess&&activeRation!=null){
				//如果成功,则更新点击优化广告类型
				clickOptimizeType=activeRation.type;
			}
		}
		ArrayList<Ration> clickOptimizeRationList=null;
		int sumWight = 0;
		Ration frontRation = null;
		// The candidate list is rebuilt from scratch on every call.
		if(tempRationList!=null&&tempRationList.size()>0){
			tempRationList.clear();
		}
		tempRationList=null;
		tempRationList=new ArrayList<Ration>();
		for (Ration ration : rationList) {//类型、权重、优先级，他们的标识解释都是针对同种类型的
			int curType=ration.type;
			if(curType==adfType){//获取优先广告类型
				frontRation = ration;
				continue;
			}
			// On a retry after failure, the whole type chosen last by weight is left out so
			// another source is tried.
			if(!isSuccess&&lastWeightType==curType){//获取下一广告时,跳过上次权重选中的类型
				continue;
			}
			// Only demoted when there is more than one ration and more than one type, so a sole
			// source is never pushed aside.
			if(clickOptimizeType==ration.type&&rationList.size()!=1&&typeSize!=1){//保证不成为唯一投放,先选择兄弟广告
				if(clickOptimizeRationList==null)clickOptimizeRationList=new ArrayList<Ration>();
				clickOptimizeRationList.add(ration);
				continue;
			}
			tempRationList.add(ration);
			
			// sumWight类似取权重的上限数支配整体权重的分配
			sumWight += ration.weight;
		}
		if(clickOptimizeRationList!=null&&clickOptimizeRationList.size()>0){
			// Demoted rations get priorities after the last kept one. If it has priority 4, two
			// demoted rations become 5 and 6. These objects are shared with rationList, so the
			// change persists. With no kept rations they start at 1.
			int beginPriority=0;
			int listSize=tempRationList.size();
			if(listSize>0)beginPriority=tempRationList.get(listSize-1).priority;
			for(Ration temp:clickOptimizeRationList){//将优先级移和到其他广告类型后,以免影响权重和排序保证同时点击优化广告一同权重,一同排序.
				beginPriority++;
				temp.priority=beginPriority;
				tempRationList.add(temp);
			}
			clickOptimizeRationList.clear();
		}
		// Null means nothing at all is left to serve.
		if (tempRationList.size() < 1&&frontRation==null) {
			return null;
		}else{
			if(frontRation!=null){
				if(isSuccess){
					// After a success the adFirst ration is always chosen when present.
					activeRation=frontRation;
				}else{
					// activeRation is null before any success, or after the priorities ran out;
					// then the priority walk goes on.
					if (sumWight > 0 && activeRation != null && activeRation.type == frontRation.type) {
						//点击前置权重
						activeRation = getNextRationByWeight(tempRationList,sumWight);
						//更新上一次权重广告类型
						lastWeightType=activeRation.type;
					} else {
						//点击前置优先级
						activeRation = getNextRationByPriority(tempRationList,curPriority);
						// Advancing curPriority makes the next failure call return a ration of
						// higher priority.
						if(activeRation!=null)curPriority=activeRation.priority;
					}
				}
			}else{
				// The weighted draw is used only after a success; failures walk priorities.
				if (isSuccess&&sumWight > 0) {
					//权重
					activeRation = getNextRationByWeight(tempRationList,sumWight);
					//更新上一次权重广告类型
					lastWeightType=activeRation.type;
				} else {
					//优先级
					activeRation = getNextRationByPriority(tempRationList,curPriority);
					if(activeRation!=null)curPriority=activeRation.priority;
				}
			}
		}
		return activeRation;
	}

	/**
	 * 获取下一个广告(权重)
	 * @param rationList
	 * @param sumWight
	 * @return
	 */
	private Ration getNextRationByWeight(ArrayList<Ration> rationList,
			int sumWight) {
		// 在[1,sumWight]中随机取一个dart,按顺序累加权重,第一个累加值不小于dart的广告即被选中
		int dart = nextDart(sumWight);
		Log.i(AdsMogoUtil.ADMOGO, "rotate by Weight");
		Log.i(AdsMogoUtil.ADMOGO, "dart is <" + dart + "> of <" + sumWight
				+ ">");
		// Weights are summed in list order; with weights 3, 5, 2 (sum 10) a dart of 4 passes 3 and
		// stops at 8, so the second ration is returned.
		int base = 0;
		for (Ration ration : rationList) {
			//dart所取位于哪个权重内,就是哪个广告
			base += ration.weight;
			if (base >= dart)
				return ration;
		}
		// Reached only if the weights add up to less than the dart.
		return null;
	}

	/**
	 * 获取下一个广告(优先级)
	 * @param rationList
	 * @param curPriority
	 * @return
	 */
	private Ration getNextRationByPriority(ArrayList<Ration> rationList,
			int curPriority) {
		Log.i(AdsMogoUtil.ADMOGO, "rotate by Priority");
		Log.i(AdsMogoUtil.ADMOGO, "curPriority is:" + curPriority);
		// Returns the first ration in list order whose priority exceeds curPriority, which is not
		// necessarily the smallest such priority.
		for (Ration ration : rationList) {
			// 一直轮到比上一个广告优先级大的一个为止
			if (ration.priority > curPriority)
				return ration;
		}
		return null;
	}

	/**
	 * dart是随机数.
	 * 
	 * @param max
	 *            权重总和.
	 * @return RETURN (0,max]之间范围随机数.
	 */
	private int nextDart(int max) {
		Random random = new Random();
		// Yields a value from 1 to max; max must be positive, and both callers check sumWight > 0
		// first.
		return Math.abs(random.nextInt()) % max + 1;
	}
}
