package com.bellatec.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/** Rules under every signed request and every map position; plain JUnit, no Android host. */
public class RulesTest {

	// Rule: the signature is the lower-case hex SHA-1 of the UTF-8 text.
	@Test
	public void sha1() {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Sha1.sha.sha1("abc"));
	}

	// Rule: timestamp = chars 3..6, nonce = chars 7.. of the current millisecond time.
	@Test
	public void serialFromMillis() {
		long before = System.currentTimeMillis();
		String[] ss = Serial.generateSerial();
		long after = System.currentTimeMillis();
		assertTrue(ss[0], ss[0].matches("[0-9]{4}"));
		assertTrue(ss[1], ss[1].matches("[0-9]{6}"));
		long millis = Long.parseLong(String.valueOf(before).substring(0, 3) + ss[0] + ss[1]);
		assertTrue(before <= millis && millis <= after);
	}

	// Rule: GCJ-02 → WGS-84 moves a Beijing point south-west by the small offset; outside China nothing moves.
	@Test
	public void gcjToWgs() {
		JSONObject in = new GpsConvert().gcj_decrypt(39.915, 116.404);
		double dLat = 39.915 - in.optDouble("lat");
		double dLon = 116.404 - in.optDouble("lon");
		assertTrue("lat " + dLat, dLat > 0.0005 && dLat < 0.01);
		assertTrue("lon " + dLon, dLon > 0.0005 && dLon < 0.01);
		JSONObject out = new GpsConvert().gcj_decrypt(48.85, 2.35);
		assertEquals(48.85, out.optDouble("lat"), 0);
		assertEquals(2.35, out.optDouble("lon"), 0);
	}
}
