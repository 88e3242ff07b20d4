/*
 * Holds the content of one chat message, built either empty or from a protobuf message whose id
 * and content text it copies into public fields. The remaining fields (local paths, thumbnail,
 * picture list, white-list flag) are left for callers to fill in.
 */
package com.obnolio.ubaby.model.chat;

import com.obnolio.controller.apinew.httpresult.forum.Piclist;
import com.obnolio.protobuf.im.MessageProtos;

import java.io.Serializable;

public class EMMessageBody implements Serializable{

	public MessageProtos.Message mMessage;

	public String messageContent;

	public String remoteUrl;
	
	public String thumbnailUrl;

	public String localUrl;

	public String imagePath;
	
	public String thumbnailImagePath;

	public Piclist picContent;
	
	public long messageId;
	
	public boolean is_white_list = false;

	public EMMessageBody() {
		super();
	}
	
	public EMMessageBody(MessageProtos.Message mMessage) {
		super();
		this.mMessage = mMessage;
		
		parseMsgData(mMessage);
	}

	/**
	 * Copies the message id and content text. When the message tag is 2, the content text is also
	 * used as the remote URL; for any other tag this method leaves remoteUrl untouched.
	 */
	private void parseMsgData(MessageProtos.Message msg) {

		if (null != msg) {
			this.messageId = msg.getMessageid();
		}

		int iPerformType = msg.getTag();
		this.messageContent = msg.getMessageContent();
		switch (iPerformType) {
			case 2:{
				this.remoteUrl = this.messageContent;
				break;
			}
			default:
				break;
		}
	}
	
	private static final long serialVersionUID = 556819618556356834L;

}
