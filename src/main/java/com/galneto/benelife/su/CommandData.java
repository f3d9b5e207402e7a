/*
 * Holds a device status report as strings cut from fixed positions of a received text frame. parse
 * fills most fields by substring offsets and logs them, the setters let other code fill or change
 * fields, and toString dumps them for debugging. Every value stays raw text; nothing is converted
 * to numbers.
 */
package com.galneto.benelife.su;

import com.pelmelio.tools.LKLog;

import java.io.Serializable;

public class CommandData implements Serializable {
	private static final String TAG = CommandData.class.getSimpleName();
	public static final String BABY_LOCK_S = "s";
	public static final String BABY_LOCK_Q = "q";
	private String powerStatus;
	private String model;
	private String winLevel;
	private String airQuality;
	private String ion;
	private String voiceToast;

	private String t;
	private String particle;
	private String ppm;
	private String brightness;
	private String pre;
	private String heap;
	private String liveness;
	private String timerOpen;
	private String timerClose;
	private String shidu;
	/**
	 * TOVCAlert is read at index 70; KLAlert has no position in parse and changes only through its
	 * setter.
	 */
	private String TOVCAlert;
	private String KLAlert;
	private String airQualityValue;
	private String babyLock;

	public String getBabyLock() {
		return babyLock;
	}

	public void setBabyLock(String babyLock) {
		this.babyLock = babyLock;
	}

	/**
	 * Null input or input shorter than 124 characters leaves every field as it was. Offsets are
	 * zero-based with exclusive ends, so substring(64, 65) is the single character at index 64,
	 * and the last read, substring(120, 124), needs exactly 124 characters. Indexes 0 to 63 and
	 * 67, 72, 78 to 80, 85 to 87, 91 to 95, 104 to 108, 112 and 116 are never read.
	 */
	public void parse(String data) {
		if (data == null) {
			return;
		}
		if (data.length() < 124) {
			return;
		}
		this.powerStatus = data.substring(64, 65);
		this.model = data.substring(65, 66);
		this.winLevel = data.substring(66, 67);
		this.airQuality = data.substring(68, 69);
		this.ion = data.substring(69, 70);
		this.TOVCAlert = data.substring(70, 71);
		this.babyLock = data.substring(71, 72);
		LKLog.e(TAG, "powerStatus=" + powerStatus + ",model=" + model
				+ ",winLevel=" + winLevel);
		// voiceToast is not read by parse, so this logs whatever a setter stored, or null.
		LKLog.e(TAG, "airQuality=" + airQuality + ",ion=" + ion + ",voiceToast="
				+ voiceToast);

		// Three characters, indexes 73 to 75.
		this.airQualityValue = data.substring(73, 76); // 空气质量
		this.shidu = data.substring(76, 78); // 湿度
		this.t = data.substring(81, 85); // 温度
		this.particle = data.substring(88, 91); // PM25
		this.ppm = data.substring(96, 100);
		this.brightness = data.substring(100, 104); // 亮度
		LKLog.e(TAG, "t=" + t + ",particle=" + particle + ",ppm=" + ppm
				+ ",brightness=" + brightness);

		this.pre = data.substring(109, 112);
		this.heap = data.substring(113, 116);
		this.liveness = data.substring(117, 120); // 活跃度
		this.timerClose = data.substring(120, 124); // 定时关
		// timerOpen is logged but not read from the frame, so it holds only what a setter stored.
		LKLog.e(TAG, "heap=" + heap + ",liveness=" + liveness + ",timerOpen="
				+ timerOpen + ",timerClose=" + timerClose);

	}

	@Override
	public String toString() {
		// Lists every field except pre and babyLock.
		return "CommandData [powerStatus=" + powerStatus + ", model=" + model
				+ ", winLevel=" + winLevel + ", airQuality=" + airQuality
				+ ", ion=" + ion + ", voiceToast=" + voiceToast + ", t=" + t
				+ ", particle=" + particle + ", ppm=" + ppm + ", brightness="
				+ brightness + ", heap=" + heap + ", liveness=" + liveness
				+ ", timerOpen=" + timerOpen + ", timerClose=" + timerClose
				+ ", shidu=" + shidu + ", TOVCAlert=" + TOVCAlert
				+ ", KLAlert=" + KLAlert + ", airQualityValue="
				+ airQualityValue + "]";
	}

	public String getAirQualityValue() {
		return airQualityValue;
	}

	public void setAirQualityValue(String airQualityValue) {
		this.airQualityValue = airQualityValue;
	}

	public String getTOVCAlert() {
		return TOVCAlert;
	}

	public void setTOVCAlert(String tOVCAlert) {
		TOVCAlert = tOVCAlert;
	}

	public String getKLAlert() {
		return KLAlert;
	}

	public void setKLAlert(String kLAlert) {
		KLAlert = kLAlert;
	}

	public String getShidu() {
		return shidu;
	}

	public void setShidu(String shidu) {
		this.shidu = shidu;
	}

	public String getPowerStatus() {
		return powerStatus;
	}

	public void setPowerStatus(String powerStatus) {
		this.powerStatus = powerStatus;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getWinLevel() {
		return winLevel;
	}

	public void setWinLevel(String winLevel) {
		this.winLevel = winLevel;
	}

	public String getAirQuality() {
		return airQuality;
	}

	public void setAirQuality(String airQuality) {
		this.airQuality = airQuality;
	}

	public String getIon() {
		return ion;
	}

	public void setIon(String ion) {
		this.ion = ion;
	}

	public String getVoiceToast() {
		return voiceToast;
	}

	public void setVoiceToast(String voiceToast) {
		this.voiceToast = voiceToast;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getParticle() {
		return particle;
	}

	public void setParticle(String particle) {
		this.particle = particle;
	}

	public String getPpm() {
		return ppm;
	}

	public void setPpm(String ppm) {
		this.ppm = ppm;
	}

	public String getBrightness() {
		return brightness;
	}

	public void setBrightness(String brightness) {
		this.brightness = brightness;
	}

	public String getPre() {
		return pre;
	}

	public void setPre(String pre) {
		this.pre = pre;
	}

	public String getHeap() {
		return heap;
	}

	public void setHeap(String heap) {
		this.heap = heap;
	}

	public String getLiveness() {
		return liveness;
	}

	public void setLiveness(String liveness) {
		this.liveness = liveness;
	}

	public String getTimerOpen() {
		return timerOpen;
	}

	public void setTimerOpen(String timerOpen) {
		this.timerOpen = timerOpen;
	}

	public String getTimerClose() {
		return timerClose;
	}

	public void setTimerClose(String timerClose) {
		this.timerClose = timerClose;
	}

}
