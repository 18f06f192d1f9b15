/*
 * Plain holder for a device name, version and IMEI string, each null until set, with one getter
 * and setter per field.
 */
package sdk.push.model;

public class DeviceInfo {
	private String name;
	private String version;
	private String imei;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

}
