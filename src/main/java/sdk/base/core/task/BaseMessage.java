package sdk.base.core.task;

/**
 * An event posted to the CallCache engine; getType tells its kind.
 */
public abstract class BaseMessage {
	public abstract int getType();
}
