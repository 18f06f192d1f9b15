/*
 * HTTP request that sends the caller's bytes unchanged as its body.
 */
package sdk.net.packet.media;

import sdk.push.message.download.HttpRequest;

public class RawDataPacket extends HttpRequest {
	public RawDataPacket(String strUrl, byte[] body) {
		super(strUrl);
		this.setBody(body);
	}

	@Override
	public final int getType() {
		return 65558;
	}
}
