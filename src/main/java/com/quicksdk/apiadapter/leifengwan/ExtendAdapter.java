package com.quicksdk.apiadapter.leifengwan;

/**
 * Process-wide singleton. Keeps the adult and age state of the last verified login for the
 * QuickSDK framework.
 */
public class ExtendAdapter {
	private boolean adultChannel = false;
	private int ageChannel = 0;

	private static class AdapterHolder {
		private static ExtendAdapter adapter = new ExtendAdapter();
	}

	public void setAdultChannel(boolean isAdult) {
		adultChannel = isAdult;
	}

	public void setAgeChannel(int age) {
		ageChannel = age;
	}

	public static ExtendAdapter getInstance() {
		return AdapterHolder.adapter;
	}
}
