/*
 * Adapts the heartbeat period to how reliably the connection answers, using a three-state machine
 * held in one shared instance. Callers report each outcome through onHeartbeatEvent, which
 * lengthens the interval in DETECT on success and shortens it after consecutive failures. A
 * network switch drops it back to the minimum. getHeartbeatInterval reads the stored value, which
 * a manual setting overrides, or the maximum when offline.
 */
package sdk.net.heartbeat;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.igexin.sdk.Consts;
import com.igexin.sdk.SdkMainService;

import sdk.net.core.log.CrashLogger;
import sdk.config.store.SdkSettings;

public class HeartbeatManager {
    private long heartbeatInterval = Consts.HEAERBEAT_MINI * 1000;
	private HeartbeatState state = HeartbeatState.DETECT;
	/**
	 * Counts failures since the last state change; setState clears it, and every success calls
	 * setState, so any success resets the count.
	 */
	private long failCount = 0;
	private static HeartbeatManager instance;
	private ConnectivityManager connectivityManager = SdkMainService.getInstance().connectivityManager;

	private HeartbeatManager() {
		
	}

	public static HeartbeatManager getInstance() {
        if (instance == null){
            instance = new HeartbeatManager();
        }
        return instance;
	}

	/**
	 * 获取心跳周期
	 * */
	public long getHeartbeatInterval() {
		long interval = heartbeatInterval;
		if (SdkMainService.getInstance().getDispatcher().isConnected()) {
			// A positive manual setting, in seconds, replaces the adaptive value for this call
			// only; the stored interval is left untouched.
			if (SdkSettings.heartbeatInterval > 0) {
				interval = SdkSettings.heartbeatInterval * 1000;
				CrashLogger.error("GexinSdk",
						"getHeartbeatInterval 心跳周期手动设定 interval = " + interval);
			}
			// 检测是否有可用网络，无可用网络设为停止心跳一天
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info == null || !info.isAvailable()) {
				interval = Consts.HEAERBEAT_MAX * 1000;
			}

		} else {
			interval = Consts.HEAERBEAT_MAX * 1000;
		}
		return interval;
	}

	/**
	 * 状态转换
	 */
	public void onHeartbeatEvent(HeartbeatEvent event) {
		switch (state) {

		case PENDING:
			switch (event) {

			case HEARTBEAT_OK: // 心跳pong到达
				setInterval(Consts.HEAERBEAT_MINI * 1000);
				setState(HeartbeatState.DETECT);
				break;
			case HEARTBEAT_TIMEOUT: // 心跳超时事件
			case NETWORK_ERROR: // 网络错误
				setState(HeartbeatState.PENDING);
				break;

			case NETWORK_SWITCH: // 网络切换
				setInterval(Consts.HEAERBEAT_MINI * 1000);
				setState(HeartbeatState.DETECT);
				break;
			}
			break;

		case DETECT:
			switch (event) {

			case HEARTBEAT_OK: // 心跳pong到达
				// Each pong adds one minute, up to seven minutes: 240000 becomes 300000, and
				// 420000 stays.
				setInterval(minOf(heartbeatInterval + 60 * 1000, 7 * 60 * 1000));
				setState(HeartbeatState.DETECT);
				break;
			case HEARTBEAT_TIMEOUT: // 心跳超时事件
			case NETWORK_ERROR: // 网络错误
				failCount++;
				// Two failures in a row back off one minute, floored at the minimum, and keep that
				// period as STABLE.
				if (failCount >= 2) {
					setInterval(maxOf(heartbeatInterval - 60 * 1000, Consts.HEAERBEAT_MINI * 1000));
					setState(HeartbeatState.STABLE);
				}
				break;
			case NETWORK_SWITCH: // 网络切换
				setInterval(Consts.HEAERBEAT_MINI * 1000);
				setState(HeartbeatState.DETECT);
				break;
			}
			break;

		case STABLE:
			switch (event) {
			case HEARTBEAT_OK: // 心跳pong到达
				setState(HeartbeatState.STABLE);
				break;
			case HEARTBEAT_TIMEOUT: // 心跳超时事件
			case NETWORK_ERROR: // 网络错误
				// Every failure here shortens the period by a minute; the second in a row resets
				// it to the minimum and enters PENDING.
				setInterval(maxOf(heartbeatInterval - 60 * 1000, Consts.HEAERBEAT_MINI * 1000));
				failCount++;
				if (failCount >= 2) {
					setInterval(Consts.HEAERBEAT_MINI * 1000);
					setState(HeartbeatState.PENDING);
				}
				break;
			case NETWORK_SWITCH: // 网络切换
				setInterval(Consts.HEAERBEAT_MINI * 1000);
				setState(HeartbeatState.DETECT);
				break;
			}
			break;
		}
	}
	
	/**
	 * set state
	 */
	public void setState(HeartbeatState newState) {
		this.state = newState;
		this.failCount = 0;
	}
	
	/**
	 * set heartbeatInterval
	 */
	public void setInterval(long interval){
		this.heartbeatInterval = interval;
	}
	
	public long maxOf(long a, long b) {
		if (a > b) return a;
		else return b;
	}
	
	public long minOf(long a, long b) {
		if (a < b) return a;
		else return b;
	}
}
