/*
 * Keeps shared string constants grouped as intent values, service and receiver names, notification
 * tags, shared-preference keys and user-picture keys, plus a helper that formats a boolean as ON
 * or OFF. Each constant's value equals its own field name. They are package-visible static fields,
 * not final, so any class in this package can read or reassign them.
 */
package com.lanvivel.missedcallalert;

public class Str
{
	// for intent
	static String start = "start";
	static String stop = "stop";
	static String info = "info";		// Activity to Activity
	static String test = "test";
	static String command = "command";

	// Services
    static String SmartManagerService = "SmartManagerService";
	static String MissedCallService = "MissedCallService";
	static String MissedMonitorService = "MissedMonitorService";
	static String NotifiactionScreenService = "NotifiactionScreenService";
    static String NotifiactionScreenService2 = "NotifiactionScreenService2";

	// Receivers
    static String RobotStart = "RobotStart";
    static String RobotStop = "RobotStop";


	// Notification string
	static String missedCall = "missedCall";
	static String sms = "sms";
	static String mms = "mms";

	static String incoming = "incoming";
	static String event = "event";

	// SharedPref key
	static String appVersionCode = "appVersionCode";		// key: app verdion code
	/**
	 * The remaining-count key uses camel case, unlike most keys here.
	 */
	static String remainCount = "remainCount";				// missedCall count to be alert (camel type)
	static String robotType = "robotType";
	static String lockFileDetectedFlag = "lockFileDetectedFlag";
	static String prefAdViewHeight = "prefAdViewHeight";
	static String prefAdViewTouchTime = "prefAdViewTouchTime";
	static String prefOutsideTouchTime = "prefOutsideTouchTime";
	static String smartServiceLastTime = "smartServiceLastTime";

	/**
	 * Separate keys keep counts for calls, SMS and MMS.
	 */
	static String missedCallCount = "missedCallCount";
    static String missedSmsCount = "missedSmsCount";
    static String missedMmsCount = "missedMmsCount";

	static String alertDuration = "alertDuration";
	static String alertCount = "alertCount";

	static String prefXmsNotificationRemovedTime = "prefXmsNotificationRemovedTime";
	static String prefSmsCollectCall2StartTime = "prefSmsCollectCall2StartTime";

	static String unreadSMS = "unreadSMS";
	static String unreadMMS = "unreadMMS";

	static String sensorAvailableFlag = "sensorAvailableFlag";
	static String updateServiceFlag = "updateServiceFlag";

	// Intent key
	static String startTimeSMS = "startTimeSMS";
	static String startTimeMMS = "startTimeMMS";


	// Share key for userPicture
	static String userPictureFilePath = "userPictureFilePath";
	static String userPictureFilePath2 = "userPictureFilePath2";
	static String userPictureFilePath3 = "userPictureFilePath3";

	/**
	 * Returns fixed uppercase English text whatever the locale, e.g. true gives "ON".
	 */
	static String getOnOff(boolean flag)
	{
		if (flag)
			return "ON";
		else
			return "OFF";
	}
}
