// Stand-in for the ad SDK's ad record: the fields AService reads.
package com.lanvarix.sdk.vo;

public class PushAdInfoVO {
	public String title;
	public String ad;
	public String url;
	public int urlType;
	public String icon;
	public String adIntroduce;
	public String adVersion;
	public String[] screenshots;
	public String adPackageName;
}
