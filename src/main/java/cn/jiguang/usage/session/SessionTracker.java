/*
 * Tracks how long each Android screen stays in front, groups those visits into sessions, and hands
 * session reports and cached page durations to DataCache. Public start, end and pause calls run on
 * the caller's thread: they check the running flag, take timestamps and append ActivityRecord
 * entries, then queue a task on a single-thread executor so follow-up work runs in call order. The
 * static helpers handleSessionStart and saveSessionCache take the tracker as an argument and work
 * on its shared fields, touching the activities list and the cache object under lock. A new
 * session starts when the gap since the last recorded end exceeds timeoutSeconds.
 */
package cn.jiguang.usage.session;

import android.app.Application;
import android.content.Context;

import cn.jiguang.analytics.store.SettingsStore;
import cn.jiguang.b.cache.DataCache;
import cn.jiguang.core.phone.PhoneInfo;
import cn.jiguang.storage.SdkState;
import cn.jiguang.storage.StoreManager;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringUtils;
import cn.jiguang.log.JLogger;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionTracker {
	/**
	 * Table of thirty strings, filled by the static block and used as log messages, JSON keys and
	 * settings keys.
	 */
	static final String[] TEXTS;
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built object.
	 */
	private volatile static SessionTracker instance;
	/**
	 * One worker thread, so queued tasks run one at a time in the order they were submitted.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private String currentPage = null;
	String sessionId = null;
	/**
	 * Page visits not yet flushed; adds and replacements happen under lock because the helper
	 * methods read and swap this list.
	 */
	ArrayList<ActivityRecord> activities = new ArrayList<ActivityRecord>();
	// 单位：秒
	long timeoutSeconds = 30L;
	/**
	 * Epoch milliseconds from System.currentTimeMillis; the gap between the last end and a new
	 * start decides whether a session is new.
	 */
	long startTime = 0;
	long endTime = 0;
	/**
	 * Set by handleSessionStart; when true, saveSessionCache skips merging pages from the
	 * persisted cache, because that cache was just sent and cleared.
	 */
	boolean shouldReport = false;
	public static boolean started;
	public static boolean stopped;
	/**
	 * True only until the first handleSessionStart run after the class loads; that run compares
	 * against the persisted end time instead of the in-memory one.
	 */
	boolean firstLaunch = true;
	/**
	 * Lets saveSessionCache merge persisted page durations into activities once per process; the
	 * first save clears it.
	 */
	boolean cacheLoaded = true;
	/**
	 * Pairs a start call with its end call: a page start is ignored while this is set and an end
	 * is ignored while it is clear.
	 */
	private boolean running = false;
	private boolean enabled = true;
	long lastStart = 0;
	private WeakReference<JSONObject> cacheRef = null;
	/**
	 * Lazily loaded by getCache; null means not loaded yet or cleared after a report.
	 */
	JSONObject cache = null;
	final Object lock = new Object();

	// Decodes the string table
	static {
		// Each pass of the decode loop XORs every character of the current encoded string with one
		// of five keys, chosen by the character's position modulo 5, and stores the interned
		// result at slot index.
		String[] table = new String[30];
		int index = 0;
		String encoded = "";
		int step = -1;
		decode: while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int done;
			if (length == 1) {
				done = 0;
			} else {
				done = 1;
			}
			while (true) {
				if (done == 0) {
					int keyPos = pos;
					char[] buffer = chars;
					while (true) {
						char plain = buffer[pos];
						int key;
						switch (keyPos % 5) {
							case 0:
								key = 22;
								break;
							case 1:
								key = 45;
								break;
							case 2:
								key = 20;
								break;
							case 3:
								key = 121;
								break;
							default:
								key = 33;
								break;
						}
						buffer[pos] = (char) (key ^ plain);
						pos = keyPos + 1;
						if (length != 0) {
							break;
						}
						buffer = chars;
						keyPos = pos;
						pos = length;
					}
					done = 1;
					continue;
				}
				if (length <= pos) {
					String text = new String(chars).intern();
					// step starts at -1, so the default branch fills slot 0 first; each case then
					// fills the next slot and advances step, until case 28 fills slot 29.
					switch (step) {
						case 0:
							table[index] = text;
							index = 2;
							encoded = "";
							step = 1;
							continue decode;
						case 1:
							table[index] = text;
							index = 3;
							encoded = "";
							step = 2;
							continue decode;
						case 2:
							table[index] = text;
							index = 4;
							encoded = "";
							step = 3;
							continue decode;
						case 3:
							table[index] = text;
							index = 5;
							encoded = "";
							step = 4;
							continue decode;
						case 4:
							table[index] = text;
							index = 6;
							encoded = "";
							step = 5;
							continue decode;
						case 5:
							table[index] = text;
							index = 7;
							encoded = "";
							step = 6;
							continue decode;
						case 6:
							table[index] = text;
							index = 8;
							encoded = "";
							step = 7;
							continue decode;
						case 7:
							table[index] = text;
							index = 9;
							encoded = "";
							step = 8;
							continue decode;
						case 8:
							table[index] = text;
							index = 10;
							encoded = "";
							step = 9;
							continue decode;
						case 9:
							table[index] = text;
							index = 11;
							encoded = "";
							step = 10;
							continue decode;
						case 10:
							table[index] = text;
							index = 12;
							encoded = "";
							step = 11;
							continue decode;
						case 11:
							table[index] = text;
							index = 13;
							encoded = "";
							step = 12;
							continue decode;
						case 12:
							table[index] = text;
							index = 14;
							encoded = "";
							step = 13;
							continue decode;
						case 13:
							table[index] = text;
							index = 15;
							encoded = "";
							step = 14;
							continue decode;
						case 14:
							table[index] = text;
							index = 16;
							encoded = "";
							step = 15;
							continue decode;
						case 15:
							table[index] = text;
							index = 17;
							encoded = "";
							step = 16;
							continue decode;
						case 16:
							table[index] = text;
							index = 18;
							encoded = "";
							step = 17;
							continue decode;
						case 17:
							table[index] = text;
							index = 19;
							encoded = "";
							step = 18;
							continue decode;
						case 18:
							table[index] = text;
							index = 20;
							encoded = "";
							step = 19;
							continue decode;
						case 19:
							table[index] = text;
							index = 21;
							encoded = "";
							step = 20;
							continue decode;
						case 20:
							table[index] = text;
							index = 22;
							encoded = "";
							step = 21;
							continue decode;
						case 21:
							table[index] = text;
							index = 23;
							encoded = "";
							step = 22;
							continue decode;
						case 22:
							table[index] = text;
							index = 24;
							encoded = "";
							step = 23;
							continue decode;
						case 23:
							table[index] = text;
							index = 25;
							encoded = "";
							step = 24;
							continue decode;
						case 24:
							table[index] = text;
							index = 26;
							encoded = "";
							step = 25;
							continue decode;
						case 25:
							table[index] = text;
							index = 27;
							encoded = "";
							step = 26;
							continue decode;
						case 26:
							table[index] = text;
							index = 28;
							encoded = "";
							step = 27;
							continue decode;
						case 27:
							table[index] = text;
							index = 29;
							encoded = "";
							step = 28;
							continue decode;
						case 28:
							table[index] = text;
							// The table is published, and the singleton and flags reset, only
							// after all thirty slots are filled; then the decode loop ends.
							TEXTS = table;
							instance = null;
							started = false;
							stopped = false;
							break decode;
						default:
							table[index] = text;
							index = 1;
							encoded = "";
							step = 0;
							continue decode;
					}
				}
				done = 0;
			}
		}
	}
	
	private SessionTracker(){};
	
	/**
	 * The second null check inside the lock stops two threads that both saw null from creating two
	 * instances.
	 */
	public static SessionTracker getInstance(){
		if (instance == null){
			synchronized (SessionTracker.class) {
				if (instance == null)
					instance = new SessionTracker();
			}
		}
		return instance;
	}
	
	/**
	 * Builds the report object for a new session, or returns null when the user is not logged in
	 * or a JSON put fails.
	 */
	private JSONObject buildReport(Context context, long time_now) {
		// Stored before the login check, so the start time and the new sessionId below are saved
		// even when null is returned.
		SettingsStore.getInstance().putLong(context, TEXTS[9], startTime);
		StringBuilder builder = new StringBuilder();
		String appkeyStr = DeviceUtils.getAppKey(context);
		if (!StringUtils.isEmpty(appkeyStr)){
			builder.append(appkeyStr);
		}
		String deviceStr = DeviceUtils.obtainDeviceId(context);
		if (!StringUtils.isEmpty(deviceStr)){
			builder.append(deviceStr);
		}
		// The id is a digest of the app key, the device id and the start time joined together;
		// empty parts are skipped, so a new start time alone changes the id.
		sessionId = DeviceUtils.digestHex(builder.append(time_now).toString());
		SettingsStore.getInstance().putString(context, TEXTS[6], sessionId);
		
		JSONObject racObj = new JSONObject();
		try {
			if (!StoreManager.isLoggedIn(context)) {
				JLogger.warn(TEXTS[1], TEXTS[5]);
				return null;
			}
			
			putDeviceInfo(racObj);
			racObj.put(TEXTS[8], SdkState.currentTimeMillis());
			racObj.put(TEXTS[6], sessionId);
	    	racObj.put(TEXTS[7], TEXTS[4]);
		} catch (JSONException e) {
			return null;
		}
		
		return racObj;
	}

	/**
	 * Decides whether the start just recorded begins a new session and, if so, submits the
	 * new-session report together with any cached page durations.
	 */
	static void handleSessionStart(SessionTracker tracker, Context context) {
		boolean report = false;
		if (!StoreManager.isLoggedIn(context)) {
			JLogger.warn(TEXTS[1], TEXTS[19]);
		} else {
			if (tracker.firstLaunch) {
				tracker.firstLaunch = false;
				JLogger.debug(TEXTS[1], TEXTS[23]);
				long lastEnd = SettingsStore.getInstance().getLong(context, TEXTS[20], -1L);
				long interval = tracker.startTime - lastEnd;
				// With timeoutSeconds 30 the limit is 30000 ms, so a start at 100000 after a
				// stored end at 60000 gives a gap of 40000 and a new session; -1 means no end was
				// ever stored.
				if (lastEnd == -1L || interval > tracker.timeoutSeconds * 1000L) {
					report = true;
				}
			} else if (tracker.startTime - tracker.endTime > tracker.timeoutSeconds * 1000L) {
				report = true;
			}
			// Later starts compare against endTime from the last end or pause in this process.
			tracker.shouldReport = report;
			if (tracker.shouldReport) {
				JLogger.debug(TEXTS[1], TEXTS[21]);
				JSONArray reports = new JSONArray();
				JSONObject sessionReport = tracker.buildReport(context, tracker.startTime);
				if (sessionReport != null) {
					reports.put(sessionReport);
				}
				JSONObject cached;
				// Under lock the cached object is stamped, both the persisted and in-memory copies
				// are dropped and activities is reset, so saveSessionCache cannot write the same
				// pages again after they are sent.
				synchronized (tracker.lock) {
					cached = tracker.getCache(context);
					if (cached != null && cached.length() > 0) {
						try {
							cached.put(TEXTS[7], TEXTS[22]);
							cached.put(TEXTS[8], SdkState.currentTimeMillis());
						} catch (Exception e) {
						}
						DataCache.saveJson(context, TEXTS[18], null);
						tracker.cache = null;
						tracker.activities = new ArrayList<ActivityRecord>();
					}
				}
				if (cached != null && cached.length() > 0) {
					reports.put(cached);
				}
				DataCache.reportArray(context, reports);
			} else {
				// The same session continues, so the id saved by the last buildReport is reused.
				tracker.sessionId = SettingsStore.getInstance().getString(context, TEXTS[6], null);
			}
		}
	}
	
	/**
	 * The carrier string must contain a tab between the two values; without one, reading element 1
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private final static void putDeviceInfo(JSONObject obj) throws JSONException{
		String carrier_and_factory = PhoneInfo.getCarrierAndFactory();
		String carrier = carrier_and_factory.split("\t")[0];
		String factory = carrier_and_factory.split("\t")[1];

		obj.put(TEXTS[17], carrier);
		obj.put(TEXTS[16], factory);
	}

	/**
	 * Under lock, persists the end time and writes every recorded page duration, plus the session
	 * length, to the cache; does nothing for a null context.
	 */
	static void saveSessionCache(SessionTracker tracker, Context context) {
		int index = 0;
		if (context != null) {
			synchronized (tracker.lock) {
				SettingsStore.getInstance().putLong(context, TEXTS[20], tracker.endTime);
				SettingsStore.getInstance().putLong(context, TEXTS[28], tracker.endTime);
				// On the first save in a process, when no new session was reported, pages restored
				// from the persisted cache go before the current ones, so earlier visits in the
				// same session are kept.
				if (tracker.cacheLoaded) {
					tracker.cacheLoaded = false;
					if (!tracker.shouldReport && tracker.getCache(context) != null) {
						JSONArray cachedPages = tracker.getCache(context).optJSONArray(TEXTS[26]);
						if (cachedPages != null) {
							ArrayList<ActivityRecord> restored = new ArrayList<ActivityRecord>();
							for (int i = 0; i < cachedPages.length(); i++) {
								try {
									JSONObject page = cachedPages.optJSONObject(i);
									if (page != null) {
										// Each cached page is a one-key object mapping a page name
										// to seconds; only the first key is read, and bad entries
										// are logged and skipped.
										Iterator<String> keys = page.keys();
										if (keys.hasNext()) {
											String name = keys.next();
											long duration = page.getLong(name);
											restored.add(new ActivityRecord(name, duration));
										}
									}
								} catch (Exception e) {
									JLogger.verbose(TEXTS[1], e.getMessage());
								}
							}
							restored.addAll(tracker.activities);
							tracker.activities = new ArrayList<ActivityRecord>();
							tracker.activities.addAll(restored);
						}
					}
				}
				JSONObject cacheObj = tracker.getCache(context);
				if (cacheObj == null) {
					cacheObj = new JSONObject();
				}
				JSONArray pages = new JSONArray();
				// The whole activities list is written on each save and replaces the previous page
				// array rather than appending to it.
				for (; index < tracker.activities.size(); index++) {
					ActivityRecord record = tracker.activities.get(index);
					JSONObject page = new JSONObject();
					try {
						page.put(record.pageName, record.duration);
						pages.put(page);
					} catch (JSONException e) {
					}
				}
				if (pages.length() > 0) {
					try {
						cacheObj.put(TEXTS[26], pages);
					} catch (JSONException e) {
					}
				}
				if (cacheObj.length() > 0) {
					try {
						// Session length in seconds is measured from the stored session start; for
						// example, a stored start of 1000000 and an endTime of 1065000 give 65.
						long firstStart = SettingsStore.getInstance().getLong(context, TEXTS[9], 0L);
						long duration = 10L;
						// With no stored start, the span since the current page began is used and
						// that start is stored; the length stays 10 when the span is not positive.
						if (firstStart == 0L) {
							long elapsed = tracker.endTime - tracker.lastStart;
							if (elapsed > 0L) {
								duration = elapsed / 1000L;
							}
							SettingsStore.getInstance().putLong(context, TEXTS[9], tracker.lastStart);
						} else {
							duration = (tracker.endTime - firstStart) / 1000L;
						}
						cacheObj.put(TEXTS[29], duration);
						cacheObj.put(TEXTS[8], SdkState.currentTimeMillis());
						cacheObj.put(TEXTS[6], tracker.sessionId);
						putDeviceInfo(cacheObj);
					} catch (Exception e) {
					}
					tracker.cache = cacheObj;
					if (tracker.cache != null) {
						try {
							// trimCache receives the byte length of the serialized cache in the
							// charset named by TEXTS[27]; failures here are ignored and the save
							// still happens.
							DataCache.trimCache(context, tracker.cache.toString().getBytes(TEXTS[27]).length);
						} catch (UnsupportedEncodingException e) {
						} catch (Exception e) {
							JLogger.verbose(TEXTS[1], e.getMessage());
						}
					}
					DataCache.saveJson(context, TEXTS[18], cacheObj);
				}
			}
		}
	}
	
	/**
	 * A call is tracked only when tracking is enabled and the context is non-null and not the
	 * Application, since page names come from the context's class.
	 */
	private boolean canTrack(Context context,String pageName){
		if (!enabled){
			JLogger.error(TEXTS[1], TEXTS[10]);
			return false;
		}
		if (context == null){
			JLogger.error(TEXTS[1], TEXTS[12]);
			return false;
		}
		if (context instanceof Application){
			JLogger.info(TEXTS[1], TEXTS[11] + pageName);
			return false;
		}
		return true;
	}
	
	/**
	 * Loads from DataCache on first use; a null result is not remembered, so the next call tries
	 * again.
	 */
	final JSONObject getCache(Context context){
		if (cache == null)
			cache = DataCache.loadJson(context, TEXTS[18]);
		return cache;
	}

	/**
	 * Starts timing the screen given by context; its class name becomes the page name that
	 * endSession must later match.
	 */
	public final void startSession(Context context) {

		if (!canTrack(context, TEXTS[2]))
			return;

		started = true;
		try {
			running = false;
		} catch (ClassCastException classCastException) {
		} catch (Exception e) {
		}
		if (running) {
			JLogger.debug(TEXTS[1], TEXTS[3]);
			return;
		}

		running = true;
		startTime = System.currentTimeMillis();
		currentPage = context.getClass().getName();

		try {
			// Submission failures are swallowed, so the timing above stands even if the task never
			// runs.
			executor.execute(new StartSessionTask(this, context));
		} catch (Exception e) {
		}
	}

	/**
	 * Like startSession, but with a page name chosen by the caller and no canTrack check; ignored
	 * while a page is already running.
	 */
	public final void startPage(Context context, String pageName) {

		if (running) {
			JLogger.debug(TEXTS[1], TEXTS[0]);
			return;
		}
		running = true;
		currentPage = pageName;
		startTime = System.currentTimeMillis();

		try {
			executor.execute(new StartPageTask(this, context));
		} catch (Exception e) {

		}
	}

	/**
	 * Records the time spent on the current screen and queues the end task; the context must be of
	 * the same class that startSession saw.
	 */
	public final void endSession(Context context) {

		if (!canTrack(context, TEXTS[14]))
			return;
		stopped = true;
		try {
			running = true;
		} catch (ClassCastException classCastException) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!running) {
			JLogger.debug(TEXTS[1], TEXTS[13]);
			return;
		}
		running = false;

		if (currentPage == null) {
			JLogger.error(TEXTS[1], TEXTS[15]);
			return;
		}
		// An end call from another screen stops here after running was already cleared, so no
		// duration is recorded for that visit.
		if (!currentPage.equals(context.getClass().getName())) {
			JLogger.error(TEXTS[1], TEXTS[15]);
			return;
		}
		endTime = System.currentTimeMillis();
		// Integer division truncates, so 4500 ms gives 4 seconds.
		long duration = (endTime - startTime) / 1000;
		ActivityRecord rac = new ActivityRecord(currentPage, duration);
		synchronized (lock) {
			activities.add(rac);
		}

		// Kept for saveSessionCache, which uses it when no session start is stored.
		this.lastStart = startTime;
		try {
			executor.execute(new EndSessionTask(this, context));
		} catch (Exception e) {
		}
	}

	/**
	 * Ends a page started with startPage; pageName must match the name given there.
	 */
	public final void endPage(Context context, String pageName) {
		if (!running) {
			JLogger.debug(TEXTS[1], TEXTS[24]);
			return;
		}
		// Cleared before the name check, so a mismatched name still ends the page but records
		// nothing.
		running = false;
		if (currentPage == null || !currentPage.equals(pageName)) {
			JLogger.info(TEXTS[1], TEXTS[25]);
			return;
		}
		endTime = System.currentTimeMillis();
		long duration = (endTime - startTime) / 1000;
		ActivityRecord rac = new ActivityRecord(currentPage, duration);

		synchronized (lock) {
			activities.add(rac);
		}

		try {
			executor.execute(new EndPageTask(this, context));
		} catch (Exception e) {
		}
	}

	/**
	 * Records the time so far on the current page and queues a save, leaving running and
	 * currentPage unchanged; any failure, including a rejected task, is swallowed.
	 */
	public final void pauseSession(Context context) {
		try {
			if (currentPage == null || !running)
				return;
			endTime = System.currentTimeMillis();
			long duration = (endTime - startTime) / 1000;
			ActivityRecord rac = new ActivityRecord(currentPage, duration);
			synchronized (lock) {
				activities.add(rac);
			}
			executor.execute(new SaveSessionTask(this, context));
		} catch (Exception e) {
		}
	}
}
