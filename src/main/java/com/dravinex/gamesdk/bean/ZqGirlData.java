package com.dravinex.gamesdk.bean;

/**
 * The promoted contact sent by the share-data server: titles and texts, image urls, the WeChat
 * code, an id (vid) that tells a new contact from the last one shown, and how many minutes (time)
 * the picture stays after the circle is closed.
 */
public class ZqGirlData {
	/**
	 * Every field comes from the answer's result object. Strings missing there are "" and numbers
	 * are 0.
	 */
	private String stitle;
	private String sname;
	private String distance;
	private String uimg;
	private String gameimg;
	private String wxcode;
	private String codeimg;
	private int vid;
	private int time;

	public String getStitle() {
		return stitle;
	}

	public void setStitle(String stitle) {
		this.stitle = stitle;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getUimg() {
		return uimg;
	}

	public void setUimg(String uimg) {
		this.uimg = uimg;
	}

	public String getGameimg() {
		return gameimg;
	}

	public void setGameimg(String gameimg) {
		this.gameimg = gameimg;
	}

	public String getWxcode() {
		return wxcode;
	}

	public void setWxcode(String wxcode) {
		this.wxcode = wxcode;
	}

	public String getCodeimg() {
		return codeimg;
	}

	public void setCodeimg(String codeimg) {
		this.codeimg = codeimg;
	}

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
