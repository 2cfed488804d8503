/*
 * Public-field holder describing one video file and its metadata.
 */
package com.evtatec.lvyouquan.domain;

public class VideoEntity {
	public String title;
	public String filePath;
	public int duration;
	public int size;
	public int ID;
}
