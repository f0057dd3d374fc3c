/*
 * Holds the version string and apk download address that UpdateInfoService parses out of the
 * server's update.json.
 */
package com.bellatec.updateversion;

/**
 * 服务器上 update.json 的版本信息
 */
public class UpdateInfo {
	private String version; // 版本号
	private String url; // apk下载地址

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
