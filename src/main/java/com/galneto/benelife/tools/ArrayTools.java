/*
 * Computes set differences between machine lists, matched by getMachineID12. filter decides
 * whether one machine is absent from a list, and the list methods use it to pick machines to add
 * or delete. The add builders reset the picked machines in place through builderMachine, giving
 * each a unique default name, the first icon and an unbound state, so the callers' Machine objects
 * are changed.
 */
package com.galneto.benelife.tools;

import com.galneto.benelife.entities.Machine;

import java.util.ArrayList;
import java.util.List;

public class ArrayTools {
	
	
	/**
	 * 返回c：若list中已有相同MachineID12的设备则返回null
	 */
	public static Machine filter(List<Machine> list, Machine c){
		// Returns c when no element of list shares its 12-character ID, and null otherwise; an
		// empty list returns c. For example, with list IDs A and B and c being B, A misses, B
		// matches and the loop ends with flag set, giving null.
		List<Machine> temp = new ArrayList<Machine>();
		temp.addAll(list);
		boolean flag = false;
		int i = 0;
		for (Machine contacts : temp) {
			i++;
			if(c.getMachineID12().equals(contacts.getMachineID12())){
				flag = true;
				continue;
			}
			
			if(i == list.size()){
				if(flag)
					c = null;
				return c;
			}
		}
		return flag ? null : c;
	}
	
	/**
	 * 获取增加列表
	 * @param desktopMachines
	 * @param localMachines
	 * @return
	 */
	public static List<Machine> getAddList(List<Machine> desktopMachines,List<Machine> localMachines){
		List<Machine> uploadList;
		List<Machine> temp = new ArrayList<Machine>();
		temp.addAll(desktopMachines);
		// With no local machines, every desktop machine is returned in a fresh list.
		if(localMachines != null && !localMachines.isEmpty()){
			uploadList = new ArrayList<Machine>();
			for (Machine machine : temp) {
				Machine c= filter(localMachines,machine);
				if(c!=null){
					uploadList.add(c);
				}
			}
		}else{
			uploadList = temp;
		}
		return uploadList;
	}
	
	/**
	 * 本地获取所有表空下的设备进行设备添加
	 * @param desktopMachines
	 * @param localMachines
	 * @return
	 */
	public static List<Machine> getAllAddList(List<Machine> desktopMachines,List<Machine> localMachines){
		List<Machine> uploadList;
		List<Machine> temp = new ArrayList<Machine>();
		temp.addAll(desktopMachines);
		if(localMachines != null && !localMachines.isEmpty()){
			// Starts from all local machines and appends the new ones. Names are generated against
			// this growing list, so two additions to local names -1 and -2 get -3 and then -4.
			uploadList = new ArrayList<Machine>(localMachines);
			for (Machine machine : temp) {
				Machine c = filter(localMachines,machine);
				if(c != null){
					Machine m = builderMachine(c, localMachines);
					String name = AppTools.getCreateMachineSoleName(uploadList);
					m.setName(name);
					uploadList.add(m);
				}
			}
		}else{
			uploadList = new ArrayList<Machine>();
			for (Machine machine : temp) {
				Machine m = builderMachine(machine, temp);
				String name = AppTools.getCreateMachineSoleName(uploadList);
				m.setName(name);
				uploadList.add(m);
			}
		}
		return uploadList;
	}
	
	/**
	 * 为所有设备重新生成名称并保留位置，随后清空传入列表
	 * @param desktopMachines
	 * @return
	 */
	public static List<Machine> getAllAddList(List<Machine> desktopMachines){
		List<Machine> temp = new ArrayList<Machine>();
		temp.addAll(desktopMachines);
		List<Machine> newList = new ArrayList<Machine>();
		// Renames every machine in order to prefix-1, prefix-2 and so on while keeping its
		// location, then empties the caller's list. The returned list holds the same Machine
		// objects.
		for (Machine machine : temp) {
			String location = machine.getLocation();
			if(machine != null){
				Machine m = builderMachine(machine, temp);
				String name = AppTools.getCreateMachineSoleName(newList);
				m.setName(name);
				m.setLocation(location);
				newList.add(m);
			}
		}
		if(temp != null){
			temp.clear();
		}
		if(desktopMachines != null){
			desktopMachines.clear();
		}
		return newList;
	}
	

	/**
	 * 设备形成本地数据库对象
	 * @param machine
	 * @return
	 */
	public static Machine builderMachine(Machine machine,List<Machine> localMachines) {
		// Mutates and returns the same machine, overwriting its name, icon and bind flag.
		machine.setMachineID16(machine.getMachineID16());
		String name = AppTools.getCreateMachineSoleName(localMachines);
		machine.setName(name);
		machine.setIconName(AppTools.getIndexForIconImageName(0));
		machine.setBind(false);
		return machine;
	}
	
	/**
	 * 删除列表
	 * @param dbMachineList
	 * @param localMachineList
	 * @return
	 */
	public synchronized static List<Machine> getDeleteList(List<Machine> dbMachineList,List<Machine> localMachineList){
		// Returns the local machines whose 12-character ID is absent from dbMachineList.
		List<Machine> uploadList = new ArrayList<Machine>();
		List<Machine> temp = new ArrayList<Machine>();
		temp.addAll(localMachineList);
		for (Machine machine : temp) {
			Machine c = filter(dbMachineList,machine);
			if(c!=null){
				uploadList.add(c);
			}
		}
		return uploadList;
	}
}
