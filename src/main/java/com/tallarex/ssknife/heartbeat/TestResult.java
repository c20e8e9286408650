package com.tallarex.ssknife.heartbeat;

public class TestResult {
	private int dpm;
	private String testDate;
	private String testTime;
	public String getTestDate() {
		return testDate;
	}
	public void setTestDate(String testDate) {
		this.testDate = testDate;
	}
	public TestResult() {
		
	}
	public TestResult(int dpm,String testTime, String testDate) {
		
		this.dpm = dpm;
		this.testTime = testTime;
		this.testDate = testDate;
	}

	/**
	 * @return the dpm
	 */
	public int getDpm() {
		return dpm;
	}

	/**
	 * @param dpm
	 *            the dpm to set
	 */
	public void setDpm(int dpm) {
		this.dpm = dpm;
	}

	/**
	 * @return the testTime
	 */
	public String getTestTime() {
		return testTime;
	}

	/**
	 * @param testTime
	 *            the testTime to set
	 */
	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}

}
