/*
 * This started service has no binding support. Its start intent carries an int under
 * SERVICE_WHAT_KEY, and checkTask uses that code to pick a scheduling task. The push-ad, pop-ad
 * and two info schedules each keep a next-run time in Config. When that time has passed, a task
 * does its work, stores now plus a clamped interval, then re-arms an alarm through PollingUtils
 * and AlarmReceive. The bundle on that alarm holds the same code, which keeps the cycle going. The
 * pop-ad thread lives in one field, and onDestroy interrupts it.
 */
package com.lanvarix.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.lanvarix.sdk.config.Config;
import com.lanvarix.sdk.db.PushAdInfoDAO;
import com.lanvarix.sdk.drive.DriveManager;
import com.lanvarix.sdk.util.AppInfoTools;
import com.lanvarix.sdk.util.IOTools;
import com.lanvarix.sdk.util.LogTools;
import com.lanvarix.sdk.util.PollingUtils;
import com.lanvarix.sdk.util.UtilComm;
import com.lanvarix.sdk.vo.PushAdInfoVO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AService extends Service {

	/**
	 * These test codes run their task directly and skip the due-time checks and alarm re-arming of
	 * the regular codes.
	 */
	public static final int TEST_PUSH_AD_INFO_WHAT = 100;
	public static final int TEST_AD_WHAT = 101;
	public static final int TEST_POP_AD_INFO_WHAT = 102;
	public static final int TEST_POP_AD_WHAT = 103;

	/**
	 * The values of these codes pick the branch in checkTask. Alarm bundles carry the same values,
	 * so each alarm returns the service to the right branch.
	 */
	public static final int PUSH_AD_WHAT = 1;
	public static final int PUSH_AD_INFO_WHAT = 2;
	public static final int PUSH_AD_INFO_RESPONSE_WHAT = 3;
	public static final int PUSH_AD_ALL_WHAT = 4;

	public static final int PUSH_AD_FIRST_WHAT = 5;

	public static final int POP_AD_WHAT = 6;
	public static final int POP_AD_INFO_WHAT = 7;
	public static final int POP_AD_FIRST_WHAT = 8;
	public static final int POP_AD_INFO_RESPONSE_WHAT = 9;
	public static final int POP_AD_ALL_WHAT = 10;

	/**
	 * This is returned when the key is absent. No case matches it, so nothing runs.
	 */
	public static final int DEFAULT_SERVICE_WHAT = 0;

	/**
	 * Each schedule hands its own fixed id to PollingUtils.startPollingService and reuses that id
	 * every time it re-arms.
	 */
	public static final int PUSH_AD_FIRST_REQUEST_ID = 1023163003;
	public static final int PUSH_AD_INFO_REQUEST_ID = 1023163001;
	public static final int PUSH_AD_REQUEST_ID = 1023163002;

	public static final int POP_AD_INFO_REQUEST_ID = 2023163001;
	public static final int POP_AD_REQUEST_ID = 2023163002;
	public static final int POP_AD_FIRST_REQUEST_ID = 2023163003;

	public static final String SERVICE_WHAT_KEY = "SERVICE_WHAT_KEY";

	/**
	 * This code interrupts the pop-ad thread without scheduling anything.
	 */
	public static final int STOP_INVERSTIGATION_POP_AD_TASK = 200;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Debug output in LogTools and IOTools is on only when the MM_CPID meta-data equals 4.
		int cpid = getCPID(getApplicationContext());
		if (cpid == 4) {
			LogTools.setDebug(true);
			IOTools.setDebug(true);
		} else {
			LogTools.setDebug(false);
			IOTools.setDebug(false);
		}
	}

	/**
	 * Returns 0 when the MM_CPID key is absent. It returns -1 when the lookup throws, which
	 * includes a null metaData bundle causing a NullPointerException.
	 */
	private static int getCPID(Context ctx) {
		int cpid = -1;
		ApplicationInfo appInfo;
		try {
			appInfo = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			cpid = appInfo.metaData.getInt("MM_CPID", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cpid;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Any exception from a task is printed here rather than passed on, so one failed task
			// does not end the start request.
			checkTask(intent, flags, startId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Interrupts the pop-ad thread so it does not keep running after the service goes away.
		stopInvestigationPopTask();
		super.onDestroy();
	}

	/**
	 * Holds at most one live thread. Once the thread stops running, the next start call replaces
	 * it.
	 */
	private PopADInvestigationTask popADInvestigationTask;

	private void checkTask(Intent intent, int flags, int startId) {
		// An intent that is null or has no extras is ignored.
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		int what = bundle.getInt(SERVICE_WHAT_KEY, DEFAULT_SERVICE_WHAT);
		switch (what) {
		case PUSH_AD_FIRST_WHAT:
			IOTools.wirteLog("PUSH_AD_FIRST_WHAT");
			firstPushAdTask();
			break;
		case POP_AD_FIRST_WHAT:
			IOTools.wirteLog("POP_AD_FIRST_WHAT");
			firstPopAdTask();
			// The pop state is set true after the thread is requested.
			Config.setPopADState(getApplicationContext(), true);
			break;
		case PUSH_AD_WHAT:
			IOTools.wirteLog("PUSH_AD_WHAT");
			checkRequestPushAdTask();
			break;
		case PUSH_AD_INFO_WHAT:
			IOTools.wirteLog("PUSH_AD_INFO_WHAT");
			checkRequestPushAdInfoTask();
			break;
		case PUSH_AD_INFO_RESPONSE_WHAT:
			IOTools.wirteLog("PUSH_AD_INFO_RESPONSE_WHAT");
			checkPushAdInfoTaskResponse();
			break;
		case PUSH_AD_ALL_WHAT:
			IOTools.wirteLog("PUSH_AD_ALL_WHAT");
			// Each method checks its own due time, so either one may only re-arm its alarm.
			checkRequestPushAdInfoTask();
			checkRequestPushAdTask();
			break;
		case POP_AD_WHAT:
			IOTools.wirteLog("POP_AD_WHAT");
			// The thread starts at once, before the time-window check. A second start later in
			// checkRequestPopAdTask does nothing while the thread runs.
			startInvestigationPopTask();
			Config.setPopADState(getApplicationContext(), true);
			checkRequestPopAdTask();
			break;
		case POP_AD_INFO_WHAT:
			IOTools.wirteLog("POP_AD_INFO_WHAT");
			checkRequestPopAdInfoTask();
			break;
		case POP_AD_INFO_RESPONSE_WHAT:
			IOTools.wirteLog("POP_AD_INFO_RESPONSE_WHAT");
			checkPopAdInfoTaskResponse();
			break;
		case POP_AD_ALL_WHAT:
			IOTools.wirteLog("POP_AD_ALL_WHAT");
			// Unlike POP_AD_WHAT, this branch does not call checkRequestPopAdTask, so it does not
			// re-arm the pop-ad alarm.
			checkRequestPopAdInfoTask();
			startInvestigationPopTask();
			break;
		case STOP_INVERSTIGATION_POP_AD_TASK:
			LogTools.v("STOP_INVERSTIGATION_POP_AD_TASK", "YES");
			stopInvestigationPopTask();
			break;
		case TEST_PUSH_AD_INFO_WHAT:
			LogTools.v("ASERVICE", "TEST_PUSH_AD_INFO_WHAT");
			RequestPushAdInfoTask requestPushAdInfoTask = new RequestPushAdInfoTask(
					this);
			requestPushAdInfoTask.start();
			break;
		case TEST_AD_WHAT:
			LogTools.v("ASERVICE", "TEST_AD_WHAT");
			pushAdTask();
			break;
		case TEST_POP_AD_INFO_WHAT:
			RequestPopAdInfoTask requestPopAdInfoTask = new RequestPopAdInfoTask(
					this);
			requestPopAdInfoTask.start();
			break;
		case TEST_POP_AD_WHAT:
			startInvestigationPopTask();
			break;
		}
	}

	private void stopInvestigationPopTask() {
		// Interrupting only sets the thread's flag, so the thread stops once it reacts to it. The
		// field is cleared either way, so the next start creates a new thread.
		if (popADInvestigationTask != null && popADInvestigationTask.isRun()) {
			try {
				popADInvestigationTask.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		popADInvestigationTask = null;
	}

	private void startInvestigationPopTask() {
		// A finished Thread cannot be started again, so a new instance is built whenever none is
		// running.
		if (popADInvestigationTask == null || !popADInvestigationTask.isRun()) {
			popADInvestigationTask = new PopADInvestigationTask(
					getApplicationContext());
			popADInvestigationTask.start();
		}
	}

	/**
	 * Shows at most one push ad per call. It walks the stored ads in a rotation that persists in
	 * Config, starting from the saved index. The loop runs at most size times, so each ad is
	 * looked at once.
	 */
	private void pushAdTask() {
		try {
			IOTools.wirteLog("pushAdTask");

			PushAdInfoDAO dao = new PushAdInfoDAO(this);

			List<PushAdInfoVO> list = dao.getPushAdInfoList();

			int size = list.size();


			if (size > 0) {
				Map<String, ApplicationInfo> installAppMap = AppInfoTools
				.getThirdAppMap(this);
				for (int i = 0; i < size; i++) {
					int pushAdIndex = Config.getPushAdIndex(this);
					pushAdIndex = pushAdIndex < 0 ? 0 : pushAdIndex;
					// Example with size 3 and a stored index of 4: 4 % 3 = 1, so 2 is saved and
					// list.get(1) is used. The next pass reads 2. A negative stored index is first
					// reset to 0.
					pushAdIndex = pushAdIndex % size;
					// The index advances before the ad is checked, so skipped ads still move the
					// rotation forward.
					Config.setPushAdIndex(this, (pushAdIndex + 1));
					PushAdInfoVO vo = list.get(pushAdIndex);
					// A null entry ends the whole call rather than skipping to the next ad.
					if (vo == null)
						return;
					String packageName = vo.adPackageName;
					// Skip ads for apps that are already installed
					if (packageName != null
							&& installAppMap.containsKey(packageName)) {
						continue;
					}

					String title = vo.title;
					String ad = vo.ad;
					String url = vo.url;
					int type = vo.urlType;
					String icon = vo.icon;
					String adIntroduce = vo.adIntroduce;
					String adVersion = vo.adVersion;
					String[] picUrl = vo.screenshots;
					String adPackageName = vo.adPackageName;
					// Ads with an empty url are skipped. The method returns after the first usable
					// ad even if DriveManager throws, which limits each call to one attempt.
					if (!TextUtils.isEmpty(url)) {
						try {
							DriveManager driveManager = new DriveManager(
							this, title, ad, type, url, icon,
							adIntroduce, adVersion, picUrl, adPackageName);
							driveManager.startPushAD(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
					continue;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void firstPushAdTask() {
		pushAdTask();
	}

	private void firstPopAdTask() {
		startInvestigationPopTask();
	}

	/**
	 * On the first due run after the first-run flag was set, the method only clears the flag. On
	 * later due runs it starts the pop-ad thread if the current time lies inside the configured
	 * window. In every case it finishes by arming the next alarm.
	 */
	private void checkRequestPopAdTask() {
		try {
			long nextPopAdTime = Config.getNextPopADTime(this);
			long currentTime = System.currentTimeMillis();
			if (currentTime > nextPopAdTime) {
				long adInterval = Config.getPopInterval(this);
				adInterval = checkIntervalToSafe(adInterval);
				boolean flag = Config.hasFirstRunPopAd(this);
				if (flag) {
					Config.setHasFirstRunPopAd(this, false);
				} else {

					try {
						String startTimeStr = Config.getStartPopTime(this);
						String endTimeStr = Config.getEndPopTime(this);
						// A start or end value that won't parse skips the show step only. The next
						// time is still stored and re-armed.
						int stime = Integer.parseInt(startTimeStr);
						int etime = Integer.parseInt(endTimeStr);

						Calendar calendar = Calendar.getInstance();
						int hour = calendar.get(Calendar.HOUR_OF_DAY);
						int minute = calendar.get(Calendar.MINUTE);
						String hourStr = UtilComm.fillZero(hour, 2);
						String minuteStr = UtilComm.fillZero(minute, 2);
						// Current time as HHmm, compared with the allowed window
						int eventTime = Integer.parseInt(hourStr + minuteStr);
						if (stime < etime) {
							if (stime <= eventTime && eventTime <= etime) {
								startInvestigationPopTask();
							}
						} else if (etime < stime) {
							if (stime <= eventTime || eventTime <= etime) {
								startInvestigationPopTask();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The next time counts from now, not from the old due time, so missed slots are
				// never made up.
				nextPopAdTime = currentTime + adInterval;
				Config.setNextPopADTime(this, nextPopAdTime);
				IOTools.wirteLog("POP_AD_BODY");
			}

			// When the task was not due, this logs and re-arms using the stored time unchanged.
			Date d = new Date(nextPopAdTime);
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
			IOTools.wirteLog("NEXT_POP_AD_TIME:" + sdf.format(d));

			Bundle bundle = new Bundle();
			bundle.putInt(SERVICE_WHAT_KEY, POP_AD_WHAT);
			PollingUtils.startPollingService(this, nextPopAdTime,
					AlarmReceive.class, POP_AD_REQUEST_ID, bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as checkRequestPopAdTask, but it uses the push settings and runs pushAdTask inside
	 * the window.
	 */
	private void checkRequestPushAdTask() {
		try {
			long nextPushAdTime = Config.getNextPushADTime(this);
			long currentTime = System.currentTimeMillis();
			if (currentTime > nextPushAdTime) {
				long adInterval = Config.getPushInterval(this);
				adInterval = checkIntervalToSafe(adInterval);
				boolean flag = Config.hasFirstRunPushAd(this);
				if (flag) {
					Config.setHasFirstRunPushAd(this, false);
				} else {
					try {
						String startTimeStr = Config.getStartPushTime(this);
						String endTimeStr = Config.getEndPushTime(this);
						int stime = Integer.parseInt(startTimeStr);
						int etime = Integer.parseInt(endTimeStr);

						Calendar calendar = Calendar.getInstance();
						int hour = calendar.get(Calendar.HOUR_OF_DAY);
						int minute = calendar.get(Calendar.MINUTE);
						String hourStr = UtilComm.fillZero(hour, 2);
						String minuteStr = UtilComm.fillZero(minute, 2);
						// Current time as HHmm, compared with the allowed window
						int eventTime = Integer.parseInt(hourStr + minuteStr);
						if (stime < etime) {
							if (stime <= eventTime && eventTime <= etime) {
								pushAdTask();
							}
						} else if (etime < stime) {
							if (stime <= eventTime || eventTime <= etime) {
								pushAdTask();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				nextPushAdTime = currentTime + adInterval;
				Config.setNextPushADTime(this, nextPushAdTime);
				IOTools.wirteLog("PUSH_AD_BODY");
			}

			Date d = new Date(nextPushAdTime);
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
			IOTools.wirteLog("NEXT_PUSH_AD_TIME:" + sdf.format(d));

			Bundle bundle = new Bundle();
			bundle.putInt(SERVICE_WHAT_KEY, PUSH_AD_WHAT);

			PollingUtils.startPollingService(this, nextPushAdTime,
					AlarmReceive.class, PUSH_AD_REQUEST_ID, bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When due, the new time is stored and the alarm armed before the request thread starts. A
	 * failure inside the request therefore cannot stop the next cycle from being scheduled.
	 */
	private void checkRequestPushAdInfoTask() {
		try {
			boolean run = false;
			long nextPushAdInfoTime = Config.getNextPushADInfoTime(this);
			long currentTime = System.currentTimeMillis();
			if (currentTime > nextPushAdInfoTime) {

				long adInfointerval = Config.getAdInfoTimeInterval(this);
				adInfointerval = checkIntervalToSafe(adInfointerval);

				nextPushAdInfoTime = currentTime + adInfointerval;
				Config.setNextPushADInfoTime(this, nextPushAdInfoTime);
				run = true;
				IOTools.wirteLog("PUSH_AD_INFO_BODY");
			}


			Bundle bundle = new Bundle();
			bundle.putInt(SERVICE_WHAT_KEY, PUSH_AD_INFO_WHAT);

			PollingUtils.startPollingService(this, nextPushAdInfoTime,
					AlarmReceive.class, PUSH_AD_INFO_REQUEST_ID, bundle);
			// The request runs only on a due call. Otherwise the method just re-arms the alarm.
			if (run) {
				try {
					RequestPushAdInfoTask requestPushAdInfoTask = new RequestPushAdInfoTask(
					this);
					requestPushAdInfoTask.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like checkRequestPushAdInfoTask, using the pop-ad info interval and request.
	 */
	private void checkRequestPopAdInfoTask() {
		try {
			boolean run = false;
			long nextPopAdInfoTime = Config.getNextPopADInfoTime(this);
			long currentTime = System.currentTimeMillis();
			if (currentTime > nextPopAdInfoTime) {

				long adInfointerval = Config.getPopAdInfoTimeInterval(this);
				adInfointerval = checkIntervalToSafe(adInfointerval);

				nextPopAdInfoTime = currentTime + adInfointerval;
				Config.setNextPopADInfoTime(this, nextPopAdInfoTime);
				run = true;
				IOTools.wirteLog("POP_AD_INFO_BODY");
			}


			Bundle bundle = new Bundle();
			bundle.putInt(SERVICE_WHAT_KEY, POP_AD_INFO_WHAT);

			PollingUtils.startPollingService(this, nextPopAdInfoTime,
					AlarmReceive.class, POP_AD_INFO_REQUEST_ID, bundle);
			if (run) {
				try {
					RequestPopAdInfoTask requestPopAdInfoTask = new RequestPopAdInfoTask(
					this);
					requestPopAdInfoTask.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the next info time from the moment this response arrives, even if a time is already
	 * stored. This moves the pending info alarm later.
	 */
	private void checkPopAdInfoTaskResponse() {
		try {
			long popAdInfoInterval = Config.getPopAdInfoTimeInterval(this);
			popAdInfoInterval = checkIntervalToSafe(popAdInfoInterval);

			long currentTime = System.currentTimeMillis();

			long nextPopAdInfoTime = currentTime + popAdInfoInterval;

			Config.setNextPopADInfoTime(this, nextPopAdInfoTime);

			Bundle bundle = new Bundle();
			bundle.putInt(SERVICE_WHAT_KEY, POP_AD_INFO_WHAT);

			PollingUtils.startPollingService(this, nextPopAdInfoTime,
					AlarmReceive.class, POP_AD_INFO_REQUEST_ID, bundle);


			Date d = new Date(nextPopAdInfoTime);
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
			IOTools.wirteLog("NEXT_POP_AD_INFO_TIME:" + sdf.format(d));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like checkPopAdInfoTaskResponse for push info. On the first call while the first-push
	 * flag is set, it also clears the flag and arms a single PUSH_AD_FIRST alarm.
	 */
	private void checkPushAdInfoTaskResponse() {
		try {
			long pushAdInfoInterval = Config.getAdInfoTimeInterval(this);
			pushAdInfoInterval = checkIntervalToSafe(pushAdInfoInterval);

			long currentTime = System.currentTimeMillis();

			long nextPushAdInfoTime = currentTime + pushAdInfoInterval;

			Config.setNextPushADInfoTime(this, nextPushAdInfoTime);

			Bundle bundle = new Bundle();
			bundle.putInt(SERVICE_WHAT_KEY, PUSH_AD_INFO_WHAT);

			PollingUtils.startPollingService(this, nextPushAdInfoTime,
					AlarmReceive.class, PUSH_AD_INFO_REQUEST_ID, bundle);


			Date d = new Date(nextPushAdInfoTime);
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
			IOTools.wirteLog("NEXT_PUSH_AD_INFO_TIME:" + sdf.format(d));
			if (Config.hasFirstPush(this)) {
				Config.setHasFirstPush(this, false);
				long safeTime = 1 * 60 * 1000;
				long firstPushTime = Config.getFirstPushIntervalTime(this);
				// The first-push delay is at least one minute, so a configured 20000 ms becomes
				// 60000 ms.
				if (firstPushTime < safeTime) {
					firstPushTime = safeTime;
				}
				long nextTime = currentTime + firstPushTime;
				Date d1 = new Date(nextTime);
				SimpleDateFormat sdf1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.SSS");
				IOTools.wirteLog("NEXT_PUSH_FIRST_AD_TIME:" + sdf1.format(d1));
				Bundle bundleP = new Bundle();
				bundleP.putInt(SERVICE_WHAT_KEY, PUSH_AD_FIRST_WHAT);

				PollingUtils.startPollingService(this, nextTime,
						AlarmReceive.class, PUSH_AD_FIRST_REQUEST_ID, bundleP);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Clamps the interval to between 40 minutes and 7 days
	private long checkIntervalToSafe(long pushAdInfoInterval) {
		// 40 * 60 * 1000 = 2,400,000 ms. For example, an interval of 0 becomes 2,400,000.
		long MIN_INTERVAL = 40 * 60 * 1000;
		// The int product is 604,800,000, which fits below Integer.MAX_VALUE before it is widened
		// to long.
		long MAX_INTERVAL = 7 * 24 * 60 * 60 * 1000;
		pushAdInfoInterval = pushAdInfoInterval < MIN_INTERVAL ? MIN_INTERVAL
		: pushAdInfoInterval;
		pushAdInfoInterval = pushAdInfoInterval > MAX_INTERVAL ? MAX_INTERVAL
		: pushAdInfoInterval;
		return pushAdInfoInterval;
	}

	/**
	 * The caller puts the SERVICE_WHAT_KEY extra on the intent. Any exception from startService is
	 * printed and not thrown back to the caller.
	 */
	public static void start(Context context, Intent intent) {
		try {
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
