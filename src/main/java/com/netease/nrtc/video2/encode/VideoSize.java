/*
 * Holds a frame's width and height, plus alignedWidth, which is one of the two.
 */
package com.netease.nrtc.video2.encode;

public final class VideoSize
{
	  public int width;
	  public int height;
	  public int alignedWidth;
	  
	  public VideoSize(int width, int height)
	  {
	    this.width = width;
	    this.height = height;
	    // Takes height when height × 100 / 80 exceeds width: 640x480 gives 640, 360x640 gives 640.
	    this.alignedWidth = ((height * 100 / 80 > width) ? height : width);
	  }
	  
	  public VideoSize(VideoSize other)
	  {
	    this.height = other.height;
	    this.alignedWidth = other.alignedWidth;
	    this.width = other.width;
	  }
}
