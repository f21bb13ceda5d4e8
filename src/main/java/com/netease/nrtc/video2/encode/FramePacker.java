/*
 * Serializes an encoded video frame into one of three header layouts followed by its payload,
 * staging the bytes in a static buffer and then copying them into the caller's array with
 * ByteStream.copyTo, whose result is returned. The type argument selects the layout; any other
 * type returns -1 and writes nothing.
 */
package com.netease.nrtc.video2.encode;

import com.netease.nrtc.util.buffer.ByteStream;
import com.netease.nrtc.video2.VideoFrame;

public final class FramePacker
{
	  /**
	   * Shared by every call and only ever grown, so it keeps the size of the largest frame packed
	   * so far.
	   */
	  private static byte[] buffer = new byte[1];
	  
	  public static int pack(VideoFrame frame, byte[] out, int type)
	  {
	    int result = -1;
	    switch (type)
	    {
	    default: 
	      return result; 
	    case 0: 
	    {
	      // The layout 0 header is 20 bytes (int length, long timestamp, int width, int height),
	      // so a 1000-byte frame needs 1020.
	      type = frame.dataLen + 20;
	      if (buffer.length < type) {
	        buffer = new byte[type];
	      }
	      ByteStream stream = new ByteStream(buffer);
	      stream.writeInt(frame.dataLen).writeLong(frame.timestamp);
	      stream.writeInt(frame.width).writeInt(frame.height);
	      stream.writeBytes(frame.data, frame.dataLen);
	      return stream.copyTo(out);
	    }
	    case 1: 
	    {
	      type = frame.dataLen + 24;
	      if (buffer.length < type) {
	        buffer = new byte[type];
	      }
	      ByteStream stream = new ByteStream(buffer);
	      stream.writeInt(24).writeLong(frame.timestamp);
	      // Width and height are narrowed to 16 bits here, so values above 32767 wrap negative.
	      stream.writeShort((short)frame.width).writeShort((short)frame.height);
	      stream.writeInt(frame.pts).writeInt(frame.seq);
	      stream.writeInt(frame.flags).writeByte((byte)0);
	      stream.writeInt(frame.reserved);
	      stream.writeBytes(frame.data, frame.dataLen);
	      return stream.copyTo(out);
	    }
	    case 2: 
	    {
	      type = frame.dataLen + 24;
	      if (buffer.length < type) {
	        buffer = new byte[type];
	      }
	      ByteStream stream = new ByteStream(buffer);
	      stream.writeInt(24).writeLong(frame.timestamp);
	      stream.writeShort((short)frame.width).writeShort((short)frame.height);
	      stream.writeInt(frame.pts).writeInt(frame.seq);
	      stream.writeInt(frame.flags);
	      // rotation is written as a count of quarter turns
	      type = 0;
	      // Any angle other than 90, 180 or 270, including negative values, writes 0.
	      switch (frame.rotate)
	      {
	      case 90:
	        type = 1;
	        break;
	      case 180:
	        type = 2;
	        break;
	      case 270:
	        type = 3;
	        break;
	      default:
	        break;
	      }
	      stream.writeByte((byte)type);
	      stream.writeInt(frame.reserved);
	      stream.writeBytes(frame.data, frame.dataLen);
	      return stream.copyTo(out);
	    }
	    }
	  }
}
