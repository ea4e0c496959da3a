package com.dratetro.ummd;

/**
 * A sample rate, per second. Only the standard film, video and audio rates can be made; the
 * rate made with no argument is the unset rate 0.
 */
public class Rate {
	private static final double[] s_standardRates = {
		24000.0 / 1001, 24, 25, 30000.0 / 1001, 30, 50, 60000.0 / 1001, 60,
		32000, 44100, 48000, 96000 };
	
	// Lets 23.976, 29.97 and 59.94 stand for the exact 1001 rates.
	private static final double s_tolerance = 0.001;
	
	private double m_rate;
	
	public Rate() {
		m_rate = 0;
	}
	
	public Rate(double rate) throws NonstandardRateException {
		for (int i=0; i<s_standardRates.length; i++) {
			if (Math.abs(rate - s_standardRates[i]) < s_tolerance) {
				m_rate = s_standardRates[i];
				return;
			}
		}
		throw new NonstandardRateException("Nonstandard rate: " + rate);
	}
	
	public double doubleValue() {
		return m_rate;
	}
	
	public String toString() {
		return Double.toString(m_rate);
	}
}
