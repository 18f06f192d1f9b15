package sdk.push.message;

import java.util.LinkedList;

/**
 * A queue of pending tasks.
 */
public class TaskQueue extends LinkedList {
}
