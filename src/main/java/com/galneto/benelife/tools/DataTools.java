/*
 * Describes a fixed byte layout for socket packets as a map from field name to a byte position or
 * an inclusive "start~end" range, with a 64-byte header and an optional account block.
 */
package com.galneto.benelife.tools;

import java.util.HashMap;
import java.util.Map;

public class DataTools {
	
	public static Map<Object,Object> newMap(){
		Map<Object,Object> map = new HashMap<Object, Object>();

		map.put("retention_1", "0~1");
		map.put("dataSource", 2);
		map.put("dataPurpose", 3);
		map.put("dataSerial", "4~7");
		map.put("dataType", 8);
		map.put("retention_2", "9~11");
		map.put("controlCMDType", 12);
		map.put("controlCMD", "13~15"); 
		map.put("apparatusSerial", "16~31");
		map.put("uuid", "32~63"); 
		return map;
	}
	
	public static int buildAccount(Map<Object,Object> map, int len) {
		map.put("userLength", "64~65"); 
		map.put("passLength", "66~67"); 
		map.put("reserved", "68~71"); 
		// The account starts at byte 72 and spans len bytes, and the method returns its last
		// index; for example, len 10 gives "72~81" and returns 81.
		map.put("account", "72~" + (71 + len)); 
		return 71 + len;
	}
}
