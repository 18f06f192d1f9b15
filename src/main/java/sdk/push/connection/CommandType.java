/*
 * Commands that an SdkEvent carries to the push connection.
 */
package sdk.push.connection;

public enum CommandType {
	start, stop, check
}
