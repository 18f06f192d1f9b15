package sdk.pipeline;

/**
 * One link of the socket codec chain: encode turns the next link's output into this link's, decode
 * the other way round.
 */
public abstract class EncodeChain {
	public EncodeChain next;

	public EncodeChain(String name, boolean enabled) {
	}

	public abstract Object encode(Request request, Connection connection, Object obj);

	public abstract Object decode(Request request, Connection connection, Object obj);
}
