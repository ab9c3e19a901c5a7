/*
 * Callback that receives a chosen date and time as separate integer fields.
 */
package com.selderel.y3distribution_ng.utils;

public interface DateTimePickerCallbackInterface {
	public void onDateTimeSet ( int year, int month, int day, int hour, int minute );
}
