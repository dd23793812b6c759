/*
 * Converts temperatures to integers, truncating toward zero: 37.5 °C gives 99 °F, and 100 °F gives
 * 37 °C.
 */
package com.telrivel.smart.utils;

public class TempUtil {

	public static int convertFromCelsiusToFahrenheit(double celsius) {
		return (int) (celsius * 1.8 + 32);
	}

	public static int convertFromFahrenheitToCelsius(int fahrenheit) {
		return (fahrenheit - 32) * 5 / 9;
	}
}
