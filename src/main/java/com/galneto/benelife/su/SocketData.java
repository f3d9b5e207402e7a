/*
 * Maps a fixed-width text frame to and from bean properties, driven by a map from property name to
 * a character range written "start" or "start~end", both ends inclusive. The parsing constructor
 * walks the map, finds each key's getXxx and matching setXxx by reflection, cuts the range out of
 * the input and stores it converted to the getter's type. toString does the reverse, writing each
 * getter's value into a string of zeros of the frame length. Subclasses supply getThis and may add
 * properties, which work as long as they follow the public get/set naming.
 */
package com.galneto.benelife.su;

import android.util.Log;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Map;
import java.util.Set;

/**
 * 项目数据通讯格式基类
 * */
@SuppressWarnings("unchecked")
public abstract class SocketData {
	private Object retention_1 = "$0";
	private Object retention_2;
	private char dataSource = '0';// A APP端
	private char dataPurpose = '0';
	private int dataSerial;
	private char dataType = '0';// T 数据 H 心跳
	private char controlCMDType = '0';// P 配网信息
	private String controlCMD;// 控制流程
	private String apparatusSerial;
	private String uuid;
	/**
	 * Frame length used by toString; the constructors that take no length keep 64.
	 */
	private int length = 64;
	private Map<Object, Object> map;

	public SocketData(String form, Map<Object, Object> newMap)
			throws ParseException {
		map = newMap;
		// A key with no public getter or setter, a range outside the input, or a value that does
		// not convert lands in the catch below and fails the whole parse.
		try {
			Class<? extends SocketData> c = this.getClass();
			Set<Object> fields = map.keySet();
			for (Object key : fields) {
				Method get = c.getMethod("get" + toFirstUp(key.toString()));
				Class<?> returnType = get.getReturnType();
				Method set = c.getMethod("set" + toFirstUp(key.toString()),
						returnType);
				String index = map.get(key.toString()).toString();
				// Example: range "10~12" gives start 10 and end 12, so form.substring(10, 13)
				// takes three characters; "5" alone takes just the character at 5.
				String[] indexes = index.split("~");
				int start = Integer.parseInt(indexes[0]);
				int end = start;
				if (indexes.length == 2)
					end = Integer.parseInt(indexes[1]);
				String str_result = form.substring(start, end + 1);
				set.invoke(getThis(), getReturn(str_result, returnType));
			}
		} catch (Exception e) {
			// Logs the raw input before rethrowing; the ParseException carries no cause and offset
			// 0, so the stack trace printed here is the only record of which field failed.
			Log.e("SocketData", form);
			e.printStackTrace();
			throw new ParseException("数据解析错误,数据源不对!", 0);
		}
	}

	/**
	 * Only primitive char, int and float targets are converted, and char takes the first character
	 * even from a wider range. Every other type, including Object and the wrapper classes,
	 * receives the raw substring.
	 */
	protected Object getReturn(String str_result, Class<?> returnType) {
		Object returns = str_result;
		if ("char".equals(returnType.getName())) {
			returns = str_result.charAt(0);
		} else if ("int".equals(returnType.getSimpleName())) {
			returns = Integer.parseInt(str_result);
		} else if ("float".equals(returnType.getSimpleName())) {
			returns = Float.parseFloat(str_result);
		}
		return returns;
	}

	public SocketData(Map<Object, Object> newMap) {
		map = newMap;
	}

	public SocketData(Map<Object, Object> newMap, int length) {
		map = newMap;
		this.length = length;
	}

	/**
	 * 返回报文
	 * */
	@Override
	public String toString() {
		// Starting from zeros keeps '0' at every position no key covers.
		StringBuffer setData = new StringBuffer(createRetention(length));
		try {
			Class<? extends SocketData> c = this.getClass();
			Set<Object> fields = map.keySet();
			// Where ranges overlap, later keys overwrite earlier ones, and the iteration order is
			// that of the map passed in.
			for (Object key : fields) {
				Method get = c.getMethod("get" + toFirstUp(key.toString()));
				Object getData = get.invoke(getThis());// 返回的内容
				String index = map.get(key.toString()).toString();
				String[] indexes = index.split("~");
				int start = Integer.parseInt(indexes[0]);
				int end = start;
				if (indexes.length == 2)
					end = Integer.parseInt(indexes[1]);
				// 每项占字节数
				int size = end - start + 1;
				String str_result;
				// A null or too-short value is written as zeros of the range width: "7" in "10~12"
				// becomes "000". A longer value is cut to the width.
				if (getData != null && getData.toString().length() >= size)
					str_result = getData.toString();
				else
					str_result = createRetention(size);

				if (str_result.length() != size) {
					str_result = str_result.substring(0, size);
				}
				// StringBuffer.replace clamps an end past the buffer to its length, so a range
				// running off the frame extends it; a start past the length throws, and the catch
				// returns the frame built so far.
				setData.replace(start, end + 1, str_result);
			}
		} catch (Exception e) {
			// A reflection failure is only printed; the partly filled frame is still returned.
			e.printStackTrace();
		}
		return setData.toString();
	}

	/**
	 * append(0) adds the character '0', so length 3 gives "000"; zero or a negative length gives
	 * an empty string.
	 */
	private String createRetention(int length2) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < length2) {
			sb.append(0);
			i++;
		}
		return sb.toString();
	}

	/**
	 * An empty key throws StringIndexOutOfBoundsException, which the calling loop's catch handles.
	 */
	private String toFirstUp(String key) {
		StringBuilder sb = new StringBuilder(key.substring(0, 1).toUpperCase());
		sb.append(key.substring(1));
		return sb.toString();
	}

	public Object getRetention_1() {
		return retention_1;
	}

	public void setRetention_1(Object retention_1) {
		this.retention_1 = retention_1;
	}

	public Object getRetention_2() {
		return retention_2;
	}

	public void setRetention_2(Object retention_2) {
		this.retention_2 = retention_2;
	}

	public char getDataSource() {
		return dataSource;
	}

	public void setDataSource(char dataSource) {
		this.dataSource = dataSource;
	}

	public char getDataPurpose() {
		return dataPurpose;
	}

	public void setDataPurpose(char dataPurpose) {
		this.dataPurpose = dataPurpose;
	}

	public int getDataSerial() {
		return dataSerial;
	}

	public void setDataSerial(int dataSerial) {
		this.dataSerial = dataSerial;
	}

	public char getDataType() {
		return dataType;
	}

	public void setDataType(char dataType) {
		this.dataType = dataType;
	}

	public char getControlCMDType() {
		return controlCMDType;
	}

	public void setControlCMDType(char controlCMDType) {
		this.controlCMDType = controlCMDType;
	}

	public String getControlCMD() {
		return controlCMD;
	}

	public void setControlCMD(String controlCMD) {
		this.controlCMD = controlCMD;
	}

	public String getApparatusSerial() {
		return apparatusSerial;
	}

	public void setApparatusSerial(String apparatusSerial) {
		this.apparatusSerial = apparatusSerial;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Returns this typed as the subclass so the reflective getter and setter calls run on the
	 * concrete object.
	 */
	protected abstract <T extends SocketData> T getThis();
}
