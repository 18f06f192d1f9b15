package sdk.net.core.model.base;

/**
 * What the socket decoder returns; decoded messages go to the engine instead.
 */
public class MessageBase {
}
