package sdk.pipeline;

/**
 * The request a codec call belongs to; the push socket passes none.
 */
public class Request {
}
