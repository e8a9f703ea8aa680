/*
 * Returns the fixed list of region choices, each a map with a "code" key and a Chinese "name" key,
 * in ascending order of code. Every call builds a new list and new maps, so a caller can change
 * its copy without affecting any other caller.
 */
package com.mitevan.dailylearn.model;

import java.util.ArrayList;
import java.util.HashMap;

public class UserInfoModel {
	/**
	 * Holds 31 entries, one per line below, and a caller that works by list position sees exactly
	 * this order.
	 */
	public static ArrayList<HashMap<String, String>>  getAreaList(){
		ArrayList<HashMap<String, String>> areaList = new ArrayList<HashMap<String,String>>();
		// One variable is reused, but each line assigns a new HashMap before filling it, so no two
		// entries share a map; dropping that assignment would make later puts overwrite the
		// earlier region.
		HashMap<String, String> areaMap;		
		areaMap = new HashMap<String, String>();areaMap.put("code", "AH");areaMap.put("name", "安徽");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "BJ");areaMap.put("name", "北京");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "CQ");areaMap.put("name", "重庆");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "FJ");areaMap.put("name", "福建");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "GD");areaMap.put("name", "广东");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "GS");areaMap.put("name", "甘肃");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "GX");areaMap.put("name", "广西");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "GZ");areaMap.put("name", "贵州");areaList.add(areaMap);
		// Names that would share letters get numeric suffixes, HB1 and HB2 here, so each code
		// stays distinct and can serve as a key.
		areaMap = new HashMap<String, String>();areaMap.put("code", "HB1");areaMap.put("name", "河北");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "HB2");areaMap.put("name", "湖北");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "HLJ");areaMap.put("name", "黑龙江");areaList.add(areaMap);
		// Three regions would share HN, so they take HN1, HN2 and HN3 in this order.
		areaMap = new HashMap<String, String>();areaMap.put("code", "HN1");areaMap.put("name", "河南");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "HN2");areaMap.put("name", "湖南");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "HN3");areaMap.put("name", "海南");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "JL");areaMap.put("name", "吉林");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "JS");areaMap.put("name", "江苏");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "JX");areaMap.put("name", "江西");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "LN");areaMap.put("name", "辽宁");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "NM");areaMap.put("name", "内蒙古");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "NX");areaMap.put("name", "宁夏");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "QH");areaMap.put("name", "青海");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "SC");areaMap.put("name", "四川");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "SD");areaMap.put("name", "山东");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "SH");areaMap.put("name", "上海");areaList.add(areaMap);
		// SX1 and SX2 follow the same suffix rule as HB and HN.
		areaMap = new HashMap<String, String>();areaMap.put("code", "SX1");areaMap.put("name", "陕西");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "SX2");areaMap.put("name", "山西");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "TJ");areaMap.put("name", "天津");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "XJ");areaMap.put("name", "新疆");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "XZ");areaMap.put("name", "西藏");areaList.add(areaMap);
		areaMap = new HashMap<String, String>();areaMap.put("code", "YN");areaMap.put("name", "云南");areaList.add(areaMap);
		// Last entry; the list ends with ZJ and holds no empty or placeholder entry.
		areaMap = new HashMap<String, String>();areaMap.put("code", "ZJ");areaMap.put("name", "浙江");areaList.add(areaMap);
		// The list is newly built on each call and belongs to the caller.
		return areaList;
	}	
}
