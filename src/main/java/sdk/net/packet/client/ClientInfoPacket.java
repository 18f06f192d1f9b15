/*
 * HTTP request that posts the client and app identifiers as JSON and passes the server's reply to
 * the main service's config parser.
 */
package sdk.net.packet.client;

import com.igexin.sdk.SdkMainService;

import org.json.JSONObject;

import sdk.config.store.ServerConfig;
import sdk.config.store.SdkSettings;
import sdk.push.message.download.HttpRequest;

/*
 * 获取推送配置
 */
public class ClientInfoPacket extends HttpRequest{
	
	public ClientInfoPacket(String strUrl) {
		super(strUrl);
		buildBody();
	}

	public void buildBody() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cid", SdkSettings.encodeSessionId());
			jsonObject.put("appid", ServerConfig.clientId);
			jsonObject.put("sdk_version", "1.5.6.0");
			// If building the JSON throws, the exception is swallowed and no body is set.
			this.setBody(jsonObject.toString().getBytes());
		}catch (Exception e) {
			
		}
	}
	
	@Override
	public int getType() {
		return 0;
	}

	@Override
	public void checkResponse(byte[] byteResponse) {
		SdkMainService.getInstance().parseConfig(byteResponse);
	}
}
