/*
 * Plain SocketData frame with no extra fields; the one-argument map constructor fixes the frame at
 * 64 characters, and toString ends the frame with a newline.
 */
package com.galneto.benelife.su;

import java.text.ParseException;
import java.util.Map;

public class BaseSocketData extends SocketData{

	public BaseSocketData(Map<Object, Object> newMap, int length) {
		super(newMap, length);
	}
	public BaseSocketData(Map<Object, Object> newMap) {
		super(newMap,64);
	}
	public BaseSocketData(String form, Map<Object, Object> newMap) throws ParseException {
		super(form, newMap);
	}
	

	@SuppressWarnings("unchecked")
	@Override
	protected <T extends SocketData> T getThis() {
		return (T) this;
	}

	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append("\n");
		return sb.toString();
	}
}
