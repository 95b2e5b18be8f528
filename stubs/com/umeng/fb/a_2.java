// Stands in for the Umeng feedback SDK's notification type of new replies (an enum).
package com.umeng.fb;

public enum a_2 {
	AlertDialog
}
