/*
 * Holds one app-wide static TotaleActivity reference, null until assigned.
 */
package com.bellatec.other;

import com.bellatec.youhaoapp.TotaleActivity;

public class GongGongClass {

	public static TotaleActivity totalAc = null;
}
