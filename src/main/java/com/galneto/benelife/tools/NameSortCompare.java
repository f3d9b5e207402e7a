package com.galneto.benelife.tools;

import com.galneto.benelife.entities.Machine;

import java.util.Comparator;

public class NameSortCompare implements Comparator<Machine>{

	@Override
	public int compare(Machine machine1, Machine machine2) {
		int flag= 0;
		int n1,n2;
		try {
			// Compares by the numeric suffix, so 享优乐-10 sorts after 享优乐-9. Names without a
			// numeric suffix sort before all numbered ones and equal to each other.
			try {
				n1 = Integer.parseInt(machine1.getName().replace("享优乐-", "").trim());
			} catch (NumberFormatException e) {
				n1 = Integer.MIN_VALUE;
			}
			try {
				n2 = Integer.parseInt(machine2.getName().replace("享优乐-", "").trim());
			} catch (NumberFormatException e) {
				n2 = Integer.MIN_VALUE;
			}
			if (n1 > n2)
				flag = 1;
			else if (n1 == n2)
				flag = 0;
			else
				flag = -1;
		} catch (Exception e) {
			e.printStackTrace();
			flag = 0;
		}
		return flag;
	}

}
