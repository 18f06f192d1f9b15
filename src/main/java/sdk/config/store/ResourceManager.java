/*
 * Each instance holds an empty HashMap and its own TaskQueue; init builds a new instance on every
 * call and replaces any earlier one in the static field.
 */
package sdk.config.store;

import com.igexin.sdk.SdkMainService;

import java.util.HashMap;
import java.util.Map;
import sdk.push.message.TaskQueue;

public class ResourceManager {
	private Map cache = null;

	private static ResourceManager instance = null;

	public ResourceManager(SdkMainService context){
		cache = new HashMap();
	}

	public static void init(SdkMainService context){
		instance = new ResourceManager(context);
	}

	TaskQueue taskQueue = new TaskQueue();

}
